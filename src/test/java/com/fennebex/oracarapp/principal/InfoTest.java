/*
 * Covers the legal notice and questions, the support form, and balance top-ups by promotion code
 * and by QR scan. Every test starts from the seed user logged in, with server messages cleared.
 * Checks compare the screens with the stub server's own data for the device language, and the
 * requests the app sent are read back from server.state(). send, redeem and scan each perform one
 * user action; send also checks and answers the dialog it raises.
 */
package com.fennebex.oracarapp.principal;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.fennebex.oracarapp.AppRunner;
import com.fennebex.oracarapp.R;
import com.fennebex.oracarapp.TestHost;
import com.fennebex.oracarapp.activitys.AvisoLegalActivity;
import com.fennebex.oracarapp.activitys.FakeActivityPermisos;
import com.fennebex.oracarapp.activitys.ListadoPreguntasActivity;
import com.fennebex.oracarapp.activitys.PreguntaActivity;
import com.fennebex.oracarapp.activitys.PrincipalActivity;
import com.fennebex.oracarapp.activitys.PromocionesActivity;
import com.fennebex.oracarapp.activitys.QRActivity;
import com.fennebex.oracarapp.activitys.RecargarSaldoActivity;
import com.fennebex.oracarapp.activitys.SoporteActivity;
import com.fennebex.oracarapp.util.AppHelper;
import com.fennebex.oracarapp.util.LocaleUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The information screens of the side menu, and the promotion and QR top-ups of the balance screen. */
@RunWith(AppRunner.class)
public class InfoTest {
    /**
     * Both fields are set before every test. main is the logged-in main screen every test starts
     * from.
     */
    private StubServer server;
    private PrincipalActivity main;

    @Before
    public void start() {
        server = TestHost.start();
        // Cleared before logging in, so the main screen opens with no server message in the way.
        server.state().mensajes.clear();
        main = TestHost.login("600111222", "Clave1234");
    }

    @Test
    public void theLegalNoticeAndTheQuestionsComeFromTheServer() {
        main.findViewById(R.id.menu_aviso_legal).performClick();
        AvisoLegalActivity notice = TestHost.next(main, 0, AvisoLegalActivity.class).get();
        // In the language of the device.
        String lang = LocaleUtils.getSavedLanguage(notice);
        // Polls until the first legal text the server holds for that language equals the one
        // shown.
        TestHost.until(() -> server.state().avisoLegal(lang).get(0).texto.equals(MainScreenTest.text(notice, R.id.oracar_aviso_legal)));

        notice.findViewById(R.id.menu_preguntas).performClick();
        ListadoPreguntasActivity faq = TestHost.next(notice, 0, ListadoPreguntasActivity.class).get();
        ListView list = faq.findViewById(R.id.preguntas_list);
        // The row count must equal the number of questions the server has for that language.
        TestHost.rows(list, server.state().preguntas(lang).size());
        // Clicks row 1 with a view the adapter builds. The position and id passed are both 1.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        PreguntaActivity question = TestHost.next(faq, 0, PreguntaActivity.class).get();
        assertEquals(server.state().preguntas(lang).get(1).pregunta, MainScreenTest.text(question, R.id.pregunta));
        assertEquals(server.state().preguntas(lang).get(1).respuesta, MainScreenTest.text(question, R.id.textContent));
    }

    @Test
    public void theSupportFormIsCheckedAndSent() {
        main.findViewById(R.id.menu_soporte).performClick();
        SoporteActivity support = TestHost.next(main, 0, SoporteActivity.class).get();
        EditText name = support.findViewById(R.id.name);
        EditText message = support.findViewById(R.id.message);
        Spinner vehicles = support.findViewById(R.id.vehicles);
        Spinner towns = support.findViewById(R.id.localities);
        loaded(support);
        // The name field opens filled with the account's phone number.
        assertEquals("600111222", name.getText().toString());

        // Each missing field is named, in the form's order, and nothing is sent.
        name.setText("");
        message.setText("No me deja aparcar");
        send(support, R.string.lang_global_enter_name);
        name.setText("600111222");
        // A message of only spaces counts as missing.
        message.setText("   ");
        send(support, R.string.lang_global_enter_message);
        message.setText("No me deja aparcar");
        // With a name and a message present, the vehicle is the next thing asked for, since none
        // has been picked.
        send(support, R.string.lang_global_no_vehicle_no_send);
        // Position 2 is the user's vehicle at index 1, as the matricula sent below shows.
        // Likewise, town position 1 is localidades index 0.
        vehicles.setSelection(2);
        send(support, R.string.lang_global_no_locality_no_send);
        // None of the refused attempts reached the server.
        assertTrue(server.state().peticiones("contacto").isEmpty());

        towns.setSelection(1);
        // On success the sent notice is accepted, which also closes the form.
        send(support, R.string.lang_global_sent_email);
        Map<String, String> sent = server.state().peticiones("contacto").get(0).datos;
        assertEquals(server.state().vehiculos(1).get(1).matricula, sent.get("matricula"));
        assertEquals(String.valueOf(server.state().localidades.get(0).id), sent.get("localidad_id"));
        assertEquals("No me deja aparcar", sent.get("mensaje"));
        assertEquals("600111222", sent.get("telefono_contacto"));

        assertTrue(support.isFinishing());

        // With the server gone, the form stays with a retry.
        support = Robolectric.buildActivity(SoporteActivity.class, support.getIntent()).setup().get();
        loaded(support);
        ((EditText) support.findViewById(R.id.message)).setText("Otra vez");
        ((Spinner) support.findViewById(R.id.vehicles)).setSelection(1);
        ((Spinner) support.findViewById(R.id.localities)).setSelection(1);
        // Stopped after the form has loaded its lists, so only the send fails.
        server.stop();
        send(support, R.string.lang_global_communication_error);
        assertFalse(support.isFinishing());
        // The failed send added no request: still only the first one.
        assertEquals(1, server.state().peticiones("contacto").size());
    }

    @Test
    public void aPromotionCodeAddsToTheBalanceOnce() {
        ActivityController<RecargarSaldoActivity> balance = balanceScreen();
        balance.get().findViewById(R.id.botonTarifa).performClick();
        PromocionesActivity promo = TestHost.next(balance.get(), 0, PromocionesActivity.class).get();
        // Entered with spaces and in lower case, the code still adds 5,00: 25 + 5 = 30.
        redeem(promo, " bienvenida5 ");
        assertEquals("Se han añadido 5,00 € a tu monedero.", TestHost.message());
        TestHost.answer(null, DialogInterface.BUTTON_POSITIVE);
        assertEquals(30.0, server.state().saldo(1), 0.001);
        // Used already: the server refuses it.
        redeem(promo, "BIENVENIDA5");
        assertEquals(promo.getString(R.string.codigo_expyused), TestHost.message());
        assertEquals(30.0, server.state().saldo(1), 0.001);
        // Pausing and resuming makes the balance screen read the new total.
        balance.pause().resume();
        TestHost.until(() -> AppHelper.formatEuros(30f).equals(MainScreenTest.text(balance.get(), R.id.totalRecarga)));
    }

    @Test
    public void aScannedQrCodeTopsUpAfterTheCameraIsAllowed() {
        ActivityController<RecargarSaldoActivity> balance = balanceScreen();
        balance.get().findViewById(R.id.botonQr).performClick();
        FakeActivityPermisos ask = TestHost.next(balance.get(), 0, FakeActivityPermisos.class).get();
        // The camera permission is asked for before the scanner opens.
        assertEquals(Manifest.permission.CAMERA, shadowOf(ask).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Request code 100 is the one the permission screen answers to. Granting finishes it and
        // opens the scanner.
        ask.onRequestPermissionsResult(100, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(ask.isFinishing());
        QRActivity qr = TestHost.next(ask, 0, QRActivity.class).get();

        // An unknown code keeps the scanner.
        scan(qr, "QR-XX-9999");
        TestHost.answer(null, DialogInterface.BUTTON_POSITIVE);
        assertFalse(qr.isFinishing());
        scan(qr, "QR-VR-0001");
        assertEquals("Se han añadido 10,00 € a tu monedero.", TestHost.message());
        TestHost.answer(null, DialogInterface.BUTTON_POSITIVE);
        assertTrue(qr.isFinishing());
        // 25 + 10 = 35 after the scanned top-up.
        assertEquals(35.0, server.state().saldo(1), 0.001);
        balance.pause().resume();
        TestHost.until(() -> AppHelper.formatEuros(35f).equals(MainScreenTest.text(balance.get(), R.id.totalRecarga)));
    }

    private ActivityController<RecargarSaldoActivity> balanceScreen() {
        return TestHost.next(main, R.id.botonRecargarSaldo, RecargarSaldoActivity.class);
    }

    /** Waits for the support form's vehicles and towns from the server. */
    private static void loaded(SoporteActivity support) {
        Spinner vehicles = support.findViewById(R.id.vehicles);
        Spinner towns = support.findViewById(R.id.localities);
        TestHost.until(() -> vehicles.getCount() > 2 && towns.getCount() > 1);
    }

    /** Hands the code to the screen as the scanner does when it reads one. */
    private static void scan(QRActivity qr, String code) {
        // The Result carries only the text and format, with no raw bytes and no result points.
        qr.handleResult(new Result(code, null, null, BarcodeFormat.QR_CODE));
    }

    private static void redeem(PromocionesActivity promo, String code) {
        ((EditText) promo.findViewById(R.id.promoId)).setText(code);
        promo.findViewById(R.id.botonCanjear).performClick();
    }

    /** Sends the form and checks the message shown, then closes it. */
    private static void send(SoporteActivity support, int shown) {
        support.findViewById(R.id.btnSend).performClick();
        assertEquals(support.getString(shown), TestHost.message());
        // Only the communication error is answered with the negative button. Every other message,
        // including the sent notice, is accepted with the positive one.
        TestHost.answer(null, shown == R.string.lang_global_communication_error
                ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_POSITIVE);
    }
}
