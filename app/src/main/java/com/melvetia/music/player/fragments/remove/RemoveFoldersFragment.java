/*
 * Lets the user pick folders whose songs are dropped from the playlist whose id is kept in
 * preferences under CURRENT_LIST_ID. onCreateView builds the folder list from every song on
 * storage and hands it to the adapter. The Done handler first collects the selected folder names.
 * It then runs one delete per folder, removing every list entry whose path lies under that folder,
 * refreshes the cached music data and leaves the screen.
 */
package com.melvetia.music.player.fragments.remove;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.melvetia.music.player.Prefs;
import com.melvetia.music.player.R;
import com.melvetia.music.player.adapters.AddOrRemoveFolderAdapter;
import com.melvetia.music.player.content.MusicObject;
import com.melvetia.music.player.database.DataSource;
import com.melvetia.music.player.fragments.DoneBtnFragment;
import com.melvetia.music.player.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class RemoveFoldersFragment extends DoneBtnFragment implements View.OnClickListener {

    private AddOrRemoveFolderAdapter adapter;

    private ListView listView;

    public static RemoveFoldersFragment newInstance() {
        RemoveFoldersFragment fragment = new RemoveFoldersFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);

        listView = (ListView) root.findViewById(R.id.list);
        adapter = new AddOrRemoveFolderAdapter(mActivity, 2);
        listView.setAdapter(adapter);

        ArrayList<MusicObject> songs = Utils.getAllSongsFromSDCARD(mActivity, 1);
        List<String> folders = Utils.getFoldersByMusicObjects(songs, mActivity);
        adapter.setData(folders);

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
        long current_list_id = Prefs.getPreferenceLong("CURRENT_LIST_ID", mActivity);

        // The selected names are gathered before any delete runs, so the loop below works on a
        // fixed set of strings.
        List<String> selectedFolders = new ArrayList<>();
        for (int i = 0; i < adapter.selectedPositions.size(); i++) {
            selectedFolders.add(adapter.getItem(adapter.selectedPositions.get(i)));
        }

        for (int j = 0; j < selectedFolders.size(); j++) {
            String[] args = new String[2];
            args[0] = String.valueOf(current_list_id);
            // Both sides are lowercased, here and through lower(music_path), so case is ignored.
            // The folder's own \, % and _ are escaped, and the trailing /% makes a prefix pattern
            // of the folder: "/Music/Rock" becomes "/music/rock/%", which matches
            // "/music/rock/a.mp3" and not "/music/rock2/a.mp3".
            args[1] = selectedFolders.get(j).replaceAll("'", DataSource.QUOTE_IN_BASE).toLowerCase()
                    .replaceAll("([\\\\%_])", "\\\\$1") + "/%";
            // The pattern also matches nested folders, so "/music/rock/live/b.mp3" is removed
            // along with "/music/rock". QUOTE_IN_BASE is swapped in before lowercasing, and
            // lower() applies to the stored path too, so the token compares equal on both sides.
            // escape '\' pairs with the backslashes added to the pattern above.
            DataSource.getInstance(mActivity).removeObject("table_list_info", "list_id = ? "
                    + "and lower(music_path) like ? escape '\\' ", args);
        }

        // The cached music data is refreshed only after every folder's delete has run, and before
        // the screen is popped and the base handler runs.
        Utils.refreshDataStorageMusicObjects(mActivity);
        mActivity.onBackPressed();
        super.onDoneClicked();
    }

}
