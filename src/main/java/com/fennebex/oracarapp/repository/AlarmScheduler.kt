package com.fennebex.oracarapp.repository

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.provider.Settings
import androidx.core.content.ContextCompat
import com.fennebex.oracarapp.objetos.Alarma
import com.fennebex.oracarapp.services.AparcamientosAlarmasService
import com.fennebex.oracarapp.util.PermissionHtmlHelper
import com.fennebex.utilidadesandroidwear.objetos.Operacion
import config.AllowedValues
import config.DateFormats
import org.joda.time.LocalDateTime

/**
 * Every alarm is stored as one JSON list under the key "alarma" in the "alarmas" preferences.
 */
object AlarmScheduler {

    private var alarmManager: AlarmManager? = null
    private var alarmPreferences: SharedPreferences? = null

    // -------------------------------------------------------------------------
    // API pública
    // -------------------------------------------------------------------------

    /**
     * Comprueba si la app puede programar alarmas exactas en este dispositivo.
     * - API < 31: siempre true (el permiso está implícito).
     * - API 31+ (Android 12+): depende del toggle "Alarmas y recordatorios" del sistema.
     */
    @JvmStatic
    fun hasExactAlarmPermission(context: Context): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // A missing AlarmManager counts as no permission.
            ContextCompat.getSystemService(context, AlarmManager::class.java)?.canScheduleExactAlarms() == true
        } else true
    }

    /**
     * Planifica las alarmas correspondientes a la lista de operaciones.
     *
     * IMPORTANTE: las alarmas se establecen siempre, aunque el permiso de alarmas
     * exactas NO esté concedido. En ese caso, se usan alarmas inexactas.
     */
    @JvmStatic
    fun scheduleAlarms(context: Context, operaciones: List<Operacion>) {
        // Ids restart at 0 on every call and double as the PendingIntent request code for each
        // alarm, so the alarms scheduled before are cancelled first.
        cancelAllAlarms(context)
        val preferences = getPreferences(context)
        val nuevasAlarmas = mutableListOf<Alarma>()
        var idAlarma = 0
        val now = LocalDateTime.now()

        // Para cada operación y para cada aviso configurado
        operaciones.filter { it.tieneAlarma() }.forEach { operacion ->
            AllowedValues.getValues().forEach { segundos ->
                val fechaAlarma = DateFormats.getDateTimeFormat().parseLocalDateTime(operacion.fechaFin)
                    .minusSeconds(segundos)

                // Skips only this offset, not the whole operation. For example, fechaFin 10:00
                // with a 900 s offset gives 09:45, which is dropped if it is now 09:50.
                if (now.isAfter(fechaAlarma)) return@forEach

                nuevasAlarmas.add(
                    Alarma(
                        idAlarma = idAlarma++,
                        idAparcamiento = operacion.id,
                        idUsuario = operacion.idUsuario,
                        matricula = operacion.matricula,
                        fechaAlarma = fechaAlarma.toDateTime().millis
                    )
                )
            }
        }

        // Guardar todas las alarmas en SharedPreferences
        val editor = preferences?.edit()
        // The list is committed synchronously before scheduling because construirIntentAlarma
        // reads each alarm back by id to put its JSON in the intent. The stored list is replaced
        // entirely.
        editor?.putString("alarma", AlarmJson.gson.toJson(nuevasAlarmas))?.commit()

        // Programar en AlarmManager (inexacto si no hay permiso exacto, pero siempre programado)
        nuevasAlarmas.forEach { alarma ->
            programarAlarma(context, alarma.idAlarma, alarma.fechaAlarma)
        }
    }

    /**
     * Cancela alarmas existentes.
     * @param context contexto de la aplicación.
     * @param idAparcamiento aparcamiento del cual cancelar las alarmas.
     * @param expiradas si es `true`, cancela todas las alarmas ya expiradas y tracked en shared preferences.
     * Si no, cancela solo las relativas al aparcamiento indicado.
     */
    @JvmStatic
    fun cancelAlarms(context: Context, idAparcamiento: Long, expiradas: Boolean) {
        val alarmas = getUpcomingAlarms(context)

        val alarmasCanceladas = if (expiradas) {
            // Expiradas (ya sonaron) o con fecha en el pasado
            val now = LocalDateTime.now()
            // An alarm whose time equals now counts as expired.
            alarmas.filter { LocalDateTime(it.fechaAlarma).isAfter(now) != true }
        } else {
            // Todas las alarmas de este aparcamiento
            alarmas.filter { it.idAparcamiento == idAparcamiento }
        }

        // Runs before the stored list is rewritten, while findAlarm can still resolve each id.
        alarmasCanceladas.forEach { alarma ->
            cancelarAlarma(context, alarma.idAlarma)
        }

        val editor = getPreferences(context)?.edit() ?: return
        // Removes cancelled entries by equality; the remaining alarms keep their ids.
        val nuevasAlarmas = alarmas - alarmasCanceladas
        editor.putString("alarma", AlarmJson.gson.toJson(nuevasAlarmas))
        editor.commit()
    }

    /** Cancela TODAS las alarmas programadas. */
    @JvmStatic
    fun cancelAllAlarms(context: Context) {
        for (alarma in getUpcomingAlarms(context)) {
            cancelarAlarma(context, alarma.idAlarma)
        }
        // clear() wipes the whole "alarmas" file, not only the "alarma" key.
        getPreferences(context)?.edit()?.clear()?.commit()
    }

    // -------------------------------------------------------------------------
    // Abstraccion Android
    // -------------------------------------------------------------------------

    /** AlarmManager cacheado (evita consultar el servicio del sistema repetidamente). */
    private fun getAlarmManager(context: Context): AlarmManager? {
        if (alarmManager == null) {
            // The application context is used, so caching the manager in this object does not
            // retain an Activity.
            alarmManager = context.applicationContext.getSystemService(Context.ALARM_SERVICE)
                    as AlarmManager
        }
        return alarmManager
    }

    /** SharedPreferences de alarmas cacheado. */
    private fun getPreferences(context: Context): SharedPreferences? {
        if (alarmPreferences == null) {
            alarmPreferences = context.applicationContext.getSharedPreferences(
                "alarmas",
                Context.MODE_PRIVATE
            )
        }
        return alarmPreferences
    }

    /** Busca una alarma por su id en SharedPreferences. */
    private fun findAlarm(context: Context, idAlarm: Int): Alarma? {
        val raw = getPreferences(context)?.getString("alarma", null)
            ?: return null
        return AlarmJson.parseAlarms(raw).firstOrNull { it.idAlarma == idAlarm }
    }

    /** Serializa una alarma a JSON. */
    private fun alarmToJson(alarma: Alarma?): String? =
        alarma?.let { AlarmJson.gson.toJson(it) }

    // -------------------------------------------------------------------------
    // Funciones internas
    // -------------------------------------------------------------------------

    /**
     * Programa una alarma individual usando AlarmManager.
     * - Si tiene permiso de alarmas exactas (y API <= 33): usa `setExact` (precisión total).
     * - Si NO lo tiene → usa set inexacto.
     *
     * Esto garantiza que la alarma SIEMPRE se registra en AlarmManager.
     */
    private fun programarAlarma(context: Context, idAlarma: Int, tiempoBase: Long) {
        val manager = getAlarmManager(context) ?: return
        val pendingIntent = construirIntentAlarma(context, idAlarma)
        manager.set(AlarmManager.RTC_WAKEUP, tiempoBase, pendingIntent)

        // setExact is used only on API 33 or lower when the exact-alarm permission is granted.
        // tiempoBase is wall-clock milliseconds.
        if (Build.VERSION.SDK_INT > 33 || !hasExactAlarmPermission(context)) {
            manager.set(AlarmManager.RTC_WAKEUP, tiempoBase, pendingIntent)
            return
        } else {
            manager.setExact(AlarmManager.RTC_WAKEUP, tiempoBase, pendingIntent)
        }

    }

    /**
     * Crea un PendingIntent hacia [AparcamientosAlarmasService], pasando la alarma correspondiente en JSON.
     *  IMPORTANTE: usa FLAG_UPDATE_CURRENT para actualizar alarmas existentes.
     */
    private fun construirIntentAlarma(context: Context, idAlarma: Int): PendingIntent {
        // Null if the id is not stored; the intent then carries a null alarm JSON.
        val alarma = findAlarm(context, idAlarma)
        val intent = AparcamientosAlarmasService.switchToAlarmService(context, alarmToJson(alarma))
        // From API 26 a foreground-service PendingIntent is needed to start the service from an
        // alarm while the app is in the background.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            PendingIntent.getForegroundService(
                context.applicationContext,
                idAlarma,
                intent,
                PermissionHtmlHelper.pendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT)
            )
        } else {
            PendingIntent.getService(
                context.applicationContext,
                idAlarma,
                intent,
                PermissionHtmlHelper.pendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT)
            )
        }
    }

    /** Cancela una alarma individual desde AlarmManager. */
    private fun cancelarAlarma(context: Context, idAlarma: Int) {
        val pendingIntent = construirIntentAlarma(context, idAlarma)
        getAlarmManager(context)?.cancel(pendingIntent)
    }

    // -------------------------------------------------------------------------
    // Consultas de SharedPreferences
    // -------------------------------------------------------------------------

    @JvmStatic
    fun hasAlarmForParking(context: Context, idAparcamiento: Long) =
        getUpcomingAlarms(context).any { it.idAparcamiento == idAparcamiento }

    @JvmStatic
    fun hasAnyAlarms(context: Context) = getUpcomingAlarms(context).isNotEmpty()

    /**
     * Devuelve las alarmas cuyo trigger todavia no ha ocurrido y purga el resto
     * (alarmas expiradas) de SharedPreferences para que la lista no crezca indefinidamente.
     */
    @JvmStatic
    fun getUpcomingAlarms(context: Context): List<Alarma> {
        val alarmasGuardadas = AlarmJson.parseAlarms(
            getPreferences(context)?.getString("alarma", null)
        )
        val now = LocalDateTime.now()
        // Strictly before, so an alarm due exactly now is purged. Every query, including
        // hasAnyAlarms and hasAlarmForParking, can therefore rewrite preferences.
        val alarmasVigentes = alarmasGuardadas.filter { now.isBefore(LocalDateTime(it.fechaAlarma)) }

        // The list is only written back when something was dropped.
        if (alarmasGuardadas.size != alarmasVigentes.size) {
            getPreferences(context)?.edit()
                ?.putString("alarma", AlarmJson.gson.toJson(alarmasVigentes))
                ?.commit()
        }

        return alarmasVigentes
    }

    // -------------------------------------------------------------------------
    // Helpers para solicitar permiso de alarmas exactas
    // -------------------------------------------------------------------------

    /**
     * Abre el diálogo del sistema donde el usuario puede activar
     * "Alarmas y recordatorios" para la app (API 31+).
     */
    @JvmStatic
    fun requestExactAlarmPermission(context: Context) {
        // The settings action only exists from API 31.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return
        val intent = Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM)
        context.startActivity(intent)
    }

    /** Solicita el permiso de alarmas exactas si falta; devuelve `true` si se ha solicitado. */
    @JvmStatic
    fun ensureExactAlarmPermission(context: Context): Boolean {
        // True means the settings screen was opened, not that permission was granted.
        return if (!hasExactAlarmPermission(context)) {
            requestExactAlarmPermission(context)
            true
        } else false
    }

}
