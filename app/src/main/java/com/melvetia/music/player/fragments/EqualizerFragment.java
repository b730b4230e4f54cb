package com.melvetia.music.player.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.melvetia.music.player.R;
import com.melvetia.music.player.SharedPrefUtils;
import com.melvetia.music.player.adapters.Preset;
import com.melvetia.music.player.adapters.PresetAdapter;
import com.melvetia.music.player.content.EquaBassSettings;
import com.melvetia.music.player.customviews.BassBoostView;
import com.melvetia.music.player.customviews.EqualizerView;
import com.melvetia.music.player.customviews.OnEqualizerChangedListener;
import com.melvetia.music.player.helpers.ColorHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The equalizer screen: a preset spinner (the device's presets, then custom), one slider per band
 * and the bass boost dial, drawn from the settings stored under EQUABASS_SETTINGS. A preset choice
 * or a drag is saved and the service is asked to apply it; it answers through updateEqualizer.
 */
public class EqualizerFragment extends MyFragment implements OnEqualizerChangedListener,
        AdapterView.OnItemSelectedListener {

    private Spinner presetsSpinner;
    private PresetAdapter presetAdapter;
    private EqualizerView equalizerView;
    private BassBoostView bassBoostView;

    public static EqualizerFragment newInstance() {
        return new EqualizerFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_equalizer, container, false);
        ColorHelper.getInstance(mActivity).updateViewColors(view);
        presetsSpinner = (Spinner) view.findViewById(R.id.presets);
        equalizerView = (EqualizerView) view.findViewById(R.id.equalizer);
        bassBoostView = (BassBoostView) view.findViewById(R.id.bass_boost);
        presetAdapter = new PresetAdapter(mActivity);
        presetsSpinner.setAdapter(presetAdapter);
        presetsSpinner.setOnItemSelectedListener(this);
        equalizerView.setOnEqualizerChangedListener(this);
        bassBoostView.setOnEqualizerChangedListener(this);
        String equaBassSettingsStr = SharedPrefUtils.getPreferenceString(SharedPrefUtils.EQUABASS_SETTINGS, mActivity);
        if (equaBassSettingsStr != null) {
            updateEqualizer(EquaBassSettings.fromJsonStr(equaBassSettingsStr));
        }
        return view;
    }

    /**
     * Shows the settings and selects the stored preset; both views share the one settings object,
     * so what one of them saves keeps the other's values.
     */
    public void updateEqualizer(EquaBassSettings equaBassSettings) {
        List<Preset> presets = new ArrayList<>();
        for (short i = 0; i < equaBassSettings.presets.length; i++) {
            presets.add(new Preset(i, equaBassSettings.presets[i]));
        }
        presets.add(new Preset((short) SharedPrefUtils.EQUALIZER_PRESET_CUSTOM, getString(R.string.Custom)));
        presetAdapter.setData(presets);
        presetAdapter.notifyDataSetChanged();
        selectPreset(SharedPrefUtils.getPreferenceInt(SharedPrefUtils.EQUALIZER_PRESET, mActivity));
        equalizerView.setEqualizer(equaBassSettings);
        bassBoostView.setBassBoost(equaBassSettings);
    }

    /**
     * Custom is the last entry; a device preset's position is its index.
     */
    private void selectPreset(int preset) {
        presetsSpinner.setSelection(preset == SharedPrefUtils.EQUALIZER_PRESET_CUSTOM
                ? presetAdapter.getCount() - 1 : preset);
    }

    /**
     * The spinner also calls this for the selection made in code, on its next layout; the stored
     * preset is then the one selected and nothing is done.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        int preset = presetAdapter.getItem(position).index;
        if (preset != SharedPrefUtils.getPreferenceInt(SharedPrefUtils.EQUALIZER_PRESET, mActivity)) {
            SharedPrefUtils.savePreferenceInt(SharedPrefUtils.EQUALIZER_PRESET, preset, mActivity);
            mActivity.updateEquaBassSettings();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * A slider or the dial moved (the view has saved the settings): the levels are now custom.
     */
    @Override
    public void onEqualizerChanged() {
        SharedPrefUtils.savePreferenceInt(SharedPrefUtils.EQUALIZER_PRESET, SharedPrefUtils.EQUALIZER_PRESET_CUSTOM, mActivity);
        selectPreset(SharedPrefUtils.EQUALIZER_PRESET_CUSTOM);
        mActivity.updateEquaBassSettings();
    }
}
