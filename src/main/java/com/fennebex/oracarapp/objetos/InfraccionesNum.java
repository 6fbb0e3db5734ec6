/*
 * Reads the count under the JSON key infracciones; it stays 0 when the key is absent.
 */
package com.fennebex.oracarapp.objetos;

import com.google.gson.annotations.SerializedName;

public class InfraccionesNum {
    @SerializedName("infracciones")
    private int infraccionesNum;

    public int getInfraccionesNum() {
        return infraccionesNum;
    }
}
