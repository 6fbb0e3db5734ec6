/*
 * Drives the phone app's main screen after logging in as user 1 against the stub server. It checks
 * the account shown, which screens the buttons start, how the screen reacts to a town without
 * wallet or a running parking, and how a server message is handled. Each test first edits the
 * server's state (messages, the user's town, cards, an operation's end time) and only then logs
 * in, so the login reads the changed data. Button checks read the intent each click queues through
 * Robolectric's shadow, without running the target screen.
 */
package com.fennebex.oracarapp.principal;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fennebex.oracarapp.AppRunner;
import com.fennebex.oracarapp.R;
import com.fennebex.oracarapp.TestHost;
import com.fennebex.oracarapp.activitys.AparcamientosActivity;
import com.fennebex.oracarapp.activitys.ListadoCochesActivity;
import com.fennebex.oracarapp.activitys.MensajeActivity;
import com.fennebex.oracarapp.activitys.PrincipalActivity;
import com.fennebex.oracarapp.activitys.RecargarSaldoActivity;
import com.fennebex.oracarapp.activitys.WebAltaTarjetaActivity;
import com.fennebex.oracarapp.activitys.WebEstacionamientoTiempoReal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import stubs.server.Model;
import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen after login: the account, its buttons, server messages and running parkings. */
@RunWith(AppRunner.class)
public class MainScreenTest {
    /**
     * Set again by start before every test; each test changes its state before the login.
     */
    private StubServer server;

    @Before
    public void start() {
        server = TestHost.start();
    }

    @Test
    public void theMainScreenShowsTheAccountAndItsButtonsOpenTheirScreens() {
        // Without messages the login does not open a message screen first (see the last test), so
        // the main screen stays in front.
        server.state().mensajes.clear();
        PrincipalActivity main = TestHost.login("600111222", "Clave1234");
        // The balance arrives after the login, so the test polls until the formatted amount shows
        // before it reads the other fields.
        TestHost.until(() -> "25,00 €".equals(text(main, R.id.saldoEuros)));
        assertEquals("Lucía Martín Gómez", text(main, R.id.textoUsuario));
        assertEquals(View.VISIBLE, main.findViewById(R.id.botonRecargarSaldo).getVisibility());
        // No parking is running, so the screen stays.
        assertNull(shadowOf(main).getNextStartedActivity());

        // Each call clicks and then takes the next queued intent. An intent left over from an
        // earlier click would be read by the following check instead of its own.
        assertStarts(main, R.id.botonRecargarSaldo, RecargarSaldoActivity.class);
        assertStarts(main, R.id.botonAnadirTarjeta, WebAltaTarjetaActivity.class);
        assertStarts(main, R.id.botonAparcamiento, WebEstacionamientoTiempoReal.class);
        // The boolean extra entrar is read with default false, so the check fails if the extra is
        // missing.
        assertTrue(assertStarts(main, R.id.botonMensajes, ListadoCochesActivity.class).getBooleanExtra("entrar", false));
    }

    @Test
    public void inATownWithoutWalletTheCardCheckShowsAddCard() {
        server.state().mensajes.clear();
        // Moves user 1 to town 3, so the card check runs for a town without wallet.
        server.state().usuario(1).localidad_id = 3;
        // Only the expired card is left.
        server.state().tarjetas.removeIf(t -> t.idUsuario == 1 && t.id != 3);
        PrincipalActivity main = TestHost.login("600111222", "Clave1234");
        // Both visibilities are polled together because the card check finishes some time after
        // the login.
        TestHost.until(() -> main.findViewById(R.id.botonAnadirTarjeta).getVisibility() == View.VISIBLE
                && main.findViewById(R.id.botonRecargarSaldo).getVisibility() == View.GONE);
        // The real-time parking page is only for town 1.
        assertEquals(View.GONE, main.findViewById(R.id.botonAparcamiento).getVisibility());
    }

    @Test
    public void aRunningParkingGoesOnToTheParkingsScreen() {
        server.state().mensajes.clear();
        // User 1's first operation gets an end one hour ahead, written in the yyyy-MM-dd HH:mm:ss
        // text the server holds, so it counts as running.
        Model.Operacion running = server.state().operaciones(1).get(0);
        running.fechaFin = LocalDateTime.now().plusHours(1).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        PrincipalActivity main = TestHost.login("600111222", "Clave1234");
        Intent next = TestHost.waitForStart(main);
        assertEquals(AparcamientosActivity.class.getName(), next.getComponent().getClassName());
        // Exact equality: NEW_TASK with CLEAR_TASK drops the main screen from the task, so Back
        // cannot return to it.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
    }

    @Test
    public void aServerMessageIsShownOnceAndMarkedAccepted() {
        // The messages are kept here, so the message screen follows the login.
        PrincipalActivity main = TestHost.login("600111222", "Clave1234");
        MensajeActivity message = TestHost.next(main, 0, MensajeActivity.class).get();
        // The text shown is that of the server's second message (index 1).
        assertEquals(server.state().mensajes.get(1).texto, text(message, R.id.mensaje_texto));
        // A tap anywhere on the container accepts the message and closes its screen.
        message.findViewById(R.id.mensaje_container).performClick();
        assertTrue(message.isFinishing());
        // The main screen opens again without it and loads the account.
        PrincipalActivity again = Robolectric.buildActivity(PrincipalActivity.class, main.getIntent()).setup().get();
        TestHost.until(() -> "25,00 €".equals(text(again, R.id.saldoEuros)));
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    /**
     * Package-private so SideMenuTest reuses it. It throws ClassCastException if the view is not a
     * TextView, and NullPointerException if the id is absent.
     */
    static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Returns the intent so callers can check its extras. A click that starts nothing gives a
     * NullPointerException here.
     */
    private static Intent assertStarts(PrincipalActivity main, int button, Class<?> screen) {
        main.findViewById(button).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
