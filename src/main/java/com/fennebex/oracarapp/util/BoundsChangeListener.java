/*
 * A single-method interface, so a lambda can serve as the listener.
 */
package com.fennebex.oracarapp.util;

/**
 * Told the time left of a CountdownTimer on each tick.
 */
public interface BoundsChangeListener {
    void onBoundsChanged(int days, int hours, int minutes, int seconds);
}
