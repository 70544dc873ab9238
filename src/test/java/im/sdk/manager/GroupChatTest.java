/*
 * Exercises group chat between the app, logged in as alice, and bob, a Smack client on the same
 * chat server; some tests add carol. @Before has alice create a room with bob through
 * GroupManager, and opens a groupchat collector on bob's connection that sendText later reads.
 * Tests drive the app through its activities or straight through GroupManager, MessageManager and
 * GroupSignManager, while bob and carol send raw stanzas and the app's own IQ classes. Results are
 * read from the app's database, the server's GroupModule settings, toasts and return codes.
 * openGroupChat waits for secure mode before a chat can send, and tapTool first turns member
 * voting on.
 */
package im.sdk.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ak.im.module.ChatMessage;
import ak.im.module.Group;
import ak.im.module.GroupUser;
import ak.im.ui.activity.GroupChatActivity;
import ak.im.ui.activity.GroupInfoActivity;
import ak.im.ui.activity.MainActivity;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import ak.im.ui.activity.GroupPreviewActivity;
import ak.im.ui.activity.GroupReviewActivity;
import ak.im.ui.activity.GroupVoteActivity;
import ak.im.ui.activity.LaunchReviewActivity;
import ak.im.ui.activity.LaunchVoteActivity;
import ak.im.ui.activity.ReviewDetailActivity;
import ak.im.ui.activity.ReviewInfoActivity;
import ak.im.ui.activity.SignDetailActivity;
import ak.im.ui.activity.SignSettingActivity;
import ak.im.ui.activity.VoteDetailActivity;
import ak.im.ui.activity.VoteInfoActivity;
import ak.im.ui.activity.VoterActivity;
import ak.im.ui.activity.VoteTypeSetActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import app.callback.GroupRemoteDestroyHandler;
import app.im.IdRes2;
import app.im.StringResourceIds;
import app.smack.KickMemberIQ;
import app.worker.MessageReliabilityManager;
import app.smack.MucRoomReplyIq;
import app.smack.MucSignInIQ;
import app.smack.MucReviewIQ;
import app.smack.MucVoteCreateIQ;
import app.smack.SubmitVoteDetailStanza;
import com.asim.protobuf.Akeychat;
import java.util.List;
import app.db.ShadowSQLCipherConnection;
import app.im.ResourceIds;
import im.utils.AkeyChatUtils;
import java.util.ArrayList;
import java.util.Collections;
import org.jivesoftware.smack.StanzaCollector;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.XMPPError;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;
import standin.StandInServers;
import standin.xmpp.GroupModule;
import standin.xmpp.XmppStandIn;

/**
 * Group chat through the stand-in chat server: alice (the app) creates a group with bob, a plain
 * Smack client, and they talk in it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class GroupChatTest {
    /**
     * A signed-in account for each test. Its servers give the chat server and the logins for
     * peers.
     */
    @Rule
    public final StandInAccount alice = StandInAccount.signedIn();
    /**
     * The account's chat server, used to add accounts and to read the room settings that
     * GroupModule keeps.
     */
    private XmppStandIn server;
    private XMPPTCPConnection bob;
    /**
     * Collects every groupchat message bob receives from setup onward, so the first result after
     * alice's first send is her text.
     */
    private StanzaCollector atBob;
    /**
     * The full room JID the creation returned, e.g. name@conference.<domain>. Its part before '@',
     * taken with split, is the simple name most GroupManager calls and IQs take.
     */
    private String room;

    @Before
    public void aliceCreatesAGroupWithBob() throws Exception {
        server = alice.servers.chat;
        bob = alice.peer("bob", "bob-pass");
        atBob = bob.createStanzaCollector(MessageTypeFilter.GROUPCHAT);
        // Creates the group with bob as the only invited JID. When the result is not a conference
        // JID, the assertion message shows whatever string came back.
        room = GroupManager.getInstance().createOneGroup(new ArrayList<>(Collections.singletonList("bob@" + StandInServers.DOMAIN)), "");
        assertTrue("creation failed: " + room, room.endsWith("@conference." + StandInServers.DOMAIN));
    }

    /**
     * Alice's first text must reach bob from the room under her nickname, with seqNo 1. bob's
     * reply, carrying an at list with alice, must then be stored with the next sequence number and
     * the mention marked.
     */
    @Test
    public void textsGoBothWaysAndAMentionIsMarked() throws Exception {
        GroupChatActivity chat = openGroupChat();
        Message sent = sendText(chat, "hi all");
        assertEquals("hi all", sent.getBody());
        // bob sees the text as coming from the room, with alice's nickname as the resource.
        assertEquals(room + "/alice", sent.getFrom().toString());
        // The seqNo property is 1 because this is the first message in the room.
        assertEquals("1", JivePropertiesManager.getProperty(sent, "message.prop.seqNo"));

        // bob's reply carries the JIVE properties the app reads from group texts, including
        // message.prop.at naming alice, but no seqNo.
        Message reply = new Message(JidCreate.from(room), Message.Type.groupchat);
        reply.setStanzaId("group-reply-1");
        reply.setBody("@Alice hello");
        for (String[] p : new String[][]{{"message.prop.id", "group-reply-1"}, {"message.prop.type", "message.prop.type.chat"},
                {"message.prop.im.msgtype", "text"}, {"message.prop.chattype", "group"}, {"message.prop.security", "plain"},
                {"message.prop.destroy", "never_burn"}, {"message.prop.with", room}, {"message.prop.at", "[\"alice\"]"},
                {"message.prop.timestamp", "" + System.currentTimeMillis()}}) {
            JivePropertiesManager.addProperty(reply, p[0], p[1]);
        }
        bob.sendStanza(reply);
        // Polled until the app has stored the incoming message under its stanza id.
        StandInAccount.await(() -> MessageManager.getInstance().getOneMessageByUniqueId("group-reply-1") != null);
        ChatMessage got = MessageManager.getInstance().getOneMessageByUniqueId("group-reply-1");
        assertEquals("recv_message", got.getDir());
        assertEquals("bob@" + StandInServers.DOMAIN, got.getFrom());
        // bob set no seqNo, yet the stored message has 2, following alice's 1.
        assertEquals(2, got.getmSeqNO());
        assertTrue("mention not marked", got.getmBeAtJidsList().contains("alice"));
        // Closes the chat before the main screen is built.
        chat.finish();

        // the sessions list shows the group's last text
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The sessions list loads asynchronously, so the main screen's view tree is searched until
        // bob's text appears.
        StandInAccount.await(() -> ChatMessagingTest.find(main.getWindow().getDecorView(), "@Alice hello") != null);
    }

    @Test
    public void aReadReceiptLeavesASentTextsStatusAsItWas() throws Exception {
        Message sent = sendText(openGroupChat(), "read me");
        // Setting the read status on a sent text must change only that field; the send status
        // stays "success".
        MessageManager.getInstance().updateReadStatusByUniqueId(sent.getStanzaId(), "someone_read", "group");
        ChatMessage read = MessageManager.getInstance().getOneMessageByUniqueId(sent.getStanzaId());
        assertEquals("someone_read", read.getReadStatus());
        assertEquals("success", read.getStatus());
    }

    /** A group message recalled while the connection is down is kept for the offline sender, not lost. */
    @Test
    public void aRecallWhileOfflineIsKeptToBeSent() throws Exception {
        // Disconnects first, so the recall cannot go out and has to end up in the offline queue.
        ConnectionManager.Companion.getInstance().disconnect("network lost");
        ChatMessage recalled = new ChatMessage();
        recalled.setUniqueId("recall-1");
        recalled.setWith(room);
        // Runs the app's recall for the message id in this room.
        new GroupRemoteDestroyHandler(recalled).execute();
        MessageReliabilityManager queue = MessageReliabilityManager.getInstance();
        // The lock and queue are private fields read by reflection. Renaming either in
        // MessageReliabilityManager breaks this test only at run time.
        java.util.concurrent.locks.Lock lock = ReflectionHelpers.getField(queue, "offlineLock");
        StandInAccount.await(() -> {
            lock.lock(); // the offline sender takes and puts back what it cannot send
            try {
                // Looks for a queued Message whose message.prop.id is the recalled id.
                return ((java.util.Queue<?>) ReflectionHelpers.getField(queue, "offlineQueue")).stream()
                        .anyMatch(p -> p instanceof Message && "recall-1".equals(JivePropertiesManager.getProperty((Message) p, "message.prop.id")));
            } finally {
                lock.unlock();
            }
        });
    }

    @Test
    public void theGroupInfoOpensFromTheChatOnTheGroup() throws Exception {
        // the chat's title avatar opens the group's info screen on the group: its name, owner and members
        GroupChatActivity chat = openGroupChat();
        // The title avatar starts GroupInfoActivity, whose intent is taken from the chat's started
        // activities.
        chat.findViewById(ResourceIds.head_img).performClick();
        GroupInfoActivity info = Robolectric.buildActivity(GroupInfoActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        // The group name shown must equal the subject the server's GroupModule keeps for the
        // simple name.
        assertEquals(server.server().getServerRuntimeContext().getModule(GroupModule.class).settings(room.split("@")[0]).getSubject(),
                ((TextView) info.findViewById(ResourceIds.group_nick_text)).getText().toString());
        // The owner line shows alice's display name, "Alice", not her username.
        assertEquals("Alice", ((TextView) info.findViewById(ResourceIds.group_owner_text)).getText().toString());
        ListAdapter members = ((GridView) info.findViewById(ResourceIds.group_element_grid)).getAdapter();
        List<String> shown = new ArrayList<>();
        // The grid may hold tiles that are not members. Only GroupUser items are collected, in
        // order, which gives alice then bob.
        for (int i = 0; i < members.getCount(); i++) {
            if (members.getItem(i) instanceof GroupUser) shown.add(((GroupUser) members.getItem(i)).getName());
        }
        assertEquals(List.of("alice", "bob"), shown);
    }

    @Test
    public void aNonMemberAndAMemberWhileOnlyTheOwnerSpeaksAreRefused() throws Exception {
        // carol is a registered account but is not in the room.
        server.accounts().add("carol", "carol-pass", "8613800000003", "Carol");
        XMPPTCPConnection carol = PeerClient.logIn(StandInServers.DOMAIN, server.port(), "carol", "carol-pass");
        try {
            // The error collector is created before carol sends, so the refusal cannot arrive
            // before anything listens for it.
            StanzaCollector atCarol = carol.createStanzaCollector(MessageTypeFilter.ERROR);
            Message intrusion = new Message(JidCreate.from(room), Message.Type.groupchat);
            intrusion.setBody("let me in");
            carol.sendStanza(intrusion);

            Message refused = atCarol.nextResult(10_000);
            assertNotNull("carol got no error", refused);
            // The server refuses a non-member's room message with the not_acceptable condition.
            assertEquals(XMPPError.Condition.not_acceptable, refused.getError().getCondition());
            // bob waits 1 s and must get nothing from the room.
            assertNull("a non-member's text reached bob", atBob.nextResult(1_000));
        } finally {
            carol.instantShutdown();
        }

        // Looks up the local group by the simple name that is derived from the room JID.
        Group group = GroupManager.getInstance().getGroupBySimpleName(GroupManager.getInstance().getSimpleNameByGroupname(room));
        // Turns only-owner-voice on at the server, then polls the local group until the flag has
        // arrived.
        assertEquals("success", GroupManager.getInstance().updateGroupInfoToServer(group,
                new String[]{"only_owner_voice"}, new String[]{"true"}));
        StandInAccount.await(() -> GroupManager.getInstance().getGroupBySimpleName(group.getSimpleName()).isOnlyOwnerVoice());
        // Created before bob sends, for the same reason as carol's collector above.
        StanzaCollector atBobErrors = bob.createStanzaCollector(MessageTypeFilter.ERROR);
        Message muted = new Message(JidCreate.from(room), Message.Type.groupchat);
        muted.setBody("may I?");
        bob.sendStanza(muted);
        // bob is a member but not the owner, so with only the owner allowed to speak his text is
        // answered with an error.
        assertNotNull("bob spoke while only the owner may", atBobErrors.nextResult(10_000));
    }

    @Test
    public void aVoteRunsFromItsLaunchToItsResult() throws Exception {
        // alice (the owner) lets members vote; the chat's tool panel opens the group's votes, where she launches one
        ActivityController<GroupVoteActivity> list = Robolectric.buildActivity(GroupVoteActivity.class,
                tapTool(StringResourceIds.group_vote, GroupVoteActivity.class)).setup();
        // The controller is kept so the list screen's lifecycle can be cycled later in the test.
        GroupVoteActivity votes = list.get();
        votes.findViewById(ResourceIds.tv_launch_vote).performClick();
        Intent launching = shadowOf(votes).getNextStartedActivity();
        assertEquals(LaunchVoteActivity.class.getName(), launching.getComponent().getClassName());
        // The launch intent names the group by its simple name under "aim_group".
        assertEquals(room.split("@")[0], launching.getStringExtra("aim_group"));
        // its screen opens on what the server keeps
        LaunchVoteActivity launch = Robolectric.buildActivity(LaunchVoteActivity.class, launching).setup().get();
        ((EditText) launch.findViewById(ResourceIds.et_vote_subject)).setText("Lunch at noon?");
        // The launch screen has at least two option rows; the first two get "Yes" and "No".
        ViewGroup options = launch.findViewById(ResourceIds.vote_options_view);
        ((EditText) options.getChildAt(0).findViewById(ResourceIds.tv_des)).setText("Yes");
        ((EditText) options.getChildAt(1).findViewById(ResourceIds.tv_des)).setText("No");
        // its type picked on the type screen: the last, no limit on the two options
        launch.findViewById(ResourceIds.vote_type_set).performClick();
        Intent pick = shadowOf(launch).getNextStartedActivity();
        VoteTypeSetActivity types = Robolectric.buildActivity(VoteTypeSetActivity.class, pick).setup().get();
        ((ViewGroup) types.findViewById(ResourceIds.rv_vote_type)).getChildAt(1).performClick();
        // Robolectric does not pass results between activities it builds, so the type screen's
        // result code and intent are handed to the launch screen by hand.
        shadowOf(launch).receiveResult(pick, shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());
        assertEquals(RuntimeEnvironment.getApplication().getString(StringResourceIds.vote_type_multi_no_limit),
                ((TextView) launch.findViewById(ResourceIds.tv_vote_type)).getText().toString());
        // Launching runs asynchronously, so the application's queue of started activities is
        // polled until the info screen appears.
        launch.findViewById(ResourceIds.tv_launch_vote).performClick();
        Intent[] opened = {null};
        StandInAccount.await(() -> opened[0] != null || (opened[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(VoteInfoActivity.class.getName(), opened[0].getComponent().getClassName());
        // The vote id the server assigned, or -1 if the extra is missing. bob's IQs and the
        // queries below use it.
        long id = opened[0].getLongExtra("vote_id", -1);
        VoteInfoActivity info = Robolectric.buildActivity(VoteInfoActivity.class, opened[0]).setup().get();
        // The subject is filled in asynchronously, so its view is polled until it shows the
        // launched text.
        StandInAccount.await(() -> "Lunch at noon?".contentEquals(((TextView) info.findViewById(IdRes2.tv_vote_subject)).getText()));
        assertEquals(RuntimeEnvironment.getApplication().getString(StringResourceIds.vote_type_multi_no_limit),
                ((TextView) info.findViewById(IdRes2.tv_vote_option)).getText().toString());

        // bob, a member, votes through the app's own IQ; a choice the vote has not is refused
        String simple = room.split("@")[0];
        // The two options have indexes 0 and 1. bob's choice of 5 returns code 1 (refused); his
        // choice of 1, "No", with feedback returns 0.
        assertEquals(1, ((SubmitVoteDetailStanza) bob.createStanzaCollectorAndSend(new SubmitVoteDetailStanza(simple, "bob", id,
                List.of(5), "")).nextResultOrThrow()).getmResponse().getResult().getReturnCode());
        assertEquals(0, ((SubmitVoteDetailStanza) bob.createStanzaCollectorAndSend(new SubmitVoteDetailStanza(simple, "bob", id,
                List.of(1), "too early")).nextResultOrThrow()).getmResponse().getResult().getReturnCode());
        // alice votes for index 0, "Yes", through GroupManager, so the counts per option come out
        // as [1, 1].
        assertEquals(0, GroupManager.getInstance().doVote(simple, id, List.of(0), "fine").blockingFirst().getResult().getReturnCode());
        Akeychat.MucVoteInfo result = GroupManager.getInstance().queryMucVoteInfo(simple, id).blockingFirst().getMucVoteInfo();
        assertEquals(List.of(1, 1), result.getResult().getOptionCountList());

        // alice, back on the votes list, sees it with its counts and opens it again
        list.pause().stop().restart().start().resume();
        StandInAccount.await(() -> ChatMessagingTest.find(votes.getWindow().getDecorView(), "Lunch at noon?") != null);
        // The first row of the list holds the only vote.
        View row = ((ViewGroup) votes.findViewById(ResourceIds.mRVApprovalNotification)).getChildAt(0);
        // The second option reads as its text followed by the formatted ticket count: "No" plus
        // x_ticket_x filled with 1.
        assertEquals("No" + String.format(RuntimeEnvironment.getApplication().getString(StringResourceIds.x_ticket_x), 1),
                ((TextView) row.findViewById(ResourceIds.tv_vote_op2)).getText().toString());
        row.findViewById(ResourceIds.tv_check_vote_status).performClick();
        Intent again = shadowOf(votes).getNextStartedActivity();
        assertEquals(VoteInfoActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(id, again.getLongExtra("vote_id", -1));
        // there she opens who voted "No" and from there bob's vote
        VoteInfoActivity voted = Robolectric.buildActivity(VoteInfoActivity.class, again).setup().get();
        StandInAccount.await(() -> ChatMessagingTest.find(voted.getWindow().getDecorView(), "No") != null);
        ((ViewGroup) voted.findViewById(IdRes2.rv_vote_op_list)).getChildAt(1).performClick();
        VoteDetailActivity no = Robolectric.buildActivity(VoteDetailActivity.class, shadowOf(voted).getNextStartedActivity()).setup().get();
        StandInAccount.await(() -> ChatMessagingTest.find(no.getWindow().getDecorView(), "Bob") != null);
        // Each voter line reads as the username, " : ", then the feedback.
        assertNotNull(ChatMessagingTest.find(no.getWindow().getDecorView(), "bob : too early"));
        ((ViewGroup) no.findViewById(ResourceIds.rv_vote_op_list)).getChildAt(0).performClick();
        VoterActivity voter = Robolectric.buildActivity(VoterActivity.class, shadowOf(no).getNextStartedActivity()).setup().get();
        assertEquals("Bob", ((TextView) voter.findViewById(ResourceIds.tv_vote_nick)).getText().toString());
        assertEquals("too early", ((TextView) voter.findViewById(ResourceIds.tv_vote_feedback)).getText().toString());

        // closed by alice: bob may vote no more; and, members no longer let to vote, he may launch none
        assertEquals(0, GroupManager.getInstance().closeMucVote(simple, id).blockingFirst().getResult().getReturnCode());
        assertEquals(Akeychat.TaskStatus.Closed, GroupManager.getInstance().queryMucVoteList(simple).blockingFirst().getMucVoteList(0).getStatus());
        // Turns member voting off. bob's own MucVoteCreateIQ with two options must then be
        // refused, with code 1.
        assertEquals("success", GroupManager.getInstance().updateGroupInfoToServer(GroupManager.getInstance().getGroupBySimpleName(simple),
                new String[]{"group_info_allow_members_vote"}, new String[]{"false"}));
        MucVoteCreateIQ bobs = (MucVoteCreateIQ) bob.createStanzaCollectorAndSend(new MucVoteCreateIQ(simple, "Mine?", List.of("a", "b"), 1,
                null, Akeychat.VisiblePersonnel.ALL)).nextResultOrThrow();
        assertEquals(1, bobs.getmResponse().getResult().getReturnCode());
    }

    @Test
    public void aReviewRunsFromItsLaunchToItsResult() throws Exception {
        // the chat's tool panel opens the group's reviews, where alice launches one with one scored item (1 to 5)
        ActivityController<GroupReviewActivity> list = Robolectric.buildActivity(GroupReviewActivity.class,
                tapTool(StringResourceIds.group_review, GroupReviewActivity.class)).setup();
        // The controller is kept so the reviews list can be cycled later.
        GroupReviewActivity reviews = list.get();
        reviews.findViewById(ResourceIds.tv_launch_review).performClick();
        Intent launching = shadowOf(reviews).getNextStartedActivity();
        assertEquals(LaunchReviewActivity.class.getName(), launching.getComponent().getClassName());
        assertEquals(room.split("@")[0], launching.getStringExtra("aim_group"));
        // its screen opens on what the server keeps
        LaunchReviewActivity launch = Robolectric.buildActivity(LaunchReviewActivity.class, launching).setup().get();
        ((EditText) launch.findViewById(IdRes2.et_review_subject)).setText("The new menu");
        // The first row of the item list gets the item's name and a score range from 1 to 5.
        View item = ((ViewGroup) launch.findViewById(IdRes2.rl_index)).getChildAt(0);
        ((EditText) item.findViewById(ResourceIds.tv_index)).setText("Taste");
        ((EditText) item.findViewById(ResourceIds.tv_min)).setText("1");
        ((EditText) item.findViewById(ResourceIds.tv_max)).setText("5");
        // Launching runs asynchronously, so the started-activity queue is polled as for the vote.
        launch.findViewById(IdRes2.tv_launch_review).performClick();
        Intent[] opened = {null};
        StandInAccount.await(() -> opened[0] != null || (opened[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(ReviewInfoActivity.class.getName(), opened[0].getComponent().getClassName());
        // The review id the server assigned, or -1 if the extra is missing.
        long id = opened[0].getLongExtra("review_id", -1);
        ReviewInfoActivity info = Robolectric.buildActivity(ReviewInfoActivity.class, opened[0]).setup().get();
        StandInAccount.await(() -> "The new menu".contentEquals(((TextView) info.findViewById(ResourceIds.tv_review_subject)).getText()));

        // bob scores it through the app's own IQ: out of the range refused, within it kept
        String simple = room.split("@")[0];
        // One builder serves both scores. Each build takes the current score set on it, and item 0
        // is the only item.
        Akeychat.MucReviewItem.Builder score = Akeychat.MucReviewItem.newBuilder().setItemId(0);
        // A score of 9 is outside 1 to 5 and returns 1; a score of 4 with feedback "good" is kept
        // and returns 0.
        assertEquals(1, ((MucReviewIQ) bob.createStanzaCollectorAndSend(new MucReviewIQ(simple, "bob", id, "",
                List.of(score.setCurrentScore("9").build()))).nextResultOrThrow()).getmResponse().getResult().getReturnCode());
        assertEquals(0, ((MucReviewIQ) bob.createStanzaCollectorAndSend(new MucReviewIQ(simple, "bob", id, "good",
                List.of(score.setCurrentScore("4").build()))).nextResultOrThrow()).getmResponse().getResult().getReturnCode());
        Akeychat.MucReviewInfo result = GroupManager.getInstance().queryMucReviewInfo(simple, id).blockingFirst().getMucReviewInfo();
        // The server reports the range as one string, "1-5", in the max score field.
        assertEquals("1-5", result.getMucReviewItemList(0).getMaxScore());
        // The first user result holds bob's score of 4 for item 0.
        assertEquals("4", result.getResult().getUserReviewResultList(0).getMucReviewItemList(0).getCurrentScore());

        // alice, back on the reviews list, sees it with its count and opens it again, and there who has reviewed it
        list.pause().stop().restart().start().resume();
        StandInAccount.await(() -> ChatMessagingTest.find(reviews.getWindow().getDecorView(), "The new menu") != null);
        // The only review is the first row.
        View row = ((ViewGroup) reviews.findViewById(ResourceIds.mRVApprovalNotification)).getChildAt(0);
        // The total shows review_total_x formatted with 1, bob's single review.
        assertEquals(String.format(RuntimeEnvironment.getApplication().getString(StringResourceIds.review_total_x), 1),
                ((TextView) row.findViewById(ResourceIds.tv_review_total)).getText().toString());
        row.findViewById(ResourceIds.tv_check_review_status).performClick();
        Intent again = shadowOf(reviews).getNextStartedActivity();
        assertEquals(ReviewInfoActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(id, again.getLongExtra("review_id", -1));
        ReviewInfoActivity reviewed = Robolectric.buildActivity(ReviewInfoActivity.class, again).setup().get();
        StandInAccount.await(() -> "The new menu".contentEquals(((TextView) reviewed.findViewById(ResourceIds.tv_review_subject)).getText()));
        // This entry opens the review's detail screen, with the count of reviewers and their
        // feedback.
        reviewed.findViewById(ResourceIds.ll_review_view).performClick();
        ReviewDetailActivity detail = Robolectric.buildActivity(ReviewDetailActivity.class, shadowOf(reviewed).getNextStartedActivity()).setup().get();
        assertEquals(String.format(RuntimeEnvironment.getApplication().getString(StringResourceIds.review_total_count_x), 1),
                ((TextView) detail.findViewById(ResourceIds.tv_review_count)).getText().toString());
        // Feedback lines read as the username, " : ", then the text.
        assertNotNull(ChatMessagingTest.find(detail.getWindow().getDecorView(), "bob : good"));

        // closed by alice: bob's feedback is refused
        assertEquals(0, GroupManager.getInstance().closeMucReview(simple, id).blockingFirst().getResult().getReturnCode());
        // After closing, bob's feedback with no items returns 1.
        assertEquals(1, ((MucReviewIQ) bob.createStanzaCollectorAndSend(new MucReviewIQ(simple, "bob", id, "better", null))
                .nextResultOrThrow()).getmResponse().getResult().getReturnCode());
    }

    @Test
    public void membersComeAndGoAndOnlyTheOwnerRemovesThem() throws Exception {
        // carol starts as a registered account outside the room.
        server.accounts().add("carol", "carol-pass", "8613800000003", "Carol");
        XMPPTCPConnection carol = PeerClient.logIn(StandInServers.DOMAIN, server.port(), "carol", "carol-pass");
        try {
            // alice invites carol: her member list grows, and bob's text reaches carol
            String simple = room.split("@")[0];
            // Invites carol into the existing room; the local group must then list her as a
            // member.
            assertEquals("success", GroupManager.getInstance().inviteMemberIntoExistGroup(room,
                    new ArrayList<>(List.of("carol@" + StandInServers.DOMAIN))));
            assertNotNull(GroupManager.getInstance().getGroupBySimpleName(simple).getMemberByName("carol"));
            // The collector is created before bob sends, so his text is not missed.
            StanzaCollector atCarol = carol.createStanzaCollector(MessageTypeFilter.GROUPCHAT);
            Message hello = new Message(JidCreate.from(room), Message.Type.groupchat);
            hello.setBody("welcome carol");
            bob.sendStanza(hello);
            assertEquals("welcome carol", ((Message) atCarol.nextResult(10_000)).getBody());

            // bob, no manager, may not remove her (the app's kick IQ from his client); alice may
            StanzaCollector refused = bob.createStanzaCollector(new StanzaTypeFilter(IQ.class));
            bob.sendStanza(new KickMemberIQ(simple, new org.json.JSONArray(List.of("carol"))));
            assertEquals(IQ.Type.error, ((IQ) refused.nextResult(10_000)).getType());
            // alice, the owner, removes carol through GroupManager, which answers "kick_success".
            assertEquals("kick_success", GroupManager.getInstance().kickMemberFromExistGroup(room, new org.json.JSONArray(List.of("carol"))));
            // Once removed, carol's room message is answered with an error.
            StanzaCollector atCarolErrors = carol.createStanzaCollector(MessageTypeFilter.ERROR);
            Message late = new Message(JidCreate.from(room), Message.Type.groupchat);
            late.setBody("still here?");
            carol.sendStanza(late);
            assertNotNull("a removed member spoke", atCarolErrors.nextResult(10_000));
        } finally {
            carol.instantShutdown();
        }
    }

    @Test
    public void aliceFindsAPublicGroupAsksToJoinAndTheOwnerLetsHerIn() throws Exception {
        // A raw create IQ in the app's mucroom namespace. Its req element carries the room JSON:
        // name openhouse, subject "Open house", public.
        IQ create = new IQ("create", "http://akey.im/protocol/xmpp/iq/mucroom") {
            @Override
            protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
                // Closes the opening tag before the child element is appended.
                xml.rightAngleBracket();
                xml.element("req", "{\"name\":\"openhouse\",\"subject\":\"Open house\",\"isPublic\":\"true\"}");
                return xml;
            }
        };
        create.setType(IQ.Type.set);
        create.setTo(JidCreate.from(StandInServers.DOMAIN));
        // bob creates the public room. nextResultOrThrow throws if the reply is an error or none
        // arrives in time.
        bob.createStanzaCollectorAndSend(create).nextResultOrThrow();

        // found among the public groups, previewed from the server, asked with a note
        Group found = GroupManager.getInstance().queryPublicGroup("open", 0, 20, false).mGroups.get(0);
        assertEquals("openhouse", found.getSimpleName());
        // The preview screen is built straight on the group's simple name and loads the subject
        // from the server.
        GroupPreviewActivity preview = Robolectric.buildActivity(GroupPreviewActivity.class,
                new Intent().putExtra("aim_group", "openhouse")).setup().get();
        StandInAccount.await(() -> "Open house".contentEquals(((TextView) preview.findViewById(ResourceIds.group_nick_text)).getText()));
        // Asking to join starts the note screen for a result.
        preview.findViewById(ResourceIds.request_join_group_btn).performClick();
        Intent tips = shadowOf(preview).getNextStartedActivityForResult().intent;
        // Feeds back the note screen's answer: the group and the note "hi". The preview then sends
        // the request and finishes, showing the success toast.
        shadowOf(preview).receiveResult(tips, Activity.RESULT_OK, new Intent().putExtra("aim_user", "openhouse").putExtra("ver_tips_key", "hi"));
        StandInAccount.await(preview::isFinishing);
        assertEquals(RuntimeEnvironment.getApplication().getString(StringResourceIds.join_group_req_suc), ShadowToast.getTextOfLatestToast());

        // bob, the owner, lets her in (the app's reply IQ from his client): her group list, synced as the app does, has it
        MucRoomReplyIq allowed = (MucRoomReplyIq) bob.createStanzaCollectorAndSend(new MucRoomReplyIq(new String[]{"openhouse"},
                new String[]{"alice"}, new String[]{"allow"})).nextResultOrThrow();
        assertEquals(2, allowed.getmGroupVersionCode("openhouse"));
        // The sync returns 0 and brings openhouse into the local database.
        assertEquals(0, GroupManager.getInstance().startSyncGroupList());
        assertTrue("the group did not come with the sync", GroupManager.getInstance().isGroupExitsInDbBySimpleName("openhouse"));
        // A second join request is answered as already being in the group.
        assertEquals("you are in the group", GroupManager.getInstance().sendJoinGroupRequest("openhouse", "again"));
    }

    @Test
    public void membersCheckInOnceADayAndRank() throws Exception {
        // alice checks in on her check-in screen (as the group's tool grid opens it)
        String simple = room.split("@")[0];
        // The check-in screen is built with the user name and the group's simple name.
        SignDetailActivity sign = Robolectric.buildActivity(SignDetailActivity.class,
                new Intent().putExtra("name", "alice").putExtra("groupName", simple)).setup().get();
        sign.findViewById(ResourceIds.signBtn).performClick();
        String done = RuntimeEnvironment.getApplication().getString(StringResourceIds.group_sign_in_success);
        // The check-in runs asynchronously, so the latest toast is polled until it reads as a
        // success.
        StandInAccount.await(() -> done.equals(ShadowToast.getTextOfLatestToast()));

        // bob checks in through the app's IQ from his client; once more the same day is refused
        assertEquals(0, ((MucSignInIQ) bob.createStanzaCollectorAndSend(new MucSignInIQ(simple, false)).nextResultOrThrow())
                .getMResponse().getResult().getReturnCode());
        assertEquals(GroupSignManager.errorCode, ((MucSignInIQ) bob.createStanzaCollectorAndSend(new MucSignInIQ(simple, false)).nextResultOrThrow())
                .getMResponse().getResult().getReturnCode());
        // alice's own total is 1, and the ranking by total check-ins lists both members, 2
        // entries.
        assertEquals(1, GroupSignManager.getInstance().getSingleSignDataFromServer(simple, "alice").getAllSigninCount());
        assertEquals(2, GroupSignManager.getInstance().getGroupSignInfoFromServer(simple, Akeychat.RankingType.AllSignInCountDescType).size());
    }

    @Test
    public void aMemberCheckedInTodayOpensTheGroupQuietly() throws Exception {
        // the owner turns check-in on in its settings (opened as the group info opens them), then checks in
        String simple = room.split("@")[0];
        // The settings screen is built with the group's current auto check-in flag. The switch
        // toggles it, and submit saves and finishes the screen.
        SignSettingActivity settings = Robolectric.buildActivity(SignSettingActivity.class, new Intent().putExtra("aim_group", simple)
                .putExtra("sign_in_auto", GroupManager.getInstance().getGroupBySimpleName(simple).isAutoOfSign())).setup().get();
        settings.findViewById(app.im.R.id.switchView).performClick();
        settings.findViewById(app.im.R.id.submitView).performClick();
        StandInAccount.await(settings::isFinishing);
        SignDetailActivity sign = Robolectric.buildActivity(SignDetailActivity.class,
                new Intent().putExtra("name", "alice").putExtra("groupName", simple)).setup().get();
        sign.findViewById(ResourceIds.signBtn).performClick();
        String done = RuntimeEnvironment.getApplication().getString(StringResourceIds.group_sign_in_success);
        StandInAccount.await(() -> done.equals(ShadowToast.getTextOfLatestToast()));

        // opening the chat checks in by itself: already done today, which the chat does not show
        openGroupChat();
        // A fixed wait for the check-in the chat makes by itself, then the main looper is idled so
        // any toast it posted is shown.
        Thread.sleep(2000);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The latest toast is still the manual success, so the chat showed nothing for its
        // repeated check-in.
        assertEquals(done, ShadowToast.getTextOfLatestToast());
    }

    /** Lets the group's members vote (the entries of votes and reviews need it), opens the chat's tool panel and taps the entry. */
    private Intent tapTool(int label, Class<?> opens) throws Exception {
        // after the app's own follow-up to the creation (members may not vote) has reached the server
        String simple = room.split("@")[0];
        // hasAllowMembersVote only checks that the field is set, whatever its value.
        StandInAccount.await(() -> server.server().getServerRuntimeContext().getModule(GroupModule.class).settings(simple).hasAllowMembersVote());
        Group group = GroupManager.getInstance().getGroupBySimpleName(simple);
        // Turns member voting on, then polls the local group until it reflects the change.
        assertEquals("success", GroupManager.getInstance().updateGroupInfoToServer(group,
                new String[]{"group_info_allow_members_vote"}, new String[]{"true"}));
        StandInAccount.await(() -> GroupManager.getInstance().getGroupBySimpleName(group.getSimpleName()).getAllowMembersVote());
        GroupChatActivity chat = openGroupChat();
        // Opens the tool panel. The entry is found by its label text, and the label's parent is
        // what gets clicked.
        chat.findViewById(ResourceIds.chat_add_more_btn).performClick();
        View entry = ChatMessagingTest.find(chat.getWindow().getDecorView(), RuntimeEnvironment.getApplication().getString(label));
        assertNotNull("no such entry in the tool panel", entry);
        ((View) entry.getParent()).performClick();
        Intent opened = shadowOf(chat).getNextStartedActivity();
        // The tapped entry must start the expected screen for this group.
        assertEquals(opens.getName(), opened.getComponent().getClassName());
        assertEquals(simple, opened.getStringExtra("aim_group"));
        return opened;
    }

    /** Sends the text from the chat, as bob gets it, once the room's copy back to alice (the receipt) marks it sent. */
    private Message sendText(GroupChatActivity chat, String text) throws Exception {
        ((EditText) chat.findViewById(ResourceIds.chat_content)).setText(text);
        chat.findViewById(ResourceIds.chat_normal_sendbtn).performClick();
        // The first groupchat message bob gets after the click, waited for up to 10 s.
        Message sent = atBob.nextResult(10_000);
        assertNotNull("bob got nothing", sent);
        ChatMessage[] mine = {null};
        // Polls the local row under the stanza id until its status is "success".
        StandInAccount.await(() -> (mine[0] = MessageManager.getInstance().getOneMessageByUniqueId(sent.getStanzaId())) != null
                && "success".equals(mine[0].getStatus()));
        return sent;
    }

    /**
     * Opens the room's chat through the app's own launcher, with a bare Activity as the caller.
     * The started intent is taken from the application's queue and the built chat is passed
     * through StandInAccount.loaded.
     */
    private GroupChatActivity openGroupChat() throws Exception {
        StandInAccount.await(AKeyManager::isSecurity); // the login's secure mode: outside it the group chat refuses to send
        Activity sessions = Robolectric.buildActivity(Activity.class).setup().get();
        AkeyChatUtils.startChatActivity(sessions, room, null, "group", null, null);
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("the group chat did not open", open);
        return StandInAccount.loaded(Robolectric.buildActivity(GroupChatActivity.class, open).setup().get());
    }

    @Test
    public void aRoomMissingFromTheReplysVersionCodeListGivesMinusOne() throws Exception {
        // A reply whose version-code list holds a single entry, room "a" with version 7.
        org.xmlpull.v1.XmlPullParser parser = org.jivesoftware.smack.util.PacketParserUtils.getParserFor(
                "<mucroom xmlns='http://akey.im/protocol/xmpp/iq/mucroom#reply'>"
                        + "<versioncodelist>[{\"roomname\":\"a\",\"versioncode\":7}]</versioncodelist></mucroom>");
        MucRoomReplyIq reply = (MucRoomReplyIq) new MucRoomReplyIq.MucRoomReplyProvider().parse(parser, 0);
        assertEquals(7, reply.getmGroupVersionCode("a"));
        // A room absent from the list gives -1 rather than an error.
        assertEquals(-1, reply.getmGroupVersionCode("b"));
    }

    @Test
    public void aGroupPictureWhoseKeyLeavesTheChatFolderIsNotTakenAsAPicture() throws Exception {
        Message pic = new Message(JidCreate.from("alice@" + StandInServers.DOMAIN), Message.Type.groupchat);
        pic.setFrom(JidCreate.from(room + "/bob"));
        // The key climbs out of the chat folder with ../ segments. The parser then reports the
        // type "unknown" instead of image.
        pic.setBody("{\"filename\":\"p.png\",\"key\":\"../../../p.png\",\"thumbKey\":\"t.png\"}");
        for (String[] p : new String[][]{{"message.prop.id", "group-pic-1"}, {"message.prop.ctrl.msgtype", "image"},
                {"message.prop.chattype", "group"}, {"message.prop.security", "plain"}, {"message.prop.with", room}}) {
            JivePropertiesManager.addProperty(pic, p[0], p[1]);
        }
        assertEquals("unknown", MessageManager.parseGroupChatMessage(pic, false).getType());
    }

    @Test
    public void aNicknameReplyOfSuccessIsASuccess() throws Exception {
        org.xmlpull.v1.XmlPullParser parser = org.jivesoftware.smack.util.PacketParserUtils.getParserFor(
                "<mucroom xmlns='http://messaging.example/protocol/xmpp/iq/mucroom#nickname'><result>success</result></mucroom>");
        assertTrue(((app.smack.MucRoomIQ) new app.smack.MucRoomIQ.MucRoomIQProvider().parse(parser, 0)).isSuccess());
    }
}
