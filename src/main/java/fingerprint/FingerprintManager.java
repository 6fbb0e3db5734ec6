/*
 * init replaces the static instance and either sets it up at once or asks for the permission; the
 * grant comes back through onRequestPermissionsResult, which finishes the set-up. Set-up fetches
 * the system service and tells the listener it is ready and whether a fingerprint is available.
 * authenticate then starts one scan at a time, tracked by cancellationSignal, and the system
 * callbacks report success or errors to the listener. release cancels that scan without dropping
 * the instance.
 */
package fingerprint;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.CancellationSignal;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Fingerprint reading for one screen, over the system's android.hardware.fingerprint service
 * (API 23+; below that a fingerprint is never available). init() keeps one instance, reached with
 * getInstance().
 */
public class FingerprintManager {

    /**
     * Shared static state; each init replaces it, and getInstance returns null until the first
     * init.
     */
    private static FingerprintManager instance;

    private final Activity activity;
    private final int requestCode;
    private final FingerprintListener listener;
    private android.hardware.fingerprint.FingerprintManager systemManager;
    /**
     * Non-null only while a scan runs; authenticate refuses to start another while it is set.
     */
    private CancellationSignal cancellationSignal;

    private FingerprintManager(Activity activity, int requestCode, FingerprintListener listener) {
        this.activity = activity;
        this.requestCode = requestCode;
        this.listener = listener;
    }

    /**
     * Sets up the manager for activity, asking for the fingerprint permission with requestCode if
     * it is missing (the answer must be handed to onRequestPermissionsResult). title is not shown:
     * the system service has no window of its own, the screen shows its own notice.
     */
    public static void init(Activity activity, String title, int requestCode, FingerprintListener listener) {
        // Cancels the previous instance's scan before it is replaced, so no stale scan keeps
        // reporting.
        release();
        instance = new FingerprintManager(activity, requestCode, listener);
        if (instance.hasPermission()) {
            instance.setUp();
        } else {
            // Set-up then waits for onRequestPermissionsResult; until it runs, isAvailable stays
            // false because systemManager is still null.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.USE_FINGERPRINT}, requestCode);
        }
    }

    public static FingerprintManager getInstance() {
        return instance;
    }

    /**
     * Stops a scan in progress. The instance stays, so authenticate() can start a new one.
     */
    public static void release() {
        if (instance != null && instance.cancellationSignal != null) {
            instance.cancellationSignal.cancel();
            instance.cancellationSignal = null;
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == this.requestCode) {
            // Set-up runs whatever the answer; if permission was denied, isAvailable checks it
            // again and reports false.
            setUp();
        }
    }

    private void setUp() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Below API 23 the field stays null, so isAvailable is false.
            systemManager = activity.getSystemService(android.hardware.fingerprint.FingerprintManager.class);
        }
        // Ready comes before the status, so the listener holds the manager when it learns whether
        // it can scan.
        listener.onFingerprintReady(this);
        listener.onFingerprintStatusChanged(isAvailable());
    }

    private boolean hasPermission() {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean isAvailable() {
        // The checks short-circuit in order, so the system manager is only queried when it exists
        // and permission is held.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && systemManager != null
                && hasPermission()
                && systemManager.isHardwareDetected()
                && systemManager.hasEnrolledFingerprints();
    }

    /**
     * Starts listening for a finger, unless no fingerprint is available or a scan is already in
     * progress. The result comes to the listener.
     */
    public void authenticate() {
        if (!isAvailable() || cancellationSignal != null) return;
        // A local copy lets each callback check that its scan is still the current one; a late
        // callback from a cancelled scan then cannot clear a newer scan's signal.
        final CancellationSignal signal = new CancellationSignal();
        cancellationSignal = signal;
        // No crypto object, flags 0 and a null handler, so the callbacks arrive on the main
        // thread, as FingerprintListener requires.
        systemManager.authenticate(null, signal, 0, new android.hardware.fingerprint.FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(android.hardware.fingerprint.FingerprintManager.AuthenticationResult result) {
                // The scan is over, so a new authenticate may start.
                if (cancellationSignal == signal) cancellationSignal = null;
                listener.onFingerprintAuthenticated(FingerprintManager.this);
            }

            @Override
            public void onAuthenticationFailed() {
                // The scan keeps running and its signal stays set, so the user can try again
                // without calling authenticate.
                listener.onFingerprintError(FingerprintManager.this, FingerprintError.FINGERPRINT_NOT_RECOGNIZED, null);
            }

            @Override
            public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                // String.valueOf turns a null help text into "null" instead of throwing.
                listener.onFingerprintError(FingerprintManager.this, FingerprintError.HELP_ERROR, new Exception(String.valueOf(helpString)));
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                // Every error ends the scan, so the signal is cleared even when the error is not
                // reported.
                if (cancellationSignal == signal) cancellationSignal = null;
                // A scan stopped by release() is not an error.
                if (errorCode != android.hardware.fingerprint.FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
                    listener.onFingerprintError(FingerprintManager.this, FingerprintError.AUTHENTICATION_ERROR, new Exception(String.valueOf(errString)));
                }
            }
        }, null);
    }
}
