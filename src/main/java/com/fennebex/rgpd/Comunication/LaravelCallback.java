/*
 * Funnels Retrofit's two callbacks into the single LaravelResponse.onResponse, passing an OK or
 * FAIL status, the call, the response, any throwable and the error body text.
 */
package com.fennebex.rgpd.Comunication;

import java.io.IOException;

import network.ResultStatus;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * This abstract class implements onResponse and onFailure for Comunication requests
 *
 * @param <T> the expected response type
 */

public abstract class LaravelCallback<T> implements Callback<T>, LaravelResponse<T> {

    private LaravelResponse<T> laravelResponse;

    public LaravelCallback() {
        // Dispatch goes to the subclass's own LaravelResponse implementation.
        this.laravelResponse = this;
    }


    @Override
    public void onFailure(Call<T> call, Throwable t) {
        laravelResponse.onResponse(ResultStatus.FAIL, call, null, t, null);
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        String message = null;
        if (response.errorBody() != null) {
            try {
                message = new String(response.errorBody().string());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Any 2xx code counts as OK, e.g. 204 gives OK while 302 or 422 give FAIL; message stays
        // null when there is no error body or reading it fails.
        if (response.code() >= 200 && response.code() < 300) {
            laravelResponse.onResponse(ResultStatus.OK, call, response, null, message);
        } else {
            laravelResponse.onResponse(ResultStatus.FAIL, call, response, null, message);
        }

    }

}
