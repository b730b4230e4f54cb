package com.melvetia.music.player.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvetia.music.player.R;
import com.melvetia.music.player.helpers.ColorHelper;

/**
 * A screen with a list (R.id.list) and a Done button that calls onDoneClicked.
 */
public class DoneBtnFragment extends MyFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_done_btn, container, false);
        ColorHelper.getInstance(mActivity).updateViewColors(view);
        view.findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDoneClicked();
            }
        });
        return view;
    }

    /**
     * Hands the stored list to the player. Subclasses change the list, go back and call this
     * last, so it uses mActivity, which stays set after the fragment is popped.
     */
    public void onDoneClicked() {
        mActivity.updateServiceMusic();
    }
}
