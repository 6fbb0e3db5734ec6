/*
 * Represents a saved payment card read from JSON. Its clickado flag is transient, so neither Java
 * serialization nor Gson's default settings keep it; it starts out false after deserialization.
 * isCaducada works out expiry by comparing the stored year and month with the current ones, and
 * treats a date that cannot be parsed as not expired.
 */
package com.fennebex.utilidadesandroidwear.objetos;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TarjetaDeCredito implements Serializable {
    /**
     * Fixed version id for Java serialization of this class.
     */
    static final long serialVersionUID = 38L;

    @SerializedName("id")
    private long idTarjeta;

    @SerializedName("nombre_tarjeta")
    private String nombreTarjeta;

    @SerializedName("nombre_tpv")
    private String nombreTpv;

    /**
     * Expected as a two-digit year followed by a two-digit month; for example, "2703" becomes
     * "202703" in isCaducada.
     */
    @SerializedName("fecha_caducidad")
    private String fechaCaducidad;

    @SerializedName("fechaRegistro")
    private String fechaRegistro;
    /**
     * Only set through the constructor and setClickado; it is false on any deserialized instance.
     */
    private transient boolean clickado;

    public TarjetaDeCredito(long idTarjeta, String nombreTarjeta, String fechaCaducidad, String fechaRegistro, String nombreTpv, boolean seleccionado) {
        this.idTarjeta = idTarjeta;
        this.nombreTarjeta= nombreTarjeta;
        this.fechaCaducidad = fechaCaducidad;
        this.fechaRegistro = fechaRegistro;
        this.nombreTpv = nombreTpv;
        this.clickado = seleccionado;
    }

    public long getIdTarjeta() {
        return idTarjeta;
    }

    public String getNombreTarjeta() {
        return nombreTarjeta;
    }

    public String getNombreTpv() {
        // Returns "" for a null or empty name so callers never receive null.
        if(TextUtils.isEmpty(nombreTpv)) {
            return "";
        } else {
            return nombreTpv;
        }
    }

    public boolean isClickado() {
        return clickado;
    }

    public boolean isCaducada() {
        try {
            // The default format is lenient, so a month above 12 rolls over into the next year
            // rather than failing.
            SimpleDateFormat format = new SimpleDateFormat("yyyyMM", Locale.getDefault());
            // Prefixing "20" turns the stored two-digit year into a four-digit year for the yyyyMM
            // pattern.
            Date fechaCaducidadDate= format.parse("20"+fechaCaducidad);
            Calendar caducidadCalendar= Calendar.getInstance();
            caducidadCalendar.setTime(fechaCaducidadDate);

            Calendar ahoraCalendar= Calendar.getInstance();
            int ahoraYear= ahoraCalendar.get(Calendar.YEAR);
            int ahoraMonth= ahoraCalendar.get(Calendar.MONTH);

            int caducidadYear= caducidadCalendar.get(Calendar.YEAR);
            int caducidadMonth= caducidadCalendar.get(Calendar.MONTH);

            // The card counts as expired only after its month has ended: in the expiry month
            // itself this returns false. Calendar.MONTH is zero-based on both sides, so the
            // comparison stays consistent.
            if(ahoraYear> caducidadYear) {
                return true;
            } else if(ahoraYear== caducidadYear) {
                if(ahoraMonth> caducidadMonth) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (ParseException pe) {
            Log.e("TARJETA CRÉDITO", "Parse fecha caducidad", pe);
            return false;
        }
    }

    public void setClickado(boolean clickado) {
        this.clickado = clickado;
    }
}
