/*
 * Breaks a bitmap into 400 particles, one for each pixel of a 20×20 sample grid, each with random
 * size, speed, launch delay and fade-out. The animator runs its value from 0 to 1.4 with an
 * accelerating curve. Each draw(Canvas) call moves every particle to that value and paints the
 * visible ones as a circle, star or triangle by index modulo 3. Each draw then asks the view to
 * redraw again 20 ms later, so the particles keep moving while the animator runs. start()
 * invalidates the bounds to trigger the first draw.
 */
package app.im.ui.view;

import im.utils.AkeyChatUtils;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;

import java.util.Random;

/**
 * Animator that bursts a bitmap into circle, star and triangle particles.
 */
public class ParticleAnimator extends ValueAnimator {

    /**
     * Start points are spread over a square of this width, up to half of it from the bounds centre
     * on each axis.
     */
    private static final float SPREAD_WIDTH = AkeyChatUtils.dp2Px(20);
    private static final Interpolator INTERPOLATOR = new AccelerateInterpolator(0.6f);
    private static final float MAX_SIZE = AkeyChatUtils.dp2Px(5);
    private static final float BASE_SIZE = AkeyChatUtils.dp2Px(2);
    private static final float MIN_SIZE = AkeyChatUtils.dp2Px(1);
    //Config
    static long DURATION = 527L;
    /**
     * Shape by index modulo 3: 0 circle, 1 star, 2 triangle.
     */
    private int shapeCount = 3; //0,1,2
    private Rect bounds;
    private Particle[] particles;
    private Paint paint;
    private View view;
    private float cos18 = (float)Math.cos(toRadians(18f));
    private float sin18 = (float)Math.sin(toRadians(18f));
    private float cos36 = (float)Math.cos(toRadians(36f));
    private float sin36 = (float)Math.sin(toRadians(36f));
    /**
     * Scratch vertex arrays. drawStar and drawTriangle overwrite them on every call, so no state
     * carries over between particles.
     */
    private float[][] pointsA = new float[5][2];
    private float[][] pointsB = new float[5][2];
    private float sin30 = (float)Math.sin(toRadians(30f));
    private float cos30 = (float)Math.cos(toRadians(30f));

    public ParticleAnimator(View v, Bitmap bmp, Rect bound) {
        paint = new Paint();
        bounds = new Rect(bound);
        particles = new Particle[400]; //20*20

        final Random rnd = new Random(System.currentTimeMillis());
        int column = 20;
        int rows = 20;
        // Step of width/22 samples columns 1..20 and skips the edges, e.g. width 220 gives step 10
        // and x from 10 to 200. Below 22 px the step is 0, so every sample comes from column 0.
        int colIncr = bmp.getWidth() / (column + 2); //处理下边缘
        int rowIncr = bmp.getHeight() / (rows + 2);

        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < column; j++) {
                particles[i * column + j] = createParticle(
                        bmp.getPixel((j + 1) * colIncr, (i + 1) * rowIncr), rnd);
            }
        }

        view = v;
        // The end value 1.4 matches the divisor in Particle.advance, so advance sees a fraction
        // from 0 to 1.
        this.setFloatValues(0, 1.4f);
        this.setInterpolator(INTERPOLATOR);
        this.setDuration(DURATION);
    }

    private float toRadians(float degrees){
        // The factor is about π/180.
        return degrees * 0.017453289f;
    }
    private void drawStar(Canvas canvas, Paint paint, float x,float y,float halfEdgeLength){
        // Inner radius is about 0.382 times the outer one (sin18≈0.309 and cos36≈0.809). The path
        // alternates outer and inner vertices to form the five points.
        float spikeLength = halfEdgeLength * sin18 / cos36;

        pointsA[0][0] = 0;  //外顶
        pointsA[0][1] = halfEdgeLength;

        pointsA[1][0] = halfEdgeLength * cos18;  //外底右
        pointsA[1][1] = halfEdgeLength * sin18;

        pointsA[2][0] = halfEdgeLength * sin36;  //外底中
        pointsA[2][1] = -halfEdgeLength * cos36;

        pointsA[3][0] = -pointsA[2][0];  //外底左
        pointsA[3][1] = pointsA[2][1];

        pointsA[4][0] = -pointsA[1][0];  //外顶右
        pointsA[4][1] = pointsA[1][1];

        pointsB[0][0] = 0;  //内顶
        pointsB[0][1] = -spikeLength;

        pointsB[1][0] = -spikeLength * cos18;  //内顶右
        pointsB[1][1] = -spikeLength * sin18;

        pointsB[2][0] = -spikeLength * sin36;  //内底右
        pointsB[2][1] = spikeLength * cos36;

        pointsB[3][0] = -pointsB[2][0];  //内底左
        pointsB[3][1] = pointsB[2][1];

        pointsB[4][0] = -pointsB[1][0];  //内顶左
        pointsB[4][1] = pointsB[1][1];

        //Translate（offset pointCenters）
        for (int i = 0; i < pointsA.length; i++) {
            // Moves the vertices, built around the origin, to the particle's position.
            pointsA[i][0] += x;
            pointsA[i][1] += y;
            pointsB[i][0] += x;
            pointsB[i][1] += y;
        }

        paint.setStyle(Paint.Style.FILL);

        Path path = new Path();
        path.moveTo(pointsA[0][0], pointsA[0][1]);
        path.lineTo(pointsB[3][0], pointsB[3][1]);
        path.lineTo(pointsA[1][0], pointsA[1][1]);
        path.lineTo(pointsB[4][0], pointsB[4][1]);
        path.lineTo(pointsA[2][0], pointsA[2][1]);
        path.lineTo(pointsB[0][0], pointsB[0][1]);
        path.lineTo(pointsA[3][0], pointsA[3][1]);
        path.lineTo(pointsB[1][0], pointsB[1][1]);
        path.lineTo(pointsA[4][0], pointsA[4][1]);
        path.lineTo(pointsB[2][0], pointsB[2][1]);
        path.close();

        canvas.drawPath(path, paint);
    }
    private void drawTriangle(Canvas canvas, float centerX, float centerY, float halfEdgeLength, Paint paint) {

        // Vertices lie on a circle of radius halfEdgeLength at 90°, -30° and 210°.
        pointsA[0][0] = 0;  //顶点
        pointsA[0][1] = halfEdgeLength;

        pointsA[1][0] = halfEdgeLength * cos30;  //右点
        pointsA[1][1] = -halfEdgeLength * sin30;

        pointsA[2][0] = -pointsA[1][0];  //左点
        pointsA[2][1] = pointsA[1][1];

        //Translate
        for (int i = 0; i < 3; i++) {
            pointsA[i][0] += centerX;
            pointsA[i][1] += centerY;
        }

        paint.setStyle(Paint.Style.FILL);

        Path path = new Path();
        path.moveTo(pointsA[0][0], pointsA[0][1]);  //起始点
        path.lineTo(pointsA[1][0], pointsA[1][1]);
        path.lineTo(pointsA[2][0], pointsA[2][1]);
        path.close();

        canvas.drawPath(path, paint);
    }
    private Particle createParticle(int color, Random rnd) {
        Particle particle = new Particle();
        particle.color = color;
        particle.radius = BASE_SIZE;

        // One particle in five gets a final radius between BASE_SIZE and MAX_SIZE. The rest get
        // one between MIN_SIZE and BASE_SIZE.
        if (rnd.nextFloat() < .2f) { //大气泡
            particle.maxRadius = BASE_SIZE + (MAX_SIZE - BASE_SIZE) * rnd.nextFloat();
        } else { //小气泡
            particle.maxRadius = MIN_SIZE + (BASE_SIZE - MIN_SIZE) * rnd.nextFloat();
        }

        float f = rnd.nextFloat();
        //20,38
        float k = .2f + rnd.nextFloat() * .18f;
        particle.launchSpeed = bounds.height() * k;
        if (f >= .2f) {
            particle.launchSpeed += .2f * particle.launchSpeed *
                    rnd.nextFloat();
        }

        // Starts within ±0.9×height. The same f scales it by 1 (f<0.2), 0.6 (f<0.8) or 0.3, so the
        // widest-spreading particles are the ones without the launch boost.
        particle.horizontalSpeed = bounds.height() * (rnd.nextFloat() - .5f) * 1.8f;
        if (f < .2f) {
        } else if (f < .8f) {
            particle.horizontalSpeed *= .6f;
        } else {
            particle.horizontalSpeed *= .3f;
        }

        // A horizontalSpeed of exactly 0 makes both divisions give infinite or NaN floats.
        particle.verticalSpeed = particle.launchSpeed * 4 / particle.horizontalSpeed;
        particle.gravity = -particle.verticalSpeed / particle.horizontalSpeed;

        particle.x = particle.startX = bounds.centerX() + SPREAD_WIDTH * (rnd.nextFloat() - .5f);
        particle.y = particle.startY = bounds.centerY() + SPREAD_WIDTH * (rnd.nextFloat() - .5f);

        // A particle stays hidden until startFraction (< 0.14) and after 1 − endFraction
        // (endFraction < 0.4).
        particle.startFraction = .14f * rnd.nextFloat();
        particle.endFraction = rnd.nextFloat() * .4f;

        particle.alpha = 1;
        return particle;
    }

    @SuppressLint("NewApi")
    public boolean draw(Canvas c) {

        try {
            // Returns false before start so the caller knows nothing was drawn. If isStarted is
            // missing on the platform, the error is printed and drawing goes on.
            if (!this.isStarted()) {
                return false;
            }
        } catch (NoSuchMethodError e) {
            e.printStackTrace();
        }

        for (int i = 0; i < particles.length; i++) {
            particles[i].advance((Float) getAnimatedValue());
            if (particles[i].alpha > 0) {
                paint.setColor(particles[i].color);
            } else {
                continue;
            }
            paint.setAntiAlias(true);
            // Scales the sampled pixel's own alpha by the particle's fade.
            paint.setAlpha((int) (particles[i].alpha * Color.alpha(particles[i].color)));
            if(i%shapeCount==0)
                c.drawCircle(
                        particles[i].x,
                        particles[i].y,
                        particles[i].radius * 1.f,
                        paint);
            else if(i%shapeCount==1)
                drawStar(c,paint,particles[i].x,particles[i].y,particles[i].radius * 1.f);
            else if(i%shapeCount==2)
                drawTriangle(c,particles[i].x,particles[i].y,particles[i].radius * 1.f,paint);
        }

        // Keeps the animation moving by scheduling the next redraw 20 ms later.
        view.postInvalidateDelayed(20);
        return true;
    }

    @Override
    public void start() {
        super.start();
        view.invalidate(bounds);
    }

    private class Particle {

        float alpha;
        int color;
        float x, y;
        float radius, maxRadius;
        float startX, startY;

        float launchSpeed;
        float horizontalSpeed;
        float verticalSpeed;
        float gravity;

        float startFraction, endFraction;

        /**
         * Rescales the animator value into the particle's own window and sets its position, radius
         * and alpha from it.
         */
        public void advance(float fraction) {

            float f = fraction / 1.4f;

            if (f < startFraction || f > (1f - endFraction)) {
                alpha = 0f;
                return;
            }

            // Maps the visible window onto f from 0 to 1, with t = 1.4f.
            f = (f - startFraction) / (1f - startFraction - endFraction);
            float t = 1.4f * f;

            // Full alpha until f = 0.7, then a linear fade to 0 at f = 1, e.g. f = 0.85 gives 0.5.
            alpha = 1f - (f < .7f ? 0 : (f - .7f) / .3f);
            x = (startX + horizontalSpeed * t);
            // With gravity = −v/h this reduces to startY + 4·launchSpeed·t·(t−1). The particle
            // rises to launchSpeed above its start at t = 0.5, comes back at t = 1 and falls below
            // up to t = 1.4, whatever the sign of h.
            y = (float) (startY - gravity * Math.pow(horizontalSpeed * t, 2d))
                    - horizontalSpeed * t * verticalSpeed;
            // Grows linearly from BASE_SIZE at t = 0 to BASE_SIZE + 1.4·(maxRadius − BASE_SIZE) at
            // the end.
            radius = (BASE_SIZE + (maxRadius - BASE_SIZE) * t);
        }
    }
}
