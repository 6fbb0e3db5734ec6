package com.fennebex.oracarapp.repository;

import Z3.l_2;

import com.google.gson.Gson;

public abstract class GsonUtilsKt {
   /**
    * A null value returns null without calling Gson.
    */
   public static final Object parseJson(Gson gson, String value, f4.b_2 kclass) {
      l_2.f(gson, "<this>");
      l_2.f(kclass, "kclass");
      return value != null ? gson.fromJson(value, X3.a_2.a(kclass)) : null;
   }
}
