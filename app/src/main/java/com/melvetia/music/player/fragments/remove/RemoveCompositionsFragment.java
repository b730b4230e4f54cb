/*
 * Lets the user pick songs to drop from the playlist whose id is kept in preferences under
 * CURRENT_LIST_ID. onCreateView fills the list adapter with every song found on storage. The Done
 * handler then deletes, one row at a time, the list entries whose path matches each selected song,
 * refreshes the cached music data and leaves the screen. onCreateView must have run before the
 * Done handler, because the handler reads the adapter that onCreateView creates.
 */
package com.melvetia.music.player.fragments.remove;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.melvetia.music.player.Prefs;
import com.melvetia.music.player.R;
import com.melvetia.music.player.adapters.AddOrRemoveCompositionsAdapter;
import com.melvetia.music.player.content.MusicObject;
import com.melvetia.music.player.database.DataSource;
import com.melvetia.music.player.fragments.DoneBtnFragment;
import com.melvetia.music.player.utils.Utils;

import java.util.ArrayList;

public class RemoveCompositionsFragment extends DoneBtnFragment implements View.OnClickListener {

    private AddOrRemoveCompositionsAdapter adapter;

    private ListView listView;

    public static RemoveCompositionsFragment newInstance() {
        RemoveCompositionsFragment fragment = new RemoveCompositionsFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);

        listView = (ListView) root.findViewById(R.id.list);
        adapter = new AddOrRemoveCompositionsAdapter(mActivity, 2);
        listView.setAdapter(adapter);

        // Every song on storage is offered, not just the songs in this list, so picking one that
        // is absent from the list matches no row and deletes nothing.
        ArrayList<MusicObject> songs = Utils.getAllSongsFromSDCARD(mActivity, 1);
        adapter.setData(songs);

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
        String[] args = new String[1];
        args[0] = String.valueOf(current_list_id);
        // selectedPositions index into the data passed to setData, so each selected position maps
        // back to one song, and one delete runs for each.
        for (int i = 0; i < adapter.selectedPositions.size(); i++) {
            MusicObject o = adapter.getItem(adapter.selectedPositions.get(i));
            args = new String[2];
            args[0] = String.valueOf(current_list_id);
            // stored paths keep single quotes as a placeholder token
            args[1] = o.path.replaceAll("\\'", DataSource.QUOTE_IN_BASE);
            DataSource.getInstance(mActivity).removeObject("table_list_info", "list_id = ? "
                    + "and music_path = ? ", args);
        }
        // The cached music data is refreshed only after all deletes have run, and before the
        // screen is popped and the base handler runs.
        Utils.refreshDataStorageMusicObjects(mActivity);
        mActivity.onBackPressed();
        super.onDoneClicked();
    }

}
