/*
 * Confirmation screen for ending the parking. Its green card opens ActivityObteniendoImportes. It
 * sends no extras and sets no flags; the ending mode is carried by
 * ActivityImportes.finalizarAparcamiento, which EleccionProrrogaFinalizarAparcamientoActivity sets
 * to true before opening this screen.
 */
package com.fennebex.oracarapp.activitys;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.wearable.activity.WearableActivity;
import android.support.wearable.view.CardFrame;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennebex.oracarapp.R;
import com.fennebex.oracarapp.activitysProgress.ActivityObteniendoImportes;
import com.fennebex.oracarapp.util.Typefaces;
import com.fennebex.oracarapp.util.Util;

public class FinalizarAparcamientoActivity extends WearableActivity {

    private RelativeLayout rlFinalizar;
    private TextView tvFinalizar, tvPregunta;
    private CardFrame cfFinalizar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finalizar_aparcamiento);

        // The views must be found first, because every later step dereferences these fields.
        this.findViews();
        this.setTypefaces();
        this.setStyles();
        // The fields are passed in as arguments; the parameters below use the same names and
        // shadow the fields.
        this.setRoundScreen(rlFinalizar, tvFinalizar);
        this.setListeners();
    }

    private void findViews() {
        rlFinalizar = findViewById(R.id.rlFinalizar);
        tvPregunta = findViewById(R.id.tvPregunta);
        tvFinalizar = findViewById(R.id.tvFinalizar);
        cfFinalizar = findViewById(R.id.cfFinalizar);
    }

    private void setTypefaces() {
        tvPregunta.setTypeface(Typefaces.getNormalTypeface());
        tvFinalizar.setTypeface(Typefaces.getNormalTypeface());
    }

    private void setStyles() {
        cfFinalizar.setBackgroundColor(Color.parseColor("#00B401"));
    }

    /**
     * On round screens the container is fixed at 80 dp and the text gets a 15 dp top margin
     * instead of being centred; the casts require a LinearLayout and a RelativeLayout parent
     * respectively.
     */
    private void setRoundScreen(RelativeLayout rlFinalizar, TextView tvFinalizar) {
        if (getResources().getConfiguration().isScreenRound()){
            LinearLayout.LayoutParams relativeParams = (LinearLayout.LayoutParams) rlFinalizar.getLayoutParams();
            relativeParams.height = (int) Util.dpToPixel(80, this);
            RelativeLayout.LayoutParams confirmarParams = (RelativeLayout.LayoutParams) tvFinalizar.getLayoutParams();
            confirmarParams.setMargins(0, (int) Util.dpToPixel(15, this), 0, 0);
            confirmarParams.removeRule(RelativeLayout.CENTER_IN_PARENT);
        }
    }

    private void setListeners() {
        cfFinalizar.setOnClickListener(v -> {
            finalizarAparcamiento();
        });
    }

    /**
     * This screen is not finished, so going back returns to it, and each tap starts another
     * ActivityObteniendoImportes.
     */
    private void finalizarAparcamiento() {
        startActivity(new Intent(this, ActivityObteniendoImportes.class));
    }
}
