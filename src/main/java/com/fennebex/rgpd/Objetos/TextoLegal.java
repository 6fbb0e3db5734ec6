/*
 * Models one legal document the user may be asked to accept: its plain and HTML text, version,
 * document type id and name, and whether acceptance is required. Instances come from Gson, using
 * the SerializedName keys, or from an org.json object through the JSONObject constructor, which
 * reads the same keys as the TAG constants. The abiertoRespuesta flag is transient, so neither
 * Java serialization nor Gson carries it, and it starts false on every new or deserialized
 * instance.
 */
package com.fennebex.rgpd.Objetos;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class TextoLegal implements Serializable {

    private transient boolean abiertoRespuesta;

    @SerializedName("aceptable")
    private boolean aceptable;
    @SerializedName("tipo_documento_nombre")
    private String nombre;
    @SerializedName("texto")
    private String texto;
    @SerializedName("texto_html")
    private String textoHtml;
    @SerializedName("tipo_documento_id")
    private long tipoDocumentoId;
    @SerializedName("version")
    private String version;

    public static final String TAG_TEXTO = "texto";
    public static final String TAG_TEXTO_HTML = "texto_html";
    public static final String TAG_TIPO_DOCUMENTO_ID = "tipo_documento_id";
    public static final String TAG_VERSION = "version";
    public static final String TAG_TIPO_DOCUMENTO_NOMBRE = "tipo_documento_nombre";
    public static final String TAG_ACEPTABLE = "aceptable";

    public TextoLegal() { }

    /**
     * Leaves aceptable at its default false, so isRequired reports false until setAceptable is
     * called.
     */
    public TextoLegal(String texto, String textoHtml, String version, long tipoDocumentoId, String nombre) {
        this.texto = texto;
        this.textoHtml = textoHtml;
        this.version = version;
        this.tipoDocumentoId = tipoDocumentoId;
        this.nombre = nombre;
    }

    //SETTING AND GETTING
    public String getNombre() { return nombre; }
    public String getTexto() {
        return texto;
    }
    public String getTextoHtml() {
        return textoHtml;
    }
    public long getTipoDocumentoId() {
        return tipoDocumentoId;
    }
    public String getVersion() {
        return version;
    }

    public boolean isAbiertoRespuesta() {
        return abiertoRespuesta;
    }
    /**
     * Reports the aceptable field, the value read from the "aceptable" key.
     */
    public boolean isRequired() {
        return aceptable;
    }

    public void setAbiertoRespuesta(boolean abiertoRespuesta) {
        this.abiertoRespuesta = abiertoRespuesta;
    }
    public void setAceptable(boolean aceptable) {
        this.aceptable = aceptable;
    }
    public void setNombre(String nombre) { this.nombre = nombre; }
    public void setTexto(String texto) {
        this.texto = texto;
    }
    public void setTextoHtml(String textoHtml) {
        this.textoHtml = textoHtml;
    }
    public void setTipoDocumentoId(long tipoDocumentoId) {
        this.tipoDocumentoId = tipoDocumentoId;
    }
    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Uses the opt getters, so a missing key does not throw: strings become empty, the id becomes
     * 0 and aceptable false; for example an object holding only "version" yields an instance with
     * id 0 that is not required.
     */
    public TextoLegal(JSONObject object) throws JSONException{
        setTextoHtml(object.optString(TAG_TEXTO_HTML));
        setNombre(object.optString(TAG_TIPO_DOCUMENTO_NOMBRE));
        setTexto(object.optString(TAG_TEXTO));
        setTipoDocumentoId(object.optLong(TAG_TIPO_DOCUMENTO_ID));
        setVersion(object.optString(TAG_VERSION));
        setAceptable(object.optBoolean(TAG_ACEPTABLE));
    }
}
