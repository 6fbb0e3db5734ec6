/*
 * Logs each HTTP exchange through Logger: the response body, pretty-printed when it is JSON; the
 * request headers, with credential values masked; form-style request parameters; and the URL with
 * round-trip time and status. Bodies are read from cloned buffers and the response is returned
 * unchanged.
 */
package network;

import android.text.TextUtils;

import java.io.IOException;
import java.nio.charset.Charset;

import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoggingInterceptor implements Interceptor {


    private static final Charset UTF8 = Charset.forName("UTF-8");


    static {
        // Runs once when the class loads, so every instance shares the same Android log adapter.
        Logger.addLogAdapter(new AndroidLogAdapter());
    }


    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        Response response = chain.proceed(request);

        // The elapsed time comes from the response's own timestamps. For example, sent at 1000 and
        // received at 1250 gives "(250ms)".
        final StringBuilder result = new StringBuilder(
                request.url() + "\n(" + (response.receivedResponseAtMillis() - response.sentRequestAtMillis()) + "ms) "+response.code()+ " - "+response.message());

        // Header
        StringBuilder headerBuilder = new StringBuilder();
        headerBuilder.append("HEADERS:");
        for(String name : request.headers().names()) {
            headerBuilder.append("\n").append(name).append(": ");
            // For Authorization, Proxy-Authorization and Cookie, in any letter case, a block
            // marker replaces the values and the value loop is skipped.
            if (isSensitiveHeader(name)) {
                headerBuilder.append("██");
                continue;
            }
            for(String value : request.headers().values(name)) {
                headerBuilder.append(value).append(",  ");
            }
        }

        // Request
        okio.Buffer requestBuffer = new okio.Buffer();
        RequestBody requestBody = request.body();
        if (requestBody != null) {
            requestBody.writeTo(requestBuffer);
        }
        String rawRequestBody = requestBuffer.clone().readString(UTF8);
        if (!TextUtils.isEmpty(rawRequestBody)) {
            headerBuilder.append("\n\nPARAMS:");
        }
        if (!TextUtils.isEmpty(rawRequestBody)) {
            // Treats the body as form-encoded, so "a=1&b=2" becomes the lines "a = 1" and "b = 2".
            String[] params = rawRequestBody.split("&");
            for (String s : params) {
                headerBuilder.append("\n").append(s.replace("=", " = "));
            }
        } else {
            headerBuilder.append(rawRequestBody);
        }


        // Response
        okio.BufferedSource source = response.body().source();
        source.request(Long.MAX_VALUE); // Buffer the entire body.
        okio.Buffer buffer = source.getBuffer();
        // Reading a clone leaves the buffered bytes in the source, so the caller can still consume
        // the response body.
        String responseParams = buffer.clone().readString(UTF8);
        try {
            // Only text whose first non-blank character is { or [ is reparsed and re-indented by
            // four spaces. A parse error is caught and the raw text is logged instead.
            if (!TextUtils.isEmpty(responseParams.trim()) && responseParams.trim().charAt(0) == '{') {
                JSONObject jsonObject = new JSONObject(responseParams);
                responseParams = jsonObject.toString(4);
            }
            if (!TextUtils.isEmpty(responseParams.trim()) && responseParams.trim().charAt(0) == '[') {
                JSONArray jsonArray = new JSONArray(responseParams);
                responseParams = jsonArray.toString(4);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        responseParams = "RESPONSE:\n" + responseParams;
        try {
            // A logging failure is swallowed so it cannot break the HTTP call.
            Logger.d(responseParams + "\n\n" + headerBuilder + "\n\n" + result);
        } catch (Throwable ignore) {}
        return response;
    }

    private static boolean isSensitiveHeader(String name) {
        return "Authorization".equalsIgnoreCase(name)
                || "Proxy-Authorization".equalsIgnoreCase(name)
                || "Cookie".equalsIgnoreCase(name);
    }
}
