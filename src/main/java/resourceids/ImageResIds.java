package resourceids;

import com.fennebex.oracarapp.R;

/**
 * Resource ID mappings (los IDs son asignados por Android)
 */
public abstract class ImageResIds {
    /**
     * Fixed numeric ID that must equal the ID Android assigned in the built resources.
     */
    public static final int iconId = R.drawable.logo_rgpd;
}
