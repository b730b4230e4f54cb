/*
 * Shows the current track's two text lines and a play or pause state that arrive as local
 * broadcasts, and turns button taps into short messages sent through the Wearable MessageApi to a
 * connected node. On creation it starts a background discovery that connects a client, lists
 * connected nodes and keeps the id of a nearby one. sendAction needs that id, and when it is
 * missing it starts a new discovery at most once per time-out window. Broadcasts and failure paths
 * share the playing flag and the views, and failures reset them through clearViews. The receiver
 * is registered once the watch layout has inflated and unregistered in onDestroy.
 */
package com.melvetia.music.player;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.wearable.view.WatchViewStub;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class MainActivity extends Activity implements View.OnClickListener {
    /**
     * Milliseconds for each blocking connect; node listing waits half of it (2500 ms), and it also
     * spaces out discovery retries in sendAction.
     */
    private static final long CONNECTION_TIME_OUT_MS = 5000;
    /**
     * These strings are sent as the message path of each Wearable message.
     */
    public static final String ACTION_PLAY = "ACTION_PLAY";
    public static final String ACTION_PAUSE = "ACTION_PAUSE";
    public static final String ACTION_NEXT = "ACTION_NEXT";
    public static final String ACTION_PREVIOUS = "ACTION_PREVIOUS";
    public static final String ACTION_STOP = "ACTION_STOP";
    private ImageView play;
    /**
     * Mirrors the last KEY_PLAYING broadcast and decides whether the play button sends pause or
     * play.
     */
    private boolean playing = false;
    /**
     * Set when a tap finds no node; the next discovery that finds nodes shows one Connected toast
     * and clears it.
     */
    private boolean showConnecting = false;
    private TextView textLine1;
    private TextView textLine2;
    private BroadcastReceiver receiver;
    private GoogleApiClient client;
    /**
     * Id of the last nearby node found; while null, sendAction sends nothing. It is written from
     * background threads and from failure callbacks.
     */
    private String nodeId;
    /**
     * Wall-clock time of the last discovery started from sendAction; the initial 0 lets the first
     * retry run at once.
     */
    public long lastTimeTryRetrieveNodes = 0;

    /**
     * onConnected is empty because both callers use blockingConnect. A failure drops the node id
     * and clears the views, showing the Play services update dialog when the installed version is
     * too old and a toast otherwise.
     */
    private GoogleApiClient getGoogleApiClient(Context context) {
        return new GoogleApiClient.Builder(context).addApi(Wearable.API).addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
            @Override
            public void onConnectionFailed(ConnectionResult result) {
                nodeId = null;
                clearViews();
                if(result.getErrorCode() == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
                    GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), MainActivity.this, 1).show();
                }
                else {
                    Toast.makeText(getApplicationContext(), R.string.ConnectionFailed, Toast.LENGTH_SHORT).show();
                }
            }
        }).addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
            @Override
            public void onConnectionSuspended(int result) {
                Toast.makeText(getApplicationContext(), R.string.ConnectionFailed, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onConnected(Bundle connectionHint) {

            }
        }).build();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_layout);

        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.melvetia.music.player.UpdateWearState");
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    // Malformed text throws and is logged by the catch below; an error part-way,
                    // such as a non-boolean KEY_PLAYING, leaves the earlier text lines already
                    // applied.
                    JSONObject jsonObject = new JSONObject(intent.getStringExtra("data"));
                    if(jsonObject.has("KEY_LINE1")) {
                        textLine1.setText(jsonObject.getString("KEY_LINE1"));
                    }
                    else {
                        textLine1.setText("");
                    }
                    if(jsonObject.has("KEY_LINE2")) {
                        textLine2.setText(jsonObject.getString("KEY_LINE2"));
                    }
                    else {
                        textLine2.setText("");
                    }
                    // An absent or false KEY_PLAYING both mean stopped, so {"KEY_LINE1":"a"} shows
                    // "a", blanks line two and shows the play icon.
                    if(jsonObject.has("KEY_PLAYING") && jsonObject.getBoolean("KEY_PLAYING")) {
                        playing = true;
                        play.setImageResource(R.drawable.pause);
                    }
                    else {
                        playing = false;
                        play.setImageResource(R.drawable.play);
                    }
                    if(jsonObject.has("KEY_LIST_EMPTY") && jsonObject.getBoolean("KEY_LIST_EMPTY")) {
                        Toast.makeText(getApplicationContext(), R.string.ListEmpty, Toast.LENGTH_SHORT).show();
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        final WatchViewStub stub = (WatchViewStub) findViewById(R.id.watch_view_stub);
        stub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {
            @Override
            public void onLayoutInflated(WatchViewStub stub) {
                play = (ImageView) stub.findViewById(R.id.play);
                play.setOnClickListener(MainActivity.this);
                textLine1 = (TextView) stub.findViewById(R.id.text_line1);
                textLine2 = (TextView) stub.findViewById(R.id.text_line2);
                stub.findViewById(R.id.previous).setOnClickListener(MainActivity.this);
                stub.findViewById(R.id.next).setOnClickListener(MainActivity.this);
                stub.findViewById(R.id.stop).setOnClickListener(MainActivity.this);

                // Registering only here means onReceive never runs before its views exist.
                registerReceiver(receiver, intentFilter);
            }
        });

        // Discovery can finish before the layout inflates, which is why clearViews checks each
        // view for null.
        retrieveDeviceNode();
    }

    @Override
    protected void onDestroy() {
        if(receiver != null) {
            unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    private void retrieveDeviceNode() {
        // Each discovery stores a fresh client in the field, and its thread keeps to that one.
        // sendAction builds its own short-lived client instead.
        final GoogleApiClient client = this.client = getGoogleApiClient(this);

        new Thread(new Runnable() {
            @Override
            public void run() {
                client.blockingConnect(CONNECTION_TIME_OUT_MS, TimeUnit.MILLISECONDS);
                // Waits at most 2500 ms for the node list after the connect attempt.
                NodeApi.GetConnectedNodesResult result = Wearable.NodeApi.getConnectedNodes(client).await(CONNECTION_TIME_OUT_MS / 2, TimeUnit.MILLISECONDS);
                List<Node> nodes = result.getNodes();
                if (nodes.size() > 0) {
                    MainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(showConnecting) {
                                showConnecting = false;
                                Toast.makeText(getApplicationContext(), R.string.Connected, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    // Nodes that are not nearby never set the id, so it can stay null even when
                    // nodes exist; with several nearby nodes, the last one listed wins.
                    for(Node node : nodes) {
                        if(node.isNearby()) {
                            nodeId = node.getId();
                        }
                    }
                }
                else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            clearViews();
                            Toast.makeText(getApplicationContext(), R.string.ConnectionFailed, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                // Drops this discovery's own client after the list is read, whatever was found.
                client.disconnect();
            }
        }).start();
    }

    private void sendAction(final String action) {

        if(nodeId != null) {
            // A separate client per action, connected on its own thread and disconnected once the
            // send has its result.
            final GoogleApiClient client = getGoogleApiClient(this);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    client.blockingConnect(CONNECTION_TIME_OUT_MS, TimeUnit.MILLISECONDS);
                    Wearable.MessageApi.sendMessage(client, nodeId, action, null).setResultCallback(new ResultCallback() {
                        @Override
                        public void onResult(Result result) {
                            // The client is kept until the send has its result.
                            client.disconnect();
                            // A failed send clears the id, so the next tap goes through the
                            // discovery branch instead.
                            if(!result.getStatus().isSuccess()) {
                                clearViews();
                                nodeId = null;
                                Toast.makeText(getApplicationContext(), R.string.ConnectionFailed, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }).start();
        }
        else {
            showConnecting = true;
            // Throttles rediscovery: with a discovery started at 10000 ms, a tap at 13000 gives
            // 3000, not above 5000, so it is skipped; a tap at 15001 starts one.
            if(System.currentTimeMillis() - lastTimeTryRetrieveNodes > CONNECTION_TIME_OUT_MS) {
                lastTimeTryRetrieveNodes = System.currentTimeMillis();
                retrieveDeviceNode();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next:
                sendAction(ACTION_NEXT);
                break;
            case R.id.previous:
                sendAction(ACTION_PREVIOUS);
                break;
            case R.id.play:
                // The choice follows the last broadcast, not the tap, so quick repeated taps
                // before an update send the same action.
                if(playing) {
                    sendAction(ACTION_PAUSE);
                }
                else {
                    sendAction(ACTION_PLAY);
                }
                break;
            case R.id.stop:
                sendAction(ACTION_STOP);
                break;
        }
    }

    /**
     * Resets the display to the stopped state; it can run from connection callbacks before the
     * layout has inflated, hence the null checks.
     */
    private void clearViews() {
        if(textLine1 != null) {
            textLine1.setText("");
        }

        if(textLine2 != null) {
            textLine2.setText("");
        }

        playing = false;

        if(play != null) {
            play.setImageResource(R.drawable.play);
        }
    }
}
