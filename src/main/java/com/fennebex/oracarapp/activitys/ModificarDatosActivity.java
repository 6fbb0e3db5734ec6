/*
 * Edits the signed-in user's name, e-mail and phone and manages account security switches.
 * onCreate fetches the user record, stores name and phone through AppHelper, keeps the e-mail in a
 * field and fills the inputs; saveChanges stores the edited values locally and sends them to the
 * server. Card-confirmation and balance-confirmation can be turned on freely, but turning one off
 * waits for the stored password, and passwordVerified stops the follow-up change made from code
 * from asking again. Account deletion passes a typed password to UserSessionRepository, whose
 * callbacks show a logout prompt or an error.
 */
package com.fennebex.oracarapp.activitys;

import kotlin.Unit;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.percentlayout.widget.PercentRelativeLayout;

import api.ApiCallback;
import api.ApiClient;
import com.google.android.material.textfield.TextInputLayout;
import com.fennebex.oracarapp.R;
import com.fennebex.oracarapp.objetos.CuentaUsuario;
import com.fennebex.oracarapp.objetos.Respuesta;
import com.fennebex.oracarapp.objetos.RespuestaVoid;
import com.fennebex.oracarapp.objetos.Usuario;
import com.fennebex.oracarapp.repository.ParkingCache;
import com.fennebex.oracarapp.repository.UserSessionRepository;
import com.fennebex.oracarapp.util.DrawerMenuController;
import com.fennebex.oracarapp.util.Typefaces;
import com.fennebex.oracarapp.util.AppHelper;
import com.fennebex.oracarapp.util.LoadingDialog;
import com.fennebex.oracarapp.util.ScreenUtils;

/**
 * Edit-account screen – allows the user to update their name, e-mail and phone number.
 * Also exposes account-security options: fingerprint login, card-confirmation,
 * balance-confirmation, and change-password/delete-account flows.
 */
public class ModificarDatosActivity extends AppCompatActivity {
    private DrawerLayout drawerLayout;
    private PercentRelativeLayout drawerContent;
    /**
     * True while the side drawer is open; written only by the drawer listener set in setupDrawer
     * and read by toggleDrawer and onBackPressed.
     */
    boolean drawerDisplayed = false;

    TextView titleText, subtitleLabel, hintLabel, nameLabel,
            phoneLabel, emailLabel, passwordLabel, optionsLabel,
            headerText, sectionLabel, noteLabel, deleteAccountButton;
    ImageView menuButton;
    EditText nameInput, phoneInput, emailInput;
    LinearLayout passwordRow, saveButton;
    Switch balanceSwitch, biometricSwitch, pinSwitch;
    /**
     * One loading dialog shared by the initial data fetch and by saveChanges, which only changes
     * its message before reusing it.
     */
    ProgressDialog progressDialog;

    /**
     * E-mail from the last successful server fetch, kept only in this field, while name and phone
     * are stored through AppHelper.
     */
    private String email;

    // Set after a successful password check, so that un-checking the switch
    // from code does not ask for the password again.
    boolean passwordVerified = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_modificar_datos);
        AppHelper.requireLogin(this);

        // initViews must come first, because the typeface and listener setup use the bound views.
        initViews();
        applyTypefaces();
        bindListeners();

        // Show a loading dialog while fetching current account data from the server
        progressDialog = new LoadingDialog(this);
        // Non-cancelable, so the user cannot dismiss the wait while the user data is fetched.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.connection_to_server_get_user_data_loading_message));

        // Get the current user ID from the repository
        CuentaUsuario currentUser = UserSessionRepository.getCurrentUser();
        // With no current user the fetch is made for user id 0.
        long userId = currentUser == null ? 0L : currentUser.getIdUsuario();

        ApiClient.getService(this)
                .obtenerDatosDeUsuario(userId)
                .enqueue(new ApiCallback(progressDialog, new ApiCallback.ResponseListener() {
                    @Override
                    public void onResponse(Object response) {
                        handleUserData((Respuesta) response);
                    }

                    public void handleUserData(Respuesta response){
                        // Only result code 0 is treated as success, and the first element of the
                        // result values is read as the user record.
                        if (response.getResultCode() == 0) {
                            // Server ok: store name/phone locally
                            AppHelper.saveUserName(ModificarDatosActivity.this, ((Usuario) response.getResultValues().get(0)).getNombre());
                            // The phone number is stored with saveUsername and read back by
                            // fillFields through getUsername, so the phone is what is kept as the
                            // username.
                            AppHelper.saveUsername(ModificarDatosActivity.this, ((Usuario) response.getResultValues().get(0)).getTelefono());
                            email = ((Usuario) response.getResultValues().get(0)).getCorreo();
                            // Must run after the saves above, since fillFields reads name and
                            // phone back from AppHelper rather than from the response.
                            fillFields();
                        } else {
                            // exit is true, so once the user presses Accept on this error the
                            // screen is left through onBackPressed.
                            showMessageDialog(true, getString(R.string.error_conecting_server_user_data));
                        }
                    }
                }

                ));


        setupDrawer();
    }

    @Override
    protected void onResume() {
        // Sync the switch states with the saved preferences
        biometricSwitch.setChecked(AppHelper.isFingerprintEnabled(this));
        // The listeners were already attached in onCreate, so a setChecked here that changes a
        // switch runs its toggle handler just as a tap would; a switch already in the saved state
        // fires nothing.
        pinSwitch.setChecked(AppHelper.isCardConfirmation(this));
        balanceSwitch.setChecked(AppHelper.isBalanceConfirmation(this));
        super.onResume();
    }

    /** Attaches click/toggle listeners to all interactive UI elements. */
    private void bindListeners() {
        // The fingerprint switch saves straight away, while the other two switches go through the
        // password-gated handlers.
        biometricSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onBiometricToggled(buttonView, isChecked));
        pinSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onPinToggled(buttonView, isChecked));
        balanceSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onBalanceToggled(buttonView, isChecked));
        saveButton.setOnClickListener(this::saveChanges);
        passwordRow.setOnClickListener(this::openChangePassword);
        deleteAccountButton.setOnClickListener(this::onDeleteAccountClick);
    }

    /** Pre-fills the input fields with data from local storage. */
    private void fillFields() {
        phoneInput.setText(AppHelper.getUsername(this));
        nameInput.setText(AppHelper.getDisplayName(this) != null ? AppHelper.getDisplayName(this) : "");
        emailInput.setText(email);
    }

    /** Sets up the toolbar, drawer, menu button and side-nav content. */
    private void setupDrawer() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) { drawerDisplayed = true; }
            @Override
            public void onDrawerClosed(View drawerView) { drawerDisplayed = false; }
            @Override
            public void onDrawerStateChanged(int newState) {}
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {}
        });

        new ActionBarDrawerToggle(
                this, drawerLayout,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close
        );

        menuButton.setOnClickListener(this::toggleDrawer);

        DrawerLayout.LayoutParams params =
                (DrawerLayout.LayoutParams) drawerContent.getLayoutParams();
        params.width = ScreenUtils.getScreenWidth(this);
        drawerContent.setLayoutParams(params);

        new DrawerMenuController(this, drawerContent, drawerLayout);
    }

    /** Persists the fingerprint preference when the switch is toggled. */
    private void onBiometricToggled(CompoundButton buttonView, boolean isChecked) {
        // No password check: turning fingerprint login on or off is saved immediately.
        AppHelper.saveFingerprint(this, isChecked);
    }

    /**
     * Handles the "ask for PIN / card confirmation" switch.
     * When enabling: saves directly.
     * When disabling: if password is verified, disables; otherwise asks for password first.
     */
    private void onPinToggled(CompoundButton buttonView, boolean isChecked) {
        // Turning on is saved at once; only turning off is gated by the password.
        if (isChecked) {
            AppHelper.saveCardConfirmation(this, isChecked);
        } else {
            // Reached from the pinSwitch.setChecked(false) in verifyPasswordInput, after the
            // preference was already saved as false; it only consumes the flag so the next manual
            // off-toggle asks again.
            if (passwordVerified) {
                passwordVerified = false;
            } else {
                // Trace: the user turns the switch off, the switch is put back on, which re-enters
                // this handler with isChecked true and saves true, then the dialog opens; a
                // correct password saves false and unchecks it, landing in the branch above with
                // passwordVerified true.
                pinSwitch.setChecked(true); // Re-check; we'll update it once verified
                showPasswordVerifyDialog(getString(R.string.check_password),false);
            }
        }
    }

    /**
     * Handles the "ask for balance confirmation" switch.
     * Same password-gated disabling as [onPinToggled].
     */
    private void onBalanceToggled(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            AppHelper.saveBalanceConfirmation(this, isChecked);
        } else {
            // The single passwordVerified flag is shared with the PIN switch; it is set just
            // before one of the two switches is unchecked from code and cleared by that switch's
            // handler.
            if (passwordVerified) {
                passwordVerified = false;
            } else {
                // Holds the on state until the password is confirmed; this also re-saves true
                // through the branch above.
                balanceSwitch.setChecked(true);
                showPasswordVerifyDialog(getString(R.string.check_password), true);
            }
        }
    }

    /**
     * Handles the server response after a user data update attempt.
     * Shows a success message (code 0) or an error otherwise.
     *
     * @param resultado The API response wrapper.
     */
    private void onUpdateResult(RespuestaVoid resultado) {
        // Result code 0 picks the success text and any other code the error text; exit is false,
        // so the screen stays open either way.
        int message = resultado.getResultCode() == 0 ? R.string.user_data_edited : R.string.error_editing_user_data;
        showMessageDialog(false, getString(message));
    }

    /** Binds all Android views declared in the XML layout to Java fields. */
    private void initViews() {
        drawerLayout = findViewById(R.id.drawer_layout);
        drawerContent = findViewById(R.id.drawerContent);
        menuButton = findViewById(R.id.menuButton);
        toolbar        = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        noteLabel = findViewById(R.id.noteLabel);
        titleText = findViewById(R.id.titleText);
        headerText = findViewById(R.id.headerText);
        sectionLabel = findViewById(R.id.sectionLabel);
        hintLabel = findViewById(R.id.hintLabel);
        nameInput = findViewById(R.id.nameInput);
        emailInput = findViewById(R.id.emailInput);
        phoneInput = findViewById(R.id.phoneInput);
        passwordRow = findViewById(R.id.passwordRow);
        saveButton = findViewById(R.id.saveButton);
        nameLabel = findViewById(R.id.nameLabel);
        phoneLabel = findViewById(R.id.phoneLabel);
        emailLabel = findViewById(R.id.emailLabel);
        passwordLabel = findViewById(R.id.passwordLabel);
        // optionsLabel is bound to the pinLabel id and, below, deleteAccountButton to
        // verifyPasswordButton, so field names and layout ids differ.
        optionsLabel = findViewById(R.id.pinLabel);
        pinSwitch = findViewById(R.id.pinSwitch);
        biometricSwitch = findViewById(R.id.biometricSwitch);
        subtitleLabel = findViewById(R.id.subtitleLabel);
        // balanceSwitch is bound to the switch_notifications id in the layout.
        balanceSwitch = findViewById(R.id.switch_notifications);
        deleteAccountButton = findViewById(R.id.verifyPasswordButton);
    }

    /**
     * Validates that all fields are non-empty, persists them locally,
     * and sends the update request to the server.
     * Shows an error dialog if any field is blank.
     */
    private void saveChanges(View view) {
        // Fields holding only spaces count as empty because they are trimmed for this check; the
        // values saved and sent below are the untrimmed text.
        if (nameInput.getText().toString().trim().length() == 0 ||
                emailInput.getText().toString().trim().length() == 0 ||
                phoneInput.getText().toString().trim().length() == 0) {
            showMessageDialog(false, getString(R.string.check_fields));
        } else {
            // Name and phone are stored locally before the request is sent, independent of the
            // server's reply.
            AppHelper.saveUserName(this, nameInput.getText().toString());
            AppHelper.saveUsername(this, phoneInput.getText().toString());

            // Reuses the dialog created in onCreate, changing only its message.
            progressDialog.setMessage(getString(R.string.connection_to_server_edit_user_data_loading_message));

            // Get the current user ID from the repository
            CuentaUsuario currentUser = UserSessionRepository.getCurrentUser();
            // Falls back to user id 0 when there is no current user.
            long userId = currentUser == null ? 0L : currentUser.getIdUsuario();

            // The e-mail is sent from the input but, unlike name and phone, not stored locally.
            ApiClient.getService(this)
                    .modificarUsuario(userId, nameInput.getText().toString(), emailInput.getText().toString(), phoneInput.getText().toString())
                    .enqueue(new ApiCallback(progressDialog, (response) -> {
                        onUpdateResult((RespuestaVoid) response);
                    }));
        }
    }

    /** Navigates to the change-password screen. */
    private void openChangePassword(View view) {
        startActivity(new Intent(this, CambioContrasenaActivity.class));
    }

    /** Opens the password prompt dialog when the delete-account button is tapped. */
    private void onDeleteAccountClick(View view) {
        showPasswordPrompt();
    }

    /** Opens or closes the side drawer depending on its current state. */
    private void toggleDrawer(View view) {
        if (!drawerDisplayed) {
            drawerLayout.openDrawer(drawerContent);
        } else {
            drawerLayout.closeDrawer(drawerContent);
        }
    }

    /** Dismisses the logout-prompt dialog, logs the user out and goes to the main screen. */
    private void onLogoutConfirmed(DialogInterface dialog, int which) {
        // Dismisses first, then clears the session and restarts at the main screen.
        dialog.dismiss();
        logoutAndGoHome();
    }

    /**
     * Shows a non-cancelable dialog with an OK button that triggers [logoutAndGoHome]
     * when pressed.
     *
     * @param message The message to display.
     */
    private Unit showLogoutPrompt(String message){
        // Non-cancelable with a single button, so the only way out is Accept, which logs the user
        // out. Returns Unit.INSTANCE because the callbacks in deleteAccount return its result.
        new androidx.appcompat.app.AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage(message)
                .setPositiveButton(R.string.accept_dialog, (dialog,which)->{onLogoutConfirmed(dialog,which);})
                .show();
        return Unit.INSTANCE;
    }

    /**
     * Shows a non-cancelable error dialog with an OK button that simply dismisses it.
     *
     * @param message The error message to display.
     */
    private Unit showErrorPrompt(String message){
        // Accept only closes this dialog, leaving the user on this screen with the session intact.
        new androidx.appcompat.app.AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(R.string.titulo_dialog)
                .setMessage(message)
                .setPositiveButton(R.string.accept_dialog, (dialog,which)->dialog.dismiss())
                .show();
        return Unit.INSTANCE;
    }

    /**
     * Dismisses the message dialog and optionally navigates back.
     *
     * @param exit    If true, navigates back after dismissal.
     * @param dialog  The dialog to dismiss.
     * @param which   Button constant (unused).
     */
    private void onErrorDismissed(boolean exit, DialogInterface dialog, int which) {
        dialog.dismiss();
        // When exit is true, leaving goes through onBackPressed, which only closes the drawer if
        // it is open.
        if (exit) {
            onBackPressed();
        }
    }

    /**
     * Validates the password entered in the security-gate dialog against the stored password.
     * On match: marks the password as verified and applies the disable action
     * (either disabling card-confirmation or balance-confirmation).
     * On mismatch: shows an error dialog.
     *
     * @param etPassword    The EditText containing the entered password.
     * @param isBalanceSwitch True if this is the balance-confirmation switch, false for PIN.
     * @param dialog        The calling dialog (dismissed on success).
     * @param which         Button constant (unused).
     */
    private void verifyPasswordInput(EditText etPassword, boolean isBalanceSwitch, DialogInterface dialog, int which) {
        // The typed text is trimmed before being compared with the password stored through
        // AppHelper, so leading or trailing spaces are ignored.
        if (etPassword.getText().toString().trim().equals(AppHelper.getPassword(this))) {
            // Must be set before the setChecked call below, whose change listener reads and clears
            // it instead of prompting again.
            passwordVerified = true;
            if (isBalanceSwitch) {
                AppHelper.saveBalanceConfirmation(this, false);
                balanceSwitch.setChecked(false);
            } else {
                AppHelper.saveCardConfirmation(this, false);
                pinSwitch.setChecked(false);
            }
            dialog.dismiss();
        } else {
            // On a wrong password the switch stays on and its preference stays true; the error
            // dialog does not leave the screen.
            showMessageDialog(false, getString(R.string.error_incorrect_password));
        }
    }

    /** Submits the password typed in the prompt dialog. */
    private void onPasswordDialogConfirmed(EditText etPassword, DialogInterface dialog, int which) {
        // The text is passed untrimmed, unlike the check in verifyPasswordInput.
        deleteAccount(etPassword.getText().toString());
    }

    /**
     * Clears the user session and navigates to [PrincipalActivity],
     * clearing the entire back-stack so the user cannot go back.
     */
    private void logoutAndGoHome() {
        UserSessionRepository.logout();

        Intent i = new Intent(this, PrincipalActivity.class);
        // NEW_TASK with CLEAR_TASK finishes every activity in the current task before
        // PrincipalActivity starts, so back cannot return to the account screens.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }

    /** Applies the app typefaces to the text views, inputs and switches. */
    private void applyTypefaces() {
        subtitleLabel.setTypeface(Typefaces.getNormalTypeface());
        hintLabel.setTypeface(Typefaces.getNormalTypeface());
        titleText.setTypeface(Typefaces.getNormalTypeface());
        headerText.setTypeface(Typefaces.getBolTypeface());
        nameInput.setTypeface(Typefaces.getNormalTypeface());
        emailInput.setTypeface(Typefaces.getNormalTypeface());
        phoneInput.setTypeface(Typefaces.getNormalTypeface());
        sectionLabel.setTypeface(Typefaces.getNormalTypeface());
        nameLabel.setTypeface(Typefaces.getNormalTypeface());
        phoneLabel.setTypeface(Typefaces.getNormalTypeface());
        emailLabel.setTypeface(Typefaces.getNormalTypeface());
        passwordLabel.setTypeface(Typefaces.getNormalTypeface());
        optionsLabel.setTypeface(Typefaces.getNormalTypeface());
        biometricSwitch.setTypeface(Typefaces.getNormalTypeface());
        balanceSwitch.setTypeface(Typefaces.getNormalTypeface());
        pinSwitch.setTypeface(Typefaces.getNormalTypeface());
        noteLabel.setTypeface(Typefaces.getNormalTypeface());
        deleteAccountButton.setTypeface(Typefaces.getNormalTypeface());
    }

    /**
     * Passes the provided password to the account-deletion request.
     * The first callback shows the logout prompt, the second one the error prompt.
     *
     * @param password The password entered by the user for identity verification.
     */
    private void deleteAccount(String password) {
        // Both callbacks get an untyped message that is cast to String before it is shown.
        UserSessionRepository.deleteAccount(this, password,
                (message) -> showLogoutPrompt((String) message),
                (message) -> showErrorPrompt((String) message));
    }

    /**
     * Shows an informational dialog with the given message.
     *
     * @param exit    If true, navigates to the previous screen after the user dismisses it.
     * @param message The message text to display.
     */
    private void showMessageDialog(boolean exit, String message) {
        // Non-cancelable; exit is forwarded to onErrorDismissed, so true sends the user back once
        // Accept is pressed and false only closes the dialog.
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(R.string.titulo_dialog)
                .setMessage(message)
                .setPositiveButton(R.string.accept, (dialog, which) -> onErrorDismissed(exit, dialog, which))
                .show();
    }

    /**
     * Shows a dialog asking the user to re-enter their password before
     * disabling a security switch.
     *
     * @param message            The prompt message.
     * @param isBalanceSwitch True if the balance-confirmation switch is being disabled,
     *                           false for card-confirmation (PIN).
     */
    private void showPasswordVerifyDialog(String message, boolean isBalanceSwitch) {
        EditText etPassword = new EditText(this);
        etPassword.setTypeface(Typefaces.getNormalTypeface());
        etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Weights 0.5, 5.5 and 0.5 share the row's width (6.5 in total), so the field takes
        // 5.5/6.5, about 85%, and each filler about 7.7% as side padding; width 0 lets the weights
        // decide.
        etPassword.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 5.5f));

        LinearLayout container = new LinearLayout(this);
        container.setOrientation(LinearLayout.HORIZONTAL);

        View leftFiller = new View(this);
        // The fillers are 2 pixels tall and hold no content; they only take up width.
        leftFiller.setLayoutParams(new LinearLayout.LayoutParams(0, 2, 0.5f));
        View rightFiller = new View(this);
        rightFiller.setLayoutParams(new LinearLayout.LayoutParams(0, 2, 0.5f));

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.password_security);
        builder.setMessage(message);

        // The dialog stays cancelable: Cancel, back or a tap outside leaves the switch on, since
        // it was re-checked before this dialog opened.
        builder.setPositiveButton(R.string.accept, (dialog, which) -> verifyPasswordInput(etPassword, isBalanceSwitch, dialog, which));
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
        builder.setCancelable(true);

        container.addView(leftFiller);
        container.addView(etPassword);
        container.addView(rightFiller);
        builder.setView(container);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Shows a dialog asking the user to confirm their password before
     * deleting their account.
     * - Positive button → [deleteAccount] is called.
     * - Cancel → dismisses without action.
     */
    private void showPasswordPrompt() {
        // Material Design style input for password entry, with a visibility toggle icon.
        TextInputLayout textInputLayout =
                new TextInputLayout(
                        new ContextThemeWrapper(this, R.style.Theme_Base_MaterialComponents_Light)
                );
        // Outline box with a show/hide icon for the password; the wrapped context gives the
        // TextInputLayout a Material Components theme.
        textInputLayout.setBoxBackgroundMode(TextInputLayout.BOX_BACKGROUND_OUTLINE);
        textInputLayout.setEndIconMode(TextInputLayout.END_ICON_PASSWORD_TOGGLE);

        // Password field with hidden input
        final EditText etPassword =
                new EditText(
                        new ContextThemeWrapper(this, R.style.TextAppearence_MaterialComponents_Body2)
                );
        etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        // Container LinearLayout with horizontal margins (50px left/right).
        final LinearLayout dialogContainer = new LinearLayout(this);
        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // Margins are raw pixels, 50 on each side, not density-independent units, so their visual
        // size varies with screen density.
        containerParams.setMargins(50, 0, 50, 0);
        // The field sits in the TextInputLayout, which sits in the container that becomes the
        // dialog's view.
        textInputLayout.addView(etPassword);
        dialogContainer.addView(textInputLayout, containerParams);

        // Non-cancelable, so only Cancel or Accept close it; Accept hands the typed text to
        // deleteAccount.
        new androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle(R.string.titulo_dialog)
                .setMessage(R.string.enter_password)
                .setView(dialogContainer)
                .setCancelable(false)
                .setNegativeButton(R.string.cancel_dialog, (dialog, which) -> dialog.dismiss())
                .setPositiveButton(R.string.accept_dialog, (dialog, which) -> onPasswordDialogConfirmed(etPassword, dialog, which))
                .show();
    }

    Toolbar toolbar;

    @Override
    public void onBackPressed() {
        // An open drawer is closed first; otherwise the user goes to the parkings screen when any
        // parking is cached, else to the main screen, in both cases with CLEAR_TASK emptying the
        // task first.
        if (drawerDisplayed) {
            drawerLayout.closeDrawer(drawerContent);
        } else if (ParkingCache.hasAnyParking(this)) {
            Intent intent = new Intent(this, AparcamientosActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            Intent intent = new Intent(ModificarDatosActivity.this, PrincipalActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }
}
