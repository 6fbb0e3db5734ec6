/*
 * Builds one list row per saved credit card, showing its name, an optional gateway name and an
 * expiry label, with a delete button whose presses go to one listener shared by every instance of
 * the adapter. getView reads deleteMode and each card's clicked flag on every call, so callers
 * change those and then ask the list to redraw. The position sent to the listener is the row index
 * in the items list.
 */
package adapters;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import listeners.ItemClickListener;

import com.fennebex.oracarapp.R;
import com.fennebex.oracarapp.util.Typefaces;
import com.fennebex.utilidadesandroidwear.objetos.TarjetaDeCredito;

import java.util.ArrayList;

public class CreditCardAdapter extends ArrayAdapter {

    private ArrayList<TarjetaDeCredito> items;

    /**
     * Static, so setClickListener replaces the listener for all adapters of this class at once;
     * while it is null, delete presses are ignored.
     */
    private static ItemClickListener clickListener = null;

    /**
     * When true, rows show the delete button and the check view; it is read only inside getView,
     * so it affects only rows drawn afterwards.
     */
    public boolean deleteMode = false;
    public int selectedPosition = -1;


    public CreditCardAdapter( Context context, int viewResourceId, ArrayList<TarjetaDeCredito> items ) {
        super( context, viewResourceId, items );
        this.items = items;
    }

    private void dispatchClick(final int position, final View vista ) {
        if( clickListener != null ) {

            // Forzar que el click se dispare en el UI Thread:
            Handler handler = new Handler(getContext().getMainLooper());
            // The listener gets only the row position, not the view, and runs later on the main
            // looper after the current touch handling returns.
            handler.post( ( () -> clickListener.onItemClick( position ) ) );
        }
    }

    public static void setClickListener( ItemClickListener theClickListener ) {
        clickListener = theClickListener;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public View getView( final int position, View convertView, ViewGroup parent ) {
        View vistaMetodoPago;
        View btnDelete = null;

        TarjetaDeCredito tarjeta = items.get( position );

        LayoutInflater inflater = ( LayoutInflater ) getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		// A new row is inflated on every call and convertView is never reused, so each row is
		// rebuilt from its card alone.
		vistaMetodoPago = inflater.inflate( R.layout.payment_method_tarjeta_item, parent, false );

		TextView nTarjetaTV = vistaMetodoPago.findViewById( R.id.ntarjeta_text );
		nTarjetaTV.setTypeface( Typefaces.getBolTypeface() );
		nTarjetaTV.setText( tarjeta.getNombreTarjeta() );

		TextView nombrePasarela = vistaMetodoPago.findViewById( R.id.nombre_pasarela_text );
        TextView fechaCaducidad = vistaMetodoPago.findViewById( R.id.fecha_caducidad_textview );

        // An empty gateway name uses GONE, so the label takes no space in the row.
        if( tarjeta.getNombreTpv().length() > 0 ) {
            nombrePasarela.setText( tarjeta.getNombreTpv() );
            nombrePasarela.setVisibility( View.VISIBLE );
		} else {
            nombrePasarela.setVisibility( View.GONE );
        }

        nombrePasarela.setTypeface( Typefaces.getBolTypeface() );

        btnDelete = vistaMetodoPago.findViewById( R.id.btn_delete_card );
        btnDelete.setOnClickListener( ( v ) -> {
            dispatchClick( position, v );
        } );

        // Outside delete mode the delete button is GONE while the check stays INVISIBLE, keeping
        // its space so the row layout does not shift when the mode changes.
        if( !deleteMode ) {
            btnDelete.setVisibility( View.GONE );
            vistaMetodoPago.findViewById( R.id.check ).setVisibility( View.INVISIBLE );
        } else {
            btnDelete.setVisibility( View.VISIBLE );

            View checkbox = vistaMetodoPago.findViewById( R.id.check );
            checkbox.setVisibility( View.VISIBLE );
        }
        
        View rawDivider = vistaMetodoPago.findViewById( R.id.divider_payment );
        // The last row hides its divider, so a list of three cards shows dividers under rows 0 and
        // 1 only.
        if( position == items.size() - 1 ) {
            rawDivider.setVisibility( View.GONE );
        } else {
            rawDivider.setVisibility( View.VISIBLE );
        }

        // A clicked card gets the accent background with text in colorW; otherwise the background
        // is colorW, the card name colorPrimaryDark and the gateway name red.
        if( tarjeta.isClickado() ) {
            vistaMetodoPago.findViewById( R.id.metodo_pago_background ).setBackgroundResource( R.color.accent );
            nombrePasarela.setTextColor( getContext().getResources().getColor( R.color.colorW ) );
            nTarjetaTV.setTextColor( getContext().getResources().getColor( R.color.colorW ) );
        } else {
            vistaMetodoPago.findViewById( R.id.metodo_pago_background ).setBackgroundResource( R.color.colorW );
            nTarjetaTV.setTextColor( getContext().getResources().getColor( R.color.colorPrimaryDark ) );
            nombrePasarela.setTextColor( getContext().getResources().getColor( R.color.red ) );
        }

        fechaCaducidad.setVisibility( tarjeta.isCaducada() ? View.VISIBLE : View.GONE );

        // return the completed view to render on screen
        return vistaMetodoPago;
    }
}
