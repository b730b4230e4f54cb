/*
 * Robolectric tests for Utils: listing songs from the media library in a saved sort order,
 * collecting distinct albums, artists and folders, and formatting times. Before each test, setUp
 * grants the storage permission and writes four empty song files into a temporary folder. It
 * points MediaLibraryProvider at that folder and registers it under MediaStore's authority. It
 * then initialises DataSource and pins list 0 and the default sort constants, so every test reads
 * the same library and settings.
 */
package com.melvetia.music.player.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.provider.MediaStore;

import com.melvetia.music.player.SharedPrefUtils;
import com.melvetia.music.player.content.ListInfoObject;
import com.melvetia.music.player.content.MusicObject;
import com.melvetia.music.player.database.DataSource;
import com.melvetia.music.player.stubs.MediaLibraryProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Context context;
    private File dir;

    /**
     * Four songs in folders "A" and "B's" (the album is the folder's name).
     */
    public static File files(File dir) throws Exception {
        // The name noartist.mp3 has no " - ", so the provider gives it the artist "<unknown>". The
        // files are empty, so their durations read as 0.
        for (String name : new String[]{"A/noartist.mp3", "A/bob - Beta.mp3", "B's/Zed - Song.mp3", "B's/Abe - Alpha.mp3"}) {
            File file = new File(dir, name);
            // Creates the folder first, since createNewFile fails when the parent is missing.
            file.getParentFile().mkdirs();
            file.createNewFile();
        }
        return dir;
    }

    public static void store(Context context, long listId, String... paths) {
        List<ListInfoObject> infos = new ArrayList<>();
        for (String path : paths) {
            ListInfoObject info = new ListInfoObject();
            info.listId = listId;
            info.path = path;
            infos.add(info);
        }
        DataSource.getInstance(context).createListInfoObjects(infos);
    }

    public static List<String> names(List<MusicObject> songs) {
        List<String> names = new ArrayList<>();
        for (MusicObject song : songs) {
            names.add(song.displayName);
        }
        return names;
    }

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Without this permission, MediaLibraryProvider.query throws a SecurityException.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        dir = files(tmp.getRoot());
        // The provider reads this folder on each query, so it must be set before any song lookup.
        MediaLibraryProvider.folder = dir;
        Robolectric.setupContentProvider(MediaLibraryProvider.class, MediaStore.AUTHORITY);
        DataSource.init(context);
        SharedPrefUtils.savePreferenceLong("CURRENT_LIST_ID", 0L, context);
        SharedPrefUtils.savePreferenceString("SORTING_CONSTANTS", SortingUtils.DEF, context);
    }

    @Test
    public void sortsBySavedConstantsIgnoringCase() {
        SortingUtils.saveSortingConstants(new String[]{"artist", "folder", "song", "fileName"}, context);
        // The artist comes first: "<unknown>" sorts before letters because '<' is below 'A'.
        // Ignoring case, "bob" comes before "Zed"; a case-sensitive order would put "Zed" first.
        assertEquals(Arrays.asList("noartist.mp3", "Abe - Alpha.mp3", "bob - Beta.mp3", "Zed - Song.mp3"),
                names(Utils.getAllSongsFromSDCARD(context, 0)));
    }

    @Test
    public void distinctNamesInFirstSeenOrder() {
        List<MusicObject> songs = new ArrayList<>();
        for (String[] s : new String[][]{{"/x/b/1", "Y", "P"}, {"/x/a/2", "X", "Q"}, {"/x/b/3", "Y", "P"}, {"/x/b/4", "y", "p"}}) {
            MusicObject song = new MusicObject();
            song.path = s[0];
            song.album = s[1];
            song.artistName = s[2];
            songs.add(song);
        }
        // The third song repeats the first and is dropped, but "y" and "p" are kept, so matching
        // is case-sensitive. A folder is the path's parent, so "/x/b/1" gives "/x/b".
        assertEquals(Arrays.asList("Y", "X", "y"), Utils.getAlbumsByMusicObjects(songs, context));
        assertEquals(Arrays.asList("P", "Q", "p"), Utils.getArtistsByMusicObjects(songs, context));
        assertEquals(Arrays.asList("/x/b", "/x/a"), Utils.getFoldersByMusicObjects(songs, context));
    }

    @Test
    public void timeForDisplay() {
        // 999 ms truncates to 0 seconds. 3723000 ms is 3723 s, which is 1 h 2 min 3 s.
        assertEquals("0:00", Utils.getTimeForDisplay(999));
        assertEquals("1:05", Utils.getTimeForDisplay(65000));
        assertEquals("1:02:03", Utils.getTimeForDisplay(3723000));
    }
}
