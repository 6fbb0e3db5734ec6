/*
 * Holds one text in one language with its id, read by Gson from the keys id, idioma and texto, and
 * Serializable so Java serialization can write it.
 */
package com.fennebex.oracarapp.objetos;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AvisoLegal implements Serializable {
    @SerializedName("id")
    private long id;
    @SerializedName("idioma")
    private String idioma;
    @SerializedName("texto")
    private String texto;

    public long getId() {
        return id;
    }

    public String getIdioma() {
        return idioma;
    }

    public String getTexto() {
        return texto;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIdioma(String idioma) {
        this.idioma = idioma;
    }

    public void setTexto(String texto) {
        this.texto = texto;
    }
}
