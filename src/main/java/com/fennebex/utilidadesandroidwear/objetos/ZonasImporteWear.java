package com.fennebex.utilidadesandroidwear.objetos;

import android.content.Context;

import com.fennebex.oracarapp.util.DateTime;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The watch's form of a zone fee step (obtener_tramos without the vehicle segment). Same JSON keys
 * as ZonasImporte. Serializable: the phone sends arrays of it to the watch.
 */
public class ZonasImporteWear implements Serializable {
    static final long serialVersionUID = 46L;

    @SerializedName("id")
    private long id;

    /**
     * Minutes, integral (the watch splits it into hours and minutes with integer division).
     */
    @SerializedName("tiempo")
    private long tiempo;

    @SerializedName("importe")
    private double importe;

    /**
     * "yyyy-MM-dd HH:mm:ss", local time.
     */
    @SerializedName("fechaFinalAparcamiento")
    private String fechaFinal;

    public ZonasImporteWear() {
    }

    public long getId() {
        return id;
    }

    public long getTiempo() {
        return tiempo;
    }

    public double getImporte() {
        return importe;
    }

    public String getFechaFinal() {
        return fechaFinal;
    }

    /**
     * The end as shown on the watch: week day and time, e.g. "martes 18:30". Returns "" when the
     * date is missing or malformed.
     */
    public String getFechaFinalAparcamiento(Context context) {
        try {
            return new DateTime("-", fechaFinal.trim()).pintarConDiaSemanaTexto(context);
        } catch (RuntimeException e) {
            return "";
        }
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setTiempo(long tiempo) {
        this.tiempo = tiempo;
    }

    public void setImporte(double importe) {
        this.importe = importe;
    }

    public void setFechaFinal(String fechaFinal) {
        this.fechaFinal = fechaFinal;
    }
}
