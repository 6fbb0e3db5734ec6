/*
 * Keeps heartbeat records in a HeartbeatStore and turns them into an upload payload.
 * flushHeartbeats appends one record holding the current time and the value from the i_2 provider.
 * getHeartbeatsPayload reads every record, clears the store and returns the records as gzipped,
 * Base64-encoded JSON. checkHeartbeat asks the store whether a global heartbeat is due. All three
 * lock on the controller instance, so recording, draining and checking never interleave; the flush
 * and drain work is handed to o_2.c together with the injected executor.
 */
package app.heartbeat;

import E2.i_2;

import V1.f_2;

import Y1.F_2;
import Y1.c_2;
import Y1.r_2;

import android.content.Context;
import android.util.Base64OutputStream;

import androidx.core.os.v_2;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

import w2.b_2;

import y1.l_2;
import y1.o_2;

public class HeartbeatController implements HeartbeatChecker, HeartbeatPayloadSource {

    /**
     * Set of HeartbeatDependency entries; when it is empty, flushHeartbeats records nothing.
     */
    private final Set agents;
    private final Context context;
    private final Executor executor;
    private final b_2 storeProvider;
    private final b_2 userAgentProvider;

    /**
     * Every storeProvider.get() runs this lambda, so each call builds a new HeartbeatStore over
     * the same context and str. The arguments are reordered to match the package-private
     * constructor.
     */
    private HeartbeatController(Context context, String str, Set set, b_2 userAgentProvider, Executor executor) {
        this(() -> new HeartbeatStore(context, str), set, executor, userAgentProvider, context);
    }

    public static c_2 createComponent() {
        F_2 executorQualifier = F_2.a(X1.a_2.class, Executor.class);
        // The factory lambda reads the same items the .b(...) calls list: Context, the o() string
        // of f_2, the HeartbeatDependency set, the i_2 provider and the executor keyed by
        // executorQualifier. A new constructor argument needs an entry in both places.
        return c_2.f(HeartbeatController.class, HeartbeatPayloadSource.class, HeartbeatChecker.class)
                .b(r_2.l(Context.class))
                .b(r_2.l(f_2.class))
                .b(r_2.o(HeartbeatDependency.class))
                .b(r_2.n(i_2.class))
                .b(r_2.k(executorQualifier))
                .f((container) -> new HeartbeatController(
                        (Context) container.a(Context.class), ((f_2)container.a(f_2.class)).o(), container.f(HeartbeatDependency.class),
                        container.d(i_2.class), (Executor) container.c(executorQualifier)))
                .d();
    }

    @Override
    public l_2 getHeartbeatsPayload() {
        // When v_2.a(context) is false, the store is never touched and the result is o_2.e with an
        // empty string.
        if (v_2.a(context)) {
            return o_2.c(executor, () -> {
                    synchronized (HeartbeatController.this) {
                        HeartbeatStore store = (HeartbeatStore) storeProvider.get();
                        // The read and the clear happen under one lock, so flushHeartbeats cannot
                        // add a record between them.
                        List records = store.getRecords();
                        store.clear();
                        JSONArray array = new JSONArray();
                        for (int i = 0; i < records.size(); i++) {
                            HeartbeatRecord record = (HeartbeatRecord) records.get(i);
                            JSONObject entry = new JSONObject();
                            entry.put("agent", record.getAgent());
                            entry.put("dates", new JSONArray(record.getDates()));
                            array.put(entry);
                        }
                        // The payload looks like
                        // {"heartbeats":[{"agent":...,"dates":[...]}],"version":"2"}. An empty
                        // store still yields this object, with an empty array.
                        JSONObject payload = new JSONObject();
                        payload.put("heartbeats", array);
                        payload.put("version", "2");
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        // Payload is gzipped, then Base64 encoded
                        try (Base64OutputStream base64Stream = new Base64OutputStream(stream, 11);
                             GZIPOutputStream gzipStream = new GZIPOutputStream(base64Stream)) {
                            gzipStream.write(payload.toString().getBytes("UTF-8"));
                        }
                        return stream.toString("UTF-8");
                    }
            });
        }
        return o_2.e("");
    }

    @Override
    public synchronized HeartbeatResult checkHeartbeat(String str) {
        long currentTimeMillis = System.currentTimeMillis();
        HeartbeatStore store = (HeartbeatStore) storeProvider.get();
        if (store.isGlobalDue(currentTimeMillis)) {
            store.markGlobalSent();
            return HeartbeatResult.GLOBAL;
        } else {
            return HeartbeatResult.NONE;
        }
    }

    public l_2 flushHeartbeats() {
        // When no dependencies are registered, or when v_2.a(context) is false, nothing is
        // recorded and the result is o_2.e(null).
        if (agents.size() <= 0) {
            return o_2.e(null);
        }
        if (!v_2.a(context)) {
            return o_2.e(null);
        }
        return o_2.c(executor, () -> {
            synchronized (HeartbeatController.this) {
                ((HeartbeatStore) storeProvider.get())
                    .record(System.currentTimeMillis(), ((i_2) userAgentProvider.get()).a());
                return null;
            }
        });
    }

    /**
     * Package-private; takes the store provider directly instead of building one from a context
     * and a string.
     */
    HeartbeatController(b_2 store, Set agents, Executor executor, b_2 userAgentProvider, Context context) {
        this.storeProvider = store;
        this.agents = agents;
        this.executor = executor;
        this.userAgentProvider = userAgentProvider;
        this.context = context;
    }
}
