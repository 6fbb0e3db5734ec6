/*
 * Feeds a list of Vehiculo objects into a WearableListView, putting each vehicle's getModelo and
 * getMatricula values in two text views. onCreateViewHolder inflates item_lista_vehiculos, and
 * ItemViewHolder finds both views once, so binding only sets the typeface and text. The list is
 * kept by reference and must not be null, since getItemCount and every bind read it.
 */
package com.fennebex.oracarapp.adapters;

import android.content.Context;
import android.support.wearable.view.WearableListView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennebex.oracarapp.R;
import com.fennebex.oracarapp.util.Typefaces;
import com.fennebex.utilidadesandroidwear.objetos.Vehiculo;

import java.util.ArrayList;

public class AdapterListaVehiculosWear extends WearableListView.Adapter implements WearableListView.OnCenterProximityListener{

    private final LayoutInflater mInflater;

    private ArrayList<Vehiculo> mDataset;


    public AdapterListaVehiculosWear(Context context, ArrayList<Vehiculo> mDataset) {
        mInflater = LayoutInflater.from(context);
        this.mDataset = mDataset;


    }



    @Override
    public WearableListView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // A null parent means the root attributes of the layout that depend on a parent are
        // ignored.
        return new ItemViewHolder(mInflater.inflate(R.layout.item_lista_vehiculos, null));
    }

    @Override
    public void onBindViewHolder(WearableListView.ViewHolder viewHolder, int i) {
        ItemViewHolder itemHolder = (ItemViewHolder)viewHolder;
        TextView textNombre = itemHolder.textViewNombre;
        TextView textMatricula = itemHolder.textViewMatricula;
        textNombre.setTypeface(Typefaces.getNormalTypeface());
        textMatricula.setTypeface(Typefaces.getNormalTypeface());



        textNombre.setText(mDataset.get(i).getModelo());
        // Each bind overwrites both texts, so a recycled row never keeps the previous vehicle's
        // values.
        textMatricula.setText(mDataset.get(i).getMatricula());



        // The tag holds the position, linking a row view back to its entry in mDataset.
        viewHolder.itemView.setTag(i);

    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    @Override
    public void onCenterPosition(boolean b) {

    }

    @Override
    public void onNonCenterPosition(boolean b) {

    }

    // Provide a reference to the type of views you're using
    public static class ItemViewHolder extends WearableListView.ViewHolder {
        private TextView textViewNombre;
        private TextView textViewMatricula;

        public ItemViewHolder(View itemView) {
            super(itemView);
            // find the text view within the custom item's layout
            textViewNombre = (TextView) itemView.findViewById(R.id.item_nombre_vehiculo);
            textViewMatricula= (TextView) itemView.findViewById(R.id.item_matricula_vehiculo);

        }
    }
}
