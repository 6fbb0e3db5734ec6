/*
 * Provides one eagerly created shared instance whose checkLoginFields method has an empty body and
 * no effect.
 */
package com.fennebex.oracarapp.util;

import android.app.Activity;
import android.widget.TextView;

public final class LoginHelper {
    public static final LoginHelper INSTANCE = new LoginHelper();

    private LoginHelper() {
    }

    public void checkLoginFields(Activity activity, TextView etUser, TextView etPass) {
    }
}
