package com.fennebex.oracarapp.repository;

import Y3.l_2;

import android.app.Application;

import com.fennebex.oracarapp.app.OracarAndroid;
import com.fennebex.oracarapp.comunicaciones.ApiMethods$RaizApi$Auth$Get;
import com.fennebex.oracarapp.objetos.CuentaUsuario;
import com.fennebex.oracarapp.util.AppHelper;

import N3.h_2;
import N3.i_2;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class VehicleRepository {
   public static final VehicleRepository instance = new VehicleRepository();
   private static final h_2 appLazy = i_2.a(() -> appLazy_delegate$lambda$0());
   private static final h_2 vehicleApiLazy = i_2.a(() -> vehicleApiLazy_delegate$lambda$1());

   private VehicleRepository() {
   }

   private final Application getApplication() {
      return (Application)appLazy.getValue();
   }

   private final ApiMethods$RaizApi$Auth$Get getVehicleApi() {
      return (ApiMethods$RaizApi$Auth$Get)vehicleApiLazy.getValue();
   }

   /**
    * Mask 2 leaves onFailure out, so any failure here is silently ignored.
    */
   public static final void loadVehicles(l_2 onSuccess) {
      requestVehicles$default(onSuccess, (l_2)null, 2, (Object)null);
   }

   // Default-argument bridge: bits 1 and 2 of the mask mark omitted callbacks.
   public static void requestVehicles$default(l_2 onSuccess, l_2 onFailure, int mask, Object unused) {
      if ((mask & 1) != 0) {
         onSuccess = null;
      }

      if ((mask & 2) != 0) {
         onFailure = null;
      }

      requestVehicles(onSuccess, onFailure);
   }

   /**
    * onFailure receives an HTTP code when the status is not successful. It receives the body's
    * status code when the body reports failure, and null when there is no logged-in user or on a
    * transport error.
    */
   public static final void requestVehicles(l_2 onSuccess, l_2 onFailure) {
      VehicleRepository repository = instance;
      CuentaUsuario user = AppHelper.getSavedAccount(repository.getApplication());
      Long userId = user != null ? user.getIdUsuario() : null;
      // With no saved account no request is sent, and the failure callback gets null.
      if (userId == null) {
         if (onFailure != null) {
            onFailure.invoke((Object)null);
         }

      } else {
         Call vehiclesCall = repository.getVehicleApi().obtenerVehiculos(userId);
         vehiclesCall.enqueue(new Callback() {
            public void onResponse(Call call, Response response) {
               Z3.l_2.f(call, "call");
               Z3.l_2.f(response, "response");
               if (response.isSuccessful()) {
                  com.fennebex.oracarapp.objetos.Response body = (com.fennebex.oracarapp.objetos.Response)response.body();
                  // An HTTP success can still carry an unsuccessful body. That case goes to
                  // onFailure with the body's status code.
                  if (body != null && body.isSuccessful()) {
                     l_2 successCallback = onSuccess;
                     if (successCallback != null) {
                        successCallback.invoke(body.getList());
                     }
                  } else {
                     l_2 failureCallback = onFailure;
                     if (failureCallback != null) {
                        Object statusCode = body != null ? body.getStatusCode() : null;
                        failureCallback.invoke(statusCode);
                     }
                  }
               } else {
                  l_2 failureCallback = onFailure;
                  if (failureCallback != null) {
                     failureCallback.invoke(response.code());
                  }
               }

            }

            public void onFailure(Call call, Throwable t) {
               Z3.l_2.f(call, "call");
               Z3.l_2.f(t, "t");
               l_2 failureCallback = onFailure;
               if (failureCallback != null) {
                  failureCallback.invoke((Object)null);
               }

            }
         });
      }
   }

   private static final Application appLazy_delegate$lambda$0() {
      return OracarAndroid.getApplication();
   }

   private static final ApiMethods$RaizApi$Auth$Get vehicleApiLazy_delegate$lambda$1() {
      return RetrofitProvider.instance.getNormalRetrofit().create(ApiMethods$RaizApi$Auth$Get.class);
   }
}
