package com.fennebex.oracarapp.activitys;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennebex.oracarapp.R;
import com.fennebex.oracarapp.activitys.base.BaseActivity;
import com.fennebex.oracarapp.objetos.CuentaUsuario;
import com.fennebex.oracarapp.objetos.Mensaje;
import com.fennebex.oracarapp.objetos.Respuesta;
import com.fennebex.oracarapp.objetos.RespuestaSaldo;
import com.fennebex.oracarapp.objetos.Usuario;
import com.fennebex.oracarapp.repository.BalanceAndCardsRepository;
import com.fennebex.oracarapp.repository.UserSessionRepository;
import com.fennebex.oracarapp.repository.BooleanCallback;
import com.fennebex.oracarapp.util.DrawerMenuController;
import com.fennebex.oracarapp.util.AppHelper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import config.AppSettings;
import api.ApiCallback;
import api.ApiClient;
import api.ParkingRequests;

/**
 * MAIN ACTIVITY (PrincipalActivity)
 * ----------------------------------------------------------------------------
 * ¿QUÉ HACE?
 * 1. MENSAJES PENDIENTES: Si el Intent trae una lista de mensajes serializada,
 *    abre MensajeActivity con ellos.
 * 2. ACTUALIZAR SALDO: Consulta el backend para refrescar el saldo y mostrar
 *    el panel de recarga o de alta de tarjeta.
 * 3. SINCRONIZAR: Llama a ParkingRequests.syncData() para refrescar los datos.
 * 4. DATOS REMOTOS: Si hay resultados, abre AparcamientosActivity con el id
 *    de operación recibido.
 */
public class PrincipalActivity extends BaseActivity {

    /**
     * Which action panel the header shows. NONE hides both the recharge and the add-card buttons.
     */
    private enum PanelMode { RECARGAR_SALDO, ALTA_TARJETA, NONE };
    
    private LinearLayout botonRecargarSaldo, botonAnadirTarjeta, botonAparcamiento, botonMensajes;
    private TextView textoTitulo, textoUsuario, textoCorreo, textoSaldo, textoPuntos, textoTelefono;
    
    /**
     * A value of -1 means the launching intent carried no operation id. It is forwarded unchanged
     * to AparcamientosActivity in openParking.
     */
    private long idOperacion = -1;
    private List mensajesPendientes;

    /**
     * Intenta abrir la pantalla de mensajes si hay alguno pendiente.
     * 
     * @return true si se abrió la pantalla de mensajes (el flujo principal se detiene), 
     *         false si no hay nada que mostrar y debemos continuar con la carga de datos.
     */
    private boolean abrirMensajePendiente() {
        try {
            if (mensajesPendientes != null && !mensajesPendientes.isEmpty()) {
                Mensaje primerMensaje = (Mensaje) mensajesPendientes.get(0);
                // Only the first message decides. It must be non-null with a positive id, and if
                // its id is already accepted, no message screen opens even when later entries
                // exist.
                if (primerMensaje != null && primerMensaje.getIdMensaje() > 0) {
                    // Si ya se ha aceptado este mensaje, no lo volvemos a mostrar aquí.
                    if (UserSessionRepository.hasAcceptedMessage(primerMensaje.getIdMensaje())) {
                        return false;
                    }

                    Intent intent = new Intent(this, MensajeActivity.class);
                    // The whole pending list, not just the first message, is sent as a new
                    // ArrayList under the "mensajes" key.
                    intent.putExtra("mensajes", new ArrayList(mensajesPendientes));
                    startActivity(intent);
                    // NOTA: No cerramos PrincipalActivity (finish) aquí para que sea 
                    // la pantalla base tras cerrar el mensaje.
                    return true;
                }
            }
        } catch (Exception e) {
            // Any failure, for example an element that is not a Mensaje, falls back to the normal
            // load rather than leaving the screen without data.
            Log.e("PrincipalActivity", "error al mandar a la pantalla de mensajes", e);
            return false;
        }
        return false;
    }

    @Override
    public void loadExternalData() {
        super.loadExternalData();

        Intent intent = getIntent();
        if (intent != null) {
            // Read once from the launching intent. onResume reuses these fields, so an unaccepted
            // message reopens MensajeActivity on every resume and skips the backend calls.
            mensajesPendientes = (ArrayList) intent.getSerializableExtra("mensajes");
            idOperacion = intent.getLongExtra("operacionId", -1);
        }
    }

    @Override public void findViews() {
        super.findViews();

        // Referencias a elementos en el Header
        textoTitulo = findViewById(R.id.textoBienvenida);
        textoUsuario = findViewById(R.id.textoUsuario);
        textoCorreo = findViewById(R.id.textoCorreo);

        // Referencias a elementos en el Panel de Cuenta Principal
        textoSaldo = findViewById(R.id.saldoEuros);
        textoPuntos = findViewById(R.id.oraPoints);
        textoTelefono = findViewById(R.id.textoTelefono);
        botonRecargarSaldo = findViewById(R.id.botonRecargarSaldo);
        botonAnadirTarjeta = findViewById(R.id.botonAnadirTarjeta);
        
        // Referencias a botones del Menú Principal
        botonAparcamiento = findViewById(R.id.botonAparcamiento);
        botonMensajes = findViewById(R.id.botonMensajes);
    }
    
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_principal);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The check is only by simple class name. Reflection enables icons on overflow items, and
        // any failure is ignored, so the menu just shows without icons.
        if (menu != null && menu.getClass().getSimpleName().equals("MenuBuilder")) {
            try {
                Method m = menu.getClass().getDeclaredMethod("setOptionalIconsVisible", boolean.class);
                m.setAccessible(true);
                m.invoke(menu, true);
            } catch (Exception e) {}
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override protected void onResume() {
        super.onResume();

        // Reset on every resume, before startSync runs below.
        AppSettings.selectedCardId = -1;
        
        // [UI] Refrescamos nombre de usuario
        updateUserName();

        // [BACKEND] Solo si no hay un mensaje pendiente por mostrar, continuamos.
        if (!abrirMensajePendiente()) {
            startSync();
            checkBalance();
            loadRemoteData();
        }
    }

    /**
     * Inicializa elementos de la interfaz, carga datos del usuario y configura la visibilidad del parking.
     */
    @Override public void initBase() {
        super.initBase();
        // Login is checked before loadUserData. That method sends usuarioId 0 when there is no
        // current user.
        AppHelper.requireLogin(this);
        loadUserData();
        updateParkingVisibility();
        setListeners();
    }

    /**
     * Establece los listeners para las acciones del usuario en la pantalla principal.
     */
    @Override public void setListeners() {
        super.setListeners();
        
        // Navegación a recarga de saldo
        botonRecargarSaldo.setOnClickListener(this::onRechargeClick);
        botonAnadirTarjeta.setOnClickListener(this::onAddCardClick);

        botonMensajes.setOnClickListener(this::onListClick);
        botonAparcamiento.setOnClickListener(this::onParkingClick);
    }

    /**
     * Redirige a la vista de recarga de saldo.
     */
    private void onRechargeClick(View view) {
        startActivity(new Intent(this, RecargarSaldoActivity.class));
    }

    /**
     * Redirige al flujo de alta de tarjetas basado en WebView, pasando la localidad actual.
     */
    private void onAddCardClick(View view) {
        CuentaUsuario cuentaUsuario = AppHelper.getSavedAccount(this);
        // Without a saved account or localidad the click does nothing.
        Long localidadId = cuentaUsuario == null ? null : cuentaUsuario.getLocalidadId();
        if (localidadId == null) {
            return;
        }

        startActivity(WebAltaTarjetaActivity.createIntent(this, localidadId));
    }

    /**
     * Dispara la petición al backend para obtener el nombre y teléfono del usuario actual.
     */
    private void loadUserData() {
        CuentaUsuario user = UserSessionRepository.getCurrentUser();
        // 0 is sent when no session user is available.
        long usuarioId = user == null ? 0L : user.getIdUsuario();

        ApiClient.getService(this)
                .obtenerDatosDeUsuario(usuarioId)
                .enqueue(new ApiCallback(response -> onUserLoaded((Respuesta) response)));
    }

    /**
     * Verifica si existe saldo en el monedero digital para mostrar el panel de acción adecuado.
     */
    private void checkBalance() {
        CuentaUsuario myUser = AppHelper.getSavedAccount(this);
        if (myUser == null) return;

        // The card check is the fallback. It runs when the account has no monedero or when the
        // fetched balance is zero or less.
        Runnable runnable = () -> verifyAddCard();
        if (myUser.tieneMonedero()) {
            fetchBalance(r -> handleBalance(runnable, (RespuestaSaldo) r));
        }else {
            runnable.run();
        }
    }

    /**
     * Ajusta la visibilidad y contenido de los paneles según si hay/no hay saldo o se requiere tarjeta.
     */
    private void updatePanels(PanelMode panelMode, Float saldo) {
        // Both buttons start hidden. RECARGAR_SALDO shows the recharge button only for a positive
        // saldo.
        int visibilidadRecargarSaldo = View.GONE, visibilidadAnadirTarjeta = View.GONE;

        switch(panelMode) {
            case RECARGAR_SALDO: visibilidadRecargarSaldo = saldo != null && saldo > 0 ? View.VISIBLE : View.GONE; break;
            case ALTA_TARJETA: visibilidadAnadirTarjeta = View.VISIBLE; break;
        }

        botonRecargarSaldo.setVisibility(visibilidadRecargarSaldo);
        botonAnadirTarjeta.setVisibility(visibilidadAnadirTarjeta);

        // Formateamos el saldo
        textoSaldo.setText(AppHelper.formatEuros(saldo != null ? saldo : 0f));
    }

    /**
     * Muestra el acceso al estacionamiento solo si la localidad del usuario es la 1.
     */
    private void updateParkingVisibility() {
        CuentaUsuario myUser = AppHelper.getSavedAccount(this);
        // Only localidad 1 shows the parking button. getLocalidadId is a primitive long, never null.
        boolean visible = myUser != null && myUser.getLocalidadId() == 1L;
        botonAparcamiento.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Actualiza el nombre en el Drawer via DrawerMenuController.setUserInfo()
     * y en el header.
     */
    private void updateUserName() {
        String nombre = AppHelper.getDisplayName(this);
        // Actualizamos el drawer — si no está inicializado simplemente no hace nada
        DrawerMenuController drawer = getDrawerToggle();
        // The drawer shows the locally saved balance, not a value fetched in this call.
        if (drawer != null) drawer.setUserInfo(nombre, AppHelper.formatEuros(AppHelper.getBalance(this)));
        // Actualizamos el header
        if(nombre == null) nombre = "";
        textoUsuario.setText(nombre);
    }

    /**
     * Pide los datos remotos; si hay resultados abre AparcamientosActivity, si falla muestra un error.
     */
    private void loadRemoteData() {
        ParkingRequests.fetchParkings(this,
                response -> openParking((Respuesta) response),
                this::showErrorDialog);
    }

    private void startSync() {
        ParkingRequests.syncData(this, getDrawerToggle(), getMenuButton(), true);
    }

    private void fetchBalance(ApiCallback.ResponseListener listener) {
        BalanceAndCardsRepository.loadBalance(this, getDrawerToggle(), listener);
    }

    private void fetchCardStatus(BooleanCallback callback) {
        BalanceAndCardsRepository.checkValidCards(this, null, callback);
    }

    /**
     * Si la respuesta trae resultados, redirige al usuario a AparcamientosActivity.
     */
    private void openParking(Respuesta resp) {
        // Only a non-empty result list navigates away. An empty one leaves the user on this
        // screen.
        if (resp.getResultValues().size() > 0){
            Intent intent = new Intent(this, AparcamientosActivity.class);
            // Preservamos la acción y el id de operación
            intent.setAction(getIntent().getAction());
            intent.putExtra("operacionId", idOperacion);
            // CLEAR_TASK with NEW_TASK removes this activity from the task, so back does not
            // return here.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    /**
     * Muestra un diálogo de error.
     */
    private void showErrorDialog(Integer res) {
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(R.string.stringTitulo)
                .setMessage(getString(R.string.init_failed))
                .setPositiveButton(R.string.aceptar_button, (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * Procesa los datos personales del usuario recibidos del servidor.
     */
    private void onUserLoaded(Respuesta response) {
        // Result code 0 is success. The first result value is then read as a Usuario.
        if (response.getResultCode() == 0) {
            // Guardamos nombre y teléfono del servidor para tenerlos actualizados
            AppHelper.saveUserName(this,((Usuario) response.getResultValues().get(0)).getNombre());
            // saveUsername stores the phone number from getTelefono, while saveUserName above
            // stores the name.
            AppHelper.saveUsername(this,((Usuario) response.getResultValues().get(0)).getTelefono());

            // Actualizamos header y drawer con el nombre real
            textoUsuario.setText(((Usuario) response.getResultValues().get(0)).getNombre());
            DrawerMenuController drawer = getDrawerToggle();
            if (drawer != null) drawer.setUserInfo(((Usuario) response.getResultValues().get(0)).getNombre(), AppHelper.formatEuros(AppHelper.getBalance(this)));
        } else {
            // On any non-zero code the header name is cleared.
            textoUsuario.setText("");
        }
    }

    /**
     * Toma la decisión de mostrar el panel de registro de tarjeta si el usuario no tiene ninguna.
     */
    private void onCardCheck(boolean hasCard) {
        // With a card, both panels are hidden. Without one, only the add-card button shows. Either
        // way saldo is null, so 0 is displayed.
        updatePanels(!hasCard ? PanelMode.ALTA_TARJETA : PanelMode.NONE, null);
    }
    /** Helper para verificar el estado de las tarjetas vinculadas y decidir qué mostrar en el panel. */
    private void verifyAddCard() {
        fetchCardStatus(this::onCardCheck);
    }
    /** Gestiona la respuesta del estado de saldo, decidiendo si mostrar recarga o seguir verificando. */
    private void handleBalance(Runnable verifyAddCard, RespuestaSaldo resp) {
        float saldo = resp.getSaldo();
        // A balance of exactly 0 or less goes on to the card check instead of the recharge panel.
        if (saldo > 0f) {
            updatePanels(PanelMode.RECARGAR_SALDO, saldo);
        } else {
            verifyAddCard.run();
        }
    }
    // --- ACCIONES DE MENÚ ---

    private void onParkingClick(View view){ startActivity(WebEstacionamientoTiempoReal.intentFor(this)); }

    private void onListClick(View view){
        AppHelper.saveLatitude(this, null);
        AppHelper.saveLongitude(this, null);
        Intent intent = new Intent(this, ListadoCochesActivity.class);
        // The list screen is opened with the "entrar" extra set to true.
        intent.putExtra("entrar", true);
        startActivity(intent);
    }
}
