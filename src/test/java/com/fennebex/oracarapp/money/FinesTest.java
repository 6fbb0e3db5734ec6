package com.fennebex.oracarapp.money;

import android.widget.ListView;

import com.fennebex.oracarapp.AppRunner;
import com.fennebex.oracarapp.R;
import com.fennebex.oracarapp.TestHost;
import com.fennebex.oracarapp.activitys.AbonarSancionActivity;
import com.fennebex.oracarapp.activitys.ListadoSancionesActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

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

    private static Model.Infraccion fine(State s, String code) {
        for (Model.Infraccion i : s.infracciones) if (i.infractionCode.equals(code)) return i;
        throw new AssertionError(code);
    }

    /** Pending and paid lists; a pending fine paid with a card after the password; its receipt by e-mail. */
    @Test
    public void payAFineWithACardAndAskForItsReceipt() {
        ActivityController<ListadoSancionesActivity> screen = Money.fromMenu(R.id.menu_sanciones, ListadoSancionesActivity.class);
        ListadoSancionesActivity fines = screen.get();
        Money.answer(null, android.R.id.button1);   // the fines notice
        ListView pending = fines.findViewById(R.id.fine_list);
        ListView paid = fines.findViewById(R.id.fine_list_paid);
        assertEquals(2, pending.getAdapter().getCount());
        assertEquals(2, paid.getAdapter().getCount());

        Money.tapRow(pending, 0);   // the newest: VR-2026-000131, 4.50 €
        AbonarSancionActivity pay = Money.started(fines, AbonarSancionActivity.class).get();
        ListView cards = pay.findViewById(R.id.listaDirecciones);
        assertEquals(3, cards.getAdapter().getCount());
        Money.tapRow(cards, 0);   // VISA ****4242
        pay.findViewById(R.id.layoutConfirmar).performClick();
        Money.answer("Clave1234", android.R.id.button1);
        assertEquals(pay.getString(R.string.fine_anulled), Money.message());
        Model.Infraccion paidFine = fine(server, "VR-2026-000131");
        assertTrue(paidFine.isPaid);
        assertEquals(1, paidFine.idTarjetaPago);
        assertEquals(25.0, server.saldo(1), 0.001);
        Money.answer(null, android.R.id.button1);
        assertTrue(pay.isFinishing());

        // Back on the list, the fine is among the paid ones; its receipt goes by e-mail.
        screen.pause().resume();
        TestHost.settle();
        Money.answer(null, android.R.id.button1);
        assertEquals(1, pending.getAdapter().getCount());
        assertEquals(3, paid.getAdapter().getCount());
        Money.tapRow(paid, 0);
        assertEquals(fines.getString(R.string.fines_already_paid), Money.message());
        Money.answer(null, android.R.id.button1);
        assertEquals(fines.getString(R.string.fines_pay_success), Money.message());
        assertEquals("VR-2026-000131", server.peticiones("email_sancion").get(0).datos.get("codigo_sancion"));
    }

    /** An expired card is refused at once; a wrong password pays nothing; so does a wallet short of the fine. */
    @Test
    public void refusedFinePayments() {
        server.usuario(1).saldo = 3.0;
        ListadoSancionesActivity fines = Money.fromMenu(R.id.menu_sanciones, ListadoSancionesActivity.class).get();
        Money.answer(null, android.R.id.button1);
        Money.tapRow(fines.findViewById(R.id.fine_list), 1);   // VR-2026-000123, 6.00 €
        AbonarSancionActivity pay = Money.started(fines, AbonarSancionActivity.class).get();
        Money.tapRow(pay.findViewById(R.id.listaDirecciones), 2);   // Mastercard, expired
        assertEquals(pay.getString(R.string.expired_card_use), Money.message());
        Money.answer(null, android.R.id.button1);

        pay.findViewById(R.id.layoutMonedero).performClick();
        pay.findViewById(R.id.layoutConfirmar).performClick();
        Money.answer("Clave0000", android.R.id.button1);
        assertEquals(pay.getString(R.string.incorrect_pass), Money.message());
        Money.answer(null, android.R.id.button1);
        pay.findViewById(R.id.layoutConfirmar).performClick();
        Money.answer("Clave1234", android.R.id.button1);
        assertEquals("No tienes saldo suficiente en el monedero", Money.message());
        assertFalse(fine(server, "VR-2026-000123").isPaid);
        assertEquals(3.0, server.saldo(1), 0.001);
        assertFalse(pay.isFinishing());
    }
}
