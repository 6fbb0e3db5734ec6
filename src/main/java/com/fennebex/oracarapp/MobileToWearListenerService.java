/*
 * Receives the paired node's responses through the Wearable data layer and turns each one into the
 * next wearable screen. The message path is read as a numeric response type, the payload is
 * decoded with ComunicacionesWear.byteArrayToOjbject and cast to the array type that type implies,
 * and the result is stored in Config's static lists or fields before an activity is started to
 * show it. The flow is therefore driven by replies: a good login leads to fetching parkings, the
 * parkings reply leads to fetching localities for the main screen, and the balance and amount
 * replies decide between the summary, card and error screens. Activities read what this service
 * wrote to Config, so each branch must store its data before calling startActivity.
 */
package com.fennebex.oracarapp;

import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.WearableListenerService;
import com.fennebex.oracarapp.ActivitysResultado.ActivityAparcamientoIncorrecto;
import com.fennebex.oracarapp.ActivitysResultado.ActivityLoginIncorrecto;
import com.fennebex.oracarapp.activitys.ActivityImportes;
import com.fennebex.oracarapp.activitys.ActivityLocalidades;
import com.fennebex.oracarapp.activitys.ActivityPrincipal;
import com.fennebex.oracarapp.activitys.ActivityResumen;
import com.fennebex.oracarapp.activitys.ActivityTarjetas;
import com.fennebex.oracarapp.activitys.ActivityVehiculos;
import com.fennebex.oracarapp.activitys.ActivityZonas;
import com.fennebex.oracarapp.activitysProgress.ActivityObteniendoAparcamientos;
import com.fennebex.oracarapp.activitysProgress.ActivityObteniendoLocalidades;
import com.fennebex.oracarapp.activitysProgress.ActivityObteniendoTarjetas;
import com.fennebex.utilidadesandroidwear.ComunicacionesWear;
import com.fennebex.utilidadesandroidwear.objetos.Constantes;
import com.fennebex.utilidadesandroidwear.objetos.Localidad;
import com.fennebex.utilidadesandroidwear.objetos.Operacion;
import com.fennebex.utilidadesandroidwear.objetos.TarjetaDeCredito;
import com.fennebex.utilidadesandroidwear.objetos.Vehiculo;
import com.fennebex.utilidadesandroidwear.objetos.Zona;
import com.fennebex.utilidadesandroidwear.objetos.ZonasImporteWear;

import java.util.ArrayList;
import java.util.Collections;

public class MobileToWearListenerService extends WearableListenerService {

    /**
     * Only logs connection changes at error level after the base class has handled them.
     */
    @Override
    public void onPeerConnected(Node peer) {
        super.onPeerConnected(peer);
        Log.e("MobileToWearService", "Conectado");
    }

    @Override
    public void onPeerDisconnected(Node peer) {
        super.onPeerDisconnected(peer);
        Log.e("MobileToWearService", "Desconectado");
    }

    /**
     * A path that is not an integer makes parseInt throw, and a path with no matching case is
     * ignored. A payload whose decoded type differs from the cast in its branch throws
     * ClassCastException.
     */
    @Override
    public void onMessageReceived(MessageEvent messageEvent) {

        // The message path carries the numeric type of the response
        switch (Integer.parseInt(messageEvent.getPath())) {
            case Constantes.COMUNICACION_LOGIN: // login
                // The login reply is a String array where [0] is the outcome and, on success, [1]
                // is the user ID.
                String[] respuesta = (String[]) ComunicacionesWear.byteArrayToOjbject(messageEvent.getData());

                // Only the exact string "1" counts as success; any other value opens the
                // login-error screen.
                boolean login = respuesta[0].equals("1");

                if(login) {
                    // Stored in Config before the next activity starts, so the screens that follow
                    // can read it. A non-numeric ID makes parseLong throw before any screen opens.
                    Config.ID_USUARIO = Long.parseLong(respuesta[1]);
                    // Si die que sí buscamos los parquings
                    Intent intent = new Intent(this, ActivityObteniendoAparcamientos.class);
                    // A Service is not an Activity, so Android requires FLAG_ACTIVITY_NEW_TASK to
                    // start an activity from it; every launch in this method sets it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }else{
                    // Mensaje de error en el login
                    Intent intent = new Intent(this, ActivityLoginIncorrecto.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }

                break;
            case Constantes.COMUNICACION_VEHICULO: // vehiculos
                Vehiculo[] vehiculos = (Vehiculo[]) ComunicacionesWear.byteArrayToOjbject(messageEvent.getData());

                // Collections.addAll keeps the order in which the node sent the vehicles. An empty
                // array gives an empty list, and the vehicle screen still opens.
                Config.LISTADO_VEHICULOS = new ArrayList<>();
                Collections.addAll(Config.LISTADO_VEHICULOS, vehiculos);

                Intent intentVehiculos = new Intent(this, ActivityVehiculos.class);
                intentVehiculos.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intentVehiculos);

                break;
            case Constantes.COMUNICACION_ZONAS: // zonas
                Zona[] zonas = (Zona[]) ComunicacionesWear.byteArrayToOjbject(messageEvent.getData());

                Config.LISTADO_ZONAS = new ArrayList<>();
                Collections.addAll(Config.LISTADO_ZONAS, zonas);

                Intent intentZonas = new Intent(this, ActivityZonas.class);
                intentZonas.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intentZonas);

                break;
            case Constantes.COMUNICACION_ZONAS_IMPORTES: // zonas importe
                ZonasImporteWear[] zonasImporte = (ZonasImporteWear[]) ComunicacionesWear.byteArrayToOjbject(messageEvent.getData());

                Config.LISTADO_ZONAS_IMPORTE = new ArrayList<>();
                Collections.addAll(Config.LISTADO_ZONAS_IMPORTE, zonasImporte);

                // Example: a reply with 0 amounts skips ActivityImportes and opens the error
                // screen with an empty "resultado" and "importes" set to true.
                if (Config.LISTADO_ZONAS_IMPORTE.size() > 0) {
                    Intent intent = new Intent(this, ActivityImportes.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, ActivityAparcamientoIncorrecto.class);
                    intent.putExtra("resultado", "");
                    intent.putExtra("importes", true);
                    // With FLAG_ACTIVITY_CLEAR_TOP, if the error activity is already in the task,
                    // the activities above it are closed and that instance is brought forward
                    // instead of another one being stacked.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                break;
            case Constantes.COMUNICACION_SALDO: // saldo del monedero
                // The balance arrives as the first element of a String array.
                double saldo = Double.parseDouble(((String[]) ComunicacionesWear.byteArrayToOjbject(messageEvent.getData()))[0]);

                Config.SALDO = saldo;
                // Example: SALDO 1.50 with CANTIDAD "2.00" opens the cards screen. SALDO 3.00 with
                // CANTIDAD "2.00" and a locality whose tieneMonedero() is true opens the summary.
                // CANTIDAD is parsed first. The null check runs before tieneMonedero(), so a
                // missing locality leads to the cards screen rather than a NullPointerException.
                if(saldo < Double.parseDouble(Config.CANTIDAD) || Config.LOCALIDAD == null || !Config.LOCALIDAD.tieneMonedero()){
                    Intent intent = new Intent(this, ActivityObteniendoTarjetas.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(this, ActivityResumen.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                break;
            case Constantes.COMUNICACION_TARJETAS: // tarjetas
                TarjetaDeCredito[] tarjetas = (TarjetaDeCredito[]) ComunicacionesWear.byteArrayToOjbject(messageEvent.getData());

                Config.LISTADO_TARJETAS_DE_CREDITO = new ArrayList<>();
                Collections.addAll(Config.LISTADO_TARJETAS_DE_CREDITO, tarjetas);

                Intent intentTarjetas = new Intent(this, ActivityTarjetas.class);
                intentTarjetas.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intentTarjetas);
                break;
            case Constantes.COMUNICACION_RESUMEN: // aparcar
                // Reuses the zonasImporte variable declared in an earlier case, since all cases
                // share the switch scope. Unlike the amounts reply, the summary opens even when
                // the list is empty.
                zonasImporte = (ZonasImporteWear[]) ComunicacionesWear.byteArrayToOjbject(messageEvent.getData());

                Config.LISTADO_ZONAS_IMPORTE = new ArrayList<>();
                Collections.addAll(Config.LISTADO_ZONAS_IMPORTE, zonasImporte);

                Intent intentResumen = new Intent(this, ActivityResumen.class);
                intentResumen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intentResumen);
                break;
            case Constantes.COMUNICACION_APARCAR: // aparcar incorrecto
                // Only the first element of the reply is passed on as the error text.
                String resultado = ((String[]) ComunicacionesWear.byteArrayToOjbject(messageEvent.getData()))[0];
                Intent intentAparcarIncorrecto = new Intent(this, ActivityAparcamientoIncorrecto.class);
                intentAparcarIncorrecto.putExtra("resultado", resultado);
                intentAparcarIncorrecto.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intentAparcarIncorrecto);
                break;
            case Constantes.COMUNICACION_APARCAMIENTOS: // aparcamientos
                // The parkings list is stored before localities are requested. "PRINCIPAL" set to
                // true marks this chain as leading to the main screen.
                Operacion[] operaciones = (Operacion[]) ComunicacionesWear.byteArrayToOjbject(messageEvent.getData());
                Config.LISTADO_APARCAMIENTOS = new ArrayList<>();
                Collections.addAll(Config.LISTADO_APARCAMIENTOS, operaciones);

                Intent intentObtenerLocalidades = new Intent(this, ActivityObteniendoLocalidades.class);
                intentObtenerLocalidades.putExtra("PRINCIPAL", true);
                intentObtenerLocalidades.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intentObtenerLocalidades);

                break;
            case Constantes.COMUNICACION_ZONAS_IMPORTES_PRORROGA: // aparcar zonas importe
                // Handled the same way as the non-extension amounts reply: a non-empty list opens
                // the amounts screen and an empty one opens the error screen with "importes".
                zonasImporte = (ZonasImporteWear[]) ComunicacionesWear.byteArrayToOjbject(messageEvent.getData());

                Config.LISTADO_ZONAS_IMPORTE = new ArrayList<>();
                Collections.addAll(Config.LISTADO_ZONAS_IMPORTE, zonasImporte);

                if (Config.LISTADO_ZONAS_IMPORTE.size() > 0) {
                    Intent intent = new Intent(this, ActivityImportes.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, ActivityAparcamientoIncorrecto.class);
                    intent.putExtra("resultado", "");
                    intent.putExtra("importes", true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                break;
            case Constantes.COMUNICACION_PRORROGAR: // prorroga incorrecta
                Intent intentProrrogaIncorrecta = new Intent(this, ActivityAparcamientoIncorrecto.class);
                intentProrrogaIncorrecta.putExtra("resultado", ((String[]) ComunicacionesWear.byteArrayToOjbject(messageEvent.getData()))[0]);
                // The extra key is spelled "prorrogra", and the receiving activity has to read
                // exactly that key.
                intentProrrogaIncorrecta.putExtra("prorrogra", true);
                intentProrrogaIncorrecta.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intentProrrogaIncorrecta);
                break;
            case Constantes.COMUNICACION_LOCALIDADES: // localidades
                Localidad[] localidades = (Localidad[]) ComunicacionesWear.byteArrayToOjbject(messageEvent.getData());

                Config.LISTADO_LOCALIDADES = new ArrayList<>();
                Collections.addAll(Config.LISTADO_LOCALIDADES, localidades);

                Intent intentLocalidades = new Intent(this, ActivityLocalidades.class);
                intentLocalidades.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intentLocalidades);
                break;
            case Constantes.COMUNICACION_LOCALIDADES_PRORROGA: // localidades para la pantalla principal
                // Same decoding as the localities reply, but the list feeds ActivityPrincipal
                // instead of the locality picker.
                localidades = (Localidad[]) ComunicacionesWear.byteArrayToOjbject(messageEvent.getData());

                Config.LISTADO_LOCALIDADES = new ArrayList<>();
                Collections.addAll(Config.LISTADO_LOCALIDADES, localidades);

                Intent intentPrincipal = new Intent(this, ActivityPrincipal.class);
                intentPrincipal.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intentPrincipal);
                break;
            case Constantes.COMUNICACION_FINALIZAR_APARCAMIENTO: // finalizar aparcamiento
                // The reply has two elements: [0] goes out as "resultado" and [1] as
                // "finalizar_devuelto". A shorter array throws ArrayIndexOutOfBoundsException
                // before the screen opens.
                String[] servicioResultado = (String[]) ComunicacionesWear.byteArrayToOjbject(messageEvent.getData());
                Intent intentFinalizar = new Intent(this, ActivityAparcamientoIncorrecto.class);
                intentFinalizar.putExtra("resultado", servicioResultado[0]);
                intentFinalizar.putExtra("finalizar_devuelto", servicioResultado[1]);
                intentFinalizar.putExtra("finalizar", true);
                intentFinalizar.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intentFinalizar);
                break;
            default:
                break;
        }

    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
