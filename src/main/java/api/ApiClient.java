/*
 * Builds the combined authenticated service as a dynamic proxy. Retrofit creates the GET half and
 * the POST half separately on the signed client, and every call on the proxy is forwarded by
 * reflection to the half that declares the method.
 */
package api;

import android.content.Context;

import com.fennebex.oracarapp.comunicaciones.ApiMethods$RaizApi$Auth$Get;
import com.fennebex.oracarapp.comunicaciones.ApiMethods$RaizApi$Auth$Post;
import com.fennebex.oracarapp.repository.RetrofitProvider;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;

/**
 * The app's authenticated API: the GET and POST calls of the server through the signed client
 * (RetrofitProvider.getSecureRetrofit), which adds the user's token when there is one.
 */
public final class ApiClient {

    /**
     * Both interfaces in one, for screens that read and write through the same service.
     */
    public interface Service extends ApiMethods$RaizApi$Auth$Get, ApiMethods$RaizApi$Auth$Post {
    }

    private ApiClient() {
    }

    public static Service getService(Context context) {
        // Retrofit only builds interfaces that extend nothing, so each half is built on its own
        // and the combined one hands every call to the half that declares it.
        Object get = RetrofitProvider.instance.getSecureRetrofit().create(ApiMethods$RaizApi$Auth$Get.class);
        // Each getService call creates fresh service objects; nothing is kept between calls.
        Object post = RetrofitProvider.instance.getSecureRetrofit().create(ApiMethods$RaizApi$Auth$Post.class);
        return (Service) Proxy.newProxyInstance(Service.class.getClassLoader(), new Class[]{Service.class},
                (proxy, method, args) -> {
                    try {
                        // A method declared on the GET interface goes to get. Every other method
                        // goes to post, including Object's toString or equals, whose declaring
                        // class is Object.
                        return method.invoke(method.getDeclaringClass() == ApiMethods$RaizApi$Auth$Get.class ? get : post, args);
                    } catch (InvocationTargetException e) {
                        // Rethrowing the cause makes callers see the service's own exception
                        // instead of the reflection wrapper.
                        throw e.getCause();
                    }
                });
    }
}
