/*
 * Pairs a name from the JSON key calle with a zone id from zona; getNombre turns a null or empty
 * name into "", so callers never get null.
 */
package com.fennebex.oracarapp.objetos;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Calle implements Serializable {

    @SerializedName("calle")
    private String nombre;
    @SerializedName("zona")
    private long zonaId;

    public Calle(String calle, long zonaId) {
        nombre = calle;
        this.zonaId = zonaId;
    }

    public String getNombre() {
        if(TextUtils.isEmpty(nombre)) return "";
        return nombre;
    }

    public long getZonaId() {
        return zonaId;
    }
}
