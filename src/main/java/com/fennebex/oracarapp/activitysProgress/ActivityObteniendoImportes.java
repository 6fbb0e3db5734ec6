/*
 * Shows a waiting screen and, once a device is found, sends one of three messages chosen by the
 * static flags ActivityImportes.prorroga and ActivityImportes.finalizarAparcamiento. The flags are
 * read only when the callback fires, so they must be set before then. onCreate starts
 * communication through iniciarUtilidadesWear, then binds and styles the views and adds margins on
 * round screens.
 */
package com.fennebex.oracarapp.activitysProgress;

import android.os.Bundle;
import android.support.wearable.activity.WearableActivity;
import android.support.wearable.view.ProgressSpinner;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennebex.oracarapp.Config;
import com.fennebex.oracarapp.R;
import com.fennebex.oracarapp.activitys.ActivityImportes;
import com.fennebex.oracarapp.util.Typefaces;
import com.fennebex.oracarapp.util.Util;
import com.fennebex.utilidadesandroidwear.ComunicacionesWear;
import com.fennebex.utilidadesandroidwear.objetos.Zona;

public class ActivityObteniendoImportes extends WearableActivity {

    TextView txtImportes, txtComprobando;

    ComunicacionesWear comunicaciones = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.obteniendo_importes);
        iniciarUtilidadesWear();
        Typefaces.init(this);
        txtImportes = findViewById(R.id.txt_importes);
        txtComprobando = findViewById(R.id.txt_comprobando);
        txtImportes.setTypeface(Typefaces.getNormalTypeface());
        txtComprobando.setTypeface(Typefaces.getNormalTypeface());

        // The casts assume each parent in the layout is a RelativeLayout, and any other parent
        // throws ClassCastException.
        if (getResources().getConfiguration().isScreenRound()) {
            ImageView imgLogo = findViewById(R.id.img_logo);
            RelativeLayout.LayoutParams paramsLogo = (RelativeLayout.LayoutParams) imgLogo.getLayoutParams();
            paramsLogo.setMargins((int) Util.dpToPixel(93, this), (int) Util.dpToPixel(93, this), (int) Util.dpToPixel(93, this), (int) Util.dpToPixel(93, this));


            ProgressSpinner progressSpinner = findViewById(R.id.progress);
            RelativeLayout.LayoutParams paramsProgress = (RelativeLayout.LayoutParams) progressSpinner.getLayoutParams();
            paramsProgress.setMargins((int) Util.dpToPixel(78, this), (int) Util.dpToPixel(78, this), (int) Util.dpToPixel(78, this), (int) Util.dpToPixel(78, this));

            RelativeLayout.LayoutParams paramsTxtImportes = (RelativeLayout.LayoutParams) txtImportes.getLayoutParams();
            // Only the bottom margin gets a value. The other three sides are reset to 0, whatever
            // the layout XML gave them.
            paramsTxtImportes.setMargins(0, 0, 0, (int) Util.dpToPixel(35, this));
        }
    }

    public void iniciarUtilidadesWear() {
        comunicaciones = new ComunicacionesWear(this, 10000L);
        comunicaciones.setOnDeviceFoundListener(new ComunicacionesWear.OnDeviceFound() {
            @Override
            public void onDeviceFound(boolean conectado, String nodeId) {
                // prorroga is tested first, so when both flags are true message "10" is sent and
                // finalizarAparcamiento is ignored.
                if (ActivityImportes.prorroga) {
                    Log.e("TAG", "Es prorroga");
                    // Config.ZONA is dereferenced here, so it must be non-null on this branch.
                    // With zone 3 and parking 15 the payload is {"3", "15"}.
                    byte[] datos = ComunicacionesWear.objectToByteArray(new String[]{Config.ZONA.getId() + "", Config.ID_APARCAMIENTO + ""});
                    comunicaciones.sendMensajeAsync("10", datos);
                } else if (ActivityImportes.finalizarAparcamiento) {
                    Log.e("TAG", "Es finalizar aparcamiento");
                    byte[] datos = ComunicacionesWear.objectToByteArray(new String[]{Config.ID_USUARIO + "", Config.ID_APARCAMIENTO + ""});
                    comunicaciones.sendMensajeAsync("14", datos);
                } else {
                    Log.e("TAG", "NO Es prorroga o finalizar aparcamiento");
                    // The fallback sends the Zona object itself rather than its id, so a null
                    // Config.ZONA is placed in the array without any dereference here.
                    byte[] datos = ComunicacionesWear.objectToByteArray(new Zona[]{Config.ZONA});
                    comunicaciones.sendMensajeAsync("4", datos);
                }
            }
        });
        // Called after the listener is registered, so the callback exists before the lookup
        // starts.
        comunicaciones.retrieveDeviceNodeAsync();
    }

}
