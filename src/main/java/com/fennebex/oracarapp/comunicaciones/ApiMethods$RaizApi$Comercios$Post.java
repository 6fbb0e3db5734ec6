/*
 * Declares form-encoded POST requests to the v2/comercios paths. Three of the four return
 * Call<Void>, so only the HTTP status is available and the body is discarded.
 */
package com.fennebex.oracarapp.comunicaciones;

import com.fennebex.oracarapp.objetos.RespuestaQR;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface ApiMethods$RaizApi$Comercios$Post {
    @FormUrlEncoded
    @Headers({"Accept: application/json"})
    @POST("v2/comercios/contacto")
    Call<Void> enviarCorreoSoporte(@Field("plataforma") String plataforma,
                                    @Field("version") String version,
                                    @Field("usuario_id") long usuario_id,
                                    @Field("localidad_id") long localidad_id,
                                    @Field("telefono_contacto") String telefono_contacto,
                                    @Field("matricula") String matricula,
                                    @Field("mensaje") String mensaje);

    /**
     * Boxed Boolean and Long fields left null are omitted from the body, and each entry of the
     * operaciones map becomes its own form field. Retrofit rejects a null map, key or value with
     * IllegalArgumentException.
     */
    @FormUrlEncoded
    @Headers({"Accept: application/json"})
    @POST("v2/comercios/operaciones-pdf")
    Call<Void> enviarJustificantes(@Field("usuario_id") long usuario_id,
                                     @Field("todas") Boolean todas,
                                     @Field("desde") String desde,
                                     @Field("hasta") String hasta,
                                     @Field("vehiculo") Long vehiculo,
                                     @Field("empresa") Boolean empresa,
                                     @FieldMap Map<String, String> operaciones);

    @FormUrlEncoded
    @Headers({"Accept: application/json"})
    @POST("v2/comercios/qr")
    Call<RespuestaQR> enviarQR(@Field("usuario_id") long id_usuario, @Field("codigo_qr") String codigo_qr);

    /**
     * The leading slash makes this path resolve from the host root, so any path part of the base
     * URL is dropped, unlike the relative paths above.
     */
    @FormUrlEncoded
    @Headers({"Accept: application/json"})
    @POST("/v2/comercios/sancion")
    Call<Void> sendEmailSanciones(
            @Field("localidad_id") long localidad_id,
            @Field("codigo_sancion") String codigo_sancion
    );
}
