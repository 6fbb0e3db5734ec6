/*
 * Fetches the saved user's vehicles from the authenticated API and reports the outcome through
 * optional callbacks. The application and the API interface are created lazily on first use. The
 * user id comes from the account saved by AppHelper at call time, so no request is made without a
 * signed-in user. Success hands the body's list to onSuccess, and every failure path hands
 * onFailure a single value: null, the HTTP code, or the body's status code.
 */
package com.fennebex.oracarapp.repository;

import kotlin.jvm.functions.Function1;

import android.app.Application;

import com.fennebex.oracarapp.app.OracarAndroid;
import com.fennebex.oracarapp.comunicaciones.ApiMethods$RaizApi$Auth$Get;
import com.fennebex.oracarapp.objetos.CuentaUsuario;
import com.fennebex.oracarapp.util.AppHelper;

import kotlin.Lazy;
import kotlin.LazyKt;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class VehicleRepository {
   public static final VehicleRepository instance = new VehicleRepository();
   private static final Lazy appLazy = LazyKt.lazy(() -> createApplication());
   private static final Lazy vehicleApiLazy = LazyKt.lazy(() -> createVehicleApi());

   private VehicleRepository() {
   }

   private final Application getApplication() {
      return (Application)appLazy.getValue();
   }

   private final ApiMethods$RaizApi$Auth$Get getVehicleApi() {
      return (ApiMethods$RaizApi$Auth$Get)vehicleApiLazy.getValue();
   }

   public static final void loadVehicles(Function1 onSuccess) {
      // Mask 2 drops only the failure callback, so errors are silently ignored while onSuccess
      // still receives the list.
      requestVehicles$default(onSuccess, (Function1)null, 2, (Object)null);
   }

   // Default-argument bridge: bits 1 and 2 of the mask mark omitted callbacks.
   public static void requestVehicles$default(Function1 onSuccess, Function1 onFailure, int mask, Object unused) {
      if ((mask & 1) != 0) {
         onSuccess = null;
      }

      if ((mask & 2) != 0) {
         onFailure = null;
      }

      requestVehicles(onSuccess, onFailure);
   }

   public static final void requestVehicles(Function1 onSuccess, Function1 onFailure) {
      VehicleRepository repository = instance;
      CuentaUsuario user = AppHelper.getSavedAccount(repository.getApplication());
      Long userId = user != null ? user.getIdUsuario() : null;
      // With no saved account or id, onFailure gets null immediately and no request is sent.
      if (userId == null) {
         if (onFailure != null) {
            onFailure.invoke((Object)null);
         }

      } else {
         Call vehiclesCall = repository.getVehicleApi().obtenerVehiculos(userId);
         vehiclesCall.enqueue(new Callback() {
            public void onResponse(Call call, Response response) {
               kotlin.jvm.internal.Intrinsics.checkNotNullParameter(call, "call");
               kotlin.jvm.internal.Intrinsics.checkNotNullParameter(response, "response");
               // HTTP success alone is not enough; the wrapper's own success flag must also be set
               // before the list is delivered.
               if (response.isSuccessful()) {
                  com.fennebex.oracarapp.objetos.Response body = (com.fennebex.oracarapp.objetos.Response)response.body();
                  if (body != null && body.isSuccessful()) {
                     Function1 successCallback = onSuccess;
                     if (successCallback != null) {
                        successCallback.invoke(body.getList());
                     }
                  } else {
                     Function1 failureCallback = onFailure;
                     if (failureCallback != null) {
                        // A 2xx reply whose body reports failure passes the body's status code, or
                        // null when the body is missing.
                        Object statusCode = body != null ? body.getStatusCode() : null;
                        failureCallback.invoke(statusCode);
                     }
                  }
               } else {
                  Function1 failureCallback = onFailure;
                  if (failureCallback != null) {
                     // A non-2xx reply, such as 401, passes that HTTP code.
                     failureCallback.invoke(response.code());
                  }
               }

            }

            public void onFailure(Call call, Throwable t) {
               kotlin.jvm.internal.Intrinsics.checkNotNullParameter(call, "call");
               kotlin.jvm.internal.Intrinsics.checkNotNullParameter(t, "t");
               Function1 failureCallback = onFailure;
               if (failureCallback != null) {
                  // Transport failures pass null, the same value as in the no-user case.
                  failureCallback.invoke((Object)null);
               }

            }
         });
      }
   }

   private static final Application createApplication() {
      return OracarAndroid.getApplication();
   }

   private static final ApiMethods$RaizApi$Auth$Get createVehicleApi() {
      // Built from RetrofitProvider's secure Retrofit, in the same way UserSessionRepository
      // builds its no-auth API.
      return RetrofitProvider.instance.getSecureRetrofit().create(ApiMethods$RaizApi$Auth$Get.class);
   }
}
