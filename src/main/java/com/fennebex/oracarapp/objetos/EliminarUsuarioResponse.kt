/*
 * Serializable data holder pairing a numeric result code with a message text.
 */
package com.fennebex.oracarapp.objetos

import java.io.Serializable

data class EliminarUsuarioResponse(
    val code: Int,
    val message: String
) : Serializable
