package resourceids;

import com.fennebex.oracarapp.R;

public abstract class LayoutResIds {
    /**
     * The legal-text notice's layout. The two fixed IDs below must each equal the ID Android
     * assigned to that resource.
     */
    public static final int avisoLayoutId = R.layout.rgpd_activity_aviso;

    public static final int buttonAltId = 0x7f0d001f;
    public static final int layoutId = 0x7f0d005b;
}
