/*
 * Lists Config.LISTADO_ZONAS. A tap stores the chosen zone in the static Config.ZONA and opens
 * ActivityObteniendoImportes. The selection is passed only through Config, not as an Intent extra.
 */
package com.fennebex.oracarapp.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.wearable.activity.WearableActivity;
import android.support.wearable.view.WearableListView;
import android.view.Window;

import com.fennebex.oracarapp.Config;
import com.fennebex.oracarapp.R;
import com.fennebex.oracarapp.activitysProgress.ActivityObteniendoImportes;
import com.fennebex.oracarapp.adapters.AdapterListaZonasWear;

public class ActivityZonas extends WearableActivity implements WearableListView.ClickListener {

    WearableListView listaZonas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.zonas);
        findViews();
        cargarAdapter();
    }

    private void findViews() {
        listaZonas = findViewById(R.id.wearable_list_zonas);
    }

    private void cargarAdapter() {
        listaZonas.setAdapter(new AdapterListaZonasWear(this, Config.LISTADO_ZONAS));
        listaZonas.setClickListener(this);
    }

    @Override
    public void onClick(WearableListView.ViewHolder viewHolder) {
        // The position comes from the item's tag; a null or non-Integer tag would throw.
        int position = (int) viewHolder.itemView.getTag();
        // This is written before ActivityObteniendoImportes is started.
        Config.ZONA = Config.LISTADO_ZONAS.get(position);
        startActivity(new Intent(this, ActivityObteniendoImportes.class));
    }

    /**
     * Taps above the list are ignored.
     */
    @Override
    public void onTopEmptyRegionClick() {

    }
}
