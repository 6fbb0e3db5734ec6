package com.fennebex.oracarapp.activitys;

import static config.AppSettings.KEY_FINES;
import static config.AppSettings.KEY_POLYGON_ID;
import static config.AppSettings.KEY_RETURN_PARKING;
import static config.AppSettings.KEY_SEND_FINES;
import static config.AppSettings.KEY_STREET;
import static config.AppSettings.KEY_VEHICLE;
import static config.AppSettings.KEY_ZONE;
import static config.AppSettings.KEY_ZONE_ID;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.BounceInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.fennebex.oracarapp.R;
import com.fennebex.oracarapp.objetos.Calle;
import com.fennebex.oracarapp.objetos.MyPoligon;
import com.fennebex.oracarapp.objetos.Respuesta;
import com.fennebex.oracarapp.util.Typefaces;
import com.fennebex.oracarapp.util.AppHelper;
import com.fennebex.oracarapp.util.LoadingDialog;
import com.fennebex.oracarapp.util.PermissionHtmlHelper;
import com.fennebex.utilidadesandroidwear.objetos.Coordenada;
import com.fennebex.utilidadesandroidwear.objetos.Localidad;
import com.fennebex.utilidadesandroidwear.objetos.PoligonoZona;
import com.fennebex.utilidadesandroidwear.objetos.Vehiculo;
import com.fennebex.utilidadesandroidwear.objetos.Zona;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import core.CancellableTask;
import core.MapListener;

import api.ApiCallback;
import api.ApiClient;

/**
 * Screen where the user chooses a parking zone by placing the map centre over a zone polygon; it
 * also receives device location updates through MapListener.
 */
public class ZonasMapaActivity extends AppCompatActivity implements MapListener {

  Toolbar toolbar;
  TextView titleText;
  TextView localityText;
  LinearLayout confirmButton;
  TextView confirmText;
  TextView infoText;
  LinearLayout localityButton;
  private View panel;
  private View overlay;
  private View marker;
  TextView streetText;
  TextView hintText;
  LinearLayout listPanel;
  ImageView zoneImage;
  TextView outsideWarning;

  MapView mapView;
  private GoogleMap map;

  /**
   * Holds MyPoligon entries, one per drawn zone polygon, searched in order by updateZoneInfo.
   */
  ArrayList polygons = new ArrayList<>();
  LatLngBounds.Builder boundsBuilder;

  Zona zone;
  private String polygonId;
  private Localidad.MetodoSeleccion selectionMethod;

  private CancellableTask locationHelper;
  private LatLng currentLocation;
  LatLng gpsLocation;
  /**
   * Set on the first user camera move; stops GPS fixes from changing currentLocation.
   */
  private boolean cameraMovedByUser = false;
  /**
   * Allows the zoom to the position only once.
   */
  private boolean fitBoundsPending = true;

  // DIMENSIONES APROXIMADAS DEL MAPA
  double minLat = 0.0;
  /**
   * Widened by buildPolygons and used to decide whether the device's position may replace the
   * camera frame.
   */
  double maxLat = Double.MAX_VALUE;
  double minLng = 0.0;
  double maxLng = Double.MAX_VALUE;

  private boolean locationPermissionPending = true;


  /**
   * The user cannot dismiss the dialog; it is handed to ApiCallback. getSavedLocation must return
   * a locality here, since its province and id select the zones.
   */
  private void loadZones() {
    final LoadingDialog dialog = new LoadingDialog(this);
    dialog.setCancelable(false);
    dialog.setTitle(R.string.app_name);
    dialog.setMessage(getString(R.string.set_zone));
    dialog.show();
    final Localidad savedLocation = AppHelper.getSavedLocation(this);
    ApiClient.getService(this).descargarZonas(savedLocation.getIdProvincia(), savedLocation.getId()).enqueue(new ApiCallback(dialog, result -> onZonesLoaded((Respuesta) result)));
  }


  /**
   * Actualiza el nombre de la zona y el poligono cuando la camara (marcador central)
   * se encuentra sobre dicho poligono
   * @param fitCamera si true ademas de actualizar la zona, se encuadra el mapa para que se puedan ver todos los poligonos
   */
  private void updateZoneInfo(boolean fitCamera) {
    updateOutsideWarning();

    // Calls with fitCamera true come from polygon building and GPS fixes. Once the user has moved
    // the camera they only refresh the outside warning, so GPS no longer overrides the chosen
    // spot.
    if (fitCamera && cameraMovedByUser) return;

    // Without a position there is nothing to test, so all polygons are framed with 25 px padding.
    // boundsBuilder.build() throws IllegalStateException if no coordinate was included.
    if (currentLocation == null) {
      CameraUpdate camera = CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 25);
      try {
        map.animateCamera(camera);
      } catch (Exception ignored) {
      }
      return;
    }

    // Texto que pondremos en el apartado de información y en la
    // dirección seleccionada
    String poligonInfo = "";
    String street = "";
    // Trataremos de obtener el poligono dentro del que estamos
    boolean found = false;
    switch (selectionMethod) {
      case ZONA:
        poligonInfo = "Situese dentro de una zona para continuar.";
        street = "Situese dentro de una zona\no contin\u00fae para elegirla de una lista";
        break;
      case CALLE:
      case SOLO_MAPA:
        poligonInfo = "Situese dentro de una calle que tenga zona para continuar.";
        street = "Situese dentro de una calle que tenga zona\no contin\u00fae para elegirla de una lista";
        break;
    }

    // Buscar el primer poligono que contiene el punto
    for (int p = 0; p < polygons.size(); p++) {
      MyPoligon myPoligon = (MyPoligon) polygons.get(p);
      Polygon polygon = myPoligon.getPoligon();
      ArrayList points = new ArrayList<>(polygon.getPoints());
      if (isPointInPolygon(currentLocation, points)) {
        zone = myPoligon.getZona();
        polygonId = myPoligon.getIdPoligono();
        found = true;
        // In ZONA mode the zone name is the main text and the street becomes the hint; in the
        // street modes the street is the main text.
        if (selectionMethod.equals(Localidad.MetodoSeleccion.ZONA)) street = myPoligon.getZona().getNombre();
        break;
      }
    }

    try {
      if (found) {
        Geocoder geocoder = new Geocoder(this);
        List addresses;
        addresses = geocoder.getFromLocation(currentLocation.latitude, currentLocation.longitude, 1);
        Address address = addresses.isEmpty() ? null : ((Address) addresses.get(0));
        switch (selectionMethod) {
          case ZONA:
            // La calle se muestra como informacion adicional
            poligonInfo = address == null ? "" : address.getThoroughfare();
            break;
          case CALLE:
          case SOLO_MAPA:
            // La calle se muestra como direccion seleccionada
            street = address == null ? "" : address.getThoroughfare();
            poligonInfo = "";
            break;
        }
      } else {
        zone = null;
        polygonId = null;
      }
    } catch (IOException e) {
      e.printStackTrace();
    }

    // Ponemos el texto en interfaz
    streetText.setText(street);

    if (zone == null) {
      Picasso.get().load(R.drawable.ic_answer).into(zoneImage);
      hintText.setVisibility(View.GONE);
      confirmText.setText(R.string.select);
    } else {
      confirmText.setText(R.string.park_here);
      hintText.setVisibility(View.VISIBLE);
      hintText.setText(poligonInfo);
      Picasso.get().load(zone.getImagen()).into(zoneImage);
    }

    // Actualizar la camara a la ultima localización conocida y la ampliación con
    // respecto a los poligonos
    if (fitCamera && fitBoundsPending) {
      // Ampliar la camara
      if (gpsLocation != null && gpsLocation.latitude > minLat && gpsLocation.latitude < maxLat && gpsLocation.longitude > minLng && gpsLocation.longitude < maxLng) {
        boundsBuilder = new LatLngBounds.Builder();
        boundsBuilder.include(gpsLocation);
      }
      fitBoundsPending = false;
      CameraUpdate camera = CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 25);
      try {
        map.animateCamera(camera);
      } catch (Exception ignored) {
      }
    }

  }

  /**
   * Shows the warning when the GPS position in gpsLocation falls outside the bounds read from
   * the map; hidden while there is no fix.
   */
  private void updateOutsideWarning() {
    if (gpsLocation == null) {
      outsideWarning.setVisibility(View.INVISIBLE);
      return;
    }
    LatLngBounds bounds = map.getProjection().getVisibleRegion().latLngBounds;
    outsideWarning.setVisibility(bounds.contains(gpsLocation)
            ? View.INVISIBLE : View.VISIBLE);
  }


  private void setClickListeners() {
    confirmButton.setOnClickListener(this::onConfirmClick);
    localityButton.setOnClickListener(this::onLocalityClick);
    listPanel.setOnClickListener(this::onPanelClick);
  }

  private void bindViews(Bundle savedInstanceState) {
    toolbar = findViewById(R.id.toolbar);
    toolbar.setTitle("");
    setSupportActionBar(toolbar);
    titleText = findViewById(R.id.activityTitle);
    localityText = findViewById(R.id.localityText);
    mapView = findViewById(R.id.mapView);
    mapView.onCreate(savedInstanceState);
    mapView.onResume();
    confirmButton = findViewById(R.id.confirmButton);
    confirmText = findViewById(R.id.confirmText);
    localityButton = findViewById(R.id.localityButton);
    infoText = findViewById(R.id.infoText);
    panel = findViewById(R.id.panel);
    overlay = findViewById(R.id.panel_overlay);
    marker = findViewById(R.id.marker);
    streetText = findViewById(R.id.streetText);
    hintText = findViewById(R.id.hintText);
    listPanel = findViewById(R.id.listPanel);
    zoneImage = findViewById(R.id.imageZone);
    outsideWarning = findViewById(R.id.outsideWarning);
  }

  /**
   * Comprobar si el punto esta dentro del poligono
   * @param point punto
   * @param polygon el poligono
   * @return true o false dependiendo si el punto esta dentro o fuera
   */
  private boolean isPointInPolygon(LatLng point, ArrayList polygon) {
    int intersections = 0;
    int vertexCount = polygon.size();

    for (int i = 1; i < vertexCount; i++) {
      LatLng vertex1 = (LatLng) polygon.get(i - 1);
      LatLng vertex2 = (LatLng) polygon.get(i);
      // Verifico si el punto esta en la misma vertical entre el vertice
      // si esta me voy a la derecha y creo una linea recta y si el número
      // es impar esta dentro del poligono y si es par esta afuera
      if (rayCrossesEdge(point, vertex1, vertex2)) {
        intersections++;
      }
    }

    return (intersections % 2 == 1); // Impar = Interno, Par = Afuera
  }

  private void moveCameraTo(LatLng latLng) {
    // A tap on the map chooses the spot by hand, as a drag does.
    cameraMovedByUser = true;
    CameraUpdate camera = CameraUpdateFactory.newLatLng(latLng);
    try {
      map.animateCamera(camera);
    } catch (Exception ignored) {
    }
  }

  /**
   * A camera move the user starts with a gesture marks the position as chosen by hand and lifts the
   * panel out of the way; the app's own camera moves do neither.
   */
  private void onUserCameraMove(int reason) {
    if (reason != GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) return;
    cameraMovedByUser = true;
    animateHidePanel();
  }

  private void onCameraIdle() {
    animateToSelectedLocation();
  }

  private void onMapReady(GoogleMap googleMap) {
    map = googleMap;
    if (PermissionHtmlHelper.hasLocationPermission(this)) map.setMyLocationEnabled(true);
    map.setOnMapClickListener(this::moveCameraTo);
    map.getUiSettings().setMapToolbarEnabled(false);
    map.setOnCameraMoveStartedListener(this::onUserCameraMove);
    map.setOnCameraIdleListener(this::onCameraIdle);
    buildPolygons();
    updateZoneInfo(false);
  }

  private void onZonesLoaded(Respuesta respuesta) {
    // Only a result code of 0 replaces the shared list in ListadoZonasActivity.zonas, which
    // buildPolygons reads.
    if (respuesta.getResultCode() == 0) {
      ListadoZonasActivity.zonas = new ArrayList<>(respuesta.getResultValues());
      // With a map already present, polygons are rebuilt at once; getMapAsync then delivers
      // onMapReady, which calls buildPolygons again.
      if (map != null) {
        map.clear();
        buildPolygons();
      }
      mapView.getMapAsync(ZonasMapaActivity.this::onMapReady);
    }
  }

  private void onPanelClick(View view) {
    confirmButton.callOnClick();
  }

  private void openZoneList(DialogInterface dialog, int which) {
    Intent intent = new Intent(this, ListadoZonasActivity.class);
    intent.putExtra(KEY_FINES, true);
    intent.putExtra(KEY_VEHICLE, getIntent().getSerializableExtra(KEY_VEHICLE));
    startActivity(intent);
  }

  private void onConfirmClick(View view) {
    if (zone == null) {
      // Only the CALLE method offers the zone list as a fallback; other methods only show the
      // message.
      if (selectionMethod == Localidad.MetodoSeleccion.CALLE) {
        // LISTA DE ZONAS
        new AlertDialog.Builder(this).setCancelable(false).setTitle(R.string.app_name).setMessage(R.string.park_zone_message)
                .setNegativeButton(R.string.list, this::openZoneList)
                .setPositiveButton(R.string.accept, (dialog, which) -> dialog.dismiss()).show();
      } else {
        new AlertDialog.Builder(this).setCancelable(false).setTitle(R.string.app_name).setMessage(R.string.park_zone_message)
                .setNegativeButton(R.string.accept, (dialog, which) -> dialog.dismiss()).show();
      }
      return;
    }

    final Vehiculo vehicle = (Vehiculo) getIntent().getSerializableExtra(KEY_VEHICLE);
    // Parking continues only when AppHelper.hasNoOperationForVehicleZone returns true for this
    // vehicle and zone.
    if (!AppHelper.hasNoOperationForVehicleZone(vehicle, zone.getId())) {
      AppHelper.showMessageDialog(ZonasMapaActivity.this, getString(R.string.vehicle_no_parking));
      return;
    }

    // Cleared before any of the three paths below.
    ConfiguracionAparcamientoActivity.importesLoaded = false;

    // DEVOLVER EL RESULTADO A LA ACTIVITY QUE LLAMO
    if (getIntent().getBooleanExtra(KEY_RETURN_PARKING, false)) {
      final Intent intent = new Intent();
      intent.putExtra(KEY_RETURN_PARKING, true);
      intent.putExtra(KEY_SEND_FINES, true);
      intent.putExtra(KEY_VEHICLE, getIntent().getSerializableExtra(KEY_VEHICLE));
      intent.putExtra(KEY_POLYGON_ID, polygonId);
      intent.putExtra(KEY_ZONE, zone);
      intent.putExtra(KEY_STREET, new Calle(streetText.getText().toString(), zone.getId()).getNombre());
      intent.putExtra(KEY_ZONE_ID, zone.getId());
      setResult(RESULT_OK, intent);
      finish();
    } else if (getIntent().getBooleanExtra(KEY_FINES, false)) {
      Intent intent = new Intent(this, ConfiguracionAparcamientoActivity.class);
      intent.putExtra(KEY_FINES, true);
      intent.putExtra(KEY_VEHICLE, getIntent().getSerializableExtra(KEY_VEHICLE));
      intent.putExtra(KEY_STREET, new Calle(streetText.getText().toString(), zone.getId()).getNombre());
      intent.putExtra(KEY_ZONE, zone);
      intent.putExtra(KEY_POLYGON_ID, polygonId);
      intent.putExtra(KEY_ZONE_ID, zone.getId());
      startActivity(intent);
    } else {
      // IR A LA ACTIVITY DE APARCAR
      Intent intent = new Intent(this, ConfiguracionAparcamientoActivity.class);
      intent.putExtra(KEY_VEHICLE, getIntent().getSerializableExtra(KEY_VEHICLE));
      intent.putExtra(KEY_STREET, new Calle(streetText.getText().toString(), zone.getId()).getNombre());
      intent.putExtra(KEY_ZONE, zone);
      intent.putExtra(KEY_POLYGON_ID, polygonId);
      intent.putExtra(KEY_ZONE_ID, zone.getId());
      startActivity(intent);
    }

  }

  private void onLocalityClick(View view) {
    // Mostrar la activity de poblaciones
    Intent intent = new Intent(this, ListadoLocalidadesActivity.class);
    intent.putExtra(ListadoLocalidadesActivity.FROM_ZONAS_EXTRA, true);
    intent.putExtra(KEY_VEHICLE, getIntent().getSerializableExtra(KEY_VEHICLE));
    startActivity(intent);
    // This screen finishes, so going back from the locality list does not return to the old
    // locality's map.
    finish();
  }

  /**
   * Restores the panel and shrinks the marker, then takes the position read from the map as
   * currentLocation, saves it and re-evaluates the zone without refitting the camera.
   */
  private void animateToSelectedLocation() {

    // EFECTO VISUAL PARA MOSTRAR EL PANEL DE LISTA
    listPanel.animate().setDuration(50).alpha(1).setInterpolator(new LinearInterpolator());

    // EFECTO VISUAL PARA DEVOLVER EL PANEL A SU POSICION
    panel.animate().translationY(0).setDuration(350).setInterpolator(new BounceInterpolator());
    overlay.animate().alpha(0).setDuration(200);

    // HACER MAS PEQUEÑO EL MARCADOR CON ANIMACION
    marker.animate().alpha(1).scaleX(0.6F).scaleY(0.6F).setDuration(350).setInterpolator(new BounceInterpolator());

    // Guardar latitud y longitud seleccionada
    currentLocation = map.getCameraPosition().target;
    AppHelper.saveLatitude(ZonasMapaActivity.this, String.valueOf(currentLocation.latitude));
    AppHelper.saveLongitude(ZonasMapaActivity.this, String.valueOf(currentLocation.longitude));
    updateZoneInfo(false);
  }

  private void animateHidePanel() {

    // EFECTO VISUAL PARA OCULTAR EL PANEL DE LISTA
    listPanel.animate().setDuration(50).alpha(0).setInterpolator(new LinearInterpolator());

    // EFECTO VISUAL PARA SUBIR EL PANEL
      panel.animate().translationY(-AppHelper.dpToPx(25, this)).setDuration(200).setInterpolator(new LinearInterpolator());
      overlay.animate().alpha(1).setDuration(200);


    // AGRANDAR EL MARCADOR Y HACERLO SEMITRANSPARENTE CON ANIMACION
    marker.animate().alpha(0.4F).scaleX(1).scaleY(1).setDuration(200).setInterpolator(new LinearInterpolator());
  }

  /**
   * Clears what an earlier call drew, rebuilds the bounds from every zone's coordinates and draws
   * one polygon per PoligonoZona, then updates the zone info with a camera fit.
   */
  private void buildPolygons() {
    map.clear();
    polygons.clear();
    // Crear el marco para llevar la cuenta de las coordenadas para crear el marco del mapa
    boundsBuilder = new LatLngBounds.Builder();
    // Creamos los poligonos
    for (int z = 0; z < ListadoZonasActivity.zonas.size(); z++) {
      Zona zona = ListadoZonasActivity.zonas.get(z);
      for (int p = 0; p < ListadoZonasActivity.zonas.get(z).getListaPoligonos().size(); p++) {
        PoligonoZona poligono = zona.getListaPoligonos().get(p);
        List coordenadas = new ArrayList<>();
        for (int c = 0; c < poligono.getCoordenadas().size(); c++) {
          Coordenada coordenada = poligono.getCoordenadas().get(c);
          double latitude = coordenada.getLatitud();
          double longitude = coordenada.getLongitud();
          LatLng latLng = new LatLng(latitude, longitude);
          coordenadas.add(latLng);
          boundsBuilder.include(new LatLng(latitude, longitude));
          // Guardar las coordenadas minimas y maximas para crear el marco del mapa
          minLat = Math.min(latitude, minLat);
          maxLat = Math.max(latitude, maxLat);
          minLng = Math.min(longitude, minLng);
          maxLng = Math.max(longitude, maxLng);
        }
        // The fill colour inserts alpha 4D (77 of 255, about 30% opacity) after '#', so getColor()
        // must be a six-digit "#RRGGBB" value; an eight-digit one becomes ten digits and
        // Color.parseColor throws IllegalArgumentException.
        PolygonOptions polygon = new PolygonOptions().strokeColor(Color.parseColor(zona.getColor())).fillColor(Color.parseColor(zona.getColor().replace("#", "#4D"))).strokeWidth(5).addAll(coordenadas);
        Polygon mapPolygon = map.addPolygon(polygon);
        MyPoligon poligon = new MyPoligon(poligono.getIdPoligono(), zona, mapPolygon);
        polygons.add(poligon);
      }
    }
    updateZoneInfo(true);
  }

  private void applyTypefaces() {
    titleText.setTypeface(Typefaces.getNormalTypeface());
    localityText.setTypeface(Typefaces.getBolTypeface());
    confirmText.setTypeface(Typefaces.getBolTypeface());
    titleText.setTypeface(Typefaces.getNormalTypeface());
    streetText.setTypeface(Typefaces.getNormalTypeface());
    hintText.setTypeface(Typefaces.getNormalTypeface());
    outsideWarning.setTypeface(Typefaces.getNormalTypeface());
    infoText.setTypeface(Typefaces.getNormalTypeface());
  }

  /**
   * Comprobar si la camara esta en linea con una linea del poligono al calcular con funciones lineales
   * @param point El punto intermedio del mapa
   * @param vertex1 El punto 1 de la linea del poligono
   * @param vertex2 El punto 2 de la linea del poligono
   * @return true o false dependiendo si la linea del mapa y del poligono se interceptan o no
   */
  private boolean rayCrossesEdge(LatLng point, LatLng vertex1, LatLng vertex2) {
    double lat1 = vertex1.latitude;
    double lat2 = vertex2.latitude;
    double lon1 = vertex1.longitude;
    double lon2 = vertex2.longitude;
    double latP = point.latitude;
    double lonP = point.longitude;

    // RAYO QUE SE DIRIGE A LA DERECHA DESDE EL PASO
    // DE LA CAMARA EN VERTICAL
    if ((lat1 > latP && lat2 > latP) ||
            (lat1 < latP && lat2 < latP) ||
            (lon1 < lonP && lon2 < lonP)) {
      return false;
    }

    // CALCULAMOS LA LINEA EN HORIZONTAL  (-->  <--)
    // DE ARRIBA ABAJO SEGUN LA INCLINACION DEL LADO
    // DEL POLIGONO.
    // y = mx+b
    double m = (lat1 - lat2) / (lon1 - lon2);
    double b = lat1 - (m * lon1);
    double lon = (latP - b) / m;

    return lon > lonP; //Si lon es mayor a lonP, el rayo cruza el lado
  }

  /**
   * Called from every onResume and after each permission result, so zones are downloaded again
   * each time.
   */
  private void initLocation() {
    final Localidad localidad = AppHelper.getSavedLocation(this);
    localityText.setText(localidad.getNombre());
    loadZones();
    // Location is asked for only until the first permission result; after that
    // locationPermissionPending stays false and updates start only if it was granted.
    if (locationPermissionPending ? PermissionHtmlHelper.checkOrRequestLocation(this) : PermissionHtmlHelper.hasLocationPermission(this)) {
      if (locationHelper == null) locationHelper = new CancellableTask(this);
      if (!locationHelper.isRunning()) {
        locationHelper.start();
      }
    } else {
      locationHelper = null;
    }
  }

  private void setTitleForSelection(Localidad.MetodoSeleccion seleccion) {
    // A selection method outside the listed cases leaves -1, which is no resource id, and setText
    // then throws Resources.NotFoundException.
    int title = -1;
    switch (seleccion) {
      case ZONA:
        title = R.string.parking_location;
        break;
      case CALLE:
      case SOLO_MAPA:
        title = R.string.parking_street;
        break;
    }
    titleText.setText(title);
  }

  @Override
  public void onLocationChanged(double longitude, double latitude) {
    AppHelper.saveLatitude(this, String.valueOf(latitude));
    AppHelper.saveLongitude(this, String.valueOf(longitude));
    gpsLocation = new LatLng(latitude, longitude);
    if (map != null) {
      updateOutsideWarning();
    }
    // currentLocation follows GPS only until the user first moves the camera; cameraMovedByUser is
    // never reset in this class.
    if (!cameraMovedByUser) {
      currentLocation = new LatLng(latitude, longitude);
      if (map != null) {
        updateZoneInfo(true);
      }
    }
  }

  @Override
  public void onLocationStopped() {

  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // requestWindowFeature must run before setContentView, or Android throws
    // AndroidRuntimeException.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.zonas_mapa_layout);
    AppHelper.requireLogin(this);
    bindViews(savedInstanceState);
    applyTypefaces();
    setClickListeners();
    final Localidad localidad = AppHelper.getSavedLocation(this);
    selectionMethod = localidad.getMetodoSeleccion();
    setTitleForSelection(selectionMethod);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (locationHelper != null) {
      locationHelper.stop();
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Location updates stop whenever the screen leaves the foreground; onResume starts them again
    // through initLocation.
    if (locationHelper != null) {
      locationHelper.stop();
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    locationPermissionPending = false;
    // Marks the permission as answered before re-running setup, so the request is not repeated in
    // a loop.
    initLocation();
  }

  @Override
  protected void onResume() {
    super.onResume();
    initLocation();
  }

  @Override
  protected void onStop() {
    super.onStop();
    if (locationHelper != null) {
      locationHelper.stop();
    }
  }

}
