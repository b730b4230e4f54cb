package com.melvetia.music.player.animation;

import android.view.animation.Animation;

/**
 * An Animation.AnimationListener whose methods do nothing, so callers override only the ones they
 * need.
 */
public class AnimationListener implements Animation.AnimationListener {
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
