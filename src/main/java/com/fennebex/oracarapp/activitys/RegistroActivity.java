/*
 * Drives new-user registration. On start it fetches the list of localities, fills the spinner with
 * them behind a placeholder entry, then loads the legal texts through RgpdManager so the consent
 * line can name them; one progress dialog stays up across both loads. Pressing register checks the
 * form and sends it to the API. On success it submits the stored legal acceptances under the new
 * username, saves the credentials and moves to LoginActivity. A load failure offers retry, which
 * restarts from the locality fetch, or cancel, which goes back to login.
 */
package com.fennebex.oracarapp.activitys;

import resourceids.RgpdManager;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.fennebex.oracarapp.R;
import com.fennebex.oracarapp.objetos.Respuesta;
import com.fennebex.oracarapp.objetos.RespuestaVoid;
import com.fennebex.oracarapp.util.AppHelper;
import com.fennebex.oracarapp.util.Typefaces;
import com.fennebex.oracarapp.util.LoadingDialog;
import com.fennebex.oracarapp.util.MessageDialog;
import com.fennebex.utilidadesandroidwear.objetos.Localidad;

import config.ApiCredentials;
import config.ApiEnvironment;
import config.AppSettings;

import com.fennebex.rgpd.Objetos.CustomizacionLeerTextos;
import com.fennebex.rgpd.Objetos.TextoLegal;

import java.util.ArrayList;
import java.util.List;

import api.ApiCallback;
import api.ApiClient;

public class RegistroActivity extends AppCompatActivity {

    Toolbar toolbar;
    TextView titleText, passwordLabel, passwordConfirmLabel, registerButtonText, userLabel, emailLabel, emailText, nameLabel, nameInput, locationLabel;
    LinearLayout nameLayout, registerButton, userLayout, emailLayout, passwordLayout, passwordConfirmLayout, locationLayout, rgpdLayout;
    EditText userInput, passwordInput, passwordConfirmInput, emailInput;
    Spinner locationSpinner;
    ImageView arrowImage;
    CheckBox rgpdCheck;
    TextView rgpdText;
    /**
     * Raw list filled from the locality response. Spinner position p maps to entry p - 1, because
     * position 0 holds the placeholder.
     */
    private List localidades;
    /**
     * Legal texts reported as accepted by fetchAllTerms, kept until registration succeeds and then
     * passed to sendAcceptances.
     */
    private ArrayList acceptedRgpds;

    /**
     * The progress dialog created here is handed to both handlers, and on success through them to
     * the legal-text load, which is where it is dismissed. Each retry creates a new dialog.
     */
    private void loadLocations() {
        ProgressDialog pr = new LoadingDialog(this);
        pr.setCancelable(false);
        pr.setTitle(R.string.info_title);
        pr.setMessage(this.getString(R.string.widget_loading_locations));
        pr.show();
        ApiClient
                .getService(this)
                .obtenerLocalidades()
                .enqueue(new ApiCallback (
                        respuesta -> {
                            onLocationsResponse(pr, (Respuesta) respuesta);
                        }
                ).onError(
                        error -> {
                            onLocationsError(pr, error);
                        }
                ));
    }

    /**
     * Must run after initViews, since every listener is set on a field that method assigns.
     */
    private void setClickListeners() {
        rgpdText.setOnClickListener(
                (View view) -> {
                    onRgpdTextClick(view);
                }
        );
        userLayout.setOnClickListener(
                (View view) -> {
                    onUserLayoutClick(view);
                }
        );
        emailLayout.setOnClickListener(
                (View view) -> {
                    onEmailLayoutClick(view);
                }
        );
        passwordLayout.setOnClickListener(
                (View view) -> {
                    onPasswordLayoutClick(view);
                }
        );
        passwordConfirmLayout.setOnClickListener(
                (View view) -> {
                    onPasswordConfirmLayoutClick(view);
                }
        );
        nameLayout.setOnClickListener(
                (View view) -> {
                    onNameLayoutClick(view);
                }
        );
        registerButton.setOnClickListener(
                (View view) -> {
                    onRegisterClick(view);
                }
        );
    }

    private void onRgpdCancel(DialogInterface dialog, int which) {
        this.onBackPressed();
    }

    /**
     * When the terms are accepted, their names are joined into the consent text and the whole text
     * is underlined. For names A, B and C the loop builds " A , B", then a space, the conjunction
     * and " C". A single name is added with no leading space, and an empty list adds nothing.
     * Otherwise the user must retry, which restarts from the locality load, or cancel. The dialog
     * from loadLocations is dismissed in both cases.
     */
    private void onRgpdTermsLoaded(ProgressDialog pr, boolean aceptado, ArrayList respuestaMuchosRgpd) {
        if (aceptado) {
            acceptedRgpds = new ArrayList(respuestaMuchosRgpd);
            StringBuilder builder = new StringBuilder();
            if (respuestaMuchosRgpd.size() > 1) {
                for (int i = 0; i < respuestaMuchosRgpd.size(); i++) {
                    if (i != 0) {
                        if (i == respuestaMuchosRgpd.size() - 1) {
                            builder.append(" " + this.getString(R.string.rgpd_conjunction));
                        } else {
                            builder.append(" ,");
                        }
                    }
                    builder.append (
                            " " + ((TextoLegal) respuestaMuchosRgpd.get(i)).getNombre()
                    );
                }
            } else if (respuestaMuchosRgpd.size() == 1){
                builder.append(((TextoLegal) respuestaMuchosRgpd.get(0)).getNombre());
            }
            rgpdText.setText (this.getString(R.string.rgpd_accept_text)
                    + builder.toString()
            );
            // The underline span covers a plain copy of the final text, from offset 0 to its full
            // length.
            SpannableString underlined = new SpannableString(rgpdText.getText().toString());
            underlined.setSpan(new UnderlineSpan(), 0, underlined.length(), 0);
            rgpdText.setText(underlined);
        } else {
            MessageDialog.showWithBothListeners(this,
                    false,
                    this.getString(R.string.info_title),
                    this.getString(R.string.rgpd_acceptance_message),
                    this.getString(R.string.reintentar),
                    this.getString(R.string.cancelar),
                    (dialog, which) -> {
                        // The "Retry" listener
                        onRgpdRetry(dialog, which);
                    },
                    (dialog, which) -> {
                        // The "Cancel" listener
                        onRgpdCancel(dialog, which);
                    }
            );
        }

        pr.dismiss();
    }

    private void onLocationsRetry(DialogInterface dialog, int which) {
        loadLocations();
    }

    private void onLocationsCancel(DialogInterface dialog, int which) {
        this.onBackPressed();
    }

    /**
     * On result code 0 the spinner is filled and the legal-text fetch starts, with the progress
     * dialog kept open until that fetch finishes. Any other code closes the dialog and shows the
     * server description with retry and cancel.
     */
    private void onLocationsResponse(ProgressDialog pr, Respuesta respuesta) {
        if (respuesta.getResultCode() == 0) {
            localidades = respuesta.getResultValues();
            fillLocationsSpinner(this.localidades);
            // This constructor form takes no username; the one in onRegisterResponse passes it
            // once the account exists.
            RgpdManager rgpdManager = new RgpdManager(this,
                    Long.parseLong(ApiCredentials.getAppRgpdId()),
                    this.getString(R.string.rgpd_idioma),
                    this.getString(R.string.rgpd_app_key),
                    false
            );
            rgpdManager.fetchAllTerms(
                    (aceptado, respuestaMuchosRgpd) -> {
                        onRgpdTermsLoaded(pr, aceptado, respuestaMuchosRgpd);
                    }
            );
        } else {
            pr.dismiss();
            MessageDialog.showWithBothListeners(this,
                    false,
                    this.getString(R.string.info_title),
                    respuesta.getResultDescription(),
                    this.getString(R.string.reintentar),
                    this.getString(R.string.cancelar),
                    (dialog, which) -> {
                        // The "Retry" listener
                        onLocationsRetry(dialog, which);
                    },
                    (dialog, which) -> {
                        // The "Cancel" listener
                        onLocationsCancel(dialog, which);
                    }
            );
        }
    }

    private void onLocationsErrorRetry(DialogInterface dialog, int which) {
        loadLocations();
    }

    private void onLocationsErrorCancel(DialogInterface dialog, int which) {
        this.onBackPressed();
    }

    /**
     * Several ids differ from the field names: the register button is loginLayout and its label is
     * loginText.
     */
    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        titleText = findViewById(R.id.title);
        userLayout = findViewById(R.id.inputUsuarioLayout);
        emailLayout = findViewById(R.id.inputCorreoLayout);
        passwordLayout = findViewById(R.id.inputContrasenaLayout);
        passwordConfirmLayout = findViewById(R.id.inputConfirmContrasenaLayout);
        locationLayout = findViewById(R.id.inputLocalidadLayout);
        userLabel = findViewById(R.id.userCuentaText);
        emailLabel = findViewById(R.id.userCorreoText);
        userInput = findViewById(R.id.userEdit);
        passwordInput = findViewById(R.id.passwordEdit);
        passwordLabel = findViewById(R.id.passwordCuentaText);
        passwordConfirmInput = findViewById(R.id.passwordConfirmEdit);
        passwordConfirmLabel = findViewById(R.id.passwordConfirmCuentaText);
        locationLabel = findViewById(R.id.locaCuentaText);
        registerButton = findViewById(R.id.loginLayout);
        emailInput = findViewById(R.id.correoEdit);
        arrowImage = findViewById(R.id.imgFlecha);
        registerButtonText = findViewById(R.id.loginText);
        emailText = findViewById(R.id.userCorreoEdit);
        nameLayout = findViewById(R.id.inputNombreLayout);
        nameLabel = findViewById(R.id.userNombreText);
        nameInput = findViewById(R.id.userNombreEdit);
        locationSpinner = findViewById(R.id.spinnerLocalidad);
        rgpdCheck = findViewById(R.id.checkRgpd);
        rgpdLayout = findViewById(R.id.rgpdLayout);
        rgpdText = findViewById(R.id.txtRgpd);

    }

    /**
     * Failure of the locality request itself. errorResId is ignored, and a fixed message with
     * retry and cancel is shown instead.
     */
    private void onLocationsError(ProgressDialog pr, Integer errorResId) {
        pr.dismiss();
        MessageDialog.showWithBothListeners(this,
                false,
                this.getString(R.string.info_title),
                this.getString(R.string.error_register_error),
                this.getString(R.string.reintentar),
                this.getString(R.string.cancelar),
                (dialog, which) -> {
                    onLocationsErrorRetry(dialog, which);
                },
                (dialog, which) -> {
                    onLocationsErrorCancel(dialog, which);
                }
        );
    }

    private void onRgpdRetry(DialogInterface dialog, int which) {
        loadLocations();
    }

    /**
     * Builds a fresh RgpdManager on each tap and opens its terms reader with the toolbar options
     * set below.
     */
    private void onRgpdTextClick(View view) {
        RgpdManager rgpdManager = new RgpdManager(this,
                Long.parseLong(ApiCredentials.getAppRgpdId()),
                this.getString(R.string.rgpd_idioma),
                this.getString(R.string.rgpd_app_key),
                false
        );
        CustomizacionLeerTextos dialogOptions = new CustomizacionLeerTextos();
        dialogOptions.setVisibilityToolbar(0);
        dialogOptions.setBackgroundColorToolbar(R.color.texto_defecto);
        rgpdManager.setCustomizationList(dialogOptions);
        rgpdManager.openTermsReader();
    }

    /**
     * Tapping anywhere in a field's row focuses its input and forces the keyboard open. The
     * handlers below do the same for their own fields.
     */
    private void onUserLayoutClick(View view) {
        userInput.requestFocus();
        AppHelper.showKeyboardForced(this, userInput);
    }

    private void onEmailLayoutClick(View view) {
        emailInput.requestFocus();
        AppHelper.showKeyboardForced(this, emailInput);
    }

    private void onPasswordLayoutClick(View view) {
        passwordInput.requestFocus();
        AppHelper.showKeyboardForced(this, passwordInput);
    }

    private void onPasswordConfirmLayoutClick(View view) {
        passwordConfirmInput.requestFocus();
        AppHelper.showKeyboardForced(this, passwordConfirmInput);
    }

    private void onNameLayoutClick(View view) {
        nameInput.requestFocus();
        AppHelper.showKeyboardForced(this, nameInput);
    }

    /**
     * The acceptance flag is not checked, so this runs the same way whatever the result. It saves
     * the typed username and password, opens LoginActivity and finishes this screen, so it is no
     * longer on the back stack.
     */
    private void onAcceptancesSent(ProgressDialog pr, boolean aceptadoRgpd) {
        pr.dismiss();
        AppHelper.saveUsername(this, userInput.getText().toString());
        AppHelper.savePassword(this, passwordInput.getText().toString());
        startActivity(new Intent().setClass(this, LoginActivity.class));
        finish();
    }

    /**
     * On code 0, a RgpdManager tied to the new username is created, with its last argument true
     * only in the PCI environment, and the acceptances are sent before the progress dialog closes.
     * Any other code closes the dialog and shows the server description. The deny message is used
     * only when that description is null; an empty description is shown as given.
     */
    private void onRegisterResponse(ProgressDialog pr, RespuestaVoid respuesta) {
        if (respuesta.getResultCode() == 0) {
            RgpdManager rgpdManager = new RgpdManager(this,
                    Long.parseLong(ApiCredentials.getAppRgpdId()),
                    this.getString(R.string.rgpd_idioma),
                    userInput.getText().toString(),
                    this.getString(R.string.rgpd_app_key),
                    AppSettings.apiEnvironment.equals(ApiEnvironment.PCI)
            );
            rgpdManager.sendAcceptances(
                    this.acceptedRgpds,
                    (successful) -> {
                        onAcceptancesSent(pr, successful);
                    }
            );
        } else {
            pr.dismiss();
            if (respuesta.getResultDescription() == null) {
                MessageDialog.showMessage(this,
                        false, this.getString(R.string.info_title),
                        this.getString(R.string.error_register_deny)
                );
            } else {
                MessageDialog.showMessage(this, false, this.getString(R.string.info_title), respuesta.getResultDescription());
            }

        }
    }

    /**
     * Failure of the register call itself; it always shows the fixed deny message.
     */
    private void onRegisterError(ProgressDialog pr) {
        pr.dismiss();
        MessageDialog.showMessage(this, false, this.getString(R.string.info_title), this.getString(R.string.error_register_deny));
    }

    /**
     * Checks run in order: all fields filled and consent checked, then matching passwords, then
     * the request. Name and username are trimmed for the emptiness check, but passwords and email
     * are not, so a single space passes; the values sent are untrimmed. Spinner position 0 is the
     * placeholder and is rejected; position 3 sends the id of localidades.get(2).
     */
    private void onRegisterClick(View view) {
        if (!nameInput.getText().toString().trim().equals("")
                && !userInput.getText().toString().trim().equals("")
                && !passwordInput.getText().toString().equals("")
                && !passwordConfirmInput.getText().toString().equals("")
                && rgpdCheck.isChecked()
                && !emailInput.getText().toString().equals("")
                && locationSpinner.getSelectedItemPosition() != 0) {
            // The passwords must match exactly, with case and spaces counted.
            if (passwordInput.getText().toString().equals(passwordConfirmInput.getText().toString())) {
                ProgressDialog registerDialog = new LoadingDialog(this);
                registerDialog.setMessage(this.getString(R.string.user_register_waiting));
                registerDialog.setCancelable(false);
                registerDialog.show();
                ApiClient
                        .getService(this)
                        .registrarUsuario (
                                nameInput.getText().toString(),
                                userInput.getText().toString(),
                                emailInput.getText().toString(),
                                passwordInput.getText().toString(),
                                ((Localidad)localidades.get(locationSpinner.getSelectedItemPosition() - 1)).getId()
                        )
                        .enqueue(new ApiCallback (
                                respuesta -> {
                                    onRegisterResponse(registerDialog, (RespuestaVoid) respuesta);
                                }
                        ).onError(
                                error -> {
                                    onRegisterError(registerDialog);
                                }
                        ));
            } else {
                MessageDialog.showMessage (
                        this,
                        false,
                        this.getString(R.string.info_title),
                        this.getString(R.string.password_match_required)
                );
            }
        } else {
            MessageDialog.showMessage (
                    this, false,
                    this.getString(R.string.info_title),
                    this.getString(R.string.fill_all_fields_required)
            );
        }
    }

    private void applyTypefaces() {
        userLabel.setTypeface(Typefaces.getNormalTypeface());
        passwordConfirmLabel.setTypeface(Typefaces.getNormalTypeface());
        emailLabel.setTypeface(Typefaces.getNormalTypeface());
        userInput.setTypeface(Typefaces.getNormalTypeface());
        registerButtonText.setTypeface(Typefaces.getNormalTypeface());
        passwordInput.setTypeface(Typefaces.getNormalTypeface());
        titleText.setTypeface(Typefaces.getNormalTypeface());
        passwordLabel.setTypeface(Typefaces.getNormalTypeface());
        passwordConfirmInput.setTypeface(Typefaces.getNormalTypeface());
        emailInput.setTypeface(Typefaces.getNormalTypeface());
        emailText.setTypeface(Typefaces.getNormalTypeface());
        nameInput.setTypeface(Typefaces.getNormalTypeface());
        nameLabel.setTypeface(Typefaces.getNormalTypeface());
        locationLabel.setTypeface(Typefaces.getNormalTypeface());
        rgpdCheck.setTypeface(Typefaces.getNormalTypeface());
        rgpdText.setTypeface(Typefaces.getNormalTypeface());
    }

    /**
     * Builds one more entry than there are localities. Index 0 is the choose-location prompt, so
     * two localities give three spinner rows, which is why onRegisterClick subtracts 1 from the
     * chosen position.
     */
    private void fillLocationsSpinner(List<Localidad> localidades) {
        String [] names = new String[localidades.size() + 1];
        names[0] = this.getString(R.string.chose_location);
        for (int i = 0; i < localidades.size(); i++) {
            names[i + 1] = localidades.get(i).getNombre();
        }
        // The closed spinner and its drop-down rows use different item layouts.
        ArrayAdapter<String> adapter = new ArrayAdapter(this, R.layout.custom_textview_spinner, names);
        adapter.setDropDownViewResource(R.layout.custom_textview);
        locationSpinner.setAdapter(adapter);
    }

    /**
     * Every exit from this screen, including the cancel buttons of the load and legal dialogs,
     * opens a fresh LoginActivity and finishes this one.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    /**
     * initViews must run before applyTypefaces and setClickListeners, which use the fields it
     * assigns; the locality load starts last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, since window features cannot be requested once content
        // is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.activity_reg);
        this.initViews();
        this.applyTypefaces();
        this.setClickListeners();
        this.loadLocations();
    }
}
