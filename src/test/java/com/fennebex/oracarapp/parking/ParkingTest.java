/*
 * Drives the parking screens end to end against a stub server that each test starts fresh, then
 * checks what the server recorded. The path runs from the vehicle list through the zone list or a
 * town's zone map, the duration screen and the payment summary, to the active parking. Park
 * supplies the waiting helpers, and StreetGeocoder fixes the street the map reads under its
 * centre. mapOfTown handles the town switch, and result hands child screens back when the summary
 * is reopened. The tests also cover location permission on the map, street search, and adding,
 * editing and deleting vehicles.
 */
package com.fennebex.oracarapp.parking;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.viewpager.widget.ViewPager;

import com.fennebex.oracarapp.AppRunner;
import com.fennebex.oracarapp.R;
import com.fennebex.oracarapp.TestHost;
import com.fennebex.oracarapp.activitys.AbonarSancionActivity;
import com.fennebex.oracarapp.activitys.AparcamientosActivity;
import com.fennebex.oracarapp.activitys.ConfiguracionAparcamientoActivity;
import com.fennebex.oracarapp.activitys.ConfigurarAparcamientoTarjetasActivity;
import com.fennebex.oracarapp.activitys.ListadoCochesActivity;
import com.fennebex.oracarapp.activitys.ListadoLocalidadesActivity;
import com.fennebex.oracarapp.activitys.ListadoZonasActivity;
import com.fennebex.oracarapp.activitys.NuevoVehiculoActivity;
import com.fennebex.oracarapp.activitys.PrincipalActivity;
import com.fennebex.oracarapp.activitys.ZonasMapaActivity;
import com.fennebex.oracarapp.util.AppHelper;
import com.fennebex.oracarapp.util.PermissionHtmlHelper;
import com.fennebex.utilidadesandroidwear.objetos.Localidad;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import config.AppSettings;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import stubs.server.Model.Operacion;
import stubs.server.Model.Vehiculo;
import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starting a parking on the phone: vehicle, town, zone or street, duration, payment. */
@RunWith(AppRunner.class)
public class ParkingTest {
    /**
     * Set anew before every test. Tests read server.state() to check what the app sent.
     */
    private StubServer server;

    @Before
    public void start() {
        server = TestHost.start();
    }

    @Test
    public void parksInAZoneFromTheListPayingFromTheWallet() {
        PrincipalActivity main = Park.login(server);
        // The place an earlier parking chosen on the map left is not this one's.
        AppHelper.saveLatitude(main, "39.4700");
        AppHelper.saveLongitude(main, "-0.3800");
        ListadoCochesActivity cars = TestHost.next(main, R.id.botonMensajes, ListadoCochesActivity.class).get();
        // Row 0 is the vehicle with plate 1234BCD, which the summary and the ticket show later.
        TestHost.tapRow(cars.findViewById(R.id.vehicleList), 0);
        ListadoZonasActivity zones = TestHost.next(cars, 0, ListadoZonasActivity.class).get();
        TestHost.tapRow(zones.findViewById(R.id.list), 0);
        // Taken before the duration screen opens. The end-time check below accepts either this
        // minute or the minute when the end is read, in case the clock crosses a minute in
        // between.
        LocalDateTime asked = LocalDateTime.now();
        ConfiguracionAparcamientoActivity time = TestHost.next(zones, 0, ConfiguracionAparcamientoActivity.class).get();

        // The zone's tiers: 30 min 0,60 / 60 min 1,20 / 90 min 1,85 / 120 min 2,50.
        Park.shows(time, R.id.timeText, "30m");
        // option2Button jumps straight to the 60-minute tier. Increase and decrease then step one
        // tier up and back: 1,20 to 1,85, then back to 1,20.
        time.findViewById(R.id.option2Button).performClick();
        Park.shows(time, R.id.timeText, "1h");
        Park.shows(time, R.id.priceText, "1,20 €");
        time.findViewById(R.id.increaseButton).performClick();
        Park.shows(time, R.id.timeText, "1h 30m");
        Park.shows(time, R.id.priceText, "1,85 €");
        time.findViewById(R.id.decreaseButton).performClick();
        Park.shows(time, R.id.priceText, "1,20 €");
        // Ends an hour after the tiers were asked for.
        String end = Park.text(time, R.id.endTimeText);
        DateTimeFormatter hhmm = DateTimeFormatter.ofPattern("HH:mm");
        // The failure message is the shown end text, so a failing run prints what the screen had.
        assertTrue(end, end.contains(asked.plusMinutes(60).format(hhmm)) || end.contains(LocalDateTime.now().plusMinutes(60).format(hhmm)));

        ConfigurarAparcamientoTarjetasActivity pay = TestHost.next(time, R.id.confirmButton, ConfigurarAparcamientoTarjetasActivity.class).get();
        Park.shows(pay, R.id.plateText, "1234BCD");
        // The payment method is the wallet, with the seed user's 25,00 shown using a decimal
        // comma.
        assertTrue(Park.text(pay, R.id.paymentMethodText), Park.text(pay, R.id.paymentMethodText).contains("25,00"));
        pay.findViewById(R.id.startLayout).performClick();
        // The dialog that follows the start is closed with its negative button before the ticket
        // screen is taken.
        TestHost.answer(null, DialogInterface.BUTTON_NEGATIVE);
        AparcamientosActivity tickets = TestHost.next(pay, 0, AparcamientosActivity.class).get();

        // One active parking for user 1, in zone 1, for 60 minutes. idTarjeta -1 goes with the
        // wallet payment, and latitude 0 shows that the saved map place was not sent. The balance
        // drops by 1,20: 25.00 - 1.20 = 23.80.
        List<Operacion> active = server.state().activas(1);
        assertEquals(1, active.size());
        assertEquals(1, active.get(0).idZona);
        assertEquals(60, active.get(0).tiempo);
        assertEquals(-1, active.get(0).idTarjeta);
        assertEquals(0, active.get(0).latitud, 0);
        assertEquals(23.80, server.state().saldo(1), 0.001);
        Park.shows(tickets, R.id.matricula_text, "1234BCD");
        // The ticket pager holds a single page, matching the single active parking.
        assertEquals(1, ((ViewPager) tickets.findViewById(R.id.viewPagerAparcamiento)).getAdapter().getCount());
    }

    /** Goes from the zone list of the home town to the zone map of the town with that id. */
    private static ZonasMapaActivity mapOfTown(ListadoZonasActivity zones, long town) {
        ListadoLocalidadesActivity towns = TestHost.next(zones, R.id.botonCambiarLocalidad, ListadoLocalidadesActivity.class).get();
        List<Localidad> saved = AppHelper.getSavedLocalities(towns);
        int row = 0;
        while (saved.get(row).getId() != town) row++;
        TestHost.tapRow(towns.findViewById(R.id.townList), row);
        return TestHost.next(towns, 0, ZonasMapaActivity.class).get();
    }

    /** Hands the result of the child screen to the screen that asked for it, which then resumes. */
    private static void result(ActivityController<?> caller, Intent request, Activity child) {
        assertTrue(child.isFinishing());
        shadowOf(caller.get()).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        caller.resume();
    }

    @Test
    @Config(shadows = StreetGeocoder.class)
    public void parksOnTheMapOfAnotherTownChangingTheZoneAndPayingByCard() {
        // Row 1 is the vehicle with plate 5678FGH, which the ticket shows at the end.
        ListadoCochesActivity cars = TestHost.next(Park.login(server), R.id.botonMensajes, ListadoCochesActivity.class).get();
        TestHost.tapRow(cars.findViewById(R.id.vehicleList), 1);
        ListadoZonasActivity zones = TestHost.next(cars, 0, ListadoZonasActivity.class).get();
        // Sierra Alta works by street: its zones are chosen on the map.
        ZonasMapaActivity map = mapOfTown(zones, 2);
        assertEquals("Sierra Alta", AppHelper.getSavedLocation(map).getNombre());
        // The map frames both zones; a tap in its upper part moves it over Zona Naranja.
        StreetGeocoder.street = "Calle Mayor";
        // 0.25 of the height is above the centre, so the tap lands in the map's upper part.
        Park.tapMap(map, 0.5f, 0.25f);
        ConfiguracionAparcamientoActivity time = TestHost.next(map, R.id.confirmButton, ConfiguracionAparcamientoActivity.class).get();
        // The first tier, 15 minutes at 0,25, is what the duration screen shows on opening.
        Park.shows(time, R.id.timeText, "15m");
        Park.shows(time, R.id.priceText, "0,25 €");
        // Its tiers (15, 30, 60, 120, 180 min) have no 1h 30m: that shortcut is off, 2h is on.
        assertFalse(time.findViewById(R.id.option3Button).isEnabled());
        assertTrue(time.findViewById(R.id.option4Button).isEnabled());
        // Built by hand rather than through TestHost.next, so the test keeps the controller. It is
        // needed to pause and resume the summary and to hand it child results.
        ActivityController<ConfigurarAparcamientoTarjetasActivity> payScreen = Robolectric.buildActivity(
                ConfigurarAparcamientoTarjetasActivity.class, Park.tap(time, R.id.confirmButton)).setup();
        ConfigurarAparcamientoTarjetasActivity pay = payScreen.get();
        Park.shows(pay, R.id.zoneNameText, "Calle Mayor");

        // The zone is changed from the summary: on the map again, then the duration.
        Intent request = Park.tap(pay, R.id.vehicleLayout);
        // Paused while the map is on top, so the resume inside result runs the summary's resume
        // step again.
        payScreen.pause();
        map = TestHost.open(request, ZonasMapaActivity.class).get();
        StreetGeocoder.street = "Plaza de España";
        // 0.75 of the height is below the centre, over the other zone, with the geocoder now
        // giving Plaza de España.
        Park.tapMap(map, 0.5f, 0.75f);
        map.findViewById(R.id.confirmButton).performClick();
        result(payScreen, request, map);
        // After taking the map's result, the summary starts the duration screen itself. Its intent
        // becomes the next request.
        request = TestHost.waitForStart(pay);
        payScreen.pause();
        time = TestHost.open(request, ConfiguracionAparcamientoActivity.class).get();
        // Confirmed with the duration the screen opens on. The summary then shows 0,35 €, the same
        // price the street search test sees for zone 4.
        time.findViewById(R.id.confirmButton).performClick();
        result(payScreen, request, time);
        Park.shows(pay, R.id.zoneNameText, "Plaza de España");
        Park.shows(pay, R.id.priceText, "0,35 €");

        // The wallet is enough; the card is picked on the payment screen.
        AbonarSancionActivity methods = TestHost.next(pay, R.id.paymentLayout, AbonarSancionActivity.class).get();
        payScreen.pause();
        // Row 0 of the method list is the card that the summary then shows as VISA ****4242.
        TestHost.tapRow(methods.findViewById(R.id.listaDirecciones), 0);
        assertTrue(methods.isFinishing());
        // Unlike with the map and duration screens, no result is passed on here: the summary is
        // only resumed.
        payScreen.resume();
        Park.shows(pay, R.id.paymentMethodText, "Tarjeta: VISA ****4242");
        pay.findViewById(R.id.startLayout).performClick();
        // A card payment asks for the account's password first.
        TestHost.answer("Clave1234", DialogInterface.BUTTON_POSITIVE);
        TestHost.answer(null, DialogInterface.BUTTON_NEGATIVE);
        Park.shows(TestHost.next(pay, 0, AparcamientosActivity.class).get(), R.id.matricula_text, "5678FGH");

        // The card paid: idTarjeta 1, zone 4 with polygon Z4-P1 and the street chosen on the map.
        // The wallet stays at 25.00 because nothing was taken from it.
        List<Operacion> active = server.state().activas(1);
        assertEquals(1, active.size());
        assertEquals(4, active.get(0).idZona);
        assertEquals("Z4-P1", active.get(0).idPoligono);
        assertEquals("Plaza de España", active.get(0).nombre_calle);
        assertEquals(1, active.get(0).idTarjeta);
        assertEquals(25.00, server.state().saldo(1), 0.001);
    }

    /**
     * Location allowed at the system's question: the zones load again, each drawn once, and the map
     * follows the device into a zone.
     */
    @Test
    @Config(shadows = StreetGeocoder.class)
    public void theMapFollowsTheDeviceOnceLocationIsAllowed() {
        ListadoCochesActivity cars = TestHost.next(Park.login(server), R.id.botonMensajes, ListadoCochesActivity.class).get();
        TestHost.tapRow(cars.findViewById(R.id.vehicleList), 0);
        ZonasMapaActivity map = mapOfTown(TestHost.next(cars, 0, ListadoZonasActivity.class).get(), 2);
        StreetGeocoder.street = "Calle Mayor";
        // Waits for the map to show its first street, so its zones have been drawn before they are
        // counted.
        Park.text(map, R.id.streetText);
        // polygons is read by reflection and held by reference. The same list is checked again
        // after the permission reload, and it must still hold exactly two entries, one per zone.
        List<?> drawn = ReflectionHelpers.getField(map, "polygons");
        assertEquals(2, drawn.size());

        // Granting on the application first keeps the system's permission state in line with the
        // granted result passed to the callback.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        map.onRequestPermissionsResult(PermissionHtmlHelper.LOCATION_REQUEST_CODE,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        // Waits for the latest dialog to close, then drains the main looper so that posted work
        // has run before the second count.
        TestHost.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, drawn.size());

        // A position in Zona Naranja, while the map's centre lies between the zones.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(40.6536);
        here.setLongitude(-3.9988);
        // simulateLocation hands the fix to the location manager, which the map follows.
        shadowOf((LocationManager) map.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        Park.shows(map, R.id.streetText, "Calle Mayor");
        Park.shows(map, R.id.confirmText, map.getString(R.string.park_here));
    }

    /**
     * Location allowed with no position from the device yet: a tap outside the zone still chooses
     * that spot, and confirming it asks for a zone.
     */
    @Test
    @Config(shadows = StreetGeocoder.class)
    public void aTapChoosesTheSpotOnceLocationIsAllowed() {
        ListadoCochesActivity cars = TestHost.next(Park.login(server), R.id.botonMensajes, ListadoCochesActivity.class).get();
        TestHost.tapRow(cars.findViewById(R.id.vehicleList), 2);
        // Puerto Claro works by map alone; its one zone fills the map but for the corners.
        StreetGeocoder.street = "Paseo del Puerto";
        // Set before the map opens, so its first centre already reads as Paseo del Puerto.
        ZonasMapaActivity map = mapOfTown(TestHost.next(cars, 0, ListadoZonasActivity.class).get(), 3);
        Park.shows(map, R.id.streetText, StreetGeocoder.street);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        map.onRequestPermissionsResult(PermissionHtmlHelper.LOCATION_REQUEST_CODE,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        TestHost.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idle();

        // 0.02 of the width and height is a corner, outside the zone that fills the rest of the
        // map.
        Park.touchMap(map, 0.02f, 0.02f);
        // Out of any zone, the street text shows the prompt instead of the geocoder's street.
        Park.shows(map, R.id.streetText, "Situese dentro de una calle que tenga zona\no contin\u00fae para elegirla de una lista");
        map.findViewById(R.id.confirmButton).performClick();
        // Confirming a spot with no zone shows park_zone_message rather than opening the duration
        // screen.
        assertEquals(map.getString(R.string.park_zone_message), TestHost.message());
    }

    @Test
    public void findsAStreetBySearchWhereTheTownWorksByStreet() {
        ListadoCochesActivity cars = TestHost.next(Park.login(server), R.id.botonMensajes, ListadoCochesActivity.class).get();
        TestHost.tapRow(cars.findViewById(R.id.vehicleList), 0);
        ZonasMapaActivity map = mapOfTown(TestHost.next(cars, 0, ListadoZonasActivity.class).get(), 2);
        // The map's centre lies between the zones: confirming offers the street list.
        Park.text(map, R.id.streetText);
        map.findViewById(R.id.confirmButton).performClick();
        // The negative button of the dialog raised by confirming leads to the street list.
        TestHost.answer(null, DialogInterface.BUTTON_NEGATIVE);
        ListadoZonasActivity streets = TestHost.next(map, 0, ListadoZonasActivity.class).get();
        ListView list = streets.findViewById(R.id.list);
        // Five streets are listed before searching. The search term SOL leaves a single row, Calle
        // del Sol, so the match ignores case.
        TestHost.rows(list, 5);
        streets.findViewById(R.id.botonBuscar).performClick();
        ((EditText) streets.findViewById(R.id.editText)).setText("SOL");
        assertEquals(1, list.getAdapter().getCount());
        TestHost.tapRow(streets.findViewById(R.id.list), 0);
        ConfiguracionAparcamientoActivity time = TestHost.next(streets, 0, ConfiguracionAparcamientoActivity.class).get();
        // The chosen street and zone id reach the duration screen as intent extras. Zone 4 is also
        // the zone paid in the map test.
        assertEquals("Calle del Sol", time.getIntent().getStringExtra(AppSettings.KEY_STREET));
        assertEquals(4, time.getIntent().getLongExtra(AppSettings.KEY_ZONE_ID, 0));
        // Zona Roja's tiers.
        Park.shows(time, R.id.priceText, "0,35 €");
    }

    @Test
    public void managesVehiclesFromTheSideMenu() {
        // Built by hand to keep the controller, which pauses the list while a form is on top and
        // resumes it to reload.
        ActivityController<ListadoCochesActivity> listScreen = Robolectric.buildActivity(ListadoCochesActivity.class,
                Park.tap(Park.login(server), R.id.menu_vehiculos)).setup();
        ListadoCochesActivity cars = listScreen.get();
        ListView list = cars.findViewById(R.id.vehicleList);
        // The seed user has three vehicles.
        TestHost.rows(list, 3);

        // Add: both fields are needed; the plate is saved in capitals without separators.
        NuevoVehiculoActivity form = TestHost.next(cars, R.id.addVehicleButton, NuevoVehiculoActivity.class).get();
        listScreen.pause();
        // Saving with both fields empty raises a dialog and adds nothing: the server still holds
        // 3.
        form.findViewById(R.id.saveButton).performClick();
        TestHost.answer(null, DialogInterface.BUTTON_POSITIVE);
        assertEquals(3, server.state().vehiculos(1).size());
        ((EditText) form.findViewById(R.id.modelInput)).setText("Fiat Panda");
        ((EditText) form.findViewById(R.id.plateInput)).setText("4321-xyz");
        form.findViewById(R.id.saveButton).performClick();
        // The server's notice about vehicle types is confirmed.
        TestHost.answer(null, DialogInterface.BUTTON_POSITIVE);
        TestHost.until(form::isFinishing);
        Vehiculo added = server.state().vehiculos(1).get(3);
        assertEquals("4321XYZ", added.matricula);
        // The type left at the spinner's default is saved as tipo 1.
        assertEquals(Integer.valueOf(1), added.tipo);
        listScreen.resume();
        TestHost.rows(list, 4);

        // Edit: a tap on the row opens it with its data; the plate cannot change.
        TestHost.tapRow(cars.findViewById(R.id.vehicleList), 3);
        form = TestHost.next(cars, 0, NuevoVehiculoActivity.class).get();
        listScreen.pause();
        assertEquals("4321XYZ", ((EditText) form.findViewById(R.id.plateInput)).getText().toString());
        ((EditText) form.findViewById(R.id.modelInput)).setText("Fiat Panda Cross");
        // The type change brings the server's notice (Robolectric's spinner reports the choice twice).
        ((Spinner) form.findViewById(R.id.typeSpinner)).setSelection(2);
        TestHost.until(() -> TestHost.dialog() != null);
        while (TestHost.dialog() != null) TestHost.answer(null, DialogInterface.BUTTON_POSITIVE);
        // form is reassigned above, so it is not effectively final and the lambda below cannot
        // capture it; this second name can be captured.
        NuevoVehiculoActivity edit = form;
        form.findViewById(R.id.saveButton).performClick();
        TestHost.until(edit::isFinishing);
        assertEquals("Fiat Panda Cross", added.modelo);
        // Spinner position 2 is saved as tipo 3.
        assertEquals(Integer.valueOf(3), added.tipo);
        listScreen.resume();

        // Delete from the row's icon, after confirming.
        TestHost.rows(list, 4);
        // getView builds row 3's view from the adapter, and the click goes to its delete icon.
        list.getAdapter().getView(3, null, list).findViewById(R.id.vehicle_delete).performClick();
        TestHost.until(() -> TestHost.dialog() != null);
        TestHost.answer(null, DialogInterface.BUTTON_POSITIVE);
        TestHost.rows(list, 3);
        // After the delete, the server holds 3 vehicles again.
        assertEquals(3, server.state().vehiculos(1).size());
    }

    @Test
    public void theVehicleFormOpenWithNoUserSavedStaysUp() {
        // No type to describe, and no account notice to ask about before saving.
        NuevoVehiculoActivity form = Robolectric.buildActivity(NuevoVehiculoActivity.class).setup().get();
        form.findViewById(R.id.descriptionButton).performClick();
        assertNull(TestHost.dialog());
        ((EditText) form.findViewById(R.id.modelInput)).setText("Fiat Panda");
        ((EditText) form.findViewById(R.id.plateInput)).setText("4321XYZ");
        form.findViewById(R.id.saveButton).performClick();
        // Save does not close the form.
        assertFalse(form.isFinishing());
    }
}
