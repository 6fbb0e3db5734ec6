package com.fennebex.oracarapp.objetos;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One entry of a wallet top-up reply (RespuestaVoidRecarga): the balance after the top-up, the
 * amount added and when.
 */
public class Saldo implements Serializable {

    @SerializedName("saldo")
    private double saldo;

    @SerializedName("importe_recargado")
    private double importeRecargado;

    /**
     * "yyyy-MM-dd HH:mm:ss".
     */
    @SerializedName("fecha")
    private String fecha;

    public Saldo() {
    }

    public double getSaldo() {
        return saldo;
    }

    public double getImporteRecargado() {
        return importeRecargado;
    }

    public String getFecha() {
        return fecha;
    }

    public void setSaldo(double saldo) {
        this.saldo = saldo;
    }

    public void setImporteRecargado(double importeRecargado) {
        this.importeRecargado = importeRecargado;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }
}
