/*
 * Stands in for Android's PdfRenderer and its Page under Robolectric. The constructor reads the
 * whole file and collects the width and height of each page object whose MediaBox starts at 0 0,
 * in file order. The page count is the number collected. openPage builds a real Page whose shadow
 * looks up its size by index in the owning renderer's shadow. Rendering and closing do nothing.
 */
package ak.signature;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * PdfRenderer draws with pdfium, a native library a JVM has not got. This shadow reads what a page
 * list of a plain PDF says (one MediaBox per page object) and draws nothing.
 */
@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {
    /**
     * The \b rejects /Pages, and [^>]* keeps a match inside one dictionary; "/Type /Page /Parent 2
     * 0 R /MediaBox [0 0 200 300]" yields 200 and 300. Boxes with another origin or non-integer
     * sizes do not match, so those pages are not counted.
     */
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page\\b[^>]*/MediaBox\\s*\\[\\s*0 0 (\\d+) (\\d+)\\s*]");
    /**
     * The renderer this shadow belongs to, passed to each Page so that its shadow can find the
     * sizes.
     */
    @RealObject private PdfRenderer real;
    private final List<int[]> sizes = new ArrayList<>();

    @Implementation
    protected void __constructor__(ParcelFileDescriptor fd) throws java.io.IOException {
        byte[] bytes = new FileInputStream(fd.getFileDescriptor()).readAllBytes();
        // One char per byte, so any binary content still decodes and only the ASCII keywords need
        // to match.
        Matcher m = PAGE.matcher(new String(bytes, StandardCharsets.ISO_8859_1));
        while (m.find()) {
            sizes.add(new int[]{Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))});
        }
    }

    @Implementation
    protected int getPageCount() {
        return sizes.size();
    }

    @Implementation
    protected PdfRenderer.Page openPage(int index) {
        // Page's constructor is not public, so it is called reflectively; Robolectric routes it to
        // ShadowPage's constructor.
        return ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
                ClassParameter.from(PdfRenderer.class, real), ClassParameter.from(int.class, index));
    }

    @Implementation
    protected void close() {
    }

    /** A page of the document, of the size its MediaBox gives. */
    @Implements(PdfRenderer.Page.class)
    public static class ShadowPage {
        private int[] size;

        @Implementation
        protected void __constructor__(PdfRenderer document, int index) {
            // An index outside the collected pages throws IndexOutOfBoundsException from the list.
            size = ((ShadowPdfRenderer) Shadow.extract(document)).sizes.get(index);
        }

        @Implementation
        protected int getWidth() {
            return size[0];
        }

        @Implementation
        protected int getHeight() {
            return size[1];
        }

        @Implementation
        protected void render(Bitmap destination, Rect clip, Matrix transform, int renderMode) {
        }

        @Implementation
        protected void close() {
        }
    }
}
