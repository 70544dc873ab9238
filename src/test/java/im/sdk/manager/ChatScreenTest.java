package im.sdk.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ak.im.ui.activity.ChatActivity;
import ak.im.ui.activity.GroupChatActivity;
import ak.im.ui.activity.MainActivity;
import ak.im.ui.activity.UserListActivity;
import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import app.db.ShadowSQLCipherConnection;
import app.im.ResourceIds;
import app.im.StringResourceIds;
import com.asim.protobuf.Akeychat;
import im.utils.AkeyChatUtils;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;
import org.jivesoftware.smack.StanzaCollector;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import standin.StandInServers;

/**
 * The one-to-one chat screen as a user reaches it: alice signs in (the login's sync turns secure
 * mode on), bob (a plain client) has sent her texts, and she opens his chat from the sessions list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class ChatScreenTest {
    private static final String BOB = "bob@" + StandInServers.DOMAIN;
    @Rule
    public final StandInAccount alice = StandInAccount.rule(started -> started);
    private XMPPTCPConnection bob;
    private StanzaCollector atBob;

    @Before
    public void bobWroteAndAliceSignedIn() throws Exception {
        bob = alice.peer("bob", "bob-pass");
        atBob = bob.createStanzaCollector(MessageTypeFilter.CHAT);
        bob.sendStanza(PeerClient.text("alice@" + StandInServers.DOMAIN, "b1", "hello alice"));
        alice.logIn().toMainActivity();
    }

    /** The login leaves secure mode on, and the chat offers its input row (not the hint to turn it on). */
    @Test
    public void theLoginTurnsSecureModeOnAndTheChatOffersItsInput() throws Exception {
        ChatActivity chat = openFromSessions();
        assertTrue(AKeyManager.isSecurity());
        assertEquals(View.VISIBLE, chat.findViewById(ResourceIds.ll_send_layout).getVisibility());
        assertEquals(View.GONE, chat.findViewById(ResourceIds.tv_group_mode_hint).getVisibility());
        assertTrue(chat.findViewById(ResourceIds.chat_content).isEnabled());
    }

    /**
     * Where the server offers plain mode, the key icon turns secure mode off (the chat hides) and on
     * again with the key the app holds (the software key).
     */
    @Test
    public void theKeyIconTurnsSecureModeOffAndOnAgain() throws Exception {
        ChatActivity chat = openFromSessions(); // the login's secure mode shows Bob's session
        AppConfigManager.getInstance().handleSyncGlobalConfigureResponse(
                Akeychat.GlobalParamsSyncResponse.newBuilder().setSupportPlainMode(true).build(), false);
        View key = chat.findViewById(ResourceIds.aukey_online_img);
        key.performClick();
        TextView hint = chat.findViewById(ResourceIds.tv_group_mode_hint);
        StandInAccount.await(() -> chat.getString(StringResourceIds.no_sec_mode_forbidden_send_msg).contentEquals(hint.getText()));
        assertTrue(!AKeyManager.isSecurity() && hint.isShown());
        assertEquals(View.GONE, chat.findViewById(ResourceIds.chat_list).getVisibility());

        key.performClick();
        idle();
        assertEquals(chat.getString(StringResourceIds.sec_mode_running), ShadowToast.getTextOfLatestToast());
        assertTrue(AKeyManager.isSecurity());
        assertEquals(View.VISIBLE, chat.findViewById(ResourceIds.chat_list).getVisibility());
        assertEquals(View.VISIBLE, chat.findViewById(ResourceIds.ll_send_layout).getVisibility());
    }

    /** The conversation takes the screen's space: the list has a height and bob's text shows in it. */
    @Test
    public void theConversationIsDrawnWithBobsText() throws Exception {
        ChatActivity chat = openFromSessions();
        View list = chat.findViewById(ResourceIds.chat_list);
        View[] text = {null};
        StandInAccount.await(() -> (text[0] = shown(list, "hello alice")) != null);
        assertTrue("list height " + list.getHeight(), list.getHeight() > chat.getWindow().getDecorView().getHeight() / 3);
        int[] at = new int[2];
        text[0].getLocationInWindow(at);
        int[] listAt = new int[2];
        list.getLocationInWindow(listAt);
        assertTrue(text[0].getHeight() > 0 && at[1] >= listAt[1] && at[1] + text[0].getHeight() <= listAt[1] + list.getHeight());
        // the input row is on screen below it
        View input = chat.findViewById(ResourceIds.chat_content);
        input.getLocationInWindow(at);
        assertTrue(input.getHeight() > 0 && at[1] >= listAt[1] + list.getHeight());
        // and the title's name stands out from its bar
        int bar = ((ColorDrawable) chat.findViewById(ResourceIds.main_head).getBackground()).getColor();
        assertNotEquals(bar, ((TextView) chat.findViewById(ResourceIds.title_name)).getCurrentTextColor());
    }

    /** An emoji picked in the face panel goes into the text, which bob gets. */
    @Test
    public void anEmojiFromTheFacePanelIsSent() throws Exception {
        ChatActivity chat = openFromSessions();
        chat.findViewById(ResourceIds.chat_emoji_btn).performClick();
        idle();
        ViewPager pages = chat.findViewById(ResourceIds.vp_contains);
        assertTrue(pages.isShown());
        GridView faces = (GridView) pages.getChildAt(0);
        assertTrue(faces.getAdapter().getCount() > 1);
        faces.performItemClick(faces.getChildAt(0), 0, 0);
        String emoji = ((EditText) chat.findViewById(ResourceIds.chat_content)).getText().toString();
        assertTrue(emoji.length() > 0);
        chat.findViewById(ResourceIds.chat_normal_sendbtn).performClick();
        assertEquals(emoji, fromAlice(null).getBody());
    }

    /**
     * A group with bob: its status line and member count under the name, the list and the input
     * row as in the one-to-one chat; alice's text reaches bob.
     */
    @Test
    public void theGroupChatDrawsAndSendsTheSame() throws Exception {
        XMPPTCPConnection member = bob;
        StanzaCollector inRoom = member.createStanzaCollector(MessageTypeFilter.GROUPCHAT);
        String room = GroupManager.getInstance().createOneGroup(new ArrayList<>(Collections.singletonList(BOB)), "");
        StandInAccount.await(AKeyManager::isSecurity); // the login's secure mode: outside it the group chat refuses to send
        Activity sessions = Robolectric.buildActivity(Activity.class).setup().get();
        AkeyChatUtils.startChatActivity(sessions, room, null, "group", null, null);
        GroupChatActivity chat = StandInAccount.loaded(Robolectric.buildActivity(GroupChatActivity.class,
                StandInAccount.started(GroupChatActivity.class)).setup().visible().get());
        settle();
        assertEquals("Secure chat", ((TextView) chat.findViewById(ResourceIds.tv_member_or_state)).getText().toString());
        assertEquals("(2)", ((TextView) chat.findViewById(ResourceIds.title_hint)).getText().toString());
        assertTrue(chat.findViewById(ResourceIds.chat_list).getHeight() > chat.getWindow().getDecorView().getHeight() / 3);
        assertTrue(chat.findViewById(ResourceIds.ll_send_layout).isShown());

        ((EditText) chat.findViewById(ResourceIds.chat_content)).setText("hi all");
        chat.findViewById(ResourceIds.chat_normal_sendbtn).performClick();
        Message sent = inRoom.nextResult(10_000);
        assertNotNull("bob got nothing", sent);
        assertEquals("hi all", sent.getBody());
        View list = chat.findViewById(ResourceIds.chat_list);
        StandInAccount.await(() -> shown(list, "hi all") != null);
    }

    /** alice's own text: copied, offered for favourites and recalled (bob's client gets the recall, her chat drops it); bob's text forwarded to chosen users. */
    @Test
    public void theLongPressMenuOfHerText() throws Exception {
        ChatActivity chat = openFromSessions();
        ((EditText) chat.findViewById(ResourceIds.chat_content)).setText("hi bob");
        chat.findViewById(ResourceIds.chat_normal_sendbtn).performClick();
        Message sent = fromAlice(null);
        View list = chat.findViewById(ResourceIds.chat_list);
        StandInAccount.await(() -> shown(list, "hi bob") != null
                && MessageManager.getInstance().getOneMessageByUniqueId(sent.getStanzaId()).getmSeqNO() > 0);

        ListView menu = menuOf(shown(list, "hi bob"));
        assertTrue(entries(menu).contains("Favorites"));
        choose(menu, chat.getString(StringResourceIds.copy));
        assertEquals("hi bob", ((ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString());
        choose(menuOf(shown(list, "hi bob")), "Recall");
        Message recall = fromAlice("bulk_remote_destroy");
        assertTrue(recall.getBody(), recall.getBody().contains(sent.getStanzaId()));
        StandInAccount.await(() -> shown(list, "hi bob") == null); // the server's receipt takes it from her chat

        // forward: bob, picked in the users' picker, gets his text from the chat that opens
        choose(menuOf(shown(list, "hello alice")), chat.getString(StringResourceIds.transmit));
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals("select_any_users", pick.intent.getStringExtra("purpose"));
        UserListActivity picker = Robolectric.buildActivity(UserListActivity.class, pick.intent).setup().visible().get();
        ListView users = picker.findViewById(ResourceIds.contacts_list);
        View[] row = {null};
        StandInAccount.await(() -> (row[0] = shown(users, "Bob")) != null);
        while (row[0].getParent() != users) {
            row[0] = (View) row[0].getParent();
        }
        users.performItemClick(row[0], users.getPositionForView(row[0]), 0);
        picker.findViewById(ResourceIds.confirm_btn).performClick();
        shadowOf(chat).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Robolectric.buildActivity(ChatActivity.class, StandInAccount.started(ChatActivity.class)).setup().visible();
        assertEquals("hello alice", fromAlice(null).getBody());
    }

    /** bob's text kept in favourites: the copy sent to her own account comes back once, one toast. */
    @Test
    public void aTextAddedToFavoritesToastsOnce() throws Exception {
        ChatActivity chat = openFromSessions();
        View list = chat.findViewById(ResourceIds.chat_list);
        StandInAccount.await(() -> shown(list, "hello alice") != null);
        Toasts toasts = new Toasts(); // the toasts the app posts (earlier tests' Applications show them too)
        org.greenrobot.eventbus.EventBus.getDefault().register(toasts);
        choose(menuOf(shown(list, "hello alice")), "Favorites");
        StandInAccount.await(() -> !toasts.texts.isEmpty());
        for (int i = 0; i < 20; i++) {
            idle();
            Thread.sleep(100);
        }
        org.greenrobot.eventbus.EventBus.getDefault().unregister(toasts);
        assertEquals(java.util.List.of(chat.getString(StringResourceIds.collect_success)), toasts.texts);
    }

    public static class Toasts {
        final java.util.List<String> texts = new java.util.concurrent.CopyOnWriteArrayList<>();

        @org.greenrobot.eventbus.Subscribe
        public void on(app.event.ToastEvent event) {
            texts.add(event.message);
        }
    }

    /** bob's text deleted from the long-press menu leaves the chat (here only). */
    @Test
    public void aTextDeletedFromItsMenuLeavesTheChat() throws Exception {
        ChatActivity chat = openFromSessions();
        View list = chat.findViewById(ResourceIds.chat_list);
        StandInAccount.await(() -> shown(list, "hello alice") != null);
        choose(menuOf(shown(list, "hello alice")), chat.getString(StringResourceIds.delete));
        StandInAccount.await(() -> shown(list, "hello alice") == null);
        assertEquals(null, MessageManager.getInstance().getOneMessageByUniqueId("b1"));
    }

    /** The tool line's file button opens the file picker, whose file the chat sends. */
    @Test
    public void theFileButtonOpensThePicker() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ChatActivity chat = openFromSessions();
        chat.findViewById(ResourceIds.iv_tool_file).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals(13, pick.requestCode);
    }

    /**
     * The next message of this control type (null: a text) alice's device sent bob; his own texts
     * come back to him as their receipts, and her device acknowledges his.
     */
    private Message fromAlice(String ctrlType) throws Exception {
        for (Message m; (m = atBob.nextResult(10_000)) != null; ) {
            if (m.getFrom().toString().startsWith("alice@")
                    && Objects.equals(ctrlType, JivePropertiesManager.getProperty(m, "message.prop.ctrl.msgtype"))) {
                return m;
            }
        }
        throw new AssertionError("bob got nothing from alice");
    }

    private ChatActivity openFromSessions() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        View[] row = {null};
        StandInAccount.await(() -> (row[0] = ChatMessagingTest.find(main.getWindow().getDecorView(), "Bob")) != null);
        View tapped = row[0];
        while (!tapped.hasOnClickListeners()) {
            tapped = (View) tapped.getParent();
        }
        tapped.performClick();
        ChatActivity chat = StandInAccount.loaded(Robolectric.buildActivity(ChatActivity.class,
                StandInAccount.started(ChatActivity.class)).setup().visible().get());
        settle();
        return chat;
    }

    /** The view showing this text in the laid-out window of the list, or null. */
    private static View shown(View list, String text) {
        idle();
        return find(list, text);
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Long-presses the message and returns the list of its menu. */
    private static ListView menuOf(View message) throws Exception {
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        message.performLongClick();
        StandInAccount.await(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return (ListView) findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    private static View findList(View v) {
        if (v instanceof ListView) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = findList(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static java.util.List<String> entries(ListView menu) {
        java.util.List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            names.add(((TextView) menu.getAdapter().getView(i, null, menu).findViewById(ResourceIds.tv_op_item)).getText().toString());
        }
        return names;
    }

    private static void choose(ListView menu, String entry) {
        int at = entries(menu).indexOf(entry);
        assertTrue(entry + " not in " + entries(menu), at >= 0);
        menu.performItemClick(menu.getAdapter().getView(at, null, menu), at, at);
        idle();
    }

    /** Lets the screen's first loading (on background threads) end. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            idle();
            Thread.sleep(100);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }
}
