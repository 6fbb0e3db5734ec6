package com.fennebex.oracarapp.objetos

import java.io.Serializable

/**
 * Alarma de un usuario sobre un aparcamiento para un vehículo.
 */
data class Alarma(
    val idAlarma: Int, // Identificador de la alarma
    val idAparcamiento: Long, // Identificador del aparcamiento
    val idUsuario: Long, // Identificador del usuario
    val matricula: String, // Matrícula del vehículo
    val fechaAlarma: Long // Fecha de la alarma
) : Serializable
