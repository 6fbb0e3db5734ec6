/*
 * Declares GET endpoints for Retrofit: each method builds a request whose placeholders are filled
 * from the matching @Path arguments, and the JSON reply is converted into the declared response
 * type. Nothing is sent until the returned Call is executed or enqueued. The relative paths
 * resolve against the base URL of the Retrofit instance that creates the implementation.
 */
package com.fennebex.oracarapp.comunicaciones;

import com.fennebex.oracarapp.objetos.AvisoLegal;
import com.fennebex.oracarapp.objetos.Calle;
import com.fennebex.oracarapp.objetos.InfraccionesNum;
import com.fennebex.oracarapp.objetos.PreguntaFrecuente;
import com.fennebex.oracarapp.objetos.Response;
import com.fennebex.oracarapp.objetos.Respuesta;
import com.fennebex.oracarapp.objetos.RespuestaSaldo;
import com.fennebex.oracarapp.objetos.RespuestaVoid;
import com.fennebex.oracarapp.objetos.Usuario;
import com.fennebex.utilidadesandroidwear.objetos.Infraccion;
import com.fennebex.utilidadesandroidwear.objetos.Localidad;
import com.fennebex.utilidadesandroidwear.objetos.Operacion;
import com.fennebex.utilidadesandroidwear.objetos.Recarga;
import com.fennebex.utilidadesandroidwear.objetos.TarjetaDeCredito;
import com.fennebex.utilidadesandroidwear.objetos.Vehiculo;
import com.fennebex.utilidadesandroidwear.objetos.Zona;
import com.fennebex.utilidadesandroidwear.objetos.ZonasImporte;
import com.fennebex.utilidadesandroidwear.objetos.ZonasImporteWear;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;

public interface ApiMethods$RaizApi$Auth$Get {
    @Headers({"Accept: application/json"})
    @GET("v2/localidades/v1/obtener_calles/{localidadId}")
    Call<Respuesta<Calle>> callesLocalidad(@Path("localidadId") long localidadId);

    /**
     * This and the next two methods take idLocalidad and then idUsuario; both are long, so
     * swapping them still compiles and only changes the requested path.
     */
    @Headers({"Accept: application/json"})
    @GET("v2/infracciones/v1/pendientes/{idLocalidad}/{idUsuario}")
    Call<Respuesta<Infraccion>> descargarInfracciones(@Path("idLocalidad") long idLocalidad, @Path("idUsuario") long idUsuario);

    @GET("v2/infracciones/v1/historico/{idLocalidad}/{idUsuario}")
    Call<Respuesta<Infraccion>> descargarInfraccionesPagadas(@Path("idLocalidad") long idLocalidad, @Path("idUsuario") long idUsuario);

    /**
     * Province comes before locality here, the reverse of obtenerZonasImportesFecha. Because both
     * are long, a swapped call compiles and requests the wrong path.
     */
    @Headers({"Accept: application/json"})
    @GET("v2/zonas/v1/obtener_zonas/{idProvincia}/{idLocalidad}")
    Call<Respuesta<Zona>> descargarZonas(@Path("idProvincia") long idProvincia, @Path("idLocalidad") long idLocalidad);

    @GET("v2/infracciones/v1/pendientes/numero/{idLocalidad}/{idUsuario}")
    Call<Respuesta<InfraccionesNum>> infraccionesNum(@Path("idLocalidad") long idLocalidad, @Path("idUsuario") long idUsuario);

    @Headers({"Accept: application/json"})
    @GET("v2/aparcamientos/v1/obtener_activos/{idUsuario}")
    Call<Respuesta<Operacion>> obtenerAparcamientos(@Path("idUsuario") long idUsuario);

    @Headers({"Accept: application/json"})
    @GET("v2/auxiliares/v1/aviso_legal/{idioma}")
    Call<Respuesta<AvisoLegal>> obtenerAvisoLegal(@Path("idioma") String idioma);

    @Headers({"Accept: application/json"})
    @GET("v2/usuarios/v1/obtener_datos/{idUsuario}")
    Call<Respuesta<Usuario>> obtenerDatosDeUsuario(@Path("idUsuario") long idUsuario);

    /**
     * Doubles become text through toString, so (40.5, -3.7) requests .../40.5/-3.7, while very
     * small magnitudes use exponent form such as 1.0E-5.
     */
    @Headers({"Accept: application/json"})
    @GET("v2/obtener_localidad_coordenadas/{latitud}/{longitud}")
    Call<Respuesta<Localidad>> obtenerLocalidadPorCoordenadas(@Path("latitud") double latitud, @Path("longitud") double longitud);

    @Headers({"Accept: application/json"})
    @GET("v2/localidades/v1/obtener_localidades")
    Call<Respuesta<Localidad>> obtenerLocalidades();

    @Headers({"Accept: application/json"})
    @GET("v2/auxiliares/v1/preguntas_frecuentes/{idioma}")
    Call<Respuesta<PreguntaFrecuente>> obtenerPreguntasFrecuentes(@Path("idioma") String idioma);

    @Headers({"Accept: application/json"})
    @GET("v2/recargas/v1/obtener/{idUsuario}")
    Call<Respuesta<Recarga>> obtenerRecargas(@Path("idUsuario") long idUsuario);

    /**
     * Parses straight into RespuestaSaldo instead of a Respuesta wrapper, so the JSON must match
     * that class's fields.
     */
    @Headers({"Accept: application/json"})
    @GET("v2/saldo/v1/obtener/{idUsuario}")
    Call<RespuestaSaldo> obtenerSaldo(@Path("idUsuario") long idUsuario);

    @Headers({"Accept: application/json"})
    @GET("v2/tarjetas/v1/obtener_usuario/{idUsuario}")
    Call<Respuesta<TarjetaDeCredito>> obtenerTarjetasCredito(@Path("idUsuario") long idUsuario);

    @Headers({"Accept: application/json"})
    @GET("v2/tarjetas/v1/obtener_localidad/{idUsuario}/{idLocalidad}")
    Call<Respuesta<TarjetaDeCredito>> obtenerTarjetasLocalidad(@Path("idUsuario") long idUsuario, @Path("idLocalidad") long idLocalidad);

    /**
     * Response here is the app's objetos.Response type, not Retrofit's, so the reply must match
     * that shape rather than Respuesta.
     */
    @Headers({"Accept: application/json"})
    @GET("v2/vehiculos/v1/obtener_vehiculos/{idUsuario}")
    Call<Response<Vehiculo>> obtenerVehiculos(@Path("idUsuario") long idUsuario);

    /**
     * Only the trailing idVehiculo segment separates this path from the Wear variant below, and
     * the reply is parsed as ZonasImporte.
     */
    @Headers({"Accept: application/json"})
    @GET("v2/zonas/v1/obtener_tramos/{idLocalidad}/{idProvincia}/{idZona}/{idAparcamiento}/{idVehiculo}")
    Call<Respuesta<ZonasImporte>> obtenerZonasImportesFecha(
        @Path("idLocalidad") long idLocalidad,
        @Path("idProvincia") long idProvincia,
        @Path("idZona") long idZona,
        @Path("idAparcamiento") long idAparcamiento,
        @Path("idVehiculo") long idVehiculo
    );

    /**
     * Same path without the vehicle segment; results are parsed into ZonasImporteWear.
     */
    @Headers({"Accept: application/json"})
    @GET("v2/zonas/v1/obtener_tramos/{idLocalidad}/{idProvincia}/{idZona}/{idAparcamiento}")
    Call<Respuesta<ZonasImporteWear>> obtenerZonasImportesFechaWear(
        @Path("idLocalidad") long idLocalidad,
        @Path("idProvincia") long idProvincia,
        @Path("idZona") long idZona,
        @Path("idAparcamiento") long idAparcamiento
    );

    /**
     * The address travels as a single path segment, percent-encoded by Retrofit because encoded is
     * left false; no request body is sent.
     */
    @Headers({"Accept: application/json"})
    @GET("v2/usuarios/v1/recuperar_pass/{email}")
    Call<RespuestaVoid> recuperarPassword(@Path("email") String email);

}
