/*
 * Declares the RGPD service's calls; the nested interfaces only group them, by HTTP method. The
 * two GET calls read texts by app and language, and the single POST records acceptances for the
 * same user code and app.
 */
package com.fennebex.rgpd.Comunication;

import java.util.ArrayList;
import java.util.Map;

import com.fennebex.rgpd.Objetos.TextoLegal;
import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Retrofit interface of the legal-texts (RGPD) service, built by network.ApiServices on
 * config.ApiUrls.baseUrl. Paths are relative to that base URL. A text is sent with the keys
 * aceptable, tipo_documento_id, tipo_documento_nombre, version, texto and texto_html.
 */
public interface ApiMethods {
    interface RaizApi {
        interface Normal {
            /**
             * Both calls fill their paths from the arguments. User code "123", app 5 and language
             * "es" give rgpd/textos/aceptables/123/5/es and rgpd/textos/5/es.
             */
            interface Get {
                /**
                 * Texts of the application whose current version the user has not accepted yet.
                 * userCode is the user id (after login) or the phone number (at registration).
                 * An empty list means nothing is pending.
                 */
                @Headers({"Accept: application/json"})
                @GET("rgpd/textos/aceptables/{codigoUsuario}/{idApp}/{idioma}")
                Call<ArrayList<TextoLegal>> getTextosLegalesAceptables(@Path("codigoUsuario") String userCode,
                                                                     @Path("idApp") long appId,
                                                                     @Path("idioma") String language);

                /**
                 * Every legal text of the application, in the given language.
                 */
                @Headers({"Accept: application/json"})
                @GET("rgpd/textos/{idApp}/{idioma}")
                Call<ArrayList<TextoLegal>> getTodosLosTextosLegales(@Path("idApp") long appId,
                                                                   @Path("idioma") String language);
            }

            /**
             * Retrofit URL-encodes the field map's keys, brackets included, and throws on a null
             * key or value in the map. The Void body means any reply content is discarded.
             */
            interface Post {
                /**
                 * Records the user's acceptance of document versions. The form fields are
                 * documentos[i][tipo_documento_id] and documentos[i][version]. Only the HTTP
                 * status is read.
                 */
                @FormUrlEncoded
                @Headers({"Accept: application/json"})
                @POST("rgpd/textos/aceptar/{codigoUsuario}/{idApp}")
                Call<Void> aceptarVersiones(@Path("codigoUsuario") String userCode,
                                            @Path("idApp") long appId,
                                            @FieldMap Map<String, String> fields);
            }
        }
    }
}
