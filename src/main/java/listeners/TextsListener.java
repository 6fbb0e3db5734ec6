/*
 * Single-method callback that delivers the outcome flag and the TextoLegal list together in one
 * call, so neither arrives without the other.
 */
package listeners;

import com.fennebex.rgpd.Objetos.TextoLegal;

import java.util.ArrayList;

/**
 * Receives the legal texts fetched by RgpdManager.fetchAllTerms. ok is true only with a non-empty
 * list; otherwise the list is empty.
 */
public interface TextsListener {
    void onTexts(boolean ok, ArrayList<TextoLegal> texts);
}
