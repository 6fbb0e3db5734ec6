/*
 * Holds two named F_2 markers, NONE and PENDING, created once at class load, and wraps values so
 * that a null value is stored as h_2.a instead.
 */
package app.coroutines;

import n4.h_2;
import o4.F_2;

public abstract class ResultStates {
    private static final F_2 NONE = new F_2("NONE");
    private static final F_2 PENDING = new F_2("PENDING");

    public static final ValueWrapper wrapValue(Object value) {
        return new ValueWrapperImpl(value == null ? h_2.a : value);
    }

    public static final F_2 getNone() {
        return NONE;
    }

    public static final F_2 getPending() {
        return PENDING;
    }
}
