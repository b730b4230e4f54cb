/*
 * Text view for secondary text. Its background is tinted with the "colorImages" scheme color and
 * its text uses "textSecondary". Each constructor calls init after the superclass constructor.
 */
package com.melvetia.music.player.customviews;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.melvetia.music.player.helpers.ColorHelper;

public class ColoredTextSecondaryView extends TextView {
    public ColoredTextSecondaryView(Context context) {
        super(context);
        init(context);
    }

    public ColoredTextSecondaryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ColoredTextSecondaryView(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
        init(context);
    }

    private void init(Context context) {
        int color = ColorHelper.getInstance(context).getColor("colorImages");
        Drawable background = getBackground();
        // Only a view with a background gets the multiply tint; the text color still applies.
        if (background != null) {
            background.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        }

        // This color key is the only difference from ColoredTextView.
        setTextColor(ColorHelper.getInstance(context).getColor("textSecondary"));
    }
}
