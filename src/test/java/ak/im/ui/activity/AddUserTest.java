/*
 * Each test drives real activities under Robolectric against servers started through
 * StandInAccount, keeping the started account in one field so the @After method can stop it. A
 * test clicks a view, takes the intent that click started, and builds the next activity from that
 * intent, so screens are walked in the order the user would see them. Two helpers find views
 * without ids: first scans the search adapter for the first row of a given type, and withText
 * walks a view tree for an exact text. Both return null until a match appears, which lets await
 * calls poll them.
 */
package ak.im.ui.activity;

import static im.sdk.manager.StandInAccount.await;
import static im.sdk.manager.StandInAccount.started;
import static im.sdk.manager.StandInAccount.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ak.im.module.Role;
import ak.im.module.SearchResultModel;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import app.db.ShadowSQLCipherConnection;
import app.im.R;
import app.im.ResourceIds;
import app.im.StringResourceIds;
import com.asim.protobuf.Akeychat;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.RoleManager;
import im.sdk.manager.StandInAccount;
import im.utils.QRCodeUtil;
import im.utils.ResourceUtils;
import java.util.Base64;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The add-user screen through the stand-in servers. The login's sync brings the server's
 * "default" role, which lets alice share an invitation code, so the screen offers it; the invite
 * screen asks the server for the publish URL and shows the QR code of it with her share info.
 * The contacts tab's add entry opens the add-user screen, whose rows open the search, the phone
 * contacts, the channels and the bots. Carol (no friends yet) opens "add by phone", searches bob's number with her country code
 * (get_publicuser_with_phone) and finds him (asked as from any search: ContactsStandInTest).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class AddUserTest {
    private StandInAccount alice;

    /**
     * Runs after every test, so servers a test started do not carry over into the next one.
     */
    @After
    public void stop() {
        alice.stop();
    }

    @Test
    public void theDefaultRoleOffersTheInviteCodeWhoseQrHoldsThePublishUrl() throws Exception {
        // Logging in and reaching the main activity comes first, because the role read below is
        // only there once the login has synced it.
        alice = StandInAccount.start().logIn().toMainActivity();
        // Reads the default role from local storage and checks that it permits sharing an
        // invitation code, which is what makes the id row below clickable.
        Role role = RoleManager.getInstance().getRoleByIdFromDam(Role.DEFAULT);
        assertTrue(role != null && role.isShare_invitation_code());
        // the operations centre host as the chooser's "osscenter:" entry sets it
        AppConfigManager.getInstance().setOssCenterHost("127.0.0.1:" + alice.servers.api.port());

        // setup() drives the activity through create, start and resume, so its views exist before
        // they are looked up.
        AddUserActivity add = Robolectric.buildActivity(AddUserActivity.class).setup().get();
        TextView myId = add.findViewById(ResourceIds.tv_akey_id);
        // Clickable only when the role permits sharing; otherwise the click below would start
        // nothing and getNextStartedActivity would return null.
        assertTrue(myId.isClickable());
        myId.performClick();
        // The intent the click started, replayed to build the invite screen with the same extras.
        Intent open = shadowOf(add).getNextStartedActivity();
        InviteCodeActivity invite = Robolectric.buildActivity(InviteCodeActivity.class, open).setup().get();
        ImageView qr = invite.findViewById(ResourceIds.qr_code_img);
        // The QR image is set only after the server answers with the publish URL, so the test
        // waits until the view holds a BitmapDrawable before reading it.
        await(() -> qr.getDrawable() instanceof BitmapDrawable);
        // Decodes the QR text from the bitmap; blockingFirst takes the first value the Rx stream
        // emits.
        String text = QRCodeUtil.readQRCodeInfoFromBitmapByRX(((BitmapDrawable) qr.getDrawable()).getBitmap()).blockingFirst();
        // Built from the same port that was set as the operations centre host above, so the QR
        // must hold exactly this prefix.
        String url = "https://127.0.0.1:" + alice.servers.api.port() + "/publish/8001/Android?shareinfo=";
        // Passing the decoded text as the message shows the actual QR content when the prefix does
        // not match.
        assertTrue(text, text.startsWith(url));
        // Everything after the prefix is Base64 of a protobuf QRCodeShareInfo; the MIME decoder
        // skips line breaks that the encoder may have inserted.
        Akeychat.QRCodeShareInfo share = Akeychat.QRCodeShareInfo.parseFrom(Base64.getMimeDecoder().decode(text.substring(url.length())));
        assertEquals("alice@standin.test", share.getShareuser());
    }


    @Test
    public void carolFindsBobByHisPhone() throws Exception {
        // Started without logging in, so carol can be added to the accounts server before anyone
        // signs in.
        alice = StandInAccount.start();
        alice.servers.accounts.add("carol", "carol-pass", "8613800000003", "Carol");
        // Picks the server first, then signs in as carol instead of the default account.
        alice.chooseServer().logIn("carol", "carol-pass").toMainActivity();
        AddUserActivity add = Robolectric.buildActivity(AddUserActivity.class).setup().get();
        // The rows of the add-user screen have no ids, so the phone-contacts row is found by its
        // string resource text.
        tap(withText(add.getWindow().getDecorView(), add.getString(R.string.add_user_phone_contacts)));
        // started(...) yields the intent that opened the phone screen, which is then built as a
        // real activity.
        AddPhoneActivity phone = Robolectric.buildActivity(AddPhoneActivity.class, started(AddPhoneActivity.class)).setup().get();
        phone.findViewById(ResourceIds.ll_search).performClick();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, started(SearchActivity.class)).setup().get();
        // Switches the search to search everything before the number is typed.
        search.findViewById(ResourceIds.tv_search_all).performClick();
        ((EditText) search.findViewById(ResourceIds.global_search_input)).setText("13800000002");
        // A one-slot array lets the await lambda store the row it found for use after the wait.
        SearchResultModel[] found = new SearchResultModel[1];
        // Waits until a row of type 17 is listed for the typed number.
        await(() -> (found[0] = first(search, 17)) != null);
        // Clicking that row's view_national opens the dialog that searches the number together
        // with the country code.
        SearchStandInTest.row(search, found[0]).findViewById(ResourceIds.view_national).performClick();
        Dialog byPhone = ShadowDialog.getLatestDialog(); // the number with the country code
        // The dialog starts filled with the number typed into the search box.
        assertEquals("13800000002", ((EditText) byPhone.findViewById(ResourceIds.accountInput)).getText().toString());
        // The dialog's buttons have no ids, so its search button is found by the search string's
        // text.
        withText(byPhone.getWindow().getDecorView(), ResourceUtils.getString(search, StringResourceIds.search)).performClick();
        // After the dialog's search, a row of type 13 must appear, and it must be bob.
        await(() -> (found[0] = first(search, 13)) != null);
        assertEquals("bob", found[0].getName());
    }

    @Test
    public void theContactsTabsAddEntryOpensAddUserWhoseRowsOpenTheirScreens() throws Exception {
        // The contacts tab is only reachable once signed in and on the main activity.
        alice = StandInAccount.start().logIn().toMainActivity();
        // The add entry of the contacts tab starts AddUserActivity, whose intent started(...) then
        // returns.
        UserCardTest.contactsTab().getView().findViewById(ResourceIds.add_friend_or_group).performClick();
        AddUserActivity add = Robolectric.buildActivity(AddUserActivity.class, started(AddUserActivity.class)).setup().get();
        View screen = add.getWindow().getDecorView();
        tap(withText(screen, add.getString(R.string.add_user_search_user)));
        // The search row opens SearchActivity in user-search mode, passed as the search_type
        // extra.
        assertEquals("user_search", started(SearchActivity.class).getStringExtra("search_type"));
        tap(withText(screen, add.getString(R.string.add_user_phone_contacts)));
        // Called only to check that the tap started this screen; the intent itself is not used.
        started(AddPhoneActivity.class);
        tap(withText(screen, add.getString(R.string.add_user_find_channel)));
        started(ChannelListActivity.class);
        tap(withText(screen, add.getString(R.string.add_user_find_bot)));
        started(BotListActivity.class);
    }

    /**
     * Linear scan of the result adapter in list order, returning the first row whose type matches,
     * or null while none is listed, which the await loops depend on.
     */
    private static SearchResultModel first(SearchActivity search, int type) {
        for (int p = 0; p < search.resultAdapter.getCount(); p++) {
            SearchResultModel r = (SearchResultModel) search.resultAdapter.getItem(p);
            if (r.getType() == type) return r;
        }
        return null;
    }

    /** The view in the dialog showing this text (its buttons have no ids). */
    private static View withText(View v, String text) {
        // Depth-first: a view is checked before its children, and only a TextView whose whole text
        // equals the given text matches.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        // The ViewGroup check sits in the loop condition, so a leaf view ends the loop at once
        // without a cast.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
