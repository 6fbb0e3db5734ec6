/*
 * Shows a single result message on the watch, choosing its text from boolean extras of the
 * launching intent, and offers one accept card below it. onCreate tests the flags in a fixed
 * priority: sin_tarjetas, localidad_no_watch, importes, prorrogra, finalizar, and otherwise a
 * plain parking result. When several flags are set, only the first one in that order counts. The
 * accept card's click handler reads the same intent again. For the two "not available" cases it
 * goes back; for every other case it opens ActivityObteniendoAparcamientos on top of a cleared
 * stack. On round screens the card height and the confirm label's position are changed after the
 * layout is inflated.
 */
package com.fennebex.oracarapp.ActivitysResultado;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.wearable.activity.WearableActivity;
import android.support.wearable.view.CardFrame;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennebex.oracarapp.R;
import com.fennebex.oracarapp.activitysProgress.ActivityObteniendoAparcamientos;
import com.fennebex.oracarapp.util.Typefaces;
import com.fennebex.oracarapp.util.Util;
import com.fennebex.utilidadesandroidwear.ComunicacionesWear;

import java.util.Locale;

public class ActivityAparcamientoIncorrecto extends WearableActivity {

    TextView txtAparcamientoIncorrecto;
    CardFrame botonApp;
    TextView confirmar;
    ComunicacionesWear comunicacionesWear = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aparcamiento_incorrecto);
        Typefaces.init(this);
        txtAparcamientoIncorrecto = findViewById(R.id.txt_aparcamiento_incorrecto);
        botonApp = findViewById(R.id.boton_aceptar);
        botonApp.setBackgroundColor(Color.parseColor("#00B401"));

        confirmar = findViewById(R.id.confirmar_aparcamiento_incorrecto);
        confirmar.setTypeface(Typefaces.getNormalTypeface());
        txtAparcamientoIncorrecto.setTypeface(Typefaces.getNormalTypeface());

        // The else-if chain fixes the priority, so an intent carrying both sin_tarjetas and
        // finalizar shows only the no-card message.
        if(getIntent().getBooleanExtra("sin_tarjetas", false)) {
            txtAparcamientoIncorrecto.setText(R.string.no_hay_asociada_ninguna_tarjeta_para_este_usuario);
        }
        else if(getIntent().getBooleanExtra("localidad_no_watch", false))
            txtAparcamientoIncorrecto.setText("No disponible en\nesta localidad.");

        else if(getIntent().getBooleanExtra("importes", false)) {
            // When the importes flag comes without a txt_importes string, a fixed "no tariffs"
            // text is shown instead.
            if(getIntent().hasExtra("txt_importes"))
                txtAparcamientoIncorrecto.setText(getIntent().getStringExtra("txt_importes"));
            else
                txtAparcamientoIncorrecto.setText("No hay\ntarifas\ndisponibles");
        }
        else if(getIntent().getBooleanExtra("prorrogra", false)) {
            // Only the exact string "OK" counts as success; any other resultado value shows the
            // failure text.
            if(getIntent().getStringExtra("resultado").equals("OK"))
                txtAparcamientoIncorrecto.setText("Prorroga\nrealizada\ncorrectamente");
            else
                txtAparcamientoIncorrecto.setText("No se ha\npodido realizar\nla prorroga");
        }
        else if(getIntent().getBooleanExtra("finalizar", false)) {
            if(getIntent().getStringExtra("resultado").equals("OK")) {
                String finalizar_devuelto = getIntent().getStringExtra("finalizar_devuelto");
                // Stays 0 when finalizar_devuelto is missing or not a number, because
                // Float.parseFloat throws and the catch swallows it. That case falls through to
                // the generic success text.
                float importe_devuelto = 0;
                try {
                    importe_devuelto = Float.parseFloat(finalizar_devuelto);
                } catch (Throwable ignored) {}

                // A positive refund is printed with two decimals in the device locale, e.g. "2.5"
                // becomes "2,50€ devueltos" in a Spanish locale.
                if(importe_devuelto > 0)
                    txtAparcamientoIncorrecto.setText(String.format(Locale.getDefault(), "Aparcamiento finalizado\n%.2f€ devueltos", importe_devuelto));
                else
                    txtAparcamientoIncorrecto.setText("Finalización\nrealizada\ncorrectamente");
            }
            else
                txtAparcamientoIncorrecto.setText("No se ha\npodido finalizar\nel aparcamiento");
        }
        else {
            // Only an "OK" result replaces the text; otherwise the text from the layout is left
            // unchanged.
            if(getIntent().getStringExtra("resultado").equals("OK"))
                txtAparcamientoIncorrecto.setText("Aparcamiento\nrealizado\ncorrectamente");
        }

        botonApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two "not available" cases just return to the previous screen with
                // onBackPressed; every other case restarts the parking list.
                if (!(getIntent().getBooleanExtra("localidad_no_watch", false) || getIntent().getBooleanExtra("sin_tarjetas", false))) {
                    if (getIntent().getBooleanExtra("importes", false)) {
                        Intent intent = new Intent(ActivityAparcamientoIncorrecto.this, ActivityObteniendoAparcamientos.class);
                        // CLEAR_TOP finishes any activities above an existing
                        // ActivityObteniendoAparcamientos instance, so the result screens are not
                        // left on the back stack.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(ActivityAparcamientoIncorrecto.this, ActivityObteniendoAparcamientos.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                } else
                    onBackPressed();
            }
        });

        // Round screens get a fixed 80dp card area, and the confirm label is moved to a 15dp top
        // margin instead of being centred.
        if (getResources().getConfiguration().isScreenRound()) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)
                    findViewById(R.id.relative_aparcamiento_incorrecto).getLayoutParams();
            params.height = (int) Util.dpToPixel(80, this);

            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams)confirmar.getLayoutParams();
            params2.setMargins(0, (int) Util.dpToPixel(15, this), 0, 0);
            params2.removeRule(RelativeLayout.CENTER_IN_PARENT);
        }
    }
}
