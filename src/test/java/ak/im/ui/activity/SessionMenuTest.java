/*
 * Drives MainActivity's sessions list with Robolectric, with alice signed in by the StandInAccount
 * rule and bob's own client feeding it messages. The setup sends bob's text and then makes two
 * waits: first for SessionManager to count one unread message from him, then for his row to be
 * laid out. Each test therefore starts from a visible row. The tests act only through real touch
 * events and dialog clicks. They check the result on screen, through dialog texts and the row
 * found by its "Bob" label, and in state held elsewhere: SessionManager's counts and
 * FoldersModule's pinned list.
 */
package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.db.ShadowSQLCipherConnection;
import app.im.R;
import app.im.ResourceIds;
import app.im.StringResourceIds;
import com.asim.protobuf.Akeychat;
import im.sdk.manager.PeerClient;
import im.sdk.manager.SessionManager;
import im.sdk.manager.StandInAccount;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import standin.StandInServers;
import standin.xmpp.FoldersModule;

/**
 * The sessions tab's menu, opened as a user does (a long press on bob's row after his text came
 * in): pin (kept in alice's main folder by the stand-in chat server), mark read and delete.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class SessionMenuTest {
    /**
     * Bare JID that SessionManager keys bob's unread count and last message by. It is built from
     * StandInServers.DOMAIN, the same domain the text to alice is sent on.
     */
    private static final String BOB = "bob@" + StandInServers.DOMAIN;
    @Rule
    public final StandInAccount alice = StandInAccount.signedIn();
    private XMPPTCPConnection bob;
    private MainActivity main;

    @Before
    public void bobsTextInAlicesSessions() throws Exception {
        bob = alice.peer("bob", "bob-pass");
        bob.sendStanza(PeerClient.text("alice@" + StandInServers.DOMAIN, "hello-1", "hello alice"));
        // Waiting for exactly one unread message means bob's text reached alice's SessionManager
        // before any screen exists.
        StandInAccount.await(() -> SessionManager.getInstance().getUnread(BOB) == 1);
        // Robolectric's setup() runs the activity through create, start and resume, so the
        // sessions list is attached to a window.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandInAccount.await(() -> row() != null);
    }

    @Test
    public void pinMarkReadAndDeleteFromTheMenuOfALongPressedRow() throws Exception {
        // longPress has already asserted that this is a newly opened dialog, not one left over
        // from before.
        Dialog menu = longPress(row());
        // Each of the three labels must appear with exact, visible text in the menu's window. Two
        // of them come from StringResourceIds, while all_msg_read is a plain R.string.
        for (int label : new int[]{StringResourceIds.session_stick, R.string.all_msg_read, StringResourceIds.delete}) {
            assertTrue(shown(menu, main.getString(label)));
        }
        StandInAccount.click(menu, main.getString(StringResourceIds.session_stick));
        FoldersModule folders = alice.module(FoldersModule.class);
        // Pinning is checked where the server keeps it: the session key single_alice_bob must be
        // in the pinned list of alice's main folder.
        StandInAccount.await(() -> mainFolder(folders).getAddPinnedSessionList().contains("single_alice_bob"));
        // the row comes back from the folders' sync drawn as pinned, its menu offering to unpin
        StandInAccount.await(() -> row() != null && row().isSelected());
        menu = longPress(row());
        // On a pinned row the menu offers cancel_stick in place of session_stick.
        assertTrue(shown(menu, main.getString(StringResourceIds.cancel_stick)));

        StandInAccount.click(menu, main.getString(R.string.all_msg_read));
        // Marking read must do both things: bring SessionManager's count for BOB from 1 to 0, and
        // hide the row's new_msg_num_txt badge.
        StandInAccount.await(() -> SessionManager.getInstance().getUnread(BOB) == 0
                && row().findViewById(ResourceIds.new_msg_num_txt).getVisibility() == View.GONE);

        StandInAccount.click(longPress(row()), main.getString(StringResourceIds.delete));
        // Delete asks for confirmation. The one-argument click presses the ok text in the dialog
        // that follows the menu.
        StandInAccount.click(main.getString(StringResourceIds.ok));
        StandInAccount.await(() -> row() == null);
        // The row must be gone and SessionManager must hold no last message for BOB.
        assertNull(SessionManager.getInstance().getLastMessage(BOB));
    }

    /** A long press is the row's whole gesture: the menu opens and, when the finger lifts, no chat. */
    @Test
    public void longPressOpensTheMenuAndNoChat() throws Exception {
        // Emptying the started-activity queue first means any intent found afterwards was started
        // by the gesture.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Dialog menu = longPress(row());
        assertTrue(menu.isShowing());
        // getNextStartedActivity returns null when nothing was started. So the up event that ends
        // the long press did not also act as a tap that opens the chat.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** A folder made on its screen shows in the sessions tab's folder bar without a new login. */
    @Test
    public void folderMadeOnItsScreenShowsInTheFolderBar() throws Exception {
        UserFolderBaseActivity screen = Robolectric.buildActivity(UserFolderBaseActivity.class).setup().get();
        // The folder screen fills its views after setup. Both the name input and the folder item
        // must exist before typing.
        StandInAccount.await(() -> screen.findViewById(ResourceIds.text_input) != null && screen.getUserFolderItem() != null);
        ((EditText) screen.findViewById(ResourceIds.text_input)).setText("Work");
        // The screen gets a one-element mutable ArrayList holding the model for the single-chat
        // filter, named by its enum constant.
        screen.freshData(new ArrayList<>(List.of(screen.initSessionModelForTag(
                Akeychat.FolderFilterType.FolderFilterTypeSingleChat.name()))), 5);
        screen.findViewById(ResourceIds.btn_submit).performClick();
        StandInAccount.await(screen::isFinishing);
        // MainActivity was built in the setup and is not rebuilt. "Work" must reach its
        // recycle_session_group bar while it stays open.
        StandInAccount.await(() -> shownIn(main.findViewById(ResourceIds.recycle_session_group), "Work"));
    }

    /**
     * Picks alice's folder of type FolderTypeMain from the module's records. orElseThrow throws
     * NoSuchElementException when she has none yet.
     */
    private static Akeychat.AddFolderProperies mainFolder(FoldersModule folders) {
        return folders.folders("alice").stream()
                .filter(f -> f.getFoldeType() == Akeychat.FolderType.FolderTypeMain).findFirst().orElseThrow();
    }

    /** Bob's row in the sessions list, or null. */
    private View row() {
        // Only children currently attached to the RecyclerView are searched, so a row scrolled out
        // of the laid-out range reads as null.
        RecyclerView list = main.findViewById(ResourceIds.mRVApprovalNotification);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Children without a contact_name_txt are skipped before the cast. contentEquals
            // compares the label's CharSequence with "Bob" exactly.
            if (row.findViewById(ResourceIds.contact_name_txt) != null
                    && "Bob".contentEquals(((TextView) row.findViewById(ResourceIds.contact_name_txt)).getText())) {
                return row;
            }
        }
        return null;
    }

    /** A finger held on the view past the long-press time; the dialog it opened. */
    private static Dialog longPress(View view) {
        // The dialog that was latest before the gesture lets the check below tell a newly opened
        // menu from one left by an earlier press.
        Dialog before = ShadowDialog.getLatestDialog();
        int[] xy = new int[2];
        view.getLocationInWindow(xy);
        // Events go to the root view, so the press point is the view's centre in window
        // coordinates. For example, a 1080×200 row at (0, 300) is pressed at (540, 400).
        float x = xy[0] + view.getWidth() / 2f, y = xy[1] + view.getHeight() / 2f;
        // The hold goes 200 ms past the long-press timeout; with a 400 ms timeout, hold is 600 ms.
        long t = SystemClock.uptimeMillis(), hold = ViewConfiguration.getLongPressTimeout() + 200;
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        view.getRootView().dispatchTouchEvent(down);
        // Advancing the main looper's clock by hold runs the long-press check that the down event
        // scheduled, while the finger is still down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(hold));
        // The up event keeps down time t and has event time t + hold, matching the clock just
        // advanced.
        MotionEvent up = MotionEvent.obtain(t, t + hold, MotionEvent.ACTION_UP, x, y, 0);
        view.getRootView().dispatchTouchEvent(up);
        // Runs anything the up event posted, so a dialog shown from it is registered before the
        // lookup.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog menu = ShadowDialog.getLatestDialog();
        // Fails when no dialog exists at all or when the latest one is still the one seen before
        // the press.
        assertFalse("no menu", menu == null || menu == before);
        return menu;
    }

    private static boolean shown(Dialog dialog, String text) {
        return shownIn(dialog.getWindow().getDecorView(), text);
    }

    private static boolean shownIn(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches case-insensitively on containment. A search for "Delete" would
        // also collect a view reading "Delete all".
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Only TextViews answer a FIND_VIEWS_WITH_TEXT search, hence the cast. Matches are then
        // narrowed to exact text whose own visibility is VISIBLE; ancestors' visibility is not
        // checked.
        found.removeIf(v -> v.getVisibility() != View.VISIBLE || !text.contentEquals(((TextView) v).getText()));
        return !found.isEmpty();
    }
}
