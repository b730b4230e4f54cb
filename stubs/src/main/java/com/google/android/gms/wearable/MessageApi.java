package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

/**
 * Stand-in for the Wearable data layer's MessageApi (not served by any registry here): sends a
 * message, named by its path, to a connected node.
 */
public interface MessageApi {
    PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId, String path, byte[] data);

    /** Whether the message reached the node. */
    interface SendMessageResult extends Result {
    }
}
