/*
 * Shows the signed-in user's vehicles and routes a tap according to intent extras. With "entrar"
 * set (the default), a tap returns the vehicle to the caller or opens the zone map or zone list
 * for the current locality. With it off, a tap opens the vehicle for editing, and with the
 * operation filter on, the list comes from the intent and a tap only records the choice. onResume
 * picks the list source each time, and the adapter's delete callback runs a confirm dialog, an API
 * delete and a reload. Shared state is the vehiculos list, whose indexes must match the adapter
 * positions that clicks and deletes report.
 */
package com.fennebex.oracarapp.activitys;

import kotlin.Unit;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.fennebex.oracarapp.R;
import com.fennebex.oracarapp.objetos.CuentaUsuario;
import com.fennebex.oracarapp.objetos.RespuestaVoid;
import com.fennebex.oracarapp.repository.ParkingCache;
import com.fennebex.oracarapp.repository.UserPreferences;
import com.fennebex.oracarapp.repository.UserSessionRepository;
import com.fennebex.oracarapp.repository.VehicleRepository;
import com.fennebex.oracarapp.util.AppHelper;
import com.fennebex.oracarapp.util.DrawerMenuController;
import com.fennebex.oracarapp.util.Typefaces;
import com.fennebex.oracarapp.util.LoadingDialog;
import com.fennebex.oracarapp.util.ScreenUtils;
import com.fennebex.utilidadesandroidwear.objetos.Localidad;
import com.fennebex.utilidadesandroidwear.objetos.TipoVehiculo;
import com.fennebex.utilidadesandroidwear.objetos.Vehiculo;

import java.util.ArrayList;
import java.util.List;

import adapters.VehicleAdapter;
import api.ApiCallback;
import api.ApiClient;
import config.AppSettings;
import core.CancellableTask;
import core.MapListener;
import databinding.ListadoCochesBinding;

public class ListadoCochesActivity
        extends AppCompatActivity implements MapListener {

    /**
     * Raw list of Vehiculo backing the repository-loaded adapter; replaced on every successful
     * load and indexed by click and delete positions, so it must stay in the same order as the
     * adapter.
     */
    ArrayList vehiculos = new ArrayList();
    Handler handler;
    /**
     * Tracked by the drawer listener so the menu button and back key know whether to open or close
     * the drawer.
     */
    boolean drawerOpen = false;
    /**
     * Current locality, refreshed on each resume and read on item click to choose between the map
     * and the zone list.
     */
    private Localidad localidad;
    Vehiculo selectedVehiculo;
    /**
     * Stopped and cleared on pause, stop and destroy; onResume restarts it only while it is still
     * referenced.
     */
    private CancellableTask activeTask;
    private ListadoCochesBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or Android throws when the content
        // is already set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        binding = ListadoCochesBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        AppHelper.requireLogin(this);
        handler = new Handler(Looper.getMainLooper());

        updateTitle();
        applyTypefaces();
        setupListeners();
        setupDrawer();
        checkVehicleMessage();
    }

    private void updateTitle() {
        // "entrar" defaults to true, so an intent without the extra gets the parking-selection
        // title.
        if (getIntent().getBooleanExtra("entrar", true)) {
            binding.titleText.setText(R.string.car_list_parking_title);
        } else {
            binding.titleText.setText(R.string.car_list_manage_title);
        }
    }

    private void applyTypefaces() {
        binding.headerText.setTypeface(Typefaces.getNormalTypeface());
        binding.titleText.setTypeface(Typefaces.getNormalTypeface());
        binding.subtitleText.setTypeface(Typefaces.getBolTypeface());
        binding.footerText.setTypeface(Typefaces.getNormalTypeface());
    }

    private void setupListeners() {
        binding.addVehicleButton.setOnClickListener(this::onAddVehicleClick);
        binding.vehicleList.setOnItemClickListener(this::onVehicleItemClick);
        // Registered on the adapter class, not on an instance; deletes report a position into
        // vehiculos.
        VehicleAdapter.setListener(this::onVehicleDeleteRequested);
    }

    private void setupDrawer() {
        binding.toolbar.setTitle("");
        setSupportActionBar(binding.toolbar);

        // Keeps drawerOpen in sync with user swipes as well as programmatic opens and closes.
        binding.drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerOpened(View view) {
                drawerOpen = true;
            }

            @Override
            public void onDrawerClosed(View view) {
                drawerOpen = false;
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }
        });

        new ActionBarDrawerToggle(
                this, binding.drawerLayout, R.string.open, R.string.close);

        binding.menuButton.setOnClickListener(this::onMenuButtonClick);

        // Stretches the drawer panel to the full screen width.
        DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams)
                binding.drawerMenu.drawerContent.getLayoutParams();
        params.width = ScreenUtils.getScreenWidth(this);
        binding.drawerMenu.drawerContent.setLayoutParams(params);

        // In parking-selection mode the drawer is locked closed and its button hidden, so swiping
        // cannot open the menu.
        if (getIntent().getBooleanExtra("entrar", true)) {
            binding.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            binding.menuButton.setVisibility(View.GONE);
        }

        new DrawerMenuController(
                this, binding.drawerMenu.drawerContent, binding.drawerLayout);
    }

    @Override
    protected void onResume() {
        // The locality is re-read every time the screen returns, so an item tap uses the latest
        // choice.
        localidad = AppHelper.refreshLocation(this);
        if (activeTask != null && !activeTask.isRunning()) activeTask.start();

        // Filter mode shows the list passed in the intent; otherwise the list is fetched again on
        // every resume, including the return from the add/edit screen.
        if (getIntent().getBooleanExtra(AppSettings.KEY_OPERATION_FILTER, false)) {
            loadFromIntent();
        } else {
            loadVehicles();
        }

        super.onResume();
    }

    @Override
    protected void onPause() {
        if (activeTask != null) {
            activeTask.stop();
            activeTask = null;
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Same teardown as onPause, so the task is released whichever lifecycle step is reached
        // first.
        if (activeTask != null) {
            activeTask.stop();
            activeTask = null;
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (activeTask != null) {
            activeTask.stop();
            activeTask = null;
        }
        super.onDestroy();
    }

    private void loadVehicles() {
        // A non-cancelable dialog blocks taps until one of the two callbacks dismisses it.
        ProgressDialog dialog = new LoadingDialog(this);
        dialog.setCancelable(false);
        dialog.setTitle(R.string.dialog_title);
        dialog.setMessage(getString(R.string.loading_cars));
        dialog.show();

        VehicleRepository.requestVehicles(
                list -> onVehiclesLoaded(dialog, (List<Vehiculo>) list),
                errorCode -> onVehiclesError(dialog, (Integer) errorCode)
        );
    }

    private void loadFromIntent() {
        // Shows the empty view when the extra is absent or holds zero items; vehiculos is not
        // filled here, so filter-mode clicks read the intent list instead.
        if (getIntent().getSerializableExtra(AppSettings.KEY_FILTERED_VEHICLES) == null ||
                ((ArrayList) getIntent().getSerializableExtra(AppSettings.KEY_FILTERED_VEHICLES)).size() == 0) {
            binding.emptyView.setVisibility(View.VISIBLE);
        } else {
            VehicleAdapter adapter = new VehicleAdapter(
                    this, ((ArrayList)
                    getIntent().getSerializableExtra(
                            AppSettings.KEY_FILTERED_VEHICLES)).size(),
                    (ArrayList) getIntent().getSerializableExtra(AppSettings.KEY_FILTERED_VEHICLES));
            binding.vehicleList.setAdapter(adapter);
            binding.emptyView.setVisibility(View.GONE);
        }

        if (getIntent().getBooleanExtra(AppSettings.KEY_OPERATION_FILTER, false)) {
            // Adding a vehicle is hidden while choosing from a filtered list.
            binding.addVehicleButton.setVisibility(View.GONE);
        }
    }

    /**
     * Success callback: copies the list into vehiculos, then builds the adapter from that copy.
     * Returns Unit.INSTANCE to match the Kotlin function type the repository callback uses.
     */
    private Unit onVehiclesLoaded(ProgressDialog dialog, List<Vehiculo> list) {
        dialog.dismiss();
        vehiculos = new ArrayList<Vehiculo>(list);
        VehicleAdapter adapter = new VehicleAdapter(this, list.size(), vehiculos);
        binding.vehicleList.setAdapter(adapter);
        // An empty result shows the empty view instead of a blank list.
        binding.emptyView.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
        return Unit.INSTANCE;
    }

    /**
     * The error code is not inspected; any failure just dismisses the dialog and shows the empty
     * view.
     */
    private Unit onVehiclesError(ProgressDialog dialog, Integer e) {
        dialog.dismiss();
        binding.emptyView.setVisibility(View.VISIBLE);
        return Unit.INSTANCE;
    }

    private void onAddVehicleClick(View v) {
        startActivity(new Intent(this, NuevoVehiculoActivity.class));
    }

    private void onVehicleItemClick(
            android.widget.AdapterView parent, View view, int position, long id) {
        // Guarded because in filter mode vehiculos may be empty while the adapter shows the intent
        // list.
        if (vehiculos != null && !vehiculos.isEmpty()) {
            selectedVehiculo = (Vehiculo) vehiculos.get(position);
        }

        if (!getIntent().getBooleanExtra(AppSettings.KEY_OPERATION_FILTER, false)) {
            if (getIntent().getBooleanExtra("entrar", true)) {
                Vehiculo
                        vehiculo = (Vehiculo) vehiculos.get(position);

                // If the caller expects a result, return the chosen vehicle
                if (getIntent().getBooleanExtra(AppSettings.KEY_RETURN_PARKING, false)) {
                    Intent result = new Intent();
                    result.putExtra(AppSettings.KEY_VEHICLE, selectedVehiculo);
                    setResult(RESULT_OK, result);
                    finish();
                    return;
                }

                // Falls back to reading the saved locality if onResume has not set it yet.
                if (localidad == null) localidad = AppHelper.refreshLocation(this);
                // Street-based and map-only localities pick a zone on the map; other methods go to
                // the zone list. Both screens get "entrar" and the chosen vehicle.
                if (localidad.getMetodoSeleccion()
                        == Localidad.MetodoSeleccion.CALLE
                        || localidad.getMetodoSeleccion()
                        == Localidad.MetodoSeleccion.SOLO_MAPA) {
                    Intent intent = new Intent(this, ZonasMapaActivity.class);
                    intent.putExtra("entrar", true);
                    intent.putExtra(AppSettings.KEY_VEHICLE, selectedVehiculo);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, ListadoZonasActivity.class);
                    intent.putExtra("entrar", true);
                    intent.putExtra(AppSettings.KEY_VEHICLE, selectedVehiculo);
                    startActivity(intent);
                }
            } else {
                // Manage mode: opens the vehicle editor prefilled with id, plate and model; type
                // id and icon URL are sent only when the vehicle has a type.
                Intent intent = new Intent(this, NuevoVehiculoActivity.class);
                intent.putExtra(NuevoVehiculoActivity.EXTRA_VEHICLE_ID,
                        ((Vehiculo) vehiculos.get(position)).getId());
                intent.putExtra(NuevoVehiculoActivity.EXTRA_PLATE,
                        ((Vehiculo) vehiculos.get(position)).getMatricula());
                intent.putExtra(NuevoVehiculoActivity.EXTRA_MODEL,
                        ((Vehiculo) vehiculos.get(position)).getModelo());
                TipoVehiculo type =
                        ((Vehiculo) vehiculos.get(position)).getTipo();
                if (type != null) {
                    intent.putExtra(NuevoVehiculoActivity.EXTRA_VEHICLE_TYPE, type.getId());
                    intent.putExtra(NuevoVehiculoActivity.EXTRA_VEHICLE_IMAGE_URL, type.getIconoUrl());
                }
                startActivity(intent);
            }
        } else {
            // Filter mode stores the choice in static AppSettings fields instead of a result
            // intent, then leaves through onBackPressed, which in this mode does a plain back
            // unless the drawer is open.
            AppSettings.selectedId =
                    ((Vehiculo)
                            ((ArrayList) getIntent().getSerializableExtra(
                                    AppSettings.KEY_FILTERED_VEHICLES)).get(position)).getId();
            AppSettings.selectedName =
                    ((Vehiculo)
                            ((ArrayList) getIntent().getSerializableExtra(
                                    AppSettings.KEY_FILTERED_VEHICLES)).get(position)).getModelo();
            onBackPressed();
        }
    }

    private void onVehicleDeleteRequested(int position) {
        showDeleteDialog(getString(R.string.delete_car), position);
    }

    private void onMenuButtonClick(View view) {
        if (!drawerOpen) binding.drawerLayout.openDrawer(binding.drawerMenu.drawerContent);
        else binding.drawerLayout.closeDrawer(binding.drawerMenu.drawerContent);
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes the back key first; callers expecting a result, manual selection
        // and filter mode get normal back navigation.
        if (drawerOpen) {
            binding.drawerLayout.closeDrawer(binding.drawerMenu.drawerContent);
        } else if (getIntent().getBooleanExtra(AppSettings.KEY_RETURN_PARKING, false) ||
                getIntent().getBooleanExtra(AppSettings.KEY_MANUAL_SELECTION, false)) {
            super.onBackPressed();
        } else if (getIntent().getBooleanExtra(AppSettings.KEY_OPERATION_FILTER, false)) {
            super.onBackPressed();
        } else {
            // Otherwise the task is restarted at the parkings screen when any parking is cached,
            // or at the main screen; CLEAR_TASK with NEW_TASK empties the back stack so back
            // cannot return here.
            if (ParkingCache.hasAnyParking(this)) {
                Intent intent = new Intent(this, AparcamientosActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, PrincipalActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        }
    }

    /**
     * MapListener updates are ignored; the locality comes from AppHelper on resume.
     */
    @Override
    public void onLocationChanged(double latitude, double longitude) {
    }

    private void onDeleteResult(RespuestaVoid respuestaVoid) {
        try {
            // A result code of 0 counts as success and reloads the list; any other code shows an
            // error dialog.
            if (respuestaVoid.getResultCode() == 0) {
                loadVehicles();
            } else {
                showError(getString(R.string.car_deletion_error));
            }
        } catch (Throwable e) {
            // Ignored
        }
    }

    private void showDeleteDialog(String message, int position) {
        CuentaUsuario usuario = UserSessionRepository.getCurrentUser();
        // Without a signed-in user the delete request is sent with user id 0; the id is captured
        // when the dialog is built.
        long userId = (usuario == null) ? 0 : usuario.getIdUsuario();

        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(getString(R.string.dialog_title))
                .setMessage(message)
                .setPositiveButton(getString(R.string.accept),
                        (dialog, which) -> deleteVehicle(position, userId, dialog, which))
                .setNegativeButton(getString(R.string.cancel),
                        (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * Reads the vehicle id from vehiculos at the reported position, so the list must not change
     * between the confirm and this call. ApiCallback receives the progress dialog along with the
     * result handler.
     */
    private void deleteVehicle(int position, long userId, DialogInterface dialog, int which) {
        dialog.dismiss();

        LoadingDialog progress = new LoadingDialog(this);
        progress.setCancelable(false);
        progress.setMessage(getString(R.string.deleting_vehicle));
        progress.show();

        ApiClient.getService(this)
                .borrarVehiculo(((Vehiculo) vehiculos.get(position)).getId(), userId)
                .enqueue(new ApiCallback(progress, result -> onDeleteResult((RespuestaVoid) result)));
    }

    private void onMessageClick(View v) {
        hideVehicleMessage();
    }

    private void hideVehicleMessage() {
        binding.messageText.setVisibility(View.GONE);
        binding.hideMessageButton.setVisibility(View.GONE);
        // Persisting the flag keeps the message hidden on later visits, checked in
        // checkVehicleMessage.
        UserPreferences.setHelpMessageHidden(this, true);
    }

    private void checkVehicleMessage() {
        CuentaUsuario usuario = UserSessionRepository.getCurrentUser();
        // With no current user the message area keeps its layout defaults.
        if (usuario == null) {
            return;
        }

        // No message hides the whole container; a message the user dismissed hides only the text
        // and its button.
        if (usuario.getMensajeVehiculos() == null) {
            binding.messageContainer.setVisibility(View.GONE);
        } else {
            if (UserPreferences.isHelpMessageHidden(this)) {
                binding.messageText.setVisibility(View.GONE);
                binding.hideMessageButton.setVisibility(View.GONE);
            } else {
                binding.messageText.setText(usuario.getMensajeVehiculos());
                binding.hideMessageButton.setOnClickListener(this::onMessageClick);
            }
        }
    }

    private void showError(String message) {
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(getString(R.string.dialog_title))
                .setMessage(message)
                .setPositiveButton(getString(R.string.accept),
                        (dialog, which) -> dialog.dismiss())
                .show();
    }

    @Override
    public void onLocationStopped() {
    }
}
