/*
 * Holds the id read from the JSON key idTarjeta; it starts at -1 and keeps that value when the key
 * is absent.
 */
package com.fennebex.oracarapp.objetos;

import com.google.gson.annotations.SerializedName;

public class MyTarjeta {
    @SerializedName("idTarjeta")
    private long idTarjeta = -1;

    public MyTarjeta(){

    }

    public long getIdTarjeta() {
        return idTarjeta;
    }

    public void setIdTarjeta(long idTarjeta) {
        this.idTarjeta = idTarjeta;
    }
}
