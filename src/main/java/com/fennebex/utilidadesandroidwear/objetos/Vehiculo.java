/*
 * Gson fills it through the no-argument constructor; the four-argument constructor builds one in
 * code. It has only getters, so a vehicle never changes after it is built.
 */
package com.fennebex.utilidadesandroidwear.objetos;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A vehicle of the user, as listed by obtener_vehiculos. Serializable: it is passed in intent
 * extras and sent to the watch with Java serialization.
 */
public class Vehiculo implements Serializable {
    static final long serialVersionUID = 43L;

    /**
     * 0 when the key is absent.
     */
    @SerializedName("id")
    private long id;

    @SerializedName("matricula")
    private String matricula;

    @SerializedName("modelo")
    private String modelo;

    /**
     * May be null when the vehicle has no type.
     */
    @SerializedName("tipo")
    private TipoVehiculo tipo;

    public Vehiculo() {
    }

    /**
     * Stores the values exactly as given; tipo may be null here too.
     */
    public Vehiculo(long id, String matricula, String modelo, TipoVehiculo tipo) {
        this.id = id;
        this.matricula = matricula;
        this.modelo = modelo;
        this.tipo = tipo;
    }

    public long getId() {
        return id;
    }

    public String getMatricula() {
        return matricula;
    }

    public String getModelo() {
        return modelo;
    }

    public TipoVehiculo getTipo() {
        return tipo;
    }
}
