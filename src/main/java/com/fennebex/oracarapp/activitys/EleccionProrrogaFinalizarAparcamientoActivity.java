/*
 * Lets the user choose between extending the parking and ending it. The boolean extra
 * permiteFinalizarAparcamiento decides whether the red ending card is shown; when it is absent
 * only the extend card is left. Each choice sets the two static flags on ActivityImportes to
 * opposite values and opens a confirmation screen: PreguntaProrroga for extending or
 * FinalizarAparcamientoActivity for ending. Both of those open ActivityObteniendoImportes.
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
import com.fennebex.oracarapp.util.Typefaces;
import com.fennebex.oracarapp.util.Util;

public class EleccionProrrogaFinalizarAparcamientoActivity extends WearableActivity {

    /**
     * Key the caller must use to allow ending the parking.
     */
    public static final String EXTRA_PERMITE_FINALIZAR_APARCAMIENTO = "permiteFinalizarAparcamiento";

    private RelativeLayout rlFinalizar;
    private RelativeLayout rlProrrogar;
    private TextView tvFinalizar;
    private TextView tvPregunta;
    private TextView tvProrrogar;
    private CardFrame cfFinalizar;
    private CardFrame cfProrrogar;

    /**
     * This is false when the extra is missing, which hides the ending option.
     */
    private boolean permiteFinalizarAparcamiento;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eleccion_prorroga_finalizar_aparcamiento);

        // The extra must be loaded before setVisibilities reads it, and the views must be found
        // before every later step uses them.
        this.loadExternalData();
        this.findViews();
        this.setVisibilities();
        this.setTypefaces();
        this.setStyles();
        // The round-screen layout is applied to each card separately.
        this.setRoundScreen(rlFinalizar, tvFinalizar);
        this.setRoundScreen(rlProrrogar, tvProrrogar);
        this.setListeners();
    }

    /**
     * GONE also frees the card's space, so the extend card takes its place.
     */
    private void setVisibilities() { rlFinalizar.setVisibility(permiteFinalizarAparcamiento ? View.VISIBLE : View.GONE); }

    private void loadExternalData() {
        permiteFinalizarAparcamiento = getIntent().getBooleanExtra(EXTRA_PERMITE_FINALIZAR_APARCAMIENTO, false);
    }

    private void findViews() {
        rlFinalizar = findViewById(R.id.rlFinalizar);
        rlProrrogar = findViewById(R.id.rlProrrogar);
        tvFinalizar = findViewById(R.id.tvFinalizar);
        cfFinalizar = findViewById(R.id.cfFinalizar);
        tvPregunta = findViewById(R.id.tvPregunta);
        tvProrrogar = findViewById(R.id.tvProrrogar);
        cfProrrogar = findViewById(R.id.cfProrrogar);
    }

    private void setTypefaces() {
        tvFinalizar.setTypeface(Typefaces.getNormalTypeface());
        tvPregunta.setTypeface(Typefaces.getNormalTypeface());
        tvProrrogar.setTypeface(Typefaces.getNormalTypeface());
    }

    private void setStyles() {
        // Red marks ending the parking, green marks extending it.
        cfFinalizar.setBackgroundColor(Color.parseColor("#ff0000"));
        cfProrrogar.setBackgroundColor(Color.parseColor("#00B401"));
    }

    /**
     * On round screens the container is set to 80 dp high and the text moves from the centre to a
     * 15 dp top margin; the container must sit in a LinearLayout and the text in a RelativeLayout,
     * or the casts throw.
     */
    private void setRoundScreen(RelativeLayout rlContenedor, TextView tvContenido) {
        if (getResources().getConfiguration().isScreenRound()){
            LinearLayout.LayoutParams relativeParams = (LinearLayout.LayoutParams) rlContenedor.getLayoutParams();
            relativeParams.height = (int) Util.dpToPixel(80, this);
            RelativeLayout.LayoutParams confirmarParams = (RelativeLayout.LayoutParams) tvContenido.getLayoutParams();
            confirmarParams.setMargins(0, (int) Util.dpToPixel(15, this), 0, 0);
            confirmarParams.removeRule(RelativeLayout.CENTER_IN_PARENT);
        }
    }

    private void setListeners() {
        cfProrrogar.setOnClickListener(v -> {
            launchPreguntaProrrogar();
        });
        cfFinalizar.setOnClickListener(v -> {
            launchFinalizarAparcamiento();
        });
    }

    private void launchPreguntaProrrogar() {
        // Static flags, so they stay set after this screen closes.
        ActivityImportes.prorroga = true;
        // Clearing the other flag keeps exactly one true, since a value from an earlier choice
        // would otherwise persist.
        ActivityImportes.finalizarAparcamiento = false;
        startActivity(new Intent(this, PreguntaProrroga.class));
    }

    private void launchFinalizarAparcamiento() {
        // Static flags, so they stay set after this screen closes.
        ActivityImportes.finalizarAparcamiento = true;
        // This is reset for the same reason, so the extension mode from an earlier pass is not
        // left on.
        ActivityImportes.prorroga = false;
        startActivity(new Intent(this, FinalizarAparcamientoActivity.class));
    }
}
