/*
 * Builds fade and margin animations through one shared setUp step that applies the start offset,
 * duration and listener, so each factory returns an animation that is ready to start.
 */
package com.melvetia.music.player.animation;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * Builds the animations of the player screen. The listener may be null.
 */
public class AnimationUtils {

    public static AlphaAnimation getAlphaAnimation(float from, float to, long startOffset, long duration,
                                                   Animation.AnimationListener listener) {
        // from 0 to 1 fades the view in, and from 1 to 0 fades it out.
        AlphaAnimation animation = new AlphaAnimation(from, to);
        setUp(animation, startOffset, duration, listener);
        return animation;
    }

    /**
     * Moves the right and bottom margins of a view inside a RelativeLayout.
     */
    public static ChangeBottomRigthRelativeMarginAnimation getChangeBotRigMarginAnimation(View view,
            float fromWidth, float toWidth, float fromHeight, float toHeight, long startOffset,
            long duration, Animation.AnimationListener listener) {
        ChangeBottomRigthRelativeMarginAnimation animation = new ChangeBottomRigthRelativeMarginAnimation(
                view, fromWidth, toWidth, fromHeight, toHeight);
        setUp(animation, startOffset, duration, listener);
        return animation;
    }

    private static void setUp(Animation animation, long startOffset, long duration,
                              Animation.AnimationListener listener) {
        // The offset delays the start, so an offset of 100 with a duration of 200 ends the
        // animation 300 ms after it is started.
        animation.setStartOffset(startOffset);
        animation.setDuration(duration);
        animation.setAnimationListener(listener);
    }
}
