/*
 * retrieveDeviceNodeAsync starts a main-thread timeout and, at the same time, asks for the
 * connected nodes. Whichever finishes first calls report, which stores the node id, cancels the
 * timeout and tells the listener once. sendMensajeAsync sends to that stored id, so nothing is
 * sent until a search has found a node. objectToByteArray and byteArrayToOjbject turn objects into
 * message payloads and back, returning null when they fail.
 */
package com.fennebex.utilidadesandroidwear;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.wearable.MessageClient;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeClient;
import com.google.android.gms.wearable.Wearable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

/**
 * Watch side of the phone link: finds the connected phone node (reporting it, or that none was found
 * within the timeout, once on the main thread) and sends Java-serialized payloads to it.
 */
public class ComunicacionesWear {

    private static final String TAG = "ComunicacionesWear";

    public interface OnDeviceFound {
        void onDeviceFound(boolean encontrado, String nodeId);
    }

    private final NodeClient nodeClient;
    private final MessageClient messageClient;
    private final long timeout;
    /**
     * Bound to the main looper, so the timeout and report run on the main thread, as Play services
     * task listeners do by default; this is why reported needs no locking.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnDeviceFound onDeviceFound;
    private String nodeId;
    /**
     * Set by the first report of a search and cleared by the next retrieveDeviceNodeAsync, so the
     * later of the timeout and the query result is ignored.
     */
    private boolean reported;

    public ComunicacionesWear(Context context, long timeout) {
        this.nodeClient = Wearable.getNodeClient(context);
        this.messageClient = Wearable.getMessageClient(context);
        this.timeout = timeout;
    }

    public void setOnDeviceFoundListener(OnDeviceFound listener) {
        this.onDeviceFound = listener;
    }

    public void retrieveDeviceNodeAsync() {
        reported = false;
        handler.postDelayed(() -> report(null), timeout);
        nodeClient.getConnectedNodes().addOnCompleteListener(task -> {
            String found = null;
            if (task.isSuccessful()) {
                List<Node> nodes = task.getResult();
                for (Node node : nodes) {
                    // The first node is taken, then any nearby node replaces it, so the last
                    // nearby one wins. For A (not nearby), B (nearby), C (not nearby) the result
                    // is B. With no nodes it stays null, and not-found is reported at once instead
                    // of after the timeout.
                    if (found == null || node.isNearby()) {
                        found = node.getId();
                    }
                }
            } else {
                Log.e(TAG, "No se pudo obtener el nodo", task.getException());
            }
            report(found);
        });
    }

    private void report(String found) {
        if (reported) {
            return;
        }
        reported = true;
        // Drops the pending timeout so it cannot fire later against a search that has already
        // reported.
        handler.removeCallbacksAndMessages(null);
        // After a timeout this stays null, so every send is refused until a later search finds a
        // node.
        nodeId = found;
        if (onDeviceFound != null) {
            onDeviceFound.onDeviceFound(found != null, found);
        }
    }

    public void sendMensajeAsync(String path, byte[] datos) {
        if (nodeId == null) {
            Log.e(TAG, "Sin nodo conectado, no se envía " + path);
            return;
        }
        // A failure is only logged; the caller is never told whether the message arrived.
        messageClient.sendMessage(nodeId, path, datos)
                .addOnFailureListener(e -> Log.e(TAG, "Error al enviar " + path, e));
    }

    public static byte[] objectToByteArray(Object object) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // try-with-resources closes the stream, and so flushes it, before toByteArray reads the
        // buffer after the block.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(object);
        } catch (IOException e) {
            Log.e(TAG, "Error al serializar", e);
            return null;
        }
        return bytes.toByteArray();
    }

    public static Object byteArrayToOjbject(byte[] datos) {
        // Null or empty input gives null without logging, the same result as a failed read, and
        // callers must handle both.
        if (datos == null || datos.length == 0) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(datos))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            Log.e(TAG, "Error al deserializar", e);
            return null;
        }
    }
}
