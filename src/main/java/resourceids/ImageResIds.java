package resourceids;

/**
 * Resource ID mappings (los IDs son asignados por Android)
 */
public abstract class ImageResIds {
    /**
     * Fixed numeric ID that must equal the ID Android assigned in the built resources.
     */
    public static final int iconId = (int) 0x7f08011e ;
}
