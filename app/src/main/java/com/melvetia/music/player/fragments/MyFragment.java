/*
 * Base fragment that keeps the attached MainActivity in mActivity and gives subclasses empty
 * onListLoaded and onDoneClick hooks plus navigation helpers.
 */
package com.melvetia.music.player.fragments;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.melvetia.music.player.MainActivity;

public class MyFragment extends Fragment {
	protected MainActivity mActivity = null;

	public void onAttach(Activity activity) {
		mActivity = (MainActivity) activity;
		super.onAttach(activity);
	}

	public void onListLoaded() {
		
	}

	protected void replaceToFragment (MyFragment fragment) {
		getMainActivity().replaceToFragment(fragment);
	}
	
	public void onDoneClick () {
		
	}
	
	protected MainActivity getMainActivity() {
		return (MainActivity) getActivity();
	}
}
