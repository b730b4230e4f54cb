/*
 * Holds the JSON key names for the state message that MusicRepository sends to a connected
 * wearable node.
 */
package com.melvetia.music.player;

public class Extras {

    public static final String KEY_PLAYING = "KEY_PLAYING";
    public static final String KEY_LINE1 = "KEY_LINE1";
    public static final String KEY_LINE2 = "KEY_LINE2";
    public static final String KEY_LIST_EMPTY = "KEY_LIST_EMPTY";

}
