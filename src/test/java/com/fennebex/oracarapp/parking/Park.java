/*
 * Shared steps for the parking tests: logging in the seed user, tapping a view that starts a
 * screen, reading or waiting for a view's text, and touching the map. Every read goes through
 * TestHost.until, so a caller can act right after a tap without polling itself. tapMap builds on
 * touchMap, and touchMap on text: the touch is sent only after the map shows the street under its
 * centre, and tapMap then waits for the new street and the park prompt.
 */
package com.fennebex.oracarapp.parking;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.fennebex.oracarapp.R;
import com.fennebex.oracarapp.TestHost;
import com.fennebex.oracarapp.activitys.PrincipalActivity;
import com.fennebex.oracarapp.util.AppHelper;

import stubs.server.StubServer;

/** Steps of the parking screens as the user takes them. */
final class Park {
    private Park() {
    }

    /** Logs in the seed user (town 1, wallet 25.00), with no server message to read first. */
    static PrincipalActivity login(StubServer server) {
        server.state().mensajes.clear();
        PrincipalActivity main = TestHost.login("600111222", "Clave1234");
        // The main screen keeps the balance the payment screen offers.
        TestHost.until(() -> AppHelper.getBalance(main) > 0);
        return main;
    }

    /** Taps the view and returns the intent of the screen the activity starts. */
    static Intent tap(Activity from, int tap) {
        from.findViewById(tap).performClick();
        // The click must come first, because waitForStart reads the screen that this click
        // started.
        return TestHost.waitForStart(from);
    }

    /** The text of the view, once it has one. */
    static String text(Activity on, int id) {
        // The null check covers a view not there yet. length() > 0 treats an empty TextView as not
        // ready, so a view whose text stays empty never satisfies this wait.
        TestHost.until(() -> on.findViewById(id) != null && ((TextView) on.findViewById(id)).length() > 0);
        return ((TextView) on.findViewById(id)).getText().toString();
    }

    /** Waits until the view shows the text. */
    static void shows(Activity on, int id, String expected) {
        // contentEquals compares the CharSequence from getText by its characters, so a styled text
        // with the same characters matches too.
        TestHost.until(() -> on.findViewById(id) != null && expected.contentEquals(((TextView) on.findViewById(id)).getText()));
    }

    /**
     * Taps the map at a fraction of its width and height (from the top left corner), and waits
     * until it has moved there: a zone under its centre, in the street the geocoder gives.
     */
    static void tapMap(Activity on, float x, float y) {
        touchMap(on, x, y);
        // Both waits are needed. The street shows the geocoder's answer for the new centre, and
        // the confirm text turns to park_here only once that centre is in a zone, so a caller that
        // confirms after this returns confirms the new spot.
        shows(on, R.id.streetText, StreetGeocoder.street);
        shows(on, R.id.confirmText, on.getString(R.string.park_here));
    }

    /** Taps the map at a fraction of its width and height (from the top left corner), once it is ready. */
    static void touchMap(Activity on, float x, float y) {
        View map = on.findViewById(R.id.mapView);
        // The map is ready once it shows what lies under its centre.
        text(on, R.id.streetText);
        // A single ACTION_UP is sent with equal down and event times. The point is the fraction
        // scaled by the view's size: x 0.5 on a map 1000 pixels wide gives 500. The last argument,
        // 0, is the meta state.
        long now = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, map.getWidth() * x, map.getHeight() * y, 0));
    }
}
