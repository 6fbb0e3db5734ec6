/*
 * Holds one int constant, which callers inline because it is static final.
 */
package res;

public abstract class DatabaseNameIds {

    public static final int databaseNameResId = 2131427355;

}
