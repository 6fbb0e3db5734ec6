/*
 * Renders each Localidad as a row with its name in bold, reading items directly from the towns
 * list given to the constructor. Each call inflates a new row_localidad view and hides the divider
 * line on the last row only.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fennebex.oracarapp.R;
import com.fennebex.oracarapp.util.Typefaces;
import com.fennebex.utilidadesandroidwear.objetos.Localidad;

import java.util.ArrayList;

public class TownAdapter extends ArrayAdapter {

    private ArrayList towns;

    public TownAdapter(Context context, int resource, ArrayList objects) {
        super(context, resource, objects);
        towns = objects;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater)
                getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rowView = inflater.inflate(R.layout.row_localidad, parent, false);
        // Reads the same list that was handed to the superclass, so positions match the count
        // getCount reports.
        Localidad localidad = (Localidad) towns.get(position);

        TextView nombreTextView = rowView.findViewById(R.id.nombre_localidad);
        nombreTextView.setText(localidad.getNombre());
        nombreTextView.setTypeface(Typefaces.getBolTypeface());

        View linea = rowView.findViewById(R.id.linea);

        // Si la localidad que ocupa la posición es la última, ocultamos su línea.
        if (position == towns.size() - 1)
            linea.setVisibility(View.GONE);
        else linea.setVisibility(View.VISIBLE);

        return rowView;
    }
}
