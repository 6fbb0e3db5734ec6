/*
 * Shows the current user's balance recharges from the API and offers a way to start a new
 * recharge. onCreate binds the views, sets fonts, requests the recharges for the user id, then
 * wires the overlay tap and the side drawer. showRecharges turns the response into the list.
 * drawerOpen, updated by a drawer listener, decides whether the menu button and Back open or close
 * the drawer. With the drawer closed, Back replaces the task with the parkings or main screen.
 */
package com.fennebex.oracarapp.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
import com.fennebex.oracarapp.repository.ParkingCache;
import com.fennebex.oracarapp.repository.UserSessionRepository;
import com.fennebex.oracarapp.util.AppHelper;
import com.fennebex.oracarapp.util.DrawerMenuController;
import com.fennebex.oracarapp.util.Typefaces;
import com.fennebex.oracarapp.util.LoadingDialog;
import com.fennebex.oracarapp.util.ScreenUtils;

import java.util.ArrayList;

import api.ApiCallback;
import api.ApiClient;

import adapters.RechargeAdapter;

/**
 * Lists the user's balance recharges.
 */
public class ListadoRecargasActivity extends AppCompatActivity {

    /**
     * toolbarTitle is the toolbar label. titleText and subtitleText are bound in bindViews to
     * head_title and title_text respectively.
     */
    TextView toolbarTitle, subtitleText, titleText;
    Toolbar toolbar;
    private DrawerLayout drawerLayout;
    private PercentRelativeLayout drawerContent;
    /**
     * Tapping this view group opens RecargarSaldoActivity.
     */
    private ViewGroup overlay;
    ImageView menuButton;
    ListView rechargeList;
    LinearLayout emptyLayout;
    boolean drawerOpen = false;
    TextView emptyText;

    private void loadRecharges() {
        LoadingDialog loading = new LoadingDialog(this);
        loading.setCancelable(false);
        loading.setTitle(R.string.app_name);
        loading.setMessage(getString(R.string.recharge_loading));
        loading.show();

        // With no user in the session, the request still goes out, with user id 0.
        CuentaUsuario currentUser = UserSessionRepository.getCurrentUser();
        long userId = (currentUser == null) ? 0 : currentUser.getIdUsuario();

        ApiClient.getService(this).obtenerRecargas(userId)
                .enqueue(new ApiCallback(loading, result -> showRecharges((Respuesta) result)));
    }

    private void setupListeners() {
        rechargeList.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, android.view.View view, int position, long id) {
            }
        });
        overlay.setOnClickListener(v -> openRechargeScreen(v));
    }

    private void setupDrawer() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // Open and close events set drawerOpen, so the menu button and Back agree with the drawer
        // even after a swipe.
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override public void onDrawerStateChanged(int newState) {}
            @Override public void onDrawerSlide(View drawerView, float slideOffset) {}
            @Override public void onDrawerOpened(View drawerView) { drawerOpen = true; }
            @Override public void onDrawerClosed(View drawerView) { drawerOpen = false; }
        });

        new ActionBarDrawerToggle(this, drawerLayout, R.string.nav_open, R.string.nav_close);
        menuButton.setOnClickListener(v -> onMenuClicked(v));

        // Makes the drawer panel as wide as the screen, with the width read from ScreenUtils at
        // setup time.
        DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) drawerContent.getLayoutParams();
        params.width = ScreenUtils.getScreenWidth(this);
        drawerContent.setLayoutParams(params);
        new DrawerMenuController(this, drawerContent, drawerLayout);
    }

    private void showRecharges(Respuesta res) {
        // Result code 0 is success. Other codes keep whatever adapter is set and show the empty
        // view.
        if (res.getResultCode() == 0) {
            // A null result becomes an empty list. With 3 recharges, the adapter gets count 3 and
            // that same list.
            ArrayList values = res.getResultValues() == null ? new ArrayList() : res.getResultValues();
            RechargeAdapter adapter = new RechargeAdapter(this, values.size(), values);
            rechargeList.setAdapter(adapter);
            // Checks the raw result again, so the empty view appears both for a null list and for
            // an empty one.
            if (res.getResultValues() == null || res.getResultValues().size() == 0) {
                emptyLayout.setVisibility(View.VISIBLE);
            } else {
                emptyLayout.setVisibility(View.GONE);
            }
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    private void onMenuClicked(View v) {
        if (!drawerOpen) drawerLayout.openDrawer(drawerContent);
        else drawerLayout.closeDrawer(drawerContent);
    }

    /**
     * Each tap starts RecargarSaldoActivity on top of this screen. Loading happens only in
     * onCreate, so this list is not refetched when the user comes back.
     */
    private void openRechargeScreen(View v) {
        startActivity(new Intent(this, com.fennebex.oracarapp.activitys.RecargarSaldoActivity.class));
    }

    private void applyTypefaces() {
        // The two headers use the bold face; the toolbar title and the empty-state text use the
        // normal face.
        subtitleText.setTypeface(Typefaces.getBolTypeface());
        titleText.setTypeface(Typefaces.getBolTypeface());
        toolbarTitle.setTypeface(Typefaces.getNormalTypeface());
        emptyText.setTypeface(Typefaces.getNormalTypeface());
    }

    private void bindViews() {
        drawerLayout = findViewById(R.id.drawer_layout);
        drawerContent = findViewById(R.id.drawer_content);
        menuButton = findViewById(R.id.menu_button);
        rechargeList = findViewById(R.id.recarga_list);
        titleText = findViewById(R.id.head_title);
        subtitleText = findViewById(R.id.title_text);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbarTitle = findViewById(R.id.toolbar_title);
        emptyLayout = findViewById(R.id.empty_view);
        emptyText = findViewById(R.id.message_faq);
        overlay = findViewById(R.id.overlay);
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes Back: it is closed and nothing else happens.
        if (drawerOpen) {
            drawerLayout.closeDrawer(drawerContent);
            return;
        }
        // Goes to the parkings screen if any parking is cached, otherwise to the main screen. The
        // task is cleared, so this screen is dropped.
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
        // The no-title request must come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_listado_recargas);
        AppHelper.requireLogin(this);
        // Views are bound before anything reads them. loadRecharges needs none of the listeners,
        // so its request can start before setupListeners runs.
        bindViews();
        applyTypefaces();
        loadRecharges();
        setupListeners();
        setupDrawer();
    }
}
