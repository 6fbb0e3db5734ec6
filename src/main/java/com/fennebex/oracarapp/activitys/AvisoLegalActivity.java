/*
 * Displays the legal notice fetched from the server in the saved language, on a screen that has a
 * full-screen-width side drawer menu. onCreate finds the views, applies fonts, queues the request
 * and then configures the drawer. A drawer listener keeps drawerOpen in step with the drawer, so
 * the menu button and Back can open or close it. The text is set only when the response's result
 * code is 0.
 */
package com.fennebex.oracarapp.activitys;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.percentlayout.widget.PercentRelativeLayout;

import com.fennebex.oracarapp.R;
import com.fennebex.oracarapp.objetos.AvisoLegal;
import com.fennebex.oracarapp.objetos.Respuesta;
import com.fennebex.oracarapp.util.AppHelper;
import com.fennebex.oracarapp.util.DrawerMenuController;
import com.fennebex.oracarapp.util.Typefaces;
import com.fennebex.oracarapp.util.LoadingDialog;
import com.fennebex.oracarapp.util.LocaleUtils;
import com.fennebex.oracarapp.util.ScreenUtils;

import api.ApiCallback;
import api.ApiClient;

/**
 * Pantalla que muestra el aviso legal de la aplicación desde el servidor.
 * El texto se carga mediante una llamada al endpoint de aviso
 * legal en el idioma configurado por el usuario.
 */
public class AvisoLegalActivity extends AppCompatActivity {

    private DrawerLayout drawerLayout;
    private Toolbar toolbar;
    private PercentRelativeLayout menuLayout;
    private ImageView menuButton;
    /** Estado abierto/cerrado cacheado del drawer lateral izquierdo. */
    boolean drawerOpen = false;
    private TextView toolbarTitle;
    private TextView textoAviso;

    /**
     * Configura el toolbar, el DrawerLayout y el botón de hamburguesa.
     * <p>
     * Se registra un listener que realiza el seguimiento del estado
     * abierto/cerrado del drawer.
     * </p>
     */
    private void configurarDrawer() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerStateChanged(int changedState) {
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                drawerOpen = false;
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                drawerOpen = true;
            }
        });

        new ActionBarDrawerToggle(this, drawerLayout, R.string.openDrawer,
                R.string.closeDrawer);

        // The hamburger button toggles using drawerOpen instead of asking the DrawerLayout for its
        // state.
        menuButton.setOnClickListener(view -> AvisoLegalActivity.this.toggleDrawer(view));
        DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) menuLayout
                .getLayoutParams();
        // The menu is sized to the full screen width, so an open drawer covers the whole screen.
        params.width = ScreenUtils.getScreenWidth(this);

        menuLayout.setLayoutParams(params);

        new DrawerMenuController(this, menuLayout, drawerLayout);
    }

    /**
     * Abre el drawer si está cerrado, o lo cierra si está abierto.
     *
     * @param view Vista trigger del click.
     */
    private void toggleDrawer(View view) {
        if (!drawerOpen) {
            drawerLayout.openDrawer(menuLayout);
        } else {
            drawerLayout.closeDrawer(menuLayout);
        }
    }

    /**
     * Establece el texto del aviso legal en el TextView principal.
     *
     * @param respuesta Objeto {@link Respuesta} que contiene el {@link AvisoLegal}
     *                  como primer resultado.
     */
    private void mostrarAviso(Respuesta respuesta) {
        // With any other code the TextView keeps its current content. On success the first result
        // value is read as an AvisoLegal.
        if (respuesta.getResultCode() == 0) {
            textoAviso.setText(
                    ((AvisoLegal) respuesta.getResultValues().get(0)).getTexto());
        }
    }

    /**
     * Descarga el aviso legal desde el servidor.
     * El idioma se obtiene de las preferencias de usuario.
     */
    private void mostrarAvisoLegal() {
        // The dialog is not shown here; it is handed to ApiCallback together with the response
        // handler.
        LoadingDialog dialogoEspera = new LoadingDialog(this);
        dialogoEspera.setMessage(getString(R.string.cargando_aviso));
        dialogoEspera.setCancelable(false);

        // The language passed to the endpoint is the one saved in the user's preferences.
        ApiClient.getService(this).obtenerAvisoLegal(LocaleUtils.getSavedLanguage(this))
                .enqueue(new ApiCallback(dialogoEspera, respuesta -> mostrarAviso((Respuesta) respuesta)));
    }

    /**
     * Aplica la fuente regular a todos los textos del layout.
     * Se llama tras {@link #findViews()} para garantizar tipografía consistente.
     */
    private void cargarFuentes() {
        textoAviso.setTypeface(Typefaces.getNormalTypeface());
        toolbarTitle.setTypeface(Typefaces.getNormalTypeface());
    }

    /**
     * Obtiene las referencias a todas las vistas necesarias del layout.
     * Incluye la referencia al DrawerLayout y sus contenedores laterales.
     * Llama a {@code setSupportActionBar(toolbar)} para activar el ActionBar.
     */
    private void findViews() {
        drawerLayout = findViewById(R.id.drawer_layout);
        menuLayout = findViewById(R.id.menu_layout);
        menuButton = findViewById(R.id.drawer_selector);
        textoAviso = findViewById(R.id.oracar_aviso_legal);
        //Obtener referencia al Toolbar e ignorar su título por defecto
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbarTitle = findViewById(R.id.toolbar_title);
    }

    /**
     * Cierra el drawer lateral si está abierto al pulsar el botón "atrás".
     */
    @Override
    public void onBackPressed() {
        // With the drawer open, Back only closes it; a second Back leaves the screen.
        if (drawerOpen) {
            drawerLayout.closeDrawer(menuLayout);
        } else
            super.onBackPressed();
    }

    /**
     * Infla el layout de la pantalla y prepara la carga del aviso legal.
     *
     * @param savedInstanceState Estado guardado de la actividad.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_aviso_legal);
        // The login check runs before the views are set up and before the request is sent.
        AppHelper.requireLogin(this);

        findViews();
        cargarFuentes();
        mostrarAvisoLegal();
        // The drawer is configured last because it relies on drawerLayout, menuLayout and
        // menuButton, which are set in findViews.
        configurarDrawer();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
