/*
 * Shows a summary card holding either the chosen card's name or the available balance, and a tap
 * on the green card opens ActivityRealizandoAparcamiento. onCreate finds the views first, because
 * the typeface, listener, text and round-screen steps all use the fields that findViews sets. The
 * texts come from static Config values, and the boolean "tarjeta" extra decides which of the two
 * is shown. datosIniciales also picks the zonasImporte entry that matches Config.ID_ZONA_IMPORTE.
 */
package com.fennebex.oracarapp.activitys;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.wearable.view.CardFrame;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennebex.oracarapp.Config;
import com.fennebex.oracarapp.R;
import com.fennebex.oracarapp.activitysProgress.ActivityRealizandoAparcamiento;
import com.fennebex.oracarapp.util.Typefaces;
import com.fennebex.oracarapp.util.Util;
import com.fennebex.utilidadesandroidwear.objetos.ZonasImporteWear;

public class ActivityResumen extends AppCompatActivity {

    TextView txtSaldo, textoSaldo, confirmar;
    CardFrame cardFrame;
    ZonasImporteWear zonasImporte;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.resumen_aparcamiento);

        findViews();
        ponerTypefaces();
        crearListeners();
        datosIniciales();

        // On round screens the container is fixed at 80 dp high and the confirm text moves from
        // the centre to a 15 dp top margin; the casts need relative_resumen inside a LinearLayout
        // and confirmar inside a RelativeLayout, or they throw ClassCastException.
        if (getResources().getConfiguration().isScreenRound()){
            LinearLayout.LayoutParams relativeParams = (LinearLayout.LayoutParams) findViewById(R.id.relative_resumen).getLayoutParams();
            relativeParams.height = (int) Util.dpToPixel(80, this);
            RelativeLayout.LayoutParams confirmarParams = (RelativeLayout.LayoutParams) confirmar.getLayoutParams();
            confirmarParams.setMargins(0, (int) Util.dpToPixel(15, this), 0, 0);
            confirmarParams.removeRule(RelativeLayout.CENTER_IN_PARENT);
        }

    }

    private void datosIniciales() {
        // The loop never breaks, so with duplicate ids the last match wins; with no match
        // zonasImporte stays null.
        for (int i = 0; i < Config.LISTADO_ZONAS_IMPORTE.size(); i++){
            if (Config.LISTADO_ZONAS_IMPORTE.get(i).getId() == Config.ID_ZONA_IMPORTE) {
                zonasImporte = Config.LISTADO_ZONAS_IMPORTE.get(i);
            }
        }
        // ActivityTarjetas sends true here; when the extra is missing it defaults to false and the
        // balance is shown.
        if (getIntent().getBooleanExtra("tarjeta", false)) {
            textoSaldo.setText(getString(R.string.tarjeta_puntos));
            // The empty-string concatenation turns a null name into the text "null" rather than
            // throwing.
            txtSaldo.setText(""+Config.NOMBRE_TARJETA);
        }else{
            textoSaldo.setText("Saldo disponible");
            // Two decimals, with a minimum width of 3 characters, then dots become commas: a saldo
            // of 5.5 gives "5.50 €" and then "5,50 €".
            txtSaldo.setText(String.format("%3.2f \u20ac", Config.SALDO).replace(".", ","));
        }
    }

    private void findViews() {
        txtSaldo = findViewById(R.id.txt_saldo);
        textoSaldo = findViewById(R.id.texto_saldo);
        cardFrame = findViewById(R.id.frame_layout);
        // The card's green colour is set here in code on top of the layout.
        cardFrame.setBackgroundColor(Color.parseColor("#00B401"));
        confirmar = findViewById(R.id.confirmar_resumen);
    }

    private void ponerTypefaces() {
        txtSaldo.setTypeface(Typefaces.getNormalTypeface());
        textoSaldo.setTypeface(Typefaces.getNormalTypeface());
        confirmar.setTypeface(Typefaces.getNormalTypeface());
    }

    private void crearListeners(){

        cardFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen is not finished, so going back from the next screen returns here.
                Intent mainIntent = new Intent(ActivityResumen.this, ActivityRealizandoAparcamiento.class);
                ActivityResumen.this.startActivity(mainIntent);
            }
        });
    }

}
