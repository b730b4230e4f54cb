/*
 * Shows the sort keys as a numbered, reorderable list. Each row has up and down arrows that swap
 * the key with its neighbour, directly in the stored list. Callers read the new order back through
 * getData. Each row label is the key's display name from SortingUtils.
 */
package com.melvetia.music.player.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvetia.music.player.MainActivity;
import com.melvetia.music.player.R;
import com.melvetia.music.player.customviews.ColoredImageView;
import com.melvetia.music.player.helpers.ColorHelper;
import com.melvetia.music.player.utils.SortingUtils;

import java.util.ArrayList;
import java.util.List;

public class SortingParamsAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<String> items = new ArrayList<String>();
    private final MainActivity mActivity;

    public SortingParamsAdapter(MainActivity mActivity) {
        super();
        this.mActivity = mActivity;
        inflater = LayoutInflater.from(mActivity);
    }

    public void setData(List<String> items) {
        // The caller's list is kept by reference, so the arrow swaps also reorder that same list.
        this.items = items;
        notifyDataSetChanged();
    }

    public List<String> getData() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public String getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View ltView = convertView;
        ViewHolder holder;

        if (ltView == null) {
            ltView = inflater.inflate(R.layout.item_sorting, parent, false);
            holder = new ViewHolder();
            holder.down = (ColoredImageView) ltView.findViewById(R.id.down);
            holder.up = (ColoredImageView) ltView.findViewById(R.id.up);

            holder.text = (TextView) ltView.findViewById(R.id.text);
            ltView.setTag(holder);
        } else {
            holder = (ViewHolder) ltView.getTag();
        }
        final String item = getItem(position);
        String sortingName = getSortingName(item);
        // Numbering starts at 1 for display: position 0 shows as "1. Name".
        holder.text.setText((position + 1) + ". " + sortingName);
        holder.text.setTextColor(ColorHelper.getInstance(mActivity).getColor("textMain"));
        holder.down.setImageResource(R.drawable.arrow_down);
        holder.up.setImageResource(R.drawable.arrow_up);
        // The listeners are rebound on each bind because they capture this row's position and
        // item. Up on row 0 does nothing; otherwise the item swaps with the one above, so [a, b,
        // c] with up pressed on b becomes [b, a, c].
        holder.up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position > 0) {
                    String removed = items.get(position - 1);
                    items.set(position - 1, item);
                    items.set(position, removed);
                    notifyDataSetChanged();
                }
            }
        });
        holder.down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Down on the last row does nothing; otherwise the item trades places with the
                // next one, and the refresh renumbers both rows.
                if (position < items.size() - 1) {
                    String removed = items.get(position + 1);
                    items.set(position + 1, item);
                    items.set(position, removed);
                    notifyDataSetChanged();
                }
            }
        });
        return ltView;
    }

    public String getSortingName(String constant) {
        return SortingUtils.getValueByConstant(constant, mActivity);
    }

    private class ViewHolder {
        TextView text;
        ColoredImageView down;
        ColoredImageView up;
    }
}
