/*
 * Package-private holder for the id under idVehiculo, used as the payload of
 * RespuestaNuevoVehiculo; the id is 0 when the key is absent.
 */
package com.fennebex.oracarapp.objetos;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

class MyVehiculo implements Serializable {
    @SerializedName("idVehiculo")
    private long idVehiculo;

    public MyVehiculo(){
    }

    public long getIdVehiculo() {
        return idVehiculo;
    }

    public void setIdVehiculo(long idVehiculo) {
        this.idVehiculo = idVehiculo;
    }
}
