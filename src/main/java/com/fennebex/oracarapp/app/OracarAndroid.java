package com.fennebex.oracarapp.app;

import M0.l_2;
import M0.m_2;

import android.app.Application;

import androidx.multidex.MultiDexApplication;

import com.fennebex.oracarapp.repository.AlarmController;
import com.fennebex.oracarapp.util.FontManager;

import config.ApiEnvironment;

import j3.f_2;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.net.ssl.SSLContext;

import app.debugenv.EnvironmentHelper;

import u1.a_2;

public class OracarAndroid extends MultiDexApplication {
    private static Application application;
    /**
     * Stays null until onCreate has built it, so getAppConfig returns null if called earlier.
     */
    private static EnvironmentHelper appConfig = null;

    public static Application getApplication() {
        return application;
    }

    public static EnvironmentHelper getAppConfig() {
        return appConfig;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Set before anything else so code run later in onCreate can already reach the application
        // through getApplication.
        application = this;

        AlarmController.stopAlarm(this);

        // Inicializar el gestor de SSLContext seguro y cargar protocolos TLS 1.2
        try {
            a_2.a(getApplicationContext());
            SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
            // Null arguments make the context use the platform's default key managers, trust
            // managers and random source.
            sslContext.init(null, null, null);
            sslContext.createSSLEngine();
        } catch(m_2 | l_2 | NoSuchAlgorithmException | KeyManagementException e) {
            // Failures are only printed, and startup goes on without this setup.
            e.printStackTrace();
        }

        j3.h_2 config = j3.h_2.k().a();

        // Adapter that discards every log line
        f_2.a(new j3.a_2(config) {
            @Override
            public boolean b(int logLevel, String originalTag) {
                return false;
            }

        });

        initUtilities();

        // The two lambdas must stay inverse: an enum becomes its name and the name goes back
        // through valueOf, which throws for any name that is not a constant.
        appConfig = new EnvironmentHelper(
                false,
                Arrays.asList(ApiEnvironment.values()),
                ApiEnvironment.PCI,
                ApiEnvironment.PRO,
                (value) -> value.toString(),
                (String envName) -> ApiEnvironment.valueOf(envName)
        );
    }

    private void initUtilities() {
        // Initialize FontManager
        FontManager.init(getApplicationContext());
    }
}
