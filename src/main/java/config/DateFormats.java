package config;

import N3.h_2;
import N3.i_2;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Predefined date/time formats.
 */
public final class DateFormats {
    public static final DateFormats instance = new DateFormats();
    private static final h_2 dateTimeFormat;
    private static final h_2 dateFormat;
    private static final h_2 timeFormat;

    private DateFormats() {
    }

    /**
     * This is the only getter. dateFormat and timeFormat have none in this class.
     */
    public static final DateTimeFormatter getDateTimeFormat() {
        return (DateTimeFormatter)dateTimeFormat.getValue();
    }

    private static final DateTimeFormatter createDateFormat() {
        return DateTimeFormat.forPattern("yyyy-MM-dd");
    }

    /**
     * HH is the 24-hour clock and the pattern has no zone, so values read as local time.
     */
    private static final DateTimeFormatter createDateTimeFormat() {
        return DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
    }

    private static final DateTimeFormatter createTimeFormat() {
        return DateTimeFormat.forPattern("HH:mm:ss");
    }

    static {
        // Each lambda builds its formatter only when called, not when the class loads.
        dateTimeFormat = i_2.a(() -> createDateTimeFormat());
        dateFormat = i_2.a(() -> createDateFormat());
        timeFormat = i_2.a(() -> createTimeFormat());
    }
}
