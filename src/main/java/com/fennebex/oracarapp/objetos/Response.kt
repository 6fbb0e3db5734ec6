/*
 * Wraps a Gson-mapped result envelope whose values and login messages may be missing, giving
 * callers null-safe views that fall back to empty lists.
 */
package com.fennebex.oracarapp.objetos

import com.google.gson.annotations.SerializedName

/**
 * Only a statusCode of 0 counts as success, so the default of -1 reads as a failure.
 */
data class Response<T>(
    @SerializedName("resultCode")         val statusCode:  Int?    = -1,
    @SerializedName("resultDescription")  val message:     String?,
    @SerializedName("resultValues")       private val dataList: List<T>? = emptyList(),
    @SerializedName("mensaje")            private val mensaje: List<Mensaje>?   // para login
) {

    /**
     * Null when the list is empty or was absent.
     */
    val data: T?
        get() = list.firstOrNull()

    val list: List<T>
        get() = dataList ?: emptyList()

    val loginMessage: List<Mensaje>
        get() = mensaje ?: emptyList()

    /** Devuelve `true` si el código indica éxito (0). */
    val isSuccessful: Boolean get() = statusCode != null && statusCode == 0
}
