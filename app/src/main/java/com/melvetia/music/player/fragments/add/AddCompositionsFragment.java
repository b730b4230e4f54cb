/*
 * Shows every song found on storage for selection and, when Done is pressed, adds the path of each
 * selected song to the list whose id is stored under CURRENT_LIST_ID. The adapter holds
 * MusicObject items directly, so each selected position maps straight to one ListInfoObject with
 * no name matching. After DataSource stores the rows, Utils refreshes its stored music objects and
 * onBackPressed closes the screen.
 */
package com.melvetia.music.player.fragments.add;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.melvetia.music.player.Prefs;
import com.melvetia.music.player.R;
import com.melvetia.music.player.adapters.AddOrRemoveCompositionsAdapter;
import com.melvetia.music.player.content.ListInfoObject;
import com.melvetia.music.player.content.MusicObject;
import com.melvetia.music.player.database.DataSource;
import com.melvetia.music.player.fragments.DoneBtnFragment;
import com.melvetia.music.player.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class AddCompositionsFragment extends DoneBtnFragment implements View.OnClickListener {

    private ListView listView;
    private AddOrRemoveCompositionsAdapter adapter;

    public static AddCompositionsFragment newInstance() {
        AddCompositionsFragment fragment = new AddCompositionsFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        listView = (ListView) rootView.findViewById(R.id.list);

        adapter = new AddOrRemoveCompositionsAdapter(mActivity, 1);
        listView.setAdapter(adapter);

        ArrayList<MusicObject> listOfMusic = Utils.getAllSongsFromSDCARD(mActivity, 2);
        // getItem later resolves the selected positions against this same data set.
        adapter.setData(listOfMusic);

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
        // Every row created below carries this one list id.
        long listId = Prefs.getPreferenceLong("CURRENT_LIST_ID", mActivity);
        List<ListInfoObject> list = new ArrayList<>();
        // One row is built per selected position; with nothing selected, an empty list goes to
        // createListInfoObjects.
        for (int i = 0; i < adapter.selectedPositions.size(); i++) {
            MusicObject musicObject = adapter.getItem(adapter.selectedPositions.get(i));
            ListInfoObject listInfoObject = new ListInfoObject();
            listInfoObject.listId = listId;
            listInfoObject.path = musicObject.path;
            list.add(listInfoObject);
        }

        // Rows are stored before the refresh and the back navigation, with super.onDoneClicked
        // last.
        DataSource.getInstance(mActivity).createListInfoObjects(list);
        Utils.refreshDataStorageMusicObjects(mActivity);
        mActivity.onBackPressed();

        super.onDoneClicked();
    }
}
