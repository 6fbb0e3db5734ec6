/*
 * Plays a looping alarm sound together with a repeating vibration, and stops both. startAlarm sets
 * up the sound and then the vibration, and each step first stops whatever it started before;
 * stopAlarm undoes both. The sound comes from the user's stored ringtone, the system alarm or
 * notification default, or a bundled asset. Two static fields, currentSource and useNextSource,
 * remember where the last attempt came from, so after a failed setup the next call moves one step
 * along the enum order instead of retrying the same source. All state is static and shared through
 * one MediaPlayer.
 */
package com.fennebex.oracarapp.repository;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;

import com.fennebex.oracarapp.app.OracarAndroid;
import com.fennebex.oracarapp.util.AppHelper;

import java.io.FileDescriptor;
import java.io.IOException;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class AlarmController {

    /**
     * Descriptor for the bundled sound, opened on first use. If opening fails it holds null, and
     * the Lazy caches that null, so the asset is never retried.
     */
    private static final Lazy defaultSound;
    /**
     * The one player this class owns. playAlarm replaces it only after stopSound has released the
     * old one.
     */
    private static MediaPlayer mediaPlayer;

    private static final Lazy vibrationPattern;
    public static final AlarmController instance = new AlarmController();
    // When set, the next sound source in order is tried instead of the configured one
    private static boolean useNextSource;
    /**
     * Records which source the last attempt used. resolveAlarmUri sets it, and playAlarm advances
     * from it after a failure.
     */
    private static AlarmSoundSource currentSource = AlarmSoundSource.USER;

    /**
     * Sources in fallback order. ALARM and NOTIFICATION get the system default URI lazily. DEFAULT
     * and USER have no URI supplier, so when next reaches either of them, setPlayerSource plays
     * the bundled asset.
     */
    public enum AlarmSoundSource {
        ALARM(AlarmSoundSource::ALARM),
        NOTIFICATION(AlarmSoundSource::NOTIFICATION),
        DEFAULT(null),
        USER(null);

        private static final EnumEntries<AlarmSoundSource> entries = EnumEntriesKt.enumEntries(values());
        private final Function0<Uri> uri;

        AlarmSoundSource(Function0<Uri> uri) {
            this.uri = uri;
        }

        private static final Uri ALARM() {
            Uri defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
            return defaultUri;
        }

        private static final Uri NOTIFICATION() {
            Uri defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            return defaultUri;
        }

        public static EnumEntries<AlarmSoundSource> getEntries() {
            return entries;
        }

        public final Function0<Uri> getUri() {
            return this.uri;
        }

        /**
         * Wraps around: USER has ordinal 3 of 4 values, so (3 + 1) % 4 = 0 gives ALARM.
         */
        public final AlarmSoundSource next() {
            AlarmSoundSource[] alarmSoundSourceArrValues = values();
            return alarmSoundSourceArrValues[(ordinal() + 1) % alarmSoundSourceArrValues.length];
        }
    }

    private AlarmController() {
    }

    static {
        defaultSound = LazyKt.lazy(() -> loadDefaultSound());
        vibrationPattern = LazyKt.lazy(() -> createVibrationPattern());
    }

    /**
     * Uses the stored ringtone when there is one, else the system alarm default, else the
     * notification default, and records the choice in currentSource. The result can still be null,
     * and setPlayerSource then falls back to the bundled asset.
     */
    private final Uri resolveAlarmUri(Context context) {
        String ringtone = AppHelper.getAlarmRingtone(context);
        if (ringtone == null) {
            currentSource = AlarmSoundSource.ALARM;
            Uri alarmUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
            if (alarmUri == null) {
                currentSource = AlarmSoundSource.NOTIFICATION;
                alarmUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            }
            return alarmUri;
        }
        currentSource = AlarmSoundSource.USER;
        return Uri.parse(ringtone);
    }

    /**
     * Runs once through the Lazy. On any error it logs and returns null, and setPlayerSource then
     * skips the asset branch.
     */
    private static final AssetFileDescriptor loadDefaultSound() {
        try {
            return OracarAndroid.getApplication().getAssets().openFd("alarm_sound.ogg");
        } catch (Exception e) {
            String simpleName = instance.getClass().getSimpleName();
            Log.e(simpleName, "Error al obtener la alarma por defecto de assets", e);
            return null;
        }
    }

    private final AssetFileDescriptor getDefaultSound() {
        return (AssetFileDescriptor) defaultSound.getValue();
    }

    /**
     * Off and on times in milliseconds: wait 500, then vibrate 500. Callers pass repeat index 0,
     * so the pattern loops from the start until it is cancelled.
     */
    private static final long[] createVibrationPattern() {
        return new long[]{500, 500};
    }

    private final long[] getVibrationPattern() {
        return (long[]) vibrationPattern.getValue();
    }

    /**
     * Playback starts from the prepared callback, not when this method returns. On an exception,
     * mediaPlayer stays null, the new player is released and useNextSource is set, so the next
     * alarm tries the next source.
     */
    private final void playAlarm(Context context) {
        stopSound();
        MediaPlayer mediaPlayer2 = null;
        try {
            mediaPlayer2 = new MediaPlayer();
            mediaPlayer2.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ALARM).build());
            // After a failed attempt, resolution is skipped and the enum moves one step on from
            // the last source. For example, a failing ALARM leads to NOTIFICATION, then to
            // DEFAULT.
            if (useNextSource) {
                currentSource = currentSource.next();
                setPlayerSource(context, mediaPlayer2, currentSource.getUri() != null ? (Uri) currentSource.getUri().invoke() : null);
            } else {
                setPlayerSource(context, mediaPlayer2, instance.resolveAlarmUri(context));
            }
            mediaPlayer2.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override // android.media.MediaPlayer.OnPreparedListener
                public final void onPrepared(MediaPlayer mediaPlayer3) {
                    mediaPlayer3.setLooping(true);
                    mediaPlayer3.start();
                }
            });
            mediaPlayer2.prepareAsync();
            // Cleared only once setup has gone through, so a single success returns the next alarm
            // to the configured source.
            useNextSource = false;
            mediaPlayer = mediaPlayer2;
        } catch (Exception e) {
            Log.e("AlarmasVibracion", "Error al reproducir sonido de alarma " + currentSource.name(), e);
            useNextSource = true;
            if (mediaPlayer2 != null) {
                mediaPlayer2.release();
            }
        }
    }

    /**
     * A non-null URI is used directly. A null URI means the bundled asset, read by offset and
     * length from the shared descriptor. If both are missing, no data source is set.
     */
    private final void setPlayerSource(Context context, MediaPlayer mediaPlayer2, Uri uri) throws IOException {
        if (uri != null) {
            mediaPlayer2.setDataSource(context.getApplicationContext(), uri);
        } else if (getDefaultSound() != null) {
            AssetFileDescriptor defaultSound = getDefaultSound();
            Intrinsics.checkNotNull(defaultSound);
            FileDescriptor fileDescriptor = defaultSound.getFileDescriptor();
            AssetFileDescriptor defaultSound2 = getDefaultSound();
            Intrinsics.checkNotNull(defaultSound2);
            long startOffset = defaultSound2.getStartOffset();
            AssetFileDescriptor defaultSound3 = getDefaultSound();
            Intrinsics.checkNotNull(defaultSound3);
            mediaPlayer2.setDataSource(fileDescriptor, startOffset, defaultSound3.getLength());
        }
    }

    /**
     * Cancels any current vibration first so patterns don't stack. API 26 and later use a waveform
     * effect and older versions use the array call; both repeat from index 0. A missing vibrator
     * is skipped, and errors are only logged.
     */
    private final void startVibration(Context context) {
        stopVibration(context);
        try {
            Object systemService = context.getApplicationContext().getSystemService("vibrator");
            Vibrator vibrator = systemService instanceof Vibrator ? (Vibrator) systemService : null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (vibrator != null) {
                    vibrator.vibrate(VibrationEffect.createWaveform(instance.getVibrationPattern(), 0));
                }
            } else if (vibrator != null) {
                vibrator.vibrate(instance.getVibrationPattern(), 0);
            }
        } catch (Exception e) {
            Log.e("AlarmasVibracion", "Error al comenzar a vibrar", e);
        }
    }

    private final void stopSound() {
        try {
            if (mediaPlayer != null) {
                MediaPlayer mediaPlayer2 = mediaPlayer;
                Intrinsics.checkNotNull(mediaPlayer2);
                mediaPlayer2.stop();
                MediaPlayer mediaPlayer3 = mediaPlayer;
                Intrinsics.checkNotNull(mediaPlayer3);
                mediaPlayer3.release();
            }
        } catch (Exception e) {
            Log.e("AlarmasVibracion", "Error al parar sonido de alarma", e);
        }
        // Cleared even when stop or release throws, so the next playAlarm always builds a new
        // player.
        mediaPlayer = null;
    }

    private final void stopVibration(Context context) {
        try {
            Object systemService = context.getApplicationContext().getSystemService("vibrator");
            Vibrator vibrator = systemService instanceof Vibrator ? (Vibrator) systemService : null;
            if (vibrator != null) {
                vibrator.cancel();
            }
        } catch (Exception e) {
            Log.e("AlarmasVibracion", "Error al parar de vibrar", e);
        }
    }

    /**
     * Sound first, then vibration. Each step stops its own earlier run, so repeated calls replace
     * the alarm rather than add to it.
     */
    public static final void startAlarm(Context context) {
        AlarmController alarmController = instance;
        alarmController.playAlarm(context);
        alarmController.startVibration(context);
    }

    /**
     * With nothing playing, this finds no player and cancels an idle vibrator.
     */
    public static final void stopAlarm(Context context) {
        AlarmController alarmController = instance;
        alarmController.stopSound();
        alarmController.stopVibration(context);
    }
}
