/*
 * Shows the FAQ list fetched from the API and opens a detail screen for a tapped question.
 * onCreate binds the views, styles them, starts the request, wires the list and sets up the side
 * drawer. The response lands in showQuestions, which fills the questions field and the adapter
 * from the same list. A tap hands the matching entry to PreguntaActivity through its static
 * currentQuestion field before starting it. drawerOpen, kept current by a drawer listener, decides
 * what the menu button and Back do.
 */
package com.fennebex.oracarapp.activitys;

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
import com.fennebex.oracarapp.objetos.PreguntaFrecuente;
import com.fennebex.oracarapp.objetos.Respuesta;
import com.fennebex.oracarapp.repository.ParkingCache;
import com.fennebex.oracarapp.util.AppHelper;
import com.fennebex.oracarapp.util.DrawerMenuController;
import com.fennebex.oracarapp.util.Typefaces;
import com.fennebex.oracarapp.util.LoadingDialog;
import com.fennebex.oracarapp.util.LocaleUtils;
import com.fennebex.oracarapp.util.ScreenUtils;

import api.ApiCallback;
import api.ApiClient;

import java.util.ArrayList;

import adapters.FaqAdapter;

/**
 * Lists the frequently asked questions.
 */
public class ListadoPreguntasActivity extends AppCompatActivity {

    private DrawerLayout drawerLayout;
    private PercentRelativeLayout drawerContent;
    ImageView menuButton;
    Toolbar toolbar;
    ListView questionList;
    TextView subtitleText;
    TextView titleText;
    LinearLayout emptyLayout;
    /**
     * Raw list shared by the adapter and onQuestionClicked. Row positions index into it, so it
     * must be replaced together with the adapter, as showQuestions does.
     */
    ArrayList questions = new ArrayList<>();
    /**
     * Mirrors the drawer state from the listener in setupDrawer, because the menu button and Back
     * must know whether to open or close the drawer.
     */
    boolean drawerOpen = false;

    private void loadQuestions() {
        // Non-cancelable progress dialog handed to ApiCallback along with the result handler, so
        // the user cannot dismiss it while the request runs.
        LoadingDialog loading = new LoadingDialog(this);
        loading.setCancelable(false);
        loading.setTitle(R.string.app_name);
        loading.setMessage(getString(R.string.faq_loading));
        loading.show();

        // The language saved through LocaleUtils is the only request parameter.
        ApiClient.getService(this).obtenerPreguntasFrecuentes(
                LocaleUtils.getSavedLanguage(this)
        ).enqueue(new ApiCallback(loading, result -> showQuestions((Respuesta) result)));
    }

    private void setupItemClick() {
        questionList.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, android.view.View view, int position, long id) {
                onQuestionClicked(parent, view, position, id);
            }
        });
    }

    private void setupDrawer() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        // Only the open and closed events matter: they keep drawerOpen in step with the drawer,
        // including swipes that bypass the menu button.
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override public void onDrawerStateChanged(int newState) {}
            @Override public void onDrawerSlide(View drawerView, float slideOffset) {}
            @Override public void onDrawerOpened(View drawerView) { drawerOpen = true; }
            @Override public void onDrawerClosed(View drawerView) { drawerOpen = false; }
        });

        new ActionBarDrawerToggle(this, drawerLayout, R.string.nav_open, R.string.nav_close);

        menuButton.setOnClickListener(v -> onMenuClicked(v));

        // Widens the drawer panel to the full screen width, for example 1080 px on a 1080 px wide
        // screen, so the open menu covers the whole screen.
        DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) drawerContent.getLayoutParams();
        params.width = ScreenUtils.getScreenWidth(this);
        drawerContent.setLayoutParams(params);

        new DrawerMenuController(this, drawerContent, drawerLayout);
    }

    private void showQuestions(Respuesta res) {
        // A result code of 0 is the success path. Any other code leaves the current adapter
        // untouched and only shows the empty view.
        if (res.getResultCode() == 0) {
            emptyLayout.setVisibility(View.GONE);
            // A null result becomes an empty list, so questions.size() and the adapter never get
            // null.
            questions = res.getResultValues() == null ? new ArrayList<>() : res.getResultValues();
            FaqAdapter adapter = new FaqAdapter(this, questions.size(), questions);
            questionList.setAdapter(adapter);
            if (questions == null || questions.size() == 0) {
                emptyLayout.setVisibility(View.VISIBLE);
            } else {
                emptyLayout.setVisibility(View.GONE);
            }
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Casts the entry at the tapped position. The static field is set before startActivity so that
     * PreguntaActivity can read it when it starts.
     */
    private void onQuestionClicked(android.widget.AdapterView<?> parent, android.view.View view, int position, long id) {
        PreguntaActivity.currentQuestion = (PreguntaFrecuente) questions.get(position);
        startActivity(new Intent(this, PreguntaActivity.class));
    }

    private void onMenuClicked(View v) {
        if (!drawerOpen) drawerLayout.openDrawer(drawerContent);
        else drawerLayout.closeDrawer(drawerContent);
    }

    private void applyTypefaces() {
        titleText.setTypeface(Typefaces.getNormalTypeface());
        subtitleText.setTypeface(Typefaces.getNormalTypeface());
    }

    private void bindViews() {
        drawerLayout = findViewById(R.id.drawer_layout);
        drawerContent = findViewById(R.id.drawer_content);
        menuButton = findViewById(R.id.menu_button);
        questionList = findViewById(R.id.preguntas_list);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        titleText = findViewById(R.id.toolbar_title);
        emptyLayout = findViewById(R.id.empty_view);
        subtitleText = findViewById(R.id.message_faq);
    }

    @Override
    public void onBackPressed() {
        // An open drawer absorbs Back: the drawer is closed and nothing else happens.
        if (drawerOpen) {
            drawerLayout.closeDrawer(drawerContent);
            return;
        }
        // Otherwise Back goes to the parkings screen when any parking is cached, and to the main
        // screen if not. NEW_TASK with CLEAR_TASK empties the current task, so this list is not
        // kept underneath.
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
        // The no-title feature has to be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_listado_preguntas);
        AppHelper.requireLogin(this);
        // Binding must come first, because every later step reads the view fields it sets.
        bindViews();
        applyTypefaces();
        loadQuestions();
        setupItemClick();
        setupDrawer();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
