package com.melvetia.music.player;

import android.app.Application;

import com.melvetia.music.player.helpers.ColorHelper;

/**
 * Holds the application instance for code that has no context of its own, and prepares the
 * preferences that the screens read from the first start on.
 */
public class MyApplication extends Application {

    private static MyApplication instance;

    /**
     * Colours of the dark and white themes, in the order of THEME_COLOR_KEYS.
     */
    private static final int[] DARK_COLORS = {0xFF202020, 0xFF383838, 0xFFFFFFFF, 0xFFB0B0B0, 0xFFFF9800};
    private static final int[] WHITE_COLORS = {0xFFFFFFFF, 0xFFE6E6E6, 0xFF202020, 0xFF606060, 0xFFE65100};
    private static final String[] THEME_COLOR_KEYS = {ColorHelper.BG_COLOR_MAIN, ColorHelper.BG_COLOR_DIALOG,
            ColorHelper.TEXT_MAIN, ColorHelper.TEXT_SECONDARY, ColorHelper.COLOR_IMAGES};

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // List 0 is the current list: the screens read its id, and saving or opening a list copies
        // to and from it.
        if (SharedPrefUtils.getPreferenceLong(SharedPrefUtils.CURRENT_LIST_ID, this) == -1) {
            SharedPrefUtils.savePreferenceLong(SharedPrefUtils.CURRENT_LIST_ID, 0L, this);
        }
        // ColorHelper reads the colours from the preferences; the selected theme writes its palette
        // there, and a custom theme keeps the colours saved for it.
        int theme = SharedPrefUtils.getSelectedTheme(this);
        if (theme != SharedPrefUtils.THEME_CUSTOM) {
            int[] colors = theme == SharedPrefUtils.THEME_WHITE ? WHITE_COLORS : DARK_COLORS;
            for (int i = 0; i < THEME_COLOR_KEYS.length; i++) {
                SharedPrefUtils.savePreferenceInt(THEME_COLOR_KEYS[i], colors[i], this);
            }
        }
    }
}
