/*
 * Gson model read from the account and vehicle JSON; descripcion and toString never return null,
 * while nombre and iconoUrl may.
 */
package com.fennebex.utilidadesandroidwear.objetos;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A vehicle type (car, motorbike, ...). The list comes with the login account (tiposVehiculos) and
 * each vehicle carries its own type. Serializable because vehicles travel in intent extras and to
 * the watch.
 */
public class TipoVehiculo implements Serializable {
    static final long serialVersionUID = 44L;

    /**
     * The NuevoVehiculo spinner pre-selects position id - 1, so the server numbers types 1..n in
     * list order.
     */
    @SerializedName("id")
    private int id;

    @SerializedName("nombre")
    private String nombre;

    @SerializedName("descripcion")
    private String descripcion;

    /**
     * Absolute URL of the type's icon, or null.
     */
    @SerializedName("icono")
    private String iconoUrl;

    public TipoVehiculo() {
    }

    public int getId() {
        return id;
    }

    public String getNombre() {
        return nombre;
    }

    /**
     * Returns "" instead of null, because it is shown as is in a dialog.
     */
    public String getDescripcion() {
        return descripcion == null ? "" : descripcion;
    }

    /**
     * May be null, so callers must check it before loading an icon.
     */
    public String getIconoUrl() {
        return iconoUrl;
    }

    @Override
    public String toString() {
        // Gives "" for a missing name, so any widget that shows items through toString shows an
        // empty label rather than "null".
        return nombre == null ? "" : nombre;
    }
}
