/*
 * Hosts a card-registration flow in a WebView, starting only after AppHelper.clearWebViewData
 * calls startCardRegistration. That method installs the JavaScript bridge and page hooks,
 * registers showDialog as the TarjetaCallback, and then requests the registration from the API.
 * onResponse stores the first result and passes it to showDialog. Accepting the dialog loads the
 * returned form. After each page load, the page markup is sent back through HtmlBridge, and the
 * activity finishes once that markup contains the response's success URL.
 */
package com.fennebex.oracarapp.activitys;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.fennebex.oracarapp.R;
import com.fennebex.oracarapp.objetos.CuentaUsuario;
import com.fennebex.oracarapp.objetos.Respuesta;
import com.fennebex.oracarapp.objetos.RespuestaAltaTarjeta;
import com.fennebex.oracarapp.util.AppHelper;
import com.fennebex.oracarapp.util.Typefaces;

import api.ApiCallback;
import api.ApiClient;

public class WebAltaTarjetaActivity extends AppCompatActivity {




    /**
     * Set by onResponse from the first API result. HtmlBridge reads its success URL, so it must be
     * assigned before any page reports its markup.
     */
    private RespuestaAltaTarjeta respuestaAltaTarjeta;

    WebView webView;
    private ProgressBar progressBar;
    Toolbar toolbar;
    TextView titleView;
    TarjetaCallback tarjetaCallback;

    Handler handler = new Handler();

    /**
     * Static accessor that lets the chrome client built in createChromeClient reach the given
     * activity's progress bar.
     */
    static ProgressBar getProgressBar(WebAltaTarjetaActivity context) {
        return context.progressBar;
    }

    static RespuestaAltaTarjeta getRespuestaAltaTarjeta(WebAltaTarjetaActivity context) {
        return context.respuestaAltaTarjeta;
    }

    private void startCardRegistration() {
        // JavaScript must be enabled for both the bridge call and the jQuery snippet injected in
        // onPageFinished.
        webView.getSettings().setJavaScriptEnabled(true);
        HtmlBridge htmlBridge = new HtmlBridge(this);
        // A true result from the bridge closes the screen. A false result is ignored, so the user
        // stays on the current page.
        htmlBridge.setListener(this::finishIfSuccess);
        // The name HtmlViewer must match the window.HtmlViewer object that the injected script
        // calls.
        webView.addJavascriptInterface(htmlBridge, "HtmlViewer");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // After every page load, the whole document markup is passed to
                // HtmlBridge.showHTML, which checks it for the success URL.
                webView.loadUrl("javascript:window.HtmlViewer.showHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
                // Expands the card-data block with a 300 ms slide if its CSS display is not
                // already block. This relies on jQuery being present on the loaded page.
                webView.loadUrl("javascript:var existe = $('.datosTarjeta').css('display') == 'block';" +
                        "if (existe == false){" +
                        "$('.datosTarjeta').slideToggle(300);" +
                        "}");
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }
        });
        webView.setWebChromeClient(createChromeClient());

        // The callback is set before the request is enqueued, so onResponse finds it non-null and
        // shows the dialog.
        this.setTarjetaCallback(this::showDialog);

        CuentaUsuario cuenta = AppHelper.getSavedAccount(this);
        // If the extra is missing, the locality id defaults to 0.
        long localidadId = getIntent().getLongExtra("id_localidad_registro", 0);
        

        // The request runs asynchronously and its result arrives in onResponse.
        ApiClient.getService(this).altaTarjeta(cuenta.getIdUsuario(), localidadId, null).enqueue(new ApiCallback(respuesta -> onResponse((Respuesta) respuesta)));
    }

    private WebChromeClient createChromeClient() {
        WebAltaTarjetaActivity context = this;
        return new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                WebAltaTarjetaActivity.getProgressBar(context).setProgress(progress);
                if(WebAltaTarjetaActivity.getProgressBar(context).getAlpha() == 0.0f)
                    WebAltaTarjetaActivity.getProgressBar(context).setAlpha( 1.0f);

                if (progress == 100)
                    WebAltaTarjetaActivity.getProgressBar(context).animate().alpha(0.0f).setDuration(200);
            }
        };
    }

    /**
     * The locality id travels in the same extra key that startCardRegistration reads back.
     */
    public static Intent createIntent(Context context, long localidadId) {
        Intent intent = new Intent(context, WebAltaTarjetaActivity.class);
        intent.putExtra("id_localidad_registro", localidadId);

        return intent;
    }

    private void finishIfSuccess(boolean success) {
        if (success)
            finish();
    }

    /**
     * Loads the HTML form returned by the API directly into the WebView. The page-finished hook
     * then runs the success check on it.
     */
    private void loadForm(RespuestaAltaTarjeta respuesta, DialogInterface dialogInterface, int which) {
        webView.loadDataWithBaseURL(null, respuesta.getForm(), "text/html", "utf-8", null);
    }

    private void onCancelDialog(DialogInterface dialogInterface, int which) {
        onBackPressed();
    }

    /**
     * The message depends on isAltaConImporte: when it is true, the registration amount in cents
     * is formatted into aviso_texto. The positive button loads the form, and the negative one
     * leaves through onBackPressed.
     */
    private void showDialog(RespuestaAltaTarjeta respuesta) {
        AlertDialog.Builder builder;

        builder = new AlertDialog.Builder(this)
                .setTitle(R.string.aviso_titulo);

        String texto;
        if (respuesta.isAltaConImporte())
            texto = getString(R.string.aviso_texto, respuesta.getImporteCentimosRegistro());
        else
            texto = getString(R.string.aviso_texto_sin_importe);

        builder.setMessage(texto)
                .setPositiveButton(R.string.aviso_cancelar, (dialogInterface, which) -> loadForm(respuesta, dialogInterface, which))
                .setNegativeButton(R.string.aviso_aceptar, this::onCancelDialog)
                .show();
    }

    private void onResponse(Respuesta respuesta) {
        // Only the first result value is used. It is kept for the bridge's success check and also
        // handed to the callback.
        this.respuestaAltaTarjeta = (RespuestaAltaTarjeta) respuesta.getResultValues().get(0);

        if (tarjetaCallback != null)
            tarjetaCallback.onTarjetaReceived((RespuestaAltaTarjeta) respuesta.getResultValues().get(0));
    }

    private void initViews() {
        // Configurar toolbar
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(""); // Clear default title
        setSupportActionBar(toolbar);
        // Configurar TextView con tipografía
        titleView = findViewById(R.id.title_textView);
        titleView.setTypeface(Typefaces.getNormalTypeface());

        progressBar = findViewById(R.id.progressBar);

        webView = findViewById(R.id.webView);
    }

    public void setTarjetaCallback(TarjetaCallback tarjetaCallback) {
        this.tarjetaCallback = tarjetaCallback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_alta_tarjeta);
        initViews();
        // Card registration begins only when clearWebViewData invokes this callback.
        AppHelper.clearWebViewData(webView, this::startCardRegistration);
    }

    public interface TarjetaCallback {
        void onTarjetaReceived(RespuestaAltaTarjeta tarjeta);
    }

    /**
     * Object exposed to page scripts. The JavascriptInterface annotation on showHTML is what makes
     * that method callable from JavaScript.
     */
    class HtmlBridge {
        public ResultListener listener;
        private Context context;

        public HtmlBridge(Context context){
            this.context = context;
        }

        public void setListener(ResultListener listener) {
            this.listener = listener;
        }

        @JavascriptInterface
        public void showHTML(String html) {
            if (listener != null)
                listener.onResult(html.contains(getRespuestaAltaTarjeta(WebAltaTarjetaActivity.this).getUrlOk()));
        }
    }

    public interface ResultListener {
        void onResult(boolean result);
    }
}
