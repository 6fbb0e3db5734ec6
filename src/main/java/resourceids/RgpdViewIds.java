package resourceids;

import com.fennebex.oracarapp.R;

/**
 * View ids of the legal-text screens (notice layout LayoutResIds.buttonId and the reader).
 */
public abstract class RgpdViewIds {
    public static final int Toolbar_toolbar_id = R.id.rgpd_toolbar;
    public static final int TextView_titleTextView_id = R.id.rgpd_titulo;
    public static final int LinearLayout_headerLayout_id = R.id.rgpd_cabecera;
    public static final int ImageView_RgpdLogo_id = R.id.rgpd_logo;
    public static final int View_view5_id = R.id.rgpd_separador;
    public static final int LinearLayout_floatLayout_id = R.id.rgpd_contenido;
    public static final int TextView_text_id = R.id.rgpd_descripcion;
    public static final int TextView_policyGotoTextView_id = R.id.rgpd_intro_enlace;
    public static final int TextView_registroTextView_id = R.id.rgpd_enlace;
    public static final int LinearLayout_termPolLayout_id = R.id.rgpd_aceptacion;
    public static final int CheckBox_checkBox_id = R.id.rgpd_check;
    public static final int TextView_textTermPolAccepted_id = R.id.rgpd_documentos;
    public static final int TextView_textPolAccepted_id = R.id.rgpd_sin_obligatorios;
    public static final int Settings_button_id = R.id.rgpd_aceptar;
}
