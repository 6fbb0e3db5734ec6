/*
 * Shows a waiting screen and, when a device is found, sends message "5" carrying the user id. It
 * extends AppCompatActivity, but the flow matches the wearable screens. iniciarUtilidadesWear
 * creates the ComunicacionesWear helper, attaches the callback and starts the lookup. onCreate
 * then binds two labels and, on round screens, widens the margins.
 */
package com.fennebex.oracarapp.activitysProgress;

import android.os.Bundle;
import android.support.wearable.view.ProgressSpinner;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennebex.oracarapp.Config;
import com.fennebex.oracarapp.R;
import com.fennebex.oracarapp.util.Typefaces;
import com.fennebex.oracarapp.util.Util;
import com.fennebex.utilidadesandroidwear.ComunicacionesWear;

public class ActivityObteniendoMetodosDePago extends AppCompatActivity {

    TextView txtObteniendo, txtMetodos;

    ComunicacionesWear comunicaciones = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.obteniendo_formas_de_pago);
        // Communication starts before the views are bound, and the callback touches only
        // comunicaciones and Config.ID_USUARIO.
        iniciarUtilidadesWear();
        Typefaces.init(this);
        // Field names and ids cross: txtObteniendo binds txt_metodos and txtMetodos binds txt_pago.
        // The bottom margin below therefore lands on txt_pago.
        txtObteniendo = findViewById(R.id.txt_metodos);
        txtMetodos = findViewById(R.id.txt_pago);
        txtObteniendo.setTypeface(Typefaces.getNormalTypeface());
        txtMetodos.setTypeface(Typefaces.getNormalTypeface());

        // isScreenRound decides the branch, and a square screen keeps every margin from the layout
        // XML.
        if (getResources().getConfiguration().isScreenRound()) {
            ImageView imgLogo = findViewById(R.id.img_logo);
            RelativeLayout.LayoutParams paramsLogo = (RelativeLayout.LayoutParams) imgLogo.getLayoutParams();
            paramsLogo.setMargins((int) Util.dpToPixel(93, this), (int) Util.dpToPixel(93, this), (int) Util.dpToPixel(93, this), (int) Util.dpToPixel(93, this));


            ProgressSpinner progressSpinner = findViewById(R.id.progress);
            RelativeLayout.LayoutParams paramsProgress = (RelativeLayout.LayoutParams) progressSpinner.getLayoutParams();
            paramsProgress.setMargins((int) Util.dpToPixel(78, this), (int) Util.dpToPixel(78, this), (int) Util.dpToPixel(78, this), (int) Util.dpToPixel(78, this));

            RelativeLayout.LayoutParams paramsTxtMetodos = (RelativeLayout.LayoutParams) txtMetodos.getLayoutParams();
            // Sets only the bottom margin to 35 dp and zeroes the other three sides.
            paramsTxtMetodos.setMargins(0, 0, 0, (int) Util.dpToPixel(35, this));
        }
    }

    public void iniciarUtilidadesWear() {
        // The field is assigned before the anonymous listener is created, so the callback's
        // comunicaciones reference is already set when it fires.
        comunicaciones = new ComunicacionesWear(this, 10000L);
        comunicaciones.setOnDeviceFoundListener(new ComunicacionesWear.OnDeviceFound() {
            @Override
            public void onDeviceFound(boolean conectado, String nodeId) {
                // A user id of 42 becomes the payload {"42"} through string concatenation.
                byte[] datos = ComunicacionesWear.objectToByteArray(new String[]{Config.ID_USUARIO + ""});
                comunicaciones.sendMensajeAsync("5", datos);
            }
        });
        comunicaciones.retrieveDeviceNodeAsync();
    }
}
