/*
 * Tests the operations history: its default list, a row's map button, and turning a private ticket
 * into a company one. It also covers e-mailing receipts for one operation and for a filtered set,
 * and the filter's month, vehicle and ticket-type options. The expected filter results come from
 * the stub's own State, so the seed data's dates don't matter. The last step stops the stub to
 * check that the filter reports a lost connection.
 */
package com.fennebex.oracarapp.money;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fennebex.oracarapp.AppRunner;
import com.fennebex.oracarapp.R;
import com.fennebex.oracarapp.TestHost;
import com.fennebex.oracarapp.activitys.HistoricoOperacionesActivity;
import com.fennebex.oracarapp.activitys.ListadoCochesActivity;
import com.fennebex.oracarapp.activitys.LocationMapaActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubs.server.Model;
import stubs.server.State;
import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppRunner.class)
public class HistoryTest {
    /**
     * Kept alongside its State so the test can stop the server at the end.
     */
    private StubServer stub;
    private State server;

    @Before
    public void start() {
        stub = TestHost.start();
        server = stub.state();
    }

    /**
     * RecyclerView only creates view holders for rows it has laid out, so the list is first
     * measured and laid out at an exact 480×4000 size. The tall size lets every row of a short
     * list be bound; an unbound position would give a null holder and throw here.
     */
    private static View row(RecyclerView list, int i) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    /**
     * Finds an operation by id in the stub; a missing id fails the test with that id.
     */
    private static Model.Operacion op(State s, long id) {
        for (Model.Operacion o : s.operaciones) if (o.id == id) return o;
        throw new AssertionError(id);
    }

    /**
     * The last 30 days' operations; a row's map; a private ticket made a company one and its receipt
     * by e-mail; this month's company tickets of one vehicle by the filter; their receipts; with
     * the server gone, a filter that says so.
     */
    @Test
    public void filterTheHistoryAndSendItsReceipts() {
        // So that this month's company tickets are never none: 101 becomes one of today.
        LocalDate today = LocalDate.now();
        op(server, 101).fechaInicio = today + " 00:00:01";
        op(server, 101).fechaFin = today + " 00:00:02";
        op(server, 101).empresa = 1;
        ActivityController<HistoricoOperacionesActivity> screen = Money.fromMenu(R.id.menu_historico, HistoricoOperacionesActivity.class);
        HistoricoOperacionesActivity history = screen.get();
        RecyclerView list = history.findViewById(R.id.rv_items_list_operaciones);
        // Four operations in the default 30 days. The adapter is checked for null because it may
        // not be set yet when the wait starts.
        TestHost.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4);
        assertEquals("1234BCD", ((TextView) row(list, 0).findViewById(R.id.operacion_matricula)).getText().toString());

        row(list, 0).findViewById(R.id.operacion_boton_principal).performClick();
        Intent map = shadowOf(history).getNextStartedActivity();
        assertEquals(LocationMapaActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(39.4702, map.getDoubleExtra(LocationMapaActivity.EXTRA_LATITUD, 0), 1e-6);

        // Tapping the type of a private ticket makes it a company one on the server, as empresa 1
        // below shows.
        row(list, 2).findViewById(R.id.operacion_tipo).performClick();   // 103, a private ticket
        assertEquals(history.getString(R.string.suc_empty_ticket), TestHost.message());
        assertEquals(1, op(server, 103).empresa);
        TestHost.answer(null, DialogInterface.BUTTON_POSITIVE);
        row(list, 2).findViewById(R.id.operacion_boton_secundario).performClick();   // its receipt alone
        TestHost.answer(null, DialogInterface.BUTTON_POSITIVE);
        assertEquals(history.getString(R.string.error_procesar_op), TestHost.message());
        // Requests are kept in order: index 0 is this single receipt, and index 1 is the filtered
        // export further down.
        assertEquals(Collections.singletonList(103L), server.peticiones("justificantes").get(0).operaciones);
        TestHost.answer(null, DialogInterface.BUTTON_POSITIVE);

        history.findViewById(R.id.iv_filter_operaciones).performClick();
        history.findViewById(R.id.ll_filtro_month).performClick();
        ListadoCochesActivity vehicles = TestHost.next(history, R.id.ll_move_op, ListadoCochesActivity.class).get();
        TestHost.tapRow(vehicles.findViewById(R.id.vehicleList), 0);   // Seat Ibiza, 1234BCD
        // Picking a vehicle closes the list; the history is only expected to show it after the
        // pause and resume.
        TestHost.until(vehicles::isFinishing);
        screen.pause().resume();
        assertEquals("Seat Ibiza", ((TextView) history.findViewById(R.id.txt_filter_vehicle)).getText().toString());
        history.findViewById(R.id.sw_tipo_ticket).performClick();
        history.findViewById(R.id.cl_reset_filter_op).performClick();
        // The current month's first and last days. The stub's own filter, run over that month,
        // gives the ids the screen is expected to show.
        String first = today.withDayOfMonth(1).toString(), last = today.withDayOfMonth(today.lengthOfMonth()).toString();
        List<Long> expected = new ArrayList<>();
        for (Model.Operacion o : server.filtrar(1, 1, first, last, true)) expected.add(o.id);
        TestHost.until(() -> list.getAdapter().getItemCount() == expected.size());
        // The start and end labels use dd/MM/yyyy; because of lengthOfMonth, the end day is 28 to
        // 31.
        assertEquals(String.format("01/%02d/%d", today.getMonthValue(), today.getYear()),
                ((TextView) history.findViewById(R.id.txt_start_filtro)).getText().toString());
        assertEquals(String.format("%02d/%02d/%d", today.lengthOfMonth(), today.getMonthValue(), today.getYear()),
                ((TextView) history.findViewById(R.id.txt_end_filtro)).getText().toString());

        history.findViewById(R.id.ll_results_op).performClick();
        TestHost.answer(null, DialogInterface.BUTTON_POSITIVE);   // "export the filtered ones", the first choice
        assertEquals(history.getString(R.string.error_procesar_op), TestHost.message());
        // Compared as lists, so the exported ids must come in the same order as the filtered ones.
        assertEquals(expected, server.peticiones("justificantes").get(1).operaciones);
        TestHost.answer(null, DialogInterface.BUTTON_POSITIVE);

        // Once the stub is stopped, the reset request fails and the screen shows the connection
        // error.
        stub.stop();
        history.findViewById(R.id.iv_filter_operaciones).performClick();
        history.findViewById(R.id.cl_reset_filter_op).performClick();
        assertEquals(history.getString(R.string.connection_error), TestHost.message());
    }
}
