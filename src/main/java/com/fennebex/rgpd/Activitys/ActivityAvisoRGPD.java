/*
 * Shows a notice listing the legal documents passed in the intent and sends the user's acceptance
 * of their versions to a server. onCreate sets the layout, which through ActivityPadre also styles
 * the toolbar, and then loads the document list, binds views, wires listeners, applies the
 * appearance and fills in texts. Later steps rely on the list and views set by earlier ones. If
 * any document is required, a checkbox must be ticked before the request is sent. Outcomes and
 * back presses are reported through static listeners on RgpdManager, and a link opens the document
 * reading screen.
 */
package com.fennebex.rgpd.Activitys;

import resourceids.LayoutResIds;
import resourceids.RgpdManager;
import resourceids.RgpdStrings;
import resourceids.RgpdViewIds;

import com.fennebex.rgpd.Objetos.TextoLegal;
import network.ApiServices;
import network.ResponseCallback;
import network.ResultStatus;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Response;

public class ActivityAvisoRGPD extends ActivityPadre {

    private ImageView logoImage;
    private Button acceptButton;
    private View divider;
    private LinearLayout contentLayout;
    private LinearLayout requiredContainer;
    private TextView selectedTextsView;
    private TextView descriptionView;
    private TextView introView;
    private TextView linkTextView;
    private TextView noRequiredView;
    private CheckBox acceptCheckBox;

    private void setupListeners() {
        // Scans the documents for any required one; only then does the checkbox gate the request,
        // otherwise tapping sends at once.
        acceptButton.setOnClickListener(v -> {
            boolean hasRequired = false;
            for (TextoLegal doc : documents) {
                if (doc.isRequired()) {
                    hasRequired = true;
                    break;
                }
            }
            if (hasRequired) {
                if (acceptCheckBox.isChecked()) {
                    sendAcceptancesRequest();
                } else {
                    // The warning dialog only closes itself; nothing is sent until the user ticks
                    // the box and taps again.
                    new AlertDialog.Builder(this).setTitle(RgpdStrings.uncheckedDialogTitle).setMessage(RgpdStrings.uncheckedDialogMessage)
                            .setPositiveButton(getString(RgpdStrings.dialogOk), (dialog, which) -> dialog.dismiss()).show();
                }
            } else {
                sendAcceptancesRequest();
            }
        });

        // Forwards the language, app id, app name, list customization and pci to the reading
        // screen, with tipo_pantalla 0 so that ActivityPadre styles its toolbar from the list
        // customization.
        linkTextView.setOnClickListener(v -> {
            Intent intent = new Intent(this, LeerTextosActivityRGPD.class);
            intent.putExtra("idioma", getIntent().getStringExtra("idioma"));
            intent.putExtra("id_app", getIntent().getLongExtra("id_app", -1));
            intent.putExtra("nombre_app", getIntent().getStringExtra("nombre_app"));
            intent.putExtra("customizacion_lista", getIntent().getSerializableExtra("customizacion_lista"));
            intent.putExtra("tipo_pantalla", 0);
            intent.putExtra("pci", getIntent().getBooleanExtra("pci", false));
            startActivity(intent);
        });
    }

    /**
     * Reads every value from appearance, which ActivityPadre loads only when the intent's
     * tipo_pantalla is 1, so this screen must be started with that value and a "customizacion"
     * extra.
     */
    private void applyStyles() {

        ((LinearLayout) findViewById(RgpdViewIds.header)).setGravity(appearance.getHeaderGravity());
        findViewById(RgpdViewIds.header).setPadding(0,
                (int) getResources().getDimension(appearance.getHeaderPaddingTop()), 0, 0);

        logoImage.setImageResource(appearance.getLogo());
        logoImage.getLayoutParams().width = (int) getResources().getDimension(appearance.getLogoWidth());

        logoImage.setImageResource(appearance.getLogo());
        divider.getLayoutParams().height = (int) getResources().getDimension(appearance.getDividerHeight());

        acceptButton.setBackgroundResource(appearance.getButtonBackground());
        acceptButton.setTextColor(getResources().getColor(appearance.getButtonTextColor()));
        acceptButton.setTypeface(ResourcesCompat.getFont(this, appearance.getButtonFont()));
        // getDimension already returns pixels, so the size is set in pixel units to avoid scaling
        // it a second time.
        acceptButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(appearance.getButtonTextSize()));

        LinearLayout.LayoutParams buttonParams = (LinearLayout.LayoutParams) acceptButton.getLayoutParams();
        // The same margin dimension, truncated to whole pixels, goes on all four sides; the
        // content padding below follows the same pattern.
        buttonParams.setMargins((int) getResources().getDimension(appearance.getButtonMargin()),
                (int) getResources().getDimension(appearance.getButtonMargin()),
                (int) getResources().getDimension(appearance.getButtonMargin()),
                (int) getResources().getDimension(appearance.getButtonMargin()));

        contentLayout.setPadding((int) getResources().getDimension(appearance.getContentPadding()),
                (int) getResources().getDimension(appearance.getContentPadding()),
                (int) getResources().getDimension(appearance.getContentPadding()),
                (int) getResources().getDimension(appearance.getContentPadding()));
    }

    private void sendAcceptancesRequest() {
        // Builds form fields indexed from 0, two per document. Two documents give
        // documentos[0][tipo_documento_id], documentos[0][version],
        // documentos[1][tipo_documento_id] and documentos[1][version]. An empty list sends an
        // empty map.
        HashMap doc = new HashMap<>();
        for (int i = 0; i < documents.size(); i++) {
            doc.put("documentos["+i+"][tipo_documento_id]", String.valueOf(documents.get(i).getTipoDocumentoId()));
            doc.put("documentos["+i+"][version]", documents.get(i).getVersion());
        }
        // The pci extra picks the service variant; the user code and the app id, which is -1 when
        // absent, come from the launching intent.
        ApiServices.createPostService(getIntent().getBooleanExtra("pci", false))
                .aceptarVersiones(getIntent().getStringExtra("codigo_usuario"),
                        getIntent().getLongExtra("id_app", -1),
                        doc).enqueue(new ResponseCallback() {
            @Override
            public void onResult(
                    ResultStatus status,
                    Call call,
                    Response response,
                    Throwable error,
                    String message
            ) {
                // OK notifies emptyListener, and FAIL notifies errorListener with the error's
                // message or an empty string; other statuses notify nobody. Every case then
                // finishes the activity.
                switch (status) {
                    case OK:
                        if (RgpdManager.emptyListener != null) {
                            RgpdManager.emptyListener.onAccepted();
                        }
                        break;

                    case FAIL:
                        if (RgpdManager.errorListener != null)
                            RgpdManager.errorListener.onError(
                                    error != null && error.getMessage() != null
                                            ? error.getMessage()
                                            : ""
                            );
                        break;

                    default:
                        break;
                }
                finish();
            }
        });
        // The activity finishes right after queuing the request, without waiting, so the result
        // reaches callers only through the RgpdManager listeners.
        finish();
    }

    private void loadDocuments() {
        // The launching intent must carry "lista_textos" as an ArrayList of TextoLegal; later
        // steps call documents.size() and iterate over it without a null check.
        documents = (ArrayList<TextoLegal>) this.getIntent().getSerializableExtra("lista_textos");
    }

    /**
     * Joins document names, each with a leading space, where <and> stands for the conjunction
     * string. Names A, B and C give " A , B <and> C", two names give " A <and> B", one gives " A"
     * and none gives an empty string. needsSplitTerms becomes true when any document is required.
     */
    private void bindTexts() {
        StringBuilder nombresDocumentos = new StringBuilder();
        boolean needsSplitTerms = false;
        if (documents.size() > 1) {
            for (int i = 0; i < documents.size(); i++) {
                if (documents.get(i).isRequired()) {
                    needsSplitTerms = true;
                }
                if (i != 0 && i == documents.size() - 1) {
                    nombresDocumentos.append(" ");
                    nombresDocumentos.append(getString(RgpdStrings.conjunctionAnd));
                } else if (i != 0) {
                    nombresDocumentos.append(" ");
                    nombresDocumentos.append(",");
                }
                nombresDocumentos.append(" ");
                nombresDocumentos.append(documents.get(i).getNombre());
            }
        } else if (documents.size() == 1) {
            nombresDocumentos.append(" ");
            nombresDocumentos.append(documents.get(0).getNombre());
            needsSplitTerms = documents.get(0).isRequired();
        }
        selectedTextsView.setText(nombresDocumentos.toString());

        StringBuilder descriptionText = new StringBuilder();
        descriptionText.append(getString(RgpdStrings.descriptionStart));
        // The plural pieces are added only when there is more than one document; a single-document
        // or empty list adds nothing here.
        descriptionText.append((documents.size() > 1)? getString(RgpdStrings.descriptionPlural) : "");
        descriptionText.append(nombresDocumentos.toString());
        descriptionText.append(" ");
        descriptionText.append(getString(RgpdStrings.descriptionMiddle));
        descriptionText.append((documents.size() > 1)? getString(RgpdStrings.descriptionPluralSuffix) : "");
        descriptionText.append(" ");
        descriptionText.append(getString(RgpdStrings.descriptionEnd));
        descriptionView.setText(descriptionText);

        // Setting the text back as a plain String drops any styling spans the layout text carried.
        introView.setText(introView.getText().toString());

        StringBuilder acceptanceText = new StringBuilder();
        // The names are appended to the link's own layout text, and the whole result is then
        // underlined.
        acceptanceText.append(linkTextView.getText().toString());
        acceptanceText.append(nombresDocumentos);
        linkTextView.setText(acceptanceText);

        SpannableString link = new SpannableString(linkTextView.getText().toString());
        link.setSpan(new UnderlineSpan(), 0, link.length(), 0);
        linkTextView.setText(link);

        // With a required document, the checkbox container shows and the no-required notice hides;
        // otherwise the reverse.
        requiredContainer.setVisibility((needsSplitTerms)? View.VISIBLE : View.GONE);
        noRequiredView.setVisibility((needsSplitTerms)? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ActivityPadre's setContentView override runs its toolbar setup and loads appearance
        // here, before applyStyles needs it.
        setContentView(LayoutResIds.avisoLayoutId);
        loadDocuments();
        bindViews();
        setupListeners();
        applyStyles();
        bindTexts();
    }

    /**
     * Set once in loadDocuments and read by the listeners, the request builder and bindTexts.
     */
    ArrayList<TextoLegal> documents;

    private void bindViews() {
        logoImage = findViewById(RgpdViewIds.logo);
        acceptButton = findViewById(RgpdViewIds.acceptButton);
        divider = findViewById(RgpdViewIds.divider);
        contentLayout = findViewById(RgpdViewIds.content);
        selectedTextsView = findViewById(RgpdViewIds.documents);
        descriptionView = findViewById(RgpdViewIds.description);
        introView = findViewById(RgpdViewIds.intro);
        linkTextView = findViewById(RgpdViewIds.link);
        requiredContainer = findViewById(RgpdViewIds.acceptance);
        noRequiredView = findViewById(RgpdViewIds.noRequired);
        acceptCheckBox = findViewById(RgpdViewIds.checkBox);
    }

    //Evento para el control de backKey
    @Override
    public void onBackPressed() {
        // The listener is notified after the default back handling has run.
        super.onBackPressed();
        // Llama al listener existente de como se cierra la app por el backKey
        if(RgpdManager.backListener != null) {
            RgpdManager.backListener.onBack("OnBackPressed");
        }
    }
}
