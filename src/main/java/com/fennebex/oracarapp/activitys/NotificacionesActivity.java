/*
 * Lets the user pick an alarm ringtone and turn notifications on or off, then saves both choices
 * through AppHelper. The views are looked up in findViews, given listeners in setListeners, and
 * filled in by initBase from the stored settings. The picked ringtone is held in ringtoneUri until
 * the save row is tapped. The switch can only be on when the stored setting is on and
 * AlarmScheduler also reports exact-alarm permission. Back navigation restarts the task on the
 * parking or main screen.
 */
package com.fennebex.oracarapp.activitys;

import android.app.Activity;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.fennebex.oracarapp.R;
import com.fennebex.oracarapp.activitys.base.BaseActivity;
import com.fennebex.oracarapp.repository.AlarmScheduler;
import com.fennebex.oracarapp.repository.ParkingCache;
import com.fennebex.oracarapp.util.AppHelper;

public class NotificacionesActivity extends BaseActivity {
    private TextView ringtoneNameText;
    private Switch notificationSwitch;
    private LinearLayout switchRow;
    private LinearLayout ringtoneRow;
    private LinearLayout saveRow;
    /**
     * Ringtone URI waiting to be saved, or null for no ringtone; only applyRingtone sets it, and
     * saveSettings stores it.
     */
    private String ringtoneUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.notificaciones);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void initBase() {
        // Uses ringtoneNameText and notificationSwitch, so findViews must have run before this.
        super.initBase();

        // Initial state
        applyRingtone(AppHelper.getAlarmRingtone(this));
        refreshSwitch();
    }

    @Override
    public void setListeners() {
        super.setListeners();

        ringtoneRow.setOnClickListener(this::pickRingtone);
        switchRow.setOnClickListener(this::onSwitchRowClick);
        saveRow.setOnClickListener(this::saveSettings);
    }

    @Override
    public void findViews() {
        super.findViews();

        ringtoneRow = findViewById(R.id.ringtoneRow);
        ringtoneNameText = findViewById(R.id.ringtoneNameText);
        switchRow = findViewById(R.id.switchRow);
        notificationSwitch = findViewById(R.id.notificationSwitch);
        saveRow = findViewById(R.id.saveRow);
    }

    private void openParkingScreen() {
        Intent intent = new Intent(this, AparcamientosActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void openMainScreen() {
        Intent intent = new Intent(this, PrincipalActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * A null URI shows the "none" label and clears ringtoneUri, so saving then stores no ringtone.
     */
    private void applyRingtone(String uriString) {
        if (uriString == null) {
            ringtoneNameText.setText(R.string.notification_ringtone_none);
            ringtoneUri = null;
            return;
        }

        // Gets the ringtone title from RingtoneManager for the label, and keeps the original
        // string rather than the parsed Uri, since that is the form saveRingtoneAlarm receives.
        Uri uri = Uri.parse(uriString);
        Ringtone ringtone = RingtoneManager.getRingtone(this, uri);
        String title = ringtone.getTitle(this);
        ringtoneUri = uriString;
        ringtoneNameText.setText(title);
    }

    private void refreshSwitch() {
        boolean enabledInSettings = AppHelper.areNotificationsEnabled(this);

        // Both conditions are needed: if the stored setting is on but the permission was revoked,
        // the switch shows off.
        boolean notificationsEnabled = enabledInSettings && AlarmScheduler.hasExactAlarmPermission(this);

        notificationSwitch.setChecked(notificationsEnabled);
    }

    // --------------------------------------------------------
    // Listeners
    // --------------------------------------------------------

    private void pickRingtone(View v) {

        // Request code 1000 must match the check in onActivityResult, or the picked ringtone is
        // never applied.
        AppHelper.openRingtonePicker(
                /* activity */      this,
                /* requestCode */   1000,
                /* defaultRingtone */ RingtoneManager.getDefaultUri(
                        RingtoneManager.TYPE_NOTIFICATION
                )
        );
    }

    private void onSwitchRowClick(View v) {
        // Re-reads the stored state instead of flipping the switch, so tapping the row shows what
        // is saved plus the current permission.
        refreshSwitch();
    }

    private void saveSettings(View v) {

        boolean switchOn     = notificationSwitch.isChecked();

        // Stay on this screen while the permission is still pending
        if (switchOn && AlarmScheduler.ensureExactAlarmPermission(this)) {
            return;
        }

        // Permission is checked again here, so a switch left on without exact-alarm permission is
        // stored as disabled.
        AppHelper.setNotificationsEnabled(this, switchOn && AlarmScheduler.hasExactAlarmPermission(this));
        AppHelper.saveRingtoneAlarm(this, ringtoneUri);

        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes and cancelled picks are ignored; a null picked URI (the "silent"
        // choice) is shown as "none".
        if (resultCode == Activity.RESULT_OK && requestCode == 1000) {
            Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);

            applyRingtone(uri == null ? null : uri.toString());
        }
    }

    @Override
    public void onBackPressed() {
        // While the drawer is open no screen is launched; only the system handler runs.
        if (!getDrawerOpen()) {

            // Return to the parked vehicle screen if there is one,
            // otherwise go to the main screen
            if (ParkingCache.hasAnyParking(this)) {
                openParkingScreen();
            } else {
                openMainScreen();
            }
        }

        // Always call the system handler as well
        super.onBackPressed();
    }
}
