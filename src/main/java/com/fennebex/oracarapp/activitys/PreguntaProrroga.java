/*
 * Asks the user to confirm extending the parking. A tap on the green card opens
 * ActivityObteniendoImportes without extras. The extension mode travels only in the static flag
 * ActivityImportes.prorroga, which EleccionProrrogaFinalizarAparcamientoActivity sets before
 * opening this screen.
 */
package com.fennebex.oracarapp.activitys;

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
import com.fennebex.oracarapp.activitysProgress.ActivityObteniendoImportes;
import com.fennebex.oracarapp.util.Typefaces;
import com.fennebex.oracarapp.util.Util;

public class PreguntaProrroga extends WearableActivity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pregunta_prorroga);

        TextView pregunta = findViewById(R.id.txt_pregunta);
        pregunta.setTypeface(Typefaces.getNormalTypeface());

        TextView confirmar = findViewById(R.id.confirmar_prorroga);
        confirmar.setTypeface(Typefaces.getNormalTypeface());

        CardFrame cardFrame = findViewById(R.id.boton_aceptar);
        cardFrame.setBackgroundColor(Color.parseColor("#00B401"));
        // Every tap starts a new ActivityObteniendoImportes, and this screen stays on the back
        // stack.
        cardFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mainIntent = new Intent(PreguntaProrroga.this, ActivityObteniendoImportes.class);
                PreguntaProrroga.this.startActivity(mainIntent);
            }
        });

        // On round screens the container is set to 80 dp high and the confirm text moves from the
        // centre to a 15 dp top margin; relative_pregunta must sit in a LinearLayout and the text
        // in a RelativeLayout for the casts to succeed.
        if (getResources().getConfiguration().isScreenRound()){
            LinearLayout.LayoutParams relativeParams = (LinearLayout.LayoutParams) findViewById(R.id.relative_pregunta).getLayoutParams();
            relativeParams.height = (int) Util.dpToPixel(80, this);
            RelativeLayout.LayoutParams confirmarParams = (RelativeLayout.LayoutParams) confirmar.getLayoutParams();
            confirmarParams.setMargins(0, (int) Util.dpToPixel(15, this), 0, 0);
            confirmarParams.removeRule(RelativeLayout.CENTER_IN_PARENT);
        }
    }
}
