/*
 * Changes the account password. Three fields are checked locally against each other and against
 * the stored password, then modificarPassword is called with the session user's id. Every outcome
 * goes through mostrarMensaje, whose flag decides whether OK closes the screen. On a 0 result code
 * the stored password is replaced by the new one, so later local checks compare against it.
 */
package com.fennebex.oracarapp.activitys;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.fennebex.oracarapp.R;
import com.fennebex.oracarapp.objetos.CuentaUsuario;
import com.fennebex.oracarapp.objetos.RespuestaVoid;
import com.fennebex.oracarapp.repository.UserSessionRepository;
import com.fennebex.oracarapp.util.AppHelper;
import com.fennebex.oracarapp.util.Typefaces;
import com.fennebex.oracarapp.util.LoadingDialog;

import api.ApiCallback;
import api.ApiClient;

/**
 * Pantalla para cambiar la contraseña de la cuenta de usuario.
 * Valida que los campos no estén vacíos, que la nueva contraseña coincida
 * con su confirmación y que la contraseña actual sea correcta antes de
 * enviar la petición al servidor.
 */
public class CambioContrasenaActivity extends AppCompatActivity {

    TextView actualLabel;
    TextView labelNuevaPass;
    TextView labelRepitaPass;
    TextView tituloLabel;
    EditText actualTexto;
    EditText nuevaPassTexto;
    EditText repitaPassTexto;
    LinearLayout cambiarPass;
    Toolbar toolbar;
    TextView toolbarTitle;
    TextView tituloPass;

    /**
     * Registra el listener del botón "Cambiar password".
     * Al pulsarlo llama a {@link #cambiarPassword(View)}.
     */
    private void cargarListeners() {
        cambiarPass.setOnClickListener(this::cambiarPassword);
    }

    /**
     * Procesa la respuesta del servidor tras el intento de cambio.
     * Si el código es de éxito guarda la nueva contraseña y presenta un diálogo
     * de confirmación; si es cualquier otro código muestra diálogo de error.
     *
     * @param respuesta Resultado de la llamada {@code modificarPassword}.
     */
    private void mostrarPasswordModificado(RespuestaVoid respuesta) {
        // Only code 0 counts as success; every other code shows the generic failure message and
        // keeps the stored password.
        if (respuesta.getResultCode() == 0) {
            mostrarMensaje(true, getString(R.string.passwor_cambiado_correctamente));
            // The new password is read from the field when the response arrives. Because it
            // replaces the stored value, the current-password check will accept it from now on.
            AppHelper.savePassword(this, nuevaPassTexto.getText().toString());
        } else {
            mostrarMensaje(false, getString(R.string.pass_no_cambiado));
        }
    }

    /**
     * Realiza las validaciones locales y, si pasan, llama al endpoint
     * {@code modificarPassword}.
     * <p>
     * Reglas de validación (en orden):
     * <ol>
     *   <li>Los tres campos no pueden estar vacíos.</li>
     *   <li>La contraseña actual introducida debe coincidir con la almacenada.</li>
     *   <li>La nueva contraseña y su repetición deben coincidir.</li>
     * </ol>
     * El idUsuario se obtiene del repositorio de sesión para identificar
     * al usuario en la petición al backend.
     * </p>
     *
     * @param view Vista del botón pulsado (no utilizada directamente).
     */
    private void cambiarPassword(View view) {
        // The emptiness check does not trim, so a field that contains only spaces passes this
        // step.
        if (this.actualTexto.getText().toString().length() == 0 || this.nuevaPassTexto.getText().toString().length() == 0
                || this.repitaPassTexto.getText().toString().length() == 0) {
            mostrarMensaje(false, getString(R.string.complete_campos));
            return;
        }
        // The current password is checked locally against AppHelper.getPassword, before any
        // request is sent.
        if (!this.actualTexto.getText().toString().equals(AppHelper.getPassword(this))) {
            mostrarMensaje(false, getString(R.string.no_es_password_actual));
            return;
        }
        // The comparison is exact and case-sensitive: "Abc1" and "abc1" are treated as different.
        if (!this.nuevaPassTexto.getText().toString().equals(this.repitaPassTexto.getText().toString())) {
            mostrarMensaje(false, getString(R.string.no_coinciden_pass));
            return;
        }
        // The dialog is not shown here; it is handed to ApiCallback together with the result
        // handler.
        LoadingDialog progressDialog = new LoadingDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.por_favor_espere));
        CuentaUsuario cu = UserSessionRepository.getCurrentUser();
        // Without a session user, the request is sent with user id 0.
        long iduser = cu == null ? 0 : cu.getIdUsuario();

        ApiClient.getService(this).modificarPassword(actualTexto.getText().toString(),
                nuevaPassTexto.getText().toString(), iduser)
                .enqueue(new ApiCallback(progressDialog, respuesta -> mostrarPasswordModificado((RespuestaVoid) respuesta)));

    }

    /**
     * Callback del diálogo de resultado.
     * Si era una confirmación de éxito (closeOnDismiss = true) navega hacia
     * atrás; si era un diálogo de error simplemente lo descarta.
     *
     * @param closeOnDismiss {@code true} cuando se debe cerrar la pantalla.
     * @param confirmDialog  Diálogo padre.
     * @param dialogIndex    Índice del botón pulsado.
     */
    private void confirmarDialog(boolean closeOnDismiss, DialogInterface confirmDialog, int dialogIndex) {
        // The dialog is dismissed first; only a success message then leaves the screen through
        // onBackPressed.
        confirmDialog.dismiss();
        if (closeOnDismiss)
            onBackPressed();
    }

    /**
     * Aplica la fuente negrita o regular según corresponda a cada elemento
     * del layout.
     */
    private void cargarFuentes() {
        tituloPass.setTypeface(Typefaces.getBolTypeface());
        toolbarTitle.setTypeface(Typefaces.getNormalTypeface());
        actualTexto.setTypeface(Typefaces.getNormalTypeface());
        nuevaPassTexto.setTypeface(Typefaces.getNormalTypeface());
        repitaPassTexto.setTypeface(Typefaces.getNormalTypeface());
        tituloLabel.setTypeface(Typefaces.getNormalTypeface());
        actualLabel.setTypeface(Typefaces.getNormalTypeface());
        labelNuevaPass.setTypeface(Typefaces.getNormalTypeface());
        labelRepitaPass.setTypeface(Typefaces.getNormalTypeface());
    }

    /**
     * Muestra un AlertDialog informativo con el mensaje proporcionado.
     *
     * @param esExito {@code true} si se cerrará la pantalla al aceptar el diálogo.
     * @param msg     Texto a mostrar en el diálogo.
     */
    private void mostrarMensaje(boolean esExito, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // OK applies the esExito flag, while Close only dismisses, so closing a success message
        // leaves the screen open.
        builder.setCancelable(false).setTitle(R.string.general_error)
                .setMessage(msg)
                .setPositiveButton(R.string.ok, (dialog, which) -> confirmarDialog(esExito, dialog, which))
                .setNegativeButton(R.string.cerrar, (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * Obtiene las referencias a todas las vistas del layout.
     * Configura el toolbar con título vacío (título real en {@code toolbarTitle}).
     */
    private void findViews() {
        tituloPass = findViewById(R.id.oracar_cambie_contrasena);
        toolbar = findViewById(R.id.toolbar);
        // The toolbar's own title is cleared; the visible title is the separate toolbarTitle view.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        tituloLabel = findViewById(R.id.oracar_contrasena_actual);
        toolbarTitle = findViewById(R.id.toolbar_title);
        actualTexto = findViewById(R.id.oracar_diblio_campo_password_actual);
        nuevaPassTexto = findViewById(R.id.oracar_diblio_campo_new_password);
        repitaPassTexto = findViewById(R.id.oracar_diblio_campo_repita_new_password);
        cambiarPass = findViewById(R.id.boton_cambio);
        actualLabel = findViewById(R.id.oracar_password_actual);
        labelNuevaPass = findViewById(R.id.oracar_password);
        labelRepitaPass = findViewById(R.id.oracar_rep_password);
    }

    /**
     * Infla el layout y configura las vistas.
     *
     * @param savedInstanceState Estado guardado de la actividad.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_cambio_password);
        // findViews must run first, because the font and listener setup use the fields it assigns.
        findViews();
        cargarFuentes();
        cargarListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
