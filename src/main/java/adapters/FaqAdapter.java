/*
 * Renders each PreguntaFrecuente as a row that shows only its question text, in the normal
 * typeface. Each call inflates a new row and hides the divider under the last entry. The faqs
 * list, kept from the constructor, serves only for that last-row check.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fennebex.oracarapp.R;
import com.fennebex.oracarapp.objetos.PreguntaFrecuente;
import com.fennebex.oracarapp.util.Typefaces;

import java.util.ArrayList;

public class FaqAdapter extends ArrayAdapter {

    private ArrayList faqs;

    public FaqAdapter(Context context, int resource, ArrayList objects) {
        super(context, resource, objects);
        faqs = objects;
    }


    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater)
                getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        PreguntaFrecuente pregunta = (PreguntaFrecuente) getItem(position);
        // convertView is not reused; every call inflates a fresh row_pregunta layout.
        View rowView = inflater.inflate(R.layout.row_pregunta, parent, false);

        TextView preguntaTextView = rowView.findViewById(R.id.pregunta);
        preguntaTextView.setText(pregunta.getPregunta());

        //Typefaces
        preguntaTextView.setTypeface(Typefaces.getNormalTypeface());

        View linea = rowView.findViewById(R.id.linea);
        // For a list of n questions, only position n - 1 hides its divider; with five questions
        // that is position 4.
        if (position == faqs.size() - 1)
            linea.setVisibility(View.GONE);
        else linea.setVisibility(View.VISIBLE);

        return rowView;
    }
}
