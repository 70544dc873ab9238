/*
 * Sends a file to bob while the server's data has DLP on, and checks the rule the sent message's
 * attachment carries. Each test signs alice in itself, because her level must be set on the server
 * account between starting the servers and logging in. The chat test goes through the whole path.
 * It opens the tool panel's file entry, answers the picker with a real file, and opens the
 * settings from the confirm popup. It then picks bob from the address book and the first offered
 * level, and confirms. The broadcast test hands the file straight to the screen and uses the
 * popup's direct send. Both then poll the message store for the file's message.
 */
package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import ak.im.module.ChatMessage;
import ak.im.modules.dlp.DLPInfo;
import ak.im.modules.dlp.DLPLimitSettingActivity;
import ak.im.modules.dlp.DLPManager;
import ak.im.modules.dlp.DLPSettingActivity;
import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.PopupWindow;
import app.db.ShadowSQLCipherConnection;
import app.im.R;
import im.sdk.manager.AKCDiscoverManager;
import im.sdk.manager.AKeyManager;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.MessageManager;
import im.sdk.manager.StandInAccount;
import im.sdk.manager.UserManager;
import im.utils.AkeyChatUtils;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * A file sent while the server has DLP on: the confirm step pops up before sending; its
 * settings page opens the allowed people, where bob is picked, and the levels up to her own (from
 * the server), where secret is picked; confirming sends the file with that rule (from the chat); sending directly
 * sends it with none (from a broadcast).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class DlpSendTest {
    /**
     * Set by signedInWithDlp rather than by a rule, because the DLP level is changed before the
     * login.
     */
    private StandInAccount alice;

    @After
    public void stop() {
        alice.stop();
    }

    /** From alice's chat with bob: the tool panel's file entry, the file picked, its rule set in the confirm step. */
    @Test
    public void theFilesRuleIsSetInItsConfirmStepAndSentWithIt() throws Exception {
        // Must run first: it starts the servers and sets the alice field that stop later ends.
        signedInWithDlp();
        ChatActivity chat = openChat();
        chat.findViewById(R.id.chat_add_more_btn).performClick();
        android.view.View screen = chat.getWindow().getDecorView(); // laid out as a phone's screen
        // Measures and lays out the decor view at a fixed 720 by 1280 before the panel's entry is
        // looked up, so the panel has a phone-sized layout.
        screen.measure(android.view.View.MeasureSpec.makeMeasureSpec(720, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1280, android.view.View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 720, 1280);
        ArrayList<android.view.View> entry = new ArrayList<>();
        chat.getWindow().getDecorView().findViewsWithText(entry, chat.getString(R.string.send_file), android.view.View.FIND_VIEWS_WITH_TEXT);
        assertEquals("no file entry in the tool panel", 1, entry.size());
        ((android.view.View) entry.get(0).getParent()).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        // Answers the file picker as if plan.txt had been chosen, using a file URI.
        shadowOf(chat).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file("plan.txt"))));
        // The confirm step appears as a popup window once the file has been taken.
        StandInAccount.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        assertEquals("plan.txt", ((android.widget.TextView) popupView(R.id.tvFileName)).getText().toString());
        popupView(R.id.tvDLPSetting).performClick();
        DLPSettingActivity setting = next(chat, DLPSettingActivity.class).get();
        setting.findViewById(R.id.tvSecurityPeople).performClick();
        // The allowed-people screen is kept as a controller so it can be torn down afterwards.
        ActivityController<DLPLimitSettingActivity> people = next(setting, DLPLimitSettingActivity.class);
        people.get().findViewById(R.id.mLayoutLimit).performClick();
        Intent pick = shadowOf(people.get()).getNextStartedActivityForResult().intent;
        assertEquals(AddressBookActivity.class.getName(), pick.getComponent().getClassName());
        // The address book's result names the picked people by JID under "aim_user_list".
        Intent picked = new Intent().putStringArrayListExtra("aim_user_list", new ArrayList<>(Arrays.asList("bob@standin.test")));
        shadowOf(people.get()).receiveResult(pick, Activity.RESULT_OK, picked);
        // Ends the people screen through its lifecycle, as leaving it would, before the level is
        // set on the settings page.
        people.pause().stop().destroy();
        setting.findViewById(R.id.tvSecurityLevel).performClick();
        ActivityController<CustomSelectableActivity> levels = next(setting, CustomSelectableActivity.class);
        androidx.recyclerview.widget.RecyclerView offered = levels.get().findViewById(R.id.mRVRadio);
        assertEquals(3, offered.getAdapter().getItemCount()); // not above her own level (secret)
        // The first offered level is picked; the assertions below expect it to be SECRET, her own.
        offered.getChildAt(0).performClick();
        levels.pause().stop().destroy();
        setting.findViewById(R.id.btnConfirmSend).performClick();

        DLPInfo rule = sentFile("plan.txt").getAttachment().getDLPInfo();
        // The rule holds bob's bare user name, without the domain of the JID that was picked.
        assertEquals(Arrays.asList("bob"), rule.getAccessUserNameList());
        assertEquals("SECRET", rule.getLevelName());
    }

    @Test
    public void sendingDirectlySendsTheFileWithoutARule() throws Exception {
        openBroadcastWithFile("memo.txt");
        popupView(R.id.tvDLPDirectSend).performClick();

        DLPInfo rule = sentFile("memo.txt").getAttachment().getDLPInfo();
        // A direct send leaves the attachment's rule with no people and no level.
        assertNull(rule.getAccessUserNameList());
        assertNull(rule.getLevelName());
    }

    /** Alice (her level secret) signed in to a server whose data, as the discovery gives it, has DLP on. */
    private void signedInWithDlp() throws Exception {
        alice = StandInAccount.start();
        // Her level is set on the server's account before the login, so the login hands it to the
        // app.
        alice.servers.accounts.find("alice").dlpLevel = com.asim.protobuf.Akeychat.ConfidentialityLevel.SECRET;
        alice.logIn();
        // The server data from discovery is saved as the app's server info, and that data has DLP
        // on.
        AppConfigManager.getInstance().setAndSaveServerInfo(AKCDiscoverManager.Companion.getInstance()
                .discoverServerSync(alice.servers.serverId, 1).getServer());
        AKeyManager.getInstance().openSecMode(RuntimeEnvironment.getApplication()); // as after the passcode
        // Storage permission is granted so the app may read the picked file.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static File file(String name) throws Exception {
        // Written into the app's files directory, replacing any file of that name.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        Files.write(file.toPath(), "the plan".getBytes());
        return file;
    }

    private static ChatActivity openChat() throws Exception {
        // The chat opens only after bob is among her contacts.
        StandInAccount.await(() -> UserManager.getInstance().getUserIncontacters("bob@standin.test") != null);
        AkeyChatUtils.startChatActivity(Robolectric.buildActivity(Activity.class).setup().get(), "bob@standin.test", null, "single", null, null);
        // The chat screen is built from the intent startChatActivity started and is waited on
        // until loaded.
        return StandInAccount.loaded(Robolectric.buildActivity(ChatActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get());
    }

    private NewBroadcastActivity openBroadcastWithFile(String name) throws Exception {
        signedInWithDlp();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewBroadcastActivity.class)
                .putStringArrayListExtra("aim_user_list", new ArrayList<>(Arrays.asList("bob@standin.test")));
        NewBroadcastActivity broadcast = Robolectric.buildActivity(NewBroadcastActivity.class, intent).setup().get();
        // Feeds the picked file straight to the screen's result handler with a content URI from
        // the app's FileProvider authority.
        broadcast.onActivityResult(13, Activity.RESULT_OK, new Intent().setData(androidx.core.content.FileProvider.getUriForFile(broadcast, "app.im.FileProvider", file(name))));
        StandInAccount.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        return broadcast;
    }

    private static android.view.View popupView(int id) {
        // Reads a view of the latest popup; it fails with an exception if no popup has been shown.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup.getContentView().findViewById(id);
    }

    /**
     * Takes the next started intent, asserts it targets the expected screen, and builds that
     * screen; reading the intent removes it from the queue.
     */
    private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup();
    }

    private static ChatMessage sentFile(String name) throws Exception {
        ChatMessage[] sent = new ChatMessage[1];
        // Polls until the file's message to bob shows up in the message store.
        StandInAccount.await(() -> (sent[0] = lastFileTo("bob@standin.test", name)) != null);
        return sent[0];
    }

    private static ChatMessage lastFileTo(String with, String name) {
        // Returns the first message in the store's order that is with the given JID and has an
        // attachment of that file name.
        for (ChatMessage m : MessageManager.getInstance().getAllMessages()) {
            if (with.equals(m.getWith()) && m.getAttachment() != null && name.equals(m.getAttachment().getFilename())) return m;
        }
        return null;
    }
}
