/*
 * Shows a waiting screen and, when a device is found, sends message "3" with four fields
 * describing Config.LOCALIDAD. iniciarUtilidadesWear creates the ComunicacionesWear helper,
 * attaches the callback and then starts the lookup. onCreate calls it before styling the labels
 * and setting round-screen margins.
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

public class ActivityObteniendoZonas extends WearableActivity {

    TextView txtZonas, txtComprobando;

    ComunicacionesWear comunicaciones = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.obteniendo_zonas);
        iniciarUtilidadesWear();
        Typefaces.init(this);
        txtZonas = findViewById(R.id.txt_zonas);
        txtComprobando = findViewById(R.id.txt_comprobando);
        txtZonas.setTypeface(Typefaces.getNormalTypeface());
        txtComprobando.setTypeface(Typefaces.getNormalTypeface());

        if (getResources().getConfiguration().isScreenRound()) {
            ImageView imgLogo = findViewById(R.id.img_logo);
            RelativeLayout.LayoutParams paramsLogo = (RelativeLayout.LayoutParams) imgLogo.getLayoutParams();
            paramsLogo.setMargins((int) Util.dpToPixel(93, this), (int) Util.dpToPixel(93, this), (int) Util.dpToPixel(93, this), (int) Util.dpToPixel(93, this));


            ProgressSpinner progressSpinner = findViewById(R.id.progress);
            RelativeLayout.LayoutParams paramsProgress = (RelativeLayout.LayoutParams) progressSpinner.getLayoutParams();
            paramsProgress.setMargins((int) Util.dpToPixel(78, this), (int) Util.dpToPixel(78, this), (int) Util.dpToPixel(78, this), (int) Util.dpToPixel(78, this));

            RelativeLayout.LayoutParams paramsTxtZonas = (RelativeLayout.LayoutParams) txtZonas.getLayoutParams();
            // Only the bottom margin of txtZonas keeps a value, 35 dp, and the other sides become
            // 0.
            paramsTxtZonas.setMargins(0, 0, 0, (int) Util.dpToPixel(35, this));
        }
    }

    public void iniciarUtilidadesWear() {
        comunicaciones = new ComunicacionesWear(this, 10000L);
        comunicaciones.setOnDeviceFoundListener(new ComunicacionesWear.OnDeviceFound() {
            @Override
            public void onDeviceFound(boolean conectado, String nodeId) {
                // Config.LOCALIDAD must be set before the callback runs, because it is
                // dereferenced four times with no null check. The fields are the id, the province
                // id, the name, and "1" or "0" depending on tieneMonedero. Locality 7 in province
                // 2 named Centro, with tieneMonedero true, gives {"7", "2", "Centro", "1"}.
                byte[] datos = ComunicacionesWear.objectToByteArray(new String[]{Config.LOCALIDAD.getId() + "", Config.LOCALIDAD.getIdProvincia() + "", Config.LOCALIDAD.getNombre(), (Config.LOCALIDAD.tieneMonedero() ? "1" : "0")});
                comunicaciones.sendMensajeAsync("3", datos);
            }
        });
        // Called after the listener is set, so the lookup begins with the callback in place.
        comunicaciones.retrieveDeviceNodeAsync();
    }
}
