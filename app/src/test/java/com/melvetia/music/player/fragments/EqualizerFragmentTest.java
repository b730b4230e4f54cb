/*
 * Runs the whole app with equalizer and bass-boost shadows, opens the equalizer screen and checks
 * that choosing a preset, touching a slider and touching the dial each change the running player's
 * effects and the settings stored in preferences. The player is read from the service's private
 * musicManager field by reflection. A second MusicManager built at the end must load the same
 * level and strength from storage. The steps run in order, and each one builds on the state the
 * one before left.
 */
package com.melvetia.music.player.fragments;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;

import com.melvetia.music.player.MainActivity;
import com.melvetia.music.player.MusicManager;
import com.melvetia.music.player.R;
import com.melvetia.music.player.SharedPrefUtils;
import com.melvetia.music.player.content.EquaBassSettings;
import com.melvetia.music.player.service.PlayerService;
import com.melvetia.music.player.start.Phone;
import com.melvetia.music.player.start.ShadowDeviceBassBoost;
import com.melvetia.music.player.start.ShadowDeviceEqualizer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

/**
 * A preset, a slider and the dial on the equalizer screen reach the player's effects and the
 * stored settings, which a new player takes up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowDeviceEqualizer.class, ShadowDeviceBassBoost.class})
public class EqualizerFragmentTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void presetSliderAndDialReachThePlayer() throws Exception {
        Phone phone = new Phone(tmp.getRoot(), true);
        MainActivity activity = phone.start();
        activity.findViewById(R.id.menu_equalizer).performClick();
        phone.idle(0);
        Spinner presets = activity.findViewById(R.id.presets);
        // four presets and custom; at first start the levels are custom, and stay so after layout
        assertEquals(5, presets.getCount());
        // Position 4 is the custom entry, after the four presets.
        assertEquals(4, presets.getSelectedItemPosition());
        assertEquals(SharedPrefUtils.EQUALIZER_PRESET_CUSTOM, preset(activity));

        // Preset 1 sets band 0 to 500, and that level must reach both the player and the stored
        // JSON.
        presets.setSelection(1);
        phone.idle(0);
        // musicManager is private in PlayerService, so reflection reads the player the service is
        // using.
        Field field = PlayerService.class.getDeclaredField("musicManager");
        field.setAccessible(true);
        MusicManager player = (MusicManager) field.get(phone.service);
        assertEquals(1, preset(activity));
        assertEquals(500, player.equalizer.getBandLevel((short) 0));
        assertEquals(500, stored(activity).bandLevels[0]);

        View sliders = activity.findViewById(R.id.equalizer);
        // x = width / 10 is the middle of the first of five equal columns and y = 0 is the top, so
        // band 0 goes to the maximum 1500 while band 1 keeps its 300; editing a level turns the
        // preset back to custom, in preferences and in the spinner.
        drag(sliders, sliders.getWidth() / 10f, 0);
        phone.idle(0);
        assertEquals(1500, player.equalizer.getBandLevel((short) 0));
        assertEquals(300, player.equalizer.getBandLevel((short) 1));
        assertEquals(SharedPrefUtils.EQUALIZER_PRESET_CUSTOM, preset(activity));
        assertEquals(4, presets.getSelectedItemPosition());

        View dial = activity.findViewById(R.id.bass_boost);
        // The top centre of the dial is halfway through its range, 500; band 0 must still read
        // 1500 in storage after the dial saves.
        drag(dial, dial.getWidth() / 2f, 0);
        phone.idle(0);
        assertEquals(500, player.bassBoost.getRoundedStrength());
        assertEquals(500, stored(activity).roundedStrength);
        assertEquals(1500, stored(activity).bandLevels[0]);

        // A new MusicManager loading its players must take up the stored level and strength.
        MusicManager next = new MusicManager(activity);
        next.loadingMediaPlayers();
        assertEquals(1500, next.equalizer.getBandLevel((short) 0));
        assertEquals(500, next.bassBoost.getRoundedStrength());
    }

    /**
     * Robolectric draws no frames: the view is drawn before and after each touch, as a device would.
     */
    private static void drag(View view, float x, float y) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        // DOWN, MOVE and UP all at one point go through dispatchTouchEvent, so the view's own
        // touch handling runs.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
            view.draw(canvas);
        }
    }

    // The preset index kept in preferences; EQUALIZER_PRESET_CUSTOM marks levels set by hand.
    private static int preset(MainActivity activity) {
        return SharedPrefUtils.getPreferenceInt(SharedPrefUtils.EQUALIZER_PRESET, activity);
    }

    private static EquaBassSettings stored(MainActivity activity) {
        return EquaBassSettings.fromJsonStr(SharedPrefUtils.getPreferenceString(SharedPrefUtils.EQUABASS_SETTINGS, activity));
    }
}
