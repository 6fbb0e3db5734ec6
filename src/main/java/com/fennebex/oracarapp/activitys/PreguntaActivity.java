/*
 * Shows one FAQ entry in a plain screen with a toolbar and no title. The caller must set the
 * static currentQuestion before starting this activity, because bindQuestion reads it in onCreate
 * with no null check. Views are looked up first, then given fonts, then filled with the question
 * and answer text.
 */
package com.fennebex.oracarapp.activitys;

import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.fennebex.oracarapp.R;
import com.fennebex.oracarapp.objetos.PreguntaFrecuente;
import com.fennebex.oracarapp.util.AppHelper;
import com.fennebex.oracarapp.util.Typefaces;

/**
 * Displays a single frequently asked question and its answer.
 * The {@link PreguntaFrecuente} is passed via a static field.
 */
public class PreguntaActivity extends AppCompatActivity {

    /** Static holder to pass the question without Intent extras. */
    public static PreguntaFrecuente currentQuestion;

    Toolbar    toolbar;
    TextView   titleText;
    TextView   questionText;
    TextView   answerText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.faq);
        AppHelper.setupScreen(this);

        initViews();
        applyTypeface();
        bindQuestion();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        // Clears the toolbar title before it becomes the action bar, so only the layout's own
        // title text is shown.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        titleText    = findViewById(R.id.carsText);
        questionText = findViewById(R.id.pregunta);
        answerText   = findViewById(R.id.textContent);
    }

    private void applyTypeface() {
        titleText.setTypeface(Typefaces.getNormalTypeface());
        questionText.setTypeface(Typefaces.getNormalTypeface());
        answerText.setTypeface(Typefaces.getNormalTypeface());
    }

    private void bindQuestion() {
        // Reads the shared static field at creation time, so if the field is changed later this
        // screen keeps the question it showed first.
        questionText.setText(currentQuestion.getPregunta());
        answerText.setText(currentQuestion.getRespuesta());
    }
}
