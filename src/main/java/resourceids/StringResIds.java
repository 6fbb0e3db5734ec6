/*
 * Holds one int constant, stringId, fixed in code rather than read from R.
 */
package resourceids;

public abstract class StringResIds {
    public static final int stringId = 0x7f090003;
}
