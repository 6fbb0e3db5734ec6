/*
 * Shows a support form where the stored user name is prefilled, a vehicle and a locality are
 * picked from spinners and a message is typed, then sends it through QrApi along with the saved
 * account's user id. On creation it binds views, wires the send button and the drawer, and then
 * starts two network loads, each behind its own non-cancelable loading dialog. Loaded localities
 * and vehicles are kept in fields and mirrored into spinners with a placeholder row at position 0.
 * Because of that row, each spinner position maps to list index position minus one. Failures at
 * any step show modal dialogs that offer a retry or leaving the screen.
 */
package com.fennebex.oracarapp.activitys;

import kotlin.Unit;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.fennebex.oracarapp.R;
import com.fennebex.oracarapp.objetos.Respuesta;
import com.fennebex.oracarapp.repository.VehicleRepository;
import com.fennebex.oracarapp.util.AppHelper;
import com.fennebex.oracarapp.util.DrawerMenuController;
import com.fennebex.oracarapp.util.LoadingDialog;
import com.fennebex.oracarapp.util.ScreenUtils;
import com.fennebex.utilidadesandroidwear.objetos.Localidad;
import com.fennebex.utilidadesandroidwear.objetos.Vehiculo;

import java.util.ArrayList;
import java.util.List;

import api.ApiCallback;
import api.ApiClient;
import api.QrApi;

/**
 * Screen that allows users to report issues or request support.
 * <p>
 * Provides a form to select vehicle/locality and enter a message,
 * which is then sent as a support email.
 */
public class SoporteActivity extends AppCompatActivity {
    private ImageView menuButton;
    private Toolbar toolbar;
    private DrawerLayout drawerLayout;
    private ViewGroup drawerContent;
    /**
     * Kept in sync by the drawer listener so toggleDrawer knows whether to open or close; it
     * starts false, matching a closed drawer.
     */
    private boolean drawerOpen;
    private EditText nameInput;
    private Spinner vehicleSpinner;
    private Spinner localitySpinner;
    private EditText messageInput;
    private ViewGroup sendButton;
    /**
     * Holds the Vehiculo objects from the last successful load and stays null until then;
     * sendSupportEmail reads it at spinner position minus one.
     */
    private ArrayList vehicles;
    /**
     * Holds the Localidad objects from a response with result code 0, indexed the same way as
     * vehicles.
     */
    private ArrayList localities;
    /**
     * Both are set by validateForm on each send attempt and then read by sendSupportEmail, so
     * validation has to run first.
     */
    private String name;
    private String message;

    /**
     * Initializes views, loads user data, and sets up UI components.
     */
    private void initialize() {
        // Views are bound first because every later step dereferences them; the two loads run
        // last, each with its own dialog.
        initViews();
        fillUserName();
        setupSendButton();
        setupDrawer();
        loadLocalities();
        loadVehicles();
    }

    /**
     * Binds view references from the layout.
     */
    private void initViews() {
        drawerLayout = findViewById(R.id.drawer_layout);
        drawerContent = findViewById(R.id.drawer_content);
        menuButton = findViewById(R.id.menu_button);

        // setupDrawer fetches the toolbar and sets it as action bar again, and also clears its
        // title.
        this.toolbar = findViewById(R.id.home_toolbar);
        this.setSupportActionBar(this.toolbar);

        nameInput = findViewById(R.id.name);
        vehicleSpinner = findViewById(R.id.vehicles);
        localitySpinner = findViewById(R.id.localities);
        messageInput = findViewById(R.id.message);
        sendButton = findViewById(R.id.btnSend);
    }

    /**
     * Configures the sidebar navigation drawer.
     */
    private void setupDrawer() {
        toolbar = findViewById(R.id.home_toolbar);
        toolbar.setTitle("");
        this.setSupportActionBar(toolbar);
        // The flag changes only when the drawer is fully opened or closed, so a toggle during a
        // slide acts on the last settled state.
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
                drawerOpen = true;
            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {
                drawerOpen = false;
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });

        new ActionBarDrawerToggle(
                this,
                drawerLayout,
                R.string.open,
                R.string.close
        );

        menuButton.setOnClickListener(this::toggleDrawer);

        DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) drawerContent.getLayoutParams();
        // Makes the drawer panel as wide as the screen, so when it is open it covers the whole
        // content.
        params.width = ScreenUtils.getScreenWidth(this);
        drawerContent.setLayoutParams(params);

        new DrawerMenuController(this, drawerContent, drawerLayout);
    }

    /**
     * Toggles the visibility of the sidebar menu.
     *
     * @param view The view that triggered the toggle.
     */
    private void toggleDrawer(View view) {
        // Uses drawerOpen rather than querying the layout; after a swipe opens the drawer, the
        // listener has already set it true, so a tap closes it.
        if (!drawerOpen)
            drawerLayout.openDrawer(drawerContent);
        else
            drawerLayout.closeDrawer(drawerContent);
    }

    /**
     * Loads locality options.
     */
    private void loadLocalities() {
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.setCancelable(false);
        dialog.setTitle(R.string.lang_global_app_name);
        dialog.setMessage(getString(R.string.lang_global_loading_localities));
        dialog.show();

        // The dialog goes to ApiCallback together with the success and error handlers. A
        // successful call still passes through handleLocalitiesResponse, which checks the result
        // code.
        ApiClient.getService(this).obtenerLocalidades().enqueue(
                new ApiCallback(
                        dialog,
                        respuesta -> handleLocalitiesResponse((Respuesta) respuesta)
                ).onError(errorCode -> showLocalitiesError(errorCode))
        );
    }

    /**
     * Loads vehicle options.
     */
    private void loadVehicles() {
        final ProgressDialog progressDialog = new LoadingDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setTitle(R.string.lang_global_app_name);
        progressDialog.setMessage(getString(R.string.lang_global_loading_vehicles));
        progressDialog.show();

        // Both callbacks receive the loading dialog and dismiss it themselves.
        VehicleRepository.requestVehicles(
                vehicleList -> handleVehiclesLoaded(progressDialog, (List) vehicleList),
                errorCode -> handleVehiclesError(progressDialog, (Integer) errorCode)
        );
    }

    /**
     * Sets up the send button listener.
     */
    private void setupSendButton() {
        sendButton.setOnClickListener(this::onSendClicked);
    }

    /**
     * Handles localities response from the API.
     *
     * @param respuesta The API response.
     */
    private void handleLocalitiesResponse(Respuesta respuesta) {
        // A result code of 0 means success. Any other code shows the server's description with two
        // choices: retry, which reloads, or exit.
        if (respuesta.getResultCode() == 0) {
            // Stored in the field so sendSupportEmail can map the chosen spinner position back to
            // a Localidad id.
            localities = respuesta.getResultValues();
            populateLocalities(localities);
        } else {
            new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setTitle(R.string.lang_global_app_name)
                    .setMessage(respuesta.getResultDescription())
                    .setPositiveButton(R.string.lang_global_retry, this::retryLocalities)
                    .setNegativeButton(R.string.lang_global_exit, this::exitActivity)
                    .show();
        }
    }

    /**
     * Handles the click on the send button.
     *
     * @param view The clicked view.
     */
    private void onSendClicked(View view) {
        sendSupportEmail();
    }

    /**
     * Validates the form and sends the email.
     */
    private void sendSupportEmail() {
        // validateForm returns true when the form is invalid, so true ends the attempt after its
        // alert has been shown.
        if (validateForm()) {
            return;
        }

        final LoadingDialog progressDialog = new LoadingDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setTitle(R.string.lang_global_app_name);
        progressDialog.setMessage(getString(R.string.lang_global_sending_email));
        progressDialog.show();

        // Positions are shifted by one because index 0 of each spinner is the placeholder. For
        // example, picking the third vehicle row (position 2) sends
        // vehicles.get(1).getMatricula(). validateForm has already rejected position 0, so each
        // index is at least 0.
        QrApi.getService(this).enviarCorreoSoporte(
                "Android",
                "4.20.3",
                AppHelper.getSavedAccount(this).getIdUsuario(),
                ((Localidad) localities.get(localitySpinner.getSelectedItemPosition() - 1)).getId(),
                name,
                ((Vehiculo) vehicles.get(vehicleSpinner.getSelectedItemPosition() - 1)).getMatricula(),
                message
        ).enqueue(
                new ApiCallback(
                        progressDialog,
                        body -> showSendSuccess((Void) body)
                ).onError(errorCode -> showSendError(errorCode))
        );
    }

    /**
     * Validates the form fields.
     *
     * @return true if validation fails, false otherwise.
     */
    private boolean validateForm() {
        // The name is used as typed while the message is trimmed, so a message made only of spaces
        // counts as empty.
        this.name = nameInput.getText().toString();
        this.message = messageInput.getText().toString().trim();

        int messageRes = 0;
        boolean invalid = false;

        // Checks run in this order and only the first failure is reported; an empty name with no
        // vehicle chosen shows only the name prompt.
        if (TextUtils.isEmpty(this.name)) {
            invalid = true;
            messageRes = R.string.lang_global_enter_name;
        } else if (TextUtils.isEmpty(this.message)) {
            invalid = true;
            messageRes = R.string.lang_global_enter_message;
        } else if (vehicleSpinner.getSelectedItemPosition() == 0) {
            invalid = true;
            messageRes = R.string.lang_global_no_vehicle_no_send;
        } else if (localitySpinner.getSelectedItemPosition() == 0) {
            invalid = true;
            messageRes = R.string.lang_global_no_locality_no_send;
        }

        if (invalid) {
            new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setTitle(R.string.lang_global_app_name)
                    .setMessage(messageRes)
                    .setPositiveButton(R.string.lang_global_ok, null)
                    .show();
        }

        return invalid;
    }

    /**
     * Populates the vehicle spinner with data.
     *
     * @param vehicleList The list of vehicles.
     */
    private void populateVehicles(ArrayList<Vehiculo> vehicleList) {
        // The extra slot holds the placeholder: three vehicles give four rows, the placeholder
        // first and then the three plates in list order.
        String[] items = new String[vehicleList.size() + 1];
        items[0] = getString(R.string.lang_global_no_vehicle_title);

        for (int i = 0; i < vehicleList.size(); i++) {
            items[i + 1] = vehicleList.get(i).getMatricula();
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                this,
                R.layout.layout_spinner_item,
                items
        );
        adapter.setDropDownViewResource(
                R.layout.layout_spinner_dropdown_item
        );
        vehicleSpinner.setAdapter(adapter);
    }

    /**
     * Populates the locality spinner with data.
     *
     * @param localityList The list of localities.
     */
    private void populateLocalities(List<Localidad> localityList) {
        // Same layout as the vehicles: index 0 is the placeholder and index i+1 holds the name of
        // localityList.get(i).
        String[] items = new String[localityList.size() + 1];
        items[0] = getString(R.string.lang_global_no_locality_title);

        for (int i = 0; i < localityList.size(); i++) {
            items[i + 1] = localityList.get(i).getNombre();
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                this,
                R.layout.layout_spinner_item,
                items
        );
        adapter.setDropDownViewResource(
                R.layout.layout_spinner_dropdown_item
        );
        localitySpinner.setAdapter(adapter);
    }

    /**
     * Retry listener for localities loading.
     */
    private void retryLocalities(DialogInterface dialog, int which) {
        // Starts a fresh load with a new loading dialog; the localities field is replaced only
        // when the next response has result code 0.
        loadLocalities();
    }

    /**
     * Exit listener for localities loading.
     */
    private void exitActivity(DialogInterface dialog, int which) {
        // Leaves the screen without localities, which sending requires.
        this.onBackPressed();
    }

    /**
     * Retry listener for localities loading failure.
     */
    private void retryLocalitiesOnError(DialogInterface dialog, int which) {
        loadLocalities();
    }

    /**
     * Exit listener for localities loading failure.
     */
    private void exitOnLocalitiesError(DialogInterface dialog, int which) {
        this.onBackPressed();
    }

    /**
     * Shows error dialog for localities loading.
     */
    private void showLocalitiesError(Integer errorCode) {
        // The error code is not shown; every failure reported here gets the same generic
        // communication message.
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(R.string.lang_global_app_name)
                .setMessage(R.string.lang_global_communication_error)
                .setPositiveButton(R.string.lang_global_retry, this::retryLocalitiesOnError)
                .setNegativeButton(R.string.lang_global_exit, this::exitOnLocalitiesError)
                .show();
    }

    /**
     * Exit listener for successful email.
     */
    private void exitAfterSuccess(DialogInterface dialog, int which) {
        this.onBackPressed();
    }

    /**
     * Shows success dialog after sending email.
     */
    private void showSendSuccess(Void body) {
        // The dialog is not cancelable, so OK is the only way out and it leaves the screen through
        // exitAfterSuccess.
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(R.string.lang_global_app_name)
                .setMessage(R.string.lang_global_sent_email)
                .setPositiveButton(R.string.lang_global_ok, this::exitAfterSuccess)
                .show();
    }

    /**
     * Retry listener for email sending failure.
     */
    private void retrySendEmail(DialogInterface dialog, int which) {
        // Runs validation again, reading the current field contents before resending.
        sendSupportEmail();
    }

    /**
     * Shows error dialog for email sending.
     */
    private void showSendError(Integer errorCode) {
        // Exit has no listener, so it only closes the dialog and leaves the user on the form with
        // the input kept.
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(R.string.lang_global_app_name)
                .setMessage(R.string.lang_global_communication_error)
                .setPositiveButton(R.string.lang_global_retry, this::retrySendEmail)
                .setNegativeButton(R.string.lang_global_exit, null)
                .show();
    }

    /**
     * Retry listener for vehicle loading.
     */
    private void retryLoadVehicles(DialogInterface dialog, int which) {
        loadVehicles();
    }

    /**
     * Exit listener for vehicle loading.
     */
    private void exitOnVehiclesError(DialogInterface dialog, int which) {
        this.onBackPressed();
    }

    /**
     * Handles vehicle loading failure.
     */
    private Unit handleVehiclesError(ProgressDialog dialog, Integer errorCode) {
        // Dismissed here because the vehicle callbacks own the loading dialog.
        dialog.dismiss();
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(R.string.lang_global_app_name)
                .setMessage(R.string.lang_global_communication_error)
                .setPositiveButton(R.string.lang_global_retry, this::retryLoadVehicles)
                .setNegativeButton(R.string.lang_global_exit, this::exitOnVehiclesError)
                .show();
        // Returns Unit because the repository callbacks are Kotlin functions that must produce
        // Unit.
        return Unit.INSTANCE;
    }

    /**
     * Handles vehicles loaded successfully.
     */
    private Unit handleVehiclesLoaded(ProgressDialog dialog, List<Vehiculo> vehicleList) {
        dialog.dismiss();
        // Copied into a new ArrayList kept in the field, which sendSupportEmail indexes later.
        vehicles = new ArrayList<>(vehicleList);
        populateVehicles(vehicles);
        return Unit.INSTANCE;
    }

    /**
     * Fills in the name field with the stored user name.
     */
    private void fillUserName() {
        nameInput.setText(AppHelper.getUsername(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initialize, otherwise its findViewById calls would find no
        // views.
        setContentView(R.layout.activity_soporte);
        initialize();
    }
}
