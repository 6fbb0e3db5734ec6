/*
 * Lists each Calle with its name in bold and the icon of its Zona, loaded with Picasso, and hides
 * the divider under the last row. Items are read straight from the streets list. The zone is found
 * by a linear scan of the zones list that compares ids, so each row costs one pass over the zones.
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
import com.fennebex.oracarapp.objetos.Calle;
import com.fennebex.oracarapp.util.Typefaces;
import com.fennebex.utilidadesandroidwear.objetos.Zona;
import com.squareup.picasso.Picasso;

import java.util.Iterator;
import java.util.List;

public class StreetAdapter extends ArrayAdapter {

    private List streets;
    private List zones;

    public StreetAdapter(Context context, int resource, List streets, List zones) {
        super(context, resource, streets);
        this.streets = streets;
        this.zones = zones;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater)
                getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A new row_calle view is inflated on every call; convertView is not reused.
        View rowView = inflater.inflate(R.layout.row_calle, parent, false);

        Calle calle = (Calle) streets.get(position);

        // Zona a la que pertenece la calle, o null si no se encuentra
        Zona zona = null;

        // Stops at the first zone whose id equals the street's zone id, so with duplicate ids the
        // earlier zone wins.
        for (Iterator i = zones.iterator(); i.hasNext(); ) {
            Zona candidata = (Zona) i.next();
            if (calle.getZonaId() == candidata.getId()) {
                zona = candidata;
                break;
            }
        }

        TextView nombreTextView = rowView.findViewById(R.id.nombre_calle);
        nombreTextView.setText(calle.getNombre());
        nombreTextView.setTypeface(Typefaces.getBolTypeface());

        ImageView iconoImageView = rowView.findViewById(R.id.icono_zona);
        // When no zone matches, a fixed string is passed to Picasso instead of a zone image.
        Picasso.get().load(zona == null ? "picasso" : zona.getImagen()).into(iconoImageView);

        View linea = rowView.findViewById(R.id.linea);

        // Si la calle que ocupa la posición es la última, ocultamos su línea.
        if (position == streets.size() - 1)
            linea.setVisibility(View.GONE);
        else linea.setVisibility(View.VISIBLE);

        return rowView;
    }
}
