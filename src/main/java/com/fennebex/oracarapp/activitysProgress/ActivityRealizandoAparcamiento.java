/*
 * Shows a waiting screen for a parking request and sends that request to the paired device once a
 * node is found. onCreate builds the layout and starts the device lookup through
 * iniciarUtilidadesWear. It then styles the labels and, on round screens, pushes the views inward.
 * The static flags ActivityImportes.prorroga and ActivityImportes.finalizarAparcamiento pick both
 * the label text and the message, with prorroga checked first. The plain parking request is used
 * when neither flag is set, and every payload field comes from static values in Config.
 */
package com.fennebex.oracarapp.activitysProgress;

import android.os.Bundle;
import android.support.wearable.activity.WearableActivity;
import android.support.wearable.view.ProgressSpinner;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennebex.oracarapp.Config;
import com.fennebex.oracarapp.R;
import com.fennebex.oracarapp.activitys.ActivityImportes;
import com.fennebex.oracarapp.util.Typefaces;
import com.fennebex.oracarapp.util.Util;
import com.fennebex.utilidadesandroidwear.ComunicacionesWear;

public class ActivityRealizandoAparcamiento extends WearableActivity {

    /**
     * Created in iniciarUtilidadesWear and stays null until onCreate calls it.
     */
    ComunicacionesWear comunicaciones = null;
    TextView txt_aparcamiento , txtrealizando;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.realizando_aparcamiento);

        iniciarUtilidadesWear();

        // Initialised here, ahead of the getNormalTypeface calls that follow.
        Typefaces.init(this);
        txt_aparcamiento = findViewById(R.id.txt_aparcamiento);
        txtrealizando=findViewById(R.id.txt_realizando);

        txt_aparcamiento.setTypeface(Typefaces.getNormalTypeface());
        txtrealizando.setTypeface(Typefaces.getNormalTypeface());

        // When neither flag is set, the label keeps the text from the layout. The flags are read
        // here and again later in onDeviceFound, so the label and the message sent agree only if
        // the flags do not change in between.
        if(ActivityImportes.prorroga) {
            txt_aparcamiento.setText("prorroga");
        }else if(ActivityImportes.finalizarAparcamiento){
            txt_aparcamiento.setText("finalizar");
        }


        // On round screens each margin is converted from dp to pixels and cast to int, which drops
        // the fraction: if dpToPixel returns 139.5 for 93 dp, the margin becomes 139 px. The
        // LayoutParams objects are edited in place while still in onCreate, before the first
        // layout pass.
        if(this.getResources().getConfiguration().isScreenRound()){
            ImageView imgLogo = findViewById(R.id.img_logo);
            RelativeLayout.LayoutParams paramsLogo = (RelativeLayout.LayoutParams) imgLogo.getLayoutParams();
            paramsLogo.setMargins((int)Util.dpToPixel(93 ,this),(int)Util.dpToPixel(93 ,this),(int)Util.dpToPixel(93 ,this),(int)Util.dpToPixel(93 ,this));

            ProgressSpinner progressSpinner = findViewById(R.id.progress);
            RelativeLayout.LayoutParams paramsProgress = (RelativeLayout.LayoutParams) progressSpinner.getLayoutParams();
            paramsProgress.setMargins((int)Util.dpToPixel(78 ,this),(int)Util.dpToPixel(78 ,this),(int)Util.dpToPixel(78 ,this),(int)Util.dpToPixel(78 ,this));

            RelativeLayout.LayoutParams paramsTxtAparcamiento = (RelativeLayout.LayoutParams) txt_aparcamiento.getLayoutParams();
            paramsTxtAparcamiento.setMargins(0 ,0,0,(int)Util.dpToPixel(35 ,this));


        }

    }


    /**
     * The listener is set before retrieveDeviceNodeAsync starts the lookup, so it is already in
     * place when a node is reported.
     */
    public void iniciarUtilidadesWear(){
        comunicaciones = new ComunicacionesWear(this, 10000L);
        comunicaciones.setOnDeviceFoundListener(new ComunicacionesWear.OnDeviceFound() {
            @Override
            public void onDeviceFound(boolean conectado, String nodeId) {

                if(ActivityImportes.prorroga){
                    // ID_USUARIO, ID_ZONA_IMPORTE, ID_TARJETA and ID_APARCAMIENTO are each turned
                    // into a string by appending an empty string. They are sent in that order as
                    // one serialised String array under path 11.
                    String [] datos = new String[]{ Config.ID_USUARIO+"",Config.ID_ZONA_IMPORTE+"",Config.ID_TARJETA+"",Config.ID_APARCAMIENTO+""};
                    byte[] losDatos = ComunicacionesWear.objectToByteArray(datos);
                    comunicaciones.sendMensajeAsync("11", losDatos);
                }else if(ActivityImportes.finalizarAparcamiento){
                    String [] datos = new String[]{ Config.ID_USUARIO+"",Config.ID_APARCAMIENTO+""};
                    byte[] losDatos = ComunicacionesWear.objectToByteArray(datos);
                    comunicaciones.sendMensajeAsync("14", losDatos);

                }else {

                    //Aparcar
                    String[] datos = new String[]{Config.ID_USUARIO + "", Config.VEHICULO.getId() + "", Config.ZONA.getId() + "", Config.ID_ZONA_IMPORTE + "", Config.ID_TARJETA + "", Config.VEHICULO.getMatricula()};
                    // Config.VEHICULO and Config.ZONA must be non-null here, or building the array
                    // above throws a NullPointerException. The six strings end with the vehicle's
                    // getMatricula value rather than an id.
                    byte[] losDatos = ComunicacionesWear.objectToByteArray(datos);
                    comunicaciones.sendMensajeAsync("8", losDatos);

                }
            }
        });

        //Podemos intentar conectar automáticamente con el dispositivo
        comunicaciones.retrieveDeviceNodeAsync();


    }


}
