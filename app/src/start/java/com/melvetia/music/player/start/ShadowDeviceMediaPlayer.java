package com.melvetia.music.player.start;

import android.media.MediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Stand-in for the device's MediaPlayer where Robolectric's differs: on a device reset() also turns
 * looping off, so a track loaded after a looping one ends and reports its completion.
 */
@Implements(MediaPlayer.class)
public class ShadowDeviceMediaPlayer extends ShadowMediaPlayer {

    @Implementation
    @Override
    protected void _reset() {
        super._reset();
        setLooping(false);
    }
}
