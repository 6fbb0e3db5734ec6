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
import com.fennebex.oracarapp.account.Shown;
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

import stubs.server.State;
import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The information screens of the side menu, and the promotion and QR top-ups of the balance screen. */
@RunWith(AppRunner.class)
public class InfoTest {
    private StubServer server;
    private PrincipalActivity main;

    @Before
    public void start() {
        server = TestHost.start();
        server.state().mensajes.clear();
        main = TestHost.login("600111222", "Clave1234");
        TestHost.settle();
    }

    @Test
    public void theLegalNoticeAndTheQuestionsComeFromTheServer() {
        main.findViewById(R.id.menu_aviso_legal).performClick();
        AvisoLegalActivity notice = Shown.next(main, AvisoLegalActivity.class);
        TestHost.settle();
        // In the language of the device.
        String lang = LocaleUtils.getSavedLanguage(notice);
        assertEquals(server.state().avisoLegal(lang).get(0).texto, MainScreenTest.text(notice, R.id.oracar_aviso_legal));

        notice.findViewById(R.id.menu_preguntas).performClick();
        ListadoPreguntasActivity faq = Shown.next(notice, ListadoPreguntasActivity.class);
        TestHost.settle();
        ListView list = faq.findViewById(R.id.preguntas_list);
        assertEquals(server.state().preguntas(lang).size(), list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        PreguntaActivity question = Shown.next(faq, PreguntaActivity.class);
        assertEquals(server.state().preguntas(lang).get(1).pregunta, MainScreenTest.text(question, R.id.pregunta));
        assertEquals(server.state().preguntas(lang).get(1).respuesta, MainScreenTest.text(question, R.id.textContent));
    }

    @Test
    public void theSupportFormIsCheckedAndSent() {
        main.findViewById(R.id.menu_soporte).performClick();
        SoporteActivity support = Shown.next(main, SoporteActivity.class);
        TestHost.settle();
        EditText name = support.findViewById(R.id.name);
        EditText message = support.findViewById(R.id.message);
        Spinner vehicles = support.findViewById(R.id.vehicles);
        Spinner towns = support.findViewById(R.id.localities);
        assertEquals("600111222", name.getText().toString());

        // Each missing field is named, in the form's order, and nothing is sent.
        name.setText("");
        message.setText("No me deja aparcar");
        send(support, R.string.lang_global_enter_name);
        name.setText("600111222");
        message.setText("   ");
        send(support, R.string.lang_global_enter_message);
        message.setText("No me deja aparcar");
        send(support, R.string.lang_global_no_vehicle_no_send);
        vehicles.setSelection(2);
        send(support, R.string.lang_global_no_locality_no_send);
        assertTrue(server.state().peticiones("contacto").isEmpty());

        towns.setSelection(1);
        send(support, R.string.lang_global_sent_email);
        Map<String, String> sent = server.state().peticiones("contacto").get(0).datos;
        assertEquals(server.state().vehiculos(1).get(1).matricula, sent.get("matricula"));
        assertEquals(String.valueOf(server.state().localidades.get(0).id), sent.get("localidad_id"));
        assertEquals("No me deja aparcar", sent.get("mensaje"));
        assertEquals("600111222", sent.get("telefono_contacto"));

        assertTrue(support.isFinishing());

        // With the server gone, the form stays with a retry.
        support = Robolectric.buildActivity(SoporteActivity.class, support.getIntent()).setup().get();
        TestHost.settle();
        ((EditText) support.findViewById(R.id.message)).setText("Otra vez");
        ((Spinner) support.findViewById(R.id.vehicles)).setSelection(1);
        ((Spinner) support.findViewById(R.id.localities)).setSelection(1);
        server.stop();
        send(support, R.string.lang_global_communication_error);
        assertFalse(support.isFinishing());
        assertEquals(1, server.state().peticiones("contacto").size());
    }

    @Test
    public void aPromotionCodeAddsToTheBalanceOnce() {
        ActivityController<RecargarSaldoActivity> balance = balanceScreen();
        balance.get().findViewById(R.id.botonTarifa).performClick();
        PromocionesActivity promo = Shown.next(balance.get(), PromocionesActivity.class);
        redeem(promo, " bienvenida5 ");
        assertEquals("Se han añadido 5,00 € a tu monedero.", Shown.dialogText());
        assertEquals(30.0, server.state().saldo(1), 0.001);
        // Used already, expired or unknown: the server refuses it.
        for (String code : new String[]{"BIENVENIDA5", "VERANO2025", "NOEXISTE"}) {
            redeem(promo, code);
            assertEquals(promo.getString(R.string.codigo_expyused), Shown.dialogText());
        }
        assertEquals(30.0, server.state().saldo(1), 0.001);
        balance.pause().resume();
        TestHost.settle();
        assertEquals(AppHelper.formatEuros(30f), MainScreenTest.text(balance.get(), R.id.totalRecarga));
    }

    @Test
    public void aScannedQrCodeTopsUpAfterTheCameraIsAllowed() {
        ActivityController<RecargarSaldoActivity> balance = balanceScreen();
        balance.get().findViewById(R.id.botonQr).performClick();
        FakeActivityPermisos ask = Shown.next(balance.get(), FakeActivityPermisos.class);
        assertEquals(Manifest.permission.CAMERA, shadowOf(ask).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ask.onRequestPermissionsResult(100, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(ask.isFinishing());
        QRActivity qr = Shown.next(ask, QRActivity.class);

        // A used or unknown code keeps the scanner.
        server.state().canjearQr(1, "QR-VR-0002");
        for (String code : new String[]{"QR-VR-0002", "QR-XX-9999"}) {
            scan(qr, code);
            Shown.answer(null, DialogInterface.BUTTON_POSITIVE);
            assertFalse(qr.isFinishing());
        }
        scan(qr, "QR-VR-0001");
        assertEquals("Se han añadido 10,00 € a tu monedero.", Shown.dialogText());
        Shown.answer(null, DialogInterface.BUTTON_POSITIVE);
        assertTrue(qr.isFinishing());
        assertEquals(40.0, server.state().saldo(1), 0.001);
        balance.pause().resume();
        TestHost.settle();
        assertEquals(AppHelper.formatEuros(40f), MainScreenTest.text(balance.get(), R.id.totalRecarga));
    }

    private ActivityController<RecargarSaldoActivity> balanceScreen() {
        main.findViewById(R.id.botonRecargarSaldo).performClick();
        ActivityController<RecargarSaldoActivity> balance = Robolectric.buildActivity(
                RecargarSaldoActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        TestHost.settle();
        return balance;
    }

    /** Hands the code to the screen as the scanner does when it reads one. */
    private static void scan(QRActivity qr, String code) {
        qr.handleResult(new Result(code, null, null, BarcodeFormat.QR_CODE));
        TestHost.settle();
    }

    private static void redeem(PromocionesActivity promo, String code) {
        ((EditText) promo.findViewById(R.id.promoId)).setText(code);
        promo.findViewById(R.id.botonCanjear).performClick();
        TestHost.settle();
    }

    /** Sends the form and checks the message shown, then closes it. */
    private static void send(SoporteActivity support, int shown) {
        support.findViewById(R.id.btnSend).performClick();
        TestHost.settle();
        assertEquals(support.getString(shown), Shown.dialogText());
        Shown.answer(null, shown == R.string.lang_global_communication_error
                ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_POSITIVE);
    }
}
