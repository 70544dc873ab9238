/*
 * Checks the launcher badge through a content provider the test registers. alice is logged in and
 * bob sends from his own connection; while the app is flagged as in the background each text
 * raises the badge, 1 then 2. Opening MainActivity clears the badge to 0, while the session's
 * unread total stays at 2.
 */
package im.sdk.manager;

import static org.junit.Assert.assertEquals;

import ak.application.AKApplication;
import ak.im.ui.activity.MainActivity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import app.db.ShadowSQLCipherConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import standin.StandInServers;

/** The launcher badge: the unread count while the app is in the background, cleared when it comes back. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class BadgeManagerTest {
    private static final String ALICE = "alice@" + StandInServers.DOMAIN;
    @Rule
    public final StandInAccount alice = StandInAccount.rule(started -> started.logIn());
    private XMPPTCPConnection bob;

    /** The phone's launcher, as the badge provider the app looks for. */
    public static class Launcher extends ContentProvider {
        /**
         * Static so the test can read what the provider instance received, and volatile because
         * the app writes it from its own threads while await polls it; -1 marks that no badge call
         * has come.
         */
        static volatile int badge = -1;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            if ("change_badge".equals(method)) {
                // Only a "change_badge" call records a count, taken from its "badgenumber" extra;
                // any other method is ignored.
                badge = extras.getInt("badgenumber");
            }
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return "vnd.launcher/badge";
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    @Before
    public void aliceLoggedInBobOnline() throws Exception {
        // bob connects only after alice's contacts hold him, so his texts come from a known
        // contact.
        StandInAccount.await(() -> UserManager.getInstance().getUserIncontacters("bob@" + StandInServers.DOMAIN) != null);
        bob = alice.peer("bob", "bob-pass");
        Robolectric.setupContentProvider(Launcher.class, "com.hihonor.android.launcher.settings");
        // The field is static and keeps the value from earlier tests, so it is reset once the
        // provider is registered.
        Launcher.badge = -1;
    }

    @Test
    public void badgeCountsUnreadInTheBackgroundAndClearsInTheForeground() throws Exception {
        AKApplication.isInBackground = true; // she left the app
        bob.sendStanza(PeerClient.text(ALICE, "b1", "one"));
        StandInAccount.await(() -> Launcher.badge == 1);
        bob.sendStanza(PeerClient.text(ALICE, "b2", "two"));
        StandInAccount.await(() -> Launcher.badge == 2);

        Robolectric.buildActivity(MainActivity.class).setup(); // back in the app
        StandInAccount.await(() -> Launcher.badge == 0);
        // Clearing the badge does not mark the messages read: the unread total stays at the two
        // texts.
        assertEquals(2, SessionManager.getInstance().getTotalUnread());
    }
}
