/*
 * Generic reply envelope read by Gson: a result code, a description, a payload of type T under
 * resultValues, and a message list.
 */
package com.fennebex.oracarapp.objetos;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GenericResponse<T> {
    @SerializedName("resultCode")
    private int resultCode;
    @SerializedName("resultDescription")
    private String resultDescription;
    @SerializedName("resultValues")
    private T data;
    @SerializedName("mensaje")
    private ArrayList<Mensaje> mensaje;

    public T getData() {
        return data;
    }

    /**
     * Never returns null: when the list is absent, each call makes a new empty list that is not
     * stored, so items added to it are lost.
     */
    public ArrayList<Mensaje> getMensaje() {
        if(mensaje == null) return new ArrayList<>();
        return mensaje;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getResultDescription() {
        return resultDescription;
    }
}
