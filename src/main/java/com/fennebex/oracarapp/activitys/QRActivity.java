/*
 * Runs a camera QR scanner and, for each decoded text, posts it with the saved account's user id
 * to the QR service, then shows the reply in a non-cancelable dialog. onCreate binds the views,
 * applies fonts and builds the side drawer. onResume registers this activity as the scanner's
 * result handler and starts the camera, and onPause stops it, so scanning runs only while the
 * screen is in front. The dialog's single button either resumes the preview for another scan or
 * finishes the activity.
 */
package com.fennebex.oracarapp.activitys;

import com.google.zxing.Result;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.percentlayout.widget.PercentRelativeLayout;

import com.fennebex.oracarapp.R;
import com.fennebex.oracarapp.objetos.RespuestaQR;
import com.fennebex.oracarapp.util.DrawerMenuController;
import com.fennebex.oracarapp.util.Typefaces;
import com.fennebex.oracarapp.util.AppHelper;
import com.fennebex.oracarapp.util.ScreenUtils;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import api.QrApi;

/**
 * Pantalla de escaneo de QR: envía el código leído al servidor y muestra la respuesta.
 */
@SuppressLint("Registered")
public class QRActivity extends AppCompatActivity implements ZXingScannerView.ResultHandler {


    Toolbar toolbar;
    TextView titleView, infoView;
    ImageView menuButton;

    private ZXingScannerView scannerView;
    Bundle savedState;
    private DrawerLayout drawerLayout;
    private PercentRelativeLayout contentLayout;
    /**
     * Set only by the drawer listener's opened and closed callbacks and starts false, so while the
     * drawer is sliding it still holds the last settled state; onToggleDrawer and onBackPressed
     * both read it.
     */
    boolean drawerOpen = false;

    /**
     * Uses drawerLayout, menuButton and contentLayout, so it must run after bindViews or these
     * calls fail on null fields.
     */
    private void setupDrawer(){
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                drawerOpen = true;
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                drawerOpen = false;
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });

        new ActionBarDrawerToggle(
                this,
                drawerLayout,
                R.string.abrir_menu,
                R.string.cerrar_menu);
        // The view bound as menuButton opens and closes the drawer.
        menuButton.setOnClickListener(this::onToggleDrawer);

        // Stretches the drawer panel to the full screen width. The cast needs contentLayout's
        // params to come from the DrawerLayout, and this same view is the one that onToggleDrawer
        // and onBackPressed open and close.
        ViewGroup.MarginLayoutParams params = (DrawerLayout.LayoutParams) contentLayout.getLayoutParams();
        params.width = ScreenUtils.getScreenWidth(this);
        contentLayout.setLayoutParams(params);

        new DrawerMenuController(this, contentLayout, drawerLayout);
    }

    /**
     * Attaches onScanAgain as the accept action; the non-2xx and failure paths of handleResult use
     * it.
     */
    private void addRetryAction(AlertDialog.Builder dialog) {
        dialog.setPositiveButton(R.string.aceptar_message, this::onScanAgain);
    }

    /**
     * Decides from drawerOpen rather than asking the layout, so it relies on the listener having
     * kept the flag current.
     */
    private void onToggleDrawer(View view) {
        if(!drawerOpen) drawerLayout.openDrawer(contentLayout);
        else drawerLayout.closeDrawer(contentLayout);
    }

    private void applyFonts(){
        titleView.setTypeface(Typefaces.getNormalTypeface());
        infoView.setTypeface(Typefaces.getBolTypeface());
    }

    private void bindViews() {
        drawerLayout = findViewById(R.id.main);
        contentLayout = findViewById(R.id.contentLayout);
        menuButton = findViewById(R.id.flashButton);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        titleView = findViewById(R.id.textoTitulo);
        infoView = findViewById(R.id.infoText);
        scannerView = findViewById(R.id.scannerView);
    }

    /**
     * An open drawer consumes the first back press; back leaves the screen only once the drawer is
     * closed.
     */
    @Override public void onBackPressed() {

        if(drawerOpen) {
            drawerLayout.closeDrawer(contentLayout);
            return;
        }

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        savedState = savedInstanceState;
        setContentView(R.layout.activity_scanner);

        AppHelper.requireLogin(this);

        bindViews();
        applyFonts();
        setupDrawer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        scannerView.stopCamera();
    }

    @Override protected void onResume() {
        super.onResume();

        scannerView.setResultHandler(this);
        scannerView.startCamera();
    }

    @Override
    public void handleResult(Result rawResult) {
        // The builder is shared with the callback, which sets the message and the accept action
        // before showing it; because the dialog is not cancelable, only that button closes it.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setCancelable(false);
        dialog.setTitle(R.string.stringTitulo);

        Runnable addRetryAction = () -> addRetryAction(dialog);

        QrApi.getService(this).enviarQR(AppHelper.getSavedAccount(this).getIdUsuario(), rawResult.getText()).enqueue(new Callback() {
            private void rescan(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
                scannerView.resumeCameraPreview(QRActivity.this);
            }

            private void dismissAndFinish(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
                finish();
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The message is the body's data description when a body exists, otherwise the
                // codigo_exp text. For example, a 404 with a null body shows codigo_exp with the
                // retry action, while a 200 with status "error" shows the server's description
                // with rescan.
                dialog.setMessage(response != null && response.body() != null ? ((RespuestaQR) response.body()).getData().getDescripcion() : getString(R.string.codigo_exp));
                int code = response.code();
                // A 2xx reply with no body or with status "error" offers a rescan. Any other 2xx
                // closes the screen on accept.
                if (code >= 200 && code < 300) {
                    if (response.body() == null || ((RespuestaQR) response.body()).getStatus().equals("error")) {
                        // Error, volvemos a lanzar el lector QR
                        dialog.setPositiveButton(R.string.aceptar_message, this::rescan);
                    } else {
                        dialog.setPositiveButton(R.string.aceptar_message, this::dismissAndFinish);
                    }
                } else {
                    // Non-2xx replies get onScanAgain, which has the same effect as rescan.
                    addRetryAction.run();
                }
                dialog.show();
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                // On a transport failure no message is set, so the dialog shows only the title and
                // the retry button.
                addRetryAction.run();
                dialog.show();
            }
        });
    }

    /**
     * Dismisses the dialog and resumes the preview with this activity as the handler, so the next
     * decode calls handleResult again.
     */
    private void onScanAgain(DialogInterface dialog, int which) {
        dialog.dismiss();
        scannerView.resumeCameraPreview(this);
    }
}
