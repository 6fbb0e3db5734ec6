package config;

/**
 * Feature flag that is currently switched off.
 */
public final class FeatureFlags {
    /**
     * Constant, so isEnabled always returns false while this stays false.
     */
    private static final boolean enabled = false;
    public static final FeatureFlags instance = new FeatureFlags();

    private FeatureFlags() {
    }

    public static final boolean isEnabled() {
        return enabled;
    }
}
