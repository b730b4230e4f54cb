/*
 * An ImageView that, from each of its three constructors, tints its image with the colour
 * ColorHelper returns for colorImages.
 */
package com.melvetia.music.player.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.melvetia.music.player.helpers.ColorHelper;

public class ColoredImageView extends ImageView {
    public ColoredImageView(Context context) {
        super(context);
        init(context);
    }

    public ColoredImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ColoredImageView(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
        init(context);
    }

    /**
     * Tints the image with colorImages.
     */
    private void init(Context context) {
        // The colour is read once, at construction, so this view does not follow a later change of
        // that colour on its own.
        setColorFilter(ColorHelper.getInstance(context).getColor("colorImages"));
    }
}
