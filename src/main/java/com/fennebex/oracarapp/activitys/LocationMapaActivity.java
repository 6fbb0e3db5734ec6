package com.fennebex.oracarapp.activitys;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.fennebex.oracarapp.R;
import com.fennebex.oracarapp.objetos.Respuesta;
import com.fennebex.oracarapp.util.PermissionHtmlHelper;
import com.fennebex.oracarapp.util.LoadingDialog;
import com.fennebex.oracarapp.util.Typefaces;
import com.fennebex.oracarapp.util.AppHelper;
import com.fennebex.utilidadesandroidwear.objetos.Localidad;
import com.fennebex.utilidadesandroidwear.objetos.Zona;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import api.ApiCallback;
import api.ApiClient;

/**
 * Muestra las zonas de aparcamiento dentro de un mapa (Google Maps).
 * Se muestran los polígonos de las zonas y la ubicación del aparcamiento.
 * Permite volver a ajustar la vista a todas las zonas y al marcador.
 */
public class LocationMapaActivity extends AppCompatActivity {

    /**
     * EXTRA_LOCALIDAD is required, because onResume and the zone download both read it
     * unconditionally.
     */
    public static String EXTRA_ZONA = "zona";           // URL de la imagen de la zona
    public static String EXTRA_LOCALIDAD = "localidad"; // Localidad seleccionada
    public static String EXTRA_LATITUD = "latitud";     // Latitud de la ubicación del aparcamiento
    public static String EXTRA_LONGITUD = "longitud";   // Longitud de la ubicación del aparcamiento

    private GoogleMap mapa; // Objeto principal del mapa

    // Vistas de la interfaz
    Toolbar toolbar;
    TextView titulo;
    TextView nombreLocalidad;
    MapView mapView;
    ImageView imagenZona;
    ImageView botonCentrar;

    LatLngBounds.Builder limitesBuilder; // Para calcular los límites del mapa y centrarlo

    // Coordenadas límite de las zonas
    double latitudMinima = 0.0;
    double latitudMaxima = Double.MAX_VALUE;
    double longitudMinima = 0.0;
    double longitudMaxima = Double.MAX_VALUE;

    private boolean permisosConcedidos = true; // Control de permisos de ubicación

    /**
     * Descarga las zonas de aparcamiento desde el servidor según la localidad seleccionada.
     */
    private void cargarZonasDesdeApi() {
        //Carga logo zona.
        Picasso.get()
            .load(getIntent().getStringExtra(EXTRA_ZONA))
            .into(imagenZona);

        // Shown before the request and not cancelable, unlike the list screen's dialog.
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.setCancelable(false);
        dialog.setTitle(R.string.error);
        dialog.setMessage(getString(R.string.download_zones));
        dialog.show();

        // The locality comes from the intent extra, not from the app's stored locality.
        ApiClient.getService(this)
            .descargarZonas(
                ((Localidad) getIntent().getSerializableExtra(EXTRA_LOCALIDAD)).getIdProvincia(),
                ((Localidad) getIntent().getSerializableExtra(EXTRA_LOCALIDAD)).getId())
            .enqueue(new ApiCallback(dialog, res -> onZonasDescargadas((Respuesta) res)));
    }

    /**
     * Configura listeners de botones y acciones.
     */
    private void configurarListeners() {
        botonCentrar.setOnClickListener(v -> onCentrarClick(v));
    }

    /**
     * Inicializa las referencias a las vistas y el componente MapView.
     */
    private void inicializarVistas(Bundle savedInstanceState) {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        titulo = findViewById(R.id.textSubtitulo);
        nombreLocalidad = findViewById(R.id.textLocalidad);

        mapView = findViewById(R.id.mapView);
        // MapView needs the activity lifecycle forwarded to it. It is created here, and resumed in
        // onResume before any map is requested.
        mapView.onCreate(savedInstanceState);

        imagenZona = findViewById(R.id.imagenZona);
        botonCentrar = findViewById(R.id.botonCentrar);
    }

    /**
     * Método llamado cuando el mapa ya está listo para usarse.
     * Aquí se activan los controles de ubicación y se dibujan las zonas.
     */
    private void onMapListo(GoogleMap mapa) {
        this.mapa = mapa;

        // Without fine or coarse location permission, the map is neither drawn nor given the
        // location layer. setMyLocationEnabled throws SecurityException unless one of them is
        // granted.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        this.mapa.setMyLocationEnabled(true);
        dibujarZonas();
    }

    /**
     * Callback ejecutado cuando se descargan las zonas desde el servidor.
     * Dibuja los polígonos y posiciona el marcador del aparcamiento.
     */
    private void onZonasDescargadas(Respuesta res) {
        // A new builder per download, so bounds never mix in an older response. dibujarZonas adds
        // every vertex and the marker.
        limitesBuilder = new LatLngBounds.Builder();

        if (res.getResultCode() == 0) {
            // Also replaces the list shared with ListadoZonasActivity.
            ListadoZonasActivity.zonas = new ArrayList<Zona>(res.getResultValues());

            // Si el mapa ya está cargado, se refresca la vista
            if(this.mapa != null) {
                mapa.clear(); // Limpia el mapa antes de volver a pintar
                dibujarZonas();
            }

            // Inicializa el mapa cuando esté listo
            mapView.getMapAsync(googleMap -> onMapListo(googleMap));
        }
    }

    /**
     * Acción al pulsar el botón de centrar, vuelve a dibujar las zonas y ajusta la cámara.
     */
    private void onCentrarClick(View v) {
        // The map is set only once the zones are downloaded and it is ready; until then there is
        // nothing to draw.
        if (mapa != null) dibujarZonas();
    }

    /**
     * Dibuja los polígonos de todas las zonas y el marcador del aparcamiento.
     */
    private void dibujarZonas() {
        // Clearing first keeps repeated draws, such as pressing centre, from stacking polygons and
        // markers.
        mapa.clear();

        // Recorre todas las zonas y dibuja sus polígonos
        for (int i = 0; i < ListadoZonasActivity.zonas.size(); i++) {
            for (int j = 0; j < ListadoZonasActivity.zonas.get(i).getListaPoligonos().size(); j++) {
                ArrayList<LatLng> coords = new ArrayList<LatLng>();

                for (int k = 0; k < ListadoZonasActivity.zonas.get(i).getListaPoligonos().get(j).getCoordenadas().size(); k++) {
                    coords.add(new LatLng(
                            ListadoZonasActivity.zonas.get(i).getListaPoligonos().get(j).getCoordenadas().get(k).getLatitud(),
                            ListadoZonasActivity.zonas.get(i).getListaPoligonos().get(j).getCoordenadas().get(k).getLongitud()
                    ));

                    limitesBuilder.include(new LatLng(
                            ListadoZonasActivity.zonas.get(i).getListaPoligonos().get(j).getCoordenadas().get(k).getLatitud(),
                            ListadoZonasActivity.zonas.get(i).getListaPoligonos().get(j).getCoordenadas().get(k).getLongitud()
                    ));

                    // Actualiza las coordenadas límite
                    latitudMinima = ListadoZonasActivity.zonas.get(i).getListaPoligonos().get(j).getCoordenadas().get(k).getLatitud() < latitudMinima ?
                            ListadoZonasActivity.zonas.get(i).getListaPoligonos().get(j).getCoordenadas().get(k).getLatitud() : latitudMinima;
                    latitudMaxima = ListadoZonasActivity.zonas.get(i).getListaPoligonos().get(j).getCoordenadas().get(k).getLatitud() > latitudMaxima ?
                            ListadoZonasActivity.zonas.get(i).getListaPoligonos().get(j).getCoordenadas().get(k).getLatitud() : latitudMaxima;

                    longitudMinima = ListadoZonasActivity.zonas.get(i).getListaPoligonos().get(j).getCoordenadas().get(k).getLongitud() < longitudMinima ?
                            ListadoZonasActivity.zonas.get(i).getListaPoligonos().get(j).getCoordenadas().get(k).getLongitud() : longitudMinima;
                    longitudMaxima = ListadoZonasActivity.zonas.get(i).getListaPoligonos().get(j).getCoordenadas().get(k).getLongitud() > longitudMaxima ?
                            ListadoZonasActivity.zonas.get(i).getListaPoligonos().get(j).getCoordenadas().get(k).getLongitud() : longitudMaxima;
                }

                // Crea el polígono y lo agrega al mapa
                PolygonOptions poly = new PolygonOptions()
                    .strokeColor(Color.parseColor(ListadoZonasActivity.zonas.get(i).getColor()))
                    .fillColor(Color.parseColor(ListadoZonasActivity.zonas.get(i).getColor().replace("#", "#4D")))
                    .strokeWidth(5f)
                    .addAll(coords);
                // The fill above expects getColor in the form "#RRGGBB" and inserts alpha 4D after
                // the hash. For example, "#FF0000" becomes "#4DFF0000", and 0x4D is 77 of 255,
                // about 30% opacity. Any other form makes parseColor throw
                // IllegalArgumentException.
                mapa.addPolygon(poly);
            }
        }

        // Escala el icono del aparcamiento para que sea visible
        int tam = Math.round(getResources().getDimension(R.dimen.size_image_map));

        Bitmap img = BitmapFactory.decodeResource(getResources(), R.drawable.ic_location_point);
        int alto = tam, ancho = tam;

        // Fits the longer side to tam and keeps the aspect ratio using integer division. For
        // example, tam 48 and a 100 wide by 200 high image give 24 by 48.
        if (img.getHeight() > img.getWidth())
            ancho = tam * img.getWidth() / img.getHeight();
        else if (img.getHeight() < img.getWidth())
            alto = tam * img.getHeight() / img.getWidth();

        // Resize del icono
        img = Bitmap.createScaledBitmap(img, ancho, alto, false);
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(img);

        // Crea el marcador del aparcamiento
        LatLng marca = new LatLng(getIntent().getDoubleExtra(EXTRA_LATITUD, 0), getIntent().getDoubleExtra(EXTRA_LONGITUD, 0));

        // Missing latitude or longitude extras default to 0.
        mapa.addMarker(new MarkerOptions()
            .title(getString(R.string.your_parking_here))
            .position(marca)
            .icon(bitmapDescriptor));

        // Incluye el marcador dentro del rango visible
        limitesBuilder.include(marca);

        // Centra la cámara para mostrar todas las zonas y el marcador
        // The marker is always included, so build() always has at least one point and does not
        // throw. The padding is 25 dp converted to pixels.
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(limitesBuilder.build(), (int) AppHelper.dpToPx(25, this));
        mapa.animateCamera(cu);
    }

    /**
     * Aplica las fuentes personalizadas
     */
    private void aplicarFuentes() {
        titulo.setTypeface(Typefaces.getNormalTypeface());
        nombreLocalidad.setTypeface(Typefaces.getBolTypeface());
        titulo.setTypeface(Typefaces.getNormalTypeface());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_map_aparcamiento);

        AppHelper.requireLogin(this);
        inicializarVistas(savedInstanceState);
        aplicarFuentes();
        configurarListeners();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result does nothing. Any single denial closes the screen, and the flag stops
        // onResume from asking again.
        if (grantResults.length > 0) {
            for (int i = 0; i < grantResults.length; i++)
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    permisosConcedidos = false;
                    onBackPressed();
                    return;
                }
            cargarZonasDesdeApi();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        nombreLocalidad.setText(((Localidad) getIntent().getSerializableExtra(EXTRA_LOCALIDAD)).getNombre());
        if(permisosConcedidos) {
            // When this returns false, the download is left to onRequestPermissionsResult.
            if(PermissionHtmlHelper.checkOrRequestLocation(this))
                cargarZonasDesdeApi();
        }
    }

    @Override
    protected void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }
}
