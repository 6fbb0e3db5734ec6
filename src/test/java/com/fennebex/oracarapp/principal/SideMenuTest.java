/*
 * Checks the phone app's side drawer. The bars button opens it with the user's name and balance,
 * and the first Back closes it without leaving the screen. The entries are walked as a chain: each
 * click's intent is built into a screen, and that screen's own menu is clicked next, so every
 * screen is shown to carry the menu. A last test shows that Back from a menu screen restarts the
 * main screen in a cleared task.
 */
package com.fennebex.oracarapp.principal;

import android.app.Activity;
import android.content.Intent;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.fennebex.oracarapp.AppRunner;
import com.fennebex.oracarapp.R;
import com.fennebex.oracarapp.TestHost;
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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The side menu of the screens with a drawer. */
@RunWith(AppRunner.class)
public class SideMenuTest {
    /**
     * Main screen from the login done before every test.
     */
    private PrincipalActivity main;

    @Before
    public void start() {
        // Clearing the messages lets the login land on the main screen rather than on a message
        // screen.
        TestHost.start().state().mensajes.clear();
        main = TestHost.login("600111222", "Clave1234");
    }

    @Test
    public void theMenuShowsTheAccountAndEachEntryOpensItsScreen() {
        // The menu button opens the drawer, with the user's name and balance; Back closes it first.
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        main.findViewById(R.id.imageViewBars).performClick();
        // The drawer slides over time. Until slide steps it to the end, isDrawerOpen stays false.
        slide(drawer, true);
        TestHost.until(() -> "25,00 €".equals(MainScreenTest.text(main, R.id.menu_saldo)));
        assertEquals("Lucía Martín Gómez", MainScreenTest.text(main, R.id.menu_nombre));
        // This first Back only closes the drawer, so the main screen must not be finishing.
        main.onBackPressed();
        slide(drawer, false);
        assertFalse(main.isFinishing());

        // Each screen reached is opened and has the menu itself, which leads on to the next.
        Object[][] entries = {
                {R.id.menu_vehiculos, ListadoCochesActivity.class}, {R.id.menu_historico, HistoricoOperacionesActivity.class},
                {R.id.menu_sanciones, ListadoSancionesActivity.class}, {R.id.menu_recargas, ListadoRecargasActivity.class},
                {R.id.menu_metodos_pago, MetodosPagoActivity.class}, {R.id.menu_comercios, ListadoComerciosActivity.class},
                {R.id.menu_mis_datos, ModificarDatosActivity.class}, {R.id.menu_notificaciones, NotificacionesActivity.class},
                {R.id.menu_preguntas, ListadoPreguntasActivity.class}, {R.id.menu_soporte, SoporteActivity.class},
                {R.id.menu_aviso_legal, AvisoLegalActivity.class}, {R.id.menu_inicio, PrincipalActivity.class}};
        // Starts at the main screen and is replaced by each screen built below.
        Activity screen = main;
        for (Object[] entry : entries) {
            screen.findViewById((Integer) entry[0]).performClick();
            // Menu screens finish when leaving for the next entry and the main screen does not, so
            // finishing is expected for every screen but main.
            assertEquals(screen != main, screen.isFinishing());
            Intent intent = shadowOf(screen).getNextStartedActivity();
            assertEquals(((Class<?>) entry[1]).getName(), intent.getComponent().getClassName());
            // Built from the intent the click queued, so the next round clicks this screen's own
            // menu. The last entry leads back to PrincipalActivity.
            screen = Robolectric.buildActivity(((Class<?>) entry[1]).asSubclass(Activity.class), intent).setup().get();
            // Names the class if a screen closes itself as soon as it is set up.
            assertFalse(entry[1] + " closed", screen.isFinishing());
        }
    }

    @Test
    public void backFromAMenuScreenLeavesTheMainScreenAloneInItsTask() {
        // Built alone, with no main screen behind it, so Back has to start the main screen rather
        // than just finish.
        ListadoPreguntasActivity faq = Robolectric.buildActivity(ListadoPreguntasActivity.class).setup().get();
        faq.onBackPressed();
        Intent back = TestHost.waitForStart(faq);
        assertEquals(PrincipalActivity.class.getName(), back.getComponent().getClassName());
        // Only these three flags are masked in, so any other flags on the intent do not affect the
        // check.
        int clear = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP;
        assertEquals(clear, back.getFlags() & clear);
    }

    /** Runs the drawer's slide as the screen's frames would, until it is open or closed. */
    private static void slide(DrawerLayout drawer, boolean open) {
        // Each poll advances the drawer's scroller one step. Without computeScroll the drawer
        // would stay mid-slide and the condition would never hold.
        TestHost.until(() -> {
            drawer.computeScroll();
            return drawer.isDrawerOpen(GravityCompat.START) == open;
        });
    }
}
