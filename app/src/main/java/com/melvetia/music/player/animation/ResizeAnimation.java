/*
 * Animates a view's width and height inside a RelativeLayout. On each frame it interpolates
 * linearly between the given start and end sizes, writes them into the layout params and requests
 * a layout pass.
 */
package com.melvetia.music.player.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

public class ResizeAnimation extends Animation {
    private View mView;
    private float startHeight;
    private float mToHeight;
    private float mFromHeight;

    private float mToWidth;
    private float mFromWidth;

    public ResizeAnimation(View v, float fromWidth, float toWidth, float fromHeight, float toHeight) {
        mView = v;
        mFromWidth = fromWidth;
        mToWidth = toWidth;
        mFromHeight = fromHeight;
        mToHeight = toHeight;
        startHeight = fromHeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) mView.getLayoutParams();
        // If both the start and end height are zero, the height is left alone, so one axis can
        // animate while the other keeps its layout value.
        if (mFromHeight != 0 || mToHeight != 0) {
            // Example: from 100 to 300 at interpolatedTime 0.5 gives 200; the cast to int
            // truncates.
            float height = (mToHeight - mFromHeight) * interpolatedTime + mFromHeight;
            p.height = (int) height;
        }
        if (mFromWidth != 0 || mToWidth != 0) {
            float width = (mToWidth - mFromWidth) * interpolatedTime + mFromWidth;
            p.width = (int) width;
        }
        mView.requestLayout();
    }
}
