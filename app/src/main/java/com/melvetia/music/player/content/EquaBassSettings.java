/*
 * Holds a snapshot of equalizer and bass boost settings and converts it to and from a JSON string.
 * The fill methods copy values from live Equalizer and BassBoost objects, toJsonStr serializes
 * them, and fromJsonStr rebuilds an object from that text. BassBoostView saves the JSON under the
 * preference key EQUABASS_SETTINGS.
 */
package com.melvetia.music.player.content;

import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EquaBassSettings {
    public int bandLevelRangeMin;
    public int bandLevelRangeMax;
    public int[] bandLevels;
    public String[] presets;
    public int roundedStrength;

    /**
     * The arrays start empty, not null, so toJsonStr can loop over them before any fill method has
     * run.
     */
    public EquaBassSettings() {
        bandLevels = new int[0];
        presets = new String[0];
    }

    public String toJsonStr() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("bandLevelRangeMin", bandLevelRangeMin);
            jsonObject.put("bandLevelRangeMax", bandLevelRangeMax);

            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < bandLevels.length; i++) {
                jsonArray.put(bandLevels[i]);
            }
            jsonObject.put("bandLevels", jsonArray);

            JSONArray jsonArray2 = new JSONArray();
            for (int i = 0; i < presets.length; i++) {
                jsonArray2.put(presets[i]);
            }
            jsonObject.put("presets", jsonArray2);

            jsonObject.put("roundedStrength", roundedStrength);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public static EquaBassSettings fromJsonStr(String str) {
        EquaBassSettings equaBassSettings = new EquaBassSettings();
        // Any JSONException stops parsing. Fields not yet read keep their defaults: zero for the
        // ints and the empty arrays from the constructor.
        try {
            JSONObject jsonObject = new JSONObject(str);
            equaBassSettings.bandLevelRangeMin = jsonObject.getInt("bandLevelRangeMin");
            equaBassSettings.bandLevelRangeMax = jsonObject.getInt("bandLevelRangeMax");

            JSONArray jsonArray = jsonObject.getJSONArray("bandLevels");
            // The array takes its size from the JSON array, so any band count read back is
            // accepted.
            equaBassSettings.bandLevels = new int[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                equaBassSettings.bandLevels[i] = jsonArray.getInt(i);
            }

            JSONArray jsonArray2 = jsonObject.getJSONArray("presets");
            equaBassSettings.presets = new String[jsonArray2.length()];
            for (int i = 0; i < jsonArray2.length(); i++) {
                equaBassSettings.presets[i] = jsonArray2.getString(i);
            }

            equaBassSettings.roundedStrength = jsonObject.getInt("roundedStrength");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return equaBassSettings;
    }

    public void fillByEqualizer(Equalizer equalizer) {
        // With a null equalizer every field keeps its previous value.
        if (equalizer != null) {
            // getBandLevelRange returns the minimum at index 0 and the maximum at index 1, both in
            // millibels.
            bandLevelRangeMin = equalizer.getBandLevelRange()[0];
            bandLevelRangeMax = equalizer.getBandLevelRange()[1];

            bandLevels = new int[equalizer.getNumberOfBands()];
            for (int i = 0; i < equalizer.getNumberOfBands(); i++) {
                // The Equalizer API takes the band index as a short, hence the cast.
                bandLevels[i] = equalizer.getBandLevel((short) i);
            }

            presets = new String[equalizer.getNumberOfPresets()];
            for (int i = 0; i < equalizer.getNumberOfPresets(); i++) {
                presets[i] = equalizer.getPresetName((short) i);
            }
        }
    }

    public void fillByBassBoost(BassBoost bassBoost) {
        // A null bass boost leaves roundedStrength unchanged.
        if (bassBoost != null) {
            // Rounded strength lies in 0 to 1000. BassBoostView maps that range onto its
            // 270-degree dial.
            roundedStrength = bassBoost.getRoundedStrength();
        }
    }
}
