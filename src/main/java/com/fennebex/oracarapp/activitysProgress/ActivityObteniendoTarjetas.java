/*
 * Shows a waiting screen and, when a device is found, sends message "6" with the user id and a
 * locality id. onCreate calls iniciarUtilidadesWear first, which builds the ComunicacionesWear
 * helper, attaches the callback and starts the lookup. onCreate then styles the labels and sets
 * round-screen margins.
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

public class ActivityObteniendoTarjetas extends WearableActivity {

    TextView txtTarjetas, txtObteniendo;

    ComunicacionesWear comunicaciones = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.obteniendo_tarjetas);
        iniciarUtilidadesWear();
        Typefaces.init(this);
        txtTarjetas = findViewById(R.id.txt_tarjetas);
        txtObteniendo = findViewById(R.id.txt_comprobando);
        txtTarjetas.setTypeface(Typefaces.getNormalTypeface());
        txtObteniendo.setTypeface(Typefaces.getNormalTypeface());

        if (getResources().getConfiguration().isScreenRound()) {
            ImageView imgLogo = findViewById(R.id.img_logo);
            RelativeLayout.LayoutParams paramsLogo = (RelativeLayout.LayoutParams) imgLogo.getLayoutParams();
            // The int cast drops any fraction of each converted margin, so 185.9 pixels becomes
            // 185.
            paramsLogo.setMargins((int) Util.dpToPixel(93, this), (int) Util.dpToPixel(93, this), (int) Util.dpToPixel(93, this), (int) Util.dpToPixel(93, this));


            ProgressSpinner progressSpinner = findViewById(R.id.progress);
            RelativeLayout.LayoutParams paramsProgress = (RelativeLayout.LayoutParams) progressSpinner.getLayoutParams();
            paramsProgress.setMargins((int) Util.dpToPixel(78, this), (int) Util.dpToPixel(78, this), (int) Util.dpToPixel(78, this), (int) Util.dpToPixel(78, this));

            RelativeLayout.LayoutParams paramsTxtTarjetas = (RelativeLayout.LayoutParams) txtTarjetas.getLayoutParams();
            // Only txtTarjetas gets the 35 dp bottom margin, and its left, top and right margins
            // are set to 0.
            paramsTxtTarjetas.setMargins(0, 0, 0, (int) Util.dpToPixel(35, this));
        }
    }

    public void iniciarUtilidadesWear() {
        comunicaciones = new ComunicacionesWear(this, 10000L);
        comunicaciones.setOnDeviceFoundListener(new ComunicacionesWear.OnDeviceFound() {
            @Override
            public void onDeviceFound(boolean conectado, String nodeId) {
                // The locality id comes from Config.LOCALIDAD when it is set and from
                // Config.ID_LOCALIDAD when it is null. With user 42, a null LOCALIDAD and an
                // ID_LOCALIDAD of 7, the payload is {"42", "7"}.
                byte[] datos = ComunicacionesWear.objectToByteArray(new String[]{Config.ID_USUARIO + "", (Config.LOCALIDAD == null ? Config.ID_LOCALIDAD + "" : Config.LOCALIDAD.getId() + "")});
                comunicaciones.sendMensajeAsync("6", datos);
            }
        });
        // Started after the listener is attached.
        comunicaciones.retrieveDeviceNodeAsync();
    }
}
