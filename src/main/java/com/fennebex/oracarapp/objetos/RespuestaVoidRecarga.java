package com.fennebex.oracarapp.objetos;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Same envelope as RespuestaVoid, but resultValues is parsed into Saldo objects. Gson takes the
 * element type from the generic field declaration, so the field must keep its type argument.
 */
public class RespuestaVoidRecarga implements Serializable {

    // Código de resultado devuelto por la API
    @SerializedName("resultCode")
    private int resultCode;

    // Descripción del resultado (mensaje de estado)
    @SerializedName("resultDescription")
    private String resultDescription;

    // Lista de objetos Saldo devueltos
    @SerializedName("resultValues")
    private ArrayList<Saldo> resultValues;

    /**
     * Devuelve el código de resultado de la operación.
     */
    public int getResultCode() {
        return resultCode;
    }

    /**
     * Devuelve la descripción textual del resultado.
     */
    public String getResultDescription() {
        return resultDescription;
    }

    /**
     * Devuelve la lista de objetos Saldo recibidos.
     */
    public ArrayList<Saldo> getResultValues() {
        // Returns the field itself, so changes made by the caller show up here. It is null when
        // the key was missing.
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
     * Setter para la lista de resultados (Saldos).
     */
    public void setResultValues(ArrayList<Saldo> mensajes) {
        this.resultValues = mensajes;
    }
}
