/*
 * Logs each exchange after it completes. The log holds the pretty-printed response with every JSON
 * value masked, the request headers with authorization hidden, the parameter names of the request
 * body, and finally the URL, round-trip time and status. The response goes back to the caller with
 * its body still readable.
 */
package app.network;

import android.text.TextUtils;

import java.io.IOException;
import java.nio.charset.Charset;

import com.orhanobut.logger.Logger;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpLoggingInterceptor implements Interceptor {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    public HttpLoggingInterceptor() {}

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        Response response = chain.proceed(request);

        // The time is the gap between the sent and received timestamps; sent at 1000 and received
        // at 1250 gives "(250ms)".
        StringBuilder output = new StringBuilder(request.url()
                + "\n(" + (response.receivedResponseAtMillis() - response.sentRequestAtMillis()) + "ms) "
                + response.code() + " - " + response.message());

        StringBuilder http_logging = new StringBuilder("HEADERS:");
        for (String name : request.headers().names()) {
            http_logging.append("\n").append(name).append(": ");
            // Never write the access token to the log
            if ("authorization".equalsIgnoreCase(name)) {
                http_logging.append("***");
                continue;
            }
            for(String value : request.headers().values(name)) {
                http_logging.append(value).append(",  ");
            }
        }

        // The body is copied into a separate buffer, so the request already sent is left
        // unchanged.
        okio.Buffer requestBuffer = new okio.Buffer();
        RequestBody requestBody = request.body();
        if (requestBody != null) {
            requestBody.writeTo(requestBuffer);
        }

        String request_str = requestBuffer.clone().readString(UTF8);

        if (!TextUtils.isEmpty(request_str))
            http_logging.append("\n\nPARAMS:");

        if (!TextUtils.isEmpty(request_str)) {
            // Only the parameter names are written; their values may be credentials or personal data.
            for (String param : request_str.split("&")) {
                // For example, "user=ana&code=7" becomes the two lines "user = ***" and "code =
                // ***". A part without "=" is written as it is.
                http_logging.append("\n").append(param.replaceFirst("=.*", " = ***"));
            }
        } else
            http_logging.append(request_str);

        okio.BufferedSource source = response.body().source();
        // Buffers the whole body. Reading a clone leaves the buffered bytes for the caller to
        // consume.
        source.request(Long.MAX_VALUE);
        okio.Buffer responseBuffer = source.getBuffer();
        String responseBody = responseBuffer.clone().readString(UTF8);
        try {
            if (!TextUtils.isEmpty(responseBody.trim())) {
                // Only bodies that start with { or [ are reindented with four spaces; on a parse
                // error, the trace is printed and the raw body is masked instead. Masking then
                // works line by line: "name": "Ana", becomes "name": ***, while "items": [ stays
                // as it is.
                char first_char = responseBody.trim().charAt(0);
                if (first_char == '{')
                    responseBody = new JSONObject(responseBody).toString(4);
                if (first_char == '[')
                    responseBody = new JSONArray(responseBody).toString(4);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Each JSON value is masked; the keys and the nesting stay readable.
        String response_str = "RESPONSE:\n" + responseBody.replaceAll("(?m)(\"[^\"]*\": )(?![\\[{]).*?(,?)$", "$1***$2");

        // Any failure inside the logger is swallowed, so logging can never fail the request.
        try {
            Logger.d(response_str + "\n\n" + http_logging + "\n\n" + output);
        } catch (Throwable ignore) {

        }

        return response;
    }
}
