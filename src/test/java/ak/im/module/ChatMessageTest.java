package ak.im.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import app.smack.Base64Codec;
import com.alibaba.fastjson.JSONArray;
import com.asim.protobuf.Akeychat;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A chat message as stored, handed to another screen, and read for display. */
@RunWith(RobolectricTestRunner.class)
public class ChatMessageTest {

    @Test
    public void messageHandedToAnotherScreenKeepsItsFields() {
        ChatMessage m = new ChatMessage();
        m.setUniqueId("u1");
        m.setType("file");
        m.setChatType("single");
        m.setWith("bob@im.test");
        m.setFrom("alice@im.test");
        m.setContent("hi");
        m.setTimestamp("1700000000000");
        m.setSecurityBySecurityOptions("encryption@akey.sw");
        m.setAKeyTypeBySecurityOptions("encryption@akey.sw");
        m.setEncryptVer(2);
        m.setmSeqNO(42);
        m.setMsgStorage("{\"files\":[\"a.jpg.thumb\",\"report.pdf\"]}");
        m.setmBeAtJidsList(JSONArray.parseArray("[\"carol@im.test\"]"));
        Attachment att = new Attachment();
        att.setKey("k1");
        m.setAttachment(att);

        Parcel p = Parcel.obtain();
        m.writeToParcel(p, 0);
        p.setDataPosition(0);
        ChatMessage back = ChatMessage.CREATOR.createFromParcel(p);
        p.recycle();

        assertEquals("u1", back.getUniqueId());
        assertEquals("bob@im.test", back.getWith());
        assertEquals("hi", back.getContent());
        assertEquals(2, back.getEncryptVer());
        assertEquals(42, back.getmSeqNO());
        assertEquals("encryption@akey.sw", back.getSecurityOptions());
        assertEquals("k1", back.getAttachment().getKey());
        assertEquals("carol@im.test", back.getmBeAtJidsList().getString(0));
        assertEquals("report.pdf", back.getFileName());
        assertEquals(".pdf", back.getFileSuffix());
    }

    @Test
    public void plainOrMissingSecurityIsStoredAsPlain() {
        ChatMessage m = new ChatMessage();
        m.setSecurityBySecurityOptions(null);
        m.setAKeyTypeBySecurityOptions(null);
        assertEquals("plain", m.getSecurityOptions());
        m.setSecurityBySecurityOptions("plain@akey.sw");
        assertEquals("plain", m.getSecurity());
    }

    @Test
    public void articleBodyIsReadFromItsProtobuf() {
        Akeychat.Articles articles = Akeychat.Articles.newBuilder()
                .addArticles(Akeychat.Article.newBuilder().setTitle("First").setTitleImgKey("img1"))
                .addArticles(Akeychat.Article.newBuilder().setTitle("Second")).build();
        ChatMessage m = new ChatMessage();
        m.setType("articles");
        m.setContent(Base64Codec.encodeBytes(articles.toByteArray()));
        assertEquals("First", m.getArticleTitle());
        assertEquals("img1", m.getArticleImg());
        assertTrue(m.isMultipleArticleMsg());
        assertTrue(m.isSupportedMessage());
        m.setType("no_such_type");
        assertFalse(m.isSupportedMessage());
    }
}
