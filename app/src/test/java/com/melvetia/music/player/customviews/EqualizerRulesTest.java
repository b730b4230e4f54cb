/*
 * Drives the equalizer sliders and the bass-boost dial with one DOWN/UP touch at a chosen point
 * and checks the level or strength that point yields, both in the shared settings object and in
 * the copy read back from preferences; a last test round-trips the settings through JSON. Each
 * call builds a fresh view on the same settings instance, so every touch writes into it and the
 * listener count adds up across calls within a test.
 */
package com.melvetia.music.player.customviews;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import com.melvetia.music.player.R;
import com.melvetia.music.player.SharedPrefUtils;
import com.melvetia.music.player.content.EquaBassSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A touch on a slider gives a band level, a touch on the dial a strength; the settings survive JSON.
 */
@RunWith(RobolectricTestRunner.class)
public class EqualizerRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final EquaBassSettings settings = new EquaBassSettings();
    /**
     * Counts listener calls over all views a test creates; the slider test expects six for its
     * three touches and the dial test four for its five.
     */
    private int changes = 0;

    {
        // A range of -1500..1500, five bands and a strength of 300 are the starting values every
        // expected result below is measured against.
        settings.bandLevelRangeMin = -1500;
        settings.bandLevelRangeMax = 1500;
        settings.bandLevels = new int[]{0, 100, 200, 300, 400};
        settings.presets = new String[]{"Normal", "Rock"};
        settings.roundedStrength = 300;
    }

    /**
     * Lays the view out at 500 x 400 and touches it at (x, y), drawing it before and after.
     */
    private void touch(View view, float x, float y) {
        view.layout(0, 0, 500, 400);
        Canvas canvas = new Canvas(Bitmap.createBitmap(500, 400, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            view.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
            view.draw(canvas);
        }
    }

    private void slider(float x, float y) {
        EqualizerView view = new EqualizerView(context);
        view.setEqualizer(settings);
        view.setOnEqualizerChangedListener(() -> changes++);
        touch(view, x, y);
    }

    @Test
    public void sliderTouchGivesLevelWithinRange() {
        // Half of this dimension is taken off the top and bottom of the 400-px height, so the
        // track runs from half to 400 - half; its quarter point gives 1500 - 3000 / 4 = 750, and x
        // = 150 lands on band 1, the second of five 100-px columns.
        int half = context.getResources().getDimensionPixelSize(R.dimen.dimen36dp) / 2;
        // a quarter of the track below its top is three quarters of the range
        slider(150, half + (400 - 2 * half) / 4f);
        // Points outside the view clamp: y = -100 over band 0 gives the maximum 1500, and y = 500
        // over band 4 gives the minimum -1500, while bands 2 and 3 keep 200 and 300.
        slider(50, -100);
        slider(450, 500);
        assertArrayEquals(new int[]{1500, 750, 200, 300, -1500}, settings.bandLevels);
        assertArrayEquals(settings.bandLevels, stored().bandLevels);
        assertEquals(6, changes);
    }

    private int dial(float x, float y) {
        BassBoostView view = new BassBoostView(context);
        view.setBassBoost(settings);
        view.setOnEqualizerChangedListener(() -> changes++);
        touch(view, x, y);
        // The dial view must also have saved the new strength to preferences, checked after every
        // touch.
        assertEquals(settings.roundedStrength, stored().roundedStrength);
        return settings.roundedStrength;
    }

    @Test
    public void dialAngleGivesStrength() {
        // The values fit a 270-degree sweep around the centre (250, 200) with straight up at 500:
        // the right edge is 90 degrees further on, adding 1000 * 90 / 270 ≈ 333 for 833.
        assertEquals(500, dial(250, 0));
        assertEquals(833, dial(500, 200));
        // the gap at the bottom snaps to the nearer end; straight down is the minimum
        assertEquals(1000, dial(300, 400));
        assertEquals(0, dial(250, 400));
        // Left of straight down is also in the gap and snaps to 0; this repeats the previous
        // value, and four changes are expected for five touches.
        assertEquals(0, dial(150, 400));
        assertEquals(4, changes);
    }

    private EquaBassSettings stored() {
        return EquaBassSettings.fromJsonStr(SharedPrefUtils.getPreferenceString(SharedPrefUtils.EQUABASS_SETTINGS, context));
    }

    @Test
    public void settingsSurviveJson() {
        EquaBassSettings read = EquaBassSettings.fromJsonStr(settings.toJsonStr());
        assertEquals(-1500, read.bandLevelRangeMin);
        assertEquals(1500, read.bandLevelRangeMax);
        assertArrayEquals(settings.bandLevels, read.bandLevels);
        assertArrayEquals(settings.presets, read.presets);
        assertEquals(300, read.roundedStrength);
    }
}
