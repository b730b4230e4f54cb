/*
 * Feeds album names to the check-box rows of AddOrRemoveAdapter, showing each string unchanged as
 * its row text.
 */
package com.melvetia.music.player.adapters;

import com.melvetia.music.player.MainActivity;

/**
 * Rows of album names.
 */
public class AddOrRemoveAlbumAdapter extends AddOrRemoveAdapter<String> {

    public AddOrRemoveAlbumAdapter(MainActivity mActivity, int type) {
        super(mActivity, type);
    }

    @Override
    protected String getText(String item) {
        return item;
    }
}
