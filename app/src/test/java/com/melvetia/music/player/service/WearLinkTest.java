/*
 * Checks the link between the phone and a watch through the Wearable class's static node set and
 * its list of sent messages, each recorded as the node name, a space and a JSON payload. State
 * sent by the player service, or by MobileForWearService.sendStateToWear, must reach the connected
 * watch node. A message from the watch must start PlayerService with the message's action.
 */
package com.melvetia.music.player.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.wearable.Wearable;
import com.melvetia.music.player.content.MusicObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** The phone's link to the watch: its state sent to the watch node, the watch's commands to the player. */
@RunWith(RobolectricTestRunner.class)
public class WearLinkTest {

    @Before
    public void setUp() {
        // Nodes and sent messages are static and last between tests, so each test clears them and
        // connects a single node, "watch".
        Wearable.nodes.clear();
        Wearable.sent.clear();
        Wearable.connect("watch");
    }

    /** Runs the main looper until the watch node has had n messages. */
    private static void awaitSent(int n) throws InterruptedException {
        // At most 500 rounds of idling the main looper and sleeping 10 ms, about 5 s in all, then
        // the count must be exactly n.
        for (int i = 0; i < 500 && Wearable.sent.size() < n; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(n, Wearable.sent.size());
    }

    private static MusicObject song(String displayName, String artist, String title) {
        MusicObject musicObject = new MusicObject();
        musicObject.displayName = displayName;
        musicObject.artistName = artist;
        musicObject.title = title;
        return musicObject;
    }

    @Test
    public void stateChangeReachesTheWatch() throws InterruptedException {
        PlayerService service = Robolectric.buildService(PlayerService.class).create().get();
        // A pause on a new service with no songs sends playing false and list empty, with no name
        // lines.
        service.onStartCommand(new Intent(PlayerService.ACTION_PAUSE), 0, 1);
        awaitSent(1);
        assertEquals(Collections.singletonList("watch {\"KEY_PLAYING\":false,\"KEY_LIST_EMPTY\":true}"), Wearable.sent);
    }

    @Test
    public void stateHasOneOrTwoNameLines() throws InterruptedException {
        MobileForWearService.sendStateToWear(RuntimeEnvironment.getApplication(), song("a.mp3", "Artist", "Title"), true, false);
        awaitSent(1);
        MobileForWearService.sendStateToWear(RuntimeEnvironment.getApplication(), song("b.mp3", "<unknown>", "Title"), false, false);
        awaitSent(2);
        assertEquals("watch {\"KEY_LINE1\":\"Artist\",\"KEY_LINE2\":\"Title\",\"KEY_PLAYING\":true,\"KEY_LIST_EMPTY\":false}", Wearable.sent.get(0));
        assertEquals("watch {\"KEY_LINE1\":\"b.mp3\",\"KEY_PLAYING\":false,\"KEY_LIST_EMPTY\":false}", Wearable.sent.get(1));
    }

    @Test
    public void watchCommandStartsThePlayer() {
        MobileForWearService service = Robolectric.buildService(MobileForWearService.class).create().get();
        // The message passed in yields ACTION_NEXT, and the service must start PlayerService with
        // that action.
        service.onMessageReceived(() -> PlayerService.ACTION_NEXT);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(PlayerService.class.getName(), intent.getComponent().getClassName());
        assertEquals(PlayerService.ACTION_NEXT, intent.getAction());
    }
}
