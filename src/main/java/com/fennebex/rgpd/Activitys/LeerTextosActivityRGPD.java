/*
 * Loads every legal text for the app in one request once the list is set up, then turns the reply
 * into paired header and content rows for AdapterTextos. The request's parameters come from the
 * starting intent. A failed or empty reply shows a blocking dialog whose button closes the screen.
 * Replies that arrive while the screen is finishing are dropped.
 */
package com.fennebex.rgpd.Activitys;

import resourceids.RgpdStrings;

import network.ApiServices;
import network.ResponseCallback;
import network.ResultStatus;

import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fennebex.rgpd.Adapters.AdapterTextos;
import com.fennebex.rgpd.Objetos.CustomizacionLeerTextos;
import com.fennebex.rgpd.Objetos.TextoLegal;
import com.fennebex.rgpd.R;
import com.fennebex.rgpd.StickyHeaders.exposed.StickyHeader;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Reader of all the legal texts of the application, started with "tipo_pantalla" 0, so
 * ActivityPadre styles the toolbar from "customizacion_lista". Each text is listed as a header row
 * with its name, followed by its content row, which a tap on the header opens or closes.
 */
public class LeerTextosActivityRGPD extends ActivityPadre {

    private AdapterTextos adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rgpd_activity_leer_textos);

        // Without a list customization from ActivityPadre, a default CustomizacionLeerTextos is
        // used.
        adapter = new AdapterTextos(listCustomization != null ? listCustomization : new CustomizacionLeerTextos());
        RecyclerView recyclerView = findViewById(R.id.rgpd_lista);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        loadTexts();
    }

    private void loadTexts() {
        // Missing extras give pci false, id_app -1 and idioma null, all passed on as they are.
        ApiServices.createGetService(getIntent().getBooleanExtra("pci", false))
                .getTodosLosTextosLegales(getIntent().getLongExtra("id_app", -1), getIntent().getStringExtra("idioma"))
                .enqueue(new ResponseCallback() {
                    @Override
                    public void onResult(ResultStatus status, Call call, Response response, Throwable error, String message) {
                        if (isFinishing()) return;
                        if (status == ResultStatus.OK && response.body() != null) {
                            // The raw reply body is cast to a list of TextoLegal, matching the
                            // return type of getTodosLosTextosLegales.
                            adapter.setData(LeerTextosActivityRGPD.this, toRows((List<TextoLegal>) response.body()));
                        } else {
                            // Status OK with no body shows serverError; any other status shows
                            // requestError.
                            showError(status == ResultStatus.OK ? RgpdStrings.serverError : RgpdStrings.requestError);
                        }
                    }
                });
    }

    /**
     * Each text gives a header row and, right after it, its content row (closed).
     */
    private static List<TextoLegal> toRows(List<TextoLegal> texts) {
        // Texts [A, B] give [Header(A), A, Header(B), B]; an empty list gives no rows.
        List<TextoLegal> rows = new ArrayList<>();
        for (TextoLegal text : texts) {
            rows.add(new Header(text));
            rows.add(text);
        }
        return rows;
    }

    private void showError(int message) {
        // The dialog is not cancelable, so its button is the only way out, and the button closes
        // the screen.
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(getString(RgpdStrings.dialogOk), (dialog, which) -> finish())
                .show();
    }

    /**
     * Header row of a text: the same document, marked as a StickyHeader for AdapterTextos.
     */
    static final class Header extends TextoLegal implements StickyHeader {
        Header(TextoLegal text) {
            // The header copies the text's five values when the rows are built.
            super(text.getTexto(), text.getTextoHtml(), text.getVersion(), text.getTipoDocumentoId(), text.getNombre());
        }
    }
}
