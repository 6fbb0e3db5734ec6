/*
 * Holds fifteen distinct int codes, numbered 0 through 14 in order, one for each kind of exchange:
 * login, vehicle, opening the app, zones and their amounts, balance, cards, summary, parking,
 * parkings, extensions, localities and ending a parking. Code that compares an int against these
 * constants can tell which kind of exchange is meant.
 */
package com.fennebex.utilidadesandroidwear.objetos;

/**
 * Clase que almacena las constantes utilizadas el el APP.
 */
public class Constantes {

    public static final int COMUNICACION_LOGIN = 0;
    public static final int COMUNICACION_VEHICULO = 1;
    public static final int COMUNICACION_ABRIR_APP = 2;
    public static final int COMUNICACION_ZONAS = 3;
    public static final int COMUNICACION_ZONAS_IMPORTES = 4;
    public static final int COMUNICACION_SALDO = 5;
    public static final int COMUNICACION_TARJETAS = 6;
    public static final int COMUNICACION_RESUMEN = 7;
    public static final int COMUNICACION_APARCAR = 8;
    public static final int COMUNICACION_APARCAMIENTOS = 9;
    public static final int COMUNICACION_ZONAS_IMPORTES_PRORROGA = 10;
    public static final int COMUNICACION_PRORROGAR = 11;
    public static final int COMUNICACION_LOCALIDADES = 12;
    public static final int COMUNICACION_LOCALIDADES_PRORROGA = 13;
    public static final int COMUNICACION_FINALIZAR_APARCAMIENTO = 14;
}
