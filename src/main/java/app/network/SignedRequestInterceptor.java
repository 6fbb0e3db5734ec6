/*
 * Signs every request URL and sets its authorization header from the current user before
 * forwarding the request. signUrl keeps the scheme and host and replaces each empty path segment
 * with "_empty_". It then appends the application id, followed by the MD5 of the decoded URL
 * joined by "#" to the API key. intercept applies this to the request's full URL every time.
 */
package app.network;

import android.content.Context;

import com.fennebex.oracarapp.objetos.CuentaUsuario;
import com.fennebex.oracarapp.repository.UserSessionRepository;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import config.ApiCredentials;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class SignedRequestInterceptor implements Interceptor {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    Context context;

    public SignedRequestInterceptor(Context context) {
        this.context = context;
    }

    public static String signUrl(String seed) {
        // Expects an absolute URL containing "//": the text before it is taken as the scheme, and
        // the first segment after it as the host.
        StringBuilder url = new StringBuilder(seed.split("//")[0]).append("//");
        seed = seed.substring(seed.indexOf("//")+2);

        // String.split drops trailing empty strings, so a trailing slash adds no segment, while
        // a//b gives a/_empty_/b.
        String[] values = (seed).split("/");
        url.append(values[0]);

        for (int x = 1; x < values.length; x++){
            url.append("/").append(nonEmptySegment(values[x]));
        }

        url.append("/").append(ApiCredentials.getApplicationId());

        String md5;
        try {
            // The hash is taken over the decoded URL with newlines turned into spaces, but the
            // returned URL keeps its encoded form.
            md5 = md5Hex(URLDecoder.decode(url.toString().replace('\n', ' '), "UTF-8")
                    + "#" + ApiCredentials.getApiKey());
        } catch (UnsupportedEncodingException ignore) {
            md5 = md5Hex(url.toString() + "#" + ApiCredentials.getApiKey());
        }

        return url.toString() + "/" + md5;
    }

    private static String md5Hex(String input) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // The bytes come from the platform default charset.
            md5.update(input.getBytes());
            byte[] digest = md5.digest();
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : digest) {
                // Masking to 0..255 plus zero padding gives two hex digits per byte, so byte 0x0a
                // gives "0a" and the digest has 32 characters.
                int h = aMessageDigest & 0xFF;
                if (h < 0x10) {
                    hexString.append("0").append(Integer.toHexString(h));
                } else {
                    hexString.append(Integer.toHexString(h));
                }
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when MD5 is unavailable, and the signature is then empty.
        return "";
    }

    public static String nonEmptySegment(String segment) {
        return segment == null || segment.length() == 0 ? "_empty_" : segment;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (request != null) {
            HttpUrl originalHttpUrl = request.url();

            Request.Builder request_builder = request.newBuilder();

            CuentaUsuario usuario = UserSessionRepository.getCurrentUser();
            // header() replaces any authorization value set earlier in the chain.
            request_builder.header("authorization", usuario == null ? "" : usuario.getFormedAccessToken());

            request_builder.url(signUrl(originalHttpUrl.toString()));
            request = request_builder.build();
        }
        return chain.proceed(request);
    }
}
