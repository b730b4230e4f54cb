/*
 * Feeds songs to the check-box rows of AddOrRemoveAdapter; each row shows the song's
 * getDisplayName(), and the selection holds list positions rather than songs.
 */
package com.melvetia.music.player.adapters;

import com.melvetia.music.player.MainActivity;
import com.melvetia.music.player.content.MusicObject;

/**
 * Rows of songs, shown by their display name.
 */
public class AddOrRemoveCompositionsAdapter extends AddOrRemoveAdapter<MusicObject> {

    public AddOrRemoveCompositionsAdapter(MainActivity mActivity, int type) {
        super(mActivity, type);
    }

    @Override
    protected String getText(MusicObject item) {
        return item.getDisplayName();
    }
}
