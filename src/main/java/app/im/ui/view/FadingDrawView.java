/*
 * A scratch-off view: finger strokes cut through an overlay bitmap to reveal a base bitmap, and
 * the overlay returns over each stroke segment after a delay. Until the first drag, animThread
 * slides an eraser image back and forth and posts redraws through handler. Each drag segment is
 * drawn into strokeBitmap and held in DelayedPathCache for 2 s. The cache's daemon thread then
 * moves the segment into pendingPaths and messages handler, which fades the segment by 10 alpha
 * every 20 ms until it is cleared. onDraw XORs strokeBitmap against the overlay, so opaque strokes
 * remove the overlay and fading strokes restore it.
 */
package app.im.ui.view;

import im.utils.DensityUtils;
import im.utils.DelayedItem;
import im.utils.ScreenUtils;
import im.utils.ShapeItem;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.DelayQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class FadingDrawView extends View {

  /**
   * 带透明度的路径
   */
  private class FadingPath {
    int alpha;
    Path path;

    public FadingPath(int a, Path p) {
      this.alpha = a;
      this.path = p;
    }

    public int getAlpha() {
      return alpha;
    }

    public Path getPath() {
      return path;
    }

    public void setAlpha(int alpha) {
      this.alpha = alpha;
    }

    public void setPath(Path path) {
      this.path = path;
    }
  }

  /**
   * Delays FadingPaths before they re-enter the view. A DelayQueue holds each path until its time
   * passes, and one daemon thread hands each expired item to addPath and then messages handler.
   */
  private class DelayedPathCache {
    private DelayQueue delayQueue = new DelayQueue<DelayedItem>();
    private Thread daemonThread;

    public DelayedPathCache() {
      startDaemon();
    }

    private void resumeDaemon() {
      if (daemonThread == null) {
        startDaemon();
      }
    }

    /**
     * Items still waiting stay in delayQueue and are delivered by the next daemon that
     * resumeDaemon starts.
     */
    private void stopDaemon() {
      if (daemonThread != null) {
        daemonThread.interrupt();
        daemonThread = null;
      }
    }

    private void startDaemon() {
      Runnable daemonTask = new Runnable() {
        public void run() {
          daemonCheck();
        }
      };
      daemonThread = new Thread(daemonTask);
      daemonThread.setDaemon(true); // 不阻塞JVM退出
      // 他就是用于程序在后台提供一种通用服务的线程，并且这种线程并不属于程序中不可或缺的部分。因此，当所有的非守护线程结束时，程序也就终止了，同时会杀死进程中的所有守护线程
      daemonThread.setName("Cache Daemon");
      daemonThread.start();
    }

    private void daemonCheck() {
      try {
        while (true) {
          // take() blocks until an item's delay has expired. An interrupt from stopDaemon ends this
          // thread's loop; resumeDaemon starts a new thread when the view is attached again.
          DelayedItem delayedItem = (DelayedItem) delayQueue.take();
          if (delayedItem != null) {
            ShapeItem item = delayedItem.getItem();
            FadingDrawView.this.addPath((FadingPath) item.getPathValue());

            // arg1 1 tells handler that a fade step is due. addPath has already queued the path
            // that the handler will poll.
            Message message = new Message();
            message.arg1 = 1;
            handler.sendMessage(message);
          }
        }
      } catch (InterruptedException e) {
      }
    }

    public void put(String key, FadingPath value, long time, TimeUnit unit) {
      long nanoTime = TimeUnit.NANOSECONDS.convert(time, unit);
      ShapeItem item = new ShapeItem(key, value);
      delayQueue.put(new DelayedItem(item, nanoTime));
    }
  }

  private Bitmap baseBitmap = null; // 涂鸦板的底图
  private Bitmap overlayBitmap = null; // 底图上的蒙版
  private Rect srcRect = new Rect(); // Note: rect 在 android 中是特指一种结构体，即矩形
  private Rect dstRect = new Rect(); // Note: View 窗体内的矩形
  private PointF lastPoint = new PointF(); // 变量类, 本质上是 float 二维
  /**
   * Holds paths whose delay has passed. The daemon thread adds them and the handler's thread polls
   * them, both only while holding lock.
   */
  private Queue pendingPaths = new LinkedList<FadingPath>();
  private Paint xorPaint; // XOR 操作
  private Lock lock = new ReentrantLock();
  private Condition notEmpty = lock.newCondition();
  private RectF bounds;
  /**
   * Same size as baseBitmap and drawn at the same offset, so touch points shifted by offsetX and
   * offsetY land on the matching pixels. ARGB_8888 keeps the per-pixel alpha that the fade needs.
   */
  private Bitmap strokeBitmap = null;
  private Paint strokePaint = null;
  private int strokeWidth = 150;
  private Paint erasePaint = null;
  private Canvas strokeCanvas = null;
  private DelayedPathCache pathCache;
  /**
   * Stays true until the first drag. Clearing it switches onDraw from the eraser animation to the
   * stroke view and ends animThread's loop.
   */
  private boolean isPreview = true;
  private boolean movingRight = true;
  private Bitmap movingBitmap; // 在预览时使用的擦除动图
  private Bitmap maskBitmap;
  private int maskHeight;
  private int maskWidth;
  private int movingWidth;
  private int movingHeight;
  private Rect srcRectMoving = new Rect();
  private Rect animRect = new Rect();
  private int offsetY;
  private int offsetX;
  private int screenWidth;
  private int screenHeight;
  private int overlayWidth;
  private int overlayHeight;
  private boolean firstMeasure = true;
  private int viewHeight;
  private int viewWidth;

  /**
   * Runs on the Looper of the thread that creates the view. arg1 1 processes one fade step, and
   * arg1 2 only redraws an animation frame.
   */
  private Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.arg1) {
        case 1:
          // Waits until a path is pending. When the view is inactive, the path is still removed
          // but is neither redrawn nor requeued.
          FadingPath xpath = getNextPath();
          if (xpath != null && active) {
            // Worked from 255: the path is redrawn at 245, 235 and so on down to 5, which takes 25
            // steps or about 0.5 s. On the next step, 5 - 10 is negative, so the path is only
            // cleared and the overlay is fully back.
            if (xpath.getAlpha() - 10 < 0) {
              erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
              strokeCanvas.drawPath(xpath.getPath(), erasePaint);
            } else {
              xpath.setAlpha(xpath.getAlpha() - 10);
              // CLEAR first removes the path's old pixels. DST_OVER then paints only where the
              // destination is transparent, which inside the cleared path is everywhere, so the
              // path ends up at the new alpha.
              erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
              strokeCanvas.drawPath(xpath.getPath(), erasePaint);
              erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
              erasePaint.setAlpha(xpath.getAlpha());
              strokeCanvas.drawPath(xpath.getPath(), erasePaint);
              // Each fade step waits 20 ms, the same step as the preview animation.
              pathCache.put("0", xpath, 20, TimeUnit.MILLISECONDS);
            }
            // 重绘页面
            FadingDrawView.this.postInvalidate();
          }
          break;
        case 2:
          // 重绘页面
          FadingDrawView.this.postInvalidate();
          break;
      }
    }
  };
  /**
   * Moves the eraser rectangle 5 px every 20 ms, bouncing between offsetX / 2 and viewWidth -
   * offsetX. With a 1080 px view and offsetX 90, that range is 45 to 990.
   */
  private Thread animThread = new Thread(new Runnable() {
    @Override
    public void run() {
      while (isPreview) {
        try {
          // 动图时间步长
          Thread.sleep(20);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
        if (movingRight) {
          if (animRect.left + 5 < viewWidth - offsetX) {
            // 向右水平方向 x + 5
            animRect.left += 5;
            animRect.right = animRect.left + movingWidth;
          } else {
            movingRight = false;
            animRect.left = viewWidth - offsetX;
            animRect.right = animRect.left + movingWidth;
          }
        } else {
          if (animRect.left - 5 > offsetX / 2) {
            animRect.left -= 5;
            animRect.right = animRect.left + movingWidth;
          } else {
            movingRight = true;
            animRect.left = offsetX / 2;
            animRect.right = animRect.left + movingWidth;
          }
        }
        Message message = new Message();
        message.arg1 = 2;
        handler.sendMessage(message);
      }
    }
  });

  public FadingDrawView(Context context, Bitmap up, Bitmap down, Bitmap eraser, Bitmap mask, int height) {
    super(context);
    this.overlayBitmap = down;
    this.baseBitmap = up;
    this.movingBitmap = eraser;
    this.maskBitmap = mask;
    this.bounds = new RectF(0, 0, up.getWidth(), up.getHeight());
    this.pathCache = new DelayedPathCache();
    this.overlayHeight = down.getHeight();
    this.overlayWidth = down.getWidth();
    this.movingHeight = eraser.getHeight();
    this.movingWidth = eraser.getWidth();
    this.maskHeight = mask.getHeight();
    this.maskWidth = mask.getWidth();
    this.screenWidth = ScreenUtils.screenWidth();
    this.screenHeight = height;
    // Stroke width follows the given height: 60 dp above 1000, 40 dp above 600, otherwise 30 dp. A
    // height of 800 gives 40 dp.
    if (screenHeight > 1000) {
      strokeWidth = DensityUtils.dip2px(60);
    } else if (screenHeight > 600) {
      strokeWidth = DensityUtils.dip2px(40);
    } else {
      strokeWidth = DensityUtils.dip2px(30);
    }
    // The offsets centre the overlay in the screen width and the given height. They must be known
    // before onMeasure lays out the rects.
    this.computeVerticalOffset();
    this.computeHorizontalOffset();
    initCanvas();
    initPaints();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    viewWidth = MeasureSpec.getSize(widthMeasureSpec);
    viewHeight = MeasureSpec.getSize(heightMeasureSpec);
    // A Thread can be started only once, so only the first measure pass lays out the rects and
    // starts animThread.
    if (!animThread.isAlive() && firstMeasure) {
      firstMeasure = false;
      // 在 measure 过程结束之后,在动画线程开始之前初始化图片显示尺寸
      layoutMovingRects();
      layoutDstRects();
      animThread.start();
    }
  }

  /**
   * Waits on notEmpty while no path is pending, then polls the oldest one. An interrupt while
   * waiting returns null, which the handler ignores.
   */
  private FadingPath getNextPath() {
    lock.lock();
    try {
      while (pendingPaths.isEmpty())
        notEmpty.await();
      return (FadingPath) pendingPaths.poll();
    } catch (InterruptedException ie) {
      ie.printStackTrace();
      return null;
    } finally {
      lock.unlock();
    }
  }

  private void computeHorizontalOffset() {
    offsetX = (screenWidth - this.overlayWidth) / 2;
  }

  private void layoutDstRects() {
    // 计算 maskBitmap 的绘制区域
    this.dstRect.left = (screenWidth / 3);
    // The mask is scaled to a third of the screen width, keeps its aspect ratio, and sits 20 px
    // above the overlay's bottom edge. For example, a 300 x 150 mask on a 1080 px screen spans x
    // 360 to 720 and is 180 px high.
    this.dstRect.top = (this.offsetY + this.overlayHeight - this.maskHeight * screenWidth / 3 / maskWidth - 20);
    this.dstRect.right = (screenWidth * 2 / 3);
    this.dstRect.bottom = (this.dstRect.top + screenWidth * maskHeight / 3 / maskWidth);
    // 源区域为整张图
    this.srcRect.left = 0;
    this.srcRect.top = 0;
    this.srcRect.right = maskWidth;
    this.srcRect.bottom = maskHeight;
  }

  private void layoutMovingRects() {
    this.animRect.left = (offsetX / 2);
    this.animRect.top = (this.offsetY + this.overlayHeight * 3 / 8);
    this.animRect.right = (animRect.left + this.movingWidth);
    this.animRect.bottom = (animRect.top + this.movingHeight);

    this.srcRectMoving.left = 0;
    this.srcRectMoving.top = 0;
    this.srcRectMoving.right = this.movingWidth;
    this.srcRectMoving.bottom = this.movingHeight;

  }

  // 将位图竖直也能放到中间
  private void computeVerticalOffset() {
    offsetY = (screenHeight - overlayHeight) / 2;
  }

  private void initCanvas() {
    if (bounds != null) {
      int w = (int) bounds.width();
      int h = (int) bounds.height();
      if (strokeBitmap == null)
        strokeBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888); // ARGB_8888：每像素 32 位
    }
    if (strokeBitmap != null)
      strokeCanvas = new Canvas(strokeBitmap);
    strokeCanvas.drawColor(Color.TRANSPARENT);
  }

  /**
   * Fills in the given paint, or a new one if it is null. The stroke and erase paints share these
   * settings, so an erased path covers the same pixels its stroke drew.
   */
  private Paint configurePaint(Paint paint) {
    if (paint == null)
      paint = new Paint();
    paint.setAntiAlias(true);
    paint.setDither(true);
    paint.setColor(Color.BLACK);
    paint.setStyle(Paint.Style.STROKE); // Note: 后面两个属性与最粗细 stroke 有关
    paint.setStrokeJoin(Paint.Join.ROUND);
    paint.setStrokeCap(Paint.Cap.ROUND);

    paint.setStrokeWidth(strokeWidth);
    return paint;
  }

  private void initPaints() {
    erasePaint = configurePaint(erasePaint);
    strokePaint = configurePaint(strokePaint);
    xorPaint = new Paint();
    // Where XOR overlaps the opaque overlay, it leaves the overlay's alpha at 1 minus the stroke's
    // alpha. A full stroke removes the overlay there, and a half-faded stroke leaves it half
    // opaque.
    xorPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));
  }

  public void addPath(FadingPath p) {
    lock.lock();
    if (p != null) {
      pendingPaths.add(p);
    }
    notEmpty.signal();
    lock.unlock();
  }

  /**
   * Recycles every bitmap the view holds, including those passed to the constructor, so callers
   * must not draw them afterwards. With overlayBitmap null, onDraw draws nothing.
   */
  public void bitmapRecycle() {
    if (baseBitmap != null) {
      baseBitmap.recycle();
      baseBitmap = null;
    }
    if (overlayBitmap != null) {
      overlayBitmap.recycle();
      overlayBitmap = null;
    }
    if (strokeBitmap != null) {
      strokeBitmap.recycle();
      strokeBitmap = null;
    }
    if (movingBitmap != null) {
      movingBitmap.recycle();
      movingBitmap = null;
    }
    if (maskBitmap != null) {
      maskBitmap.recycle();
      maskBitmap = null;
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    if (overlayBitmap != null && active) {
      if (isPreview) {
        canvas.drawBitmap(overlayBitmap, offsetX, offsetY, null);
        canvas.drawBitmap(movingBitmap, srcRectMoving, animRect, null);
      } else {
        canvas.drawBitmap(baseBitmap, offsetX, offsetY, null);
        // The overlay and the strokes are composited in a separate layer, so XOR works against the
        // overlay alone and not against the base drawn underneath.
        int count = canvas.saveLayer(offsetX, offsetY, offsetX +
            baseBitmap.getWidth(), offsetY +
            baseBitmap.getHeight(), null);
        canvas.drawBitmap(overlayBitmap, offsetX, offsetY, null);
        canvas.drawBitmap(strokeBitmap, offsetX, offsetY, xorPaint);
        // 恢复到保存图层之前的状态
        canvas.restoreToCount(count);
      }
      canvas.drawBitmap(maskBitmap, srcRect, dstRect, null);
    }
    super.onDraw(canvas);
  }

  // Note1: 以下动作位于主线程
  @SuppressLint("ClickableViewAccessibility")
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        // Touch points are stored relative to the overlay's top-left corner, which is the
        // coordinate space of strokeBitmap.
        lastPoint.set(event.getX() - offsetX, event.getY() - offsetY);
        break;
      case MotionEvent.ACTION_MOVE:
        isPreview = false;
        // Each move event becomes its own short path with its own 2 s timer. A long stroke
        // therefore fades back piece by piece, in the order it was drawn.
        Path strokePath = new Path();
        strokePath.moveTo(lastPoint.x, lastPoint.y);
        strokePath.lineTo(event.getX() - offsetX, event.getY() - offsetY);
        strokeCanvas.drawPath(strokePath, strokePaint);
        FadingPath temp = new FadingPath(255, strokePath);
        pathCache.put("0", temp, 2, TimeUnit.SECONDS);
        lastPoint.set(event.getX() - offsetX, event.getY() - offsetY);
        invalidate();
        break;
      case MotionEvent.ACTION_UP:
        break;
    }
    return true;
  }

  private boolean active = true;

  /**
   * After this call, onDraw draws nothing, not even the mask, and fade steps stop.
   */
  public void setNoShotEraserStop() {
    //停止绘制
    active = false;
    //刮奖板,隐藏自动擦除动图
    isPreview = false;
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // The constructor has already started a daemon, so the first attach finds it running and
    // starts no second one.
    pathCache.resumeDaemon();
  }

  @Override
  protected void onDetachedFromWindow() {
    pathCache.stopDaemon();
    super.onDetachedFromWindow();
  }
}
