/*
 * Shows the logged-in user's active parkings as pages of a ViewPager, with a row of dot
 * indicators, and drives creating, extending and finishing them. On resume it reads the saved
 * locality on a background executor to set the Finish button's visibility, and it fetches active
 * parkings from the server. A non-empty response rebuilds the pager from ParkingCache and then
 * consumes any pending action carried by the intent. Finishing shows a progress dialog and then
 * either a refund dialog that removes the card and reloads, or a retry dialog. operacionId links
 * intent handling with the pager lookup and goes back to -1 once it is consumed; adapter
 * countdowns are cancelled on pause and on stop.
 */
package com.fennebex.oracarapp.activitys;

import kotlin.Unit;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import adapters.OperacionPagerAdapter;

import config.AppSettings;

import com.fennebex.oracarapp.R;
import com.fennebex.oracarapp.activitys.base.BaseActivity;
import com.fennebex.oracarapp.objetos.CuentaUsuario;
import com.fennebex.oracarapp.objetos.Respuesta;
import com.fennebex.oracarapp.objetos.RespuestaFinalizarAparcamiento;
import com.fennebex.oracarapp.repository.BalanceAndCardsRepository;
import com.fennebex.oracarapp.repository.ParkingCache;
import com.fennebex.oracarapp.repository.UserSessionRepository;
import com.fennebex.oracarapp.repository.VehicleRepository;
import com.fennebex.oracarapp.util.AppExecutors;
import com.fennebex.oracarapp.util.AppHelper;
import com.fennebex.oracarapp.util.LoadingDialog;
import com.fennebex.utilidadesandroidwear.objetos.Localidad;
import com.fennebex.utilidadesandroidwear.objetos.Operacion;
import com.fennebex.utilidadesandroidwear.objetos.Vehiculo;

import java.util.ArrayList;
import java.util.List;

import java8.util.stream.StreamSupport;

import api.ParkingRequests;

/**
 * Pantalla principal del usuario logado. Muestra los aparcamientos activos
 * en un ViewPager con indicadores.
 * Desde aquí se crea un nuevo aparcamiento, se prorroga o se finaliza uno
 * existente.
 */
public class AparcamientosActivity extends BaseActivity {

    private LinearLayout nuevoAparcamiento, finalizarAparcamiento, prorrogarAparcamiento, contenedorIndicadores;
    private ViewPager viewPager;
    private OperacionPagerAdapter mAdapter;
    /**
     * Parallel to the pager pages: the dot at index i belongs to page i. It is recreated by every
     * setupPager call.
     */
    private List<ImageView> indicadores;
    /**
     * Visible only while the selected operation reports a location; its click opens the map for
     * the page shown at click time.
     */
    private ImageView locationIcon;
    /** ID de operación pendiente recibida en el intent. */
    private long operacionId = -1;

    /**
     * Configura el ViewPager con los aparcamientos activos y construye
     * el indicador de página (puntos). Se ejecuta desde {@link #handleParkingsResponse(Respuesta)}.
     */
    private void setupPager() {
        // setupPager runs after every successful load, so the old dots must be cleared first or
        // each reload would append another full row.
        contenedorIndicadores.removeAllViews();
        indicadores = new ArrayList<>();

        // The pages come from ParkingCache, not from the response list that handleParkingsResponse
        // checked, so the page count is whatever the cache holds at this moment.
        List<Operacion> listaOperaciones = ParkingCache.getParkings(this);

        // cargarAparcamientos is handed to the adapter as a callback, so a card can start a fresh
        // server reload that rebuilds this pager.
        mAdapter = new OperacionPagerAdapter(this, listaOperaciones.size(), listaOperaciones,
                this::cargarAparcamientos);

        for (int i = 0; i < listaOperaciones.size(); i++) {
            ImageView item = new ImageView(this);
            item.setAdjustViewBounds(true);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            // Each dot gets 2.5dp on each side, so adjacent dots are 5dp apart. The int cast
            // truncates: at density 3, 2.5dp becomes 7.5 and then 7px.
            param.leftMargin = (int) AppHelper.dpToPx(2.5f, this);
            param.rightMargin = (int) AppHelper.dpToPx(2.5f, this);
            // The first dot starts selected because a freshly set adapter shows page 0; the page
            // listener takes over once the user swipes.
            if (i == 0)
                item.setImageResource(R.drawable.pager_item_selected);
            else
                item.setImageResource(R.drawable.pager_item_unselected);
            indicadores.add(item);
            contenedorIndicadores.addView(item, param);
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            /**
             * Al cambiar de página, refresca los indicadores de puntos y
             * actualiza la visibilidad del icono de ubicación según si la
             * operación tiene coordenadas.
             */
            @Override
            public void onPageSelected(int index) {
                // Every page change re-reads the saved locality in the background, so the Finish
                // button's visibility is refreshed on each swipe.
                scheduleLocationLoad();
                // Exactly one dot is marked selected: the one whose index equals the new page.
                // Every other dot is reset to unselected.
                for (int i = 0; i < indicadores.size(); i++) {
                    ImageView iv = indicadores.get(i);
                    if (i == index)
                        iv.setImageResource(R.drawable.pager_item_selected);
                    else
                        iv.setImageResource(R.drawable.pager_item_unselected);
                }
                // With no adapter, or no operation at this index, the value is null and the icon
                // is hidden as if there were no coordinates. INVISIBLE keeps its layout space so
                // the row does not shift.
                Operacion itemSeleccionado = mAdapter == null ? null : mAdapter.getOperacion(index);
                locationIcon.setVisibility(itemSeleccionado == null || !itemSeleccionado.hasLocation()
                        ? View.INVISIBLE
                        : View.VISIBLE);
                // openLocationMap looks up viewPager.getCurrentItem() when clicked, not this
                // index, so the listener can be set again on each change.
                locationIcon.setOnClickListener(v -> AparcamientosActivity.this.openLocationMap(v));
            }

        });

        viewPager.setAdapter(mAdapter);


    }

    /**
     * Solicita finalizar un aparcamiento para la operación dada. Muestra un
     * indicador de progreso mientras se realiza la peticion al servidor.
     */
    private void finalizar(long idOperacion) {
        // The dialog is not cancelable, so the user cannot act while the request runs; both the
        // success and the error callback dismiss it.
        ProgressDialog progressDialog = new LoadingDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.finalizando_parking));
        progressDialog.show();

        // The success path casts the response to RespuestaFinalizarAparcamiento to read the
        // refund. The error path passes along the integer code from the request.
        ParkingRequests.finishParking(this, idOperacion,
                respuesta -> onFinishParkingSuccess(progressDialog, idOperacion, (RespuestaFinalizarAparcamiento) respuesta),
                codigo -> onFinishParkingError(progressDialog, idOperacion, codigo));
    }

    /**
     * Descarga los aparcamientos activos del servidor y actualiza la caché local
     */
    private void cargarAparcamientos() {
        // Success goes to handleParkingsResponse, which rebuilds the pager. Failure goes to
        // showLoadError, which offers retry or exit.
        ParkingRequests.fetchParkings(this,
                respuesta -> handleParkingsResponse((Respuesta) respuesta),
                this::showLoadError);
    }

    /**
     * Lanza {@link ListadoCochesActivity} para que el usuario seleccione
     * un vehículo y localidad antes de iniciar un nuevo aparcamiento.
     * Borra la ubicación y el flag de importes cargados para forzar una nueva
     * selección completa.
     */
    private void seleccionarVehiculo(View view) {
        // The saved coordinates are cleared and the static importesLoaded flag is reset, so the
        // new-parking flow does not reuse data from an earlier parking or extension. extendParking
        // sets the same flag to true.
        AppHelper.saveLatitude(this, null);
        AppHelper.saveLongitude(this, null);
        ConfiguracionAparcamientoActivity.importesLoaded = false;
        Intent intent = new Intent(this, ListadoCochesActivity.class);
        // The same "entrar" extra is sent by extendParking when it opens the configuration screen.
        intent.putExtra("entrar", true);
        startActivity(intent);
    }

    /**
     * Accion cuando el fin de un aparcamiento finaliza correctamente.
     * Elimina la operación del adaptador y muestra un mensaje de confirmación.
     */
    private void onFinishParkingSuccess(ProgressDialog progressDialog, long idOperacion, RespuestaFinalizarAparcamiento body) {
        progressDialog.dismiss();
        // The refund amount decides which message showRefundDialog builds; that method also
        // removes the card.
        showRefundDialog(idOperacion, body.getDineroDevuelto());
    }

    /**
     * Accion cuando el fin de un aparcamiento no finaliza correctamente.
     * Muestra un diálogo que permite reintentar la finalización.
     */
    private void onFinishParkingError(ProgressDialog progressDialog, long idOperacion, Integer errorCode) {
        progressDialog.dismiss();
        // The error code is ignored: any failure offers a retry for the same operation id.
        confirmFinishDialog(idOperacion);
    }

    /**
     * Procesa la respuesta de aparcamientos activos del servidor.
     * Si hay aparcamientos, inicializa el pager y maneja la acción pendiente
     * del intent (prorrogar o finalizar).
     * Si no hay aparcamientos, redirige a PrincipalActivity salvo que
     * queden aparcamientos en la caché local.
     */
    private void handleParkingsResponse(Respuesta respuesta) {
        List<Operacion> listaOperaciones = respuesta.getResultValues();
        // Order matters: setupPager must fill the adapter before handleIntentAction searches it.
        // An empty response only leaves the screen when the cache is empty too; otherwise the
        // current pager stays as it was.
        if (listaOperaciones.size() > 0) {
            BalanceAndCardsRepository.loadBalanceWithError(AparcamientosActivity.this, getDrawerToggle(), null, null);
            setupPager();
            handleIntentAction();
        } else {
            goToMainIfNoParking();
        }
    }

    private void retryLoad(DialogInterface dialog, int which) {
        // A retry that fails again reopens the same dialog, so the loop lasts until a load
        // succeeds or the user cancels.
        cargarAparcamientos();
    }

    /**
     * Vuelve a PrincipalActivity.
     * Se usa al descartar el dialog de error de carga.
     */
    private void goHomeOnDismiss(DialogInterface dialog, int which) {
        goToMain();
    }

    /**
     * Muestra un diálogo con opciones Reintentar / Salir cuando falla
     * la petición de aparcamientos activos.
     */
    private void showLoadError(Integer errorCode) {
        // The dialog is not cancelable, so the user has to choose between retrying and leaving to
        // the main screen.
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(R.string.general_error)
                .setMessage(R.string.error_parking_list)
                .setPositiveButton(R.string.reintentar, this::retryLoad)
                .setNegativeButton(R.string.cancelar, this::goHomeOnDismiss)
                .show();
    }

    /**
     * Entrada desde el dialog de reintento de finalización — delega
     * la finalización al servidor.
     */
    private void onFinishConfirmed(long idOperacion, DialogInterface dialog, int which) {
        finalizar(idOperacion);
    }

    /**
     * Cierre del dialog de confirmación de devolución — recarga los aparcamientos
     * activos del servidor para reflejar el nuevo estado.
     */
    private void reloadAfterRefund(DialogInterface dialog, int which) {
        cargarAparcamientos();
    }

    /**
     * Acciones que puede traer el intent de entrada.
     * {@code PRORROGAR_APARCAMIENTO} abre el flujo de ampliación y
     * {@code FINALIZAR_APARCAMIENTO} muestra el diálogo de finalización.
     */
    public enum AparcamientoAction {
        /**
         * Constants are matched against the intent's action string through name(), so senders must
         * use exactly these names as the action.
         */
        PRORROGAR_APARCAMIENTO, FINALIZAR_APARCAMIENTO
    }

    // ── Navegación ─────────────────────────────────────────────────────────

    /**
     * Devuelve true si la operación es la pendiente recibida por intent
     * (usado como filtro en la búsqueda del item para prorrogar).
     */
    private boolean esTareadePendiente(Operacion item) {
        // -1 means no pending operation. handleIntentAction only calls this filter after checking
        // that operacionId is not -1.
        return item.getId() == operacionId;
    }

    /**
     * Actualiza la visibilidad del botón "Finalizar" según si la localidad
     * seleccionada permite finalizar aparcamientos. Se ejecuta
     * en el hilo principal desde {@link #loadLocationInBackground()}.
     */
    private void actualizarPermisoFinalizar(Localidad localidad) {
        // A null locality hides the button. GONE also removes it from the layout, unlike the
        // INVISIBLE used for the location icon.
        boolean permitirFinalizar = localidad != null && localidad.permitirFinalizarAparcamiento();
        finalizarAparcamiento.setVisibility(permitirFinalizar ? View.VISIBLE : View.GONE);
    }

    /**
     * Lee la localidad guardada y actualiza la visibilidad
     * del botón "Finalizar" en el hilo principal.
     */
    private void loadLocationInBackground() {
        // The read happens on the background executor. The result is posted to the main-thread
        // executor because views may only be changed there.
        Localidad loc = AppHelper.getSavedLocation(this);
        AppExecutors.getInstance().getMainThreadExecutor().execute(() -> actualizarPermisoFinalizar(loc));
    }

    /**
     * Entrada del diálogo de fin de aparcamiento mostrado por
     * {@link #showFinishDialog(long)}. Delega en {@link #finalizar(long)}.
     */
    private void onFinishConfirmedFromAction(long idOperacion, DialogInterface dialog, int which) {
        finalizar(idOperacion);
    }

    /**
     * Abre {@link LocationMapaActivity} con las coordenadas de la operación
     * actualmente visible en el pager. La localidad se busca en
     * {@code AppHelper.getSavedLocalities()} por id; si no aparece en la lista
     * guardada el campo de localidad se pasa como null.
     */
    private void openLocationMap(View v) {
        List<Localidad> localidades = AppHelper.getSavedLocalities(this);
        // The operation is taken from the page showing at click time, so swiping after the
        // listener was set is still handled correctly.
        Operacion operacionSeleccionada = mAdapter.getOperacion(viewPager.getCurrentItem());

        if (operacionSeleccionada != null) {
            // The match is by locality id against the saved list. With no match the locality extra
            // is null, while zone, latitude and longitude are still sent.
            Localidad localidadSeleccionada = StreamSupport.stream(localidades)
                    .filter(localidad -> operacionSeleccionada.getIdLocalidad() == localidad.getId())
                    .findFirst()
                    .orElse(null);
            Intent intent = new Intent(AparcamientosActivity.this, LocationMapaActivity.class);
            intent.putExtra(LocationMapaActivity.EXTRA_ZONA, operacionSeleccionada.getIconoZona());
            intent.putExtra(LocationMapaActivity.EXTRA_LOCALIDAD, localidadSeleccionada);
            intent.putExtra(LocationMapaActivity.EXTRA_LATITUD, operacionSeleccionada.getLatitud());
            intent.putExtra(LocationMapaActivity.EXTRA_LONGITUD, operacionSeleccionada.getLongitud());
            startActivity(intent);
        }
    }

    /**
     * Lleva al usuario a {@link PrincipalActivity} y limpia la pila de actividades.
     */
    private void goToMain() {
        Intent intent = new Intent(AparcamientosActivity.this, PrincipalActivity.class);
        // NEW_TASK together with CLEAR_TASK empties the back stack, so Back from PrincipalActivity
        // cannot return to this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Comprueba si procede salir al menú principal.
     * Solo redirige si no hay ningún aparcamiento activo que mostrar.
     */
    private void goToMainIfNoParking() {
        // The check uses the local cache, not the server response, so a cached parking keeps the
        // user on this screen.
        if (!ParkingCache.hasAnyParking(this)) {
            goToMain();
        }
    }

    // ── Diálogos ───────────────────────────────────────────────────────────

    /**
     * Muestra el diálogo de error tras un fallo al finalizar un aparcamiento.
     * Al reintentar entra en {@link #onFinishConfirmed(long, DialogInterface, int)}
     * que vuelve a solicitar la finalización.
     */
    private void confirmFinishDialog(long idOperacion) {
        // Cancel has no listener: it only closes the dialog and leaves the card in place.
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(R.string.general_error)
                .setMessage(R.string.sure_to_finalize)
                .setPositiveButton(R.string.reintentar, (dialog, which) -> onFinishConfirmed(idOperacion, dialog, which))
                .setNegativeButton(R.string.cancelar, null)
                .show();
    }

    /**
     * Elimina la operación de la lista visible y muestra el importe de la
     * devolución. Se llama tras un fin de aparcamiento exitoso.
     */
    private void showRefundDialog(long idOperacion, float dineroDevuelto) {
        // The card is removed locally before the dialog appears; pressing OK then reloads from the
        // server to confirm the new state.
        mAdapter.removeById(idOperacion);
        // Only a positive amount uses the formatted message: 0.5 gives finalizado_con_coste with
        // 0.5, while 0 or less gives the plain success text.
        String msg = dineroDevuelto > 0
                ? getString(R.string.finalizado_con_coste, dineroDevuelto)
                : getString(R.string.finalizado_correctamente);
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(R.string.general_error)
                .setMessage(msg)
                .setPositiveButton(R.string.aceptar, (dialog, which) -> reloadAfterRefund(dialog, which))
                .show();
    }

    // ── Ampliación ─────────────────────────────────────────────────────────

    /**
     * Lanza {@link ConfiguracionAparcamientoActivity} en modo renovación para
     * una operación existente. Busca el vehículo original de la operación
     * en la lista de vehículos del usuario y construye el Intent con todos
     * los datos necesarios para pre-rellenar la configuración.
     */
    private void extendParking(Operacion operacion) {
        List<Localidad> localidades = AppHelper.getSavedLocalities(this);
        // The operation's locality is looked up by id and saved only when found; otherwise the
        // previously saved locality stays.
        Localidad localidadSeleccionada = StreamSupport.stream(localidades)
                .filter(localidad -> operacion.getIdLocalidad() == localidad.getId())
                .findFirst()
                .orElse(null);
        if (localidadSeleccionada != null) {
            AppHelper.saveLocation(this, localidadSeleccionada);
        }
        CuentaUsuario user = UserSessionRepository.getCurrentUser();
        long uid = user != null ? user.getIdUsuario() : 0;
        // The vehicle list is delivered asynchronously. The lambda returns Unit.INSTANCE because
        // the callback is a Kotlin function type.
        VehicleRepository.loadVehicles(lista -> {
            Vehiculo vehiculoSeleccionado = StreamSupport.stream((List<Vehiculo>) lista)
                    .filter(vehiculo -> operacion.getIdVehiculo() == vehiculo.getId())
                    .findFirst()
                    .orElse(null);
            // If the operation's vehicle is not in the user's list, nothing is launched and no
            // message is shown.
            if (vehiculoSeleccionado != null) {
                // Unlike the new-parking path, the flag is set to true here so the configuration
                // screen treats the amounts as already loaded for this renewal.
                ConfiguracionAparcamientoActivity.importesLoaded = true;
                Intent intent = new Intent(AparcamientosActivity.this, ConfiguracionAparcamientoActivity.class);
                intent.putExtra(AppSettings.KEY_ZONE, operacion.getZona());
                intent.putExtra(AppSettings.KEY_VEHICLE, vehiculoSeleccionado);
                intent.putExtra(AppSettings.KEY_VEHICLE_ID, vehiculoSeleccionado.getId());
                intent.putExtra(AppSettings.KEY_ZONE_ID, operacion.getZona().getId());
                // The existing parking id goes with the zone, vehicle and street so the
                // configuration screen can prefill a renewal of this operation.
                intent.putExtra(AppSettings.KEY_PARKING_ID, operacion.getId());
                intent.putExtra(AppSettings.KEY_STREET, operacion.getCalle());
                intent.putExtra("entrar", true);
                startActivity(intent);
            }
            return Unit.INSTANCE;
        });
    }

    /** Handler del botón "Extender" en el layout de acciones. */
    private void extend(View view) {
        // The Extend button does nothing until setupPager has created the adapter.
        if (mAdapter != null && this.viewPager != null) {
            int index = viewPager.getCurrentItem();
            Operacion operacion = mAdapter.getOperacion(index);
            if (operacion != null) {
                extendParking(operacion);
            }
        }
    }

    // ── Intent ─────────────────────────────────────────────────────────────

    /**
     * Resuelve la acción pendiente en el intent tras cargar
     * los aparcamientos. Soporta dos acciones:
     * <ul>
     *   <li><b>prorrogar</b> – busca la operación en la lista y lanza el flujo de renovación</li>
     *   <li><b>finalizar</b> – muestra el diálogo de finalización de la operación</li>
     * </ul>
     */
    private void handleIntentAction() {
        String action = getIntent().getAction();
        // The action is handled at most once per intent: operacionId is reset to -1 below, so
        // later reloads after a refund or on resume do not repeat it.
        if (action != null && operacionId != -1) {
            if (action.equals(AparcamientoAction.PRORROGAR_APARCAMIENTO.name())) {
                // The pending operation must be among the loaded pages; otherwise the extension is
                // skipped silently.
                if (mAdapter != null && this.viewPager != null) {
                    Operacion operacion = StreamSupport.stream(mAdapter.getOperaciones())
                            .filter(this::esTareadePendiente)
                            .findFirst()
                            .orElse(null);
                    if (operacion != null) {
                        this.selectPageForOperation(operacionId);
                        extendParking(operacion);
                    }
                }
            }
            else if(action.equals(AparcamientoAction.FINALIZAR_APARCAMIENTO.name())) {
                // The finish path does not check that the operation is loaded. If it is absent,
                // the pager stays where it is and the dialog shows an empty plate.
                this.selectPageForOperation(operacionId);
                this.showFinishDialog(operacionId);
            }
            operacionId = -1;
        }
    }

    /**
     * Navega al itemPager del id de la operación. Si no cambia la posición, no hace nada.
     * Si el id no se encuentra en el adaptador, se mantiene el itemPager actual.
     */
    private void selectPageForOperation(long operationID)
    {
        if (mAdapter != null || this.viewPager != null) {

            int currentPosition=  viewPager.getCurrentItem();
            int position;

            // Navegar a la página correspondiente
            Integer index = mAdapter.indexOfId(operationID);
            if (index != null) position = index;
            else {
                position =  currentPosition;
            }
            //Si el itemPage actual no es el mismo que el calculado se pasa un scroll a la position, en caso de la position intent no encuentra una coincidencia se queda en el mismo item
            if (position != currentPosition)
                viewPager.setCurrentItem(position);
        }

    }

    // ── Threading ──────────────────────────────────────────────────────────

    /** Lanza la carga de la localidad guardada en un hilo background. */
    private void scheduleLocationLoad() {
        // The background read posts its result back to the main thread, so this can be called from
        // both the page listener and onResume.
        AppExecutors.getInstance().getBackgroundExecutor().execute(this::loadLocationInBackground);
    }

    // ── Formularios / panel ────────────────────────────────────────────────

    /**
     * Muestra el diálogo de confirmación de fin de aparcamiento buscando
     * la matrícula del vehículo en el adaptador para el mensaje.
     */
    private void showFinishDialog(long idOperacion) {
        // The plate is empty when the adapter is missing or has no card with this id; the dialog
        // is still shown.
        String matricula = "";
        if (mAdapter != null) {
            Operacion operacion = mAdapter.findById(idOperacion);
            if (operacion != null) {
                matricula = operacion.getMatricula();
            }
        }
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(R.string.general_error)
                .setMessage(getString(R.string.sure_to_finalize_part, matricula))
                .setPositiveButton(R.string.aceptar, (dialog, which) -> onFinishConfirmedFromAction(idOperacion, dialog, which))
                .setNegativeButton(R.string.cancelar, null)
                .show();
    }

    /** Handler del botón "Finalizar parking" en el layout de acciones. */
    private void finalizarActual(View view) {
        // The Finish button only acts on the page currently showing, and it asks for confirmation
        // before any request is made.
        if (mAdapter != null && this.viewPager != null) {
            int index = viewPager.getCurrentItem();
            Operacion operacion = mAdapter.getOperacion(index);
            if (operacion != null) {
                showFinishDialog(operacion.getId());
            }
        }
    }

    // ── Ciclo de vida ──────────────────────────────────────────────────────

    /** Cancela todos los countdownTimers de las tarjetas. */
    private void clearAdapter() {
        // This runs on both pause and stop, so countdowns do not keep ticking while the screen is
        // not visible.
        if (mAdapter != null)
            mAdapter.cancelCountdowns();
    }

    /** Lee el {@code operacionId} del intent (si existe). */
    @Override
    public void loadExternalData() {
        super.loadExternalData();
        Intent intent = this.getIntent();
        if (intent != null) {
            // The default of -1 marks that no operation is pending.
            operacionId = intent.getLongExtra("operacionId", -1);
        }
    }

    /**
     * Obtiene las referencias a las vistas del layout.
     */
    @Override
    public void findViews() {
        super.findViews();
        viewPager = findViewById(R.id.viewPagerAparcamiento);
        nuevoAparcamiento = findViewById(R.id.contenedorNuevoAparcamiento);
        prorrogarAparcamiento = findViewById(R.id.contenedorEditAparcamiento);
        contenedorIndicadores = findViewById(R.id.pager_indicator);
        finalizarAparcamiento = findViewById(R.id.contenedorFinalizarAparcamiento);
        locationIcon = findViewById(R.id.location_image);
    }

    /**
     * Infla el layout de la actividad de aparcamientos.
     *
     * @param savedInstanceState Bundle con el estado guardado de la actividad.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aparcamientos);
    }

    /**
     * Maneja los nuevos intents recibidos mientras la actividad está en primer plano.
     * Lo guarda como intent de la actividad, para que su acción se aplique, y actualiza la
     * variable local {@code operacionId} con el valor contenido en el nuevo intent.
     *
     * @param intent El nuevo intent recibido.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is needed because handleIntentAction reads getIntent().getAction(). onResume
        // runs next and reloads, so the new action is applied after that load.
        setIntent(intent);
        operacionId = intent.getLongExtra("operacionId", -1);
    }

    /**
     * Al pausar la actividad se cancelan los timers de countdown.
     */
    @Override
    protected void onPause() {
        clearAdapter();
        super.onPause();
    }

    /**
     * Al reanudar la actividad se carga la localidad guardada y se
     * refrescan los aparcamientos activos del servidor.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Both steps run on every resume, so returning from configuration or from the map always
        // refreshes the button and the pages.
        scheduleLocationLoad();
        cargarAparcamientos();
    }

    /**
     * Al pasar a segundo plano se detienen los countdownTimers.
     */
    @Override
    protected void onStop() {
        clearAdapter();
        super.onStop();
    }

    /**
     * Inicialización base; comprueba la sesión del usuario.
     */
    @Override
    public void initBase() {
        super.initBase();
        // Login is checked during base initialization, before the screen loads any parking data.
        AppHelper.requireLogin(this);
    }

    @Override
    public void setListeners() {
        super.setListeners();
        /*
         * Al pulsar el botón para añadir un nuevo aparcamiento
         */
        nuevoAparcamiento.setOnClickListener(this::seleccionarVehiculo);
        // Extend and Finish both act on the operation of the page currently showing.
        prorrogarAparcamiento.setOnClickListener(this::extend);
        finalizarAparcamiento.setOnClickListener(this::finalizarActual);
    }
}
