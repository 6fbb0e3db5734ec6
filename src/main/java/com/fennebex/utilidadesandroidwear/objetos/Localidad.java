/*
 * Describes a locality as Gson reads it from JSON, and is Serializable so it can be passed whole.
 * The int flags monedero and recarga_qr are exposed as booleans that are true only when the value
 * is exactly 1. The zone selection mode can come from either of two JSON keys into the nested
 * MetodoSeleccion enum. Ending a parking is allowed only when a non-blank URL is present.
 */
package com.fennebex.utilidadesandroidwear.objetos;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Localidad implements Serializable {

    @SerializedName("id")
    private long id;

    @SerializedName("idProvincia")
    private long idProvincia;

    @SerializedName("nombre")
    private String nombre;

    /**
     * Used as a flag: tieneMonedero is true only for 1, so 0, 2 or any other value count as false.
     */
    @SerializedName("monedero")
    private int monedero;

    @SerializedName("correo_soporte")
    private String correoSoporte;

    @SerializedName("recarga_qr")
    private int recarga_qr;

    /**
     * Gson accepts "modo_seleccion_zona" or "modoSeleccionZona" for this field, so both JSON
     * spellings fill it.
     */
    @SerializedName(value = "modo_seleccion_zona", alternate = {"modoSeleccionZona"})
    private MetodoSeleccion metodoSeleccion;

    /**
     * Has no getter; it is only checked by permitirFinalizarAparcamiento.
     */
    @SerializedName("url_finalizar_aparcamiento")
    private String urlFinalizarAparcamiento;

    public String getCorreoSoporte() {
        return correoSoporte;
    }

    public long getId() {
        return id;
    }

    public long getIdProvincia() {
        return idProvincia;
    }

    public MetodoSeleccion getMetodoSeleccion() {
        return metodoSeleccion;
    }

    public String getNombre() {
        return nombre;
    }

    public boolean isRecarga_qr() {
        // True only when the stored int equals 1.
        return recarga_qr == 1;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIdProvincia(long idProvincia) {
        this.idProvincia = idProvincia;
    }

    public void setMonedero(int monedero) {
        this.monedero = monedero;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public void setRecarga_qr(int recarga_qr) {
        this.recarga_qr = recarga_qr;
    }

    public boolean tieneMonedero() {
        return monedero == 1;
    }

    public boolean permitirFinalizarAparcamiento() {
        // The URL is trimmed before the length check, so a value of only spaces, such as "  ",
        // gives false in the same way as null does.
        return urlFinalizarAparcamiento != null && urlFinalizarAparcamiento.trim().length() != 0;
    }

    public Localidad() {

    }

    /**
     * Leaves correoSoporte, recarga_qr, metodoSeleccion and the URL at their defaults, so
     * isRecarga_qr and permitirFinalizarAparcamiento both return false for an object built this
     * way.
     */
    public Localidad(long id, long idProvincia, String nombre, int monedero) {
        this.id = id;
        this.idProvincia = idProvincia;
        this.nombre = nombre;
        this.monedero = monedero;
    }

    public enum MetodoSeleccion implements Serializable {
        @SerializedName("ZONA")
        ZONA,
        @SerializedName("CALLE")
        CALLE,
        @SerializedName("SOLO_MAPA")
        SOLO_MAPA
    }


}
