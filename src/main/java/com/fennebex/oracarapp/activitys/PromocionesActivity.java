/*
 * Lets the user type a promotion code and redeem it with the backend, then shows the server's
 * answer in a modal dialog. onCreate binds the views, applies fonts and wires the redeem button in
 * that order, because the last two steps use the fields that bindViews fills. A tap shows a
 * loading dialog and sends the user id, the trimmed code and the saved language. The reply goes to
 * onRedeemResult, which picks the text that showMessage displays.
 */
package com.fennebex.oracarapp.activitys;

import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import com.fennebex.oracarapp.objetos.RespuestaVoidString;
import com.fennebex.oracarapp.repository.UserSessionRepository;
import com.fennebex.oracarapp.util.LoadingDialog;
import com.fennebex.oracarapp.util.Typefaces;
import com.fennebex.oracarapp.util.LocaleUtils;

import api.ApiCallback;
import api.ApiClient;

public class PromocionesActivity extends AppCompatActivity {

    ProgressDialog progressDialog;
    Toolbar toolbar;
    TextView titleView, subtitleView, hintView;
    EditText codeInput;
    LinearLayout redeemButton;

    private void setListeners() {
        redeemButton.setOnClickListener(this::onRedeemClick);
    }

    /**
     * A null response and a response with null result values both fall back to the codigo_expyused
     * text; any non-null result string, even an empty one, is shown exactly as the server sent it.
     */
    private void onRedeemResult(RespuestaVoidString response) {
        if (response != null) {
            if (response.getResultValues() != null) showMessage(response.getResultValues());
            else showMessage(getString(R.string.codigo_expyused));
        } else {
            showMessage(getString(R.string.codigo_expyused));
        }
    }

    private void onRedeemClick(View v) {
        // A new dialog is built on every tap and replaces the field's earlier reference.
        // setCancelable(false) stops the back key from closing it, and the same instance is handed
        // to ApiCallback along with the listener.
        progressDialog = new LoadingDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.cargando_dialog));
        progressDialog.show();

        CuentaUsuario user = UserSessionRepository.getCurrentUser();
        // With no current user the request is sent with id 0. The code is trimmed, so "  AB12 "
        // goes out as "AB12", and an empty field still sends a request with an empty code.
        long userId = user == null ? 0L : user.getIdUsuario();
        ApiClient.getService(this).canjearCodigo(userId, codeInput.getText().toString().trim(), LocaleUtils.getSavedLanguage(this))
                .enqueue(new ApiCallback(progressDialog, response -> onRedeemResult((RespuestaVoidString) response)));
    }

    private void applyFonts(){
        titleView.setTypeface(Typefaces.getNormalTypeface());
        subtitleView.setTypeface(Typefaces.getBolTypeface());
        codeInput.setTypeface(Typefaces.getNormalTypeface());
        hintView.setTypeface(Typefaces.getNormalTypeface());
    }

    private void showMessage(String message){
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(R.string.stringTitulo)
                .setMessage(message)
                .setPositiveButton(R.string.aceptar_message, (dialog, which) -> dialog.dismiss())
                .show();
    }

    private void bindViews() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        titleView = findViewById(R.id.textoTitulo);
        subtitleView = findViewById(R.id.promoText);
        codeInput = findViewById(R.id.promoId);
        hintView = findViewById(R.id.hintText);
        redeemButton = findViewById(R.id.botonCanjear);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to be called before setContentView, because asking for a window
        // feature after content is added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_promociones);

        bindViews();
        applyFonts();
        setListeners();
    }

    @Override protected void onResume() {
        super.onResume();
    }
}
