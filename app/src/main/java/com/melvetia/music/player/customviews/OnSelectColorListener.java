/*
 * Callback that receives a selected colour as an int value.
 */
package com.melvetia.music.player.customviews;

public interface OnSelectColorListener {
    public void onColorSelected(int color);
}
