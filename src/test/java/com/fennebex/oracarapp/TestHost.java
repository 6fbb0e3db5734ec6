/*
 * Test setup and helpers that stand in for the device and the user. start() must run first in each
 * test: it starts one StubServer per sandbox, creates the manifest's providers and grants
 * permissions. until() runs the main looper in step with real time, and waitForStart, rows,
 * tapRow, message, answer and login are all built on it, reading screens and alerts the way a user
 * would see them.
 */
package com.fennebex.oracarapp;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fennebex.oracarapp.activitys.LoginActivity;
import com.fennebex.oracarapp.activitys.PrincipalActivity;
import com.fennebex.rgpd.Activitys.ActivityAvisoRGPD;

import com.google.firebase.provider.FirebaseInitProvider;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Clock;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.server.Model;
import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * What a device gives the app under Robolectric: the stand-in server (stubs/server) on a free
 * port, with the app pointed at it through the "oracar.api.url" setting, the content providers of
 * the manifest, and the install-time permissions.
 */
public final class TestHost {
    /**
     * Static per sandbox: AppRunner gives each test its own class loader, so every test starts
     * with null here and starts its own server.
     */
    private static StubServer server;

    private TestHost() {
    }

    /**
     * synchronized stops two callers in one sandbox from both starting a server. The providers and
     * permissions after the if block run on every call, so a later call within the same test
     * applies them again.
     */
    public static synchronized StubServer start() {
        if (server == null) {
            // Retrofit hands its callbacks to the main thread only on Android's VM (Dalvik/ART),
            // which is what it reads here.
            System.setProperty("java.vm.name", "Dalvik");
            // Each test has a sandbox of its own (AppRunner), so a server of its own too: the one
            // of the test before is stopped.
            Object before = System.getProperties().get("stub.server.stop");
            if (before != null) ((Runnable) before).run();
            try {
                server = StubServer.start(0);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            System.getProperties().put("stub.server.stop", (Runnable) server::stop);
            // Set only after the server is up, so the address handed to the app is the one the
            // running server reports.
            System.setProperty("oracar.api.url", server.url());
        }
        // Android creates the manifest's providers when the app starts; Robolectric does not.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.fennebex.oracarapp.com.squareup.picasso");
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.fennebex.oracarapp.firebaseinitprovider");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(INSTALL_PERMISSIONS);
        return server;
    }

    /**
     * A running parking of the seed user, made on the server as the app's own parking does (tested
     * in ParkingTest), started minutesAgo minutes ago on a street just north of town 1's zones.
     */
    public static Model.Operacion parked(int minutesAgo, long car, long town, long zone, long fee, boolean alarm) {
        // Only the aparcar call sees a clock shifted back by minutesAgo, so the parking is stamped
        // in the past; for example, 30 stamps it 30 minutes before now.
        server.state().setClock(Clock.offset(Clock.systemDefaultZone(), Duration.ofMinutes(-minutesAgo)));
        Map<String, String> form = new HashMap<>();
        // Every form value is a string, as in a posted form: a car of 5 becomes "5".
        form.put("idCoche", "" + car);
        form.put("idLocalidad", "" + town);
        form.put("idZona", "" + zone);
        form.put("idZonaImporte", "" + fee);
        form.put("alarma", alarm ? "1" : "0");
        form.put("latitud", "39.4760");
        form.put("longitud", "-0.3770");
        Model.Operacion parking = server.state().aparcar(1, form);
        // Restored right after the call, so later server requests use real time again.
        server.state().setClock(Clock.systemDefaultZone());
        return parking;
    }

    /** How long a wait may take: long enough for a loaded machine. */
    private static final Duration WAIT = Duration.ofMinutes(1);

    /**
     * Runs the main thread, its clock keeping pace with real time (the server and the app's own
     * threads answer in real time), until the condition holds; fails after {@link #WAIT}.
     */
    public static void until(BooleanSupplier condition) {
        // last records how much real time the looper has already been given; each turn advances
        // the looper by exactly the real time that has passed since the previous turn.
        long last = System.nanoTime(), deadline = last + WAIT.toNanos();
        while (true) {
            long now = System.nanoTime();
            // For example, if 25 ms have passed since the last turn, the looper clock moves 25 ms
            // and runs every posted task that falls due in that span.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - last));
            last = now;
            // The condition is checked only after the looper has run, and before the deadline, so
            // one last check still happens even after a full minute.
            if (condition.getAsBoolean()) return;
            if (now > deadline) throw new AssertionError("still waiting after " + WAIT.getSeconds() + " s");
            try {
                // The 10 ms sleep gives background threads and the server real time to make
                // progress between turns.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Runs the main thread until the activity starts another screen of the app, and returns its
     * intent. The system's permission questions are passed over: they are answered apart.
     */
    public static Intent waitForStart(Activity activity) {
        until(() -> {
            Intent next;
            // Permission requests at the head of the queue are removed, but the first other intent
            // is only peeked, so the final getNextStartedActivity below still returns it.
            while ((next = shadowOf(activity).peekNextStartedActivity()) != null
                    && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) shadowOf(activity).getNextStartedActivity();
            return next != null;
        });
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Builds the screen of the intent, which must be of that class. */
    public static <T extends Activity> ActivityController<T> open(Intent intent, Class<T> screen) {
        // Fails with both the expected and the actual class names before any screen is built.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** Taps the view (when tap != 0) and builds the screen the activity starts, which must be of that class. */
    public static <T extends Activity> ActivityController<T> next(Activity from, int tap, Class<T> screen) {
        // Android resource ids are never 0, so 0 can safely mean "tap nothing", for when the
        // caller has already started the screen.
        if (tap != 0) from.findViewById(tap).performClick();
        return open(waitForStart(from), screen);
    }

    /** Waits until the list shows that many rows. */
    public static void rows(ListView list, int count) {
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
    }

    /** Taps row i of a list, once the list has it, as the list itself hands a tap on. */
    public static void tapRow(ListView list, int i) {
        // Waits for count > i, so i is zero-based: tapping row 2 needs at least 3 rows.
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() > i);
        // A fresh row view is built from the adapter instead of taken from the screen. Its own
        // click listener is used when one is set, as with a button row; otherwise the list's item
        // click is used.
        View row = list.getAdapter().getView(i, null, list);
        if (row.hasOnClickListeners()) row.performClick();
        else list.performItemClick(row, i, list.getAdapter().getItemId(i));
    }

    /** The alert on top (not a progress dialog, nor one of a screen that has closed), or null. */
    public static Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks from the newest shown dialog back to the oldest, so the most recent matching alert
        // wins.
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            Context screen = d.getContext();
            while (!(screen instanceof Activity) && screen instanceof ContextWrapper) screen = ((ContextWrapper) screen).getBaseContext();
            // ProgressDialog is itself a subclass of AlertDialog, which is why it is excluded
            // explicitly before the AlertDialog checks.
            if (d.isShowing() && !(d instanceof ProgressDialog) && !(screen instanceof Activity && ((Activity) screen).isFinishing())
                    && (d instanceof AlertDialog || d instanceof androidx.appcompat.app.AlertDialog)) return d;
        }
        return null;
    }

    /** The message of the alert on top, once one shows. */
    public static String message() {
        until(() -> dialog() != null);
        // Reads the standard android.R.id.message view, where an alert built with a message shows
        // its text.
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Once an alert shows, types into its text field (when typed is given) and taps one of its
     * buttons (DialogInterface.BUTTON_POSITIVE...).
     */
    public static void answer(String typed, int which) {
        until(() -> dialog() != null);
        Dialog d = dialog();
        // find returns the first EditText in tree order. If typed is given but the alert has no
        // text field, it returns null and setText throws.
        if (typed != null) find(d.getWindow().getDecorView(), EditText.class).setText(typed);
        (d instanceof AlertDialog ? ((AlertDialog) d).getButton(which)
                : ((androidx.appcompat.app.AlertDialog) d).getButton(which)).performClick();
        // Idling the main looper runs whatever the button's click posted before the caller checks
        // the outcome.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first view of that class in the tree, or null. */
    private static <V extends View> V find(View view, Class<V> type) {
        // Depth-first search that visits children in order, so the first match is the earliest
        // view in tree order.
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Logs in from the login screen as the user would, accepting the pending legal texts if the
     * server asks for them, and returns the main screen that opens.
     */
    public static PrincipalActivity login(String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_username)).setText(phone);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        // The next screen is either the legal notice or the main screen.
        Intent next = waitForStart(login);
        // The legal notice opens when the server has texts pending. After its box is ticked and
        // accept is tapped, the main screen is started by the login screen, not by the notice,
        // which is why the wait is on login again.
        if (next.getComponent().getClassName().equals(ActivityAvisoRGPD.class.getName())) {
            ActivityAvisoRGPD notice = Robolectric.buildActivity(ActivityAvisoRGPD.class, next).setup().get();
            ((CheckBox) notice.findViewById(R.id.rgpd_check)).setChecked(true);
            notice.findViewById(R.id.rgpd_aceptar).performClick();
            next = waitForStart(login);
        }
        // next is built as the main screen without checking its class.
        return Robolectric.buildActivity(PrincipalActivity.class, next).setup().get();
    }

    /** The normal permissions the manifest declares, which Android grants on install. */
    public static final String[] INSTALL_PERMISSIONS = {
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.VIBRATE,
                "com.android.alarm.permission.SET_ALARM", Manifest.permission.INTERNET,
                Manifest.permission.USE_FINGERPRINT, Manifest.permission.RECEIVE_BOOT_COMPLETED,
                Manifest.permission.WAKE_LOCK};
}
