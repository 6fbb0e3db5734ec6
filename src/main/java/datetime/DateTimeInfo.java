/*
 * Wraps a Calendar set either from separate fields or from epoch milliseconds, and formats it for
 * display or as the server's string form.
 */
package datetime;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Calendar;
import java.util.Locale;

/**
 * A date and time in the device's time zone, month 1-12.
 */
public class DateTimeInfo {
    /**
     * Each instance has its own Calendar in the default time zone, so changing one never affects
     * another.
     */
    private final Calendar calendar = Calendar.getInstance();

    public DateTimeInfo(int year, int month, int day, int hour, int minute, int second) {
        // clear zeroes the milliseconds that getInstance set from the clock, so two objects built
        // from equal fields are equal instants.
        calendar.clear();
        // Months are 1-12 outside and 0-11 in Calendar: month 3 becomes index 2, March.
        calendar.set(year, month - 1, day, hour, minute, second);
    }

    /**
     * The instant given in milliseconds since the epoch.
     */
    public DateTimeInfo(long millis) {
        calendar.setTimeInMillis(millis);
    }

    public int getHours() {
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    public int getMinutes() {
        return calendar.get(Calendar.MINUTE);
    }

    /**
     * The date alone, in the device's date format.
     */
    public String formatDate(Context context) {
        return DateFormat.getDateFormat(context).format(calendar.getTime());
    }

    /**
     * "yyyy-MM-dd HH:mm:ss".
     */
    public String getDateTime() {
        // Locale.US keeps the digits ASCII whatever the device locale, so the server string parses
        // everywhere.
        return String.format(Locale.US, "%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS", calendar);
    }

    /**
     * "dd/MM/yyyy HH:mm".
     */
    public String toDisplayString() {
        // Also Locale.US, so only the order of the fields changes here, not the digits.
        return String.format(Locale.US, "%1$td/%1$tm/%1$tY %1$tH:%1$tM", calendar);
    }
}
