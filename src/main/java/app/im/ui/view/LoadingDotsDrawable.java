/*
 * Draws three dots in a row whose alpha fades in and out one after another, driven by a
 * ValueAnimator that restarts itself in a loop. The update listener never reads the animated
 * value. Instead it derives each dot's colour from the time since the animator last started, then
 * invalidates so draw paints the new colours. A bounds change starts the loop, each animation end
 * restarts it unless the stopped flag is set, and stopAnimation ends it.
 */
package app.im.ui.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.animation.AccelerateDecelerateInterpolator;

public class LoadingDotsDrawable extends Drawable {

    private ValueAnimator animator;
    private int color1 = Color.parseColor("#0024272A");
    private int color2 = Color.parseColor("#0024272A");
    private int color3 = Color.parseColor("#0024272A");
    private boolean stopped = false;
    /**
     * Reset at every animation start; it is the one clock from which all three dot colours are
     * computed.
     */
    long startTime = 0L;

    public LoadingDotsDrawable(){
        super();
        animator = ValueAnimator.ofArgb(color1, color2, color3);
        animator.setDuration(1400);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                long runTime = System.currentTimeMillis() - startTime;
                // One point is 10 ms. Dot 1 changes from point 0 to 60, dot 2 from 20 to 80 and
                // dot 3 from 40 to 100. The caps hold each dot at alpha 0 after its window and
                // keep the computed alpha within 0 to 255. After 1000 ms all dots stay at zero
                // alpha for the rest of the 1400 ms run.
                long point = runTime / 10;
                if(point >= 0L){
                    color1 = computeDotColor(Math.min(point, 60L),color1,1);
                }
                if(point >= 20L){
                    color2 = computeDotColor(Math.min(point, 80L),color2,2);
                }
                if(point >= 40L){
                    color3 = computeDotColor(Math.min(point, 100L),color3,3);
                }
                invalidateSelf();
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                startTime = System.currentTimeMillis();
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // This check is what lets stopAnimation end the loop, since cancelling also
                // reaches this callback.
                if(stopped) return;

                // 以当前颜色重新开始下一轮动画
                LoadingDotsDrawable.this.animator.setIntValues(color1, color2, color3, color1);
                LoadingDotsDrawable.this.animator.start();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }


    private Paint paint = new Paint();
    private Rect bounds = new Rect();

    /**
     * Alpha rises over the first 20 points of a dot's window and falls over the next 40. For index
     * 1: point 10 gives 10*255/20 = 127, "7f"; point 20 gives 255, "ff"; point 40 gives 20*255/40
     * = 127; point 60 gives 0, "00". A single hex digit is padded with "0" so parseColor always
     * receives an eight-digit colour.
     */
    private int computeDotColor(long point, int defColor,int index) {
        int newColor;
        long alpha;
        if(point <= 20 * index ){
            alpha = ((long)(point - (index - 1) * 20L)) * 255L;
            newColor = Color.parseColor("#"+(Long.toHexString(alpha/20).length() < 2 ? "0" + Long.toHexString(alpha/20) : Long.toHexString(alpha/20))+"24272A");
        }else{
            alpha = ((40 - ((long)(point -  20 * index))) * 255L);
            newColor = Color.parseColor("#"+(Long.toHexString(alpha/40).length() < 2 ? "0" + Long.toHexString(alpha/40) : Long.toHexString(alpha/40))+"24272A");
        }
        return newColor;
    }

    @Override
    public void draw(Canvas canvas) {
        bounds.set(getBounds());

        // The radius is a quarter of the height, and circles are 5 px apart. For a height of 40
        // the radius is 10 and the centres sit 15, 40 and 65 px from the left edge, all on the
        // vertical centre line.
        float size = bounds.height() / 4f;
        float left = bounds.left;
        float height = bounds.centerY();

        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setColor(color1);
        canvas.drawCircle(left + 5 + size,height,size,paint);
        paint.setColor(color2);
        canvas.drawCircle(left + 10 + size * 3,height,size,paint);
        paint.setColor(color3);
        canvas.drawCircle(left + 15 + size * 5,height,size,paint);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Every bounds change starts a new round of the animation loop.
        animator.setIntValues(color1, color2, color3, color1);
        animator.start();
    }

    @Override
    public void setAlpha(int value) {
        paint.setAlpha(value);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    /**
     * Sets the flag only: a running round still finishes and the loop ends at its next end.
     * Passing false does not restart a loop that has already stopped.
     */
    public void setStopAnimator(boolean stopped) {
        this.stopped = stopped;
    }

    public void stopAnimation() {
        // The flag must be set before cancel, because cancel also delivers onAnimationEnd, which
        // would otherwise start a new round.
        this.stopped = true;
        animator.cancel();
    }
}
