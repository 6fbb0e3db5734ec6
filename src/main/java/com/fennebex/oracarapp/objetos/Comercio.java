/*
 * Built by hand from an org.json object rather than by Gson, with a fallback for every missing
 * key: -1 for id, cp, tlf and movil, and "" for each text field.
 */
package com.fennebex.oracarapp.objetos;

import org.json.JSONObject;

public class Comercio {

    private long id;
    private String nombre;
    private String nombreComercial;
    private String cif;
    private String direccion;
    private int codigoPostal;
    private int telefono;
    private int movil;
    private String email;
    private String sector;

    /**
     * Every read uses an opt method with a default, so missing keys never throw; a key whose value
     * has the wrong type also gets the default.
     */
    public Comercio(JSONObject jsonObject) {
        id = jsonObject.optLong("id", -1);
        nombre = jsonObject.optString("nombre", "");
        nombreComercial = jsonObject.optString("nombre_comercial", "");
        cif = jsonObject.optString("cif", "");
        direccion = jsonObject.optString("direccion", "");
        // optInt also accepts numeric strings, e.g. "28001" gives 28001, while a non-numeric value
        // gives -1.
        codigoPostal = jsonObject.optInt("cp", -1);
        telefono = jsonObject.optInt("tlf", -1);
        movil = jsonObject.optInt("movil", -1);
        email = jsonObject.optString("email", "");
        sector = jsonObject.optString("sector", "");
    }

    public String getCif() {
        return cif;
    }

    public int getCodigoPostal() {
        return codigoPostal;
    }

    public String getDireccion() {
        return direccion;
    }

    public String getEmail() {
        return email;
    }

    public long getId() {
        return id;
    }

    public int getMovil() {
        return movil;
    }

    public String getNombre() {
        return nombre;
    }

    public String getNombreComercial() {
        return nombreComercial;
    }

    public String getSector() {
        return sector;
    }

    public int getTelefono() {
        return telefono;
    }
}
