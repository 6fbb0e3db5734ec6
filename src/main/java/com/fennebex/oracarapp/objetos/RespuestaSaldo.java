package com.fennebex.oracarapp.objetos;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RespuestaSaldo implements Serializable {

    // Código de resultado devuelto por la API
    @SerializedName("resultCode")
    private int resultCode;

    // Descripción del resultado (mensaje de estado)
    @SerializedName("resultDescription")
    private String resultDescription;

    // Saldo actual del usuario
    @SerializedName("saldo")
    private String saldo;

    // Fecha asociada al saldo
    @SerializedName("fecha")
    private String fecha;

    /**
     * Devuelve la fecha asociada al saldo.
     */
    public String getFecha() {
        return fecha;
    }

    /**
     * Devuelve el código de resultado de la respuesta.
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
     * Devuelve el saldo como un valor float. Si falta, hay error en el parseo o es negativo, devuelve 0.
     */
    public float getSaldo() {
        float resultado = 0;
        try {
            // Examples: "12.5" gives 12.5, "-3" gives 0, and "abc" gives 0. Any Throwable thrown
            // while parsing is swallowed, so this getter never throws.
            if (saldo != null)
                resultado = Float.parseFloat(saldo);
        } catch (Throwable e) {
        }
        return resultado < 0 ? 0 : resultado;
    }

    /**
     * Setter para la fecha.
     */
    public void setFecha(String fecha) {
        this.fecha = fecha;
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
     * Setter para el saldo actual.
     */
    public void setSaldo(String saldo) {
        this.saldo = saldo;
    }
}
