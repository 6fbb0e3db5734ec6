/*
 * Gson model of a fee step, whose end date can be read raw as a string or converted to a
 * DateTimeInfo. The conversion always yields a date: when parsing fails, it computes the end from
 * tiempo and the current clock. ZonasImporteWear adds the watch's text form of the same date.
 */
package com.fennebex.utilidadesandroidwear.objetos;

import com.google.gson.annotations.SerializedName;

import com.fennebex.oracarapp.util.DateTime;

import java.io.Serializable;
import java.util.Calendar;

import datetime.DateTimeInfo;

/**
 * One fee step of a zone (obtener_tramos): park for tiempo minutes, pay importe euros, and the
 * parking ends at fechaFinalAparcamiento. For an extension the time and amount are what is added,
 * and the end date is the extended one.
 */
public class ZonasImporte implements Serializable {
    static final long serialVersionUID = 45L;

    @SerializedName("id")
    private long id;

    /**
     * Minutes.
     */
    @SerializedName("tiempo")
    private long tiempo;

    /**
     * Euros. A double, because callers pass it on with putExtra and read it with getDoubleExtra.
     */
    @SerializedName("importe")
    private double importe;

    /**
     * "yyyy-MM-dd HH:mm:ss", local time.
     */
    @SerializedName("fechaFinalAparcamiento")
    private String fechaFinal;

    public ZonasImporte() {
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

    /**
     * The raw end date as sent by the server.
     */
    public String getFechaFinal() {
        return fechaFinal;
    }

    /**
     * The end date as a DateTimeInfo (month 1-12). When the server sent no usable date, it is
     * taken as now plus tiempo minutes.
     */
    public DateTimeInfo getFechaFinalAparcamiento() {
        // A null fechaFinal makes trim throw, and that, like any RuntimeException from DateTime,
        // leads to the fallback below.
        try {
            DateTime end = new DateTime("-", fechaFinal.trim());
            return new DateTimeInfo(end.getAno(), end.getMes(), end.getDia(), end.getHora(), end.getMinutos(), end.getSegundos());
        } catch (RuntimeException e) {
            // The fallback is now plus tiempo minutes: at 10:15 with tiempo 60 the end is 11:15,
            // and Calendar carries the time into the next day or month when needed.
            Calendar end = Calendar.getInstance();
            end.add(Calendar.MINUTE, (int) tiempo);
            // Calendar months run 0-11, so 1 is added to give the 1-12 that DateTimeInfo expects.
            return new DateTimeInfo(end.get(Calendar.YEAR), end.get(Calendar.MONTH) + 1, end.get(Calendar.DAY_OF_MONTH),
                    end.get(Calendar.HOUR_OF_DAY), end.get(Calendar.MINUTE), end.get(Calendar.SECOND));
        }
    }
}
