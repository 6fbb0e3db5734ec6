/*
 * Shared by the money tests to reach a side-menu screen through a real login.
 */
package com.fennebex.oracarapp.money;

import android.app.Activity;

import com.fennebex.oracarapp.TestHost;

import org.robolectric.android.controller.ActivityController;

/** Moves through the money area's screens as the user does, from the login on. */
final class Money {
    private Money() {
    }

    /** Logs in the seed user (town 1, wallet 25.00) and opens the side-menu entry. */
    static <T extends Activity> ActivityController<T> fromMenu(int entry, Class<T> screen) {
        // The login lands on the main screen, and the menu entry is opened from there.
        return TestHost.next(TestHost.login("600111222", "Clave1234"), entry, screen);
    }
}
