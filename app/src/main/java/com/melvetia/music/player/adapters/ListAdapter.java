/*
 * Backs a song list in which each row shows the first display name in text1 and, when there are
 * exactly two, the second in text2. The list given to setData is shown directly, so changing it
 * and then calling notifyDataSetChanged refreshes the rows.
 */
package com.melvetia.music.player.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvetia.music.player.MainActivity;
import com.melvetia.music.player.R;
import com.melvetia.music.player.content.MusicObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists music objects as one or two name lines (artist and title, or the file name).
 */
public class ListAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private List<MusicObject> musicObjects = new ArrayList<>();

    public ListAdapter(MainActivity mActivity) {
        super();
        inflater = LayoutInflater.from(mActivity);
    }

    /**
     * The list is stored as given, not copied.
     */
    public void setData(List<MusicObject> list) {
        musicObjects = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return musicObjects.size();
    }

    @Override
    public MusicObject getItem(int position) {
        return musicObjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so clicks are resolved by position.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View ltView = convertView != null ? convertView : inflater.inflate(R.layout.item_list, parent, false);
        // text2 is cleared whenever the array does not have two entries, so a recycled row does
        // not keep an earlier song's second line.
        String[] displayNames = getItem(position).getDisplayNames();
        ((TextView) ltView.findViewById(R.id.text1)).setText(displayNames[0]);
        ((TextView) ltView.findViewById(R.id.text2)).setText(displayNames.length == 2 ? displayNames[1] : "");
        return ltView;
    }
}
