/*
 * Wraps one private SharedPreferences file behind static get and save helpers, and holds the key
 * names and int codes stored in it. Each helper that touches the file holds the shared sync lock,
 * and each save commits synchronously. Reads return a fixed default when a key is missing: null
 * for strings, false for booleans and -1 for longs and for ints unless a default is passed. Some
 * helpers build on these defaults, such as first-run theme selection and the rate-prompt counter.
 */
package com.melvetia.music.player;

import android.content.Context;
import android.content.SharedPreferences;

public class Prefs {

    /**
     * Cached on first use from whichever context is passed then; later calls reuse it and ignore
     * their context.
     */
    private static SharedPreferences sharedPreferences;
    private static final String MY_SHARED_PREFERENCES = "com.melvetia.music.player";
    /**
     * This one lock covers every read and write, including creation of the cached instance.
     */
    private static Object sync = new Object();

    public static String getPreferenceString(String name, Context context){
        synchronized (sync) {
            return getSharedPreferences(context).getString(name, null);
        }
    }

    public static void savePreferenceString(String name, String param, Context context) {
        synchronized (sync) {
            SharedPreferences sp = getSharedPreferences(context);
            SharedPreferences.Editor ed = sp.edit();
            ed.putString(name, param);
            // commit writes to storage before returning, while the lock is still held.
            ed.commit();
        }
    }

    public static long getPreferenceLong(String name, Context context){
        synchronized (sync) {
            return getSharedPreferences(context).getLong(name, -1);
        }
    }

    public static void savePreferenceLong(String name, Long param, Context context){
        synchronized (sync) {
            SharedPreferences sp = getSharedPreferences(context);
            SharedPreferences.Editor ed = sp.edit();
            ed.putLong(name, param);
            ed.commit();
        }
    }

    public static final String THEME = "THEME";

    public static final int THEME_DARK = 0;
    public static final int THEME_WHITE = 1;
    public static final int THEME_CUSTOM = 2;

    public static int getSelectedTheme(Context context) {
        int theme = getPreferenceInt(Prefs.THEME, context);
        // -1 means the theme was never stored; dark is chosen and saved, so later reads find
        // THEME_DARK (0).
        if (theme == -1) {
            theme = THEME_DARK;
            savePreferenceInt(Prefs.THEME, theme, context);
        }
        return theme;
    }

    public static final String NEVER_SHOW_RATE = "NEVER_SHOW_RATE";
    public static final String CURRENT_NUMBER_OF_ENTER = "CURRENT_NUMBER_OF_ENTER";
    public static final String RATE_SHOWED_AT_NUMBER = "RATE_SHOWED_AT_NUMBER";

    public static boolean isNeedShowRate() {
        boolean neverShowRate = getPreferenceBoolean(Prefs.NEVER_SHOW_RATE);
        if (neverShowRate) return false;
        int numberOfEnter = getPreferenceInt(Prefs.CURRENT_NUMBER_OF_ENTER);
        int showedAtNumber = getPreferenceInt(Prefs.RATE_SHOWED_AT_NUMBER);
        // Example: on the 7th entry with RATE_SHOWED_AT_NUMBER not 7, the prompt is due; once 7 is
        // saved there, it is not due again until entry 14, then 28, and no later count qualifies.
        // NEVER_SHOW_RATE true turns it off entirely.
        return numberOfEnter != 0 &&
                showedAtNumber != numberOfEnter &&
                (
                        numberOfEnter == 7 ||
                                numberOfEnter == 14 ||
                                numberOfEnter == 28);
    }

    public static void increaseNumberOfEnter(Context context) {
        int currentNumberOfEnter = getPreferenceInt(Prefs.CURRENT_NUMBER_OF_ENTER, context);
        // A missing counter reads -1 and is treated as 0, so the first call stores 1.
        if (currentNumberOfEnter == -1) currentNumberOfEnter = 0;
        currentNumberOfEnter++;
        Prefs.savePreferenceInt(Prefs.CURRENT_NUMBER_OF_ENTER, currentNumberOfEnter, context);
    }

    //load and get methods
    public static int getPreferenceInt(String name, int defaultValue, Context context){
        synchronized (sync) {
            return Integer.valueOf(getSharedPreferences(context).getInt(name, defaultValue));
        }
    }

    public static int getPreferenceInt(String name, Context context){
        synchronized (sync) {
            return Integer.valueOf(getSharedPreferences(context).getInt(name, -1));
        }
    }

    /**
     * This reads through the application instance, for callers without a context.
     */
    public static int getPreferenceInt(String name){
        synchronized (sync) {
            return Integer.valueOf(getSharedPreferences(MyApplication.getInstance()).getInt(name, -1));
        }
    }

    public static void savePreferenceInt(String name, Integer param, Context context) {
        synchronized (sync) {
            SharedPreferences sp = getSharedPreferences(context);
            SharedPreferences.Editor ed = sp.edit();
            ed.putInt(name, param);
            ed.commit();
        }
    }

    public static boolean getPreferenceBoolean(String name) {
        return getPreferenceBoolean(name, MyApplication.getInstance());
    }

    public static boolean getPreferenceBoolean(String name, Context context){
        synchronized (sync) {
            return getSharedPreferences(context).getBoolean(name, false);
        }
    }

    /**
     * Either flag being true is enough.
     */
    public static boolean isFree() {
        return Prefs.getPreferenceBoolean(Prefs.FREE_APP_OF_DAY)
                || Prefs.getPreferenceBoolean(Prefs.CUSTOM_THEME_ENABLED);
    }

    public static final String CUSTOM_THEME_ENABLED_FREE_APP_1 = "CUSTOM_THEME_ENABLED_FREE_APP_1";

    public static final String FREE_APP_OF_DAY = "FREE_APP_OF_DAY";
    public static final String CUSTOM_THEME_ENABLED = "CUSTOM_THEME_ENABLED";

    public static void savePreferenceBoolean(String name, boolean param) {
        savePreferenceBoolean(name, param, MyApplication.getInstance());
    }

    public static void savePreferenceBoolean(String name, boolean param, Context context){
        synchronized (sync) {
            SharedPreferences sp = getSharedPreferences(context);
            SharedPreferences.Editor ed = sp.edit();
            ed.putBoolean(name, param);
            ed.commit();
        }
    }

    private static SharedPreferences getSharedPreferences(Context context){
        if (sharedPreferences == null)
            sharedPreferences = context.getSharedPreferences(MY_SHARED_PREFERENCES,
                    Context.MODE_PRIVATE);
        return sharedPreferences;
    }

    //OTHER

    public static final String CURRENT_LIST_ID = "CURRENT_LIST_ID";
    public static final String SORTING_CONSTANTS = "SORTING_CONSTANTS";
    public static final String FIRST_VIS_ITEM_POS = "FIRST_VIS_ITEM_POS";
    public static final String FIRST_VIS_ITEM_TOP = "FIRST_VIS_ITEM_TOP";
    public static final String PLAY_PANEL_STATE = "PLAY_PANEL_STATE";

    /**
     * MAXIMIZE equals the -1 read default, so a missing panel state read with getPreferenceInt's
     * default comes back as maximized.
     */
    public static final int PLAY_PANEL_STATE_MAXIMIZE = -1;
    public static final int PLAY_PANEL_STATE_MINIMIZE = 0;
    public static final String CUSTOM_THEME_DEMO_START_TIME = "CUSTOM_THEME_DEMO_START_TIME";
    public static final String SHOW_EFICS_APP_ADS_TIME = "SHOW_EFICS_APP_ADS_TIME";

    public static final String PLAYLIST_REPEAT = "PLAYLIST_REPEAT";
    public static final String PLAYLIST_SHUFFLE = "PLAYLIST_SHUFFLE";
    public static final String PLAYLIST_SORT = "PLAYLIST_SORT";

    /**
     * The -1 codes match getPreferenceInt's missing-key default, so when read that way an unset
     * repeat is REPEAT_ALL, shuffle SHUFFLE_OFF and sort SORT_ARTIST_COMPOSITION.
     */
    public static final int REPEAT_ALL = -1;
    public static final int REPEAT_OFF = 1;
    public static final int REPEAT_ONE = 0;
    public static final int SHUFFLE_OFF = -1;
    public static final int SHUFFLE_ON = 0;
    public static final int SORT_ARTIST_COMPOSITION = -1;
    public static final int SORT_FILE_NAME = 0;
    public static final String EQUALIZER_PRESET = "EQUALIZER_PRESET";
    /**
     * This is also -1, so a missing preset read with the -1 default means custom.
     */
    public static final int EQUALIZER_PRESET_CUSTOM = -1;
    public static final String EQUABASS_SETTINGS = "EQUABASS_SETTINGS";
    public static final String EQUABASS_CUSTOM_SETTINGS = "EQUABASS_CUSTOM_SETTINGS";
    /**
     * MusicRepository.onAudioFocusChange reads this; when it is true, playback continues after
     * focus is lost.
     */
    public static final String IS_AUTO_STOP_OFF = "IS_AUTO_STOP_OFF";
}
