/*
 * Lets the user step through the tariff options in Config.LISTADO_ZONAS_IMPORTE and pick one to
 * pay. The index pos starts at 0, and the plus and minus buttons move it while clamping it to the
 * list bounds. After each move, datosIniciales redraws the end time, amount and duration for the
 * entry at pos. Tapping the card copies the chosen entry's id and amount into the static Config
 * fields and starts ActivityObteniendoMetodosDePago. datosIniciales runs at the end of onCreate,
 * after findViews and ponerTypefaces, so the list must hold at least one entry when this screen
 * opens.
 */
package com.fennebex.oracarapp.activitys;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.wearable.view.CardFrame;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennebex.oracarapp.Config;
import com.fennebex.oracarapp.R;
import com.fennebex.oracarapp.activitysProgress.ActivityObteniendoMetodosDePago;
import com.fennebex.oracarapp.util.Typefaces;
import com.fennebex.oracarapp.util.Util;

public class ActivityImportes extends AppCompatActivity {

    TextView txtTiempo;
    TextView textoTiempo;
    ImageView botonMasTiempo;
    ImageView botonMenosTiempo;
    TextView txtImporte;
    TextView txtFechaFin;
    TextView textoFechaFin;
    TextView botonAceptar;

    CardFrame cardFrame;

    /**
     * Index into Config.LISTADO_ZONAS_IMPORTE; the button handlers keep it between 0 and size
     * minus 1.
     */
    int pos = 0;

    /**
     * Static mode flags shared with other screens; ActivityPrincipal clears both before it starts
     * a new parking flow.
     */
    public static boolean finalizarAparcamiento = false;
    public static boolean prorroga = false;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.importes);
        findViews();

        if(getResources().getConfiguration().isScreenRound())
        {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)
                    findViewById(R.id.relative).getLayoutParams();

            params.height = (int) Util.dpToPixel(80, this);
            LinearLayout layout = findViewById(R.id.contenedor_botones);
            layout.setPadding((int)Util.dpToPixel(20, this),
                    (int)Util.dpToPixel(0, this),
                    (int)Util.dpToPixel(20, this),
                    (int)Util.dpToPixel(0, this));

            RelativeLayout.LayoutParams pa = (RelativeLayout.LayoutParams)
                    botonAceptar.getLayoutParams();
            pa.setMargins(0, 0, 0,(int) Util.dpToPixel(20, this));

            LinearLayout linearDatos = findViewById(R.id.contenedor_datos);
            LinearLayout linearTextos = findViewById(R.id.contenedor_textos);


            linearDatos.setPadding((int) Util.dpToPixel(50, this),
                    (int)Util.dpToPixel(30, this), (int)Util.dpToPixel(50, this),
                    0);

            linearTextos.setPadding((int) Util.dpToPixel(50, this),
                    0,
                    (int)Util.dpToPixel(50, this),
                    0);

            // This is the same LayoutParams object as pa, so these margins replace the 20dp bottom
            // margin set above: the result is 15dp on top and 0 at the bottom.
            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams)
                    botonAceptar.getLayoutParams();
            params2.setMargins(0, (int) Util.dpToPixel(15, this),0,
                    0);

            params2.removeRule(RelativeLayout.CENTER_IN_PARENT);

        }
        ponerTypefaces();
        crearListeners();
        // Runs last because it writes into the views found and styled above.
        datosIniciales();
    }



    private void datosIniciales() {
        txtFechaFin.setText(Config.LISTADO_ZONAS_IMPORTE.get(pos).getFechaFinalAparcamiento(this));
        // Formats with the default locale, then swaps any dot for a comma, so 1.5 shows as "1,50
        // €" whatever the locale. The width of 3 never pads, because two decimals already give at
        // least four characters.
        String valor = String.format("%3.2f €", Config.LISTADO_ZONAS_IMPORTE.get(pos).getImporte());
        valor = valor.replace(".", ",");
        txtImporte.setText(valor);

        String tiempo;
        int horas = ((int) (Config.LISTADO_ZONAS_IMPORTE.get(pos).getTiempo() / 60));
        int minutos = ((int) (Config.LISTADO_ZONAS_IMPORTE.get(pos).getTiempo() - (Config.LISTADO_ZONAS_IMPORTE.get(pos).getTiempo()/60)*60));


        String horasTexto, minutosTexto;
        // A zero part is left out: 0 h and 45 m shows "45 m", 2 h and 0 m shows "2 h ", and a zero
        // duration leaves the field empty.
        horasTexto = horas!= 0 ? horas + " h " : "";
        minutosTexto =  minutos!= 0 ? minutos + " m" : "";
        tiempo = horasTexto + minutosTexto;


        txtTiempo.setText(tiempo);
    }

    private void findViews() {
        txtTiempo = findViewById(R.id.txt_tiempo);
        textoTiempo = findViewById(R.id.texto_tiempo);
        txtImporte = findViewById(R.id.txt_importe);
        txtFechaFin = findViewById(R.id.txt_fecha_fin);
        textoFechaFin = findViewById(R.id.texto_fecha_fin);
        botonMasTiempo = findViewById(R.id.boton_mas_tiempo);
        botonMenosTiempo = findViewById(R.id.boton_menos_tiempo);
        botonAceptar = findViewById(R.id.confirmar);
        cardFrame = findViewById(R.id.frame_layout);
        cardFrame.setBackgroundColor(Color.parseColor("#00B401"));
    }

    private void ponerTypefaces() {
        txtTiempo.setTypeface(Typefaces.getNormalTypeface());
        textoTiempo.setTypeface(Typefaces.getNormalTypeface());
        txtImporte.setTypeface(Typefaces.getNormalTypeface());
        txtFechaFin.setTypeface(Typefaces.getNormalTypeface());
        textoFechaFin.setTypeface(Typefaces.getNormalTypeface());
        botonAceptar.setTypeface(Typefaces.getNormalTypeface());
    }

    private void crearListeners() {

        botonMasTiempo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                pos++;
                // Undoes the step at the end, e.g. with 3 entries, pos 2 goes to 3 and back to 2,
                // so get(pos) never runs past the list.
                if(pos == Config.LISTADO_ZONAS_IMPORTE.size())
                    pos--;
                datosIniciales();
            }
        });

        botonMenosTiempo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pos--;
                // Clamps at the first entry, so pressing minus at pos 0 just redraws entry 0.
                if(pos<0)
                    pos=0;
                datosIniciales();
            }
        });

        cardFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stores the chosen tariff in static Config fields, with the amount as a String
                // built from its numeric value, for the payment-method screen that is started
                // next.
                Config.ID_ZONA_IMPORTE = Config.LISTADO_ZONAS_IMPORTE.get(pos).getId();
                Config.CANTIDAD = ""+Config.LISTADO_ZONAS_IMPORTE.get(pos).getImporte();

                /*
                 * Empezamos la activity para obtener los métodos de pago.
                 */
                Intent intent = new Intent(ActivityImportes.this, ActivityObteniendoMetodosDePago.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
