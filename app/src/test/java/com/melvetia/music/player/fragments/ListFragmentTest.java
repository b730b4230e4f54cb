/*
 * Starts the app on a folder of four test songs, fills list 0, and drives the playlist screen
 * through its add and clear spinners, the pick screens they open, the remove-all dialog and the
 * Save and Open dialogs. assertList checks three places: the rows stored in the list-info table,
 * the rows shown on screen in order, and the player service's private song list, read by
 * reflection. The Save and Open tests also create named lists through DataSource and read their
 * rows back by list id.
 */
package com.melvetia.music.player.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.melvetia.music.player.MainActivity;
import com.melvetia.music.player.R;
import com.melvetia.music.player.content.ListInfoObject;
import com.melvetia.music.player.content.ListObject;
import com.melvetia.music.player.content.MusicObject;
import com.melvetia.music.player.database.DataSource;
import com.melvetia.music.player.database.SQLiteHelper;
import com.melvetia.music.player.service.PlayerService;
import com.melvetia.music.player.start.Phone;
import com.melvetia.music.player.utils.UtilsTest;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The playlist screen as a user drives it: its spinners, the add/remove screens, Save and Open.
 */
@RunWith(RobolectricTestRunner.class)
public class ListFragmentTest {
    /**
     * Paths relative to the song folder; N has no artist part, and the B's folder puts an
     * apostrophe in two paths. The pick screens show rows such as "Zed - Song", "noartist.mp3",
     * folder paths, and artist and album names.
     */
    private static final String N = "A/noartist.mp3", B = "A/bob - Beta.mp3", ABE = "B's/Abe - Alpha.mp3", Z = "B's/Zed - Song.mp3";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Phone phone;
    private MainActivity activity;
    private File dir;

    @Before
    public void setUp() throws Exception {
        // dir holds the songs that UtilsTest.files writes; it is passed to Phone and is the base
        // that paths() resolves against.
        dir = UtilsTest.files(tmp.getRoot());
        phone = new Phone(dir, true);
    }

    /**
     * List 0 holds these songs; the app starts and the Playlist menu is tapped.
     */
    private void open(String... songs) {
        // List 0 is filled before the app starts, so the app has the songs when it loads.
        UtilsTest.store(phone.application, 0, paths(songs));
        activity = phone.start();
        activity.findViewById(R.id.menu_list).performClick();
        phone.idle(0);
    }

    private String[] paths(String... songs) {
        String[] paths = new String[songs.length];
        for (int i = 0; i < songs.length; i++) {
            paths[i] = new File(dir, songs[i]).getPath();
        }
        return paths;
    }

    private View screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
    }

    /**
     * Picks entry n of a spinner; on the screen it opens, checks the rows with these texts and taps Done.
     */
    private void pick(int spinner, int n, String... rows) {
        ((Spinner) screen().findViewById(spinner)).setSelection(n);
        phone.idle(0);
        // With no rows given, the entry acts at once (add all, or the remove-all dialog) and no
        // pick screen is handled.
        if (rows.length > 0) {
            ListView list = screen().findViewById(R.id.list);
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                // Each row view is built fresh from the adapter with no recycled view, and
                // clicking its check box marks the row; rows are matched by the check box's text.
                CheckBox check = list.getAdapter().getView(i, null, list).findViewById(R.id.check);
                if (Arrays.asList(rows).contains(check.getText().toString())) {
                    check.performClick();
                }
            }
            screen().findViewById(R.id.done).performClick();
            phone.idle(0);
        }
    }

    /**
     * The stored rows of a list, sorted.
     */
    private List<String> rows(long listId) {
        // Sorting makes the comparison ignore storage order while still counting duplicates.
        List<String> paths = new ArrayList<>();
        for (Object info : DataSource.getInstance(phone.application).getAllRecords(ListInfoObject.class, SQLiteHelper.TABLE_LIST_INFO,
                "list_id = ?", new String[]{String.valueOf(listId)}, null)) {
            paths.add(((ListInfoObject) info).path);
        }
        Collections.sort(paths);
        return paths;
    }

    private List<String> sorted(String... songs) {
        List<String> paths = Arrays.asList(paths(songs));
        Collections.sort(paths);
        return paths;
    }

    /**
     * List 0 holds these songs once each, and the playlist screen and the player show them in this order.
     */
    @SuppressWarnings("unchecked")
    private void assertList(String... songs) throws Exception {
        // Stored rows are compared sorted, as a multiset, so a song added twice would fail here.
        assertEquals(sorted(songs), rows(0));
        ListView list = ((ListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container))
                .getView().findViewById(R.id.list);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            shown.add(((MusicObject) list.getAdapter().getItem(i)).path);
        }
        // Screen and player order must equal the order passed in, which need not be insertion
        // order: adding folder A to [B] is expected to show N before B.
        assertEquals(Arrays.asList(paths(songs)), shown);
        // musicObjects is private in PlayerService and is read by reflection to get the player's
        // queue.
        Field field = PlayerService.class.getDeclaredField("musicObjects");
        field.setAccessible(true);
        List<String> played = new ArrayList<>();
        for (MusicObject song : (List<MusicObject>) field.get(phone.service)) {
            played.add(song.path);
        }
        assertEquals(Arrays.asList(paths(songs)), played);
    }

    /**
     * A saved list with these songs; returns its id.
     */
    private long saved(String name, String... songs) {
        ListObject list = new ListObject();
        list.name = name;
        // createOrUpdateRecord returns the new list's id, and the rows are stored under that id.
        long id = DataSource.getInstance(phone.application).createOrUpdateRecord(list);
        UtilsTest.store(phone.application, id, paths(songs));
        return id;
    }

    @Test
    public void removeByCompositions() throws Exception {
        open(N, B, ABE, Z);
        // Clear entry 1 picks by composition; the unchecked B and ABE stay.
        pick(R.id.clear, 1, "noartist.mp3", "Zed - Song");
        assertList(B, ABE);
    }

    @Test
    public void addByCompositions() throws Exception {
        open(B);
        pick(R.id.add, 1, "Zed - Song");
        assertList(B, Z);
    }

    @Test
    public void addByFolders() throws Exception {
        open(B);
        // Folder rows show the full folder path, so adding A brings in N next to B.
        pick(R.id.add, 2, new File(dir, "A").getPath());
        assertList(N, B);
    }

    @Test
    public void addByArtists() throws Exception {
        open(B);
        pick(R.id.add, 3, "Abe");
        assertList(B, ABE);
    }

    @Test
    public void addByAlbums() throws Exception {
        open(B);
        // Album "B's" takes both songs in that folder, so an apostrophe in the name must get
        // through.
        pick(R.id.add, 4, "B's");
        assertList(B, ABE, Z);
    }

    @Test
    public void addAllPutsEverySongOnce() throws Exception {
        open(B);
        // Entry 5 adds everything without a pick screen; B, already in the list, must not appear
        // twice.
        pick(R.id.add, 5);
        assertList(N, B, ABE, Z);
    }

    @Test
    public void removeAllAsksAndClearsOnlyOnDone() throws Exception {
        open(N, Z);
        pick(R.id.clear, 5);
        // Entry 5 on the clear spinner opens a question dialog instead of a pick screen; Cancel
        // must close it and leave the list untouched, and only Done on the second try empties it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.DeleteAllMusicQuestion), ((TextView) dialog.findViewById(R.id.text)).getText().toString());
        dialog.findViewById(R.id.cancel).performClick();
        phone.idle(0);
        assertFalse(dialog.isShowing());
        assertList(N, Z);
        pick(R.id.clear, 5);
        ShadowDialog.getLatestDialog().findViewById(R.id.done).performClick();
        phone.idle(0);
        assertList();
    }

    @Test
    public void saveUnderNewList() throws Exception {
        open(B, Z);
        screen().findViewById(R.id.save).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.name)).setText("Mine");
        // Creating the list writes the current rows of list 0 under the new list's id.
        dialog.findViewById(R.id.create).performClick();
        List<Object> lists = DataSource.getInstance(activity).getAllRecords(ListObject.class, SQLiteHelper.TABLE_LISTS, null, null);
        assertEquals(1, lists.size());
        assertEquals("Mine", ((ListObject) lists.get(0)).name);
        assertEquals(sorted(B, Z), rows(((ListObject) lists.get(0)).getId()));
    }

    @Test
    public void saveOverwritesChosenList() throws Exception {
        long old = saved("Old", N, B);
        open(B, Z);
        screen().findViewById(R.id.save).performClick();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        // Item 0 is the only saved list, Old; choosing it replaces its N and B with the current B
        // and Z.
        list.performItemClick(null, 0, 0);
        assertEquals(sorted(B, Z), rows(old));
    }

    @Test
    public void openLoadsSavedList() throws Exception {
        saved("Old", N, Z);
        open(B);
        screen().findViewById(R.id.open).performClick();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        // Choosing Old loads its songs into list 0, replacing B.
        list.performItemClick(null, 0, 0);
        phone.idle(0);
        assertList(N, Z);
    }

    @Test
    public void batchedInsertsStoreAllRows() {
        List<ListInfoObject> infos = new ArrayList<>();
        List<String> expected = new ArrayList<>();
        // There are 1203 rows, with a null path at 3, an empty one at 600 and an apostrophe at
        // 1000; the null and empty paths are left out of the expected rows, so 1201 must be
        // stored, with the quoted one unchanged.
        for (int i = 0; i < 1203; i++) {
            ListInfoObject info = new ListInfoObject();
            info.listId = 7;
            info.path = i == 3 ? null : i == 600 ? "" : i == 1000 ? "/m/it's" : "/m/" + i;
            infos.add(info);
            if (info.path != null && !info.path.isEmpty()) {
                expected.add(info.path);
            }
        }
        DataSource.getInstance(phone.application).createListInfoObjects(infos);
        Collections.sort(expected);
        // Both sides sort as strings, so "/m/10" comes before "/m/2"; only which rows are present
        // matters.
        assertEquals(expected, rows(7));
    }
}
