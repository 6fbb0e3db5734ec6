/*
 * Main screen: it lists the current parkings from Config.LISTADO_APARCAMIENTOS and offers a card
 * that starts a new parking. onCreate resets Config.ID_TARJETA to -1 and builds one Ticket_Wear
 * view per parking when the list is not empty. It then adjusts sizes for round screens and wires
 * the card. The card click clears the prorroga and finalizarAparcamiento flags on ActivityImportes
 * and starts ActivityObteniendoVehiculos.
 */
package com.fennebex.oracarapp.activitys;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.wearable.activity.WearableActivity;
import android.support.wearable.view.CardFrame;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fennebex.oracarapp.Config;
import com.fennebex.oracarapp.R;
import com.fennebex.oracarapp.activitysProgress.ActivityObteniendoVehiculos;
import com.fennebex.oracarapp.util.Ticket_Wear;
import com.fennebex.oracarapp.util.Typefaces;
import com.fennebex.oracarapp.util.Util;
import com.fennebex.utilidadesandroidwear.ComunicacionesWear;

/*
 * Actividad Principal: muestra los aparcamientos existentes, si los hay,
 * y el botón para comenzar un nuevo aparcamiento.
 */


public class ActivityPrincipal extends WearableActivity {

    LinearLayout botonAparcar;
    TextView txtComenzarAparcamiento;
    CardFrame cardFrame;

    ScrollView scrollAparcamientos;
    LinearLayout contenedorAparcamientos;

    LinearLayout contenedorTextos;


    ComunicacionesWear comunicacionesWear = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.principal);
        Typefaces.init(this);

        findViews();

        ponerTypefaces();

        // Reset every time this screen is created, so no card chosen in an earlier flow carries
        // over.
        Config.ID_TARJETA = -1;

        // With an empty list the scroll view keeps the visibility it has in the layout; only a
        // non-empty list makes it visible.
        if(Config.LISTADO_APARCAMIENTOS.size()>0)
            mostrarAparcamientos();

        if(getResources().getConfiguration().isScreenRound()) {

            // Round screens get a 100dp card, and the logo loses its padding and is scaled to fit
            // inside fixed margins.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) cardFrame.getLayoutParams();
            params.height = (int) Util.dpToPixel(100, this);
            ImageView logo = findViewById(R.id.logo_fondo);
            RelativeLayout.LayoutParams  paramsLogo =  (RelativeLayout.LayoutParams)logo.getLayoutParams();
            logo.setPadding(0,0,0,0);
            paramsLogo.setMargins((int) Util.dpToPixel(30, this),(int) Util.dpToPixel(20, this),(int) Util.dpToPixel(30, this),(int) Util.dpToPixel(0, this));
            logo.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // A negative top padding of 10dp pulls the text block up into the space above it.
            contenedorTextos.setPadding(0,(int) Util.dpToPixel(-10, this),0,0);

        }
        // Listeners are attached last, after every view has been found and sized.
        crearListeners();

    }

    private void findViews() {

        botonAparcar = findViewById(R.id.boton_comenzar_aparcamiento);
        txtComenzarAparcamiento = findViewById(R.id.txt_comenzar_aparcamiento);
        scrollAparcamientos = findViewById(R.id.scroll_aparcamientos);
        contenedorAparcamientos = findViewById(R.id.contenedor_aparcamientos);
        cardFrame = findViewById(R.id.frame_layout);
        cardFrame.setBackgroundColor(Color.parseColor("#00B401"));

        contenedorTextos = findViewById(R.id.contenedor_textos);
    }

    private void ponerTypefaces() {
        txtComenzarAparcamiento.setTypeface(Typefaces.getNormalTypeface());
    }

    private void crearListeners() {

        cardFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both static flags are cleared so ActivityImportes starts a new parking with
                // neither mode set.
                ActivityImportes.prorroga = false;
                ActivityImportes.finalizarAparcamiento = false;
                /*
                 * Empezamos la activity para obtener los vehículos.
                 */
                Intent intent = new Intent(ActivityPrincipal.this, ActivityObteniendoVehiculos.class);
                startActivity(intent);
            }
        });
    }

    private void mostrarAparcamientos() {
        // Old ticket views are removed first, so calling this again does not add duplicates.
        contenedorAparcamientos.removeAllViews();

        scrollAparcamientos.setVisibility(View.VISIBLE);
        for(int i = 0; i < Config.LISTADO_APARCAMIENTOS.size(); i++) {
            Ticket_Wear ticket_wear = new Ticket_Wear(this);
            // Each Ticket_Wear builds the view for parking i of Config.LISTADO_APARCAMIENTOS
            // together with the layout parameters it is added with.
            contenedorAparcamientos.addView(ticket_wear.getTicket(i), ticket_wear.getParametros());
        }
        // Asks for a new layout pass so the container is measured again with its new children.
        contenedorAparcamientos.requestLayout();
    }
}
