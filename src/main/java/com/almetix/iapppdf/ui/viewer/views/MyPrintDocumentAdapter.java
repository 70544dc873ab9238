/*
 * Feeds the platform print framework with pages rendered from the viewer activity. onLayout runs a
 * background task that only reports the stored page count as a document and remembers the new
 * print attributes; onWrite then builds a PrintedPdfDocument from those attributes, draws every
 * requested page from an activity bitmap, writes the PDF to the destination descriptor on a
 * background thread and reports the ranges actually written. Both tasks hook the cancellation
 * signal so a cancel is routed to the callback's cancelled method. onWrite relies on onLayout
 * having run first, because printAttributes is assigned only there.
 */
package com.almetix.iapppdf.ui.viewer.views;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.pdf.PdfDocument;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.pdf.PrintedPdfDocument;
import android.util.SparseIntArray;

import com.almetix.iapppdf.ui.viewer.IAppPDFActivity;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@TargetApi(19)
public class MyPrintDocumentAdapter extends PrintDocumentAdapter {
    public static final String TAG = "PageShowActivity";
    private static final int RESULT_FAILED = 1;
    private static final int RESULT_DONE = 2;

    public PrintedPdfDocument myPdfDocument;

    /**
     * Set in the layout task's onPreExecute and read when the write task is constructed; it stays
     * null until the first layout.
     */
    private PrintAttributes printAttributes;

    /**
     * Fixed at construction; it is the reported page count, the bound of the write loop and the
     * switch between the two drawing modes in drawPage.
     */
    private int pageCount;

    private IAppPDFActivity activity;

    public MyPrintDocumentAdapter(IAppPDFActivity activity, int pageCount) {
        this.pageCount = pageCount;
        this.activity = activity;
    }

    @Override
    public void onLayout(final PrintAttributes oldAttributes,
                         final PrintAttributes newAttributes,
                         final CancellationSignal cancellationSignal,
                         final LayoutResultCallback callback, Bundle extras) {
        // onPreExecute runs on the thread that calls executeOnExecutor, here the one calling
        // onLayout, so printAttributes is stored before onLayout returns.
        final AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {
            @Override
            protected void onPreExecute() {
                cancellationSignal.setOnCancelListener(new CancellationSignal.OnCancelListener() {
                    @Override
                    public void onCancel() {
                        // Cancelling the task makes AsyncTask call onCancelled instead of
                        // onPostExecute, which reports onLayoutCancelled.
                        cancel(true);
                    }
                });
                printAttributes = newAttributes;
            }

            @Override
            protected Integer doInBackground(Void... params) {
                return layoutInBackground(params);
            }

            @Override
            protected void onPostExecute(Integer result) {
                handleLayoutResult(result);
            }

            @Override
            protected void onCancelled(Integer result) {
                handleCancelled(result);
            }

            private void doLayoutStep() throws Exception {
            }

            // Checks for cancellation once per page and returns null when cancelled; that null
            // never reaches handleLayoutResult, since a cancelled task completes through
            // onCancelled. Any exception becomes RESULT_FAILED.
            protected Integer layoutInBackground(Void... unused) {
                try {
                    for (int i = 0; i < pageCount; i++) {
                        if (isCancelled()) {
                            return null;
                        }
                        doLayoutStep();
                    }
                } catch (Exception e) {
                    return RESULT_FAILED;
                }
                return RESULT_DONE;
            }

            protected void handleLayoutResult(Integer result) {
                switch (result) {
                    case RESULT_FAILED:
                        callback.onLayoutFailed(null);
                        break;
                    case RESULT_DONE:
                        // The reported count is the constructor's pageCount, so a 5-page document
                        // always lays out as 5 pages.
                        PrintDocumentInfo info = new PrintDocumentInfo.Builder("print_view.pdf").
                                setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).
                                setPageCount(pageCount)
                                .build();
                        // The layout is reported as changed unless the attributes match the previous ones.
                        callback.onLayoutFinished(info, !newAttributes.equals(oldAttributes));
                        break;
                }
            }

            protected void handleCancelled(Integer unused) {
                callback.onLayoutCancelled();
            }
        };
        // The thread pool executor lets this task run alongside other AsyncTasks instead of
        // queuing behind them on the serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
    }

    @Override
    public void onWrite(final PageRange[] pages, final ParcelFileDescriptor destination,
                        final CancellationSignal cancellationSignal, final WriteResultCallback callback) {
        final AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {
            // Copies of the outer constants, declared here as compile-time constants and used as
            // the case labels below.
            private static final int resultFailed = RESULT_FAILED;
            private static final int resultDone = RESULT_DONE;

            // Keys are 0, 1, 2 and so on in append order and values are page indices, so valueAt
            // walks the written pages in ascending order.
            private final SparseIntArray selectedPages = new SparseIntArray();

            // Created when onWrite builds the task, using whatever attributes the latest layout
            // stored.
            private final PrintedPdfDocument pdfDocument = new PrintedPdfDocument(
                    activity, printAttributes);

            @Override
            protected void onPreExecute() {
                cancellationSignal.setOnCancelListener(new CancellationSignal.OnCancelListener() {
                    @Override
                    public void onCancel() {
                        cancel(true);
                    }
                });

                // All rendering happens here on the calling thread; the background step only
                // serializes the document. If cancelled midway the loop stops, the background step
                // still runs, and completion goes to onCancelled.
                for (int i = 0; i < pageCount; i++) {
                    if (isCancelled()) {
                        return;
                    }

                    if (isPageInRanges(pages, i)) {
                        selectedPages.append(selectedPages.size(), i);

                        // The source page index is passed as the PDF page number.
                        PdfDocument.Page page = pdfDocument.startPage(i);

                        // draw page
                        drawPage(page, i);

                        // Rendering is complete, so page can be finalized.
                        pdfDocument.finishPage(page);
                    }
                }
            }

            @Override
            protected Integer doInBackground(Void... params) {
                return writeInBackground(params);
            }

            @Override
            protected void onPostExecute(Integer result) {
                handleWriteResult(result);
            }

            @Override
            protected void onCancelled(Integer result) {
                handleCancelled(result);
            }

            protected Integer writeInBackground(Void... unused) {
                try {
                    // An IOException from writing marks the write as failed; the result is handled
                    // back in onPostExecute.
                    pdfDocument.writeTo(new FileOutputStream(destination.getFileDescriptor()));
                } catch (IOException e) {
                    return resultFailed;
                }
                return resultDone;
            }

            protected void handleWriteResult(Integer result) {
                switch (result) {
                    case resultFailed:
                        callback.onWriteFailed(null);
                        break;
                    case resultDone:
                        // Pages {0,1,2,5} produce the ranges [0-2] and [5-5].
                        PageRange[] ranges = selectedPagesToRanges(selectedPages);
                        callback.onWriteFinished(ranges);
                        break;
                }
                // The document is closed after either result, and also in handleCancelled, so
                // every completion path releases it.
                pdfDocument.close();
            }

            protected void handleCancelled(Integer unused) {
                callback.onWriteCancelled();
                pdfDocument.close();
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
    }

    /**
     * Convert the written pages to a list of ranges of consecutive pages.
     *
     * @param pages Page indices written to the PDF, in ascending order.
     * @return Ranges covering exactly the written pages.
     */
    private PageRange[] selectedPagesToRanges(SparseIntArray pages) {
        // An empty array yields an empty result.
        List<PageRange> pageRangeList = new ArrayList<>();

        int size = pages.size();

        for (int i = 0; i < size; ++i) {
            int start, end;
            start = end = pages.valueAt(i);
            // Trace for values 0,1,2,5,6: start=end=0, then 1-0 and 2-1 extend end to 2, 5-2=3
            // stops, adding [0,2]; the outer loop resumes at 5, 6-5 extends to 6, adding [5,6]. A
            // repeated index (difference 0) also merges into the current range.
            while (i + 1 < size && pages.valueAt(i + 1) - end <= 1) {
                ++i;
                end = pages.valueAt(i);
            }
            pageRangeList.add(new PageRange(start, end));
        }

        PageRange[] pageRanges = new PageRange[pageRangeList.size()];

        pageRangeList.toArray(pageRanges);

        return pageRanges;
    }

    /**
     * Check if a certain page should be included in writing.
     *
     * @param pageInRanges List of the ranges input by user.
     * @param page         Item we are checking to see if it's on the List of ranges the user put in.
     * @return True if yes, false if no.
     */
    private boolean isPageInRanges(PageRange[] pageInRanges, int page) {
        // Both range ends are inclusive; an empty range array selects no page.
        for (int i = 0; i < pageInRanges.length; i++) {
            if ((page >= pageInRanges[i].getStart()) && (page <= pageInRanges[i].getEnd()))
                return true;
        }
        return false;
    }

    private void drawPage(PrintedPdfDocument.Page page, int pageIndex) {
        Bitmap bitmap = null;
        Canvas canvas = page.getCanvas();
        // More than two pages: the page bitmap is stretched to the full PDF page size without
        // keeping its aspect ratio; two or fewer pages take the fitted path below.
        if (pageCount > 2) {
            bitmap = activity.pageToBitmap(pageIndex);
            canvas.drawBitmap(bitmap, null, new Rect(0, 0, page.getInfo().getPageWidth(), page.getInfo().getPageHeight()), null);
        } else {
            // Scale the page bitmap to fit the canvas and centre it.
            bitmap = activity.getPageScaleBitmap(pageIndex, 2);
            // Fit while keeping the aspect ratio: canvas 600x800 and bitmap 1200x1200 give scales
            // 0.5 and 0.667, scale 0.5, a 600x600 image, and a target rect of (0,100)-(600,700).
            float scaleWidth = canvas.getWidth() / (float) bitmap.getWidth();
            float scaleHeight = canvas.getHeight() / (float) bitmap.getHeight();
            float scale = Math.min(scaleWidth, scaleHeight);
            float width = bitmap.getWidth() * scale;
            float height = bitmap.getHeight() * scale;
            RectF rectF = new RectF(canvas.getWidth() / 2f - width / 2f, canvas.getHeight() / 2f - height / 2f, canvas.getWidth() / 2f + width / 2f, canvas.getHeight() / 2f + height / 2f);
            canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), rectF, null);
        }
        // The bitmap is not used after drawing, so its pixel memory is released right away.
        if (bitmap != null && !bitmap.isRecycled())
            bitmap.recycle();
        System.gc();
    }
}
