package ak.im.ui.activity;

import static im.sdk.manager.StandInAccount.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import ak.im.module.ChatMessage;
import ak.im.uitls.newtransform.AKCForwardModel;
import ak.im.uitls.newtransform.NewTransformData;
import android.app.Activity;
import android.os.Parcel;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import app.db.ShadowSQLCipherConnection;
import app.forward.ForwardData;
import app.im.DrawableResources2;
import app.im.ResourceIds;
import app.im.StringResourceIds;
import im.sdk.manager.MessageManager;
import im.sdk.manager.PeerClient;
import im.sdk.manager.StandInAccount;
import im.sdk.manager.UserManager;
import im.utils.AkeyChatUtils;
import java.util.ArrayList;
import java.util.Collections;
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
import standin.StandInServers;

/** Forward a message to a chat picked from the recent chats, through the stand-in chat server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class ForwardTest {
    private static final String ALICE = "alice@" + StandInServers.DOMAIN;
    @Rule
    public final StandInAccount alice = StandInAccount.rule(started -> started.logIn());
    private XMPPTCPConnection bob;
    private StanzaCollector atBob;

    @Before
    public void aliceHasBobsText() throws Exception {
        // Waits until bob is among alice's contacts before he connects and writes to her.
        StandInAccount.await(() -> UserManager.getInstance().getUserIncontacters("bob@" + StandInServers.DOMAIN) != null);
        bob = alice.peer("bob", "bob-pass");
        // Bob's text carries the unique id f1, by which the app later finds it.
        bob.sendStanza(PeerClient.text(ALICE, "f1", "pass it on"));
        StandInAccount.await(() -> MessageManager.getInstance().getOneMessageByUniqueId("f1") != null);
        // The collector is made after the text lands, so it gathers only chat-type messages
        // reaching bob afterwards.
        atBob = bob.createStanzaCollector(MessageTypeFilter.CHAT);
    }

    @Test
    public void messageForwardedToThePickedChatReachesIt() throws Exception {
        // A plain Activity is the context from which prepareTransmitMsg starts the recent chat
        // list; the next intent the application saw started is that list.
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        AkeyChatUtils.prepareTransmitMsg(MessageManager.getInstance().getOneMessageByUniqueId("f1"), chat);
        RecentChatListActivity pick = Robolectric.buildActivity(RecentChatListActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        ListView chats = pick.findViewById(ResourceIds.recent_chat_list);
        StandInAccount.await(() -> chats.getAdapter() != null && chats.getAdapter().getCount() > 0);
        // The list is measured and laid out at 720 by 1280 so its rows exist as child views;
        // without layout, getChildAt(0) would be null.
        chats.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        chats.layout(0, 0, 720, 1280);
        chats.performItemClick(chats.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Confirms the forward through the control showing the ensure string.
        click(pick.getString(StringResourceIds.ensure));

        Message forwarded;
        // Alice's receipts for his text also reach bob as chat messages. The loop skips any
        // message whose message.prop.type property is not message.prop.type.chat, waiting up to 10
        // seconds for each and failing if none comes.
        do { // past alice's receipts of his text
            forwarded = atBob.nextResult(10_000);
            assertNotNull("bob got nothing", forwarded);
        } while (!"message.prop.type.chat".equals(JivePropertiesManager.getProperty(forwarded, "message.prop.type")));
        assertEquals("pass it on", forwarded.getBody());
        // A different stanza id shows the app sent a fresh message with the same body.
        assertNotEquals("a new message, not the original", "f1", forwarded.getStanzaId());
    }

    /** In multiple choice a tapped chat is drawn picked and counted; a second tap unpicks it. */
    @Test
    public void chatTappedInMultipleChoiceIsPickedAndASecondTapUnpicksIt() throws Exception {
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        AkeyChatUtils.prepareTransmitMsg(MessageManager.getInstance().getOneMessageByUniqueId("f1"), chat);
        RecentChatListActivity pick = Robolectric.buildActivity(RecentChatListActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        ListView chats = pick.findViewById(ResourceIds.recent_chat_list);
        StandInAccount.await(() -> chats.getAdapter() != null && chats.getAdapter().getCount() > 0);
        // choose_style switches the list into multiple choice.
        pick.findViewById(ResourceIds.choose_style).performClick();
        TextView confirm = pick.findViewById(ResourceIds.confirm_btn);

        // One tap draws the row with the selected icon and the confirm button counts 1 through
        // confirm_x; a second tap shows the unselected icon and the plain confirm label.
        ImageView mark = tapFirst(chats).findViewById(ResourceIds.is_select_img);
        assertEquals(DrawableResources2.ic_user_selected, shadowOf(mark.getDrawable()).getCreatedFromResId());
        assertEquals(pick.getString(StringResourceIds.confirm_x, 1), confirm.getText().toString());
        mark = tapFirst(chats).findViewById(ResourceIds.is_select_img);
        assertEquals(DrawableResources2.ic_user_unselect, shadowOf(mark.getDrawable()).getCreatedFromResId());
        assertEquals(pick.getString(StringResourceIds.confirm), confirm.getText().toString());
    }

    /** Taps the list's first row; the row as drawn after it. */
    private static View tapFirst(ListView chats) {
        // Lays out the list before the tap so row 0 exists, idles the looper so the click's
        // handling runs, then lays out again so the returned row is the one redrawn after it.
        chats.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        chats.layout(0, 0, 720, 1280);
        chats.performItemClick(chats.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        chats.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        chats.layout(0, 0, 720, 1280);
        return chats.getChildAt(0);
    }

    @Test
    public void theForwardModelKeepsItsDataThroughAParcel() throws Exception {
        ChatMessage text = MessageManager.getInstance().getOneMessageByUniqueId("f1");
        AKCForwardModel model = new AKCForwardModel();
        model.setActiondescription("forward");
        model.setPeers(new String[]{"bob"});
        ForwardData data = new ForwardData();
        data.setType(NewTransformData.AKCForwardContentType.AKCForwardContentType_Message);
        data.setOrigincontent(text);
        model.setContents(new ArrayList<>(Collections.singletonList(data)));
        model.setForwarded(Collections.singletonMap("bob", new ChatMessage[]{text}));
        // Written with flags 0 and read back with the model's class loader, the model must keep
        // its description, peer, content type and the nested ChatMessage, both in its contents and
        // in the forwarded map.
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(model, 0);
        // Rewinding is needed; reading from the end position would find no data.
        parcel.setDataPosition(0);
        AKCForwardModel got = parcel.readParcelable(AKCForwardModel.class.getClassLoader());
        assertEquals("forward", got.getActiondescription());
        assertEquals("bob", got.getPeers()[0]);
        assertEquals(NewTransformData.AKCForwardContentType.AKCForwardContentType_Message, got.getContents().get(0).getType());
        assertEquals("f1", ((ChatMessage) got.getContents().get(0).getOrigincontent()).getUniqueId());
        assertEquals("f1", got.getForwarded().get("bob")[0].getUniqueId());
    }
}
