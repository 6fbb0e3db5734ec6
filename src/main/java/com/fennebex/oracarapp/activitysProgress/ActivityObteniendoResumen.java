/*
 * Shows a waiting screen and, when a device is found, sends message "7" carrying the current
 * Config.ZONA object. iniciarUtilidadesWear wires up the ComunicacionesWear helper: it creates the
 * helper, attaches the found-device callback, then starts the lookup. onCreate runs that first,
 * then loads typefaces and styles the two labels. On round screens it also moves the logo, spinner
 * and first label inward.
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
import com.fennebex.oracarapp.util.Typefaces;
import com.fennebex.oracarapp.util.Util;
import com.fennebex.utilidadesandroidwear.ComunicacionesWear;
import com.fennebex.utilidadesandroidwear.objetos.Zona;

public class ActivityObteniendoResumen extends WearableActivity {

    TextView txtImportes, txtComprobando;

    ComunicacionesWear comunicaciones = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.obteniendo_resumen);
        iniciarUtilidadesWear();
        // Typefaces.init runs on each creation, before the two getNormalTypeface calls that style
        // the labels.
        Typefaces.init(this);
        txtImportes = findViewById(R.id.txt_importes);
        txtComprobando = findViewById(R.id.txt_comprobando);
        txtImportes.setTypeface(Typefaces.getNormalTypeface());
        txtComprobando.setTypeface(Typefaces.getNormalTypeface());

        if (getResources().getConfiguration().isScreenRound()) {
            ImageView imgLogo = findViewById(R.id.img_logo);
            RelativeLayout.LayoutParams paramsLogo = (RelativeLayout.LayoutParams) imgLogo.getLayoutParams();
            paramsLogo.setMargins((int) Util.dpToPixel(93, this), (int) Util.dpToPixel(93, this), (int) Util.dpToPixel(93, this), (int) Util.dpToPixel(93, this));


            ProgressSpinner progressSpinner = findViewById(R.id.progress);
            RelativeLayout.LayoutParams paramsProgress = (RelativeLayout.LayoutParams) progressSpinner.getLayoutParams();
            // The spinner gets a smaller inset than the logo, 78 dp against 93 dp, and each value
            // is converted and truncated to whole pixels.
            paramsProgress.setMargins((int) Util.dpToPixel(78, this), (int) Util.dpToPixel(78, this), (int) Util.dpToPixel(78, this), (int) Util.dpToPixel(78, this));

            RelativeLayout.LayoutParams paramsTxtImportes = (RelativeLayout.LayoutParams) txtImportes.getLayoutParams();
            paramsTxtImportes.setMargins(0, 0, 0, (int) Util.dpToPixel(35, this));
        }

    }

    public void iniciarUtilidadesWear() {
        comunicaciones = new ComunicacionesWear(this, 10000L);
        comunicaciones.setOnDeviceFoundListener(new ComunicacionesWear.OnDeviceFound() {
            @Override
            public void onDeviceFound(boolean conectado, String nodeId) {
                // The Zona object itself is sent in a one-element array, not its id, and conectado
                // and nodeId are ignored.
                byte[] datos = ComunicacionesWear.objectToByteArray(new Zona[]{Config.ZONA});
                comunicaciones.sendMensajeAsync("7", datos);
            }
        });
        // The lookup starts only after the listener exists.
        comunicaciones.retrieveDeviceNodeAsync();
    }

}
