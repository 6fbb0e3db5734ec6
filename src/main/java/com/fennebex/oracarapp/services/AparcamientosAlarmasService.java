/*
 * Drives one parking's alarm notification from intents. onStartCommand decodes the alarm or the
 * action and goes to the foreground at once. It then does one of three things: starts the sound
 * with a per-second countdown, turns the notification into the parking's countdown after a cancel,
 * or leaves a snoozed notification and stops. showTimeLeft reschedules itself through the single
 * main-thread handler, and every stop path clears that handler so no old countdown keeps
 * redrawing.
 */
package com.fennebex.oracarapp.services;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.fennebex.oracarapp.objetos.Alarma;
import com.fennebex.oracarapp.repository.AlarmController;
import com.fennebex.oracarapp.repository.AlarmJson;
import com.fennebex.oracarapp.repository.AlarmScheduler;
import com.fennebex.oracarapp.repository.ParkingCache;
import com.fennebex.oracarapp.repository.ParkingNotificationHelper;
import com.fennebex.oracarapp.util.AppHelper;
import com.fennebex.utilidadesandroidwear.objetos.Operacion;

import config.DateFormats;

/**
 * Runs the parking expiry alarms that AlarmScheduler schedules, and the actions of their
 * notification.
 */
public class AparcamientosAlarmasService extends Service {
    /**
     * Lets other code clear all alarms without an instance of the service.
     */
    public static final ParkingAlarmCompanion companion = new ParkingAlarmCompanion();

    /**
     * removeCallbacksAndMessages(null) on this handler drops every pending redraw, so at most one
     * countdown runs at a time.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The intent that starts this service for one alarm, given as the JSON AlarmScheduler stores.
     */
    public static Intent switchToAlarmService(Context context, String alarmJson) {
        // The extra key must stay "alarma", the key onStartCommand reads.
        return new Intent(context, AparcamientosAlarmasService.class).putExtra("alarma", alarmJson);
    }

    /**
     * Intent extra "alarma": shows the alarm notification with the time left and sounds the alarm,
     * unless notifications are switched off in the settings.
     * Action POSPONER_ALARMA (extra operacionId): silences it and leaves the notification as
     * snoozed. Action CANCELAR_ALARMAS: silences it, cancels that parking's alarms and turns the
     * notification into the parking's own (time left, extend and finish) until the parking ends.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent gives no action and no alarm, and below, an id of -1.
        String action = intent == null ? null : intent.getAction();
        String alarmJson = intent == null ? null : intent.getStringExtra("alarma");
        Alarma alarma = alarmJson == null ? null : AlarmJson.INSTANCE.getGson().fromJson(alarmJson, Alarma.class);
        // The alarm's own parking id comes first, then the operacionId extra, then -1. A
        // POSPONER_ALARMA intent with operacionId 42 gives 42.
        long operacionId = alarma != null ? alarma.getIdAparcamiento() : intent == null ? -1 : intent.getLongExtra("operacionId", -1);
        // The id is cut to int and used as the notification id, matching the one ParkingRequests
        // cancels.
        int notificationId = (int) operacionId;

        // Started as a foreground service, so it goes to the foreground before anything else.
        NotificationManager notificationManager = ParkingNotificationHelper.INSTANCE.getNotificationManager(this);
        ParkingNotificationHelper.INSTANCE.ensureNotificationChannel(notificationManager);
        startForeground(notificationId, ParkingNotificationHelper.INSTANCE.buildNotificationBuilder(this, null).build());
        // Only alarms obey the setting; action intents carry no "alarma" and go on.
        if (alarma != null && !AppHelper.areNotificationsEnabled(this)) {
            // Switched off in the notification settings: the alarm neither sounds nor shows.
            stopForeground(STOP_FOREGROUND_REMOVE);
            stopSelf();
            return START_NOT_STICKY;
        }

        Operacion operacion = ParkingCache.findParking(this, operacionId);
        if ("CANCELAR_ALARMAS".equals(action)) {
            stopAlarm();
            // Alarms are cancelled before the missing parking is handled, so they are cancelled
            // even when the parking is no longer cached.
            AlarmScheduler.cancelAlarms(this, operacionId, false);
            if (operacion == null) {
                stopForeground(STOP_FOREGROUND_REMOVE);
                notificationManager.cancel(notificationId);
                stopSelf();
                return START_NOT_STICKY;
            }
        }

        // The plate comes from the alarm, else from the cached parking, else it is an empty
        // string.
        String matricula = alarma != null ? alarma.getMatricula() : operacion != null ? operacion.getMatricula() : "";
        ParkingNotificationHelper.ParkingAlarmNotificationHolder holder =
                ParkingNotificationHelper.showAlarmNotification(this, operacionId, notificationId);
        if ("CANCELAR_ALARMAS".equals(action) && holder != null) {
            // operacion is non-null here, since a missing one returned above, so fin needs no
            // alarm. The service stays in the foreground while this countdown runs.
            showTimeLeft(holder, operacionId, matricula, fin(operacion, null), false);
            return START_NOT_STICKY;
        }

        if (alarma == null || holder == null) {
            // POSPONER_ALARMA (also the notification's delete intent), or an alarm with no data.
            stopAlarm();
            if (holder != null) {
                holder.updateAlarmView(this, matricula, "", true);
            }
            // DETACH keeps the snoozed notification on screen after the service stops.
            stopForeground(STOP_FOREGROUND_DETACH);
            stopSelf();
            return START_NOT_STICKY;
        }

        showTimeLeft(holder, operacionId, matricula, fin(operacion, alarma), true);
        // The sound runs until stopAlarm is called, which happens on snooze, on cancel or when the
        // service is destroyed.
        AlarmController.startAlarm(this);
        return START_NOT_STICKY;
    }

    /** When the parking ends, or, if it is not in the cache, the alarm's own time. */
    private static long fin(Operacion operacion, Alarma alarma) {
        // fin is called with a null alarma only when operacion is non-null. getFechaFin is parsed
        // with DateFormats.getDateTimeFormat.
        return operacion != null
                ? DateFormats.getDateTimeFormat().parseLocalDateTime(operacion.getFechaFin()).toDateTime().getMillis()
                : alarma.getFechaAlarma();
    }

    /**
     * Redraws the notification with the time left until the parking ends, every second until it
     * reaches 00:00:00: the alarm's view while it sounds, else the parking's (extend and finish),
     * which goes away when the parking ends or is finished (it leaves the cache).
     */
    private void showTimeLeft(ParkingNotificationHelper.ParkingAlarmNotificationHolder holder, long operacionId, String matricula, long fin, boolean sounding) {
        handler.removeCallbacksAndMessages(null);
        // Integer division truncates, and Math.max shows a past end as 00:00:00. With 3725 seconds
        // left the text is 01:02:05: 3725/3600 = 1, 3725/60 % 60 = 2 and 3725 % 60 = 5.
        long segundos = Math.max(0, (fin - System.currentTimeMillis()) / 1000);
        String left = String.format("%02d:%02d:%02d", segundos / 3600, (segundos / 60) % 60, segundos % 60);
        if (sounding) {
            holder.updateAlarmView(this, matricula, left, false);
        } else {
            holder.updateParkingView(this, matricula, left, holder.getTextColorDefault(), true);
        }
        // The sounding view keeps ticking whatever the cache holds; the parking view stops once
        // the parking leaves the cache.
        if (segundos > 0 && (sounding || ParkingCache.hasParking(this, operacionId))) {
            handler.postDelayed(() -> showTimeLeft(holder, operacionId, matricula, fin, sounding), 1000);
        } else if (!sounding) {
            stopForeground(STOP_FOREGROUND_REMOVE);
            stopSelf();
        }
    }

    private void stopAlarm() {
        handler.removeCallbacksAndMessages(null);
        AlarmController.stopAlarm(this);
    }

    @Override
    public void onDestroy() {
        stopAlarm();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    public static final class ParkingAlarmCompanion {
        /**
         * Cancels every scheduled alarm and silences and stops a running one.
         */
        public void clearAlarms(Context context) {
            // Scheduled alarms are cancelled first, then the sound is stopped and the service
            // ended. Ending the service also clears its redraws through onDestroy.
            AlarmScheduler.cancelAllAlarms(context);
            AlarmController.stopAlarm(context);
            context.stopService(new Intent(context, AparcamientosAlarmasService.class));
        }
    }
}
