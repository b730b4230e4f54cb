package com.google.android.gms.wearable;

/**
 * Stand-in for the Wearable data layer's DataEventBuffer (not served by any registry here): the
 * data items changed on other nodes. Nothing sends any here.
 */
public class DataEventBuffer {
}
