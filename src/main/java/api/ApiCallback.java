/*
 * Every outcome of one Retrofit call goes through here: both onResponse and onFailure first close
 * the optional dialog, then route to a listener. A FullListener can only be set through its
 * constructor. When set, it takes every outcome and the other two listeners are never called. The
 * chaining setters let a caller build the whole callback in one expression when it enqueues the
 * call.
 */
package api;

import android.app.ProgressDialog;

import network.ResultStatus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Retrofit callback that closes the screen's loading dialog and hands the parsed body of a 2xx
 * reply to the response listener (null for a Void call). Otherwise, or when the call fails, the
 * error listener gets the HTTP code (null when no response arrived). Callers check the body's
 * result code themselves.
 */
public class ApiCallback<T> implements Callback<T> {

    public interface ResponseListener<T> {
        void onResponse(T body);
    }

    public interface ErrorListener {
        void onError(Integer code);
    }

    /**
     * Everything about the call, for callers that handle success and failure in one place.
     */
    public interface FullListener {
        /**
         * status is OK only for a 2xx reply. After a network failure, body and response are null
         * and t holds the cause. After any reply, t is null.
         */
        void onResult(ResultStatus status, Object body, Call call, Response response, Throwable t);
    }

    private final ProgressDialog dialog;
    private ResponseListener<T> responseListener;
    private ErrorListener errorListener;
    private FullListener fullListener;

    public ApiCallback() {
        // The casts pick the ResponseListener constructor, since a bare null second argument would
        // match both two-argument constructors.
        this((ProgressDialog) null, (ResponseListener<T>) null);
    }

    public ApiCallback(ResponseListener<T> responseListener) {
        this(null, responseListener);
    }

    public ApiCallback(ProgressDialog dialog, ResponseListener<T> responseListener) {
        this.dialog = dialog;
        this.responseListener = responseListener;
    }

    public ApiCallback(ProgressDialog dialog, FullListener fullListener) {
        this.dialog = dialog;
        this.fullListener = fullListener;
    }

    // The setters return the raw type, so a chain can be handed to a call of any body type.
    public ApiCallback setResponseListener(ResponseListener<T> listener) {
        this.responseListener = listener;
        return this;
    }

    public ApiCallback setErrorListener(ErrorListener listener) {
        this.errorListener = listener;
        return this;
    }

    public ApiCallback onError(ErrorListener listener) {
        return setErrorListener(listener);
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        dismissDialog();
        T body = response.body();
        if (fullListener != null) {
            // For a 404 the listener gets FAIL with the reply, whose body Retrofit leaves null for
            // non-2xx codes.
            fullListener.onResult(response.isSuccessful() ? ResultStatus.OK : ResultStatus.FAIL, body, call, response, null);
        } else if (response.isSuccessful()) {
            if (responseListener != null) responseListener.onResponse(body);
        } else if (errorListener != null) {
            // A 500 reply, for example, calls onError(500). With no error listener the outcome is
            // dropped.
            errorListener.onError(response.code());
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        dismissDialog();
        if (fullListener != null) {
            fullListener.onResult(ResultStatus.FAIL, null, call, null, t);
        } else if (errorListener != null) {
            errorListener.onError(null);
        }
    }

    private void dismissDialog() {
        // The isShowing check skips a dialog that is already closed, for example by the user.
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }
}
