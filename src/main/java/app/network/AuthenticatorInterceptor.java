/*
 * Attaches the signed-in user's access token and a signed URL to each request. On a 401 it
 * refreshes the session once for all concurrent requests. Requests that get a 401 synchronize on
 * one shared lock: the first one refreshes using the refresh token, and the others find a changed
 * token and simply retry with it. If the refresh fails, the session is logged out, the login
 * screen is opened and the original 401 response is returned.
 */
package app.network;

import kotlin.Lazy;
import kotlin.LazyKt;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.content.Intent;

import com.fennebex.oracarapp.activitys.LoginActivity;
import com.fennebex.oracarapp.objetos.CuentaUsuario;
import com.fennebex.oracarapp.repository.UserSessionRepository;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public final class AuthenticatorInterceptor implements Interceptor {
   public static final AuthenticatorInterceptor.AuthenticatorCompanion Companion = new AuthenticatorInterceptor.AuthenticatorCompanion();
   // Shared lock so that only one request refreshes the session at a time
   private static final Lazy refreshLock = LazyKt.lazy(() -> createLock());
   private final Context context;

   public AuthenticatorInterceptor(Context context) {
      this.context = context;
   }

   /**
    * These flags let the activity start from a non-activity context. They also clear the existing
    * task, so back navigation cannot return to screens of the ended session.
    */
   private void launchLoginActivity() {
      Intent intent = new Intent(this.context, LoginActivity.class);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
      this.context.startActivity(intent);
   }

   private static final Object createLock() {
      return new Object();
   }

   /**
    * A null token gives an empty authorization header. A null url keeps the request's current URL.
    * Retries rely on this, because that URL is already signed, and signing it again would append
    * the application id and hash a second time.
    */
   private Request withAuthorization(Request original, String token, HttpUrl originalHttpUrl) {
      Request.Builder builder = original.newBuilder();
      String headerValue;
      if (token == null) {
         headerValue = "";
      } else {
         headerValue = token;
      }

      Request.Builder authorizedBuilder = builder.header("authorization", headerValue);
      if (originalHttpUrl != null) {
         String signed = UrlSigner.signUrl(originalHttpUrl.toString());
         if (signed == null) {
            signed = "";
         }

         authorizedBuilder.url(signed);
      }

      return authorizedBuilder.build();
   }

   @Override
   public Response intercept(Chain chain) throws IOException {
      Request request = chain.request();
      HttpUrl url = request.url();
      CuentaUsuario user = UserSessionRepository.getCurrentUser();
      String token;
      if (user != null) {
         token = user.getFormedAccessToken();
      } else {
         token = null;
      }

      // user is kept so that, after a 401, the token this request used can be compared with
      // whatever the session holds at that point.
      request = this.withAuthorization(request, token, url);
      Response response = chain.proceed(request);
      if (response.code() != 401) {
         return response;
      } else {
         // Inside the lock, equal tokens mean nobody has refreshed since this request was sent, so
         // this thread must do the refresh.
         synchronized (Companion.readRefreshLock()) {
            CuentaUsuario currentUser = UserSessionRepository.getCurrentUser();
            String currentToken = null;
            if (currentUser != null) {
               currentToken = currentUser.getFormedAccessToken();
            }

            String previousToken = null;
            if (user != null) {
               previousToken = user.getFormedAccessToken();
            }

            if (Intrinsics.areEqual(currentToken, previousToken)) {
               // Without a user or a refresh token, the refresh is called with an empty string.
               String refreshToken = "";
               if (user != null) {
                  String userRefreshToken = user.getRefreshToken();
                  if (userRefreshToken != null) {
                     refreshToken = userRefreshToken;
                  }
               }

               CuentaUsuario refreshedUser = UserSessionRepository.refreshSession(refreshToken);
               // On failure, the unauthorized response is returned unchanged after logout. On
               // success, it is closed before proceeding again, so its connection is released.
               if (refreshedUser == null) {
                  UserSessionRepository.logout();
                  this.launchLoginActivity();
               } else {
                  response.close();
                  // This request already carries the signed URL and the old token; only the
                  // authorization header is replaced.
                  response = chain.proceed(this.withAuthorization(request, refreshedUser.getFormedAccessToken(), null));
               }
            } else {
               // The session was already refreshed by another request
               String newToken;
               if (currentUser != null) {
                  newToken = currentUser.getFormedAccessToken();
               } else {
                  newToken = null;
               }

               response.close();
               response = chain.proceed(this.withAuthorization(request, newToken, null));
            }
         }

         return response;
      }
   }

   /**
    * Gives access to the process-wide refresh lock, which LazyKt.lazy creates once, on first use.
    */
   public static final class AuthenticatorCompanion {
      private AuthenticatorCompanion() {
      }

      private Object readRefreshLock() {
         return AuthenticatorInterceptor.refreshLock.getValue();
      }
   }
}
