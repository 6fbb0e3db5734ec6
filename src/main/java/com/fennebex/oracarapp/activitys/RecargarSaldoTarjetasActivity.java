/*
 * Lets the user top up a wallet balance from one of their saved cards. Each onResume reloads the
 * card list through BalanceAndCardsRepository. Picking a card, or having only one, stores its id
 * and name in the static AppSettings fields and reveals the recharge area. Pressing the recharge
 * button runs a chain of dialogs: a general confirmation, amount checks, then either a plain debit
 * confirmation or a password prompt, and finally the recharge API call. AppSettings.selectedCardId
 * is reset to -1 in onCreate, and that value means no card is chosen throughout.
 */
package com.fennebex.oracarapp.activitys;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.fennebex.oracarapp.R;
import com.fennebex.oracarapp.objetos.CuentaUsuario;
import com.fennebex.oracarapp.objetos.RespuestaSaldo;
import com.fennebex.oracarapp.objetos.RespuestaVoidRecarga;
import com.fennebex.oracarapp.repository.BalanceAndCardsRepository;
import com.fennebex.oracarapp.repository.UserSessionRepository;
import com.fennebex.oracarapp.util.AppHelper;
import com.fennebex.oracarapp.util.DialogUtils;
import com.fennebex.oracarapp.util.Typefaces;
import com.fennebex.oracarapp.util.LoadingDialog;
import com.fennebex.oracarapp.util.PermissionHtmlHelper;
import com.fennebex.utilidadesandroidwear.objetos.TarjetaDeCredito;

import config.AppSettings;

import com.orhanobut.logger.Logger;

import adapters.CreditCardAdapter;

import api.ApiCallback;
import api.ApiClient;

import java.util.ArrayList;
import java.util.List;

public class RecargarSaldoTarjetasActivity extends AppCompatActivity {

    TextView inputTitleText;
    ListView cardsListView;
    TextView cardsTitleText;
    EditText amountInput;
    TextView rechargeButtonText;
    TextView inputInfoText;
    LinearLayout inputLayout;
    LinearLayout rechargeButton;
    TextView titleText;
    ProgressDialog progressDialog;
    Toolbar toolbar;
    /**
     * Kept so loadCards can close a password prompt that is still open when the screen resumes;
     * null when none is showing.
     */
    private AlertDialog passwordDialog = null;
    /**
     * Replaced with a fresh copy each time cards load. Positions in it match the list view rows,
     * which onCardSelected relies on.
     */
    private ArrayList<TarjetaDeCredito> creditCards = new ArrayList<>();

    /**
     * Sends the typed amount, the current user's id (0 when there is no session user) and the
     * selected card id to the recharge endpoint. The amount is parsed again here with
     * Float.parseFloat, so callers must already have checked that it holds a positive number, as
     * onRechargeConfirmed does through typedAmount.
     */
    private void rechargeWallet() {
        progressDialog.setMessage(getString(R.string.recargando_saldo));
        progressDialog.show();
        CuentaUsuario usuario = UserSessionRepository.getCurrentUser();
        // The shared progress dialog is passed to ApiCallback together with the success handler,
        // which casts the body to RespuestaVoidRecarga.
        ApiClient
                .getService(this)
                .recargarMonedero (
                        Float.parseFloat(amountInput.getText().toString()),
                        ((usuario == null) ? 0 : usuario.getIdUsuario()),
                        AppSettings.selectedCardId
                )
                .enqueue(new ApiCallback (
                        progressDialog,
                        respuesta -> {
                            onRechargeResponse((RespuestaVoidRecarga) respuesta);
                        }
                )); // no tiene onerror
    }

    /**
     * Called from onCreate and again once cards exist. Each call replaces the previous listener
     * rather than adding a second one.
     */
    private void setRechargeButtonListener() {
        rechargeButton.setOnClickListener(
                (View view) -> {
                    onRechargeButtonClick(view);
                }
        );
    }

    /**
     * A non-zero result code is a failure: the server description is shown, or the generic error
     * when it is null or only whitespace. On code 0 the balance is reloaded, and the success
     * dialog appears once that load ends either way. Every dialog here passes goBack, so accepting
     * it leaves the screen. An exception while handling the response, such as a null response,
     * also ends in the generic error.
     */
    private void onRechargeResponse(RespuestaVoidRecarga respuestaVoidRecarga) {
        try {
            if (respuestaVoidRecarga.getResultCode() != 0) {
                showInfoDialog(true, (respuestaVoidRecarga.getResultDescription() == null || (respuestaVoidRecarga.getResultDescription() != null && respuestaVoidRecarga.getResultDescription().trim().length() == 0))
                        ? this.getString(R.string.generic_error)
                        : respuestaVoidRecarga.getResultDescription()
                );
                return;
            } else {
                // The loaded balance itself is not used here; both callbacks only lead to the
                // final dialog.
                BalanceAndCardsRepository.loadBalanceWithError(this, null,
                        (respuestaSaldo) -> {
                            onBalanceLoaded(respuestaSaldo);
                        },
                        (errorResId) -> {
                            onBalanceError(errorResId);
                        }
                );
                return;
            }
        } catch (Exception e) {
            showInfoDialog(true, this.getString(R.string.generic_error));
        }
    }

    private void onBalanceLoaded(RespuestaSaldo respuesta) {
        showInfoDialog(true, this.getString(R.string.process_ok));
    }

    /**
     * Shows the same success text as onBalanceLoaded, so the message depends only on the recharge
     * result code and not on whether the balance refresh worked.
     */
    private void onBalanceError(Integer errorResId) {
        showInfoDialog(true, this.getString(R.string.process_ok));
    }

    /**
     * The checks run in a fixed order, and each failure ends in a dialog that keeps the user on
     * screen: empty input first, then a non-positive amount, then whether a card is chosen. For
     * example, an input of "0" or "." gives typedAmount 0 and the number_valid message. With a
     * card chosen, AppHelper.isCardConfirmation decides between the plain debit dialog and the
     * password prompt.
     */
    private void onRechargeConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (amountInput.getText().toString().length() > 0) {
            if (typedAmount() > 0.0) {
                if (AppSettings.selectedCardId != -1L && !AppHelper.isCardConfirmation(this)) {
                    this.showDebitConfirmationDialog(Double.parseDouble(amountInput.getText().toString()));
                } else if (AppSettings.selectedCardId != -1L && AppHelper.isCardConfirmation(this)) {
                    // The prompt text is built from a string resource and the amount as a float,
                    // and showPasswordDialog later passes the dialog to
                    // DialogUtils.makeMessageClickable.
                    this.showPasswordDialog(
                            PermissionHtmlHelper.getHtmlString(
                                    this,
                                    R.string.debito_confirmar_pass_type,
                                    Float.parseFloat(amountInput.getText().toString())
                            )
                    );
                } else {
                    showInfoDialog(false, this.getString(R.string.select_card_info));
                }
            } else {
                showInfoDialog(false, this.getString(R.string.number_valid));
            }
        } else {
            showInfoDialog(false, this.getString(R.string.number_entry));
        }
    }

    /** The typed amount, or 0 when it is no number (a decimal separator alone). */
    private double typedAmount() {
        try {
            return Double.parseDouble(amountInput.getText().toString());
        } catch (NumberFormatException e) {
            return 0.0;
        }
    }

    /**
     * Always asks for a first confirmation. Amount and card are only checked after the user
     * accepts, in onRechargeConfirmed.
     */
    private void onRechargeButtonClick(View view) {
        new android.app.AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(R.string.info_title)
                .setMessage(R.string.debito_confirmar)
                .setPositiveButton(
                        R.string.accept,
                        (dialog, which) -> {
                            onRechargeConfirmed(dialog, which);
                        }
                )
                .setNegativeButton(R.string.cancel, (dialog, which) -> {
                    dialog.dismiss();
                })
                .show();
    }

    /**
     * Tapping anywhere in the amount row focuses the field and opens the keyboard.
     */
    private void onInputLayoutClick(View view) {
        amountInput.requestFocus();
        AppHelper.showKeyboard(this, amountInput);
    }

    /**
     * Stores the chosen card in the static AppSettings fields and marks only that card as clicked.
     * It then swaps in a new adapter over the same list, so the rows redraw with the new flags.
     * The first visible row is read before the swap and restored after it, so the list keeps its
     * scroll position. The row-click listener keeps the adapter it was created with, and that is
     * the adapter whose selectedPosition is updated here.
     */
    private void onCardSelected(CreditCardAdapter adapter, AdapterView<?> adapterView, View view, int position, long id) {

        // Save always the selected element
        AppSettings.selectedCardId = creditCards.get(position).getIdTarjeta();
        AppSettings.selectedCardName = creditCards.get(position).getNombreTarjeta();
        adapter.selectedPosition = position;

        // Choose the appropiate adapter for the listview
        for (int i = 0; i < creditCards.size(); i++) {
            creditCards.get(i).setClickado(false);
        }
        creditCards.get(position).setClickado(true);
        int scrollPosition = cardsListView.getFirstVisiblePosition();
        CreditCardAdapter selectedAdapter = new CreditCardAdapter(
                this,
                creditCards.size(),
                creditCards
        );
        selectedAdapter.deleteMode = false;
        cardsListView.setAdapter(selectedAdapter);
        cardsListView.setSelection(scrollPosition);
        adapter.notifyDataSetChanged();
        // Reveals the recharge area, which onCardsLoaded hides when there are two or more cards.
        this.findViewById(R.id.rechargeContainer).setVisibility(View.VISIBLE);
    }

    /**
     * Publishes the new list through AppSettings.selectedItems. When the list is empty it offers
     * to add a card; otherwise it wires up the list view. With exactly one card, that card is
     * selected automatically with the same steps as onCardSelected, so the recharge area shows at
     * once. With two or more cards the area stays hidden until the user taps one.
     */
    private void onCardsLoaded(List<TarjetaDeCredito> loadedCards) {
        creditCards = new ArrayList<>(loadedCards);
        AppSettings.selectedItems = creditCards;

        if (creditCards.size() > 0) {

            // Set margins
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rechargeButton.getLayoutParams();
            // Margins in dp converted to pixels: 8 left, 0 top, 9 right, 0 bottom.
            params.setMargins(
                    (int) AppHelper.dpToPx(8, this),
                    0,
                    (int) AppHelper.dpToPx(9, this),
                    (int) AppHelper.dpToPx(0, this)
            );
            rechargeButton.setLayoutParams(params);
            setRechargeButtonListener(); // Set click on the recharge button
            CreditCardAdapter adapter = new CreditCardAdapter(this, creditCards.size(), creditCards);
            adapter.deleteMode = false;
            CreditCardAdapter.setClickListener(
                    position -> {
                        // Does not need because is already control with a listener in listview
                    }
            );
            cardsListView.setAdapter(adapter);
            cardsListView.setOnItemClickListener(
                    (adapterView, view, position, id) -> {
                        onCardSelected(adapter, adapterView, view, position, id);
                    }
            );
            if (creditCards.size() == 1) {
                AppSettings.selectedCardId = creditCards.get(0).getIdTarjeta();
                AppSettings.selectedCardName = creditCards.get(0).getNombreTarjeta();
                adapter.selectedPosition = 0;
                for (int i = 0; i < creditCards.size(); i++) {
                    creditCards.get(i).setClickado(false);
                }
                creditCards.get(0).setClickado(true);
                int scrollPosition = cardsListView.getFirstVisiblePosition();
                CreditCardAdapter selectedAdapter = new CreditCardAdapter(
                        this,
                        creditCards.size(),
                        creditCards
                );
                selectedAdapter.deleteMode = false;
                cardsListView.setAdapter(selectedAdapter);
                cardsListView.setSelection(scrollPosition);
                adapter.notifyDataSetChanged();
                this.findViewById(R.id.rechargeContainer).setVisibility(View.VISIBLE);
            } else {
                // The area is hidden even if a card was picked before the reload; selectedCardId
                // itself is not cleared here.
                this.findViewById(R.id.rechargeContainer).setVisibility(View.GONE);
            }

        } else {
            showNoCardsDialog(this.getString(R.string.card_header_empty));
        }
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        titleText = findViewById(R.id.title);
        inputTitleText = findViewById(R.id.title_input);
        amountInput = findViewById(R.id.input);
        rechargeButton = findViewById(R.id.btnRecharge);
        cardsListView = findViewById(R.id.listView);
        cardsTitleText = findViewById(R.id.titlecardle);
        rechargeButtonText = findViewById(R.id.btnRechargeText);
        inputInfoText = findViewById(R.id.info_input);
        inputLayout = findViewById(R.id.input_layout);
        inputLayout.setOnClickListener(
                view -> {
                    onInputLayoutClick(view);
                }
        );
    }

    /**
     * goBack is true for the outcomes of a recharge attempt, which close the screen, and false for
     * input errors, which leave it open.
     */
    private void onInfoDialogAccept(boolean goBack, DialogInterface dialog, int which) {
        dialog.dismiss();
        if (goBack)
            this.onBackPressed();
    }

    /**
     * Opens the card sign-up screen for the saved account's locality. Without a saved account or a
     * locality id, the dialog just closes. When the user comes back, onResume reloads the list.
     */
    private void onAddCardAccept(DialogInterface dialog, int which) {
        dialog.dismiss();
        CuentaUsuario usuario = AppHelper.getSavedAccount(this);
        Long localidadId = (usuario == null) ? null : usuario.getLocalidadId();
        if (localidadId == null) {
            return;
        }
        startActivity(WebAltaTarjetaActivity.createIntent(this, localidadId));
    }

    /**
     * Reached from the debit dialog; AlertDialog buttons close their dialog on press before this
     * runs.
     */
    private void onDebitConfirmed(DialogInterface dialog, int which) {
        this.rechargeWallet();
    }

    /**
     * The typed text is trimmed before it is compared with the stored password. On a match the
     * recharge starts, and the checkbox sets how later recharges are confirmed: checked saves
     * FALSE, so later recharges show the plain debit dialog instead, while unchecked keeps asking
     * for the password. A mismatch shows an error, stays on screen and does not recharge.
     */
    private void onPasswordConfirmed(EditText passwordInput, CheckBox rememberCheck, DialogInterface dialog, int which) {
        if (passwordInput.getText().toString().trim().equals(AppHelper.getPassword(this))) {
            this.rechargeWallet();
            if (rememberCheck.isChecked()) {
                AppHelper.saveCardConfirmation(this, Boolean.FALSE);
            } else {
                AppHelper.saveCardConfirmation(this, Boolean.TRUE);
            }
        } else {
            this.showInfoDialog(false, this.getString(R.string.incorrect_password));
        }
    }

    /**
     * Runs on every onResume, so coming back from the card sign-up screen refreshes the list. A
     * password dialog left open from before is dismissed and forgotten, and any failure while
     * dismissing it is only logged.
     */
    private void loadCards() {
        // The shared progress dialog gets a new message and is handed to the repository call.
        progressDialog.setMessage(this.getString(R.string.card_loading));
        this.findViewById(R.id.listcredit).requestFocus();
        this.findViewById(R.id.listcredit).performClick();
        BalanceAndCardsRepository.loadCreditCards(
                this,
                progressDialog,
                (loadedCards) -> {
                    onCardsLoaded(loadedCards);
                }
        );
        try {
            if (this.passwordDialog != null) {
                if (this.passwordDialog.isShowing()) {
                    this.passwordDialog.dismiss();
                }

                this.passwordDialog = null;
            }
        } catch (Throwable e) {
            Logger.t("DialogInputPass").e(e, "Error al hacer dismiss del dialog de introducir pass");
        }

    }

    private void applyTypefaces() {
        this.titleText.setTypeface(Typefaces.getNormalTypeface());
        this.inputTitleText.setTypeface(Typefaces.getBolTypeface());
        this.amountInput.setTypeface(Typefaces.getNormalTypeface());
        this.cardsTitleText.setTypeface(Typefaces.getNormalTypeface());
        this.rechargeButtonText.setTypeface(Typefaces.getNormalTypeface());
        this.inputInfoText.setTypeface(Typefaces.getNormalTypeface());
    }

    /**
     * Not cancelable, so the user must press accept and the goBack choice always runs.
     */
    private void showInfoDialog(boolean goBack, String message) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(R.string.info_title);
        builder.setMessage(message);
        builder.setPositiveButton(
                R.string.accept,
                (dialog, which) -> {
                    onInfoDialogAccept(goBack, dialog, which);
                }
        );
        builder.show();
    }

    /**
     * Accept leads to adding a card; cancel only closes the dialog and leaves the screen with an
     * empty list.
     */
    private void showNoCardsDialog(String message) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(R.string.info_title);
        builder.setMessage(message);
        builder.setPositiveButton(
                R.string.accept,
                (dialog, which) -> {
                    onAddCardAccept(dialog, which);
                }
        );
        builder.setNegativeButton(
                R.string.cancel,
                (dialog, which) -> {
                    dialog.dismiss();
                }
        );
        builder.show();
    }

    /**
     * The amount is appended as a Double, so an input of "5" reads as 5.0 between the two text
     * pieces. Unlike the info dialogs, this one can be dismissed with back or by tapping outside.
     */
    private void showDebitConfirmationDialog(Double amount) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.debit_title);
        builder.setMessage(this.getString(R.string.debit_to_do) + amount + this.getString(R.string.debit_question));
        builder.setPositiveButton(
                R.string.accept,
                (dialog, which) -> {
                    onDebitConfirmed(dialog, which);
                }
        );
        builder.setNegativeButton(
                R.string.cancel,
                (dialog, which) -> {
                    dialog.dismiss();
                }
        );
        builder.setCancelable(true);
        builder.create().show();
    }

    /**
     * Builds the layout in code. The password field sits between two spacers with weights 0.5, 5.5
     * and 0.5, so it takes 5.5 of the row's 6.5 weight parts. The remember checkbox goes below it,
     * 20 dp tall with a 20 dp left margin. The dialog is stored in passwordDialog so loadCards can
     * close it later.
     */
    private void showPasswordDialog(CharSequence message) {
        // Text input of password type
        int passwordInputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        final EditText passwordInput = new EditText(this);
        passwordInput.setTypeface(Typefaces.getNormalTypeface());
        passwordInput.setInputType(passwordInputType);
        LinearLayout.LayoutParams inputParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 5.5F);
        passwordInput.setLayoutParams(inputParams);
        LinearLayout verticalLayout = new LinearLayout(this);
        verticalLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout horizontalLayout = new LinearLayout(this);
        horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
        final CheckBox rememberCheck = new CheckBox(this);
        rememberCheck.setChecked(false);
        rememberCheck.setText(R.string.remember_data_check);
        rememberCheck.setTypeface(Typefaces.getNormalTypeface());
        View leftSpacer = new View(this);
        leftSpacer.setLayoutParams(new LinearLayout.LayoutParams(0, 2, 0.5F));
        View rightSpacer = new View(this);
        rightSpacer.setLayoutParams(new LinearLayout.LayoutParams(0, 2, 0.5F));
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.info_title);
        builder.setMessage(message);
        builder.setPositiveButton(
                R.string.accept,
                (dialog, which) -> {
                    onPasswordConfirmed(passwordInput, rememberCheck, dialog, which);
                }
        );
        builder.setNegativeButton(
                R.string.cancel,
                (dialog, which) -> {
                    dialog.dismiss();
                }
        );
        builder.setCancelable(true);
        horizontalLayout.addView(leftSpacer);
        horizontalLayout.addView(passwordInput);
        horizontalLayout.addView(rightSpacer);
        verticalLayout.addView(horizontalLayout);
        LinearLayout.LayoutParams checkParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) AppHelper.dpToPx(20, this));
        checkParams.leftMargin = (int) AppHelper.dpToPx(20, this);
        verticalLayout.addView(rememberCheck, checkParams);
        builder.setView(verticalLayout);
        this.passwordDialog = builder.create();
        this.passwordDialog.show();
        // Runs after show(), once the dialog's message view exists.
        DialogUtils.makeMessageClickable(this.passwordDialog);
    }

    /**
     * The loading dialog is shown before the views are set up, and it is the same dialog later
     * handed to the card load in onResume. selectedCardId is reset so that no card from an earlier
     * visit counts as chosen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.activity_rchrg);
        progressDialog = new LoadingDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(this.getString(R.string.card_charging));
        progressDialog.show();

        this.initViews();
        this.applyTypefaces();
        this.setRechargeButtonListener();

        AppSettings.selectedCardId = -1L;
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.loadCards();
    }
}
