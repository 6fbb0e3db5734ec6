/*
 * Receives one call outcome: status, call, response or throwable, and error text.
 */
package network;

import retrofit2.Call;
import retrofit2.Response;

public interface ResultListener {

    void onResult(ResultStatus result, Call call, Response response, Throwable t, String responseString);

}
