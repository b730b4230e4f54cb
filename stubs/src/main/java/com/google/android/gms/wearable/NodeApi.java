package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

import java.util.List;

/**
 * Stand-in for the Wearable data layer's NodeApi (not served by any registry here): the nodes
 * connected to this device.
 */
public interface NodeApi {
    PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client);

    /** The nodes connected when asked. */
    interface GetConnectedNodesResult extends Result {
        List<Node> getNodes();
    }
}
