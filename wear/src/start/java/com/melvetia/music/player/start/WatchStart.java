package com.melvetia.music.player.start;

import android.os.Looper;
import android.view.View;

import com.google.android.gms.wearable.Wearable;
import com.melvetia.music.player.MainActivity;
import com.melvetia.music.player.WearListenerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The watch's start command (README): runs the watch's MainActivity under Robolectric, takes the
 * steps given, prints what the screen shows, the toasts and the messages sent to the phone, and
 * writes a screenshot. Properties: start.phone=connected|none (the phone node, default connected),
 * start.steps (ID taps the view with that id name, phone:JSON delivers a message from the phone,
 * phone:connected and phone:none connect or drop the phone node, wait:MS lets that much time pass),
 * start.png (default target/watch.png).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w240dp-h240dp-round-watch-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatchStart {

    private MainActivity activity;
    private int toasts = 0;
    private int sent = 0;

    @Test
    public void start() throws Exception {
        Wearable.nodes.clear();
        Wearable.sent.clear();
        step("phone:" + System.getProperty("start.phone", "connected"));
        activity = Robolectric.setupActivity(MainActivity.class);
        settle();
        report();
        // Whitespace inside a JSON object does not split the steps.
        for (String step : System.getProperty("start.steps", "").trim().split("\\s+(?![^{}]*})")) {
            if (!step.isEmpty()) {
                System.out.println("> " + step);
                step(step);
                settle();
                report();
            }
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("== screen ==\n" + Screen.describe(root));
        File png = new File(System.getProperty("start.png", "target/watch.png"));
        Screen.screenshot(root, png);
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    private void step(String step) throws InterruptedException {
        String arg = step.substring(step.indexOf(':') + 1);
        if (step.equals("phone:connected")) {
            Wearable.connect("phone");
        } else if (step.equals("phone:none")) {
            Wearable.nodes.clear();
        } else if (step.startsWith("phone:")) {
            Robolectric.buildService(WearListenerService.class).create().get().onMessageReceived(() -> arg);
        } else if (step.startsWith("wait:")) {
            // The screen times its retries by the wall clock, the looper by its own.
            Thread.sleep(Long.parseLong(arg));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(arg)));
        } else {
            int id = activity.getResources().getIdentifier(step, "id", activity.getPackageName());
            activity.findViewById(id).performClick();
        }
    }

    /** Runs the main looper until the threads that the app started have ended (the tests use it too). */
    public static void settle() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            while (thread.getName().startsWith("Thread-") && thread.isAlive()) {
                shadowOf(Looper.getMainLooper()).idle();
                thread.join(10);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Prints the toast and the messages to the phone since the last report. */
    private void report() {
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        for (; sent < Wearable.sent.size(); sent++) {
            System.out.println("sent to the phone: " + Wearable.sent.get(sent));
        }
    }
}
