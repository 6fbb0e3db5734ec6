/*
 * Drives the wallet top-up end to end against the stub server: log in, open the balance screen,
 * pick a saved card, enter an amount, then confirm the charge and the password prompt. Each test
 * then reads the stub's State, so the phone's messages and the server's ledger are checked
 * together. The seed wallet of 25 € is the first test's baseline and the second test's proof that
 * nothing was charged.
 */
package com.fennebex.oracarapp.money;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fennebex.oracarapp.AppRunner;
import com.fennebex.oracarapp.R;
import com.fennebex.oracarapp.TestHost;
import com.fennebex.oracarapp.activitys.ListadoRecargasActivity;
import com.fennebex.oracarapp.activitys.RecargarSaldoActivity;
import com.fennebex.oracarapp.activitys.RecargarSaldoTarjetasActivity;
import com.fennebex.oracarapp.util.AppHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

import stubs.server.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(AppRunner.class)
public class BalanceTest {
    private State server;

    @Before
    public void start() {
        server = TestHost.start().state();
    }

    /**
     * Fills the amount and presses recharge. The positive answer covers only the first
     * confirmation, so a caller whose amount passes the phone checks still has to answer the
     * password prompt.
     */
    private static void topUp(RecargarSaldoTarjetasActivity screen, String amount) {
        ((EditText) screen.findViewById(R.id.input)).setText(amount);
        screen.findViewById(R.id.btnRecharge).performClick();
        TestHost.answer(null, DialogInterface.BUTTON_POSITIVE);   // "charge the card?"
    }

    /** The balance from the main screen, a top-up of 20 € with a saved card, then the top-up history. */
    @Test
    public void topUpWithASavedCardAndSeeIt() {
        ActivityController<RecargarSaldoActivity> balance =
                TestHost.next(TestHost.login("600111222", "Clave1234"), R.id.botonRecargarSaldo, RecargarSaldoActivity.class);
        TextView shown = balance.get().findViewById(R.id.totalRecarga);
        // 25 € is the seed wallet. The card screen is opened only once that formatted total is
        // shown.
        TestHost.until(() -> AppHelper.formatEuros(25f).contentEquals(shown.getText()));

        RecargarSaldoTarjetasActivity cards = TestHost.next(balance.get(), R.id.botonTarjeta, RecargarSaldoTarjetasActivity.class).get();
        ListView list = cards.findViewById(R.id.listView);
        // Three saved cards. The charge assertion below shows that row 0 is the stub's card id 1.
        TestHost.rows(list, 3);
        TestHost.tapRow(list, 0);   // VISA ****4242
        topUp(cards, "20");
        TestHost.answer("Clave1234", DialogInterface.BUTTON_POSITIVE);
        assertEquals(cards.getString(R.string.process_ok), TestHost.message());
        // The 25 € seed plus the 20 € top-up gives 45 €.
        assertEquals(45.0, server.saldo(1), 0.001);
        assertEquals(1, server.cargosTarjeta.get(0).idTarjeta);
        TestHost.answer(null, DialogInterface.BUTTON_POSITIVE);
        TestHost.until(cards::isFinishing);

        balance.pause().resume();
        // The shown total is only expected to read 45 € after the pause and resume above.
        TestHost.until(() -> AppHelper.formatEuros(45f).contentEquals(shown.getText()));
        ListadoRecargasActivity history = TestHost.next(balance.get(), R.id.menu_recargas, ListadoRecargasActivity.class).get();
        ListView rows = history.findViewById(R.id.recarga_list);
        TestHost.rows(rows, 4);
        TextView card = rows.getAdapter().getView(0, null, rows).findViewById(R.id.card_text);
        // Row 0 of the history shows the card just charged; its label starts with a space.
        assertEquals(" VISA ****4242", card.getText().toString());
    }

    /** No amount, a zero amount, a decimal point alone and no card are refused on the phone; an expired card by the server. */
    @Test
    public void refusedTopUps() {
        RecargarSaldoActivity balance = TestHost.next(TestHost.login("600111222", "Clave1234"), R.id.botonRecargarSaldo, RecargarSaldoActivity.class).get();
        RecargarSaldoTarjetasActivity cards = TestHost.next(balance, R.id.botonTarjeta, RecargarSaldoTarjetasActivity.class).get();
        // Empty, "0" and "." are each stopped on the phone with their own message and no password
        // prompt, so a single answer clears each one.
        topUp(cards, "");
        assertEquals(cards.getString(R.string.number_entry), TestHost.message());
        TestHost.answer(null, DialogInterface.BUTTON_POSITIVE);
        topUp(cards, "0");
        assertEquals(cards.getString(R.string.number_valid), TestHost.message());
        TestHost.answer(null, DialogInterface.BUTTON_POSITIVE);
        topUp(cards, ".");
        assertEquals(cards.getString(R.string.number_valid), TestHost.message());
        TestHost.answer(null, DialogInterface.BUTTON_POSITIVE);
        topUp(cards, "10");
        assertEquals(cards.getString(R.string.select_card_info), TestHost.message());
        TestHost.answer(null, DialogInterface.BUTTON_POSITIVE);

        TestHost.tapRow(cards.findViewById(R.id.listView), 2);   // Mastercard, expired
        topUp(cards, "10");
        // The expired card passes every phone check and reaches the password prompt; the refusal
        // text comes from the server.
        TestHost.answer("Clave1234", DialogInterface.BUTTON_POSITIVE);
        assertEquals("La tarjeta está caducada", TestHost.message());
        // The wallet stays at the 25 € seed and no card charge is recorded.
        assertEquals(25.0, server.saldo(1), 0.001);
        assertTrue(server.cargosTarjeta.isEmpty());
    }
}
