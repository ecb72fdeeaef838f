package com.evnenia.superbean.utils;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * Fade animations for showing or hiding a view.
 */
public class AnimationUtils {

    public enum AnimationState {
        STATE_SHOW,
        STATE_HIDDEN
    }

    /**
     * Fades the view in (STATE_SHOW) or out (STATE_HIDDEN) over duration milliseconds. A shown
     * view is made VISIBLE first; a hidden one becomes GONE when the fade ends.
     */
    public static void showAndHiddenAnimation(final View view, AnimationState state, long duration) {
        float start;
        float end;
        if (state == AnimationState.STATE_SHOW) {
            start = 0f;
            end = 1f;
            // The view is made visible before the fade in; otherwise the alpha change would not be
            // seen.
            view.setVisibility(View.VISIBLE);
        } else {
            start = 1f;
            end = 0f;
        }
        AlphaAnimation animation = new AlphaAnimation(start, end);
        animation.setDuration(duration);
        if (state == AnimationState.STATE_HIDDEN) {
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // AlphaAnimation leaves the view's own alpha untouched. Without GONE, the view
                    // would reappear at full opacity when the fade ends.
                    view.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
        // Stops any fade still running so this one starts from its own start alpha.
        view.clearAnimation();
        view.startAnimation(animation);
    }
}
