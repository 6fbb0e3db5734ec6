package com.fennebex.oracarapp.repository

import com.fatboyindustrial.gsonjodatime.Converters
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.fennebex.oracarapp.objetos.Alarma
import com.fennebex.utilidadesandroidwear.objetos.Operacion
import retrofit2.converter.gson.GsonConverterFactory
import java.lang.reflect.Type

/**
 * Holder singleton para instancias de Gson y Retrofit compartidas, con soporte para Joda Time.
 *
 * Proporciona tres componentes principales:
 * - [gson]: Instancia de Gson pre-configurada con adaptadores de Joda Time.
 * - [converterFactory]: Fábrica de convertidores de Retrofit basada en la instancia de Gson.
 * - [parseAlarms]: Método de utilidad para parsear JSON en objetos [Alarma].
 */
object AlarmJson {

    // ---- Instancias lazy -----------------------------------------------------------------------

    /**
     * Instancia de Gson pre-configurada con adaptadores de Joda Time, inicializada de forma perezosa.
     */
    @JvmStatic
    val gson: Gson by lazy { createGson() }

    /**
     * Fábrica de convertidores de Retrofit que utiliza [gson] para la serialización/deserialización.
     */
    @JvmStatic
    val converterFactory: GsonConverterFactory by lazy { createConverterFactory() }

    // ---- Tipo y utilidades ---------------------------------------------------------------------

    /**
     * [Type] reutilizable para deserializar listas de objetos [Alarma].
     */
    private val alarmListType: Type by lazy { object : TypeToken<List<Alarma>>() {}.type }

    /**
     * [Type] para deserializar listas de objetos [com.fennebex.utilidadesandroidwear.objetos.Operacion].
     */
    private val operacioneListType: Type by lazy { object : TypeToken<List<Operacion>>() {}.type }

    /**
     * Parsea una cadena JSON en una lista de objetos [Alarma].
     *
     * @param json La cadena JSON a parsear. Puede ser `null`.
     * @return Lista de objetos [Alarma], o una lista vacía si [json] es `null`
     * o el resultado del parseo es `null`.
     */
    @JvmStatic
    fun parseAlarms(json: String?): List<Alarma> =
        json?.let { gson.fromJson<List<Alarma>>(it, alarmListType) } ?: emptyList()

    /**
     * Parses a JSON string into a list of [com.fennebex.utilidadesandroidwear.objetos.Operacion].
     *
     * @param json The JSON string to parse. Can be `null`.
     * @return a list of [com.fennebex.utilidadesandroidwear.objetos.Operacion] objects, or an empty list if [json] is `null`
     * or the parsed result is `null`.
     */
    @JvmStatic
    fun parseOperaciones(json: String?): List<Operacion> =
        json?.let { gson.fromJson<List<Operacion>>(it, operacioneListType) } ?: emptyList()

    // ---- Factorías -----------------------------------------------------------------------------

    /**
     * Crea e inicializa una instancia de Gson pre-configurada con adaptadores de Joda Time.
     */
    private fun createGson(): Gson = Converters.registerAll(GsonBuilder()).create()

    /**
     * Crea un convertidor de Retrofit utilizando la [gson] pre-configurada.
     */
    private fun createConverterFactory(): GsonConverterFactory =
        GsonConverterFactory.create(gson)
}
