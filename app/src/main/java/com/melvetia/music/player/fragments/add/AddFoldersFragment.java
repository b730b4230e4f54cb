/*
 * Lets the user pick folders that hold songs found on storage, then adds every song under each
 * picked folder to the list whose id is stored under CURRENT_LIST_ID. onCreateView loads the
 * songs, derives their folders through Utils and fills the adapter with them. onDoneClicked
 * reloads the songs, reads the chosen folders through selectedPositions and matches song paths
 * against them by prefix. The resulting ListInfoObject rows go to DataSource, after which Utils
 * refreshes its stored music objects and onBackPressed closes the screen.
 */
package com.melvetia.music.player.fragments.add;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.melvetia.music.player.Prefs;
import com.melvetia.music.player.R;
import com.melvetia.music.player.adapters.AddOrRemoveFolderAdapter;
import com.melvetia.music.player.content.ListInfoObject;
import com.melvetia.music.player.content.MusicObject;
import com.melvetia.music.player.database.DataSource;
import com.melvetia.music.player.fragments.DoneBtnFragment;
import com.melvetia.music.player.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class AddFoldersFragment extends DoneBtnFragment implements View.OnClickListener {

    private ListView listView;
    private AddOrRemoveFolderAdapter adapter;

    public static AddFoldersFragment newInstance() {
        AddFoldersFragment fragment = new AddFoldersFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        listView = (ListView) rootView.findViewById(R.id.list);

        adapter = new AddOrRemoveFolderAdapter(mActivity, 1);
        listView.setAdapter(adapter);

       ArrayList<MusicObject> listOfMusic = Utils.getAllSongsFromSDCARD(mActivity, 2);
       // These folder strings are later compared as prefixes of MusicObject.path, so they must be
       // written in the same form as those paths.
       List<String> listFolders= Utils.getFoldersByMusicObjects(listOfMusic,mActivity);
       adapter.setData(listFolders);
        return rootView;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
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

        // The adapter keeps only folder strings, so the songs are loaded again to reach their
        // paths.
        ArrayList<MusicObject> listOfMusic = Utils.getAllSongsFromSDCARD(mActivity, 2);

        long listId = Prefs.getPreferenceLong("CURRENT_LIST_ID", mActivity);
        List<String> chosenFolders = new ArrayList<>();
        // Each selected adapter position is resolved back to the folder string at that row.
        for (int i = 0; i < adapter.selectedPositions.size(); i++) {
            String folder = adapter.getItem(adapter.selectedPositions.get(i));

            chosenFolders.add(folder);
        }
        List<ListInfoObject> listInfoObjects = new ArrayList<>();

        // With chosen folder "/sdcard/Music", a song at "/sdcard/Music/Live/a.mp3" matches, so
        // songs in subfolders are included too. The break keeps one row per song even when several
        // chosen folders are prefixes of its path.
        for (int i = 0; i < listOfMusic.size();i++){
            for (int j = 0; j < chosenFolders.size();j++) {

                // a song belongs to a chosen folder when its path lies under that folder
                if(listOfMusic.get(i).path.startsWith(chosenFolders.get(j))){
                    ListInfoObject listInfoObject = new ListInfoObject();
                    listInfoObject.listId = listId;
                    listInfoObject.path = listOfMusic.get(i).path;
                    listInfoObjects.add(listInfoObject);
                    break;

                }
            }

        }

        // The rows are written before the refresh, the back navigation and the call to
        // super.onDoneClicked.
        DataSource.getInstance(mActivity).createListInfoObjects(listInfoObjects);
        Utils.refreshDataStorageMusicObjects(mActivity);
        mActivity.onBackPressed();

        super.onDoneClicked();
    }
}
