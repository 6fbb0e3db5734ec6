package com.fennebex.oracarapp.parking;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fennebex.oracarapp.R;
import com.fennebex.oracarapp.TestHost;
import com.fennebex.oracarapp.activitys.PrincipalActivity;
import com.fennebex.oracarapp.util.AppHelper;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Steps of the parking screens as the user takes them. */
final class Park {
    private Park() {
    }

    /** Logs in the seed user (town 1, wallet 25.00), with no server message to read first. */
    static PrincipalActivity login(StubServer server) {
        server.state().mensajes.clear();
        PrincipalActivity main = TestHost.login("600111222", "Clave1234");
        // The main screen keeps the balance the payment screen offers.
        until(() -> AppHelper.getBalance(main) > 0);
        return main;
    }

    /** Taps the view (when tap != 0) and builds the screen the activity starts, which must be of that class. */
    static <T extends Activity> T next(Activity from, int tap, Class<T> screen) {
        if (tap != 0) from.findViewById(tap).performClick();
        return open(TestHost.waitForStart(from), screen);
    }

    /** Taps the view and returns the intent of the screen the activity starts. */
    static Intent tap(Activity from, int tap) {
        from.findViewById(tap).performClick();
        return TestHost.waitForStart(from);
    }

    static <T extends Activity> T open(Intent intent, Class<T> screen) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T next = Robolectric.buildActivity(screen, intent).setup().get();
        TestHost.settle();
        return next;
    }

    /** Lets the app and the server work until the condition holds (ten seconds at most). */
    static void until(BooleanSupplier condition) {
        for (int i = 0; i < 10 && !condition.getAsBoolean(); i++) TestHost.settle();
        assertTrue("still waiting", condition.getAsBoolean());
    }

    /** The text of the view, once it has one. */
    static String text(Activity on, int id) {
        until(() -> on.findViewById(id) != null && ((TextView) on.findViewById(id)).length() > 0);
        return ((TextView) on.findViewById(id)).getText().toString();
    }

    /** Checks the view's text, once the app has set it. */
    static void shows(Activity on, int id, String expected) {
        for (int i = 0; i < 10 && !expected.equals(text(on, id)); i++) TestHost.settle();
        assertEquals(expected, text(on, id));
    }

    /** Taps a row of the list, once the list has it. */
    static void row(Activity on, int list, int position) {
        ListView view = on.findViewById(list);
        until(() -> view.getAdapter() != null && view.getAdapter().getCount() > position);
        view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
    }

    /** Taps the map at a fraction of its width and height (from the top left corner). */
    static void tapMap(Activity on, float x, float y) {
        View map = on.findViewById(R.id.mapView);
        // The map is ready once it shows what lies under its centre.
        text(on, R.id.streetText);
        long now = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, map.getWidth() * x, map.getHeight() * y, 0));
        TestHost.settle();
    }

    /** The first view of that class in the dialog on top. */
    static <V extends View> V inDialog(Class<V> type) {
        return find(dialog().getWindow().getDecorView(), type);
    }

    private static <V extends View> V find(View view, Class<V> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The dialog on top (an alert, not a progress dialog), or null. */
    static Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (d.isShowing() && !(d instanceof ProgressDialog)
                    && (d instanceof AlertDialog || d instanceof androidx.appcompat.app.AlertDialog)) return d;
        }
        return null;
    }

    /** The message of the dialog on top. */
    static String message() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Taps a button of the dialog on top and lets the server answer. */
    static void press(int which) {
        Dialog d = dialog();
        (d instanceof AlertDialog ? ((AlertDialog) d).getButton(which)
                : ((androidx.appcompat.app.AlertDialog) d).getButton(which)).performClick();
        TestHost.settle();
    }
}
