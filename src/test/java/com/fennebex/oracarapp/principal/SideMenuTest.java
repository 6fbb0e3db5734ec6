package com.fennebex.oracarapp.principal;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.Switch;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.fennebex.oracarapp.AppRunner;
import com.fennebex.oracarapp.R;
import com.fennebex.oracarapp.TestHost;
import com.fennebex.oracarapp.account.Shown;
import com.fennebex.oracarapp.activitys.AvisoLegalActivity;
import com.fennebex.oracarapp.activitys.HistoricoOperacionesActivity;
import com.fennebex.oracarapp.activitys.ListadoCochesActivity;
import com.fennebex.oracarapp.activitys.ListadoComerciosActivity;
import com.fennebex.oracarapp.activitys.ListadoPreguntasActivity;
import com.fennebex.oracarapp.activitys.ListadoRecargasActivity;
import com.fennebex.oracarapp.activitys.ListadoSancionesActivity;
import com.fennebex.oracarapp.activitys.MetodosPagoActivity;
import com.fennebex.oracarapp.activitys.ModificarDatosActivity;
import com.fennebex.oracarapp.activitys.NotificacionesActivity;
import com.fennebex.oracarapp.activitys.PrincipalActivity;
import com.fennebex.oracarapp.activitys.SoporteActivity;
import com.fennebex.oracarapp.repository.AlarmController;
import com.fennebex.oracarapp.util.AppHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The side menu of the screens with a drawer, and the notification settings it leads to. */
@RunWith(AppRunner.class)
public class SideMenuTest {
    private PrincipalActivity main;

    @Before
    public void start() {
        TestHost.start().state().mensajes.clear();
        main = TestHost.login("600111222", "Clave1234");
        TestHost.settle();
    }

    @Test
    public void theMenuShowsTheAccountAndEachEntryOpensItsScreen() {
        // The menu button opens the drawer, with the user's name and balance; Back closes it first.
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        main.findViewById(R.id.imageViewBars).performClick();
        slide(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        assertEquals("Lucía Martín Gómez", MainScreenTest.text(main, R.id.menu_nombre));
        assertEquals("25,00 €", MainScreenTest.text(main, R.id.menu_saldo));
        main.onBackPressed();
        slide(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(main.isFinishing());

        // Each screen reached is opened and has the menu itself, which leads on to the next.
        Object[][] entries = {
                {R.id.menu_vehiculos, ListadoCochesActivity.class}, {R.id.menu_historico, HistoricoOperacionesActivity.class},
                {R.id.menu_sanciones, ListadoSancionesActivity.class}, {R.id.menu_recargas, ListadoRecargasActivity.class},
                {R.id.menu_metodos_pago, MetodosPagoActivity.class}, {R.id.menu_comercios, ListadoComerciosActivity.class},
                {R.id.menu_mis_datos, ModificarDatosActivity.class}, {R.id.menu_notificaciones, NotificacionesActivity.class},
                {R.id.menu_preguntas, ListadoPreguntasActivity.class}, {R.id.menu_soporte, SoporteActivity.class},
                {R.id.menu_aviso_legal, AvisoLegalActivity.class}, {R.id.menu_inicio, PrincipalActivity.class}};
        Activity screen = main;
        for (Object[] entry : entries) {
            screen.findViewById((Integer) entry[0]).performClick();
            assertEquals(screen != main, screen.isFinishing());
            Intent intent = shadowOf(screen).getNextStartedActivity();
            assertEquals(((Class<?>) entry[1]).getName(), intent.getComponent().getClassName());
            screen = Robolectric.buildActivity(((Class<?>) entry[1]).asSubclass(Activity.class), intent).setup().get();
            TestHost.settle();
            assertFalse(entry[1] + " closed", screen.isFinishing());
        }
    }

    @Test
    public void notificationSettingsKeepTheChosenRingtoneForTheAlarm() {
        main.findViewById(R.id.menu_notificaciones).performClick();
        NotificacionesActivity settings = Shown.next(main, NotificacionesActivity.class);
        settings.findViewById(R.id.ringtoneRow).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.intent.getAction());
        // A sound of the device the picker hands back.
        Uri chosen = Uri.parse("content://media/internal/audio/media/7");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(settings, chosen), new ShadowMediaPlayer.MediaInfo(1000, 0));
        shadowOf(settings).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, chosen));
        // Switched off, it is saved without asking for the alarm permission, and the screen closes.
        Switch notifications = settings.findViewById(R.id.notificationSwitch);
        notifications.setChecked(false);
        settings.findViewById(R.id.saveRow).performClick();
        assertTrue(settings.isFinishing());
        assertFalse(AppHelper.areNotificationsEnabled(settings));
        assertEquals(chosen.toString(), AppHelper.getAlarmRingtone(settings));
        // A parking alarm plays it.
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        AlarmController.startAlarm(settings);
        assertEquals(DataSource.toDataSource(settings, chosen), shadowOf(players.get(players.size() - 1)).getDataSource());
    }

    /** Runs the drawer's slide as the screen's frames would. */
    private static void slide(DrawerLayout drawer) {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }
}
