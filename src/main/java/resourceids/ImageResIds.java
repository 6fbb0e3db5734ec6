package resourceids;

import com.fennebex.oracarapp.R;

/**
 * Resource ID mappings (los IDs son asignados por Android)
 */
public abstract class ImageResIds {
    /**
     * The legal-text notice's default logo.
     */
    public static final int iconId = R.drawable.logo_rgpd;
}
