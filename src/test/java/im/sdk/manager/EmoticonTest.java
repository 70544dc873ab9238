/*
 * Walks a custom emoticon through its screen. The test logs alice in, opens her chat with bob,
 * reaches EmoticonManagerActivity from the face panel, and returns a generated PNG as the picker's
 * result. It waits for the grid to gain the item and for the local database to hold its id. Then
 * it switches the screen to edit mode, selects and deletes the item, and confirms the dialog. The
 * grid adapter's count and items are what each step observes. The account is started inside the
 * test rather than by a rule, so the finally block stops it.
 */
package im.sdk.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import ak.application.AKApplication;
import ak.im.module.Emoticon;
import ak.im.ui.activity.ChatActivity;
import ak.im.ui.activity.EmoticonManagerActivity;
import ak.im.ui.activity.ImageGridViewActivity;
import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;
import app.db.ShadowSQLCipherConnection;
import app.im.ResourceIds;
import app.im.StringResourceIds;
import im.utils.AkeyChatUtils;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import standin.StandInServers;

/**
 * Custom emoticons on their screen, opened from the face panel of alice's chat with bob: the
 * image the picker hands back is encrypted with the account's own key (the bundle the login
 * fetched), uploaded to the stand-in file store and added on the chat server; the screen lists it
 * once the emoticons are synced. Selected and deleted there, the server drops it and the list
 * shows only the add tile again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class EmoticonTest {

    @Test
    public void imagePickedOnTheEmoticonScreenIsAddedListedAndDeleted() throws Exception {
        // Started here rather than by a rule, so it must be stopped in the finally below.
        StandInAccount alice = StandInAccount.start().logIn();
        try {
            // Waits for the app to record the login as done.
            StandInAccount.await(AKApplication::isAppHadLogin);
            File png = File.createTempFile("sticker", ".png");
            // A solid 40 × 30 bitmap saved as PNG gives the picker a real image file. PNG is
            // lossless, so the quality value 100 has no effect.
            Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            b.eraseColor(0xff33cc66);
            try (FileOutputStream out = new FileOutputStream(png)) {
                b.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // Grants the storage and media permissions up front, so any permission checks in the
            // screens find them granted.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);

            // A bare Activity serves only to launch from. The chat's intent is then taken from the
            // application's queue of started activities.
            Activity sessions = Robolectric.buildActivity(Activity.class).setup().get();
            AkeyChatUtils.startChatActivity(sessions, "bob@" + StandInServers.DOMAIN, null, "single", null, null);
            ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
            // The emoji button opens the face panel. Its settings entry then starts the emoticon
            // screen, whose intent is checked below.
            chat.findViewById(ResourceIds.chat_emoji_btn).performClick();
            chat.findViewById(ResourceIds.emoticon_set).performClick();
            Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(EmoticonManagerActivity.class.getName(), open.getComponent().getClassName());
            EmoticonManagerActivity screen = Robolectric.buildActivity(EmoticonManagerActivity.class, open).setup().get();
            GridView list = screen.findViewById(ResourceIds.list);
            // Before any upload, the grid holds a single item.
            assertEquals(1, list.getAdapter().getCount());

            // the add tile opens the picker, whose image is handed back
            list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
            // The add tile starts the image grid for a result. Its "purpose" extra marks the
            // request as adding an emoticon.
            ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
            assertEquals(ImageGridViewActivity.class.getName(), pick.intent.getComponent().getClassName());
            assertEquals("add_emoticon", pick.intent.getStringExtra("purpose"));
            // Returns the PNG path under the same "add_emoticon" key. The screen then handles it
            // asynchronously, so the grid count is polled until it reaches 2.
            shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("add_emoticon", png.getPath()));
            StandInAccount.await(() -> list.getAdapter().getCount() == 2);
            // The new emoticon sits at index 1, after the add tile. Its id must be the only one in
            // the local database.
            Emoticon added = (Emoticon) list.getAdapter().getItem(1);
            assertEquals(List.of(added.getId()), ids(EmoticonManager.Companion.getInstance().getAllEmoticonFromDB()));

            // edit mode: the emoticon selected and deleted
            screen.findViewById(ResourceIds.manager).performClick();
            // In edit mode the emoticon is at index 0 rather than 1.
            assertEquals(added, list.getAdapter().getItem(0));
            // Tapping it in edit mode selects it, so the delete button acts on it.
            list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
            screen.findViewById(ResourceIds.delete).performClick();
            // Confirms the dialog by finding the view whose text is the app's OK string and
            // clicking it.
            find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), screen.getString(StringResourceIds.ok)).performClick();
            // Polled until one item with an empty id is left, the add tile.
            StandInAccount.await(() -> list.getAdapter().getCount() == 1 && ((Emoticon) list.getAdapter().getItem(0)).getId().isEmpty());
            // The local database must then be empty as well.
            StandInAccount.await(() -> EmoticonManager.Companion.getInstance().getAllEmoticonFromDB().isEmpty());
        } finally {
            alice.stop();
        }
    }

    /**
     * A depth-first search of the view tree. It returns the first TextView whose text has the same
     * characters as the string, or null if none matches. For views that are not ViewGroups, the
     * loop condition fails at once.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Collects the ids in list order, so comparing with List.of checks both the contents and the
     * count.
     */
    private static List<String> ids(List<Emoticon> emoticons) {
        List<String> ids = new ArrayList<>();
        for (Emoticon e : emoticons) ids.add(e.getId());
        return ids;
    }
}
