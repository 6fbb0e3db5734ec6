/*
 * A static helper with no state, safe to call with any string.
 */
package fechas;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Rewrites a date sent by the server ("yyyy-MM-dd HH:mm:ss", or just "yyyy-MM-dd") in the
 * given pattern.
 */
public final class DateFormatter {
    private DateFormatter() {
    }

    /**
     * @return the date in the pattern, "" for a missing date, or the value as it came when it
     * is not a server date.
     */
    public static String format(String value, String pattern) {
        if (value == null || value.trim().isEmpty()) return "";
        // Length after trimming decides the input pattern: 10 characters or fewer are read as a
        // date only, anything longer as a date with time.
        String serverPattern = value.trim().length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd";
        try {
            // The input is parsed with Locale.US and the output written with the device locale, so
            // month names in the pattern follow the user's language.
            return new SimpleDateFormat(pattern, Locale.getDefault())
                    .format(new SimpleDateFormat(serverPattern, Locale.US).parse(value.trim()));
        } catch (ParseException e) {
            // The original value is returned untrimmed.
            return value;
        }
    }
}
