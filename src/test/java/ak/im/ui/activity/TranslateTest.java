package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ak.im.module.Server;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import androidx.recyclerview.widget.RecyclerView;
import app.db.ShadowSQLCipherConnection;
import app.event.LoginType;
import app.im.ResourceIds;
import app.im.StringResourceIds;
import com.asim.protobuf.Akeychat;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.ConnectionManager;
import im.sdk.manager.SessionManager;
import im.sdk.manager.StandInAccount;
import im.utils.AkeyChatUtils;
import im.utils.EventBusHelper;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import standin.StandInServers;
import standin.xmpp.TranslateModule;

/**
 * Translation: a chat's translate settings and the language for received messages, kept by
 * the stand-in chat server and synced back; a translation request is refused there (no engine).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class TranslateTest {
    @Rule
    public final StandInAccount alice = StandInAccount.signedIn();
    private TranslateModule server;

    @Before
    public void aliceLoggedInWhereTranslationIsOffered() throws Exception {
        server = alice.module(TranslateModule.class);
        // the server's information offers translation into two languages
        AppConfigManager cfg = AppConfigManager.getInstance();
        // The server data is a JSON object string.
        String data = cfg.getServer().getSeverData();
        // The text before the last closing brace is kept, the two translate fields are appended,
        // and the brace is added back. So "{...,\"a\":1}" becomes
        // "{...,\"a\":1,\"support_translate\":true,...}". The stored data must end with its own
        // closing brace.
        cfg.saveServerIntoRAM(Server.loads(data.substring(0, data.lastIndexOf('}')) + ",\"support_translate\":true,"
                + "\"support_translate_lans\":[{\"key\":\"en-US\",\"nativeName\":\"English\"},{\"key\":\"fr-FR\",\"nativeName\":\"Francais\"}]}"));
    }

    @Test
    public void chatTranslateSettingsAreKeptAndSyncedAndATranslationIsRefused() throws Exception {
        Activity sessions = Robolectric.buildActivity(Activity.class).setup().get();
        // startChatActivity only records an intent on the plain activity.
        AkeyChatUtils.startChatActivity(sessions, "bob@" + StandInServers.DOMAIN, null, "single", null, null);
        // The intent is taken from the application shadow and used to build the real ChatActivity,
        // so the chat gets the same extras.
        ChatActivity chat = StandInAccount.loaded(Robolectric.buildActivity(ChatActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get());

        // the translate menu: translate what I send, and what I receive
        chat.findViewById(ResourceIds.iv_ai_transform).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(ResourceIds.transform_sent_btn).performClick();
        // Polls until both the server's record and the chat's own copy show send translation on.
        // bob() is null until the server holds a record, which the null check covers.
        StandInAccount.await(() -> bob() != null && bob().getSendMsgTranslate() && chat.getTranslateConfigData().getOpenSent());
        menu.findViewById(ResourceIds.transform_rcv_btn).performClick();
        StandInAccount.await(() -> bob().getReceiveMsgTranslate() && chat.getTranslateConfigData().getOpenRcv());
        menu.dismiss();

        // the language sent messages are translated into: French picked from the list
        chat.findViewById(ResourceIds.to_lan_txt).performClick();
        // Row 1 is tapped. The wait below confirms that it stored "fr-FR", the second of the two
        // languages offered in setup.
        click(ShadowDialog.getLatestDialog().findViewById(ResourceIds.lan_list), 1);
        StandInAccount.await(() -> "fr-FR".equals(bob().getSendMsgTranslateLang()));
        assertEquals("fr-FR", chat.getTranslateConfigData().getTranslateToLan());

        // the text is to be translated before it goes: the server has no engine, the chat says so and sends nothing
        ShadowToast.reset();
        ((EditText) chat.findViewById(ResourceIds.chat_content)).setText("bonjour");
        chat.findViewById(ResourceIds.chat_normal_sendbtn).performClick();
        // The reset above clears earlier toasts, so only a toast raised by this send can end the
        // wait.
        StandInAccount.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(chat.getString(StringResourceIds.lng_aitranslate_state_fail_4), ShadowToast.getTextOfLatestToast());
        // No last message for bob means the refused translation stopped the send.
        assertTrue(SessionManager.getInstance().getLastMessage("bob@" + StandInServers.DOMAIN) == null);

        // her next login syncs the settings back (the app's copy emptied, so the wait is on that sync)
        ConnectionManager.Companion.getInstance().destroy(false);
        // With the local copy cleared, the wait below can only pass once the server's settings
        // arrive.
        SessionManager.getInstance().clearAllTranslateConfigInfo();
        EventBusHelper.sendEvent(new LoginType("manual_login"));
        StandInAccount.await(() -> SessionManager.getInstance().getTranslateConfigByWith("bob", 0).getOpenRcv());
        // The settings are compared only after alice.synced() returns.
        alice.synced();
        // The chat is refreshed so that it reads the synced config rather than the copy it held
        // before the login.
        chat.refreshTranslateStatus();
        assertTrue(chat.getTranslateConfigData().getOpenSent());
        assertEquals("fr-FR", chat.getTranslateConfigData().getTranslateToLan());
    }

    @Test
    public void languageForReceivedMessagesIsKeptByTheServer() throws Exception {
        // Opens the language screen through the settings path: the settings screen's tap starts an
        // intent, which then builds LanguageManagerActivity.
        SettingGeneralActivity general = Robolectric.buildActivity(SettingGeneralActivity.class).setup().get();
        general.findViewById(ResourceIds.lan_layout).performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        LanguageManagerActivity languages = Robolectric.buildActivity(LanguageManagerActivity.class, open).setup().get();
        click(languages.findViewById(ResourceIds.lan_list), 1);
        // The server keeps the received-message language per account, read back here for alice.
        StandInAccount.await(() -> "fr-FR".equals(server.receiveLang("alice")));
        assertEquals("fr-FR", AppConfigManager.getInstance().getRcvTranslateLan());
        // The tapped row is marked as chosen in the screen's own list.
        assertTrue(languages.getLanDatas().get(1).getStatus());
    }

    /**
     * Fetched fresh from the server on every call, so polling sees each update.
     */
    private Akeychat.TranslateSessionInfo bob() {
        return server.session("alice", "bob", Akeychat.ChatType.SingleChat);
    }

    /** A tap on row position of a language list, through its adapter's own row. */
    @SuppressWarnings("unchecked")
    private static void click(RecyclerView list, int position) {
        // The adapter is used directly, so the list never has to lay itself out.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        // Makes a holder of view type 0, which assumes every row in these language lists uses that
        // type.
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, 0);
        // Binding at the position attaches that row's data and click listener.
        adapter.bindViewHolder(row, position);
        // The click runs the same listener that a tap on the shown row would run.
        row.itemView.performClick();
    }
}
