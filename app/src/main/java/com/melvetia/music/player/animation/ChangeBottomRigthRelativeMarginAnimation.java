/*
 * Animates a view's bottom and right margins inside a RelativeLayout. On each frame it
 * interpolates linearly between the start and end value of each margin, writes the result into the
 * layout params and requests a new layout so the change shows.
 */
package com.melvetia.music.player.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

public class ChangeBottomRigthRelativeMarginAnimation extends Animation {
    private View mView;
    private float startHeight;
    private float startWidth;

    private float mToHeight;
    private float mFromHeight;

    private float mToWidth;
    private float mFromWidth;

    public ChangeBottomRigthRelativeMarginAnimation(View v, float fromWidth, float toWidth, float fromHeight, float toHeight) {
        mView = v;
        mFromWidth = fromWidth;
        mToWidth = toWidth;
        mFromHeight = fromHeight;
        mToHeight = toHeight;
        startHeight = fromHeight;
        startWidth = fromWidth;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // The view must already have RelativeLayout.LayoutParams, or the cast throws a
        // ClassCastException.
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) mView.getLayoutParams();
        // An axis whose start and end are both zero is skipped, so that margin keeps whatever
        // value it already has.
        if (mFromHeight != 0 || mToHeight != 0) {
            // Example: from 10 to 50 at interpolatedTime 0.25 gives 40 * 0.25 + 10 = 20; the int
            // cast truncates any fraction.
            float height = (mToHeight - mFromHeight) * interpolatedTime + mFromHeight;
            p.bottomMargin = (int) height;
        }
        if (mFromWidth != 0 || mToWidth != 0) {
            float width = (mToWidth - mFromWidth) * interpolatedTime + mFromWidth;
            p.rightMargin = (int) width;
        }
        mView.requestLayout();
    }
}
