/*
 * Feeds folder names to the check-box rows of AddOrRemoveAdapter, showing each string unchanged as
 * its row text.
 */
package com.melvetia.music.player.adapters;

import com.melvetia.music.player.MainActivity;

/**
 * Rows of folder names.
 */
public class AddOrRemoveFolderAdapter extends AddOrRemoveAdapter<String> {

    public AddOrRemoveFolderAdapter(MainActivity mActivity, int type) {
        super(mActivity, type);
    }

    @Override
    protected String getText(String item) {
        return item;
    }
}
