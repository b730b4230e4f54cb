/*
 * Drives a scripted session. System properties set up the watch, the music folder and the
 * permission, Phone builds the device, and two widgets are placed before MainActivity starts. Each
 * step runs between two frames, then the clock is idled and new toasts and activities are printed.
 * After the last step it waits out the player poll and the watch threads, then prints the watch
 * messages, screen, open dialog, notification and both widgets, and writes the screenshot. find,
 * click and pick locate views by resource id name, searching a showing dialog first.
 */
package com.melvetia.music.player.start;

import android.app.Dialog;
import android.app.Notification;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;

import com.melvetia.music.player.MainActivity;
import com.melvetia.music.player.R;
import com.melvetia.music.player.service.MobileForWearService;
import com.melvetia.music.player.widget.Widget4_1_Dark;
import com.melvetia.music.player.widget.Widget4_1_White;

import com.google.android.gms.wearable.Wearable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's start command (README): runs MainActivity under Robolectric on a folder of audio
 * files, takes the steps given, prints what the screen shows and writes a screenshot.
 * Properties: start.music (the folder), start.permission=denied (withholds the storage
 * permission), start.steps (see README), start.png (default target/phone.png).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowDeviceEqualizer.class, ShadowDeviceBassBoost.class, ShadowDeviceMediaPlayer.class},
        qualifiers = "w360dp-h640dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneStart {

    private Phone phone;
    private MainActivity activity;
    private int widgetDark, widgetWhite;
    private int toasts = 0;

    @Test
    public void start() throws Exception {
        // Wearable's nodes and sent messages are static lists, so they are cleared first.
        // start.watch=connected adds a node named watch.
        Wearable.nodes.clear();
        Wearable.sent.clear();
        if ("connected".equals(System.getProperty("start.watch"))) {
            Wearable.connect("watch");
        }
        String music = System.getProperty("start.music");
        // Without start.music, Phone gets a null folder.
        phone = new Phone(music == null ? null : new File(music),
                !"denied".equals(System.getProperty("start.permission")));
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(phone.application));
        widgetDark = widgets.createWidget(Widget4_1_Dark.class, R.layout.widget_4_1_dark);
        widgetWhite = widgets.createWidget(Widget4_1_White.class, R.layout.widget_4_1_white);
        activity = phone.start();
        report();
        // Steps are split on whitespace. An empty property gives one empty string, which the check
        // below skips.
        for (String step : System.getProperty("start.steps", "").trim().split("\\s+")) {
            if (!step.isEmpty()) {
                System.out.println("> " + step);
                // A frame is drawn before the step so views that place parts while drawing are
                // ready for touches, and again after it so the change is drawn.
                frame();
                step(step);
                frame();
                phone.idle(0);
                report();
            }
        }
        // The activity polls the player every 250 ms of real time while it plays.
        Thread.sleep(300);
        // Runs what fell due on the main looper during the sleep.
        phone.idle(0);

        // The player's state goes to the watch from threads of its own.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Unnamed Java threads get names starting with "Thread-". Each one is joined in 10 ms
            // slices, idling the main looper in between, so work it posts to the main thread can
            // run and it can finish.
            while (thread.getName().startsWith("Thread-") && thread.isAlive()) {
                phone.idle(0);
                thread.join(10);
            }
        }
        System.out.println("== sent to the watch ==");
        for (String message : Wearable.sent) {
            System.out.println(message);
        }
        System.out.println("== screen ==\n" + Screen.describe(activity.getWindow().getDecorView()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog ==\n" + Screen.describe(dialog.getWindow().getDecorView()));
        }
        Notification notification = shadowOf(phone.service).getLastForegroundNotification();
        // A foreground notification counts only while foreground has not been stopped since it was
        // set.
        boolean shown = notification != null && !shadowOf(phone.service).isForegroundStopped();
        System.out.println("== notification ==\n" + (shown ? Screen.describe(notificationView()) : "none\n"));
        System.out.println("== widget dark ==\n" + Screen.describe(widgets.getViewFor(widgetDark)));
        System.out.println("== widget white ==\n" + Screen.describe(widgets.getViewFor(widgetWhite)));
        File png = new File(System.getProperty("start.png", "target/phone.png"));
        Screen.screenshot(activity.getWindow().getDecorView(), dialog, png);
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    /**
     * Draws the screen as the device does after a change (views such as the equalizer's place
     * their knobs while drawing).
     */
    private void frame() {
        View root = activity.getWindow().getDecorView();
        // createBitmap rejects a zero size, so a view not yet laid out still gets a 1 by 1 bitmap.
        root.draw(new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888)));
    }

    private View notificationView() {
        Notification notification = shadowOf(phone.service).getLastForegroundNotification();
        // Each call inflates the content view again into a fresh parent, so clicks act on views
        // built from the latest notification.
        return notification.contentView.apply(phone.application, new FrameLayout(phone.application));
    }

    private void step(String step) {
        String[] parts = step.split(":");
        // Exact words are checked first, then prefixes before a colon. A step containing "=" sets
        // text even if it also has a colon, and two parts mean pick; anything else clicks the
        // named view. So "list:3" picks item 3 and "name=Mix" types Mix into the name view.
        if (step.equals("back")) {
            activity.onBackPressed();
        } else if (step.equals("restart")) {
            activity = phone.restart();
        } else if (step.equals("unplug")) {
            phone.application.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        } else if (step.equals("focusloss")) {
            AudioManager audioManager = phone.application.getSystemService(AudioManager.class);
            // This needs a focus request the app made earlier; without one there is no last
            // request to take the listener from.
            shadowOf(audioManager).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        } else if (parts[0].equals("watch")) {
            // Each watch step uses a new service instance, and the message lambda returns the text
            // after the colon.
            Robolectric.buildService(MobileForWearService.class).create().get().onMessageReceived(() -> parts[1]);
        } else if (parts[0].equals("wait")) {
            phone.idle(Long.parseLong(parts[1]));
        } else if (parts[0].equals("hold")) {
            View view = find(parts[1]);
            touch(view, MotionEvent.ACTION_DOWN, 0.5f, 0.5f);
            // The clock advances between down and up, so a long press can fire.
            phone.idle(Long.parseLong(parts[2]));
            touch(view, MotionEvent.ACTION_UP, 0.5f, 0.5f);
        } else if (parts[0].equals("touch")) {
            View view = find(parts[1]);
            float x = Float.parseFloat(parts[2]), y = Float.parseFloat(parts[3]);
            touch(view, MotionEvent.ACTION_DOWN, x, y);
            touch(view, MotionEvent.ACTION_MOVE, x, y);
            touch(view, MotionEvent.ACTION_UP, x, y);
        } else if (parts[0].equals("notification")) {
            click(notificationView(), parts[1]);
        } else if (parts[0].equals("widget")) {
            // Any name other than dark selects the white widget.
            int widget = parts[1].equals("dark") ? widgetDark : widgetWhite;
            click(shadowOf(AppWidgetManager.getInstance(phone.application)).getViewFor(widget), parts[2]);
        } else if (step.contains("=")) {
            ((EditText) find(step.substring(0, step.indexOf('=')))).setText(step.substring(step.indexOf('=') + 1));
        } else if (parts.length == 2) {
            pick((AdapterView<?>) find(parts[0]), Integer.parseInt(parts[1]));
        } else {
            find(step).performClick();
        }
        phone.idle(0);
    }

    /**
     * Picks item n: a spinner selects it; a list taps its row, or the row's check box where it has one.
     */
    private void pick(AdapterView<?> list, int n) {
        if (list instanceof Spinner) {
            list.setSelection(n);
            return;
        }
        // setSelection brings row n on screen, and the idle lets the list lay it out. Its child
        // index is n minus the first visible position, so n 12 with row 10 first is child 2.
        list.setSelection(n);
        phone.idle(0);
        View row = list.getChildAt(n - list.getFirstVisiblePosition());
        View box = row == null ? null : findCheckBox(row);
        if (box != null) {
            box.performClick();
        } else {
            // Rows without a check box get an item click; a row that is still not laid out is
            // passed as null.
            list.performItemClick(row, n, list.getItemIdAtPosition(n));
        }
    }

    private static View findCheckBox(View view) {
        // CompoundButton covers check boxes, switches and radio buttons. The search is depth
        // first, so the first one in the row wins.
        if (view instanceof CompoundButton) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View box = findCheckBox(((ViewGroup) view).getChildAt(i));
                if (box != null) {
                    return box;
                }
            }
        }
        return null;
    }

    private void click(View root, String idName) {
        List<View> found = new ArrayList<>();
        findVisible(root, id(idName), found);
        // Takes the first visible match; with none, get(0) throws.
        found.get(0).performClick();
    }

    private static void touch(View view, int action, float fx, float fy) {
        long now = SystemClock.uptimeMillis();
        // fx and fy are fractions of the view's size, so 0.5 and 0.5 is the centre. Down time and
        // event time are the same moment.
        MotionEvent event = MotionEvent.obtain(now, now, action, view.getWidth() * fx, view.getHeight() * fy, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * The visible view with that id name in the dialog on top, else in the activity; "ID#N" takes
     * the N-th of them (from 0), as in the rows of a list.
     */
    private View find(String name) {
        // "row#2" gives id name row and n 2, the third visible match; without "#", n is 0.
        String idName = name.contains("#") ? name.substring(0, name.indexOf('#')) : name;
        int n = name.contains("#") ? Integer.parseInt(name.substring(name.indexOf('#') + 1)) : 0;
        List<View> found = new ArrayList<>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            findVisible(dialog.getWindow().getDecorView(), id(idName), found);
        }
        // The activity is searched only when a showing dialog holds no match, so a dialog hides
        // same-named views behind it.
        if (found.isEmpty()) {
            findVisible(activity.getWindow().getDecorView(), id(idName), found);
        }
        if (found.size() <= n) {
            throw new IllegalArgumentException("no visible view " + name);
        }
        return found.get(n);
    }

    private int id(String idName) {
        // An unknown name gives 0, which no view carrying View.NO_ID (-1) matches, so find then
        // throws.
        return phone.application.getResources().getIdentifier(idName, "id", phone.application.getPackageName());
    }

    private static void findVisible(View view, int id, List<View> found) {
        // A view that is not VISIBLE hides its whole subtree. Matches are collected in pre-order,
        // which fixes the #N numbering.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.getId() == id) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                findVisible(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    /**
     * Prints the toasts and the activities started since the last report.
     */
    private void report() {
        // The count is compared with the one at the last report; when several toasts came since,
        // only the latest text is printed.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        Intent started;
        // Each started activity is taken off the queue, so it is printed once.
        while ((started = shadowOf(phone.application).getNextStartedActivity()) != null) {
            System.out.println("started activity: " + started.getAction() + " " + started.getData());
        }
    }
}
