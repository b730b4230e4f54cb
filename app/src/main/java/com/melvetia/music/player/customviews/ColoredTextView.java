/*
 * Text view whose background is tinted with the "colorImages" scheme color and whose text uses
 * "textMain". Each constructor calls init after the superclass constructor.
 */
package com.melvetia.music.player.customviews;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.melvetia.music.player.helpers.ColorHelper;

public class ColoredTextView extends TextView {
    public ColoredTextView(Context context) {
        super(context);
        init(context);
    }

    public ColoredTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ColoredTextView(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
        init(context);
    }

    private void init(Context context) {
        int color = ColorHelper.getInstance(context).getColor("colorImages");
        Drawable background = getBackground();
        // A background is tinted only if the view has one, using multiply so transparent areas
        // stay clear.
        if (background != null) {
            background.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        }

        // Text takes the main text color from the scheme.
        setTextColor(ColorHelper.getInstance(context).getColor("textMain"));
    }
}
