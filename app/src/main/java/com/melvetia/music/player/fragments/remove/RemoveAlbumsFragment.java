/*
 * Lists the albums of the songs from Utils.getAllSongsFromSDCARD as check boxes and, on Done,
 * takes every song of a checked album out of the current list. onDoneClicked reads the songs
 * again, turns the adapter's selectedPositions into album names, deletes the matching
 * table_list_info rows, refreshes the stored music objects, pops this screen and lets
 * DoneBtnFragment hand the list to the player. With nothing checked, no row is deleted, but the
 * refresh, the pop and the hand-over still run.
 */
package com.melvetia.music.player.fragments.remove;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.melvetia.music.player.Prefs;
import com.melvetia.music.player.R;
import com.melvetia.music.player.adapters.AddOrRemoveAlbumAdapter;
import com.melvetia.music.player.content.MusicObject;
import com.melvetia.music.player.database.DataSource;
import com.melvetia.music.player.fragments.DoneBtnFragment;
import com.melvetia.music.player.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class RemoveAlbumsFragment extends DoneBtnFragment implements View.OnClickListener {

    private AddOrRemoveAlbumAdapter adapter;

    private ListView listView;

    public static RemoveAlbumsFragment newInstance() {
        RemoveAlbumsFragment fragment = new RemoveAlbumsFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);

        listView = (ListView) root.findViewById(R.id.list);
        // Type 2 gives the remove screen's rows, as AddOrRemoveAdapter describes.
        adapter = new AddOrRemoveAlbumAdapter(mActivity, 2);
        listView.setAdapter(adapter);

        ArrayList<MusicObject> songs = Utils.getAllSongsFromSDCARD(mActivity, 1);
        List<String> albums = Utils.getAlbumsByMusicObjects(songs, mActivity);
        adapter.setData(albums);

        return root;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch(id) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDoneClicked() {
        ArrayList<MusicObject> songs = Utils.getAllSongsFromSDCARD(mActivity, 1);
        // The delete is limited to rows of this list id, so other lists keep these songs.
        long current_list_id = Prefs.getPreferenceLong("CURRENT_LIST_ID", mActivity);

        List<String> selectedAlbums = new ArrayList<>();
        // selectedPositions keeps check order, so checking row 3 and then row 0 puts the album at
        // 3 first; the order does not change what gets deleted.
        for (int i = 0; i < adapter.selectedPositions.size(); i++) {
            selectedAlbums.add(adapter.getItem(adapter.selectedPositions.get(i)));
        }

        for (int j = 0; j < songs.size(); j++) {
            for (int h = 0; h < selectedAlbums.size(); h++) {
                MusicObject o = songs.get(j);
                // Case is ignored, so a song tagged "blue" matches a checked "Blue"; the break
                // stops at the first match, so each song is deleted at most once.
                if (o.album.equalsIgnoreCase(selectedAlbums.get(h))) {
                    String[] args = new String[2];
                    args[0] = String.valueOf(current_list_id);
                    args[1] = o.path.replaceAll("'", DataSource.QUOTE_IN_BASE);
                    DataSource.getInstance(mActivity).removeObject("table_list_info", "list_id = ? "
                            + "and music_path = ? ", args);
                    break;
                }
            }
        }

        // The stored list is refreshed before super.onDoneClicked hands it to the player; that
        // call comes after the pop and relies on mActivity staying set.
        Utils.refreshDataStorageMusicObjects(mActivity);
        mActivity.onBackPressed();
        super.onDoneClicked();
    }

}
