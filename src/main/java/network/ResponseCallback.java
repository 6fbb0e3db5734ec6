/*
 * Adapts Retrofit's callback to the single onResult method that subclasses implement. Transport
 * errors and non-2xx codes report FAIL, and 2xx codes report OK.
 */
package network;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class ResponseCallback implements Callback, ResultListener {

    private ResultListener listener = this;

    @Override
    public void onFailure(Call call, Throwable t) {
        this.listener.onResult(ResultStatus.FAIL, call, null, t, null);
    }

    @Override
    public void onResponse(Call call, Response response) {
        // The error body is read as text when present. An IOException is printed and leaves the
        // string null.
        String errorString = null;
        if (response.errorBody() != null) {
            try {
                errorString = new String(response.errorBody().string());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The range is half-open, so 299 is OK and 300 is FAIL.
        if (response.code() >= 200 && response.code() < 300) {
            this.listener.onResult(ResultStatus.OK, call, response, null, errorString);
        } else {
            this.listener.onResult(ResultStatus.FAIL, call, response, null, errorString);
        }
    }
}
