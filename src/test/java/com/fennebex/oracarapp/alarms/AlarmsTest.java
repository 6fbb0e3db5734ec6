/*
 * Checks the parking alarms end to end. TestHost.parked seeds running parkings on the stub server,
 * and login makes the app download them and schedule alarms through AlarmManager, which
 * Robolectric's shadow exposes. fireFirstAlarm plays Android's part: it fires the earliest alarm
 * and builds AparcamientosAlarmasService from the intent that alarm started. notificationView then
 * inflates the service's single notification, and tap presses its buttons. Every MediaPlayer the
 * app creates is collected through a create listener, so sound, vibration and the notification can
 * be checked. The settings screens save the ringtone and notification choices before login.
 */
package com.fennebex.oracarapp.alarms;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;

import com.fennebex.oracarapp.AppRunner;
import com.fennebex.oracarapp.R;
import com.fennebex.oracarapp.TestHost;
import com.fennebex.oracarapp.activitys.AparcamientosActivity;
import com.fennebex.oracarapp.activitys.ConfiguracionAparcamientoActivity;
import com.fennebex.oracarapp.activitys.NotificacionesActivity;
import com.fennebex.oracarapp.activitys.PrincipalActivity;
import com.fennebex.oracarapp.services.AparcamientosAlarmasService;
import com.fennebex.oracarapp.util.AppHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import stubs.server.Model;
import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Parking expiry alarms: scheduled by the app after it downloads the running parkings, fired by
 * AlarmManager into AparcamientosAlarmasService, with sound, vibration and a notification.
 */
@RunWith(AppRunner.class)
public class AlarmsTest {
    private StubServer server;
    private Application app;
    /**
     * Shadow of the app's AlarmManager; it lists scheduled alarms and fires them on demand, with
     * no real waiting.
     */
    private ShadowAlarmManager alarms;

    @Before
    public void start() {
        server = TestHost.start();
        app = RuntimeEnvironment.getApplication();
        alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // The seed's server message would open its own screen first and hold the sync back.
        server.state().mensajes.clear();
    }

    @Test
    public void alarmsComeBeforeEachEndOfParkingsWithAlarmAndStaySilentWhenSwitchedOff() {
        Model.Operacion soon = TestHost.parked(23, 1, 1, 1, 11, true);  // 30 min, ends in 7: its 10-minute alarm is past
        Model.Operacion later = TestHost.parked(0, 2, 1, 2, 21, true);  // 60 min
        TestHost.parked(0, 3, 1, 1, 11, false);                         // parked without alarm
        Intent parkings = TestHost.waitForStart(TestHost.login("600111222", "Clave1234"));

        // The parking that ends in 7 minutes keeps only its 300 s and 10 s alarms. The 60-minute
        // one gets 600, 300 and 10 s before its end, and the parking without alarm adds none. That
        // is five times in ascending order, matching the sorted list.
        assertEquals(times(soon, 300, 10, later, 600, 300, 10), alarmTimes());
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Each alarm's PendingIntent starts the service as a foreground service.
            assertTrue(shadowOf(alarm.operation).isForegroundService());
            assertEquals(AparcamientosAlarmasService.class.getName(),
                    shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        }

        // The first parking is finished from another device; the parkings screen syncs again.
        server.state().finalizar(1, soon.id);
        // Built from the intent the login started, the parkings screen fetches the parkings again;
        // the finished one's alarms are dropped and the other's remain.
        Robolectric.buildActivity(AparcamientosActivity.class, parkings).setup();
        TestHost.until(() -> times(later, 600, 300, 10).equals(alarmTimes()));

        // Notifications switched off in the settings: an alarm that fires neither sounds nor shows.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        NotificacionesActivity settings = Robolectric.buildActivity(NotificacionesActivity.class).setup().get();
        // The switch is clicked, not set, so it flips from its stored state; the checks below show
        // that state was on.
        settings.findViewById(R.id.notificationSwitch).performClick();
        settings.findViewById(R.id.saveRow).performClick();
        fireFirstAlarm();
        // The fired alarm posts no notification and does not vibrate, because notifications are
        // now off.
        assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
        assertFalse(shadowOf(app.getSystemService(Vibrator.class)).isVibrating());
    }

    @Test
    public void anAlarmSoundsTheChosenRingtoneUntilItIsPostponed() {
        TestHost.parked(23, 1, 1, 1, 11, true);
        List<MediaPlayer> players = new ArrayList<>();
        // Records every player the app creates, so after players.clear() index 0 is the alarm's
        // own player.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Gives every source a 1000 ms duration, so the shadow players accept whatever source the
        // app sets.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The user allows exact alarms and picks a ringtone in the notification settings.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        Uri tone = Uri.parse("content://media/internal/audio/media/7");
        NotificacionesActivity settings = Robolectric.buildActivity(NotificacionesActivity.class).setup().get();
        settings.findViewById(R.id.ringtoneRow).performClick();
        // Hands the ringtone picker's result back to the settings screen as if the user had chosen
        // tone.
        shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
        settings.findViewById(R.id.saveRow).performClick();
        TestHost.login("600111222", "Clave1234");
        // The alarms are scheduled only after the app has synced the parkings following login.
        TestHost.until(() -> !alarms.getScheduledAlarms().isEmpty());

        // Drops any players made before the alarm, so index 0 is the one the alarm started.
        players.clear();
        ServiceController<AparcamientosAlarmasService> service = fireFirstAlarm();
        TestHost.until(() -> !shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
        View alarm = notificationView();
        assertEquals("1234BCD", text(alarm, R.id.textView4));
        // The countdown is under eight minutes, since the parking ends about seven minutes after
        // it is seeded.
        assertTrue(text(alarm, R.id.textCentral).matches("00:0[0-7]:\\d\\d"));
        assertEquals(DataSource.toDataSource(app, tone), shadowOf(players.get(0)).getDataSource());
        assertTrue(players.get(0).isPlaying());
        Vibrator vibrator = app.getSystemService(Vibrator.class);
        assertTrue(shadowOf(vibrator).isVibrating());

        // "Posponer" silences it.
        assertEquals(app.getString(R.string.notif_posponer), text(alarm, R.id.button1));
        // The button's intent goes back to the same service as a second start command, start id 2.
        service.withIntent(tap(alarm, R.id.button1)).startCommand(0, 2);
        // END means the player was released, not just paused.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        assertFalse(shadowOf(vibrator).isVibrating());
        assertEquals(app.getString(R.string.notif_pospuesta), text(notificationView(), R.id.textCentral));
    }

    @Test
    public void withNoRingtoneTheAlarmToneSoundsAndARingtoneThatIsGoneGivesWayToTheNextSound() {
        TestHost.parked(0, 1, 1, 1, 12, true);  // 60 min: alarms 10 min, 5 min and 10 s before its end
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        TestHost.login("600111222", "Clave1234");
        // A 60-minute parking has all three alarm times still ahead.
        TestHost.until(() -> alarms.getScheduledAlarms().size() == 3);

        // No ringtone chosen: the device's alarm sound.
        DataSource alarmTone = DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
        players.clear();
        fireFirstAlarm();
        TestHost.until(() -> players.get(0).isPlaying());
        assertEquals(alarmTone, shadowOf(players.get(0)).getDataSource());

        // The chosen ringtone has since been deleted: that alarm's player is freed, and the next
        // alarm sounds the next sound in order, the device's alarm sound.
        Uri gone = Uri.parse("content://media/internal/audio/media/9");
        // Saved straight into the app's settings, without going through the settings screen.
        AppHelper.saveRingtoneAlarm(app, gone.toString());
        // Setting this source on a shadow player throws IOException, as a deleted file would.
        ShadowMediaPlayer.addException(DataSource.toDataSource(app, gone), new IOException("no such file"));
        fireFirstAlarm();
        // The second player is the one the missing ringtone broke; it is released.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(1)).getState());
        fireFirstAlarm();
        TestHost.until(() -> players.get(2).isPlaying());
        // The third player takes the device's alarm sound, the next sound after the ringtone.
        assertEquals(alarmTone, shadowOf(players.get(2)).getDataSource());
    }

    @Test
    public void pickingNoSoundSavesNoRingtone() {
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        AppHelper.saveRingtoneAlarm(app, "content://media/internal/audio/media/7");
        NotificacionesActivity settings = Robolectric.buildActivity(NotificacionesActivity.class).setup().get();
        settings.findViewById(R.id.ringtoneRow).performClick();
        // An OK result with no picked URI stands for "no sound".
        shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        assertEquals(app.getString(R.string.notification_ringtone_none), text(settings.getWindow().getDecorView(), R.id.ringtoneNameText));
        settings.findViewById(R.id.saveRow).performClick();
        // Saving then clears the ringtone stored earlier instead of keeping it.
        assertNull(AppHelper.getAlarmRingtone(app));
    }

    @Test
    public void cancellingTheAlarmLeavesTheParkingNotificationToExtendOrFinish() {
        Model.Operacion parking = TestHost.parked(23, 1, 1, 1, 11, true);
        // The main screen of the login goes on to the parkings by itself first.
        TestHost.waitForStart(TestHost.login("600111222", "Clave1234"));
        // The main screen goes on to the parkings by itself, and the service is started from the
        // parking's alarm.
        ServiceController<AparcamientosAlarmasService> service = fireFirstAlarm();

        // "Cancelar alarma": silence, no more alarms for it, and the notification becomes the
        // parking's own with its time left.
        service.withIntent(tap(notificationView(), R.id.button2)).startCommand(0, 2);
        assertFalse(shadowOf(app.getSystemService(Vibrator.class)).isVibrating());
        // Cancelling drops every alarm left for this parking, and it was the only parking with
        // alarms.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        View view = notificationView();
        // The parking's own countdown replaces the alarm text, still under eight minutes.
        assertTrue(text(view, R.id.textCentral).matches("00:0[0-7]:\\d\\d"));
        assertEquals(app.getString(R.string.notif_prorrogar), text(view, R.id.button1));
        assertEquals(app.getString(R.string.notif_finalizar), text(view, R.id.button2));

        // "Prorrogar" opens the extension of this parking.
        Activity parkings = parkingsFor(tap(view, R.id.button1), "PRORROGAR_APARCAMIENTO");
        Intent extension = TestHost.waitForStart(parkings);
        assertEquals(ConfiguracionAparcamientoActivity.class.getName(), extension.getComponent().getClassName());
        // The extension screen gets the id of this very parking; -1 would mean no id was passed.
        assertEquals(parking.id, extension.getLongExtra(config.AppSettings.KEY_PARKING_ID, -1));

        // "Finalizar" asks to finish it, and it is finished.
        parkingsFor(tap(notificationView(), R.id.button2), "FINALIZAR_APARCAMIENTO");
        // Confirming the dialog sends the finish request to the server.
        TestHost.answer(null, DialogInterface.BUTTON_POSITIVE);
        // Polled until the server holds no active parkings for user 1.
        TestHost.until(() -> server.state().activas(1).isEmpty());
        // Its notification goes with its countdown, and with none left the service is stopped.
        TestHost.until(() -> shadowOf(service.get()).isStoppedBySelf());
        assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
        // The stop is also recorded on the application, so the service really ended rather than
        // just dropping its notification.
        assertEquals(AparcamientosAlarmasService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    /** The parking's end minus each number of seconds, then the next parking's and so on. */
    private static List<Long> times(Object... parkingsAndSeconds) {
        // Returns the expected trigger times in milliseconds. Each parking sets the end time, and
        // each number after it is subtracted as seconds from that end. For a parking ending at t,
        // passing 600 and 10 gives t - 600000 and t - 10000. The end time starts at 0, so seconds
        // placed before any parking count back from 0.
        List<Long> out = new ArrayList<>();
        long end = 0;
        for (Object o : parkingsAndSeconds) {
            if (o instanceof Model.Operacion) {
                // fechaFin is parsed in the device's default zone to get epoch milliseconds.
                end = LocalDateTime.parse(((Model.Operacion) o).fechaFin, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))
                        .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
            } else {
                out.add(end - 1000L * (Integer) o);
            }
        }
        return out;
    }

    private List<Long> alarmTimes() {
        List<Long> out = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) out.add(alarm.getTriggerAtMs());
        // Sorted so the comparison does not depend on the order AlarmManager keeps alarms in.
        out.sort(null);
        return out;
    }

    /** Fires the earliest alarm and starts the service it names, as Android does. */
    private ServiceController<AparcamientosAlarmasService> fireFirstAlarm() {
        // Finds the smallest trigger time instead of trusting list order; on a tie the strict
        // less-than keeps the one listed first.
        ShadowAlarmManager.ScheduledAlarm first = alarms.getScheduledAlarms().get(0);
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (alarm.getTriggerAtMs() < first.getTriggerAtMs()) first = alarm;
        }
        // Firing sends the alarm's PendingIntent, which Robolectric records as a started service.
        alarms.fireAlarm(first);
        // The service is built from the intent the alarm started; startCommand(0, 1) is its first
        // start, and later button taps use id 2.
        return Robolectric.buildService(AparcamientosAlarmasService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
    }

    private View notificationView() {
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // Exactly one notification is required, so the view read below is unambiguous.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        // Inflates the notification's RemoteViews into real views, so their texts can be read and
        // their buttons clicked.
        return shadowOf(manager).getAllNotifications().get(0).contentView.apply(app, null);
    }

    /** Taps a notification button and returns the intent it sent. */
    private Intent tap(View notification, int button) {
        // A hidden button fails here, so each tap also checks that the button was offered.
        assertEquals(View.VISIBLE, notification.findViewById(button).getVisibility());
        notification.findViewById(button).performClick();
        // Reading the next started service consumes it. Buttons handled by the service return that
        // intent; buttons that open a screen return the started activity instead.
        Intent service = shadowOf(app).getNextStartedService();
        return service != null ? service : shadowOf(app).getNextStartedActivity();
    }

    /** The main screen opened with the action, which hands it on to the parkings screen. */
    private Activity parkingsFor(Intent intent, String action) {
        assertEquals(action, intent.getAction());
        // The main screen is built from the button's intent and must pass the same action on to
        // the parkings screen.
        PrincipalActivity main = Robolectric.buildActivity(PrincipalActivity.class, intent).setup().get();
        Intent parkings = TestHost.waitForStart(main);
        assertEquals(action, parkings.getAction());
        return Robolectric.buildActivity(AparcamientosActivity.class, parkings).setup().get();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
