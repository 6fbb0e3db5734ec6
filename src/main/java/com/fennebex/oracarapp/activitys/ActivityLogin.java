/*
 * Shows the login waiting screen and contacts the paired device through ComunicacionesWear.
 * onCreate starts a device node lookup with a 10 second timeout before the views are set up. When
 * the lookup's callback fires, message "0" is sent through the same instance. On round screens the
 * logo, progress indicator and user label get extra margins.
 */
package com.fennebex.oracarapp.activitys;

import android.os.Bundle;
import android.support.wearable.activity.WearableActivity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennebex.oracarapp.R;
import com.fennebex.oracarapp.util.Typefaces;
import com.fennebex.oracarapp.util.Util;
import com.fennebex.utilidadesandroidwear.ComunicacionesWear;

public class ActivityLogin extends WearableActivity {


    TextView txtUsuario;
    TextView txtComprobando;
    ComunicacionesWear comunicacionesWear = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        // Runs first so the node lookup starts as early as possible, before typefaces and views
        // are prepared.
        iniciarUtilidadesWear();
        Typefaces.init(this);
        txtUsuario = findViewById(R.id.txt_usuario);
        txtComprobando = findViewById(R.id.txt_comprobando);

        txtUsuario.setTypeface(Typefaces.getNormalTypeface());
        txtComprobando.setTypeface(Typefaces.getNormalTypeface());
        if(getResources().getConfiguration().isScreenRound())
        {
            RelativeLayout.LayoutParams paramsLogo = (RelativeLayout.LayoutParams)
                    findViewById(R.id.img_logo).getLayoutParams();
            // The logo gets the same margin on all four sides, and so does the progress view below
            // with a smaller value.
            paramsLogo.setMargins((int)Util.dpToPixel(93, this),(int)Util.dpToPixel(93, this),(int)Util.dpToPixel(93, this),(int)Util.dpToPixel(93, this));

            RelativeLayout.LayoutParams paramsProgress = (RelativeLayout.LayoutParams)
                    findViewById(R.id.progress).getLayoutParams();
            paramsProgress.setMargins((int)Util.dpToPixel(78, this),(int)Util.dpToPixel(78, this),(int)Util.dpToPixel(78, this),(int)Util.dpToPixel(78, this));

            RelativeLayout.LayoutParams paramsTxtUsuario = (RelativeLayout.LayoutParams)
                    txtUsuario.getLayoutParams();
            // Only a bottom margin is added, lifting the user label away from the round edge.
            paramsTxtUsuario.setMargins(0,0,0,(int)Util.dpToPixel(35, this));
        }

    }

    /**
     * Creates the helper with a 10 second node timeout and wires a callback that sends the first
     * message once the lookup reports back.
     */
    public void iniciarUtilidadesWear() {

        //Listener
        ComunicacionesWear.OnDeviceFound receptor = new ComunicacionesWear.OnDeviceFound() {

            @Override
            public void onDeviceFound(boolean encontrado, String deviceId) {
                // The encontrado flag is not checked, so "0" is sent on every callback, whether or
                // not a node was found.
                comunicacionesWear.sendMensajeAsync("0", null);
            }
        };

        //Instacia la clase con un contexto y un timeout de 10 segundos para solicitar el ID
        comunicacionesWear = new ComunicacionesWear(this, 10000);
        // The listener is set before the lookup is started, so the callback is already in place
        // when the async result arrives.
        comunicacionesWear.setOnDeviceFoundListener(receptor);
        comunicacionesWear.retrieveDeviceNodeAsync();

    }

}
