/*
 * Drives MainActivity through the Phone helper and checks both the views and the service's
 * PlayerState. Each test builds its own Phone on a music folder; the tests that expect the storage
 * permission to be asked for pass false. Playback time moves only when a test calls phone.idle, so
 * positions and track ends follow the milliseconds passed there. startWithAllSongs, state and
 * EXAMPLES are static so PlaylistOrderTest can reuse them. ShadowDeviceMediaPlayer is installed so
 * a reset turns looping off, as it does on a device.
 */
package com.melvetia.music.player;

import android.Manifest;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.melvetia.music.player.adapters.MusigObjectsAdapter;
import com.melvetia.music.player.fragments.MenuFragment;
import com.melvetia.music.player.helpers.ColorHelper;
import com.melvetia.music.player.service.PlayerBinder;
import com.melvetia.music.player.service.PlayerService;
import com.melvetia.music.player.service.PlayerState;
import com.melvetia.music.player.start.Phone;
import com.melvetia.music.player.start.ShadowDeviceMediaPlayer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Arrays;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The player screen: start, the transport buttons, a tap on a song, seeking, the minimised panel
 * and the buttons without the storage permission. Songs: examples/music, in list 0 through the
 * playlist screen's Add All (Untitled 3 s, Third Song 4 s, First Song 5 s, Second Song 6 s).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceMediaPlayer.class)
public class PlayerScreenTest {

    /**
     * Resolved against the working directory when the class loads, so the tests must run from a
     * directory that has ../examples/music beside it.
     */
    public static final File EXAMPLES = new File("../examples/music").getAbsoluteFile();

    /**
     * A new folder for each test, removed afterwards; the seek test writes its generated WAV here.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Phone phone;
    private MainActivity activity;

    /**
     * Starts the app on the folder and puts every song in list 0 from the playlist screen.
     */
    public static MainActivity startWithAllSongs(Phone phone) {
        MainActivity activity = phone.start();
        // Opens the playlist screen; the idle(0) after each step runs the work that step posted
        // before the next one starts.
        activity.findViewById(R.id.menu_list).performClick();
        phone.idle(0);
        ((Spinner) activity.findViewById(R.id.add)).setSelection(5);
        phone.idle(0);
        // Back leaves the playlist screen, so the caller gets the activity showing the player
        // again.
        activity.onBackPressed();
        phone.idle(0);
        return activity;
    }

    public static PlayerState state(Phone phone) {
        // Reads the state through the service's own binder, so assertions see what the service
        // holds, not what the screen last drew.
        return ((PlayerBinder) phone.service.onBind(null)).getState();
    }

    private void tap(int id) {
        // The idle(0) lets handlers posted by the click finish before the caller asserts.
        activity.findViewById(id).performClick();
        phone.idle(0);
    }

    private void touch(View view, int action, float x) {
        // Down time and event time are both now, so one event carries no duration; a hold is made
        // by idling between a down and a later up.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, view.getHeight() / 2f, 0));
    }

    private Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void startOpensPlayerOnListZeroWithThemeColours() {
        phone = new Phone(EXAMPLES, false);
        activity = phone.start();
        assertTrue(current() instanceof MenuFragment);
        // The app start must be the only action sent to the service on a first start.
        assertEquals(Arrays.asList(PlayerService.ACTION_START_APP), phone.startedActions);
        assertEquals(0, SharedPrefUtils.getPreferenceLong(SharedPrefUtils.CURRENT_LIST_ID, activity));
        // The first start counts as entry 1; the rating prompt in PlaylistOrderTest counts from
        // here.
        assertEquals(1, SharedPrefUtils.getPreferenceInt(SharedPrefUtils.CURRENT_NUMBER_OF_ENTER, activity));
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        ColorHelper colors = ColorHelper.getInstance(activity);
        // Checks only that text and background colours differ, so text stays readable whichever
        // theme is loaded.
        assertNotEquals(colors.getColor(ColorHelper.BG_COLOR_MAIN), colors.getColor(ColorHelper.TEXT_MAIN));
    }

    @Test
    public void transportButtonsDriveThePlayerAndTheScreenFollows() {
        phone = new Phone(EXAMPLES, true);
        activity = startWithAllSongs(phone);
        ListView list = activity.findViewById(R.id.list);
        assertEquals(4, list.getCount());
        tap(R.id.play);
        // The first row, Untitled (3 s), has played for 2 s, which is why the clock shows 0:02 of
        // 0:03.
        phone.idle(2000);
        // Makes the screen pull the service's state before its text views are read.
        activity.getState();
        assertTrue(state(phone).isPlaying);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pause).getVisibility());
        assertEquals("0:02", ((TextView) activity.findViewById(R.id.current_time)).getText().toString());
        assertEquals("0:03", ((TextView) activity.findViewById(R.id.duration)).getText().toString());
        tap(R.id.next);
        assertEquals("Third Song", state(phone).musicObject.title);
        // Next moves from row 0 to row 1, and the list's highlight must follow.
        assertEquals(1, ((MusigObjectsAdapter) list.getAdapter()).getSelectedPosition());
        tap(R.id.previous);
        assertEquals("Untitled.wav", state(phone).musicObject.displayName);
        tap(R.id.pause);
        assertEquals(false, state(phone).isPlaying);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.play).getVisibility());
        tap(R.id.stop);
        assertEquals(null, state(phone).musicObject);
        // a tap on a song plays it
        list.performItemClick(null, 3, 0);
        assertEquals("Second Song", state(phone).musicObject.title);
        assertTrue(state(phone).isPlaying);
    }

    @Test
    public void timeLineAndHeldButtonsSeek() throws Exception {
        // one song of 120 s
        File song = new File(tmp.getRoot(), "Long - Song.wav");
        // At 8000 one-byte mono samples a second, 960000 bytes give exactly 120 s.
        byte[] pcm = new byte[8000 * 120];
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), new AudioFormat(8000, 8, 1, false, false),
                pcm.length), AudioFileFormat.Type.WAVE, song);
        phone = new Phone(tmp.getRoot(), true);
        activity = startWithAllSongs(phone);
        tap(R.id.play);
        // Play loads the song and pause stops the clock, so later idle time doesn't move the
        // position.
        tap(R.id.pause);
        View timeLine = activity.findViewById(R.id.time_line);
        activity.getState();
        touch(timeLine, MotionEvent.ACTION_DOWN, 0);
        // Down at the left edge and up at half the width seeks to half of 120 s, 60000 ms.
        touch(timeLine, MotionEvent.ACTION_UP, timeLine.getWidth() / 2f);
        phone.idle(0);
        assertEquals(60000, state(phone).currentPosition, 100);
        // held for 1960 ms: steps at 1000, 1245, 1485, 1720 ms of 5 s, then 1950 ms of 10 s
        View next = activity.findViewById(R.id.next);
        touch(next, MotionEvent.ACTION_DOWN, 1);
        // Four steps of 5 s and one of 10 s add 30 s: 60 s + 30 s = 90 s.
        phone.idle(1960);
        touch(next, MotionEvent.ACTION_UP, 1);
        phone.idle(0);
        assertEquals(90000, state(phone).currentPosition, 100);
        assertEquals("Song", state(phone).musicObject.title);
        View previous = activity.findViewById(R.id.previous);
        touch(previous, MotionEvent.ACTION_DOWN, 1);
        // A hold of 1000 ms reaches only the first step, so 90 s - 5 s = 85 s.
        phone.idle(1000);
        touch(previous, MotionEvent.ACTION_UP, 1);
        phone.idle(0);
        assertEquals(85000, state(phone).currentPosition, 100);
        // a hold that a parent cancels stops seeking: one step at 1000 ms
        touch(next, MotionEvent.ACTION_DOWN, 1);
        phone.idle(1100);
        touch(next, MotionEvent.ACTION_CANCEL, 1);
        // The extra 1000 ms after the cancel shows that no further step comes: 85 s + 5 s stays at
        // 90 s.
        phone.idle(1000);
        assertEquals(90000, state(phone).currentPosition, 100);
    }

    @Test
    public void panelMinimisesAndComesBackAcrossRestarts() {
        phone = new Phone(EXAMPLES, true);
        activity = phone.start();
        // Minimising shows the bottom bar, and restart checks that this choice is kept.
        tap(R.id.down);
        assertEquals(View.VISIBLE, activity.ltBottomPlayer.getVisibility());
        activity = phone.restart();
        assertEquals(View.VISIBLE, activity.ltBottomPlayer.getVisibility());
        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) activity.findViewById(R.id.main_lt).getLayoutParams();
        // The main layout is pushed down by exactly the panel height, hiding the panel below the
        // screen.
        assertEquals(-activity.getResources().getDimensionPixelSize(R.dimen.player_panel_height), params.bottomMargin);
        tap(R.id.lt_bottom_player);
        assertEquals(View.GONE, activity.ltBottomPlayer.getVisibility());
        assertEquals(SharedPrefUtils.PLAY_PANEL_STATE_MAXIMIZE,
                SharedPrefUtils.getPreferenceInt(SharedPrefUtils.PLAY_PANEL_STATE, activity));
        // from another screen the bar opens the player with its panel
        tap(R.id.down);
        // Minimise, then go to the playlist screen, so the bar is tapped from a screen other than
        // the player.
        tap(R.id.menu_list);
        tap(R.id.lt_bottom_player);
        assertTrue(current() instanceof MenuFragment);
        assertEquals(View.GONE, activity.ltBottomPlayer.getVisibility());
        assertEquals(SharedPrefUtils.PLAY_PANEL_STATE_MAXIMIZE,
                SharedPrefUtils.getPreferenceInt(SharedPrefUtils.PLAY_PANEL_STATE, activity));
    }

    @Test
    public void menuOpensEachScreenOnceAndARestoredScreenKeepsTheList() {
        phone = new Phone(EXAMPLES, true);
        activity = startWithAllSongs(phone);
        tap(R.id.menu_list);
        // The second tap on the same item must not stack another copy, so one back returns to the
        // player.
        tap(R.id.menu_list);
        activity.onBackPressed();
        phone.idle(0);
        assertTrue(current() instanceof MenuFragment);
        tap(R.id.menu_equalizer);
        tap(R.id.menu_equalizer);
        activity.onBackPressed();
        phone.idle(0);
        assertTrue(current() instanceof MenuFragment);
        // the process ends in the background, and the screen is restored in a new one
        Bundle saved = new Bundle();
        // Saves the state, then tears the activity down as the system would before ending the
        // process.
        phone.controller.pause().saveInstanceState(saved).stop().destroy();
        phone.newProcess();
        // Rebuilt only from the saved bundle in the new process; the list must still show all 4
        // songs.
        activity = Robolectric.buildActivity(MainActivity.class).setup(saved).get();
        phone.idle(0);
        assertEquals(4, ((ListView) activity.findViewById(R.id.list)).getCount());
        assertFalse(state(phone).listEmpty);
    }

    @Test
    public void withoutStoragePermissionPlayOpensSettingsOrAsks() {
        phone = new Phone(EXAMPLES, false);
        activity = phone.start();
        tap(R.id.play);
        // With the permission missing and no rationale to show, play sends the user to the app's
        // settings page.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        // refused once, not for good: the permission is asked again
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(
                Manifest.permission.READ_EXTERNAL_STORAGE, true);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        tap(R.id.next);
        assertNotEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        // A new request object proves the permission was asked again, not the old request left in
        // place.
        assertNotSame(asked, shadowOf(activity).getLastRequestedPermission());
        assertEquals(false, state(phone).isPlaying);
        // the other buttons still work
        tap(R.id.repeat);
        // One tap moves repeat from its start value to REPEAT_ONE even without the permission.
        assertEquals(SharedPrefUtils.REPEAT_ONE, SharedPrefUtils.getPreferenceInt(SharedPrefUtils.PLAYLIST_REPEAT, activity));
    }
}
