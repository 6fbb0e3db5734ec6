/*
 * Lists the localities in Config.LISTADO_LOCALIDADES in a WearableListView and routes each tap by
 * the locality's selection method. A locality selected by CALLE opens
 * ActivityAparcamientoIncorrecto with the localidad_no_watch flag, which shows the "not available"
 * text there. Any other locality becomes Config.LOCALIDAD, and ActivityObteniendoZonas is started.
 */
package com.fennebex.oracarapp.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.wearable.activity.WearableActivity;
import android.support.wearable.view.WearableListView;
import android.view.Window;

import com.fennebex.oracarapp.ActivitysResultado.ActivityAparcamientoIncorrecto;
import com.fennebex.oracarapp.Config;
import com.fennebex.oracarapp.R;
import com.fennebex.oracarapp.activitysProgress.ActivityObteniendoZonas;
import com.fennebex.oracarapp.adapters.AdapterListalocalidadesWear;
import com.fennebex.utilidadesandroidwear.objetos.Localidad;

/*
*   Vienen todas las localidades.
 */

public class ActivityLocalidades extends WearableActivity implements WearableListView.ClickListener{

    WearableListView listaLocalidades;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede setContentView, or Android throws when the feature is requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.localidades);
        findViews();
        cargarAdapter();
    }

    private void findViews() {
        listaLocalidades = findViewById(R.id.wearable_list);
    }

    private void cargarAdapter() {
        AdapterListalocalidadesWear adapter = new AdapterListalocalidadesWear(this, Config.LISTADO_LOCALIDADES);
        listaLocalidades.setAdapter(adapter);
        // This activity itself handles taps through the ClickListener methods below.
        listaLocalidades.setClickListener(this);
    }

    @Override
    public void onClick(WearableListView.ViewHolder viewHolder) {

        // The list position comes from the item view's tag, so each item view needs an Integer tag
        // holding its index into Config.LISTADO_LOCALIDADES.
        int posicion = (Integer) viewHolder.itemView.getTag();

        //La localidad no está disponible en este dispositivo.
        if(Config.LISTADO_LOCALIDADES.get(posicion).getMetodoSeleccion() == Localidad.MetodoSeleccion.CALLE) {
            Intent intent = new Intent(this, ActivityAparcamientoIncorrecto.class);
            intent.putExtra("localidad_no_watch", true);
            startActivity(intent);
        }

        //La localidad está disponible en este dispositivo.
        else {
            // The chosen locality is kept in static Config state before the zone-loading screen
            // starts.
            Config.LOCALIDAD = Config.LISTADO_LOCALIDADES.get(posicion);
            Intent intent = new Intent(this, ActivityObteniendoZonas.class);
            startActivity(intent);
        }
    }

    @Override
    public void onTopEmptyRegionClick() {

    }
}
