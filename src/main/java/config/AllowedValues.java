/*
 * Exposes a fixed set of three integers, 10, 300 and 600, built once at class load and shared by
 * every caller of getValues.
 */
package config;

import kotlin.collections.SetsKt;

import java.util.Set;

public final class AllowedValues {
    public static final AllowedValues instance = new AllowedValues();
    private static final Set<Integer> values = SetsKt.setOf(new Integer[]{
            10,
            300,
            600
    });

    private AllowedValues() {
    }

    public static final Set<Integer> getValues() {
        return values;
    }
}
