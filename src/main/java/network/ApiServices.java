/*
 * Builds Retrofit proxies for the Get and Post API interfaces. Each call asks RetrofitFactory for
 * a new Retrofit instance, so no client is shared.
 */
package network;

import com.fennebex.rgpd.Comunication.ApiMethods;

public abstract class ApiServices {

    public static ApiMethods.RaizApi.Normal.Get createGetService(boolean isTesting) {
        return RetrofitFactory.createRetrofit(isTesting).create(ApiMethods.RaizApi.Normal.Get.class);
    }

    public static ApiMethods.RaizApi.Normal.Post createPostService(boolean isTesting) {
        return RetrofitFactory.createRetrofit(isTesting).create(ApiMethods.RaizApi.Normal.Post.class);
    }

}
