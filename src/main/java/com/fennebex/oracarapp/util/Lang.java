/*
 * Saves a chosen app language in the "language" preferences and applies it to the resources'
 * locale. getLanguage reads it back as 1 for Spanish and 2 for any other language, and uses the
 * device locale when nothing was saved.
 */
package com.fennebex.oracarapp.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.util.Locale;

/**
 * Clase para poder cambiar el idioma de la APP programaticamente
 *
 */
public class Lang {

    public static final String ESPANOL = "es";
    public static final String INGLES= "en";

    public static int getLanguage(Context context){
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("language", 0);
        String language = prefs.getString("LanguageToLoad", "");
        if(language== "")
            language = context.getResources().getConfiguration().locale.getLanguage();
        // For example, a saved "en" or a device locale "fr" both give 2.
        if(language.equals(ESPANOL))
            return 1;
        else
            return 2;

    }

    public static void setLanguage(Context context, String language){
        Resources res = context.getResources();
        // Change locale settings in the app.
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        // Only the Locale gets the lower-cased form; the preference keeps the string as passed,
        // and getLanguage compares that with "es".
        conf.locale = new Locale(language.toLowerCase());
        res.updateConfiguration(conf, dm);
        SharedPreferences prefs = context.getSharedPreferences("language", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("LanguageToLoad", language);
        // commit() writes synchronously, so the value is stored before this method returns.
        editor.commit();
    }

}
