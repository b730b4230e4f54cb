/*
 * Keeps preference keys and their integer codes, and wraps one private SharedPreferences file in
 * static typed getters and setters. Each read and write runs under the shared sync lock. Every
 * save calls commit, which writes synchronously before returning. Missing values read as null for
 * strings, false for booleans, and -1 for longs and for ints unless a default is given, so codes
 * set to -1 match an unset key.
 */
package com.melvetia.music.player;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefUtils {

    private static final String MY_SHARED_PREFERENCES = "com.melvetia.music.player";

    public static final String THEME = "THEME";

    public static final int THEME_DARK = 0;

    public static final int THEME_WHITE = 1;

    public static final int THEME_CUSTOM = 2;

    public static final String CUSTOM_THEME_ENABLED = "CUSTOM_THEME_ENABLED";

    public static final String CUSTOM_THEME_ENABLED_FREE_APP_1 = "CUSTOM_THEME_ENABLED_FREE_APP_1";

    public static final String CUSTOM_THEME_DEMO_START_TIME = "CUSTOM_THEME_DEMO_START_TIME";

    public static final String NEVER_SHOW_RATE = "NEVER_SHOW_RATE";

    public static final String CURRENT_NUMBER_OF_ENTER = "CURRENT_NUMBER_OF_ENTER";

    public static final String RATE_SHOWED_AT_NUMBER = "RATE_SHOWED_AT_NUMBER";

    public static final String EQUALIZER_PRESET = "EQUALIZER_PRESET";

    /**
     * Equal to the missing-int default, so an unset EQUALIZER_PRESET reads as custom in
     * MusicManager.
     */
    public static final int EQUALIZER_PRESET_CUSTOM = -1;

    public static final String EQUABASS_SETTINGS = "EQUABASS_SETTINGS";

    public static final String EQUABASS_CUSTOM_SETTINGS = "EQUABASS_CUSTOM_SETTINGS";

    public static final String PLAY_PANEL_STATE = "PLAY_PANEL_STATE";

    public static final int PLAY_PANEL_STATE_MINIMIZE = 0;

    /**
     * Equal to the value getPreferenceInt(key, context) returns for a missing key.
     */
    public static final int PLAY_PANEL_STATE_MAXIMIZE = -1;

    public static final String CURRENT_LIST_ID = "CURRENT_LIST_ID";

    public static final String FIRST_VIS_ITEM_POS = "FIRST_VIS_ITEM_POS";

    public static final String FIRST_VIS_ITEM_TOP = "FIRST_VIS_ITEM_TOP";

    public static final String SORTING_CONSTANTS = "SORTING_CONSTANTS";

    public static final String PLAYLIST_REPEAT = "PLAYLIST_REPEAT";

    public static final String PLAYLIST_SHUFFLE = "PLAYLIST_SHUFFLE";

    /**
     * SHUFFLE_OFF is -1, the value getPreferenceInt(key, context) returns for a missing key, so an
     * unset int compared against these codes matches it.
     */
    public static final int SHUFFLE_OFF = -1;

    public static final int SHUFFLE_ON = 0;

    public static final int REPEAT_OFF = 1;

    public static final int REPEAT_ONE = 0;

    /**
     * REPEAT_ALL is -1, the missing-int default, so an unset int compared against these codes
     * matches it; REPEAT_OFF is the only positive code.
     */
    public static final int REPEAT_ALL = -1;

    public static final String PLAYLIST_SORT = "PLAYLIST_SORT";

    public static final String IS_AUTO_STOP_OFF = "IS_AUTO_STOP_OFF";

    public static final int SORT_FILE_NAME = 0;

    /**
     * Also -1, the missing-int default.
     */
    public static final int SORT_ARTIST_COMPOSITION = -1;

    public static final String FREE_APP_OF_DAY = "FREE_APP_OF_DAY";

    /**
     * Cached from the first context passed to getSharedPreferences; later contexts are ignored.
     */
    private static SharedPreferences sharedPreferences = null;

    /**
     * Lock shared by every read and write here, including the lazy cache fill.
     */
    private static Object sync = new Object();

    public static String getPreferenceString(String key, Context context) {
        synchronized (sync) {
            String result = getSharedPreferences(context).getString(key, null);
            return result;
        }
    }

    public static void savePreferenceString(String key, String value, Context context) {

        synchronized (sync) {
            SharedPreferences.Editor ed = getSharedPreferences(context).edit();
            ed.putString(key, value);
            // commit writes to disk before returning, so the calling thread waits for the write.
            ed.commit();
        }
    }

    public static long getPreferenceLong(String key, Context context) {
        synchronized (sync) {
            // -1 marks a missing long; a stored -1 reads the same.
            Long result = getSharedPreferences(context).getLong(key, -1);
            return result;
        }
    }

    public static void savePreferenceLong(String key, Long value, Context context) {
        synchronized (sync) {
            SharedPreferences.Editor ed = getSharedPreferences(context).edit();
            ed.putLong(key, value);
            ed.commit();
        }

    }

    /**
     * An unset theme (-1) is replaced with THEME_DARK and saved, so later reads find it; a stored
     * -1 is treated the same way.
     */
    public static int getSelectedTheme(Context context) {

        int result = getPreferenceInt(THEME, context);

        if (result == -1) {
            result = THEME_DARK;
            savePreferenceInt(THEME, result, context);
        }

        return result;
    }

    /**
     * Increments the stored counter: unset (-1) starts from 0, so the first call stores 1 and the
     * next stores 2.
     */
    public static void increaseNumberOfEnter(Context context) {

        Integer result = getPreferenceInt(CURRENT_NUMBER_OF_ENTER, context);
        if (result == -1) {
            result = 0;
        }

        result = result + 1;
        savePreferenceInt(CURRENT_NUMBER_OF_ENTER, result, context);
    }

    /**
     * Same read with a caller-chosen default instead of -1.
     */
    public static int getPreferenceInt(String key, int def, Context context) {
        synchronized (sync) {
            Integer result = getSharedPreferences(context).getInt(key, def);
            return result;
        }
    }

    public static int getPreferenceInt(String key, Context context) {
        synchronized (sync) {
            Integer result = getSharedPreferences(context).getInt(key, -1);
            return result;
        }
    }

    public static void savePreferenceInt(String key, Integer value, Context context) {
        synchronized (sync) {
            SharedPreferences.Editor ed = getSharedPreferences(context).edit();
            ed.putInt(key, value);
            ed.commit();
        }

    }

    /**
     * Uses the MyApplication instance as the context, so it can be called without one.
     */
    public static boolean getPreferenceBoolean(String key) {
        return getPreferenceBoolean(key, MyApplication.getInstance());
    }

    public static boolean getPreferenceBoolean(String key, Context context) {

        synchronized (sync) {
            boolean result = getSharedPreferences(context).getBoolean(key, false);
            return result;
        }
    }

    public static boolean isFree() {

        boolean free = true;

        if (getPreferenceBoolean(FREE_APP_OF_DAY) || getPreferenceBoolean(CUSTOM_THEME_ENABLED)) {
            free = true;
        }
        return free;

    }

    public static void savePreferenceBoolean(String key, boolean value) {
        savePreferenceBoolean(key, value, MyApplication.getInstance());
    }

    public static void savePreferenceBoolean(String key, boolean value, Context context) {
        synchronized (sync) {
            SharedPreferences.Editor ed = getSharedPreferences(context).edit();
            ed.putBoolean(key, value);
            ed.commit();
        }
    }

    /**
     * Every caller in this class holds sync, so the null check and the fill can't race here; the
     * file opens with MODE_PRIVATE under the app's package name.
     */
    private static SharedPreferences getSharedPreferences(Context context) {

        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences(MY_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        }
        return sharedPreferences;
    }

}
