/*
 * Keeps the CPU awake with a partial wake lock while a short background task runs, and the service
 * stops itself when that task is done. Both start callbacks lead to startBackgroundCheck. It takes
 * a fresh lock and stops at once when background data is off. Otherwise it runs
 * BackgroundTimeTask, whose onPostExecute calls stopSelf on the main thread. onDestroy then
 * releases the lock, so the wakeLock field links the start of each run to its end.
 */
package com.fennebex.oracarapp.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.format.Time;

public class NotificationService extends Service
{
    private PowerManager.WakeLock wakeLock;

    private void startBackgroundCheck(Intent intent)
    {
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

        // A second start replaces the lock, so the one it held is released first.
        if (wakeLock != null && wakeLock.isHeld()) wakeLock.release();
        // A partial lock keeps the CPU running even with the screen off; it stays held until the
        // second release point in onDestroy.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "NotificationService");
        wakeLock.acquire();

        // Stop if the background data setting is deactivated
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // With background data off, the service stops before any task starts, and onDestroy still
        // runs to release the lock just taken.
        if (!connectivityManager.getBackgroundDataSetting())
        {
            NotificationService.this.stopSelf();
            return; // nothing else to do...
        }

        // Start the background task...
        new BackgroundTimeTask(getApplicationContext()).execute();
    }

    private class BackgroundTimeTask extends AsyncTask<Void, Void, Void>
    {
        private Context context;

        BackgroundTimeTask(Context context)
        {
            this.context = context;
        }

        /**
         * Reads the current time and formats it, but the formatted string is discarded and null is
         * returned, so the task produces no result.
         */
        protected Void runTimeTask(Void... params)
        {
            Time now = new Time();
            now.setToNow();
            now.format("HH:mm:ss");
            return null;
        }

        protected void finishService(Void result)
        {
            // When is completed then stop this service
            NotificationService.this.stopSelf();
        }

        /**
         * Runs on the AsyncTask worker thread, off the main thread.
         */
        protected Void doInBackground(Void... params)
        {
            return runTimeTask(params);
        }

        /**
         * Runs on the main thread only after doInBackground returns, so the service stops only
         * once the time task has finished.
         */
        @Override
        protected void onPostExecute(Void result) {finishService(result);}
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // Returning null means no client can bind; the service is used only through start
        // requests.
        return null;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        wakeLock.release();
    }

    @Override
    public void onStart(Intent intent, int startId) {startBackgroundCheck(intent);}

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        startBackgroundCheck(intent);
        // START_NOT_STICKY tells the system not to recreate the service if its process is killed,
        // until something starts it again.
        return Service.START_NOT_STICKY;
    }
}
