/*
 * Answers requests from a paired Wear device, where the message path is a numeric code selecting
 * the action. Each branch decodes the payload and calls the backend through ApiClient,
 * ParkingRequests or the repositories. Replies are sent on a fresh thread after checking that the
 * watch is still connected, usually on the same path as the request. Results are also written to
 * static fields of ListadoZonasActivity, ConfiguracionAparcamientoActivity and AppSettings, so the
 * phone screens see the same data. The city saved by code 3 is read back by codes 4, 7, 8 and 10,
 * so those depend on a city having been saved first.
 */
package com.fennebex.oracarapp.services;

import kotlin.Unit;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;
import com.fennebex.oracarapp.activitys.ConfiguracionAparcamientoActivity;
import com.fennebex.oracarapp.activitys.ListadoZonasActivity;
import com.fennebex.oracarapp.activitys.SplashActivity;
import com.fennebex.oracarapp.objetos.CuentaUsuario;
import com.fennebex.oracarapp.objetos.Response;
import com.fennebex.oracarapp.objetos.Respuesta;
import com.fennebex.oracarapp.objetos.RespuestaAparcar;
import com.fennebex.oracarapp.objetos.RespuestaFinalizarAparcamiento;
import com.fennebex.oracarapp.objetos.RespuestaSaldo;
import com.fennebex.oracarapp.repository.BalanceAndCardsRepository;
import com.fennebex.oracarapp.repository.UserSessionRepository;
import com.fennebex.oracarapp.util.AppHelper;
import com.fennebex.utilidadesandroidwear.objetos.Localidad;
import com.fennebex.utilidadesandroidwear.objetos.Operacion;
import com.fennebex.utilidadesandroidwear.objetos.TarjetaDeCredito;
import com.fennebex.utilidadesandroidwear.objetos.Vehiculo;
import com.fennebex.utilidadesandroidwear.objetos.Zona;
import com.fennebex.utilidadesandroidwear.objetos.ZonasImporteWear;

import config.AppSettings;

import wear.WearMessageSender;
import datetime.DateTimeInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import java8.util.stream.StreamSupport;

import api.ApiCallback;
import api.ApiClient;
import api.ParkingRequests;

public class WearToMobileListenerService extends WearableListenerService {

    /**
     * Fetches the user's operations, attaches each zone's image bytes, then sends the whole list
     * as an Operacion array on path "9". The images are downloaded on a new thread because the
     * downloads block and Android forbids network access on the main thread. The zones are changed
     * in place, so the encoded operations carry the image data.
     */
    private void requestZones(WearMessageSender sender) {
        ParkingRequests.fetchParkings(this, given -> {
            Respuesta respuesta = (Respuesta) given;
            new Thread(() -> {
                if (sender.isConnected()) {
                    List<?> uniqueZonas = respuesta.getResultValues();
                    StreamSupport.stream(uniqueZonas)
                            .map(operacion -> ((Operacion) operacion).getZona())
                            .forEach(object -> {
                                Zona zona = (Zona) object;
                                zona.setByteArray(downloadImageBytes(zona.getImagen()));
                            });

                    sender.send("9", WearMessageSender.encode(uniqueZonas.toArray(new Operacion[0])));
                }
            }).start();
        }, null);
    }

    /**
     * Blocking download that decodes whatever BitmapFactory can read and re-encodes it as PNG, so
     * the watch always gets one image format. It returns null when the stream cannot be decoded or
     * an IOException occurs, and callers store that null as the zone's byte array. The quality of
     * 100 has no effect for PNG, which is lossless.
     */
    public static byte[] downloadImageBytes(String imageUrl) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(imageUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            if (myBitmap == null) {
                return null;
            }
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            myBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            return stream.toByteArray();
        } catch (IOException e) {
            return null;
        } finally {
            // Closes the input stream and frees the connection, whether the download worked or not.
            if (connection != null) connection.disconnect();
        }
    }

    /**
     * Adapter returning Unit so it can serve as the success callback of
     * UserSessionRepository.login; the messages list is not read, and only the user id is
     * forwarded.
     */
    private Unit sendUserAccount(WearMessageSender sender, CuentaUsuario cuenta, List mensajes) {
        sendLoginStatus(sender, true, cuenta.getIdUsuario());
        return Unit.INSTANCE;
    }

    /**
     * The code, status code and message are dropped, so the watch sees only a "0" status with an
     * empty user id.
     */
    private Unit sendLoginFailed(WearMessageSender sender, Integer code, Integer statusCode, String msg) {
        sendLoginStatus(sender, false, null);
        return Unit.INSTANCE;
    }

    /**
     * Sends the balance that AppHelper holds when this runs, as a one-element string array on path
     * "5". Callers run it on its own thread because the send blocks.
     */
    private void sendBalance(WearMessageSender sender) {
        if (sender.isConnected()) {
            sender.send("5", WearMessageSender.encode(new String[]{String.valueOf(AppHelper.getBalance(this))}));
        }
    }

    /**
     * The response object is not read, so the value sent is whatever AppHelper.getBalance returns
     * when the thread runs.
     */
    private void sendBalanceAsync(WearMessageSender sender, RespuestaSaldo ignore) {
        new Thread(() -> {
            sendBalance(sender);
        }).start();
    }

    /**
     * Reports success together with the refunded amount from the backend response.
     */
    private void sendEndParking(WearMessageSender sender, RespuestaFinalizarAparcamiento response) {
        sendEndResult(sender, true, response.getDineroDevuelto());
    }

    private void sendEndParkingFailed(WearMessageSender sender, Integer code) {
        // Failure always reports a refund of 0, and the error code is not forwarded.
        sendEndResult(sender, false, 0);
    }

    /**
     * Opens the phone UI only while the watch is reachable. FLAG_ACTIVITY_NEW_TASK is needed
     * because a Service has no activity task to start into.
     */
    private void openSplashScreen(WearMessageSender sender) {
        if (sender.isConnected()) {
            Intent intent = new Intent(this, SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    private void sendEndResult(WearMessageSender sender, boolean ok, float devolucion) {
        new Thread(() -> {
            if (sender.isConnected()) {
                // Two fields go to the watch: "OK" or "KO", then the amount as a float string, for
                // example 1.5f becomes "1.5" and the failure case sends "0.0".
                sender.send("14", WearMessageSender.encode(new String[]{ok ? "OK" : "KO", String.valueOf(devolucion)}));
            }
        }).start();
    }


    /**
     * Payload is {"1", uid} on success or {"0", ""} when the uid is null, for example uid 42 gives
     * {"1","42"}. Encoding and the connection check run on the caller's thread, and only the send
     * itself is moved to a new thread.
     */
    private void sendLoginStatus(WearMessageSender sender, boolean result, Long uid) {
        if (sender.isConnected()) {
            byte[] payload = WearMessageSender.encode(new String[]{result ? "1" : "0", uid == null ? "" : uid.toString()});
            new Thread(() -> sender.send("0", payload)).start();
        }
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        // Paths are decimal codes; a number with no matching case falls through the switch and
        // gets no reply.
        String path = messageEvent.getPath();
        // One sender is made per message and captured by every callback below, so each reply goes
        // back through it.
        final WearMessageSender sender = new WearMessageSender(this);

        AppHelper.logSyncMessage(path);

        CuentaUsuario currentUser = UserSessionRepository.getCurrentUser();
        // With nobody logged in, uid is 0, and that value is still passed to the backend calls
        // below.
        long uid = currentUser == null ? 0L : currentUser.getIdUsuario();

        switch (Integer.parseInt(path)) {
            case 0: { // login: Login to mobile; with no user saved on it, the failed login
                // Logs in with the credentials stored on the phone; with no stored username the
                // watch gets a failed status at once, without any network call.
                if (AppHelper.getUsername(this) == null) {
                    sendLoginStatus(sender, false, null);
                    break;
                }
                UserSessionRepository.login(
                        AppHelper.getUsername(this), AppHelper.getPassword(this),
                        (cuenta, mensajes) -> sendUserAccount(sender, (CuentaUsuario) cuenta, (List) mensajes),
                        (code, statusCode, msg) -> sendLoginFailed(sender, (Integer) code, (Integer) statusCode, (String) msg)
                );
                break;
            }
            case 1: { // obtenerVehiculos: Send the vehicles to wear
                ApiClient.getService(this).obtenerVehiculos(uid).enqueue(new ApiCallback(given -> {
                    Response response = (Response) given;
                    new Thread(() -> {
                        if (sender.isConnected()) {
                            // Copies the untyped response list into a typed Vehiculo array,
                            // because the encoder receives a concrete array type.
                            Vehiculo[] vehiculos = new Vehiculo[response.getList().size()];
                            for (int i = 0; i < vehiculos.length; ++i) {
                                vehiculos[i] = (Vehiculo) response.getList().get(i);
                            }
                            sender.send("1", WearMessageSender.encode(vehiculos));
                        }
                    }).start();
                }));
                break;
            }
            case 2: { // Go to the splash screen
                new Thread(() -> {
                    openSplashScreen(sender);
                }).start();
                break;
            }
            case 3: { // Save the selected city and return its zones
                // Payload holds four strings, parsed as long, long, string and int in that order
                // for the Localidad constructor. Saving it first matters, because the request just
                // below and later codes read the location back from AppHelper.
                String[] payload = (String[]) WearMessageSender.decode(messageEvent.getData());
                AppHelper.saveLocation(getApplicationContext(), new Localidad(Long.parseLong(payload[0]), Long.parseLong(payload[1]), payload[2], Integer.parseInt(payload[3])));

                ApiClient.getService(this).descargarZonas(
                        AppHelper.getSavedLocation(this).getIdProvincia(), AppHelper.getSavedLocation(this).getId()
                ).enqueue(new ApiCallback(given -> {
                    Respuesta respuesta = (Respuesta) given;
                    // Only result code 0 is handled; any other result sends nothing back to the
                    // watch.
                    if (respuesta.getResultCode() == 0) {
                        // The list copy shares the same Zona objects, so the image bytes set below
                        // also appear in the phone's zone list.
                        ListadoZonasActivity.zonas = new ArrayList<>(respuesta.getResultValues());

                        // All images download before the connection check, so a disconnected watch
                        // still causes the downloads but no send.
                        new Thread(() -> {
                            for (Object object : respuesta.getResultValues()) {
                                Zona zona = (Zona) object;

                                zona.setByteArray(downloadImageBytes(zona.getImagen()));
                            }
                            if (sender.isConnected()) {
                                Zona[] zonas = new Zona[respuesta.getResultValues().size()];
                                for (int i = 0; i < zonas.length; ++i) {
                                    zonas[i] = (Zona) respuesta.getResultValues().get(i);
                                }
                                sender.send("3", WearMessageSender.encode(zonas));
                            }
                        }).start();
                    }
                }));
                break;
            }
            case 4: { // Send the zone amounts for the specific zone
                // The watch sends a Zona array, but only its first zone's id is used.
                Zona[] zonasList = (Zona[]) WearMessageSender.decode(messageEvent.getData());

                ApiClient.getService(this).obtenerZonasImportesFechaWear(
                        AppHelper.getSavedLocation(getApplicationContext()).getId(),
                        AppHelper.getSavedLocation(getApplicationContext()).getIdProvincia(),
                        zonasList[0].getId(),
                        -1L
                ).enqueue(new ApiCallback(given -> {
                    Respuesta respuesta = (Respuesta) given;
                    // The cache is written in the callback before the send thread starts, whereas
                    // codes 7 and 10 write it inside the thread.
                    ConfiguracionAparcamientoActivity.cachedZonasImportes = respuesta.getResultValues();
                    new Thread(() -> {
                        if (sender.isConnected()) {
                            ZonasImporteWear[] zonas = new ZonasImporteWear[ConfiguracionAparcamientoActivity.cachedZonasImportes.size()];
                            for (int i = 0; i < zonas.length; ++i) {
                                zonas[i] = (ZonasImporteWear) ConfiguracionAparcamientoActivity.cachedZonasImportes.get(i);
                            }
                            sender.send("4", WearMessageSender.encode(zonas));
                        }
                    }).start();
                }));
                break;
            }
            case 5: { // Send the user balance
                String[] payload = (String[]) WearMessageSender.decode(messageEvent.getData());
                // On success the balance is sent from a new thread; the other two arguments are
                // passed as null.
                BalanceAndCardsRepository.loadBalanceWithError(this, null, given -> sendBalanceAsync(sender, (RespuestaSaldo) given), null);
                break;
            }
            case 6: { // Send the user's cards for the given city
                String[] payload = (String[]) WearMessageSender.decode(messageEvent.getData());
                // The second payload element is parsed as a long and passed as the second argument
                // of obtenerTarjetasLocalidad.
                ApiClient.getService(this).obtenerTarjetasLocalidad(uid, Long.parseLong(payload[1])).enqueue(new ApiCallback(given -> {
                    Respuesta respuesta = (Respuesta) given;
                    new Thread(() -> {
                        if (sender.isConnected()) {
                            // A null response is stored as an empty list, so the watch then
                            // receives an empty card array rather than nothing.
                            AppSettings.selectedItems = respuesta != null ? respuesta.getResultValues() : new ArrayList();
                            TarjetaDeCredito[] creditos = new TarjetaDeCredito[AppSettings.selectedItems.size()];
                            for (int i = 0; i < creditos.length; ++i) {
                                creditos[i] = (TarjetaDeCredito) AppSettings.selectedItems.get(i);
                            }
                            sender.send("6", WearMessageSender.encode(creditos));
                        }
                    }).start();
                }));
                break;
            }
            // Same request as code 4, but the reply goes on path "7" and the cache is written on
            // the send thread.
            case 7: { // Send the zone amounts for the specific zone
                Zona[] zonasList = (Zona[]) WearMessageSender.decode(messageEvent.getData());

                ApiClient.getService(this).obtenerZonasImportesFechaWear(
                        AppHelper.getSavedLocation(getApplicationContext()).getId(),
                        AppHelper.getSavedLocation(getApplicationContext()).getIdProvincia(),
                        zonasList[0].getId(),
                        -1L
                ).enqueue(new ApiCallback(given -> {
                    Respuesta respuesta = (Respuesta) given;
                    new Thread(() -> {
                        ConfiguracionAparcamientoActivity.cachedZonasImportes = respuesta.getResultValues();
                        if (sender.isConnected()) {
                            ZonasImporteWear[] zonas = new ZonasImporteWear[ConfiguracionAparcamientoActivity.cachedZonasImportes.size()];
                            for (int i = 0; i < zonas.length; ++i) {
                                zonas[i] = (ZonasImporteWear) ConfiguracionAparcamientoActivity.cachedZonasImportes.get(i);
                            }
                            sender.send("7", WearMessageSender.encode(zonas));
                        }
                    }).start();
                }));
                break;
            }
            case 8: { // parkZone: Park a vehicle on the zone
                // Payload elements 1 to 4 are parsed as longs and passed in the positions shown,
                // and element 0 is not read. Province, city and coordinates come from what the
                // phone has stored, not from the watch.
                String[] payload = (String[]) WearMessageSender.decode(messageEvent.getData());
                ApiClient.getService(this).aparcar(
                        uid,
                        Long.parseLong(payload[1]),
                        AppHelper.getSavedLocation(getApplicationContext()).getIdProvincia(),
                        AppHelper.getSavedLocation(getApplicationContext()).getId(),
                        AppHelper.getLatitude(this),
                        AppHelper.getLongitude(this),
                        Long.parseLong(payload[2]),
                        null,
                        Long.parseLong(payload[3]),
                        Long.parseLong(payload[4]),
                        AppSettings.companyParking,
                        AppSettings.parkingAlarm,
                        null,
                        "Android"
                ).enqueue(new ApiCallback(given -> {
                    Respuesta respuesta = (Respuesta) given;
                    new Thread(() -> {
                        if (sender.isConnected()) {
                            if (respuesta.getResultCode() == 0) {
                                RespuestaAparcar respuestaAparcar = (RespuestaAparcar) respuesta.getResultValues().get(0);
                                // fechaFin must be a date and a time separated by one space, with
                                // the date split on '-' into year, month, day and the time split
                                // on ':' into hour, minute, second. Any other shape throws during
                                // parsing on this thread.
                                String fechaFin = respuestaAparcar.getFechaFin();
                                int year = Integer.parseInt(fechaFin.split(" ")[0].split("-")[0]);
                                int month = Integer.parseInt(fechaFin.split(" ")[0].split("-")[1]);
                                int day = Integer.parseInt(fechaFin.split(" ")[0].split("-")[2]);
                                int hour = Integer.parseInt(fechaFin.split(" ")[1].split(":")[0]);
                                int minute = Integer.parseInt(fechaFin.split(" ")[1].split(":")[1]);
                                int second = Integer.parseInt(fechaFin.split(" ")[1].split(":")[2]);
                                // The month is stored as written in the string, without any shift
                                // to a zero-based value.
                                AppSettings.parkingEndDate = new DateTimeInfo(year, month, day, hour, minute, second);
                            }
                            // The reply is sent after the end date is stored, and on a failure
                            // only "KO" goes out.
                            sender.send("8", WearMessageSender.encode(new String[]{respuesta.getResultCode() == 0 ? "OK" : "KO"}));
                        }
                    }).start();
                }));
                break;
            }
            case 9: { // Send the zones of the latest operations
                String[] payload = (String[]) WearMessageSender.decode(messageEvent.getData());
                // The payload is not read; the reply comes from requestZones on path "9".
                requestZones(sender);
                break;
            }
            case 10: { // Send the zone amounts for the given parameters
                // Unlike codes 4 and 7, both of the last two request arguments come from the
                // watch, as payload elements 0 and 1.
                String[] payload = (String[]) WearMessageSender.decode(messageEvent.getData());

                ApiClient.getService(this).obtenerZonasImportesFechaWear(
                        AppHelper.getSavedLocation(getApplicationContext()).getId(),
                        AppHelper.getSavedLocation(getApplicationContext()).getIdProvincia(),
                        Long.parseLong(payload[0]),
                        Long.parseLong(payload[1])
                ).enqueue(new ApiCallback(given -> {
                    Respuesta respuesta = (Respuesta) given;
                    new Thread(() -> {
                        ConfiguracionAparcamientoActivity.cachedZonasImportes = respuesta.getResultValues();
                        if (sender.isConnected()) {
                            ZonasImporteWear[] zonas = new ZonasImporteWear[ConfiguracionAparcamientoActivity.cachedZonasImportes.size()];
                            for (int i = 0; i < zonas.length; ++i) {
                                zonas[i] = (ZonasImporteWear) ConfiguracionAparcamientoActivity.cachedZonasImportes.get(i);
                            }
                            sender.send("10", WearMessageSender.encode(zonas));
                        }
                    }).start();
                }));
                break;
            }
            case 11: { // extendParking: Extends the parking
                String[] payload = (String[]) WearMessageSender.decode(messageEvent.getData());

                // Payload elements are passed in the order 3, 1, 2; element 0 is not read.
                ApiClient.getService(this).prorrogar(
                        uid,
                        Long.parseLong(payload[3]),
                        Long.parseLong(payload[1]),
                        Long.parseLong(payload[2]),
                        AppSettings.parkingAlarm
                ).enqueue(new ApiCallback(given -> {
                    Respuesta respuesta = (Respuesta) given;
                    new Thread(() -> {
                        if (sender.isConnected()) {
                            // Here the reply goes out before the new end date is stored, the
                            // reverse of code 8's order.
                            sender.send("11", WearMessageSender.encode(new String[]{respuesta.getResultCode() == 0 ? "OK" : "KO"}));
                            if (respuesta.getResultCode() == 0) {
                                RespuestaAparcar respuestaAparcar = (RespuestaAparcar) respuesta.getResultValues().get(0);
                                String fechaFin = respuestaAparcar.getFechaFin();
                                int year = Integer.parseInt(fechaFin.split(" ")[0].split("-")[0]);
                                int month = Integer.parseInt(fechaFin.split(" ")[0].split("-")[1]);
                                int day = Integer.parseInt(fechaFin.split(" ")[0].split("-")[2]);
                                int hour = Integer.parseInt(fechaFin.split(" ")[1].split(":")[0]);
                                int minute = Integer.parseInt(fechaFin.split(" ")[1].split(":")[1]);
                                int second = Integer.parseInt(fechaFin.split(" ")[1].split(":")[2]);
                                AppSettings.parkingEndDate = new DateTimeInfo(year, month, day, hour, minute, second);
                            }
                        }
                    }).start();
                }));
                break;
            }
            case 12: { // getCities: Send the cities
                ApiClient.getService(this).obtenerLocalidades().enqueue(new ApiCallback(given -> {
                    Respuesta respuesta = (Respuesta) given;
                    if (respuesta.getResultCode() == 0) {
                        new Thread(() -> {
                            if (sender.isConnected()) {
                                Localidad[] localidades = new Localidad[respuesta.getResultValues().size()];
                                for (int i = 0; i < localidades.length; ++i) {
                                    localidades[i] = (Localidad) respuesta.getResultValues().get(i);
                                }
                                sender.send("12", WearMessageSender.encode(localidades));
                            }
                        }).start();
                    }
                }));
                break;
            }
            case 13: { // refreshCities: Send the cities
                // Same request as code 12; the only difference is that the reply goes on path
                // "13".
                ApiClient.getService(this).obtenerLocalidades().enqueue(new ApiCallback(given -> {
                    Respuesta respuesta = (Respuesta) given;
                    if (respuesta.getResultCode() == 0) {
                        new Thread(() -> {
                            if (sender.isConnected()) {
                                Localidad[] localidades = new Localidad[respuesta.getResultValues().size()];
                                for (int i = 0; i < localidades.length; ++i) {
                                    localidades[i] = (Localidad) respuesta.getResultValues().get(i);
                                }
                                sender.send("13", WearMessageSender.encode(localidades));
                            }
                        }).start();
                    }
                }));
                break;
            }
            case 14: { // endParking: Finishes the parking
                String[] payload = (String[]) WearMessageSender.decode(messageEvent.getData());
                // The second payload element is parsed as a long for finishParking; success and
                // failure both reply on path "14" through sendEndResult.
                ParkingRequests.finishParking(
                        this,
                        Long.parseLong(payload[1]),
                        given -> sendEndParking(sender, (RespuestaFinalizarAparcamiento) given),
                        code -> sendEndParkingFailed(sender, code)
                );
                break;
            }
        }
    }

}
