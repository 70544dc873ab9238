package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.EditText;
import androidx.recyclerview.widget.RecyclerView;
import app.adapter.SessionTagAdapter;
import app.db.ShadowSQLCipherConnection;
import app.im.ResourceIds;
import app.im.StringResourceIds;
import com.asim.protobuf.Akeychat;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.ConnectionManager;
import im.sdk.manager.StandInAccount;
import im.sdk.manager.SyncManager;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import standin.xmpp.FoldersModule;

/** Session folders: created and ordered on the folder screens, kept by the stand-in chat server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class UserFoldersTest {
    @Rule
    public final StandInAccount alice = StandInAccount.signedIn();
    private FoldersModule folders;

    @Before
    public void aliceLoggedIn() throws Exception {
        folders = alice.module(FoldersModule.class);
    }

    @Test
    public void foldersCreatedAndOrderedOnTheirScreensAreKeptByTheServer() throws Exception {
        // Each screen is waited on until it finishes before the next opens, so the server receives
        // Work before Home.
        for (String name : List.of("Work", "Home")) {
            UserFolderBaseActivity screen = create(name);
            screen.findViewById(ResourceIds.btn_submit).performClick();
            StandInAccount.await(screen::isFinishing);
        }
        assertEquals(List.of("Work", "Home"), names());
        // The single-chat choice made in create is stored by the server as included types, here
        // the string "[1]".
        assertEquals("[1]", made().get(0).getIncludedTypes());

        // her next login syncs them in the server's order (the app's copy emptied)
        ConnectionManager.Companion.getInstance().destroy(false);
        // Emptying the map forces the next login to refill it from the server.
        AppConfigManager.getInstance().getUserFolderMap().clear();
        alice.logIn();
        // the login's folder sync fills the map (with her main folder)
        StandInAccount.await(() -> AppConfigManager.getInstance().getUserFolderMap().size() == 3);

        // the managing screen lists them in that order; Home dragged to the top and saved
        UserFolderBaseActivity manage = Robolectric.buildActivity(UserFolderBaseActivity.class,
                new Intent().putExtra("purpose", 2)).setup().get();
        // A one-slot array lets the polling lambda keep the view it found.
        RecyclerView[] list = {null};
        StandInAccount.await(() -> (list[0] = manage.findViewById(ResourceIds.show_list_view)) != null
                && list[0].getAdapter() != null && list[0].getAdapter().getItemCount() == 2);
        SessionTagAdapter adapter = (SessionTagAdapter) list[0].getAdapter();
        assertEquals("Work", adapter.getList().get(0).getName());
        // Moves Home from position 1 to position 0, giving Home, Work, which the save then sends.
        adapter.moveItem(1, 0);
        manage.findViewById(ResourceIds.btn_save).performClick();
        // Polls the server until the saved order arrives.
        StandInAccount.await(() -> names().equals(List.of("Home", "Work")));
        StandInAccount.await(manage::isFinishing);
    }

    @Test
    public void folderWithoutNameOrWithATakenNameIsNotCreated() throws Exception {
        UserFolderBaseActivity unnamed = create("");
        unnamed.findViewById(ResourceIds.btn_submit).performClick();
        // No wait is needed: the empty name is refused on the screen itself, and the toast is
        // already shown.
        assertEquals(unnamed.getString(StringResourceIds.lng_session_folder_create_invalid_name), ShadowToast.getTextOfLatestToast());

        UserFolderBaseActivity work = create("Work");
        work.findViewById(ResourceIds.btn_submit).performClick();
        StandInAccount.await(work::isFinishing);
        // A second folder with the same name as one already on the server.
        UserFolderBaseActivity again = create("Work");
        // The reset above the submit lets the wait below see only the refusal toast.
        ShadowToast.reset();
        again.findViewById(ResourceIds.btn_submit).performClick();
        StandInAccount.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("a folder named Work exists", ShadowToast.getTextOfLatestToast());
        // The screen stays open after a refusal.
        assertFalse(again.isFinishing());
        // The server still holds one folder.
        assertEquals(List.of("Work"), names());
    }

    /** A folder renamed on its edit screen (purpose 4, as the session list opens it) is kept by the server; syncUserFolder brings each change back. */
    @Test
    public void folderRenamedOnItsEditScreenIsKeptAndSyncedBack() throws Exception {
        UserFolderBaseActivity work = create("Work");
        work.findViewById(ResourceIds.btn_submit).performClick();
        StandInAccount.await(work::isFinishing);
        // Pulls the server's folders into the map, so the id below can be looked up there.
        SyncManager.getSingleton().syncUserFolder(false);
        // The id is taken from the server's record of the new folder.
        String id = made().get(0).getFolderID();
        assertEquals("Work", AppConfigManager.getInstance().getUserFolderMap().get(id).getName());

        UserFolderBaseActivity edit = Robolectric.buildActivity(UserFolderBaseActivity.class,
                new Intent().putExtra("purpose", 4).putExtra("with", id)).setup().get();
        // The edit screen loads the folder for that id before its input can be filled.
        StandInAccount.await(() -> edit.findViewById(ResourceIds.text_input) != null && edit.getUserFolderItem() != null);
        ((EditText) edit.findViewById(ResourceIds.text_input)).setText("Office");
        edit.findViewById(ResourceIds.btn_submit).performClick();
        StandInAccount.await(edit::isFinishing);
        // The rename replaces the folder on the server rather than adding one, so the list has a
        // single name.
        assertEquals(List.of("Office"), names());
        SyncManager.getSingleton().syncUserFolder(false);
        // A second sync is needed because the map is not updated by the rename itself.
        assertEquals("Office", AppConfigManager.getInstance().getUserFolderMap().get(id).getName());
    }

    /** The new-folder screen with the name typed and single chats picked as what it holds. */
    private static UserFolderBaseActivity create(String name) throws Exception {
        // The new-folder screen, opened without a purpose extra.
        UserFolderBaseActivity screen = Robolectric.buildActivity(UserFolderBaseActivity.class).setup().get();
        // Waits until the input and the screen's folder item exist before typing.
        StandInAccount.await(() -> screen.findViewById(ResourceIds.text_input) != null && screen.getUserFolderItem() != null);
        ((EditText) screen.findViewById(ResourceIds.text_input)).setText(name);
        // what the chooser's save hands on
        screen.freshData(new ArrayList<>(List.of(screen.initSessionModelForTag(
                Akeychat.FolderFilterType.FolderFilterTypeSingleChat.name()))), 5);
        return screen;
    }

    private List<String> names() {
        // The folder names in the server's order.
        return made().stream().map(Akeychat.AddFolderProperies::getFolderName).collect(Collectors.toList());
    }

    /** The folders she made (the server's, but her main folder). */
    private List<Akeychat.AddFolderProperies> made() {
        // Drops the main folder, which the server holds for every account.
        return folders.folders("alice").stream().filter(f -> f.getFoldeType() != Akeychat.FolderType.FolderTypeMain)
                .collect(Collectors.toList());
    }
}
