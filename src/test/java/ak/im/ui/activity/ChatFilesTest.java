package ak.im.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ak.im.module.ChatMessage;
import ak.im.ui.view.AttachFileAdapter;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import app.db.ShadowSQLCipherConnection;
import app.im.ResourceIds;
import app.im.StringResourceIds;
import im.sdk.manager.AKeyManager;
import im.sdk.manager.MessageManager;
import im.sdk.manager.StandInAccount;
import im.utils.AkeyChatUtils;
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
import org.junit.Before;
import org.junit.Rule;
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
 * The files of alice's chat with bob, as the chat's settings open them (bob's chat, its title
 * button, then Files): listed from the chat server newest first, sorted by size on the sort bar; a
 * downloaded one handed to the recent chats to be forwarded, then its local copy deleted; one
 * cleared from her own files (general settings) is recalled. A tap on a file's row downloads it
 * from the file store, a second opens it in a viewer app; a long press offers the row's menu.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class ChatFilesTest {
    private static final String BOB = "bob@" + StandInServers.DOMAIN;
    @Rule
    public final StandInAccount alice = StandInAccount.signedIn();
    /**
     * This is bob's own client, logged in by the rule. It sends the file messages and receives the
     * recall in the clearing test.
     */
    private XMPPTCPConnection bob;
    /**
     * This is the downloaded copy of small.txt, and the delete step of the first test must remove
     * it.
     */
    private File local;

    /** bob has sent alice big.pdf, then small.txt, which she has downloaded. */
    @Before
    public void bobsFiles() throws Exception {
        bob = alice.peer("bob", "bob-pass");
        // The files are sent big.pdf first and small.txt second, with each one awaited before the
        // next. This fixes their order, so a newest-first list shows small.txt above big.pdf.
        sendFile("k1", "big.pdf", 5000);
        StandInAccount.await(() -> MessageManager.getInstance().getOneMessageByUniqueId("k1") != null);
        sendFile("k2", "small.txt", 10);
        StandInAccount.await(() -> MessageManager.getInstance().getOneMessageByUniqueId("k2") != null);
        local = new File(FileUtil.getUserFilePath(), "small.txt");
        local.getParentFile().mkdirs();
        // "ten bytes!" is exactly 10 bytes, which matches the size of 10 announced for small.txt.
        Files.write(local.toPath(), "ten bytes!".getBytes());
        AKeyManager.getInstance().openSecMode(RuntimeEnvironment.getApplication());
    }

    @Test
    public void theChatsFilesAreListedSortedForwardedAndDeleted() throws Exception {
        AttachManageActivity files = bobsChatFiles();
        ListView list = files.findViewById(ResourceIds.file_listview);
        // The list fills asynchronously from the chat server, so the test waits for both rows
        // before checking their order.
        StandInAccount.await(() -> names(list).size() == 2);
        assertEquals(List.of("small.txt", "big.pdf"), names(list));

        files.findViewById(ResourceIds.ll_sort).performClick();
        PopupWindow sort = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        sort.getContentView().findViewById(ResourceIds.rl_size_sort).performClick();
        // Sorting by size puts big.pdf (5000) before small.txt (10), the reverse of the
        // newest-first order.
        StandInAccount.await(() -> List.of("big.pdf", "small.txt").equals(names(list)));

        files.findViewById(ResourceIds.select_or_cancel_tv).performClick();
        // After the size sort, row 1 is small.txt, the one file with a local copy, so it is the
        // one selected.
        row(list, 1).performClick();
        // The empty loop drains every intent already started for a result. This way, the next one
        // read is the one the forward button starts.
        while (shadowOf(files).getNextStartedActivityForResult() != null) { } // the login's main screen
        files.findViewById(ResourceIds.transmit_file_btn).performClick();
        Intent pick = shadowOf(files).getNextStartedActivityForResult().intent;
        assertEquals(RecentChatListActivity.class.getName(), pick.getComponent().getClassName());
        // Forwarding stores the selected message for the recent-chats screen to send, so exactly
        // one message, small.txt, should be waiting.
        List<ChatMessage> waiting = MessageManager.getInstance().getWaitingForTransmit();
        assertEquals(1, waiting.size());
        assertEquals("small.txt", waiting.get(0).getAttachment().getFilename());

        files.findViewById(ResourceIds.tv_delete_cache).performClick();
        // The adapter leaves select mode once the delete has finished, and that is the signal that
        // the checks below can run.
        StandInAccount.await(() -> !((AttachFileAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).isNeedShowSelect());
        assertFalse(local.exists());
        // The row stays in the list and only its attachment's status changes, because deleting the
        // cache removes the local file and not the message.
        assertEquals("undownload", ((ChatMessage) list.getAdapter().getItem(1)).getAttachment().getFileStatus());
    }

    /** From her own files (general settings), largest first: one cleared is recalled on bob's side and hers. */
    @Test
    public void aFileClearedFromHerFilesIsRecalledOnBothSides() throws Exception {
        // The collector is created before anything is cleared, so the recall stanza cannot arrive
        // before bob is listening.
        StanzaCollector atBob = bob.createStanzaCollector(MessageTypeFilter.CHAT);
        Robolectric.buildActivity(SettingGeneralActivity.class).setup().get().findViewById(ResourceIds.storage_layout).performClick();
        AttachManageActivity files = Robolectric.buildActivity(AttachManageActivity.class,
                StandInAccount.started(AttachManageActivity.class)).setup().get();
        ListView list = files.findViewById(ResourceIds.file_listview);
        // The general settings' list is ordered largest first, so row 0 is big.pdf (k1).
        StandInAccount.await(() -> List.of("big.pdf", "small.txt").equals(names(list)));
        files.findViewById(ResourceIds.select_or_cancel_tv).performClick();
        row(list, 0).performClick();
        files.findViewById(ResourceIds.tv_clear).performClick();
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches case-insensitive substrings, so several views in the dialog
        // can carry the text. The last match in tree order is the one clicked.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, files.getString(StringResourceIds.clear), View.FIND_VIEWS_WITH_TEXT);
        found.get(found.size() - 1).performClick();

        Message[] recall = {null};
        // Bob may receive other chat stanzas. Each one polled is dropped until one carries the
        // bulk_remote_destroy control type, and the one-element array lets the lambda keep that
        // stanza.
        StandInAccount.await(() -> (recall[0] = atBob.pollResult()) != null
                && "bulk_remote_destroy".equals(JivePropertiesManager.getProperty(recall[0], "message.prop.ctrl.msgtype")));
        // Only k1 is named in the recall, so small.txt (k2) is left untouched.
        assertEquals("{\"destroy_msgs_id_list_key\":[\"k1\"]}", recall[0].getBody());
        StandInAccount.await(() -> MessageManager.getInstance().getOneMessageByUniqueId("k1") == null);
        assertEquals(List.of("small.txt"), names(list));
    }

    @Test
    public void aTapOnBobsFileDownloadsItAndASecondOpensIt() throws Exception {
        byte[] notes = "bob's notes".getBytes();
        sendFile("k3", "notes.txt", notes.length, alice.servers.files.put(notes));
        StandInAccount.await(() -> MessageManager.getInstance().getOneMessageByUniqueId("k3") != null);
        AttachManageActivity files = bobsChatFiles();
        ListView list = files.findViewById(ResourceIds.file_listview);
        StandInAccount.await(() -> names(list).contains("notes.txt"));
        // The message object is kept so its attachment's path can be read once the download sets
        // it.
        ChatMessage file = (ChatMessage) list.getAdapter().getItem(names(list).indexOf("notes.txt"));

        // The row's "not downloaded" label is tapped as a finger would, through touch events on
        // the window. The first tap starts the download.
        tap(files, files.getString(StringResourceIds.file_undownload));
        StandInAccount.await(() -> FileUtil.checkPathValid(file.getAttachment().getSrcUri()));
        // The downloaded file must hold exactly the bytes put in the file store.
        assertArrayEquals(notes, Files.readAllBytes(new File(file.getAttachment().getSrcUri()).toPath()));
        StandInAccount.await(() -> find(files.getWindow().getDecorView(), files.getString(StringResourceIds.file_downloaded)) != null);

        // Once the label reads "downloaded", a second tap on it opens the file instead of fetching
        // it again.
        tap(files, files.getString(StringResourceIds.file_downloaded));
        Intent[] viewer = {null};
        // Started activities are read and dropped until an ACTION_VIEW one appears, which is the
        // viewer launch.
        StandInAccount.await(() -> (viewer[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && Intent.ACTION_VIEW.equals(viewer[0].getAction()));
        assertEquals("text/plain", viewer[0].getType());
        // The viewer receives a URI whose last segment is the local file's name, along with a read
        // grant on that URI.
        assertEquals(new File(file.getAttachment().getSrcUri()).getName(), viewer[0].getData().getLastPathSegment());
        assertTrue((viewer[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        row(list, names(list).indexOf("notes.txt")).performLongClick();
        assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), files.getString(StringResourceIds.delete_cache)));
    }

    /** Bob's chat as the sessions tab opens it, then its settings (the title button) and there Files. */
    private static AttachManageActivity bobsChatFiles() throws Exception {
        // A bare Activity stands in for the sessions tab as the caller of startChatActivity.
        Activity sessions = Robolectric.buildActivity(Activity.class).setup().get();
        AkeyChatUtils.startChatActivity(sessions, BOB, null, "single", null, null);
        // Robolectric does not start activities by itself, so after each click the screen it leads
        // to is built here.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, StandInAccount.started(ChatActivity.class)).setup().get();
        chat.findViewById(ResourceIds.attach_manage_img).performClick();
        SingleChatSettingActivity settings = Robolectric.buildActivity(SingleChatSettingActivity.class,
                StandInAccount.started(SingleChatSettingActivity.class)).setup().get();
        settings.findViewById(ResourceIds.file).performClick();
        return Robolectric.buildActivity(AttachManageActivity.class, StandInAccount.started(AttachManageActivity.class)).setup().get();
    }

    /** A finger's tap on the middle of the view showing this text in the screen. */
    private static void tap(Activity screen, String text) {
        View root = screen.getWindow().getDecorView();
        View shown = find(root, text);
        int[] at = new int[2];
        shown.getLocationInWindow(at);
        // The tap lands in the centre of the view in window coordinates. For example, a view at
        // (0, 100) sized 720×80 is tapped at (360, 140).
        float x = at[0] + shown.getWidth() / 2f, y = at[1] + shown.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // DOWN and UP are sent at the same instant and place, which the view treats as a click
        // rather than a long press.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        // Idling the main looper runs the click handling that the touch events posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view showing this text in a tree laid out as on a phone screen, or null. */
    private static View find(View root, String text) {
        // Measuring and laying out at 720×1280 gives views a size and position. isShown and the
        // tap coordinates depend on that.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Substring and hidden matches are removed, so only a shown view whose text equals the
        // string exactly is returned.
        found.removeIf(v -> !v.isShown() || !text.contentEquals(((TextView) v).getText()));
        return found.isEmpty() ? null : found.get(0);
    }

    /** bob sends alice a file message of this name and size, as the app's file sender does. */
    private void sendFile(String id, String name, long size) throws Exception {
        // Without an explicit key, the key is built from the message id, so each file gets its own
        // key.
        sendFile(id, name, size, "1,0" + id);
    }

    /** The same, the file kept in the file store under this key. */
    private void sendFile(String id, String name, long size, String key) throws Exception {
        Message m = new Message(JidCreate.from("alice@" + StandInServers.DOMAIN), Message.Type.chat);
        m.setStanzaId(id);
        // The body is JSON with the size as a string. For example, small.txt with size 10 gives
        // "filename":"small.txt","size":"10", followed by its key.
        m.setBody("{\"filename\":\"" + name + "\",\"size\":\"" + size + "\",\"key\":\"" + key + "\"}");
        for (String[] p : new String[][]{{"id", id}, {"type", "message.prop.type.ctrl"}, {"ctrl.msgtype", "file"},
                {"chattype", "single"}, {"security", "plain"}, {"destroy", "never_burn"}, {"with", "alice@" + StandInServers.DOMAIN},
                {"timestamp", "" + System.currentTimeMillis()}}) {
            // Each pair is added under the "message.prop." prefix. For example, ctrl.msgtype
            // becomes message.prop.ctrl.msgtype with the value file.
            JivePropertiesManager.addProperty(m, "message.prop." + p[0], p[1]);
        }
        bob.sendStanza(m);
    }

    /** The file names the list shows, in order. */
    private static List<String> names(ListView list) {
        List<String> out = new ArrayList<>();
        // Before the adapter is set, the loop does not run and the list is empty, so callers can
        // poll with this method.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // Items that are not ChatMessage are skipped, so only file rows are named.
            if (list.getAdapter().getItem(i) instanceof ChatMessage) {
                out.add(((ChatMessage) list.getAdapter().getItem(i)).getAttachment().getFilename());
            }
        }
        return out;
    }

    /** The tappable part of the row of the list's item at pos, laid out. */
    private static View row(ListView list, int pos) {
        // The list is laid out first so its child views exist. pos is a child index among the rows
        // laid out, and file_view is the part of the row that takes clicks.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list.getChildAt(pos).findViewById(ResourceIds.file_view);
    }
}
