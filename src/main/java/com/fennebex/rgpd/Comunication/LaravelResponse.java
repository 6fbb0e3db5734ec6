package com.fennebex.rgpd.Comunication;

import network.ResultStatus;
import retrofit2.Call;
import retrofit2.Response;

/**
 * response is null only on a transport failure, which is also the only case that carries a
 * throwable.
 */
public interface LaravelResponse<T> {

    /**
     * Triggers when a Comunication response is handled to a LaravelCallback
     *
     * @param errorCode  the error code
     * @param call       the Comunication call
     * @param response   the Comunication response
     * @param throwable  the throwable exception not caught by the API
     * @param errorsJSON the errors as JSON if exists
     */
    void onResponse(ResultStatus errorCode, Call<T> call, Response<T> response, Throwable throwable, String errorsJSON);

}
