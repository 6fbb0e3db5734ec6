/*
 * Links a map Polygon to its Zona and a polygon id; only the id has an explicit JSON name,
 * IdPoligono.
 */
package com.fennebex.oracarapp.objetos;

import com.google.gson.annotations.SerializedName;
import com.fennebex.utilidadesandroidwear.objetos.Zona;

import com.google.android.gms.maps.model.Polygon;

public class MyPoligon {
    @SerializedName("IdPoligono")
    private String idPoligono;
    private Polygon poligon;
    private Zona zona;

    /**
     * Leaves every field null, and since the id has no setter, only Gson or the other constructor
     * can set it.
     */
    public MyPoligon(){
    }

    public MyPoligon(String idPoligono, Zona zona, Polygon poligon){
        this.idPoligono = idPoligono;
        this.zona = zona;
        this.poligon = poligon;
    }

    public String getIdPoligono() {
        return idPoligono;
    }

    public Polygon getPoligon() {
        return poligon;
    }

    public Zona getZona() {
        return zona;
    }

    public void setPoligon(Polygon poligon) {
        this.poligon = poligon;
    }

    public void setZona(Zona zona) {
        this.zona = zona;
    }
}
