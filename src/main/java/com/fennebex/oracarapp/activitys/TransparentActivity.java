package com.fennebex.oracarapp.activitys;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.fennebex.oracarapp.R;

import api.ParkingRequests;

/**
 * Transparent activity that shows a message dialog taken from the intent extras.
 * 
 * Depending on the flags in the intent, it offers restarting the app,
 * exiting or continuing with the given parking.
 */
public class TransparentActivity extends AppCompatActivity {
    public static String EXTRA_MESSAGE = "MSG";
    public static String EXTRA_CLOSE = "CERRAR";
    public static String EXTRA_PARKING_ID = "APARC";
    public static String EXTRA_LAST = "ULTIMO";

    /**
     * Displays an alert dialog with the provided message.
     * Provides options to restart the app, exit or continue.
     */
    private void showMessageDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
            .setCancelable(false)
            .setTitle(R.string.lang_global_app_name)
            .setMessage(
                getIntent().getStringExtra(EXTRA_MESSAGE)
            );

        // When EXTRA_LAST is set, the dialog offers close and restart. Otherwise it offers
        // restart, cancel and continue.
        if(getIntent().getBooleanExtra(EXTRA_LAST, false)) {
            builder.setPositiveButton(
                R.string.lang_global_usuario_invalid_close,
                (dialog, which) -> dismissAndFinish(dialog)
            ).setNegativeButton(
                R.string.lang_global_restart_app,
                this::restartApp
            );
        } else {
            builder.setPositiveButton(
                R.string.lang_global_restart_app_gerund,
                this::openSplashScreen
            ).setNegativeButton(
                R.string.lang_global_cancel,
                this::closeOnNegative
            ).setNeutralButton(
                R.string.lang_global_continue,
                this::closeAndRunAction
            );
        }

        // These listeners do nothing, so closing the dialog alone does not finish the activity.
        // Only the close, cancel and continue buttons call finish.
        builder.setOnCancelListener(dialog -> {
            // Do nothing
        }).setOnDismissListener(dialog -> {
            // Do nothing
        }).show();
    }

    /**
     * Callback for the neutral button. Requests the parking from the intent with a deferred action and finishes this activity.
     */
    private void closeAndRunAction(DialogInterface dialog, int which) {
        dialog.dismiss();

        // The parking request is started before this activity finishes.
        runWithParkingId(this::runDeferredAction);

        finish();
    }

    /**
     * Callback for the negative button. Dismisses the dialog and closes the activity.
     */
    private void closeOnNegative(DialogInterface dialog, int which) {
        this.dismissAndFinish(dialog);
    }

    /**
     * Callback for "Restart" button. Redirects to the SplashActivity.
     */
    private void openSplashScreen(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The splash is started without finishing this activity.
        startActivity(new Intent(this, SplashActivity.class));
    }

    /**
     * Callback for the restart button when it was the last message.
     */
    private void restartApp(DialogInterface dialog, int which) {
        // The restart on the last message behaves the same as the restart in the other layout.
        openSplashScreen(dialog, which);
    }

    /**
     * Requests the parking with the ID from the intent and passes the given callback.
     */
    private void runWithParkingId(Runnable callback) {
        // If the intent has no parking ID, -1 is passed.
        ParkingRequests.requestParking(this, getIntent().getLongExtra(EXTRA_PARKING_ID, -1), callback, null);
    }

    /**
     * Deferred action passed to the parking request.
     */
    private void runDeferredAction() {
        ParkingRequests.fetchParkings(
            this,
            null,
            null
        );
    }

    /**
     * Dismisses the dialog and closes the activity.
     */
    private void dismissAndFinish(DialogInterface dialog) {
        dialog.dismiss();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Show activity invisibly
        setContentView(R.layout.activity_transparent);

        // When the close flag is set, the activity closes at once without showing any dialog.
        if(getIntent().getBooleanExtra(EXTRA_CLOSE, false)) {
            onBackPressed();
        } else {
            showMessageDialog();
        }
    }
}
