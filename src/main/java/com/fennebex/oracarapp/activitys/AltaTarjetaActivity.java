/*
 * Adds a credit card or changes the alias of an existing one, depending on EXTRA_ID_TARJETA. A
 * missing extra reads as -1 (new card); any other value turns on edit mode. In edit mode the
 * fields are prefilled from the extras, the number, CVV and expiry are disabled and masked, and
 * saving calls modificarTarjeta. The expiry is chosen in a month/year picker dialog that writes
 * MM/YY into textoCaducidad. Deletion asks for confirmation and then calls borrarTarjeta. onCreate
 * finds the views, sets fonts and listeners, applies the mode, and finally hides the account and
 * delete sections.
 */
package com.fennebex.oracarapp.activitys;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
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
import com.fennebex.oracarapp.util.MessageCodeResolver;

import java.util.Calendar;

import api.ApiCallback;
import api.ApiClient;

public class AltaTarjetaActivity extends AppCompatActivity{

    /**
     * Card id extra. When it is absent, each method that reads it gets -1 and treats the screen as
     * a new card.
     */
    public static String EXTRA_ID_TARJETA = "ID_TARJETA";
    /**
     * Alias copied into campoAlias in edit mode.
     */
    public static String EXTRA_ALIAS = "ALIAS";
    /**
     * Card number shown, disabled, in campoNumero in edit mode.
     */
    public static String EXTRA_NUMERO_CUENTA = "NUMERO_CUENTA";

    TextView textoCaducidad;
    TextView labelTitulo;
    TextView labelAlias;
    TextView labelTipo;
    TextView labelNumero;
    TextView labelCaducidad;
    TextView labelCvv;
    TextView labelCuenta;
    TextView labelSaldo;
    EditText campoAlias;
    EditText campoNumero;
    EditText campoCvv;
    LinearLayout layoutAlias;
    LinearLayout layoutFecha;
    LinearLayout layoutSeccionEdicion;
    LinearLayout layoutCuenta;
    LinearLayout layoutGuardar;
    LinearLayout layoutBorrar;
    Toolbar toolbar;

    View separador1;

    View separador2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_alta_tarjeta);
        AppHelper.requireLogin(this);

        initViews();
        aplicarFuentes();
        configurarListeners();
        configurarModoEdicion();
        ocultarSecciones();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initViews() {
        layoutFecha = findViewById(R.id.layoutFecha);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        this.setSupportActionBar(toolbar);
        // labelTipo is bound to the view with id labelTitulo, and labelTitulo (below) to the view
        // with id labelTipo. configurarModoEdicion acts on these fields, not on the ids.
        labelTipo = findViewById(R.id.labelTitulo);
        campoNumero = findViewById(R.id.textoNumero); //Número de la cuenta
        campoCvv = findViewById(R.id.textoCvv); //Campo CVV
        textoCaducidad = findViewById(R.id.textoCaducidad); //Valor de Caducidad
        labelAlias = findViewById(R.id.labelAlias);
        labelCaducidad = findViewById(R.id.labelCaducidad);
        layoutAlias = findViewById(R.id.layoutAlias);
        labelCvv = findViewById(R.id.labelCvv);
        campoAlias = findViewById(R.id.textoAlias);
        labelTitulo = findViewById(R.id.labelTipo);
        labelNumero = findViewById(R.id.labelNumero);
        labelCuenta = findViewById(R.id.labelCuenta);
        layoutGuardar = findViewById(R.id.layoutGuardar);
        layoutSeccionEdicion = findViewById(R.id.layoutSeccionEdicion);
        labelSaldo = findViewById(R.id.labelSaldo);
        layoutCuenta = findViewById(R.id.layoutCuenta);
        // The separators come from ids separador and separador3.
        separador1 = findViewById(R.id.separador);
        layoutBorrar = findViewById(R.id.layoutBorrar);
        separador2 = findViewById(R.id.separador3);
    }

    /**
     * Runs last in onCreate, so these sections end up hidden in both modes, whatever
     * configurarModoEdicion did.
     */
    private void ocultarSecciones() {
        layoutCuenta.setVisibility(View.GONE);
        separador1.setVisibility(View.GONE);
        layoutBorrar.setVisibility(View.GONE);
        separador2.setVisibility(View.GONE);
    }

    private void aplicarFuentes() {
        labelAlias.setTypeface(Typefaces.getBolTypeface());
        labelTitulo.setTypeface(Typefaces.getNormalTypeface());
        labelCaducidad.setTypeface(Typefaces.getNormalTypeface());
        labelCuenta.setTypeface(Typefaces.getNormalTypeface());
        labelSaldo.setTypeface(Typefaces.getNormalTypeface());
        labelCvv.setTypeface(Typefaces.getNormalTypeface());
        labelNumero.setTypeface(Typefaces.getNormalTypeface());
        labelTipo.setTypeface(Typefaces.getNormalTypeface());

        textoCaducidad.setTypeface(Typefaces.getNormalTypeface());

        campoAlias.setTypeface(Typefaces.getNormalTypeface());
        campoCvv.setTypeface(Typefaces.getNormalTypeface());
        campoNumero.setTypeface(Typefaces.getNormalTypeface());
    }

    /**
     * Each layout is wired to exactly the handler named here: layoutAlias runs onGuardarClick and
     * layoutGuardar runs onBorrarClick.
     */
    private void configurarListeners() {
        layoutFecha.setOnClickListener(this::onFechaClick);
        layoutAlias.setOnClickListener(this::onGuardarClick);
        layoutGuardar.setOnClickListener(this::onBorrarClick);
    }

    /**
     * In edit mode the tap does nothing, which keeps the masked expiry unchanged.
     */
    private void onFechaClick(View v) {
            // La caducidad solo se elige al dar de alta una tarjeta nueva
            if (getIntent().getLongExtra(EXTRA_ID_TARJETA, -1) == -1) {
                LinearLayout linearLayout = new LinearLayout(AltaTarjetaActivity.this);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                linearLayout.setLayoutParams(layoutParams);

                // Index 0 is January, matching the month picker's 0 to 11 range.
                String[] items = new String[12];

                items[0] = getString(R.string.Enero);
                items[1] = getString(R.string.Febrero);
                items[2] = getString(R.string.Marzo);
                items[3] = getString(R.string.Abril);
                items[4] = getString(R.string.Mayo);
                items[5] = getString(R.string.Junio);
                items[6] = getString(R.string.Julio);
                items[7] = getString(R.string.Agosto);
                items[8] = getString(R.string.Septiembre);
                items[9] = getString(R.string.Octubre);
                items[10] = getString(R.string.Noviembre);
                items[11] = getString(R.string.Diciembre);


                NumberPicker numberPickerMonth = new NumberPicker(AltaTarjetaActivity.this);
                LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                numberPickerMonth.setLayoutParams(layoutParams1);
                numberPickerMonth.setMinValue(0);
                numberPickerMonth.setMaxValue(11);
                numberPickerMonth.setDisplayedValues(items);

                NumberPicker numberPickerYear = new NumberPicker(AltaTarjetaActivity.this);
                LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                numberPickerYear.setLayoutParams(layoutParams2);
                
                Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                
                // Offers the current year through twenty years ahead.
                numberPickerYear.setMinValue(year);
                numberPickerYear.setMaxValue(year + 20);

                // Three equal-weight spacers centre the two pickers in the row.
                View view1 = new View(AltaTarjetaActivity.this);
                LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
                view1.setLayoutParams(layoutParams3);
                
                View view2 = new View(AltaTarjetaActivity.this);
                LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
                view2.setLayoutParams(layoutParams4);
                
                View view3 = new View(AltaTarjetaActivity.this);
                LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
                view3.setLayoutParams(layoutParams5);

                linearLayout.addView(view1);
                linearLayout.addView(numberPickerMonth);
                linearLayout.addView(view2);
                linearLayout.addView(numberPickerYear);
                linearLayout.addView(view3);

                AlertDialog.Builder builder = new AlertDialog.Builder(AltaTarjetaActivity.this);
                builder.setTitle(R.string.expiry_s_);

                builder.setPositiveButton(R.string.accept, (dialog, which) -> {
                    
                    dialog.dismiss();

                    // For example, picker index 2 gives month 3, formatted as "03".
                    int monthNumber = numberPickerMonth.getValue() + 1;  // El índice del NumberPicker empieza en 0
                    String month = String.format("%02d", monthNumber);

                    String yearText = "" + numberPickerYear.getValue();

                    // The last two digits of the four-digit year are appended, giving the
                    // five-character MM/YY that onGuardarClick requires.
                    textoCaducidad.setText(month + "/" + yearText.charAt(2) + yearText.charAt(3));

                });

                builder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());

                builder.setCancelable(true);
                builder.setView(linearLayout);
                builder.create().show();
            }
    }

    /**
     * Edit mode needs only a non-empty alias. A new card also needs a numeric number of 13 to 19
     * digits, a numeric three-digit CVV, and a five-character expiry from the picker. For example,
     * a 16-digit number with CVV "12" fails and shows data_not_valid.
     */
    private void onGuardarClick(View v) {

                if ((getIntent().getLongExtra(EXTRA_ID_TARJETA, -1) != -1 && campoAlias.getText().toString().length() > 0)
                        || (campoAlias.getText().toString().length() > 0 &&
                            (AppHelper.isInteger(campoNumero.getText().toString()) &&
                                    campoNumero.getText().toString().length() >= 13 &&
                                    campoNumero.getText().toString().length() <= 19 &&
                                    AppHelper.isInteger(campoCvv.getText().toString()) && campoCvv.getText().toString().length() == 3 &&
                                    textoCaducidad.getText().length() == 5)))
                {
                    LoadingDialog progressDialog = new LoadingDialog(AltaTarjetaActivity.this);
                    progressDialog.setCancelable(false);

                    // The progress message depends on the mode.
                    if(getIntent().getLongExtra(EXTRA_ID_TARJETA, -1) != -1)
                    {
                        progressDialog.setMessage(getString(R.string.delete_card_changing_data));
                    }
                    else
                    {
                        progressDialog.setMessage(getString(R.string.add_card_saving));
                    }

                    if (getIntent().getLongExtra(EXTRA_ID_TARJETA, -1) != -1)
                    {

                        CuentaUsuario c = UserSessionRepository.getCurrentUser();
                        // Sends the card id, the new alias and the user id; the user id falls back
                        // to 0 when there is no session.
                        ApiClient.getService(AltaTarjetaActivity.this).modificarTarjeta(getIntent().getLongExtra(EXTRA_ID_TARJETA, -1), campoAlias.getText().toString(), c == null ? 0 : c.getIdUsuario())
                                      .enqueue(new ApiCallback(progressDialog, response -> {
                                                final RespuestaVoid res = (RespuestaVoid) response;
                                                // resultCode 0 closes the screen; any other code
                                                // leaves it open and shows a message.
                                                if (res.getResultCode() == 0) {
                                                    onBackPressed();
                                                    return;
                                                }
                                                String mensaje = res.getResultDescription();
                                                if (mensaje.trim().length() == 0) {
                                                    mensaje = MessageCodeResolver.getMessage(this, res.getResultDescription());
                                                }
                                                AltaTarjetaActivity.this.mostrarMensaje(mensaje);
                                            }));
                        return;
                    }
                }
                else
                {
                    AltaTarjetaActivity.this.mostrarMensaje(getString(R.string.data_not_valid));
                }
    }

    private void onBorrarClick(View v) {

                mostrarDialogoBorrar();
    }

    /**
     * Not cancelable, so the user must pick accept or cancel.
     */
    private void mostrarDialogoBorrar() {
        new AlertDialog.Builder(AltaTarjetaActivity.this)
                .setCancelable(false)
                .setTitle(R.string.app_name)
                .setMessage(getString(R.string.wanna_delete_card))

                .setPositiveButton(R.string.accept, (dialog, which) -> confirmarBorrado(dialog, which))
                .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * Dismisses the confirmation and deletes the card named by the id extra, sending user id 0
     * when there is no session. A failure shows a fixed error message, and the screen stays open.
     */
    private void confirmarBorrado(DialogInterface dialog, int which) {
        dialog.dismiss();

        LoadingDialog progressDialog = new LoadingDialog(AltaTarjetaActivity.this);
        progressDialog.setMessage(getString(R.string.deleting));
        progressDialog.setCancelable(false);
        CuentaUsuario c = UserSessionRepository.getCurrentUser();
        ApiClient.getService(AltaTarjetaActivity.this).borrarTarjeta(getIntent().getLongExtra(EXTRA_ID_TARJETA, -1), c == null ? 0 : c.getIdUsuario())
                     .enqueue(new ApiCallback(progressDialog, response -> {
                                final RespuestaVoid res = (RespuestaVoid) response;
                                if (res.getResultCode() == 0) {
                                    // The screen is left once the user accepts the confirmation.
                                    AltaTarjetaActivity.this.mostrarMensaje(getString(R.string.card_deleted))
                                            .setOnDismissListener(d -> onBackPressed());
                                } else {
                                    AltaTarjetaActivity.this.mostrarMensaje(getString(R.string.delete_deleted_error));
                                }
                            }));
    }

    /**
     * Edit mode fills and locks the fields, while new-card mode hides the edit buttons and
     * section.
     */
    private void configurarModoEdicion() {
        if (getIntent().getLongExtra(EXTRA_ID_TARJETA, -1) != -1) {

            campoNumero.setEnabled(false);
            campoCvv.setEnabled(false);
            textoCaducidad.setEnabled(false);

            campoAlias.setText(getIntent().getStringExtra(EXTRA_ALIAS));
            campoNumero.setText(getIntent().getStringExtra(EXTRA_NUMERO_CUENTA)); //número de la cuenta
            // Placeholders only; the real CVV and expiry are never shown here.
            campoCvv.setText("***");
            textoCaducidad.setText("**/**");
            labelCuenta.setAlpha(0.5f);
            textoCaducidad.setAlpha(0.5f);
            labelTitulo.setAlpha(0.5f);
            campoNumero.setAlpha(0.5f);
            labelNumero.setAlpha(0.5f);
            campoCvv.setAlpha(0.5f);

            findViewById(R.id.iconoCaducidad).setVisibility(View.INVISIBLE);
            findViewById(R.id.iconoCvv).setVisibility(View.INVISIBLE);

            labelCaducidad.setText(getString(R.string.guardar));
            labelTipo.setText(R.string.update_alias_card);
        }
        else
        {
            // INVISIBLE keeps the edit buttons' space in the layout, while the section is removed
            // with GONE.
            findViewById(R.id.botonesEdicion).setVisibility(View.INVISIBLE);
            layoutSeccionEdicion.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the dialog that is already showing, so a caller can attach a dismiss listener, as
     * confirmarBorrado does.
     */
    private AlertDialog mostrarMensaje(String mensaje) {
        return new AlertDialog.Builder(AltaTarjetaActivity.this)
                .setCancelable(false)
                .setTitle(R.string.app_name)
                .setMessage(mensaje)
                .setPositiveButton(R.string.accept, (dialog, which) -> {

                    dialog.dismiss();
                })
                .show();
    }
}
