/*
 * Lists the user's pending and paid fines for the saved locality in two sliding tabs. It lets the
 * user pay a pending fine or ask for a receipt of any other fine. onCreate binds views, sets fonts
 * and the drawer, and calls updateLocality(true), which opens the locality picker when none is
 * saved. Each onResume shows a confirmation dialog, or skips it if the user opted out, and then
 * loadAll fetches the pending fines and then the paid fines under one loading dialog, through
 * onPendingLoaded and onLoadedInfractions. Taps go through onInfractionClicked, and receipts are
 * sent through JustificanteRepository with a retry prompt on failure.
 */
package com.fennebex.oracarapp.activitys;

import kotlin.Unit;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.percentlayout.widget.PercentRelativeLayout;

import com.fennebex.oracarapp.R;
import com.fennebex.oracarapp.objetos.CuentaUsuario;
import com.fennebex.oracarapp.objetos.Respuesta;
import com.fennebex.oracarapp.repository.JustificanteRepository;
import com.fennebex.oracarapp.repository.ParkingCache;
import com.fennebex.oracarapp.repository.UserSessionRepository;
import com.fennebex.oracarapp.util.AppHelper;
import com.fennebex.oracarapp.util.DrawerMenuController;
import com.fennebex.oracarapp.util.Typefaces;
import com.fennebex.oracarapp.util.LoadingDialog;
import com.fennebex.oracarapp.util.MessageDialog;
import com.fennebex.oracarapp.util.ScreenUtils;
import com.fennebex.utilidadesandroidwear.objetos.Infraccion;

import java.util.ArrayList;

import adapters.FineAdapter;

import api.ApiCallback;
import api.ApiClient;

import config.AppSettings;

/**
 * Lists the pending and paid fines of the saved locality.
 */
public class ListadoSancionesActivity extends AppCompatActivity {

    /**
     * Extra key put with value true whenever ListadoLocalidadesActivity is started, from both
     * updateLocality and openLocalities.
     */
    public static String SANCTIONS_MODE_KEY = "Sanciones";
    public static boolean refreshRequested = false;
    boolean drawerOpen = false;
    ImageView menuButton;
    TextView titleText, localityText, subtitleText;
    View tabIndicator;
    TextView pendingTabButton, paidTabButton, pendingTabText, paidTabText;
    LinearLayout localityButton, paidEmptyLayout, pendingEmptyLayout;
    ListView pendingList, paidList;
    /**
     * Both stay null until the first successful responses. onPendingLoaded sets pendingItems
     * before the paid request is made, so onLoadedInfractions can read its size.
     */
    ArrayList pendingItems, paidItems;
    private DrawerLayout drawerLayout;
    private PercentRelativeLayout drawerContent;
    Toolbar toolbar;
    private DrawerMenuController drawerHelper;
    /**
     * Dialog returned by the last showConfirmDialog call, or null when that call skipped the
     * dialog. onResume dismisses it before showing another.
     */
    private AlertDialog activeDialog;

    private void loadPendingInfractions() {
        // Without a saved locality nothing is requested, and the lists keep their current content.
        if (AppHelper.getSavedLocation(this) != null) {
            LoadingDialog loading = new LoadingDialog(this);
            loading.setMessage(getString(R.string.loading_infractions));
            loading.setCancelable(false);
            loading.show();

            CuentaUsuario currentUser = UserSessionRepository.getCurrentUser();
            // Falls back to user id 0 when the session has no user.
            long userId = (currentUser == null) ? 0 : currentUser.getIdUsuario();

            // The loading dialog passed here is handed on to the paid-fines request in
            // onPendingLoaded, so one dialog covers both calls.
            ApiClient.getService(this)
                    .descargarInfracciones(AppHelper.getSavedLocation(this).getId(), userId)
                    .enqueue(new ApiCallback(loading, result -> onPendingLoaded(userId, loading, (Respuesta) result)));
        }
    }

    private void setupTabs() {
        paidTabButton.setOnClickListener(v -> showPaidTab(v));
        pendingTabButton.setOnClickListener(v -> showPendingTab(v));
        localityButton.setOnClickListener(v -> openLocalities(v));
    }

    private void updateLocality(boolean openIfMissing) {
        // Rebuilds the indicator at half the screen width and 3 dp tall. On a 1080 px screen it is
        // 540 px wide and sits under the pending tab at translationX 0.
        tabIndicator.setVisibility(View.INVISIBLE);
        ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(
                ScreenUtils.getScreenWidth(this) / 2, (int) AppHelper.dpToPx(3.0F, this));
        tabIndicator.setLayoutParams(params);
        tabIndicator.setVisibility(View.VISIBLE);
        // Parks the paid list and its empty view one screen width to the right, which is the
        // pending-tab layout. It uses the animator's default duration.
        paidList.animate().translationX(ScreenUtils.getScreenWidth(this)).start();
        paidEmptyLayout.animate().translationX(ScreenUtils.getScreenWidth(this)).start();

        if (AppHelper.getSavedLocation(this) != null) {
            localityText.setText(AppHelper.getSavedLocation(this).getNombre());
        } else if (openIfMissing) {
            // Only onCreate passes true, so a missing locality opens the picker on creation.
            // loadAll passes false, so a resume does not open the picker again.
            Intent i = new Intent(this, ListadoLocalidadesActivity.class);
            i.putExtra(SANCTIONS_MODE_KEY, true);
            startActivity(i);
        }
    }

    private void setupDrawer() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override public void onDrawerStateChanged(int newState) {}
            @Override public void onDrawerSlide(View drawerView, float slideOffset) {}
            @Override public void onDrawerOpened(View drawerView) { drawerOpen = true; }
            @Override public void onDrawerClosed(View drawerView) { drawerOpen = false; }
        });

        new ActionBarDrawerToggle(this, drawerLayout, R.string.nav_open, R.string.nav_close);
        menuButton.setOnClickListener(v -> onMenuClicked(v));
        
        // Full-width drawer panel. The menu controller is kept in drawerHelper.
        DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) drawerContent.getLayoutParams();
        params.width = ScreenUtils.getScreenWidth(this);
        drawerContent.setLayoutParams(params);
        drawerHelper = new DrawerMenuController(this, drawerContent, drawerLayout);
    }

    /**
     * Runs only after the paid request, when onPendingLoaded has already set pendingItems.
     */
    private void onLoadedInfractions(Respuesta res) {
        if (res.getResultCode() == 0) {
            paidItems = res.getResultValues() == null ? new ArrayList() : res.getResultValues();
            FineAdapter paidAdapter = new FineAdapter(this, paidItems.size(), paidItems, infraccion -> onInfractionClicked(infraccion));
            paidList.setAdapter(paidAdapter);

            // INVISIBLE rather than GONE keeps the empty view's space in the layout.
            if (paidItems == null || paidItems.size() == 0) paidEmptyLayout.setVisibility(View.VISIBLE);
            else paidEmptyLayout.setVisibility(View.INVISIBLE);

            if (pendingItems == null || pendingItems.size() == 0) pendingEmptyLayout.setVisibility(View.VISIBLE);
            else pendingEmptyLayout.setVisibility(View.INVISIBLE);

            FineAdapter pendingAdapter = new FineAdapter(this, pendingItems.size(), pendingItems, infraccion -> onInfractionClicked(infraccion));
            pendingList.setAdapter(pendingAdapter);
            // Fires the pending tab's listener registered in setupTabs, so both lists end in the
            // pending-tab position after every completed load.
            pendingTabButton.callOnClick();
        } else {
            // When the paid request fails, only the paid tab is emptied; the pending fines already
            // received are still shown.
            FineAdapter paidAdapter = new FineAdapter(this, 0, new ArrayList(), infraccion -> onInfractionClicked(infraccion));
            paidList.setAdapter(paidAdapter);
            paidEmptyLayout.setVisibility(View.VISIBLE);

            if (pendingItems == null || pendingItems.size() == 0) pendingEmptyLayout.setVisibility(View.VISIBLE);
            else pendingEmptyLayout.setVisibility(View.INVISIBLE);

            FineAdapter pendingAdapter = new FineAdapter(this, pendingItems.size(), pendingItems, infraccion -> onInfractionClicked(infraccion));
            pendingList.setAdapter(pendingAdapter);
            pendingTabButton.callOnClick();
        }
    }

    /**
     * loading is the dialog from loadPendingInfractions. It is typed ProgressDialog here, so
     * LoadingDialog must be assignable to ProgressDialog.
     */
    private void onPendingLoaded(long userId, ProgressDialog loading, Respuesta res) {
        if (res.getResultCode() == 0) {
            pendingItems = res.getResultValues() == null ? new ArrayList() : res.getResultValues();
            // Reads the saved location again, so it must still be non-null when the pending
            // response arrives.
            ApiClient.getService(this)
                    .descargarInfraccionesPagadas(AppHelper.getSavedLocation(this).getId(), userId)
                    .enqueue(new ApiCallback(loading, result -> onLoadedInfractions((Respuesta) result)));
        } else {
            // When the pending request fails, the paid request is never made, and both tabs show
            // their empty views with empty adapters.
            FineAdapter paidAdapter = new FineAdapter(this, 0, new ArrayList(), infraccion -> onInfractionClicked(infraccion));
            paidList.setAdapter(paidAdapter);
            paidEmptyLayout.setVisibility(View.VISIBLE);
            pendingEmptyLayout.setVisibility(View.VISIBLE);
            FineAdapter pendingAdapter = new FineAdapter(this, 0, new ArrayList(), infraccion -> onInfractionClicked(infraccion));
            pendingList.setAdapter(pendingAdapter);
            pendingTabButton.callOnClick();
        }
    }

    private void showPaidTab(View v) {
        // Paid tab on a 1080 px screen: the indicator moves to 540, the paid views to 0 and the
        // pending views to -1080, all over 150 ms.
        tabIndicator.animate().translationX(ScreenUtils.getScreenWidth(this) / 2).setDuration(150).start();
        paidList.animate().setDuration(150).translationX(0).start();
        paidEmptyLayout.animate().setDuration(150).translationX(0).start();
        pendingList.animate().setDuration(150).translationX(-ScreenUtils.getScreenWidth(this)).start();
        pendingEmptyLayout.animate().setDuration(150).translationX(-ScreenUtils.getScreenWidth(this)).start();
    }

    private void showPendingTab(View v) {
        // Pending tab on a 1080 px screen: the indicator returns to 0, the pending views to 0 and
        // the paid views to +1080.
        tabIndicator.animate().translationX(0).setDuration(150).start();
        paidList.animate().setDuration(150).translationX(ScreenUtils.getScreenWidth(this)).start();
        paidEmptyLayout.animate().setDuration(150).translationX(ScreenUtils.getScreenWidth(this)).start();
        pendingList.animate().setDuration(150).translationX(0).start();
        pendingEmptyLayout.animate().setDuration(150).translationX(0).start();
    }

    private void openLocalities(View v) {
        Intent i = new Intent(this, ListadoLocalidadesActivity.class);
        i.putExtra(SANCTIONS_MODE_KEY, true);
        startActivity(i);
    }

    private void onMenuClicked(View v) {
        if (!drawerOpen) drawerLayout.openDrawer(drawerContent);
        else drawerLayout.closeDrawer(drawerContent);
    }

    /**
     * The dialog arguments are unused. The OK button of the already-paid message requests the
     * receipt.
     */
    private void onReceiptRequested(Infraccion infraccion, DialogInterface d, int w) {
        sendFineReceipt(infraccion);
    }

    private void loadAll() {
        loadPendingInfractions();
        setupTabs();
        updateLocality(false);
    }

    /**
     * Retry from the error prompt. The failed attempt's loading dialog was already dismissed in
     * showReceiptError.
     */
    private void onRetryReceipt(Infraccion infraccion, DialogInterface d, int w) {
        sendFineReceipt(infraccion);
    }

    /**
     * Always returns Unit.INSTANCE and ignores the error code. Retrying calls sendFineReceipt again,
     * which opens a new loading dialog.
     */
    private Unit showReceiptError(LoadingDialog loading, Infraccion infraccion, Integer code) {
        // Dismisses this attempt's dialog first, because a retry opens its own and two would
        // otherwise stack.
        loading.dismiss();
        MessageDialog.showWithPositiveAndNegative(this, false, getString(R.string.app_name),
                getString(R.string.fines_pay_error), getString(R.string.fines_pay_retry),
                getString(R.string.common_cancel), (d, w) -> onRetryReceipt(infraccion, d, w));
        return Unit.INSTANCE;
    }

    private void applyTypefaces() {
        localityText.setTypeface(Typefaces.getBolTypeface());
        subtitleText.setTypeface(Typefaces.getNormalTypeface());
        titleText.setTypeface(Typefaces.getNormalTypeface());
        pendingTabButton.setTypeface(Typefaces.getNormalTypeface());
        paidTabButton.setTypeface(Typefaces.getNormalTypeface());
        pendingTabText.setTypeface(Typefaces.getNormalTypeface());
        paidTabText.setTypeface(Typefaces.getNormalTypeface());
    }

    /**
     * Returns Unit.INSTANCE to match the Unit-returning success callback given to
     * sendSanctionEmail.
     */
    private Unit onReceiptSent(LoadingDialog loading) {
        loading.dismiss();
        MessageDialog.showWithPositive(this, false, getString(R.string.app_name),
                getString(R.string.fines_pay_success), getString(R.string.common_ok));
        return Unit.INSTANCE;
    }

    private void onDontAskAgainConfirmed(CheckBox dontAsk, Runnable callback, DialogInterface d, int w) {
        // Stores the inverse of the checkbox: checked saves false, and later resumes then skip the
        // dialog and load straight away.
        AppHelper.saveShowSanctionsInfo(this, !dontAsk.isChecked());
        // The preference is written before the callback runs, so loading starts only once OK has
        // been handled.
        if (callback != null) callback.run();
    }

    private void onInfractionClicked(Infraccion infraccion) {
        // Only pending fines open AbonarSancionActivity. Any other state shows the
        // fines_already_paid message, whose OK button calls sendFineReceipt for that fine.
        if (infraccion.getEstado() == Infraccion.Estado.PENDIENTE) {
            Intent i = new Intent(this, AbonarSancionActivity.class);
            i.putExtra(AppSettings.KEY_RETURN_FINES, true);
            i.putExtra(AbonarSancionActivity.EXTRA_INFRACCION, infraccion);
            startActivity(i);
        } else {
            MessageDialog.showWithPositiveAndNegative(this, false, getString(R.string.app_name),
                    getString(R.string.fines_already_paid), getString(R.string.common_ok),
                    getString(R.string.common_cancel), (d, w) -> onReceiptRequested(infraccion, d, w));
        }
    }

    /**
     * Each call opens its own non-cancelable dialog and passes it to both outcomes. Whichever
     * callback runs dismisses it.
     */
    private void sendFineReceipt(Infraccion infraccion) {
        LoadingDialog loading = new LoadingDialog(this);
        loading.setCancelable(false);
        loading.setMessage(getString(R.string.justificante_sending));
        loading.show();
        // The fine is identified to the repository only by its infraction code.
        JustificanteRepository.sendSanctionEmail(infraccion.getInfractionCode(),
                () -> onReceiptSent(loading),
                code -> showReceiptError(loading, infraccion, code));
    }

    private AlertDialog showConfirmDialog(Runnable onContinue) {
        // When the user has opted out, onContinue runs at once and null is returned, so
        // activeDialog holds nothing to dismiss next time.
        if (!AppHelper.shouldShowSanctionsInfo(this)) {
            if (onContinue != null) onContinue.run();
            return null;
        }
        // The checkbox lives in the inflated view and is captured here so the OK handler can read
        // its state.
        View dialogView = View.inflate(this, R.layout.view_dialog_confirm, null);
        CheckBox dontAskAgain = dialogView.findViewById(R.id.suppress_checkbox);
        // The dialog is non-cancelable and has only an OK button, so loading cannot start without
        // the user confirming.
        return new AlertDialog.Builder(this)
                .setCancelable(false).setTitle(R.string.app_name)
                .setMessage(R.string.dialog_sancion_confirm).setView(dialogView)
                .setPositiveButton(R.string.common_ok, (d, w) -> onDontAskAgainConfirmed(dontAskAgain, onContinue, d, w))
                .show();
    }

    private void bindViews() {
        drawerLayout = findViewById(R.id.drawer_layout);
        drawerContent = findViewById(R.id.drawer_content);
        menuButton = findViewById(R.id.menu_button);
        pendingList = findViewById(R.id.fine_list);
        paidList = findViewById(R.id.fine_list_paid);
        localityText = findViewById(R.id.fine_locality);
        subtitleText = findViewById(R.id.fines_locality_title);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        titleText = findViewById(R.id.toolbar_title);
        pendingTabButton = findViewById(R.id.fine_pending);
        paidTabButton = findViewById(R.id.fine_paid);
        tabIndicator = findViewById(R.id.fine_indicator);
        pendingEmptyLayout = findViewById(R.id.empty_view_pending);
        paidEmptyLayout = findViewById(R.id.empty_view_paid);
        pendingTabText = findViewById(R.id.fine_pending_text);
        paidTabText = findViewById(R.id.fine_paid_text);
        localityButton = findViewById(R.id.locality_button);
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes Back and is closed.
        if (drawerOpen) { drawerLayout.closeDrawer(drawerContent); return; }
        // Otherwise goes to the parkings screen if any parking is cached, else to the main screen,
        // clearing the task.
        if (ParkingCache.hasAnyParking(this)) {
            Intent i = new Intent(this, com.fennebex.oracarapp.activitys.AparcamientosActivity.class);
            i.setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK | android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.addFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        } else {
            Intent i = new Intent(this, com.fennebex.oracarapp.activitys.PrincipalActivity.class);
            i.setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK | android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.addFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_listado_sanciones);
        AppHelper.requireLogin(this);
        bindViews();
        applyTypefaces();
        setupDrawer();
        // true lets a missing locality open the picker on creation. Loading the data waits for
        // onResume.
        updateLocality(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Dismissing first keeps at most one confirmation dialog when the activity resumes while
        // one is still showing.
        if (activeDialog != null && activeDialog.isShowing()) activeDialog.dismiss();
        // This runs on every resume, so coming back from the locality picker or from paying
        // reloads both lists.
        activeDialog = showConfirmDialog(() -> loadAll());
    }
}
