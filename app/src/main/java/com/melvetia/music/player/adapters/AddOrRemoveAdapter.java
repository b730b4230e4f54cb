package com.melvetia.music.player.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;

import com.melvetia.music.player.MainActivity;
import com.melvetia.music.player.R;
import com.melvetia.music.player.customviews.ColoredCheckBox;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the add (type 1) and remove (type 2) screens, each a check box; selectedPositions holds
 * the checked positions in the order they were checked.
 */
public abstract class AddOrRemoveAdapter<T> extends BaseAdapter {

    public List<Integer> selectedPositions = new ArrayList<>();
    private final LayoutInflater inflater;
    private List<T> items = new ArrayList<>();

    public AddOrRemoveAdapter(MainActivity mActivity, int type) {
        super();
        inflater = LayoutInflater.from(mActivity);
    }

    /**
     * The list is stored as given, and the selection is cleared.
     */
    public void setData(List<T> list) {
        items = list;
        selectedPositions.clear();
        notifyDataSetChanged();
    }

    /**
     * The text shown for a row.
     */
    protected abstract String getText(T item);

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View ltView = convertView != null ? convertView : inflater.inflate(R.layout.item_add_or_remove, parent, false);
        ColoredCheckBox check = (ColoredCheckBox) ltView.findViewById(R.id.check);
        check.setText(getText(getItem(position)));
        // The listener is removed first, so showing a recycled row's state changes no selection.
        check.setOnCheckedChangeListener(null);
        check.setChecked(selectedPositions.contains(position));
        check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    selectedPositions.add(position);
                } else {
                    selectedPositions.remove(Integer.valueOf(position));
                }
            }
        });
        return ltView;
    }
}
