package com.fennebex.oracarapp.repository;

import config.AppSettings;

import kotlin.Lazy;
import kotlin.LazyKt;

import retrofit2.Retrofit;

/**
 * All three Retrofit instances share the base URL and JSON converter. They differ only in which
 * NetworkModule client they use.
 */
public final class RetrofitProvider {
    public static final RetrofitProvider instance = new RetrofitProvider();
    private static final Lazy normal$delegate = LazyKt.lazy(() -> normal_delegate$lambda$0());
    private static final Lazy secure$delegate = LazyKt.lazy(() -> secure_delegate$lambda$1());
    private static final Lazy default$delegate = LazyKt.lazy(() -> default_delegate$lambda$2());

    private RetrofitProvider() {
    }

    /**
     * Uses the secure client, the one with SignedRequestInterceptor.
     */
    public final Retrofit getNormalRetrofit() {
        return (Retrofit) normal$delegate.getValue();
    }

    /**
     * Uses the plain client, the one with AuthorizationInterceptor, not the client named default.
     */
    public final Retrofit getDefaultRetrofit() {
        Object value = default$delegate.getValue();
        return (Retrofit) value;
    }

    private static final Retrofit normal_delegate$lambda$0() {
        return new Retrofit.Builder().baseUrl(AppSettings.baseUrl).addConverterFactory(AlarmJson.getConverterFactory()).client(NetworkModule.instance.getSecureClient()).build();
    }

    private static final Retrofit secure_delegate$lambda$1() {
        return new Retrofit.Builder().baseUrl(AppSettings.baseUrl).addConverterFactory(AlarmJson.getConverterFactory()).client(NetworkModule.instance.getDefaultClient()).build();
    }

    private static final Retrofit default_delegate$lambda$2() {
        return new Retrofit.Builder().baseUrl(AppSettings.baseUrl).addConverterFactory(AlarmJson.getConverterFactory()).client(NetworkModule.instance.getPlainClient()).build();
    }
}
