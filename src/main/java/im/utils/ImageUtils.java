package im.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;

import java.util.ArrayList;
import java.util.List;

import app.im.DrawableResources2;

/**
 * Pictures made for messages: blurred copies, the flickering frames of a no-screenshot picture,
 * its mark, and text drawn as an image.
 */
public class ImageUtils {

    /** Rows of this many pixels take turns being shown sharp in the no-screenshot frames. */
    private static final int FRAME_STRIPE = 8;
    private static final int FRAME_COUNT = 4;

    /** A strongly blurred copy of the bitmap (the bitmap itself is kept). */
    public static Bitmap blur(Context context, Bitmap bitmap) {
        // Blurring a quarter-size copy and scaling it back gives a wide blur at little cost.
        int w = Math.max(1, bitmap.getWidth() / 4);
        int h = Math.max(1, bitmap.getHeight() / 4);
        Bitmap small = Bitmap.createScaledBitmap(bitmap, w, h, true);
        Bitmap blurred = doBlur(small, 8, true);
        return Bitmap.createScaledBitmap(blurred, bitmap.getWidth(), bitmap.getHeight(), true);
    }

    /**
     * Blurs with a box of the radius, two passes each way. With canReuseInBitmap the bitmap's own
     * pixels are replaced; otherwise a blurred copy is returned. Null for a null bitmap or radius
     * below 1.
     */
    public static Bitmap doBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
        if (sentBitmap == null || radius < 1) {
            return null;
        }
        Bitmap bitmap = canReuseInBitmap && sentBitmap.isMutable()
                ? sentBitmap : sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] buffer = new int[w * h];
        for (int pass = 0; pass < 2; pass++) {
            boxBlur(pixels, buffer, w, h, radius, true);
            boxBlur(buffer, pixels, w, h, radius, false);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /** One box pass along rows (horizontal) or columns, from src into dst. */
    private static void boxBlur(int[] src, int[] dst, int w, int h, int radius, boolean horizontal) {
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            long a = 0, r = 0, g = 0, b = 0;
            int count = 0;
            for (int i = -radius; i <= radius; i++) {
                if (i >= 0 && i < length) {
                    int p = src[index(line, i, w, horizontal)];
                    a += p >>> 24; r += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
                    count++;
                }
            }
            for (int i = 0; i < length; i++) {
                dst[index(line, i, w, horizontal)] = (int) ((a / count) << 24 | (r / count) << 16 | (g / count) << 8 | (b / count));
                int out = i - radius;
                if (out >= 0) {
                    int p = src[index(line, out, w, horizontal)];
                    a -= p >>> 24; r -= (p >> 16) & 0xff; g -= (p >> 8) & 0xff; b -= p & 0xff;
                    count--;
                }
                int in = i + radius + 1;
                if (in < length) {
                    int p = src[index(line, in, w, horizontal)];
                    a += p >>> 24; r += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
                    count++;
                }
            }
        }
    }

    private static int index(int line, int i, int w, boolean horizontal) {
        return horizontal ? line * w + i : i * w + line;
    }

    /**
     * The frames shown in turn for a no-screenshot picture: in each, one band of rows out of every
     * four is sharp and the rest blurred, so any single screenshot holds a quarter of the picture.
     */
    public static List<Bitmap> getImageFrames(Bitmap sharp, Bitmap blurred, Context context) {
        if (sharp == null || blurred == null) {
            return null;
        }
        int w = sharp.getWidth();
        int h = sharp.getHeight();
        List<Bitmap> frames = new ArrayList<>(FRAME_COUNT);
        Rect band = new Rect();
        for (int f = 0; f < FRAME_COUNT; f++) {
            Bitmap frame = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(frame);
            canvas.drawBitmap(blurred, null, new Rect(0, 0, w, h), null);
            for (int top = f * FRAME_STRIPE; top < h; top += FRAME_STRIPE * FRAME_COUNT) {
                band.set(0, top, w, Math.min(h, top + FRAME_STRIPE));
                canvas.drawBitmap(sharp, band, band, null);
            }
            frames.add(frame);
        }
        return frames;
    }

    /** The no-screenshot mark as a bitmap. */
    public static Bitmap makeIcon(Context context) {
        Drawable drawable = context.getResources().getDrawable(DrawableResources2.no_shot_icon, context.getTheme());
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap icon = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(new Canvas(icon));
        return icon;
    }

    /**
     * Draws the text, wrapped, black on white, into a PNG of the cache folder named after the tag;
     * its path, or null when it could not be written.
     */
    public String makeText2ImageV2(String text, String tag, Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        int width = (int) (360 * density);
        int padding = (int) (16 * density);
        TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, context.getResources().getDisplayMetrics()));
        StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, width - 2 * padding)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL).build();
        Bitmap bitmap = Bitmap.createBitmap(width, layout.getHeight() + 2 * padding, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        canvas.translate(padding, padding);
        layout.draw(canvas);
        String path = FileUtil.getGlobalCachePath() + tag + "_" + System.currentTimeMillis() + ".png";
        return BitmapSaver.saveBitmapFile(bitmap, path) ? path : null;
    }
}
