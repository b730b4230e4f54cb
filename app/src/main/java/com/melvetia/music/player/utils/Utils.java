/*
 * Reads the device's audio library through MediaStore, keeps or drops each song by whether its
 * path is stored for the current list, and sorts the result by the saved sorting constants.
 * refreshDataStorageMusicObjects stores the current list's songs in DataStorage. The getDistinct
 * helpers turn a song list into album, artist or folder names, using the same getField that
 * sorting uses. Every dialog is built by createDialog, which wires its cancel button. The list
 * dialogs hand the chosen or newly created ListObject to an OnListSelectedListener, and the
 * sorting dialog saves a new order that later reads use.
 */
package com.melvetia.music.player.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melvetia.music.player.DataStorage;
import com.melvetia.music.player.MainActivity;
import com.melvetia.music.player.MyApplication;
import com.melvetia.music.player.OnListSelectedListener;
import com.melvetia.music.player.R;
import com.melvetia.music.player.SharedPrefUtils;
import com.melvetia.music.player.adapters.SortingParamsAdapter;
import com.melvetia.music.player.content.ListInfoObject;
import com.melvetia.music.player.content.ListObject;
import com.melvetia.music.player.content.MusicObject;
import com.melvetia.music.player.database.DataSource;
import com.melvetia.music.player.database.SQLiteHelper;
import com.melvetia.music.player.helpers.ColorHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class Utils {
    /**
     * Field name for the album, handled by getField next to the SortingUtils constants.
     */
    private static final String ALBUM = "album";

    /**
     * Reads the songs of the device's media library, sorted by the saved sorting constants. Mode 0
     * gives every song, mode 1 the songs of the current list (CURRENT_LIST_ID), mode 2 the songs
     * that the current list does not hold yet.
     */
    public static ArrayList<MusicObject> getAllSongsFromSDCARD(Context context, int mode) {
        ArrayList<MusicObject> songs = new ArrayList<>();
        // Without the storage permission the media library refuses the query, so nothing is read.
        if (!PermissionUtils.checkPermission(null, Manifest.permission.READ_EXTERNAL_STORAGE, false)) {
            return songs;
        }
        String[] projection = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.ALBUM};
        // A set folds duplicate rows into one and keeps each lookup in the cursor loop cheap.
        Set<String> listPaths = new HashSet<>();
        if (mode != 0) {
            long listId = SharedPrefUtils.getPreferenceLong("CURRENT_LIST_ID", context);
            List<ListInfoObject> infos = DataSource.getInstance(context).getAllRecords(ListInfoObject.class,
                    SQLiteHelper.TABLE_LIST_INFO, "list_id = ?", new String[]{String.valueOf(listId)}, null);
            for (ListInfoObject info : infos) {
                listPaths.add(info.path);
            }
        }
        // Only rows with IS_MUSIC not 0 are read, so ringtones and other non-music audio are left
        // out. No sort order is asked for, because sorting happens below.
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection, MediaStore.Audio.Media.IS_MUSIC + " != 0", null, null);
        // query gives null when no provider answers.
        if (cursor != null) {
            // The column indexes follow the projection order. Index 0 (_ID) is never read, so
            // reordering the projection shifts every index below.
            while (cursor.moveToNext()) {
                MusicObject musicObject = new MusicObject();
                musicObject.artistName = cursor.getString(1);
                musicObject.title = cursor.getString(2);
                musicObject.path = cursor.getString(3);
                musicObject.displayName = cursor.getString(4);
                musicObject.duration = cursor.getLong(5);
                musicObject.album = cursor.getString(6);
                // Mode 0 keeps every row; otherwise a row stays when its membership matches the
                // mode. In mode 1, a song in the list gives true == true and stays. In mode 2 the
                // same song gives true == false and is dropped, while a song outside the list
                // stays. Any mode other than 0 and 1 acts like 2. Paths are compared exactly.
                if (mode == 0 || listPaths.contains(musicObject.path) == (mode == 1)) {
                    songs.add(musicObject);
                }
            }
            cursor.close();
        }
        final String[] sortingConstants = SortingUtils.getSortingConstants(context);
        Collections.sort(songs, new Comparator<MusicObject>() {
            @Override
            public int compare(MusicObject o1, MusicObject o2) {
                // Constants are tried in their saved order, and the first one that differs
                // decides. With artist before song, two songs by one artist are ordered by title.
                // Case is ignored, and songs tied on every constant keep the cursor order, because
                // Collections.sort is stable.
                for (String constant : sortingConstants) {
                    int result = getField(o1, constant).compareToIgnoreCase(getField(o2, constant));
                    if (result != 0) {
                        return result;
                    }
                }
                return 0;
            }
        });
        return songs;
    }

    /**
     * The value that a sorting constant (or ALBUM) names, "" for null.
     */
    private static String getField(MusicObject musicObject, String field) {
        // The first match wins. A name that matches none gives null and so "", which makes that
        // constant a tie for every pair.
        String value = SortingUtils.FOLDER.equals(field) ? musicObject.getFullPathFolder()
                : SortingUtils.ARTIST.equals(field) ? musicObject.artistName
                : SortingUtils.SONG.equals(field) ? musicObject.title
                : SortingUtils.FILE_NAME.equals(field) ? musicObject.displayName
                : ALBUM.equals(field) ? musicObject.album : null;
        // Null becomes "" so compareToIgnoreCase and the sets below never get null. A song without
        // an album therefore sorts before named ones and shows as an empty name.
        return value == null ? "" : value;
    }

    public static void refreshDataStorageMusicObjects() {
        refreshDataStorageMusicObjects(MyApplication.getInstance());
    }

    /**
     * Puts the songs of the current list into DataStorage.
     */
    public static void refreshDataStorageMusicObjects(Context context) {
        // Replaces the stored songs with a fresh mode 1 read, so the permission check, the list
        // filter and the current sort all apply.
        DataStorage.getInstance().setMusicObjects(getAllSongsFromSDCARD(context, 1));
    }

    public static List<String> getAlbumsByMusicObjects(List<MusicObject> musicObjects, Context context) {
        return getDistinct(musicObjects, ALBUM);
    }

    public static List<String> getArtistsByMusicObjects(List<MusicObject> musicObjects, Context context) {
        return getDistinct(musicObjects, SortingUtils.ARTIST);
    }

    public static List<String> getFoldersByMusicObjects(List<MusicObject> musicObjects, Context context) {
        return getDistinct(musicObjects, SortingUtils.FOLDER);
    }

    /**
     * The distinct values of a field, in first-seen order; case counts.
     */
    private static List<String> getDistinct(List<MusicObject> musicObjects, String field) {
        // A LinkedHashSet drops repeats but keeps first-seen order, so the names follow the order
        // of the given songs. "Live" and "live" stay as two entries.
        Set<String> values = new LinkedHashSet<>();
        for (MusicObject musicObject : musicObjects) {
            values.add(getField(musicObject, field));
        }
        return new ArrayList<>(values);
    }

    /**
     * Formats milliseconds as "m:ss", or "h:mm:ss" from one hour on; 65000 gives "1:05".
     */
    public static String getTimeForDisplay(long ms) {
        // Integer division drops the remainder, so 59999 ms shows as "0:59".
        long seconds = ms / 1000;
        if (seconds >= 3600) {
            // 3725000 ms is 3725 s: 3725 / 3600 = 1 hour, 3725 / 60 % 60 = 2 minutes, 3725 % 60 =
            // 5 seconds, giving "1:02:05". Locale.US keeps the digits ASCII.
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Shows the question with a done button (R.id.done), whose listener the caller sets, and a
     * cancel button that dismisses.
     */
    public static Dialog showQuestionSimpleDialog(Activity activity, int questionRes) {
        Dialog dialog = createDialog(activity, R.layout.dialog_question);
        ((TextView) dialog.findViewById(R.id.text)).setText(questionRes);
        dialog.show();
        return dialog;
    }

    /**
     * Lets the user pick a saved list, or create one by name, to save the current list into.
     */
    public static void selectListForSave(final MainActivity activity, final OnListSelectedListener listener) {
        final Dialog dialog = showListsDialog(activity, R.string.SaveList, listener);
        // The name field and create button are made visible only here; selectListForLoad leaves
        // them as the layout has them.
        dialog.findViewById(R.id.new_list_lt).setVisibility(View.VISIBLE);
        dialog.findViewById(R.id.create).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ListObject listObject = new ListObject();
                listObject.name = ((EditText) dialog.findViewById(R.id.name)).getText().toString();
                listObject.setId(DataSource.getInstance(activity).createOrUpdateRecord(listObject));
                // The dialog is dismissed before the listener runs, so a listener that opens
                // another dialog finds this one already gone.
                dialog.dismiss();
                listener.onListSelected(listObject);
            }
        });
    }

    /**
     * Lets the user pick a saved list to open.
     */
    public static void selectListForLoad(MainActivity activity, OnListSelectedListener listener) {
        showListsDialog(activity, R.string.OpenList, listener);
    }

    /**
     * Shows the saved lists (table_music_objects); a tap dismisses and hands the list to the
     * listener.
     */
    private static Dialog showListsDialog(MainActivity activity, int titleRes, final OnListSelectedListener listener) {
        final Dialog dialog = createDialog(activity, R.layout.dialog_lists);
        ((TextView) dialog.findViewById(R.id.text)).setText(titleRes);
        // Names are built in the same order as lists, so the tapped position indexes lists
        // directly.
        final List<ListObject> lists = DataSource.getInstance(activity).getAllRecords(ListObject.class,
                SQLiteHelper.TABLE_LISTS, null, null);
        List<String> names = new ArrayList<>();
        for (ListObject listObject : lists) {
            names.add(listObject.name);
        }
        ListView listView = (ListView) dialog.findViewById(R.id.list);
        listView.setAdapter(new ArrayAdapter<>(activity, R.layout.item_dialog_list, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                listener.onListSelected(lists.get(position));
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * Lets the user reorder the sorting constants; done saves them, dismisses and calls onDone.
     */
    public static void showSortingDialog(final MainActivity activity, final View.OnClickListener onDone) {
        final Dialog dialog = createDialog(activity, R.layout.dialog_sorting);
        final SortingParamsAdapter adapter = new SortingParamsAdapter(activity);
        // The adapter gets a new list built from the saved constants, and nothing is written until
        // done. Cancel therefore leaves the saved order as it was.
        adapter.setData(new ArrayList<>(Arrays.asList(SortingUtils.getSortingConstants(activity))));
        ((ListView) dialog.findViewById(R.id.list)).setAdapter(adapter);
        dialog.findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order is saved before onDone runs, so a reload inside onDone sorts by the
                // new order.
                SortingUtils.saveSortingConstants(adapter.getData().toArray(new String[0]), activity);
                dialog.dismiss();
                onDone.onClick(v);
            }
        });
        dialog.show();
    }

    /**
     * A dialog without title, coloured by the ColorHelper tags of its layout, whose cancel button
     * dismisses it.
     */
    private static Dialog createDialog(Activity activity, int layout) {
        final Dialog dialog = new Dialog(activity);
        // Android needs window features requested before content is set; after setContentView this
        // call would throw.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        ColorHelper.getInstance(activity).updateViewColors(dialog.findViewById(android.R.id.content));
        // Every layout passed here needs an R.id.cancel view; otherwise findViewById returns null
        // and this line throws.
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }
}
