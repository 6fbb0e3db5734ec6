/*
 * Gson fills the three fields from the JSON keys named in SerializedName. With getters only, the
 * values come solely from parsing.
 */
package com.fennebex.oracarapp.objetos;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Personal data of the logged-in user, as returned by obtener_datos. The keys match the form
 * fields that modificar_datos sends back (nombre, correo, telefono).
 */
public class Usuario implements Serializable {

    @SerializedName("nombre")
    private String nombre;

    /**
     * The phone number, which is also the user name used to log in.
     */
    @SerializedName("telefono")
    private String telefono;

    @SerializedName("correo")
    private String correo;

    /**
     * The no-argument constructor lets Gson create the object before it sets the fields.
     */
    public Usuario() {
    }

    public String getNombre() {
        return nombre;
    }

    public String getTelefono() {
        return telefono;
    }

    public String getCorreo() {
        return correo;
    }
}
