/*
 * Plain snapshot of playback that the binder methods return and that is sent to the listener.
 */
package com.melvetia.music.player.service;

import com.melvetia.music.player.content.MusicObject;

public class PlayerState {
    public MusicObject musicObject;
    public boolean isPlaying;
    public int currentPosition;
    public int duration;
    public boolean listEmpty;
}
