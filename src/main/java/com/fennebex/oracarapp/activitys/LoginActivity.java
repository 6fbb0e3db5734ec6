/*
 * Login screen that first asks the server whether the installed version is current, then tries a
 * silent login with saved credentials, and otherwise waits for the user to type them. A successful
 * login saves the credentials, keeps the server's messages and opens a confirmation dialog; its
 * choice leads to a fingerprint notice or straight to a session request, and a recognized
 * fingerprint also triggers that request. The session request downloads localities, stores them
 * with the account's location and opens PrincipalActivity carrying the messages. Failures are
 * reported in dialogs, several offering retry or exit, and failed logins clear the saved
 * credentials.
 */
package com.fennebex.oracarapp.activitys;

import kotlin.Unit;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.fennebex.oracarapp.R;
import com.fennebex.oracarapp.objetos.CuentaUsuario;
import com.fennebex.oracarapp.objetos.Respuesta;
import com.fennebex.oracarapp.objetos.RespuestaVoidString;
import com.fennebex.oracarapp.repository.UserSessionRepository;
import com.fennebex.oracarapp.util.LoadingDialog;
import com.fennebex.oracarapp.util.AppHelper;
import com.fennebex.oracarapp.util.KeyboardHelper;
import com.fennebex.oracarapp.util.LoginHelper;
import com.fennebex.oracarapp.util.MessageDialog;

import java.util.ArrayList;
import java.util.List;

import fingerprint.FingerprintError;
import fingerprint.FingerprintListener;
import fingerprint.FingerprintManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import api.ApiCallback;
import api.ApiClient;

/**
 * Implements FingerprintListener so the manager initialized in onCreate reports status changes,
 * authentication and errors back to this activity.
 */
public class LoginActivity extends AppCompatActivity implements FingerprintListener {

    // ─── Vistas ───────────────────────────────────────────────────────────────
    private EditText usernameInput, passwordInput;
    /**
     * Each container wraps its input; tapping it opens the keyboard on that input, and focus
     * changes decide which container gets the fill colour.
     */
    private ViewGroup usernameContainer, passwordContainer;
    private ViewGroup registerLayout;
    private TextView helpLink;
    private View loginButton, passwordToggle;
    private ImageView passwordToggleIcon;

    // Estado interno
    private ArrayList messages;
    /**
     * Starts true and is set false only by the login button, so tryAutoLogin shows the fingerprint
     * notice only for logins that did not come from a manual press; manual logins go straight to
     * requestSession(true). The messages list above is filled by handleLoginResponse.
     */
    private boolean autoLoginEnabled = true;

    // ─── Ciclo de vida ────────────────────────────────────────────────────────

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        );

        try {
            // An init failure is only logged, so onCreate carries on; tryAutoLogin later checks
            // getInstance for null before using the manager.
            FingerprintManager.init(this, getString(R.string.title_activity_login), 69, this);
        } catch (Exception e) {
            Log.e("FINGERPRINT", "Peta el inicio de la libreria de la huella");
        }

        bindViews();
        // Passing false hides the password only if the field is not hidden already; see
        // setPasswordVisible.
        setPasswordVisible(false);   // estado inicial: password oculto
        setClickListeners();
        // The update check is asynchronous and its callback starts the saved-credential login, so
        // an automatic login happens only after the server answers the check with a non-zero
        // result code.
        checkAppVersion();

        LoginHelper.INSTANCE.checkLoginFields(this, usernameInput, passwordInput);
    }

    @Override
    protected void onPause() {
        super.onPause();
        FingerprintManager.release();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the permission result so the fingerprint manager can act on it.
        FingerprintManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    // ─── Inicialización de vistas ─────────────────────────────────────────────

    private void bindViews() {
        passwordContainer  = findViewById(R.id.login_password_layout);
        usernameContainer  = findViewById(R.id.login_username_layout);
        usernameInput      = findViewById(R.id.login_username);
        passwordInput      = findViewById(R.id.login_password);
        registerLayout     = findViewById(R.id.login_register_layout);
        helpLink           = findViewById(R.id.login_forgot_password);
        loginButton        = findViewById(R.id.login_button);
        passwordToggleIcon = findViewById(R.id.login_toggle_icon);
        passwordToggle     = findViewById(R.id.login_toggle_layout);
    }

    private void setClickListeners() {
        usernameContainer.setOnClickListener(v -> {
            KeyboardHelper.showKeyboard(this, usernameInput);
            KeyboardHelper.moveCursorToEnd(usernameInput);
        });

        passwordContainer.setOnClickListener(v -> {
            KeyboardHelper.showKeyboard(this, passwordInput);
            KeyboardHelper.moveCursorToEnd(passwordInput);
        });

        // Registration and the help page both finish this activity, so going back from them does
        // not return to this screen.
        registerLayout.setOnClickListener(v -> {
            startActivity(new Intent(this, RegistroActivity.class));
            finish();
        });

        helpLink.setOnClickListener(v -> {
            startActivity(WebViewActivity.createFinishIntent(this));
            finish();
        });

        loginButton.setOnClickListener(v -> {
            // Clearing the flag before attemptLogin makes the later session step skip the
            // fingerprint notice and request the session with autologin true, which saves the
            // typed fields.
            autoLoginEnabled = false;
            attemptLogin();
        });

        passwordToggle.setOnClickListener(v -> {
            resetPasswordVisibility();
            KeyboardHelper.showKeyboard(this, passwordInput);
            KeyboardHelper.moveCursorToEnd(passwordInput);
        });

        // Only gaining focus changes colours; each listener fills its own container and clears the
        // other, so one container at a time is highlighted.
        passwordInput.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                usernameContainer.setBackgroundResource(android.R.color.transparent);
                passwordContainer.setBackgroundResource(R.color.input_login_fill);
            }
        });

        usernameInput.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                usernameContainer.setBackgroundResource(R.color.input_login_fill);
                passwordContainer.setBackgroundResource(android.R.color.transparent);
            }
        });
    }

    // ─── Lógica de login ──────────────────────────────────────────────────────

    private void attemptLogin() {
        String username = usernameInput.getText().toString();
        String password = passwordInput.getText().toString();

        // With showDialog true, a blank field shows the incomplete-fields dialog and nothing is
        // sent.
        if (!validateCredentials(username, password, true)) return;

        performLogin(username, password);
    }

    /**
     * Static bridge called by the anonymous update-check callback to start the saved-credential
     * login.
     */
    static void runSavedLogin(LoginActivity activity) { activity.loginWithSavedCredentials(); }

    private void loginWithSavedCredentials() {
        String username = AppHelper.getUsername(this);
        String password = AppHelper.getPassword(this);

        // Missing or blank saved values end this flow silently, leaving the user to type
        // credentials.
        if (!validateCredentials(username, password, false)) return;

        // With fingerprint login enabled, the saved credentials are sent without being shown in
        // the fields.
        if (!AppHelper.isFingerprintEnabled(this)) {
            usernameInput.setText(username);
            passwordInput.setText(password);
        }

        performLogin(username, password);
    }

    private void performLogin(String username, String password) {
        // The loading dialog cannot be cancelled and is passed to both callbacks, so whichever one
        // runs dismisses it.
        LoadingDialog loading = new LoadingDialog(this);
        loading.setMessage(getString(R.string.login_loading));
        loading.setCancelable(false);
        loading.show();

        // The first lambda receives the account and its messages; the second receives an
        // HTTP-style code, a body result code and a description, and is handled as a failure. The
        // casts adapt the untyped lambda parameters.
        UserSessionRepository.login(
            username,
            password,
            (cuenta, mensajes) -> this.handleLoginResponse(loading, username, password, (CuentaUsuario) cuenta, (List) mensajes),
            (resultCode, bodyCode, desc) -> this.onLoginResult(loading, username, password, (Integer) resultCode, (Integer) bodyCode, (String) desc)
        );
    }

    /**
     * Returns Unit.INSTANCE because the repository callbacks are Kotlin functions.
     */
    private Unit handleLoginResponse(
            LoadingDialog loading,
            String username,
            String password,
            CuentaUsuario cuentaUsuario,
            List mensajes
    ) {
        loading.dismiss();

        // A blocked account stops here, before anything is saved, and the blocked dialog then
        // decides between closing and logging out.
        if (isAccountBlocked(cuentaUsuario)) return Unit.INSTANCE;

        // Credentials are saved only after a successful, unblocked login; onLoginResult clears
        // them on failure.
        AppHelper.saveUsername(this, username);
        AppHelper.savePassword(this, password);

        // The server list is copied into an ArrayList so it can later travel as a Serializable
        // extra to PrincipalActivity.
        messages = new ArrayList(mensajes);

        // The loading dialog is already dismissed at this point; the after-dialog handlers check
        // isShowing before dismissing it again.
        startFingerprintAuth(loading);
        return Unit.INSTANCE;
    }

    private Unit onLoginResult(
            LoadingDialog loading,
            String username,
            String password,
            Integer resultCode,
            Integer bodyResultCode,
            String desc
    ) {
        loading.dismiss();
        // Clearing the saved credentials means the next launch will not retry an automatic login
        // with values that just failed.
        AppHelper.clearUsername(this);
        AppHelper.clearPassword(this);

        // A 401 takes precedence over the body code, and body code -6 shows the server's
        // description. Any other case, including null codes, offers a retry with the same
        // credentials.
        if (resultCode != null && resultCode == 401) {
            showUnauthorizedDialog();
        } else if (bodyResultCode != null && bodyResultCode == -6) {
            showErrorDialog(desc);
        } else {
            showRetryLoginDialog(username, password);
        }

        return Unit.INSTANCE;
    }

    /**
     * @return true si la cuenta está bloqueada y se mostró un dialog
     */
    private boolean isAccountBlocked(CuentaUsuario cuentaUsuario) {
        // A null or whitespace-only message means the account is not blocked; for example "  "
        // trims to empty and returns false.
        String mensajeBloqueo = cuentaUsuario.getMensajeBloqueoApp();

        if (mensajeBloqueo == null || mensajeBloqueo.trim().isEmpty()) {
            return false;
        }

        // The dialog cannot be cancelled: OK finishes the activity, while the second button logs
        // out and clears both fields, leaving the screen open.
        MessageDialog.showWithBothListeners(
            this,
            false,
            getString(R.string.error_message_title),
            mensajeBloqueo,
            getString(R.string.button_ok),
            getString(R.string.button_logout_delete),
            (dialog, which) -> closeOnBlocked(dialog, which),
            (dialog, which) -> clearSavedSession(dialog, which)
        );

        return true;
    }

    // ─── Lógica de autenticación por huella ───────────────────────────────────

    /**
     * Con login automático por huella activo muestra el aviso de huella; si no, pide la sesión.
     */
    private void tryAutoLogin() {
        // When the manager is null or unavailable nothing further happens here. When it is
        // available, the session request comes from onFingerprintAuthenticated, with autologin false.
        if (autoLoginEnabled && AppHelper.isFingerprintEnabled(this)) {
            if (FingerprintManager.getInstance() != null && FingerprintManager.getInstance().isAvailable())
                showFingerprintNotice();
        } else {
            requestSession(true);
        }
    }

    /**
     * The repository's confirmation dialog gets three choices: continue to tryAutoLogin, leave
     * through onBackPressed, or show a retry dialog that reopens this same confirmation.
     */
    private void startFingerprintAuth(ProgressDialog dialog) {
        UserSessionRepository.showConfirmationDialog(
            this,
            () -> this.autoLoginAfterDialog(dialog),
            () -> exitAfterDialog(dialog),
            () -> retryAfterDialog(dialog)
        );
    }

    private Unit autoLoginAfterDialog(ProgressDialog dialog) {
        // dialog may be null or already dismissed by handleLoginResponse, which is why all three
        // handlers guard before dismissing.
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        tryAutoLogin();
        return Unit.INSTANCE;
    }

    private Unit exitAfterDialog(ProgressDialog dialog) {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        onBackPressed();
        return Unit.INSTANCE;
    }

    private Unit retryAfterDialog(ProgressDialog dialog) {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        showRetryDialog(dialog);
        return Unit.INSTANCE;
    }

    private void showRetryDialog(ProgressDialog dialog) {
        // Only the positive button gets a listener here; retry reopens the confirmation through
        // startFingerprintAuth with the same progress dialog.
        MessageDialog.showWithPositiveAndNegative(
            this,
            false,
            getString(R.string.error_message_title),
            getString(R.string.hcfp_msg_login_retry),
            getString(R.string.retry),
            getString(R.string.exit),
            (dialog1, which) -> retryWithDialog(dialog, dialog1, which)
        );
    }

    // ─── Lógica de sesión ─────────────────────────────────────────────────────

    private void requestSession(boolean autologin) {
        // obtenerLocalidades serves as the session request. The response goes to
        // handleSessionResponse and the onError handler goes to showSessionError, and both carry
        // autologin so retries repeat the same mode.
        ApiClient.getService(this)
            .obtenerLocalidades()
            .enqueue(
                new ApiCallback<Respuesta>(
                    respuesta -> handleSessionResponse(autologin, respuesta)
                ).onError(
                    codigoResultado -> showSessionError(autologin, codigoResultado)
                )
            );
    }

    private void handleSessionResponse(boolean autologin, Respuesta respuesta) {
        // Result code 0 is success; any other code shows the server's description with retry and
        // exit buttons.
        if (respuesta.getResultCode() == 0) {
            if (autologin) {
                // The username is stored trimmed here; the password as typed, as handleLoginResponse
                // stores it, since it was sent that way.
                AppHelper.saveUsername(this, usernameInput.getText().toString().trim());
                AppHelper.savePassword(this, passwordInput.getText().toString());
            }

            AppHelper.saveLocalities(this, respuesta.getResultValues());
            AppHelper.saveLocation(this, AppHelper.getSavedAccount(this).getLocalidad(this));

            Intent i = new Intent().setClass(this, PrincipalActivity.class);
            // The messages extra is the list copied in handleLoginResponse, and finish removes the
            // login screen from the back stack.
            i.putExtra("mensajes", messages);
            startActivity(i);
            finish();
        } else {
            MessageDialog.showWithBothListeners(
                this,
                false,
                getString(R.string.error_message_title),
                respuesta.getResultDescription(),
                getString(R.string.retry),
                getString(R.string.exit),
                (dialog, which) -> retryRequestSession(autologin, dialog, which),
                (dialog, which) -> exitAppOnDismiss(dialog, which)
            );
        }
    }

    private void showSessionError(boolean autologin, Integer codigoResultado) {
        // codigoResultado is not used; every error shows the same interception text.
        MessageDialog.showWithBothListeners(
            this,
            false,
            getString(R.string.error_message_title),
            getString(R.string.interception),
            getString(R.string.retry),
            getString(R.string.exit),
            (dialog, which) -> retrySessionAfterError(autologin, dialog, which),
            (dialog, which) -> exitAppOnError(dialog, which)
        );
    }

    // ─── Versión de app ───────────────────────────────────────────────────────

    private void checkAppVersion() {
        String appVersion;
        try {
            appVersion = getPackageManager()
                .getPackageInfo(getPackageName(), 0)
                .versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // If the package info cannot be read, version "0" is sent to the update check instead.
            appVersion = "0";
        }

        ApiClient.getService(this)
            .comprobarActualizaciones(0, appVersion)
            .enqueue(new Callback() {

                @Override
                public void onFailure(Call call, Throwable t) {
                    MessageDialog.showWithBothListeners(
                            LoginActivity.this,
                            false,
                            getString(R.string.error_message_title),
                            getString(R.string.version_unreachable),
                            getString(R.string.retry),
                            getString(R.string.exit),
                            (dialog, which) -> retryUpdateCheck(dialog, which),
                            (dialog, which) -> exitOnUpdateBack(dialog, which)
                    );
                }

                @Override
                public void onResponse(Call call, Response response) {
                    // A body with code 0 announces a new version, and its only button opens the
                    // store. A body with any other code continues to the saved-credential login,
                    // and a missing body shows the same retry/exit dialog as onFailure.
                    if (response != null && response.body() != null
                            && ((RespuestaVoidString) response.body()).getResultCode() == 0) {
                        MessageDialog.showWithPositiveListener(
                                LoginActivity.this,
                                false,
                                getString(R.string.error_message_title),
                                ((RespuestaVoidString) response.body()).getResultDescription(),
                                getString(R.string.new_version),
                                (dialog, which) -> openStoreUpdate(dialog, which)
                        ).show();
                    } else if (response != null && response.body() != null) {
                        runSavedLogin(LoginActivity.this);
                    } else {
                        MessageDialog.showWithBothListeners(
                                LoginActivity.this,
                                false,
                                getString(R.string.error_message_title),
                                getString(R.string.version_unreachable),
                                getString(R.string.retry),
                                getString(R.string.exit),
                                (dialog, which) -> retryAfterUpdateError(dialog, which),
                                (dialog, which) -> exitAfterUpdateError(dialog, which)
                        );
                    }
                }
            });
    }

    // ─── Diálogos ─────────────────────────────────────────────────────────────

    private void showRetryLoginDialog(String username, String password) {
        MessageDialog.showWithPositiveAndNegative(
                this,
                false,
                getString(R.string.error_message_title),
                getString(R.string.hcfp_msg_login_retry),
                getString(R.string.retry),
                getString(R.string.exit),
                (dialog, which) -> retryLogin(username, password, dialog, which)
        );
    }

    private void showErrorDialog(String desc) {
        // A null description falls back to the generic connection error text.
        MessageDialog.showWithPositive(
                this,
                false,
                getString(R.string.error_message_title),
                desc == null ? getString(R.string.connection_error) : desc,
                getString(R.string.button_ok)
        );
    }

    private void showUnauthorizedDialog() {
        MessageDialog.showMessage(
                this,
                false,
                getString(R.string.error_message_title),
                getString(R.string.incorrect_credentials)
        );
    }

    private void showFingerprintNotice() {
        MessageDialog.showMessage(
                this,
                false,
                getString(R.string.hcfp_msg_login_title),
                getString(R.string.hcfp_msg_login_description)
        );
    }

    // ─── Toggle de contraseña ─────────────────────────────────────────────────

    /**
     * Alterna si dejas que habra el password o no depende de si esta ya abierto
     */

    private void resetPasswordVisibility() {
        setPasswordVisible(null);
    }

    /**
     * null toggles, true forces visible and false forces hidden. The field counts as hidden only
     * when its transformation is the shared PasswordTransformationMethod instance, compared by
     * identity.
     */
    private void setPasswordVisible(Boolean visible) {
        boolean isHidden = passwordInput.getTransformationMethod() == PasswordTransformationMethod.getInstance();

        TransformationMethod newTransform = null;
        Integer newIcon = null;

        // Example: toggling a hidden field sets HideReturnsTransformationMethod and the view_on
        // icon; toggling again restores PasswordTransformationMethod and view_off.
        if (visible == null) {
            // Toggle
            newTransform = isHidden
                    ? HideReturnsTransformationMethod.getInstance()
                    : PasswordTransformationMethod.getInstance();
            newIcon = isHidden ? R.drawable.view_on : R.drawable.view_off;
        } else if (visible) {
            // Forzar visible
            if (isHidden) newTransform = HideReturnsTransformationMethod.getInstance();
            if (isHidden) newIcon = R.drawable.view_on;
        } else {
            // Forzar oculto
            if (!isHidden) newTransform = PasswordTransformationMethod.getInstance();
            if (!isHidden) newIcon = R.drawable.view_off;
        }

        // Null means no change was needed, so forcing the current state leaves both the
        // transformation and the icon untouched.
        if (newTransform != null) {
            passwordInput.setTransformationMethod(newTransform);
        }

        if (newIcon != null) {
            Drawable icon = ContextCompat.getDrawable(this, newIcon);
            passwordToggleIcon.setImageDrawable(icon);
        }
    }

    // ─── Auxiliares ───────────────────────────────────────────────────────────

    private boolean validateCredentials(String username, String password, boolean showDialog) {
        // Whitespace-only values count as empty; for example username " " fails even with a valid
        // password. The password is checked trimmed but sent as typed.
        if (username == null || username.trim().isEmpty() ||
                password == null || password.trim().isEmpty()) {
            if (showDialog) {
                MessageDialog.showWithPositiveListener(
                        this,
                        false,
                        getString(R.string.error_message_title),
                        getString(R.string.incomplete_fields),
                        getString(R.string.button_ok),
                        (dialog, which) -> dialog.dismiss()
                );
            }
            return false;
        }
        return true;
    }

    // ─── Resultado del escaneo de huella ─────────────────────────────────────

    @Override
    public void onFingerprintReady(FingerprintManager manager) {

    }

    @Override
    public void onFingerprintStatusChanged(boolean available) {
        // Any status change, whatever the available flag says, starts authentication on the shared
        // manager instance.
        FingerprintManager.getInstance().authenticate();
    }

    @Override
    public void onFingerprintAuthenticated(FingerprintManager manager) {
        // A recognized fingerprint requests the session with autologin false, so the fields are
        // not saved again.
        requestSession(false);
    }

    @Override
    public void onFingerprintError(FingerprintManager manager, FingerprintError error, Exception exception) {
        // Only the not-recognized and help errors show a dialog; other FingerprintError values are
        // ignored.
        switch (error) {
            case FINGERPRINT_NOT_RECOGNIZED:
                MessageDialog.showMessage(
                        LoginActivity.this,
                        false,
                        getString(R.string.error_message_title),
                        getString(R.string.hcfp_msg_fingerprint_error)
                );
                break;
            case HELP_ERROR:
                MessageDialog.showMessage(
                        LoginActivity.this,
                        false,
                        getString(R.string.error_message_title),
                        getString(R.string.hcfp_msg_fingerprint_help)
                );
                break;
        }
    }

    // ─── Callbacks de diálogos ────────────────────────────────────────────────

    private void retryLogin(String username, String password,
                            DialogInterface dialog, int which) {
        performLogin(username, password);
    }

    private void clearSavedSession(DialogInterface dialog, int which) {
        // Logs out through the repository and empties both inputs; the activity stays open for a
        // fresh login.
        UserSessionRepository.logout();
        usernameInput.setText("");
        passwordInput.setText("");
    }

    private void closeOnBlocked(DialogInterface dialog, int which) {
        finish();
    }

    private void retryWithDialog(ProgressDialog dialog, DialogInterface d, int which) {
        // Reopens the same confirmation dialog; the DialogInterface arguments are not used.
        startFingerprintAuth(dialog);
    }

    private void retryRequestSession(boolean autologin, DialogInterface dialog, int which) {
        // Retries keep the original autologin flag, so a successful retry saves credentials
        // exactly as the first attempt would have.
        requestSession(autologin);
    }

    private void exitAppOnDismiss(DialogInterface dialog, int which) {
        // onBackPressed is the exit path behind the exit buttons of these dialogs.
        onBackPressed();
    }

    private void retrySessionAfterError(boolean autologin, DialogInterface dialog, int which) {
        requestSession(autologin);
    }

    private void exitAppOnError(DialogInterface dialog, int which) {
        onBackPressed();
    }

    private void retryUpdateCheck(DialogInterface dialog, int which) {
        // Re-runs the whole update check, which can lead on to the saved-credential login again.
        checkAppVersion();
    }

    private void retryAfterUpdateError(DialogInterface dialog, int which) {
        checkAppVersion();
    }

    private void exitAfterUpdateError(DialogInterface dialog, int which) {
        onBackPressed();
    }

    private void exitOnUpdateBack(DialogInterface dialog, int which) {
        onBackPressed();
    }

    private void openStoreUpdate(DialogInterface dialog, int which) {
        final String packageName = getPackageName();
        // The market scheme opens a store app; if no app handles it, the web store page opens
        // instead. The activity finishes either way.
        try {
            startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName)));
        } catch (android.content.ActivityNotFoundException e) {
            startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
        finish();
    }
}
