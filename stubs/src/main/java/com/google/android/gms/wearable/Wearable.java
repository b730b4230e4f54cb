package com.google.android.gms.wearable;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.ClientSettings;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Wearable data layer's entry point (not served by any registry here). API is a
 * real Api of play-services-base whose client connects without Play services. The nodes are those
 * that a start command or a test connects; each message sent to one is recorded and logged, a
 * message to any other node fails. Results reach their callbacks on the main thread.
 */
public class Wearable {
    /** The nodes connected to this device. */
    public static final List<Node> nodes = new CopyOnWriteArrayList<>();
    /** Each message delivered, as "nodeId path". */
    public static final List<String> sent = new CopyOnWriteArrayList<>();

    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>("Wearable.API",
            new Api.AbstractClientBuilder<Api.Client, Api.ApiOptions.NoOptions>() {
                @Override
                public Api.Client buildClient(Context context, Looper looper, ClientSettings settings, Api.ApiOptions.NoOptions options,
                                              GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener failed) {
                    return client(looper, callbacks);
                }
            }, new Api.ClientKey<>());

    public static final NodeApi NodeApi = client -> PendingResults.immediatePendingResult(new NodeApi.GetConnectedNodesResult() {
        private final List<Node> connected = new ArrayList<>(nodes);

        @Override
        public List<Node> getNodes() {
            return connected;
        }

        @Override
        public Status getStatus() {
            return Status.RESULT_SUCCESS;
        }
    });

    public static final MessageApi MessageApi = (client, nodeId, path, data) -> {
        boolean connected = nodes.stream().anyMatch(node -> node.getId().equals(nodeId));
        Log.i("Wearable", (connected ? "sent to " : "not connected: ") + nodeId + " " + path);
        if (connected) {
            sent.add(nodeId + " " + path);
        }
        // 4000 is the data layer's TARGET_NODE_NOT_CONNECTED.
        Status status = connected ? Status.RESULT_SUCCESS : new Status(4000, "Target node not connected");
        return PendingResults.immediatePendingResult((MessageApi.SendMessageResult) () -> status);
    };

    /** Connects a nearby node with this id. */
    public static Node connect(String id) {
        Node node = new Node() {
            @Override
            public String getId() {
                return id;
            }

            @Override
            public boolean isNearby() {
                return true;
            }
        };
        nodes.add(node);
        return node;
    }

    /**
     * A client that, on the looper's thread as a real one does, reports its service bound as soon
     * as it is asked to connect and itself connected as soon as it is asked for its service.
     */
    private static Api.Client client(Looper looper, GoogleApiClient.ConnectionCallbacks callbacks) {
        Handler handler = new Handler(looper);
        boolean[] connected = {false};
        return (Api.Client) Proxy.newProxyInstance(Api.Client.class.getClassLoader(), new Class<?>[]{Api.Client.class}, (proxy, method, args) -> {
            switch (method.getName()) {
                case "connect":
                    handler.post(() -> ((BaseGmsClient.ConnectionProgressReportCallbacks) args[0]).onReportServiceBinding(ConnectionResult.RESULT_SUCCESS));
                    return null;
                case "getRemoteService":
                    connected[0] = true;
                    handler.post(() -> callbacks.onConnected(null));
                    return null;
                case "disconnect":
                    connected[0] = false;
                    return null;
                case "isConnected":
                    return connected[0];
                case "equals":
                    return proxy == args[0];
                case "hashCode":
                    return System.identityHashCode(proxy);
                default:
                    return method.getReturnType() == boolean.class ? Boolean.FALSE : method.getReturnType() == int.class ? (Object) 0 : null;
            }
        });
    }
}
