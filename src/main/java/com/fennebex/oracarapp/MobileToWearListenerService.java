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
import com.fennebex.utilidadesandroidwear.objetos.Localidad;
import com.fennebex.utilidadesandroidwear.objetos.Operacion;
import com.fennebex.utilidadesandroidwear.objetos.TarjetaDeCredito;
import com.fennebex.utilidadesandroidwear.objetos.Vehiculo;
import com.fennebex.utilidadesandroidwear.objetos.Zona;
import com.fennebex.utilidadesandroidwear.objetos.ZonasImporteWear;

import java.util.ArrayList;
import java.util.Collections;

public class MobileToWearListenerService extends WearableListenerService {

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

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {

        // The message path carries the numeric type of the response
        switch (Integer.parseInt(messageEvent.getPath())) {
            case 0: // login
                String[] respuesta = (String[]) ComunicacionesWear.byteArrayToOjbject(messageEvent.getData());

                boolean login = respuesta[0].equals("1");

                if(login) {
                    Config.ID_USUARIO = Long.parseLong(respuesta[1]);
                    // Si die que sí buscamos los parquings
                    Intent intent = new Intent(this, ActivityObteniendoAparcamientos.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }else{
                    // Mensaje de error en el login
                    Intent intent = new Intent(this, ActivityLoginIncorrecto.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }

                break;
            case 1: // vehiculos
                Vehiculo[] vehiculos = (Vehiculo[]) ComunicacionesWear.byteArrayToOjbject(messageEvent.getData());

                Config.LISTADO_VEHICULOS = new ArrayList<>();
                Collections.addAll(Config.LISTADO_VEHICULOS, vehiculos);

                Intent intent1 = new Intent(this, ActivityVehiculos.class);
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent1);

                break;
            case 3: // zonas
                Zona[] zonas = (Zona[]) ComunicacionesWear.byteArrayToOjbject(messageEvent.getData());

                Config.LISTADO_ZONAS = new ArrayList<>();
                Collections.addAll(Config.LISTADO_ZONAS, zonas);

                Intent intent3 = new Intent(this, ActivityZonas.class);
                intent3.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent3);

                break;
            case 4: // zonas importe
                ZonasImporteWear[] zonasImporte = (ZonasImporteWear[]) ComunicacionesWear.byteArrayToOjbject(messageEvent.getData());

                Config.LISTADO_ZONAS_IMPORTE = new ArrayList<>();
                Collections.addAll(Config.LISTADO_ZONAS_IMPORTE, zonasImporte);

                if (Config.LISTADO_ZONAS_IMPORTE.size() > 0) {
                    Intent intent5 = new Intent(this, ActivityImportes.class);
                    intent5.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent5);
                } else {
                    Intent intent6 = new Intent(this, ActivityAparcamientoIncorrecto.class);
                    intent6.putExtra("resultado", "");
                    intent6.putExtra("importes", true);
                    intent6.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent6);
                }
                break;
            case 5: // saldo del monedero
                double saldo = Double.parseDouble(((String[]) ComunicacionesWear.byteArrayToOjbject(messageEvent.getData()))[0]);

                Config.SALDO = saldo;
                if(saldo < Double.parseDouble(Config.CANTIDAD) || Config.LOCALIDAD == null || !Config.LOCALIDAD.tieneMonedero()){
                    Intent intent8 = new Intent(this, ActivityObteniendoTarjetas.class);
                    intent8.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent8);
                }else{
                    Intent intent8 = new Intent(this, ActivityResumen.class);
                    intent8.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent8);
                }
                break;
            case 6: // tarjetas
                TarjetaDeCredito[] tarjetas = (TarjetaDeCredito[]) ComunicacionesWear.byteArrayToOjbject(messageEvent.getData());

                Config.LISTADO_TARJETAS_DE_CREDITO = new ArrayList<>();
                Collections.addAll(Config.LISTADO_TARJETAS_DE_CREDITO, tarjetas);

                Intent intent7 = new Intent(this, ActivityTarjetas.class);
                intent7.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent7);
                break;
            case 7: // aparcar
                zonasImporte = (ZonasImporteWear[]) ComunicacionesWear.byteArrayToOjbject(messageEvent.getData());

                Config.LISTADO_ZONAS_IMPORTE = new ArrayList<>();
                Collections.addAll(Config.LISTADO_ZONAS_IMPORTE, zonasImporte);

                Intent intent4 = new Intent(this, ActivityResumen.class);
                intent4.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent4);
                break;
            case 8: // aparcar incorrecto
                String resultado = ((String[]) ComunicacionesWear.byteArrayToOjbject(messageEvent.getData()))[0];
                Intent intent2 = new Intent(this, ActivityAparcamientoIncorrecto.class);
                intent2.putExtra("resultado", resultado);
                intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent2);
                break;
            case 9: // aparcamientos
                Operacion[] operacion = (Operacion[]) ComunicacionesWear.byteArrayToOjbject(messageEvent.getData());
                Config.LISTADO_APARCAMIENTOS = new ArrayList<>();
                Collections.addAll(Config.LISTADO_APARCAMIENTOS, operacion);

                Intent intent9 = new Intent(this, ActivityObteniendoLocalidades.class);
                intent9.putExtra("PRINCIPAL", true);
                intent9.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent9);

                break;
            case 10: // aparcar zonas importe
                zonasImporte = (ZonasImporteWear[]) ComunicacionesWear.byteArrayToOjbject(messageEvent.getData());

                Config.LISTADO_ZONAS_IMPORTE = new ArrayList<>();
                Collections.addAll(Config.LISTADO_ZONAS_IMPORTE, zonasImporte);

                if (Config.LISTADO_ZONAS_IMPORTE.size() > 0) {
                    Intent intent10 = new Intent(this, ActivityImportes.class);
                    intent10.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent10);
                } else {
                    Intent intent11 = new Intent(this, ActivityAparcamientoIncorrecto.class);
                    intent11.putExtra("resultado", "");
                    intent11.putExtra("importes", true);
                    intent11.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent11);
                }
                break;
            case 11: // prorroga incorrecta
                Intent intent12 = new Intent(this, ActivityAparcamientoIncorrecto.class);
                intent12.putExtra("resultado", ((String[]) ComunicacionesWear.byteArrayToOjbject(messageEvent.getData()))[0]);
                intent12.putExtra("prorrogra", true);
                intent12.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent12);
                break;
            case 12: // localidades
                Localidad[] localidades = (Localidad[]) ComunicacionesWear.byteArrayToOjbject(messageEvent.getData());

                Config.LISTADO_LOCALIDADES = new ArrayList<>();
                Collections.addAll(Config.LISTADO_LOCALIDADES, localidades);

                Intent intent13 = new Intent(this, ActivityLocalidades.class);
                intent13.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent13);
                break;
            case 13: // localidades para la pantalla principal
                localidades = (Localidad[]) ComunicacionesWear.byteArrayToOjbject(messageEvent.getData());

                Config.LISTADO_LOCALIDADES = new ArrayList<>();
                Collections.addAll(Config.LISTADO_LOCALIDADES, localidades);

                Intent intent14 = new Intent(this, ActivityPrincipal.class);
                intent14.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent14);
                break;
            case 14: // finalizar aparcamiento
                String[] servicioResultado = (String[]) ComunicacionesWear.byteArrayToOjbject(messageEvent.getData());
                Intent intent15 = new Intent(this, ActivityAparcamientoIncorrecto.class);
                intent15.putExtra("resultado", servicioResultado[0]);
                intent15.putExtra("finalizar_devuelto", servicioResultado[1]);
                intent15.putExtra("finalizar", true);
                intent15.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent15);
                break;
            default:
                break;
        }

    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
