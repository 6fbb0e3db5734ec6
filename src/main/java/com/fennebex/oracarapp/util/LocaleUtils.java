/*
 * Returns the language code saved under "LanguageToLoad" in the app's private "language"
 * preferences, or the current configuration's language when nothing is saved.
 */
package com.fennebex.oracarapp.util;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class LocaleUtils {
    public static String getSavedLanguage(Context context) {
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences("language", Context.MODE_PRIVATE);
        String language = sp.getString("LanguageToLoad", "");
        // An empty stored value counts the same as a missing one.
        if ("".equals(language)) {
            return context.getResources().getConfiguration().locale.getLanguage();
        }
        return language;
    }
}
