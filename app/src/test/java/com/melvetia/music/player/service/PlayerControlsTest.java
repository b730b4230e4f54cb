/*
 * Writes two 60-second WAV songs into list 0, places both home-screen widgets and broadcasts a
 * sticky headset unplug. Each test then starts the app through Phone and drives the player service
 * from outside: the foreground notification's buttons and content intent, the widgets' buttons,
 * headset and audio-focus events, and direct binder calls. Notification and widget RemoteViews are
 * inflated into real views, so their buttons can be clicked and their texts and play icon read.
 * Each click sends its intent and phone.idle runs what that intent starts. Results are read from
 * the service's playing flag and player state.
 */
package com.melvetia.music.player.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.melvetia.music.player.MainActivity;
import com.melvetia.music.player.R;
import com.melvetia.music.player.SharedPrefUtils;
import com.melvetia.music.player.start.Phone;
import com.melvetia.music.player.start.ShadowDeviceMediaPlayer;
import com.melvetia.music.player.utils.UtilsTest;
import com.melvetia.music.player.widget.UpdateUtils;
import com.melvetia.music.player.widget.Widget4_1_Dark;
import com.melvetia.music.player.widget.Widget4_1_White;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/**
 * The notification, the home-screen widgets, the headset and audio focus drive the player.
 * Songs: "Ann - One" and "Bob - Two", 60 s each, in list 0; both widgets placed; headset out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceMediaPlayer.class)
public class PlayerControlsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private Phone phone;
    private ShadowAppWidgetManager widgets;
    private int dark, white;

    @Before
    public void setUp() throws Exception {
        // The unplug is sticky, so a receiver registered later gets it at once; play() must still
        // start playback despite it.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        String[] paths = {tmp.getRoot() + "/Ann - One.wav", tmp.getRoot() + "/Bob - Two.wav"};
        for (String path : paths) {
            // 60000 zero bytes of 8-bit mono at 1000 samples per second make 60 s per file.
            byte[] pcm = new byte[60000];
            AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), new AudioFormat(1000, 8, 1, false, false),
                    pcm.length), AudioFileFormat.Type.WAVE, new File(path));
        }
        phone = new Phone(tmp.getRoot(), true);
        UtilsTest.store(app, 0, paths);
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Both widgets are placed before the app starts; their ids are kept to fetch each widget's
        // current view.
        dark = widgets.createWidget(Widget4_1_Dark.class, R.layout.widget_4_1_dark);
        white = widgets.createWidget(Widget4_1_White.class, R.layout.widget_4_1_white);
    }

    /** Starts the app and taps its play button. */
    private void play() {
        MainActivity activity = phone.start();
        activity.findViewById(R.id.play).performClick();
        phone.idle(0);
        assertTrue(phone.service.playing);
    }

    private View notification() {
        // Inflating the last foreground notification's content view gives real buttons and texts;
        // it is inflated again after each action to see the newest notification.
        return shadowOf(phone.service).getLastForegroundNotification().contentView.apply(app, new FrameLayout(app));
    }

    /** Taps the button as the system sends its intent, and runs what it started. */
    private void click(View root, int id) {
        root.findViewById(id).performClick();
        phone.idle(0);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int icon(View root) {
        // The resource id the play button's drawable was made from tells play_orange from
        // pause_orange.
        return shadowOf(((ImageView) root.findViewById(R.id.play)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void notificationShowsTrackAndItsButtonsDriveThePlayer() throws Exception {
        play();
        // The artist and title parts of "Ann - One" fill the two lines.
        assertEquals("Ann", text(notification(), R.id.text1));
        assertEquals("One", text(notification(), R.id.text2));
        click(notification(), R.id.next);
        assertEquals("Bob", text(notification(), R.id.text1));
        click(notification(), R.id.previous);
        assertEquals("Ann", text(notification(), R.id.text1));
        click(notification(), R.id.play);
        assertFalse(phone.service.playing);
        click(notification(), R.id.play);
        assertTrue(phone.service.playing);
        // The notification's content intent must open MainActivity.
        shadowOf(phone.service).getLastForegroundNotification().contentIntent.send();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Close stops playback and takes the service out of the foreground.
        click(notification(), R.id.close);
        assertFalse(phone.service.playing);
        assertTrue(shadowOf(phone.service).isForegroundStopped());
    }

    @Test
    public void widgetsShowTheStateAndTheirButtonsDriveThePlayer() {
        phone.start();
        // A tap on the dark widget starts playback, and the white widget must show the same state,
        // with the pause icon while playing.
        click(widgets.getViewFor(dark), R.id.play);
        assertTrue(phone.service.playing);
        assertEquals("Ann", text(widgets.getViewFor(white), R.id.text1));
        assertEquals(R.drawable.pause_orange, icon(widgets.getViewFor(white)));
        click(widgets.getViewFor(white), R.id.next);
        assertEquals("Two", text(widgets.getViewFor(dark), R.id.text2));
        click(widgets.getViewFor(dark), R.id.play);
        assertFalse(phone.service.playing);
        assertEquals(R.drawable.play_orange, icon(widgets.getViewFor(dark)));
        assertEquals("Bob", text(widgets.getViewFor(white), R.id.text1));
    }

    @Test
    public void unplugPausesButTheStateAtRegistrationDoesNot() {
        // No service has been started before the app starts, even after the sticky unplug sent in
        // setUp.
        assertNull(shadowOf(app).peekNextStartedService());
        play();
        // A new unplug while playing pauses.
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        phone.idle(0);
        assertFalse(phone.service.playing);
    }

    @Test
    public void focusLossPausesUnlessAutoStopIsOff() {
        play();
        AudioManager.OnAudioFocusChangeListener focus =
                shadowOf(app.getSystemService(AudioManager.class)).getLastAudioFocusRequest().listener;
        // With IS_AUTO_STOP_OFF set, losing focus leaves playback running.
        SharedPrefUtils.savePreferenceBoolean("IS_AUTO_STOP_OFF", true, app);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertTrue(phone.service.playing);
        SharedPrefUtils.savePreferenceBoolean("IS_AUTO_STOP_OFF", false, app);
        // another app takes the focus; play asks for it again
        AudioManager audio = app.getSystemService(AudioManager.class);
        // A request from another listener becomes the last one, so the player's next request can
        // be told apart.
        audio.requestAudioFocus(change -> { }, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(phone.service.playing);
        click(notification(), R.id.play);
        // Playing again must request focus anew with the same listener.
        assertSame(focus, shadowOf(audio).getLastAudioFocusRequest().listener);
    }

    @Test
    public void stopBeforeTheTrackLoadsAndAPlayerThatCannotBeMadeCrashNothing() {
        phone.start();
        PlayerBinder binder = (PlayerBinder) phone.service.onBind(null);
        // stop right after play, before idling lets the track load, must leave no current track.
        binder.play();
        binder.stop();
        phone.idle(0);
        assertNull(binder.getState().musicObject);
        // Loading the raw piano_1_short resource now throws IOException; play must survive and
        // still report no track.
        ShadowMediaPlayer.addException(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/"
                + R.raw.piano_1_short), new IOException("no player"));
        binder.play();
        phone.idle(0);
        assertNull(binder.getState().musicObject);
    }

    @Test
    public void themeChoosesTheNotificationLayout() {
        play();
        // buildNotification(true) picks its layout from the THEME preference: dark without a saved
        // theme, white once THEME_WHITE is saved.
        assertEquals(R.layout.notification_small_dark, phone.service.buildNotification(true).contentView.getLayoutId());
        SharedPrefUtils.savePreferenceInt(SharedPrefUtils.THEME, SharedPrefUtils.THEME_WHITE, app);
        assertEquals(R.layout.notification_small_white, phone.service.buildNotification(true).contentView.getLayoutId());
    }

    @Test
    public void widgetWithoutTrackIsEmptyWithPlay() {
        play();
        RemoteViews widget = new RemoteViews(app.getPackageName(), R.layout.widget_4_1_white);
        // The widget is filled with the current song first, so the null call must clear texts set
        // before rather than leave empty defaults, and must show the play icon.
        UpdateUtils.updateRemoteViews(widget, app, phone.service.getPlayerState(true).musicObject, true);
        UpdateUtils.updateRemoteViews(widget, app, null, true);
        View view = widget.apply(app, new FrameLayout(app));
        assertEquals("", text(view, R.id.text1));
        assertEquals("", text(view, R.id.text2));
        assertEquals(R.drawable.play_orange, icon(view));
    }
}
