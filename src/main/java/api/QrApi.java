/*
 * Gives the shop-side Retrofit service, built anew on every getService call from the plain client
 * rather than the signed one ApiClient uses.
 */
package api;

import android.content.Context;

import com.fennebex.oracarapp.comunicaciones.ApiMethods$RaizApi$Comercios$Post;
import com.fennebex.oracarapp.repository.RetrofitProvider;

/**
 * The shop-side calls (QR codes, support mail), through the plain client.
 */
public final class QrApi {
    private QrApi() {
    }

    public static ApiMethods$RaizApi$Comercios$Post getService(Context context) {
        return RetrofitProvider.instance.getPlainRetrofit().create(ApiMethods$RaizApi$Comercios$Post.class);
    }
}
