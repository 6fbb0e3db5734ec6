/*
 * Keeps fechaFin from the JSON reply as raw text; nothing here parses it as a date.
 */
package com.fennebex.oracarapp.objetos;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RespuestaAparcar implements Serializable {
    @SerializedName("fechaFin")
    private String fechaFin;

    public RespuestaAparcar() {

    }

    public String getFechaFin() {
        return fechaFin;
    }

    public void setFechaFin(String fechaFin) {
        this.fechaFin = fechaFin;
    }
}
