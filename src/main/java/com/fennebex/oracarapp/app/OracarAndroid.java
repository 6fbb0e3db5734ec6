/*
 * Runs process startup: stores the application in a static field, stops the alarm through
 * AlarmController, updates the security provider, builds a TLSv1.2 context, registers a logger
 * adapter, loads typefaces, then builds the environment configuration. Both static getters return
 * null until onCreate has assigned their field.
 */
package com.fennebex.oracarapp.app;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;

import android.app.Application;

import androidx.multidex.MultiDexApplication;

import com.fennebex.oracarapp.repository.AlarmController;
import com.fennebex.oracarapp.util.Typefaces;

import config.ApiEnvironment;

import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.net.ssl.SSLContext;

import app.debugenv.EnvironmentHelper;

public class OracarAndroid extends MultiDexApplication {
    private static Application application;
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

        application = this;

        AlarmController.stopAlarm(this);

        // Inicializar el gestor de SSLContext seguro y cargar protocolos TLS 1.2
        try {
            // Updates the platform security provider through Google Play services, which throws
            // the two Play services exceptions when it is missing or needs repair. Each listed
            // failure is only printed, so startup continues.
            ProviderInstaller.installIfNeeded(getApplicationContext());
            SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
            // Null arguments make the context use the default key managers, trust managers and
            // random source; the engine created next is not kept.
            sslContext.init(null, null, null);
            sslContext.createSSLEngine();
        } catch(GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException | NoSuchAlgorithmException | KeyManagementException e) {
            e.printStackTrace();
        }

        PrettyFormatStrategy config = PrettyFormatStrategy.newBuilder().build();

        // Adapter that discards every log line
        Logger.addLogAdapter(new AndroidLogAdapter(config) {
            @Override
            public boolean isLoggable(int logLevel, String originalTag) {
                return false;
            }

        });

        initUtilities();

        // Passes every ApiEnvironment constant. The two lambdas turn an environment into text with
        // toString and back with valueOf, which throws IllegalArgumentException for an unknown
        // name and ClassCastException for a value that is not a String.
        appConfig = new EnvironmentHelper(
                false,
                Arrays.asList(ApiEnvironment.values()),
                ApiEnvironment.PCI,
                ApiEnvironment.PRO,
                (value) -> value.toString(),
                envName -> ApiEnvironment.valueOf((String) envName)
        );
    }

    private void initUtilities() {
        // Initialize Typefaces
        Typefaces.init(getApplicationContext());
    }
}
