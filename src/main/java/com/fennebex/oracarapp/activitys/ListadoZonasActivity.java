/*
 * Lists the parking zones or the streets of the saved location, depending on that location's
 * selection method, and passes the chosen zone on to ConfiguracionAparcamientoActivity or back to
 * the caller. onCreate reads the selection method once, and onResume downloads the zones each time
 * the screen returns. In street mode a street download is chained after the zones arrive, so a
 * tapped street can be matched to its zone. The downloaded lists live in the static fields zonas
 * and calles, which other activities also read and overwrite, and the search box refilters calles
 * locally without a new request. Intent extras decide whether a selection returns a result and
 * finishes or opens the next screen.
 */
package com.fennebex.oracarapp.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.fennebex.oracarapp.R;
import com.fennebex.oracarapp.objetos.Calle;
import com.fennebex.oracarapp.objetos.Respuesta;
import com.fennebex.oracarapp.util.LoadingDialog;
import com.fennebex.oracarapp.util.Typefaces;
import com.fennebex.oracarapp.util.AppHelper;
import com.fennebex.utilidadesandroidwear.objetos.Localidad;
import com.fennebex.utilidadesandroidwear.objetos.Vehiculo;
import com.fennebex.utilidadesandroidwear.objetos.Zona;

import config.AppSettings;

import java.util.ArrayList;

import adapters.StreetAdapter;
import adapters.ZoneAdapter;

import api.ApiCallback;
import api.ApiClient;

/**
 * Actividad que muestra el listado de zonas de aparcamiento de la localidad configurada.
 * Permite seleccionar una zona o una calle de la lista, o bien buscar una calle.
 */
public class ListadoZonasActivity extends AppCompatActivity {

    // Listas estáticas para compartir datos entre actividades
    public static ArrayList<Zona> zonas = new ArrayList<>();
    /**
     * Filled by cargarCalles, and replaced with a copy when filtrarCalles receives a response; the
     * search watcher filters whatever this list holds at that moment.
     */
    public static ArrayList<Calle> calles = new ArrayList<>();

    // Toolbar principal de la actividad
    Toolbar toolbar;

    // Componentes visuales
    TextView nombreLocalidad;      // Muestra el nombre de la localidad seleccionada
    TextView titulo;
    ListView listView;             // Lista principal con zonas o calles
    TextView subtitulo;            // Descripción debajo del título
    LinearLayout layoutLocalidad;  // Botón para cambiar de localidad
    TextView etiqueta;             // Etiqueta informativa
    ImageView botonBuscar;         // Botón para abrir el campo de búsqueda
    ImageView botonCerrarBusqueda; // Botón para cerrar el campo de búsqueda
    View vistaTitulo;
    EditText campoBusqueda;        // Input de texto para buscar calles

    // Adaptador que muestra las calles
    StreetAdapter adapter;

    /**
     * Set in onCreate from the saved location and read by onResume, onItemSeleccionado and the
     * title helpers; SOLO_MAPA is handled exactly like CALLE throughout.
     */
    private Localidad.MetodoSeleccion metodoSeleccion; // Modo de selección: por zona o por calle

    /**
     * Filtra y muestra las calles según el texto de búsqueda.
     *
     * @param resp     Respuesta con las calles a mostrar (puede ser null).
     * @param zonas    Lista de zonas relacionadas con las calles.
     * @param filtrado Texto de filtrado (puede ser null para mostrar todas).
     */
    private void filtrarCalles(Respuesta resp, ArrayList<Zona> zonas, String filtrado) {

        // A null response comes from the text watcher, so typing filters the last downloaded list
        // instead of fetching again.
        if (resp != null)
            calles = new ArrayList<>(resp.getResultValues());

        ArrayList<Calle> callesFiltradas = new ArrayList<>();

        // Aplica el filtro a las calles
        for(Calle c : calles) {
            // Case-insensitive substring match: the filter "MAY" keeps a street named "Calle
            // Mayor". An empty filter also matches every street, because contains("") is true, so
            // clearing the box shows the full list again.
            if(filtrado == null || c.getNombre().toLowerCase().contains(filtrado.toLowerCase()) )
                callesFiltradas.add(c);
        }

        // The adapter field is replaced on every call; onItemSeleccionado reads
        // adapter.getItem(position), so a tapped position refers to the filtered list, not to
        // calles.
        adapter = new StreetAdapter(ListadoZonasActivity.this, callesFiltradas.size(), callesFiltradas, zonas);
        listView.setAdapter(adapter);
    }

    /**
     * Muestra todas las zonas en la lista (sin filtro).
     */
    private void mostrarZonas(final Respuesta resp) {
        // The adapter is built from the same result values stored here, so a list position equals
        // an index into zonas, which the ZONA branch of onItemSeleccionado relies on.
        zonas = new ArrayList<>(resp.getResultValues());
        ZoneAdapter adapter = new ZoneAdapter(ListadoZonasActivity.this, resp.getResultValues().size(), resp.getResultValues());
        listView.setAdapter(adapter);
    }

    /**
     * Carga las calles desde el servidor y ejecuta el callback si se descargaron correctamente.
     */
    private void cargarCalles(ApiCallback.ResponseListener listener) {
        // The dialog is handed to ApiCallback together with the listener instead of being shown
        // here.
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.setCancelable(true);
        dialog.setTitle(R.string.error);
        dialog.setMessage(getString(R.string.downloading_streets));

        // Streets are requested by the saved location's id. The listener runs only when the result
        // code is 0; on any other code calles keeps its previous content and the list is not
        // refreshed.
        ApiClient.getService(this).callesLocalidad(AppHelper.getSavedLocation(this).getId()).enqueue(new ApiCallback(dialog, new ApiCallback.ResponseListener() {
            @Override
            public void onResponse(Object respuesta) {
                Respuesta respuestaApi = (Respuesta) respuesta;
                if (respuestaApi.getResultCode() == 0) {
                    // Stores the result list itself, without copying; mostrarCalles then copies it
                    // again through filtrarCalles.
                    calles = respuestaApi.getResultValues();
                    if(listener != null) listener.onResponse(respuestaApi);
                }
            }
        }));
    }

    /**
     * Carga las zonas desde el servidor y ejecuta el callback si se descargaron correctamente.
     */
    private void cargarZonas(ApiCallback.ResponseListener listener) {
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.setCancelable(true);
        dialog.setTitle(R.string.error);
        dialog.setMessage(getString(R.string.download_zones));

        // Zones are requested by the saved location's province id and its own id. As with streets,
        // the static list and the callback are updated only on result code 0.
        ApiClient.getService(this).descargarZonas(AppHelper.getSavedLocation(this).getIdProvincia(), AppHelper.getSavedLocation(this).getId()).enqueue(new ApiCallback(dialog, new ApiCallback.ResponseListener() {
            @Override
            public void onResponse(Object respuesta) {
                Respuesta respuestaApi = (Respuesta) respuesta;
                if (respuestaApi.getResultCode() == 0) {
                    zonas = respuestaApi.getResultValues();
                    if(listener != null) listener.onResponse(respuestaApi);
                }
            }
        }));
    }

    /**
     * Configura los listeners para botones, campo de búsqueda y selección de elementos.
     */
    private void configurarListeners() {
        // Item taps are dispatched on metodoSeleccion, so the same listener serves both the zone
        // adapter and the street adapter.
        listView.setOnItemClickListener((parent, view, position, id) -> onItemSeleccionado(parent, view, position, id));
        layoutLocalidad.setOnClickListener(v -> irListadoLocalidades(v));

        botonBuscar.setOnClickListener(v -> mostrarBuscador(v));
        botonCerrarBusqueda.setOnClickListener(v -> ocultarBuscador(v));

        campoBusqueda.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke rebuilds the street adapter from calles, matching streets
                // against the current static zonas.
                filtrarCalles(null, zonas, s.toString());
            }
            @Override public void afterTextChanged(Editable editable) { }
        });

        // Returning true for the search action consumes it; any other action falls through to the
        // default handling.
        campoBusqueda.setOnEditorActionListener((textView, id, keyEvent) -> {
            return onEditorAction(textView, id, keyEvent);
        });
    }

    /**
     * Acción al seleccionar una zona o una calle en el listado.
     */
    private void onItemSeleccionado(AdapterView<?> parent, View v, int position, long id) {
        // metodoSeleccion is already set in onCreate before any list item can be tapped.
        switch (metodoSeleccion) {

            case ZONA:

                // Permite solo si el vehículo está autorizado.
                if (AppHelper.hasNoOperationForVehicleZone((Vehiculo) getIntent().getSerializableExtra(AppSettings.KEY_VEHICLE), zonas.get(position).getId())) {
                    // The static flag on ConfiguracionAparcamientoActivity is cleared before every
                    // authorized selection, whichever of the three exits below is taken.
                    ConfiguracionAparcamientoActivity.importesLoaded = false;
                    // Exits are tried in order: KEY_RETURN_PARKING sends the zone back as the
                    // result and finishes; otherwise KEY_FINES opens the configuration screen with
                    // the fines flag; otherwise it opens the configuration screen plainly. Each
                    // branch returns early so only one runs.
                    if (getIntent().getBooleanExtra(AppSettings.KEY_RETURN_PARKING, false)) {

                        Intent i = new Intent();
                        i.putExtra(AppSettings.KEY_RETURN_PARKING, true);
                        i.putExtra(AppSettings.KEY_VEHICLE, getIntent().getSerializableExtra(AppSettings.KEY_VEHICLE));
                        // Only the return path sets KEY_SEND_FINES, and it always sets it to true.
                        i.putExtra(AppSettings.KEY_SEND_FINES, true);
                        i.putExtra(AppSettings.KEY_ZONE, zonas.get(position));
                        i.putExtra(AppSettings.KEY_ZONE_ID, zonas.get(position).getId());
                        setResult(Activity.RESULT_OK, i);

                        finish();
                        return;
                    }
                    if (getIntent().getBooleanExtra(AppSettings.KEY_FINES, false)) {
                        Intent i = new Intent(this, ConfiguracionAparcamientoActivity.class);
                        i.putExtra(AppSettings.KEY_FINES, true);
                        i.putExtra(AppSettings.KEY_VEHICLE, getIntent().getSerializableExtra(AppSettings.KEY_VEHICLE));
                        i.putExtra(AppSettings.KEY_ZONE, zonas.get(position));
                        i.putExtra(AppSettings.KEY_ZONE_ID, zonas.get(position).getId());
                        // This activity is not finished here, so it stays on the back stack below
                        // the configuration screen.
                        startActivity(i);
                        return;
                    }
                    Intent i = new Intent(this, ConfiguracionAparcamientoActivity.class);
                    i.putExtra(AppSettings.KEY_VEHICLE, getIntent().getSerializableExtra(AppSettings.KEY_VEHICLE));
                    i.putExtra(AppSettings.KEY_ZONE, zonas.get(position));
                    i.putExtra(AppSettings.KEY_ZONE_ID, zonas.get(position).getId());
                    startActivity(i);
                } else {
                    mostrarError(getString(R.string.error_vehicle_not_authorized));
                }
                break;

            case SOLO_MAPA:
            // Street mode: the tapped row is a street from the filtered adapter, and its zone has
            // to be looked up in zonas.
            case CALLE:

                ConfiguracionAparcamientoActivity.importesLoaded = false;
                Zona zona = null;

                // Busca la zona a la que pertenece la calle.
                for(Zona candidata : zonas) {
                    // The first zone whose id equals the street's zone id is taken; for example, a
                    // street with zone id 3 selects the zone whose getId() is 3.
                    if(candidata.getId() == ((Calle) adapter.getItem(position)).getZonaId()) {
                        zona = candidata;
                        break;
                    }
                }

                // Permite solo si el vehículo está autorizado.
                boolean permitido = AppHelper.hasNoOperationForVehicleZone((Vehiculo) getIntent().getSerializableExtra(AppSettings.KEY_VEHICLE), zona.getId());

                if (permitido) {
                    // Same exit order as the ZONA branch; here the return path sends only the
                    // zone, without the street name.
                    if (getIntent().getBooleanExtra(AppSettings.KEY_RETURN_PARKING, false)) {

                        Intent i = new Intent();
                        i.putExtra(AppSettings.KEY_RETURN_PARKING, true);
                        i.putExtra(AppSettings.KEY_VEHICLE, getIntent().getSerializableExtra(AppSettings.KEY_VEHICLE));
                        i.putExtra(AppSettings.KEY_SEND_FINES, true);
                        i.putExtra(AppSettings.KEY_ZONE, zona);
                        i.putExtra(AppSettings.KEY_ZONE_ID, zona.getId());
                        setResult(Activity.RESULT_OK, i);

                        finish();
                        return;
                    }
                    if (getIntent().getBooleanExtra(AppSettings.KEY_FINES, false)) {
                        Intent i = new Intent(this, ConfiguracionAparcamientoActivity.class);
                        i.putExtra(AppSettings.KEY_FINES, true);
                        i.putExtra(AppSettings.KEY_VEHICLE, getIntent().getSerializableExtra(AppSettings.KEY_VEHICLE));
                        i.putExtra(AppSettings.KEY_ZONE, zona);
                        // The street name is passed only when the configuration screen is opened,
                        // in this fines path and in the default path below.
                        i.putExtra(AppSettings.KEY_STREET, ((Calle) adapter.getItem(position)).getNombre());
                        i.putExtra(AppSettings.KEY_ZONE_ID, zona.getId());
                        startActivity(i);
                        return;
                    }
                    Intent i = new Intent(this, ConfiguracionAparcamientoActivity.class);
                    i.putExtra(AppSettings.KEY_VEHICLE, getIntent().getSerializableExtra(AppSettings.KEY_VEHICLE));
                    i.putExtra(AppSettings.KEY_ZONE, zona);
                    i.putExtra(AppSettings.KEY_STREET, ((Calle) adapter.getItem(position)).getNombre());
                    i.putExtra(AppSettings.KEY_ZONE_ID, zona.getId());
                    startActivity(i);
                } else {
                    mostrarError(getString(R.string.error_vehicle_not_authorized));
                }

                break;
        }

    }

    /**
     * Opens the location list flagged as coming from this screen and carrying the vehicle, then
     * finishes, so a new instance reads the newly chosen location's selection method in onCreate.
     */
    private void irListadoLocalidades(View v) {
        Intent i = new Intent(this, ListadoLocalidadesActivity.class);
        i.putExtra(ListadoLocalidadesActivity.FROM_ZONAS_EXTRA, true);
        i.putExtra(AppSettings.KEY_VEHICLE, getIntent().getSerializableExtra(AppSettings.KEY_VEHICLE));
        startActivity(i);
        this.finish();

    }

    /**
     * Search mode swaps the title view for the search field and close button.
     */
    private void mostrarBuscador(View v) {
        // Oculta título, muestra barra de búsqueda y solicita foco
        vistaTitulo.setVisibility(View.GONE);
        botonCerrarBusqueda.setVisibility(View.VISIBLE);
        campoBusqueda.setVisibility(View.VISIBLE);

        // The subtitle only fades to alpha 0 over 200 ms and keeps its visibility; ocultarBuscador
        // fades it back to 1 over 800 ms.
        subtitulo.animate().alpha(0f).setDuration(200).start();

        campoBusqueda.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED opens the soft keyboard for the focused search field right away.
        inputMethodManager.toggleSoftInputFromWindow(campoBusqueda.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Oculta la barra de búsqueda y vuelve a mostrar el título principal.
     */
    private void ocultarBuscador(View v) {
        vistaTitulo.setVisibility(View.VISIBLE);
        botonCerrarBusqueda.setVisibility(View.GONE);
        campoBusqueda.setVisibility(View.GONE);
        subtitulo.setVisibility(View.VISIBLE);

        subtitulo.animate().alpha(1f).setDuration(800).start();

        // Clearing the text fires the text watcher with an empty string, which restores the full
        // street list.
        campoBusqueda.setText("");
        // The keyboard is hidden only if some view still holds focus, since its window token is
        // needed.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Maneja el evento de búsqueda (botón “Search” del teclado).
     */
    private boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
        // Only the keyboard's search action is handled; filtering already happens as the text
        // changes, so this just hides the keyboard.
        if (id == EditorInfo.IME_ACTION_SEARCH) {
            InputMethodManager imm = (InputMethodManager)getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(campoBusqueda.getWindowToken(), 0);
            return true;
        }
        return false;
    }

    /**
     * Muestra en la lista las calles descargadas, sin filtro.
     */
    private void mostrarCalles(Respuesta res) {
        // A null filter keeps every street, and passing the response makes filtrarCalles replace
        // calles with a copy of it.
        filtrarCalles(res, zonas, null);
    }

    /**
     * Callback al descargar las zonas, descarga las calles de la localidad.
     */
    private void onZonasDescargadas(Respuesta res) {
        // Streets are requested only after the zones succeed, so the zone lookup for a tapped
        // street has zones to match.
        cargarCalles(res1 -> mostrarCalles((Respuesta) res1));
    }

    /**
     * Aplica fuentes personalizadas definidas en {@link Typefaces}.
     */
    private void aplicarFuentes() {
        // The location name uses the bold typeface and the other texts use the normal one.
        titulo.setTypeface(Typefaces.getNormalTypeface());
        subtitulo.setTypeface(Typefaces.getNormalTypeface());
        nombreLocalidad.setTypeface(Typefaces.getBolTypeface());
        etiqueta.setTypeface(Typefaces.getNormalTypeface());
    }

    /**
     * Muestra un diálogo de error al usuario.
     */
    private void mostrarError(String mensaje) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        // The dialog cannot be dismissed by tapping outside or pressing back; only the accept
        // button closes it.
        alertDialogBuilder.setCancelable(false).setTitle(getString(R.string.error)).setMessage(mensaje)
                .setPositiveButton(getString(R.string.accept), (dialog, id) -> {
                    dialog.dismiss();
                });

        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();
    }

    /**
     * Actualiza el texto del título según el método de selección actual.
     */
    private void actualizarTitulo(Localidad.MetodoSeleccion metodoSeleccion) {
        // Zone mode uses the zones title, while street and map-only modes share the streets title.
        int textoId = -1;
        switch (metodoSeleccion) {
            case ZONA:
                textoId = R.string.list_select_title_zones;
                break;
            case SOLO_MAPA:
            case CALLE:
                textoId = R.string.list_select_title_streets;
                break;
        }
        titulo.setText(textoId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView adds the content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_listado_zonas);

        // The login check runs before any view is set up or any download starts.
        AppHelper.requireLogin(this);

        inicializarVistas();
        aplicarFuentes();

        configurarListeners();

        // Read once per instance; changing the location finishes this activity, so the mode is
        // never re-read while the activity is alive.
        metodoSeleccion = AppHelper.getSavedLocation(this).getMetodoSeleccion();
        actualizarTextoLista(metodoSeleccion);
        actualizarTitulo(metodoSeleccion);
    }

    /**
     * Inicializa todas las vistas principales de la interfaz.
     */
    private void inicializarVistas() {
        titulo = findViewById(R.id.textTitulo);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        subtitulo = findViewById(R.id.textSubtitulo);
        nombreLocalidad = findViewById(R.id.textLocalidad);
        listView = findViewById(R.id.list);
        layoutLocalidad = findViewById(R.id.botonCambiarLocalidad);
        etiqueta = findViewById(R.id.textEtiquetaLocalidad);
        botonBuscar = findViewById(R.id.botonBuscar);
        campoBusqueda = findViewById(R.id.editText);
        botonCerrarBusqueda = findViewById(R.id.botonCerrarBusqueda);
        vistaTitulo = findViewById(R.id.vistaTitulo);
    }

    /**
     * Muestra el subtítulo de la lista según se pregunte por zona o por calle.
     */
    private void actualizarTextoLista(Localidad.MetodoSeleccion metodoSeleccion) {
        // Mirrors actualizarTitulo: zone mode gets the zones subtitle, and street and map-only
        // modes share the streets one.
        int textoId = -1;
        switch (metodoSeleccion) {
            case ZONA:
                textoId = R.string.list_select_subtitle_zones;
                break;
            case SOLO_MAPA:
            case CALLE:
                textoId = R.string.list_select_subtitle_streets;
                break;
        }
        subtitulo.setText(textoId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so the location name and the lists are refreshed
        // each time.
        nombreLocalidad.setText(AppHelper.getSavedLocation(this).getNombre());

        switch (metodoSeleccion) {
            case ZONA:
                cargarZonas(res -> mostrarZonas((Respuesta) res));

                botonBuscar.setVisibility(View.GONE);

                // The map button and vehicle views appear only in zone mode, while the search
                // button appears only in street and map-only modes.
                findViewById(R.id.button_map).setVisibility(View.VISIBLE);
                findViewById(R.id.vehicle_ic).setVisibility(View.VISIBLE);
                findViewById(R.id.text_vehicles).setVisibility(View.VISIBLE);

                break;
            case SOLO_MAPA:
            case CALLE:
                // Street and map-only modes download zones first and then streets through
                // onZonasDescargadas.
                cargarZonas((res) -> onZonasDescargadas((Respuesta) res));

                botonBuscar.setVisibility(View.VISIBLE);

                findViewById(R.id.button_map).setVisibility(View.GONE);
                findViewById(R.id.vehicle_ic).setVisibility(View.GONE);
                findViewById(R.id.text_vehicles).setVisibility(View.GONE);
                break;
        }
    }
}
