package h0;

import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Shakes a view sideways a number of times, for example to point at a wrong entry.
 */
public class ShakeAnimation {
    private final View view;
    private long duration = 300;
    private int numOfShakes = 2;

    public ShakeAnimation(View view) {
        this.view = view;
    }

    public ShakeAnimation setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public ShakeAnimation setNumOfShakes(int numOfShakes) {
        this.numOfShakes = numOfShakes;
        return this;
    }

    /**
     * Each shake moves the view to the left and to the right of its place by a tenth of its
     * width; the view ends where it started.
     */
    public void animate() {
        float offset = view.getWidth() / 10f;
        float[] positions = new float[numOfShakes * 2 + 1];
        for (int i = 0; i < numOfShakes; i++) {
            positions[2 * i] = -offset;
            positions[2 * i + 1] = offset;
        }
        positions[positions.length - 1] = 0f;
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationX", positions);
        animator.setDuration(duration);
        animator.start();
    }
}
