package com.fennebex.oracarapp.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.fennebex.oracarapp.repository.AlarmScheduler;

/**
 * Runs the parking expiry alarms that AlarmScheduler schedules, and the actions of their
 * notification.
 */
public class AparcamientosAlarmasService extends Service {
    public static final ParkingAlarmCompanion companion = new ParkingAlarmCompanion();

    /**
     * The intent that starts this service for one alarm, given as the JSON AlarmScheduler stores.
     */
    public static Intent switchToAlarmService(Context context, String alarmJson) {
        return new Intent(context, AparcamientosAlarmasService.class).putExtra("alarma", alarmJson);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static final class ParkingAlarmCompanion {
        /**
         * Cancels every scheduled alarm.
         */
        public void clearAlarms(Context context) {
            AlarmScheduler.cancelAllAlarms(context);
        }
    }
}
