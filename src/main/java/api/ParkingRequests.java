/*
 * Wraps the parking endpoints of ApiClient and keeps local state in step with each reply. Every
 * request uses the current user's id and an ApiCallback with no dialog. A non-zero result code, a
 * transport failure and an HTTP failure all end in the same ErrorListener. fetchParkings writes
 * the cache and the alarms before it calls back, and requestParking depends on that to look the
 * parking up. finishParking undoes the local state for a single parking.
 */
package api;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.fennebex.oracarapp.objetos.CuentaUsuario;
import com.fennebex.oracarapp.objetos.InfraccionesNum;
import com.fennebex.oracarapp.objetos.Respuesta;
import com.fennebex.oracarapp.objetos.RespuestaFinalizarAparcamiento;
import com.fennebex.oracarapp.repository.AlarmScheduler;
import com.fennebex.oracarapp.repository.ParkingCache;
import com.fennebex.oracarapp.repository.ParkingNotificationHelper;
import com.fennebex.oracarapp.repository.UserSessionRepository;
import com.fennebex.oracarapp.services.AparcamientosAlarmasService;
import com.fennebex.oracarapp.util.AppHelper;
import com.fennebex.oracarapp.util.DrawerMenuController;
import com.fennebex.utilidadesandroidwear.objetos.Localidad;
import com.fennebex.utilidadesandroidwear.objetos.Operacion;

import java.util.ArrayList;
import java.util.List;

/**
 * Requests about the user's parkings. The active parkings are kept in ParkingCache and their alarms
 * in AlarmScheduler, so both follow every download and every finished parking. Listeners may be
 * null; a body with a non-zero result code goes to the error listener with that code.
 */
public final class ParkingRequests {

    private ParkingRequests() {
    }

    /**
     * With no logged-in user the id is 0, and that 0 is still sent to the server.
     */
    private static long userId() {
        CuentaUsuario user = UserSessionRepository.getCurrentUser();
        return user == null ? 0 : user.getIdUsuario();
    }

    /**
     * Downloads the active parkings and updates the local cache and the alarms. The listener gets
     * the whole Respuesta (resultValues are Operacion).
     */
    public static void fetchParkings(Context ctx, ApiCallback.ResponseListener ok, ApiCallback.ErrorListener err) {
        ApiClient.getService(ctx).obtenerAparcamientos(userId()).enqueue(new ApiCallback<Respuesta<Operacion>>()
                .setResponseListener(respuesta -> {
                    // A non-zero result code leaves the cache and the alarms as they were.
                    if (respuesta.getResultCode() != 0) {
                        if (err != null) err.onError(respuesta.getResultCode());
                        return;
                    }
                    // A null list counts as empty, so the cache and the alarms are still updated,
                    // with no parkings.
                    List<Operacion> operaciones = respuesta.getResultValues() == null ? new ArrayList<>() : respuesta.getResultValues();
                    ParkingCache.saveParkings(ctx, operaciones);
                    AlarmScheduler.scheduleAlarms(ctx, operaciones);
                    // The cache is written before the listener runs, so the listener reads the new
                    // parkings from it.
                    if (ok != null) ok.onResponse(respuesta);
                })
                .setErrorListener(code -> {
                    // code is the HTTP status, or null when no reply arrived.
                    if (err != null) err.onError(code);
                }));
    }

    /**
     * Finishes a parking before its end. The listener gets the RespuestaFinalizarAparcamiento
     * (refunded amount); the parking leaves the cache, its alarms are cancelled and its notification
     * removed, and the alarm service stops when no parking is left.
     */
    public static void finishParking(Context ctx, long idOperacion, ApiCallback.ResponseListener ok, ApiCallback.ErrorListener err) {
        ApiClient.getService(ctx).finalizarAparcamiento(userId(), idOperacion).enqueue(new ApiCallback<Respuesta<RespuestaFinalizarAparcamiento>>()
                .setResponseListener(respuesta -> {
                    // A reply with code 0 but no values also fails, so the error listener can
                    // receive 0.
                    if (respuesta.getResultCode() != 0 || respuesta.getResultValues() == null || respuesta.getResultValues().isEmpty()) {
                        if (err != null) err.onError(respuesta.getResultCode());
                        return;
                    }
                    ParkingCache.removeParking(ctx, idOperacion);
                    AlarmScheduler.cancelAlarms(ctx, idOperacion, false);
                    // The notification id is the parking id cut to int, the same id the alarm
                    // service uses for that parking's notification.
                    ParkingNotificationHelper.INSTANCE.getNotificationManager(ctx).cancel((int) idOperacion);
                    // This check runs after the removal above, so finishing the last parking stops
                    // the service.
                    if (!ParkingCache.hasAnyParking(ctx)) ctx.stopService(new Intent(ctx, AparcamientosAlarmasService.class));
                    // Only the first value reaches the listener, not the whole Respuesta.
                    if (ok != null) ok.onResponse(respuesta.getResultValues().get(0));
                })
                .setErrorListener(code -> {
                    if (err != null) err.onError(code);
                }));
    }

    /**
     * Downloads the active parkings (as fetchParkings) and runs onFound when the one with this id is
     * among them.
     */
    public static void requestParking(Context ctx, long parkingId, Runnable onFound, ApiCallback.ErrorListener err) {
        fetchParkings(ctx, respuesta -> {
            // Runs after fetchParkings has saved the list, so hasParking sees it. If the parking
            // is absent, nothing is called at all.
            if (onFound != null && ParkingCache.hasParking(ctx, parkingId)) onFound.run();
        }, err);
    }

    /**
     * Refreshes the number of pending fines of the current town, stored with
     * AppHelper.saveSanctionBadge. The menu, the menu button and the flag are not used: nothing in
     * the app shows that number on them.
     */
    public static void syncData(Context ctx, DrawerMenuController menu, View menuButton, boolean force) {
        Localidad localidad = AppHelper.getSavedLocation(ctx);
        // With no saved town, no request is made.
        if (localidad != null) {
            ApiClient.getService(ctx).infraccionesNum(localidad.getId(), userId()).enqueue(new ApiCallback<Respuesta<InfraccionesNum>>()
                    .setResponseListener(respuesta -> {
                        // Any failure is ignored and the stored count stays as it was.
                        if (respuesta.getResultCode() == 0 && respuesta.getResultValues() != null && !respuesta.getResultValues().isEmpty()) {
                            AppHelper.saveSanctionBadge(ctx, respuesta.getResultValues().get(0).getInfraccionesNum());
                        }
                    }));
        }
    }
}
