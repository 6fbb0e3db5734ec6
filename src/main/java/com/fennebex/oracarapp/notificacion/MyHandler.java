/*
 * Logs each new device token and turns every incoming push message into a high-importance system
 * notification. onMessageReceived chooses a fixed title and a body, then showNotification
 * registers the "default" channel through createChannel and posts to it. Tapping the notification
 * opens its target through a PendingIntent, and the notification then dismisses itself. Every post
 * uses the same id, so a new message replaces the notification still on screen.
 */
package com.fennebex.oracarapp.notificacion;

import static android.content.ContentValues.TAG;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.fennebex.oracarapp.R;
import com.fennebex.oracarapp.activitys.LoginActivity;
import com.fennebex.oracarapp.util.PermissionHtmlHelper;

/**
 * Receives push messages (and logs new tokens). Every message whose getData() is not null becomes one notification that opens
 * LoginActivity.
 */
public class MyHandler extends FirebaseMessagingService {

    /**
     * Single id passed to notify; reusing it is why each message replaces the previous
     * notification instead of stacking.
     */
    private final int notificationId = 1;

    /**
     * Se llama cuando Firebase genera un token nuevo para el dispositivo.
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // Imprimimos el token en el Logcat para depuración
        Log.d(TAG, token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData() != null) {
            Log.e(TAG, "Message data payload: " + remoteMessage.getData());

            String title = "ORACAR";
            // Body used when the message has no notification part at all, as with data-only
            // messages.
            String body = getString(R.string.new_notifications);

            // The body falls back in two steps: the string resource when getNotification() is null, and a
            // fixed Spanish text when it exists but its body is null.
            if(remoteMessage.getNotification() != null) {
                if(remoteMessage.getNotification().getBody() != null) {
                    body = remoteMessage.getNotification().getBody();
                } else body = "Tiene nuevas notificaciones de ORACAR";
            }

            Context context = getApplicationContext();

            showNotification(context, title, body);

        }
    }

    private int getNotificationIcon() {
        int icon = R.drawable.ic_notification;
        return icon;
    }

    /**
     * Registers the "default" channel with high importance, lights and vibration. The builder in
     * showNotification must use the same id string. Calling this again for an existing channel
     * keeps the importance the system already stored.
     */
    public void createChannel(Context context, NotificationManager notificationManager) {
        String name = "Oracar";
        int importance = NotificationManager.IMPORTANCE_HIGH;

        // Channels exist only from API 26; before that, sound and lights come from the builder
        // settings.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            return;

        NotificationChannel mChannel = new NotificationChannel("default", name, importance);

        mChannel.enableLights(true);

        mChannel.enableVibration(true);

        mChannel.setDescription(name);

        notificationManager.createNotificationChannel(mChannel);
    }

    private void showNotification(Context context, String title, String body) {

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }

        Intent intent = new Intent(context, LoginActivity.class);

        // The request code 0 and the plain intent are the same for every message, so the system
        // treats them all as one PendingIntent.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, intent, PermissionHtmlHelper.pendingIntentFlags(0));

        // The channel must exist before notify, or on API 26 and later the notification is not
        // shown.
        createChannel(context, notificationManager);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "default");

        int SmallIcon = getNotificationIcon();

        // BigTextStyle shows the whole body when expanded, while setContentText supplies the
        // collapsed single line.
        mBuilder.setSmallIcon(SmallIcon)
                .setContentTitle(title)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                .setAutoCancel(true)
                .setContentText(body);

        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);


        // Lights go on for 1000 ms and off for 1000 ms; on API 26 and later the channel settings
        // override these and the sound.
        mBuilder.setSound(alarmSound)
                .setLights(context.getResources().getColor(R.color.colorPrimary), 1000, 1000);

        mBuilder.setContentIntent(resultPendingIntent);

        notificationManager.notify(notificationId, mBuilder.build());
    }
}
