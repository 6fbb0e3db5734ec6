/*
 * Gives the R.id values of the legal-text layouts readable English names, so screen code looks
 * views up through these constants; each is only an alias of the generated id.
 */
package resourceids;

import com.fennebex.oracarapp.R;

/**
 * View ids of the legal-text screens (notice layout LayoutResIds.avisoLayoutId and the reader).
 */
public abstract class RgpdViewIds {
    public static final int toolbar = R.id.rgpd_toolbar;
    public static final int title = R.id.rgpd_titulo;
    public static final int header = R.id.rgpd_cabecera;
    public static final int logo = R.id.rgpd_logo;
    public static final int divider = R.id.rgpd_separador;
    public static final int content = R.id.rgpd_contenido;
    public static final int description = R.id.rgpd_descripcion;
    public static final int intro = R.id.rgpd_intro_enlace;
    public static final int link = R.id.rgpd_enlace;
    public static final int acceptance = R.id.rgpd_aceptacion;
    /**
     * TestHost.login ticks this box and taps the accept button through R.id directly, so those two
     * layout ids are also relied on by the tests.
     */
    public static final int checkBox = R.id.rgpd_check;
    public static final int documents = R.id.rgpd_documentos;
    public static final int noRequired = R.id.rgpd_sin_obligatorios;
    public static final int acceptButton = R.id.rgpd_aceptar;
}
