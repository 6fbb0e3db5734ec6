/*
 * Feeds a push message straight into the app's FCM handler service, then checks that the
 * notification it posts shows the message body and that tapping it opens the login screen.
 */
package com.fennebex.oracarapp.alarms;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Bundle;

import com.fennebex.oracarapp.AppRunner;
import com.fennebex.oracarapp.TestHost;
import com.fennebex.oracarapp.activitys.LoginActivity;
import com.fennebex.oracarapp.notificacion.MyHandler;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppRunner.class)
public class PushTest {
    @Test
    public void aPushMessageShowsANotificationThatOpensTheLogin() throws Exception {
        // The server is started so the app is set up as in the other tests, though this test never
        // reads it.
        TestHost.start();
        Application app = RuntimeEnvironment.getApplication();
        // A message to the user's topic, with a notification body, as FCM hands it over.
        Bundle message = new Bundle();
        // The topic-style sender, the form in which FCM delivers topic messages.
        message.putString("from", "/topics/usuario-1");
        // The gcm.n.* keys are the form in which FCM carries a notification payload inside the
        // message bundle.
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.body", "Tu aparcamiento termina pronto");
        // onMessageReceived is called directly as FCM would call it, with no network involved.
        Robolectric.buildService(MyHandler.class).create().get().onMessageReceived(new RemoteMessage(message));

        // The first posted notification is taken to be the one for this message.
        Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("Tu aparcamiento termina pronto", shown.extras.getString(Notification.EXTRA_TEXT));
        // Sending the content intent makes Robolectric record the activity it starts.
        shown.contentIntent.send();
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
