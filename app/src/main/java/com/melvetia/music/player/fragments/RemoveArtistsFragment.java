/*
 * Lists artist names found among songs from getAllSongsFromSDCARD. On done, it deletes every song
 * by the selected artists from the current playlist's rows in table_list_info. onCreateView takes
 * the view from DoneBtnFragment and expects an R.id.list in it. onDoneClicked reloads the songs,
 * maps the adapter's selected positions to names, deletes the matching rows, refreshes the shared
 * song data and returns to the previous screen.
 */
package com.melvetia.music.player.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.melvetia.music.player.R;
import com.melvetia.music.player.SharedPrefUtils;
import com.melvetia.music.player.adapters.AddOrRemoveArtistAdapter;
import com.melvetia.music.player.content.MusicObject;
import com.melvetia.music.player.database.DataSource;
import com.melvetia.music.player.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class RemoveArtistsFragment extends DoneBtnFragment implements View.OnClickListener {

	private ListView listView;
	private AddOrRemoveArtistAdapter adapter;

	public static RemoveArtistsFragment newInstance() {
		RemoveArtistsFragment f = new RemoveArtistsFragment();
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		
		listView = (ListView) view.findViewById(R.id.list);
		adapter = new AddOrRemoveArtistAdapter(mActivity, 2);
		listView.setAdapter(adapter);

		List<String> artists = Utils.getArtistsByMusicObjects(
				Utils.getAllSongsFromSDCARD(mActivity, 1),
				mActivity);
		adapter.setData(artists);
		return view;
	}

	public void onClick(View v) {	
		switch (v.getId()) {

		default:
			break;
		}
	}

	public void onResume() {
		super.onResume();
	};
	
	public void onStart() {
		super.onStart();
	};

	/**
	 * Removes from the current playlist (CURRENT_LIST_ID) every song whose artistName matches a
	 * selected entry, ignoring case. Each row is deleted by list id and file path, in
	 * its stored form.
	 */
	public void onDoneClicked() {
		final ArrayList<MusicObject> all = Utils.
				getAllSongsFromSDCARD(mActivity, 1);
		long id = SharedPrefUtils.getPreferenceLong("CURRENT_LIST_ID", mActivity);

		List<String> selectedArtists = new ArrayList<String>();
		// Selected positions become artist strings through the adapter before any deletion runs.
		for (int i = 0; i < adapter.selectedPositions.size(); i++) {
			selectedArtists.add(adapter.getItem(adapter.selectedPositions.get(i)));
		}
		// Every song is compared with the selected artists; break ends at the first match, so one
		// song causes one delete even when selections differ only in case, such as ABBA and Abba.
		// An empty selection deletes nothing but still reloads storage and leaves the screen.
		for (int i = 0; i < all.size(); i++) {
			for (int y = 0; y < selectedArtists.size(); y++) {
				MusicObject object = all.get(i);
				if (object.artistName.equalsIgnoreCase(selectedArtists.get(y))) {
					DataSource.getInstance(mActivity).removeObject(
							"table_list_info", 
							"list_id = ? and music_path = ? ",
							new String[]{String.valueOf(id), object.path.replaceAll("'", DataSource.QUOTE_IN_BASE)});
					break;
				}
			}
		}
		Utils.refreshDataStorageMusicObjects(mActivity);
		mActivity.onBackPressed();
		super.onDoneClicked();
	}
}
