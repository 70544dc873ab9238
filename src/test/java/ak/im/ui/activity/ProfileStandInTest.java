package ak.im.ui.activity;

import static im.sdk.manager.StandInAccount.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;
import app.db.ShadowSQLCipherConnection;
import app.im.ResourceIds;
import app.im.StringResourceIds;
import im.sdk.manager.ConnectionManager;
import im.sdk.manager.StandInAccount;
import im.sdk.manager.UserManager;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import standin.StandInServers;

/**
 * The profile through the stand-in servers, alice logged in: a new nickname from the edit screen
 * is kept by the server and shows on her Me tab; a new avatar goes to the file store and the
 * server keeps where; a region picked on the region screen (from its country list) is kept by the
 * server, or taken back when the server did not get it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class ProfileStandInTest {
    @Rule
    public final StandInAccount alice = StandInAccount.signedIn();
    private StandInServers servers;

    @Before
    public void aliceLoggedIn() throws Exception {
        servers = alice.servers;
    }

    @Test
    public void newNicknameAndAvatarAreKeptByTheServer() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(app.im.R.id.main_tab_mine).performClick(); // the Me tab, where she starts
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        profile.findViewById(ResourceIds.rl_to_edit).performClick();
        Intent edit = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(UserInfoModActivity.class.getName(), edit.getComponent().getClassName());

        Intent typed = new Intent().putExtra("nickname", "Alicia").putExtra("gender", "Female").putExtra("remark", "");
        shadowOf(profile).receiveResult(edit, Activity.RESULT_OK, typed); // what the edit screen returns
        await(() -> "Alicia".equals(servers.accounts.find("alice").nickname));
        assertEquals("Alicia", UserManager.getInstance().getUserMe().getNickName());
        await(() -> "Alicia".equals(((TextView) main.findViewById(ResourceIds.tv_my_nick)).getText().toString()));

        // a new avatar: the cropped picture goes to the file store, its addresses to the server
        File face = File.createTempFile("face", ".png");
        Bitmap red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(face)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // what the crop screen returns
        shadowOf(profile).callOnActivityResult(5, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(face)));
        await(() -> servers.accounts.find("alice").photoThumb != null);
        assertArrayEquals(Files.readAllBytes(face.toPath()), servers.files.read(servers.accounts.find("alice").photo));
        assertEquals(servers.accounts.find("alice").photoThumb, UserManager.getInstance().getUserMe().getHeadImgThumb());
    }

    @Test
    public void regionPickedOnTheRegionScreenIsKeptByTheServer() throws Exception {
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        profile.findViewById(ResourceIds.layout_location).performClick();
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        LocationProvinceActivity region = Robolectric.buildActivity(LocationProvinceActivity.class, pick).setup().get();
        pickRow(region, ResourceIds.province_list, "China"); // the country list the screen reads
        pickRow(region, ResourceIds.citis_list, "Beijing");
        pickRow(region, ResourceIds.area_list, "Haidian");
        assertEquals(Activity.RESULT_OK, shadowOf(region).getResultCode());

        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, shadowOf(region).getResultIntent());
        await(() -> "China Beijing Haidian".equals(servers.accounts.find("alice").region));
        await(() -> "China Beijing Haidian".equals(((TextView) profile.findViewById(ResourceIds.tv_location)).getText().toString()));
    }

    @Test
    public void aRegionTheServerDidNotGetIsTakenBack() throws Exception {
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        String before = UserManager.getInstance().getUserMe().getRegion();
        TextView shown = profile.findViewById(ResourceIds.tv_location);
        String shownBefore = shown.getText().toString();
        ConnectionManager.Companion.getInstance().destroy(false); // the connection lost
        profile.findViewById(ResourceIds.layout_location).performClick();
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        LocationProvinceActivity region = Robolectric.buildActivity(LocationProvinceActivity.class, pick).setup().get();
        pickRow(region, ResourceIds.province_list, "United States");
        pickRow(region, ResourceIds.citis_list, "Texas"); // a state without areas: picked

        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, shadowOf(region).getResultIntent());
        String failed = profile.getString(StringResourceIds.update_user_me_fail);
        await(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before, UserManager.getInstance().getUserMe().getRegion());
        assertEquals(shownBefore, shown.getText().toString());
        assertNull(servers.accounts.find("alice").region);
    }

    /** A tap on the row with this text in the list of the region screen, the one of its levels shown. */
    private static void pickRow(Activity screen, int listId, String text) {
        ListView list = screen.findViewById(listId);
        for (int level : new int[] {ResourceIds.province_list, ResourceIds.citis_list, ResourceIds.area_list}) {
            assertEquals(level == listId, screen.findViewById(level).isShown());
        }
        for (int i = 0; i < list.getCount(); i++) {
            if (text.equals(list.getItemAtPosition(i))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        throw new AssertionError(text + " not in the list");
    }
}
