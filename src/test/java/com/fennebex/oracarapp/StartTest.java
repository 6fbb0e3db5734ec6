/*
 * Robolectric tests of the app's launch. In the first, the notification permission is granted and
 * the splash is followed into the login screen. In the second, the install-time permissions are
 * taken away, so the splash asks for a runtime set; one denial leads to an alert whose positive
 * button closes the splash.
 */
package com.fennebex.oracarapp;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.fennebex.oracarapp.activitys.LoginActivity;
import com.fennebex.oracarapp.activitys.SplashActivity;
import com.fennebex.oracarapp.app.OracarAndroid;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The phone app's start: OracarAndroid, SplashActivity's animations and permission question,
 * then the login screen.
 */
@RunWith(AppRunner.class)
public class StartTest {
    @Before
    public void install() {
        TestHost.start();
    }

    @Test
    public void splashOpensTheLoginScreen() {
        // Confirms the runner built the app's own Application class, which the rest of the launch
        // depends on.
        assertTrue(RuntimeEnvironment.getApplication() instanceof OracarAndroid);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // until() advances the main looper in step with real time, so the animations play out
        // before the request appears.
        TestHost.until(() -> shadowOf(splash).getLastRequestedPermission() != null);

        // After the animations it asks once for the notification permission.
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(12, request.requestCode);
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[0]);
        // Answers as the system would after the user allowed it; the splash then starts the next
        // screen and finishes itself.
        splash.onRequestPermissionsResult(12, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertNotNull(login.findViewById(R.id.login_button));
    }

    @Test
    public void aDeniedPermissionClosesTheSplash() {
        // Revokes what TestHost.start() granted in @Before, so the splash sees a device that lacks
        // these permissions.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(TestHost.INSTALL_PERMISSIONS);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestHost.until(() -> shadowOf(splash).getLastRequestedPermission() != null);

        // Without the install-time permissions it asks for storage and fingerprint instead.
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(100, request.requestCode);
        // The second of the three permissions is denied. The test expects that denial to bring up
        // the alert that is answered next.
        splash.onRequestPermissionsResult(100, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        TestHost.answer(null, DialogInterface.BUTTON_POSITIVE);
        assertTrue(splash.isFinishing());
        // The only screen started is the permission question itself.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(splash).getNextStartedActivity().getAction());
        // The queue is now empty, which shows that no other screen, the login screen included, was
        // started.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
