package com.fennebex.oracarapp;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.fennebex.oracarapp.activitys.LoginActivity;
import com.fennebex.oracarapp.activitys.PrincipalActivity;
import com.fennebex.rgpd.Activitys.ActivityAvisoRGPD;

import com.google.firebase.provider.FirebaseInitProvider;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Clock;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.server.Model;
import stubs.server.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What a device gives the app under Robolectric: the stand-in server (stubs/server) on a free
 * port, with the app pointed at it through the "oracar.api.url" setting, the content providers of
 * the manifest, and the install-time permissions.
 */
public final class TestHost {
    private static StubServer server;

    private TestHost() {
    }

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
        server.state().setClock(Clock.offset(Clock.systemDefaultZone(), Duration.ofMinutes(-minutesAgo)));
        Map<String, String> form = new HashMap<>();
        form.put("idCoche", "" + car);
        form.put("idLocalidad", "" + town);
        form.put("idZona", "" + zone);
        form.put("idZonaImporte", "" + fee);
        form.put("alarma", alarm ? "1" : "0");
        form.put("latitud", "39.4760");
        form.put("longitud", "-0.3770");
        Model.Operacion parking = server.state().aparcar(1, form);
        server.state().setClock(Clock.systemDefaultZone());
        return parking;
    }

    /** Runs the main thread until the activity starts another screen, and returns its intent. */
    public static Intent waitForStart(Activity activity) {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent intent = shadowOf(activity).peekNextStartedActivity();
            if (intent != null) return shadowOf(activity).getNextStartedActivity();
            sleep();
        }
        throw new AssertionError(activity.getClass().getSimpleName() + " started no screen");
    }

    /** Runs the main thread while the server answers (about a second). */
    public static void settle() {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            sleep();
        }
    }

    /** Runs the main thread until the condition holds, for a minute at most. */
    public static void until(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 60_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            sleep();
        }
        assertTrue("still waiting", condition.getAsBoolean());
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Logs in from the login screen as the user would, accepting the pending legal texts if the
     * server asks for them, and returns the main screen that opens.
     */
    public static PrincipalActivity login(String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        settle();
        ((EditText) login.findViewById(R.id.login_username)).setText(phone);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        Intent next = waitForStart(login);
        if (next.getComponent().getClassName().equals(ActivityAvisoRGPD.class.getName())) {
            ActivityAvisoRGPD notice = Robolectric.buildActivity(ActivityAvisoRGPD.class, next).setup().get();
            ((CheckBox) notice.findViewById(R.id.rgpd_check)).setChecked(true);
            notice.findViewById(R.id.rgpd_aceptar).performClick();
            next = waitForStart(login);
        }
        return Robolectric.buildActivity(PrincipalActivity.class, next).setup().get();
    }

    /** The normal permissions the manifest declares, which Android grants on install. */
    public static final String[] INSTALL_PERMISSIONS = {
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.VIBRATE,
                "com.android.alarm.permission.SET_ALARM", Manifest.permission.INTERNET,
                Manifest.permission.USE_FINGERPRINT, Manifest.permission.RECEIVE_BOOT_COMPLETED,
                Manifest.permission.WAKE_LOCK};
}
