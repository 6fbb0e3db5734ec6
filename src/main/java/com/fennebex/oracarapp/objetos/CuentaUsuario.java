/*
 * Holds the signed-in account as Gson reads it: user id, creation date, locality id, a flag,
 * vehicle types, access and refresh tokens, and server messages. getFormedAccessToken joins the
 * token type and access token into one string. getLocalidad(Context) resolves the locality id
 * against the list AppHelper has saved and caches the result in a transient field.
 */
package com.fennebex.oracarapp.objetos;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.fennebex.oracarapp.util.AppHelper;
import com.fennebex.utilidadesandroidwear.objetos.Localidad;
import com.fennebex.utilidadesandroidwear.objetos.TipoVehiculo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CuentaUsuario implements Serializable {

    @SerializedName("tiposVehiculos")
    private List<TipoVehiculo> tipoVehiculos;
    @SerializedName("idUsuario")
    private long idUsuario;
    @SerializedName("fechaCreacionCuenta")
    private String fechaCreacionCuenta;
    @SerializedName("localidad_id")
    private long localidadId;
    /**
     * tieneMonedero() treats only the value 1 as true; 0, any other number, or a missing key (left
     * at 0) all read as false.
     */
    @SerializedName("localidad_tiene_monedero")
    private int tieneMonedero;
    @SerializedName("access_token")
    private String accessToken;
    @SerializedName("mensaje_bloqueo_app")
    private String mensajeBloqueoApp;
    @SerializedName("token_type")
    private String tokenType;
    @SerializedName("refresh_token")
    private String refreshToken;
    /**
     * These two have no SerializedName, so Gson matches them by their field names.
     */
    private String mensajeCambioTipoVehiculo;
    private String mensajeVehiculos;

    /**
     * Transient, so neither Gson nor Java serialization writes it; after reading, it stays null
     * until getLocalidad(Context) fills it.
     */
    private transient Localidad localidad;

    public String getAccessToken() {
        return accessToken;
    }

    public String getFechaCreacionCuenta() {
        return fechaCreacionCuenta;
    }

    /**
     * Returns "type token" only when both parts are non-blank, otherwise "": "Bearer" with "abc"
     * gives "Bearer abc", and a blank type with "abc" gives "". The parts are trimmed for the
     * blank check but joined untrimmed.
     */
    public String getFormedAccessToken() {
        String tokenTypeAux = tokenType;
        if(tokenTypeAux == null || tokenTypeAux.trim().length() == 0)
            tokenTypeAux = null;
        String accessTokenAux = accessToken;
        if(accessTokenAux == null || accessTokenAux.trim().length() == 0)
            accessTokenAux = null;
        if(tokenTypeAux != null && accessTokenAux != null) {
            return tokenTypeAux + " " + accessTokenAux;
        }
        return "";
    }

    public long getIdUsuario() {
        return idUsuario;
    }

    /**
     * Returns only the cached value, which is null until getLocalidad(Context) has found a match.
     */
    public Localidad getLocalidad() {
        return localidad;
    }

    public long getLocalidadId() {
        return localidadId;
    }

    public String getMensajeBloqueoApp() {
        return mensajeBloqueoApp;
    }

    public String getMensajeCambioTipoVehiculo() {
        return mensajeCambioTipoVehiculo;
    }

    public String getMensajeVehiculos() {
        return mensajeVehiculos;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public int getTieneMonedero() {
        return tieneMonedero;
    }

    public List<TipoVehiculo> getTiposVehiculos() {
        return tipoVehiculos;
    }

    public String getTokenType() {
        return tokenType;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setFechaCreacionCuenta(String fechaCreacionCuenta) {
        this.fechaCreacionCuenta = fechaCreacionCuenta;
    }

    public void setIdUsuario(long idUsuario) {
        this.idUsuario = idUsuario;
    }

    public void setLocalidadId(long localidadId) {
        this.localidadId = localidadId;
    }

    public void setMensajeVehiculos(String mensajeVehiculos) {
        this.mensajeVehiculos = mensajeVehiculos;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void setTieneMonedero(int tieneMonedero) {
        this.tieneMonedero = tieneMonedero;
    }

    public void setTiposVehiculos(List<TipoVehiculo> tipoVehiculos) {
        this.tipoVehiculos = tipoVehiculos;
    }

    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }

    public boolean tieneMonedero() {
        return tieneMonedero == 1;
    }

    /**
     * Searches the saved list only while the cache is null, so a miss repeats the search on the
     * next call. The loop does not stop at a hit, so the last matching entry wins. Returns null
     * when nothing is saved or no id equals localidadId.
     */
    public Localidad getLocalidad(Context context) {
        if(localidad == null) {
            ArrayList<Localidad> localidades = AppHelper.getSavedLocalities(context);
            if(localidades != null) {
                for (Localidad localidad : localidades) {
                    if (localidad.getId() == localidadId) {
                        this.localidad = localidad;
                    }
                }
            }
        }

        return localidad;
    }
}
