/*
 * Parses a JSON string into an instance of a Kotlin class by resolving the class's Java
 * counterpart for Gson. A null string yields null without calling Gson.
 */
package com.fennebex.oracarapp.repository;

import kotlin.jvm.internal.Intrinsics;

import com.google.gson.Gson;

public abstract class GsonUtilsKt {
   public static final Object parseJson(Gson gson, String value, kotlin.reflect.KClass kclass) {
      Intrinsics.checkNotNullParameter(gson, "<this>");
      Intrinsics.checkNotNullParameter(kclass, "kclass");
      return value != null ? gson.fromJson(value, kotlin.jvm.JvmClassMappingKt.getJavaClass(kclass)) : null;
   }
}
