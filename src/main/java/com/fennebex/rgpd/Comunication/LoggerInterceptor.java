/*
 * Logs each HTTP exchange through Logger after it completes: the call proceeds first, then the
 * request URL, elapsed time, status, request headers, form parameters and the response body are
 * joined into one debug message. A body that looks like JSON is re-indented before logging. The
 * response is returned unchanged, and its body is read from a cloned buffer so later readers can
 * still consume it.
 */
package com.fennebex.rgpd.Comunication;

import android.text.TextUtils;

import com.orhanobut.logger.Logger;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSource;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class implements an interceptor that shows the Comunication request and the Comunication response

 */

public class LoggerInterceptor implements Interceptor {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);


        // Elapsed time is the gap between OkHttp's sent and received timestamps, e.g. sent at 1000
        // and received at 1250 gives (250ms).
        StringBuilder informationStringBuilder = new StringBuilder(request.url() + "\n" +
                "(" + (response.receivedResponseAtMillis() - response.sentRequestAtMillis()) + "ms)" + " " + response.code() + " - " + response.message());

        StringBuilder headerStringBuilder = new StringBuilder("HEADERS:");
        for (String name : request.headers().names()) {
            headerStringBuilder.append("\n").append(name).append(": ");
            for (String value : request.headers().values(name)) {
                headerStringBuilder.append(value).append(",  ");
            }
        }

        Buffer buffer = new Buffer();
        RequestBody requestBody = request.body();
        if (requestBody != null) {
            // The body is copied into a separate buffer so the request itself is untouched; a
            // request without a body yields an empty string.
            requestBody.writeTo(buffer);
        }
        String reqbody = buffer.clone().readString(UTF8);

        if (!TextUtils.isEmpty(reqbody)) headerStringBuilder.append("\n\nPARAMS:");
        if (!TextUtils.isEmpty(reqbody)) {
            // Parameters are split on & and shown one per line, e.g. a=1&b=2 becomes a = 1 and b =
            // 2; values are not URL-decoded.
            String params[] = reqbody.split("&");
            for (int i = 0; i < params.length; i++) {
                headerStringBuilder.append("\n").append(params[i].replace("=", " = "));
            }
        } else {
            headerStringBuilder.append(reqbody);
        }

        BufferedSource source = response.body().source();
        source.request(Long.MAX_VALUE); // Buffer the entire body.
        Buffer responseBuffer = source.getBuffer();

        // Reading from a clone leaves the buffered bytes in place for whoever reads the body after
        // this interceptor.
        String body = responseBuffer.clone().readString(UTF8);

        String formatedJsonBody = body;

        try {
            // Only bodies starting with { or [ after trimming are re-indented by four spaces; if
            // parsing throws, the raw body is logged as it came.
            if (!TextUtils.isEmpty(body.trim()) && body.trim().charAt(0) == '{') {
                JSONObject jsonObject = new JSONObject(body);
                formatedJsonBody = jsonObject.toString(4);
            } else if (!TextUtils.isEmpty(body.trim()) && body.trim().charAt(0) == '[') {
                JSONArray jsonArray = new JSONArray(body);
                formatedJsonBody = jsonArray.toString(4);
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }

        String responseBody = "RESPONSE:\n" + formatedJsonBody;

        // The message puts the response first, then headers and params, then URL, timing and
        // status.
        String information = responseBody + "\n" + "\n" + (headerStringBuilder) + "\n" + "\n" + (informationStringBuilder);

        try {
            // Failures inside Logger are swallowed so logging can never break the request.
            Logger.d(information);
        } catch (Throwable throwable) {
            // Error al observar los resultados en el logcat
        }
        return response;
    }

}
