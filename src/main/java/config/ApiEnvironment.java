/*
 * Lists three API environments, each holding a base URL and a commerce URL fixed at construction;
 * PCI and PRE share the same commerce URL, and only PRO uses https for both.
 */
package config;

/**
 * Available API environments for the application.
 */
public enum ApiEnvironment {
    PCI("http://api-dev.example/", "http://shop-dev.example/"),
    PRE("http://api-staging.example/", "http://shop-dev.example/"),
    PRO("https://api.example/", "https://shop.example/");

    private final String urlBase;
    private final String urlComercio;

    ApiEnvironment(String base, String comercio) {
        this.urlBase = base;
        this.urlComercio = comercio;
    }

    public String getUrlBase() {
        return urlBase;
    }

    public String getUrlComercio() {
        return urlComercio;
    }
}
