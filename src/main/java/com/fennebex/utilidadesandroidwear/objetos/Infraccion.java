/*
 * Models an infraction that Gson fills from the JSON keys named in the @SerializedName
 * annotations, and that is Serializable so it can be passed as a whole object. Several String
 * getters turn a null or empty field into "" so callers can show them without a null check, while
 * the remaining getters return the raw field, which may be null. The getters ending in Formatted
 * pass the stored date string and a caller's pattern to DateFormatter. The nested Estado enum
 * links each JSON state string to an int resource id for a label and one for a background.
 */
package com.fennebex.utilidadesandroidwear.objetos;

import recursos.EstadoDrawableIds;
import recursos.EstadoStringIds;

import fechas.DateFormatter;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Clase que representa una infracción con sus atributos.
 */
public class Infraccion implements Serializable {

    /**
     * Read from the JSON key "isPaid", not from a key named like the field.
     */
    @SerializedName("isPaid")
    private boolean pagado;

    @SerializedName("amount")
    private double cantidad;

    @SerializedName("idCoche")
    private long idCoche;

    @SerializedName("idLocalidad")
    private long idLocalidad;

    @SerializedName("locale")
    private String locale;

    @SerializedName("officeId")
    private String officeId;

    @SerializedName("emissionNumber")
    private String emissionNumber;

    /**
     * Kept as the raw string from JSON; getEmissionDateTimeFormatted formats it on demand rather
     * than parsing it here.
     */
    @SerializedName("emissionDatetime")
    private String emissionDateTime;

    @SerializedName("boletin")
    private String boletin;

    @SerializedName("descripcion")
    private String descripcion;

    @SerializedName("matricula")
    private String matriculaCoche;

    @SerializedName("estado")
    private Estado estado;

    @SerializedName("fechaMaximaAnulacion")
    private String fechaMaximaAnulacion;

    @SerializedName("infractionCode")
    private String infractionCode;

    @SerializedName("infractionRuleId")
    private String infractionRuleId;

    @SerializedName("fechaPago")
    private String fechaPago;

    /**
     * No-argument constructor for Gson; every field keeps its Java default (false, 0, null) until
     * it is filled.
     */
    public Infraccion() {

    }

    /**
     * Sets only infractionCode; all other fields stay at their defaults.
     */
    public Infraccion(String infractionCode) {
        this.infractionCode= infractionCode;
    }

    // GETTERS
    public String getBoletin() {
        // TextUtils.isEmpty is true for both null and a zero-length string, so either case returns
        // "" and the caller never receives null.
        if(TextUtils.isEmpty(boletin)) {
            return "";
        } else {
            return boletin;
        }
    }

    public double getCantidad() {
        return cantidad;
    }

    public String getDescripcion() {
        if(TextUtils.isEmpty(descripcion)) {
            return "";
        } else {
            return descripcion;
        }
    }

    /**
     * Unlike getBoletin, this returns the field as is, so it can be null.
     */
    public String getEmissionDateTime() {
        return emissionDateTime;
    }

    public String getEmissionDateTimeFormatted(String format) {
        // Passes the raw field rather than a getter result, so a null value reaches DateFormatter
        // unchanged.
        return DateFormatter.format(this.emissionDateTime, format);
    }

    public String getEmissionNumber() {
        return emissionNumber;
    }

    public Estado getEstado() {
        return estado;
    }

    public String getFechaMaximaAnulacion() {
        if(TextUtils.isEmpty(fechaMaximaAnulacion)) {
            return "";
        } else {
            return fechaMaximaAnulacion;
        }
    }

    public String getFechaMaximaAnulacionFormatted(String format) {
        // Uses the raw field, not getFechaMaximaAnulacion, so DateFormatter receives null rather
        // than "" when the value is missing.
        return DateFormatter.format(this.fechaMaximaAnulacion, format);
    }

    public String getFechaPago() {
        if(TextUtils.isEmpty(fechaPago)) {
            return "";
        } else {
            return fechaPago;
        }
    }

    public String getFechaPagoFormatted(String format) {
        // Also formats the raw field, so a missing payment date reaches DateFormatter as null.
        return DateFormatter.format(this.fechaPago, format);
    }
    public long getIdCoche() {
        return idCoche;
    }

    public long getIdLocalidad() {
        return idLocalidad;
    }

    public String getInfractionCode() {
        if(TextUtils.isEmpty(infractionCode)) {
            return "";
        } else {
            return infractionCode;
        }
    }

    /**
     * Returns "" for a null or empty rule id, following the same rule as getInfractionCode.
     */
    public String getInfractionRuleId() {
        if(TextUtils.isEmpty(infractionRuleId)) {
            return "";
        } else {
            return infractionRuleId;
        }
    }

    public String getLocale() {
        return locale;
    }

    public String getMatriculaCoche() {
        return matriculaCoche;
    }

    public String getOfficeId() {
        return officeId;
    }

    public boolean isPagado() {
        return pagado;
    }

    // SETTERS
    public void setCantidad(double cantidad) {
        this.cantidad = cantidad;
    }

    public void setEmissionDateTime(String emissionDateTime) {
        this.emissionDateTime = emissionDateTime;
    }

    public void setEmissionNumber(String emissionNumber) {
        this.emissionNumber = emissionNumber;
    }

    public void setEstado(Estado estado) {
        this.estado = estado;
    }

    public void setIdCoche(long idCoche) {
        this.idCoche = idCoche;
    }

    public void setIdLocalidad(long idLocalidad) {
        this.idLocalidad = idLocalidad;
    }

    public void setInfractionCode(String infractionCode) {
        this.infractionCode = infractionCode;
    }

    public void setInfractionRuleId(String infractionRuleId) {
        this.infractionRuleId = infractionRuleId;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setMatriculaCoche(String matriculaCoche) {
        this.matriculaCoche = matriculaCoche;
    }

    public void setOfficeId(String officeId) {
        this.officeId = officeId;
    }

    public void setPagado(boolean pagado) {
        this.pagado = pagado;
    }



    /**
     * Clase que enumera los estados posibles que puede tener una infraccion.
     */
    public enum Estado implements Serializable {
        /**
         * Each constant is tied to its lowercase JSON string and carries the ids for its label and
         * background, so the display of a state follows from the constant alone.
         */
        @SerializedName("pagada")
        PAGADA(EstadoStringIds.pagada, EstadoDrawableIds.pagada),
        @SerializedName("caducada")
        CADUCADA(EstadoStringIds.caducada, EstadoDrawableIds.caducada),
        @SerializedName("pendiente")
        PENDIENTE(EstadoStringIds.pendiente, EstadoDrawableIds.pendiente);

        /**
         * An int resource id for the state's name, as given by EstadoStringIds.
         */
        private int nombreResId;
        /**
         * An int resource id for the state's background, as given by EstadoDrawableIds.
         */
        private int backgroundResId;

        Estado(int nombreResId, int backgroundResId) {
            this.nombreResId= nombreResId;
            this.backgroundResId= backgroundResId;
        }

        public int getBackgroundResId() {
            return backgroundResId;
        }

        public int getNombreResId() {
            return nombreResId;
        }
    }



}
