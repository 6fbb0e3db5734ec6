/*
 * Builds one list row per Comercio, filling in its name, address with postal code, email and two
 * phone numbers, and making the email and phone fields tappable. getView inflates a fresh row on
 * every call and reads the item through getItem. Taps go to sendEmail, which opens a chooser for a
 * mailto URI, or to callPhone and callMobile, which open the dialer with a tel URI. The businesses
 * list, kept from the constructor, is used only to find the last row and hide its divider.
 */
package adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fennebex.oracarapp.R;
import com.fennebex.oracarapp.objetos.Comercio;
import com.fennebex.oracarapp.util.Typefaces;

import java.util.ArrayList;

public class BusinessAdapter extends ArrayAdapter {

    /**
     * Same list that is passed to the superclass; its size decides which row is the last one.
     */
    private ArrayList businesses;

    public BusinessAdapter(Context context, int resource, ArrayList objects) {
        super(context, resource, objects);
        businesses = objects;
    }

    private void sendEmail(String email, View view) {
        Uri uri = Uri.parse("mailto:" + email).buildUpon().build();

        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        getContext().startActivity(Intent.createChooser(intent, getContext().getString(R.string.send_mail)));
    }

    private void callPhone(int telefono, View view) {
        // ACTION_DIAL only fills in the dialer, and the user still has to start the call.
        Intent mIntent = new Intent(Intent.ACTION_DIAL);
        // The number is concatenated as a decimal int, so 123456789 gives tel:123456789.
        mIntent.setData(Uri.parse("tel:" + telefono));
        getContext().startActivity(mIntent);
    }

    private void callMobile(int movil, View view) {
        Intent mIntent = new Intent(Intent.ACTION_DIAL);
        mIntent.setData(Uri.parse("tel:" + movil));
        getContext().startActivity(mIntent);
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater)
                getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Comercio comercio = (Comercio) getItem(position);
        // convertView is ignored, so each call inflates a new row and builds its click listeners
        // from scratch.
        View rowView = inflater.inflate(R.layout.row_comercio, parent, false);


        TextView nombre = (TextView) rowView.findViewById(R.id.row_nombre_comercio);
        TextView direccion = (TextView) rowView.findViewById(R.id.row_direccion_comercio);
        TextView codigoPostal = (TextView) rowView.findViewById(R.id.row_codigo_postal_comercio);
        TextView email = (TextView) rowView.findViewById(R.id.row_email_comercio);
        TextView telefono = (TextView) rowView.findViewById(R.id.row_telefono_comercio);
        TextView movil = (TextView) rowView.findViewById(R.id.row_movil_comercio);
        //nombre
        String nombreText = comercio.getNombre();
        // A text field is filled only when its value is non-null, not blank and not the word
        // "null" in any letter case. Otherwise the TextView keeps whatever the layout holds.
        if (nombreText != null && nombreText.trim().length() != 0 && !nombreText.equalsIgnoreCase("null"))
            nombre.setText(nombreText);

        //dirección y código postal
        String direccionTexto = comercio.getDireccion();
        if (direccionTexto != null && direccionTexto.trim().length() != 0 && !direccionTexto.equalsIgnoreCase("null")) {
            //si hay código postal agregarlo después de una coma
            int codigoPostalInt = comercio.getCodigoPostal();
            // -1 marks a missing postal code. With address "Main St" and code 12345, the row reads
            // "Main St," followed by "12345". The code is written only when the address passes the
            // check above.
            if (codigoPostalInt != -1) {
                direccion.setText(direccionTexto + ",");
                codigoPostal.setText(codigoPostalInt + "");
            } else
                direccion.setText(direccionTexto);
        }

        //email
        final String emailTexto = comercio.getEmail();
        if (emailTexto != null && emailTexto.trim().length() != 0 && !emailTexto.equalsIgnoreCase("null")) {
            email.setText(emailTexto);
            email.setOnClickListener(v -> sendEmail(emailTexto, v));
        }

        //telefono
        final int telefonoInt = comercio.getTelefono();
        // -1 marks a missing landline, and its field is then removed from the layout with GONE. A
        // missing mobile below only leaves its TextView unfilled.
        if (telefonoInt != -1) {
            telefono.setText(telefonoInt + "");
            // The lambda captures the final int, so a tap dials the number of this row's business.
            telefono.setOnClickListener(v -> callPhone(telefonoInt, v));
        } else {
            telefono.setVisibility(View.GONE);
        }

        //movil
        final int movilInt = comercio.getMovil();
        if (movilInt != -1) {
            movil.setText(movilInt + "");
            movil.setOnClickListener(v -> callMobile(movilInt, v));
        }




        // Apply main font
        nombre.setTypeface(Typefaces.getNormalTypeface());
        email.setTypeface(Typefaces.getNormalTypeface());
        direccion.setTypeface(Typefaces.getNormalTypeface());
        codigoPostal.setTypeface(Typefaces.getNormalTypeface());
        telefono.setTypeface(Typefaces.getNormalTypeface());
        movil.setTypeface(Typefaces.getNormalTypeface());

        View linea = rowView.findViewById(R.id.linea);
        // With three businesses, only position 2 equals size - 1 and loses its divider. Both
        // branches set the visibility explicitly.
        if (position == businesses.size() - 1)
            linea.setVisibility(View.GONE);
        else linea.setVisibility(View.VISIBLE);

        return rowView;
    }
}
