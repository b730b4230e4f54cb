/*
 * Callback through which a selected ListObject is handed to a receiver.
 */
package com.melvetia.music.player;

import com.melvetia.music.player.content.ListObject;

public interface OnListSelectedListener {
    public void onListSelected(ListObject listObject);
}
