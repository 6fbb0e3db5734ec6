/*
 * Exercises paying parking fines: the pending and paid lists, paying with a saved card after a
 * password prompt, and asking for a paid fine's receipt by e-mail. It also covers the refusals
 * before and after the password, and the payment screen reused as a parking-fee picker when the
 * user has no card. Payments are checked on the stub's infraction records and wallet as well as in
 * the dialogs shown.
 */
package com.fennebex.oracarapp.money;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.fennebex.oracarapp.AppRunner;
import com.fennebex.oracarapp.R;
import com.fennebex.oracarapp.TestHost;
import com.fennebex.oracarapp.activitys.AbonarSancionActivity;
import com.fennebex.oracarapp.activitys.ListadoSancionesActivity;
import com.fennebex.oracarapp.activitys.PrincipalActivity;
import com.fennebex.oracarapp.activitys.WebAltaTarjetaActivity;
import com.fennebex.oracarapp.util.AppHelper;
import com.fennebex.utilidadesandroidwear.objetos.Localidad;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

import config.AppSettings;
import stubs.server.Model;
import stubs.server.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(AppRunner.class)
public class FinesTest {
    private State server;

    @Before
    public void start() {
        server = TestHost.start().state();
    }

    /**
     * A linear search of the stub's fines by code. An unknown code fails the test with that code
     * as the message.
     */
    private static Model.Infraccion fine(State s, String code) {
        for (Model.Infraccion i : s.infracciones) if (i.infractionCode.equals(code)) return i;
        throw new AssertionError(code);
    }

    /** Pending and paid lists; a pending fine paid with a card after the password; its receipt by e-mail. */
    @Test
    public void payAFineWithACardAndAskForItsReceipt() {
        ActivityController<ListadoSancionesActivity> screen = Money.fromMenu(R.id.menu_sanciones, ListadoSancionesActivity.class);
        ListadoSancionesActivity fines = screen.get();
        // The list screen opens with a notice, and it is answered again after every resume.
        TestHost.answer(null, DialogInterface.BUTTON_POSITIVE);   // the fines notice
        ListView pending = fines.findViewById(R.id.fine_list);
        ListView paid = fines.findViewById(R.id.fine_list_paid);
        // Two pending and two paid fines in the seed.
        TestHost.rows(pending, 2);
        TestHost.rows(paid, 2);

        TestHost.tapRow(pending, 0);   // the newest: VR-2026-000131, 4.50 €
        AbonarSancionActivity pay = TestHost.next(fines, 0, AbonarSancionActivity.class).get();
        ListView cards = pay.findViewById(R.id.listaDirecciones);
        TestHost.rows(cards, 3);
        TestHost.tapRow(cards, 0);   // VISA ****4242
        pay.findViewById(R.id.layoutConfirmar).performClick();
        TestHost.answer("Clave1234", DialogInterface.BUTTON_POSITIVE);
        assertEquals(pay.getString(R.string.fine_anulled), TestHost.message());
        Model.Infraccion paidFine = fine(server, "VR-2026-000131");
        assertTrue(paidFine.isPaid);
        assertEquals(1, paidFine.idTarjetaPago);
        // The fine was paid by card, so the wallet stays at its 25 € seed.
        assertEquals(25.0, server.saldo(1), 0.001);
        TestHost.answer(null, DialogInterface.BUTTON_POSITIVE);
        TestHost.until(pay::isFinishing);

        // Back on the list, the fine is among the paid ones; its receipt goes by e-mail.
        screen.pause().resume();
        TestHost.answer(null, DialogInterface.BUTTON_POSITIVE);
        // After the resume the fine has changed lists: pending goes from 2 to 1 and paid from 2 to
        // 3, with the fine at row 0 of the paid list.
        TestHost.rows(pending, 1);
        TestHost.rows(paid, 3);
        TestHost.tapRow(paid, 0);
        // Tapping a paid fine asks whether to send its receipt. The positive answer sends it, and
        // the stub records the fine's code in an email_sancion request.
        assertEquals(fines.getString(R.string.fines_already_paid), TestHost.message());
        TestHost.answer(null, DialogInterface.BUTTON_POSITIVE);
        assertEquals(fines.getString(R.string.fines_pay_success), TestHost.message());
        assertEquals("VR-2026-000131", server.peticiones("email_sancion").get(0).datos.get("codigo_sancion"));
    }

    /**
     * Nothing chosen pays nothing; an expired card is refused at once; a wrong password pays
     * nothing; so does a wallet short of the fine.
     */
    @Test
    public void refusedFinePayments() {
        // 3 € in the wallet against a 6 € fine, so the wallet payment below must fail for want of
        // funds.
        server.usuario(1).saldo = 3.0;
        ListadoSancionesActivity fines = Money.fromMenu(R.id.menu_sanciones, ListadoSancionesActivity.class).get();
        TestHost.answer(null, DialogInterface.BUTTON_POSITIVE);
        TestHost.tapRow(fines.findViewById(R.id.fine_list), 1);   // VR-2026-000123, 6.00 €
        AbonarSancionActivity pay = TestHost.next(fines, 0, AbonarSancionActivity.class).get();
        pay.findViewById(R.id.layoutConfirmar).performClick();
        // Confirming before choosing any method stops at once, with no password prompt.
        assertEquals(pay.getString(R.string.no_card_selected), TestHost.message());
        TestHost.answer(null, DialogInterface.BUTTON_POSITIVE);
        TestHost.tapRow(pay.findViewById(R.id.listaDirecciones), 2);   // Mastercard, expired
        // An expired card is refused on the tap itself, before any confirm.
        assertEquals(pay.getString(R.string.expired_card_use), TestHost.message());
        TestHost.answer(null, DialogInterface.BUTTON_POSITIVE);

        // After switching to the wallet, confirming reaches the password prompt. A wrong password
        // is refused first, and only the right one gets as far as the funds check.
        pay.findViewById(R.id.layoutMonedero).performClick();
        pay.findViewById(R.id.layoutConfirmar).performClick();
        TestHost.answer("Clave0000", DialogInterface.BUTTON_POSITIVE);
        assertEquals(pay.getString(R.string.incorrect_pass), TestHost.message());
        TestHost.answer(null, DialogInterface.BUTTON_POSITIVE);
        pay.findViewById(R.id.layoutConfirmar).performClick();
        TestHost.answer("Clave1234", DialogInterface.BUTTON_POSITIVE);
        assertEquals("No tienes saldo suficiente en el monedero", TestHost.message());
        // Neither attempt paid: the fine is unpaid, the wallet still holds 3 €, and the screen
        // stays open.
        assertFalse(fine(server, "VR-2026-000123").isPaid);
        assertEquals(3.0, server.saldo(1), 0.001);
        assertFalse(pay.isFinishing());
    }

    /** As the parking's payment picker in a town with no wallet, for a user with no card: a card to add there. */
    @Test
    public void thePaymentPickerWithNoWalletNorCardOffersToAddOne() {
        // Emptying the stub's card list before login leaves the user with no card.
        server.tarjetas.clear();
        PrincipalActivity main = TestHost.login("600111222", "Clave1234");
        // The 3 checked later as the add-card intent's id_localidad_registro extra comes from the
        // town saved here.
        AppHelper.saveLocation(main, new Localidad(3, 3, "Puerto Claro", 0));
        // With these two extras the fine-payment screen opens as the parking's payment picker, for
        // a 0.60 € fee.
        AbonarSancionActivity pick = TestHost.open(new Intent(main, AbonarSancionActivity.class)
                .putExtra(AppSettings.KEY_RETURN_PARKING, true).putExtra(AppSettings.KEY_PARKING_FEE, 0.60), AbonarSancionActivity.class).get();
        assertEquals(pick.getString(R.string.no_cards), TestHost.message());
        TestHost.answer(null, DialogInterface.BUTTON_POSITIVE);
        Intent add = TestHost.waitForStart(pick);
        assertEquals(WebAltaTarjetaActivity.class.getName(), add.getComponent().getClassName());
        assertEquals(3, add.getLongExtra("id_localidad_registro", 0));
    }
}
