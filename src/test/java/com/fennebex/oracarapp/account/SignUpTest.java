/*
 * Walks the flows that start on the login screen: sign-up, the legal texts and the forgotten
 * password, all against the stub server. Each test builds a login activity. Each further screen is
 * built with TestHost.next from what the previous screen started, and results are checked both on
 * screen and in the server's stored user. Legal texts, towns and the reader's list arrive
 * asynchronously, so checks poll with TestHost.until. The server-down test stops the stub partway
 * through and checks after each error that no loading dialog is left.
 */
package com.fennebex.oracarapp.account;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fennebex.oracarapp.AppRunner;
import com.fennebex.oracarapp.R;
import com.fennebex.oracarapp.TestHost;
import com.fennebex.oracarapp.activitys.LoginActivity;
import com.fennebex.oracarapp.activitys.PrincipalActivity;
import com.fennebex.oracarapp.activitys.RegistroActivity;
import com.fennebex.oracarapp.activitys.WebViewActivity;
import com.fennebex.rgpd.Activitys.ActivityAvisoRGPD;
import com.fennebex.rgpd.Activitys.LeerTextosActivityRGPD;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import stubs.server.Model;
import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Registering, the legal texts and the forgotten password, all from the login screen. */
@RunWith(AppRunner.class)
public class SignUpTest {
    /**
     * The stub backend; stopping it simulates a server that cannot be reached.
     */
    private StubServer server;
    private LoginActivity login;

    @Before
    public void start() {
        server = TestHost.start();
        // setup() takes the activity through create, start and resume, so its views exist and can
        // be clicked.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @Test
    public void registeringCreatesTheAccountWithItsTextsAcceptedAndLogsIn() {
        login.findViewById(R.id.login_register_layout).performClick();
        RegistroActivity form = TestHost.next(login, 0, RegistroActivity.class).get();
        // The legal texts are listed, and a tap opens them to read.
        TextView texts = form.findViewById(R.id.txtRgpd);
        // The legal texts come from the server, so the test waits until their titles are in the
        // view before tapping it.
        TestHost.until(() -> texts.getText().toString().contains("Política de privacidad"));
        texts.performClick();
        // Three texts are expected, which assertRows turns into six rows.
        assertRows(TestHost.next(form, 0, LeerTextosActivityRGPD.class).get(), 3);

        ((EditText) form.findViewById(R.id.userNombreEdit)).setText("Ana Sanz");
        ((EditText) form.findViewById(R.id.userEdit)).setText("600555666");
        ((EditText) form.findViewById(R.id.correoEdit)).setText("ana.sanz@example.com");
        ((EditText) form.findViewById(R.id.passwordEdit)).setText("Nueva123");
        ((EditText) form.findViewById(R.id.passwordConfirmEdit)).setText("Nueva123");
        ((Spinner) form.findViewById(R.id.spinnerLocalidad)).setSelection(2);
        ((CheckBox) form.findViewById(R.id.checkRgpd)).setChecked(true);
        form.findViewById(R.id.loginLayout).performClick();

        // The intent the form starts once the server has created the account; it is replayed into
        // a new login screen below.
        Intent next = TestHost.waitForStart(form);
        Model.Usuario created = server.state().usuario("600555666");
        assertEquals("Ana Sanz", created.nombre);
        assertEquals(2, created.localidad_id);
        // Acceptances are stored per text id with the version accepted: text 2 at version 3.1.
        assertEquals("3.1", created.rgpd_aceptados.get("2"));
        // The login screen logs the new account in by itself.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertEquals(PrincipalActivity.class.getName(), TestHost.waitForStart(again).getComponent().getClassName());
    }

    /** With the server gone, the sign-up and the towns' load say so and wait no more. */
    @Test
    public void withTheServerGoneTheFormSaysSoAndStopsWaiting() {
        login.findViewById(R.id.login_register_layout).performClick();
        RegistroActivity form = TestHost.next(login, 0, RegistroActivity.class).get();
        Spinner towns = form.findViewById(R.id.spinnerLocalidad);
        // More than two towns and no loading dialog means the towns request has finished, so
        // stopping the server below hits only the sign-up request.
        TestHost.until(() -> towns.getCount() > 2 && !waiting());
        ((EditText) form.findViewById(R.id.userNombreEdit)).setText("Ana Sanz");
        ((EditText) form.findViewById(R.id.userEdit)).setText("600555666");
        ((EditText) form.findViewById(R.id.correoEdit)).setText("ana.sanz@example.com");
        ((EditText) form.findViewById(R.id.passwordEdit)).setText("Nueva123");
        ((EditText) form.findViewById(R.id.passwordConfirmEdit)).setText("Nueva123");
        towns.setSelection(2);
        ((CheckBox) form.findViewById(R.id.checkRgpd)).setChecked(true);
        server.stop();
        form.findViewById(R.id.loginLayout).performClick();
        assertEquals(form.getString(R.string.error_register_deny), TestHost.message());
        // On failure the loading dialog must be gone, not left spinning behind the error.
        assertFalse(waiting());
        TestHost.answer(null, DialogInterface.BUTTON_POSITIVE);

        // A form opened now cannot load the towns: it offers to retry, and a retry fails alike.
        form = Robolectric.buildActivity(RegistroActivity.class).setup().get();
        // A form created with no server fails its towns load during setup and reports
        // error_register_error.
        assertEquals(form.getString(R.string.error_register_error), TestHost.message());
        assertFalse(waiting());
        // Answering positive retries the load, which fails the same way and shows the same message
        // again.
        TestHost.answer(null, DialogInterface.BUTTON_POSITIVE);
        assertEquals(form.getString(R.string.error_register_error), TestHost.message());
        assertFalse(waiting());
    }

    /** Whether a loading dialog shows. */
    private static boolean waiting() {
        // Dialogs stay in the shown list after they are closed, so isShowing is what tells a live
        // progress dialog apart.
        for (Dialog shown : ShadowDialog.getShownDialogs()) if (shown instanceof ProgressDialog && shown.isShowing()) return true;
        return false;
    }

    @Test
    public void pendingLegalTextsAreReadAndAcceptedBeforeTheMainScreen() {
        ((EditText) login.findViewById(R.id.login_username)).setText("600111222");
        ((EditText) login.findViewById(R.id.login_password)).setText("Clave1234");
        login.findViewById(R.id.login_button).performClick();
        // The seeded user has legal texts still to accept, so the login starts the notice instead
        // of the main screen.
        Intent intent = TestHost.waitForStart(login);
        ActivityAvisoRGPD notice = Robolectric.buildActivity(ActivityAvisoRGPD.class, intent).setup().get();
        notice.findViewById(R.id.rgpd_enlace).performClick();
        assertRows(TestHost.next(notice, 0, LeerTextosActivityRGPD.class).get(), 3);

        // Not accepted without ticking the box.
        notice.findViewById(R.id.rgpd_aceptar).performClick();
        // Without the box ticked the accept tap is ignored and the notice stays open.
        assertFalse(notice.isFinishing());
        ((CheckBox) notice.findViewById(R.id.rgpd_check)).setChecked(true);
        notice.findViewById(R.id.rgpd_aceptar).performClick();
        // Once the texts are accepted, the login activity goes on to the main screen.
        assertEquals(PrincipalActivity.class.getName(), TestHost.waitForStart(login).getComponent().getClassName());
        Map<String, String> accepted = server.state().usuario(1).rgpd_aceptados;
        // Both pending texts are recorded, each with its own version.
        assertEquals("3.1", accepted.get("2"));
        assertEquals("1.0", accepted.get("3"));
    }

    @Test
    public void forgottenPasswordOpensTheServersResetPage() {
        login.findViewById(R.id.login_forgot_password).performClick();
        // The login closes as it leaves for the web page; going back from the page starts a new
        // login screen.
        assertTrue(login.isFinishing());
        WebViewActivity page = TestHost.next(login, 0, WebViewActivity.class).get();
        WebView web = page.findViewById(R.id.webView);
        TestHost.until(() -> shadowOf(web).getLastLoadedUrl() != null);
        // The reset page is built from the stub's url() plus password/reset, so it follows
        // whichever server the app is talking to.
        assertEquals(server.url() + "password/reset", shadowOf(web).getLastLoadedUrl());
        page.onBackPressed();
        assertTrue(page.isFinishing());
        assertNotNull(TestHost.next(page, 0, LoginActivity.class).get());
    }

    /** The reader lists each text as a header with its content under it. */
    private static void assertRows(LeerTextosActivityRGPD reader, int texts) {
        RecyclerView list = reader.findViewById(R.id.rgpd_lista);
        // Each text gives two rows, a header and its content, so three texts give six items; the
        // adapter may be set late, so both checks are polled.
        TestHost.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2 * texts);
    }
}
