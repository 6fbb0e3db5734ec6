/*
 * Shows each Zona as a row with its name in bold and its image loaded with Picasso from the zone's
 * image value, and hides the divider under the last row. Items come straight from the zones list
 * kept from the constructor. A new row_zona view is inflated on every call.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennebex.oracarapp.R;
import com.fennebex.oracarapp.util.Typefaces;
import com.fennebex.utilidadesandroidwear.objetos.Zona;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ZoneAdapter extends ArrayAdapter {

    private ArrayList zones;

    public ZoneAdapter(Context context, int resource, ArrayList objects) {
        super(context, resource, objects);
        zones = objects;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater)
                getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // convertView is not reused, so Picasso always targets a fresh ImageView.
        View rowView = inflater.inflate(R.layout.row_zona, parent, false);

        TextView textView = rowView.findViewById(R.id.nombre_zona);
        textView.setText(((Zona) zones.get(position)).getNombre());
        //Apply main Font
        textView.setTypeface(Typefaces.getBolTypeface());

        ImageView imageView = rowView.findViewById(R.id.icono_zona);
        // Load zone image
        Picasso
                .get()
                .load(((Zona) zones.get(position)).getImagen())
                .into(imageView);

        View linea = rowView.findViewById(R.id.linea);

        // Si la zona que ocupa la posición es la última, ocultamos su línea.
        if (position == zones.size() - 1)
            linea.setVisibility(View.GONE);
        else linea.setVisibility(View.VISIBLE);

        return rowView;
    }
}
