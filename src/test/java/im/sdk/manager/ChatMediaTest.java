package im.sdk.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ak.application.AKApplication;
import ak.im.module.Attachment;
import ak.im.module.ChatMessage;
import ak.im.ui.activity.ChatActivity;
import ak.im.ui.activity.ChatImagePreviewActivity;
import ak.im.ui.activity.VideoPreviewActivity;
import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.db.ShadowSQLCipherConnection;
import app.im.ResourceIds;
import app.im.StringResourceIds;
import com.asim.protobuf.Akeychat;
import im.utils.AkeyChatUtils;
import im.utils.ZipUtil;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.StanzaCollector;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import standin.StandInServers;

/**
 * Images, videos, voice, files and cards in a one-to-one chat: alice's chat screen sends what its
 * pickers hand back, the attachments go to the stand-in file store and bob (a plain client on the
 * stand-in chat server) gets each message numbered, with its file's key there; what he sends
 * back in the same form (with the DLP info the app adds) is stored, counted and shown on alice's
 * side as itself, not as a protected message (the image's thumbnail fetched from the store), and a
 * tap on the image opens the chat's image viewer with the original from the store, one on the video
 * the video viewer, which downloads it.
 * An empty file is refused before anything is sent. A read-only audio file opens in the video
 * viewer's audio view, its name shown.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class ChatMediaTest {
    private static final String BOB = "bob@" + StandInServers.DOMAIN;
    private static final String ALICE = "alice@" + StandInServers.DOMAIN;
    @Rule
    public final StandInAccount alice = StandInAccount.rule(started -> started.logIn());
    private XMPPTCPConnection bob;
    private StanzaCollector atBob;

    @Before
    public void aliceAndBob() throws Exception {
        bob = alice.peer("bob", "bob-pass");
        atBob = bob.createStanzaCollector(MessageTypeFilter.CHAT);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
    }

    @Test
    public void mediaPickedInTheChatReachBobWithTheirFilesInTheStore() throws Exception {
        ChatActivity chat = openChat();
        File png = png();
        File mp4 = file("clip.mp4", "not really a video".getBytes());
        File txt = file("notes.txt", "minutes of the meeting".getBytes());
        File amr = file("voice.amr", "#!AMR\n...".getBytes());
        Map<String, File> sent = new HashMap<>(Map.of("image", png, "video", mp4, "file", txt, "audio", amr));
        ShadowActivity screen = shadowOf(chat);
        // an empty file is refused with the picker's toast
        AkeyChatUtils.handleFileSendAction(chat.getIBaseActivity(), BOB);
        screen.receiveResult(screen.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(file("empty.txt", new byte[0]))));
        assertEquals(chat.getString(StringResourceIds.file_is_empty_send_failed), ShadowToast.getTextOfLatestToast());
        assertNull("an empty file reached bob", atBob.nextResult(1_000));

        chat.findViewById(ResourceIds.image_sml_btn).performClick();
        Intent picked = new Intent().putStringArrayListExtra("imageUrl", new ArrayList<>(List.of(png.getPath())))
                .putStringArrayListExtra("videoUrl", new ArrayList<>(List.of(mp4.getPath())))
                .putStringArrayListExtra("videoThumbUrl", new ArrayList<>(List.of(png.getPath())));
        screen.receiveResult(screen.getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
        AkeyChatUtils.handleFileSendAction(chat.getIBaseActivity(), BOB);
        screen.receiveResult(screen.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(txt)));
        chat.sendAudioMessage(amr.getPath(), 3);
        chat.startActivityForResult(new Intent().putExtra("purpose", "select_a_target_send_card"), 26);
        screen.receiveResult(screen.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("ucg-n", "alice").putExtra("select_a_chat", "single"));

        List<Message> got = new ArrayList<>();
        StandInAccount.await(() -> {
            for (Message m; (m = atBob.pollResult()) != null; ) got.add(m);
            return got.size() >= 5;
        });
        for (Message m : got) {
            String type = (String) JivePropertiesManager.getProperty(m, "message.prop.ctrl.msgtype");
            assertNotNull("not numbered by the server", JivePropertiesManager.getProperty(m, "message.prop.seqNo"));
            if ("card".equals(type)) {
                continue;
            }
            Attachment a = Attachment.loads(m.getBody());
            assertArrayEquals(type, Files.readAllBytes(sent.remove(type).toPath()), alice.servers.files.read(a.getKey()));
            // the server's numbered copy back to alice is the receipt: her message ends "success"
            StandInAccount.await(() -> "success".equals(MessageManager.getInstance().getOneMessageByUniqueId(m.getStanzaId()).getStatus()));
        }
        assertEquals(Map.of(), sent);
        // bob sends the same attachments back: alice's app stores and counts them as received
        for (Message m : got) {
            Message back = new Message(JidCreate.from(ALICE), Message.Type.chat);
            back.setStanzaId("back-" + m.getStanzaId());
            back.setBody(m.getBody()); // as the app sends it, with the DLP info it adds to each attachment
            for (String name : JivePropertiesManager.getPropertiesNames(m)) {
                JivePropertiesManager.addProperty(back, name, JivePropertiesManager.getProperty(m, name));
            }
            JivePropertiesManager.addProperty(back, "message.prop.id", back.getStanzaId());
            JivePropertiesManager.addProperty(back, "message.prop.with", ALICE);
            bob.sendStanza(back);
        }
        StandInAccount.await(() -> got.stream().allMatch(m -> MessageManager.getInstance().getOneMessageByUniqueId("back-" + m.getStanzaId()) != null));
        for (Message m : got) {
            ChatMessage recv = MessageManager.getInstance().getOneMessageByUniqueId("back-" + m.getStanzaId());
            assertEquals("recv_message", recv.getDir());
            assertEquals(JivePropertiesManager.getProperty(m, "message.prop.ctrl.msgtype"), recv.getType());
        }
        assertEquals(5, SessionManager.getInstance().getUnread(BOB));
        // the chat shows them, each row bound in turn as the list scrolls; the received image's
        // thumbnail is fetched from the store for its row
        RecyclerView list = openChat().findViewById(ResourceIds.chat_list);
        StandInAccount.await(() -> list.getAdapter().getItemCount() > 10);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            ChatMessagingTest.find(list, "");
        }
        ChatMessage image = received(got, "image");
        StandInAccount.await(() -> new File(image.getAttachment().getThumbUri()).exists());
        // a tap on it opens the chat's image viewer, which fetches the image itself
        View row = null;
        for (int i = list.getAdapter().getItemCount() - 1; row == null && i >= 0; i--) {
            list.scrollToPosition(i);
            ChatMessagingTest.find(list, "");
            row = tagged(list, image.getUniqueId());
        }
        assertNotNull("bob's picture shows as a protected message", row);
        row.performClick();
        Intent viewer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ChatImagePreviewActivity.class.getName(), viewer.getComponent().getClassName());
        Robolectric.buildActivity(ChatImagePreviewActivity.class, viewer).setup();
        File original = new File(image.getAttachment().getSrcUri());
        StandInAccount.await(original::exists);
        assertArrayEquals(Files.readAllBytes(png.toPath()), Files.readAllBytes(original.toPath()));
        // and a tap on the video opens the video viewer, which downloads it to play
        ChatMessage video = received(got, "video");
        View videoRow = null;
        for (int i = list.getAdapter().getItemCount() - 1; videoRow == null && i >= 0; i--) {
            list.scrollToPosition(i);
            ChatMessagingTest.find(list, "");
            videoRow = tagged(list, video.getUniqueId());
        }
        videoRow.performClick();
        Intent player = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VideoPreviewActivity.class.getName(), player.getComponent().getClassName());
        Robolectric.buildActivity(VideoPreviewActivity.class, player).setup();
        ChatMessage playing = MessageManager.getTmpMsg(video.getUniqueId());
        StandInAccount.await(() -> "download".equals(playing.getAttachment().getFileStatus()));
        assertArrayEquals(Files.readAllBytes(mp4.toPath()), Files.readAllBytes(new File(playing.getAttachment().getSrcUri()).toPath()));
    }

    @Test
    public void aReadOnlyAudioFileOpensInThePlayersAudioView() throws Exception {
        File mp3 = file("song.mp3", "ID3 not really music".getBytes());
        ChatMessage cm = new ChatMessage();
        cm.setUniqueId("audio-file-1");
        cm.setType("file");
        cm.setChatType("single");
        cm.setDir("recv_message");
        cm.setAttachment(new Attachment());
        cm.getAttachment().setSrcUri(mp3.getPath());
        cm.getAttachment().setReadOnly(true); // a read-only file stays in the app's own preview
        AkeyChatUtils.openFileUnfied(Robolectric.buildActivity(Activity.class).setup().get(), mp3.getPath(), cm); // as the chat opens a file
        Intent player = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VideoPreviewActivity.class.getName(), player.getComponent().getClassName());
        TextView name = Robolectric.buildActivity(VideoPreviewActivity.class, player).setup().get().findViewById(ResourceIds.fileName);
        assertEquals(View.VISIBLE, name.getVisibility());
        assertEquals("song.mp3", name.getText().toString());
    }

    /** A folder sent is zipped first; a zip that cannot be written is reported as failed. */
    @Test
    public void aFolderWhoseZipCannotBeWrittenIsNotReportedZipped() throws Exception {
        File folder = file("notes.txt", "minutes of the meeting".getBytes()).getParentFile();
        File zip = new File(folder, "gone/notes.zip");
        assertFalse(ZipUtil.zipFile(folder.getPath(), zip.getPath()));
    }

    /** A file saved in a read-only session, as a broadcast saves what it sends, is stored read-only. */
    @Test
    public void aFileSavedInAReadOnlySessionIsStoredReadOnly() throws Exception {
        SessionManager.getInstance().updateSessionReadStatus(BOB, true);
        ChatMessage cm = new ChatMessage();
        cm.setUniqueId("read-only-file-1");
        cm.setWith(BOB);
        cm.setType("file");
        cm.setChatType("single");
        cm.setDir("send_message");
        cm.setAttachment(Attachment.loads("{\"filename\":\"notes.pdf\",\"size\":\"17\"}"));
        MessageManager.saveAndSendMessages(new ArrayList<>(List.of(cm))).blockingSubscribe();
        assertTrue(MessageManager.getInstance().getOneMessageByUniqueId("read-only-file-1").getAttachment().isReadOnly());
    }

    /** The chat's files list asked of a server that does not answer in time gives no list. */
    @Test
    public void theFilesListNotAnsweredInTimeGivesNoList() throws Exception {
        int timeout = SmackConfiguration.getDefaultReplyTimeout();
        SmackConfiguration.setDefaultReplyTimeout(1);
        try {
            assertNull(MessageManager.getInstance().queryMessageForManage("bob", "", 1, 7, "file", Akeychat.ResultSortType.SortByTimeDesc));
        } finally {
            SmackConfiguration.setDefaultReplyTimeout(timeout);
        }
    }

    /** What alice's app stored of bob's copy of her message of this type. */
    private static ChatMessage received(List<Message> got, String type) {
        Message sent = got.stream().filter(m -> type.equals(JivePropertiesManager.getProperty(m, "message.prop.ctrl.msgtype")))
                .findFirst().get();
        return MessageManager.getInstance().getOneMessageByUniqueId("back-" + sent.getStanzaId());
    }

    /** The view of a list row that carries this message as its tag and answers a tap, or null. */
    private static View tagged(View v, String uniqueId) {
        if (v.getTag() instanceof ChatMessage && uniqueId.equals(((ChatMessage) v.getTag()).getUniqueId()) && v.hasOnClickListeners()) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = tagged(((ViewGroup) v).getChildAt(i), uniqueId);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static ChatActivity openChat() throws InterruptedException {
        StandInAccount.await(() -> AKApplication.isAppHadLogin() && UserManager.getInstance().getUserIncontacters(BOB) != null);
        Activity sessions = Robolectric.buildActivity(Activity.class).setup().get();
        AkeyChatUtils.startChatActivity(sessions, BOB, null, "single", null, null);
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return StandInAccount.loaded(Robolectric.buildActivity(ChatActivity.class, open).setup().get());
    }

    private static File png() throws Exception {
        File png = File.createTempFile("photo", ".png");
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(png)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }

    private static File file(String name, byte[] content) throws Exception {
        File f = new File(Files.createTempDirectory("picked").toFile(), name);
        Files.write(f.toPath(), content);
        return f;
    }
}
