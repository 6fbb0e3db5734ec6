package com.fennebex.oracarapp;

import stubs.server.StubServer;

/**
 * The stand-in server (stubs/server) for the app under Robolectric: started once on a free port,
 * with the app pointed at it through the "oracar.api.url" setting, unless that setting already
 * names a running server.
 */
public final class TestServer {
    private static StubServer server;

    private TestServer() {
    }

    public static synchronized StubServer get() {
        if (server == null) {
            try {
                server = StubServer.start(0);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            if (System.getProperty("oracar.api.url") == null) {
                System.setProperty("oracar.api.url", server.url());
            }
        }
        return server;
    }
}
