/*
 * Text-based button tinted from the app's color scheme. Its background is multiplied by the
 * "colorImages" color and its text uses "bgColorMain".
 */
package com.melvetia.music.player.customviews;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.melvetia.music.player.helpers.ColorHelper;

public class ColoredBtnView extends TextView {
    public ColoredBtnView(Context context) {
        this(context, null);
    }

    public ColoredBtnView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The shorter constructors chain to this one, so the tinting runs however the view is created.
     */
    public ColoredBtnView(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
        int bgColor = ColorHelper.getInstance(context).getColor("colorImages");
        Drawable background = getBackground();
        // A view with no background skips the tint and only gets the text color.
        if (background != null) {
            background.setColorFilter(bgColor, PorterDuff.Mode.MULTIPLY);
        }

        setTextColor(ColorHelper.getInstance(context).getColor("bgColorMain"));
    }
}
