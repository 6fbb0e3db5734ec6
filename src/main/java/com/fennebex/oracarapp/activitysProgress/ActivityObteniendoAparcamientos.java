/*
 * Shows a waiting screen that adapts to round displays and, once a device is found, sends message
 * "9" with the user id. onCreate builds the views and calls iniciarUtilidadesWear. That method
 * creates the ComunicacionesWear helper, registers the found-device callback and then starts the
 * asynchronous lookup. The class has no reply handling and no finish call.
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

public class ActivityObteniendoAparcamientos extends WearableActivity {

    TextView txtImportes, txtComprobando;

    ComunicacionesWear comunicaciones = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.obteniendo_aparcamientos);
        // Runs before the labels are bound, which is fine because the callback reads only
        // comunicaciones and Config, never the views.
        iniciarUtilidadesWear();
        Typefaces.init(this);
        txtImportes = findViewById(R.id.txt_importes);
        txtComprobando = findViewById(R.id.txt_comprobando);
        txtImportes.setTypeface(Typefaces.getNormalTypeface());
        txtComprobando.setTypeface(Typefaces.getNormalTypeface());

        // Round screens only. The params are edited in place without setLayoutParams, and the
        // change takes effect because onCreate runs before the first layout pass.
        if (getResources().getConfiguration().isScreenRound()) {
            ImageView imgLogo = findViewById(R.id.img_logo);
            RelativeLayout.LayoutParams paramsLogo = (RelativeLayout.LayoutParams) imgLogo.getLayoutParams();
            // The int cast truncates each converted value, so a dpToPixel result of 185.9 becomes
            // 185 pixels.
            paramsLogo.setMargins((int) Util.dpToPixel(93, this), (int) Util.dpToPixel(93, this), (int) Util.dpToPixel(93, this), (int) Util.dpToPixel(93, this));


            ProgressSpinner progressSpinner = findViewById(R.id.progress);
            RelativeLayout.LayoutParams paramsProgress = (RelativeLayout.LayoutParams) progressSpinner.getLayoutParams();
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
                // Concatenation turns the user id into text, so an id of 42 is sent as {"42"}.
                byte[] datos = ComunicacionesWear.objectToByteArray(new String[]{Config.ID_USUARIO + ""});
                comunicaciones.sendMensajeAsync("9", datos);
            }
        });
        comunicaciones.retrieveDeviceNodeAsync();
    }

}
