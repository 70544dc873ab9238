/*
 * Gesture listener that stores the velocities of the most recent fling so they can be read later
 * through its getters. Both values stay 0 until the first fling.
 */
package app.ui.callback;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class VelocityGestureListener extends GestureDetector.SimpleOnGestureListener {
    private float velocityX;

    public float getVelocityX() {
        return velocityX;
    }

    public float getVelocityY() {
        return velocityY;
    }

    private float velocityY;
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        this.velocityX = velocityX;
        this.velocityY = velocityY;
        // Returning true marks the fling as handled.
        return true;
    }
}
