package com.fennebex.oracarapp.objetos;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Generic API reply whose resultValues is a JSON array of strings. Being Serializable, it can be
 * put into an Intent extra as a whole.
 */
public class RespuestaVoid implements Serializable {

    // Código de resultado de la operación
    @SerializedName("resultCode")
    private int resultCode;

    // Descripción asociada al resultado
    @SerializedName("resultDescription")
    private String resultDescription;

    // Valores devueltos
    @SerializedName("resultValues")
    private String[] resultValues;

    /**
     * Devuelve el código de resultado de la operación.
     */
    public int getResultCode() {
        return resultCode;
    }

    /**
     * Devuelve la descripción asociada al resultado.
     */
    public String getResultDescription() {
        return resultDescription;
    }

    /**
     * Devuelve el array de valores de la respuesta.
     */
    public String[] getResultValues() {
        // Returns the array itself, not a copy. It is null when the key was absent from the JSON.
        return resultValues;
    }

    /**
     * Setter para el código de resultado.
     */
    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    /**
     * Setter para la descripción del resultado.
     */
    public void setResultDescription(String resultDescription) {
        this.resultDescription = resultDescription;
    }

    /**
     * Setter para los valores devueltos.
     */
    public void setResultValues(String[] mensajes) {
        this.resultValues = mensajes;
    }
}
