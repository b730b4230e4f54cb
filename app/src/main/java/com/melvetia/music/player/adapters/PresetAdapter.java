/*
 * Adapts a list of Preset objects for a spinner-style widget. The closed view and each drop-down
 * row use separate layouts and show only the preset name. Both kinds of view recycle through a
 * ViewHolder stored in the view tag, and the text color comes from the shared ColorHelper palette.
 */
package com.melvetia.music.player.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvetia.music.player.R;
import com.melvetia.music.player.helpers.ColorHelper;

import java.util.ArrayList;
import java.util.List;

public class PresetAdapter extends BaseAdapter {

    private Activity activity;
    private List<Preset> presets = new ArrayList<>();
    private LayoutInflater inflater;

    public PresetAdapter(Activity activity) {
        super();
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
    }

    /**
     * The list is stored as given. Unlike the other adapters, this does not call
     * notifyDataSetChanged, so an adapter already attached does not refresh by itself.
     */
    public void setData(List<Preset> objects) {
        presets = objects;
    }

    @Override
    public int getCount() {
        return presets.size();
    }

    @Override
    public Preset getItem(int position) {
        return presets.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every preset reports id 0; callers identify a choice by position or by the Preset's
        // index field.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View ltView = convertView;
        ViewHolder holder;
        // reuse views
        if (ltView == null) {
            ltView = inflater.inflate(R.layout.item_preset_sp_view, parent, false);
            // configure view holder
            holder = new ViewHolder();
            holder.fullName = (TextView) ltView.findViewById(R.id.name);
            ltView.setTag(holder);
        } else {
            holder = (ViewHolder) ltView.getTag();
        }
        Preset item = getItem(position);
        holder.fullName.setText(item.name);
        holder.fullName.setTextColor(ColorHelper.getInstance(activity).getColor("textMain"));

        return ltView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View ltView = convertView;
        ViewHolder holder;
        // reuse views
        if (ltView == null) {
            ltView = inflater.inflate(R.layout.item_preset_sp_drop, parent, false);
            // configure view holder
            holder = new ViewHolder();
            holder.fullName = (TextView) ltView.findViewById(R.id.name);
            // The dialog background is applied only when the row is inflated, because it never
            // changes between bindings; the text color is reapplied on every bind.
            ltView.findViewById(R.id.main_lt).setBackgroundColor(ColorHelper.getInstance(activity).getColor("bgColorDialog"));
            ltView.setTag(holder);
        } else {
            holder = (ViewHolder) ltView.getTag();
        }
        Preset item = getItem(position);
        holder.fullName.setText(item.name);
        holder.fullName.setTextColor(ColorHelper.getInstance(activity).getColor("textMain"));
        return ltView;
    }

    public class ViewHolder {
        TextView fullName;
    }
}
