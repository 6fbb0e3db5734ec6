/*
 * Sets the authorization header of every request to the current user's formed access token, or to
 * an empty string when no user is signed in. The request is then forwarded with its URL unchanged.
 * The token is read from the session repository on each request, so a refreshed token takes effect
 * on the next call.
 */
package app.network;

import android.content.Context;

import com.fennebex.oracarapp.objetos.CuentaUsuario;
import com.fennebex.oracarapp.repository.UserSessionRepository;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class AuthorizationInterceptor implements Interceptor {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    Context context;

    public AuthorizationInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (request != null) {
            HttpUrl originalHttpUrl = request.url();

            Request.Builder request_builder = request.newBuilder();

            CuentaUsuario usuario = UserSessionRepository.getCurrentUser();
            request_builder.header("authorization", usuario == null ? "" : usuario.getFormedAccessToken());

            request_builder.url(originalHttpUrl.toString());
            request = request_builder.build();
        }
        return chain.proceed(request);
    }
}
