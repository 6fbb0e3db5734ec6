/*
 * Drives the active-parking tickets that the main screen moves on to after login while parkings
 * are running. It covers the countdown and its colours, extending within the zone's limit,
 * finishing early with a refund, the town rule that hides the finish button, the location map and
 * the real-time page. Parkings are placed on the stub with TestHost.parked before login. The
 * assertions show that a fifth argument of 12 gives a 60-minute parking at 1.20 €, and 14 gives
 * one of 120 minutes. Tickets are found by plate among the ViewPager's pages, not by position.
 */
package com.fennebex.oracarapp.parking;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.fennebex.oracarapp.AppRunner;
import com.fennebex.oracarapp.R;
import com.fennebex.oracarapp.TestHost;
import com.fennebex.oracarapp.activitys.AparcamientosActivity;
import com.fennebex.oracarapp.activitys.ConfiguracionAparcamientoActivity;
import com.fennebex.oracarapp.activitys.ConfigurarAparcamientoTarjetasActivity;
import com.fennebex.oracarapp.activitys.LocationMapaActivity;
import com.fennebex.oracarapp.activitys.PrincipalActivity;
import com.fennebex.oracarapp.activitys.TransparentActivity;
import com.fennebex.oracarapp.activitys.WebEstacionamientoTiempoReal;
import com.fennebex.oracarapp.util.AppHelper;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import stubs.server.Model.Operacion;
import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Active parkings: ticket with countdown, extend, finish early, location map, real-time page. */
@RunWith(AppRunner.class)
public class ActiveParkingsTest {
    /**
     * The stub's date format, used both to set and to read fechaFin.
     */
    private static final DateTimeFormatter FECHA = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private StubServer server;

    @Before
    public void start() {
        server = TestHost.start();
    }

    /** Logs in; with parkings running the main screen goes on to their tickets. */
    private AparcamientosActivity tickets(int count) {
        AparcamientosActivity tickets = TestHost.next(Park.login(server), 0, AparcamientosActivity.class).get();
        ViewPager pager = tickets.findViewById(R.id.viewPagerAparcamiento);
        // Counting children waits until every ticket page is attached. By default a ViewPager
        // keeps the current page and its neighbours, so with one or two tickets all of them are
        // children.
        TestHost.until(() -> pager.getAdapter() != null && pager.getChildCount() == count);
        return tickets;
    }

    private static View page(AparcamientosActivity on, String plate) {
        ViewGroup pager = on.findViewById(R.id.viewPagerAparcamiento);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // Only attached pages can be searched. With the one or two tickets used here, every
            // page is attached.
            if (plate.contentEquals(((TextView) page.findViewById(R.id.matricula_text)).getText())) return page;
        }
        throw new AssertionError("no ticket for " + plate);
    }

    private static TextView countdown(AparcamientosActivity on, String plate) {
        return page(on, plate).findViewById(R.id.tiempo_minutos);
    }

    @Test
    public void listsTheActiveParkingsWithACountdownThatTurnsRedUnderTenMinutes() {
        Operacion seat = TestHost.parked(0, 1, 1, 1, 12, false);
        // This one ends in 9m30s, under the ten-minute threshold.
        TestHost.parked(0, 2, 1, 2, 21, false).fechaFin = LocalDateTime.now().plusMinutes(9).plusSeconds(30).format(FECHA);
        AparcamientosActivity tickets = tickets(2);

        View page = page(tickets, "1234BCD");
        assertEquals("Seat Ibiza", ((TextView) page.findViewById(R.id.modelo_coche_text)).getText().toString());
        // The amount uses a decimal comma; trim drops padding around it.
        assertEquals("1,20 €", ((TextView) page.findViewById(R.id.importe_text)).getText().toString().trim());
        // substring(11, 16) of a yyyy-MM-dd HH:mm:ss string is its HH:mm part.
        assertTrue(((TextView) page.findViewById(R.id.fechahora_fin_text)).getText().toString().endsWith(" - " + seat.fechaFin.substring(11, 16)));
        TextView green = countdown(tickets, "1234BCD");
        TextView red = countdown(tickets, "5678FGH");
        // Waiting for a trailing "s" makes sure the countdown has been formatted before either
        // text is checked.
        TestHost.until(() -> red.getText().toString().endsWith("s"));
        // A 60-minute parking started just now shows 50–59 minutes, and the 9m30s one shows 09m.
        assertTrue(green.getText().toString(), green.getText().toString().matches("5\\dm \\d\\ds"));
        assertEquals(Color.parseColor("#4BAF4F"), green.getCurrentTextColor());
        assertTrue(red.getText().toString(), red.getText().toString().matches("0\\dm \\d\\ds"));
        assertEquals(Color.parseColor("#F44235"), red.getCurrentTextColor());
        // It ticks each second (the time left is read from the clock).
        String before = red.getText().toString();
        TestHost.until(() -> !before.contentEquals(red.getText()));

        // "New" starts another parking from the vehicle list.
        assertTrue(Park.tap(tickets, R.id.contenedorNuevoAparcamiento).getBooleanExtra("entrar", false));
    }

    @Test
    public void aParkingThatEndsInAMonthCountsDownItsDays() {
        // 30 days, 2 hours and 30 minutes ahead. Past a day the format is days, hours and minutes,
        // and by the time it is read the minutes are in the twenties, hence 2\d.
        TestHost.parked(0, 1, 1, 1, 12, false).fechaFin = LocalDateTime.now().plusDays(30).plusHours(2).plusMinutes(30).format(FECHA);
        TextView left = countdown(tickets(1), "1234BCD");
        TestHost.until(() -> left.getText().toString().contains("d "));
        assertTrue(left.getText().toString(), left.getText().toString().matches("30d 02h 2\\dm"));
    }

    /** Extends the parking on the ticket shown by the shortest tier, paying from the wallet. */
    private void extendOnTicket(AparcamientosActivity tickets) {
        ConfiguracionAparcamientoActivity time = TestHost.next(tickets, R.id.contenedorEditAparcamiento, ConfiguracionAparcamientoActivity.class).get();
        // The edit screen opens at its shortest step, 30 minutes.
        Park.shows(time, R.id.timeText, "30m");
        // The zone allows two hours: after one hour only 30 and 60 minutes more are offered.
        time.findViewById(R.id.increaseButton).performClick();
        // The second increase would go past the cap, so the text stays at 1h.
        time.findViewById(R.id.increaseButton).performClick();
        Park.shows(time, R.id.timeText, "1h");
        // Back to 30 minutes, which is the extension this helper pays for.
        time.findViewById(R.id.decreaseButton).performClick();
        ConfigurarAparcamientoTarjetasActivity pay = TestHost.next(time, R.id.confirmButton, ConfigurarAparcamientoTarjetasActivity.class).get();
        Park.text(pay, R.id.paymentMethodText);
        pay.findViewById(R.id.startLayout).performClick();
        // The callers' balance check shows that the wallet is what this path charges.
        TestHost.answer(null, DialogInterface.BUTTON_NEGATIVE);
        TestHost.next(pay, 0, AparcamientosActivity.class).get();
    }

    @Test
    public void extendsAParkingFromItsTicket() {
        Operacion o = TestHost.parked(0, 1, 1, 1, 12, false);
        String end = o.fechaFin;
        extendOnTicket(tickets(1));
        // The end moves 30 minutes later, and the time goes from 60 to 90.
        assertEquals(LocalDateTime.parse(end, FECHA).plusMinutes(30).format(FECHA), o.fechaFin);
        assertEquals(90, o.tiempo);
        // The 25 € seed, less the 1.20 € already taken for the parking, less 0.60 € for the 30
        // extra minutes.
        assertEquals(25.00 - 1.20 - 0.60, server.state().saldo(1), 0.001);
    }

    @Test
    public void anExtensionPastTheZonesMaximumIsRefused() {
        // Already at 120 minutes, the zone's maximum, so no extension can be offered.
        Operacion o = TestHost.parked(0, 1, 1, 1, 14, false);
        AparcamientosActivity tickets = tickets(1);
        ConfiguracionAparcamientoActivity time = TestHost.next(tickets, R.id.contenedorEditAparcamiento, ConfiguracionAparcamientoActivity.class).get();
        TestHost.until(() -> TestHost.dialog() != null);
        // Two hours is the zone's maximum: the server's message is shown and the screen closes.
        assertEquals("Has llegado al tiempo máximo de estacionamiento en esta zona", TestHost.message());
        TestHost.answer(null, DialogInterface.BUTTON_POSITIVE);
        TestHost.until(time::isFinishing);
        // The refusal leaves the parking's time at 120.
        assertEquals(120, o.tiempo);
    }

    @Test
    public void finishesAParkingEarlyShowingTheRefund() {
        Operacion o = TestHost.parked(0, 1, 1, 1, 12, false);
        AparcamientosActivity tickets = tickets(1);
        // The button is only clicked once shown, since a town can hide it, as the next test
        // checks.
        TestHost.until(() -> tickets.findViewById(R.id.contenedorFinalizarAparcamiento).getVisibility() == View.VISIBLE);
        tickets.findViewById(R.id.contenedorFinalizarAparcamiento).performClick();
        TestHost.answer(null, DialogInterface.BUTTON_POSITIVE);
        TestHost.until(() -> TestHost.dialog() != null && TestHost.message().startsWith("Aparcamiento finalizado"));
        assertTrue(o.finalizada);
        // Finished right after starting, so most of the 1.20 € comes back, hence more than 1.00 €.
        assertTrue(o.importe_devuelto > 1.00);
        assertEquals(tickets.getString(R.string.finalizado_con_coste, (float) o.importe_devuelto), TestHost.message());
        // The 25 € seed, less the 1.20 € paid, plus the refund.
        assertEquals(25.00 - 1.20 + o.importe_devuelto, server.state().saldo(1), 0.001);
        ViewPager pager = tickets.findViewById(R.id.viewPagerAparcamiento);
        // The finished parking is gone from both the adapter and the pager's children.
        assertEquals(0, pager.getAdapter().getCount());
        assertEquals(0, pager.getChildCount());
        // With none left, accepting goes back to the main screen.
        TestHost.answer(null, DialogInterface.BUTTON_POSITIVE);
        assertEquals(PrincipalActivity.class.getName(), TestHost.waitForStart(tickets).getComponent().getClassName());
    }

    @Test
    public void finishIsHiddenWhereTheTownForbidsIt() {
        // The user's town is changed before login, and the saved location then follows it.
        server.state().usuario(1).localidad_id = 2;
        TestHost.parked(0, 1, 2, 3, 33, false);
        AparcamientosActivity tickets = tickets(1);
        assertEquals("Sierra Alta", AppHelper.getSavedLocation(tickets).getNombre());
        assertEquals(View.GONE, tickets.findViewById(R.id.contenedorFinalizarAparcamiento).getVisibility());
    }

    @Test
    public void showsWhereTheCarIsParked() {
        // Granted up front, so no permission request interrupts the map screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        TestHost.parked(0, 1, 1, 1, 12, false);
        AparcamientosActivity tickets = tickets(1);
        LocationMapaActivity map = TestHost.next(tickets, R.id.detalles, LocationMapaActivity.class).get();
        // A one-slot array, so the lambda can hand the map out.
        GoogleMap[] shown = new GoogleMap[1];
        ((MapView) map.findViewById(R.id.mapView)).getMapAsync(m -> shown[0] = m);
        // The camera frames the town's zones and the parking's place.
        TestHost.until(() -> shown[0] != null && span(shown[0]) < 0.1);
        LatLngBounds visible = shown[0].getProjection().getVisibleRegion().latLngBounds;
        assertTrue(visible.toString(), visible.contains(new LatLng(39.4760, -0.3770)));
        Park.shows(map, R.id.textLocalidad, "Villanueva del Río");
    }

    @Test
    public void theMapsCentreButtonWaitsForTheZones() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        TestHost.parked(0, 1, 1, 1, 12, false);
        AparcamientosActivity tickets = tickets(1);
        // With the server gone the zones never come, and the map is never drawn.
        server.stop();
        LocationMapaActivity map = TestHost.next(tickets, R.id.detalles, LocationMapaActivity.class).get();
        Dialog loading = ShadowDialog.getLatestDialog();
        // The loading dialog captured above must still close when no zones arrive.
        TestHost.until(() -> !loading.isShowing());
        map.findViewById(R.id.botonCentrar).performClick();
        // Centring with no zones loaded leaves the screen open.
        assertFalse(map.isFinishing());
    }

    private static double span(GoogleMap map) {
        LatLngBounds visible = map.getProjection().getVisibleRegion().latLngBounds;
        // North-east minus south-west latitude gives the visible height in degrees.
        return visible.northeast.latitude - visible.southwest.latitude;
    }

    @Test
    public void opensTheRealTimeParkingPage() {
        WebEstacionamientoTiempoReal web = TestHost.next(Park.login(server), R.id.botonAparcamiento, WebEstacionamientoTiempoReal.class).get();
        assertEquals("https://www.parking-operator.example/estacionamiento-en-tiempo-real/",
                shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    /**
     * The message screen over the app (nothing in the app opens it yet, so the test gives its
     * extras) closes at once on its close flag, and as the last message on Close.
     */
    @Test
    public void theMessageScreenCloses() {
        Intent shown = new Intent(RuntimeEnvironment.getApplication(), TransparentActivity.class)
                .putExtra(TransparentActivity.EXTRA_CLOSE, true)
                .putExtra(TransparentActivity.EXTRA_MESSAGE, "Sin respuesta del servidor");
        // With EXTRA_CLOSE the screen is already finishing right after setup, before anything is
        // answered.
        assertTrue(Robolectric.buildActivity(TransparentActivity.class, shown).setup().get().isFinishing());

        shown = new Intent(RuntimeEnvironment.getApplication(), TransparentActivity.class)
                .putExtra(TransparentActivity.EXTRA_MESSAGE, "Sin respuesta del servidor")
                .putExtra(TransparentActivity.EXTRA_LAST, true);
        // With EXTRA_LAST the message is shown as a dialog, and accepting it finishes the screen.
        TransparentActivity message = Robolectric.buildActivity(TransparentActivity.class, shown).setup().get();
        assertEquals("Sin respuesta del servidor", TestHost.message());
        TestHost.answer(null, DialogInterface.BUTTON_POSITIVE);
        assertTrue(message.isFinishing());
    }
}
