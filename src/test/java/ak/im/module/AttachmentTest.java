/*
 * Tests Attachment parsing, serialization and file typing. Attachment.loads turns a JSON body into
 * an Attachment, or gives null when the body is not an object. dumps(true) writes the local row,
 * which loads reads back, and dumps(false) writes the body sent on without local fields. The last
 * case passes a ChatMessage to MessageManager.handleFileMsgBeforeSend and reads the type it set on
 * the attachment.
 */
package ak.im.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import im.sdk.manager.MessageManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The file part of a message: the body sent to others, the local row, and the kind of file. */
@RunWith(RobolectricTestRunner.class)
public class AttachmentTest {

    @Test
    public void receivedBodyIsKeptLocallyAndSentOnWithoutLocalFields() {
        // size, width and height arrive as strings, and "x" is not a number.
        Attachment a = Attachment.loads("{\"filename\":\"plans.zip\",\"key\":\"k1\",\"size\":\"1572864\","
                + "\"width\":\"640\",\"height\":\"x\",\"audioLength\":3}");
        assertEquals(-1L, a.getRefSeq());
        assertTrue(a.isSendReadOnly());
        assertTrue(a.isRefCanShow());
        assertEquals("plans", a.getFolderName());
        // 1572864 bytes is 1.5 × 1024 × 1024, so the formatted size reads 1.50MB.
        assertEquals("1.50MB", a.getFileSize());
        assertEquals(640, a.getWidth());
        // The unreadable height "x" comes back as 0, not an error.
        assertEquals(0, a.getHeight());

        a.setSrcUri("/data/plans.zip");
        a.setFileStatus("download");
        // Round trip: the local row keeps srcUri and fileStatus set after loading, as well as key
        // and audioLength from the body.
        Attachment stored = Attachment.loads(a.dumps(true));
        assertEquals("/data/plans.zip", stored.getSrcUri());
        assertEquals("download", stored.getFileStatus());
        assertEquals("k1", stored.getKey());
        assertEquals(3, stored.getAudioLength());

        // With false, the local fields set above are left out while the received filename stays.
        JSONObject sent = JSON.parseObject(a.dumps(false));
        assertFalse(sent.containsKey("srcUri"));
        assertFalse(sent.containsKey("fileStatus"));
        assertEquals("plans.zip", sent.getString("filename"));
    }

    @Test
    public void bodyThatIsNoObjectGivesNoAttachment() {
        // Empty text, a JSON array and broken JSON each give null.
        assertNull(Attachment.loads(""));
        assertNull(Attachment.loads("[1,2]"));
        assertNull(Attachment.loads("{broken"));
    }

    @Test
    public void fileSentIsTypedByItsExtension() {
        ChatMessage msg = new ChatMessage();
        msg.setType("file");
        msg.setChatType("single");
        Attachment att = new Attachment();
        att.setSrcUri("/sdcard/report.PDF");
        msg.setAttachment(att);
        MessageManager.getInstance().handleFileMsgBeforeSend(msg);
        // The extension is matched regardless of case: ".PDF" gives fileType "pdf" and attType 6.
        assertEquals(6, att.getAttType());
        assertEquals("pdf", att.getFileType());
    }
}
