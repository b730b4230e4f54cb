package com.google.android.gms.wearable;

/**
 * Stand-in for the Wearable data layer's Node (not served by any registry here): a device
 * connected to this one, as {@link Wearable#connect(String)} makes it.
 */
public interface Node {
    String getId();

    boolean isNearby();
}
