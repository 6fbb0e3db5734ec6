// Stand-in for Google Play services' wearable message layer (Wearable's MessageClient and
// NodeClient), which links two devices and cannot run here: a Robolectric shadow for tests and Launch.
package stubs.robolectric;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.fennebex.oracarapp.MobileToWearListenerService;
import com.fennebex.oracarapp.services.WearToMobileListenerService;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.wearable.MessageClient;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeClient;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The wearable message layer between the phone app and the watch app, both in this process
 * (Google Play services links two devices; under Robolectric its calls fail with ApiException 17).
 * Use with {@code @Config(shadows = WearLink.class)}. A client made for the phone's listener
 * service sees the node "watch", any other (the watch screens) sees "phone"; a message sent to a
 * node is handed, on the main thread, to that side's listener service as a MessageEvent.
 */
@Implements(Wearable.class)
public class WearLink {
    /** Paths sent, in order, as "watch>N" or "phone>N". */
    public static final List<String> sent = Collections.synchronizedList(new ArrayList<>());
    /**
     * Built by Robolectric on first delivery and kept for the process; the system starts real
     * listener services itself.
     */
    private static WearableListenerService phone, watch;

    @Implementation
    protected static MessageClient getMessageClient(Context context) {
        return new Messages(context);
    }

    @Implementation
    protected static NodeClient getNodeClient(Context context) {
        return new Nodes(context);
    }

    private static boolean onPhone(Context context) {
        return context instanceof WearToMobileListenerService;
    }

    private static void deliver(String node, String path, byte[] data) {
        sent.add((node.equals("phone") ? "watch>" : "phone>") + path);
        MessageEvent event = new MessageEvent() {
            public int getRequestId() { return 0; }
            public String getPath() { return path; }
            public byte[] getData() { return data; }
            public String getSourceNodeId() { return node.equals("phone") ? "watch" : "phone"; }
        };
        new Handler(Looper.getMainLooper()).post(() -> {
            // Any node but "phone" reaches the watch service, with no path filters; Play services
            // fails a send to an unconnected node.
            if (node.equals("phone")) {
                if (phone == null) phone = Robolectric.buildService(WearToMobileListenerService.class).create().get();
                phone.onMessageReceived(event);
            } else {
                if (watch == null) watch = Robolectric.buildService(MobileToWearListenerService.class).create().get();
                watch.onMessageReceived(event);
            }
        });
    }

    private static final class Messages extends MessageClient {
        Messages(Context context) {
            super(context, GoogleApi.Settings.DEFAULT_SETTINGS);
        }

        @Override
        public Task<Integer> sendMessage(String node, String path, byte[] data) {
            deliver(node, path, data);
            // Always 0; the library's task gives the message's request id.
            return Tasks.forResult(0);
        }

        /**
         * These throw here; the library supports requests, listeners and RPC services.
         */
        @Override public Task<byte[]> sendRequest(String node, String path, byte[] data) { throw new UnsupportedOperationException(); }
        @Override public Task<Void> addListener(OnMessageReceivedListener l) { throw new UnsupportedOperationException(); }
        @Override public Task<Void> addListener(OnMessageReceivedListener l, Uri uri, int filter) { throw new UnsupportedOperationException(); }
        @Override public Task<Boolean> removeListener(OnMessageReceivedListener l) { throw new UnsupportedOperationException(); }
        @Override public Task<Void> addRpcService(RpcService s, String path) { throw new UnsupportedOperationException(); }
        @Override public Task<Void> addRpcService(RpcService s, String path, String prefix) { throw new UnsupportedOperationException(); }
        @Override public Task<Boolean> removeRpcService(RpcService s) { throw new UnsupportedOperationException(); }
    }

    private static final class Nodes extends NodeClient {
        private final Node other;

        Nodes(Context context) {
            super(context, GoogleApi.Settings.DEFAULT_SETTINGS);
            // One fixed peer named after the caller; the library lists the devices actually
            // connected, with opaque ids.
            String id = onPhone(context) ? "watch" : "phone";
            other = new Node() {
                public String getId() { return id; }
                public String getDisplayName() { return id; }
                public boolean isNearby() { return true; }
            };
        }

        @Override
        public Task<List<Node>> getConnectedNodes() {
            return Tasks.forResult(Collections.singletonList(other));
        }

        @Override public Task<Node> getLocalNode() { throw new UnsupportedOperationException(); }
        @Override public Task<String> getCompanionPackageForNode(String node) { throw new UnsupportedOperationException(); }
        @Override public Task<String> getNodeId(String node) { throw new UnsupportedOperationException(); }
    }
}
