/*
 * Shows the failed-login screen with an accept card. onCreate first creates a ComunicacionesWear
 * instance and starts a device node lookup with a 10 second timeout; its found-callback does
 * nothing. When the card is tapped, message "2" is sent through that same instance and the
 * activity finishes.
 */
package com.fennebex.oracarapp.ActivitysResultado;

import android.os.Bundle;
import android.support.wearable.activity.WearableActivity;
import android.support.wearable.view.CardFrame;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennebex.oracarapp.R;
import com.fennebex.oracarapp.util.Typefaces;
import com.fennebex.oracarapp.util.Util;
import com.fennebex.utilidadesandroidwear.ComunicacionesWear;

public class ActivityLoginIncorrecto extends WearableActivity {

    TextView txtLoginIncorrecto;
    CardFrame botonApp;
    TextView confirmar;
    ComunicacionesWear comunicacionesWear = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_incorrecto);
        // Called before any view setup, so comunicacionesWear is assigned long before the accept
        // card can be clicked.
        iniciarUtilidadesWear();
        Typefaces.init(this);
        txtLoginIncorrecto = findViewById(R.id.txt_login_incorrecto);
        botonApp = findViewById(R.id.boton_aceptar_login_incorrecto);
        confirmar = findViewById(R.id.confirmar_login_incorrecto);

        txtLoginIncorrecto.setTypeface(Typefaces.getNormalTypeface());
        confirmar.setTypeface(Typefaces.getNormalTypeface());

        botonApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The message goes through the instance created in iniciarUtilidadesWear, then
                // finish closes this screen whatever the send does.
                comunicacionesWear.sendMensajeAsync("2", null);
                finish();
            }
        });

        // Round screens get an 80dp card area, and the confirm label gets a 15dp top margin in
        // place of centring.
        if (getResources().getConfiguration().isScreenRound()) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)
                    findViewById(R.id.relative_login_incorrecto).getLayoutParams();
            params.height = (int) Util.dpToPixel(80, this);

            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams)confirmar.getLayoutParams();
            params2.setMargins(0, (int) Util.dpToPixel(15, this), 0, 0);
            params2.removeRule(RelativeLayout.CENTER_IN_PARENT);
        }
    }

    /**
     * Builds the communication helper and starts looking up the connected node. The listener is
     * empty because this screen only needs the node for the later send.
     */
    public void iniciarUtilidadesWear() {

        //Listener
        ComunicacionesWear.OnDeviceFound receptor = new ComunicacionesWear.OnDeviceFound() {

            @Override
            public void onDeviceFound(boolean encontrado, String deviceId) {
            }
        };

        //Instacia la clase con un contexto y un timeout de 10 segundos para solicitar el ID
        comunicacionesWear = new ComunicacionesWear(this, 10000);
        // The listener is registered before the async lookup starts, so a quick result cannot be
        // missed.
        comunicacionesWear.setOnDeviceFoundListener(receptor);
        comunicacionesWear.retrieveDeviceNodeAsync();

    }
}
