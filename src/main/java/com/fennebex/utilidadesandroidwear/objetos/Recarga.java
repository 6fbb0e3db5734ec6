/*
 * Plain Gson model whose getters turn absent values into safe defaults: 0.0 for importe, an
 * all-zero date for fecha, and "" for the other texts.
 */
package com.fennebex.utilidadesandroidwear.objetos;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One wallet top-up in the user's history (recargas/v1/obtener). Exactly one of comercio (a shop
 * or QR top-up), promocion (a redeemed code) or nombre_tarjeta (a card top-up) is normally set.
 * The string getters return "" instead of null, because callers trim and split them unchecked.
 */
public class Recarga implements Serializable {
    static final long serialVersionUID = 47L;

    /**
     * 0.0 when the key is absent, as for any primitive Gson does not set.
     */
    @SerializedName("importe")
    private double importe;

    /**
     * "yyyy-MM-dd HH:mm:ss".
     */
    @SerializedName("fecha")
    private String fecha;

    @SerializedName("comercio")
    private String comercio;

    @SerializedName("promocion")
    private String promocion;

    @SerializedName("nombre_tarjeta")
    private String nombreTarjeta;

    public Recarga() {
    }

    public double getImporte() {
        return importe;
    }

    /**
     * Never null; an absent date gives "0000-00-00 00:00:00" so that splitting on space and '-'
     * still works.
     */
    public String getFecha() {
        // A blank value such as "  " also gives the default, but a non-blank value is returned as
        // received, untrimmed.
        return fecha == null || fecha.trim().isEmpty() ? "0000-00-00 00:00:00" : fecha;
    }

    public String getComercio() {
        return comercio == null ? "" : comercio;
    }

    public String getPromocion() {
        return promocion == null ? "" : promocion;
    }

    public String getNombreTarjeta() {
        return nombreTarjeta == null ? "" : nombreTarjeta;
    }
}
