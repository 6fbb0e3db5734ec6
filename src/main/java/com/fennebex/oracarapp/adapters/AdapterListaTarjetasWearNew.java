/*
 * Feeds a list of TarjetaDeCredito objects into a WearableListView, one inflated
 * item_lista_tarjetas row per card. onCreateViewHolder inflates the row, and ItemViewHolder looks
 * up its two text views once. onBindViewHolder then restyles them and fills in the name for the
 * given position. The list is held by reference, so getItemCount and each bind read its current
 * contents, and it must not be null.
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
import com.fennebex.utilidadesandroidwear.objetos.TarjetaDeCredito;

import java.util.ArrayList;

public class AdapterListaTarjetasWearNew extends WearableListView.Adapter implements WearableListView.OnCenterProximityListener{

    private final LayoutInflater mInflater;

    private ArrayList<TarjetaDeCredito> mDataset;


    public AdapterListaTarjetasWearNew(Context context, ArrayList<TarjetaDeCredito> mDataset) {
        mInflater = LayoutInflater.from(context);
        this.mDataset = mDataset;


    }



    @Override
    public WearableListView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated with a null parent, so the root attributes of the layout that depend on a
        // parent are not applied.
        return new ItemViewHolder(mInflater.inflate(R.layout.item_lista_tarjetas, null));
    }

    @Override
    public void onBindViewHolder(WearableListView.ViewHolder viewHolder, int i) {
        ItemViewHolder itemHolder = (ItemViewHolder)viewHolder;
        TextView textNombre = itemHolder.textViewNombre;
        // The number view only gets a typeface, never text.
        TextView textNumero = itemHolder.textViewNumero;
        textNombre.setTypeface(Typefaces.getNormalTypeface());
        textNumero.setTypeface(Typefaces.getNormalTypeface());



        textNombre.setText(mDataset.get(i).getNombreTarjeta());



        // Storing the position as the tag lets the row view be mapped back to its index in
        // mDataset.
        viewHolder.itemView.setTag(i);

    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * Both proximity callbacks are empty, so a row looks the same whether or not it is centred.
     */
    @Override
    public void onCenterPosition(boolean b) {

    }

    @Override
    public void onNonCenterPosition(boolean b) {

    }

    // Provide a reference to the type of views you're using
    public static class ItemViewHolder extends WearableListView.ViewHolder {
        private TextView textViewNombre;
        private TextView textViewNumero;
        public ItemViewHolder(View itemView) {
            super(itemView);
            // find the text view within the custom item's layout
            textViewNombre = (TextView) itemView.findViewById(R.id.item_nombre_tarjeta);
            textViewNumero = (TextView) itemView.findViewById(R.id.item_numero_tarjeta);


        }
    }
}
