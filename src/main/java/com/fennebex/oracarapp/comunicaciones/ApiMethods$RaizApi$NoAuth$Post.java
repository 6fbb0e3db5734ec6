/*
 * Declares the two token requests: sign-in with username and password, and refresh with a refresh
 * token. Both send form fields alongside the client id and client secret, and both parse the reply
 * into the app's Response<CuentaUsuario>.
 */
package com.fennebex.oracarapp.comunicaciones;

import com.fennebex.oracarapp.objetos.CuentaUsuario;
import com.fennebex.oracarapp.objetos.Response;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface ApiMethods$RaizApi$NoAuth$Post {
    @FormUrlEncoded
    @Headers({"Accept: application/json"})
    @POST("oauth/iniciar_sesion")
    Call<Response<CuentaUsuario>> oauth(
            @Field("grant_type") String grantType,
            @Field("username") String username,
            @Field("password") String password,
            @Field("client_id") String clientId,
            @Field("client_secret") String clientSecret
    );

    /**
     * The refresh request carries no username or password; grant_type, the client credentials and
     * the refresh token make up the whole body.
     */
    @FormUrlEncoded
        @Headers({"Accept: application/json"})
        @POST("oauth/refresh")
        Call<Response<CuentaUsuario>> refreshToken(
    @Field("grant_type") String grantType,
            @Field("client_id") String clientId,
            @Field("client_secret") String clientSecret,
            @Field("refresh_token") String refreshToken
    );
}
