/*
 * Walks the watch app's flows from its launcher: the login through the phone, the home list of
 * running parkings counting down, a parking paid by card, a parking the server refuses, and
 * extending one parking and finishing another. Each test seeds parkings with TestHost.parked and
 * logs the phone in. It then taps through screens with Watch and checks with sentByWatch the exact
 * order of message paths the watch sent. Outcomes are checked both on the result screen's text and
 * in the server's state afterwards.
 */
package com.fennebex.oracarapp.wear;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennebex.oracarapp.ActivitysResultado.ActivityAparcamientoIncorrecto;
import com.fennebex.oracarapp.ActivitysResultado.ActivityLoginIncorrecto;
import com.fennebex.oracarapp.AppRunner;
import com.fennebex.oracarapp.R;
import com.fennebex.oracarapp.TestHost;
import com.fennebex.oracarapp.activitys.ActivityImportes;
import com.fennebex.oracarapp.activitys.ActivityLocalidades;
import com.fennebex.oracarapp.activitys.ActivityPrincipal;
import com.fennebex.oracarapp.activitys.ActivityResumen;
import com.fennebex.oracarapp.activitys.ActivitySplash;
import com.fennebex.oracarapp.activitys.ActivityTarjetas;
import com.fennebex.oracarapp.activitys.ActivityVehiculos;
import com.fennebex.oracarapp.activitys.ActivityZonas;
import com.fennebex.oracarapp.activitys.EleccionProrrogaFinalizarAparcamientoActivity;
import com.fennebex.oracarapp.activitys.FinalizarAparcamientoActivity;
import com.fennebex.oracarapp.activitys.PreguntaProrroga;
import com.fennebex.oracarapp.activitys.SplashActivity;
import com.fennebex.oracarapp.util.AppHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.LocalTime;
import java.util.Arrays;

import stubs.robolectric.WearLink;
import stubs.server.Model;
import stubs.server.StubServer;

import static com.fennebex.oracarapp.wear.Watch.home;
import static com.fennebex.oracarapp.wear.Watch.is;
import static com.fennebex.oracarapp.wear.Watch.next;
import static com.fennebex.oracarapp.wear.Watch.open;
import static com.fennebex.oracarapp.wear.Watch.pick;
import static com.fennebex.oracarapp.wear.Watch.sentByWatch;
import static com.fennebex.oracarapp.wear.Watch.tap;
import static com.fennebex.oracarapp.wear.Watch.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The watch app from its launcher, with the phone app answering it from the stand-in server over
 * the message link (WearLink). The phone app is logged in as the seed user first.
 */
@RunWith(AppRunner.class)
@Config(shadows = WearLink.class)
public class WatchTest {
    /**
     * Read after the flows to check the parkings, balance and card charges the phone left.
     */
    private StubServer server;

    @Before
    public void start() {
        server = TestHost.start();
    }

    @Test
    public void logsInThroughThePhoneAndShowsTheRunningParkingsCountingDown() {
        TestHost.parked(25, 1, 1, 1, 11, false);  // ends in 5 minutes
        TestHost.parked(0, 2, 1, 2, 21, false);   // ends in an hour
        TestHost.login("600111222", "Clave1234");

        // Opening home drains the phone's screens and runs the login exchange before the tickets
        // are read.
        ViewGroup tickets = home().findViewById(R.id.contenedor_aparcamientos);
        // The login and ticket loading send exactly paths 0, 9 and 13, in this order.
        assertEquals(Arrays.asList("0", "9", "13"), sentByWatch());
        // One row per running parking, with the five-minute one first, as the next lines rely on.
        assertEquals(2, tickets.getChildCount());
        TextView soon = tickets.getChildAt(0).findViewById(R.id.txt_ticket_cuenta);
        TextView later = tickets.getChildAt(1).findViewById(R.id.txt_ticket_cuenta);
        assertEquals("1234BCD", text(tickets.getChildAt(0), R.id.txt_ticket_matricula));
        String left = soon.getText().toString();
        // Under six minutes left, so the first digits are 00:0 followed by 0 to 5.
        assertTrue(left, left.matches("00:0[0-5]:\\d\\d"));
        // Red for the parking near its end, green for the one with an hour left.
        assertEquals(Color.parseColor("#F44235"), soon.getCurrentTextColor());
        // 01:00:00 is allowed too, in case no whole second has passed since parking.
        assertTrue(later.getText().toString().matches("00:5\\d:\\d\\d|01:00:00"));
        assertEquals(Color.parseColor("#4BAF4F"), later.getCurrentTextColor());
        // A string compare orders the fixed-width HH:mm:ss text, so this waits for at least one
        // tick down.
        TestHost.until(() -> soon.getText().toString().compareTo(left) < 0);

        // A home screen the user has left counts down no more.
        ActivityController<ActivityPrincipal> leftHome = Robolectric.buildActivity(ActivityPrincipal.class).setup();
        // First ticket label of a second home screen, kept for reading after that screen is
        // destroyed.
        TextView stopped = ((ViewGroup) leftHome.get().findViewById(R.id.contenedor_aparcamientos)).getChildAt(0).findViewById(R.id.txt_ticket_cuenta);
        leftHome.pause().stop().destroy();
        // Runs the pending main-thread tasks so the teardown takes effect before the label is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        String last = stopped.getText().toString();
        // Parses the countdown as seconds of the day; for example, 00:04:30 gives 270.
        int now = LocalTime.parse(soon.getText()).toSecondOfDay();
        // Waits for the live screen to drop two seconds, long enough for the stopped label to have
        // changed had its timer still run.
        TestHost.until(() -> LocalTime.parse(soon.getText()).toSecondOfDay() <= now - 2);
        assertEquals(last, stopped.getText().toString());
    }

    @Test
    public void aLoginThePhoneIsRefusedShowsTheFailureScreenWhoseButtonOpensThePhoneApp() {
        // Before any login on the phone, and then after one that it refuses. The splash closes
        // once it has opened the login, so back from the next screens does not return to it.
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        // With no login on the phone yet, the splash leads straight to the failure screen.
        is(ActivityLoginIncorrecto.class, next());
        assertTrue(splash.isFinishing());
        // Only path 0 is sent when the phone has no login to give.
        assertEquals(Arrays.asList("0"), sentByWatch());
        TestHost.login("600111222", "Clave1234");
        // The stored password no longer matches the phone's saved credentials, so the next check
        // is refused.
        server.state().usuario(1).password = "Cambiada99";  // changed from another device
        // open first drains the screens the phone login left queued.
        ActivityLoginIncorrecto refused = is(ActivityLoginIncorrecto.class, open());
        assertEquals(Arrays.asList("0"), sentByWatch());
        refused.findViewById(R.id.boton_aceptar_login_incorrecto).performClick();
        // The button starts the phone app's SplashActivity, a different class from the watch's
        // ActivitySplash.
        assertEquals(SplashActivity.class, next().getClass());
        // Path 2 is the request for the phone app to open.
        assertEquals(Arrays.asList("2"), sentByWatch());
    }

    @Test
    public void startsAParkingPaidByCard() {
        TestHost.login("600111222", "Clave1234");
        ActivityPrincipal home = home();
        // Discards the login paths so the final check sees only this flow's.
        sentByWatch();
        // The home frame opens the vehicle list, and each pick waits for the screen its row opens.
        Activity screen = pick(is(ActivityVehiculos.class, tap(home, R.id.frame_layout)), R.id.wearable_list, "1234BCD");
        // A town without wallet: the watch asks for the cards.
        screen = pick(is(ActivityLocalidades.class, screen), R.id.wearable_list, "Puerto Claro");
        screen = pick(is(ActivityZonas.class, screen), R.id.wearable_list_zonas, "Zona Azul Puerto");
        ActivityImportes tariffs = is(ActivityImportes.class, screen);
        // The location the device saved has no wallet, so a card is asked for after the tariffs.
        assertFalse(AppHelper.getSavedLocation(tariffs).tieneMonedero());
        // The tariff starts at 30 minutes. One tap on more time gives 1 hour (note the trailing
        // space) for 1,00 €.
        assertEquals("30 m", text(tariffs, R.id.txt_tiempo));
        tariffs.findViewById(R.id.boton_mas_tiempo).performClick();
        assertEquals("1 h ", text(tariffs, R.id.txt_tiempo));
        assertEquals("1,00 €", text(tariffs, R.id.txt_importe));
        screen = pick(is(ActivityTarjetas.class, tap(tariffs, R.id.frame_layout)), R.id.wearable_list_tarjetas, "4242");
        // For a card payment, the summary's balance field shows the chosen card instead of a
        // wallet amount.
        assertEquals("VISA ****4242", text(is(ActivityResumen.class, screen), R.id.txt_saldo));
        screen = tap(screen, R.id.frame_layout);

        // The same result screen class is used for success too; only its text tells the outcome.
        assertEquals("Aparcamiento\nrealizado\ncorrectamente",
                text(is(ActivityAparcamientoIncorrecto.class, screen), R.id.txt_aparcamiento_incorrecto));
        // Full order of paths for a parking paid by card.
        assertEquals(Arrays.asList("1", "12", "3", "4", "5", "6", "8"), sentByWatch());
        Model.Operacion parking = server.state().activas(1).get(0);
        // The server holds the parking in zone 5 for 60 minutes, with the charge made to card 1.
        assertEquals(5, parking.idZona);
        assertEquals(60, parking.tiempo);
        assertEquals(1, server.state().cargosTarjeta.get(0).idTarjeta);
    }

    @Test
    public void aParkingTheServerRefusesShowsTheFailureScreen() {
        TestHost.parked(0, 1, 1, 1, 11, false);  // the car is already parked
        TestHost.login("600111222", "Clave1234");
        Activity screen = pick(is(ActivityVehiculos.class, tap(home(), R.id.frame_layout)), R.id.wearable_list, "1234BCD");
        // Villanueva has a wallet, so no card list comes between the tariffs and the summary.
        screen = pick(is(ActivityLocalidades.class, screen), R.id.wearable_list, "Villanueva");
        screen = pick(is(ActivityZonas.class, screen), R.id.wearable_list_zonas, "Zona Azul Centro");
        // Enough in the wallet of a town with wallet: the summary offers it.
        ActivityResumen summary = is(ActivityResumen.class, tap(is(ActivityImportes.class, screen), R.id.frame_layout));
        assertEquals("24,40 €", text(summary, R.id.txt_saldo));
        // The phone saved the town the watch picked, with its wallet.
        assertTrue(AppHelper.getSavedLocation(summary).tieneMonedero());
        screen = tap(summary, R.id.frame_layout);

        // Refused because the car already has a running parking.
        assertEquals("No se ha\npodido realizar\nel aparcamiento",
                text(is(ActivityAparcamientoIncorrecto.class, screen), R.id.txt_aparcamiento_incorrecto));
        // Nothing was added or charged: still one active parking and the same 24.4 balance,
        // compared within 0.001.
        assertEquals(1, server.state().activas(1).size());
        assertEquals(24.4, server.state().saldo(1), 0.001);
    }

    @Test
    public void extendsOneParkingAndFinishesAnother() {
        // Operations are kept so their end time and finished flag can be checked after the flows.
        Model.Operacion extended = TestHost.parked(0, 1, 1, 1, 11, false);
        Model.Operacion finished = TestHost.parked(0, 2, 1, 2, 21, false);
        TestHost.parked(0, 3, 1, 1, 14, false);  // already at its zone's two hours
        String end = extended.fechaFin;
        TestHost.login("600111222", "Clave1234");
        ActivityPrincipal home = home();
        sentByWatch();

        // The one at its zone's limit is offered no more time: the watch tells the limit.
        assertEquals(home.getString(R.string.no_exceder) + "2:0" + home.getString(R.string.horas),
                text(is(ActivityAparcamientoIncorrecto.class, pick(home, R.id.contenedor_aparcamientos, "9012JKL")),
                        R.id.txt_aparcamiento_incorrecto));

        // Picking a running parking opens the choice between extending and finishing.
        Activity choice = pick(home, R.id.contenedor_aparcamientos, "1234BCD");
        // Extending asks for confirmation before the tariff screen.
        Activity screen = tap(is(PreguntaProrroga.class, tap(choice, R.id.cfProrrogar)), R.id.boton_aceptar);
        assertEquals("30 m", text(is(ActivityImportes.class, screen), R.id.txt_tiempo));
        // The summary's frame confirms the extension.
        screen = tap(is(ActivityResumen.class, tap(screen, R.id.frame_layout)), R.id.frame_layout);
        assertEquals("Prorroga\nrealizada\ncorrectamente",
                text(is(ActivityAparcamientoIncorrecto.class, screen), R.id.txt_aparcamiento_incorrecto));
        // A string compare orders the end times, as both are fixed-width yyyy-MM-dd HH:mm:ss text.
        assertTrue(extended.fechaFin.compareTo(end) > 0);

        // Back home; the user first opens the extension of the other one, goes back, and finishes it.
        choice = is(EleccionProrrogaFinalizarAparcamientoActivity.class,
                pick(is(ActivityPrincipal.class, tap(screen, R.id.boton_aceptar)), R.id.contenedor_aparcamientos, "5678FGH"));
        // Back from the confirmation returns to the same choice screen, which is then used to
        // finish.
        is(PreguntaProrroga.class, tap(choice, R.id.cfProrrogar)).onBackPressed();
        // Balance before finishing; the check below needs it to have grown once the parking is
        // finished.
        double wallet = server.state().saldo(1);
        // Finishing asks again on a second screen, whose cfFinalizar button confirms.
        screen = tap(is(FinalizarAparcamientoActivity.class, tap(choice, R.id.cfFinalizar)), R.id.cfFinalizar);
        // Only the first line is checked; the rest of the text is not.
        assertTrue(text(is(ActivityAparcamientoIncorrecto.class, screen), R.id.txt_aparcamiento_incorrecto)
                .startsWith("Aparcamiento finalizado\n"));
        // Every path sent since home across the limit check, the extension and the finish, in
        // order.
        assertEquals(Arrays.asList("10", "5", "11", "9", "13", "14"), sentByWatch());
        assertTrue(finished.finalizada);
        assertTrue(server.state().saldo(1) > wallet);
    }
}
