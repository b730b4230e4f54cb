/*
 * Backs a Spinner whose entries are a fixed title followed by the objects given to setData. The
 * collapsed view and the drop-down rows both go through bind, which differs only in layout, and
 * ColorHelper colours a view only when it is newly inflated.
 */
package com.melvetia.music.player.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvetia.music.player.MainActivity;
import com.melvetia.music.player.R;
import com.melvetia.music.player.helpers.ColorHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter of the remove (type 1) and add (type 2) spinners. Position 0 is the spinner's title,
 * an object with id 0 that is no action; the given objects follow it.
 */
public class ClearOrAddSpinnerAdapter extends BaseAdapter {

    private final MainActivity mActivity;
    private final LayoutInflater inflater;
    private final SpinnerObject title;
    private List<SpinnerObject> objects = new ArrayList<>();

    public ClearOrAddSpinnerAdapter(MainActivity mActivity, int type) {
        super();
        this.mActivity = mActivity;
        inflater = LayoutInflater.from(mActivity);
        // Any type other than 1 gets the Add title, not only type 2.
        title = new SpinnerObject(0, mActivity.getString(type == 1 ? R.string.Remove : R.string.Add));
        objects.add(title);
    }

    public void setData(List<SpinnerObject> list) {
        // A new list is built each time, so the caller's list is not changed and the title stays
        // at position 0; an empty list leaves only the title, a count of 1.
        objects = new ArrayList<>();
        objects.add(title);
        objects.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public SpinnerObject getItem(int position) {
        return objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every entry reports id 0, so entries are told apart by position or by getItem.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bind(position, convertView, parent, R.layout.item_spinner_view);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bind(position, convertView, parent, R.layout.item_spinner_drop);
    }

    private View bind(int position, View convertView, ViewGroup parent, int layout) {
        View ltView = convertView;
        // Recycled views were already coloured when first inflated, so only new ones are
        // recoloured.
        if (ltView == null) {
            ltView = inflater.inflate(layout, parent, false);
            ColorHelper.getInstance(mActivity).updateViewColors(ltView);
        }
        ((TextView) ltView.findViewById(R.id.text)).setText(getItem(position).text);
        return ltView;
    }
}
