/*
 * Gson fills the fields through the no-argument constructor; there are no setters, so values come
 * only from JSON or from deserialization.
 */
package com.fennebex.utilidadesandroidwear.objetos;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One corner of a zone polygon, in decimal degrees.
 */
public class Coordenada implements Serializable {
    /**
     * A fixed id, so both sides of a serialized transfer accept the class while its fields stay
     * compatible.
     */
    static final long serialVersionUID = 49L;

    @SerializedName("latitud")
    private double latitud;

    @SerializedName("longitud")
    private double longitud;

    public Coordenada() {
    }

    public double getLatitud() {
        return latitud;
    }

    public double getLongitud() {
        return longitud;
    }
}
