/*
 * Builds and caches three OkHttpClient variants and the interceptors they use, each created on
 * first access through a Kotlin Lazy. All three clients use 180-second read, connect and write
 * timeouts, and they differ in their first interceptor: SignedRequestInterceptor for the secure
 * client, AuthenticatorInterceptor for the default client and AuthorizationInterceptor for the
 * plain client. The secure and default clients also add AcceptLanguageInterceptor. Each client
 * adds the logging interceptor last when FeatureFlags.isEnabled() returns true. Clients share the
 * interceptor instances, and the three interceptors that take the Application get the same cached
 * instance.
 */
package com.fennebex.oracarapp.repository;

import android.app.Application;

import com.fennebex.oracarapp.app.OracarAndroid;

import config.FeatureFlags;

import java.util.concurrent.TimeUnit;

import kotlin.Lazy;
import kotlin.LazyKt;

import app.network.AcceptLanguageInterceptor;
import app.network.AuthenticatorInterceptor;
import app.network.AuthorizationInterceptor;
import network.LoggingInterceptor;
import app.network.SignedRequestInterceptor;

import okhttp3.OkHttpClient;

public final class NetworkModule {
    public static final NetworkModule instance = new NetworkModule();
    /**
     * Fetched from OracarAndroid once and passed to all three interceptors that take the
     * Application.
     */
    private static final Lazy applicationLazy = LazyKt.lazy(() -> createApplication());
    private static final Lazy authenticatorInterceptorLazy = LazyKt.lazy(() -> createAuthenticatorInterceptor());
    private static final Lazy authInterceptorLazy = LazyKt.lazy(() -> createAuthInterceptor());
    private static final Lazy plainInterceptorLazy = LazyKt.lazy(() -> createPlainInterceptor());
    /**
     * A single logging interceptor instance, shared by every client that adds it.
     */
    private static final Lazy debugInterceptorLazy = LazyKt.lazy(() -> createDebugInterceptor());
    private static final Lazy acceptLanguageInterceptorLazy = LazyKt.lazy(() -> createAcceptLanguageInterceptor());
    private static final Lazy secureClientLazy = LazyKt.lazy(() -> createSecureClient());
    private static final Lazy defaultClientLazy = LazyKt.lazy(() -> createDefaultClient());
    private static final Lazy plainClientLazy = LazyKt.lazy(() -> createPlainClient());

    private NetworkModule() {
    }

    private Application getApplication() {
        return (Application) NetworkModule.applicationLazy.getValue();
    }

    private SignedRequestInterceptor getAuthInterceptor() {
        return (SignedRequestInterceptor) NetworkModule.authInterceptorLazy.getValue();
    }

    private AcceptLanguageInterceptor getAcceptLanguageInterceptor() {
        return (AcceptLanguageInterceptor) NetworkModule.acceptLanguageInterceptorLazy.getValue();
    }

    public OkHttpClient getPlainClient() {
        return (OkHttpClient) NetworkModule.plainClientLazy.getValue();
    }

    private AuthenticatorInterceptor getAuthenticatorInterceptor() {
        return (AuthenticatorInterceptor) NetworkModule.authenticatorInterceptorLazy.getValue();
    }

    private AuthorizationInterceptor getPlainInterceptor() {
        return (AuthorizationInterceptor) NetworkModule.plainInterceptorLazy.getValue();
    }

    private LoggingInterceptor getDebugInterceptor() {
        return (LoggingInterceptor) NetworkModule.debugInterceptorLazy.getValue();
    }

    public OkHttpClient getSecureClient() {
        return (OkHttpClient) NetworkModule.secureClientLazy.getValue();
    }

    private static final Application createApplication() {
        return OracarAndroid.getApplication();
    }

    private static final SignedRequestInterceptor createAuthInterceptor() {
        return new SignedRequestInterceptor(NetworkModule.instance.getApplication());
    }

    private static final AcceptLanguageInterceptor createAcceptLanguageInterceptor() {
        return new AcceptLanguageInterceptor();
    }

    private static final LoggingInterceptor createDebugInterceptor() {
        return new LoggingInterceptor();
    }

    private static final AuthenticatorInterceptor createAuthenticatorInterceptor() {
        return new AuthenticatorInterceptor(NetworkModule.instance.getApplication());
    }

    private static final AuthorizationInterceptor createPlainInterceptor() {
        return new AuthorizationInterceptor(NetworkModule.instance.getApplication());
    }

    /**
     * Interceptors run in the order they are added, so the logger, added last, sees the request
     * after the two earlier interceptors have handled it.
     */
    private static final OkHttpClient createSecureClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        TimeUnit timeUnit = TimeUnit.SECONDS;
        OkHttpClient.Builder connectTimeout = builder.readTimeout(180L, timeUnit).connectTimeout(180L, timeUnit);
        OkHttpClient.Builder builderAddInterceptor = connectTimeout.writeTimeout(180L, timeUnit).addInterceptor(NetworkModule.instance.getAuthInterceptor()).addInterceptor(NetworkModule.instance.getAcceptLanguageInterceptor());
        // The flag is read only when the client is built. The client is then cached, so later flag
        // changes don't affect it.
        if (FeatureFlags.isEnabled()) {
            builderAddInterceptor.addInterceptor(NetworkModule.instance.getDebugInterceptor());
        }
        return builderAddInterceptor.build();
    }

    /**
     * Unlike the other two clients, this one adds no AcceptLanguageInterceptor.
     */
    private static final OkHttpClient createPlainClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        TimeUnit timeUnit = TimeUnit.SECONDS;
        OkHttpClient.Builder connectTimeout = builder.readTimeout(180L, timeUnit).connectTimeout(180L, timeUnit);
        OkHttpClient.Builder builderAddInterceptor = connectTimeout.writeTimeout(180L, timeUnit).addInterceptor(NetworkModule.instance.getPlainInterceptor());
        if (FeatureFlags.isEnabled()) {
            builderAddInterceptor.addInterceptor(NetworkModule.instance.getDebugInterceptor());
        }
        return builderAddInterceptor.build();
    }

    /**
     * Same as the secure client, except that AuthenticatorInterceptor takes the first slot.
     */
    private static final OkHttpClient createDefaultClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        TimeUnit timeUnit = TimeUnit.SECONDS;
        OkHttpClient.Builder connectTimeout = builder.readTimeout(180L, timeUnit).connectTimeout(180L, timeUnit);
        OkHttpClient.Builder builderAddInterceptor = connectTimeout.writeTimeout(180L, timeUnit).addInterceptor(NetworkModule.instance.getAuthenticatorInterceptor()).addInterceptor(NetworkModule.instance.getAcceptLanguageInterceptor());
        if (FeatureFlags.isEnabled()) {
            builderAddInterceptor.addInterceptor(NetworkModule.instance.getDebugInterceptor());
        }
        return builderAddInterceptor.build();
    }

    public OkHttpClient getDefaultClient() {
        return (OkHttpClient) NetworkModule.defaultClientLazy.getValue();
    }
}
