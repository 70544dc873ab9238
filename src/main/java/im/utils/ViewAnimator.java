package im.utils;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

/**
 * A view animation loaded from an animation resource, set up in a chain and started on a view.
 */
public class ViewAnimator {

    private final Animation animation;

    public ViewAnimator(Context context, int animResId) {
        animation = AnimationUtils.loadAnimation(context, animResId);
    }

    public ViewAnimator setInterpolator(Interpolator interpolator) {
        animation.setInterpolator(interpolator);
        return this;
    }

    /** With fillAfter the view stays where the animation ends. */
    public ViewAnimator setFillAfter(boolean fillAfter) {
        animation.setFillAfter(fillAfter);
        return this;
    }

    public void startAnimation(View view) {
        view.startAnimation(animation);
    }
}
