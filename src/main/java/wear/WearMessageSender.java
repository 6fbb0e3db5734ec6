/*
 * Wraps the Wearable message and node clients to push byte payloads to the watch nodes that were
 * connected when the sender was built. The constructor starts the node lookup once, and
 * isConnected() and send() share that Task, so this instance never sees nodes that connect later.
 * encode and decode hand the payload format to ComunicacionesWear.
 */
package wear;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.wearable.MessageClient;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;
import com.fennebex.utilidadesandroidwear.ComunicacionesWear;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Phone side of the watch link: answers the connected watch nodes with Java-serialized payloads
 * (the format ComunicacionesWear reads).
 */
public class WearMessageSender {

    private static final String TAG = "WearMessageSender";
    /**
     * Each wait gets its own 10 s: the node lookup and every single message send. For example,
     * send() to 2 nodes can block for up to 10 + 2 × 10 = 30 s.
     */
    private static final long TIMEOUT_MS = 10000;

    private final MessageClient messageClient;
    private final Task<List<Node>> nodes;

    public WearMessageSender(Context context) {
        messageClient = Wearable.getMessageClient(context);
        nodes = Wearable.getNodeClient(context).getConnectedNodes();
    }

    /**
     * Waits for the node lookup off the main thread. On the main thread it does not wait: a lookup
     * still running counts as connected, and send() waits for it.
     */
    public boolean isConnected() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            try {
                Tasks.await(nodes, TIMEOUT_MS, TimeUnit.MILLISECONDS);
            } catch (Exception e) {
                Log.e(TAG, "Sin nodos conectados", e);
            }
        }
        // Example: on the main thread with the lookup still pending, isComplete() is false, so the
        // result is true. Once the lookup has completed with an empty list, or has failed, the
        // result is false.
        return !nodes.isComplete() || (nodes.isSuccessful() && !nodes.getResult().isEmpty());
    }

    /** Sends to every connected node; call it off the main thread. */
    public void send(String path, byte[] data) {
        try {
            // The catch sits outside the loop, so an exception from one node's send or timeout
            // stops the loop and the remaining nodes receive nothing.
            for (Node node : Tasks.await(nodes, TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
                Tasks.await(messageClient.sendMessage(node.getId(), path, data), TIMEOUT_MS, TimeUnit.MILLISECONDS);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error al enviar " + path, e);
        }
    }

    /** The payload format both sides read: the watch's own (ComunicacionesWear). */
    public static byte[] encode(Object object) {
        return ComunicacionesWear.objectToByteArray(object);
    }

    public static Object decode(byte[] data) {
        return ComunicacionesWear.byteArrayToOjbject(data);
    }
}
