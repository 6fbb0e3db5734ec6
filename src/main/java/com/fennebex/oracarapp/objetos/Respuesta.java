/*
 * Envelope like GenericResponse, but resultValues is a list of T and mensaje has no fallback, so
 * getMensaje returns null when the key is absent. Writing it with Java serialization requires
 * every T element to be Serializable as well, or NotSerializableException is thrown.
 */
package com.fennebex.oracarapp.objetos;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Respuesta<T> implements Serializable {
    @SerializedName("mensaje")
    private ArrayList<Mensaje> mensaje;
    @SerializedName("resultCode")
    private int resultCode;
    @SerializedName("resultDescription")
    private String resultDescription;
    @SerializedName("resultValues")
    private ArrayList<T> resultValues;

    public Respuesta() {
        // Empty Constructor
    }

    public ArrayList<Mensaje> getMensaje() {
        return mensaje;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getResultDescription() {
        return resultDescription;
    }

    /**
     * Null when the key is absent; an empty JSON array gives an empty list.
     */
    public ArrayList<T> getResultValues() {
        return resultValues;
    }

    public void setMensaje(ArrayList<Mensaje> mensaje) {
        this.mensaje = mensaje;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public void setResultDescription(String resultDescription) {
        this.resultDescription = resultDescription;
    }

    public void setResultValues(ArrayList<T> resultValues) {
        this.resultValues = resultValues;
    }
}
