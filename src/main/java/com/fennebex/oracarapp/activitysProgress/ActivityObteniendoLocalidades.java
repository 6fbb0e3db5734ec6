/*
 * Shows a waiting screen and, when a device is found, sends either message "13" or "12" with no
 * payload. The choice comes from the boolean intent extra "PRINCIPAL", which is read inside the
 * callback rather than in onCreate. iniciarUtilidadesWear sets up the ComunicacionesWear helper
 * and starts the lookup. onCreate calls it first, then styles the labels and adjusts margins for
 * round screens.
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

public class ActivityObteniendoLocalidades extends WearableActivity {

    TextView txtLocalidades, txtComprobando;

    ComunicacionesWear comunicaciones = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.obteniendo_localidades);
        iniciarUtilidadesWear();
        Typefaces.init(this);
        txtLocalidades = findViewById(R.id.txt_localidades);
        txtComprobando = findViewById(R.id.txt_comprobando);
        txtLocalidades.setTypeface(Typefaces.getNormalTypeface());
        txtComprobando.setTypeface(Typefaces.getNormalTypeface());

        if (getResources().getConfiguration().isScreenRound()) {
            ImageView imgLogo = findViewById(R.id.img_logo);
            RelativeLayout.LayoutParams paramsLogo = (RelativeLayout.LayoutParams) imgLogo.getLayoutParams();
            // All four sides get the same converted 93 dp value, so the logo is inset evenly from
            // each edge.
            paramsLogo.setMargins((int) Util.dpToPixel(93, this), (int) Util.dpToPixel(93, this), (int) Util.dpToPixel(93, this), (int) Util.dpToPixel(93, this));


            ProgressSpinner progressSpinner = findViewById(R.id.progress);
            RelativeLayout.LayoutParams paramsProgress = (RelativeLayout.LayoutParams) progressSpinner.getLayoutParams();
            paramsProgress.setMargins((int) Util.dpToPixel(78, this), (int) Util.dpToPixel(78, this), (int) Util.dpToPixel(78, this), (int) Util.dpToPixel(78, this));

            RelativeLayout.LayoutParams paramsTxtLocalidades = (RelativeLayout.LayoutParams) txtLocalidades.getLayoutParams();
            // The left, top and right margins become 0 here, replacing any from the layout, and
            // only the 35 dp bottom margin is set.
            paramsTxtLocalidades.setMargins(0, 0, 0, (int) Util.dpToPixel(35, this));
        }
    }

    public void iniciarUtilidadesWear() {
        comunicaciones = new ComunicacionesWear(this, 10000L);
        comunicaciones.setOnDeviceFoundListener(new ComunicacionesWear.OnDeviceFound() {
            @Override
            public void onDeviceFound(boolean conectado, String nodeId) {
                // A missing extra defaults to false, so callers that pass nothing get message
                // "12".
                if (getIntent().getBooleanExtra("PRINCIPAL", false))
                    comunicaciones.sendMensajeAsync("13", null);
                else
                    comunicaciones.sendMensajeAsync("12", null);
            }
        });
        // Started last, after the listener is attached.
        comunicaciones.retrieveDeviceNodeAsync();
    }
}
