/*
 * Image view that tints its image with the "colorImages" color from ColorHelper and shows a ripple
 * in that same color when touched; all three constructors funnel into the last one, so views built
 * in code or inflated from XML get the same styling.
 */
package com.melvetia.music.player.customviews;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.RippleDrawable;
import android.util.AttributeSet;

import android.support.v7.widget.AppCompatImageView;

import com.melvetia.music.player.helpers.ColorHelper;

public class ColoredRippleImageView extends AppCompatImageView {

    public ColoredRippleImageView(Context context) {
        this(context, null);
    }

    public ColoredRippleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColoredRippleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        int color = ColorHelper.getInstance(context).getColor("colorImages");
        setColorFilter(color);
        // With neither content nor mask, the ripple is not clipped to this view and draws onto the
        // nearest parent background.
        setBackground(new RippleDrawable(ColorStateList.valueOf(color),
                null, null));

    }
}
