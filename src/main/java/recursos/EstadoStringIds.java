/*
 * Constant holder that gives each fine state a string resource id; the private constructor
 * prevents any instances.
 */
package recursos;

import com.fennebex.oracarapp.R;

/**
 * Label of each state of a fine (Infraccion.Estado).
 */
public final class EstadoStringIds {
    public static final int pagada = R.string.estado_pagada;
    public static final int caducada = R.string.estado_caducada;
    public static final int pendiente = R.string.estado_pendiente;

    private EstadoStringIds() {
    }
}
