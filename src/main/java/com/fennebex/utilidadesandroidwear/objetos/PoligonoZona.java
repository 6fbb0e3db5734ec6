/*
 * Gson builds it from JSON, and Java serialization moves it with its Zona; the coordinate list is
 * created on demand.
 */
package com.fennebex.utilidadesandroidwear.objetos;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One polygon of a zone (Zona key "poligonos"): its id and its corners in order. Serializable,
 * because Zona is Java-serialized with its polygons.
 */
public class PoligonoZona implements Serializable {
    static final long serialVersionUID = 48L;

    /**
     * Sent back as the aparcar field idPoligono. "IdPoligono" (the key MyPoligon uses) is read too.
     */
    @SerializedName(value = "idPoligono", alternate = {"IdPoligono"})
    private String idPoligono;

    @SerializedName("coordenadas")
    private ArrayList<Coordenada> coordenadas;

    public PoligonoZona() {
    }

    public String getIdPoligono() {
        return idPoligono;
    }

    /**
     * Never null.
     */
    public ArrayList<Coordenada> getCoordenadas() {
        // Gson leaves the field null when the key is absent. The first call then creates a list
        // and keeps it, so later calls return that same list, and changes made to it stay.
        if (coordenadas == null) coordenadas = new ArrayList<>();
        return coordenadas;
    }
}
