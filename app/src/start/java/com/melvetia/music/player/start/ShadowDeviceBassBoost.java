package com.melvetia.music.player.start;

import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioEffect;

/**
 * Stands in for the device's bass boost: Robolectric's ShadowAudioEffect answers an unset strength
 * with 4 bytes where BassBoost reads 2, so getRoundedStrength fails until setStrength is called.
 * Here the strength starts at 0 as on a device, and setStrength keeps it.
 */
@Implements(BassBoost.class)
public class ShadowDeviceBassBoost extends ShadowAudioEffect {

    private short strength = 0;

    @Implementation
    @Override
    protected int native_setParameter(int psize, byte[] param, int vsize, byte[] value) {
        if (AudioEffect.byteArrayToInt(param) != BassBoost.PARAM_STRENGTH) {
            return super.native_setParameter(psize, param, vsize, value);
        }
        strength = AudioEffect.byteArrayToShort(value);
        return AudioEffect.SUCCESS;
    }

    @Implementation
    @Override
    protected int native_getParameter(int psize, byte[] param, int vsize, byte[] value) {
        if (AudioEffect.byteArrayToInt(param) != BassBoost.PARAM_STRENGTH) {
            return super.native_getParameter(psize, param, vsize, value);
        }
        System.arraycopy(AudioEffect.shortToByteArray(strength), 0, value, 0, 2);
        return 2;
    }
}
