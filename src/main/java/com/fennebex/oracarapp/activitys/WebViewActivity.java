/*
 * Shows the password-reset page in a WebView, loading it only after AppHelper.clearWebViewData
 * signals through its callback. The activity runs in one of two modes, set by the intent it is
 * started with. Intents from createIntent keep normal Back behaviour. Intents from
 * createFinishIntent set finishMode to 1, and then Back opens LoginActivity and closes this
 * screen.
 */
package com.fennebex.oracarapp.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.fennebex.oracarapp.R;
import com.fennebex.oracarapp.util.AppHelper;
import com.fennebex.oracarapp.util.Typefaces;

import config.AppSettings;

public class WebViewActivity extends AppCompatActivity {

    Toolbar toolbar;
    TextView titleView;
    /**
     * 0 means normal Back handling. 1, set only by createFinishIntent, sends Back to the login
     * screen.
     */
    private int finishMode = 0;

    public static Intent createFinishIntent(Context context) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("finishMode", 1);
        return intent;
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, WebViewActivity.class);
    }

    @Override
    public void onBackPressed() {
        // In finish mode, Back opens LoginActivity and closes this screen instead of the default
        // Back handling.
        if (finishMode == 1) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        } else
            super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView;
        // This must be called before setContentView, because window features cannot be requested
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_web_view);

        final Intent intent = getIntent();
        // Without the extra, finishMode keeps its default of 0.
        if (intent != null)
            finishMode = intent.getIntExtra("finishMode", 0);

        // Configurar toolbar
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(""); // Clear default title
        setSupportActionBar(toolbar);
        // Configurar TextView con tipografía
        titleView = findViewById(R.id.title_textView);
        titleView.setTypeface(Typefaces.getNormalTypeface());

        webView = findViewById(R.id.webView);
        // Start cleanup
        AppHelper.clearWebViewData(webView, () -> {
            // Setup the new WebView
            webView.setWebViewClient(new WebViewClient());
            webView.loadUrl(AppSettings.passwordResetUrl);
        });
    }
}
