/*
 * Stateless static helpers. checkOrRequestLocation builds on hasLocationPermission, and its
 * request is answered later in the activity under LOCATION_REQUEST_CODE.
 */
package com.fennebex.oracarapp.util;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Small helpers shared by the screens: PendingIntent flags, HTML texts and the location permission.
 */
public final class PermissionHtmlHelper {
    /**
     * Request code of the location permission request.
     */
    public static final int LOCATION_REQUEST_CODE = 1;

    private PermissionHtmlHelper() {
    }

    /**
     * Adds FLAG_IMMUTABLE from API 23 (Android 6) on, where the flag exists; Android 12+ requires it of every PendingIntent.
     */
    public static int pendingIntentFlags(int flags) {
        // FLAG_UPDATE_CURRENT becomes FLAG_UPDATE_CURRENT | FLAG_IMMUTABLE on API 23 and later,
        // and stays unchanged below that.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? flags | PendingIntent.FLAG_IMMUTABLE : flags;
    }

    /**
     * A string resource written in HTML, formatted with the given arguments.
     */
    public static Spanned getHtmlString(Context context, int resId, Object... args) {
        // The arguments are put into the string before the HTML is parsed, so markup inside them
        // is parsed too.
        return Html.fromHtml(context.getString(resId, args));
    }

    public static boolean hasLocationPermission(Context context) {
        // Only fine location counts; a user who granted coarse location alone gets false.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * @return true if the location permission is granted; otherwise asks for it and returns false.
     */
    public static boolean checkOrRequestLocation(Activity activity) {
        if (hasLocationPermission(activity)) return true;
        // Returning false means the request was only sent. The user's answer comes through
        // onRequestPermissionsResult with LOCATION_REQUEST_CODE.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_REQUEST_CODE);
        return false;
    }
}
