/*
 * Renders each Recarga as a row with its amount, date and time, and either its business and
 * promotion or its card name. getView inflates a new row per call and gets the date and time by
 * splitting the recharge's date string at the space. The recharges list, kept from the
 * constructor, is used only to hide the divider under the last row.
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
import com.fennebex.utilidadesandroidwear.objetos.Recarga;

import java.util.ArrayList;
import java.util.Locale;

public class RechargeAdapter extends ArrayAdapter {

    private ArrayList recharges;

    public RechargeAdapter(Context context, int resource, ArrayList objects) {
        super(context, resource, objects);
        recharges = objects;
    }


    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater)
                getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Recarga recarga = (Recarga) getItem(position);
        View rowView = inflater.inflate(R.layout.row_recarga, parent, false);

        TextView importeTextView = rowView.findViewById(R.id.importe);
        // Formats with two decimals and a minimum width of three, then turns every dot into a
        // comma. 5.5 therefore shows as "5,50 €" whether the locale writes a dot or a comma.
        importeTextView.setText(String.format(Locale.getDefault(), "%3.2f \u20AC", recarga.getImporte()).replace(".", ","));

        // Expects a date part and a time part separated by a space, with the date as year, month
        // and day joined by hyphens. A string with no space, or with fewer than three date parts,
        // throws ArrayIndexOutOfBoundsException.
        String fecha = recarga.getFecha().split(" ")[0];

        TextView fechaTextView = rowView.findViewById(R.id.fecha);
        // Reverses the hyphen-separated parts, so a stored date Y-M-D is shown as " D-M-Y", with a
        // leading space after its label.
        fechaTextView.setText(" " + fecha.split("-")[2] + "-" + fecha.split("-")[1] + "-" + fecha.split("-")[0]);

        TextView horaTextView = rowView.findViewById(R.id.fecha_hora);
        // The second space-separated token is the time; any further tokens are dropped.
        horaTextView.setText(" " + recarga.getFecha().split(" ")[1]);

        // getComercio must be non-null here; trim makes a blank value count as empty.
        if (recarga.getComercio().trim().length() == 0) {
            // Ocultar Comercio si está vacío
            rowView.findViewById(R.id.comercio).setVisibility(View.GONE);
            rowView.findViewById(R.id.comercio_text).setVisibility(View.GONE);
        }
        else
        {
            TextView comercioTextView = rowView.findViewById(R.id.comercio);
            comercioTextView.setText(" " + recarga.getComercio());
            // When a business is present, the card label and card name are hidden. The promotion
            // branch below does the same, so the card row stays visible only when both business
            // and promotion are blank.
            rowView.findViewById(R.id.card_text).setVisibility(View.GONE);
            rowView.findViewById(R.id.card).setVisibility(View.GONE);
        }

        if (recarga.getPromocion().trim().length() == 0) {
            // Ocultar Promoción si está vacía
            rowView.findViewById(R.id.promocion).setVisibility(View.GONE);
            rowView.findViewById(R.id.promocion_text).setVisibility(View.GONE);
        }
        else
        {
            TextView promocionTextView = rowView.findViewById(R.id.promocion);
            promocionTextView.setText(" " + recarga.getPromocion());
            rowView.findViewById(R.id.card_text).setVisibility(View.GONE);
            rowView.findViewById(R.id.card).setVisibility(View.GONE);
        }

        // The card name is always written, even when the branches above have hidden its view.
        TextView nombretarjetaTextView = rowView.findViewById(R.id.card_text);
        nombretarjetaTextView.setText(" " + recarga.getNombreTarjeta());

        // Typefaces
        ((TextView) rowView.findViewById(R.id.fecha_text)).setTypeface(Typefaces.getNormalTypeface());
        ((TextView) rowView.findViewById(R.id.fecha)).setTypeface(Typefaces.getNormalTypeface());
        ((TextView) rowView.findViewById(R.id.fecha_hora_text)).setTypeface(Typefaces.getNormalTypeface());
        ((TextView) rowView.findViewById(R.id.fecha_hora)).setTypeface(Typefaces.getNormalTypeface());
        ((TextView) rowView.findViewById(R.id.comercio_text)).setTypeface(Typefaces.getNormalTypeface());
        ((TextView) rowView.findViewById(R.id.comercio)).setTypeface(Typefaces.getNormalTypeface());
        ((TextView) rowView.findViewById(R.id.promocion_text)).setTypeface(Typefaces.getNormalTypeface());
        ((TextView) rowView.findViewById(R.id.promocion)).setTypeface(Typefaces.getNormalTypeface());
        ((TextView) rowView.findViewById(R.id.importe)).setTypeface(Typefaces.getBolTypeface());
        ((TextView) rowView.findViewById(R.id.card_text)).setTypeface(Typefaces.getNormalTypeface());
        ((TextView) rowView.findViewById(R.id.card)).setTypeface(Typefaces.getNormalTypeface());

        View linea = rowView.findViewById(R.id.linea_recarga);
        // With four recharges, only position 3 hides its divider.
        if (position == recharges.size() - 1)
            linea.setVisibility(View.GONE);
        else linea.setVisibility(View.VISIBLE);

        return rowView;
    }
}
