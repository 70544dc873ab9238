/*
 * Tests two ChatMessage readings: how a security option string, or null, is stored, and how an
 * "articles" message's Base64-encoded protobuf content yields the first article's title and image.
 */
package ak.im.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.smack.Base64Codec;
import com.asim.protobuf.Akeychat;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A chat message as stored and read for display. */
@RunWith(RobolectricTestRunner.class)
public class ChatMessageTest {
    @Test
    public void plainOrMissingSecurityIsStoredAsPlain() {
        ChatMessage m = new ChatMessage();
        // Passing null to both setters still leaves "plain" as the options.
        m.setSecurityBySecurityOptions(null);
        m.setAKeyTypeBySecurityOptions(null);
        assertEquals("plain", m.getSecurityOptions());
        // The part after "@" is not kept in the security value.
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
        // The content holds the Articles protobuf bytes as Base64; the getters read the first
        // article, and two articles make it a multiple-article message.
        m.setContent(Base64Codec.encodeBytes(articles.toByteArray()));
        assertEquals("First", m.getArticleTitle());
        assertEquals("img1", m.getArticleImg());
        assertTrue(m.isMultipleArticleMsg());
        assertTrue(m.isSupportedMessage());
        // An unknown type makes the same message unsupported.
        m.setType("no_such_type");
        assertFalse(m.isSupportedMessage());
    }
}
