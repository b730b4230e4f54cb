/*
 * Keeps the user's sort order as a semicolon-joined list of keys in shared preferences and maps
 * each key to a localized label. getSortingConstants splits the stored string, and
 * saveSortingConstants joins an array back in the same format.
 */
package com.melvetia.music.player.utils;

import android.content.Context;

import com.melvetia.music.player.R;
import com.melvetia.music.player.SharedPrefUtils;

public class SortingUtils {
    public static final String ARTIST = "artist";
    public static final String SONG = "song";
    public static final String FOLDER = "folder";
    public static final String FILE_NAME = "fileName";

    public static final String DEF = FOLDER + ";" + ARTIST + ";" + SONG + ";" + FILE_NAME;

    public static String[] getSortingConstants(Context context){
        String sortingConstants = SharedPrefUtils.getPreferenceString("SORTING_CONSTANTS", context);
        // On first use nothing is stored, so the default order folder;artist;song;fileName is
        // saved and then split into four keys.
        if(sortingConstants==null){
            sortingConstants = DEF;
            SharedPrefUtils.savePreferenceString("SORTING_CONSTANTS", sortingConstants, context);
        }
        return sortingConstants.split(";");
    }

    public static void saveSortingConstants(String[] sortingConstants, Context context){
        StringBuilder sb = new StringBuilder();
        // Needs at least one element, since index 0 is read unconditionally; for example {song,
        // artist} is stored as "song;artist".
        sb.append(sortingConstants[0]);
        for (int i=1; i<sortingConstants.length; i++){
            sb.append(";").append(sortingConstants[i]);
        }
        SharedPrefUtils.savePreferenceString("SORTING_CONSTANTS", sb.toString(), context);
    }

    public static String getValueByConstant(String constant, Context context){
        // Any key other than the four constants maps to an empty label.
        return FILE_NAME.equals(constant) ? context.getString(R.string.FileName) :
                ARTIST.equals(constant) ? context.getString(R.string.Artist) :
                        SONG.equals(constant) ? context.getString(R.string.Song) :
                                FOLDER.equals(constant) ? context.getString(R.string.Folder) : "";
    }
}
