package com.fennebex.oracarapp.notificacion

import android.util.Log
import com.google.firebase.messaging.FirebaseMessagingService

/**
 * Servicio de Firebase Messaging que escribe en el log los tokens nuevos.
 */
class MyInstanceIDService : FirebaseMessagingService() {

    companion object {
        private const val TAG = "MyInstanceIDService"
    }

    /**
     * Se llama cuando Firebase genera un token nuevo para el dispositivo.
     */
    override fun onNewToken(token: String) {
        // Called on first install and again whenever the token changes.
        super.onNewToken(token)
        // Imprimimos el token en el Logcat para depuración
        Log.d(TAG, token)
    }
}
