/*
 * Fetches the shop list over HTTP on the background executor, parses it, and posts the result to
 * the main-thread executor. Each execute() call starts its own independent fetch, and every fetch
 * reports to the single callback field.
 */
package tasks;

import com.fennebex.oracarapp.objetos.Comercio;
import com.fennebex.oracarapp.repository.NetworkModule;
import com.fennebex.oracarapp.util.AppExecutors;

import org.json.JSONArray;

import config.AppSettings;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads the shop list (GET v2/comercios/listado, a plain JSON array) off the UI thread and hands
 * it to the callback on the UI thread: the number of shops and the shops, or 0 and null on any
 * failure.
 */
public class CommerceLoadTask {

    public interface Callback {
        void onLoaded(int count, Comercio[] comercios);
    }

    /**
     * Read on the main thread only when a fetch finishes, so a callback set after execute() but
     * before the fetch ends still receives the result; if it is null, the result is dropped.
     */
    private Callback callback;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void execute() {
        AppExecutors.getInstance().getBackgroundExecutor().execute(() -> {
            Comercio[] comercios = load();
            AppExecutors.getInstance().getMainThreadExecutor().execute(() -> {
                // A failed load gives 0 and null, while an empty JSON array gives 0 and an empty
                // array; callers can only tell the two apart by the array.
                if (callback != null) callback.onLoaded(comercios == null ? 0 : comercios.length, comercios);
            });
        });
    }

    private static Comercio[] load() {
        Request request = new Request.Builder().url(AppSettings.baseUrl + "v2/comercios/listado").get().build();
        try (Response response = NetworkModule.instance.getPlainClient().newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) return null;
            JSONArray array = new JSONArray(response.body().string());
            Comercio[] comercios = new Comercio[array.length()];
            for (int i = 0; i < array.length(); i++) comercios[i] = new Comercio(array.getJSONObject(i));
            return comercios;
        } catch (Exception e) {
            return null;
        }
    }
}
