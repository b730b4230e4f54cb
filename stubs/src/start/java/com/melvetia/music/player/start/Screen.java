package com.melvetia.music.player.start;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.Shadows;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * What the start commands show of a screen under Robolectric: its visible views as text, and a
 * PNG screenshot.
 */
public class Screen {

    /**
     * One line for each visible view that has an id or a text, as "id: text"; a check box adds
     * [x] or [ ], an image adds the name of its drawable and any alpha below 1.
     */
    public static String describe(View root) {
        StringBuilder sb = new StringBuilder();
        describe(root, sb);
        return sb.toString();
    }

    private static void describe(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = idName(view);
        String text = view instanceof TextView ? ((TextView) view).getText().toString() : "";
        if (view instanceof CompoundButton) {
            text = (((CompoundButton) view).isChecked() ? "[x] " : "[ ] ") + text;
        }
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            int res = Shadows.shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
            text = "image " + (res > 0 ? view.getResources().getResourceEntryName(res) : "?")
                    + (view.getAlpha() < 1 ? " alpha " + view.getAlpha() : "");
        }
        if (id != null || !text.isEmpty()) {
            sb.append(id == null ? "" : id).append(": ").append(text.replace('\n', ' ')).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }

    private static String idName(View view) {
        if (view.getId() == View.NO_ID) {
            return null;
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static void screenshot(View root, File png) throws IOException {
        screenshot(root, null, png);
    }

    /**
     * Draws the screen, and a dialog on top of it (centred, over a dimmed screen) when one is
     * given, into a PNG file.
     */
    public static void screenshot(View root, Dialog dialog, File png) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (dialog != null && dialog.isShowing()) {
            View top = dialog.getWindow().getDecorView();
            canvas.drawColor(Color.argb(128, 0, 0, 0));
            canvas.translate((root.getWidth() - top.getWidth()) / 2f, (root.getHeight() - top.getHeight()) / 2f);
            top.draw(canvas);
        }
        File dir = png.getAbsoluteFile().getParentFile();
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
