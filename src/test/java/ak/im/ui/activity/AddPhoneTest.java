package ak.im.ui.activity;

import static im.sdk.manager.StandInAccount.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import ak.im.module.SearchResultModel;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import app.db.ShadowSQLCipherConnection;
import app.im.ResourceIds;
import app.im.StringResourceIds;
import im.sdk.manager.PeerClient;
import im.sdk.manager.StandInAccount;
import im.utils.ResourceUtils;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * A friend added by phone through the stand-in servers: carol (no friends yet) opens "add by
 * phone" from the add-user screen, searches bob's number with her country code
 * (get_publicuser_with_phone) and asks him; bob (a plain client) gets the request.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class AddPhoneTest {
    private StandInAccount carol;
    private XMPPTCPConnection bob;
    private final List<Stanza> bobGot = new CopyOnWriteArrayList<>();

    @Before
    public void carolLoggedIn() throws Exception {
        carol = StandInAccount.start();
        carol.servers.accounts.add("carol", "carol-pass", "8613800000003", "Carol");
        carol.chooseServer().logIn("carol", "carol-pass").toMainActivity();
        bob = PeerClient.logIn("standin.test", carol.servers.chat.port(), "bob", "bob-pass");
        bob.addSyncStanzaListener(bobGot::add, s -> true);
    }

    @After
    public void stop() {
        bob.disconnect();
        carol.stop();
    }

    @Test
    public void carolFindsBobByHisPhoneAndAsksHim() throws Exception {
        AddUserActivity add = Robolectric.buildActivity(AddUserActivity.class).setup().get();
        add.clickAddUser(new View(add)); // its "add by phone" row (a method its layout names no view for)
        AddPhoneActivity phone = Robolectric.buildActivity(AddPhoneActivity.class, next()).setup().get();
        phone.findViewById(ResourceIds.ll_search).performClick();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, next()).setup().get();
        search.findViewById(ResourceIds.tv_search_all).performClick();
        ((EditText) search.findViewById(ResourceIds.global_search_input)).setText("13800000002");
        SearchResultModel[] found = new SearchResultModel[1];
        await(() -> (found[0] = first(search, 17)) != null);
        SearchStandInTest.row(search, found[0]).findViewById(ResourceIds.view_national).performClick();
        Dialog byPhone = ShadowDialog.getLatestDialog(); // the number with the country code
        assertEquals("13800000002", ((EditText) byPhone.findViewById(ResourceIds.accountInput)).getText().toString());
        withText(byPhone.getWindow().getDecorView(), ResourceUtils.getString(search, StringResourceIds.search)).performClick();
        await(() -> (found[0] = first(search, 13)) != null);
        assertEquals("bob", found[0].getName());

        SearchStandInTest.row(search, found[0]).findViewById(ResourceIds.op_btn).performClick(); // "add"
        Intent ask = shadowOf(search).getNextStartedActivityForResult().intent;
        TipsInputActivity tips = Robolectric.buildActivity(TipsInputActivity.class, ask).setup().get();
        ((EditText) tips.findViewById(ResourceIds.add_user_tips_txt)).setText("carol here");
        tips.findViewById(ResourceIds.add_user_cfm_btn).performClick();
        shadowOf(search).receiveResult(ask, Activity.RESULT_OK, shadowOf(tips).getResultIntent());
        await(() -> bobGot.stream().anyMatch(s -> s.toXML().toString().contains("friendsandmucrooms_notification.friend_request<")
                && s.toXML().toString().contains("carol here")));
    }

    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static SearchResultModel first(SearchActivity search, int type) {
        for (int p = 0; p < search.resultAdapter.getCount(); p++) {
            SearchResultModel r = (SearchResultModel) search.resultAdapter.getItem(p);
            if (r.getType() == type) return r;
        }
        return null;
    }

    /** The view in the dialog showing this text (its buttons have no ids). */
    private static View withText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
