package com.fennebex.oracarapp;

import android.Manifest;

import org.robolectric.RuntimeEnvironment;

import stubs.server.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * What a device gives the app under Robolectric: the stand-in server (stubs/server), started once
 * on a free port with the app pointed at it through the "oracar.api.url" setting (unless that
 * setting already names a running server), and the install-time permissions of the manifest.
 */
public final class TestHost {
    private static StubServer server;

    private TestHost() {
    }

    public static synchronized StubServer server() {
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

    /** Grants the normal permissions the manifest declares, as Android does on install. */
    public static void installPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.VIBRATE,
                "com.android.alarm.permission.SET_ALARM", Manifest.permission.INTERNET,
                Manifest.permission.USE_FINGERPRINT, Manifest.permission.RECEIVE_BOOT_COMPLETED,
                Manifest.permission.WAKE_LOCK);
    }
}
