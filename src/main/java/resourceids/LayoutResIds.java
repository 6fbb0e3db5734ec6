package resourceids;

public abstract class LayoutResIds {
    /**
     * Fixed IDs, each of which must equal the ID Android assigned to that resource.
     */
    public static final int buttonId = (int) 0x7f0d001e ;

    public static final int buttonAltId = (int) 0x7f0d001f ;
    public static final int layoutId  = (int)0x7f0d005b;
}
