/*
 * A question and answer pair with an id, read by Gson from pregunta, respuesta and id.
 */
package com.fennebex.oracarapp.objetos;

import com.google.gson.annotations.SerializedName;

public class PreguntaFrecuente {
    @SerializedName("pregunta")
    private String pregunta;

    @SerializedName("respuesta")
    private String respuesta;

    @SerializedName("id")
    private long id;

    public PreguntaFrecuente() {
        // Empty Constructor
    }

    /**
     * Sets only the id; the question and answer stay null until their setters run.
     */
    public PreguntaFrecuente(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public String getPregunta() {
        return pregunta;
    }

    public String getRespuesta() {
        return respuesta;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setPregunta(String pregunta) {
        this.pregunta = pregunta;
    }

    public void setRespuesta(String respuesta) {
        this.respuesta = respuesta;
    }
}
