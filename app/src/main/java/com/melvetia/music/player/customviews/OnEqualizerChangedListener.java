/*
 * Callback fired after a drag in EqualizerView changes and saves a band level.
 */
package com.melvetia.music.player.customviews;

public interface OnEqualizerChangedListener {
    public void onEqualizerChanged();
}
