package app.debugenv;

import kotlin.text.StringsKt;

public abstract class StringExtensionsKt {

    /**
     * Returns the placeholder for null, empty or whitespace-only text, so "  " becomes "/".
     */
    public static final String placeholderIfNullOrBlank(final String value, final String placeholder) {
        final boolean blank = value == null || StringsKt.isBlank(value);
        if (blank) {
            return placeholder;
        }
        return value;
    }
}
