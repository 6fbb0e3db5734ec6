package com.fennebex.oracarapp.money;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fennebex.oracarapp.TestHost;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;

/** Moves through the money area's screens as the user does, from the login on. */
final class Money {
    private Money() {
    }

    /** Logs in the seed user (town 1, wallet 25.00) and opens the side-menu entry. */
    static <T extends Activity> ActivityController<T> fromMenu(int entry, Class<T> screen) {
        return next(TestHost.login("600111222", "Clave1234"), entry, screen);
    }

    /** Taps the view (a menu entry or a button) and builds the screen the activity starts. */
    static <T extends Activity> ActivityController<T> next(Activity from, int tap, Class<T> screen) {
        from.findViewById(tap).performClick();
        return started(from, screen);
    }

    static <T extends Activity> ActivityController<T> started(Activity from, Class<T> screen) {
        Intent intent = TestHost.waitForStart(from);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        ActivityController<T> next = Robolectric.buildActivity(screen, intent).setup();
        TestHost.settle();
        return next;
    }

    /** Taps row i of a list, as the list itself hands a tap on. */
    static void tapRow(ListView list, int i) {
        View row = list.getAdapter().getView(i, null, list);
        if (row.hasOnClickListeners()) row.performClick();
        else list.performItemClick(row, i, list.getAdapter().getItemId(i));
        TestHost.settle();
    }

    /** The message of the dialog on screen. */
    static String message() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Types into the dialog's text field (if given) and taps its button (android.R.id.button1 = positive). */
    static void answer(String typed, int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (typed != null) ((EditText) find(dialog.getWindow().getDecorView(), EditText.class)).setText(typed);
        dialog.findViewById(button).performClick();
        TestHost.settle();
    }

    static View find(View v, Class<?> type) {
        if (type.isInstance(v)) return v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = find(g.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
