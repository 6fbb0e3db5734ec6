/*
 * Lists Config.LISTADO_TARJETAS_DE_CREDITO so the user can pick a card. When the list is empty it
 * opens ActivityAparcamientoIncorrecto with "sin_tarjetas" set and closes. Otherwise a tap stores
 * the card's id and name in static Config fields and opens ActivityResumen with "tarjeta" set to
 * true, which makes that screen show the stored name.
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
import com.fennebex.oracarapp.adapters.AdapterListaTarjetasWearNew;

public class ActivityTarjetas extends WearableActivity implements WearableListView.ClickListener{

    WearableListView listaTarjetas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tarjetas);
        findViews();
        cargarAdapter();
    }

    private void findViews(){
        listaTarjetas = findViewById(R.id.wearable_list_tarjetas);
    }

    private void cargarAdapter(){
        // finish() takes this screen off the back stack, so going back from the error screen skips
        // the empty list.
        if (Config.LISTADO_TARJETAS_DE_CREDITO.size() == 0) {
            Intent i = new Intent(this, ActivityAparcamientoIncorrecto.class);
            i.putExtra("sin_tarjetas", true);
            startActivity(i);
            finish();
        } else {
            listaTarjetas.setAdapter(new AdapterListaTarjetasWearNew(this, Config.LISTADO_TARJETAS_DE_CREDITO));
            listaTarjetas.setClickListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(WearableListView.ViewHolder viewHolder) {
        // The item's tag is read as its list position; a null or non-Integer tag would throw
        // during the cast or unboxing.
        int position = (int) viewHolder.itemView.getTag();
        // Both values are written before ActivityResumen starts, because its datosIniciales reads
        // NOMBRE_TARJETA.
        Config.ID_TARJETA = Config.LISTADO_TARJETAS_DE_CREDITO.get(position).getIdTarjeta();
        Config.NOMBRE_TARJETA = Config.LISTADO_TARJETAS_DE_CREDITO.get(position).getNombreTarjeta();
        Intent i = new Intent(this, ActivityResumen.class);
        i.putExtra("tarjeta", true);
        startActivity(i);
    }

    /**
     * Taps in the empty area above the list are ignored.
     */
    @Override
    public void onTopEmptyRegionClick() {

    }
}
