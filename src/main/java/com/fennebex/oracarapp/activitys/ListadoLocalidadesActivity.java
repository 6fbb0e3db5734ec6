/*
 * Lets the user pick one of the saved localities and saves it as the current location. The list is
 * rebuilt from storage on every resume. A tap then finishes when opened in sanctions mode, or
 * continues to the zone map or zone list depending on how the locality selects zones, forwarding
 * any vehicle the caller passed.
 */
package com.fennebex.oracarapp.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.fennebex.oracarapp.R;
import com.fennebex.oracarapp.util.AppHelper;
import com.fennebex.oracarapp.util.Typefaces;
import com.fennebex.oracarapp.util.LoadingDialog;
import com.fennebex.utilidadesandroidwear.objetos.Localidad;

import java.util.ArrayList;

import adapters.TownAdapter;
import config.AppSettings;

public class ListadoLocalidadesActivity
        extends AppCompatActivity {

    /**
     * Intent extra key: when true, a map-based choice also finishes this screen before opening the
     * map.
     */
    public static String FROM_ZONAS_EXTRA = "desdezonas";
    TextView subtitleView;
    TextView titleView;
    TextView headerText;
    ListView listView;
    /**
     * Raw list of Localidad, indexed by the positions reported to onLocalidadClick.
     */
    ArrayList localidades;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_lista_localidades);

        AppHelper.requireLogin(this);

        bindViews();
        applyTypefaces();
        setupListeners();
    }

    private void bindViews() {
        titleView = findViewById(R.id.titleView);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        headerText = findViewById(R.id.toolbarTitle);
        headerText.setText(R.string.city_list_header);

        subtitleView = findViewById(R.id.citySubtitle);
        subtitleView.setText(R.string.city_list_subtitle);
        listView = findViewById(R.id.townList);

        ImageView bottomArrow = findViewById(R.id.bottomArrow);
        bottomArrow.setImageResource(R.drawable.img_arrow_back_border);

        View footer = findViewById(R.id.footer);
        // The footer is hidden and the bottom arrow set to the back-arrow image.
        footer.setVisibility(View.GONE);
    }

    private void applyTypefaces() {
        titleView.setTypeface(Typefaces.getNormalTypeface());
        headerText.setTypeface(Typefaces.getNormalTypeface());
        subtitleView.setTypeface(Typefaces.getBolTypeface());
    }

    private void setupListeners() {
        listView.setOnItemClickListener(this::onLocalidadClick);
    }

    @Override
    protected void onResume() {
        // Reloading on each resume picks up localities saved while this screen was hidden.
        loadLocalidades();
        super.onResume();
    }

    private void loadLocalidades() {
        LoadingDialog dialog = new LoadingDialog(this);
        dialog.setCancelable(false);
        dialog.setTitle(R.string.dialog_title);
        dialog.setMessage(getString(R.string.loading_locality));

        localidades = AppHelper.getSavedLocalities(this);
        TownAdapter adapter = new TownAdapter(
                this, localidades.size(), localidades);
        listView.setAdapter(adapter);
    }

    private void onLocalidadClick(AdapterView parent, View view, int position, long id) {
        // The choice is saved before any navigation, so every path below leaves it as the current
        // location.
        AppHelper.saveLocation(this, (Localidad) localidades.get(position));

        // In sanctions mode choosing a locality is the whole job, so the screen just closes.
        if (getIntent().getBooleanExtra(
                ListadoSancionesActivity.SANCTIONS_MODE_KEY, false)) {
            finish();
            return;
        }

        // Localities that are neither street-based nor map-only go to the zone list; the others
        // open the zone map.
        if (((Localidad) localidades.get(position)).getMetodoSeleccion() != Localidad.MetodoSeleccion.CALLE &&
                ((Localidad) localidades.get(position)).getMetodoSeleccion() != Localidad.MetodoSeleccion.SOLO_MAPA) {
            Intent intent = new Intent(this, ListadoZonasActivity.class);
            intent.putExtra("entrar", true);
            intent.putExtra(AppSettings.KEY_VEHICLE, getIntent().getSerializableExtra(AppSettings.KEY_VEHICLE));
            startActivity(intent);
        } else {
            // When the screen was opened from the zones flow it finishes before starting the map,
            // so it does not stay on the back stack.
            if (getIntent().getBooleanExtra(FROM_ZONAS_EXTRA, false)) {
                finish();
            }

            Intent intent = new Intent(this, ZonasMapaActivity.class);
            intent.putExtra("entrar", true);
            intent.putExtra(AppSettings.KEY_VEHICLE, getIntent().getSerializableExtra(AppSettings.KEY_VEHICLE));
            startActivity(intent);
        }
    }
}
