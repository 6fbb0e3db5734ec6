/*
 * Declares POST endpoints for Retrofit. With @FormUrlEncoded, each @Field becomes a name=value
 * pair in an application/x-www-form-urlencoded body, while @Path values go into the URL. Field
 * names are sent exactly as written, so mixed spellings such as idvehiculo, nombre_calle and
 * localidad_id must stay unchanged for the server to read them. Each method returns a Call that
 * sends nothing until executed or enqueued.
 */
package com.fennebex.oracarapp.comunicaciones;

import com.fennebex.oracarapp.objetos.EliminarUsuarioResponse;
import com.fennebex.oracarapp.objetos.Respuesta;
import com.fennebex.oracarapp.objetos.RespuestaAltaTarjeta;
import com.fennebex.oracarapp.objetos.RespuestaAparcar;
import com.fennebex.oracarapp.objetos.RespuestaFinalizarAparcamiento;
import com.fennebex.oracarapp.objetos.RespuestaNuevoVehiculo;
import com.fennebex.oracarapp.objetos.RespuestaVoid;
import com.fennebex.oracarapp.objetos.RespuestaVoidRecarga;
import com.fennebex.oracarapp.objetos.RespuestaVoidString;
import com.fennebex.utilidadesandroidwear.objetos.Operacion;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface ApiMethods$RaizApi$Auth$Post {
    /**
     * User and locality ids travel in the form body, not the path, and the reply is a Respuesta
     * wrapping RespuestaAltaTarjeta.
     */
    @FormUrlEncoded
    @Headers({"Accept: application/json"})
    @POST("v2/tarjetas/v1/registrar_ces")
    Call<Respuesta<RespuestaAltaTarjeta>> altaTarjeta(@Field("idUsuario") long idUsuario, @Field("idLocalidad") long idLocalidad,
                                                       @Field("nombre") String nombre);

    // Anular sanción
    @FormUrlEncoded
    @Headers({"Accept: application/json"})
    @POST("v2/infracciones/v1/anular/{idUsuario}")
    Call<RespuestaVoid> anularSancion(
            @Path("idUsuario") long idUsuario,
            @Field("coche") long idCoche,
            @Field("fechaSancion") String fechaSancion,
            @Field("infractionCode") String infractionCode,
            @Field("idLocalidad") long idLocalidad,
            @Field("infractionRuleId") String infractionRuleId,
            @Field("paymentAmount") double paymentAmount,
            @Field("idTarjeta") long idTarjeta
    );

    /**
     * Takes fourteen arguments, many of them long, so a swapped pair still compiles. latitud and
     * longitud are Strings, so the caller chooses their number format, and empresa and alarma are
     * sent as plain integers.
     */
    @FormUrlEncoded
    @Headers({"Accept: application/json"})
    @POST("v2/aparcamientos/v1/aparcar/{idUsuario}")
    Call<Respuesta<RespuestaAparcar>> aparcar(@Path("idUsuario") long idUsuario, @Field("idCoche") long idCoche, @Field("idProvincia") long idProvincia,
                                              @Field("idLocalidad") long idLocalidad, @Field("latitud") String latitud, @Field("longitud") String longitud,
                                              @Field("idZona") long idZona, @Field("idPoligono") String idPoligono, @Field("idZonaImporte") long idZonaImporte,
                                              @Field("idTarjeta") long idTarjeta, @Field("empresa") int empresa,
                                              @Field("alarma") int alarma, @Field("nombre_calle") String nombreCalle,
                                              @Field("sistemaOperativo") String sistemaOperativo);

    /**
     * Card and user ids both go in the form body; the endpoint has no path parameter.
     */
    @FormUrlEncoded
    @Headers({"Accept: application/json"})
    @POST("v2/tarjetas/v1/borrar_tarjeta")
    Call<RespuestaVoid> borrarTarjeta(@Field("idTarjeta") long idTarjeta, @Field("idUsuario") long idUsuario);

    @FormUrlEncoded
    @Headers({"Accept: application/json"})
    @POST("v2/vehiculos/v1/borrar_vehiculo")
    Call<RespuestaVoid> borrarVehiculo(@Field("idVehiculo") long idVehiculo, @Field("idUsuario") long idUsuario);

    @FormUrlEncoded
    @Headers({"Accept: application/json"})
    @POST("v2/aparcamientos/v1/cambiar_tipo")
    Call<RespuestaVoid> cambiarTipoAparcamiento(@Field("idUsuario") long idUsuario, @Field("empresa") int empresa,
                                                 @Field("idAparcamiento") long idAparcamiento);

    /**
     * The user id is a path segment, while the code and language travel as form fields; the reply
     * is parsed as RespuestaVoidString.
     */
    @FormUrlEncoded
    @Headers({"Accept: application/json"})
    @POST("v2/promociones/v1/canjear_promocion/{idUsuario}")
    Call<RespuestaVoidString> canjearCodigo(@Path("idUsuario") long idUsuario, @Field("codigo") String codigo, @Field("idioma") String idioma);

    @FormUrlEncoded
    @Headers({"Accept: application/json"})
    @POST("v2/auxiliares/v1/actualizaciones")
    Call<RespuestaVoidString> comprobarActualizaciones(@Field("tipo") int tipo, @Field("version") String version);

    @FormUrlEncoded
    @Headers({"Accept: application/json"})
    @POST("v2/vehiculos/v1/insert_vehiculo")
    Call<RespuestaNuevoVehiculo> crearVehiculo(@Field("idUsuario") long idUsuario, @Field("matricula") String matricula, @Field("modelo") String modelo, @Field("tipoVehiculo") Integer tipoVehiculo);

    /**
     * Reuses the RespuestaAparcar reply type of aparcar, as prorrogar does.
     */
    @FormUrlEncoded
    @Headers({"Accept: application/json"})
    @POST("v2/aparcamientos/v1/desactivar_alarma/{idUsuario}")
    Call<Respuesta<RespuestaAparcar>> desactivarAlarma(@Path("idUsuario") long idUsuario, @Field("idAparcamiento") long idAparcamiento);

    /**
     * Only the password field is sent; no user id appears in the path or body.
     */
    @FormUrlEncoded
    @Headers({"Accept: application/json"})
    @POST("v2/usuarios/v1/eliminar_cuenta")
    Call<EliminarUsuarioResponse> eliminarCuenta(@Field("password") String password);

    @FormUrlEncoded
    @Headers({"Accept: application/json"})
    @POST("v2/aparcamientos/v1/finalizar_aparcamiento/{idUsuario}")
    Call<Respuesta<RespuestaFinalizarAparcamiento>> finalizarAparcamiento(@Path("idUsuario") long idUsuario, @Field("idAparcamiento") long idAparcamiento);

    /**
     * The user id goes in the body here, whereas modificarUsuario puts it in the path.
     */
    @FormUrlEncoded
    @Headers({"Accept: application/json"})
    @POST("v2/usuarios/v1/cambiar_pass")
    Call<RespuestaVoid> modificarPassword(@Field("anterior") String anterior, @Field("nueva") String nueva, @Field("idUsuario") long idUsuario);

    @FormUrlEncoded
    @Headers({"Accept: application/json"})
    @POST("v2/tarjetas/v1/modificar_tarjeta")
    Call<RespuestaVoid> modificarTarjeta(@Field("idTarjeta") long idTarjeta, @Field("alias") String alias, @Field("idUsuario") long idUsuario);

    @FormUrlEncoded
    @Headers({"Accept: application/json"})
    @POST("v2/usuarios/v1/modificar_datos/{idUsuario}")
    Call<RespuestaVoid> modificarUsuario(@Path("idUsuario") long idUsuario, @Field("nombre") String nombre,
                                         @Field("correo") String correo, @Field("telefono") String telefono);

    /**
     * Same null rule as crearVehiculo: a null tipoVehiculo leaves that field out of the body.
     */
    @FormUrlEncoded
    @Headers({"Accept: application/json"})
    @POST("v2/vehiculos/v1/modificar_vehiculo")
    Call<RespuestaVoid> modificarVehiculo(@Field("idVehiculo") long idVehiculo, @Field("idUsuario") long idUsuario,
                                          @Field("matricula") String matricula, @Field("modelo") String modelo, @Field("tipoVehiculo") Integer tipoVehiculo);

    /**
     * A read sent as POST: desde and hasta are Strings whose date format the caller sets, and the
     * field name idvehiculo is lower case.
     */
    @FormUrlEncoded
    @Headers({"Accept: application/json"})
    @POST("v2/aparcamientos/v1/obtener_filtrado/{idUsuario}")
    Call<Respuesta<Operacion>> obtenerOperacionesFiltradas(@Path("idUsuario") long idUsuario, @Field("idvehiculo") long idvehiculo,
                                                            @Field("desde") String desde, @Field("hasta") String hasta,
                                                            @Field("empresa") int empresa);

    /**
     * Sends the parking, tariff and card ids plus alarma as form fields with the user id in the
     * path, and parses the same RespuestaAparcar reply as aparcar.
     */
    @FormUrlEncoded
    @Headers({"Accept: application/json"})
    @POST("v2/aparcamientos/v1/prorrogar/{idUsuario}")
    Call<Respuesta<RespuestaAparcar>> prorrogar(@Path("idUsuario") long idUsuario, @Field("idAparcamiento") long idAparcamiento,
                                                 @Field("idZonaImporte") long idZonaImporte, @Field("idTarjeta") long idTarjeta,
                                                 @Field("alarma") int alarma);

    /**
     * The float amount is converted with toString, so 12.5f is sent as cantidad=12.5 and 10f as
     * cantidad=10.0.
     */
    @FormUrlEncoded
    @Headers({"Accept: application/json"})
    @POST("v2/saldo/v1/recargar")
    Call<RespuestaVoidRecarga> recargarMonedero(@Field("cantidad") float cantidad, @Field("idUsuario") long idUsuario, @Field("idTarjeta") long idTarjeta);

    /**
     * Every value, including the password, goes in the form body; the locality id uses the field
     * name localidad_id.
     */
    @FormUrlEncoded
    @Headers({"Accept: application/json"})
    @POST("v2/usuarios/v1/registro")
    Call<RespuestaVoid> registrarUsuario(@Field("nombre") String nombre, @Field("telefono") String telefono, @Field("email") String email,
                                         @Field("password") String password, @Field("localidad_id") long localidadId);
}
