/*
 * Immutable filter values: nullable date bounds, a vehicle id, period and ticket flags, and two
 * texts.
 */
package com.fennebex.oracarapp.objetos

import java.util.Calendar

data class FiltroOperaciones(
    val fechaDesde: Calendar?,
    val fechaHasta: Calendar?,
    val idVehiculo: Long,
    val isTodayChecked: Boolean,
    val isWeekChecked: Boolean,
    val isMonthChecked: Boolean,
    val isTicketEmpresa: Boolean,
    val textoFiltro: String,
    val textoVehiculo: String
)
