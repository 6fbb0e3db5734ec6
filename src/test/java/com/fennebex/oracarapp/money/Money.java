package com.fennebex.oracarapp.money;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.fennebex.oracarapp.TestHost;

import org.robolectric.android.controller.ActivityController;

/** Moves through the money area's screens as the user does, from the login on. */
final class Money {
    private Money() {
    }

    /** Logs in the seed user (town 1, wallet 25.00) and opens the side-menu entry. */
    static <T extends Activity> ActivityController<T> fromMenu(int entry, Class<T> screen) {
        return TestHost.next(TestHost.login("600111222", "Clave1234"), entry, screen);
    }

    /** Taps row i of a list, once the list has it, as the list itself hands a tap on. */
    static void tapRow(ListView list, int i) {
        TestHost.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > i);
        View row = list.getAdapter().getView(i, null, list);
        if (row.hasOnClickListeners()) row.performClick();
        else list.performItemClick(row, i, list.getAdapter().getItemId(i));
    }

    /** Waits until the list shows that many rows. */
    static void rows(ListView list, int count) {
        TestHost.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
    }
}
