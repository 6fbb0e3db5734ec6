/*
 * Builds each Joda pattern formatter only on first use through a Kotlin lazy value set up in the
 * static block, and getDateTimeFormat hands out the one shared date-time formatter.
 */
package config;

import kotlin.Lazy;
import kotlin.LazyKt;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Predefined date/time formats.
 */
public final class DateFormats {
    public static final DateFormats instance = new DateFormats();
    private static final Lazy dateTimeFormat;
    private static final Lazy dateFormat;
    private static final Lazy timeFormat;

    private DateFormats() {
    }

    /**
     * LazyKt.lazy defaults to synchronized mode, so concurrent first calls still build the
     * formatter once; Joda formatters are immutable, so one instance serves all callers.
     */
    public static final DateTimeFormatter getDateTimeFormat() {
        return (DateTimeFormatter)dateTimeFormat.getValue();
    }

    private static final DateTimeFormatter createDateFormat() {
        return DateTimeFormat.forPattern("yyyy-MM-dd");
    }

    private static final DateTimeFormatter createDateTimeFormat() {
        return DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
    }

    private static final DateTimeFormatter createTimeFormat() {
        return DateTimeFormat.forPattern("HH:mm:ss");
    }

    static {
        // Patterns use a four-digit year, then month and day, and a 24-hour clock with seconds, so
        // half past two in the afternoon prints as 14:30:00.
        dateTimeFormat = LazyKt.lazy(() -> createDateTimeFormat());
        dateFormat = LazyKt.lazy(() -> createDateFormat());
        timeFormat = LazyKt.lazy(() -> createTimeFormat());
    }
}
