/*
 * Lists businesses fetched by a CommerceLoadTask, showing an empty view when none come back.
 * onCreate binds views first, then sets fonts, starts the load behind a blocking dialog and wires
 * a full-width side drawer whose open state drives the menu button and back key. Back either
 * closes the drawer or restarts the task at the parkings screen or the main screen.
 */
package com.fennebex.oracarapp.activitys;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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
import com.fennebex.oracarapp.objetos.Comercio;
import com.fennebex.oracarapp.repository.ParkingCache;
import com.fennebex.oracarapp.util.DrawerMenuController;
import com.fennebex.oracarapp.util.Typefaces;
import com.fennebex.oracarapp.util.LoadingDialog;
import com.fennebex.oracarapp.util.ScreenUtils;

import java.util.ArrayList;
import java.util.Arrays;

import adapters.BusinessAdapter;
import tasks.CommerceLoadTask;

public class ListadoComerciosActivity extends AppCompatActivity {

    TextView titleView;
    LinearLayout emptyView;
    ImageView menuButton;
    TextView footerText;
    ListView listView;
    /**
     * Updated by the drawer listener; read by onMenuClick and onBackPressed.
     */
    boolean drawerOpen = false;
    private DrawerLayout drawerLayout;
    private PercentRelativeLayout drawerContent;
    Toolbar toolbar;
    TextView subtitleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_lista_comercios);

        // Must run first: the font, load and drawer steps all use the fields it fills.
        bindViews();
        applyTypefaces();
        loadCommerces();
        setupDrawer();
    }

    private void bindViews() {
        drawerLayout = findViewById(R.id.drawerLayout);
        drawerContent = findViewById(R.id.drawerContent);
        menuButton = findViewById(R.id.menuButton);
        subtitleView = findViewById(R.id.subtitleView);
        listView = findViewById(R.id.commerceList);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        titleView = findViewById(R.id.toolbarTitle);
        emptyView = findViewById(R.id.emptyCommerceView);
        footerText = findViewById(R.id.footerText);
    }

    private void applyTypefaces() {
        titleView.setTypeface(Typefaces.getNormalTypeface());
        subtitleView.setTypeface(Typefaces.getBolTypeface());
        footerText.setTypeface(Typefaces.getNormalTypeface());
    }

    private void loadCommerces() {
        // Not cancelable, so the screen stays blocked until onCommercesLoaded dismisses it.
        ProgressDialog dialog = new LoadingDialog(this);
        dialog.setCancelable(false);
        dialog.setTitle(R.string.dialog_title);
        dialog.setMessage(getString(R.string.loading_stores));
        dialog.show();

        CommerceLoadTask task = new CommerceLoadTask();
        // The callback's count argument is not used; the array alone decides what is shown.
        task.setCallback((count, comercios) -> onCommercesLoaded(dialog, count, comercios));
        task.execute();
    }

    private void onCommercesLoaded(ProgressDialog dialog, int count, Comercio[] comercios) {
        dialog.dismiss();
        // A null array, as on a failed load, and an empty array both end with the empty view
        // visible.
        if (comercios != null) {
            BusinessAdapter adapter = new BusinessAdapter(
                    this, 0, new ArrayList(Arrays.asList(comercios)));
            listView.setAdapter(adapter);
            java.util.ArrayList<Comercio> list =
                    new ArrayList(Arrays.asList(comercios));
            if (list.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private void setupDrawer() {
        // The toolbar is looked up and installed again here, repeating what bindViews did.
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerOpened(View view) {
                drawerOpen = true;
            }

            @Override
            public void onDrawerClosed(View view) {
                drawerOpen = false;
            }

            @Override
            public void onDrawerStateChanged(int newState) {}

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {}
        });

        new ActionBarDrawerToggle(
                this, drawerLayout, R.string.open, R.string.close);

        menuButton.setOnClickListener(this::onMenuClick);

        // The drawer panel is widened to the full screen width.
        DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams)
                drawerContent.getLayoutParams();
        params.width = ScreenUtils.getScreenWidth(this);
        drawerContent.setLayoutParams(params);

        new DrawerMenuController(this, drawerContent, drawerLayout);
    }

    private void onMenuClick(View view) {
        if (!drawerOpen) {
            drawerLayout.openDrawer(drawerContent);
        } else {
            drawerLayout.closeDrawer(drawerContent);
        }
    }

    @Override
    public void onBackPressed() {
        if (drawerOpen) {
            drawerLayout.closeDrawer(drawerContent);
        } else {
            // Back with the drawer closed replaces the whole task: the parkings screen if any
            // parking is cached, else the main screen, with no way back here.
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
    }
}
