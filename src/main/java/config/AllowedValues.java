package config;

import O3.I_2;

import java.util.Set;

public final class AllowedValues {
    public static final AllowedValues instance = new AllowedValues();
    /**
     * Only these three integers are allowed. Every getValues call returns this same set.
     */
    private static final Set values = I_2.d(new Integer[]{
            10,
            300,
            600
    });

    private AllowedValues() {
    }

    public static final Set getValues() {
        return values;
    }
}
