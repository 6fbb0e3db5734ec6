/*
 * Holds the environment list, development and release defaults, and two conversion functions, and
 * persists the chosen environment as a string in the "debug_environment" preferences file.
 * saveEnvironment converts an environment with environmentToString and stores it under a key.
 * loadSavedEnvironment reads that string back through stringToEnvironment and returns null when
 * nothing is stored. getCurrentEnvironment combines these: when enabled it returns the saved
 * environment or else the development one, and when disabled it returns the release one regardless
 * of storage. The static $default methods fill in default arguments chosen by bit masks.
 */
package app.debugenv;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;

import kotlin.jvm.functions.Function1;

public final class EnvironmentHelper {

    public static final EnvironmentHelperCompanion companion = new EnvironmentHelperCompanion();

    private final boolean enabled;
    private final Object developmentEnvironment;
    private final Object releaseEnvironment;
    private final List environments;
    private final Function1 stringToEnvironment;
    /**
     * Loading returns whatever stringToEnvironment makes of the stored string, so a saved
     * environment comes back equal to the original only if these two functions invert each other.
     */
    private final Function1 environmentToString;

    public EnvironmentHelper(final boolean enabled, final List environments, final Object developmentEnvironment, final Object releaseEnvironment, final Function1 environmentToString, final Function1 stringToEnvironment) {
        super();
        this.enabled = enabled;
        this.environments = environments;
        this.developmentEnvironment = developmentEnvironment;
        this.releaseEnvironment = releaseEnvironment;
        this.environmentToString = environmentToString;
        this.stringToEnvironment = stringToEnvironment;
    }

    // Bit 4 of the mask means no immediate commit, bit 8 the default key
    public static void saveEnvironment$default(final EnvironmentHelper environmentHelper, final Context context, final Object environment, boolean commit, final String key, final int mask, final Object marker) {
        // For example, mask 12 sets both bits: the write uses apply and the key "environment",
        // whatever commit and key were passed.
        if ((mask & 0x4) != 0x0) {
            commit = false;
        }
        environmentHelper.saveEnvironment(context, environment, commit, (mask & 0x8) != 0x0 ? "environment" : key);
    }

    // Bit 2 of the mask means the default key
    public static Object loadSavedEnvironment$default(final EnvironmentHelper environmentHelper, final Context context, final String key, final int mask, final Object marker) {
        return environmentHelper.loadSavedEnvironment(context, (mask & 0x2) != 0x0 ? "environment" : key);
    }

    /**
     * A stored value is ignored while disabled, so a release build always gets releaseEnvironment
     * even if an earlier debug choice is still saved.
     */
    public final Object getCurrentEnvironment(final Context context) {
        Object environment;
        if (this.enabled) {
            Object saved = this.loadSavedEnvironment(context, "environment");
            if (saved != null) {
                return saved;
            }
            environment = this.developmentEnvironment;
        } else {
            environment = this.releaseEnvironment;
        }
        return environment;
    }

    public final Object getDevelopmentEnvironment() {
        return this.developmentEnvironment;
    }

    public final Function1 getEnvironmentToString() {
        return this.environmentToString;
    }

    public final List getEnvironments() {
        return this.environments;
    }

    public final Object getReleaseEnvironment() {
        return this.releaseEnvironment;
    }

    public final boolean isDebugEnabled() {
        return this.enabled;
    }

    public final Object loadSavedEnvironment(final Context context, final String key) {
        final SharedPreferences sharedPreferences = context.getSharedPreferences("debug_environment", Context.MODE_PRIVATE);
        // A missing key returns null here, so stringToEnvironment is never called with null.
        final String saved = sharedPreferences.getString(key, null);
        Object environment;
        if (saved != null) {
            environment = this.stringToEnvironment.invoke(saved);
        } else {
            environment = null;
        }
        return environment;
    }

    public final void saveEnvironment(final Context context, final Object environment, final boolean commit, final String key) {
        final SharedPreferences.Editor edit = context.getSharedPreferences("debug_environment", Context.MODE_PRIVATE).edit();
        final Function1 environmentToString = this.environmentToString;
        // The converter's result is cast to String, so environmentToString must return a String or
        // the cast throws ClassCastException.
        final SharedPreferences.Editor putString = edit.putString(key, (String)environmentToString.invoke(environment));
        // commit blocks until the write is on disk; apply stores it in memory at once and writes
        // it in the background.
        if (commit) {
            putString.commit();
        } else {
            putString.apply();
        }
    }

    public static final class EnvironmentHelperCompanion {

        private EnvironmentHelperCompanion() {
        }
    }
}
