/*
 * Plays a list of bitmaps as a looping animation on a SurfaceView from a background thread, draws
 * a thumbnail (the overview bitmap) near the bottom, and lets the user drag and pinch-zoom the
 * frame. srcRect is the shown part of the bitmap, centred on centerX/centerY in bitmap pixels, and
 * dstRect is where it lands in the view. updateRects sizes both from scale and the view size, and
 * clampOffset pushes srcRect back inside the bitmap. Surface callbacks start and stop the draw
 * thread and supply the view size that every rect depends on. Touch handling on the UI thread
 * changes the same fields the draw thread reads.
 */
package app.im.ui.view;

import im.utils.ScreenUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.List;

public class AnimatedBitmapView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    private Bitmap currentBitmap;
    /**
     * Written by the UI thread (surface callbacks, setRun) and read by the draw loop, hence
     * volatile; false ends the loop after the frame in progress.
     */
    private volatile boolean running;
    private Thread drawThread;
    /**
     * Index of the frame getNextBitmap will return next, not of the frame on screen.
     */
    private int bitmapIndex;
    private List<Bitmap> bitmaps;
    private SurfaceHolder surfaceHolder;
    /**
     * centerX/centerY are in bitmap pixels and mark the middle of srcRect; the bitmap sizes start
     * at 0, so the first setBitmap with a non-empty bitmap always resets the zoom.
     */
    private int bitmapHeight, bitmapWidth, viewWidth, viewHeight, centerX, centerY;
    /**
     * 0 = no gesture, 1 = one-finger drag, 2 = pinch started by a second finger; set in
     * onTouchEvent.
     */
    private int touchMode = 0;
    /**
     * scale 1 shows the bitmap fitted to the view; maxScale is recomputed by resetZoom.
     */
    private float maxScale = 4, scale = 1;
    private Rect srcRect = new Rect();
    private Rect dstRect = new Rect();
    /**
     * Full bounds of the overview bitmap, used as its source rect when the thumbnail is drawn.
     */
    private Rect bitmapRect = new Rect();
    private Rect overviewRect = new Rect(); // 用于描述截图窗口的位置
    private PointF lastTouchPoint = new PointF(); // 上次触屏的位置
    private float lastPinchDistance = 0; // 上次双手间距
    private Bitmap overviewBitmap; // 大图查看模式截图
    /**
     * fitToView asks for scaleToScreen on the first surfaceChanged only; firstLayout records that
     * it has not run yet.
     */
    private boolean fitToView, firstLayout;

    /**
     * The list must hold at least one bitmap and ov must be non-null, because setBitmap reads the
     * first frame and updateRects sizes the thumbnail rect from ov.
     */
    public AnimatedBitmapView(Context context, List<Bitmap> list, boolean fTV, Bitmap ov) {
        super(context);
        running = true;
        bitmapIndex = 0;
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
        bitmaps = list;
        // Assigned before setBitmap, which reaches updateRects and reads the overview bitmap's
        // size.
        overviewBitmap = ov;
        fitToView = fTV;
        firstLayout = true;
        // The view size is still 0 here, so these rects are provisional until surfaceChanged
        // rebuilds them; drawCurrentFrame draws nothing while lockCanvas has no surface to return.
        setBitmap(bitmaps.get(0));
    }

    /**
     * 显示屏完全放下图片。
     * */
    private void scaleToScreen(){
        // Multiplies scale by bitmap height over screen height; e.g. a 3000 px tall bitmap on a
        // 1500 px screen takes scale from 1 to 2. The [1, maxScale] clamp follows, so a bitmap
        // shorter than the screen stays at 1.
        float suitableScale = (float) bitmapHeight / ScreenUtils.screenHeight();
        scale *= suitableScale;
        scale = Math.max(1,Math.min(scale, maxScale));
        updateRects();
        // Set after updateRects so the new srcRect size is known; a centerY of half the view
        // height that is under half the srcRect height is clamped, so the window then starts at
        // the bitmap's top edge.
        centerY = viewHeight / 2;
        clampOffset();
    }

    /**
     * Slides srcRect, keeping its size, so it lies inside the bitmap on each axis, and moves
     * centerX/centerY to the clamped position. Example: bitmapWidth 1000 and srcWidth 400: centerX
     * 100 becomes 200 with left 0 and right 400; centerX 900 becomes 800 with left 600 and right
     * 1000.
     */
    private void clampOffset() {
        int srcWidth = srcRect.right - srcRect.left;
        int srcHeight = srcRect.bottom - srcRect.top;
        if ((centerX - srcWidth / 2) < 0) {
            centerX = srcWidth / 2;
            srcRect.left = 0;
            srcRect.right = srcWidth;
        } else if ((centerX + srcWidth / 2) >= bitmapWidth) {
            centerX = bitmapWidth - srcWidth / 2;
            srcRect.right = bitmapWidth;
            srcRect.left = bitmapWidth - srcWidth;
        } else {
            srcRect.left = centerX - srcWidth / 2;
            srcRect.right = srcRect.left + srcWidth;
        }

        if ((centerY - srcHeight / 2) < 0) {
            centerY = srcHeight / 2;
            srcRect.top = 0;
            srcRect.bottom = srcHeight;
        } else if ((centerY + srcHeight / 2) >= bitmapHeight) {
            centerY = bitmapHeight - srcHeight / 2;
            srcRect.bottom = bitmapHeight;
            srcRect.top = bitmapHeight - srcHeight;
        } else {
            srcRect.top = centerY - srcHeight / 2;
            srcRect.bottom = srcRect.top + srcHeight;
        }
    }

    /**
     * First dstRect: the bitmap is fitted into the view keeping its aspect, grown by scale but
     * never past the view, and centred. E.g. a 1000x2000 bitmap in a 1080x1920 view fits as
     * 960x1920, and at scale 2 becomes min(1080,1920) x min(1920,3840) = 1080x1920. Then srcRect
     * takes dstRect's aspect and covers 1/scale of the bitmap on the limiting side: 0.5625 > 0.5,
     * so height 2000/2 = 1000 and width 562. srcRect is centred on centerX/centerY without
     * clamping, so callers follow with clampOffset.
     */
    private void updateRects() {
        float aspect = bitmapWidth * 1.0f / bitmapHeight;
        float viewAspect = viewWidth * 1.0f / viewHeight;
        int width, height;
        if(aspect < viewAspect){
            width = (int) (viewHeight * aspect);
            height = viewHeight;
        } else {
            width = viewWidth;
            height = (int) (viewWidth / aspect);
        }
        if (scale > 1) {
            width = Math.min(viewWidth, (int) (width * scale));
            height = Math.min(viewHeight, (int) (height * scale));
        } else {
            // A scale below 1 is written back as 1, so zooming out never shrinks the frame below
            // the fitted size.
            scale = 1;
        }

        dstRect.left = (viewWidth - width) / 2;
        dstRect.top = (viewHeight - height) / 2;
        dstRect.right = dstRect.left + width;
        dstRect.bottom = dstRect.top + height;
        float dstAspect = width * 1.0f / height;

        if (dstAspect > aspect) {
            height = (int) (bitmapHeight / scale);
            width = (int) (height * dstAspect);
        } else {
            width = (int) (bitmapWidth / scale);
            height = (int) (width / dstAspect);
        }

        srcRect.left = centerX - width / 2;
        srcRect.top = centerY - height / 2;
        srcRect.right = srcRect.left + width;
        srcRect.bottom = srcRect.top + height;

        // The thumbnail takes the middle third of the view's width, keeps its own aspect ratio,
        // and ends 20 px above dstRect's bottom; e.g. view width 1080 and a 200x100 thumbnail give
        // left 360, right 720, height 100*1080/3/200 = 180.
        overviewRect.left = viewWidth / 3;
        overviewRect.top = dstRect.bottom - overviewBitmap.getHeight() * viewWidth / 3 / overviewBitmap.getWidth() - 20;
        overviewRect.right = overviewRect.left * 2;
        overviewRect.bottom = overviewRect.top + overviewBitmap.getHeight() * viewWidth / 3 / overviewBitmap.getWidth();
    }

    /**
     * Moves the centre opposite to the finger so the image follows it; the screen delta is applied
     * unscaled as bitmap pixels, and the float result is truncated into the int centre.
     */
    private void dragTo(MotionEvent event) {
        PointF currentTouchPoint = new PointF();
        currentTouchPoint.set(event.getX(), event.getY());
        float dX = currentTouchPoint.x - lastTouchPoint.x;
        float dY = currentTouchPoint.y - lastTouchPoint.y;
        // Storing the new point makes the next move measure from here rather than from the gesture
        // start.
        lastTouchPoint = currentTouchPoint;
        centerX -= dX;
        centerY -= dY;
        clampOffset();
    }

    /**
     * Called on the draw thread: clears the surface, draws the current frame only while running,
     * then the thumbnail, so the final call after the loop stops leaves just the thumbnail.
     */
    private void drawFrame() {
        Canvas canvas = surfaceHolder.lockCanvas();
        if (surfaceHolder == null) {
            return;
        }
        if (canvas != null) {
            // Drawing errors are caught on their own so unlockCanvasAndPost still runs after a
            // successful lockCanvas.
            try {
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                if (isRun()) {
                    canvas.drawBitmap(currentBitmap, srcRect, dstRect, null);
                }
                canvas.drawBitmap(overviewBitmap, bitmapRect, overviewRect, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                surfaceHolder.unlockCanvasAndPost(canvas);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void resetZoom() {
        // Four times the smaller of the bitmap-to-view height and width ratios, at least 1; e.g. a
        // 2000x4000 bitmap in a 1000x2000 view gives min(2,2)*4 = 8, a 400x800 bitmap there gives
        // 0.4*4 = 1.6.
        maxScale = Math.max(1, Math.min(bitmapHeight * 1.0f / viewHeight, bitmapWidth * 1.0f / viewWidth) * 4);
        scale = 1;
        // Recentres on the bitmap's middle before the rects are rebuilt.
        centerX = bitmapWidth / 2;
        centerY = bitmapHeight / 2;
        bitmapRect.set(0, 0, overviewBitmap.getWidth(), overviewBitmap.getHeight());
        updateRects();
    }

    /**
     * Draws the current frame on black without the thumbnail, on whichever thread calls it;
     * setBitmap and surfaceChanged use it to show a frame at once. Skipped while no canvas is
     * available or no bitmap is set.
     */
    private void drawCurrentFrame() {
        Canvas canvas = getHolder().lockCanvas();
        if (canvas != null && currentBitmap != null) {
            canvas.drawColor(Color.BLACK);
            canvas.drawBitmap(currentBitmap, srcRect, dstRect, null);
            getHolder().unlockCanvasAndPost(canvas);
        }
    }

    /**
     * Returns the frame at the stored index and then advances it, wrapping to 0 after the last;
     * e.g. with 3 bitmaps and index 2 it returns the third and sets the index to 0.
     */
    private Bitmap getNextBitmap() {
        int curentIndex = bitmapIndex;
        if (curentIndex + 1 < bitmaps.size()) {
            bitmapIndex++;
        } else {
            bitmapIndex = 0;
        }
        return bitmaps.get(curentIndex);
    }

    /**
     * Euclidean distance in pixels between the first two pointers; the event must carry at least
     * two.
     */
    private float pointerDistance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * 按双指间距的变化缩放
     *
     * @param event 触摸事件
     */
    private void pinchZoom(MotionEvent event) {
        // The scale change is the ratio of the new finger distance to the last one; e.g. 200 px
        // growing to 300 px multiplies scale by 1.5 before the clamp, and 300 becomes the base for
        // the next move.
        float currentDistance = pointerDistance(event);
        float factor = currentDistance / lastPinchDistance;
        lastPinchDistance = currentDistance;
        scale *= factor;
        scale = Math.max(1, Math.min(scale, maxScale));
        // srcRect is rebuilt around the unchanged centre, which clampOffset may then move to keep
        // the window inside the bitmap.
        updateRects();
        clampOffset();
    }

    /**
     * Null sources are ignored. Zoom and pan reset only when the new bitmap's size differs from
     * the last, so same-sized frames keep the user's view; the frame is then drawn at once.
     */
    private void setBitmap(Bitmap source){
        if(source == null){
            return;
        }
        currentBitmap = source;
        if (bitmapHeight != currentBitmap.getHeight() || bitmapWidth != currentBitmap.getWidth()) {
            bitmapHeight = currentBitmap.getHeight();
            bitmapWidth = currentBitmap.getWidth();
            resetZoom();
        }
        drawCurrentFrame();
    }

    /**
     * Recycles each bitmap in the list and the current one and drops both references; afterwards
     * getNextBitmap throws on the null list, which ends the draw loop in run.
     */
    public void bitmapRecycle(){
        if (bitmaps != null) {
            for(int i = 0; i < bitmaps.size(); i++){
                if(bitmaps.get(i) != null){
                    bitmaps.get(i).recycle();
                }
            }
            bitmaps = null;
        }
        if(currentBitmap != null){
            currentBitmap.recycle();
            currentBitmap = null;
        }
    }

    public boolean isRun() {
        return running;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The mask drops the pointer index so second-finger down and up events match their plain
        // constants; returning true below consumes every event, so the rest of the gesture keeps
        // arriving.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                lastTouchPoint.set(event.getX(), event.getY());
                touchMode = 1;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                float dist = pointerDistance(event);
                // A second finger starts a pinch only when more than 10 px from the first, since
                // this distance becomes the divisor of the next scale factor; otherwise drag mode
                // stays.
                if (dist > 10f) {
                    touchMode = 2;
                    lastPinchDistance = dist;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                // Lifting any finger ends the gesture, so after a pinch the remaining finger does
                // not drag until it touches down again.
                touchMode = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == 1) {
                    // Moves under 10 px on both axes from the last recorded point are ignored
                    // without updating that point, so slow movement accumulates until it crosses
                    // the threshold.
                    if ((Math.abs(event.getX() - lastTouchPoint.x) < 10) && (Math.abs(event.getY() - lastTouchPoint.y) < 10)) {
                        break;
                    }
                    dragTo(event);
                } else if (event.getPointerCount() > 1) {
                    pinchZoom(event);
                } else {
                    break;
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void run() {
        // Each pass sleeps 1 ms, advances to the next frame and draws it, so frames change as fast
        // as the sleep and the draw allow.
        while (running) {
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            try {
                // Any exception here, such as from a list cleared by bitmapRecycle, ends the
                // thread without the final draw.
                currentBitmap = getNextBitmap();
            } catch (Exception e) {
                return;
            }
            drawFrame();
        }
        // Runs once after running turns false; with isRun false, drawFrame leaves only the cleared
        // surface and the thumbnail.
        drawFrame();
    }

    /**
     * Only changes the flag: false stops the loop after the current frame, while true starts no
     * thread; that happens only in surfaceCreated.
     */
    public void setRun(boolean run) {
        this.running = run;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        // The size is stored before resetZoom because maxScale, dstRect, srcRect and the thumbnail
        // rect all derive from it; this dstRect is then replaced by updateRects.
        dstRect.set(0, 0, w, h);
        viewHeight = h;
        viewWidth = w;
        // Every size change resets the zoom. Fit-to-screen is then applied on top of it, but only on
        // the first layout and only when requested.
        resetZoom();
        if(fitToView && firstLayout){
            scaleToScreen();
            firstLayout = false;
        }
        if (currentBitmap != null) {
            drawCurrentFrame();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        running = true;
        // Each surface creation starts a new thread; surfaceDestroyed ends its loop through the
        // running flag and waits for it to finish.
        drawThread = new Thread(this);
        drawThread.start();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        running = false;
        if (drawThread != null) {
            try {
                // Blocks the calling thread until the loop ends its current frame and the final
                // drawFrame, so the draw thread no longer touches the surface after this returns.
                drawThread.join();
            } catch (InterruptedException e) {
                // Restores the interrupt status instead of dropping it.
                Thread.currentThread().interrupt();
            }
        }
    }
}
