/*
 * Drives the app screen by screen under Robolectric. It builds the starting activity, then
 * repeatedly runs the main looper, grants any permission request, and prints each newly shown
 * dialog. When the current screen starts another activity, it dumps the current view tree and
 * builds the next one. It follows at most ten screens and gives each up to eight seconds. The
 * static answered field links the loop to answerPermissions, so each request is answered only
 * once.
 */
package com.fennebex.oracarapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennebex.oracarapp.activitys.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stubs.robolectric.WearLink;

import static org.robolectric.Shadows.shadowOf;

/**
 * Not a check: starts the phone app under Robolectric from the command line (README), the way a
 * launcher does: the real Application, then SplashActivity, then each screen that the current one
 * starts, answering permission questions with "allow". Prints what each screen shows.
 *   mvn -q test -Dtest=Launch [-Dlaunch.activity=...] [-Dlaunch.phone=PHONE:PASSWORD]
 * It starts the stand-in server itself, as the tests do. launch.phone first logs the phone app in
 * (the watch app logs in through it); phone and watch talk through the test's wearable link.
 */
@RunWith(AppRunner.class)
@Config(shadows = WearLink.class)
public class Launch {
    @Test
    public void launch() throws Exception {
        TestHost.start();
        String phone = System.getProperty("launch.phone");
        if (phone != null) {
            // The property is split at its colons: with no colon, index [1] throws; with more than
            // one, anything after the second part is ignored.
            TestHost.login(phone.split(":")[0], phone.split(":")[1]);
            // getNextStartedActivity removes each intent as it returns it, so the empty loop ends
            // once the application's queue has been drained.
            while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
                // The phone's screens stay behind; only the launched app is followed.
            }
        }
        String name = System.getProperty("launch.activity", SplashActivity.class.getName());
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class)).setup().get();
        Dialog shownDialog = null;
        for (int screens = 0; activity != null && screens < 10; screens++) {
            System.out.println("[launch] " + activity.getClass().getName());
            Activity next = null;
            // The deadline restarts for every screen. Each turn advances the looper clock by 200
            // ms but sleeps only 50 ms of real time, so at most about 160 turns fit into the 8 s.
            long end = System.currentTimeMillis() + 8000;
            while (next == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                Thread.sleep(50);
                answerPermissions(activity);
                Dialog dialog = ShadowDialog.getLatestDialog();
                // Compared by identity with the last printed dialog, so a dialog that stays open
                // is printed once and not on every turn.
                if (dialog != null && dialog != shownDialog && dialog.isShowing()) {
                    shownDialog = dialog;
                    System.out.println("[launch]   dialog:");
                    dump(dialog.getWindow().getDecorView(), "    ");
                }
                Intent intent = shadowOf(activity).getNextStartedActivity();
                // Implicit intents have no component and so no class to build; they are skipped,
                // and the wait for this screen goes on.
                if (intent != null && intent.getComponent() != null) {
                    dump(activity.getWindow().getDecorView(), "  ");
                    next = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                            .asSubclass(Activity.class), intent).setup().get();
                }
            }
            // A screen that starts nothing before its deadline is dumped here. next stays null,
            // which ends the outer loop.
            if (next == null) dump(activity.getWindow().getDecorView(), "  ");
            activity = next;
        }
    }

    /**
     * Holds the last answered request by identity, so a request that stays pending is not answered
     * again on the next turn.
     */
    private static ShadowActivity.PermissionsRequest answered;

    /** Grants what the screen asked for and hands it the answer, as a user tapping "allow". */
    private static void answerPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null || request == answered) return;
        answered = request;
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
    }

    private static void dump(View v, String indent) {
        // A view that is invisible or gone is skipped together with its whole subtree.
        if (v.getVisibility() != View.VISIBLE) return;
        String id = v.getId() == View.NO_ID ? "" : " " + resName(v);
        String text = v instanceof TextView && ((TextView) v).getText().length() > 0
                ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println("[launch]" + indent + v.getClass().getSimpleName() + id + text);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }

    private static String resName(View v) {
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return "#" + v.getId();
        }
    }
}
