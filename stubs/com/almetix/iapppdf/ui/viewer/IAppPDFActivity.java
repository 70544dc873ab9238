/*
 * Stand-in for the PDF viewer screen of the PDF-signing SDK (com.almetix), which no registry
 * serves. The document is the Uri in the starting intent's data. Pages are drawn with Android's
 * PdfRenderer, one at a time, fitted into the frame given to initPDFView; a sideways swipe turns
 * the page. Annotations are kept in a list in page units (origin top left): image ones are drawn
 * over their page and into printed or saved copies; vector content is kept and listed, not drawn.
 * The licence text (copyRight) is only kept: this stand-in checks no licence.
 */
package com.almetix.iapppdf.ui.viewer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.pdf.PdfDocument;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.annotation.JSONField;
import com.almetix.iapppdf.emdev.ui.AbstractActionActivity;
import com.almetix.pdfservice.SignaturePosition;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class IAppPDFActivity extends AbstractActionActivity {

    /** Told, in add mode, where a tap on the page landed, in page units. */
    public interface OnViewTouchAddAnnotListener {
        void onTouch(float x, float y);
    }

    /** Told each time a page has been drawn. */
    public interface OnLoadPageFinishedListener {
        void onLoadPageFinished();
    }

    /** One annotation, under the names the signature service reads. */
    public static class Annotation {
        public String annotId;
        /** Page number, counted from 1. */
        public int pageNo;
        @JSONField(name = "X")
        public float x;
        @JSONField(name = "Y")
        public float y;
        public float width;
        public float height;
        /** Image bytes as hex; empty for vector content. */
        public String annotSignature = "";
        /** Vector content; empty for images. */
        public String annotContent = "";
        public String createTime;
        public String userName;
        public int type;
        public String imageType = "";
        @JSONField(serialize = false)
        public String imagePath;
        @JSONField(serialize = false)
        public Bitmap image;
    }

    /** Page loading events. */
    public class Controller {
        private OnLoadPageFinishedListener loadPageFinishedListener;

        public void setLoadPageFinishedListener(OnLoadPageFinishedListener listener) {
            loadPageFinishedListener = listener;
        }
    }

    /** Page geometry. */
    public class PDFEditManager {
        /** The page's bounds in page units. */
        public RectF getPageBounds(int pageIndex) {
            return new RectF(0, 0, pageWidths[pageIndex], pageHeights[pageIndex]);
        }
    }

    /** The kind of annotation handwriting, signatures and stamps are. */
    private static final int TYPE_HANDWRITE = 1;

    /** Licence text of the SDK; kept, never checked here. */
    public String copyRight;
    /** Author given to the annotations made on this screen. */
    public String userName = "";
    /** Folder (ending in a separator) the images of new annotations are written to. */
    public String signaturePath;
    /** SDK setting for the Eben T9 tablet; kept (no tablet mode here). */
    public boolean isEbenT9;
    /** Whether form fields may be edited; kept (no form fields are shown here). */
    public boolean isFieldEdit;
    /** While set, taps and swipes on the page are ignored. */
    public boolean isLocked;
    /** Page (from 0) new annotations go to: the page shown, or the one last tapped in add mode. */
    public int insertPageNo;
    public final Controller controller = new Controller();
    public final PDFEditManager pdfEditManager = new PDFEditManager();

    private final List<Annotation> annotations = new CopyOnWriteArrayList<>();
    private final Object pdfLock = new Object();
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private ParcelFileDescriptor pdfFd;
    private PdfRenderer renderer;
    private int[] pageWidths = new int[0];
    private int[] pageHeights = new int[0];
    private ViewGroup frame;
    private PageView pageView;
    private TextView loadingView;
    private int loadingTextId;
    private int currentPage;
    private boolean addMode;
    private View handwriteLayout;
    private OnViewTouchAddAnnotListener touchAddListener;

    /** Shows the document in frame and loads its first page. */
    public void initPDFView(ViewGroup frame) {
        this.frame = frame;
        pageView = new PageView(this);
        frame.addView(pageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        loadingView = new TextView(this);
        loadingView.setGravity(Gravity.CENTER);
        if (loadingTextId != 0) {
            loadingView.setText(loadingTextId);
        }
        frame.addView(loadingView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        final Uri uri = getIntent().getData();
        worker.execute(() -> {
            try {
                if (uri == null) {
                    throw new FileNotFoundException("no document given");
                }
                ParcelFileDescriptor fd = uri.getScheme() == null
                        ? ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY)
                        : getContentResolver().openFileDescriptor(uri, "r");
                synchronized (pdfLock) {
                    pdfFd = fd;
                    renderer = new PdfRenderer(fd);
                    int count = renderer.getPageCount();
                    pageWidths = new int[count];
                    pageHeights = new int[count];
                    for (int i = 0; i < count; i++) {
                        PdfRenderer.Page page = renderer.openPage(i);
                        pageWidths[i] = page.getWidth();
                        pageHeights[i] = page.getHeight();
                        page.close();
                    }
                }
                runOnUiThread(() -> showPage(0));
            } catch (Exception e) {
                e.printStackTrace();
                runOnUiThread(() -> loadingView.setText(String.valueOf(e.getMessage())));
            }
        });
    }

    /** Text shown while the document loads. */
    public void setLoadingText(int resId) {
        loadingTextId = resId;
        if (loadingView != null) {
            loadingView.setText(resId);
        }
    }

    private void showPage(int index) {
        if (index < 0 || index >= pageWidths.length) {
            return;
        }
        currentPage = index;
        insertPageNo = index;
        final int width = frame.getWidth() > 0 ? frame.getWidth() : getResources().getDisplayMetrics().widthPixels;
        worker.execute(() -> {
            final Bitmap bitmap = renderPage(index, width / (float) pageWidths[index], false);
            runOnUiThread(() -> {
                if (index != currentPage) {
                    return;
                }
                pageView.setPage(bitmap);
                loadingView.setVisibility(View.GONE);
                OnLoadPageFinishedListener listener = controller.loadPageFinishedListener;
                if (listener != null) {
                    listener.onLoadPageFinished();
                }
            });
        });
    }

    private Bitmap renderPage(int index, float scale, boolean withAnnotations) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, Math.round(pageWidths[index] * scale)),
                Math.max(1, Math.round(pageHeights[index] * scale)), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        synchronized (pdfLock) {
            PdfRenderer.Page page = renderer.openPage(index);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            page.close();
        }
        if (withAnnotations) {
            Canvas canvas = new Canvas(bitmap);
            canvas.scale(scale, scale);
            drawAnnotations(canvas, index);
        }
        return bitmap;
    }

    /** Draws the image annotations of a page onto a canvas in page units. */
    private void drawAnnotations(Canvas canvas, int pageIndex) {
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        for (Annotation a : annotations) {
            if (a.pageNo != pageIndex + 1 || a.imagePath == null) {
                continue;
            }
            if (a.image == null) {
                a.image = BitmapFactory.decodeFile(a.imagePath);
            }
            if (a.image != null) {
                canvas.drawBitmap(a.image, null, new RectF(a.x, a.y, a.x + a.width, a.y + a.height), paint);
            }
        }
    }

    /** Page at its size in page units, with its annotations. */
    public Bitmap pageToBitmap(int pageIndex) {
        return getPageScaleBitmap(pageIndex, 1f);
    }

    /** Page at scale times its size in page units, with its annotations. */
    public Bitmap getPageScaleBitmap(int pageIndex, float scale) {
        return renderPage(pageIndex, scale, true);
    }

    /** Redraws the page with the current annotations. */
    public void refreshDocument() {
        if (pageView != null) {
            pageView.postInvalidate();
        }
    }

    /** Writes a copy of the document with its image annotations drawn in; false on failure. */
    public boolean saveAsDocument(String path) {
        PdfDocument document = new PdfDocument();
        try (OutputStream out = new FileOutputStream(path)) {
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            for (int i = 0; i < pageWidths.length; i++) {
                PdfDocument.Page page = document.startPage(new PdfDocument.PageInfo.Builder(pageWidths[i], pageHeights[i], i + 1).create());
                Bitmap bitmap = getPageScaleBitmap(i, 2f);
                page.getCanvas().drawBitmap(bitmap, null, new Rect(0, 0, pageWidths[i], pageHeights[i]), paint);
                document.finishPage(page);
                bitmap.recycle();
            }
            document.writeTo(out);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            document.close();
        }
    }

    /** Turns on add mode: taps on the page go to the add listener. */
    public void openTextAnnotation() {
        addMode = true;
    }

    /** Turns add mode off. */
    public void setAnnotOpeFalse() {
        addMode = false;
    }

    public void setOnViewTouchAddAnnotListener(OnViewTouchAddAnnotListener listener) {
        touchAddListener = listener;
    }

    /** Keeps the screen in its current orientation. */
    public void lockScreen() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
    }

    /** Lets the screen turn again. */
    public void unLockScreen() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /** Ends writing in a signature area without saving: nothing is added, the page is redrawn. */
    public void closeAreaHandwrite() {
        refreshDocument();
    }

    /** Puts the handwriting layer over the page; the page does not turn while it is shown. */
    public void openHandwriteAnnotation(View markLayout, PDFHandWriteView handWriteView) {
        handwriteLayout = markLayout;
        frame.addView(markLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        handWriteView.requestFocus();
    }

    /** Drops the strokes and takes the handwriting layer away. */
    public void doCloseHandwriteInfo(View markLayout, PDFHandWriteView handWriteView) {
        handWriteView.doClearHandwriteInfo();
        frame.removeView(markLayout);
        handwriteLayout = null;
    }

    /**
     * Adds the strokes as an image annotation over the part of the shown page they cover (may run
     * off the main thread).
     *
     * @param save        whether to add them; false only handles the strokes
     * @param keepStrokes whether the strokes stay on the layer afterwards
     * @return whether an annotation was added
     */
    public boolean doSaveHandwriteInfo(boolean save, boolean keepStrokes, PDFHandWriteView handWriteView) {
        boolean saved = false;
        if (save && handWriteView.canSave() && pageView.pageRect.width() > 0) {
            int[] viewAt = new int[2];
            int[] pageAt = new int[2];
            handWriteView.getLocationOnScreen(viewAt);
            pageView.getLocationOnScreen(pageAt);
            RectF shown = pageView.pageRect;
            float scale = shown.width() / pageWidths[currentPage];
            String path = writeImage(viewToBitmap(handWriteView, 1f), "comment_");
            if (path != null) {
                addImage(currentPage, (viewAt[0] - pageAt[0] - shown.left) / scale, (viewAt[1] - pageAt[1] - shown.top) / scale,
                        handWriteView.getWidth() / scale, handWriteView.getHeight() / scale, path, userName, now(), newId(), "");
                refreshDocument();
                saved = true;
            }
        }
        if (!keepStrokes) {
            handWriteView.post(handWriteView::doClearHandwriteInfo);
        }
        return saved;
    }

    /**
     * Adds the strokes, shrunk by scale, as an image annotation filling each position.
     *
     * @return whether annotations were added
     */
    public boolean doSaveSignByPosition(PDFHandWriteView handWriteView, List<SignaturePosition> positions, float scale) {
        if (!handWriteView.canSave()) {
            return false;
        }
        String path = writeImage(viewToBitmap(handWriteView, scale), "sign_");
        if (path == null) {
            return false;
        }
        for (SignaturePosition p : positions) {
            addImage(Integer.parseInt(p.getSignature_page_num()), p.getSignature_x(), p.getSignature_y(),
                    p.getSignature_width(), p.getSignature_height(), path, userName, now(), newId(), "");
        }
        refreshDocument();
        return true;
    }

    /** Adds an image file as an annotation of this screen's author. */
    public void insertImageByPosWithType(int pageIndex, File file, float x, float y, float width, float height, String type) {
        addImage(pageIndex, x, y, width, height, file.getAbsolutePath(), userName, now(), newId(), type);
        refreshDocument();
    }

    /** Adds an image annotation made elsewhere, under its own id. */
    public void insertHandWriteAnnotation(int pageIndex, float x, float y, float width, float height, String imagePath, String author, String time, String annotId) {
        addImage(pageIndex, x, y, width, height, imagePath, author, time, annotId, "");
    }

    /** Adds vector content made elsewhere, under its own id. */
    public void insertVectorAnnotation(int pageIndex, float x, float y, float width, float height, String content, String author, String time, int type, String annotId) {
        Annotation a = newAnnotation(pageIndex, x, y, width, height, author, time, annotId);
        a.type = type;
        a.annotContent = content;
        annotations.add(a);
    }

    /** Removes the annotation with this id; false if there is none. */
    public boolean deleteAnnotWithId(String annotId) {
        boolean removed = false;
        for (Annotation a : annotations) {
            if (Objects.equals(a.annotId, annotId)) {
                removed |= annotations.remove(a);
            }
        }
        return removed;
    }

    /** The annotations of one author and kind. */
    public List<Annotation> getAnnotationList(String author, int type) {
        List<Annotation> list = new ArrayList<>();
        for (Annotation a : annotations) {
            if (a.type == type && Objects.equals(a.userName, author)) {
                list.add(a);
            }
        }
        return list;
    }

    private Annotation newAnnotation(int pageIndex, float x, float y, float width, float height, String author, String time, String annotId) {
        Annotation a = new Annotation();
        a.annotId = annotId;
        a.pageNo = pageIndex + 1;
        a.x = x;
        a.y = y;
        a.width = width;
        a.height = height;
        a.userName = author;
        a.createTime = time;
        return a;
    }

    private void addImage(int pageIndex, float x, float y, float width, float height, String imagePath, String author, String time, String annotId, String imageType) {
        Annotation a = newAnnotation(pageIndex, x, y, width, height, author, time, annotId);
        a.type = TYPE_HANDWRITE;
        a.imagePath = imagePath;
        a.imageType = imageType;
        a.annotSignature = hex(imagePath);
        annotations.add(a);
    }

    private static String hex(String path) {
        StringBuilder sb = new StringBuilder();
        try (InputStream in = new FileInputStream(path)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                for (int i = 0; i < n; i++) {
                    sb.append(Character.forDigit((buf[i] >> 4) & 0xF, 16)).append(Character.forDigit(buf[i] & 0xF, 16));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
    }

    private static String newId() {
        return UUID.randomUUID().toString();
    }

    private static Bitmap viewToBitmap(View view, float scale) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, Math.round(view.getWidth() * scale)),
                Math.max(1, Math.round(view.getHeight() * scale)), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(scale, scale);
        view.draw(canvas);
        return bitmap;
    }

    /** Writes a PNG into signaturePath; its path, or null on failure. */
    private String writeImage(Bitmap bitmap, String prefix) {
        String path = signaturePath + prefix + System.nanoTime() + ".png";
        try (OutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return path;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            bitmap.recycle();
        }
    }

    @Override
    protected void onDestroyImpl(boolean finishing) {
        super.onDestroyImpl(finishing);
        worker.shutdownNow();
        synchronized (pdfLock) {
            try {
                if (renderer != null) {
                    renderer.close();
                }
                if (pdfFd != null) {
                    pdfFd.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            renderer = null;
        }
    }

    /** The shown page, fitted and centred, with its annotations. */
    private class PageView extends View {
        private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        private final GestureDetector gestures;
        private Bitmap page;
        /** Where the page is drawn, in view coordinates. */
        final RectF pageRect = new RectF();

        PageView(Context context) {
            super(context);
            gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    return true;
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    if (!addMode || touchAddListener == null || !pageRect.contains(e.getX(), e.getY())) {
                        return false;
                    }
                    float scale = pageRect.width() / pageWidths[currentPage];
                    insertPageNo = currentPage;
                    touchAddListener.onTouch((e.getX() - pageRect.left) / scale, (e.getY() - pageRect.top) / scale);
                    return true;
                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    if (Math.abs(velocityX) <= Math.abs(velocityY)) {
                        return false;
                    }
                    showPage(velocityX < 0 ? currentPage + 1 : currentPage - 1);
                    return true;
                }
            });
        }

        void setPage(Bitmap bitmap) {
            if (page != null) {
                page.recycle();
            }
            page = bitmap;
            invalidate();
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (isLocked || handwriteLayout != null || page == null) {
                return false;
            }
            return gestures.onTouchEvent(event);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (page == null) {
                return;
            }
            float scale = Math.min(getWidth() / (float) page.getWidth(), getHeight() / (float) page.getHeight());
            float w = page.getWidth() * scale;
            float h = page.getHeight() * scale;
            pageRect.set((getWidth() - w) / 2f, (getHeight() - h) / 2f, (getWidth() + w) / 2f, (getHeight() + h) / 2f);
            canvas.drawBitmap(page, null, pageRect, paint);
            float unit = pageRect.width() / pageWidths[currentPage];
            Matrix matrix = new Matrix();
            matrix.setScale(unit, unit);
            matrix.postTranslate(pageRect.left, pageRect.top);
            canvas.save();
            canvas.clipRect(pageRect);
            canvas.concat(matrix);
            drawAnnotations(canvas, currentPage);
            canvas.restore();
        }
    }
}
