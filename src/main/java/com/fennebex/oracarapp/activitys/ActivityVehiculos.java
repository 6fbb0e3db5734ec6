/*
 * Lists Config.LISTADO_VEHICULOS. A tap stores the chosen vehicle in the static Config.VEHICULO
 * and opens ActivityObteniendoLocalidades. The choice travels through Config rather than through
 * the Intent, and this screen stays on the back stack.
 */
package com.fennebex.oracarapp.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.wearable.activity.WearableActivity;
import android.support.wearable.view.WearableListView;
import android.view.Window;

import com.fennebex.oracarapp.Config;
import com.fennebex.oracarapp.R;
import com.fennebex.oracarapp.activitysProgress.ActivityObteniendoLocalidades;
import com.fennebex.oracarapp.adapters.AdapterListaVehiculosWear;

public class ActivityVehiculos extends WearableActivity implements WearableListView.ClickListener {

    WearableListView listaVehiculos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.vehiculos);
        findViews();
        cargarAdapter();
    }

    private void findViews() {
        listaVehiculos = findViewById(R.id.wearable_list);
    }

    private void cargarAdapter() {
        listaVehiculos.setAdapter(new AdapterListaVehiculosWear(this, Config.LISTADO_VEHICULOS));
        listaVehiculos.setClickListener(this);
    }

    @Override
    public void onClick(WearableListView.ViewHolder viewHolder) {
        // The tag is read as the list position; a null or non-Integer tag would throw.
        int position = (int) viewHolder.itemView.getTag();
        // This is set before the next screen starts, which sends no extras.
        Config.VEHICULO = Config.LISTADO_VEHICULOS.get(position);
        startActivity(new Intent(this, ActivityObteniendoLocalidades.class));
    }

    /**
     * Taps above the list do nothing.
     */
    @Override
    public void onTopEmptyRegionClick() {

    }
}
