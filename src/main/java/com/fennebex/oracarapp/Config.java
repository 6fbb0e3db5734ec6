/*
 * Holds the app's process-wide state as mutable static fields that the wearable activities and
 * MobileToWearListenerService share without passing objects around. The listener service fills the
 * lists and some values as responses arrive from the paired node, and the activities read them and
 * record the user's choices (IDs, vehicle, locality, zone, amount). Nothing here is synchronized
 * or persisted, so every value lasts only as long as the process.
 */
package com.fennebex.oracarapp;

import android.content.Context;

import com.fennebex.oracarapp.util.DateTime;
import com.fennebex.utilidadesandroidwear.objetos.Localidad;
import com.fennebex.utilidadesandroidwear.objetos.Operacion;
import com.fennebex.utilidadesandroidwear.objetos.TarjetaDeCredito;
import com.fennebex.utilidadesandroidwear.objetos.Vehiculo;
import com.fennebex.utilidadesandroidwear.objetos.Zona;
import com.fennebex.utilidadesandroidwear.objetos.ZonasImporteWear;

import java.util.ArrayList;

public class Config {
    public static final String GRANT_TYPE = "password";
    public static final String CLIENT_ID = "3";
    public static final String CLIENT_SECRET = "CLIENT_SECRET_PLACEHOLDER";
    public static int durationSpinner = 1000;
    public static Context contexto;
    /**
     * The listener service assigns a new list to these fields instead of clearing them, so any
     * reference kept from earlier still shows the old contents.
     */
    public static ArrayList<Vehiculo> LISTADO_VEHICULOS = new ArrayList<>();
    public static ArrayList<Localidad> LISTADO_LOCALIDADES = new ArrayList<>();
    public static ArrayList<Zona> LISTADO_ZONAS = new ArrayList<>();
    public static ArrayList<TarjetaDeCredito> LISTADO_TARJETAS_DE_CREDITO = new ArrayList<>();
    public static ArrayList<Operacion> LISTADO_APARCAMIENTOS = new ArrayList<>();
    public static ArrayList<ZonasImporteWear> LISTADO_ZONAS_IMPORTE = new ArrayList<>();
    public static long ID_USUARIO;
    /**
     * Province and locality IDs start at 1 until a selection replaces them.
     */
    public static long ID_PROVINCIA = 1;
    public static long ID_LOCALIDAD = 1;
    public static long ID_ZONA_IMPORTE;
    public static long ID_TARJETA;
    public static Vehiculo VEHICULO;
    public static long ID_APARCAMIENTO;
    public static Localidad LOCALIDAD;
    public static Zona ZONA;
    public static DateTime FECHA_INICIO_PRORROGRA;
    /**
     * Written by the listener service when a balance response arrives.
     */
    public static double SALDO;
    public static String TIEMPO = "";
    public static String NOMBRE_TARJETA = "";
    /**
     * Starts empty, but the balance branch of the listener service parses it with
     * Double.parseDouble, so it must hold a number before that response comes in.
     */
    public static String CANTIDAD = "";
    public static final long MILSEG_DESFASE = 0;
}
