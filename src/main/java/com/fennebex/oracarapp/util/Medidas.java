package com.fennebex.oracarapp.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Clase que funciona para el desarrollo de la parte principal de Oracar con los layouts y vistas en java
 *
 */
public class Medidas {

    /**Devuelve el ancho de la pantalla (la anchura)*/
    public static int screenWidth (Context context){
        // Physical pixels of the current display metrics, not dp; the value changes with
        // orientation.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**Devuelve el alto de la pantalla*/
    public static int screenHeigtht (Context context){
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**Devuelve la altura de la barra de notificación del smartphone*/
    public static int statusBarHeigtht (Activity activity){
        // Top of the content view inside the window. Before layout, getTop() is 0, so call this
        // only once the view has been laid out.
        int posicion_y = activity.getWindow().findViewById(android.R.id.content).getTop();
        Log.i("Medidas","Posicion y del layout: "+posicion_y);
        return posicion_y;
    }
}
