/*
 * Holds two fonts, loaded from the app assets into static fields shared by the whole process. init
 * must run before either getter, or the getter throws IllegalStateException; calling init again
 * reloads both fonts.
 */
package com.fennebex.oracarapp.util;

import android.content.Context;
import android.graphics.Typeface;

public class Typefaces {

    /**
     * Null until init runs; the getters take null as the sign that init was skipped.
     */
    private static Typeface normalTypeface;
    private static Typeface bolTypeface;

    /**
     * @param context Contexto desde el que se cargan las fuentes de los assets
     */
    public static void init(Context context) {
        normalTypeface = Typeface.createFromAsset(context.getAssets(), "tt0009m_normal.ttf");
        bolTypeface = Typeface.createFromAsset(context.getAssets(), "tt0010m_negrita.ttf");
    }

    /**
     * @return El objeto Typeface con la fuente normal
     */
    public static Typeface getNormalTypeface() {
        if (normalTypeface == null)
            throw new IllegalStateException(
                    "Se debe llamar al metodo init antes de poder usar cualquier metodo de esta clase");
        return normalTypeface;
    }

    /**
     * @return El objeto Typeface con la fuente negrita
     */
    public static Typeface getBolTypeface() {
        if (bolTypeface == null)
            throw new IllegalStateException(
                    "Se debe llamar al metodo init antes de poder usar cualquier metodo de esta clase");
        return bolTypeface;
    }
}
