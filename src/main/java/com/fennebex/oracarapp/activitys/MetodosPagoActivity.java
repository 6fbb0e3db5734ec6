/*
 * Shows the signed-in user's saved payment cards and lets the user add, open or delete them. Every
 * time the screen resumes, loadCards fetches the cards through BalanceAndCardsRepository and
 * showCards rebuilds the list adapter, so coming back from the add or detail screens refreshes the
 * list. A delete tap on a row goes through confirmDelete and showConfirmDialog to deleteCard, and
 * onDeleteResult handles the server reply, reloading the list on success. The drawerDisplayed
 * flag, kept current by the drawer listener, decides what toggleDrawer and the back button do.
 */
package com.fennebex.oracarapp.activitys;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.percentlayout.widget.PercentRelativeLayout;

import adapters.CreditCardAdapter;
import api.ApiCallback;
import api.ApiClient;
import config.AppSettings;
import com.fennebex.oracarapp.R;
import com.fennebex.oracarapp.objetos.CuentaUsuario;
import com.fennebex.oracarapp.objetos.RespuestaVoid;
import com.fennebex.oracarapp.repository.BalanceAndCardsRepository;
import com.fennebex.oracarapp.repository.ParkingCache;
import com.fennebex.oracarapp.repository.UserSessionRepository;
import com.fennebex.oracarapp.util.DrawerMenuController;
import com.fennebex.oracarapp.util.Typefaces;
import com.fennebex.oracarapp.util.AppHelper;
import com.fennebex.oracarapp.util.LoadingDialog;
import com.fennebex.oracarapp.util.ScreenUtils;
import com.fennebex.utilidadesandroidwear.objetos.TarjetaDeCredito;

import java.util.ArrayList;
import java.util.List;

/**
 * Payment methods screen.
 * Lists the user's saved cards and lets the user:
 *  - Add a new card via the WebAltaTarjetaActivity web-flow.
 *  - Open a card's details (AltaTarjetaActivity).
 *  - Delete a card from the list.
 */
public class MetodosPagoActivity extends AppCompatActivity {
    private DrawerLayout drawerLayout;
    private PercentRelativeLayout drawerContent;
    /**
     * True while the side drawer is open; written only by the listener registered in setupDrawer,
     * and read by toggleDrawer and onBackPressed.
     */
    boolean drawerDisplayed = false;

    TextView titleText, subtitleText, labelText;
    ImageView menuButton;
    ListView cardList;
    LinearLayout addCardButton;
    /**
     * Raw list whose elements are read back as TarjetaDeCredito by cast; showCards replaces it as
     * a whole, and row positions from the list view index into it.
     */
    private ArrayList cards = new ArrayList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_metodos_pago);
        AppHelper.requireLogin(this);

        // initViews must run first, because the typeface, button and drawer setup that follow all
        // use the bound view fields.
        initViews();
        applyTypefaces();
        setupAddCardButton();
        setupDrawer();
    }

    @Override
    protected void onResume() {
        // Loading here rather than in onCreate means the list is fetched again each time the
        // screen returns to the front, for example after a card is added.
        loadCards(); // Reload the card list.
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // An open drawer is closed first, and only with the drawer shut does back leave this
        // screen.
        if (drawerDisplayed) {
            drawerLayout.closeDrawer(drawerContent);
        } else if (ParkingCache.hasAnyParking(this)) {
            // With any parking cached the user goes to the parkings screen, otherwise to the main
            // screen; either way NEW_TASK with CLEAR_TASK finishes every activity in the task
            // first, so back cannot return here.
            Intent intent = new Intent(this, AparcamientosActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            Intent intent = new Intent(MetodosPagoActivity.this, PrincipalActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    /** Fetches the user's saved cards from the server, then populates the list. */
    private void loadCards() {
        // The loading dialog is handed to the repository together with the callback, and the user
        // cannot cancel it while the cards load.
        LoadingDialog dialog = new LoadingDialog(this);
        dialog.setMessage(getString(R.string.spin_cargando));
        dialog.setCancelable(false);
        // The result arrives untyped and is cast to a raw List before being shown.
        BalanceAndCardsRepository.loadCreditCards(this, dialog, result -> showCards((List) result));
    }

    /** Attaches a click listener to the "Add card" button. */
    private void setupAddCardButton() {
        addCardButton.setOnClickListener(this::onAddCardClick);
    }

    /** Sets up the toolbar, drawer, menu button and side-nav content. */
    private void setupDrawer() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        // Keeps drawerDisplayed in step with the real drawer state, whether the drawer was moved
        // by the menu button or by a swipe.
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) { drawerDisplayed = true; }
            @Override
            public void onDrawerClosed(View drawerView) { drawerDisplayed = false; }
            @Override
            public void onDrawerStateChanged(int newState) {}
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {}
        });

        new ActionBarDrawerToggle(
                this, drawerLayout,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close
        );

        menuButton.setOnClickListener(this::toggleDrawer);

        // Ensure the drawer panel spans the full screen width
        DrawerLayout.LayoutParams params =
                (DrawerLayout.LayoutParams) drawerContent.getLayoutParams();
        // Setting the panel width to the full screen width makes the open drawer cover the whole
        // screen instead of a side strip.
        params.width = (ScreenUtils.getScreenWidth(this));
        drawerContent.setLayoutParams(params);

        // Wire up the drawer menu
        new DrawerMenuController(this, drawerContent, drawerLayout);
    }

    /** Asks the user to confirm deletion of the card at the given index. */
    private void confirmDelete(int position) {
        String message = getString(R.string.msg_borrar_tarjeta);
        showConfirmDialog(message, position);
    }

    /** Opens the card detail screen for the card at the given list position. */
    private void openCardDetail(AdapterView<?> parent, View view, int position, long id) {
        // position indexes this.cards, the same list handed to the adapter in showCards, so the
        // tapped row and the card read here match.
        Intent intent = new Intent(this, AltaTarjetaActivity.class);
        intent.putExtra(AltaTarjetaActivity.EXTRA_ID_TARJETA, ((TarjetaDeCredito)cards.get(position)).getIdTarjeta());
        intent.putExtra(AltaTarjetaActivity.EXTRA_NUMERO_CUENTA, ((TarjetaDeCredito)cards.get(position)).getNombreTarjeta());
        intent.putExtra(AltaTarjetaActivity.EXTRA_ALIAS, ((TarjetaDeCredito)cards.get(position)).getNombreTarjeta());
        startActivity(intent);
    }

    /**
     * Populates the ListView with card data.
     *
     * @param cards The list of saved cards to display.
     */
    private void showCards(List cards) {
        // this.cards and AppSettings.selectedItems end up pointing at one new copy of the result,
        // so a later change through either is seen by both; the incoming list itself is not kept.
        this.cards = AppSettings.selectedItems =
                new ArrayList<>(cards);

        // Pass the card list and delete mode so each row shows a delete icon
        CreditCardAdapter cardListAdapter = new CreditCardAdapter(
                this,
                this.cards.size(),
                this.cards
        );
        cardListAdapter.deleteMode = true;
        // The delete listener is registered through a static method of CreditCardAdapter rather
        // than on this adapter instance; it hands a row index to confirmDelete.
        CreditCardAdapter.setClickListener(this::confirmDelete);
        cardList.setAdapter(cardListAdapter);

        // Tapping a card row opens its detail screen
        cardList.setOnItemClickListener(
                (parent, view, position, id) ->
                        openCardDetail(parent, view, position, id)
        );
    }

    /** Opens the web-based card-registration flow for the current account. */
    private void onAddCardClick(View view) {
        CuentaUsuario account = AppHelper.getSavedAccount(this);
        // A missing saved account and an account without a locality id both leave localityId null.
        Long localityId = account == null ? null : account.getLocalidadId();

        // Without a locality the button does nothing: no screen opens and no message is shown.
        if (localityId == null) return;

        // Opens the card-registration WebView, passing the localityId
        startActivity(WebAltaTarjetaActivity.createIntent(this, localityId));
    }

    /** Opens or closes the side drawer depending on its current state. */
    private void toggleDrawer(View view) {
        if (!drawerDisplayed) {
            drawerLayout.openDrawer(drawerContent);
        } else {
            drawerLayout.closeDrawer(drawerContent);
        }
    }

    /**
     * Processes the server response after a card deletion attempt.
     * Shows a success message and reloads the list on code 0, or an error otherwise.
     *
     * @param respuesta The API response wrapper.
     */
    private void onDeleteResult(RespuestaVoid respuesta) {
        // Only result code 0 counts as success; every other code shows the generic error and
        // leaves the list as it was.
        if (respuesta.getResultCode() == 0) {
            showMessage(getString(R.string.msg_tarjeta_borrada_ok));
            loadCards(); // Refresh the list after successful deletion.
        } else {
            showMessage(getString(R.string.msg_error_generico));
        }
    }

    /**
     * Asks the server to delete the card at the given position.
     * Shows a loading dialog during the network call and processes the result.
     *
     * @param position The index of the card in the cards list.
     * @param dialog   The confirmation dialog (dismissed right away).
     * @param which    Button constant (unused).
     */
    private void deleteCard(int position, DialogInterface dialog, int which) {
        // The confirmation dialog is closed before the request starts, so only the loading dialog
        // is visible during the call.
        dialog.dismiss();

        // Show the loading dialog while the network request completes
        LoadingDialog progressDialog = new LoadingDialog(this);
        progressDialog.setMessage(getString(R.string.spin_borrando));
        progressDialog.setCancelable(false);

        // Get the current user ID from the repository
        CuentaUsuario currentUser = UserSessionRepository.getCurrentUser();
        // With no current user the request is sent with user id 0.
        long userId = currentUser == null ? 0L : currentUser.getIdUsuario();

        // The card id is read from cards when Accept is pressed, so position must still index the
        // card the user confirmed; cards is only replaced by showCards.
        ApiClient.getService(this)
                .borrarTarjeta(((TarjetaDeCredito)cards.get(position)).getIdTarjeta(), userId)
                .enqueue(new ApiCallback(
                        progressDialog,
                        (response) -> this.onDeleteResult((RespuestaVoid)response)
                ));
    }

    /** Applies the app typefaces to the text views. */
    private void applyTypefaces() {
        titleText.setTypeface(Typefaces.getNormalTypeface());
        labelText.setTypeface(Typefaces.getNormalTypeface());
        subtitleText.setTypeface(Typefaces.getBolTypeface());
    }

    /**
     * Shows a simple informational dialog with an OK button.
     *
     * @param message The message to display.
     */
    private void showMessage(String message) {
        // Non-cancelable, so the user must press Accept, which only closes the dialog.
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(R.string.titulo_dialog)
                .setMessage(message)
                .setPositiveButton(R.string.accept, (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * Shows a confirmation dialog with Accept/Cancel buttons for destructive actions.
     *
     * @param message  The question to display.
     * @param position The index of the card to delete on confirmation.
     */
    private void showConfirmDialog(String message, int position) {
        // Cancel only closes the dialog; Accept passes the captured position on to deleteCard.
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(R.string.titulo_dialog)
                .setMessage(message)
                .setPositiveButton(R.string.accept,
                        (dialog, which) -> deleteCard(position, dialog, which))
                .setNegativeButton(R.string.cancel,
                        (dialog, which) -> dialog.dismiss())
                .show();
    }

    Toolbar toolbar;

    /** Binds all Android views declared in the XML layout to Java fields. */
    private void initViews() {
        // Every id here must exist in activity_metodos_pago, since the other setup methods call
        // into these fields without null checks.
        drawerLayout   = findViewById(R.id.drawer_layout);
        drawerContent  = findViewById(R.id.drawerContent);
        menuButton     = findViewById(R.id.menuButton);
        toolbar        = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        titleText      = findViewById(R.id.titleText);
        cardList       = findViewById(R.id.cardList);
        addCardButton  = findViewById(R.id.addCardButton);
        labelText      = findViewById(R.id.labelText);
        subtitleText   = findViewById(R.id.subtitleText);
    }
}
