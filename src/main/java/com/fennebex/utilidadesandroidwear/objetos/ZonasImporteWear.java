/*
 * Adds no fields, only a display method over the inherited fechaFinal, so Gson and serialization
 * handle it like its parent.
 */
package com.fennebex.utilidadesandroidwear.objetos;

import android.content.Context;

import com.fennebex.oracarapp.util.DateTime;

/**
 * The watch's form of a zone fee step (obtener_tramos without the vehicle segment): the same step,
 * with its end written as the watch shows it. Serializable: the phone sends arrays of it to the
 * watch.
 */
public class ZonasImporteWear extends ZonasImporte {
    /**
     * Its own id, separate from the parent's.
     */
    static final long serialVersionUID = 46L;

    /**
     * The end as shown on the watch: week day and time, e.g. "martes 18:30". Returns "" when the
     * date is missing or malformed.
     */
    public String getFechaFinalAparcamiento(Context context) {
        try {
            // A null date makes trim throw, which is caught like a parse failure; the context is
            // passed to DateTime for the day-name text.
            return new DateTime("-", getFechaFinal().trim()).pintarConDiaSemanaTexto(context);
        } catch (RuntimeException e) {
            return "";
        }
    }
}
