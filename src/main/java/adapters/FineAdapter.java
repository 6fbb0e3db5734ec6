/*
 * Shows each Infraccion as a row with plate, dates, code, bulletin, description, amount and a
 * coloured status, and forwards row taps to an OnFineClickListener given at construction. The
 * inflater and the date pattern are built once in the constructor. The pattern follows the
 * device's 12- or 24-hour setting and is passed to every date getter of the fine. Rows are
 * recycled through a ViewHolder stored as the view tag, so getView rewrites every text, visibility
 * and click listener on each call.
 */
package adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fennebex.oracarapp.R;
import com.fennebex.oracarapp.util.AppHelper;
import com.fennebex.utilidadesandroidwear.objetos.Infraccion;

import java.util.ArrayList;
import java.util.Locale;

public class FineAdapter extends ArrayAdapter {

    private final LayoutInflater inflater;
    private final String dateFormat;
    private ArrayList fines;
    private OnFineClickListener listener;

    public FineAdapter(Context context, int resource, ArrayList objects, OnFineClickListener listener) {
        super(context, resource, objects);
        fines = objects;
        this.inflater = (LayoutInflater)
                getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The pattern is chosen once per adapter, so a change to the clock setting only shows in a
        // new adapter. The 12-hour form adds an AM/PM marker through "a".
        this.dateFormat = AppHelper.is24HourFormat() ? "dd/MM/yyyy HH:mm" : "dd/MM/yyyy hh:mm a";
        this.listener = listener;
    }

    /**
     * Called from each row's click listener. The listener comes from the constructor and must be
     * non-null by the time a row is tapped.
     */
    private void onFineClick(Infraccion fine, View view) {
        listener.onFineSelected(fine);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // A null convertView means no recycled row is available. The layout is then inflated, and
        // all its views are looked up once and cached in a new holder set as the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_sancion, parent, false);
            holder = new ViewHolder();

            holder.plateContainer = convertView.findViewById(R.id.sancion_matricula_container);
            holder.emissionDateContainer = convertView.findViewById(R.id.sancion_fecha_container);
            holder.noBulletinContainer = convertView.findViewById(R.id.sancion_boletin_container);
            holder.bulletinContainer = convertView.findViewById(R.id.sancion_boletin_view_container);
            holder.cancellationDeadlineContainer = convertView.findViewById(R.id.sancion_fecha_anulacion_container);
            holder.paymentDateContainer = convertView.findViewById(R.id.sancion_fecha_pago_container);
            holder.descriptionContainer = convertView.findViewById(R.id.sancion_descripcion_container);
            holder.plate = convertView.findViewById(R.id.sancion_matricula);
            holder.emissionDate = convertView.findViewById(R.id.sancion_fecha);
            holder.infractionCode = convertView.findViewById(R.id.lugar);
            holder.bulletin = convertView.findViewById(R.id.numero_boletin);
            holder.cancellationDeadline = convertView.findViewById(R.id.fecha_anulacion_maxima);
            holder.paymentDate = convertView.findViewById(R.id.fecha_anulacion);
            holder.description = convertView.findViewById(R.id.descripcion);
            holder.amount = convertView.findViewById(R.id.precio);
            holder.status = convertView.findViewById(R.id.sancion_laInfoLatetaErrodePago);
              convertView.setTag(holder);
        } else {
            // we've just avoided calling findViewById() on resource every time
            // just use the viewHolder
            holder = (ViewHolder) convertView.getTag();
        }
        // From here on every field is written for the current fine, because a recycled row still
        // shows the previous fine's values.
        final Infraccion fine = (Infraccion) getItem(position);
        holder.plate.setText(fine.getMatriculaCoche());
        holder.emissionDate.setText(fine.getEmissionDateTimeFormatted(dateFormat));
        holder.infractionCode.setText(fine.getInfractionCode());
        holder.bulletin.setText(fine.getBoletin());
        holder.cancellationDeadline.setText(fine.getFechaMaximaAnulacionFormatted(dateFormat));
        holder.paymentDate.setText(fine.getFechaPagoFormatted(dateFormat));
        holder.description.setText(fine.getDescripcion());
        // Uses the device locale for the decimal separator, with two decimals. 12.5 prints as
        // "12.50 €" in an English locale and "12,50 €" in a Spanish one.
        holder.amount.setText(String.format(Locale.getDefault(), "%.2f \u20AC", fine.getCantidad()));
        // The status supplies both a string resource for the label and a background resource, so
        // the badge text and colour always change together.
        holder.status.setText(fine.getEstado().getNombreResId());
        holder.status.setBackgroundResource(fine.getEstado().getBackgroundResId());
        // Each optional section shows only when its formatted value is non-empty, and
        // TextUtils.isEmpty counts null as empty. Both outcomes are set, so a recycled row cannot
        // keep a stale visibility.
        holder.emissionDateContainer.setVisibility(TextUtils.isEmpty(fine.getEmissionDateTimeFormatted(dateFormat)) ? View.GONE : View.VISIBLE);
        // The two bulletin containers exclude each other. With no bulletin only the placeholder
        // container shows; with one, only the container holding the number shows.
        holder.noBulletinContainer.setVisibility(TextUtils.isEmpty(fine.getBoletin()) ? View.VISIBLE : View.GONE);
        holder.bulletinContainer.setVisibility(TextUtils.isEmpty(fine.getBoletin()) ? View.GONE : View.VISIBLE);
        holder.cancellationDeadlineContainer.setVisibility(TextUtils.isEmpty(fine.getFechaMaximaAnulacionFormatted(dateFormat)) ? View.GONE : View.VISIBLE);
        holder.paymentDateContainer.setVisibility(TextUtils.isEmpty(fine.getFechaPagoFormatted(dateFormat)) ? View.GONE : View.VISIBLE);
        holder.descriptionContainer.setVisibility(TextUtils.isEmpty(fine.getDescripcion()) ? View.GONE : View.VISIBLE);
        // The listener is replaced on every bind, so a recycled row reports the fine it now shows.
        convertView.setOnClickListener((v) -> onFineClick(fine, v));

        return convertView;
    }

    /**
     * Holds the section containers whose visibility getView toggles and the text views it fills.
     * One instance lives in the tag of each inflated row.
     */
    static class ViewHolder {
        ViewGroup plateContainer;
        ViewGroup emissionDateContainer;
        ViewGroup noBulletinContainer;
        ViewGroup bulletinContainer;
        ViewGroup cancellationDeadlineContainer;
        ViewGroup paymentDateContainer;
        ViewGroup descriptionContainer;

        TextView plate;
        TextView emissionDate;
        TextView infractionCode;
        TextView bulletin;
        TextView cancellationDeadline;
        TextView paymentDate;
        TextView description;
        TextView amount;
        TextView status;

        }

    /**
     * Callback that receives the Infraccion of the tapped row.
     */
    public interface OnFineClickListener {
        void onFineSelected(Infraccion fine);
    }


    }
