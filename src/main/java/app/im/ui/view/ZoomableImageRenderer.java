/*
 * Pans and zooms a bitmap on a full-screen canvas. It keeps the source bitmap and a copy scaled by
 * ImagePreView.baseScale, times the zoom factor after zoom. drawSelf adds the drag delta to stored
 * offsets and clamps them against the scaled size, using 7/8 of the screen height as the visible
 * height. It then draws the screen-sized window at those offsets. zoom rebuilds the scaled copy
 * and its limits, then redraws centred.
 */
package app.im.ui.view;

import im.utils.Log;
import im.utils.ScreenUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

public class ZoomableImageRenderer {
    private Bitmap source, scaled;
    /**
     * Offsets are in scaled-bitmap pixels and persist across calls. A max offset is negative when
     * the image is smaller than that screen dimension.
     */
    private int offsetY = 0, offsetX = 0, maxOffsetX = 0, maxOffsetY = 0;

    public ZoomableImageRenderer(Context context, Bitmap source) {
        this.source = source;

        Matrix scaleMatrix = new Matrix();
        scaleMatrix.postScale(ImagePreView.baseScale, ImagePreView.baseScale);

        scaled = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), scaleMatrix, true);

        // E.g. screen height 1600 gives 1400 visible, so a scaled height of 2000 allows offsetY up
        // to 600.
        maxOffsetY = scaled.getHeight() - ScreenUtils.screenHeight() * 7 / 8;
        maxOffsetX = scaled.getWidth() - ScreenUtils.screenWidth();
    }

    public void drawSelf(Canvas canvas, float dx, float dy, boolean LimitBorder) {
        // Compound assignment truncates the float delta to int.
        offsetY += dy;
        offsetX += dx;

        // fill the background
        canvas.drawRect(0, 0, ScreenUtils.screenWidth(), ScreenUtils.screenHeight(), new android.graphics.Paint());

        if (ScreenUtils.screenWidth() < scaled.getWidth()) {
            if (offsetX < 0) offsetX = 0;
            if (offsetX > maxOffsetX) offsetX = maxOffsetX;
        } else { // center
            // When narrower, offsets are kept in [maxOffsetX, 0]. A negative offset moves the
            // image right, and LimitBorder centres it, e.g. screen 1080 and width 680 give offsetX
            // −200.
            if (offsetX > 0) offsetX = 0;
            if (offsetX < maxOffsetX) offsetX = maxOffsetX;
            if (LimitBorder) offsetX = -(ScreenUtils.screenWidth() - scaled.getWidth()) / 2;
        }

        if (ScreenUtils.screenHeight() * 7 / 8 < scaled.getHeight()) {
            if (offsetY < 0) offsetY = 0;
            if (offsetY > maxOffsetY) offsetY = maxOffsetY;
        } else { // center
            if (offsetY > 0) offsetY = 0;
            if (offsetY < maxOffsetY) offsetY = maxOffsetY;
            if (LimitBorder) offsetY = -(ScreenUtils.screenHeight() - scaled.getHeight()) / 2;
        }
        Rect src = new Rect(offsetX, offsetY, ScreenUtils.screenWidth() + offsetX, ScreenUtils.screenHeight() + offsetY);
        RectF dst = new RectF(0, 0, ScreenUtils.screenWidth(), ScreenUtils.screenHeight());
        canvas.drawBitmap(scaled, src, dst, null);
    }

    public void zoom(Canvas canvas, float changeScale) {
        Matrix scaleMatrix = new Matrix();
        // Scales from the source each time, so successive zooms set the factor rather than
        // multiply it.
        scaleMatrix.postScale(ImagePreView.baseScale * (changeScale), ImagePreView.baseScale * (changeScale));
        try {
            Log.d("ImageBackGround", "width :" + source.getWidth() + " hight :" + source.getHeight() + " matrix :" + scaleMatrix);
            // If this throws, scaled and the limits keep their earlier values and nothing is
            // redrawn.
            scaled = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), scaleMatrix, true);
            maxOffsetY = scaled.getHeight() - ScreenUtils.screenHeight() * 7 / 8;
            maxOffsetX = scaled.getWidth() - ScreenUtils.screenWidth();

            drawSelf(canvas, 0, 0, true);
        } catch (java.lang.OutOfMemoryError e) {
            Log.d("ImageBackGround", "OutOfMemoryError :", e);

        } catch (Exception e) {
            Log.d("ImageBackGround", "Exception :", e);

        }
    }
}
