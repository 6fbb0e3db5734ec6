/*
 * Shows the signed-in user's operations from the server in a list, with a filter panel that slides
 * in from the right over the list. On start the filter defaults to the last 30 days and no
 * vehicle; the vehicle list is loaded first, then operations are fetched with the user id, the
 * shared AppSettings.selectedId, two date strings and a ticket-type flag, and the result fills the
 * adapter. The panel edits the working fields startDate, endDate, the three shortcut radios and
 * the switch. Closing the panel copies them into the filtro snapshot and fetches again, while Back
 * in filter mode restores the views from that snapshot and drops the edits. List rows and the
 * results bar lead to the map, ticket-type changes and receipt requests built from
 * JustificanteRepository filter variants.
 */
package com.fennebex.oracarapp.activitys;

import kotlin.Unit;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.percentlayout.widget.PercentRelativeLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fennebex.oracarapp.R;
import com.fennebex.oracarapp.activitys.base.BaseActivity;
import com.fennebex.oracarapp.objetos.CuentaUsuario;
import com.fennebex.oracarapp.objetos.FiltroOperaciones;
import com.fennebex.oracarapp.objetos.Respuesta;
import com.fennebex.oracarapp.objetos.RespuestaVoid;
import com.fennebex.oracarapp.repository.JustificanteRepository;
import com.fennebex.oracarapp.repository.UserSessionRepository;
import com.fennebex.oracarapp.repository.VehicleRepository;
import com.fennebex.oracarapp.util.LoadingDialog;
import com.fennebex.oracarapp.util.AppHelper;
import com.fennebex.oracarapp.util.ScreenUtils;
import com.fennebex.utilidadesandroidwear.objetos.Localidad;
import com.fennebex.utilidadesandroidwear.objetos.Operacion;

import adapters.OperationAdapter;
import config.AppSettings;
import api.ApiCallback;
import api.ApiClient;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.joda.time.LocalDate;

/**
 * Screen showing the user's parking operation history with filter support.
 * <p>
 * The screen operates in two modes:
 * - View mode: list of operations with action menu.
 * - Filter mode: panel for setting start/end dates, vehicle and ticket type.
 * <p>
 * Operations are requested from the server using the current filter.
 */
public class HistoricoOperacionesActivity extends BaseActivity {
    /**
     * Working dates edited in the panel. Null means an open bound, which fetchOperations replaces
     * with a fixed far date.
     */
    private Calendar startDate =null;
    private Calendar endDate=null;
    /**
     * Snapshot of the last applied filter. Back in filter mode restores the views from it, so
     * unapplied edits are lost.
     */
    private FiltroOperaciones filtro;
    private PercentRelativeLayout filterPanel;
    /**
     * Raw list from the last fetch that returned resultCode 0.
     */
    private ArrayList resultValues=new ArrayList();
    /**
     * Filled by loadVehicles and sent to the vehicle picker. It stays an ArrayList so it goes
     * through the Serializable putExtra overload.
     */
    private ArrayList vehiculos=new ArrayList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Remove the standard title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The window feature request above must come before setContentView, because Android
        // rejects window features once content has been added.
        setContentView(R.layout.activity_list_operacions2);
    }

    @Override
    protected void onResume() {
        // AppSettings.selectedId is static state shared with other screens. Only a positive id
        // counts as a chosen vehicle, and its name is then shown; with -1, the value the resets
        // here use, the current label is kept.
        if(AppSettings.selectedId > 0){
            vehicleText.setText(AppSettings.selectedName);
        }
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Back undoes one layer per press, in this order: drawer, filter panel, swipe mode, and
        // only then leaves the screen. Each branch returns so later layers are untouched.
        if (getDrawerOpen()) {
            super.onBackPressed();
            return;
        }


        if (filterMode) {
            filterMode = false;
            setFooterVisible(false);
            // Restores the last applied filter into the views, so closing with Back discards edits
            // and makes no new request.
            loadFilterIntoViews();

            // Moves the panel a full screen width to the right, the same end position
            // closeFilterPanel and resetFilterToDefault use.
            filterPanel.animate()
                    .setDuration(250)
                    .translationX(ScreenUtils.getScreenWidth(this))
                    .start();

            titleText.animate().setDuration(250).alpha(1f).start();
            filterTitleText.animate().setDuration(250).alpha(0f).start();

            return;
        }
        if (adapter != null && adapter.isSwipeMode()) {
            adapter.setSwipeMode(false);
            return;
        }


        // Picks where to go by whether any parking is cached. Both targets start with flags that
        // clear the task, so this screen is not returned to.
        if (com.fennebex.oracarapp.repository.ParkingCache.hasAnyParking(this)) {
            openParkingsScreen();
        } else {
            openHomeScreen();
        }
    }

    @Override
    public void findViews() {
        super.findViews();
        // Barra superior
        titleText      = findViewById(R.id.txt_title_operaciones_list);
        filterTitleText = findViewById(R.id.txt_title);

        operationsList = findViewById(R.id.rv_items_list_operaciones);

        // Filtros
        filterText    = findViewById(R.id.txt_filter_operaciones);
        filterButton  = findViewById(R.id.iv_filter_operaciones);
        filterPanel   = findViewById(R.id.panel);

        // Fechas + rangos
        startDateLayout = findViewById(R.id.ll_start_filtro);
        endDateLayout   = findViewById(R.id.ll_end_filtro);

        startDateText = findViewById(R.id.txt_start_filtro);
        startDateClearContainer = findViewById(R.id.cad_start_clear_op);
        endDateClearContainer = findViewById(R.id.cad_end_clear_op);
        vehicleClearContainer = findViewById(R.id.cad_vehicle_clear_op);
        endDateText   = findViewById(R.id.txt_end_filtro);

        todayLayout   = findViewById(R.id.ll_filtro_today);
        monthLayout  = findViewById(R.id.ll_filtro_month);
        weekLayout   = findViewById(R.id.ll_filtro_week);
        todayRadio    = findViewById(R.id.rb_today_filtro);
        // The ids are crossed: rb_week_filtro is the month button, rb_month_filtro the week one.
        monthRadio    = findViewById(R.id.rb_week_filtro);
        weekRadio     = findViewById(R.id.rb_month_filtro);



        // Footer y extras
        footerLeftLayout  = findViewById(R.id.cl_reset_filter_op);
        footerRightLayout  = findViewById(R.id.ll_on_continue_op);

        durationText = findViewById(R.id.txt_duracion_filtro);
        totalText    = findViewById(R.id.txt_pvp_filtro);

        ticketEmpresaSwitch  = findViewById(R.id.sw_tipo_ticket);

        resultsLayout   = findViewById(R.id.ll_results_op);
        summaryText     = findViewById(R.id.txt_resultados_filtro);
        emptyStateLayout        = findViewById(R.id.ll_empty_state_op);
        countText               = findViewById(R.id.txt_num_ops);
        vehicleText             = findViewById(R.id.txt_filter_vehicle);
        vehicleLabelText        = findViewById(R.id.txt_vehicle);
        vehicleListLayout       = findViewById(R.id.ll_move_op);

    }

    /**
     * Configures UI listeners for list interactions, filters and date selection controls.
     */
    @Override
    public void setListeners() {
        super.setListeners();

        // Aplicar filtro y cerrar panel de filtros
        footerLeftLayout.setOnClickListener(v -> closeFilterPanel());

        // Abrir menú de acciones (eliminar / exportar)
        resultsLayout.setOnClickListener(v -> showActionsDialog());

        // Restablecer filtros
        footerRightLayout.setOnClickListener(v -> resetFilters());

        // Botón lista de vehículos seleccionados
        vehicleListLayout.setOnClickListener(v -> openVehicleList());

        // Botón para abrir panel de filtros
        filterButton.setOnClickListener(v -> openFilterPanel());

        // Selección de fechas
        startDateLayout.setOnClickListener(v -> showDatePicker(true));
        startDateClearContainer.setOnClickListener(v -> clearStartDate());
        endDateLayout.setOnClickListener(v -> showDatePicker(false));
        endDateClearContainer.setOnClickListener(v -> clearEndDate());
        vehicleClearContainer.setOnClickListener(v -> clearVehicleFilter());

        // Atajos de rango (Hoy / Semana / Mes)
        todayLayout.setOnClickListener(v -> selectToday());
        weekLayout.setOnClickListener(v -> selectWeek());
        monthLayout.setOnClickListener(v -> selectMonth());

        // The range work happens here, not in the layout clicks, which only change checked states.
        // Each apply method unchecks the other radios; that fires their listeners with false,
        // which do nothing, so the chain stops.
        todayRadio.setOnCheckedChangeListener((buttonView, isChecked) -> applyTodayRange(isChecked));

        weekRadio.setOnCheckedChangeListener((buttonView, isChecked) -> applyWeekRange(isChecked));
        monthRadio.setOnCheckedChangeListener((buttonView, isChecked) -> applyMonthRange(isChecked));

    }

    /**
     * Sets up the list and the default filter, loads the vehicle data and then fetches operations.
     */
    @Override
    public void initBase() {
        super.initBase();
        // The login check runs before any request that needs the current user.
        AppHelper.requireLogin(this);
        setupRecyclerView();

        // The default filter must exist before the first fetch, because fetchOperations reads
        // startDate, endDate and selectedId. reloadOperations runs in both the success and the
        // error callbacks of loadVehicles, so operations load even when the vehicle list fails.
        resetFilterToDefault();
        loadVehicles(()->{
            reloadOperations();
        });
    }

    /**
     * Sets default filter values (last 30 days and no selected vehicle).
     */
    private void resetFilterToDefault() {
        AppSettings.selectedId = -1;
        filterText.setText(R.string.filter_text_default);

        // Two separate calls give two separate Calendar objects, so moving startDate back leaves
        // endDate on today. For example, if today is the 31st of May, the range becomes the 1st to
        // the 31st of May.
        startDate = AppHelper.getTodayMidnight();
        endDate = AppHelper.getTodayMidnight();
        startDate.add(Calendar.DAY_OF_YEAR, -30);

        AppHelper.setDateText(startDateText, startDate, "dd/MM/yyyy");
        AppHelper.setDateText(endDateText, endDate, "dd/MM/yyyy");

        // Runs after both labels are set, so the snapshot holds the 30-day range and the default
        // filter text.
        buildFilterFromViews();
        // Places the panel off-screen with no animation, ready for openFilterPanel to slide it in.
        filterPanel.setTranslationX(ScreenUtils.getScreenWidth(this));
    }

    /**
     * Clears selected vehicle filter state.
     */
    private void clearVehicleFilter() {
        // -1 means no vehicle, which fetchOperations passes through unchanged and the export
        // action turns into null.
        AppSettings.selectedId=-1;
        vehicleText.setText(R.string.not_choisen);
    }

    /**
     * Clears start date and resets related date-range radio buttons.
     */
    private void clearStartDate() {
        // A manually cleared bound no longer matches any shortcut. A null start is later sent as
        // "1990-01-01".
        uncheckAllRadios();
        startDate=null;
        startDateText.setText(null);
    }

    /**
     * Clears end date and resets related date-range radio buttons.
     */
    private void clearEndDate() {
        // A null end is later sent as "2100-01-01".
        uncheckAllRadios();
        endDate=null;
        endDateText.setText(null);
    }

    /**
     * Loads the list passed to the vehicle picker and runs the callback afterwards, also on error.
     */
    private void loadVehicles(Runnable onVehiclesLoaded) {
        LoadingDialog loading = new LoadingDialog(this);
        loading.setCancelable(false);
        loading.setTitle(R.string.optimo);
        loading.setMessage(getString(R.string.obtenemos_operaciones));
        loading.show();
        // Both callbacks return Unit.INSTANCE because the repository takes Kotlin function types.
        // On error the previous vehiculos list is kept.
        VehicleRepository.requestVehicles(
                vehiculos -> {
                    loading.dismiss();
                    this.vehiculos = new ArrayList<>((List) vehiculos);
                    if (onVehiclesLoaded != null) {
                        onVehiclesLoaded.run();
                    }
                    return Unit.INSTANCE;
                },
                error -> {
                    loading.dismiss();
                    if (onVehiclesLoaded != null) {
                        onVehiclesLoaded.run();
                    }
                    return Unit.INSTANCE;
                }
        );
    }

    /**
     * Opens the vehicle picker in filtered mode so the user can choose the vehicle filter.
     */
    private void openVehicleList() {
        Intent intent = new Intent(this, ListadoCochesActivity.class);
        intent.putExtra(AppSettings.KEY_OPERATION_FILTER, true);
        // Passes the list loaded by loadVehicles. Before that finishes it is the initial empty
        // list.
        intent.putExtra(AppSettings.KEY_FILTERED_VEHICLES, vehiculos);
        intent.putExtra("entrar",true);
        // With NO_HISTORY the picker is not kept in the back stack once the user leaves it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);
    }

    /**
     * Sends the selected justificante request and shows the result.
     */
    private void requestJustificantes(JustificanteRepository.JustificanteFilter accion) {

        LoadingDialog loading = new LoadingDialog(this);
        loading.setCancelable(false);
        loading.setMessage(getString(R.string.procesa_peticion));
        loading.show();
        // Both the success and the error callback dismiss the loading dialog before showing their
        // message.
        JustificanteRepository.sendJustificantes(accion,
                () -> onJustificantesSent(loading),
                result -> onJustificantesError(loading, result)
        );
    }

    /**
     * Reloads operations using the current filter and refreshes the visible list.
     */
    private void reloadOperations() {
        fetchOperations(false);
    }

    /**
     * Applies the result of the ticket type change and shows the outcome.
     */
    private void onToggleEmpresaResult(LoadingDialog loading, Operacion operacion, RespuestaVoid respuesta) {
        loading.dismiss();
        String message;

        // A resultCode of 0 counts as success. Only then is the local flag flipped and the row
        // refreshed, and the message is chosen from the new state.
        if (respuesta.getResultCode() == 0) {
            operacion.setEmpresa(!operacion.isEmpresa());
            adapter.updateOperation(operacion);
            message = getString(operacion.isEmpresa() ? R.string.suc_empty_ticket : R.string.suc_noempty_ticket);
        } else {
            message = getString(R.string.error_update_op);
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.optimo)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.ok_text, null)
                .show();
    }

    /**
     * Dismisses the loading dialog and shows the request result message.
     */
    private Unit onJustificantesSent(LoadingDialog loading) {
        loading.dismiss();
        showErrorDialog(false, getString(R.string.error_procesar_op));
        return Unit.INSTANCE;

    }

    /**
     * Shows a generic error when the receipts could not be sent.
     */
    private Unit onJustificantesError(LoadingDialog loading, Integer result) {
        loading.dismiss();
        showErrorDialog(false, getString(R.string.no_delete_op));
        return Unit.INSTANCE;
    }

    /**
     * Requests switching the operation between company and private ticket.
     */
    private Unit toggleEmpresaState(Operacion operacion) {
        LoadingDialog loading = new LoadingDialog(this);
        loading.setCancelable(false);
        loading.setTitle(R.string.optimo);
        loading.setMessage(getString(R.string.cambiando_operacion));
        CuentaUsuario user = UserSessionRepository.getCurrentUser();
        // With no current user the request is sent with id 0.
        long userId = user != null ? user.getIdUsuario() : 0L;
        ApiClient.getService(this)
                .cambiarTipoAparcamiento(userId, operacion.isEmpresa() ? 0 : 1, operacion.getId())
                .enqueue(new ApiCallback(loading, resp ->
                        onToggleEmpresaResult(loading, operacion, (RespuestaVoid) resp)));

        return Unit.INSTANCE;
    }

    /**
     * Marks which action option is currently selected in the single-choice dialog.
     */
    private void onActionSelected(DialogInterface dialog, int optionSelected) {
        // Only stores the index. The positive button of showActionsDialog reads it when pressed.
        selectedActionIndex = optionSelected;
    }

    /**
     * Opens the operation location on the map, or explains that none is available.
     */
    private Unit openLocationMap(Operacion operacion) {
        // The map screen is opened only when the operation reports a location. Otherwise a dialog
        // is shown and nothing is started.
        if (operacion.hasLocation()) {
            // Builds the location using the available operation data.
            Localidad localidad = new Localidad(
                    operacion.getIdLocalidad(),
                    operacion.getIdProvincia(),
                    operacion.getNombreLocalidad(),
                    0
            );

            Intent intent = new Intent(this, LocationMapaActivity.class);
            intent.putExtra(LocationMapaActivity.EXTRA_ZONA, operacion.getIconoZona());
            intent.putExtra(LocationMapaActivity.EXTRA_LOCALIDAD, localidad);
            intent.putExtra(LocationMapaActivity.EXTRA_LATITUD, operacion.getLatitud());
            intent.putExtra(LocationMapaActivity.EXTRA_LONGITUD, operacion.getLongitud());
            startActivity(intent);

        } else {
            new AlertDialog.Builder(this)
                    .setCancelable(true)
                    .setTitle(R.string.city_operation)
                    .setMessage(R.string.no_city_available)
                    .setPositiveButton(R.string.send_text, null)
                    .show();
        }
        return Unit.INSTANCE;
    }
    /**
     * Selects date range for "today" shortcut and syncs UI fields.
     */
    private void selectToday() {
        // Only changes checked states. applyTodayRange, through the radio listener, sets the
        // dates.
        todayRadio.setChecked(true);
        weekRadio.setChecked(false);
        weekRadio.setChecked(false);
    }
    /**
     * Enables/disables today shortcut and updates dates accordingly.
     */
    private void applyTodayRange(boolean isChecked) {
        // When unchecked it does nothing, so the dates stay as they are. When checked, start and
        // end are both today.
        if (isChecked) {
            weekRadio.setChecked(false);
            monthRadio.setChecked(false);
            startDate =AppHelper. getTodayMidnight();
            endDate =AppHelper. getTodayMidnight();
            AppHelper.setDateText(startDateText, startDate, "dd/MM/yyyy");
            AppHelper.setDateText(endDateText, endDate, "dd/MM/yyyy");
        }
    }

    /**
     * Selects month range and updates related fields.
     */
    private void selectMonth() {
        todayRadio.setChecked(false);
        weekRadio.setChecked(false);
        monthRadio.setChecked(true);
    }
    /**
     * Enables/disables week shortcut and updates computed range.
     */
    private void applyWeekRange(boolean isChecked) {
        if (isChecked) {
            todayRadio.setChecked(false);
            monthRadio.setChecked(false);
            startDate =AppHelper. getTodayMidnight();
            endDate =AppHelper. getTodayMidnight();
            // The fields are set within the current week of a midnight calendar. Where the first
            // day of the week is Sunday (1), end gets 7, Saturday, so a Wednesday gives that
            // week's Sunday to Saturday.
            startDate.set(Calendar.DAY_OF_WEEK, startDate.getFirstDayOfWeek());
            endDate.set(Calendar.DAY_OF_WEEK, endDate.getFirstDayOfWeek()+6);
            AppHelper.setDateText(startDateText, startDate, "dd/MM/yyyy");
            AppHelper.setDateText(endDateText, endDate, "dd/MM/yyyy");
        }
    }
    /**
     * Enables/disables month shortcut and updates computed range.
     */
    private void applyMonthRange(boolean isChecked) {
        if (isChecked) {
            todayRadio.setChecked(false);
            weekRadio.setChecked(false);
            startDate =AppHelper. getTodayMidnight();
            endDate =AppHelper. getTodayMidnight();
            // Uses the actual bounds of the current month, so in a 30-day month start becomes day
            // 1 and end becomes day 30.
            startDate.set(Calendar.DAY_OF_MONTH, startDate.getActualMinimum(Calendar.DAY_OF_MONTH));
            endDate.set(Calendar.DAY_OF_MONTH, endDate.getActualMaximum(Calendar.DAY_OF_MONTH));
            AppHelper.setDateText(startDateText, startDate, "dd/MM/yyyy");
            AppHelper.setDateText(endDateText, endDate, "dd/MM/yyyy");
        }
    }

    /**
     * Selects week range and updates related fields.
     */
    private void selectWeek() {
        todayRadio.setChecked(false);
        monthRadio.setChecked(false);
        weekRadio.setChecked(true);
    }

    /**
     * Loads filter values from current state into input controls.
     */
    private void loadFilterIntoViews() {

        // Clones so later edits to the working dates leave the snapshot unchanged. A null bound
        // also clears its label.
        startDate = filtro.getFechaDesde() == null ? null
                : (Calendar) filtro.getFechaDesde().clone();
        if(startDate==null){
            startDateText.setText(null);
        }else{
        AppHelper.setDateText(startDateText, startDate, "dd/MM/yyyy");}

        endDate = filtro.getFechaHasta() == null ? null
                : (Calendar) filtro.getFechaHasta().clone();
        if(endDate==null){
            endDateText.setText(null);
        }else{
        AppHelper.setDateText(endDateText, endDate, "dd/MM/yyyy");
        }
        // Restores the shared vehicle id so the next fetch uses the applied vehicle again.
        AppSettings.selectedId = filtro.getIdVehiculo();

        // Radios are set after the dates, so a restored checked shortcut fires its listener and
        // recomputes the dates from the current day.
        todayRadio.setChecked(filtro.isTodayChecked());
        weekRadio.setChecked(filtro.isWeekChecked());
        monthRadio.setChecked(filtro.isMonthChecked());
        ticketEmpresaSwitch.setChecked(filtro.isTicketEmpresa());

        filterText.setText(filtro.getTextoFiltro());
        vehicleText.setText(filtro.getTextoVehiculo());
    }

    /**
     * Opens the date picker for start or end date using the best available initial date.
     */
    private void showDatePicker(boolean isStart) {

        Calendar base;
        // A start picker opens on startDate, then endDate, then today; an end picker opens on
        // endDate, then today. For example, with only endDate set, both pickers open on it.
        if (isStart && startDate != null) {
            base = startDate;
        } else if (endDate != null) {
            base = endDate;

        } else {
            base =AppHelper. getTodayMidnight();
        }

        // Calendar months are zero-based, as DatePickerDialog expects, so they pass through
        // unchanged.
        int year  = base.get(Calendar.YEAR);
        int month = base.get(Calendar.MONTH);
        int day   = base.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dialog = new DatePickerDialog(
                this,
                (view, y, m, d) -> onDateSet(isStart, view, y, m, d),
                year,
                month,
                day
        );
        dialog.show();
    }
    /**
     * Applies date selection from picker and refreshes text labels.
     */
    private void onDateSet(boolean isStart, DatePicker view, int y, int m, int d) {
        // A manual date no longer matches a shortcut. The calendar starts from getTodayMidnight,
        // the same base as the shortcut dates, and only year, month and day are replaced.
        uncheckAllRadios();
        Calendar cal =AppHelper. getTodayMidnight();
        cal.set(Calendar.YEAR, y);
        cal.set(Calendar.MONTH, m);
        cal.set(Calendar.DAY_OF_MONTH, d);

        if (isStart) {
            startDate = cal;
            AppHelper.setDateText(startDateText, startDate, "dd/MM/yyyy");
        } else {
            endDate = cal;
            AppHelper.setDateText(endDateText, endDate, "dd/MM/yyyy");
        }
    }

    /**
     * Animates filter panel visibility and synchronizes header labels.
     */
    private void openFilterPanel() {
        filterPanel.animate()
                .setDuration(250)
                .translationX(0)
                .start();

        titleText.animate().setDuration(250).alpha(0f).start();
        filterTitleText.animate().setDuration(250).alpha(1f).start();
        // filterMode tells onBackPressed to close the panel instead of leaving.
        filterMode = true;

        // Leaves swipe mode so row swipes are not active under the panel.
        if (adapter != null) adapter.setSwipeMode(false);

        setFooterVisible(true);
    }

    /**
     * Animates filter panel close transition, restores title strip and fetches operations with the new filter.
     */
    private void closeFilterPanel() {
        filterMode = false;

        filterPanel.animate()
                .setDuration(250)
                .translationX(ScreenUtils.getScreenWidth(this))
                .start();

        titleText.animate().setDuration(250).alpha(1f).start();
        filterTitleText.animate().setDuration(250).alpha(0f).start();

        // Set before buildFilterFromViews so the snapshot stores this label.
        filterText.setText(R.string.filter_text_empty);

        buildFilterFromViews();
        // fetchOperations reads the working fields, which match the snapshot just built.
        fetchOperations(false);
    }

    /**
     * Toggles footer visibility used only while filter mode is active.
     */
    private void setFooterVisible(boolean visible) {
        // INVISIBLE rather than GONE keeps the footer's space in the layout.
        footerLeftLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        footerRightLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Opens the available actions dialog based on the selected operations.
     */
    private void showActionsDialog() {
        if (adapter == null) return;

        // The selection is taken when the dialog opens. Changes made later in the list do not
        // reach the delete action.
        List<Operacion> selected = adapter.getSelectedOperations();
        boolean tieneSeleccionadas = !selected.isEmpty();

        List<CharSequence> opcionesList = new ArrayList<>();

        if (tieneSeleccionadas) {
            opcionesList.add(getString(R.string.delete));
        }
        opcionesList.add(getString(R.string.export));
        opcionesList.add(getString(R.string.export_last));

        CharSequence[] opciones = opcionesList.toArray(new CharSequence[0]);

        // Reset so the preselected first item matches the index that the positive button reads.
        selectedActionIndex = 0;
        new AlertDialog.Builder(this)
                .setCancelable(true)
                .setTitle(R.string.operation_text)
                .setSingleChoiceItems(
                        opciones,
                        selectedActionIndex,
                        this::onActionSelected
                )
                .setPositiveButton(R.string.send_text, (dialog, which) -> {
                    // The option is matched by its label, not its index. "Selected" is only listed
                    // when something is selected, so the same index can mean different actions
                    // from one opening to the next.
                    String elegida = opciones[selectedActionIndex].toString();

                    if (elegida.equals(getString(R.string.delete))) {
                        // Sends the receipts of every operation selected in the adapter when the
                        // dialog was opened.
                        requestJustificantes(new JustificanteRepository.JustificanteFilter.OperationsFilter(selected));
                    } else if (elegida.equals(getString(R.string.export))) {
                        LocalDate start = startDate == null ? null : LocalDate.fromCalendarFields(startDate);
                        LocalDate end = endDate == null ? null : LocalDate.fromCalendarFields(endDate);
                        // An unchecked switch sends null, which leaves the ticket type out of the
                        // filter rather than asking for non-company tickets.
                        Boolean ticketEmpresa = ticketEmpresaSwitch.isChecked() ? true : null;

                        // selectedId is sent only when positive, so the -1 marker becomes null.
                        requestJustificantes(new JustificanteRepository.JustificanteFilter.DateRangeFilter(start, end,ticketEmpresa, AppSettings.selectedId > 0 ? AppSettings.selectedId : null));

                    }
                    // A separate check from the chain above. Only one label matches at a time, so
                    // at most one request is sent per press.
                    if (elegida.equals(getString(R.string.export_last))) {

                        requestJustificantes(JustificanteRepository.JustificanteFilter.AllFilter.instance);

                    }


                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Returns Unit because the adapter calls it through a Kotlin function type. The receipt is
     * requested only after the user confirms.
     */
    private Unit confirmSendJustificante(Operacion operacion) {

        new AlertDialog.Builder(this)
                .setCancelable(true)
                .setTitle(R.string.operation_text)
                .setMessage(R.string.confirm_delete)
                .setPositiveButton(R.string.send_text,
                        (dialog, which) -> sendJustificante(operacion, dialog, which))
                .setNegativeButton(R.string.cancel, null)
                .show();
        return Unit.INSTANCE;

    }

    private void sendJustificante(Operacion operacion, DialogInterface dialog, int which) {

        // Wraps one operation in a list so its receipt uses the same request as the selected ones.
        List<Operacion> operacions = new ArrayList<>();
        operacions.add(operacion);

        requestJustificantes(new JustificanteRepository.JustificanteFilter.OperationsFilter(operacions));

    }

    /**
     * With close set, it runs the same logic as the Back key, so an open drawer, filter panel or
     * swipe mode is closed before the screen is left.
     */
    private void dismissAndExit(boolean close, DialogInterface dialog, int which) {
        dialog.dismiss();
        if (close) {
            onBackPressed();
        }
    }

    private void setupRecyclerView() {
        // The three lambdas are, in order, the map, single-receipt confirmation and ticket-type
        // callbacks that this class handles.
        adapter = new OperationAdapter(this,
                operacion -> openLocationMap(operacion),
                operacion -> confirmSendJustificante(operacion),
                operacion -> toggleEmpresaState(operacion));

        operationsList.setLayoutManager(new LinearLayoutManager(this));
        operationsList.setAdapter(adapter);
    }
    /**
     * View references, assigned in findViews and used by the listeners and helpers above.
     */
    private ViewGroup startDateClearContainer,endDateClearContainer,vehicleClearContainer;

    LinearLayout emptyStateLayout;
    LinearLayout resultsLayout;

    Switch ticketEmpresaSwitch;
    LinearLayout footerRightLayout,footerLeftLayout;
    ImageView filterButton;
    TextView countText;
    TextView summaryText;
     TextView filterText;
    TextView filterTitleText;
    TextView vehicleText, vehicleLabelText;
    LinearLayout vehicleListLayout;
    TextView durationText;
    TextView totalText;
    RadioButton todayRadio,monthRadio,weekRadio;
    LinearLayout todayLayout,monthLayout,weekLayout;
    LinearLayout endDateLayout,startDateLayout;
    TextView endDateText,startDateText;
    RecyclerView operationsList;
    OperationAdapter adapter;
    TextView titleText;

    /**
     * True while the filter panel is open. Set by openFilterPanel and cleared by closeFilterPanel
     * and onBackPressed.
     */
    boolean filterMode = false;
    /**
     * Index of the option chosen in the actions dialog, reset to 0 each time it opens.
     */
    int selectedActionIndex = 0;

    /**
     * mostrandoAviso only decides whether the filter button's visibility is also changed when
     * results arrive.
     */
    private void fetchOperations(boolean mostrandoAviso) {
        LoadingDialog loading = new LoadingDialog(this);
        loading.setCancelable(false);
        loading.setTitle(R.string.optimo);
        loading.setMessage(getString(R.string.procesando_peticion));
        loading.show();

        CuentaUsuario user=UserSessionRepository.getCurrentUser();
        // With no current user the request is sent with id 0.
        long usuario=user==null? 0 :user.getIdUsuario();
        // Null bounds become fixed far dates, and set ones are formatted as yyyy-MM-dd. For
        // example, no start and an end of the 31st of May give "1990-01-01" and that day's ISO
        // date.
        String desde = startDate == null ? "1990-01-01" : AppHelper.formatDate(startDate, "yyyy-MM-dd");
        String hasta = endDate == null ? "2100-01-01" : AppHelper.formatDate(endDate, "yyyy-MM-dd");

        ApiClient.getService(this)
                .obtenerOperacionesFiltradas(usuario, AppSettings.selectedId,desde,hasta, ticketEmpresaSwitch.isChecked() ? 1 : 0)
                .enqueue(new ApiCallback(loading, json ->
                        onFetchResult(loading, mostrandoAviso, (Respuesta) json))
                        .onError(code -> showErrorDialog(false, getString(R.string.connection_error))));
    }

    /**
     * The snapshot also keeps both labels, so loadFilterIntoViews can restore the texts exactly.
     */
    private void buildFilterFromViews() {
        // Stores clones, so later edits to startDate and endDate leave this filter unchanged.
        filtro = new FiltroOperaciones(
                startDate == null ? null : (Calendar) startDate.clone(),
                endDate == null ? null : (Calendar) endDate.clone(),
                AppSettings.selectedId,
                todayRadio.isChecked(),
                weekRadio.isChecked(),
                monthRadio.isChecked(),
                ticketEmpresaSwitch.isChecked(),
                filterText.getText().toString(),
                vehicleText.getText().toString()
        );
    }

    private void onFetchResult(LoadingDialog loading, boolean mostrandoAviso, Respuesta respuesta) {

        // Results are applied only when resultCode is 0; any other code shows the server's text.
        if (respuesta.getResultCode() == 0) {
            // The list is kept in a field as well as passed on to showResults.
            resultValues = respuesta.getResultValues();

            loading.dismiss();
            showResults(resultValues, mostrandoAviso);
        } else {
            showErrorDialog(false, respuesta.getResultDescription());
        }
    }

    private void openParkingsScreen() {
        Intent intent = new Intent(this, AparcamientosActivity.class);
        // NEW_TASK with CLEAR_TASK starts the target as the root of a fresh task, which removes
        // this screen as well.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
    private void openHomeScreen() {
        Intent intent = new Intent(this, PrincipalActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    //Vacía todos los campos del formulario de filtro.
    private void resetFilters() {
        // Unlike resetFilterToDefault, this clears both dates instead of setting 30 days, and it
        // neither rebuilds filtro nor fetches. The cleared values apply when the panel is closed.
        startDate = null;
        startDateText.setText(null);
        endDate = null;
        endDateText.setText(null);

        uncheckAllRadios();
        ticketEmpresaSwitch.setChecked(false);

        AppSettings.selectedId = -1;

        vehicleText.setText(R.string.not_choisen);
        filterText.setText(R.string.filter_text_empty);
    }

    // Recorre todos los RadioButton y desmarca el que esté activo
    private void uncheckAllRadios() {
        List<RadioButton> radios = new ArrayList<>();
        radios.add(todayRadio);
        radios.add(weekRadio);
        radios.add(monthRadio);

        for (RadioButton rb : radios) {
            // Only checked radios are changed. The resulting listener calls get false and do
            // nothing.
            if (rb.isChecked()) {
                rb.setChecked(false);
            }
        }
    }

    private void showResults(List resultValues,boolean mostrandoAviso) {

        if(adapter!=null){
            // The adapter gets its own copy, so later changes to resultValues do not alter the
            // shown rows.
            adapter.setOperations(new ArrayList<>(resultValues));
        }

        // Switches between the results bar and the empty state. The filter button is changed only
        // when mostrandoAviso is true.
        if (resultValues == null || resultValues.isEmpty()) {
            resultsLayout.setVisibility(View.GONE);
            emptyStateLayout.setVisibility(View.VISIBLE);

            if (mostrandoAviso) {
                filterButton.setVisibility(View.GONE);
            }
        }
        else {
            resultsLayout.setVisibility(View.VISIBLE);
            emptyStateLayout.setVisibility(View.GONE);

            if (mostrandoAviso) {
                filterButton.setVisibility(View.VISIBLE);
            }
        }
    }



    /**
     * When close is true, OK also runs onBackPressed after dismissing.
     */
    private void showErrorDialog(boolean close, String message) {

        // Not cancelable, so only OK closes it, and with close set that also runs the Back logic.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(R.string.optimo)
                .setMessage(message)
                .setPositiveButton(R.string.ok_text,
                        (dialog1, which) -> dismissAndExit(close,dialog1,which));
        dialog.show();
    }



}
