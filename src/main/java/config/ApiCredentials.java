/*
 * Static holder that gathers every credential in one place. Client id and secret are forwarded
 * from Config, and the rest are constants here.
 */
package config;

import com.fennebex.oracarapp.Config;

/**
 * Credentials the app sends to the API: OAuth client, request-signing key and the legal-texts
 * application id. Placeholder values; the stand-in server in stubs/ checks against these same ones.
 */
public final class ApiCredentials {
    private static final String APPLICATION_ID = "APPLICATION_ID_PLACEHOLDER";
    private static final String API_KEY = "API_KEY_PLACEHOLDER";
    /**
     * Numeric, because RgpdManager takes it as a long.
     */
    private static final String APP_RGPD_ID = "1";

    /**
     * Private, so the class is only used through its static getters.
     */
    private ApiCredentials() {
    }

    public static String getApplicationId() {
        return APPLICATION_ID;
    }

    public static String getApiKey() {
        return API_KEY;
    }

    /**
     * Read from Config on every call rather than copied here, so the two cannot drift apart.
     */
    public static String getClientId() {
        return Config.CLIENT_ID;
    }

    public static String getClientSecret() {
        return Config.CLIENT_SECRET;
    }

    public static String getAppRgpdId() {
        return APP_RGPD_ID;
    }
}
