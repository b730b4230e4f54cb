/*
 * Resolves theme colors stored in preferences and paints them onto a view tree. getColor checks an
 * in-memory cache first, then the preference value, defaulting to black, and caches whatever it
 * returns. updateViewColors recurses through every descendant and colors each view whose tag
 * matches a key. Cached values hide later preference changes until clear() lets getInstance build
 * a fresh helper.
 */
package com.melvetia.music.player.helpers;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvetia.music.player.SharedPrefUtils;

import java.util.ArrayList;
import java.util.List;

public class ColorHelper {
    private static ColorHelper instance = null;
    private Context mContext;

    public static final String BG_COLOR_MAIN = "bgColorMain"; //main background color
    public static final String BG_COLOR_DIALOG = "bgColorDialog"; //dialogs background color
    public static final String TEXT_MAIN = "textMain"; //main text color
    public static final String TEXT_SECONDARY = "textSecondary"; //secondary text color
    public static final String COLOR_IMAGES = "colorImages"; //color for images

    /**
     * Holds one entry per key looked up so far, including keys that fell back to black.
     */
    private List<ColorHolder> colorHolders = new ArrayList<>();

    private ColorHelper(Context context) {
        mContext = context;
    }

    public static ColorHelper getInstance(Context context) {
        if(instance == null) {
            instance = new ColorHelper(context);
        }
        return instance;
    }

    public void clear() {
        instance = null;
    }

    public int getColor(String type) {
        for(ColorHolder colorHolder : colorHolders) {
            if(colorHolder.type.equals(type)) {
                return colorHolder.color;
            }
        }

        Integer colorValue = SharedPrefUtils.getPreferenceInt(type, mContext);
        int color = Color.BLACK;
        // A missing preference yields black: getColor("colorImages") with nothing stored returns
        // Color.BLACK and caches it.
        if(colorValue != null) {
            color = colorValue.intValue();
        }

        ColorHolder colorHolder = new ColorHolder();
        colorHolder.color = color;
        colorHolder.type = type;
        colorHolders.add(colorHolder);

        return color;
    }

    public void updateViewColors(View view) {
        // A tag must equal a key constant exactly. Only the two background keys and the two text
        // keys are applied here, so colorImages or any other tag is left alone. Views tagged with
        // a text key must be TextViews, or the cast throws.
        if(view.getTag() != null) {
            if (view.getTag().equals(BG_COLOR_MAIN)) {
                view.setBackgroundColor(getColor(BG_COLOR_MAIN));
            } else if (view.getTag().equals(BG_COLOR_DIALOG)) {
                view.setBackgroundColor(getColor(BG_COLOR_DIALOG));
            } else if (view.getTag().equals(TEXT_MAIN)) {
                ((TextView) view).setTextColor(getColor(TEXT_MAIN));
            } else if (view.getTag().equals(TEXT_SECONDARY)) {
                ((TextView) view).setTextColor(getColor(TEXT_SECONDARY));
            }
        }

        if(view instanceof ViewGroup) {
            int count = ((ViewGroup)view).getChildCount();
            for(int i=0; i<count; i++) {
                View child = ((ViewGroup)view).getChildAt(i);
                updateViewColors(child);
            }
        }
    }

    class ColorHolder {
        public String type;
        public int color;
    }
}
