/*
 * Holds a parking zone as Gson reads it: ids, name, two prices, two limits, image references, a
 * colour and a list of PoligonoZona shapes from the "poligonos" key. It is Serializable with a
 * fixed serialVersionUID so instances can be passed whole. byteArray has no @SerializedName, so
 * Gson uses its field name, and it is read and written only through its own getter and setter.
 * getColor gives "0" when no colour is set, and the other getters return the fields as they are.
 */
package com.fennebex.utilidadesandroidwear.objetos;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Zona implements Serializable {
    /**
     * Fixed version id; changing it stops instances serialized with the old id from being read
     * back.
     */
    static final long serialVersionUID = 40L;

    @SerializedName("id")
    private long id;

    @SerializedName("idProvincia")
    private long idProvincia;

    @SerializedName("idLocalidad")
    private long idLocalidad;

    @SerializedName("idIdioma")
    private long idIdioma;

    @SerializedName("idUnion")
    private long idUnion;

    @SerializedName("nombre")
    private String nombre;

    /**
     * The field name matches the JSON key "precioPresancion" exactly, so the mapping depends on
     * the annotation string and not on the spelling of the field.
     */
    @SerializedName("precioPresancion")
    private double precioPresancion;

    @SerializedName("precioSancion")
    private double precioSancion;

    @SerializedName("limitePago")
    private long limitePago;

    @SerializedName("limiteEstacionamiento")
    private long limiteEstacionamiento;

    @SerializedName("imagen")
    private String imagen;

    /**
     * Returned as a raw int by getMostrar; the class adds no boolean reading for it.
     */
    @SerializedName("mostrar")
    private int mostrar;

    /**
     * Returned as a raw int; the class has no boolean reader for it.
     */
    @SerializedName("flexible")
    private int flexible;

    @SerializedName("registro")
    private String registro;

    @SerializedName("idImagen")
    private long idImagen;

    @SerializedName("color")
    private String color;

    /**
     * Holds raw bytes set through setByteArray; getByteArray returns the same array reference, not
     * a copy.
     */
    private byte[] byteArray;

    /**
     * Remains null when the JSON has no "poligonos" key.
     */
    @SerializedName("poligonos")
    private ArrayList<PoligonoZona> listaPoligonos;

    /**
     * No-argument constructor for Gson; all fields start at their Java defaults.
     */
    public Zona() {

    }

    /**
     * Sets only the id; color stays null, so getColor returns "0" until a colour is set.
     */
    public Zona(long id) {
        this.id= id;
    }

    public byte[] getByteArray() {
        return byteArray;
    }

    public String getColor() {
        // Only null is replaced; an empty string is returned unchanged, not "0".
        if(color != null) {
            return color;
        }
        return "0";
    }

    public int getFlexible() {
        return flexible;
    }

    public long getId() {
        return id;
    }

    public long getIdIdioma() {
        return idIdioma;
    }

    public long getIdImagen() {
        return idImagen;
    }

    public long getIdLocalidad() {
        return idLocalidad;
    }

    public long getIdProvincia() {
        return idProvincia;
    }

    public long getIdUnion() {
        return idUnion;
    }

    public String getImagen() {
        return imagen;
    }

    public long getLimiteEstacionamiento() {
        return limiteEstacionamiento;
    }

    public long getLimitePago() {
        return limitePago;
    }

    public ArrayList<PoligonoZona> getListaPoligonos() {
        // Returns the stored list itself, so changes a caller makes to it also change this zone.
        return listaPoligonos;
    }

    public int getMostrar() {
        return mostrar;
    }

    public String getNombre() {
        return nombre;
    }

    public double getPrecioPresancion() {
        return precioPresancion;
    }

    public double getPrecioSancion() {
        return precioSancion;
    }

    public String getRegistro() {
        return registro;
    }

    public void setByteArray(byte[] byteArray) {
        this.byteArray = byteArray;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setFlexible(int flexible) {
        this.flexible = flexible;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIdIdioma(long idIdioma) {
        this.idIdioma = idIdioma;
    }

    public void setIdImagen(long idImagen) {
        this.idImagen = idImagen;
    }

    public void setIdLocalidad(long idLocalidad) {
        this.idLocalidad = idLocalidad;
    }

    public void setIdProvincia(long idProvincia) {
        this.idProvincia = idProvincia;
    }

    public void setIdUnion(long idUnion) {
        this.idUnion = idUnion;
    }

    public void setImagen(String imagen) {
        this.imagen = imagen;
    }

    public void setLimiteEstacionamiento(long limiteEstacionamiento) {
        this.limiteEstacionamiento = limiteEstacionamiento;
    }

    public void setLimitePago(long limitePago) {
        this.limitePago = limitePago;
    }

    public void setListaPoligonos(ArrayList<PoligonoZona> listaPoligonos) {
        // Stores the given reference, so the caller and this zone share the same list.
        this.listaPoligonos = listaPoligonos;
    }

    public void setMostrar(int mostrar) {
        this.mostrar = mostrar;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public void setPrecioPresancion(double precioPresancion) {
        this.precioPresancion = precioPresancion;
    }

    public void setPrecioSancion(double precioSancion) {
        this.precioSancion = precioSancion;
    }

    public void setRegistro(String registro) {
        this.registro = registro;
    }
}
