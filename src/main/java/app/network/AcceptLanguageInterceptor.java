/*
 * Tags each outgoing request with the device's current default language before passing it down the
 * chain.
 */
package app.network;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * OkHttp interceptor that adds the {@code Accept-Language} header to every request.
 * <p>
 * The value is built from {@link Locale#getDefault()}'s language tag.
 */
public final class AcceptLanguageInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // The tag is read on every request, so a locale change applies to the next call; a Spanish
        // (Mexico) locale, for example, gives "es-MX". header() replaces any value set earlier.
        String languageTag = Locale.getDefault().toLanguageTag();
        Request newRequest = request.newBuilder()
                .header("Accept-Language", languageTag)
                .build();
        return chain.proceed(newRequest);
    }
}
