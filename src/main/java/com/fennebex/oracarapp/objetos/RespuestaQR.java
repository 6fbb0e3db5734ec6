/*
 * Holds a status string and a nested DataQR with a descripcion, read by Gson from the keys status,
 * data and descripcion.
 */
package com.fennebex.oracarapp.objetos;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RespuestaQR implements Serializable {

    @SerializedName("data")
    private DataQR data;
    @SerializedName("status")
    private String status;

    public RespuestaQR() {
        // Empty Constructor
    }

    public DataQR getData() {
        return data;
    }

    public String getStatus() {
        return status;
    }

    public void setData(DataQR data) {
        this.data = data;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * A non-static inner class, so each instance holds a hidden reference to an enclosing
     * RespuestaQR, and Java serialization writes that reference too.
     */
    public class DataQR implements Serializable {

        @SerializedName("descripcion")
        private String descripcion;

        public DataQR() {
            // Empty Contructor
        }

        public String getDescripcion() {
            return descripcion;
        }

        public void setDescripcion(String descripcion) {
            this.descripcion = descripcion;
        }
    }
}
