/*
 * Keeps the user's parkings as one JSON array of Operacion objects under the key aparcamientos, in
 * a private preferences file of the same name. Every read goes through getParkings, which
 * re-parses the stored string, and lookups scan that fresh list by id. Writers serialize the whole
 * list with the shared Gson instance and replace the stored string with a synchronous commit, so
 * each change rewrites every entry. The preferences handle is cached in a static field on first
 * use and shared by all callers.
 */
package com.fennebex.oracarapp.repository;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.content.SharedPreferences;

import com.fennebex.utilidadesandroidwear.objetos.Operacion;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public final class ParkingCache {
   public static final ParkingCache instance = new ParkingCache();
   /**
    * Filled from the first context passed in and reused afterwards; contexts given in later calls
    * are ignored.
    */
   private static SharedPreferences preferences;

   private ParkingCache() {
   }

   private final SharedPreferences getPreferences(Context context) {
      if (preferences == null) {
         preferences = context.getSharedPreferences("aparcamientos", Context.MODE_PRIVATE);
      }

      return preferences;
   }

   public static final boolean hasParking(Context context, long parkingId) {
      Intrinsics.checkNotNullParameter(context, "context");
      return findParking(context, parkingId) != null;
   }

   public static final boolean hasAnyParking(Context context) {
      Intrinsics.checkNotNullParameter(context, "context");
      return !getParkings(context).isEmpty();
   }

   public static final List getParkings(Context context) {
      Intrinsics.checkNotNullParameter(context, "context");
      ParkingCache cache = instance;
      SharedPreferences prefs = cache.getPreferences(context);
      // When nothing has been stored yet, the parser receives null, and whatever it returns then
      // decides what hasAnyParking and the lookups see.
      return AlarmJson.parseOperaciones(prefs != null ? prefs.getString("aparcamientos", (String)null) : null);
   }

   public static final Operacion findParking(Context context, long parkingId) {
      Intrinsics.checkNotNullParameter(context, "context");
      Iterable parkings = getParkings(context);
      Iterator iterator = parkings.iterator();

      Object found;
      // Linear scan that returns the first Operacion whose id matches, or null when none does;
      // with duplicate ids, later entries are never reached.
      while(true) {
         if (iterator.hasNext()) {
            Object element = iterator.next();
            Operacion it = (Operacion)element;
            if (it.getId() != parkingId) {
               continue;
            }

            found = element;
            break;
         }

         found = null;
         break;
      }

      return (Operacion)found;
   }

   /**
    * Replaces the stored list wholesale; an empty list is written as an empty JSON array rather
    * than removing the key.
    */
   public static final void saveParkings(Context context, List operaciones) {
      Intrinsics.checkNotNullParameter(context, "context");
      Intrinsics.checkNotNullParameter(operaciones, "operaciones");
      ParkingCache cache = instance;
      SharedPreferences prefs = cache.getPreferences(context);
      String json = AlarmJson.getGson().toJson(operaciones);
      if (prefs != null) {
         SharedPreferences.Editor editor = prefs.edit();
         if (editor != null) {
            SharedPreferences.Editor updatedEditor = editor.putString("aparcamientos", json);
            if (updatedEditor != null) {
               updatedEditor.commit();
            }
         }
      }

   }

   public static final void removeParking(Context context, long parkingId) {
      Intrinsics.checkNotNullParameter(context, "context");
      SharedPreferences prefs = instance.getPreferences(context);
      String json = prefs != null ? prefs.getString("aparcamientos", (String)null) : null;
      // With nothing stored, the method returns without writing anything.
      if (json != null) {
         List parkings = CollectionsKt.toMutableList((Collection)AlarmJson.parseOperaciones(json));
         // Drops every entry with this id, so all duplicates go, and an unknown id still rewrites
         // the list unchanged.
         CollectionsKt.removeAll(parkings, it -> hasId(parkingId, (Operacion)it));
         String updatedJson = AlarmJson.getGson().toJson(parkings);
         if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
               SharedPreferences.Editor updatedEditor = editor.putString("aparcamientos", updatedJson);
               if (updatedEditor != null) {
                  updatedEditor.commit();
               }
            }
         }
      }

   }

   /**
    * Only the first entry with the id loses its alarm flag, and the full list is written back even
    * when no entry matched.
    */
   public static final void clearAlarmFlag(Context context, long parkingId) {
      Intrinsics.checkNotNullParameter(context, "context");
      List parkings = getParkings(context);
      Iterable parkingIterable = parkings;
      Iterator iterator = parkingIterable.iterator();

      Object found;
      while(true) {
         if (iterator.hasNext()) {
            Object element = iterator.next();
            Operacion it = (Operacion)element;
            if (it.getId() != parkingId) {
               continue;
            }

            found = element;
            break;
         }

         found = null;
         break;
      }

      Operacion parking = (Operacion)found;
      if (parking != null) {
         parking.setHasAlarma(false);
      }

      // The flag change exists only in the parsed objects, so reserializing and committing here is
      // what persists it.
      String json = AlarmJson.getGson().toJson(parkings);
      SharedPreferences prefs = instance.getPreferences(context);
      if (prefs != null) {
         SharedPreferences.Editor editor = prefs.edit();
         if (editor != null) {
            SharedPreferences.Editor updatedEditor = editor.putString("aparcamientos", json);
            if (updatedEditor != null) {
               updatedEditor.commit();
            }
         }
      }

   }

   /**
    * Predicate for the removeAll in removeParking, matching on the Operacion id.
    */
   private static final boolean hasId(long parkingId, Operacion it) {
      Intrinsics.checkNotNullParameter(it, "it");
      return it.getId() == parkingId;
   }
}
