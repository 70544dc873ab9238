package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import ak.im.module.ChatMessage;
import ak.im.ui.view.AttachFileAdapter;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import app.db.ShadowSQLCipherConnection;
import app.im.ResourceIds;
import app.im.StringResourceIds;
import im.sdk.manager.AKeyManager;
import im.sdk.manager.MessageManager;
import im.sdk.manager.PeerClient;
import im.sdk.manager.StandInAccount;
import im.utils.FileUtil;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;
import org.jivesoftware.smack.StanzaCollector;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import standin.StandInServers;

/**
 * K1: the files of alice's chat with bob, as the chat's settings open them: listed from the chat
 * server newest first, sorted by size on the sort bar; a downloaded one handed to the recent chats
 * to be forwarded, then its local copy deleted; one cleared from her own files is recalled.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class ChatFilesTest {
    private static final String BOB = "bob@" + StandInServers.DOMAIN;
    private StandInAccount alice;
    private XMPPTCPConnection bob;
    private File local;

    /** bob has sent alice big.pdf, then small.txt, which she has downloaded. */
    @Before
    public void bobsFiles() throws Exception {
        alice = StandInAccount.start().logIn().toMainActivity();
        bob = PeerClient.logIn(StandInServers.DOMAIN, alice.servers.chat.port(), "bob", "bob-pass");
        sendFile("k1", "big.pdf", 5000);
        StandInAccount.await(() -> MessageManager.getInstance().getOneMessageByUniqueId("k1") != null);
        sendFile("k2", "small.txt", 10);
        StandInAccount.await(() -> MessageManager.getInstance().getOneMessageByUniqueId("k2") != null);
        local = new File(FileUtil.getUserFilePath(), "small.txt");
        local.getParentFile().mkdirs();
        Files.write(local.toPath(), "ten bytes!".getBytes());
        AKeyManager.getInstance().openSecMode(RuntimeEnvironment.getApplication());
    }

    @After
    public void stop() {
        bob.instantShutdown();
        alice.stop();
    }

    @Test
    public void theChatsFilesAreListedSortedForwardedAndDeleted() throws Exception {
        AttachManageActivity files = Robolectric.buildActivity(AttachManageActivity.class, new Intent()
                .putExtra("purpose", "single_ak_cloud_check").putExtra("with", BOB)).setup().get();
        ListView list = files.findViewById(ResourceIds.file_listview);
        StandInAccount.await(() -> names(list).size() == 2);
        assertEquals(List.of("small.txt", "big.pdf"), names(list));

        files.findViewById(ResourceIds.ll_sort).performClick();
        PopupWindow sort = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        sort.getContentView().findViewById(ResourceIds.rl_size_sort).performClick();
        StandInAccount.await(() -> List.of("big.pdf", "small.txt").equals(names(list)));

        files.findViewById(ResourceIds.select_or_cancel_tv).performClick();
        row(list, 1).performClick();
        while (shadowOf(files).getNextStartedActivityForResult() != null) { } // the login's main screen
        files.findViewById(ResourceIds.transmit_file_btn).performClick();
        Intent pick = shadowOf(files).getNextStartedActivityForResult().intent;
        assertEquals(RecentChatListActivity.class.getName(), pick.getComponent().getClassName());
        List<ChatMessage> waiting = MessageManager.getInstance().getWaitingForTransmit();
        assertEquals(1, waiting.size());
        assertEquals("small.txt", waiting.get(0).getAttachment().getFilename());

        files.findViewById(ResourceIds.tv_delete_cache).performClick();
        StandInAccount.await(() -> !((AttachFileAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).isNeedShowSelect());
        assertFalse(local.exists());
        assertEquals("undownload", ((ChatMessage) list.getAdapter().getItem(1)).getAttachment().getFileStatus());
    }

    /** From her own files (general settings), largest first: one cleared is recalled on bob's side and hers. */
    @Test
    public void aFileClearedFromHerFilesIsRecalledOnBothSides() throws Exception {
        StanzaCollector atBob = bob.createStanzaCollector(MessageTypeFilter.CHAT);
        AttachManageActivity files = Robolectric.buildActivity(AttachManageActivity.class, new Intent()
                .putExtra("purpose", "single_ak_cloud_manage").putExtra("with", "alice@" + StandInServers.DOMAIN)).setup().get();
        ListView list = files.findViewById(ResourceIds.file_listview);
        StandInAccount.await(() -> List.of("big.pdf", "small.txt").equals(names(list)));
        files.findViewById(ResourceIds.select_or_cancel_tv).performClick();
        row(list, 0).performClick();
        files.findViewById(ResourceIds.tv_clear).performClick();
        ArrayList<View> found = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, files.getString(StringResourceIds.clear), View.FIND_VIEWS_WITH_TEXT);
        found.get(found.size() - 1).performClick();

        Message[] recall = {null};
        StandInAccount.await(() -> (recall[0] = atBob.pollResult()) != null
                && "bulk_remote_destroy".equals(JivePropertiesManager.getProperty(recall[0], "message.prop.ctrl.msgtype")));
        assertEquals("{\"destroy_msgs_id_list_key\":[\"k1\"]}", recall[0].getBody());
        StandInAccount.await(() -> MessageManager.getInstance().getOneMessageByUniqueId("k1") == null);
        assertEquals(List.of("small.txt"), names(list));
    }

    /** bob sends alice a file message of this name and size, as the app's file sender does. */
    private void sendFile(String id, String name, long size) throws Exception {
        Message m = new Message(JidCreate.from("alice@" + StandInServers.DOMAIN), Message.Type.chat);
        m.setStanzaId(id);
        m.setBody("{\"filename\":\"" + name + "\",\"size\":\"" + size + "\",\"key\":\"1,0" + id + "\"}");
        for (String[] p : new String[][]{{"id", id}, {"type", "message.prop.type.ctrl"}, {"ctrl.msgtype", "file"},
                {"chattype", "single"}, {"security", "plain"}, {"destroy", "never_burn"}, {"with", "alice@" + StandInServers.DOMAIN},
                {"timestamp", "" + System.currentTimeMillis()}}) {
            JivePropertiesManager.addProperty(m, "message.prop." + p[0], p[1]);
        }
        bob.sendStanza(m);
    }

    /** The file names the list shows, in order. */
    private static List<String> names(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof ChatMessage) {
                out.add(((ChatMessage) list.getAdapter().getItem(i)).getAttachment().getFilename());
            }
        }
        return out;
    }

    /** The tappable part of the row of the list's item at pos, laid out. */
    private static View row(ListView list, int pos) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list.getChildAt(pos).findViewById(ResourceIds.file_view);
    }
}
