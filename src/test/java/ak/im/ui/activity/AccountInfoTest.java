package ak.im.ui.activity;

import static im.sdk.manager.StandInAccount.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import ak.im.module.OrganizationBean;
import ak.im.module.User;
import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.db.ShadowSQLCipherConnection;
import app.event.UserFlag;
import app.im.ResourceIds;
import app.im.StringResourceIds;
import com.alibaba.fastjson.JSON;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.StandInAccount;
import im.sdk.manager.UserManager;
import im.utils.EventBusHelper;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import standin.Accounts;

/**
 * Alice's own info, edited from her profile and account settings through the stand-in servers:
 * an e-mail typed on the basic-info screen (her profile, open behind, sends it; left unconfirmed,
 * the e-mail stays), labels typed on
 * the label screen, and the department picked from the organisation tree (app/getdepartments)
 * with the group and duty typed (a title too long refused), are kept by the server (the department
 * listed in her profile at once); the password validity picked is kept
 * for her account on this device (the app has no protocol for it) and shown by the settings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class AccountInfoTest {
    /**
     * Each test gets a fresh session that is logged in, on the main activity and online, and
     * reaches the server records through alice.servers.
     */
    @Rule
    public final StandInAccount alice = StandInAccount.rule(started -> started.logIn().toMainActivity().deviceOnline());

    @Test
    public void emailTypedOnTheBasicInfoScreenIsKeptByTheServer() throws Exception {
        // The profile screen is built and left open behind the settings; no reference is kept,
        // because only the server record is checked.
        Robolectric.buildActivity(ProfileActivity.class).setup();
        SettingAccountActivity settings = Robolectric.buildActivity(SettingAccountActivity.class).setup().get();
        settings.findViewById(ResourceIds.email_layout).performClick();
        // The same recorded intent starts the edit screen here and goes back in receiveResult, so
        // the settings can match the reply to the request it made.
        ShadowActivity.IntentForResult ask = shadowOf(settings).getNextStartedActivityForResult();
        ModifyUserInfoActivity edit = Robolectric.buildActivity(ModifyUserInfoActivity.class, ask.intent).setup().get();
        ((EditText) edit.findViewById(ResourceIds.edit_btn)).setText("alice@example.org");
        edit.findViewById(ResourceIds.confirm_btn).performClick();
        // Waiting for the finish means the edit screen has set its result intent before that
        // intent is handed to the settings.
        await(edit::isFinishing);
        shadowOf(settings).receiveResult(ask.intent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        // Polled rather than asserted, because the server may get the change only after the result
        // has been delivered.
        await(() -> "alice@example.org".equals(alice.servers.accounts.find("alice").email));
    }

    @Test
    public void leavingTheEmailScreenUnconfirmedKeepsTheEmail() throws Exception {
        // The local user is seeded directly, so the cancelled reply can be compared with a known
        // value.
        UserManager.getInstance().getUserMe().setEmailAddress("alice@example.org");
        SettingAccountActivity settings = Robolectric.buildActivity(SettingAccountActivity.class).setup().get();
        settings.findViewById(ResourceIds.email_layout).performClick();
        ShadowActivity.IntentForResult ask = shadowOf(settings).getNextStartedActivityForResult();
        // No edit screen is built: a cancel with null data, as a back press returns, goes straight
        // to the settings.
        shadowOf(settings).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
        assertEquals("alice@example.org", UserManager.getInstance().getUserMe().getEmailAddress());
    }

    @Test
    public void labelsTypedOnTheLabelScreenAreKeptByTheServer() throws Exception {
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        profile.findViewById(ResourceIds.layout_label).performClick();
        // Built from the profile's started intent, so the label screen receives whatever extras
        // the profile passes.
        LabelActivity labels = Robolectric.buildActivity(LabelActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
        // Each label is typed and confirmed on its own, and that order is the order of the
        // expected JSON array.
        for (String label : new String[] {"work", "chess"}) {
            ((EditText) labels.findViewById(ResourceIds.input_txt)).setText(label);
            labels.findViewById(ResourceIds.input_cfm_btn).performClick();
        }
        labels.findViewById(ResourceIds.btn_Save).performClick();
        await(labels::isFinishing);
        // The server keeps the labels as a JSON array string, so the comparison is textual and
        // order matters; the local user must also hold two.
        assertEquals("[\"work\",\"chess\"]", alice.servers.accounts.find("alice").label);
        assertEquals(2, UserManager.getInstance().getUserMe().getLabelArray().size());
    }

    @Test
    public void labelsChangedWhileTheLabelScreenIsOpenAreKeptOnce() throws Exception {
        // her labels change elsewhere while the label screen is open; it shows and saves each once
        User me = UserManager.getInstance().getUserMe();
        // The screen opens on one label, "work".
        me.setLabelArray(JSON.parseArray("[\"work\"]"));
        LabelActivity labels = Robolectric.buildActivity(LabelActivity.class).setup().get();
        // The list then grows behind the open screen and a UserFlag event announces it; the
        // expected server value has each label once, so the "work" already shown must not be added
        // a second time.
        me.setLabelArray(JSON.parseArray("[\"work\",\"chess\"]"));
        EventBusHelper.sendEvent(new UserFlag(true, me));
        labels.findViewById(ResourceIds.btn_Save).performClick();
        await(labels::isFinishing);
        assertEquals("[\"work\",\"chess\"]", alice.servers.accounts.find("alice").label);
    }

    @Test
    public void departmentPickedFromTheTreeIsKeptByTheServer() throws Exception {
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        profile.findViewById(ResourceIds.layout_org).performClick();
        OrganizationEditActivity edit = Robolectric.buildActivity(OrganizationEditActivity.class,
                shadowOf(profile).getNextStartedActivity()).setup().get();
        edit.findViewById(ResourceIds.select_organization_txt).performClick();
        OrganizationSelectActivity pick = Robolectric.buildActivity(OrganizationSelectActivity.class,
                shadowOf(edit).getNextStartedActivity()).setup().get();
        RecyclerView tree = pick.findViewById(ResourceIds.organization_recycler_view);
        // Polled because the rows appear only after the departments are loaded; tapping department
        // 1 as a non-leaf opens it, so its child 2 can then be found as a leaf.
        await(() -> tap(tree, "1", false)); // Head Office, opened
        await(() -> tap(tree, "2", true)); // Sales, picked
        await(pick::isFinishing);

        ((EditText) edit.findViewById(ResourceIds.department_txt)).setText("East");
        // a title too long (59 characters) is refused, the warning naming its length and the limit
        ((EditText) edit.findViewById(ResourceIds.duty_txt)).setText("Senior quality assurance engineer for mobile and web client");
        edit.findViewById(ResourceIds.input_cfm_btn).performClick();
        // Checked without waiting: the title's length is refused on the spot, before any request.
        assertEquals("The title is 59 characters long: at most 48 are allowed", ShadowToast.getTextOfLatestToast());
        ((EditText) edit.findViewById(ResourceIds.duty_txt)).setText("Lead");
        Thread.sleep(1_100); // the next tap after the button's 1 s throttle, as a user's comes
        edit.findViewById(ResourceIds.input_cfm_btn).performClick();
        // The record is fetched once and the await below reads its fields again and again, so this
        // relies on the server updating this same object.
        Accounts.Account kept = alice.servers.accounts.find("alice");
        await(() -> kept.department == 2 && "East".equals(kept.group) && "Lead".equals(kept.duty));
        await(edit::isFinishing);
        // The profile is still open behind, and it lists exactly the one department just saved
        // without being rebuilt.
        RecyclerView orgs = profile.findViewById(ResourceIds.rv_profile_organization);
        assertEquals(View.VISIBLE, orgs.getVisibility());
        assertEquals(1, orgs.getAdapter().getItemCount());
    }

    @Test
    public void passwordValidityPickedIsKeptForTheAccount() throws Exception {
        SettingAccountActivity settings = Robolectric.buildActivity(SettingAccountActivity.class).setup().get();
        settings.findViewById(ResourceIds.duration_layout).performClick();
        PwdValidDateActivity validity = Robolectric.buildActivity(PwdValidDateActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        // The seven-day row stores 7 both as the first account's savePwdTag and as the device-wide
        // validity.
        validity.findViewById(ResourceIds.rl_7).performClick();
        await(() -> AppConfigManager.getInstance().getAccountInfos().get(0).savePwdTag == 7);
        assertEquals(7, AppConfigManager.getInstance().getPwdSaveValidDate());

        // A new settings screen reads the stored value when it is created, so its label must be
        // the save_7 text.
        SettingAccountActivity again = Robolectric.buildActivity(SettingAccountActivity.class).setup().get();
        assertEquals(again.getString(StringResourceIds.save_7), ((TextView) again.findViewById(ResourceIds.duration_txt)).getText().toString());
    }

    /** Whether the tree shows this department (then tapped; a leaf with {@code leaf}). */
    @SuppressWarnings("unchecked")
    private static boolean tap(RecyclerView tree, String id, boolean leaf) {
        // The unchecked cast lets createViewHolder and bindViewHolder accept a plain ViewHolder.
        RecyclerView.Adapter<RecyclerView.ViewHolder> rows = (RecyclerView.Adapter<RecyclerView.ViewHolder>) tree.getAdapter();
        // While the adapter is still null the loop is skipped and false is returned, so await
        // tries again.
        for (int i = 0; rows != null && i < rows.getItemCount(); i++) {
            // A new holder is bound for every position, so rows can be found even though the tree
            // is never measured or laid out here.
            RecyclerView.ViewHolder row = rows.createViewHolder(tree, rows.getItemViewType(i));
            rows.bindViewHolder(row, i);
            // Binding leaves the row's department bean in its item view's tag.
            OrganizationBean department = (OrganizationBean) row.itemView.getTag();
            // Both the id and the leaf status must match: tap(tree, "2", true) clicks department 2
            // only once it has no child ids.
            if (id.equals(department.getmId()) && department.getChildIds().isEmpty() == leaf) {
                row.itemView.performClick();
                return true;
            }
        }
        // False makes the calling await poll again.
        return false;
    }
}
