/*
 * Lists each Vehiculo with its model, plate and type icon, plus delete and edit buttons. Delete
 * taps are posted to the main thread with the row position and go to one static
 * OnVehicleDeleteListener, shared by every instance and set with setListener. Edit taps start
 * NuevoVehiculoActivity with the vehicle's data as extras. A new row is inflated per call, and the
 * divider is hidden on the last row.
 */
package adapters;

import listeners.OnVehicleDeleteListener;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennebex.oracarapp.R;
import com.fennebex.oracarapp.activitys.NuevoVehiculoActivity;
import com.fennebex.oracarapp.util.Typefaces;
import com.fennebex.utilidadesandroidwear.objetos.TipoVehiculo;
import com.fennebex.utilidadesandroidwear.objetos.Vehiculo;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class VehicleAdapter extends ArrayAdapter {

    /**
     * Static, so the latest setListener call applies to every VehicleAdapter; while it is null,
     * delete taps do nothing.
     */
    private static OnVehicleDeleteListener listener;
    private ArrayList vehicles;

    public VehicleAdapter(Context context, int resource, ArrayList objects) {
        super(context, resource, objects);
        vehicles = objects;
    }

    /**
     * position is the one captured when the row was bound; the listener has to map it back to the
     * list itself.
     */
    private void onDeleteClick(int position, View view) {
        if (listener != null) {
            // Notificamos al listener en el hilo principal
            new Handler(getContext().getMainLooper()).post(() -> listener.onVehicleDelete(position));
        }
    }

    /**
     * The type id is added only when the vehicle has a type, so that extra can be absent in the
     * started activity.
     */
    private void openEditVehicle(Vehiculo vehicle, View view) {
        Intent intent = new Intent(getContext(), NuevoVehiculoActivity.class);
        intent.putExtra(NuevoVehiculoActivity.EXTRA_VEHICLE_ID, vehicle.getId());
        intent.putExtra(NuevoVehiculoActivity.EXTRA_PLATE, vehicle.getMatricula());
        intent.putExtra(NuevoVehiculoActivity.EXTRA_MODEL, vehicle.getModelo());
        TipoVehiculo type = vehicle.getTipo();
        if (type != null)
            intent.putExtra(NuevoVehiculoActivity.EXTRA_VEHICLE_TYPE, type.getId());
        getContext().startActivity(intent);
    }

    public static void setListener(OnVehicleDeleteListener listener) {
        VehicleAdapter.listener = listener;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reads from the constructor's list directly, the same list the superclass holds.
        Vehiculo vehicle = (Vehiculo) vehicles.get(position);
        LayoutInflater inflater = (LayoutInflater)
                getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rowView = inflater.inflate(R.layout.row_vehiculo, parent, false);

        TextView model = rowView.findViewById(R.id.modelo);
        model.setText(vehicle.getModelo());
        // Apply main font
        model.setTypeface(Typefaces.getNormalTypeface());

        TextView plate = rowView.findViewById(R.id.matricula);
        plate.setText(vehicle.getMatricula());
        //apply main font
        plate.setTypeface(Typefaces.getNormalTypeface());

        // Both lambdas capture this row's position and vehicle at bind time.
        rowView.findViewById(R.id.vehicle_delete).setOnClickListener(v -> onDeleteClick(position, v));
        rowView.findViewById(R.id.vehicle_edit).setOnClickListener(v -> openEditVehicle(vehicle, v));

        View linea = rowView.findViewById(R.id.linea);

        if (position == vehicles.size() - 1)
            linea.setVisibility(View.GONE);
        else
            linea.setVisibility(View.VISIBLE);

        ImageView iconoImageView = rowView.findViewById(R.id.iconoimageView);

        // The icon is loaded only when the vehicle has a type that gives a URL; otherwise the
        // ImageView keeps what the layout sets. fit and centerCrop scale the image to the view,
        // and a failed load shows the car placeholder drawable.
        String url = vehicle.getTipo() != null ? vehicle.getTipo().getIconoUrl() : null;

        if (url != null)
            Picasso.get()
                    .load(url)
                    .fit()
                    .centerCrop()
                    .error(R.drawable.ic_cotxe_placeholder)
                    .into(iconoImageView);

        return rowView;
    }
}
