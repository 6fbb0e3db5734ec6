/*
 * Static helpers, mostly thin reads and writes on the "global" SharedPreferences file, where each
 * getter is paired with a saver under the same key, such as "saldo", "usuario" or
 * "cuenta_usuario". Object values (the account, the current locality and the locality list) are
 * stored as JSON through the Gson instance from AlarmJson and parsed back on read. All writes use
 * apply(), which updates the in-memory preferences at once and writes to disk in the background.
 * The remaining helpers cover dates, keyboard and dialog display, text checks and formatting.
 */
package com.fennebex.oracarapp.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.fennebex.oracarapp.R;
import com.fennebex.oracarapp.activitys.LoginActivity;
import com.fennebex.oracarapp.app.OracarAndroid;
import com.fennebex.oracarapp.objetos.CuentaUsuario;
import com.fennebex.oracarapp.repository.AlarmJson;
import com.fennebex.oracarapp.repository.ParkingCache;
import com.fennebex.oracarapp.repository.UserSessionRepository;
import com.fennebex.utilidadesandroidwear.objetos.Localidad;
import com.fennebex.utilidadesandroidwear.objetos.Operacion;
import com.fennebex.utilidadesandroidwear.objetos.Vehiculo;

import config.AppSettings;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import java8.util.stream.StreamSupport;

import org.joda.time.DateTimeFieldType;
import org.joda.time.LocalDate;
import org.joda.time.ReadablePartial;

public abstract class AppHelper {
    /**
     * Public and mutable; logSyncMessage only logs while this is true.
     */
    public static boolean debug = true;

    public static String getDisplayName(Context context) {
        // Returns null until saveUserName has stored a value under the same key.
        return context.getSharedPreferences("global", Context.MODE_PRIVATE).getString("nombre_usuario", null);
    }

    public static boolean isFingerprintEnabled(Context context) {
        return context.getSharedPreferences("global", Context.MODE_PRIVATE).getBoolean("huella", false);
    }

    public static boolean isAlarmQuestionEnabled(Context context) {
        // Defaults to true, so the alarm question is shown until saveAlarmQuestion(false) is
        // called.
        return context.getSharedPreferences("global", Context.MODE_PRIVATE).getBoolean("PreguntaAlarm", true);
    }

    public static String getAlarmRingtone(Context context) {
        return context.getSharedPreferences("global", Context.MODE_PRIVATE).getString("RingToneAlarm", null);
    }

    public static float getBalance(Context context) {
        // Returns 0 when no balance was saved, the same value resetBalance writes.
        return context.getSharedPreferences("global", Context.MODE_PRIVATE).getFloat("saldo", 0f);
    }

    /**
     * When the key is missing the result is true, so the cached value is 1 in that case.
     */
    public static boolean isAlwaysAlarm(Context context) {
        // Also caches the flag as 1/0 in AppSettings
        return (AppSettings.parkingAlarm = context.getSharedPreferences("global", Context.MODE_PRIVATE).getBoolean("SiempreAlarma", true) ? 1 : 0) != 0;
    }

    public static String getUsername(Context context) {
        return context.getSharedPreferences("global", Context.MODE_PRIVATE).getString("usuario", null);
    }

    public static boolean shouldShowSanctionsInfo(Context context) {
        return context.getSharedPreferences("global", Context.MODE_PRIVATE).getBoolean("volver_a_mostrar_dialogo_sanciones_info", true);
    }

    public static boolean shouldShowPendingSanctions(Context context) {
        return context.getSharedPreferences("global", Context.MODE_PRIVATE).getBoolean("volver_a_mostrar_dialogo_sanciones_pendientes", true);
    }

    public static boolean is24HourFormat() {
        // Uses the application context, so it works without an Activity in hand.
        return DateFormat.is24HourFormat(OracarAndroid.getApplication());
    }

    public static boolean isToday(ReadablePartial partial) {
        LocalDate localDate;
        // A partial that lacks day, month or year, such as a time-only value, is rejected with an
        // exception instead of being compared.
        if (!partial.isSupported(DateTimeFieldType.dayOfMonth()) || !partial.isSupported(DateTimeFieldType.monthOfYear()) || !partial.isSupported(DateTimeFieldType.year())) {
            throw new IllegalArgumentException("isToday() must be passed a ReadablePartial that supports day of month, month of year and year.");
        }
        if (partial instanceof LocalDate) {
            localDate = (LocalDate) partial;
        } else {
            // Any other partial that carries the three fields is converted to a LocalDate so both
            // sides compare as plain dates.
            localDate = new LocalDate(partial);
        }
        // LocalDate.now() uses the default time zone, so "today" follows the device's zone
        // setting.
        return LocalDate.now().compareTo(localDate) == 0;
    }

    public static String stripNonAlphanumeric(String str) {
        // Keeps only characters that Character reports as letters or digits, including non-ASCII
        // letters, so "AB-12 c" becomes "AB12c"; an empty input returns an empty string.
        String str2 = "";
        for (int i = 0; i < str.length(); i++) {
            if (Character.isDigit(str.charAt(i)) || Character.isLetter(str.charAt(i))) {
                str2 = str2 + str.charAt(i);
            }
        }
        return str2;
    }

    public static void openRingtonePicker(Activity activity, int requestCode, Uri uri) {
        Intent intent = new Intent("android.intent.action.RINGTONE_PICKER");
        intent.putExtra("android.intent.extra.ringtone.TYPE", RingtoneManager.TYPE_NOTIFICATION);
        intent.putExtra("android.intent.extra.ringtone.TITLE", "Selecciona una melodía.");
        // The given uri is shown as the current selection in the picker; the result arrives in
        // onActivityResult under requestCode.
        intent.putExtra("android.intent.extra.ringtone.EXISTING_URI", uri);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void showKeyboard(Context context, View view) {
        // A null view is ignored here; otherwise the keyboard is requested with SHOW_FORCED.
        if (view != null) {
            ((InputMethodManager) context.getSystemService("input_method")).showSoftInput(view, InputMethodManager.SHOW_FORCED);
        }
    }

    public static void showMessageDialog(Context context, String message) {
        // Not cancellable, so back or an outside tap does not close it; only the accept button
        // dismisses it.
        new AlertDialog.Builder(context).setCancelable(false).setTitle(context.getString(R.string.atencion)).setMessage(message).setPositiveButton(context.getString(R.string.aceptar), (dialogInterface, i) -> dialogInterface.dismiss()).show();
    }

    public static void savePassword(Context context, String str) {
        context.getSharedPreferences("global", Context.MODE_PRIVATE).edit().putString("contrasena", str).apply();
    }

    public static void saveAccount(Context context, CuentaUsuario cuentaUsuario) {
        // Serialized with the same Gson that getSavedAccount uses to parse, so the two must stay
        // in step.
        String json = AlarmJson.getGson().toJson(cuentaUsuario);
        context.getSharedPreferences("global", Context.MODE_PRIVATE).edit().putString("cuenta_usuario", json).apply();
    }

    public static void setDateText(TextView textView, Calendar calendar, String str) {
        textView.setText(formatDate(calendar, str));
    }

    public static void saveLatitude(Context context, String str) {
        context.getSharedPreferences("global", Context.MODE_PRIVATE).edit().putString("latitud", str).apply();
    }

    public static void saveLocation(Context context, Localidad localidad) {
        String json = AlarmJson.getGson().toJson(localidad);
        context.getSharedPreferences("global", Context.MODE_PRIVATE).edit().putString("localidad_actual", json).apply();
    }

    public static Localidad refreshLocation(Context context) {
        CuentaUsuario savedAccount = getSavedAccount(context);
        // Without a saved account nothing is written and the stored current locality keeps its old
        // value.
        if (savedAccount == null) {
            return null;
        }
        Localidad localidad = savedAccount.getLocalidad(context);
        // Overwrites "localidad_actual", so getSavedLocation returns this locality afterwards.
        saveLocation(context, localidad);
        return localidad;
    }

    public static void saveLocalities(Context context, List<Localidad> list) {
        String json = AlarmJson.getGson().toJson(list);
        context.getSharedPreferences("global", Context.MODE_PRIVATE).edit().putString("localidades", json).apply();
    }

    public static void saveLongitude(Context context, String str) {
        context.getSharedPreferences("global", Context.MODE_PRIVATE).edit().putString("longitud", str).apply();
    }

    public static void saveBalanceConfirmation(Context context, Boolean bool) {
        // The Boolean is unboxed, so a null argument throws; the key spelling must match
        // isBalanceConfirmation.
        context.getSharedPreferences("global", Context.MODE_PRIVATE).edit().putBoolean("confimacion_saldo", bool.booleanValue()).apply();
    }

    public static void saveCardConfirmation(Context context, Boolean bool) {
        context.getSharedPreferences("global", Context.MODE_PRIVATE).edit().putBoolean("confimacion_tarjeta", bool.booleanValue()).apply();
    }

    public static void saveUserName(Context context, String str) {
        context.getSharedPreferences("global", Context.MODE_PRIVATE).edit().putString("nombre_usuario", str).apply();
    }

    public static void saveFingerprint(Context context, Boolean bool) {
        context.getSharedPreferences("global", Context.MODE_PRIVATE).edit().putBoolean("huella", bool.booleanValue()).apply();
    }

    public static boolean isOperationForVehicleZone(Vehiculo vehiculo, long idZona, Operacion operacion) {
        // Both the vehicle id and the zone id must match; an operation for the same vehicle in
        // another zone returns false.
        return operacion.getIdVehiculo() == vehiculo.getId() && operacion.getIdZona() == idZona;
    }

    public static void saveAlarmQuestion(Context context, boolean z) {
        context.getSharedPreferences("global", Context.MODE_PRIVATE).edit().putBoolean("PreguntaAlarm", z).apply();
    }

    public static void saveRingtoneAlarm(Context context, String str) {
        context.getSharedPreferences("global", Context.MODE_PRIVATE).edit().putString("RingToneAlarm", str).apply();
    }

    public static void showKeyboardForced(Context context, View view) {
        ((InputMethodManager) context.getSystemService("input_method")).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void saveBalance(Context context, float f) {
        context.getSharedPreferences("global", Context.MODE_PRIVATE).edit().putFloat("saldo", f).apply();
    }

    public static void clearPassword(Context context) {
        // Writing null through putString removes the key, so getPassword returns null afterwards.
        savePassword(context, null);
    }

    public static void saveAlwaysAlarm(Context context, boolean z) {
        context.getSharedPreferences("global", Context.MODE_PRIVATE).edit().putBoolean("SiempreAlarma", z).apply();
    }

    public static void resetBalance(Context context) {
        // Has the same effect as saveBalance(context, 0f).
        context.getSharedPreferences("global", Context.MODE_PRIVATE).edit().putFloat("saldo", 0f).apply();
    }

    public static void saveUsername(Context context, String str) {
        context.getSharedPreferences("global", Context.MODE_PRIVATE).edit().putString("usuario", str).apply();
    }

    public static void clearUsername(Context context) {
        saveUsername(context, null);
    }

    public static void saveShowSanctionsInfo(Context context, boolean z) {
        context.getSharedPreferences("global", Context.MODE_PRIVATE).edit().putBoolean("volver_a_mostrar_dialogo_sanciones_info", z).apply();
    }

    public static void clearWebViewData(WebView webView, Runnable runnable) {
        // Passing true also clears the disk cache along with the memory cache.
        webView.clearCache(true);
        webView.clearHistory();
        webView.clearFormData();
        // The callback runs only after the cookies are removed, so work passed in runnable can
        // rely on them being gone; a null runnable is allowed.
        CookieManager.getInstance().removeAllCookies(removed -> {
            if (runnable != null) {
                runnable.run();
            }
        });
    }

    public static void saveShowPendingSanctions(Context context, boolean z) {
        context.getSharedPreferences("global", Context.MODE_PRIVATE).edit().putBoolean("volver_a_mostrar_dialogo_sanciones_pendientes", z).apply();
    }

    public static boolean hasNoOperationForVehicleZone(Vehiculo vehiculo, long idZona) {
        // True only when no cached parking operation matches both the vehicle and the zone; an
        // empty cache gives true.
        return !StreamSupport.stream(ParkingCache.getParkings(OracarAndroid.getApplication())).anyMatch(operacion -> isOperationForVehicleZone(vehiculo, idZona, (Operacion) operacion));
    }

    public static void saveSanctionBadge(Context context, int i) {
        context.getSharedPreferences("global", Context.MODE_PRIVATE).edit().putInt("badge_sanciones", i).apply();
    }

    public static void requireLogin(Context context) {
        // Only starts LoginActivity when there is no session; the calling screen stays on the back
        // stack.
        if (!UserSessionRepository.isLoggedIn()) {
            context.startActivity(new Intent(context, LoginActivity.class));
        }
    }

    /**
     * Changes and returns the same Calendar instance, so 14:35:12.500 on a date becomes
     * 00:00:00.000 on that same date.
     */
    public static Calendar truncateToDay(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    public static boolean isValidLicensePlate(String str) {
        // matches() must cover the whole string. First form: an optional capital letter, four
        // digits, three capitals from the listed set, such as "1234BCD". Second form: one or two
        // capitals, four digits and up to two capitals, such as "M1234AB". Lowercase input never
        // matches, and the pattern is compiled on every call.
        return Pattern.compile("(([A-Z]{0,1})([0-9]{4})([B,C,D,F,G,H,J,K,L,M,N,P,R,S,T,V,W,X,Y,Z]{3})|([A-Z]{1,2})([0-9]{4})([A-Z]{0,2}))").matcher(str).matches();
    }

    public static void logSyncMessage(String str) {
        if (debug) {
            // Logged at error level under the "SINCRONIZACION" tag so the messages stand out in
            // logcat.
            Log.e("SINCRONIZACION", str);
        }
    }

    public static float dpToPx(float f, Context context) {
        // Scales by the display density, so 16 dp on a screen with density 2.0 gives 32 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, f, context.getResources().getDisplayMetrics());
    }

    public static boolean isInteger(String str) {
        // Null and empty strings are rejected up front so charAt(0) below is always valid.
        if (str == null || str.isEmpty()) {
            return false;
        }
        int i = 0;
        if (str.charAt(0) == '-') {
            // A lone "-" is not an integer; a minus sign must be followed by at least one digit.
            if (str.length() <= 1) {
                return false;
            }
            i = 1;
        }
        // Checks the form only, not the magnitude: "99999999999" returns true even though it is
        // outside int range, and "+5" returns false.
        while (i < str.length()) {
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
            i++;
        }
        return true;
    }

    public static int getSanctionBadge(Context context) {
        return context.getSharedPreferences("global", Context.MODE_PRIVATE).getInt("badge_sanciones", 0);
    }

    public static String getPassword(Context context) {
        return context.getSharedPreferences("global", Context.MODE_PRIVATE).getString("contrasena", null);
    }

    public static CuentaUsuario getSavedAccount(Context context) {
        // Parsed with the same Gson and type used by saveAccount.
        return AlarmJson.getGson().fromJson(context.getSharedPreferences("global", Context.MODE_PRIVATE).getString("cuenta_usuario", ""), CuentaUsuario.class);
    }

    public static Calendar getTodayMidnight() {
        // Gives today's date at 00:00:00.000 in the default time zone.
        return truncateToDay(Calendar.getInstance());
    }

    public static String formatDate(Calendar calendar, String str) {
        // The pattern uses SimpleDateFormat syntax in the default locale, and a new formatter is
        // built on every call.
        return new SimpleDateFormat(str, Locale.getDefault()).format(calendar.getTime());
    }

    public static String formatEuros(float f) {
        // Formats with two decimals and then turns every '.' into ',', so 3.5f becomes "3,50 €"
        // whether the locale uses a dot or a comma; %.2f adds no thousands separators.
        return String.format(Locale.getDefault(), "%.2f €", new Object[]{Float.valueOf(f)}).replace(".", ",");
    }

    public static String getLatitude(Context context) {
        return context.getSharedPreferences("global", Context.MODE_PRIVATE).getString("latitud", null);
    }

    public static Localidad getSavedLocation(Context context) {
        return AlarmJson.getGson().fromJson(context.getSharedPreferences("global", Context.MODE_PRIVATE).getString("localidad_actual", ""), Localidad.class);
    }

    public static ArrayList<Localidad> getSavedLocalities(Context context) {
        // The cast to ArrayList works because Gson builds an ArrayList by default for a List type.
        return (ArrayList) AlarmJson.getGson().fromJson(context.getSharedPreferences("global", Context.MODE_PRIVATE).getString("localidades", ""), new TypeToken<List<Localidad>>() {}.getType());
    }

    public static String getLongitude(Context context) {
        return context.getSharedPreferences("global", Context.MODE_PRIVATE).getString("longitud", null);
    }

    public static boolean isBalanceConfirmation(Context context) {
        // Defaults to true, the same as isCardConfirmation.
        return context.getSharedPreferences("global", Context.MODE_PRIVATE).getBoolean("confimacion_saldo", true);
    }

    public static boolean isCardConfirmation(Context context) {
        return context.getSharedPreferences("global", Context.MODE_PRIVATE).getBoolean("confimacion_tarjeta", true);
    }

    public static boolean areNotificationsEnabled(Context context) {
        return context.getSharedPreferences("global", Context.MODE_PRIVATE).getBoolean("notificaciones", true);
    }

    public static void setNotificationsEnabled(Context context, boolean z) {
        context.getSharedPreferences("global", Context.MODE_PRIVATE).edit().putBoolean("notificaciones", z).apply();
    }

    /** Lays the screen out under the status bar, as the login and splash screens do. */
    public static void setupScreen(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }
}
