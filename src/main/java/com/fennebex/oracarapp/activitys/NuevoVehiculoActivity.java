/*
 * Creates a new vehicle for the current user, or edits or deletes an existing one when the
 * launching Intent carries a vehicle id. onCreate fills the form from the Intent extras and the
 * vehicle types of the cached user, loads the image, and wires the buttons. Saving trims and
 * checks the inputs, puts the plate in upper case, and may show a confirmation dialog before
 * saveVehicle sends a create or modify request through ApiClient. Each server reply is handled by
 * a method that goes back on result code 0 and shows the server's description otherwise.
 */
package com.fennebex.oracarapp.activitys;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AppCompatActivity;

import com.fennebex.oracarapp.R;
import com.fennebex.oracarapp.objetos.CuentaUsuario;
import com.fennebex.oracarapp.objetos.RespuestaNuevoVehiculo;
import com.fennebex.oracarapp.objetos.RespuestaVoid;
import com.fennebex.oracarapp.repository.UserSessionRepository;
import com.fennebex.oracarapp.util.AppHelper;
import com.fennebex.oracarapp.util.Typefaces;
import com.fennebex.oracarapp.util.LoadingDialog;
import com.fennebex.oracarapp.util.MessageDialog;
import com.fennebex.utilidadesandroidwear.objetos.TipoVehiculo;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import api.ApiCallback;
import api.ApiClient;
import databinding.NuevoVehiculoBinding;

public class NuevoVehiculoActivity extends AppCompatActivity {

    /**
     * Intent extra keys read by this activity; a vehicle id other than -1 switches it to edit
     * mode.
     */
    public static String EXTRA_VEHICLE_ID        = "idVehiculo";
    public static String EXTRA_PLATE             = "matricula";
    public static String EXTRA_VEHICLE_TYPE      = "tipoVehiculo";
    public static String EXTRA_VEHICLE_IMAGE_URL = "tipoVehiculoImagenUrl";
    public static String EXTRA_MODEL             = "modelo";

    private NuevoVehiculoBinding binding;

    /**
     * Set once in loadVehicleData and read by the image loading, the save flow and the spinner
     * listener, so it must be set before those run.
     */
    boolean editing = false;
    /**
     * Stays null until the spinner reports a selection, and then the request is sent with a null
     * type id.
     */
    private TipoVehiculo selectedType = null;

    /**
     * Read once when the activity is built and may be null; requests then use user id 0 and the
     * type spinner is not filled.
     */
    private final CuentaUsuario currentUser = UserSessionRepository.getCurrentUser();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        binding = NuevoVehiculoBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        loadVehicleData();
        loadVehicleImage();
        applyTypeface();
        setupListeners();
    }

    private void loadVehicleData() {
        // -1 is both the default and the "no vehicle" marker, so an Intent with no id opens the
        // create form.
        if (getIntent().getLongExtra(EXTRA_VEHICLE_ID, -1) != -1) {
            // Edit mode: populate existing plate and model
            editing = true;
            binding.headerText.setText(R.string.manage_vehicle_title);
            binding.plateInput.setText(getIntent().getStringExtra(EXTRA_PLATE));
            binding.modelInput.setText(getIntent().getStringExtra(EXTRA_MODEL));

            binding.buttonLabel.setText(getString(R.string.modify_button));
            binding.deleteButton.setVisibility(View.VISIBLE);
            binding.helperView.setVisibility(View.INVISIBLE);

            // Lock plate field, must not be modified
            binding.plateInput.setEnabled(false);

        } else {
            // In create mode delete is hidden, so deleteVehicle only runs with a real vehicle id.
            binding.deleteButton.setVisibility(View.GONE);
        }

        // Fill the vehicle type spinner
        setupTypeSpinner();
    }

    private void loadVehicleImage() {
        // Only edit mode shows a server image; a missing URL keeps the layout's default image, and
        // a failed load shows the car drawable.
        if (editing) {
            String imageUrl = getIntent().getStringExtra(EXTRA_VEHICLE_IMAGE_URL);
            if (imageUrl != null) {
                Picasso.get()
                        .load(imageUrl)
                        .fit()
                        .centerCrop()
                        .error(R.drawable.car)
                        .into(binding.imageView);
            }
        }
    }

    private void applyTypeface() {
        binding.modelLabel.setTypeface(Typefaces.getNormalTypeface());
        binding.plateLabel.setTypeface(Typefaces.getNormalTypeface());
        binding.modelInput.setTypeface(Typefaces.getNormalTypeface());
        binding.typeLabel.setTypeface(Typefaces.getNormalTypeface());
        binding.headerText.setTypeface(Typefaces.getNormalTypeface());
        binding.plateInput.setTypeface(Typefaces.getNormalTypeface());
        binding.buttonLabel.setTypeface(Typefaces.getNormalTypeface());
        binding.descriptionLabel.setTypeface(Typefaces.getNormalTypeface());
    }

    private void setupListeners() {
        binding.modelRow.setOnClickListener(this::focusModel);
        binding.plateRow.setOnClickListener(this::focusPlate);

        binding.saveButton.setOnClickListener(this::onSaveClicked);
        binding.deleteButton.setOnClickListener(this::onDeleteClicked);
        binding.descriptionButton.setOnClickListener(this::onDescriptionClicked);
    }

    // Handles the response of a modification
    private void handleModifyResponse(RespuestaVoid rv) {
        // A result code of 0 means success: onBackPressed closes this screen. Any other code shows
        // the server's description in a dialog that only its button closes.
        if (rv.getResultCode() == 0) {
            onBackPressed();
        } else {
            new AlertDialog.Builder(this).setCancelable(false)
                    .setTitle(R.string.error)
                    .setMessage(rv.getResultDescription())
                    .setPositiveButton(R.string.accept, (di, i) -> di.dismiss())
                    .show();
        }
    }

    // Handles the response of a creation
    // If creation fails: show error dialog
    private void handleCreateResponse(RespuestaNuevoVehiculo rv) {
        if (rv.getResultCode() == 0) {
            onBackPressed();
        } else {
            new AlertDialog.Builder(this).setCancelable(false)
                    .setTitle(R.string.error)
                    .setMessage(rv.getResultDescription())
                    .setPositiveButton(R.string.accept, (di, i) -> di.dismiss())
                    .show();
        }
    }

    private void handleDeleteResponse(RespuestaVoid rv) {
        // Failures show a fixed message from resources instead of the server's description.
        if (rv.getResultCode() == 0) onBackPressed();
        else showMessage(getString(R.string.manage_vehicle_modify_error));
    }

    private void focusModel(View v) {
        binding.modelInput.requestFocus();
        AppHelper.showKeyboard(this, binding.modelInput);
    }

    private void focusPlate(View v) {
        binding.plateInput.requestFocus();
        AppHelper.showKeyboard(this, binding.plateInput);
    }

    private void onSaveClicked(View v) {
        // The model and the plate must both be non-blank after trimming; either one empty shows
        // the "incomplete" error and nothing is sent.
        if (binding.modelInput.getText().toString().trim().isEmpty()
                || TextUtils.isEmpty(binding.plateInput.getText().toString().trim())) {
            new AlertDialog.Builder(this).setCancelable(false)
                    .setTitle(R.string.error)
                    .setMessage(getString(R.string.manage_vehicle_incomplete))
                    .setPositiveButton(R.string.accept, (di, i) -> di.dismiss())
                    .show();
        } else {
            // Normalize the plate in upper case
            binding.plateInput.setText( AppHelper.stripNonAlphanumeric(binding.plateInput.getText().toString().toUpperCase()) );

            // Only the create path uses this message; edit mode returns before it is read.
            String changeMessage = (currentUser == null) ? null : currentUser.getMensajeCambioTipoVehiculo();

            if (editing) {
                // When editing, save right away
                saveVehicle();
                return;
            }

            // Check the plate format
            if (AppHelper.isValidLicensePlate(binding.plateInput.getText().toString().trim())) {
                // Ask for confirmation only if there is a message to show
                if (changeMessage == null) {
                    saveVehicle();
                    return;
                }

                MessageDialog.showWithBothListeners(
                        /* context */ this,
                        /* cancelable */ true,

                        /* title */ getString(R.string.error),
                        /* message */ changeMessage,

                        /* okText */ getString(R.string.accept_dialog),
                        /* cancelText */ getString(R.string.cancel),

                        /* okButtonListener */ this::confirmSaveWithChange,
                        /* cancelButtonListener */ (dialog, which) -> dialog.dismiss());
            } else {
                // An invalid plate is not blocked: the non-cancelable dialog still saves if OK is
                // pressed. For example, with a change message the text is the mismatch warning, a
                // blank line, then that message.
                String message = getString(R.string.vehicle_mismatch);
                if (changeMessage != null) {
                    message += "\n\n" + changeMessage;
                }

                MessageDialog.showWithBothListeners(
                        /* context */ this,
                        /* cancelable */ false,

                        /* title */ getString(R.string.error),
                        /* message */ message,

                        /* okText */ getString(R.string.accept_dialog),
                        /* cancelText */ getString(R.string.cancel),

                        /* okButtonListener */ this::confirmSave,
                        /* cancelButtonListener */ (dialog, which) -> dialog.dismiss());
            }
        }
    }

    // Save without further confirmation
    private void confirmSave(DialogInterface dialog, int which) {
        // Dismisses before saving so that only the loading dialog is left on screen.
        dialog.dismiss();
        saveVehicle();
    }

    // Save after dismissing message
    private void confirmSaveWithChange(DialogInterface dialog, int which) {
        dialog.dismiss();
        saveVehicle();
    }

    private void onDeleteClicked(View v) {
        confirmDelete(getString(R.string.delete_vehicle_confirmation));
    }

    // Display vehicle type description in a dialog
    private void onDescriptionClicked(View v) {
        // Shows the description of the type last chosen in the spinner; with none chosen (no user
        // or no types) there is nothing to show.
        if (selectedType != null) showMessage(selectedType.getDescripcion());
    }

    private void showMessage(String message) {
        new AlertDialog.Builder(this).setCancelable(false)
                .setTitle(getString(R.string.error))
                .setMessage(message)
                .setPositiveButton(getString(R.string.accept_dialog), (di, i) -> di.dismiss())
                .show();
    }

    private void confirmDelete(String confirmation) {
        new AlertDialog.Builder(this).setCancelable(false)
                .setTitle(getString(R.string.error))
                .setMessage(confirmation)
                .setPositiveButton(getString(R.string.accept_dialog),
                        this::deleteVehicle)
                .setNegativeButton(getString(R.string.cancel),
                        (di, i) -> di.dismiss())
                .show();
    }

    // Confirm dialog -> delete
    // In case of error, display error message
    private void deleteVehicle(DialogInterface dialog, int whichButton) {
        dialog.dismiss();

        // Made non-cancelable and handed to ApiCallback, so the user cannot leave while the delete
        // request is in flight.
        LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.setCancelable(false);
        loadingDialog.setMessage(getString(R.string.deleting_vehicle_loading));
        loadingDialog.show();

        long userId = (currentUser == null) ? 0 : currentUser.getIdUsuario();

        ApiClient.getService(this)
                .borrarVehiculo(getIntent().getLongExtra(EXTRA_VEHICLE_ID, -1), userId)
                .enqueue(new ApiCallback(loadingDialog, response -> {
                    handleDeleteResponse((RespuestaVoid) response);
                }));
    }

    // Creates the vehicle, or modifies it when editing
    private void saveVehicle() {
        LoadingDialog loading = new LoadingDialog(this);
        loading.setCancelable(false);
        // The same loading dialog is used for create and modify; only its message differs by mode.
        if (editing) loading.setMessage(getString(R.string.manage_vehicle_loading));
        else loading.setMessage(getString(R.string.creating_vehicle_loading));

        loading.show();

        long userId = (currentUser == null) ? 0 : currentUser.getIdUsuario();

        if (editing) {
            // The type comes from the spinner selection, so the user's last choice in the spinner
            // is sent.
            Integer typeId = (selectedType != null) ? selectedType.getId() : null;

            // The plate field is disabled when editing, so the plate sent here is the one from the
            // Intent, normalised by onSaveClicked.
            ApiClient.getService(this)
                    .modificarVehiculo(
                            getIntent().getLongExtra(EXTRA_VEHICLE_ID, -1),
                            userId,
                            binding.plateInput.getText().toString(),
                            binding.modelInput.getText().toString(),
                            typeId)
                    .enqueue(new ApiCallback(loading, response -> {
                        handleModifyResponse((RespuestaVoid) response);
                    }));
        } else {
            Integer typeId = (selectedType != null) ? selectedType.getId() : null;

            // Create and modify differ only in the vehicle id and the response type, which fixes
            // the cast in each callback.
            ApiClient.getService(this)
                    .crearVehiculo(userId,
                            binding.plateInput.getText().toString(),
                            binding.modelInput.getText().toString(),
                            typeId)
                    .enqueue(new ApiCallback(loading, response -> {
                        handleCreateResponse((RespuestaNuevoVehiculo) response);
                    }));
        }
    }

    // Load vehicle types in Spinner
    private void setupTypeSpinner() {
        if (currentUser == null) return;

        List<TipoVehiculo> tipos = currentUser.getTiposVehiculos();
        // A user without a type list hides the whole type section, and selectedType stays null.
        if (tipos == null) {
            binding.typeLayout.setVisibility(View.INVISIBLE);
            return;
        }

        List<String> nombres = new ArrayList<>();
        for (TipoVehiculo tv : tipos) nombres.add(tv.getNombre());
        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                this, android.R.layout.simple_spinner_item, nombres);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        binding.typeSpinner.setAdapter(adapter);

        // Pre-select Vehicle Type from Intent
        int tipoActualId = getIntent().getIntExtra(EXTRA_VEHICLE_TYPE, 1);
        // Maps a type id to a spinner position by subtracting 1: with no extra the default 1
        // selects position 0, and an extra of 3 selects position 2. The id and the list order must
        // match for the right entry to be shown.
        binding.typeSpinner.setSelection(tipoActualId - 1);

        binding.typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // The message is captured when the listener is created, so later changes to the user
            // object are not seen here.
            final String mensajeCambio = currentUser.getMensajeCambioTipoVehiculo();
            final boolean hasMensaje = mensajeCambio != null;
            boolean firstSelection = true;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Warn about the type change only when editing and not on the first selection
                if (editing && hasMensaje && !firstSelection) {
                    MessageDialog.showMessage(
                            /* context */ NuevoVehiculoActivity.this,
                            /* cancelable */ true,
                            /* title */ getString(R.string.error),
                            /* message */ mensajeCambio);
                }

                firstSelection = false;
                // Indexes the same list the adapter was built from, so a spinner position always
                // matches a TipoVehiculo.
                selectedType = tipos.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
    }
}
