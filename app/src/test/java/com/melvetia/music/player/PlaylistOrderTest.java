/*
 * Checks what follows the end of a track under each repeat and shuffle setting, how the sort
 * dialog reorders keys and rows, and when the rating prompt appears. Songs and the start-up steps
 * come from PlayerScreenTest's helpers. Track ends are reached by idling about 100 ms past a
 * song's length. A home-screen widget is created before playback so its play button can be checked
 * once the player stops.
 */
package com.melvetia.music.player;

import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.melvetia.music.player.adapters.MusigObjectsAdapter;
import com.melvetia.music.player.start.Phone;
import com.melvetia.music.player.start.ShadowDeviceMediaPlayer;
import com.melvetia.music.player.widget.Widget4_1_Dark;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashSet;
import java.util.Set;

import static com.melvetia.music.player.PlayerScreenTest.EXAMPLES;
import static com.melvetia.music.player.PlayerScreenTest.startWithAllSongs;
import static com.melvetia.music.player.PlayerScreenTest.state;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Repeat and shuffle with the end of a track, the sort dialog, and the rating prompt.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceMediaPlayer.class)
public class PlaylistOrderTest {

    private Phone phone;
    private MainActivity activity;

    private void tap(int id) {
        activity.findViewById(id).performClick();
        phone.idle(0);
    }

    private int repeat() {
        // Read from preferences, so the checks test what was saved, not only the button's look.
        return SharedPrefUtils.getPreferenceInt(SharedPrefUtils.PLAYLIST_REPEAT, activity);
    }

    private ListView list() {
        return activity.findViewById(R.id.list);
    }

    @Test
    public void repeatAndShuffleDecideWhatFollowsTheEndOfATrack() {
        phone = new Phone(EXAMPLES, true);
        activity = startWithAllSongs(phone);
        ImageView repeatButton = activity.findViewById(R.id.repeat);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(activity));
        // Created before playback so the service's widget updates reach this widget.
        int widget = widgets.createWidget(Widget4_1_Dark.class, R.layout.widget_4_1_dark);
        // repeat all: the last track wraps to the first
        list().performItemClick(null, 3, 0);
        // Second Song is 6 s; 6100 ms passes its end, and with repeat all at start it wraps to row
        // 0.
        phone.idle(6100);
        assertEquals("Untitled.wav", state(phone).musicObject.displayName);
        // repeat one: the track plays again
        tap(R.id.repeat);
        assertEquals(SharedPrefUtils.REPEAT_ONE, repeat());
        assertEquals(R.drawable.repeat_one, shadowOf(repeatButton.getDrawable()).getCreatedFromResId());
        // 3100 ms passes the end of Untitled (3 s), and repeat one starts it again.
        phone.idle(3100);
        assertEquals("Untitled.wav", state(phone).musicObject.displayName);
        assertTrue(state(phone).isPlaying);
        // repeat off: the next track, and after the last one the player stops
        tap(R.id.repeat);
        assertEquals(SharedPrefUtils.REPEAT_OFF, repeat());
        // Repeat off is shown as the button dimmed to about a third.
        assertEquals(0.33f, repeatButton.getAlpha(), 0.01);
        // Untitled ends and the next row, Third Song, follows.
        phone.idle(3100);
        assertEquals("Third Song", state(phone).musicObject.title);
        list().performItemClick(null, 3, 0);
        phone.idle(6100);
        // The last row ends with repeat off: playback stops, the service leaves the foreground and
        // the widget shows play.
        assertFalse(state(phone).isPlaying);
        assertTrue(shadowOf(phone.service).isForegroundStopped());
        ImageView widgetPlay = widgets.getViewFor(widget).findViewById(R.id.play);
        assertEquals(R.drawable.play_orange, shadowOf(widgetPlay.getDrawable()).getCreatedFromResId());
        tap(R.id.repeat);
        // The third tap closes the cycle: all, one, off, all.
        assertEquals(SharedPrefUtils.REPEAT_ALL, repeat());
        // shuffle: next picks at random, not the next row
        tap(R.id.shuffle);
        assertEquals(SharedPrefUtils.SHUFFLE_ON, SharedPrefUtils.getPreferenceInt(SharedPrefUtils.PLAYLIST_SHUFFLE, activity));
        Set<String> jumps = new HashSet<>();
        String previous = null;
        // Played in row order, 4 songs give at most 5 distinct pairs (the first null pair and the
        // 4 that repeat in a cycle), so more than 5 proves the jumps leave the row order.
        for (int i = 0; i < 20; i++) {
            tap(R.id.next);
            String title = state(phone).musicObject.displayName;
            jumps.add(previous + ">" + title);
            previous = title;
        }
        assertTrue(jumps.size() > 5);
        tap(R.id.shuffle);
        assertEquals(SharedPrefUtils.SHUFFLE_OFF, SharedPrefUtils.getPreferenceInt(SharedPrefUtils.PLAYLIST_SHUFFLE, activity));
    }

    @Test
    public void sortDialogReordersTheKeysAndTheList() {
        phone = new Phone(EXAMPLES, true);
        activity = startWithAllSongs(phone);
        // folder first: a header over the first song of each folder
        MusigObjectsAdapter adapter = (MusigObjectsAdapter) list().getAdapter();
        assertEquals("Untitled.wav", adapter.getItem(0).displayName);
        // Headers on rows 0 and 2 mean the first two songs share one folder and the last two
        // another.
        assertEquals(View.VISIBLE, adapter.getView(0, null, list()).findViewById(R.id.folder).getVisibility());
        assertEquals(View.GONE, adapter.getView(1, null, list()).findViewById(R.id.folder).getVisibility());
        assertEquals(View.VISIBLE, adapter.getView(2, null, list()).findViewById(R.id.folder).getVisibility());
        // Starts Third Song, whose row the highlight must follow after sorting.
        list().performItemClick(null, 1, 0);
        phone.idle(0);
        // song up above artist, then up above folder: song, folder, artist, file name
        tap(R.id.sort);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView keys = dialog.findViewById(R.id.list);
        // The keys start as folder, artist, song, fileName; moving row 2 up gives folder, song,
        // artist, fileName, and then moving row 1 up gives song, folder, artist, fileName.
        keys.getAdapter().getView(2, null, keys).findViewById(R.id.up).performClick();
        keys.getAdapter().getView(1, null, keys).findViewById(R.id.up).performClick();
        dialog.findViewById(R.id.done).performClick();
        phone.idle(0);
        assertEquals("song;folder;artist;fileName",
                SharedPrefUtils.getPreferenceString(SharedPrefUtils.SORTING_CONSTANTS, activity));
        adapter = (MusigObjectsAdapter) list().getAdapter();
        assertEquals("First Song", adapter.getItem(0).title);
        assertEquals("Untitled", adapter.getItem(3).title);
        assertEquals(View.GONE, adapter.getView(0, null, list()).findViewById(R.id.folder).getVisibility());
        // the playing song's row is highlighted, and the player follows the new order
        assertEquals(2, adapter.getSelectedPosition());
        tap(R.id.next);
        assertEquals("Untitled", state(phone).musicObject.title);
        // sorted while paused, folder first again: play goes on with the same song at its new row
        tap(R.id.pause);
        tap(R.id.sort);
        dialog = ShadowDialog.getLatestDialog();
        keys = dialog.findViewById(R.id.list);
        // Moving row 1 up turns song, folder, artist, fileName into folder, song, artist,
        // fileName; Untitled then sits at row 1.
        keys.getAdapter().getView(1, null, keys).findViewById(R.id.up).performClick();
        dialog.findViewById(R.id.done).performClick();
        phone.idle(0);
        tap(R.id.play);
        assertEquals("Untitled", state(phone).musicObject.title);
        assertEquals(1, ((MusigObjectsAdapter) list().getAdapter()).getSelectedPosition());
    }

    private boolean promptShown() {
        // The prompt is drawn as row 0; prompt is null when row 0 is an ordinary song row.
        View row = list().getAdapter().getView(0, null, list());
        View prompt = row.findViewById(R.id.rate_text1);
        return prompt != null && ((View) prompt.getParent()).getVisibility() == View.VISIBLE;
    }

    @Test
    public void ratingPromptComesOnThe7th14thAnd28thStart() {
        phone = new Phone(EXAMPLES, true);
        activity = startWithAllSongs(phone);
        // Counts from 2 because startWithAllSongs was start 1, and the start number labels any
        // failed assertion.
        for (int start = 2; start <= 28; start++) {
            activity = phone.restart();
            assertEquals(start + "", start == 7 || start == 14 || start == 28, promptShown());
            if (start == 7) {
                // dismissed: gone until the next of those starts
                list().getAdapter().getView(0, null, list()).findViewById(R.id.rate_clear).performClick();
                assertFalse(promptShown());
            }
        }
        // any star: thanks, and never again; five stars open the store page
        View row = list().getAdapter().getView(0, null, list());
        row.findViewById(R.id.star_5).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.rate_text2).getVisibility());
        // The store page opens after a delay of under 1100 ms and is started from the application,
        // not from the activity.
        phone.idle(1100);
        assertEquals("market://details?id=com.example.music.player",
                shadowOf(phone.application).getNextStartedActivity().getDataString());
        activity = phone.restart();
        assertFalse(promptShown());
    }
}
