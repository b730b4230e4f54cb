/*
 * Lets the user pick artists from the songs found on storage, then adds every song by each picked
 * artist to the list whose id is stored under CURRENT_LIST_ID. onCreateView loads the songs,
 * reduces them to artist names through Utils and fills the adapter with those names. onDoneClicked
 * reloads the songs, reads the chosen names through selectedPositions and builds one
 * ListInfoObject per matching song. DataSource stores these rows, Utils refreshes its stored music
 * objects, and onBackPressed closes the screen.
 */
package com.melvetia.music.player.fragments.add;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.melvetia.music.player.Prefs;
import com.melvetia.music.player.R;
import com.melvetia.music.player.adapters.AddOrRemoveArtistAdapter;
import com.melvetia.music.player.content.ListInfoObject;
import com.melvetia.music.player.content.MusicObject;
import com.melvetia.music.player.database.DataSource;
import com.melvetia.music.player.fragments.DoneBtnFragment;
import com.melvetia.music.player.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class AddArtistsFragment extends DoneBtnFragment implements View.OnClickListener {

    private ListView listView;
    private AddOrRemoveArtistAdapter adapter;

    public static AddArtistsFragment newInstance() {
        AddArtistsFragment fragment = new AddArtistsFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent inflates the layout; it must hold a ListView with id list.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        listView = (ListView) rootView.findViewById(R.id.list);

        adapter = new AddOrRemoveArtistAdapter(mActivity, 1);
        listView.setAdapter(adapter);

        ArrayList<MusicObject> listOfMusic = Utils.getAllSongsFromSDCARD(mActivity, 2);
        List<String> listArtists= Utils.getArtistsByMusicObjects(listOfMusic,mActivity);
        adapter.setData(listArtists);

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
        // The adapter keeps only artist names, so the songs are fetched again to find their paths.
        ArrayList<MusicObject> listOfMusic = Utils.getAllSongsFromSDCARD(mActivity, 2);

        long listId = Prefs.getPreferenceLong("CURRENT_LIST_ID", mActivity);
        List<String> chosenArtists = new ArrayList<>();
        // Each selected adapter position is turned back into the artist name shown at that row.
        for (int i = 0; i < adapter.selectedPositions.size(); i++) {
           String artistName = adapter.getItem(adapter.selectedPositions.get(i));

            chosenArtists.add(artistName);
        }
        List<ListInfoObject> listInfoObjects = new ArrayList<>();

        for (int i = 0; i < listOfMusic.size();i++){
            // The name match ignores case, so "Queen" on a song matches a chosen "queen". Breaking
            // at the first match means a song that fits several chosen names still produces just
            // one row.
            for (int j = 0; j < chosenArtists.size();j++) {

                if(listOfMusic.get(i).artistName.equalsIgnoreCase(chosenArtists.get(j))){
                    ListInfoObject listInfoObject = new ListInfoObject();
                    listInfoObject.listId = listId;
                    listInfoObject.path = listOfMusic.get(i).path;
                    listInfoObjects.add(listInfoObject);
                    break;

                }
            }

        }

        // The new rows are written first, then the stored music objects are refreshed, and only
        // then is the screen left.
        DataSource.getInstance(mActivity).createListInfoObjects(listInfoObjects);
        Utils.refreshDataStorageMusicObjects(mActivity);
        mActivity.onBackPressed();

        super.onDoneClicked();
    }
}
