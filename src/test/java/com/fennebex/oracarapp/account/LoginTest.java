/*
 * Robolectric tests of logging in against the StubServer: a plain login, an empty field, the
 * server's wrong-password reply, a blocked account, automatic login with the saved account on the
 * next start, and fingerprint login. Each test gets its own server from TestHost.start() and
 * drives the screens through TestHost's helpers; type() fills both fields and taps the button in
 * one step.
 */
package com.fennebex.oracarapp.account;

import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.widget.EditText;
import android.widget.Switch;

import com.fennebex.oracarapp.AppRunner;
import com.fennebex.oracarapp.R;
import com.fennebex.oracarapp.TestHost;
import com.fennebex.oracarapp.activitys.LoginActivity;
import com.fennebex.oracarapp.activitys.ModificarDatosActivity;
import com.fennebex.oracarapp.activitys.PrincipalActivity;
import com.fennebex.oracarapp.objetos.CuentaUsuario;
import com.fennebex.oracarapp.repository.UserSessionRepository;
import com.fennebex.oracarapp.util.AppHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppRunner.class)
public class LoginTest {
    /**
     * The current test's server, kept so the tests can read its state: tokens, users and messages.
     */
    private StubServer server;

    @Before
    public void start() {
        server = TestHost.start();
    }

    @Test
    public void loginOpensTheMainScreen() {
        // 600111222 with Clave1234 is the account these tests log in with successfully.
        TestHost.login("600111222", "Clave1234");
        CuentaUsuario account = UserSessionRepository.getCurrentUser();
        // The token the server handed out is saved, and the account's town is the current one.
        assertTrue(server.state().tokens.containsKey(account.getAccessToken()));
        assertEquals(account.getLocalidadId(), AppHelper.getSavedLocation(RuntimeEnvironment.getApplication()).getId());
    }

    @Test
    public void anEmptyFieldShowsTheAppsDialogAndAWrongPasswordTheServersMessage() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A single space as the password is treated as an empty field: the app's own dialog shows,
        // not a reply from the server.
        type(login, "600111222", " ");
        assertEquals(login.getString(R.string.incomplete_fields), TestHost.message());
        // Dismissing this alert ensures the next message() finds the server's alert and not this
        // one.
        TestHost.answer(null, DialogInterface.BUTTON_POSITIVE);
        type(login, "600111222", "Clave9999");
        // Compared word for word with the text the server sends back for a wrong password.
        assertEquals("El usuario o la contraseña no son correctos.", TestHost.message());
        // Neither error leaves the login screen or opens a session.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(UserSessionRepository.isLoggedIn());
    }

    @Test
    public void aBlockedAccountShowsTheBlockMessageAndGoesNoFurther() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The test expects this phone number to belong to user 2 in the server's state, whose
        // block message is read on the next line.
        type(login, "600333444", "Clave1234");
        assertEquals(server.state().usuario(2).mensaje_bloqueo_app, TestHost.message());
        assertNull(shadowOf(login).getNextStartedActivity());
        // Its second button logs out and empties the fields.
        TestHost.answer(null, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(UserSessionRepository.isLoggedIn());
        assertEquals("", ((EditText) login.findViewById(R.id.login_username)).getText().toString());
    }

    @Test
    public void theNextStartLogsInWithTheSavedAccount() {
        server.state().mensajes.clear();
        TestHost.login("600111222", "Clave1234");
        // A second login screen within the same test stands for the next start of the app; it
        // moves on without any typing.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent next = TestHost.waitForStart(login);
        assertEquals(PrincipalActivity.class.getName(), next.getComponent().getClassName());
        // The saved phone number is filled back into the field.
        assertEquals("600111222", ((EditText) login.findViewById(R.id.login_username)).getText().toString());
    }

    @Test
    public void withFingerprintOnTheNextStartGoesOnWhenTheFingerIsRecognised() {
        server.state().mensajes.clear();
        PrincipalActivity main = TestHost.login("600111222", "Clave1234");
        // Switched on in "my data", reached from the side menu.
        main.findViewById(R.id.menu_mis_datos).performClick();
        // tap is 0 because the menu click just above has already started the screen.
        ModificarDatosActivity data = TestHost.next(main, 0, ModificarDatosActivity.class).get();
        ((Switch) data.findViewById(R.id.biometricSwitch)).performClick();

        // The controller is built but not yet set up, so the fingerprint sensor can be faked
        // before setup() runs the screen's lifecycle.
        ActivityController<LoginActivity> start = Robolectric.buildActivity(LoginActivity.class);
        ShadowFingerprintManager sensor = Shadow.extract(start.get().getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        // One enrolled finger, so the device counts as having fingerprints set up.
        sensor.setDefaultFingerprints(1);
        LoginActivity login = start.setup().get();
        // The saved account is not shown; the screen asks for the finger and waits.
        assertEquals(login.getString(R.string.hcfp_msg_login_description), TestHost.message());
        assertEquals("", ((EditText) login.findViewById(R.id.login_username)).getText().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
        // Simulates a recognised finger; only after this does the screen start the main screen.
        sensor.authenticationSucceeds();
        Intent next = TestHost.waitForStart(login);
        assertEquals(PrincipalActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * Fills both fields and taps the button, leaving any waiting and checking to the caller.
     */
    private static void type(LoginActivity login, String phone, String password) {
        ((EditText) login.findViewById(R.id.login_username)).setText(phone);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
    }
}
