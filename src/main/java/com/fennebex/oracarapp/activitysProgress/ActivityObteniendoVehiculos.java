/*
 * Shows a waiting screen and, when a device is found, sends message "1" with a null payload, so it
 * needs no Config data. iniciarUtilidadesWear creates the ComunicacionesWear helper, registers the
 * callback and starts the asynchronous lookup. onCreate calls it before binding the labels, then
 * applies typefaces and round-screen margins.
 */
package com.fennebex.oracarapp.activitysProgress;

import android.os.Bundle;
import android.support.wearable.activity.WearableActivity;
import android.support.wearable.view.ProgressSpinner;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennebex.oracarapp.R;
import com.fennebex.oracarapp.util.Typefaces;
import com.fennebex.oracarapp.util.Util;
import com.fennebex.utilidadesandroidwear.ComunicacionesWear;

public class ActivityObteniendoVehiculos extends WearableActivity {

    TextView txtVehiculos, txtComprobando;

    ComunicacionesWear comunicaciones = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.obteniendo_vehiculos);
        iniciarUtilidadesWear();
        Typefaces.init(this);
        txtVehiculos = findViewById(R.id.txt_vehiculos);
        txtComprobando = findViewById(R.id.txt_comprobando);
        txtVehiculos.setTypeface(Typefaces.getNormalTypeface());
        txtComprobando.setTypeface(Typefaces.getNormalTypeface());

        // Only round screens are adjusted. The params are changed in place with no setLayoutParams
        // call, and the first layout pass picks them up.
        if (getResources().getConfiguration().isScreenRound()) {
            ImageView imgLogo = findViewById(R.id.img_logo);
            RelativeLayout.LayoutParams paramsLogo = (RelativeLayout.LayoutParams) imgLogo.getLayoutParams();
            paramsLogo.setMargins((int) Util.dpToPixel(93, this), (int) Util.dpToPixel(93, this), (int) Util.dpToPixel(93, this), (int) Util.dpToPixel(93, this));


            ProgressSpinner progressSpinner = findViewById(R.id.progress);
            RelativeLayout.LayoutParams paramsProgress = (RelativeLayout.LayoutParams) progressSpinner.getLayoutParams();
            paramsProgress.setMargins((int) Util.dpToPixel(78, this), (int) Util.dpToPixel(78, this), (int) Util.dpToPixel(78, this), (int) Util.dpToPixel(78, this));

            RelativeLayout.LayoutParams paramsTxtVehiculos = (RelativeLayout.LayoutParams) txtVehiculos.getLayoutParams();
            // setMargins replaces all four sides, so the label's left, top and right margins
            // become 0.
            paramsTxtVehiculos.setMargins(0, 0, 0, (int) Util.dpToPixel(35, this));
        }
    }

    public void iniciarUtilidadesWear() {
        comunicaciones = new ComunicacionesWear(this, 10000L);
        comunicaciones.setOnDeviceFoundListener(new ComunicacionesWear.OnDeviceFound() {
            @Override
            public void onDeviceFound(boolean conectado, String nodeId) {
                // Neither callback argument is used, and the message is sent on every invocation.
                comunicaciones.sendMensajeAsync("1", null);
            }
        });
        comunicaciones.retrieveDeviceNodeAsync();
    }
}
