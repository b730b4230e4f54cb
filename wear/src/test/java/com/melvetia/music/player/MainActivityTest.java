/*
 * Robolectric tests of the watch screen. Each test empties the shared Wearable node list and sent
 * log, then opens MainActivity with or without a phone node. It feeds phone state as JSON through
 * WearListenerService, taps buttons, and checks the text lines, the play button's drawable, the
 * latest toast and the messages sent. Starting and tapping wait for app threads with settle, while
 * a phone message only idles the main looper.
 */
package com.melvetia.music.player;

import static com.melvetia.music.player.start.WatchStart.settle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.wearable.Wearable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The watch screen: the phone's state shown and the buttons sent to the phone. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;

    @Before
    public void setUp() {
        // These lists are static and outlive a test, so without clearing them a node or a sent
        // message from an earlier test would carry over.
        Wearable.nodes.clear();
        Wearable.sent.clear();
    }

    /** Opens the watch screen and lets it look for the phone. */
    private void start(boolean phone) throws InterruptedException {
        if (phone) {
            // The node is added before the activity is created so that it exists when the screen
            // first looks for the phone.
            Wearable.connect("phone");
        }
        activity = Robolectric.setupActivity(MainActivity.class);
        settle();
    }

    /** Delivers a message from the phone to the watch's listener service. */
    private static void phone(String json) {
        Robolectric.buildService(WearListenerService.class).create().get().onMessageReceived(() -> json);
        // Idling runs the queued broadcast, so the screen is updated before the assertions read
        // it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tap(int id) throws InterruptedException {
        activity.findViewById(id).performClick();
        settle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int image() {
        // The resource the drawable was built from tells which icon the button shows, pause while
        // playing and play otherwise.
        return shadowOf(((ImageView) activity.findViewById(R.id.play)).getDrawable()).getCreatedFromResId();
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void showsTwoLinesAndPause() throws InterruptedException {
        start(true);
        phone("{\"KEY_LINE1\":\"Artist\",\"KEY_LINE2\":\"Title\",\"KEY_PLAYING\":true,\"KEY_LIST_EMPTY\":false}");
        assertEquals("Artist", text(R.id.text_line1));
        assertEquals("Title", text(R.id.text_line2));
        assertEquals(R.drawable.pause, image());
    }

    @Test
    public void showsOneLinePlayAndListEmpty() throws InterruptedException {
        start(true);
        phone("{\"KEY_LINE1\":\"Artist\",\"KEY_LINE2\":\"Title\",\"KEY_PLAYING\":true,\"KEY_LIST_EMPTY\":false}");
        phone("{\"KEY_LINE1\":\"song.mp3\",\"KEY_PLAYING\":false,\"KEY_LIST_EMPTY\":true}");
        assertEquals("song.mp3", text(R.id.text_line1));
        assertEquals("", text(R.id.text_line2));
        assertEquals(R.drawable.play, image());
        assertEquals(string(R.string.ListEmpty), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void buttonsSendTheirActions() throws InterruptedException {
        start(true);
        tap(R.id.previous);
        tap(R.id.next);
        tap(R.id.stop);
        tap(R.id.play);
        // Until now nothing was playing, so play sent ACTION_PLAY; once the phone reports
        // KEY_PLAYING true, the same button must send ACTION_PAUSE.
        phone("{\"KEY_LINE1\":\"Artist\",\"KEY_PLAYING\":true,\"KEY_LIST_EMPTY\":false}");
        tap(R.id.play);
        assertEquals(Arrays.asList("phone ACTION_PREVIOUS", "phone ACTION_NEXT", "phone ACTION_STOP",
                "phone ACTION_PLAY", "phone ACTION_PAUSE"), Wearable.sent);
    }

    @Test
    public void failedSendClearsTheScreen() throws InterruptedException {
        start(true);
        phone("{\"KEY_LINE1\":\"Artist\",\"KEY_LINE2\":\"Title\",\"KEY_PLAYING\":true,\"KEY_LIST_EMPTY\":false}");
        // Removing the node after the state arrived makes the next send fail, which must reset
        // both lines and the icon and toast ConnectionFailed.
        Wearable.nodes.clear();
        tap(R.id.next);
        assertEquals("", text(R.id.text_line1));
        assertEquals("", text(R.id.text_line2));
        assertEquals(R.drawable.play, image());
        assertEquals(string(R.string.ConnectionFailed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noPhoneSaysConnectionFailed() throws InterruptedException {
        start(false);
        assertEquals(string(R.string.ConnectionFailed), ShadowToast.getTextOfLatestToast());
        // With no phone, the tap passes as long as it throws nothing.
        tap(R.id.play);
    }
}
