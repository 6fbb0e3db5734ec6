/*
 * Covers the saved-card screens: listing cards, renaming and deleting them from their detail or
 * from the list, and adding one through the server's HTML card form. The add test plays the
 * browser by hand: it takes the form the WebView was given, posts it over HTTP to the form's
 * action, and feeds the resulting page back through the WebViewClient and the app's JavaScript
 * bridge. Every step is checked against the stub's card list for user 1 as well as on screen.
 */
package com.fennebex.oracarapp.money;

import android.content.DialogInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fennebex.oracarapp.AppRunner;
import com.fennebex.oracarapp.R;
import com.fennebex.oracarapp.TestHost;
import com.fennebex.oracarapp.activitys.AltaTarjetaActivity;
import com.fennebex.oracarapp.activitys.MetodosPagoActivity;
import com.fennebex.oracarapp.activitys.WebAltaTarjetaActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.server.Model;
import stubs.server.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppRunner.class)
public class CardsTest {
    private State server;

    @Before
    public void start() {
        server = TestHost.start().state();
    }

    /**
     * Builds row i's view straight from the adapter and reads its card-name label, so the list
     * never has to be laid out.
     */
    private static String name(ListView list, int i) {
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.ntarjeta_text)).getText().toString();
    }

    /** The saved cards; one renamed and one deleted from their detail; another deleted from the list. */
    @Test
    public void renameAndDeleteCards() {
        ActivityController<MetodosPagoActivity> screen = Money.fromMenu(R.id.menu_metodos_pago, MetodosPagoActivity.class);
        MetodosPagoActivity methods = screen.get();
        ListView list = methods.findViewById(R.id.cardList);
        TestHost.rows(list, 3);

        TestHost.tapRow(list, 1);
        AltaTarjetaActivity detail = TestHost.next(methods, 0, AltaTarjetaActivity.class).get();
        // Row 1 holds the card whose alias is "Tarjeta empresa"; the same index is read back from
        // the server after the rename.
        assertEquals("Tarjeta empresa", ((EditText) detail.findViewById(R.id.textoAlias)).getText().toString());
        ((EditText) detail.findViewById(R.id.textoAlias)).setText("Oficina");
        detail.findViewById(R.id.layoutAlias).performClick();   // the button labelled "save"
        AltaTarjetaActivity renamed = detail;
        TestHost.until(renamed::isFinishing);
        assertEquals("Oficina", server.tarjetas(1).get(1).nombre_tarjeta);
        screen.pause().resume();
        // The new alias is only expected in the list after the pause and resume.
        TestHost.until(() -> "Oficina".equals(name(list, 1)));

        TestHost.tapRow(list, 2);
        detail = TestHost.next(methods, 0, AltaTarjetaActivity.class).get();
        detail.findViewById(R.id.layoutGuardar).performClick();   // the button labelled "delete"
        assertEquals(detail.getString(R.string.wanna_delete_card), TestHost.message());
        TestHost.answer(null, DialogInterface.BUTTON_POSITIVE);
        assertEquals(detail.getString(R.string.card_deleted), TestHost.message());
        TestHost.answer(null, DialogInterface.BUTTON_POSITIVE);
        TestHost.until(detail::isFinishing);
        // Three cards minus the one deleted from its detail leaves two.
        assertEquals(2, server.tarjetas(1).size());

        screen.pause().resume();
        TestHost.rows(list, 2);
        // Deleting row 0 from the list removes the first card. The renamed card moves from index 1
        // to 0, and one row is left.
        list.getAdapter().getView(0, null, list).findViewById(R.id.btn_delete_card).performClick();
        TestHost.answer(null, DialogInterface.BUTTON_POSITIVE);
        assertEquals(methods.getString(R.string.msg_tarjeta_borrada_ok), TestHost.message());
        assertEquals("Oficina", server.tarjetas(1).get(0).nombre_tarjeta);
        TestHost.rows(list, 1);
    }

    /** What a browser does with the form: posts it to its action and follows the redirect; returns {url, html}. */
    private static String[] post(String form, String numero) throws Exception {
        Matcher action = Pattern.compile("action=\"([^\"]+)\"").matcher(form);
        Matcher token = Pattern.compile("name=\"token\" value=\"([^\"]+)\"").matcher(form);
        // group(1) may only be read after a successful find. The finds run inside this assertTrue,
        // so it can't be dropped.
        assertTrue(action.find() && token.find());
        // Expiry, CVV and alias are fixed and only the card number varies; the alias is the one
        // value URL-encoded.
        String body = "token=" + token.group(1) + "&numero=" + numero + "&mes=12&anio=30&cvv=123&alias="
                + URLEncoder.encode("Nueva", "UTF-8");
        HttpURLConnection c = (HttpURLConnection) new URL(action.group(1)).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // Reading the body makes HttpURLConnection follow the redirect, which it does by default
        // within one protocol. getURL() then returns the final page's address, not the action.
        String html = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return new String[]{c.getURL().toString(), html};
    }

    /** The page loaded in the WebView, as its onPageFinished script hands it to the app (Robolectric runs no script). */
    private static void load(WebView web, String[] page) throws Exception {
        // onPageFinished gets the page's final URL, as the WebView would pass it after a load.
        shadowOf(web).getWebViewClient().onPageFinished(web, page[0]);
        Object bridge = shadowOf(web).getJavascriptInterface("HtmlViewer");
        Method showHtml = bridge.getClass().getMethod("showHTML", String.class);
        // getMethod finds only public methods, but the bridge's class may itself not be public;
        // setAccessible lets invoke reach showHTML either way.
        showHtml.setAccessible(true);
        showHtml.invoke(bridge, page[1]);
    }

    /** The server's card form; a number the gateway refuses keeps the screen; a good one closes it and the card is listed. */
    @Test
    public void addACardThroughTheWebForm() throws Exception {
        ActivityController<MetodosPagoActivity> screen = Money.fromMenu(R.id.menu_metodos_pago, MetodosPagoActivity.class);
        WebAltaTarjetaActivity add = TestHost.next(screen.get(), R.id.addCardButton, WebAltaTarjetaActivity.class).get();
        assertEquals(add.getString(R.string.aviso_texto_sin_importe), TestHost.message());
        TestHost.answer(null, DialogInterface.BUTTON_POSITIVE);   // "continue": the form is loaded
        WebView web = add.findViewById(R.id.webView);
        // The form is the HTML the app loads with loadDataWithBaseURL, and its data is what gets
        // posted below.
        TestHost.until(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        String form = shadowOf(web).getLastLoadDataWithBaseURL().data;

        // Both posts reuse the same form and token. The first number is refused and the screen
        // stays open; the second is accepted and closes it.
        load(web, post(form, "4111111111111112"));
        assertFalse(add.isFinishing());
        load(web, post(form, "4111111111111111"));
        assertTrue(add.isFinishing());
        List<Model.Tarjeta> cards = server.tarjetas(1);
        // The seed's three cards plus the new one, appended last at index 3 with the posted alias.
        assertEquals(4, cards.size());
        assertEquals("Nueva", cards.get(3).nombre_tarjeta);

        screen.pause().resume();
        ListView list = screen.get().findViewById(R.id.cardList);
        TestHost.rows(list, 4);
        assertEquals("Nueva", name(list, 3));
    }
}
