/*
 * Shows the one message whose language matches the user's saved language, taken from a list passed
 * in the launching intent under "mensajes". The screen closes itself when the list, the language
 * or a matching non-blank text is missing. Tapping the message container reports the message as
 * accepted through UserSessionRepository and then closes the screen.
 */
package com.fennebex.oracarapp.activitys;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennebex.oracarapp.R;
import com.fennebex.oracarapp.objetos.Mensaje;
import com.fennebex.oracarapp.repository.UserSessionRepository;
import com.fennebex.oracarapp.util.LocaleUtils;

import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

import java8.util.stream.StreamSupport;

public class MensajeActivity extends AppCompatActivity {

    private ViewGroup messageContainer;
    private TextView messageView;

    private String messageText;
    private Mensaje message;

    private void loadMessage() {
        String idioma = LocaleUtils.getSavedLanguage(this);

        List<Mensaje> mensajes;

        try {
            // If the extra cannot be read as an ArrayList, the failure is logged and the screen
            // closes.
            mensajes = (ArrayList<Mensaje>) getIntent().getSerializableExtra("mensajes");
        } catch (Exception e) {
            Logger.e(e, "Error al obtener mensajes en MensajeActivity");
            finish();
            return;
        }

        // A missing or empty list, or a blank saved language, closes the screen without showing
        // anything.
        if (mensajes == null || mensajes.isEmpty() || idioma == null || idioma.trim().length() == 0) {
            finish();
            return;
        }

        // Languages are compared exactly with equals; the first match is kept and no match
        // finishes the activity.
        StreamSupport.stream(mensajes)
            .filter(m -> idioma.equals(m.getIdioma()))
            .findFirst()
            .ifPresentOrElse(this::setMessage, this::finish);
    }

    private void bindViews() {
        messageView = findViewById(R.id.mensaje_texto);
        messageContainer = findViewById(R.id.mensaje_container);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_message);

        initialize();
    }

    private void initialize() {
        // finish only schedules closing, so the rest of initialize still runs, and messageText may
        // then be null or blank.
        loadMessage();

        bindViews();
        setupListeners();
        showText(messageText);
    }

    private void setupListeners() {
        messageContainer.setOnClickListener(this::markAsReadAndClose);
    }

    private void markAsReadAndClose(View v) {
        // message is set only by setMessage, and only for a non-blank text.
        UserSessionRepository.markMessageAccepted(message.getIdMensaje());
        finish();
    }

    private void setMessage(Mensaje m) {
        String text = m.getTexto();
        messageText = text;
        // A blank text closes the screen without storing message, while messageText keeps the
        // blank value for showText.
        if (text == null || text.trim().length() == 0) {
            finish();
            return;
        }
        message = m;
    }

    private void showText(String text) {
        messageView.setText(text);
    }
}
