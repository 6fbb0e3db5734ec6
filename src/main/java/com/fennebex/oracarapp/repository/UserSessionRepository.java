/*
 * Central user-session logic: it reads and saves the signed-in account through AppHelper, logs in
 * with the password grant and refreshes with the refresh-token grant against the no-auth API,
 * deletes the account, and tears down the session on logout. It also records per-user acceptance
 * of messages in the global preferences file, subscribes the device to a per-user push topic, and
 * builds the consent manager that shows required terms. The application, the no-auth API and the
 * preferences are created lazily through static Lazy holders. The current user is re-read from
 * AppHelper on every call rather than cached here.
 */
package com.fennebex.oracarapp.repository;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

import kotlin.jvm.internal.Intrinsics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;
import com.fennebex.oracarapp.R;
import com.fennebex.oracarapp.app.OracarAndroid;
import com.fennebex.oracarapp.comunicaciones.ApiMethods$RaizApi$NoAuth$Post;
import com.fennebex.oracarapp.objetos.CuentaUsuario;
import com.fennebex.oracarapp.objetos.EliminarUsuarioResponse;
import com.fennebex.oracarapp.services.AparcamientosAlarmasService;
import com.fennebex.oracarapp.util.AppHelper;

import config.ApiCredentials;
import config.ApiEnvironment;
import config.AppSettings;

import com.fennebex.rgpd.Objetos.CustomizacionAvisoTextos;
import com.fennebex.rgpd.Objetos.CustomizacionLeerTextos;

import kotlin.ranges.IntRange;

import kotlin.Lazy;
import kotlin.LazyKt;

import api.ApiClient;

import resourceids.RgpdManager;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class UserSessionRepository {
   public static final UserSessionRepository instance = new UserSessionRepository();
   /**
    * LazyKt.lazy without a mode is synchronized, so each create method runs at most once, even if
    * several threads reach it first at the same time.
    */
   private static final Lazy appLazy = LazyKt.lazy(() -> createApplication());
   private static final Lazy noAuthApiLazy = LazyKt.lazy(() -> createNoAuthApi());
   private static final Lazy globalPreferencesLazy = LazyKt.lazy(() -> createGlobalPreferences());

   private UserSessionRepository() {
   }

   /**
    * The application, API and preferences values are resolved through the create methods below
    * on the first call to each getter.
    */
   private final Application getApplication() {
      return (Application)appLazy.getValue();
   }

   private final ApiMethods$RaizApi$NoAuth$Post getNoAuthApi() {
      return (ApiMethods$RaizApi$NoAuth$Post)noAuthApiLazy.getValue();
   }

   private final SharedPreferences getPreferences() {
      return (SharedPreferences)globalPreferencesLazy.getValue();
   }

   public static final CuentaUsuario getCurrentUser() {
      // Each call asks AppHelper for the saved account, so a null result means no account is
      // saved, and isLoggedIn depends on exactly that.
      return AppHelper.getSavedAccount(instance.getApplication());
   }

   public static final boolean isLoggedIn() {
      return getCurrentUser() != null;
   }

   public static final void saveUser(CuentaUsuario user) {
      AppHelper.saveAccount(instance.getApplication(), user);
   }

   /**
    * With no signed-in user this reports true, so callers treat every message as accepted;
    * otherwise it reads the per-user flag, which stays false until markMessageAccepted sets it.
    */
   public static final boolean hasAcceptedMessage(long messageId) {
      CuentaUsuario user = getCurrentUser();
      if (user == null) {
         return true;
      } else {
         long userId = user.getIdUsuario();
         UserSessionRepository repository = instance;
         SharedPreferences prefs = repository.getPreferences();
         String key = repository.buildAcceptedKey(userId, messageId);
         return prefs.getBoolean(key, false);
      }
   }

   public static final void markMessageAccepted(long messageId) {
      CuentaUsuario user = getCurrentUser();
      // Without a signed-in user, nothing is recorded.
      if (user != null) {
         long userId = user.getIdUsuario();
         UserSessionRepository repository = instance;
         SharedPreferences prefs = repository.getPreferences();
         String key = repository.buildAcceptedKey(userId, messageId);
         prefs.edit().putBoolean(key, true).apply();
      }
   }

   private final String buildAcceptedKey(long userId, long messageId) {
      // The key combines both ids, so user 7 and message 15 give 7_15_mensaje_aceptado, and one
      // account's acceptance never applies to another.
      return userId + "_" + messageId + "_mensaje_aceptado";
   }

   /**
    * Unsubscribes from the user's push topic while the account is still saved, then clears the
    * balance and location, the saved account, the stored credentials and user name, and finally
    * the parking alarms.
    */
   public static final void logout() {
      // The null id makes unsubscribeFromFirebase read the saved account's id; if this ran after
      // saveUser(null), the topic would fall back to usuario-0.
      unsubscribeFromFirebase$default((Long)null, 1, (Object)null);
      clearStoredData();
      saveUser((CuentaUsuario)null);
      UserSessionRepository repository = instance;
      AppHelper.clearUsername(repository.getApplication());
      AppHelper.clearPassword(repository.getApplication());
      AppHelper.saveUserName(repository.getApplication(), (String)null);
      AparcamientosAlarmasService.ParkingAlarmCompanion alarmCompanion = AparcamientosAlarmasService.companion;
      Application application = repository.getApplication();
      Intrinsics.checkNotNullExpressionValue(application, "<get-context>(...)");
      alarmCompanion.clearAlarms(application);
   }

   /**
    * Resets the balance and the saved latitude and longitude but keeps the account; logout calls
    * it before the account is removed.
    */
   public static final void clearStoredData() {
      UserSessionRepository repository = instance;
      AppHelper.resetBalance(repository.getApplication());
      AppHelper.saveLatitude(repository.getApplication(), (String)null);
      AppHelper.saveLongitude(repository.getApplication(), (String)null);
   }

   public static final RgpdManager showConfirmationDialog(Activity activity, Function0 onCancel, Function0 onConfirm, Function0 onDismiss) {
      Intrinsics.checkNotNullParameter(activity, "activity");
      CuentaUsuario user = getCurrentUser();
      // Without a signed-in user, no manager is built and null is returned, so callers must handle
      // a null result.
      if (user == null) {
         return null;
      } else {
         CustomizacionLeerTextos changedOptions = new CustomizacionLeerTextos();
         changedOptions.setVisibilityToolbar(0);
         changedOptions.setBackgroundColorToolbar(R.color.texto_defecto);
         CustomizacionAvisoTextos customization = new CustomizacionAvisoTextos();
         customization.setIcon(R.drawable.logo_rgpd);
         UserSessionRepository repository = instance;
         // The configured consent app id must be numeric, because Long.parseLong throws
         // NumberFormatException otherwise; the user id is passed as text, and the last argument
         // is true only in the PCI environment.
         RgpdManager manager = new RgpdManager(activity, Long.parseLong(ApiCredentials.getAppRgpdId()), repository.getApplication().getString(R.string.rgpd_idioma), String.valueOf(user.getIdUsuario()), repository.getApplication().getString(R.string.rgpd_nombre_app), AppSettings.apiEnvironment.equals(ApiEnvironment.PCI));
         // The empty listener calls onCancel, the back listener calls onConfirm and the error
         // listener calls onDismiss. The string values are discarded.
         manager.setEmptyListener(() -> cancelOnEmpty(onCancel));
         manager.setBackListener(value -> confirmOnBack(onConfirm, value));
         manager.setErrorListener(value -> dismissOnError(onDismiss, value));
         manager.setCustomizationList(changedOptions);
         manager.setCustomization(customization);
         // The fetch starts only after the listeners and the customization are attached.
         manager.fetchRequiredTerms();
         return manager;
      }
   }

   private static final ApiMethods$RaizApi$NoAuth$Post createNoAuthApi() {
      return RetrofitProvider.instance.getSecureRetrofit().create(ApiMethods$RaizApi$NoAuth$Post.class);
   }

   private static final Application createApplication() {
      return OracarAndroid.getApplication();
   }

   private static final SharedPreferences createGlobalPreferences() {
      return OracarAndroid.getApplication().getSharedPreferences("global", Context.MODE_PRIVATE);
   }

   public static final void subscribeToFirebase(Long userId) {
      try {
         FirebaseMessaging messaging = FirebaseMessaging.getInstance();
         Long topicUserId = userId;
         // A null id is resolved from the saved account, and 0 is used when there is none, so a
         // call with no id and no account joins usuario-0; an id of 42 gives the topic usuario-42.
         if (userId == null) {
            CuentaUsuario user = getCurrentUser();
            if (user != null) {
               topicUserId = user.getIdUsuario();
            } else {
               topicUserId = null;
            }

            if (topicUserId == null) {
               topicUserId = 0L;
            }
         }

         messaging.subscribeToTopic("usuario-" + topicUserId);
      } catch (Throwable e) {
         Log.e("Firebase", "Error al suscribirse a firebase", e);
      }

   }

   public static final void unsubscribeFromFirebase(Long userId) {
      try {
         FirebaseMessaging messaging = FirebaseMessaging.getInstance();
         Long topicUserId = userId;
         // Uses the same id resolution as subscribeToFirebase, so the topic matches the one joined
         // at login while the account is unchanged.
         if (userId == null) {
            CuentaUsuario user = getCurrentUser();
            if (user != null) {
               topicUserId = user.getIdUsuario();
            } else {
               topicUserId = null;
            }

            if (topicUserId == null) {
               topicUserId = 0L;
            }
         }

         messaging.unsubscribeFromTopic("usuario-" + topicUserId);
      } catch (Throwable e) {
         Log.e("Firebase", "Error al desuscribirse de firebase", e);
      }

   }

   // Default-argument bridge: bit 1 of the mask means the user id was omitted.
   public static void unsubscribeFromFirebase$default(Long userId, int mask, Object unused) {
      // logout passes mask 1, so it always unsubscribes from the topic of the saved account.
      if ((mask & 1) != 0) {
         userId = null;
      }

      unsubscribeFromFirebase(userId);
   }

   /**
    * Runs synchronously through execute on the calling thread and lets any IOException from the
    * network propagate.
    */
   public static final CuentaUsuario refreshSession(String refreshToken) throws IOException {
      Intrinsics.checkNotNullParameter(refreshToken, "refreshToken");
      Response<com.fennebex.oracarapp.objetos.Response<CuentaUsuario>> execute = instance.getNoAuthApi().refreshToken("refresh_token", ApiCredentials.getClientId(), ApiCredentials.getClientSecret(), refreshToken).execute();
      com.fennebex.oracarapp.objetos.Response body = (com.fennebex.oracarapp.objetos.Response)execute.body();
      CuentaUsuario newUser = body != null ? (CuentaUsuario)body.getData() : null;
      // The new account is saved only when the HTTP call, the wrapper's own success flag and the
      // data all check out; otherwise null is returned and the saved account is left as it was.
      if (execute.isSuccessful() && body != null && body.isSuccessful() && newUser != null) {
         saveUser(newUser);
         return newUser;
      }
      return null;
   }

   /**
    * Sends the password grant asynchronously and returns the enqueued Call, so the caller can
    * cancel it.
    */
   public static final Call login(String user, String pass, Function2 onSuccess, Function3 onFailure) {
      Intrinsics.checkNotNullParameter(user, "user");
      Intrinsics.checkNotNullParameter(pass, "pass");
      Call call = instance.getNoAuthApi().oauth("password", user, pass, ApiCredentials.getClientId(), ApiCredentials.getClientSecret());
      call.enqueue(new Callback<com.fennebex.oracarapp.objetos.Response<CuentaUsuario>>() {
         public void onResponse(Call<com.fennebex.oracarapp.objetos.Response<CuentaUsuario>> call, Response<com.fennebex.oracarapp.objetos.Response<CuentaUsuario>> response) {
            Intrinsics.checkNotNullParameter(call, "call");
            Intrinsics.checkNotNullParameter(response, "response");
            com.fennebex.oracarapp.objetos.Response body = (com.fennebex.oracarapp.objetos.Response)response.body();
            CuentaUsuario responseData = body != null ? (CuentaUsuario)body.getData() : null;
            // On success, the account is saved and the device is subscribed to its topic before
            // onSuccess receives the account and the login message.
            if (body != null && body.isSuccessful() && responseData != null) {
               UserSessionRepository.saveUser(responseData);
               UserSessionRepository.subscribeToFirebase(responseData.getIdUsuario());
               Function2 successCallback = onSuccess;
               if (successCallback != null) {
                  successCallback.invoke(responseData, body.getLoginMessage());
                  return;
               }
            } else {
               Function3 failureCallback = onFailure;
               if (failureCallback != null) {
                  // onFailure receives the HTTP code plus the body's status code and message; the
                  // last two are null when there is no body.
                  Integer httpCode = response.code();
                  Integer statusCode = body != null ? body.getStatusCode() : null;
                  failureCallback.invoke(httpCode, statusCode, body != null ? body.getMessage() : null);
               }
            }

         }

         public void onFailure(Call<com.fennebex.oracarapp.objetos.Response<CuentaUsuario>> call, Throwable t) {
            Intrinsics.checkNotNullParameter(call, "call");
            Intrinsics.checkNotNullParameter(t, "t");
            Function3 failureCallback = onFailure;
            if (failureCallback != null) {
               // A transport failure, such as no network, reports all three values as null, which
               // lets callers tell it apart from a server reply.
               failureCallback.invoke((Integer)null, (Integer)null, (String)null);
            }

         }
      });
      Intrinsics.checkNotNullExpressionValue(call, "apply(...)");
      return call;
   }

   /**
    * Calls eliminarCuenta with the password through ApiClient and reports a single message string
    * to exactly one of the two callbacks.
    */
   public static final void deleteAccount(Context context, String password, kotlin.jvm.functions.Function1 onSuccess, kotlin.jvm.functions.Function1 onFailure) {
      Intrinsics.checkNotNullParameter(context, "context");
      Intrinsics.checkNotNullParameter(password, "password");
      Intrinsics.checkNotNullParameter(onSuccess, "onSuccess");
      Intrinsics.checkNotNullParameter(onFailure, "onFailure");
      Call deleteCall = ApiClient.getService(context).eliminarCuenta(password);
      deleteCall.enqueue(new Callback<EliminarUsuarioResponse>() {
         public void onResponse(Call<EliminarUsuarioResponse> call, Response<EliminarUsuarioResponse> response) {
            Intrinsics.checkNotNullParameter(call, "call");
            Intrinsics.checkNotNullParameter(response, "response");
            EliminarUsuarioResponse body = (EliminarUsuarioResponse)response.body();
            Integer code = body != null ? body.getCode() : null;
            // Success is judged by the code inside the body, not by the HTTP status: a body code
            // of 204 counts as success, while 400 or an empty body goes to onFailure.
            IntRange successRange = new IntRange(200, 299);
            String message;
            if (code != null && successRange.contains(code)) {
               EliminarUsuarioResponse successBody = (EliminarUsuarioResponse)response.body();
               // A missing body or message falls back to the localized success text.
               if (successBody == null || (message = successBody.getMessage()) == null) {
                  message = context.getString(R.string.eliminar_cuenta_ok);
                  Intrinsics.checkNotNullExpressionValue(message, "getString(...)");
               }

               onSuccess.invoke(message);
            } else {
               EliminarUsuarioResponse errorBody = (EliminarUsuarioResponse)response.body();
               // Uses the same fallback, with the localized error text.
               if (errorBody == null || (message = errorBody.getMessage()) == null) {
                  message = context.getString(R.string.eliminar_cuenta_error);
                  Intrinsics.checkNotNullExpressionValue(message, "getString(...)");
               }

               onFailure.invoke(message);
            }

         }

         public void onFailure(Call<EliminarUsuarioResponse> call, Throwable t) {
            Intrinsics.checkNotNullParameter(call, "call");
            Intrinsics.checkNotNullParameter(t, "t");
            // Network and conversion failures always report the generic localized error text.
            String message = context.getString(R.string.eliminar_cuenta_error);
            Intrinsics.checkNotNullExpressionValue(message, "getString(...)");
            onFailure.invoke(message);
         }
      });
   }

   /**
    * These three bridges accept a null callback and then do nothing, which is why
    * showConfirmationDialog can take nullable functions.
    */
   private static final void confirmOnBack(Function0 onConfirm, String value) {
      if (onConfirm != null) {
         onConfirm.invoke();
      }

   }

   private static final void dismissOnError(Function0 onDismiss, String value) {
      if (onDismiss != null) {
         onDismiss.invoke();
      }

   }

   private static final void cancelOnEmpty(Function0 onCancel) {
      if (onCancel != null) {
         onCancel.invoke();
      }

   }
}
