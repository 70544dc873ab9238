/*
 * Runnable that captures an ImageGridViewActivity, an AtomicInteger, a CountDownLatch, a
 * VideoInfo, two strings and two ints at construction. When run, it hands them all to the static
 * ImageGridViewActivity.runVideoCompress, so that work can be submitted to an executor or thread.
 */
package ak.im.ui.activity;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

public final class VideoCompressRunnable implements Runnable {
    public final ImageGridViewActivity a;
    public final AtomicInteger b;
    public final CountDownLatch c;
    public final ImageGridViewActivity.VideoInfo d;
    public final String e;
    public final String f;
    public final int g;
    public final int h;

    public VideoCompressRunnable(ImageGridViewActivity imageGridViewActivity, AtomicInteger atomicInteger, CountDownLatch countDownLatch, ImageGridViewActivity.VideoInfo videoInfo, String str, String str2, int i, int i2) {
        this.a = imageGridViewActivity;
        this.b = atomicInteger;
        this.c = countDownLatch;
        this.d = videoInfo;
        this.e = str;
        this.f = str2;
        this.g = i;
        this.h = i2;
    }

    @Override
    public final void run() {
        // Arguments are passed in the same order they were given to the constructor.
        ImageGridViewActivity.runVideoCompress(this.a, this.b, this.c, this.d, this.e, this.f, this.g, this.h);
    }
}
