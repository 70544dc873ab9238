/*
 * Exercises how alice's app shows, fetches and sends chat images, with bob as a plain XMPP
 * connection and the file store of the test servers. Setup puts a PNG in the store and makes it
 * bob's avatar before alice logs in. Tests then push stanzas from bob through send, open screens
 * with Robolectric and poll with StandInAccount.await until a view draws the PNG or a file or
 * store entry appears. The recursive finders quoteOf, pictureOf and forResult locate views and
 * started screens. MediaStoreProvider supplies the device gallery for the picking test.
 */
package im.sdk.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import ak.im.module.Attachment;
import ak.im.module.ChatMessage;
import ak.im.ui.activity.ChatActivity;
import ak.im.ui.activity.ImageActivity;
import ak.im.ui.activity.ImageGridViewActivity;
import ak.im.ui.activity.ImageSelectPreviewActivity;
import ak.im.ui.activity.RefImagePreviewActivity;
import ak.im.ui.activity.UserInfoActivity;
import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import androidx.recyclerview.widget.RecyclerView;
import app.db.ShadowSQLCipherConnection;
import app.im.ResourceIds;
import im.utils.AkeyChatUtils;
import im.utils.FileUtil;
import im.utils.ImageUtil;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import org.jivesoftware.smack.StanzaCollector;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import standin.StandInServers;

/**
 * Images in alice's one-to-one chat with bob beyond ChatMediaTest's: bob's avatar (in the file
 * store) tapped on his card is shown large, fetched from the store; bob's reply quoting his image
 * tapped in the chat opens the quoted image's viewer, which downloads the image from the store;
 * bob's picture arriving while the chat is open is drawn in its row;
 * a photo on the device (the media store's row and its file) picked in the chat's gallery grid,
 * previewed and sent (compressed) reaches bob, its file in the store.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class ChatImagesTest {
    private static final String BOB = "bob@" + StandInServers.DOMAIN;
    private static final String ALICE = "alice@" + StandInServers.DOMAIN;
    @Rule
    public final StandInAccount alice = StandInAccount.rule(started -> started);
    private XMPPTCPConnection bob;
    /**
     * The bytes of a 40×30 PNG filled with one colour, shared by every test; isThePng recognises
     * it by that colour.
     */
    private byte[] png;
    private String avatarKey;

    @Before
    public void aliceAndBobWithHisAvatar() throws Exception {
        png = png();
        // files.put stores the bytes and returns their key; the same key serves as bob's photo and
        // thumbnail.
        avatarKey = alice.servers.files.put(png);
        alice.servers.accounts.find("bob").photo = avatarKey;
        alice.servers.accounts.find("bob").photoThumb = avatarKey;
        // The avatar is set on bob's account before the login, so alice's app learns it with his
        // contact; setup then waits until bob is in her contacts.
        alice.logIn();
        bob = alice.peer("bob", "bob-pass");
        StandInAccount.await(() -> UserManager.getInstance().getUserIncontacters(BOB) != null);
    }

    @Test
    public void bobsAvatarTappedOnHisCardIsShownLargeFromTheStore() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        AkeyChatUtils.startUserInfoActivity(from, BOB);
        // The card is built from the intent startUserInfoActivity fired from the bare activity.
        UserInfoActivity card = Robolectric.buildActivity(UserInfoActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        card.findViewById(ResourceIds.user_avatar_img).performClick();
        Intent open = shadowOf(card).getNextStartedActivity();
        assertEquals(ImageActivity.class.getName(), open.getComponent().getClassName());
        ImageActivity viewer = Robolectric.buildActivity(ImageActivity.class, open).setup().get();
        // The photo is taken as the first child of the first child of the content view, so this
        // follows the viewer's layout.
        ImageView photo = (ImageView) ((ViewGroup) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        // The wait ends only when the drawable is a bitmap whose corner pixel is the PNG's colour,
        // which proves it was fetched from the store.
        StandInAccount.await(() -> isThePng(photo.getDrawable()));
    }

    /** bob's picture shown in the chat: its row's worker fetches it from the store. */
    @Test
    public void bobsPictureInTheChatIsFetchedForItsRow() throws Exception {
        String key = alice.servers.files.put(png);
        // The body names the stored key but gives no thumbKey.
        send("pic-1", "image", "{\"filename\":\"photo.png\",\"size\":\"" + png.length + "\",\"key\":\"" + key + "\",\"width\":\"40\",\"height\":\"30\"}");
        RecyclerView list = openChat().findViewById(ResourceIds.chat_list);
        StandInAccount.await(() -> {
            ChatMessagingTest.find(list, ""); // lays the rows out
            // The row counts as fetched once GlideImageManager has a cached path for pic-1 (the
            // false argument as the row passes it).
            return GlideImageManager.getInstance().getCachedPath("pic-1", false) != null;
        });
    }

    /** bob's picture arriving while alice's chat is open: its row draws it once its worker has it. */
    @Test
    public void bobsPictureArrivingInTheOpenChatIsDrawnInItsRow() throws Exception {
        // The chat is opened before the picture is sent, so it arrives in a list that is already
        // shown.
        RecyclerView list = openChat().findViewById(ResourceIds.chat_list);
        String key = alice.servers.files.put(png);
        send("pic-open", "image", "{\"filename\":\"photo.png\",\"size\":\"" + png.length + "\",\"key\":\"" + key
                + "\",\"thumbKey\":\"" + key + "\",\"width\":\"40\",\"height\":\"30\"}");
        StandInAccount.await(() -> {
            ChatMessagingTest.find(list, ""); // lays the rows out
            ImageView picture = pictureOf(list, "pic-open");
            // Each poll lays the rows out again and looks for the ImageView tagged with pic-open;
            // it may be absent or still blank at first.
            return picture != null && isThePng(picture.getDrawable());
        });
    }

    /** A wide panorama over 4096 on both sides is brought within 4096 on its longer side. */
    @Test
    public void aWidePanoramaIsScaledByItsWidth() {
        // Worked case: 8000×5000 must come back as 4000×2500, both sides halved, the 1.6 ratio
        // kept and the longer side at most 4096.
        Bitmap checked = ImageUtil.checkBitmapSize(Bitmap.createBitmap(8000, 5000, Bitmap.Config.ALPHA_8));
        assertEquals(4000, checked.getWidth());
        assertEquals(2500, checked.getHeight());
    }

    @Test
    public void quotedImageTappedInTheChatIsShownFromTheStore() throws Exception {
        String key = alice.servers.files.put(png);
        String image = "{\"filename\":\"photo.png\",\"size\":\"" + png.length + "\",\"key\":\"" + key + "\",\"width\":\"40\",\"height\":\"30\"}";
        send("pic-1", "image", image);
        // Extra properties come in name/value pairs; these make reply-1 quote pic-1, giving its
        // sender, its body and its original type.
        send("reply-1", null, "look at this", "ref_uid", "pic-1", "ref_src", BOB, "ref_body", image, "ref_original_msg_type", "image");
        // The path where the original is expected: bob's image folder plus the shortened key; it
        // must be absent before the chat opens.
        File original = new File(FileUtil.getImagePathByWith(BOB, false) + ImageUtil.decreaseFileNameLength(key));
        assertFalse(original.exists());

        RecyclerView list = openChat().findViewById(ResourceIds.chat_list);
        View quote = null;
        // Scans from the last row back, scrolling each into place so it is bound, and stops at the
        // first quote strip found; if none is found, quote stays null.
        for (int i = list.getAdapter().getItemCount() - 1; quote == null && i >= 0; i--) {
            list.scrollToPosition(i);
            ChatMessagingTest.find(list, "");
            quote = quoteOf(list, "reply-1");
        }
        quote.performClick();
        // The tap's intent is read from the application's started list and must name the
        // quoted-image viewer.
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RefImagePreviewActivity.class.getName(), open.getComponent().getClassName());
        Robolectric.buildActivity(RefImagePreviewActivity.class, open).setup();
        // Existence alone could be seen while the file is still being written; the length check
        // waits until all bytes are in.
        StandInAccount.await(() -> original.exists() && original.length() == png.length);
        assertArrayEquals(png, Files.readAllBytes(original.toPath()));
    }

    /** alice's reply quoting bob's plain (unencrypted) picture carries the picture as its quote. */
    @Test
    public void replyToBobsPlainPictureQuotesIt() throws Exception {
        String image = "{\"filename\":\"photo.png\",\"size\":\"" + png.length + "\",\"key\":\"" + alice.servers.files.put(png) + "\",\"width\":\"40\",\"height\":\"30\"}";
        send("pic-1", "image", image);
        Attachment reply = new Attachment();
        // inflateReplyContent fills the empty attachment with the quote of the stored picture: its
        // unique id and its body, from which the filename is read back.
        MessageManager.inflateReplyContent(reply, MessageManager.getInstance().getOneMessageByUniqueId("pic-1"));
        assertEquals("pic-1", reply.getRefUid());
        assertEquals("photo.png", Attachment.loads(reply.getRefBody()).getFilename());
    }

    @Test
    public void photoPickedFromTheGalleryIsSentToBobThroughTheStore() throws Exception {
        // the device's photo: a file in its camera folder and the media store's row for it
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        dir.mkdirs();
        File photo = new File(dir, "IMG_0001.png");
        Files.write(photo.toPath(), png);
        // The provider is registered under MediaStore.AUTHORITY, so the resolver's
        // EXTERNAL_CONTENT_URI calls reach it.
        Robolectric.buildContentProvider(MediaStoreProvider.class).create(MediaStore.AUTHORITY);
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, photo.getPath());
        row.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // DATE_ADDED is in seconds, hence the division of the millisecond clock.
        row.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        row.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "Camera");
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        // The collector is created before anything is sent, so the image stanza cannot be missed.
        StanzaCollector atBob = bob.createStanzaCollector(MessageTypeFilter.CHAT);

        ChatActivity chat = openChat();
        chat.findViewById(ResourceIds.image_sml_btn).performClick();
        ShadowActivity.IntentForResult pick = forResult(chat, ImageGridViewActivity.class);
        ImageGridViewActivity grid = Robolectric.buildActivity(ImageGridViewActivity.class, pick.intent).setup().get();
        GridView photos = grid.findViewById(ResourceIds.image_grid_view);
        // Waits until the grid lists exactly the one photo inserted above.
        StandInAccount.await(() -> photos.getAdapter() != null && photos.getAdapter().getCount() == 1);
        ChatMessagingTest.find(photos, "");
        // Tapping the item's image selects the photo; the right-hand button then opens the
        // selection preview for a result.
        photos.getChildAt(0).findViewById(ResourceIds.id_item_image).performClick();
        grid.findViewById(ResourceIds.image_btn_right_lh).performClick();
        ShadowActivity.IntentForResult preview = forResult(grid, ImageSelectPreviewActivity.class);
        ImageSelectPreviewActivity selected = Robolectric.buildActivity(ImageSelectPreviewActivity.class, preview.intent).setup().get();
        selected.findViewById(ResourceIds.sendBtn).performClick();
        // The preview's send finishes it; the results are then handed back by hand, preview to
        // grid and grid to chat, each with the intent that started it.
        StandInAccount.await(selected::isFinishing);
        shadowOf(grid).receiveResult(preview.intent, Activity.RESULT_OK, shadowOf(selected).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(grid).getResultCode());
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(grid).getResultIntent());

        Message[] got = {null};
        StandInAccount.await(() -> (got[0] = atBob.pollResult()) != null);
        assertEquals("image", JivePropertiesManager.getProperty(got[0], "message.prop.ctrl.msgtype"));
        // The body parses as an Attachment whose key names the uploaded file in the store.
        byte[] stored = alice.servers.files.read(ak.im.module.Attachment.loads(got[0].getBody()).getKey());
        Bitmap sent = BitmapFactory.decodeByteArray(stored, 0, stored.length); // the photo, as the preview compressed it
        // 40×30 are the source PNG's sides, so the stored file decodes as the photo at its
        // original size.
        assertEquals(40, sent.getWidth());
        assertEquals(30, sent.getHeight());
    }

    /**
     * The device's media store as the gallery reads it: rows of files (path, type, date, folder),
     * queried by SQL.
     */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * An in-memory database (create(null)) holding every row in one files table, whatever the
         * URI.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            // Columns are named after the MediaStore columns the test fills: _data, mime_type,
            // date_added and bucket_display_name.
            db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, mime_type TEXT, date_added INTEGER, bucket_display_name TEXT)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The URI is ignored; projection, selection, arguments and order go to SQLite
            // unchanged.
            return db.query("files", projection, selection, args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The new row's id is appended to the given URI, as a content provider's insert
            // reports it.
            return ContentUris.withAppendedId(uri, db.insert("files", null, values));
        }

        @Override
        public String getType(Uri uri) {
            // No MIME type is reported for any URI.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Deletion is not supported; it reports zero rows.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Updating is not supported; it reports zero rows.
            return 0;
        }
    }

    /** bob's message (ctrlType null: a text) with these extra properties, once alice's app stored it. */
    private void send(String id, String ctrlType, String body, String... props) throws Exception {
        // The stanza id and message.prop.id are the same, so the awaited lookup by unique id finds
        // it.
        Message m = new Message(JidCreate.from(ALICE), Message.Type.chat);
        m.setStanzaId(id);
        m.setBody(body);
        // With ctrlType null, type becomes message.prop.type.chat and im.msgtype becomes text;
        // with "image", type becomes message.prop.type.ctrl and ctrl.msgtype becomes image. All
        // names get the message.prop. prefix.
        for (String[] p : new String[][]{{"id", id}, {"type", ctrlType == null ? "message.prop.type.chat" : "message.prop.type.ctrl"},
                {ctrlType == null ? "im.msgtype" : "ctrl.msgtype", ctrlType == null ? "text" : ctrlType}, {"chattype", "single"},
                {"security", "plain"}, {"with", ALICE}}) {
            JivePropertiesManager.addProperty(m, "message.prop." + p[0], p[1]);
        }
        // props must hold an even count of name/value pairs; with an odd count the last name has
        // no value and indexing fails.
        for (int i = 0; i < props.length; i += 2) JivePropertiesManager.addProperty(m, "message.prop." + props[i], props[i + 1]);
        bob.sendStanza(m);
        // Returns only once alice's app has stored the message under its id.
        StandInAccount.await(() -> MessageManager.getInstance().getOneMessageByUniqueId(id) != null);
    }

    /** The quote strip of the row showing this message, once it answers a tap; or null. */
    private static View quoteOf(View v, String uniqueId) {
        // A match needs the ref_head id, a ChatMessage tag with this unique id and a click
        // listener, so a row not yet wired for taps is passed over.
        if (v.getId() == ResourceIds.ref_head && v.getTag() instanceof ChatMessage
                && uniqueId.equals(((ChatMessage) v.getTag()).getUniqueId()) && v.hasOnClickListeners()) {
            return v;
        }
        // Depth-first over the children; the first match in layout order wins.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = quoteOf(((ViewGroup) v).getChildAt(i), uniqueId);
            if (found != null) return found;
        }
        return null;
    }

    /** The picture of the row showing this message; or null. */
    private static ImageView pictureOf(View v, String uniqueId) {
        if (v instanceof ImageView && v.getTag() instanceof ChatMessage && uniqueId.equals(((ChatMessage) v.getTag()).getUniqueId())) {
            return (ImageView) v;
        }
        // Same depth-first search as quoteOf, but any tagged ImageView matches and no click
        // listener is needed.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ImageView found = pictureOf(((ViewGroup) v).getChildAt(i), uniqueId);
            if (found != null) return found;
        }
        return null;
    }

    /** The start for a result of this screen by {@code from} (earlier starts of others skipped). */
    private static ShadowActivity.IntentForResult forResult(Activity from, Class<?> type) throws InterruptedException {
        ShadowActivity.IntentForResult[] found = {null};
        StandInAccount.await(() -> {
            // Drains the activity's for-result starts until one names the wanted class; starts of
            // other screens are consumed and lost.
            for (ShadowActivity.IntentForResult i; found[0] == null && (i = shadowOf(from).getNextStartedActivityForResult()) != null; ) {
                if (type.getName().equals(i.intent.getComponent().getClassName())) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private boolean isThePng(Drawable d) {
        if (!(d instanceof BitmapDrawable)) return false;
        Bitmap b = ((BitmapDrawable) d).getBitmap();
        // Compares the corner pixel with the colour png() fills its bitmap with; any other
        // drawable type gives false.
        return b.getPixel(0, 0) == 0xff3366cc;
    }

    private static ChatActivity openChat() throws InterruptedException {
        // Does not wait for login itself, since setup already waited for bob's contact after
        // logging in.
        Activity sessions = Robolectric.buildActivity(Activity.class).setup().get();
        AkeyChatUtils.startChatActivity(sessions, BOB, null, "single", null, null);
        return StandInAccount.loaded(Robolectric.buildActivity(ChatActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get());
    }

    private static byte[] png() throws Exception {
        File f = File.createTempFile("photo", ".png");
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // One colour fills the whole bitmap, so any pixel of a correct decode has it.
        b.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Files.readAllBytes(f.toPath());
    }
}
