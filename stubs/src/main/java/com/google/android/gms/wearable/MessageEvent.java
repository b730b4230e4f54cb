package com.google.android.gms.wearable;

/**
 * Stand-in for the Wearable data layer's MessageEvent (not served by any registry here): a message
 * from another node, named by its path.
 */
public interface MessageEvent {
    String getPath();
}
