/*
 * Builds and refreshes the ongoing notification shown for a parking operation and its alarm, with
 * buttons that send actions back to the app. showAlarmNotification gets the NotificationManager,
 * makes sure the "Oracar" channel exists, posts a plain notification whose delete intent is the
 * postpone-alarm action, and returns a ParkingAlarmNotificationHolder. The caller then calls
 * updateAlarmView or updateParkingView on that holder for each refresh. Each such call inflates a
 * fresh layout, fills in texts, colours and button intents, and posts again under the same
 * notificationId. Button labels are read lazily from the application resources and shared by all
 * holders, while each holder caches its own colours.
 */
package com.fennebex.oracarapp.repository;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.fennebex.oracarapp.R;
import com.fennebex.oracarapp.activitys.PrincipalActivity;
import com.fennebex.oracarapp.app.OracarAndroid;
import com.fennebex.oracarapp.services.AparcamientosAlarmasService;
import com.fennebex.oracarapp.util.PermissionHtmlHelper;

/**
 * Centraliza la construcción de las notificaciones relativas a los aparcamientos.
 * <p>
 * Este objeto agrupa los recursos visuales y {@link PendingIntent}s necesarios para
 * cancelar alarmas, pospuestas o manejar el estado del aparcamiento directamente
 * desde la barra de notificaciones.
 */
public final class ParkingNotificationHelper {

    /**
     * Single shared instance; the static entry points and the holder reach the private label
     * getters and intent builders through it.
     */
    public static final ParkingNotificationHelper INSTANCE = new ParkingNotificationHelper();

    private ParkingNotificationHelper() {
    }

    /**
     * The application is looked up on the first label read, not when the class loads, and every
     * label loader below depends on it.
     */
    private static final Lazy application$delegate = LazyKt.lazy(
            ParkingNotificationHelper::loadApplication
    );

    /**
     * Each label is read from resources once, on first use, and then reused by every holder for
     * the life of the process. LazyKt.lazy without a mode is synchronized, so concurrent first
     * reads load a label only once.
     */
    private static final Lazy postponeLabel$delegate = LazyKt.lazy(
            ParkingNotificationHelper::loadPostponeLabel
    );

    private static final Lazy cancelAlarmLabel$delegate = LazyKt.lazy(
            ParkingNotificationHelper::loadCancelAlarmLabel
    );

    private static final Lazy extendParkingLabel$delegate = LazyKt.lazy(
            ParkingNotificationHelper::loadExtendParkingLabel
    );

    private static final Lazy endParkingLabel$delegate = LazyKt.lazy(
            ParkingNotificationHelper::loadEndParkingLabel
    );

    private static final Lazy snoozedLabel$delegate = LazyKt.lazy(
            ParkingNotificationHelper::loadSnoozedLabel
    );

    // Holder con contexto y builders necesarios para actualizar las vistas.
    public static final class ParkingAlarmNotificationHolder {

        // Representa el estado específico de una notificación de alarma ligada al servicio.
        private final Context context;
        /**
         * Written as the "operacionId" extra of every button intent this holder builds.
         */
        private final long operacionId;
        /**
         * Serves both as the id passed to notify, so each update replaces the same notification,
         * and as the request code of every PendingIntent built here.
         */
        private final int notificationId;
        private final NotificationManager notificationManager;
        /**
         * The same builder is reused for every update and only its custom content view changes, so
         * the title, icon, channel and delete intent set in buildNotificationBuilder carry over.
         */
        private final NotificationCompat.Builder notificationBuilder;
        private Function0 collapsedView;
        // Colores cacheados para evitar accesos repetidos al sistema.
        private final Lazy defaultColor = LazyKt.lazy(() -> loadDefaultColor(this));
        /**
         * Each colour is resolved from the application context on first use and then kept for this
         * holder's lifetime; defaultColor above works the same way.
         */
        private final Lazy accentColor = LazyKt.lazy(() -> loadAccentColor(this));
        private final Lazy warningColor = LazyKt.lazy(() -> loadWarningColor(this));
        /**
         * White needs no context, so its loader takes no holder.
         */
        private final Lazy whiteColor = LazyKt.lazy(ParkingNotificationHelper.ParkingAlarmNotificationHolder::loadWhiteColor);

        /**
         * collapsedView produces the RemoteViews for every update. In showAlarmNotification it
         * builds a new one each time, so each redraw starts from the bare layout.
         */
        public ParkingAlarmNotificationHolder(
                Context context,
                long operacionId,
                int notificationId,
                NotificationManager notificationManager,
                NotificationCompat.Builder notificationBuilder,
                Function0 collapsedView) {
            this.context = context;
            this.operacionId = operacionId;
            this.notificationId = notificationId;
            this.notificationManager = notificationManager;
            this.notificationBuilder = notificationBuilder;
            this.collapsedView = collapsedView;
        }

        private static int loadDefaultColor(ParkingAlarmNotificationHolder it) {
            Context application = it.context.getApplicationContext();
            return ContextCompat.getColor(application, R.color.texto_defecto);
        }

        private static int loadAccentColor(ParkingAlarmNotificationHolder it) {
            Context application = it.context.getApplicationContext();
            return ContextCompat.getColor(application, R.color.accent);
        }

        private static int loadWarningColor(ParkingAlarmNotificationHolder it) {
            Context application = it.context.getApplicationContext();
            return ContextCompat.getColor(application, R.color.aviso);
        }

        private static int loadWhiteColor() {
            return Color.WHITE;
        }

        /**
         * Actualiza la notificación mostrada por el cronómetro/alarma durante la espera.
         */
        public final void updateAlarmView(
                Context context,
                String matricula,
                String timeRemaining,
                boolean isAlarmCancelled) {

            // Each check throws at once on a null argument, before any view is touched.
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(matricula, "matricula");
            Intrinsics.checkNotNullParameter(timeRemaining, "timeRemaining");

            // A fresh RemoteViews from collapsedView means no visibility or colour left by an
            // earlier updateParkingView call carries into this view.
            RemoteViews remoteViews = (RemoteViews) collapsedView.invoke();
            // Alarm mode shows the booster view and switches every text, including both buttons,
            // to white.
            remoteViews.setViewVisibility(R.id.booster, View.VISIBLE);
            remoteViews.setTextColor(R.id.title, getTextColorWhite());
            remoteViews.setTextColor(R.id.textCentral, getTextColorWhite());
            remoteViews.setTextColor(R.id.textView4, getTextColorWhite());
            remoteViews.setTextColor(R.id.button1, getTextColorWhite());
            remoteViews.setTextColor(R.id.button2, getTextColorWhite());
            remoteViews.setImageViewResource(R.id.icon, R.drawable.ic_alarma);
            remoteViews.setTextViewText(R.id.textView4, matricula);
            remoteViews.setTextViewText(R.id.button1, ParkingNotificationHelper.INSTANCE.getPostponeLabel());
            remoteViews.setTextViewText(R.id.button2, ParkingNotificationHelper.INSTANCE.getCancelAlarmLabel());
            // Both buttons target the alarm service with the same request code, notificationId.
            // Their different actions keep the two PendingIntents distinct.
            remoteViews.setOnClickPendingIntent(
                    R.id.button1,
                    ParkingNotificationHelper.INSTANCE.buildAlarmIntent(context, operacionId, notificationId, true));
            remoteViews.setOnClickPendingIntent(
                    R.id.button2,
                    ParkingNotificationHelper.INSTANCE.buildAlarmIntent(context, operacionId, notificationId, false));

            // Once the alarm is cancelled, the postpone button is removed and the central text
            // shows the snoozed label instead of the remaining time; button2 stays visible in both
            // cases.
            if (isAlarmCancelled) {
                remoteViews.setViewVisibility(R.id.button1, View.GONE);
                remoteViews.setTextViewText(R.id.textCentral, ParkingNotificationHelper.INSTANCE.getSnoozedLabel());
            } else {
                remoteViews.setViewVisibility(R.id.button1, View.VISIBLE);
                remoteViews.setTextViewText(R.id.textCentral, timeRemaining);
            }

            // setCustomContentView sets only the collapsed layout, and the builder keeps it until
            // the next update replaces it.
            notificationBuilder.setCustomContentView(remoteViews);
            // Posting again with the same notificationId replaces the notification on screen
            // rather than adding a second one.
            notificationManager.notify(notificationId, notificationBuilder.build());
        }

        /**
         * Cambia la notificación a modo "parking activo" y expone las acciones disponibles.
         */
        public final void updateParkingView(
                Context context,
                String matricula,
                String formattedRemainingTime,
                int textColor,
                boolean canExtendParking) {

            // The check on formattedRemainingTime reports its parameter name as "timeRemaining".
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(matricula, "matricula");
            Intrinsics.checkNotNullParameter(formattedRemainingTime, "timeRemaining");

            RemoteViews remoteViews = (RemoteViews) collapsedView.invoke();
            // INVISIBLE hides booster but keeps its space, unlike the GONE used for button1 below,
            // so the layout around it does not shift.
            remoteViews.setViewVisibility(R.id.booster, View.INVISIBLE);
            remoteViews.setViewVisibility(R.id.button1, View.VISIBLE);

            remoteViews.setTextColor(R.id.title, getTextColorDefault());
            remoteViews.setTextColor(R.id.textView4, getTextColorWarning());
            remoteViews.setTextColor(R.id.button1, getTextColorAccent());
            remoteViews.setTextColor(R.id.button2, getTextColorAccent());
            // textCentral takes the caller-supplied textColor, while the other texts use this
            // holder's cached colours.
            remoteViews.setTextColor(R.id.textCentral, textColor);
            remoteViews.setImageViewResource(R.id.icon, R.drawable.ic_aparcamiento);
            remoteViews.setTextViewText(R.id.textView4, matricula);
            remoteViews.setTextViewText(R.id.button1, ParkingNotificationHelper.INSTANCE.getExtendParkingLabel());
            remoteViews.setTextViewText(R.id.button2, ParkingNotificationHelper.INSTANCE.getEndParkingLabel());
            remoteViews.setTextViewText(R.id.textCentral, formattedRemainingTime);
            // button1 opens PrincipalActivity to extend the parking and button2 to end it. Both
            // use notificationId as the request code and differ only by action.
            remoteViews.setOnClickPendingIntent(
                    R.id.button1,
                    ParkingNotificationHelper.INSTANCE.buildParkingIntent(context, operacionId, notificationId, false));
            remoteViews.setOnClickPendingIntent(
                    R.id.button2,
                    ParkingNotificationHelper.INSTANCE.buildParkingIntent(context, operacionId, notificationId, true));
            // This sets button1's final visibility and overrides the VISIBLE set above: with
            // canExtendParking false, the extend button is removed from the layout.
            remoteViews.setViewVisibility(R.id.button1, canExtendParking ? View.VISIBLE : View.GONE);

            notificationBuilder.setCustomContentView(remoteViews);
            // Posting again with the same notificationId replaces the notification on screen
            // rather than adding a second one.
            notificationManager.notify(notificationId, notificationBuilder.build());
        }

        /**
         * Unboxes the lazily loaded colour; the first call on a holder triggers the resource
         * lookup.
         */
        public final int getTextColorDefault() {
            return ((Number) defaultColor.getValue()).intValue();
        }

        public final int getTextColorAccent() {
            return ((Number) accentColor.getValue()).intValue();
        }

        public final int getTextColorWarning() {
            return ((Number) warningColor.getValue()).intValue();
        }

        public final int getTextColorWhite() {
            return ((Number) whiteColor.getValue()).intValue();
        }

        /**
         * Compares the six constructor values, null-safely through Intrinsics.areEqual. The cached
         * colours are not part of equality.
         */
        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof ParkingAlarmNotificationHolder)) {
                return false;
            }
            ParkingAlarmNotificationHolder that = (ParkingAlarmNotificationHolder) other;
            if (!Intrinsics.areEqual(context, that.context)) {
                return false;
            }
            if (operacionId != that.operacionId) {
                return false;
            }
            if (notificationId != that.notificationId) {
                return false;
            }
            if (!Intrinsics.areEqual(notificationManager, that.notificationManager)) {
                return false;
            }
            if (!Intrinsics.areEqual(notificationBuilder, that.notificationBuilder)) {
                return false;
            }
            return Intrinsics.areEqual(collapsedView, that.collapsedView);
        }

        @Override
        public int hashCode() {
            // Uses the same fields as equals. Unlike equals, it needs context, notificationManager,
            // notificationBuilder and collapsedView to be non-null.
            int result = context.hashCode();
            result = 31 * result + Long.hashCode(operacionId);
            result = 31 * result + notificationId;
            result = 31 * result + notificationManager.hashCode();
            result = 31 * result + notificationBuilder.hashCode();
            result = 31 * result + collapsedView.hashCode();
            return result;
        }

        @Override
        public String toString() {
            // Lists the same six values that equals compares.
            return "AparcamientoAlarmaNotificationHolder(context=" + context + ", operacionId=" + operacionId + ", notificationId=" + notificationId + ", notificationManager=" + notificationManager + ", notificationBuilder=" + notificationBuilder + ", collapsedView=" + collapsedView + ")";
        }
    }

    /**
     * Variante con valores por defecto: si el bit 2 de la máscara está activo, no se usa PendingIntent.
     */
    public static /* synthetic */ NotificationCompat.Builder buildNotificationBuilderDefaults(
            ParkingNotificationHelper parkingNotificationHelper,
            Context context,
            PendingIntent pendingIntent,
            int mask,
            Object unused) {
        // unused is never read. With mask 0, as in showAlarmNotification, the given intent is
        // passed through unchanged.
        if ((mask & 2) != 0) {
            pendingIntent = null;
        }
        return parkingNotificationHelper.buildNotificationBuilder(context, pendingIntent);
    }

    private final Application getApplication() {
        return (Application) application$delegate.getValue();
    }

    private final String getPostponeLabel() {
        return (String) postponeLabel$delegate.getValue();
    }

    private final String getCancelAlarmLabel() {
        return (String) cancelAlarmLabel$delegate.getValue();
    }

    private final String getExtendParkingLabel() {
        return (String) extendParkingLabel$delegate.getValue();
    }

    private final String getEndParkingLabel() {
        return (String) endParkingLabel$delegate.getValue();
    }

    private final String getSnoozedLabel() {
        return (String) snoozedLabel$delegate.getValue();
    }

    /**
     * Targets AparcamientosAlarmasService with action POSPONER_ALARMA when isPostponeAction is
     * true and CANCELAR_ALARMAS otherwise. PendingIntents match on component, action and request
     * code but not on extras, so with FLAG_UPDATE_CURRENT a second call for the same action and
     * notificationId reuses the existing PendingIntent and replaces its operacionId extra.
     */
    private final PendingIntent buildAlarmIntent(Context context, long operacionId, int notificationId, boolean isPostponeAction) {
        Intent intentAlarm = new Intent(context, AparcamientosAlarmasService.class);
        if (isPostponeAction) {
            intentAlarm.setAction("POSPONER_ALARMA");
        } else {
            intentAlarm.setAction("CANCELAR_ALARMAS");
        }
        intentAlarm.putExtra("operacionId", operacionId);
        int pendingIntentFlags = PermissionHtmlHelper.pendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT);
        // From API 26 the intent is wrapped with getForegroundService, which starts the service as
        // a foreground service; older versions use getService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            PendingIntent pendingIntentForegroundService = PendingIntent.getForegroundService(context, notificationId, intentAlarm, pendingIntentFlags);
            // Throws instead of returning null if the system gives back no PendingIntent.
            Intrinsics.checkNotNull(pendingIntentForegroundService);
            return pendingIntentForegroundService;
        }
        PendingIntent pendingIntentService = PendingIntent.getService(context, notificationId, intentAlarm, pendingIntentFlags);
        Intrinsics.checkNotNull(pendingIntentService);
        return pendingIntentService;
    }

    /**
     * Opens PrincipalActivity with FINALIZAR_APARCAMIENTO when isEndParking is true and
     * PRORROGAR_APARCAMIENTO otherwise, carrying the operation id as the operacionId extra.
     */
    private final PendingIntent buildParkingIntent(Context context, long operacionId, int notificationId, boolean isEndParking) {
        Intent intent = new Intent(context, PrincipalActivity.class);
        if (isEndParking) {
            intent.setAction("FINALIZAR_APARCAMIENTO");
        } else {
            intent.setAction("PRORROGAR_APARCAMIENTO");
        }
        intent.putExtra("operacionId", operacionId);
        // SINGLE_TOP delivers the intent through onNewIntent to a PrincipalActivity already at the
        // top of the task, instead of starting another instance.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent activity = PendingIntent.getActivity(context, notificationId, intent, PermissionHtmlHelper.pendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT));
        Intrinsics.checkNotNullExpressionValue(activity, "getActivity(...)");
        return activity;
    }

    /**
     * Crea un {@link RemoteViews} base para notificaciones personalizadas del servicio.
     */
    public final RemoteViews createRemoteViews(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // Always uses the application package and the notificacion_aparcamiento layout; the update
        // methods fill it in afterwards.
        return new RemoteViews(context.getApplicationContext().getPackageName(), R.layout.notificacion_aparcamiento);
    }

    /**
     * Obtiene el gestor de notificaciones adecuado según la versión del sistema.
     */
    public final NotificationManager getNotificationManager(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // From API 23 the typed getSystemService is used. Earlier versions look the service up by
        // name and return null if the result is not a NotificationManager, which makes
        // showAlarmNotification return null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return (NotificationManager) context.getApplicationContext().getSystemService(NotificationManager.class);
        }
        Object systemService = context.getApplicationContext().getSystemService("notification");
        if (systemService instanceof NotificationManager) {
            return (NotificationManager) systemService;
        }
        return null;
    }

    /**
     * Asegura que los canales necesarios existen (compatibilidad API 26+).
     */
    public final void ensureNotificationChannel(NotificationManager notificationManager) {
        Intrinsics.checkNotNullParameter(notificationManager, "notificationManager");
        // Below API 26 channels do not exist and nothing is done. The silent, vibration-free
        // channel is created only when absent, so an existing "Oracar" channel keeps its current
        // settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager.getNotificationChannel("Oracar") == null) {
            NotificationChannel notificationChannel = new NotificationChannel("Oracar", "Oracar", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setSound(null, null);
            notificationChannel.enableVibration(false);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    public final NotificationCompat.Builder buildNotificationBuilder(Context context, PendingIntent deleteIntent) {
        Intrinsics.checkNotNullParameter(context, "context");
        // The channel id "Oracar" must match the one created in ensureNotificationChannel.
        // setOnlyAlertOnce lets the holder's repeated notify calls update the notification without
        // alerting again.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context.getApplicationContext(), "Oracar")
                .setSmallIcon(R.drawable.ic_notificacion_pequena)
                .setContentTitle("Oracar")
                .setOnlyAlertOnce(true)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);
        // deleteIntent may be null, as when buildNotificationBuilderDefaults has bit 2 set;
        // otherwise it is sent when the notification is dismissed.
        notificationBuilder.setDeleteIntent(deleteIntent);
        // The ongoing builder returned here is the one the holder keeps and reuses for every
        // update.
        NotificationCompat.Builder ongoing = notificationBuilder.setOngoing(true);
        Intrinsics.checkNotNullExpressionValue(ongoing, "setOngoing(...)");
        return ongoing;
    }

    private static Application loadApplication() {
        return OracarAndroid.getApplication();
    }

    private static String loadPostponeLabel() {
        return INSTANCE.getApplication().getString(R.string.notif_posponer);
    }

    private static String loadCancelAlarmLabel() {
        return INSTANCE.getApplication().getString(R.string.notif_cancelar_alarma);
    }

    private static String loadExtendParkingLabel() {
        return INSTANCE.getApplication().getString(R.string.notif_prorrogar);
    }

    private static String loadEndParkingLabel() {
        return INSTANCE.getApplication().getString(R.string.notif_finalizar);
    }

    private static String loadSnoozedLabel() {
        return INSTANCE.getApplication().getString(R.string.notif_pospuesta);
    }

    /**
     * Muestra la notificación de alarma de una operación y devuelve el holder para actualizarla,
     * o null si no hay gestor de notificaciones.
     */
    public static final ParkingAlarmNotificationHolder showAlarmNotification(
            Context context,
            long operacionId,
            int notificationId) {
        Intrinsics.checkNotNullParameter(context, "context");

        // Without a NotificationManager nothing is posted, and the caller gets null instead of a
        // holder.
        NotificationManager notificationManager = INSTANCE.getNotificationManager(context);
        if (notificationManager == null) {
            return null;
        }

        // The delete intent is the postpone action, built with the same service, action and
        // request code as button1 in updateAlarmView, so both resolve to the same PendingIntent.
        PendingIntent deleteIntent = INSTANCE.buildAlarmIntent(context, operacionId, notificationId, true);
        NotificationCompat.Builder notificationBuilder = buildNotificationBuilderDefaults(INSTANCE, context, deleteIntent, 0, null);

        // On API 26+ the channel must exist before notify, or the notification is not shown.
        INSTANCE.ensureNotificationChannel(notificationManager);

        // This first post has no custom view, only the builder's title and icon; the layout
        // appears with the first update call.
        Notification notification = notificationBuilder.build();

        notificationManager.notify(notificationId, notification);

        // The holder keeps the same builder and manager used for this first post, so later updates
        // replace this notification rather than adding another.
        return new ParkingAlarmNotificationHolder(
                context,
                operacionId,
                notificationId,
                notificationManager,
                notificationBuilder,
                () -> INSTANCE.createRemoteViews(context));
    }

}
