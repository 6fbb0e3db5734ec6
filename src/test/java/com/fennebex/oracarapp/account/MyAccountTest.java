/*
 * Drives the account-data screen against the stub server. Each test starts a fresh server, logs in
 * the seeded account, opens the data screen from the main menu, then changes the data, the
 * password or the account itself. Each step checks both the dialog the app shows and the user
 * record the server stores. Dialogs are read with TestHost.message and closed with TestHost.answer
 * before the next step. A refused change is proved by the stored record staying as it was.
 */
package com.fennebex.oracarapp.account;

import android.content.DialogInterface;
import android.widget.EditText;

import com.fennebex.oracarapp.AppRunner;
import com.fennebex.oracarapp.R;
import com.fennebex.oracarapp.TestHost;
import com.fennebex.oracarapp.activitys.CambioContrasenaActivity;
import com.fennebex.oracarapp.activitys.LoginActivity;
import com.fennebex.oracarapp.activitys.ModificarDatosActivity;
import com.fennebex.oracarapp.activitys.PrincipalActivity;
import com.fennebex.oracarapp.repository.UserSessionRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.server.Model;
import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** "My data", reached from the side menu: the account's data, its password, and deleting it. */
@RunWith(AppRunner.class)
public class MyAccountTest {
    /**
     * The stub backend, started anew for each test; its state() is read after each action to see
     * what the app really sent.
     */
    private StubServer server;
    /**
     * The data screen opened in start(); field() looks its inputs up.
     */
    private ModificarDatosActivity data;

    @Before
    public void start() {
        server = TestHost.start();
        // As AlarmsTest notes, a seeded server message would open its own screen first, so the
        // messages are cleared before login.
        server.state().mensajes.clear();
        PrincipalActivity main = TestHost.login("600111222", "Clave1234");
        main.findViewById(R.id.menu_mis_datos).performClick();
        // The menu click only starts the data screen; TestHost.next builds it from what the main
        // screen started.
        data = TestHost.next(main, 0, ModificarDatosActivity.class).get();
        // The fields fill in from the server after the screen opens, so the tests wait for a
        // non-empty name before reading or editing any input.
        TestHost.until(() -> field(R.id.nameInput).length() > 0);
    }

    @Test
    public void myDataAreLoadedAndSavedOnTheServer() {
        assertEquals("Lucía Martín Gómez", field(R.id.nameInput).getText().toString());
        assertEquals("600111222", field(R.id.phoneInput).getText().toString());
        assertEquals("lucia.martin@example.com", field(R.id.emailInput).getText().toString());
        // Kept by reference, so later assertions see whether the server changed this same record
        // in place.
        Model.Usuario user = server.state().usuario(1);

        // An empty field is not sent; a phone of another account is refused by the server.
        field(R.id.nameInput).setText(" ");
        // A blank name fails the app's own check, so no request is made and only the check_fields
        // message appears.
        data.findViewById(R.id.saveButton).performClick();
        assertEquals(data.getString(R.string.check_fields), TestHost.message());
        TestHost.answer(null, DialogInterface.BUTTON_POSITIVE);
        field(R.id.nameInput).setText("Lucía Martín");
        // The name is now valid, but this phone belongs to another account, so the whole save is
        // refused and the stored name below keeps its old value.
        field(R.id.phoneInput).setText("600333444");
        data.findViewById(R.id.saveButton).performClick();
        assertEquals(data.getString(R.string.error_editing_user_data), TestHost.message());
        TestHost.answer(null, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Lucía Martín Gómez", user.nombre);

        // With the account's own phone back, the save goes through and name and email are updated
        // together.
        field(R.id.phoneInput).setText("600111222");
        field(R.id.emailInput).setText("lucia@example.com");
        data.findViewById(R.id.saveButton).performClick();
        assertEquals(data.getString(R.string.user_data_edited), TestHost.message());
        assertEquals("Lucía Martín", user.nombre);
        assertEquals("lucia@example.com", user.correo);
    }

    @Test
    public void thePasswordIsCheckedThenChangedOnTheServerAndKeptForTheNextStart() {
        data.findViewById(R.id.passwordRow).performClick();
        CambioContrasenaActivity change = TestHost.next(data, 0, CambioContrasenaActivity.class).get();
        // A wrong current password gives no_es_password_actual.
        type(change, "Clave0000", "Nueva5678", "Nueva5678");
        assertEquals(change.getString(R.string.no_es_password_actual), TestHost.message());
        TestHost.answer(null, DialogInterface.BUTTON_POSITIVE);
        // The right current password with repeats that differ gives a different message,
        // no_coinciden_pass.
        type(change, "Clave1234", "Nueva5678", "Otra5678");
        assertEquals(change.getString(R.string.no_coinciden_pass), TestHost.message());
        TestHost.answer(null, DialogInterface.BUTTON_POSITIVE);
        // Neither failed attempt reached the stored password.
        assertEquals("Clave1234", server.state().usuario(1).password);

        type(change, "Clave1234", "Nueva5678", "Nueva5678");
        assertEquals(change.getString(R.string.passwor_cambiado_correctamente), TestHost.message());
        assertEquals("Nueva5678", server.state().usuario(1).password);
        // A fresh login screen with no typed credentials goes straight to the main screen, so the
        // changed password was kept for the next start.
        LoginActivity next = org.robolectric.Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(PrincipalActivity.class.getName(), TestHost.waitForStart(next).getComponent().getClassName());
    }

    @Test
    public void deletingTheAccountAsksThePasswordRemovesItAndLogsOut() {
        data.findViewById(R.id.verifyPasswordButton).performClick();
        // The deletion dialog takes the password as its text input; a wrong one leaves the account
        // on the server.
        TestHost.answer("Clave0000", DialogInterface.BUTTON_POSITIVE);
        assertEquals("La contraseña no es correcta", TestHost.message());
        TestHost.answer(null, DialogInterface.BUTTON_POSITIVE);
        assertNotNull(server.state().usuario(1));

        data.findViewById(R.id.verifyPasswordButton).performClick();
        TestHost.answer("Clave1234", DialogInterface.BUTTON_POSITIVE);
        assertEquals("Tu cuenta se ha eliminado", TestHost.message());
        // The account is gone from the server as soon as the success message shows, before its
        // button is pressed.
        assertNull(server.state().usuario(1));
        // Its button logs out; the main screen it opens sends on to the login screen.
        TestHost.answer(null, DialogInterface.BUTTON_POSITIVE);
        assertFalse(UserSessionRepository.isLoggedIn());
        // With no session left, the main screen the data screen opens passes straight on to the
        // login.
        PrincipalActivity main = TestHost.next(data, 0, PrincipalActivity.class).get();
        TestHost.next(main, 0, LoginActivity.class).get();
    }

    /**
     * Looks ids up on the data screen only; an id from another screen gives null.
     */
    private EditText field(int id) {
        return data.findViewById(id);
    }

    /**
     * Retypes all three inputs on every call, so each attempt is independent of the last one.
     */
    private static void type(CambioContrasenaActivity change, String current, String password, String again) {
        ((EditText) change.findViewById(R.id.oracar_diblio_campo_password_actual)).setText(current);
        ((EditText) change.findViewById(R.id.oracar_diblio_campo_new_password)).setText(password);
        ((EditText) change.findViewById(R.id.oracar_diblio_campo_repita_new_password)).setText(again);
        change.findViewById(R.id.boton_cambio).performClick();
    }
}
