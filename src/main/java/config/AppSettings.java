/*
 * Holds static settings shared across the app: the current API environment and the server URLs
 * derived from it, mutable selection fields, string key constants and fixed minute options.
 * Loading the class calls into the running application's config, so that must be set up first.
 */
package config;

import com.fennebex.oracarapp.app.OracarAndroid;

import java.util.ArrayList;

/**
 * Holds application-wide settings and constants.
 */
public abstract class AppSettings {

    /**
     * Resolved once at class load; the cast throws ClassCastException if getCurrentEnvironment
     * returns another type.
     */
    public static final ApiEnvironment apiEnvironment = (ApiEnvironment) OracarAndroid.getAppConfig().getCurrentEnvironment(OracarAndroid.getApplication());
    public static final String baseUrl;
    public static final String commerceUrl;
    public static final String passwordResetUrl;
    /**
     * These selection fields are static and non-final, so all code shares and can overwrite the
     * same values; the id starts at -1.
     */
    public static String selectedCardName = "";
    public static long selectedId = -1L;
    public static String selectedName = "";
    public static ArrayList selectedItems = new ArrayList();
    public static String KEY_FINES = "ir_importes";
    public static String KEY_RETURN_PARKING = "volver_aparcamiento";
    public static String KEY_RETURN_FINES = "volver_sanciones";
    public static String KEY_PARKING_FEE = "importe_aparcamiento";
    public static String KEY_OPERATION_FILTER = "filtro_operaciones";
    public static String KEY_MANUAL_SELECTION = "seleccion_manual";
    public static String KEY_VEHICLE_ID = "id_vehiculo";
    public static String KEY_VEHICLE = "vehiculo";
    public static String KEY_SEND_FINES = "mandar_importes";
    public static String KEY_ZONE = "zona";
    public static String KEY_POLYGON_ID = "id_poligono";
    public static String KEY_STREET = "calle";
    public static String KEY_ZONE_ID = "id_zona";
    public static String KEY_PARKING_ID = "id_aparcamiento";
    public static String KEY_FILTERED_VEHICLES = "vehiculos_filtrados";
    public static long selectedFeeId;
    public static long selectedCardId;
    public static int selectedFeeIndex;
    public static int companyParking;
    public static int parkingAlarm;
    public static datetime.DateTimeInfo parkingEndDate;
    /**
     * Each array holds four minute options in ascending order, e.g. parkingMinutes runs from 30
     * minutes to 2 hours.
     */
    public static final int[] parkingMinutes = new int[]{30, 60, 90, 120};
    public static final int[] sanctionMinutes = new int[]{60, 120, 240, 480};
    public static final int[] zoneMinutes = new int[]{30, 45, 60, 100};

    static {
        // Field initializers run before this block, so apiEnvironment is already set here.
        // The system property "oracar.api.url" (e.g. http://127.0.0.1:8080/) points both at
        // another server, such as the stand-in server in stubs/.
        String serverUrl = System.getProperty("oracar.api.url");
        baseUrl = serverUrl != null ? serverUrl : apiEnvironment.getUrlBase();
        commerceUrl = serverUrl != null ? serverUrl : apiEnvironment.getUrlComercio();
        // The path is appended directly, so commerceUrl needs a trailing slash; every enum
        // commerce URL has one.
        passwordResetUrl = commerceUrl + "password/reset";
    }
}
