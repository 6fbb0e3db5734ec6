/*
 * Stores two one-time user choices as booleans in the private user_preferences file: hiding the
 * vehicle-type help message, and having already asked for notification permission. The preferences
 * handle is cached statically from the first context given. Reads default to false when a flag was
 * never written. Writes use apply, so the new value is visible to the next read at once while the
 * disk write happens in the background.
 */
package com.fennebex.oracarapp.repository;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.content.SharedPreferences;

public final class UserPreferences {
   public static final UserPreferences instance = new UserPreferences();
   private static SharedPreferences preferences;

   private UserPreferences() {
   }

   /**
    * Later calls reuse the handle from the first context, whatever context they pass.
    */
   private final SharedPreferences getPreferences(Context context) {
      if (preferences == null) {
         preferences = context.getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
      }

      return preferences;
   }

   public static final boolean isHelpMessageHidden(Context context) {
      Intrinsics.checkNotNullParameter(context, "context");
      SharedPreferences prefs = instance.getPreferences(context);
      if (prefs == null) {
         // Reached only if getSharedPreferences returned null; readers fail loudly here, while the
         // setters just skip the write.
         throw new IllegalStateException("UserSharedPreferences not initialized");
      } else {
         return prefs.getBoolean("no_volver_mostrar_mensaje_ayuda_tipos_vehiculos", false);
      }
   }

   public static final void setHelpMessageHidden(Context context, boolean hidden) {
      Intrinsics.checkNotNullParameter(context, "context");
      SharedPreferences prefs = instance.getPreferences(context);
      if (prefs != null) {
         SharedPreferences.Editor editor = prefs.edit();
         if (editor != null) {
            editor.putBoolean("no_volver_mostrar_mensaje_ayuda_tipos_vehiculos", hidden);
            if (editor != null) {
               editor.apply();
            }
         }
      }

   }

   /**
    * Same pattern as isHelpMessageHidden, applied to the notification-permission flag.
    */
   public static final boolean isNotificationPermissionAsked(Context context) {
      Intrinsics.checkNotNullParameter(context, "context");
      SharedPreferences prefs = instance.getPreferences(context);
      if (prefs == null) {
         throw new IllegalStateException("UserSharedPreferences not initialized");
      } else {
         return prefs.getBoolean("no_volver_a_pedir_permiso_notificaciones", false);
      }
   }

   public static final void setNotificationPermissionAsked(Context context, boolean asked) {
      Intrinsics.checkNotNullParameter(context, "context");
      SharedPreferences prefs = instance.getPreferences(context);
      if (prefs != null) {
         SharedPreferences.Editor editor = prefs.edit();
         if (editor != null) {
            editor.putBoolean("no_volver_a_pedir_permiso_notificaciones", asked);
            if (editor != null) {
               editor.apply();
            }
         }
      }

   }
}
