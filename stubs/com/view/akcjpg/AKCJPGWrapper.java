/*
 * Stand-in for AKCJPGWrapper, the JNI wrapper of the app's native JPEG compressor, which no
 * registry serves. This replacement does the same job with Android's own decoder and JPEG
 * encoder: it reads an image file (sampling it down while decoding), honours the EXIF rotation,
 * scales it to the size limits and writes it as JPEG, plus an optional thumbnail.
 */
package com.view.akcjpg;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class AKCJPGWrapper {

    /** An image at least this many times longer than wide is a "long" image (and vice versa). */
    private static final float ELONGATED_RATIO = 3f;

    /**
     * What to write. A limit of 0 or less is not applied; a quality of 0 or less means 100.
     */
    public static class CompressOptions {
        /** The compressed image. */
        public String outputPath;
        /** A thumbnail, or null for none. */
        public String outputThumbPath;
        /** Longest side of an ordinary image. */
        public int maxDimension;
        /** Width limit of long (tall, narrow) images, whose height then follows. */
        public int longImageMaxWidth;
        /** Height limit of wide (short, broad) images, whose width then follows. */
        public int wideImageMaxHeight;
        public int imageQuality;
        /** The thumbnail's shorter side is brought down to this. */
        public int thumbMinDimension;
        public int thumbImageQuality;
    }

    private AKCJPGWrapper() {
    }

    /**
     * Compresses inputPath as the options say. Returns 0 on success, -1 when the input cannot be
     * read as an image, -2 when an output cannot be written.
     */
    public static int compressFromFile(String inputPath, CompressOptions options) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(inputPath, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return -1;
        }
        int rotation = exifRotation(inputPath);
        boolean swapped = rotation == 90 || rotation == 270;
        int w = swapped ? bounds.outHeight : bounds.outWidth;
        int h = swapped ? bounds.outWidth : bounds.outHeight;
        int[] target = targetSize(w, h, options);

        BitmapFactory.Options decode = new BitmapFactory.Options();
        decode.inSampleSize = sampleSize(w, h, target[0], target[1]);
        Bitmap source = BitmapFactory.decodeFile(inputPath, decode);
        if (source == null) {
            return -1;
        }
        Bitmap image = scaleAndRotate(source, target[0], target[1], rotation);
        try {
            if (options.outputPath != null && !writeJpeg(image, options.outputPath, options.imageQuality)) {
                return -2;
            }
            if (options.outputThumbPath != null) {
                int[] thumb = thumbSize(target[0], target[1], options.thumbMinDimension);
                Bitmap small = Bitmap.createScaledBitmap(image, thumb[0], thumb[1], true);
                boolean ok = writeJpeg(small, options.outputThumbPath, options.thumbImageQuality);
                if (small != image) {
                    small.recycle();
                }
                if (!ok) {
                    return -2;
                }
            }
            return 0;
        } finally {
            image.recycle();
        }
    }

    /** Output size for an upright image of w x h. */
    static int[] targetSize(int w, int h, CompressOptions o) {
        float scale = 1f;
        if (h >= w * ELONGATED_RATIO && o.longImageMaxWidth > 0) {
            scale = Math.min(1f, o.longImageMaxWidth / (float) w);
        } else if (w >= h * ELONGATED_RATIO && o.wideImageMaxHeight > 0) {
            scale = Math.min(1f, o.wideImageMaxHeight / (float) h);
        } else if (o.maxDimension > 0) {
            scale = Math.min(1f, o.maxDimension / (float) Math.max(w, h));
        }
        return new int[]{Math.max(1, Math.round(w * scale)), Math.max(1, Math.round(h * scale))};
    }

    static int[] thumbSize(int w, int h, int minDimension) {
        if (minDimension <= 0 || Math.min(w, h) <= minDimension) {
            return new int[]{w, h};
        }
        float scale = minDimension / (float) Math.min(w, h);
        return new int[]{Math.max(1, Math.round(w * scale)), Math.max(1, Math.round(h * scale))};
    }

    /** The largest power of two that still decodes at least the target size. */
    private static int sampleSize(int w, int h, int tw, int th) {
        int sample = 1;
        while (w / (sample * 2) >= tw && h / (sample * 2) >= th) {
            sample *= 2;
        }
        return sample;
    }

    private static Bitmap scaleAndRotate(Bitmap source, int tw, int th, int rotation) {
        Matrix m = new Matrix();
        boolean swapped = rotation == 90 || rotation == 270;
        int sw = swapped ? source.getHeight() : source.getWidth();
        int sh = swapped ? source.getWidth() : source.getHeight();
        m.postRotate(rotation);
        m.postScale(tw / (float) sw, th / (float) sh);
        Bitmap out = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), m, true);
        if (out != source) {
            source.recycle();
        }
        return out;
    }

    private static int exifRotation(String path) {
        try {
            int o = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (o) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    private static boolean writeJpeg(Bitmap bitmap, String path, int quality) {
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return false;
        }
        try (OutputStream os = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality <= 0 ? 100 : Math.min(quality, 100), os);
        } catch (IOException e) {
            return false;
        }
    }
}
