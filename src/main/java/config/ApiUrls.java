/*
 * A single static lookup that points the legal-texts client at the same server as the rest of the
 * app.
 */
package config;

/**
 * Base URL of the legal-texts (RGPD) service, which is served by the app's own API server.
 */
public abstract class ApiUrls {

    /**
     * isTesting (the PCI environment) does not change the server: AppSettings.baseUrl already
     * follows the environment chosen for the app.
     */
    public static String baseUrl(boolean isTesting) {
        // Reads the static field on every call, so a later change to AppSettings.baseUrl applies
        // to the next request.
        return AppSettings.baseUrl;
    }
}
