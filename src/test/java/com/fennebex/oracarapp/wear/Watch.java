/*
 * Helps the watch tests act as the watch's user. It empties Robolectric's queue of started
 * intents, builds each screen an intent names, and skips the screens that only wait for the phone:
 * classes in an activitysProgress package and the login screen. A test therefore gets the next
 * screen the user would see. Taps and list picks click a view and then wait for that screen, and
 * sentByWatch reads and clears the WearLink message log. All methods share the application's
 * queue, so take each screen with next before another action adds to it.
 */
package com.fennebex.oracarapp.wear;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennebex.oracarapp.TestHost;
import com.fennebex.oracarapp.activitys.ActivityLogin;
import com.fennebex.oracarapp.activitys.ActivityPrincipal;
import com.fennebex.oracarapp.activitys.ActivitySplash;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubs.robolectric.WearLink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Drives the watch app as its user: each screen it opens, and taps on what it shows. */
final class Watch {
    private Watch() {
    }

    /**
     * Opens the watch app from its launcher screen (after the screens the phone app left started)
     * and returns the first screen past the waiting ones.
     */
    static Activity open() {
        // Drains every queued intent, so next only sees screens that the watch app starts from
        // here on.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the phone's own screens
        }
        // Builds the launcher screen. Whatever it starts is picked up by next.
        Robolectric.buildActivity(ActivitySplash.class).setup();
        return next();
    }

    /** Opens the watch app and returns its home screen. */
    static ActivityPrincipal home() {
        return is(ActivityPrincipal.class, open());
    }

    /**
     * Runs the main thread, with real time passing for the server, the phone's threads and the
     * watch's timers, until some part of the app starts a screen other than a waiting one (they
     * ask the phone and wait for its answer); builds and returns it.
     */
    static Activity next() {
        // One-element array so the lambda can store the built screen, since locals a lambda
        // captures must be effectively final.
        Activity[] shown = new Activity[1];
        // Stops at the first screen that is not a waiting one. Waiting screens are still built, so
        // their own starts join the queue and are taken on later polls.
        TestHost.until(() -> (shown[0] = started()) != null);
        return shown[0];
    }

    /** Builds the screen started last, if any; null if none or a waiting one. */
    private static Activity started() {
        // Takes one intent off the application's queue per call.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) return null;
        String name = intent.getComponent().getClassName();
        try {
            // Setting the screen up runs its creation with the intent, which may itself start the
            // next screen.
            Activity screen = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
            // A waiting screen gives null, so next keeps polling until the screen it starts is
            // queued.
            return name.contains(".activitysProgress.") || screen instanceof ActivityLogin ? null : screen;
        } catch (ClassNotFoundException e) {
            // A started class that is not on the test classpath fails the test.
            throw new AssertionError(e);
        }
    }

    /** The paths of the messages the watch sent since the last call. */
    static List<String> sentByWatch() {
        List<String> out = new ArrayList<>();
        // Keeps only entries starting with the six-character prefix watch> and cuts the prefix
        // off. For example, watch>13 gives 13.
        for (String message : WearLink.sent) if (message.startsWith("watch>")) out.add(message.substring(6));
        // Clears the whole log, phone entries too, so the next call reports only newer messages.
        WearLink.sent.clear();
        return out;
    }

    /** Taps the view and returns the screen that opens. */
    static Activity tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
        return next();
    }

    /** Taps the list row that shows the text and returns the screen that opens. */
    static Activity pick(Activity screen, int listId, String text) {
        ViewGroup list = screen.findViewById(listId);
        // Lays the list out at 320 by 3200 pixels so its rows exist as children before they are
        // searched.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 3200);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows are searched in child order and the first one containing the text is clicked,
            // so a shorter text can match an earlier row.
            if (shows(list.getChildAt(i), text)) {
                list.getChildAt(i).performClick();
                return next();
            }
        }
        // fail throws, so the null return is never reached.
        fail("no row \"" + text + "\" in " + screen.getClass().getSimpleName());
        return null;
    }

    /**
     * Depth-first search of a view tree for a TextView whose text contains the string.
     */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView) return ((TextView) v).getText().toString().contains(text);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /**
     * Exact class equality, so a subclass fails. Returns the screen typed for chaining.
     */
    static <T extends Activity> T is(Class<T> expected, Activity screen) {
        assertEquals(expected, screen.getClass());
        return expected.cast(screen);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
