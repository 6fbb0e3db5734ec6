/*
 * Pages through a list of operations, one view per operation, showing zone image, vehicle model,
 * plate, amount, start and end times and a live countdown to the end time. The constructor copies
 * the given list and creates one countdown timer per operation id. Each page built by
 * instantiateItem attaches its text view to that operation's timer, and when any timer finishes,
 * the caller's onChange callback runs. removeById stops an operation's timer and removes it; every
 * page is then rebuilt because getItemPosition reports POSITION_NONE. cancelCountdowns stops all
 * timers at once.
 */
package adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fennebex.oracarapp.R;
import com.fennebex.oracarapp.activitys.LocationMapaActivity;
import com.fennebex.oracarapp.app.OracarAndroid;
import com.fennebex.oracarapp.util.AppHelper;
import com.fennebex.oracarapp.util.BoundsChangeListener;
import com.fennebex.oracarapp.util.CountdownTimer;
import com.fennebex.oracarapp.util.Typefaces;
import com.fennebex.utilidadesandroidwear.objetos.Localidad;
import com.fennebex.utilidadesandroidwear.objetos.Operacion;
import com.squareup.picasso.Picasso;

import config.DateFormats;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import java8.util.stream.StreamSupport;

import kotlin.Unit;

import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class OperacionPagerAdapter extends PagerAdapter {

    // Activity
    private Activity activity;

    /**
     * Lista de Operaciones del Pager View.
     */
    private ArrayList<Operacion> operations;

    /**
     * Read once when the adapter is created, so the label stays in the language active at that
     * moment.
     */
    private String todayLabel = OracarAndroid.getApplication().getString(R.string.today).toUpperCase();
    private DecimalFormat twoDigitFormat = new DecimalFormat( "00" );
    private DateTimeFormatter dateTimeFormat = DateTimeFormat.forPattern("dd/MM/yyyy - HH:mm");
    private DateTimeFormatter timeFormat = DateTimeFormat.forPattern("HH:mm");
    /**
     * Colors for the countdown text: red when less than ten minutes remain, green otherwise.
     */
    private int redColor = Color.parseColor( "#F44235" );
    private int greenColor = Color.parseColor( "#4BAF4F" );

    /**
     * Keyed by operation id and filled only in the constructor, so only operations present then
     * get a timer.
     */
    private Map<Long, CountdownTimer> countdowns = new HashMap<>();
    private boolean dirty = false;

    int selectedIndex = 0;

    private Runnable onChange;

    /**
     * The items list is copied, so later changes to the caller's list do not change the pages;
     * onChange runs whenever any operation's countdown finishes.
     */
    public OperacionPagerAdapter( Activity activity, int selectedIndex, List<Operacion> items, Runnable onChange ) {
        this.selectedIndex = selectedIndex;

        this.activity = activity;
        this.operations = new ArrayList<>( items );
        this.onChange = onChange;

        // Recrear countdowns:
        resetCountdowns( items );
    }


    /**
     * Returns null for a position outside 0 to size-1 instead of throwing.
     */
    public Operacion getOperacion( int position ) {
        if( position >= 0 && position < operations.size() ) {
            return operations.get( position );
        }
        return null;
    }

    @Override
    public boolean isViewFromObject( View view, Object object ) {
        // instantiateItem returns the inflated layout itself as the page key, so an identity
        // comparison is enough.
        return view == object;
    }

    @Override
    public int getCount() {
        return operations.size();
    }

    /**
     * Every page is built again after a change, so a removed operation's page goes with it.
     */
    @Override
    public int getItemPosition( Object object ) {
        return POSITION_NONE;
    }


    private void openLocationMap( Operacion op, View view ) {

        // Latitude and longitude both exactly 0 mark an operation with no recorded position; it
        // shows an alert instead of opening the map.
        if( op.getLatitud() == 0 && op.getLongitud() == 0 ) {
            AlertDialog.Builder builderAux = new AlertDialog.Builder( activity )
                    .setCancelable(true )
                    .setTitle( R.string.dialog_title_alert )
                    .setMessage( R.string.error_marcado_no_disponible );

            builderAux.setPositiveButton( R.string.accept, ( DialogInterface dialog, int which ) -> dialog.dismiss());
            builderAux.show();

            return;
        }

        ArrayList<Localidad> savedLocalities = AppHelper.getSavedLocalities(activity);

        Localidad localidad = null;
        // Buscar la localidad de la operación entre las localidades guardadas.
        for( Localidad item : savedLocalities ) {
            // If no saved locality matches the operation's locality id, localidad stays null and
            // the map still opens with a null locality extra.
            if( item.getId() == op.getIdLocalidad() ) {
                localidad = item;
                break;
            }
        }


        Intent mapIntent = new Intent( activity, LocationMapaActivity.class );
        mapIntent.putExtra( LocationMapaActivity.EXTRA_ZONA, op.getIconoZona() );
        mapIntent.putExtra( LocationMapaActivity.EXTRA_LOCALIDAD, localidad );
        mapIntent.putExtra(LocationMapaActivity.EXTRA_LATITUD, op.getLatitud() );
        mapIntent.putExtra( LocationMapaActivity.EXTRA_LONGITUD, op.getLongitud() );
        activity.startActivity( mapIntent );
    }



    @Override
    public Object instantiateItem( View collection, int position ) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService( Context.LAYOUT_INFLATER_SERVICE );

        // Inflated without a parent and then added to the pager by hand below.
        View layout = inflater.inflate( R.layout.operacion_item_2, null );

        TextView tiempoLabel = layout.findViewById( R.id.tiempo_label );
        TextView tiempoByMinutos = layout.findViewById( R.id.tiempo_minutos );
        TextView lugarAparcamiento = layout.findViewById( R.id.lugar_aparcamiento_text );
        TextView fechaInicio = layout.findViewById( R.id.fechahora_inicio_text );
        TextView fechaInicioLabel = layout.findViewById( R.id.fechahora_inicio_label );
        TextView fechaFin = layout.findViewById( R.id.fechahora_fin_text );
        ImageView zonaImagen = layout.findViewById( R.id.imagen_zona );
        TextView modeloCoche = layout.findViewById( R.id.modelo_coche_text );
        TextView matricula = layout.findViewById( R.id.matricula_text );
        TextView importeText = layout.findViewById( R.id.importe_text );
        TextView importeLabel = layout.findViewById( R.id.importe_label );
        ImageView detalles = layout.findViewById( R.id.detalles );

        tiempoLabel.setTypeface( Typefaces.getBolTypeface() );
        tiempoByMinutos.setTypeface( Typefaces.getBolTypeface() );
        lugarAparcamiento.setTypeface( Typefaces.getBolTypeface() );
        fechaInicio.setTypeface( Typefaces.getBolTypeface() );
        fechaInicioLabel.setTypeface( Typefaces.getBolTypeface() );
        fechaFin.setTypeface( Typefaces.getBolTypeface() );
        modeloCoche.setTypeface( Typefaces.getBolTypeface() );
        matricula.setTypeface( Typefaces.getBolTypeface() );
        importeText.setTypeface( Typefaces.getBolTypeface() );
        importeLabel.setTypeface( Typefaces.getBolTypeface() );

        // Picasso loads the zone image asynchronously into the image view.
        Picasso.get().load( operations.get( position ).getZona().getImagen() ).into( zonaImagen );
        modeloCoche.setText( operations.get( position ).getModeloVehiculo() );
        matricula.setText( operations.get( position ).getMatricula() );
        // Formats with two decimals, then turns every dot into a comma, so 2.5 becomes "2,50 €"
        // whatever separator the default locale uses. The width of 3 never pads, since two
        // decimals already give at least four characters.
        importeText.setText( String.format( Locale.getDefault(), "%3.2f €", operations.get( position ).getImporte() ).replace( ".", "," ) );

        Operacion operacion = operations.get( position );

        // Captures this page's operation in a local, so the map opens for it even if the list
        // later changes.
        detalles.setOnClickListener( ( View v ) -> openLocationMap( operacion, v ) );

        // Actualizar UI de hora:
        ( ( ViewPager ) collection ).addView( layout, 0 );

        // Both dates are parsed with the shared DateFormats pattern; a string that does not match
        // makes Joda throw an IllegalArgumentException.
        LocalDateTime inicio = DateFormats.getDateTimeFormat().parseLocalDateTime( operacion.getFechaIncio() );
        LocalDateTime fin = DateFormats.getDateTimeFormat().parseLocalDateTime( operacion.getFechaFin() );

        fechaInicio.setText( formatDate( inicio ) );
        fechaFin.setText( formatDate( fin ) );

        // Hands the timer a callback bound to this page's text view; an operation without a
        // registered timer leaves the countdown text as inflated.
        bindCountdown( operacion.getId(), ( days, hours, minutes, seconds ) -> updateCountdownText( tiempoByMinutos, days, hours, minutes, seconds ) );

        return layout;
    }

    private void updateCountdownText( TextView tiempoByMinutos, int days, int hours, int minutes, int seconds ) {

        String timeStr;
        // With days left, seconds are dropped and minutes appear only when non-zero: 1 day, 3 h, 0
        // min gives "1d 03h", and 1 day, 3 h, 7 min gives "1d 03h 07m".
        if( days > 0 ) {
            timeStr = days + "d " + twoDigitFormat.format(hours) + "h" + (minutes != 0 ? " " + twoDigitFormat.format(minutes) + "m" : "");
        } else {
            // Without days, hours show only when non-zero, minutes when hours or minutes are
            // non-zero, and seconds always: 2 h 0 min 9 s gives "2h 00m 09s", 0 h 5 min 7 s gives
            // "05m 07s", and 30 s alone gives "30s".
            timeStr = (hours == 0 ? "" : hours + "h ") + ((hours != 0 || minutes != 0) ? twoDigitFormat.format(minutes) + "m " : "") + twoDigitFormat.format(seconds) + "s";
        }
        timeStr = timeStr.trim();

        tiempoByMinutos.setText( timeStr );
        // Red only below ten minutes in total, e.g. 0 d 0 h 9 min, while 0 d 1 h 2 min stays
        // green.
        tiempoByMinutos.setTextColor( days == 0 && hours == 0 && minutes < 10 ? redColor : greenColor );
    }

    @Override
    public void destroyItem(View collection, int position, Object object) {
        ( ( ViewPager ) collection ).removeView( ( View ) object );

    }

    @Override
    public Parcelable saveState() {
        // The pager keeps no saved state of its own.
        return null;
    }

    public Operacion findById( long selectedId ) {
        for( Operacion operacion : operations ) {
            if( operacion.getId() == selectedId ) {
                return operacion;
            }
        }

        return null;
    }

    /**
     * Returns a copy, so callers can change the returned list without affecting the pages.
     */
    public List<Operacion> getOperaciones() {
        if( operations == null ) {
            return new ArrayList<>();
        }
        return  new ArrayList<>( operations );
    }

    /**
     * Boxed so that a missing id can be returned as null instead of an index.
     */
    public Integer indexOfId( long id ) {
        for( int i = 0; i < operations.size(); i++ ) {
            if( operations.get( i ).getId() == id ) {
                return i;
            }
        }

        return null;
    }

    /**
     * Returns quietly when the id has no timer; otherwise the timer's tick goes to the given page
     * callback and its finish to onChange, and the timer is started.
     */
    private void bindCountdown( long operationId, BoundsChangeListener onTick  ) {
        CountdownTimer timer = countdowns.get(operationId);

        if( timer == null ) {
            return;
        }

        timer.setTickListener( onTick );
        timer.setFinishListener( this::notifyChanged );
        timer.start();
    }

    /**
     * Returns Unit.INSTANCE so that the method reference fits the Kotlin function type that
     * setFinishListener takes.
     */
    private Unit notifyChanged() {
        onChange.run();
        return Unit.INSTANCE;
    }

    private void registerCountdown(Operacion op) {
        // Each timer counts down to the operation's end time, parsed with the same format as the
        // page dates.
        countdowns.put(op.getId(), new CountdownTimer( DateFormats.getDateTimeFormat().parseLocalDateTime( op.getFechaFin() ) ) );
    }

    /**
     * Stops every registered timer without removing it from the map.
     */
    public void cancelCountdowns() {
        for( Map.Entry<Long, CountdownTimer> cd : countdowns.entrySet() ) {
            cd.getValue().stop();
        }
    }

    private void resetCountdowns(List<Operacion> items) {
        // Clears the map and registers one timer per item; a duplicate id keeps only the last
        // item's timer.
        countdowns.clear();

        StreamSupport.stream( items ).forEach( this::registerCountdown );
    }

    private String formatDate( LocalDateTime date ) {
        // Dates falling today show the uppercased today label plus HH:mm; any other day shows
        // dd/MM/yyyy - HH:mm.
        if( AppHelper.isToday( date ) ) {
            return todayLabel + " - " + date.toString( timeFormat );
        }

        return date.toString( dateTimeFormat );
    }

    public void removeAt(int index) {
        // Removes only the list entry; notifyDataSetChanged with POSITION_NONE makes the pager
        // rebuild all pages, so later pages shift down by one.
        operations.remove( index );
        notifyDataSetChanged();
    }

    public boolean removeById( long id ) {
        Integer index = null;

        // Finds the first operation with the id, so if ids repeat only that one is removed.
        for( int i = 0; i < operations.size(); i++ ) {
            if( id == operations.get( i ).getId() ) {
                index = i;
                break;
            }
        }

        if( index != null ) {
            // Detener timer:
            CountdownTimer ct = countdowns.get( operations.get( index ).getId() );

            // The timer is stopped before the entry is removed; an operation with no timer is
            // removed all the same.
            if( ct != null ) {
                ct.stop();
            }
            removeAt( index );
        }

        // True only when an operation with the id was found and removed.
        return index != null;
    }
}
