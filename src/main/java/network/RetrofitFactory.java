/*
 * Assembles a fresh OkHttp client and Retrofit instance on every call. The base URL is chosen by
 * the testing flag, and bodies are converted with Gson.
 */
package network;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import app.network.AcceptLanguageInterceptor;
import config.ApiUrls;

public abstract class RetrofitFactory {

    static Retrofit createRetrofit(boolean isTesting) {
        return RetrofitFactory.buildRetrofit(isTesting);
    }

    private static Retrofit buildRetrofit(boolean isTesting) {

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        // Reads and writes time out after 10 seconds, and the connect timeout is left at OkHttp's
        // default.
        httpClient.readTimeout(10, TimeUnit.SECONDS);
        httpClient.writeTimeout(10, TimeUnit.SECONDS);
        // The language interceptor runs as an application interceptor, once per call. Logging sits
        // among the network interceptors, so it sees each request as actually sent, including
        // redirects and retries.
        httpClient.addInterceptor(new AcceptLanguageInterceptor());
        httpClient.networkInterceptors().add(new LoggingInterceptor());
        OkHttpClient client = httpClient.build();

        // Gson reads and writes dates in the pattern yyyy-MM-dd HH:mm:ss.
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .create();

        return new Retrofit.Builder()
                .baseUrl(ApiUrls.baseUrl(isTesting))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(client)
                .build();

    }

}
