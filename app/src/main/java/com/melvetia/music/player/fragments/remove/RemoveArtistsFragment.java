/*
 * Lists the artists of the songs from Utils.getAllSongsFromSDCARD as check boxes and, on Done,
 * takes every song by a checked artist out of the current list. onDoneClicked reads the songs
 * again, maps selectedPositions to artist names, deletes the matching table_list_info rows,
 * refreshes the stored music objects, goes back and calls DoneBtnFragment to pass the list to the
 * player. An empty selection deletes nothing, but the refresh, the back step and the hand-over
 * still happen.
 */
package com.melvetia.music.player.fragments.remove;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.melvetia.music.player.Prefs;
import com.melvetia.music.player.R;
import com.melvetia.music.player.adapters.AddOrRemoveArtistAdapter;
import com.melvetia.music.player.content.MusicObject;
import com.melvetia.music.player.database.DataSource;
import com.melvetia.music.player.fragments.DoneBtnFragment;
import com.melvetia.music.player.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class RemoveArtistsFragment extends DoneBtnFragment implements View.OnClickListener {

    private AddOrRemoveArtistAdapter adapter;

    private ListView listView;

    public static RemoveArtistsFragment newInstance() {
        RemoveArtistsFragment fragment = new RemoveArtistsFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);

        listView = (ListView) root.findViewById(R.id.list);
        // Type 2 gives the remove screen's rows, as AddOrRemoveAdapter describes.
        adapter = new AddOrRemoveArtistAdapter(mActivity, 2);
        listView.setAdapter(adapter);

        ArrayList<MusicObject> songs = Utils.getAllSongsFromSDCARD(mActivity, 1);
        List<String> artists = Utils.getArtistsByMusicObjects(songs, mActivity);
        adapter.setData(artists);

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
        // Each delete names this list id together with the path, so a song stays in any other
        // list.
        long current_list_id = Prefs.getPreferenceLong("CURRENT_LIST_ID", mActivity);

        List<String> selectedArtists = new ArrayList<>();
        // Positions come in the order the boxes were checked; checking rows 2 and then 5 yields
        // the artist at 2 first.
        for (int i = 0; i < adapter.selectedPositions.size(); i++) {
            selectedArtists.add(adapter.getItem(adapter.selectedPositions.get(i)));
        }

        for (int j = 0; j < songs.size(); j++) {
            for (int h = 0; h < selectedArtists.size(); h++) {
                MusicObject o = songs.get(j);
                // The comparison ignores case, so a song by "ABBA" matches a checked "Abba"; break
                // ends the inner loop after one match, so one delete is issued per song.
                if (o.artistName.equalsIgnoreCase(selectedArtists.get(h))) {
                    String[] args = new String[2];
                    args[0] = String.valueOf(current_list_id);
                    // The path's apostrophes are replaced by DataSource.QUOTE_IN_BASE before it is
                    // compared with music_path.
                    args[1] = o.path.replaceAll("'", DataSource.QUOTE_IN_BASE);
                    DataSource.getInstance(mActivity).removeObject("table_list_info", "list_id = ? "
                            + "and music_path = ? ", args);
                    break;
                }
            }
        }

        // The refresh happens before super.onDoneClicked passes the stored list on; that call runs
        // after the pop and uses mActivity, which stays set.
        Utils.refreshDataStorageMusicObjects(mActivity);
        mActivity.onBackPressed();
        super.onDoneClicked();
    }

}
