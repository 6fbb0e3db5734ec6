/*
 * Shows the chosen vehicle, zone, fee and payment method, then sends either a new parking or an
 * extension of an existing one to the server. Each onResume starts a chain:
 * obtenerZonasImportesFecha stores the fees in ConfiguracionAparcamientoActivity.zonasImportes,
 * handleZonesResponse calls loadCards, and handleCardsResponse calls bindViewData, which fills the
 * views and picks AppSettings.selectedCardId. Pressing start runs checkHolidayThenRun,
 * proceedWithPayment, an optional password prompt and askAlarmThenPark before sendParkingRequest.
 * On success, handleParkingResponse parses the end date and loadActiveParkings picks the next
 * screen. State is shared through static fields in AppSettings and
 * ConfiguracionAparcamientoActivity, and child screens report back through onActivityResult with
 * request code 222.
 */
package com.fennebex.oracarapp.activitys;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import config.AppSettings;
import com.fennebex.oracarapp.R;
import com.fennebex.oracarapp.objetos.CuentaUsuario;
import com.fennebex.oracarapp.objetos.Respuesta;
import com.fennebex.oracarapp.objetos.RespuestaAparcar;
import com.fennebex.oracarapp.repository.AlarmScheduler;
import com.fennebex.oracarapp.repository.UserSessionRepository;
import com.fennebex.oracarapp.util.AppHelper;
import com.fennebex.oracarapp.util.DialogUtils;
import com.fennebex.oracarapp.util.Typefaces;
import com.fennebex.oracarapp.util.LoadingDialog;
import com.fennebex.oracarapp.util.PermissionHtmlHelper;
import com.fennebex.utilidadesandroidwear.objetos.Localidad;
import com.fennebex.utilidadesandroidwear.objetos.TarjetaDeCredito;
import com.fennebex.utilidadesandroidwear.objetos.Vehiculo;
import com.fennebex.utilidadesandroidwear.objetos.Zona;
import com.squareup.picasso.Picasso;

import datetime.DateTimeInfo;

import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.Locale;

import org.joda.time.LocalDate;

import retrofit2.Call;
import retrofit2.Response;

import api.ApiCallback;
import api.ApiClient;
import network.ResultStatus;
import api.ParkingRequests;

/**
 * PÁGINA PARA APARCAR
 * Y CAMBIAR PARÁMETROS
 */

public class ConfigurarAparcamientoTarjetasActivity extends AppCompatActivity {

    Toolbar toolbar; // Toolbar
    TextView titleText; // Título
    TextView modelText; // Modelo del vehículo
    TextView plateText; // Matrícula del vehículo
    TextView zoneNameText; // Nombre de la zona
    TextView ownerText; // Nombre de la localidad
    TextView priceText; // Precio total del aparcamiento
    TextView hintText;
    TextView vehicleNameText;
    TextView timeText;
    TextView paymentMethodText; // Método de pago seleccionado
    TextView balanceText;
    TextView labelText;
    TextView footerText;

    ImageView zoneImage; // Imagen de la zona

    LinearLayout zoneLayout;
    LinearLayout vehicleLayout;
    LinearLayout settingsLayout; // Pulsación sobre la configuración del aparcamiento
    LinearLayout cardLayout;
    LinearLayout sanctionLayout;
    LinearLayout paymentLayout;
    LinearLayout startLayout; // Pulsación para aparcar

    Switch companySwitch;
    public Vehiculo vehicle; // Vehículo seleccionado
    public Zona zone; // Zona seleccionada

    private Localidad.MetodoSeleccion selectionMethod; // Método de selección de zona actual
    boolean loadAllowed = true;
    private String extraText;
    /**
     * Holds only the non-expired TarjetaDeCredito entries from the last card response. It is a raw
     * list, so each read casts its element, and bindViewData treats index 0 as the default card.
     */
    private ArrayList cards = new ArrayList<>();

    /**
     * Comes from the intent or a child screen's result. It is sent with a new parking and
     * forwarded to the configuration screens.
     */
    private String polygonId;
    private long zoneId;
    /**
     * Stays -1 unless the intent or a child result supplies it. It is sent to prorrogar and to the
     * fee lookup in loadZones.
     */
    private long parkingId = -1L;

    /**
     * Kept so that loadZones can close a password prompt that is still open when the screen
     * reloads.
     */
    private AlertDialog passwordDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are found, styled and wired before any data arrives. Nothing is bound here: the
        // fee, card and bind chain starts in onResume, which runs after onCreate.
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE); // Quita el título de la barra de arriba
        setContentView(R.layout.activity_configurar_aparcamiento_tarjetas); // Layout actual
        AppHelper.requireLogin(this);
        // Read once and used only by updateZoneName. onZoneClick reads the saved location again
        // each time.
        selectionMethod = AppHelper.getSavedLocation(this).getMetodoSeleccion(); // Método de selección
        initViews(); // Inicializar views
        applyTypeface();// Aplicar tipografía
        setClickListeners(); // Clicks

        // Must come after initViews because it uses cardLayout, which initViews assigns.
        hideRestrictedViews();

        vehicle = (Vehiculo) getIntent().getSerializableExtra(AppSettings.KEY_VEHICLE); // Cargar vehículo
        zone = (Zona) getIntent().getSerializableExtra(AppSettings.KEY_ZONE); // Cargar zona
        polygonId = getIntent().getStringExtra(AppSettings.KEY_POLYGON_ID);
        extraText = getIntent().getStringExtra(AppSettings.KEY_STREET); // Cargar texto extra (calle)
        // parkingId defaults to -1 and zoneId to 0 when the caller does not pass them.
        parkingId = getIntent().getLongExtra(AppSettings.KEY_PARKING_ID, -1);
        zoneId = getIntent().getLongExtra(AppSettings.KEY_ZONE_ID, 0);
    }

    /**
     * When ConfiguracionAparcamientoActivity.importesLoaded is set, this is the extension flow.
     * The card row, the sanction row and their margin views are hidden.
     */
    private void hideRestrictedViews () {
        if (ConfiguracionAparcamientoActivity.importesLoaded) {
            cardLayout.setVisibility(View.GONE);
            findViewById(R.id.vMarginCard).setVisibility(View.GONE);
            findViewById(R.id.vMarginSanction).setVisibility(View.GONE);
            findViewById(R.id.sanctionRow).setVisibility(View.GONE);
        }

    }

    /**
     * Each field is looked up by id from the layout set in onCreate. The toolbar gets an empty
     * title before it becomes the action bar, so no label text appears on it.
     */
    private void initViews () {
        toolbar = findViewById(R.id.myToolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        titleText = findViewById(R.id.titleText);
        zoneLayout = findViewById(R.id.zoneLayout);
        vehicleLayout = findViewById(R.id.vehicleLayout);
        settingsLayout = findViewById(R.id.settingsLayout);
        sanctionLayout = findViewById(R.id.sanctionLayout);
        paymentLayout = findViewById(R.id.paymentLayout);
        cardLayout = findViewById(R.id.cardLayout);

        modelText = findViewById(R.id.modelText);
        plateText = findViewById(R.id.plateText);
        zoneNameText = findViewById(R.id.zoneNameText);
        ownerText = findViewById(R.id.ownerText);
        labelText = findViewById(R.id.labelText);
        priceText = findViewById(R.id.priceText);
        hintText = findViewById(R.id.hintText);
        vehicleNameText = findViewById(R.id.vehicleNameText);
        timeText = findViewById(R.id.timeText);
        paymentMethodText = findViewById(R.id.paymentMethodText);
        balanceText = findViewById(R.id.balanceText);

        companySwitch = findViewById(R.id.useBalanceSwitch);
        zoneImage = findViewById(R.id.zoneImage);
        startLayout = findViewById(R.id.startLayout);
        footerText = findViewById(R.id.footerText);
    }

    /**
     * Every view here must already have been assigned by initViews. A view that is missing from
     * the layout would make this method throw.
     */
    private void applyTypeface () {
        titleText.setTypeface(Typefaces.getNormalTypeface());
        modelText.setTypeface(Typefaces.getNormalTypeface());
        plateText.setTypeface(Typefaces.getNormalTypeface());
        zoneNameText.setTypeface(Typefaces.getNormalTypeface());
        ownerText.setTypeface(Typefaces.getNormalTypeface());
        labelText.setTypeface(Typefaces.getNormalTypeface());
        priceText.setTypeface(Typefaces.getNormalTypeface());
        hintText.setTypeface(Typefaces.getNormalTypeface());
        vehicleNameText.setTypeface(Typefaces.getNormalTypeface());
        timeText.setTypeface(Typefaces.getNormalTypeface());
        paymentMethodText.setTypeface(Typefaces.getNormalTypeface());
        balanceText.setTypeface(Typefaces.getNormalTypeface());
        companySwitch.setTypeface(Typefaces.getNormalTypeface());
        footerText.setTypeface(Typefaces.getNormalTypeface());
    }

    /**
     * Handlers are method references. The screens started for a result use request code 222, which
     * onActivityResult checks.
     */
    private void setClickListeners () {
        startLayout.setOnClickListener(this::onStartClick);
        zoneLayout.setOnClickListener(this::onVehicleClick);
        vehicleLayout.setOnClickListener(this::onZoneClick);
        settingsLayout.setOnClickListener(this::onSettingsClick);
        sanctionLayout.setOnClickListener(this::onDurationClick);
        paymentLayout.setOnClickListener(this::onPaymentMethodClick);
    }

    /**
     * Expects vehicle, zone, zonasImportes and AppSettings.selectedFeeIndex to be valid, and cards
     * to be filled. It is called only from handleCardsResponse, after the fee and card requests
     * have both succeeded.
     */
    private void bindViewData () {

        // Shows the end date held in AppSettings.parkingEndDate. sendParkingRequest and
        // handleParkingResponse also write this field.
        vehicleNameText.setText(AppSettings.parkingEndDate.toDisplayString());

        plateText.setText(vehicle.getMatricula()); // Matrícula
        modelText.setText(vehicle.getModelo()); // Modelo
        Picasso.get().load(zone.getImagen()).into(zoneImage); // Imagen de la zona
        updateZoneName(selectionMethod, zone, extraText); // Nombre de la zona
        ownerText.setText(AppHelper.getSavedLocation(this).getNombre()); // Nombre de la localidad
        // A fee of 1.5 formats as "1.50 €", and the replace turns it into "1,50 €". In a locale
        // that already uses a comma, the replace finds no dot and changes nothing.
        priceText.setText(String.format(Locale.getDefault(), "%.2f €", ConfiguracionAparcamientoActivity.zonasImportes.get(AppSettings.selectedFeeIndex).getImporte()).replace(".", ",")); // Texto del precio total

        CuentaUsuario usuario = AppHelper.getSavedAccount(this);
        Localidad localidad = AppHelper.getSavedLocation(this);

        // AppSettings.selectedCardId holds the chosen payment method: -1 means pay from the wallet
        // balance, 0 means no usable method, and any other value is the id of a card. On -1 it
        // picks a default; otherwise it keeps the earlier choice if that card is still listed.
        if (AppSettings.selectedCardId == -1) {
            // Si el método seleccionado por el usuario es pagar con saldo del monedero
            if (localidad.tieneMonedero() && usuario.getLocalidad(this).tieneMonedero()) {
                // Si el saldo de la app supera al importe, lo seleccionamos por defecto
                if (AppHelper.getBalance(this) * 100.0F >= ConfiguracionAparcamientoActivity.zonasImportes.get(AppSettings.selectedFeeIndex).getImporte() * 100.0) {
                    // Both sides are scaled by 100 before the comparison. For example, a balance
                    // of 2.00 and a fee of 1.50 give 200 >= 150, so the wallet stays selected and
                    // its balance is shown.
                    AppSettings.selectedCardId = -1L;
                    paymentMethodText.setText(getString(R.string.balance) + ": " + String.format(Locale.getDefault(), "%.2f €", AppHelper.getBalance(this)).replace(".", ","));
                } else {
                    // The balance is too low and there is no non-expired card. The id stays -1,
                    // the error dialog's button leaves the screen through onBackPressed, and the
                    // return skips the rest of the binding.
                    if (cards.size() == 0) {
                        AppSettings.selectedCardId = -1L;
                        showErrorDialog(true, getString(R.string.info_balance_not_enough));
                        return;
                    }

                    // The balance is too low, so the first non-expired card becomes the default
                    // payment method.
                    paymentMethodText.setText(getString(R.string.prompt_card_pay) + ": " + ((TarjetaDeCredito) cards.get(0)).getNombreTarjeta());
                    AppSettings.selectedCardId = ((TarjetaDeCredito) cards.get(0)).getIdTarjeta();
                }

            } else {
                // Si se tienen tarjetas de crédito
                if (cards != null && cards.size() > 0) {
                    // The location or the account has no wallet, so the first non-expired card is
                    // the default.
                    paymentMethodText.setText(getString(R.string.prompt_card_pay) + ": " + ((TarjetaDeCredito) cards.get(0)).getNombreTarjeta());
                    AppSettings.selectedCardId = ((TarjetaDeCredito) cards.get(0)).getIdTarjeta();
                } else {
                    // The value 0 makes proceedWithPayment show the "select a payment method"
                    // error instead of parking.
                    AppSettings.selectedCardId = 0L;
                    paymentMethodText.setText(getString(R.string.info_requires_financiable_card));
                }
            }
        } else {
            if (cards != null && cards.size() > 0) {
                // If the stored card id is not among the current cards, neither the text nor
                // selectedCardId changes.
                for (int i = 0; i < cards.size(); i++) {
                    // The ids are compared as longs, so the first card with the same id wins and
                    // the loop stops.
                    if (AppSettings.selectedCardId == ((TarjetaDeCredito) cards.get(i)).getIdTarjeta()) {
                        paymentMethodText.setText(getString(R.string.prompt_card_pay) + ": " + ((TarjetaDeCredito) cards.get(i)).getNombreTarjeta());
                        AppSettings.selectedCardId = ((TarjetaDeCredito) cards.get(i)).getIdTarjeta();
                        break;
                    }
                }
            } else {
                // No usable card is left, so any earlier card choice is dropped and the screen
                // shows that a financeable card is required.
                AppSettings.selectedCardId = 0L;
                paymentMethodText.setText(getString(R.string.info_requires_financiable_card));
            }
        }

    }

    private void onStartClick (View v) {
        // The holiday check may stop here. proceedWithPayment runs only if the check passes or the
        // user accepts the warning.
        checkHolidayThenRun(this::proceedWithPayment);
    }

    private void proceedWithPayment () {
        // The account and the location are read again at click time instead of being taken from
        // bindViewData.
        CuentaUsuario usuario = AppHelper.getSavedAccount(this);
        Localidad localidad = AppHelper.getSavedLocation(this);

        // The wallet path (-1) goes straight to the method choice. A card id with a password
        // required goes through the password prompt first. selectedCardId 0 ends in an error because
        // there is nothing to charge.
        if (AppSettings.selectedCardId == -1 && usuario.tieneMonedero() && localidad.tieneMonedero()) {
            // The wallet path never asks for a password, whatever the card confirmation setting
            // is.
            askAlarmThenPark();
        } else if (AppSettings.selectedCardId == 0 || AppHelper.isCardConfirmation(this)) {
            if (AppSettings.selectedCardId != 0 && AppHelper.isCardConfirmation(this)) {
                // Example: with card id 5 and confirmation on, the prompt opens, and
                // askAlarmThenPark runs only once confirmPasswordAndSave finds a matching
                // password.
                showPasswordPrompt();
            } else {
                // Reached when the id is 0. The dialog is passed false, so the user stays on this
                // screen.
                showErrorDialog(false, getString(R.string.info_select_payment_method));
            }
        } else {
            // A non-zero id with card confirmation off parks straight away. This also covers -1
            // when the wallet is not enabled for the account or the location.
            askAlarmThenPark();
        }
    }

    /**
     * If ensureExactAlarmPermission returns true, nothing else runs: no alarm flag is set, no
     * choice is stored and no parking is sent.
     */
    private void onAlarmAccepted (CheckBox checkBox, DialogInterface dialog, int which) {
        if (AlarmScheduler.ensureExactAlarmPermission(this)) {
            return;
        }
        // parkingAlarm is sent as the parking's alarma: 1 to warn before it ends, 0 not to. It is sent
        // with both the new parking and the extension call.
        AppSettings.parkingAlarm = 1;
        // With the box ticked, the choice is stored and the dialog stops appearing.
        // askAlarmThenPark then uses the stored preference.
        if (checkBox.isChecked()) {
            AppHelper.saveAlarmQuestion(this, false);
            AppHelper.saveAlwaysAlarm(this, true);
        }
        sendParkingRequest();
    }

    /**
     * Unlike onAlarmAccepted, this path sends the parking with no permission check.
     */
    private void onAlarmDeclined(CheckBox checkBox, DialogInterface dialog, int which) {
        AppSettings.parkingAlarm = 0;
        if (checkBox.isChecked()) {
            AppHelper.saveAlarmQuestion(this, false);
            AppHelper.saveAlwaysAlarm(this, false);
        }
        sendParkingRequest();
    }

    /**
     * goBack is true for the no-fees and low-balance errors, so those dialogs also leave the
     * screen.
     */
    private void onErrorDismissed(boolean goBack, DialogInterface dialog, int which) {
        dialog.dismiss();
        if (goBack) {
            onBackPressed();
        }
    }

    /**
     * The screen stays open under the new one. When the user returns, onResume fetches the fees
     * and cards again.
     */
    private void onAddCardClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        startActivity(WebAltaTarjetaActivity.createIntent(
            this, 
            AppHelper.getSavedLocation(this.getApplicationContext()).getId()
        ));
    }

    /**
     * Closes the screen, because without a card or enough balance there is nothing to pay with.
     */
    private void onCancelClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        finish();
    }

    /**
     * Disabled in the extension flow, where the vehicle is fixed. The extra tells the list to
     * return its choice to onActivityResult.
     */
    private void onVehicleClick(View v) {
        if (!ConfiguracionAparcamientoActivity.importesLoaded) {
            Intent intent = new Intent(ConfigurarAparcamientoTarjetasActivity.this, ListadoCochesActivity.class);
            intent.putExtra(AppSettings.KEY_RETURN_PARKING, true);
            startActivityForResult(intent, 222);
        }
    }

    /**
     * Disabled in the extension flow. Locations that use CALLE or SOLO_MAPA pick from the map
     * screen, and all others use the zone list. Both receive the current vehicle.
     */
    private void onZoneClick(View v) {
        if (!ConfiguracionAparcamientoActivity.importesLoaded) {
            if (AppHelper.getSavedLocation(this).getMetodoSeleccion() != Localidad.MetodoSeleccion.CALLE && AppHelper.getSavedLocation(this).getMetodoSeleccion() != Localidad.MetodoSeleccion.SOLO_MAPA) {
                Intent intent = new Intent(ConfigurarAparcamientoTarjetasActivity.this, ListadoZonasActivity.class);
                intent.putExtra(AppSettings.KEY_RETURN_PARKING, true);
                intent.putExtra(AppSettings.KEY_VEHICLE, vehicle);
                startActivityForResult(intent, 222);
            } else {
                Intent intent = new Intent(ConfigurarAparcamientoTarjetasActivity.this, ZonasMapaActivity.class);
                intent.putExtra(AppSettings.KEY_RETURN_PARKING, true);
                intent.putExtra(AppSettings.KEY_VEHICLE, vehicle);
                startActivityForResult(intent, 222);
            }
        }
    }

    /**
     * Passes every current selection, including parkingId, so the configuration screen can return
     * updated values through onActivityResult.
     */
    private void onSettingsClick(View v) {
        Intent intent = new Intent(this, ConfiguracionAparcamientoActivity.class);
        intent.putExtra(AppSettings.KEY_RETURN_PARKING, true);
        intent.putExtra(AppSettings.KEY_VEHICLE, vehicle);
        intent.putExtra(AppSettings.KEY_ZONE, zone);
        intent.putExtra(AppSettings.KEY_POLYGON_ID, polygonId);
        intent.putExtra(AppSettings.KEY_ZONE_ID, zoneId);
        intent.putExtra(AppSettings.KEY_PARKING_ID, parkingId);
        startActivityForResult(intent, 222);
    }

    /**
     * Opens the same screen with the same extras as onSettingsClick.
     */
    private void onDurationClick(View v) {
        Intent intent = new Intent(this, ConfiguracionAparcamientoActivity.class);
        intent.putExtra(AppSettings.KEY_RETURN_PARKING, true);
        intent.putExtra(AppSettings.KEY_VEHICLE, vehicle);
        intent.putExtra(AppSettings.KEY_ZONE, zone);
        intent.putExtra(AppSettings.KEY_ZONE_ID, zoneId);
        intent.putExtra(AppSettings.KEY_POLYGON_ID, polygonId);
        intent.putExtra(AppSettings.KEY_PARKING_ID, parkingId);
        startActivityForResult(intent, 222);
    }

    private void onPaymentMethodClick(View v)
    {
        // Started without a result. When the user returns, onResume rebinds and bindViewData
        // redraws the method from AppSettings.selectedCardId.
        Intent intent = new Intent(this, AbonarSancionActivity.class);
        intent.putExtra(AppSettings.KEY_RETURN_PARKING, true);
        // The fee is read from the shared list at AppSettings.selectedFeeIndex, so that list must
        // already be loaded.
        intent.putExtra(AppSettings.KEY_PARKING_FEE, ConfiguracionAparcamientoActivity.zonasImportes.get(AppSettings.selectedFeeIndex).getImporte());
        startActivity(intent);
    }

    private void loadActiveParkings()
    {
        // Tras aparcar, se consultan los aparcamientos activos para decidir la pantalla siguiente
        ParkingRequests.fetchParkings(
            this,
            respuesta -> handleParkingsResponse((Respuesta) respuesta),
            this::showLimitError
        );
    }

    /**
     * With at least one active parking, AparcamientosActivity opens with CLEAR_TASK, so back
     * cannot return to this screen. With none, the main screen opens with CLEAR_TOP.
     */
    private void handleParkingsResponse(Respuesta respuesta) {
        if(respuesta.getResultValues().size() > 0) {
            Intent i = new Intent(ConfigurarAparcamientoTarjetasActivity.this, AparcamientosActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
        } else {
            Intent intent = new Intent(ConfigurarAparcamientoTarjetasActivity.this, PrincipalActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    private void showErrorDialog(boolean goBack, String message) {
        // The dialog is not cancelable, so the button callback is the only way out and always runs
        // onErrorDismissed.
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(R.string.atencion)
                .setMessage(message)
                .setPositiveButton(R.string.aceptar, (dialog, which) -> onErrorDismissed(goBack, dialog, which))
                .show();
    }

    private void showPaymentChoiceDialog(String message) {
        // Accept opens the card screen and cancel closes this screen. The dialog is not
        // cancelable, so there is no third outcome.
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(R.string.atencion)
                .setMessage(message)
                .setPositiveButton(R.string.aceptar, (dialog, which) -> onAddCardClick(dialog, which))
                .setNegativeButton(R.string.cancelar, (dialog, which) -> onCancelClick(dialog, which))
                .show();
    }

    private void showLimitError(Integer resultCode) {
        // The resultCode argument is not read. Every failure shows the same message and leads to
        // the main screen.
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(R.string.atencion)
                .setMessage(getString(R.string.error_amount_limit))
                .setPositiveButton(R.string.aceptarAsist, (dialog, which) -> goToMain(dialog, which))
                .show();
    }

    private void goToMain(DialogInterface dialog, int which) {
        Intent intent = new Intent(ConfigurarAparcamientoTarjetasActivity.this, PrincipalActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void showPasswordPrompt() {
        // The message is built from HTML in a string resource, and showPasswordDialog makes its
        // links clickable.
        showPasswordDialog(PermissionHtmlHelper.getHtmlString(this, R.string.withdraw_info));
    }

    private void askAlarmThenPark() {
        // When the user has not stored a choice, ask each time. Otherwise reuse the stored
        // warn-or-not preference.
        boolean pedirSiempre = AppHelper.isAlarmQuestionEnabled(this);
        // isAlarmQuestionEnabled stays true until a ticked "remember" box in either alarm handler
        // saves false.
        if (pedirSiempre) {
            LinearLayout linearLayout = new LinearLayout(this);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            CheckBox checkBox = new CheckBox(this);
            checkBox.setChecked(false);
            checkBox.setText(R.string.recordar_eleccion);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // 20 dp converted to pixels for this device, used as the checkbox's left margin.
            int padding = (int) AppHelper.dpToPx(20, this);
            params.leftMargin = padding;
            checkBox.setLayoutParams(params);
            linearLayout.addView(checkBox);

            // Cancelable, so back or an outside tap closes the dialog without parking and without
            // changing parkingAlarm.
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setCancelable(true)
                    .setTitle(R.string.atencion)
                    .setMessage(R.string.prompt_card_check)
                    .setNegativeButton(R.string.boton_cambiar, (dialog, which) -> onAlarmDeclined(checkBox, dialog, which))
                    .setPositiveButton(R.string.pagar_con_tarjeta, (dialog, which) -> onAlarmAccepted(checkBox, dialog, which));

            builder.setView(linearLayout);
            builder.show();
        } else {
            // With the alarm preference off, the parking is sent at once. Note that
            // AppSettings.parkingAlarm keeps whatever value it last had.
            boolean alwaysAlarm = AppHelper.isAlwaysAlarm(this);
            if (alwaysAlarm) {
                // Warning needs the alarm permission first, the same as in
                // onAlarmAccepted.
                if (!AlarmScheduler.ensureExactAlarmPermission(this)) {
                    sendParkingRequest();
                }
            } else {
                sendParkingRequest();
            }
        }
    }

    private void showPasswordDialog(CharSequence message) {
        // Used as the left margin of the checkbox row.
        int padding = (int) AppHelper.dpToPx(20, this);

        EditText passwordField = new EditText(this);
        passwordField.setTypeface(Typefaces.getNormalTypeface());
        passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        // The weights are 0.5, 5.5 and 0.5 across the row. The field gets 5.5 / 6.5 ≈ 85% of the
        // width, centred between the two spacers.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                5.5f
        );

        passwordField.setLayoutParams(lp);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout row = new LinearLayout(this);
        row.setOrientation(LinearLayout.HORIZONTAL);

        CheckBox checkBox = new CheckBox(this);
        checkBox.setChecked(false);
        checkBox.setText(R.string.recordar_eleccion);
        checkBox.setTypeface(Typefaces.getNormalTypeface());

        // The spacers are 2 px high and only take up width.
        View leftSpacer = new View(this);
        LinearLayout.LayoutParams leftSpacerParams = new LinearLayout.LayoutParams(
                0,
                2,
                0.5f
        );
        leftSpacer.setLayoutParams(leftSpacerParams);

        View rightSpacer = new View(this);
        LinearLayout.LayoutParams rightSpacerParams = new LinearLayout.LayoutParams(
                0,
                2,
                0.5f
        );
        rightSpacer.setLayoutParams(rightSpacerParams);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.atencion);
        builder.setMessage(message);

        // The typed password is checked only when Accept is pressed. Cancel just closes the
        // dialog, so no parking is sent.
        builder.setPositiveButton(R.string.aceptar, (dialog, which) -> confirmPasswordAndSave(passwordField, checkBox, dialog, which));

        builder.setNegativeButton(R.string.cancelar, (dialog, which) -> dialog.dismiss());
        builder.setCancelable(true);

        row.addView(leftSpacer);
        row.addView(passwordField);
        row.addView(rightSpacer);

        layout.addView(row);

        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                (int) AppHelper.dpToPx(20, this)
        );
        param.leftMargin = padding;
        layout.addView(checkBox, param);

        builder.setView(layout);
        // create and show are split so the dialog can be kept in passwordDialog for loadZones to
        // dismiss.
        passwordDialog = builder.create();
        passwordDialog.show();
        // Runs after show, on the dialog now on screen.
        DialogUtils.makeMessageClickable(passwordDialog);
    }

    private void confirmPasswordAndSave (EditText password, CheckBox checkBox, DialogInterface dialog, int which) {
        // Trimmed before comparing, so " abc " matches a stored "abc". A wrong password shows an
        // error and the prompt is not reopened.
        String pass = password.getText().toString().trim();

        if (pass.equals(AppHelper.getPassword(this))) {

            // The parking flow starts before the preference is saved. Both happen in this same
            // call, because the dialogs and the network request are asynchronous.
            askAlarmThenPark();

            // The ticked box turns off future password prompts only for the current method: the
            // wallet when selectedCardId is -1, cards otherwise. Leaving it unticked turns prompts
            // back on.
            if (checkBox.isChecked()) {
                if (AppSettings.selectedCardId == -1) AppHelper.saveBalanceConfirmation(this, false);
                else AppHelper.saveCardConfirmation(this, false);
            } else {
                if (AppSettings.selectedCardId == -1) AppHelper.saveBalanceConfirmation(this, true);
                else AppHelper.saveCardConfirmation(this, true);
            }
        } else {
            showErrorDialog(false, getString(R.string.warning_pass_incorrect));
        }
    }

    private void sendParkingRequest() {
        // Set false here. No line shown in this class reads it.
        loadAllowed = false;
        // These shared AppSettings fields are written before the call and are read by the parking
        // request below. The fee entry is picked by the AppSettings.selectedFeeIndex index into the
        // shared fee list.
        AppSettings.parkingEndDate = ConfiguracionAparcamientoActivity.zonasImportes.get(AppSettings.selectedFeeIndex).getFechaFinalAparcamiento();
        AppSettings.selectedFeeId = ConfiguracionAparcamientoActivity.zonasImportes.get(AppSettings.selectedFeeIndex).getId();
        // 1 when the company-parking switch is on, 0 when it is off. It is sent only on a new
        // parking, not on an extension.
        AppSettings.companyParking = companySwitch.isChecked() ? 1 : 0;

        // Not cancelable, so the user cannot leave while the request is pending. It is handed to
        // the callback built by createParkingCallback.
        LoadingDialog progress = new LoadingDialog(this);
        progress.setMessage(getString(R.string.waiting_response_parking));
        progress.setCancelable(false);
        progress.show();

        // Llamada a la API: prórroga o nuevo aparcamiento
        CuentaUsuario user = UserSessionRepository.getCurrentUser();
        // With no current session user the request goes out with user id 0.
        long userId = (user == null) ? 0 : user.getIdUsuario();
        // With fees already loaded by ConfiguracionAparcamientoActivity this is an extension. It
        // sends only the parking, fee and payment fields, not the vehicle, location or polygon id.
        if (ConfiguracionAparcamientoActivity.importesLoaded) {
            ApiClient.getService(this).prorrogar(
                userId,
                parkingId,
                AppSettings.selectedFeeId,
                AppSettings.selectedCardId,
                AppSettings.parkingAlarm
            ).enqueue(createParkingCallback(progress));
        } else {
            // The coordinates come from AppHelper's stored latitude and longitude at the moment of
            // sending. extraText is the street text taken from the intent or from a child result.
            ApiClient.getService(this).aparcar(
                userId,
                vehicle.getId(),
                AppHelper.getSavedLocation(getApplicationContext()).getIdProvincia(),
                AppHelper.getSavedLocation(getApplicationContext()).getId(),
                AppHelper.getLatitude(this),
                AppHelper.getLongitude(this),
                zoneId,
                polygonId,
                AppSettings.selectedFeeId,
                AppSettings.selectedCardId,
                AppSettings.companyParking,
                AppSettings.parkingAlarm,
                extraText,
                "Android"
            ).enqueue(createParkingCallback(progress));
        }
    }

    /**
     * ZONA shows the zone's own name. CALLE and SOLO_MAPA show the street text, and any other
     * method shows an empty label.
     */
    private void updateZoneName(Localidad.MetodoSeleccion method, Zona z, String street) {
        String nombreZona;
        switch (method) {
            case ZONA:
                nombreZona = z.getNombre();
                break;
            case CALLE:
            case SOLO_MAPA:
                nombreZona = street;
                break;
            default:
                nombreZona = "";
        }

        zoneNameText.setText(nombreZona);
    }

    private void checkHolidayThenRun(Runnable action) {
        // Locations whose province id is not 1 skip the check and run the action at once.
        if (AppHelper.getSavedLocation(this.getApplicationContext()).getIdProvincia() != 1) {
            action.run();
            return;
        }

        LocalDate dateInit = new LocalDate(2020, 10, 3);
        LocalDate dateFinal = new LocalDate(2020, 12, 26);
        LocalDate date = LocalDate.now();
        // In Joda-Time, day-of-week 6 is Saturday.
        boolean sabado = date.getDayOfWeek() == 6;
        boolean sabadoAntes = date.isBefore(dateInit);
        boolean sabadoDespues = date.isAfter(dateFinal);

        // isBefore and isAfter are strict, so a Saturday on either bound still counts as inside
        // the window. Accept runs the action, and cancel has no listener, so nothing happens.
        if (sabado && !sabadoAntes && !sabadoDespues) {
            new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setTitle(R.string.atencion)
                    .setMessage(getString(R.string.region_holiday_warning))
                    .setPositiveButton(R.string.aceptar, (dialog, which) -> action.run())
                    .setNegativeButton(R.string.cancelar, null)
                    .show();
        } else {
            action.run();
        }
    }

    private ApiCallback createParkingCallback(ProgressDialog progress) {
        // Both the extension call and the new-parking call use this, so they share one success and
        // error path.
        return new ApiCallback(progress, (status, respuesta, call, response, t) ->
                handleParkingResponse(status, (Respuesta) respuesta, call, response, t));
    }

    private void handleParkingResponse(ResultStatus status, Respuesta respuesta, Call call, Response response, Throwable throwable) {
        // A null response is treated as a connection failure, and the user stays on this screen.
        if (respuesta == null) {
            showErrorDialog(false, getString(R.string.no_response_check_connection));
            return;
        }

        if (respuesta.getResultCode() == 0) {
            RespuestaAparcar respuestaAparcar = ((RespuestaAparcar) respuesta.getResultValues().get(0));
            // The value is split on a space into date and time. The date is then split on '-' into
            // year, month and day, and the time on ':' into hour, minute and second. A missing
            // part throws ArrayIndexOutOfBoundsException and a non-numeric part throws
            // NumberFormatException; neither is caught here.
            String fechaFin = respuestaAparcar.getFechaFin();

            int year = Integer.parseInt(fechaFin.split(" ")[0].split("-")[0]);
            int month = Integer.parseInt(fechaFin.split(" ")[0].split("-")[1]);
            int day = Integer.parseInt(fechaFin.split(" ")[0].split("-")[2]);

            int hour = Integer.parseInt(fechaFin.split(" ")[1].split(":")[0]);
            int minute = Integer.parseInt(fechaFin.split(" ")[1].split(":")[1]);
            int second = Integer.parseInt(fechaFin.split(" ")[1].split(":")[2]);

            AppSettings.parkingEndDate = new DateTimeInfo(year, month, day, hour, minute, second);

            // The next screen depends on whether any parking is active, so the list is fetched
            // before leaving.
            loadActiveParkings();
        } else {
            String errorMessage = respuesta.getResultDescription();
            // The server's own description is shown when it has one; otherwise the connection
            // message is used.
            showErrorDialog(false, (errorMessage == null) ? getString(R.string.no_response_check_connection) : errorMessage);
        }
    }

    private void loadCards() {
        LoadingDialog dialog = new LoadingDialog(this);
        dialog.setMessage(getString(R.string.loading_cards));
        dialog.setCancelable(false);

        CuentaUsuario user = UserSessionRepository.getCurrentUser();
        // As in sendParkingRequest, a missing session user gives id 0.
        long userId = (user == null) ? 0 : user.getIdUsuario();
        ApiClient.getService(this)
                .obtenerTarjetasLocalidad(userId, AppHelper.getSavedLocation(this).getId())
                .enqueue(new ApiCallback(
                    dialog,
                    respuesta -> handleCardsResponse((Respuesta) respuesta)
                ));
    }

    private void handleCardsResponse(Respuesta respuesta) {
        // A non-zero result code does nothing, so the views stay unbound.
        if (respuesta.getResultCode() == 0) {
            // AppSettings.selectedItems gets the full list, expired cards included. The field
            // cards gets only the cards that have not expired.
            AppSettings.selectedItems = respuesta.getResultValues();

            cards = new ArrayList<>();

            for (Object item : respuesta.getResultValues()) {
                TarjetaDeCredito card = (TarjetaDeCredito) item;
                if (!card.isCaducada()) {
                    cards.add(card);
                }

            }

            // The size checks below use the full result list, not cards. A list made only of
            // expired cards still reaches bindViewData, with cards empty there.
            if (AppHelper.getSavedLocation(this).tieneMonedero() && AppHelper.getSavedAccount(this).getLocalidad(this).tieneMonedero()) {
                if (respuesta.getResultValues().size() == 0) {
                    // With a wallet but no cards at all, parking continues only if the balance
                    // covers the selected fee. Otherwise the user must add a card or leave.
                    if (AppHelper.getBalance(this) < ConfiguracionAparcamientoActivity.zonasImportes.get(AppSettings.selectedFeeIndex).getImporte()) {
                        showPaymentChoiceDialog(getString(R.string.balance_insuficiente_hay_que_tener_tarjeta));
                    } else {
                        bindViewData();
                    }
                } else {
                    bindViewData();
                }
            } else {
                if (respuesta.getResultValues().size() == 0) {
                    // Without a wallet, at least one card is needed to continue.
                    showPaymentChoiceDialog(getString(R.string.without_financiable_cards));
                } else {
                    bindViewData();
                }
            }
        }
    }

    private void loadZones() {
        // Obtener los importes disponibles para la zona y el vehículo
        LoadingDialog dialog = new LoadingDialog(this);
        dialog.setMessage(getString(R.string.buscando_localizacioAn));
        dialog.setCancelable(false);

        // Fees depend on the location, the province, the zone, the parking being extended and the
        // vehicle, so a change to any of these after a child screen is picked up here.
        ApiClient.getService(this)
                .obtenerZonasImportesFecha(
                    AppHelper.getSavedLocation(this.getApplicationContext()).getId(),
                    AppHelper.getSavedLocation(this.getApplicationContext()).getIdProvincia(),
                    zone.getId(),
                    parkingId,
                    vehicle.getId()
                )
                .enqueue(new ApiCallback(
                    dialog,
                    respuesta -> handleZonesResponse((Respuesta) respuesta)
                ));

        // A prompt left over from before the reload is closed and forgotten. Any error is logged
        // instead of thrown, so it cannot stop the reload.
        try {
            if (passwordDialog != null) {
                if (passwordDialog.isShowing()) {
                    passwordDialog.dismiss();
                }
                passwordDialog = null;
            }
        } catch (Throwable t) {
            Logger.t("DialogInputPass").e(t, "Error al hacer dismiss del dialog de introducir pass al aparcar");
        }
    }

    private void handleZonesResponse(Respuesta respuesta) {
        ArrayList importes;
        if (respuesta.getResultCode() == 0) {
            importes = respuesta.getResultValues();
        } else {
            importes = new ArrayList();
        }
        // The shared list is replaced even on failure. After an error it is empty, and the code
        // that reads it at AppSettings.selectedFeeIndex runs only after a successful reload.
        ConfiguracionAparcamientoActivity.zonasImportes = importes;

        // Without fees there is nothing to pay for, so the dialog takes the user back. Otherwise
        // the chain continues with the card request.
        if (importes.size() == 0 || respuesta.getResultCode() != 0) {
            showErrorDialog(true, getString(R.string.no_fees));
        } else {
            loadCards();
        }
    }

    @Override
    protected void onResume() {
        // Runs on first display and on every return from another screen, so fees, cards and the
        // bound views are always fetched again.
        this.loadZones();
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code, or a cancelled result, leaves all selections unchanged.
        if (requestCode == 222 && resultCode == RESULT_OK) {
            // Each field is replaced only when the child returned that extra. The street is
            // checked by a non-null value rather than by hasExtra.
            if (data.hasExtra(AppSettings.KEY_VEHICLE))
                vehicle = (Vehiculo) data.getSerializableExtra(AppSettings.KEY_VEHICLE);
            if (data.hasExtra(AppSettings.KEY_ZONE))
                this.zone = (Zona) data.getSerializableExtra(AppSettings.KEY_ZONE);
            if (data.hasExtra(AppSettings.KEY_POLYGON_ID))
                polygonId = data.getStringExtra(AppSettings.KEY_POLYGON_ID);
            if (data.hasExtra(AppSettings.KEY_PARKING_ID))
                this.parkingId = data.getLongExtra(AppSettings.KEY_PARKING_ID, -1);
            if (data.hasExtra(AppSettings.KEY_ZONE_ID))
                this.zoneId = data.getLongExtra(AppSettings.KEY_ZONE_ID, 0);
            if (data.getStringExtra(AppSettings.KEY_STREET) != null)
                extraText = data.getStringExtra(AppSettings.KEY_STREET);
            // When this extra is present, the configuration screen reopens with the values just
            // updated, again with request code 222.
            if (data.hasExtra(AppSettings.KEY_SEND_FINES)) {
                Intent intent = new Intent(this, ConfiguracionAparcamientoActivity.class);
                intent.putExtra(AppSettings.KEY_RETURN_PARKING, true);
                intent.putExtra(AppSettings.KEY_VEHICLE, vehicle);
                intent.putExtra(AppSettings.KEY_ZONE, zone);
                intent.putExtra(AppSettings.KEY_POLYGON_ID, polygonId);
                intent.putExtra(AppSettings.KEY_ZONE_ID, zoneId);
                intent.putExtra(AppSettings.KEY_PARKING_ID, parkingId);
                startActivityForResult(intent, 222);
            }
        }
    }

}
