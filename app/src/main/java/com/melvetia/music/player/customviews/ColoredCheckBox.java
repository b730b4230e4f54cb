/*
 * Check box whose box tint and highlight come from the "colorImages" scheme color and whose text
 * uses "textMain". Every constructor runs the same init after the superclass constructor.
 */
package com.melvetia.music.player.customviews;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;

import com.melvetia.music.player.helpers.ColorHelper;

public class ColoredCheckBox extends AppCompatCheckBox {

    public ColoredCheckBox(Context context) {
        super(context);
        init(context);
    }

    public ColoredCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ColoredCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        int color = ColorHelper.getInstance(context).getColor("colorImages");
        // From API 21 the platform tint method is used; older versions use the AppCompat support
        // tint.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setButtonTintList(ColorStateList.valueOf(color));
        } else {
            setSupportButtonTintList(ColorStateList.valueOf(color));
        }
        // The highlight color, used behind selected text, takes the same scheme color as the box.
        setHighlightColor(color);
        setTextColor(ColorHelper.getInstance(context).getColor("textMain"));
    }
}
