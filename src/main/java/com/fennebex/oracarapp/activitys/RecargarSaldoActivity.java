/*
 * Shows the user's wallet balance and last recharge date, and offers three ways to top up: QR
 * scan, card and promotion code. onCreate binds the views, applies fonts, wires the buttons and
 * the drawer, then shows the locally saved balance straight away. Each onResume then asks
 * BalanceAndCardsRepository for a fresh balance behind a loading dialog and, on success,
 * overwrites the amount and the date. The drawerOpen flag, kept by the drawer listener, decides
 * whether the menu button opens or closes the drawer and whether back only closes it.
 */
package com.fennebex.oracarapp.activitys;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.percentlayout.widget.PercentRelativeLayout;

import com.fennebex.oracarapp.R;
import com.fennebex.oracarapp.objetos.RespuestaSaldo;
import com.fennebex.oracarapp.repository.BalanceAndCardsRepository;
import com.fennebex.oracarapp.repository.ParkingCache;
import com.fennebex.oracarapp.util.DrawerMenuController;
import com.fennebex.oracarapp.util.LoadingDialog;
import com.fennebex.oracarapp.util.Typefaces;
import com.fennebex.oracarapp.util.AppHelper;
import com.fennebex.oracarapp.util.ScreenUtils;

public class RecargarSaldoActivity extends AppCompatActivity {

    TextView labelView, balanceView, subtitleView, dateView, titleView, footerView, cardValueView, cardLabelView, amountView;
    LinearLayout qrButton, cardButton, tariffButton;
    Toolbar toolbar;
    ImageView menuButton;
    private DrawerLayout drawerLayout;
    private PercentRelativeLayout contentLayout;
    boolean drawerOpen = false;

    /**
     * The loading dialog is dismissed on both paths: through showBalance on success, and directly
     * on error, where the balance and date already shown stay as they were. Because this runs from
     * onResume, coming back from the QR, card or promotion screens reloads the figure.
     */
    private void loadBalance() {
        ProgressDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.setCancelable(false);
        loadingDialog.setMessage(getString(R.string.cargar_saldo));
        loadingDialog.show();

        BalanceAndCardsRepository.loadBalanceWithError(this, null,
                result -> showBalance(loadingDialog, result),
                result -> loadingDialog.dismiss());
    }

    /** Muestra u oculta el botón de recarga por QR según la configuración de la localidad. */
    private void setupButtons(){
        // Listeners are attached to all three buttons whatever the QR flag says; a GONE button
        // receives no taps.
        qrButton.setVisibility(AppHelper.getSavedLocation(this).isRecarga_qr() ? View.VISIBLE : View.GONE);

        qrButton.setOnClickListener(this::onQrClick);
        cardButton.setOnClickListener(this::onCardClick);
        tariffButton.setOnClickListener(this::onPromoClick);
    }

    /**
     * Must run after bindViews, which assigns drawerLayout, menuButton and contentLayout; the
     * toolbar is looked up and set as the action bar again here.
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


        menuButton.setOnClickListener(this::onMenuClick);

        // Gives the drawer panel the full screen width; the cast requires contentLayout's params
        // to come from the DrawerLayout.
        ViewGroup.MarginLayoutParams params = (DrawerLayout.LayoutParams) contentLayout.getLayoutParams();
        params.width = ScreenUtils.getScreenWidth(this);
        contentLayout.setLayoutParams(params);

        new DrawerMenuController(this, contentLayout, drawerLayout);
    }

    /**
     * The amount is set first, so it still shows when the date cannot be parsed. The date keeps
     * the text before the first space, splits it on '-' and writes the three parts in reverse, so
     * a year-month-day value appears as day-month-year. A null date, or fewer than three parts,
     * throws and falls back to fecha_recarga_hoy.
     */
    private void showBalance(ProgressDialog loadingDialog, RespuestaSaldo result) {
        loadingDialog.dismiss();

        showAmount(result.getSaldo());

        try {
            String date = result.getFecha().split(" ")[0];
            dateView.setText(date.split("-")[2] + "-" + date.split("-")[1] + "-" + date.split("-")[0]);
        } catch(Exception e) {
            dateView.setText(getString(R.string.fecha_recarga_hoy));
        }
    }

    /** Verifica permisos de cámara antes de abrir el lector QR personalizado. */
    private void onQrClick(View v) {
        // Without the camera permission the user goes to FakeActivityPermisos rather than the
        // scanner.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            startActivity(new Intent(this, FakeActivityPermisos.class));
        } else {
            startActivity(new Intent(this, QRActivity.class));
        }
    }

    private void onCardClick(View v) {
        startActivity(new Intent(this, RecargarSaldoTarjetasActivity.class));
    }

    private void onPromoClick(View v) {
        startActivity(new Intent(this, PromocionesActivity.class));
    }

    /**
     * Toggles according to the drawerOpen flag, not by asking the layout.
     */
    private void onMenuClick(View view) {
        if(!drawerOpen) drawerLayout.openDrawer(contentLayout);
        else drawerLayout.closeDrawer(contentLayout);
    }

    private void applyFonts(){
        cardLabelView.setTypeface(Typefaces.getNormalTypeface());
        amountView.setTypeface(Typefaces.getNormalTypeface());
        cardValueView.setTypeface(Typefaces.getNormalTypeface());
        subtitleView.setTypeface(Typefaces.getNormalTypeface());
        dateView.setTypeface(Typefaces.getNormalTypeface());
        labelView.setTypeface(Typefaces.getNormalTypeface());
        balanceView.setTypeface(Typefaces.getBolTypeface());
        footerView.setTypeface(Typefaces.getNormalTypeface());
        titleView.setTypeface(Typefaces.getNormalTypeface());
    }

    private void showAmount(float amount) {
        // Formateamos el saldo
        balanceView.setText(AppHelper.formatEuros(amount));
    }

    /**
     * Fills every view field used by applyFonts, setupButtons, setupDrawer and showAmount, so
     * onCreate has to call it first.
     */
    private void bindViews() {
        cardLabelView = findViewById(R.id.cardLabelText);
        amountView = findViewById(R.id.amountText);
        cardValueView = findViewById(R.id.cardText);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        menuButton = findViewById(R.id.flashButton);
        drawerLayout = findViewById(R.id.main);
        contentLayout = findViewById(R.id.contentLayout);
        titleView = findViewById(R.id.textoTitulo);
        subtitleView = findViewById(R.id.textoTransacciones);
        dateView = findViewById(R.id.fechaRecarga);
        labelView = findViewById(R.id.saldoEuros);
        balanceView = findViewById(R.id.totalRecarga);
        cardButton = findViewById(R.id.botonTarjeta);
        qrButton = findViewById(R.id.botonQr);
        footerView = findViewById(R.id.footerText);
        tariffButton = findViewById(R.id.botonTarifa);
    }

    /** Al volver atrás, vuelve a AparcamientosActivity si hay aparcamiento; si no, a PrincipalActivity. */
    @Override public void onBackPressed() {

        if(drawerOpen) {
            drawerLayout.closeDrawer(contentLayout);
            return;
        }

        // super is never called once the drawer is closed. NEW_TASK with CLEAR_TASK clears the
        // task that the target starts in, so the chosen screen becomes its root rather than being
        // stacked on top of this one.
        if (ParkingCache.hasAnyParking(this)) {
            Intent intent = new Intent(this, AparcamientosActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, PrincipalActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, because asking for a window
        // feature once content is added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_recargar_saldo);

        bindViews();
        applyFonts();
        setupButtons();
        setupDrawer();
        // Fills the amount from the locally saved balance until loadBalance in onResume replaces
        // it with the server value.
        showAmount(AppHelper.getBalance(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadBalance();
    }
}
