package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ak.im.module.ChatMessage;
import ak.im.module.SearchResultModel;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import app.db.ShadowSQLCipherConnection;
import app.im.R;
import app.im.ResourceIds;
import com.asim.protobuf.Akeychat;
import im.sdk.manager.GroupManager;
import im.sdk.manager.MessageManager;
import im.sdk.manager.SignedInAccount;
import im.utils.StringUtils;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The search screen, opened from the sessions tab's search (all, with its categories): typed text
 * lists the matching friends, joined groups and chats whose messages hold it, from the account database.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class SearchActivityTest {

    @Test
    public void typedTextFindsFriendsGroupsAndMessagesAndNothingElse() throws Exception {
        SignedInAccount.logIn();
        GroupManager.getInstance().syncGroupsListInfo(Akeychat.MucRoomSyncResponse.newBuilder()
                .addAddMucRooms(Akeychat.MucRoomInfo.newBuilder().setMucroommname("team").setSubject("Tea Club")
                        .setOwner("bob").setVersioncode(1)
                        .addMemberinfolist(Akeychat.MucMemberInfo.newBuilder().setUsername("bob").setNickname("Bob"))
                        .addMemberinfolist(Akeychat.MucMemberInfo.newBuilder().setUsername("alice").setNickname("Alice")))
                .setVersioncode(1).build());
        ChatMessage m = new ChatMessage();
        m.setUniqueId(StringUtils.genMessageUniqueId());
        m.setWith(SignedInAccount.PEER);
        m.setFrom(SignedInAccount.PEER);
        m.setDir("recv_message");
        m.setType("text");
        m.setChatType("single");
        m.setSecurity("plain");
        m.setDestroy("never_burn");
        m.setStatus("success");
        m.setContent("tea at five?");
        m.setTimestamp("" + System.currentTimeMillis());
        MessageManager.getInstance().saveIMMessage(m);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_session_search).performClick();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        assertEquals(View.VISIBLE, search.findViewById(ResourceIds.ll_search_content).getVisibility());

        assertShown(search, "bob", "1:bob", "3:team"); // the friend, and the group with a member of that name
        assertShown(search, "TEA", "3:team", "5:bob"); // the group's name, and bob's chat holding "tea at five?"
        assertShown(search, "nothing like it"); // only the offer to search the server stays
    }

    /** The rows shown for the text (type:name, without headers and server entries), given time to arrive. */
    private static void assertShown(SearchActivity search, String text, String... expected) throws Exception {
        ((EditText) search.findViewById(ResourceIds.global_search_input)).setText(text);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            rows.clear();
            for (int p = 0; p < search.resultAdapter.getCount(); p++) {
                SearchResultModel r = (SearchResultModel) search.resultAdapter.getItem(p);
                if (r.getType() != 12 && r.getType() != 17) rows.add(r.getType() + ":" + r.getName());
            }
            if (rows.equals(List.of(expected))) break;
        }
        assertEquals(List.of(expected), rows);
    }
}
