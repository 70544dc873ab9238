/*
 * Opens the PDF preview screen the way a signature check on an approval would, using a two-page
 * PDF built by hand in the cache directory. It then checks the title, the second page's width and
 * the single key-value request sent once the first page is drawn. The key-value service is bound
 * in-process by handing its binder to the shadow application. A handler that records every key and
 * value is registered with KVSignalManager before the screen starts. Page sizes come from
 * ShadowPdfRenderer, which reads the MediaBox of each page object.
 */
package ak.signature;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import ak.comm.KVSignalManager;
import ak.comm.KvIpcService;
import ak.im.module.User;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;
import app.im.AppContextHolder;
import app.im.ResourceIds;
import codec.KeyValueHandler;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The PDF preview of an approval, opened to check its signatures as the approval details screen
 * opens it: it shows the file's name and pages and, once the first page is drawn, asks the main
 * app (key-value channel) for the signatures in its range.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowPdfRenderer.class, ShadowPdfRenderer.ShadowPage.class})
public class PDFPreviewTest {

    @Test
    public void opensTheFileShowsItsPagesAndAsksForTheSignatures() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Initialised first, before anything that reads the application context from the holder.
        AppContextHolder.getInstance().init(app);
        File pdf = new File(app.getCacheDir(), "contract.pdf");
        try (FileOutputStream out = new FileOutputStream(pdf)) {
            // ISO_8859_1 maps each char to one byte, so the offsets twoPagePdf counts in chars are
            // also byte offsets.
            out.write(twoPagePdf().getBytes(StandardCharsets.ISO_8859_1));
        }
        // the main app's key-value service runs in this process
        Intent bind = new Intent().setComponent(new ComponentName(app, KvIpcService.class));
        // Makes bindService for this intent connect straight to the service's own binder, created
        // in this process.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(),
                Robolectric.buildService(KvIpcService.class, bind).create().get().onBind(bind));
        List<String> asked = new CopyOnWriteArrayList<>();
        // Records each request as key=value; the list is thread-safe because requests may arrive
        // off the main thread.
        KeyValueHandler main = (k, v) -> asked.add(k + "=" + v);
        KVSignalManager.getInstance().configKVHandler(main);

        User me = new User();
        me.setName("alice");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(pdf));
        intent.putExtra("pkg_name_key", app.getPackageName());
        intent.putExtra("pdf_file_key", pdf.getAbsolutePath());
        intent.putExtra("aim_user", me);
        // Asks for the check-signature purpose, with the range that the request must carry back.
        intent.putExtra("purpose", "check_signature");
        intent.putExtra("signature_info_range_key", "range-1");
        PDFPreviewActivity screen = Robolectric.buildActivity(PDFPreviewActivity.class, intent).setup().get();
        // Polls at most 50 times, sleeping and advancing the looper 100 ms each time, and stops as
        // soon as the first request is recorded.
        for (int i = 0; i < 50 && asked.isEmpty(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        assertEquals("contract.pdf", ((TextView) screen.findViewById(ResourceIds.tv_title_back)).getText().toString());
        // Index 1 is the second page, whose MediaBox is 400 wide.
        assertEquals(400f, screen.pdfEditManager.getPageBounds(1).width(), 0f);
        // Expects exactly one request; a repeated request would fail the test.
        assertEquals(List.of("signature_info_send_key=range-1"), asked);
        // Unregistered so that later tests do not record into this list.
        KVSignalManager.getInstance().removeKVHandler(main);
    }

    /** A PDF of two empty pages, 200x300 and 400x300. */
    private static String twoPagePdf() {
        // Objects are numbered 1 to 4 by position: the catalog points to 2, and 2 lists pages 3
        // and 4.
        String[] objs = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R 4 0 R] /Count 2 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 200 300] >>", "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 400 300] >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        // Cross-reference table of five entries; entry 0 is the free head entry.
        StringBuilder xref = new StringBuilder("xref\n0 5\n0000000000 65535 f \n");
        for (int i = 0; i < objs.length; i++) {
            // Each object's offset is the length written before it, padded to ten digits; object 1
            // starts at 9, after the nine chars of the header, giving "0000000009 00000 n ".
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        // The table itself starts here, and startxref must point at it.
        int start = pdf.length();
        return pdf.append(xref).append("trailer\n<< /Size 5 /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n").toString();
    }
}
