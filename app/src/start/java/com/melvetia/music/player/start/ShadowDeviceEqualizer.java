/*
 * Simulates the equalizer's native parameter store. The two native calls read the parameter key
 * from the first four bytes of param and, for band-level and preset-name keys, the band or preset
 * index from the next four. Band levels and the current preset live in two fields shared by the
 * setter and the getter. Choosing a preset through the setter therefore decides what later band
 * reads return, until a single band is set again.
 */
package com.melvetia.music.player.start;

import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;

import java.util.Arrays;

/**
 * Stands in for the device's equalizer, which Robolectric's own ShadowEqualizer leaves with a level
 * range of 0..0 and no presets: 5 bands of -1500..1500 mB, four named presets. usePreset sets the
 * bands to the preset's levels, setBandLevel and getBandLevel keep and read each band's level.
 * Every other parameter is left to ShadowEqualizer.
 */
@Implements(Equalizer.class)
public class ShadowDeviceEqualizer extends ShadowEqualizer {

    public static final short MIN_LEVEL = -1500;

    public static final short MAX_LEVEL = 1500;

    /**
     * Index n here names the preset whose band levels are row n of PRESET_LEVELS, so the two
     * arrays must stay the same length and in the same order.
     */
    public static final String[] PRESET_NAMES = {"Normal", "Rock", "Jazz", "Bass"};

    /**
     * Every row has five entries, matching the length of levels, so choosing a preset keeps the
     * reported band count at 5.
     */
    public static final short[][] PRESET_LEVELS = {
            {0, 0, 0, 0, 0},
            {500, 300, -100, 300, 500},
            {400, 200, -200, 200, 500},
            {1200, 600, 0, 0, 0}};

    /**
     * Its length is the band count that PARAM_NUM_BANDS reports, and choosing a preset replaces
     * the whole array.
     */
    private short[] levels = new short[5];

    /**
     * Starts at preset 0, whose row is all zeros, so the initial all-zero levels and the preset
     * agree.
     */
    private short preset = 0;

    @Implementation
    @Override
    protected int native_setParameter(int psize, byte[] param, int vsize, byte[] value) {
        int key = AudioEffect.byteArrayToInt(param);
        if (key == Equalizer.PARAM_BAND_LEVEL) {
            // The band index comes from bytes 4 to 7 of param; an index outside 0..4 throws
            // ArrayIndexOutOfBoundsException instead of returning an error code.
            levels[AudioEffect.byteArrayToInt(param, 4)] = AudioEffect.byteArrayToShort(value);
        } else if (key == Equalizer.PARAM_CURRENT_PRESET) {
            preset = AudioEffect.byteArrayToShort(value);
            // The clone keeps later band writes out of the shared static table: choosing preset 1
            // and then setting band 0 to 0 leaves PRESET_LEVELS[1][0] at 500.
            levels = PRESET_LEVELS[preset].clone();
        } else {
            return super.native_setParameter(psize, param, vsize, value);
        }
        return AudioEffect.SUCCESS;
    }

    @Implementation
    @Override
    protected int native_getParameter(int psize, byte[] param, int vsize, byte[] value) {
        switch (AudioEffect.byteArrayToInt(param)) {
            case Equalizer.PARAM_NUM_BANDS:
                return put(value, AudioEffect.shortToByteArray((short) levels.length));
            case Equalizer.PARAM_LEVEL_RANGE:
                // Four bytes in all: the minimum as a short, then the maximum.
                return put(value, AudioEffect.concatArrays(AudioEffect.shortToByteArray(MIN_LEVEL),
                        AudioEffect.shortToByteArray(MAX_LEVEL)));
            case Equalizer.PARAM_BAND_LEVEL:
                return put(value, AudioEffect.shortToByteArray(levels[AudioEffect.byteArrayToInt(param, 4)]));
            case Equalizer.PARAM_CURRENT_PRESET:
                return put(value, AudioEffect.shortToByteArray(preset));
            case Equalizer.PARAM_GET_NUM_OF_PRESETS:
                return put(value, AudioEffect.shortToByteArray((short) PRESET_NAMES.length));
            case Equalizer.PARAM_GET_PRESET_NAME:
                // A C string: the name and a closing 0.
                byte[] name = PRESET_NAMES[AudioEffect.byteArrayToInt(param, 4)].getBytes();
                // For "Rock" this writes 5 bytes and returns 5.
                return put(value, Arrays.copyOf(name, name.length + 1));
            default:
                return super.native_getParameter(psize, param, vsize, value);
        }
    }

    /**
     * Copies the reply into the front of the caller's buffer and returns the byte count as the
     * size of the answer; a buffer shorter than bytes makes arraycopy throw.
     */
    private static int put(byte[] value, byte[] bytes) {
        System.arraycopy(bytes, 0, value, 0, bytes.length);
        return bytes.length;
    }
}
