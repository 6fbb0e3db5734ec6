package com.fatboyindustrial.gsonjodatime;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;

/**
 * Stand-in for the gson-jodatime library (not served here): registers Gson adapters that write
 * the Joda date and time types as ISO-8601 strings and read them back.
 */
public final class Converters {
    private Converters() {
    }

    /**
     * Registers only DateTime, LocalDate, LocalDateTime and LocalTime; the library's registerAll
     * also covers types such as Duration, Interval, Instant and Period.
     */
    public static GsonBuilder registerAll(GsonBuilder builder) {
        builder.registerTypeAdapter(DateTime.class, (JsonSerializer<DateTime>) (v, t, c) -> new JsonPrimitive(v.toString()));
        builder.registerTypeAdapter(DateTime.class, (JsonDeserializer<DateTime>) (j, t, c) -> j.getAsString().isEmpty() ? null : DateTime.parse(j.getAsString()));
        builder.registerTypeAdapter(LocalDate.class, (JsonSerializer<LocalDate>) (v, t, c) -> new JsonPrimitive(v.toString()));
        builder.registerTypeAdapter(LocalDate.class, (JsonDeserializer<LocalDate>) (j, t, c) -> j.getAsString().isEmpty() ? null : LocalDate.parse(j.getAsString()));
        builder.registerTypeAdapter(LocalDateTime.class, (JsonSerializer<LocalDateTime>) (v, t, c) -> new JsonPrimitive(v.toString()));
        builder.registerTypeAdapter(LocalDateTime.class, (JsonDeserializer<LocalDateTime>) (j, t, c) -> j.getAsString().isEmpty() ? null : LocalDateTime.parse(j.getAsString()));
        builder.registerTypeAdapter(LocalTime.class, (JsonSerializer<LocalTime>) (v, t, c) -> new JsonPrimitive(v.toString()));
        builder.registerTypeAdapter(LocalTime.class, (JsonDeserializer<LocalTime>) (j, t, c) -> j.getAsString().isEmpty() ? null : LocalTime.parse(j.getAsString()));
        return builder;
    }
}
