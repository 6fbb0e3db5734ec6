/*
 * Constant holder that gives each fine state a drawable resource id; the private constructor keeps
 * it from being instantiated.
 */
package recursos;

import com.fennebex.oracarapp.R;

/**
 * Background of each state of a fine (Infraccion.Estado).
 */
public final class EstadoDrawableIds {
    public static final int pagada = R.drawable.estado_pagada;
    public static final int caducada = R.drawable.estado_caducada;
    public static final int pendiente = R.drawable.estado_pendiente;

    private EstadoDrawableIds() {
    }
}
