/*
 * Builds three cached Retrofit instances that share the base URL from AppSettings and the
 * AlarmJson converter, each bound to the matching NetworkModule client. Picking a Retrofit
 * therefore picks that client's interceptor stack, and each instance is created on first access.
 */
package com.fennebex.oracarapp.repository;

import config.AppSettings;

import kotlin.Lazy;
import kotlin.LazyKt;

import retrofit2.Retrofit;

public final class RetrofitProvider {
    public static final RetrofitProvider instance = new RetrofitProvider();
    /**
     * Secure, default and plain map to the NetworkModule clients of the same names.
     */
    private static final Lazy secureRetrofitLazy = LazyKt.lazy(() -> createSecureRetrofit());
    private static final Lazy defaultRetrofitLazy = LazyKt.lazy(() -> createDefaultRetrofit());
    private static final Lazy plainRetrofitLazy = LazyKt.lazy(() -> createPlainRetrofit());

    private RetrofitProvider() {
    }

    public final Retrofit getSecureRetrofit() {
        return (Retrofit) secureRetrofitLazy.getValue();
    }

    public final Retrofit getPlainRetrofit() {
        return (Retrofit) plainRetrofitLazy.getValue();
    }

    private static final Retrofit createSecureRetrofit() {
        return new Retrofit.Builder().baseUrl(AppSettings.baseUrl).addConverterFactory(AlarmJson.getConverterFactory()).client(NetworkModule.instance.getSecureClient()).build();
    }

    private static final Retrofit createDefaultRetrofit() {
        return new Retrofit.Builder().baseUrl(AppSettings.baseUrl).addConverterFactory(AlarmJson.getConverterFactory()).client(NetworkModule.instance.getDefaultClient()).build();
    }

    private static final Retrofit createPlainRetrofit() {
        return new Retrofit.Builder().baseUrl(AppSettings.baseUrl).addConverterFactory(AlarmJson.getConverterFactory()).client(NetworkModule.instance.getPlainClient()).build();
    }
}
