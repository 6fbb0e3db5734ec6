package com.fennebex.oracarapp.util;

import android.content.Context;
import android.util.DisplayMetrics;

public abstract class ScreenUtils {
    /**
     * Obtiene el ancho de la pantalla en píxeles.
     * @param context El contexto de la app.
     * @return El ancho en píxeles.
     */
    public static int getScreenWidth(Context context) {
        // This reads the resource display metrics, so the width follows the current configuration,
        // including rotation.
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return displayMetrics.widthPixels;
    }
}
