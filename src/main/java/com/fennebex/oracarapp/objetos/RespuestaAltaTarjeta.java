/*
 * Holds a form string, the url_ok and url_ko addresses, and an amount in cents that arrives as
 * text; the getters turn missing URLs into "" and the amount into an int.
 */
package com.fennebex.oracarapp.objetos;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RespuestaAltaTarjeta implements Serializable {

    @SerializedName("form")
    private String form;
    @SerializedName("url_ok")
    private String urlOk;
    @SerializedName("url_ko")
    private String urlKo;
    @SerializedName("importe_centimos_resgistro")
    private String importeCentimosRegistro;

    public RespuestaAltaTarjeta(){

    }

    public String getForm() {
        return form;
    }

    /**
     * Parses the text, e.g. "150" gives 150, while null, "" or "1.50" throw and yield 0.
     */
    public int getImporteCentimosRegistro() {
        try{
            return Integer.parseInt(importeCentimosRegistro);
        }catch (Throwable t){
            return 0;
        }
    }

    public String getUrlKo() {
        if(TextUtils.isEmpty(urlKo)) return "";
        return urlKo;
    }

    public String getUrlOk() {
        if(TextUtils.isEmpty(urlOk)) return "";
        return urlOk;
    }

    /**
     * True for any non-zero amount, negative values included.
     */
    public boolean isAltaConImporte(){
        return getImporteCentimosRegistro() != 0;
    }

}
