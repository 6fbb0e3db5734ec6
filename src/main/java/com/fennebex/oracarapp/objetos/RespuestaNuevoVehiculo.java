/*
 * Envelope like GenericResponse, but typed to a single MyVehiculo under resultValues, so the id is
 * read as getResultValues().getIdVehiculo(). resultValues is null when the key is absent, and
 * resultCode then stays 0.
 */
package com.fennebex.oracarapp.objetos;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RespuestaNuevoVehiculo implements Serializable {
    @SerializedName("resultCode")
    private int resultCode;
    @SerializedName("resultDescription")
    private String resultDescription;
    @SerializedName("resultValues")
    private MyVehiculo resultValues;

    public RespuestaNuevoVehiculo(){
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getResultDescription() {
        return resultDescription;
    }

    public MyVehiculo getResultValues() {
        return resultValues;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public void setResultDescription(String resultDescription) {
        this.resultDescription = resultDescription;
    }

    public void setResultValues(MyVehiculo resultValues) {
        this.resultValues = resultValues;
    }
}
