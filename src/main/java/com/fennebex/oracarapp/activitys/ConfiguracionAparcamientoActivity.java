/*
 * Lets the user pick a parking duration and price for a zone from tariffs fetched from the server,
 * then passes that choice on. On each resume, the views are bound and coloured with the zone
 * colour, the tariff request is sent and the clicks are wired. onImportesLoaded fills the static
 * list zonasImportes, enables the preset option buttons whose times appear in it, and rebuilds a
 * discrete seek bar over its indices. The seek bar, the minus and plus buttons and the four option
 * buttons all steer selectedIndex, and updateSelectedDisplay shows the tariff at that index.
 * Confirming stores the index and end date in AppSettings, then either returns them to the caller
 * or opens the card screen.
 */
package com.fennebex.oracarapp.activitys;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.fennebex.oracarapp.R;
import com.fennebex.oracarapp.discreteSeekBar.DiscreteSeekBar;
import com.fennebex.oracarapp.objetos.Respuesta;
import com.fennebex.oracarapp.util.Typefaces;
import com.fennebex.oracarapp.util.AppHelper;
import com.fennebex.oracarapp.util.LoadingDialog;
import com.fennebex.utilidadesandroidwear.objetos.Localidad;
import com.fennebex.utilidadesandroidwear.objetos.Vehiculo;
import com.fennebex.utilidadesandroidwear.objetos.Zona;
import com.fennebex.utilidadesandroidwear.objetos.ZonasImporte;

import config.AppSettings;
import api.ApiCallback;
import api.ApiClient;
import kotlin.text.StringsKt;
import datetime.DateTimeInfo;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class ConfiguracionAparcamientoActivity extends AppCompatActivity {

    /**
     * Shown in the error dialog when a successful response carries a null list; onResume resets it
     * to an empty string, and a blank value is replaced by the default error text.
     */
    public static String lastErrorMessage;
    public static boolean importesLoaded;
    /**
     * Tariffs of the current load, in the order getResultValues returns them; seek bar progress,
     * selectedIndex and DiscreteSeekBar.items all index this same static list, which
     * ProgressLabelFormatter also reads.
     */
    public static ArrayList<ZonasImporte> zonasImportes;
    public static ArrayList cachedZonasImportes;

    Toolbar toolbar;
    TextView titleText, timeText, priceText, detailText, endTimeText, minutesText, hoursText;
    TextView option1Button, option2Button, option3Button, option4Button;
    DiscreteSeekBar seekBar;
    ImageView increaseButton, decreaseButton;
    LinearLayout confirmButton;
    View indicator1, indicator2, indicator3;
    LinearLayout leftControls, rightControls;
    TextView priceLabel, priceValueText;
    LinearLayout seekBarContainer;
    private Zona zona;
    private String polygonId;
    boolean option1Available = false;
    boolean option2Available = false;
    boolean option3Available = false;
    boolean option4Available = false;
    /**
     * Index into zonasImportes of the tariff on show; each load resets it to 0, and the minus and
     * plus buttons clamp it to 0..size-1.
     */
    int selectedIndex = 0;

    /**
     * True means selectOption acts normally. updateOptionButton sets it false just before moving
     * the seek bar, so if that move makes ProgressLabelFormatter call selectOption(-1), the call
     * only flips the flag back to true and returns, and the option just chosen keeps its
     * highlight.
     */
    boolean ignoreProgressChange = true;

    // Accesos usados por ProgressLabelFormatter
    static String formatImporteLabel(ConfiguracionAparcamientoActivity activity, ZonasImporte item) {
        return activity.formatDuration(item);
    }

    /**
     * Lets ProgressLabelFormatter redraw the time, price and end-date texts after it changes
     * selectedIndex.
     */
    static void refreshSelection(ConfiguracionAparcamientoActivity activity) {
        activity.updateSelectedDisplay();
    }

    /**
     * Lets ProgressLabelFormatter pass -1, which clears every option highlight and shows all three
     * indicators.
     */
    static void selectOptionByNumber(ConfiguracionAparcamientoActivity activity, int option) {
        activity.selectOption(option);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Only the layout is set here; views are found, styled, loaded and wired in onResume, so
        // the whole screen is rebuilt each time it comes back to the front.
        setContentView(R.layout.screen_asignar_tiempo);
    }

    /**
     * Must run before applyTypefaces, loadZonasImportes and bindClickListeners, which all use
     * these fields.
     */
    private void bindViews() {
        seekBarContainer = findViewById(R.id.seekBarContainer);
        toolbar = findViewById(R.id.toolbar);
        // Cleared before the toolbar becomes the action bar, so it shows no title text of its own.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        titleText = findViewById(R.id.titleText);
        timeText = findViewById(R.id.timeText);
        priceText = findViewById(R.id.priceText);
        detailText = findViewById(R.id.detailText);
        endTimeText = findViewById(R.id.endTimeText);
        minutesText = findViewById(R.id.minutesText);
        hoursText = findViewById(R.id.hoursText);
        option1Button = findViewById(R.id.option1Button);
        option2Button = findViewById(R.id.option2Button);
        option3Button = findViewById(R.id.option3Button);
        option4Button = findViewById(R.id.option4Button);
        increaseButton = findViewById(R.id.increaseButton);
        decreaseButton = findViewById(R.id.decreaseButton);
        confirmButton = findViewById(R.id.confirmButton);
        priceLabel = findViewById(R.id.priceLabel);
        priceValueText = findViewById(R.id.priceValueText);
        indicator1 = findViewById(R.id.indicator1);
        indicator2 = findViewById(R.id.indicator2);
        indicator3 = findViewById(R.id.indicator3);
        leftControls = findViewById(R.id.leftControls);
        rightControls = findViewById(R.id.rightControls);
    }

    private void loadZonasImportes() {
        // The zone and vehicle extras must be present: the zone colour is parsed at once and the
        // vehicle id is read for the request. Color.parseColor throws IllegalArgumentException for
        // a colour string it cannot parse.
        zona = (Zona) getIntent().getSerializableExtra(AppSettings.KEY_ZONE);
        polygonId = getIntent().getStringExtra(AppSettings.KEY_POLYGON_ID);
        int color = Color.parseColor(zona.getColor());
        indicator1.setBackgroundColor(color);
        indicator2.setBackgroundColor(color);
        indicator3.setBackgroundColor(color);
        // SRC_ATOP paints the zone colour only over the drawable's opaque pixels, so the rounded
        // shape of the left controls is kept.
        Drawable d = getResources().getDrawable(R.drawable.esquinas_redondeadas_izquierda);
        d.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
        leftControls.setBackgroundDrawable(d);
        option1Button.setTextColor(color);
        option2Button.setTextColor(color);
        option3Button.setTextColor(color);
        option4Button.setTextColor(color);

        // The dialog is not shown here; it goes to ApiCallback together with the result handler,
        // and setCancelable(false) keeps the user from dismissing it.
        LoadingDialog loading = new LoadingDialog(this);
        loading.setMessage(getString(R.string.msg_consultando));
        loading.setCancelable(false);

        // Labels come from getTimeOptions, which reads zona, so this must follow the zona
        // assignment above.
        updateOptionLabels();

        Localidad location = AppHelper.getSavedLocation(getApplicationContext());
        location.getId();
        // The request is queued with enqueue and onImportesLoaded later receives the response cast
        // to Respuesta; a missing parking id is sent as -1.
        ApiClient.getService(this)
                .obtenerZonasImportesFecha(location.getId(), location.getIdProvincia(), zona.getId(),
                        getIntent().getLongExtra(AppSettings.KEY_PARKING_ID, -1),
                        ((Vehiculo) getIntent().getSerializableExtra(AppSettings.KEY_VEHICLE)).getId())
                .enqueue(new ApiCallback(loading, response -> onImportesLoaded((Respuesta) response)));
    }

    /**
     * A non-zero result code is treated as an empty list, so both a failure and an empty success
     * open the error dialog, and closing it leaves the screen.
     */
    private void onImportesLoaded(Respuesta response) {
        if (response.getResultCode() == 0) {
            zonasImportes = response.getResultValues();
        } else {
            zonasImportes = new ArrayList<>();
        }

        if (zonasImportes != null) {
            int[] optionTimes = getTimeOptions();

            boolean success = response.getResultCode() == 0;

            if (zonasImportes.isEmpty() || !success) {
                String errorDesc = response.getResultDescription();
                if (errorDesc == null) {
                    errorDesc = getString(R.string.msg_default_error);
                }
                showErrorDialog(true, errorDesc);
            } else {
                // With a single tariff there is nothing to slide between, so the seek bar and both
                // side controls are hidden while keeping their layout space.
                if (zonasImportes.size() == 1) {
                    seekBarContainer.setVisibility(View.INVISIBLE);
                    rightControls.setVisibility(View.INVISIBLE);
                    leftControls.setVisibility(View.INVISIBLE);
                }

                // An option is available when a tariff has exactly its time, the one it moves the
                // seek bar to (findIndexForTime). With options {30,60,90,120} and tariffs
                // 15,30,60,120,180, option 3 (90) stays off. Each load starts the options afresh.
                option1Available = option2Available = option3Available = option4Available = false;
                // With no option times (no saved locality), all four options stay off. Reading
                // indices 0 to 3 needs at least four option times.
                if (optionTimes != null) {
                    for (int i = 0; i < zonasImportes.size(); i++) {
                        if (zonasImportes.get(i).getTiempo() == optionTimes[0])
                            option1Available = true;
                        if (zonasImportes.get(i).getTiempo() == optionTimes[1])
                            option2Available = true;
                        if (zonasImportes.get(i).getTiempo() == optionTimes[2])
                            option3Available = true;
                        if (zonasImportes.get(i).getTiempo() == optionTimes[3])
                            option4Available = true;
                    }
                }

                // Unavailable options are dimmed to half opacity and disabled, so their click
                // handlers do not fire.
                option1Button.setAlpha(option1Available ? 1f : 0.5f);
                option1Button.setEnabled(option1Available);
                option2Button.setAlpha(option2Available ? 1f : 0.5f);
                option2Button.setEnabled(option2Available);
                option3Button.setAlpha(option3Available ? 1f : 0.5f);
                option3Button.setEnabled(option3Available);
                option4Button.setAlpha(option4Available ? 1f : 0.5f);
                option4Button.setEnabled(option4Available);
                selectedIndex = 0;
                updateSelectedDisplay();

                if (zonasImportes != null && zonasImportes.size() > 0) {
                    // Labels the seek bar's low end with the first tariff's minutes, e.g. 30 gives
                    // "30m".
                    minutesText.setText(zonasImportes.get(0).getTiempo() + "m");

                    // The high-end label takes the last tariff's minutes as milliseconds less one
                    // hour, e.g. 180 minutes gives 10,800,000 − 3,600,000 = 7,200,000 ms. The
                    // hours and minutes DateTimeInfo gives for that value build the text, and each
                    // part that is zero is left out.
                    DateTimeInfo endTime = new DateTimeInfo(zonasImportes.get(zonasImportes.size() - 1).getTiempo() * 60 * 1000L - 1 * 60 * 60 * 1000L);
                    if (endTime.getHours() != 0) hoursText.setText(endTime.getHours() + "h");
                    else hoursText.setText("");
                    if (endTime.getMinutes() != 0)
                        hoursText.setText(hoursText.getText().toString() + " " + endTime.getMinutes() + "m");
                    else hoursText.setText(hoursText.getText().toString());
                }
                // The seek bar class gets the same list through a static field, set here before
                // the new bar is created.
                DiscreteSeekBar.items = zonasImportes;
                // Limpia el seekbar anterior si existe
                if (seekBar != null && seekBarContainer != null) {
                    // The seekBar field outlives each resume, so without this removal every resume
                    // would add one more bar to the container.
                    seekBarContainer.removeView(seekBar);
                }
                // Crea el seekbar discreto
                seekBar = new DiscreteSeekBar(this);
                seekBar.setMin(0);
                // Progress maps one to one onto zonasImportes indices; e.g. five tariffs give
                // positions 0 to 4.
                seekBar.setMax(zonasImportes.size() - 1);
                // Besides making the bubble label, the formatter syncs selectedIndex and the texts
                // on each call.
                seekBar.setNumericTransformer(new ProgressLabelFormatter(this));
                // Añade el seekbar al contenedor
                LinearLayout.LayoutParams seekBarParams =
                        new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);

                // Inserted as the container's second child with zero width and weight 1, so it
                // takes whatever width the other children leave.
                seekBarContainer.addView(seekBar, 1, seekBarParams);
            }
        } else {
            if (lastErrorMessage.trim().length() == 0)
                lastErrorMessage = getString(R.string.msg_default_error);
            showErrorDialog(true, lastErrorMessage);
        }
    }


    private void updateSelectedDisplay() {
        // 1. Actualiza el texto principal (tiempo + importe)
        long hours = zonasImportes.get(selectedIndex).getTiempo() / 60;
        long minutes = zonasImportes.get(selectedIndex).getTiempo() - hours * 60;

        String tiempo = "";
        String paddedMinutes;
        // Minutes are padded to two digits only in the text: 65 gives "1h 05m", 5 gives "05m" and
        // 120 gives "2h".
        if (minutes < 10) paddedMinutes = "0" + minutes;
        else paddedMinutes = "" + minutes;


        if (hours > 0 && minutes > 0) {
            tiempo = hours + "h " + paddedMinutes + "m";
        } else if (hours == 0 && minutes > 0) {
            tiempo = paddedMinutes + "m";
        } else if (hours > 0 && minutes == 0) {
            tiempo = hours + "h";
        } else if (hours != 0 || minutes != 0) {
            // Manejar cualquier otro caso inesperado
            tiempo = null;
        }
        timeText.setText(tiempo);

        // Formats with the default locale, then swaps any dot for a comma, so 1.5 shows as "1,50
        // €" whether the locale uses a dot or a comma.
        priceText.setText(String.format(Locale.getDefault(), "%.2f €", zonasImportes.get(selectedIndex).getImporte()).replace(".", ","));
        priceValueText.setText(String.format(Locale.getDefault(), "%.2f €", zonasImportes.get(selectedIndex).getImporte()).replace(".", ","));

        // 2. Actualiza la fecha y hora final
        DateTimeInfo finalDate = zonasImportes.get(selectedIndex).getFechaFinalAparcamiento();
        String fecha = finalDate.formatDate(this);
        // Takes the second space-separated part of getDateTime as the time; the string must
        // contain a space, or reading part 1 throws.
        String hora = finalDate.getDateTime().split(" ")[1];

        endTimeText.setText(fecha + " " + hora);
    }

    /**
     * Re-run on each resume on freshly found views; setOnClickListener replaces any earlier
     * listener, so clicks are not handled twice.
     */
    private void bindClickListeners() {
        confirmButton.setOnClickListener(this::onConfirmClick);

        decreaseButton.setOnClickListener(this::onDecreaseClick);
        increaseButton.setOnClickListener(this::onIncreaseClick);

        option1Button.setOnClickListener(this::onOption1Click);
        option2Button.setOnClickListener(this::onOption2Click);
        option3Button.setOnClickListener(this::onOption3Click);
        option4Button.setOnClickListener(this::onOption4Click);
    }

    //--------------------------//
    // Métodos de interacción   //
    //--------------------------//

    private void onConfirmClick(View v) {
        // Stores the chosen index in AppSettings.selectedFeeIndex and its end date in
        // AppSettings.parkingEndDate before leaving.
        AppSettings.selectedFeeIndex = selectedIndex;
        AppSettings.parkingEndDate = zonasImportes.get(selectedIndex).getFechaFinalAparcamiento();
        // When the caller asked for this screen as a result, the received extras go back with
        // RESULT_OK and the screen closes. Otherwise the same extras go to
        // ConfigurarAparcamientoTarjetasActivity and this screen stays underneath.
        if (getIntent().getBooleanExtra(AppSettings.KEY_RETURN_PARKING, false)) {
            Intent intent = new Intent();
            intent.putExtra(AppSettings.KEY_VEHICLE, getIntent().getSerializableExtra(AppSettings.KEY_VEHICLE));
            intent.putExtra(AppSettings.KEY_ZONE, zona);
            intent.putExtra(AppSettings.KEY_POLYGON_ID, polygonId);
            intent.putExtra(AppSettings.KEY_ZONE_ID, getIntent().getLongExtra(AppSettings.KEY_ZONE_ID, 0));
            intent.putExtra(AppSettings.KEY_STREET, getIntent().getStringExtra(AppSettings.KEY_STREET));
            intent.putExtra(AppSettings.KEY_PARKING_ID, getIntent().getLongExtra(AppSettings.KEY_PARKING_ID, -1));
            setResult(RESULT_OK, intent);
            finish();
        } else {
            Intent intent = new Intent(this, ConfigurarAparcamientoTarjetasActivity.class);
            intent.putExtra(AppSettings.KEY_VEHICLE, getIntent().getSerializableExtra(AppSettings.KEY_VEHICLE));
            intent.putExtra(AppSettings.KEY_ZONE, zona);
            intent.putExtra(AppSettings.KEY_POLYGON_ID, polygonId);
            intent.putExtra(AppSettings.KEY_STREET, getIntent().getStringExtra(AppSettings.KEY_STREET));
            intent.putExtra(AppSettings.KEY_ZONE_ID, getIntent().getLongExtra(AppSettings.KEY_ZONE_ID, 0));
            intent.putExtra(AppSettings.KEY_PARKING_ID, getIntent().getLongExtra(AppSettings.KEY_PARKING_ID, -1));
            startActivity(intent);
        }
    }

    private void onDecreaseClick(View v) {
        // Clamps at the first tariff, then moves the seek bar to match.
        if (--selectedIndex < 0) selectedIndex = 0;
        seekBar.setProgress(selectedIndex);
    }

    private void onIncreaseClick(View v) {
        // Clamps at the last tariff; e.g. with five tariffs selectedIndex never passes 4.
        if (++selectedIndex >= zonasImportes.size()) selectedIndex = zonasImportes.size() - 1;
        seekBar.setProgress(selectedIndex);
    }

    private void onOption1Click(View v) {
        selectOption(1);
    }

    private void onOption2Click(View v) {
        selectOption(2);
    }

    private void onOption3Click(View v) {
        selectOption(3);
    }

    private void onOption4Click(View v) {
        selectOption(4);
    }

    private void selectOption(int option) {
        // A call while the flag is false is taken as the one set off by an option's own seek move:
        // it restores the flag and does nothing else.
        if (!ignoreProgressChange) {
            ignoreProgressChange = true;
            return;
        }
        switch (option) {
            case 1:
                // Choosing an unavailable option changes nothing, so any earlier highlight stays.
                if (option1Available) {
                    updateOptionButton(1, true);
                    updateOptionButton(2, false);
                    updateOptionButton(3, false);
                    updateOptionButton(4, false);
                }
                break;
            case 2:
                if (option2Available) {
                    updateOptionButton(1, false);
                    updateOptionButton(2, true);
                    updateOptionButton(3, false);
                    updateOptionButton(4, false);
                }
                break;
            case 3:
                if (option3Available) {
                    updateOptionButton(1, false);
                    updateOptionButton(2, false);
                    updateOptionButton(3, true);
                    updateOptionButton(4, false);
                }
                break;
            case 4:
                if (option4Available) {
                    updateOptionButton(1, false);
                    updateOptionButton(2, false);
                    updateOptionButton(3, false);
                    updateOptionButton(4, true);
                }
                break;
            // Sent by ProgressLabelFormatter on each label update: no preset stays highlighted and
            // all three indicators show.
            case -1:
                indicator1.setVisibility(View.VISIBLE);
                indicator2.setVisibility(View.VISIBLE);
                indicator3.setVisibility(View.VISIBLE);
                updateOptionButton(1, false);
                updateOptionButton(2, false);
                updateOptionButton(3, false);
                updateOptionButton(4, false);
                break;
        }
    }

    /**
     * Selecting fills the button in the zone colour, turns its text white, hides indicators (1 for
     * option 1, 1 and 2 for option 2, 2 and 3 for option 3, 3 for option 4) and moves the seek bar
     * to that option's tariff. Clearing makes the background transparent. Buttons of unavailable
     * options are left as they are in both cases.
     */
    private void updateOptionButton(int option, boolean select) {
        int color = Color.parseColor(zona.getColor());
        Drawable bg;
        switch (option) {
            case 1:
                if (select && option1Available) {
                    indicator1.setVisibility(View.INVISIBLE);
                    indicator2.setVisibility(View.VISIBLE);
                    indicator3.setVisibility(View.VISIBLE);
                    bg = getResources().getDrawable(R.drawable.esquinas_redondeadas_der);
                    bg.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
                    option1Button.setBackgroundDrawable(bg);
                    option1Button.setTextColor(getResources().getColor(R.color.white));
                    // When no tariff has exactly this time, findIndexForTime gives -1 and the seek
                    // bar and flag are left unchanged.
                    int idx = findIndexForTime(getTimeForOption(0));
                    if (idx != -1) {
                        // Set just before the move, so a selectOption(-1) that follows from it is
                        // skipped.
                        ignoreProgressChange = false;
                        seekBar.setProgress(idx);
                    }
                } else if (option1Available) {
                    option1Button.setBackgroundResource(android.R.color.transparent);
                    option1Button.setTextColor(color);
                }
                break;
            case 2:
                if (select && option2Available) {
                    indicator1.setVisibility(View.INVISIBLE);
                    indicator2.setVisibility(View.INVISIBLE);
                    indicator3.setVisibility(View.VISIBLE);
                    option2Button.setBackgroundColor(color);
                    option2Button.setTextColor(getResources().getColor(R.color.white));
                    int idx = findIndexForTime(getTimeForOption(1));
                    if (idx != -1) {
                        ignoreProgressChange = false;
                        seekBar.setProgress(idx);
                    }
                } else if (option2Available) {
                    option2Button.setBackgroundResource(android.R.color.transparent);
                    option2Button.setTextColor(color);
                }
                break;
            case 3:
                if (select && option3Available) {
                    indicator1.setVisibility(View.VISIBLE);
                    indicator2.setVisibility(View.INVISIBLE);
                    indicator3.setVisibility(View.INVISIBLE);
                    option3Button.setBackgroundColor(color);
                    option3Button.setTextColor(getResources().getColor(R.color.white));
                    int idx = findIndexForTime(getTimeForOption(2));
                    if (idx != -1) {
                        ignoreProgressChange = false;
                        seekBar.setProgress(idx);
                    }
                } else if (option3Available) {
                    option3Button.setBackgroundResource(android.R.color.transparent);
                    option3Button.setTextColor(color);
                }
                break;
            case 4:
                if (select && option4Available) {
                    indicator1.setVisibility(View.VISIBLE);
                    indicator2.setVisibility(View.VISIBLE);
                    indicator3.setVisibility(View.INVISIBLE);
                    bg = getResources().getDrawable(R.drawable.esquinas_redondeadas_boton_final);
                    bg.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
                    option4Button.setBackgroundDrawable(bg);
                    option4Button.setTextColor(getResources().getColor(R.color.white));
                    int idx = findIndexForTime(getTimeForOption(3));
                    if (idx != -1) {
                        ignoreProgressChange = false;
                        seekBar.setProgress(idx);
                    }
                } else if (option4Available) {
                    option4Button.setBackgroundResource(android.R.color.transparent);
                    option4Button.setTextColor(color);
                }
                break;
        }
    }

    /**
     * Linear search for the first tariff whose minutes equal tiempoMin; null or no match gives -1.
     * With tariffs 15, 30, 60 and tiempoMin 60 it returns 2.
     */
    private int findIndexForTime(Integer tiempoMin) {
        if (tiempoMin == null) return -1;
        for (int i = 0; i < zonasImportes.size(); i++) {
            if (zonasImportes.get(i).getTiempo() == tiempoMin) return i;
        }
        return -1;
    }

    //--------------------------//
    // Utilidades generales     //
    //--------------------------//

    private void updateOptionLabels() {
        // Labels come from getTimeOptions, not from the tariffs, so a button can carry a label yet
        // be disabled after loading.
        option1Button.setText(formatOptionLabel(0));
        option2Button.setText(formatOptionLabel(1));
        option3Button.setText(formatOptionLabel(2));
        option4Button.setText(formatOptionLabel(3));
    }

    /**
     * Null when there is no option list or idx falls outside it, e.g. idx 4 with four times.
     */
    private Integer getTimeForOption(int idx) {
        int[] arr = getTimeOptions();
        if (arr == null || idx < 0 || idx >= arr.length) return null;
        return arr[idx];
    }

    private String formatOptionLabel(int idx) {
        Integer timeMin = getTimeForOption(idx);
        if (timeMin == null) return null;
        // 90 gives 1 and 30 and the hours-and-minutes string; 120 gives hours only; 45 gives
        // minutes only; 0 leaves the label null.
        int horas = timeMin / 60;
        int minutos = timeMin % 60;
        if (horas > 0) {
            if (minutos > 0)
                return getString(R.string.btn_time_hours_minutes, horas, minutos);
            else
                return getString(R.string.btn_time_hours, horas);
        } else {
            if (minutos > 0)
                return getString(R.string.btn_time_minutes, minutos);
        }
        return null;
    }

    /**
     * Locality id 15 uses zoneMinutes even for zone id 2; otherwise zone id 2 uses
     * sanctionMinutes, and every other case uses parkingMinutes. No saved locality, or one with no
     * id, gives null.
     */
    private int[] getTimeOptions() {
        Localidad location = AppHelper.getSavedLocation(this);
        Long localidadId = location == null ? null : location.getId();
        if (localidadId == null) return null;
        boolean isChinchilla = localidadId == 15L;
        boolean isSanction = zona.getId() == 2L;
        if (isChinchilla) return AppSettings.zoneMinutes;
        if (isSanction) return AppSettings.sanctionMinutes;
        return AppSettings.parkingMinutes;
    }

    private String formatDuration(ZonasImporte item) {
        String label;
        long minutes = item.getTiempo();
        // 150 minutes gives 2 hours with 30 left and the short hours-and-minutes string; 45 gives
        // minutes only, 120 hours only. The result is cut to its first 12 characters for the seek
        // bar label.
        long hours = TimeUnit.MINUTES.toHours(minutes);
        minutes -= TimeUnit.HOURS.toMinutes(hours);
        if (hours <= 0) {
            label = getString(R.string.btn_time_short_minutes, minutes);
        } else if (minutes <= 0) {
            label = getString(R.string.btn_time_short_hours, hours);
        } else {
            label = getString(R.string.btn_time_short_hours_minutes, hours, minutes);
        }
        label = StringsKt.take(label, 12);
        return label;
    }

    private void applyTypefaces() {
        titleText.setTypeface(Typefaces.getNormalTypeface());
        timeText.setTypeface(Typefaces.getNormalTypeface());
        priceText.setTypeface(Typefaces.getNormalTypeface());
        detailText.setTypeface(Typefaces.getNormalTypeface());
        endTimeText.setTypeface(Typefaces.getNormalTypeface());
        minutesText.setTypeface(Typefaces.getNormalTypeface());
        hoursText.setTypeface(Typefaces.getNormalTypeface());
        option1Button.setTypeface(Typefaces.getNormalTypeface());
        option2Button.setTypeface(Typefaces.getNormalTypeface());
        option3Button.setTypeface(Typefaces.getNormalTypeface());
        option4Button.setTypeface(Typefaces.getNormalTypeface());
        priceLabel.setTypeface(Typefaces.getNormalTypeface());
        // Every text uses the normal face except priceValueText, which gets the bold one.
        priceValueText.setTypeface(Typefaces.getBolTypeface());
    }

    //--------------------------//
    // Diálogos                 //
    //--------------------------//

    private void showErrorDialog(boolean exitOnDismiss, String message) {
        // Not cancelable, so OK is the only way out; both callers pass exitOnDismiss true, so OK
        // also leaves the screen through onBackPressed.
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(getString(R.string.msg_dialog_error))
                .setMessage(message)
                .setPositiveButton(getString(R.string.app_ok), (dialog, which) -> onErrorDialogDismissed(exitOnDismiss, dialog, which))
                .show();
    }

    private void onErrorDialogDismissed(boolean exitOnDismiss, DialogInterface dialog, int id) {
        dialog.dismiss();
        if (exitOnDismiss) onBackPressed();
    }

    @Override
    protected void onResume() {
        AppHelper.requireLogin(this);
        // Views are found first because typefaces, loading and listeners all use them.
        bindViews();
        applyTypefaces();
        loadZonasImportes();
        bindClickListeners();
        // Cleared after the request is queued; it is read only when a successful response carries
        // a null list.
        lastErrorMessage = "";
        super.onResume();
    }
}
