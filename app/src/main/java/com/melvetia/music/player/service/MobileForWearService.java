/*
 * Bridges a paired wearable and the player. Each message arriving from the watch is forwarded to
 * PlayerService as a start intent whose action is the message path. sendStateToWear pushes the
 * current track names and the playing and list-empty flags back to one connected node. That send
 * runs on a new thread because it blocks on the client connection and the node query. It then
 * hands the JSON off asynchronously and disconnects once the send result arrives, or at once when
 * no node is found.
 */
package com.melvetia.music.player.service;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallbacks;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;
import com.melvetia.music.player.content.MusicObject;

import java.util.Collection;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileForWearService extends WearableListenerService {
    /**
     * Five seconds, that is 5000 ms, allowed for blockingConnect.
     */
    private static final long CONNECTION_TIME_OUT_MS = 1000*5;
    public static final String KEY_LINE1 = "KEY_LINE1";
    public static final String KEY_LINE2 = "KEY_LINE2";
    public static final String KEY_PLAYING = "KEY_PLAYING";
    public static final String KEY_LIST_EMPTY = "KEY_LIST_EMPTY";

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onMessageReceived(final MessageEvent messageEvent) {
        super.onMessageReceived(messageEvent);

        // The message data is not forwarded; only the path is carried, as the intent action.
        Intent intent = new Intent(getApplicationContext(), PlayerService.class);
        intent.setAction(messageEvent.getPath());
        startService(intent);
    }

    public static void sendStateToWear(final Context context, final MusicObject musicObject, final boolean playing, final boolean isListEmpty) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Build the JSON object
                JSONObject playerStateJson = new JSONObject();
                // With no track, both line keys are left out and only the two flags are sent.
                if(musicObject != null) {
                    String[] names = musicObject.getDisplayNames();
                    try {
                        playerStateJson.put(KEY_LINE1, names[0]);
                        // KEY_LINE2 is added only when there are exactly two display names. With
                        // one name, or more than two, only the first is sent.
                        if (names.length == 2) {
                            playerStateJson.put(KEY_LINE2, names[1]);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                try {
                    playerStateJson.put(KEY_PLAYING, playing);
                    playerStateJson.put(KEY_LIST_EMPTY, isListEmpty);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Any failure from building, connecting, querying or sending is printed and
                // swallowed, so the worker thread ends quietly.
                try {
                    GoogleApiClient googleApiClient = new GoogleApiClient.Builder(context)
                            .addApiIfAvailable(Wearable.API)
                            .build();

                    googleApiClient.blockingConnect(CONNECTION_TIME_OUT_MS, TimeUnit.MILLISECONDS);

                    // Waits at most 2.5 seconds for the list of connected nodes.
                    NodeApi.GetConnectedNodesResult result =
                            Wearable.NodeApi.getConnectedNodes(googleApiClient)
                                    .await(2500, TimeUnit.MILLISECONDS);
                    Collection<Node> nodes = result.getNodes();
                    String bestNodeId = pickBestNodeId(nodes);
                    if (bestNodeId != null) {
                        PendingResult<MessageApi.SendMessageResult> messageResultPendingResult =
                                Wearable.MessageApi.sendMessage(googleApiClient, bestNodeId, playerStateJson.toString(), null);
                        // Both outcomes disconnect, so the client stays connected until the send
                        // completes.
                        messageResultPendingResult.setResultCallback(new ResultCallbacks<MessageApi.SendMessageResult>() {
                            @Override
                            public void onSuccess(@NonNull MessageApi.SendMessageResult sendMessageResult) {
                                Log.d("SendMessageResult", "onSuccess");
                                googleApiClient.disconnect();
                            }

                            @Override
                            public void onFailure(@NonNull Status status) {
                                Log.d("SendMessageResult", "onFailure");
                                googleApiClient.disconnect();
                            }
                        });
                    } else {
                        // Without a node nothing is pending; with one, the result disconnects.
                        googleApiClient.disconnect();
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Returns the first nearby node's id. If no node is nearby, it returns the id of the last node
     * iterated, and null for an empty collection. For example, [A, B nearby, C] gives B, while [A,
     * C] with neither nearby gives C.
     */
    private static String pickBestNodeId(Collection<Node> nodes) {
        String bestNodeId = null;
        // Find a nearby node or pick one arbitrarily
        for (Node node : nodes) {
            if (node.isNearby()) {
                return node.getId();
            }
            bestNodeId = node.getId();
        }
        return bestNodeId;
    }

    /**
     * Collects the id of every connected node. It blocks without a timeout, so it has to run off
     * the main thread; the set drops duplicate ids.
     */
    private static Collection<String> getNodes(GoogleApiClient googleApiClient) {
        HashSet<String> results = new HashSet<String>();

        NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(googleApiClient).await();
        for (Node node : nodes.getNodes()) {
            results.add(node.getId());
        }

        return results;
    }

    /**
     * These overrides only delegate to the superclass.
     */
    @Override
    public boolean bindService(Intent service, ServiceConnection conn, int flags) {
        return super.bindService(service, conn, flags);
    }

    @Override
    public void unbindService(ServiceConnection conn) {
        super.unbindService(conn);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
