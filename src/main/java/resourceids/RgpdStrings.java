/*
 * Gathers the string resource ids of the legal-texts screens and manager under readable English
 * names, so code refers to them through this holder and not through the generated R names. It
 * holds only static constants, and no instance is ever needed.
 */
package resourceids;

import com.fennebex.oracarapp.R;

/**
 * Texts of the legal-texts (RGPD) screens and manager.
 */
public abstract class RgpdStrings {
    public static final int serverError = R.string.rgpd_error_servidor;
    public static final int requestError = R.string.rgpd_error_peticion;
    public static final int missingDataError = R.string.rgpd_error_datos;
    public static final int uncheckedDialogTitle = R.string.rgpd_sin_marcar_titulo;
    public static final int uncheckedDialogMessage = R.string.rgpd_sin_marcar_mensaje;
    public static final int dialogOk = R.string.rgpd_aceptar;
    /**
     * The five description ids name separate pieces of text; the order and the conditions under
     * which they are joined are decided by the code that reads them.
     */
    public static final int conjunctionAnd = R.string.rgpd_conjuncion_y;
    public static final int descriptionStart = R.string.rgpd_descripcion_inicio;
    public static final int descriptionPlural = R.string.rgpd_descripcion_plural;
    public static final int descriptionMiddle = R.string.rgpd_descripcion_medio;
    public static final int descriptionPluralSuffix = R.string.rgpd_descripcion_plural_sufijo;
    public static final int descriptionEnd = R.string.rgpd_descripcion_fin;
}
