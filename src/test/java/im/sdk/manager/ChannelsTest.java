/*
 * Drives the channel screens against the chat server StandInAccount runs, using the server
 * ChannelsModule's record of what alice follows to check what the server kept. One test follows
 * "tech" from its page, finds it in the list, opens an article in the web view, then unfollows it.
 * Another shows a page for an unknown channel closing itself. A third opens the organisation
 * introduction and takes the channel's QR code through ZXing and the app's scan handling back to
 * the page; the last test checks the article adapter alone.
 */
package im.sdk.manager;

import static im.sdk.manager.StandInAccount.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ak.im.ui.activity.AddUserActivity;
import ak.im.ui.activity.ArticleListActivity;
import ak.im.ui.activity.ChannelInfoActivity;
import ak.im.ui.activity.ChannelListActivity;
import ak.im.ui.activity.ChannelOrgIntroActivity;
import ak.im.ui.activity.QRCodeActivity;
import ak.im.ui.activity.WebViewActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import app.db.ShadowSQLCipherConnection;
import app.im.ResourceIds;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zxing.CaptureActivity;
import im.utils.AkeyChatUtils;
import java.util.Set;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import standin.xmpp.ChannelsModule;
import app.im.ui.view.ArticleListAdapter;
import ak.im.module.IMMessage;
import java.util.ArrayList;
import org.robolectric.RuntimeEnvironment;

/**
 * Channels through the stand-in chat server: the login's sync lists the channels alice follows
 * (the list opened from the add-user screen's Channels row);
 * she follows another from its page, which the server keeps, reads its articles (an article
 * opens in the app's web view), and unfollows it again. A channel's page leads to its
 * organisation's introduction, as the server describes it, and to its QR code, which the app's
 * scanner reads back into that channel's page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class ChannelsTest {
    @Rule
    public final StandInAccount alice = StandInAccount.signedIn();
    private Set<String> followed;

    @Before
    public void aliceLoggedIn() throws Exception {
        // The tests read this set after each follow or unfollow to see what the server recorded
        // for alice.
        followed = alice.module(ChannelsModule.class).followed("alice");
    }

    @Test
    public void aliceFollowsAChannelReadsAnArticleAndUnfollowsIt() throws Exception {
        // "news" is followed only through the sync at login, so the list below must show Company
        // News and not yet Tech Notes.
        assertTrue("news not synced", ChannelManager.getSingleton().isFollowChannel("news"));
        // the channel list as the contacts tab's add entry leads to it (add user, Channels)
        Robolectric.buildActivity(AddUserActivity.class).setup().get().findViewById(ResourceIds.ll_channel).performClick();
        ChannelListActivity list = Robolectric.buildActivity(ChannelListActivity.class, started(ChannelListActivity.class)).setup().get();
        StandInAccount.await(() -> ChatMessagingTest.find(list.getWindow().getDecorView(), "Company News") != null);
        assertNull(ChatMessagingTest.find(list.getWindow().getDecorView(), "Tech Notes"));

        ChannelInfoActivity page = open("tech");
        StandInAccount.await(() -> "Tech Notes".equals(((TextView) page.findViewById(ResourceIds.tv_channel_name)).getText().toString()));
        // The page's action button follows the channel; the await needs the server's set and
        // ChannelManager to agree.
        page.findViewById(ResourceIds.btn_x).performClick();
        StandInAccount.await(() -> followed.contains("tech") && ChannelManager.getSingleton().isFollowChannel("tech"));
        // A fresh list screen shows that the follow holds on the next load, not only on the open
        // page.
        ChannelListActivity again = Robolectric.buildActivity(ChannelListActivity.class).setup().get();
        StandInAccount.await(() -> ChatMessagingTest.find(again.getWindow().getDecorView(), "Tech Notes") != null);

        // its articles, newest first; one opens in the web view from the server's address
        page.findViewById(ResourceIds.tv_check_history).performClick();
        ArticleListActivity articles = Robolectric.buildActivity(ArticleListActivity.class, started(ArticleListActivity.class)).setup().get();
        View[] row = {null};
        StandInAccount.await(() -> (row[0] = ChatMessagingTest.find(articles.getWindow().getDecorView(), "Backups")) != null);
        assertNull(ChatMessagingTest.find(articles.getWindow().getDecorView(), "Office moves"));
        while (!row[0].hasOnClickListeners()) row[0] = (View) row[0].getParent();
        row[0].performClick();
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, started(WebViewActivity.class)).setup().get();
        String url = shadowOf((android.webkit.WebView) web.findViewById(ResourceIds.webView)).getLastLoadedUrl();
        // The address must point at the local server over HTTPS and end with the download of the
        // article's file, fid t2.
        assertTrue(url, url.startsWith("https://127.0.0.1") && url.endsWith("app/seaweedfsdownload?fid=t2"));

        page.findViewById(ResourceIds.iv_other_op).performClick();
        // Unfollowing goes through the dialog that the page's menu icon opens.
        ShadowDialog.getLatestDialog().findViewById(ResourceIds.btn_unfollow).performClick();
        StandInAccount.await(() -> !followed.contains("tech") && !ChannelManager.getSingleton().isFollowChannel("tech"));
        // Unfollowing tech leaves news followed on the server.
        assertTrue(followed.contains("news"));
    }

    @Test
    public void aChannelTheServerDoesNotKnowClosesItsPage() throws Exception {
        ChannelInfoActivity page = open("gone");
        // The server knows no channel "gone", so the page finishes itself and nothing is followed.
        StandInAccount.await(page::isFinishing);
        assertFalse(followed.contains("gone"));
    }

    @Test
    public void channelPageOpensItsOrganisationAndItsQrCodeWhichScansBackToIt() throws Exception {
        ChannelInfoActivity page = open("tech");
        StandInAccount.await(() -> "Tech Notes".equals(((TextView) page.findViewById(ResourceIds.tv_channel_name)).getText().toString()));
        page.findViewById(ResourceIds.ll_channel_org).performClick();
        ChannelOrgIntroActivity org = Robolectric.buildActivity(ChannelOrgIntroActivity.class, started(ChannelOrgIntroActivity.class)).setup().get();
        // Only the end of the name, "IT department", is checked, as the server's description
        // supplies it.
        assertTrue(((TextView) org.findViewById(ResourceIds.tv_channel_org_name)).getText().toString().endsWith("IT department"));

        page.findViewById(ResourceIds.iv_channel_qr_code).performClick();
        QRCodeActivity card = Robolectric.buildActivity(QRCodeActivity.class, started(QRCodeActivity.class)).setup().get();
        Bitmap code = ((BitmapDrawable) ((ImageView) card.findViewById(ResourceIds.qr_code_img)).getDrawable()).getBitmap();
        // Copies the bitmap's ARGB pixels row by row so ZXing can binarise them and decode the QR
        // text.
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
        // The decoded text goes to the scanner's handler as a scan would; it must start
        // ChannelInfoActivity with "tech" under the same extra key open() uses.
        AkeyChatUtils.handleQRCode(text, Robolectric.buildActivity(CaptureActivity.class).setup().get().getIBaseActivity());
        assertEquals("tech", started(ChannelInfoActivity.class).getStringExtra("12CFF710F2357181"));
    }

    /**
     * Opens a channel page with the channel id under the extra key the page reads; the tests then
     * wait for what the server returns for it.
     */
    private static ChannelInfoActivity open(String channel) {
        return Robolectric.buildActivity(ChannelInfoActivity.class,
                new Intent().putExtra("12CFF710F2357181", channel)).setup().get();
    }

    @Test
    public void loadingMoreIntoAnEmptyArticleListShowsTheArticle() {
        // The adapter starts from an empty list, so addData must turn that empty list into the
        // article row plus the footer.
        ArticleListAdapter adapter = new ArticleListAdapter(RuntimeEnvironment.getApplication(), new ArrayList<>());
        IMMessage.ArticleMsgInfo article = new IMMessage.ArticleMsgInfo();
        article.articleId = "a1";
        ArrayList<IMMessage.ArticleMsgInfo> more = new ArrayList<>();
        more.add(article);
        adapter.addData(more);
        assertEquals(2, adapter.getItemCount()); // the article and the footer
    }
}
