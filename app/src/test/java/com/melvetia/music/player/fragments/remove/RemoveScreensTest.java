/*
 * Starts the app on the test songs and puts every song it finds in list 0, then opens a remove
 * screen, checks one row and taps Done. After removing by album, artist or folder, the songs left
 * are read back by name. The folder test then adds three songs in folders whose names overlap, to
 * check that removing one folder leaves the others.
 */
package com.melvetia.music.player.fragments.remove;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.melvetia.music.player.MainActivity;
import com.melvetia.music.player.R;
import com.melvetia.music.player.content.MusicObject;
import com.melvetia.music.player.fragments.DoneBtnFragment;
import com.melvetia.music.player.start.Phone;
import com.melvetia.music.player.utils.Utils;
import com.melvetia.music.player.utils.UtilsTest;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Songs whose path holds an apostrophe (folder "B's") are removed by album, artist and folder.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoveScreensTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Phone phone;
    private MainActivity activity;
    private File dir;

    @Before
    public void setUp() throws Exception {
        dir = UtilsTest.files(tmp.getRoot());
        phone = new Phone(dir, true);
        activity = phone.start();
        // Every song the app finds goes into list 0, so each remove screen has all four songs to
        // choose from.
        List<String> paths = new ArrayList<>();
        for (MusicObject song : Utils.getAllSongsFromSDCARD(activity, 0)) {
            paths.add(song.path);
        }
        UtilsTest.store(activity, 0, paths.toArray(new String[0]));
    }

    /**
     * Opens the screen, checks the row with that text and taps Done.
     */
    private void remove(DoneBtnFragment screen, String row) {
        activity.replaceToFragment(screen);
        phone.idle(0);
        ListView list = screen.getView().findViewById(R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are matched by their item's string form: album and artist names, or a folder's
            // absolute path.
            if (String.valueOf(list.getAdapter().getItem(i)).equals(row)) {
                list.getAdapter().getView(i, null, list).findViewById(R.id.check).performClick();
            }
        }
        screen.getView().findViewById(R.id.done).performClick();
        phone.idle(0);
    }

    @Test
    public void byAlbum() {
        // Album "B's" holds both songs in that folder, and its apostrophe must not break the
        // removal.
        remove(RemoveAlbumsFragment.newInstance(), "B's");
        assertEquals(Arrays.asList("noartist.mp3", "bob - Beta.mp3"), UtilsTest.names(Utils.getAllSongsFromSDCARD(activity, 1)));
    }

    @Test
    public void byArtist() {
        remove(RemoveArtistsFragment.newInstance(), "Zed");
        assertEquals(Arrays.asList("noartist.mp3", "bob - Beta.mp3", "Abe - Alpha.mp3"),
                UtilsTest.names(Utils.getAllSongsFromSDCARD(activity, 1)));
    }

    @Test
    public void byFolder() throws Exception {
        remove(RemoveFoldersFragment.newInstance(), new File(dir, "B's").getAbsolutePath());
        assertEquals(Arrays.asList("noartist.mp3", "bob - Beta.mp3"), UtilsTest.names(Utils.getAllSongsFromSDCARD(activity, 1)));
        // a folder whose name is a prefix of another's, or matches another's as a pattern
        File one = new File(dir, "A_B/one.mp3"), two = new File(dir, "A_B2/two.mp3"), three = new File(dir, "AxB/three.mp3");
        // A_B is a prefix of A_B2, and read as an SQL LIKE pattern, where _ stands for any one
        // character, it would also match AxB.
        for (File file : new File[]{one, two, three}) {
            file.getParentFile().mkdirs();
            file.createNewFile();
        }
        // store adds to list 0: noartist and bob, left from the first removal, are still expected
        // afterwards.
        UtilsTest.store(activity, 0, one.getAbsolutePath(), two.getAbsolutePath(), three.getAbsolutePath());
        // Removing folder A_B must drop one.mp3 only.
        remove(RemoveFoldersFragment.newInstance(), one.getParent());
        assertEquals(Arrays.asList("noartist.mp3", "bob - Beta.mp3", "two.mp3", "three.mp3"),
                UtilsTest.names(Utils.getAllSongsFromSDCARD(activity, 1)));
    }
}
