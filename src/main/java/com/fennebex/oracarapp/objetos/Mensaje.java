/*
 * One text in one language with its id, read by Gson from id_mensaje, idioma and texto;
 * GenericResponse and Respuesta both carry lists of these.
 */
package com.fennebex.oracarapp.objetos;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Mensaje implements Serializable {
    @SerializedName("id_mensaje")
    private long idMensaje;

    @SerializedName("idioma")
    private String idioma;

    @SerializedName("texto")
    private String texto;

    /**
     * An empty instance whose fields are all filled through the setters.
     */
    public Mensaje() { }

    public long getIdMensaje() {
        return idMensaje;
    }

    public String getIdioma() {
        return idioma;
    }

    public String getTexto() {
        return texto;
    }

    public void setIdMensaje(long idMensaje) {
        this.idMensaje = idMensaje;
    }

    public void setIdioma(String idioma) {
        this.idioma = idioma;
    }

    public void setTexto(String texto) {
        this.texto = texto;
    }
}
