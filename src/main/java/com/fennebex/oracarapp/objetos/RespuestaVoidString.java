package com.fennebex.oracarapp.objetos;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Variant whose resultValues arrives as one JSON string. RespuestaVoid declares the same key as an
 * array, so pick the class that matches the server's shape for each call.
 */
public class RespuestaVoidString implements Serializable {

    // Código de resultado de la operación
    @SerializedName("resultCode")
    private int resultCode;

    // Descripción del resultado
    @SerializedName("resultDescription")
    private String resultDescription;

    // Valor devuelto como texto
    @SerializedName("resultValues")
    private String resultValues;

    /**
     * Devuelve el código de resultado.
     */
    public int getResultCode() {
        return resultCode;
    }

    /**
     * Devuelve la descripción del resultado.
     */
    public String getResultDescription() {
        return resultDescription;
    }

    /**
     * Devuelve el valor devuelto como texto.
     */
    public String getResultValues() {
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
     * Setter para el valor devuelto como texto.
     */
    public void setResultValues(String  mensajes) {
        this.resultValues = mensajes;
    }
}
