/*
 * Feeds a list of Zona objects into a WearableListView, each row showing the zone name and an
 * image decoded from the zone's bytes. ItemViewHolder finds the text and image views once, when
 * item_lista_zonas is inflated. onBindViewHolder then sets the typeface, text and bitmap for the
 * position. The list is kept by reference and read on every bind.
 */
package com.fennebex.oracarapp.adapters;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.wearable.view.WearableListView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennebex.oracarapp.R;
import com.fennebex.oracarapp.util.Typefaces;
import com.fennebex.utilidadesandroidwear.objetos.Zona;

import java.util.ArrayList;

public class AdapterListaZonasWear extends WearableListView.Adapter implements WearableListView.OnCenterProximityListener{

    private final LayoutInflater mInflater;

    private ArrayList<Zona> mDataset;


    public AdapterListaZonasWear(Context context, ArrayList<Zona> mDataset) {
        mInflater = LayoutInflater.from(context);
        this.mDataset = mDataset;


    }



    @Override
    public WearableListView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ItemViewHolder(mInflater.inflate(R.layout.item_lista_zonas, null));
    }

    @Override
    public void onBindViewHolder(WearableListView.ViewHolder viewHolder, int i) {
        ItemViewHolder itemHolder = (ItemViewHolder)viewHolder;
        TextView textNombre = itemHolder.textViewNombre;
        ImageView imagen = itemHolder.imagen;
        textNombre.setTypeface(Typefaces.getNormalTypeface());



        textNombre.setText(mDataset.get(i).getNombre());

        // The bitmap is decoded afresh from getByteArray each time a row is bound, over the full
        // length of the array. getByteArray must not return null. Bytes that are not a decodable
        // image make decodeByteArray return null, which leaves the view with no bitmap.
        imagen.setImageBitmap(BitmapFactory.decodeByteArray(mDataset.get(i).getByteArray(), 0, mDataset.get(i).getByteArray().length));


        // The position is kept as the row's tag so the view can be mapped back to mDataset.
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
        private ImageView imagen;

        public ItemViewHolder(View itemView) {
            super(itemView);
            // find the text view within the custom item's layout
            textViewNombre = (TextView) itemView.findViewById(R.id.item_nombre_zona);
            imagen =(ImageView)itemView.findViewById(R.id.img_zona);


        }
    }
}
