/*
 * Static helpers with no state of their own: current date parts and a DateTime for now, text width
 * measurement and ellipsizing, unit and colour conversions, distances, a numeric string check, and
 * small settings stored in the private SharedPreferences file 'global'. All the setter/getter
 * pairs read and write that same file, so borrarPreferencias clears every one of them at once.
 * myFechaFormato is the clock that the ticket countdown subtracts from, and anchoTexto supplies
 * the widths that Ellipsize compares.
 */
package com.fennebex.oracarapp.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Util {

    public static String getDireccionMac(Context context) {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        return info.getMacAddress();
    }

    /**
     * Month and day are zero-padded to two digits, so the result always has the form yyyy-MM-dd.
     */
    public static String getFechaActualEnString() {
        return String.format("%1$TY-%1$Tm-%1$Td", Calendar.getInstance());
    }

    public static int getAnioActual() {
        Calendar c = Calendar.getInstance();
        System.out.println("Current time => " + c.getTime());

        // Formatting to a one-field pattern and parsing it back gives the number in the default
        // time zone. Every call prints the current time to standard output.
        SimpleDateFormat df = new SimpleDateFormat("yyyy");
        String formattedDate = df.format(c.getTime());

        return Integer.parseInt(formattedDate);
    }

    public static int getMesActual() {
        Calendar c = Calendar.getInstance();
        System.out.println("Current time => " + c.getTime());

        SimpleDateFormat df = new SimpleDateFormat("MM");
        String formattedDate = df.format(c.getTime());

        return Integer.parseInt(formattedDate);
    }

    public static int getDiaActual() {
        Calendar c = Calendar.getInstance();
        System.out.println("Current time => " + c.getTime());

        SimpleDateFormat df = new SimpleDateFormat("dd");
        String formattedDate = df.format(c.getTime());

        return Integer.parseInt(formattedDate);
    }

    /**
     * Removes one character at a time and remeasures until the text plus '...' fits maxWidth, then
     * appends '...'; text that already fits comes back unchanged. If '...' alone is wider than
     * maxWidth, the loop empties the input and the result is just '...'. Widths are in pixels, as
     * measured by anchoTexto.
     */
    public static String Ellipsize(String input, Typeface typeface, float textSize, int maxWidth) {

        String ellipsis = "...";
        float ellipsiswidth = anchoTexto(ellipsis, typeface, textSize);
        float width = anchoTexto(input, typeface, textSize);

        boolean ellipsized = false;

        if (width > maxWidth) {
            // loop through the string, subtracting characters until it is narrow
            // enough, leaving room for the ellipsis
            while (width + ellipsiswidth > maxWidth) {

                input = input.substring(0, input.length() - 1);
                width = anchoTexto(input, typeface, textSize);

                if (input.length() < 1) {
                    break;
                }

            }

            ellipsized = true;
        }

        return input + (!ellipsized ? "" : ellipsis);
    }

    /**
     * Euclidean distance; a null point gives 0 instead of an exception. Example: (0,0) and (3,4)
     * give sqrt(9+16) = 5.
     */
    public static double distanciaEntrePuntos(Point p1, Point p2) {

        if (p1 == null || p2 == null) {
            return 0;
        }

        return Math.sqrt(Math.pow(p2.x - p1.x, 2) + Math.pow(p2.y - p1.y, 2));
    }

    /**
     * A new Paint on each call measures the text's advance width in pixels for the given typeface;
     * textSize is in pixels too.
     */
    public static float anchoTexto(String text, Typeface typeface, float textSize) {
        Paint painter;

        painter = new Paint();
        painter.setTypeface(typeface);
        painter.setTextSize(textSize);

        return painter.measureText(text);
    }

    /**
     * getTextSize is already in pixels, so the width matches the label as drawn.
     */
    public static float anchoTexto(TextView label) {
        String text = label.getText().toString();
        return Util.anchoTexto(text, label.getTypeface(), label.getTextSize());
    }

    /**
     * Fits the video inside the surface while keeping its aspect ratio. When the surface is
     * relatively narrower than the video, the width is kept and the height scaled; otherwise the
     * height is kept. Example: a 1080x1920 surface (0.5625) and a 1920x1080 video (1.78) keep
     * width 1080 and get height round(1080*1080/1920) = 608. Nothing happens when mp is null.
     */
    public static void setVideoFitToFillAspectRatio(MediaPlayer mp, int videoWidth, int videoHeight, Activity activity,
                                                    SurfaceView surface) {
        if (mp != null) {
            float screenWidth = surface.getWidth();
            float screenHeight = surface.getHeight();
            float videoWidthFloat = videoWidth;
            float videoHeightFloat = videoHeight;
            ViewGroup.LayoutParams lp = surface.getLayoutParams();

            if (screenWidth / screenHeight < videoWidthFloat / videoHeightFloat) {
                lp.width = (int) surface.getWidth();
                lp.height = Math.round(screenWidth * videoHeightFloat / videoWidthFloat);
            } else {
                lp.width = Math.round(screenHeight * videoWidthFloat / videoHeightFloat);
                lp.height = (int) surface.getHeight();
            }
            surface.setLayoutParams(lp);
            surface.requestLayout();
        }
    }

    /**
     * applyDimension multiplies by the display density: 1 dp at density 2.0 gives 2 px.
     */
    public static float dpToPixel(float dps, Context context) {

        int unit = TypedValue.COMPLEX_UNIT_DIP;

        Resources r = context.getResources();
        DisplayMetrics metrics = r.getDisplayMetrics();
        return TypedValue.applyDimension(unit, dps, metrics);

    }

    /**
     * Fusiona dos colores dados en una proporcion marcada. La proporcion debe
     * estar entre 0 y 1, ambos inclusive. Dependiendo de cual sea mas cercana a
     * cero o a uno, el color resultado se parecera mas a uno u a otro.
     *
     * @param one        Primer color a mezclar
     * @param two        Segundo color a mezclar
     * @param proportion Numero con coma, desde 0 (solo el segundo color) hasta 1 (solo
     *                   el primer color), de la proporcion a mezclar de cada color.
     * @return Un color entero nuevo
     */
    public static int fusionarColores(int one, int two, float proportion) {

        // Out-of-range proportions are clamped, so 1.5 behaves like 1. Each channel, alpha
        // included, is then mixed linearly: red 200 and 100 at 0.25 give round(200*0.25 +
        // 100*0.75) = 125.
        if (proportion > 1)
            proportion = 1;
        if (proportion < 0)
            proportion = 0;

        // Componentes de ID a
        int aa = Color.alpha(one);
        int ra = Color.red(one);
        int ga = Color.green(one);
        int ba = Color.blue(one);

        // Componentes de ID b
        int ab = Color.alpha(two);
        int rb = Color.red(two);
        int gb = Color.green(two);
        int bb = Color.blue(two);

        return Color
                .argb(Math.round(aa * proportion + ab * (1 - proportion)), Math.round(ra * proportion + rb
                        * (1 - proportion)), Math.round(ga * proportion + gb * (1 - proportion)), Math
                        .round(ba * proportion + bb * (1 - proportion)));
    }

    public static void setMostrarAyuda(Context context, Boolean resultado) {
        // commit writes synchronously before it returns; its success result is not passed on.
        context.getSharedPreferences("global", Context.MODE_PRIVATE).edit().putBoolean("ayuda", resultado).commit();
    }

    public static boolean getMostrarAyuda(Context context) {
        // Returns true while the key has never been written, and again after borrarPreferencias.
        return context.getSharedPreferences("global", Context.MODE_PRIVATE).getBoolean("ayuda", true);
    }

    public static void setContenidoAdicionalSiempre(Context context, Boolean resultado) {
        context.getSharedPreferences("global", Context.MODE_PRIVATE).edit().putBoolean("contenidoSiempre", resultado)
                .commit();
    }

    public static boolean getContenidoAdicionalSiempre(Context context) {
        return context.getSharedPreferences("global", Context.MODE_PRIVATE).getBoolean("contenidoSiempre", true);
    }

    public static void setAlarma(Context context, String resultado) {
        context.getSharedPreferences("global", Context.MODE_PRIVATE).edit().putString("alarmas", resultado).commit();
    }

    public static String getAlarma(Context context) {

        String s = context.getSharedPreferences("global", Context.MODE_PRIVATE).getString("alarmas", "");

        return s;
    }

    public static void setUsuario(Context context, String resultado) {
        context.getSharedPreferences("global", Context.MODE_PRIVATE).edit().putString("usuario", resultado).commit();
    }

    public static String getUsuario(Context context) {
        return context.getSharedPreferences("global", Context.MODE_PRIVATE).getString("usuario", "u");
    }

    public static void setContrasena(Context context, String resultado) {
        context.getSharedPreferences("global", Context.MODE_PRIVATE).edit().putString("contrasena", resultado).commit();
    }

    /**
     * Clears every key in 'global', so afterwards each getter returns its default, including for
     * the stored user and password.
     */
    public static void borrarPreferencias(Context context) {
        context.getSharedPreferences("global", Context.MODE_PRIVATE).edit().clear().commit();
    }

    public static String getContrasena(Context context) {
        return context.getSharedPreferences("global", Context.MODE_PRIVATE).getString("contrasena", "c");
    }

    /**
     * scaledDensity includes the user's font scale, so the same px gives fewer sp when the system
     * font is larger.
     */
    public static float pixelToSp(float px, Context context) {

        return px / context.getResources().getDisplayMetrics().scaledDensity;

    }

    /**
     * Current time as 'dd/MM/yyyy HH:mm:ss' in the default time zone; HH gives hours 00 to 23.
     */
    private static String myDateTime() {
        long m;

        m = (new Date().getTime()) + (long) (0) * (60 * 60 * 1000);

        return (new SimpleDateFormat("dd/MM/yyyy HH:mm:ss")).format(new Date(m));
    }

    /**
     * Parses myDateTime back into parts. After splitting on '/', index 2 is the year, 1 the month
     * and 0 the day, and DateTime receives them as year, month, day, hour, minute, second.
     */
    public static DateTime myFechaFormato(Context context) {

        String[] str_split = myDateTime().split(" ");
        String fecha = str_split[0];
        String hora = str_split[1];

        return new DateTime(Integer.parseInt(fecha.split("/")[2]), Integer.parseInt(fecha.split("/")[1]),
                Integer.parseInt(fecha.split("/")[0]), Integer.parseInt(hora.split(":")[0]),
                Integer.parseInt(hora.split(":")[1]), Integer.parseInt(hora.split(":")[2]));
    }

    /**
     * Keeps only the first two time fields, e.g. '14:05:33' becomes '14:05'.
     */
    public static String myHour(Context context) {
        String[] str_split = myDateTime().split(" ");
        String hora = str_split[1];
        return hora.split(":")[0] + ":" + hora.split(":")[1];
    }

    /**
     * Gives one lowercase letter for the current weekday; Tuesday and Wednesday get the distinct
     * letters 'm' and 'x'. The empty default is never returned, because DAY_OF_WEEK always matches
     * one of the seven cases.
     */
    public static String getInicialNombreDiaSemana() {
        Calendar c = Calendar.getInstance();

        String nombreDiaSemana = "";

        switch (c.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.MONDAY:
                nombreDiaSemana = "l";
                break;
            case Calendar.TUESDAY:
                nombreDiaSemana = "m";
                break;
            case Calendar.WEDNESDAY:
                nombreDiaSemana = "x";
                break;
            case Calendar.THURSDAY:
                nombreDiaSemana = "j";
                break;
            case Calendar.FRIDAY:
                nombreDiaSemana = "v";
                break;
            case Calendar.SATURDAY:
                nombreDiaSemana = "s";
                break;
            case Calendar.SUNDAY:
                nombreDiaSemana = "d";
                break;
            default:
                break;
        }

        return nombreDiaSemana;

    }

    // This function converts decimal degrees to radians
    public static double Grados2Radianes(double deg) {
        return (deg * Math.PI / 180.0);
    }

    // This function converts radians to decimal degrees
    public static double Radianes2Grados(double rad) {
        return (rad / Math.PI * 180.0);
    }

    /**
     * Spherical law of cosines: acos gives the central angle. That angle in degrees times 60 gives
     * nautical miles, times 1.1515 gives statute miles, and times 1.609344 gives kilometres.
     */
    public static double calcularDistancia(double lat1, double lon1, double lat2, double lon2) {
        double theta = lon1 - lon2;
        double dist = Math.acos(Math.sin(Grados2Radianes(lat1)) * Math.sin(Grados2Radianes(lat2))
                + Math.cos(Grados2Radianes(lat1)) * Math.cos(Grados2Radianes(lat2)) * Math.cos(Grados2Radianes(theta)));
        dist = Radianes2Grados(dist);
        dist = dist * 60 * 1.1515;
        dist = dist * 1.609344;// Multiplicar por 1609,344 para que el
        // resultado se de en metros in vez de
        // kilometros
        return dist;
    }

    /**
     * Accepts an optional leading '-' followed by one or more characters that Character.isDigit
     * accepts. '-' alone, '', null, '+5', '1.5' and ' 5' all give false. Length is not limited, so
     * true does not mean the value fits in an int.
     */
    public static boolean esNumero(String str) {
        if (str == null || str.isEmpty()) {
            return false;
        }

        int i = 0;
        if (str.charAt(0) == '-') {
            if (str.length() > 1) {
                i++;
            } else {
                return false;
            }
        }

        for (; i < str.length(); i++) {
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }

        return true;
    }

}
