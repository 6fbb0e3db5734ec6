/*
 * Holds one parking operation: the user, province, locality, zone, street, meter and vehicle ids,
 * the start and end times, the amount, the duration and the position. Gson fills it from the
 * mapped JSON keys, and it is Serializable with a fixed serialVersionUID. It can carry a full
 * Localidad and Zona object alongside their plain ids and names. Several int fields act as flags:
 * only a value of 1 counts as true in the boolean readers, and some flags have setters in both int
 * and boolean form. The seleccionada field has no @SerializedName, so Gson uses its field name,
 * and it tracks a selection state.
 */
package com.fennebex.utilidadesandroidwear.objetos;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Operacion implements Serializable {
    /**
     * Fixed version id; changing it stops Java serialization from reading instances written with
     * the old value.
     */
    static final long serialVersionUID = 42L;

    @SerializedName("id")
    private long id;

    @SerializedName("idUsuario")
    private long idUsuario;

    @SerializedName("idProvincia")
    private long idProvincia;

    @SerializedName("idLocalidad")
    private long idLocalidad;

    @SerializedName("idZona")
    private long idZona;

    @SerializedName("idVehiculo")
    private long idVehiculo;

    @SerializedName("idCalle")
    private long idCalle;

    /**
     * The JSON key is "idParquimetro" without an accent, so Gson maps by the annotation and not by
     * this field name.
     */
    @SerializedName("idParquimetro")
    private long idParquímetro;

    /**
     * Filled from "fechaInicio" and accessed through getFechaIncio and setFechaIncio.
     */
    @SerializedName("fechaInicio")
    private String fechaIncio;

    /**
     * Filled from "fechaFin" and accessed through getFechaFin and setFechaFin.
     */
    @SerializedName("fechaFin")
    private String fechahFin;

    /**
     * A separate end date from its own JSON key; it is not derived from fechahFin.
     */
    @SerializedName("fechaFinListado")
    private String fechaFinListado;

    @SerializedName("registro")
    private String registro;

    @SerializedName("importe")
    private double importe;

    @SerializedName("tiempo")
    private String tiempo;

    @SerializedName("latitud")
    private double latitud;

    @SerializedName("longitud")
    private double longitud;

    /**
     * A flag: isEmpresa is true only for 1, and it can be set through either setEmpresa(int) or
     * setEmpresa(boolean).
     */
    @SerializedName("empresa")
    private int empresa;

    @SerializedName("mostrar")
    private int mostrar;

    @SerializedName("predenuncia")
    private int predenuncia;

    /**
     * A flag read by tieneAlarma, which is true only for 1.
     */
    @SerializedName("alarma")
    private int alarma;

    @SerializedName("modelo")
    private String modeloVehiculo;

    @SerializedName("icono_zona")
    private String iconoZona;

    @SerializedName("matricula")
    private String matricula;

    @SerializedName("localidad")
    private Localidad localidad;

    @SerializedName("zona")
    private Zona zona;

    @SerializedName("nombreLocalidad")
    private String nombreLocalidad;

    @SerializedName("nombreZona")
    private String nombreZona;

    @SerializedName("nombre_calle")
    private String calle;

    /**
     * Not tied to a JSON key by annotation; it holds whether this operation is currently selected.
     */
    private boolean seleccionada;



    public String getCalle() {
        return calle;
    }

    public String getFechaFin() {
        return fechahFin;
    }

    public String getFechaFinListado() {
        return fechaFinListado;
    }

    public String getFechaIncio() {
        return fechaIncio;
    }

    public String getIconoZona() {
        return iconoZona;
    }

    public long getId() {
        return id;
    }

    public long getIdCalle() {
        return idCalle;
    }

    public long getIdLocalidad() {
        return idLocalidad;
    }

    public long getIdParquímetro() {
        return idParquímetro;
    }

    public long getIdProvincia() {
        return idProvincia;
    }

    public long getIdUsuario() {
        return idUsuario;
    }

    public long getIdVehiculo() {
        return idVehiculo;
    }

    public long getIdZona() {
        return idZona;
    }

    public double getImporte() {
        return importe;
    }

    public double getLatitud() {
        return latitud;
    }

    public Localidad getLocalidad() {
        return localidad;
    }

    public double getLongitud() {
        return longitud;
    }

    public String getMatricula() {
        return matricula;
    }

    public String getModeloVehiculo() {
        return modeloVehiculo;
    }

    /**
     * Returns the raw int; the class has no boolean reader for this value.
     */
    public int getMostrar() {
        return mostrar;
    }

    public String getNombreLocalidad() {
        return nombreLocalidad;
    }

    public String getNombreZona() {
        return nombreZona;
    }

    public int getPredenuncia() {
        return predenuncia;
    }

    public String getRegistro() {
        return registro;
    }

    public String getTiempo() {
        return tiempo;
    }

    public Zona getZona() {
        return zona;
    }

    public boolean hasLocation() {
        // A zero in either coordinate counts as having no location; for example, latitud 0 with
        // longitud 5 returns false.
        return latitud != 0 && longitud != 0;
    }

    public boolean isEmpresa() {
        return empresa == 1;
    }

    public void setCalle(String calle) {
        this.calle = calle;
    }

    public void setEmpresa(int empresa) {
        // Stores the int unchanged, so a value such as 2 makes isEmpresa false.
        this.empresa = empresa;
    }

    public boolean isSeleccionada() {
        return seleccionada;
    }


    public Operacion() {
        super();
    }

    public void setAlarma(int alarma) {
        // Stores the raw int; any value other than 1, such as 2, makes tieneAlarma return false.
        this.alarma = alarma;
    }

    public void setFechaFin(String fechahFin) {
        this.fechahFin = fechahFin;
    }

    public void setFechaFinListado(String fechaFinListado) {
        this.fechaFinListado = fechaFinListado;
    }

    public void setFechaIncio(String fechaIncio) {
        this.fechaIncio = fechaIncio;
    }

    public void setHasAlarma(boolean hasAlarma) {
        // Maps true to 1 and false to 0, so tieneAlarma afterwards returns exactly the boolean
        // that was passed.
        this.alarma = hasAlarma? 1 : 0;
    }

    public void setIconoZona(String iconoZona) {
        this.iconoZona = iconoZona;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIdCalle(long idCalle) {
        this.idCalle = idCalle;
    }

    public void setIdLocalidad(long idLocalidad) {
        this.idLocalidad = idLocalidad;
    }

    public void setIdParquímetro(long idParquímetro) {
        this.idParquímetro = idParquímetro;
    }

    public void setIdProvincia(long idProvincia) {
        this.idProvincia = idProvincia;
    }

    public void setIdUsuario(long idUsuario) {
        this.idUsuario = idUsuario;
    }

    public void setIdVehiculo(long idVehiculo) {
        this.idVehiculo = idVehiculo;
    }

    public void setIdZona(long idZona) {
        this.idZona = idZona;
    }

    public void setImporte(double importe) {
        this.importe = importe;
    }

    public void setLatitud(double latitud) {
        this.latitud = latitud;
    }

    public void setLocalidad(Localidad localidad) {
        this.localidad = localidad;
    }

    public void setLongitud(double longitud) {
        this.longitud = longitud;
    }

    public void setMatricula(String matricula) {
        this.matricula = matricula;
    }

    public void setModeloVehiculo(String modeloVehiculo) {
        this.modeloVehiculo = modeloVehiculo;
    }

    public void setMostrar(int mostrar) {
        this.mostrar = mostrar;
    }

    public void setNombreLocalidad(String nombreLocalidad) {
        this.nombreLocalidad = nombreLocalidad;
    }

    public void setNombreZona(String nombreZona) {
        this.nombreZona = nombreZona;
    }

    public void setPredenuncia(int predenuncia) {
        this.predenuncia = predenuncia;
    }

    public void setRegistro(String registro) {
        this.registro = registro;
    }

    public void setSeleccionada(boolean seleccionada) {
        this.seleccionada = seleccionada;
    }

    public void setTiempo(String tiempo) {
        this.tiempo = tiempo;
    }

    public void setZona(Zona zona) {
        this.zona = zona;
    }

    public boolean tieneAlarma() {
        return alarma == 1;
    }

    public void setEmpresa(boolean isEmpresa) {
        // Boolean form of the int setter; true stores 1 and false stores 0.
        empresa = isEmpresa ? 1 : 0;
    }
}
