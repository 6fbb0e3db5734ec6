/*
 * Reads importe_devuelto into a boxed Float, so a missing key stays null; the getter turns null or
 * a negative value into 0, e.g. -2.5 gives 0.
 */
package com.fennebex.oracarapp.objetos;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RespuestaFinalizarAparcamiento implements Serializable {
    @SerializedName("importe_devuelto")
    private Float dineroDevuelto;

    public RespuestaFinalizarAparcamiento(){

    }

    public float getDineroDevuelto() {
        if(dineroDevuelto == null || dineroDevuelto < 0) return 0f;
        return dineroDevuelto;
    }
}
