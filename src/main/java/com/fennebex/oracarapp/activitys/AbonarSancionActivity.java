/*
 * Lets the user pay a fine, received as a serialized Infraccion, with the wallet or a saved card,
 * and doubles as a payment-method picker when opened with KEY_RETURN_PARKING. In picker mode the
 * confirm button is hidden and the screen finishes as soon as a method is chosen. The choice is
 * shared through static AppSettings fields: selectedCardId (-1 wallet, 0 none, otherwise a card
 * id), selectedCardName and selectedItems. onCreate resets the selection, builds the views and
 * starts an asynchronous card load that ends in mostrarTarjetas. Confirming either calls
 * anularSancion directly or goes through a password dialog first, depending on the stored
 * confirmation flags.
 */
package com.fennebex.oracarapp.activitys;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.fennebex.oracarapp.R;
import com.fennebex.oracarapp.objetos.CuentaUsuario;
import com.fennebex.oracarapp.objetos.RespuestaVoid;
import com.fennebex.oracarapp.repository.BalanceAndCardsRepository;
import com.fennebex.oracarapp.repository.UserSessionRepository;
import com.fennebex.oracarapp.util.AppExecutors;
import com.fennebex.oracarapp.util.AppHelper;
import com.fennebex.oracarapp.util.DialogUtils;
import com.fennebex.oracarapp.util.Typefaces;
import com.fennebex.oracarapp.util.LoadingDialog;
import com.fennebex.oracarapp.util.PermissionHtmlHelper;
import com.fennebex.utilidadesandroidwear.objetos.Infraccion;
import com.fennebex.utilidadesandroidwear.objetos.Localidad;
import com.fennebex.utilidadesandroidwear.objetos.TarjetaDeCredito;

import adapters.CreditCardAdapter;
import config.AppSettings;
import com.orhanobut.logger.Logger;
import api.ApiCallback;
import api.ApiClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AbonarSancionActivity extends AppCompatActivity {

    /**
     * Key under which the caller puts the Infraccion; onCreate reads it back with
     * getSerializableExtra.
     */
    public static String EXTRA_INFRACCION = "INFRACCION";

    /**
     * May be null in picker mode, which mostrarTarjetas and mostrarDialogoSinTarjetas check for.
     * anularSancion reads its fields, so it needs a fine to have been passed.
     */
    public Infraccion infraccion;

    Toolbar toolbar;
    TextView labelFecha;
    TextView labelAlias;
    TextView labelTitulo;
    TextView textoImporte;
    TextView textoTarjeta;
    /**
     * Password dialog created by pedirPassword; kept in a field so actualizarSaldo can dismiss it.
     */
    private AlertDialog dialogo;

    LinearLayout layoutConfirmar;
    LinearLayout layoutMonedero;
    ListView listaTarjetas;

    /**
     * Raw list of TarjetaDeCredito that mostrarTarjetas replaces with the loaded cards.
     * onMonederoClick and the expired-card check in seleccionarTarjeta read it.
     */
    private ArrayList tarjetas = new ArrayList<TarjetaDeCredito>();

    View separador1;
    View separador2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_abonar_sancion);
        AppHelper.requireLogin(this);

        infraccion = (Infraccion) getIntent().getSerializableExtra(AbonarSancionActivity.EXTRA_INFRACCION);
        // Paying a fine starts with no method chosen; the picker keeps the parking's choice.
        if (!getIntent().getBooleanExtra(AppSettings.KEY_RETURN_PARKING, false)) AppSettings.selectedCardId = 0;
        initViews();
        aplicarFuentes();
        // The balance comes from the stored value, so it shows before the card request in
        // cargarTarjetas finishes.
        actualizarSaldo();
        configurarBotones();
        cargarTarjetas();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so the wallet row follows changes to the saved
        // location.
        cargarSaldoAsync();
    }
    private void cargarSaldoAsync() {
        // The saved location is read on a background thread, and only the visibility change is
        // posted back to the UI thread.
        AppExecutors.getInstance().getBackgroundExecutor().execute(this::actualizarVisibilidadMonedero);
    }

    /**
     * Only the saved location is consulted here, not the account's town that initViews also
     * checks. onResume can therefore hide a wallet row that initViews left visible.
     */
    private void actualizarVisibilidadMonedero() {
        Localidad loc = AppHelper.getSavedLocation(this);
        boolean tieneMonedero = loc.tieneMonedero();
        runOnUiThread(() -> layoutMonedero.setVisibility(tieneMonedero ? View.VISIBLE : View.GONE));
    }

    private void aplicarFuentes() {
        labelTitulo.setTypeface(Typefaces.getNormalTypeface());
        labelAlias.setTypeface(Typefaces.getBolTypeface());
        textoImporte.setTypeface(Typefaces.getNormalTypeface());
        textoTarjeta.setTypeface(Typefaces.getNormalTypeface());
        labelFecha.setTypeface(Typefaces.getNormalTypeface());
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        this.setSupportActionBar(toolbar);
        labelTitulo = findViewById(R.id.labelTitulo);
        labelAlias = findViewById(R.id.labelAlias);

        labelFecha = findViewById(R.id.labelFecha);

        layoutConfirmar = findViewById(R.id.layoutConfirmar);
        // As a picker, a tap on a method already finishes the screen, so the confirm button is not
        // needed.
        if(getIntent().getBooleanExtra(AppSettings.KEY_RETURN_PARKING, false))
        {
            layoutConfirmar.setVisibility(View.GONE);
        }

        listaTarjetas = findViewById(R.id.listaDirecciones);

        textoImporte = findViewById(R.id.textoImporte);
        textoTarjeta = findViewById(R.id.textoTarjeta);

        layoutMonedero = findViewById(R.id.layoutMonedero);
        Localidad loc = AppHelper.getSavedLocation(this);
        // The wallet row is hidden only when neither the saved location nor the account's town
        // offers a wallet. The separators are found by id here because their fields are assigned a
        // few lines later.
        if(!loc.tieneMonedero() && !AppHelper.getSavedAccount(this).getLocalidad(this).tieneMonedero()) {
            layoutMonedero.setVisibility(View.GONE);
            findViewById(R.id.separador1).setVisibility(View.GONE);
            findViewById(R.id.separador2).setVisibility(View.GONE);
        }

        separador1 = findViewById(R.id.separador1);
        separador2 = findViewById(R.id.separador2);
    }

    private void actualizarSaldo() {
        float saldo = AppHelper.getBalance(this);
        // Formatted with the device locale: a balance of 12.5 shows as "12,50 €" under a Spanish
        // locale and as "12.50 €" under an English one.
        textoImporte.setText(String.format(Locale.getDefault(), "%.2f €", saldo));

        //Hacer el dismiss para cerrar el dialog que se abrió a la hora de introducir el pass
        try {
            if (dialogo != null) {
                if (dialogo.isShowing()) dialogo.dismiss();
                dialogo = null;
            }
        } catch (Throwable ex) {
            // A failure while dismissing is only logged, so the screen keeps going.
            Logger.t("DialogInputPass").e(ex, "Error al hacer dismiss del dialog de introducir pass");
        }
    }

    private void configurarBotones() {
        layoutConfirmar.setOnClickListener(this::onConfirmarClick);
        layoutMonedero.setOnClickListener(this::onMonederoClick);
    }

    /**
     * AppSettings.selectedCardId holds the chosen method: -1 for the wallet, 0 for nothing chosen,
     * otherwise a card id. The two wallet branches must stay ahead of the card branches, because
     * -1 also passes the "!= 0" card tests.
     */
    private void onConfirmarClick(View vista) {
                            // -1 indica pago con monedero; cualquier otro valor distinto de 0 es una tarjeta
                            if (AppSettings.selectedCardId == -1 && !AppHelper.isBalanceConfirmation(AbonarSancionActivity.this))
                            {
                                anularSancion();
                            }
                            else if (AppSettings.selectedCardId == -1 && AppHelper.isBalanceConfirmation(AbonarSancionActivity.this))
                            {
                                // esSaldo true makes the password dialog's "remember" choice
                                // update the balance confirmation flag.
                                pedirPassword(PermissionHtmlHelper.getHtmlString(AbonarSancionActivity.this, R.string.confirm_with_password_message), true);
                            }
                            else if (AppSettings.selectedCardId != 0 && !AppHelper.isCardConfirmation(AbonarSancionActivity.this))
                            {
                                anularSancion();
                            }
                            else if (AppSettings.selectedCardId != 0 && AppHelper.isCardConfirmation(AbonarSancionActivity.this))
                            {
                                // esSaldo false makes the "remember" choice update the card
                                // confirmation flag instead.
                                pedirPassword(PermissionHtmlHelper.getHtmlString(AbonarSancionActivity.this, R.string.confirm_with_password_anular_message), false);
                            }
                            else
                            {
                                mostrarResultado(false, getString(R.string.no_card_selected));
                            }
    }

    /**
     * Selects the wallet as the payment method; in picker mode it first checks that the balance
     * covers the parking fee.
     */
    private void onMonederoClick(View vista) {
                            // Comprobar saldo suficiente si se abona con monedero
                            if (getIntent().getBooleanExtra(AppSettings.KEY_RETURN_PARKING, false)) {

                                // Both amounts are compared as rounded cents, which absorbs float
                                // error. For example, a balance of 4.999 gives 499.9, which rounds
                                // to 500; a fee of 5.00 gives 500; 500 < 500 is false, so the
                                // wallet is accepted. A missing fee extra defaults to 0.
                                float saldoCent = AppHelper.getBalance(AbonarSancionActivity.this) * 100;
                                double costeAparcamiento = getIntent().getDoubleExtra(AppSettings.KEY_PARKING_FEE, 0.0) * 100;

                                if (Math.round(saldoCent) < Math.round(costeAparcamiento)) {
                                    mostrarResultado(false, getString(R.string.insufficient_balance));
                                    return;
                                }
                            }

                            // Highlights the wallet row and clears every card's clicked flag. The
                            // adapter is then rebuilt so no card stays marked as selected.
                            textoTarjeta.setTextColor(getResources().getColor(R.color.blanco));
                            textoImporte.setTextColor(getResources().getColor(R.color.blanco));
                            layoutMonedero.setBackgroundResource(R.color.fondo_degradado);
                            separador1.setBackgroundResource(R.color.fondo_degradado);
                            separador2.setBackgroundResource(R.color.fondo_degradado);

                            for(int i = 0; i < tarjetas.size(); i++)
                            {
                                TarjetaDeCredito tarjeta = ((TarjetaDeCredito) tarjetas.get(i));
                                tarjeta.setClickado(false);
                            }

                            CreditCardAdapter adapter = new CreditCardAdapter(AbonarSancionActivity.this, tarjetas.size(), tarjetas);
                            adapter.deleteMode = false;
                            
                            listaTarjetas.setAdapter(adapter);
                            listaTarjetas.setSelection(0);

                            AppSettings.selectedCardId = -1;

                            // The picker's caller reads the choice from AppSettings.selectedCardId
                            // after this finish.
                            if(getIntent().getBooleanExtra(AppSettings.KEY_RETURN_PARKING, false)) finish();
    }

    /**
     * The dialog is not cancelable, so the user must press accept. With finalizar true, accepting
     * also leaves the screen through onBackPressed.
     */
    private void mostrarResultado(boolean finalizar, String mensaje) {
        new AlertDialog.Builder(AbonarSancionActivity.this)
                .setCancelable(false)
                .setTitle(R.string.app_name)
                .setMessage(mensaje)

                .setPositiveButton(R.string.accept, (dialog, which) -> {

                    dialog.dismiss();

                    if (finalizar) this.onBackPressed();
                })
                .show();
    }

    /**
     * Offers to open the web card-adding screen; cancel only closes the dialog.
     */
    private void mostrarDialogoSinTarjetas(String mensaje) {
        new AlertDialog.Builder(AbonarSancionActivity.this)
                .setCancelable(false)
                .setTitle(R.string.app_name)
                .setMessage(mensaje)

                .setPositiveButton(R.string.accept, (dialog, which) -> {

                    dialog.dismiss();

                    // As the parking's picker there is no fine: the card is added in the saved town.
                    startActivity(WebAltaTarjetaActivity.createIntent(AbonarSancionActivity.this,
                            infraccion != null ? infraccion.getIdLocalidad() : AppHelper.getSavedLocation(AbonarSancionActivity.this).getId()));
                })

                .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * Asks for the account password before annulling. The field sits between spacers weighted 0.5
     * and 1 (against its own 5.5), with a 20dp "remember" checkbox below. A match with
     * AppHelper.getPassword annuls the fine; a mismatch shows an error and sends nothing.
     */
    private void pedirPassword(CharSequence mensaje, boolean esSaldo) {
        EditText texto = new EditText(AbonarSancionActivity.this);
        texto.setTypeface(Typefaces.getNormalTypeface());
        texto.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        texto.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 5.5f));

        LinearLayout contenedor = new LinearLayout(AbonarSancionActivity.this);
        contenedor.setOrientation(LinearLayout.VERTICAL);

        LinearLayout fila = new LinearLayout(AbonarSancionActivity.this);
        fila.setOrientation(LinearLayout.HORIZONTAL);

        CheckBox checkBox = new CheckBox(AbonarSancionActivity.this);
        checkBox.setChecked(false);
        checkBox.setText(R.string.remember_pass);
        checkBox.setTypeface(Typefaces.getNormalTypeface());

        View espaciadorIzquierdo = new View(AbonarSancionActivity.this);
        LinearLayout.LayoutParams paramsIzquierdo = new LinearLayout.LayoutParams(0, 2, 0.5f);
        espaciadorIzquierdo.setLayoutParams(paramsIzquierdo);

        View espaciadorDerecho = new View(AbonarSancionActivity.this);
        LinearLayout.LayoutParams paramsDerecho = new LinearLayout.LayoutParams(0, 2, 1f);
        espaciadorDerecho.setLayoutParams(paramsDerecho);

        AlertDialog.Builder builder = new AlertDialog.Builder(AbonarSancionActivity.this);
        builder.setTitle(R.string.app_name);
        builder.setMessage(mensaje);

        builder.setPositiveButton(R.string.accept, (dialog, which) -> {

            String password = texto.getText().toString().trim();
            String passwordUsuario = AppHelper.getPassword(AbonarSancionActivity.this);

            // The entered text is trimmed before comparing, so leading or trailing spaces typed by
            // the user do not cause a mismatch.
            if (password.equals(passwordUsuario)) {

                anularSancion();

                // A checked box stores false (no longer ask for this method), and an unchecked box
                // stores true. The choice applies to the balance flag or the card flag according
                // to esSaldo.
                if (checkBox.isChecked()) {

                    if (esSaldo) AppHelper.saveBalanceConfirmation(AbonarSancionActivity.this, false);
                    else AppHelper.saveCardConfirmation(AbonarSancionActivity.this, false);
                }
                else
                {
                    if (esSaldo) AppHelper.saveBalanceConfirmation(AbonarSancionActivity.this, true);
                    else AppHelper.saveCardConfirmation(AbonarSancionActivity.this, true);
                }
            }
            else {
                mostrarResultado(false, getString(R.string.incorrect_pass));
            }

        });

        builder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());

        builder.setCancelable(true);

        fila.addView(espaciadorIzquierdo);
        fila.addView(texto);
        fila.addView(espaciadorDerecho);

        contenedor.addView(fila);

        LinearLayout.LayoutParams paramsCheckBox = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) AppHelper.dpToPx(20, AbonarSancionActivity.this));
        paramsCheckBox.leftMargin = (int) AppHelper.dpToPx(20, AbonarSancionActivity.this);

        contenedor.addView(checkBox, paramsCheckBox);

        builder.setView(contenedor);

        // Kept in dialogo so actualizarSaldo can dismiss it later.
        dialogo = builder.create();
        dialogo.show();

        DialogUtils.makeMessageClickable(dialogo);
    }

    /**
     * Sends the annulment with a non-cancelable progress dialog handed to ApiCallback. resultCode
     * 0 shows the success message and leaves the screen on accept; any other code shows the
     * server's description and stays. A transport error shows the connection error message.
     */
    private void anularSancion() {

        LoadingDialog progressDialog = new LoadingDialog(AbonarSancionActivity.this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.processing));
        progressDialog.show();

        CuentaUsuario cuenta = UserSessionRepository.getCurrentUser();

        // The user id falls back to 0 when there is no current user. selectedCardId is sent as the
        // payment method: -1 for the wallet, otherwise the card id.
        ApiClient.getService(AbonarSancionActivity.this).anularSancion(
                                cuenta == null ? 0 : cuenta.getIdUsuario(),
                                infraccion.getIdCoche(),
                                infraccion.getEmissionDateTime(),
                                infraccion.getInfractionCode(),
                                infraccion.getIdLocalidad(),
                                infraccion.getInfractionRuleId(),
                                infraccion.getCantidad(),
                                AppSettings.selectedCardId
                )
                .enqueue(new ApiCallback(progressDialog, response -> {
                                final RespuestaVoid res = (RespuestaVoid) response;
                                // Only 0 counts as success.
                                if (res.getResultCode() == 0) {
                                    mostrarResultado(true, getString(R.string.fine_anulled));
                                } else {
                                    mostrarResultado(false, res.getResultDescription());
                                }
                        }).onError(code -> mostrarResultado(false, getString(R.string.connection_error))));
    }

    private void cargarTarjetas() {
        LoadingDialog progressDialog = new LoadingDialog(AbonarSancionActivity.this);
        progressDialog.setCancelable(false);
        progressDialog.setTitle(R.string.app_name);
        progressDialog.setMessage(getString(R.string.load_cards));
        // True when opened from either the parking flow or the fines flow; passed to loadCards as
        // its second argument.
        boolean quiereVerAlta = getIntent().getBooleanExtra(AppSettings.KEY_RETURN_PARKING, false)
                || getIntent().getBooleanExtra(AppSettings.KEY_RETURN_FINES, false);
        BalanceAndCardsRepository.loadCards(this, quiereVerAlta, progressDialog, data -> mostrarTarjetas(data));
    }

    /**
     * Copies the loaded cards into a new list that becomes both the field and
     * AppSettings.selectedItems, so the click handler and other screens see the same list.
     */
    private void mostrarTarjetas(List data) {
        ArrayList lista = new ArrayList(data);
        AppSettings.selectedItems = lista;
        tarjetas = lista;

        CreditCardAdapter adapter = new CreditCardAdapter(this, lista.size(), lista);
        listaTarjetas.setAdapter(adapter);

        listaTarjetas.setOnItemClickListener((parent, view, position, id) -> seleccionarTarjeta(lista, adapter, parent, view, position, id));

        // The no-cards dialog appears when there are no cards and either the town has no wallet,
        // or it has one but the balance falls short of the fine or of the parking fee. For
        // example, a balance of 3.00 against a fine of 5.00 shows no_cards_short_balance.
        if (lista.size() == 0 && ((AppHelper.getSavedLocation(this).tieneMonedero()
                && ((infraccion != null && AppHelper.getBalance(this) < infraccion.getCantidad())
                    || AppHelper.getBalance(this) * 100 < getIntent().getDoubleExtra(AppSettings.KEY_PARKING_FEE, 0f) * 100))
                || !AppHelper.getSavedLocation(this).tieneMonedero()))
        {
            String msg = getString(AppHelper.getSavedLocation(this).tieneMonedero() ? R.string.no_cards_short_balance : R.string.no_cards);
            mostrarDialogoSinTarjetas(msg);
        }
    }

    private void seleccionarTarjeta(ArrayList tarjetas, CreditCardAdapter adapter, AdapterView padre, View vista, int indice, long id) {
        // An expired card is rejected before any state changes, so the previous selection and
        // selectedCardId stay as they were.
        if (((TarjetaDeCredito) this.tarjetas.get(indice)).isCaducada())
        {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.app_name)
                    .setMessage(R.string.expired_card_use)
                    .setPositiveButton(R.string.dialog_ok, null)
                    .show();
            return;
        }

        // Removes the wallet highlight, because a card is now the chosen method.
        textoTarjeta.setTextColor(getResources().getColor(R.color.negro));
        textoImporte.setTextColor(getResources().getColor(R.color.gris_oscuro));
        layoutMonedero.setBackgroundResource(R.color.blanco);
        separador1.setBackgroundResource(R.color.blanco);
        separador2.setBackgroundResource(R.color.blanco);

        // Overwrites any earlier choice, including the wallet's -1.
        AppSettings.selectedCardId = ((TarjetaDeCredito) tarjetas.get(indice)).getIdTarjeta();
        AppSettings.selectedCardName = ((TarjetaDeCredito) tarjetas.get(indice)).getNombreTarjeta();

        adapter.selectedPosition = indice;

        // Only the tapped card stays marked as clicked.
        for (int i = 0; i < tarjetas.size(); i++) ((TarjetaDeCredito) tarjetas.get(i)).setClickado(false);
        ((TarjetaDeCredito) tarjetas.get(indice)).setClickado(true);

        // The adapter is rebuilt and the first visible position restored, so the list does not
        // jump back to the top after a selection.
        int firstVisiblePosition = listaTarjetas.getFirstVisiblePosition();
        CreditCardAdapter adaptador = new CreditCardAdapter(this, tarjetas.size(), tarjetas);
        adaptador.deleteMode = false;
        listaTarjetas.setAdapter(adaptador);

        listaTarjetas.setSelection(firstVisiblePosition);
        adapter.notifyDataSetChanged();

        // In picker mode the caller reads selectedCardId and selectedCardName once this screen
        // closes.
        if(getIntent().getBooleanExtra(AppSettings.KEY_RETURN_PARKING, false)) finish();
    }

}
