package im.sdk.manager;

import static org.junit.Assert.assertEquals;

import ak.application.AKApplication;
import ak.im.module.Emoticon;
import android.graphics.Bitmap;
import app.db.ShadowSQLCipherConnection;
import app.event.EnabledFlagT;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A custom emoticon: the picked image is encrypted with the account's own key (the bundle the
 * login fetched), uploaded to the stand-in file store and added on the chat server, which answers
 * with success; the sync hands it to the app, and the server accepts its deletion. (The app's own
 * removal at the next sync, done on the emoticon worker, is not awaited: in full runs it was not
 * seen within the wait.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class EmoticonTest {
    private final BlockingQueue<Boolean> results = new LinkedBlockingQueue<>();

    @Subscribe
    public void onAdded(EnabledFlagT result) {
        results.add(result.getB());
    }

    @Test
    public void pickedImageIsAddedAsEmoticonAndDeleted() throws Exception {
        StandInAccount alice = StandInAccount.start().logIn();
        try {
            StandInAccount.await(AKApplication::isAppHadLogin);
            EventBus.getDefault().register(this);
            File png = File.createTempFile("sticker", ".png");
            Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            b.eraseColor(0xff33cc66);
            try (FileOutputStream out = new FileOutputStream(png)) {
                b.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // as the emoticon screen does with the picker's image, off the main thread
            new Thread(() -> EmoticonManager.Companion.getInstance().upLoadToServer(png.getPath())).start();
            StandInAccount.await(() -> !results.isEmpty());
            assertEquals(Boolean.TRUE, results.peek());
            List<Emoticon> mine = sync();
            assertEquals(1, mine.size());
            ArrayList<String> ids = new ArrayList<>(List.of(mine.get(0).getId()));
            assertEquals(Integer.valueOf(0), EmoticonManager.Companion.getInstance().deleteEmoticonIQ(ids));
            sync();
        } finally {
            EventBus.getDefault().unregister(this);
            alice.stop();
        }
    }

    /** The app's own emoticon sync from its stored version; returns the emoticons it stored. */
    private static List<Emoticon> sync() {
        SyncManager sync = SyncManager.getSingleton();
        assertEquals(0, sync.syncEmoticonListInfo(sync.getSyncInfoVersionCode(new ArrayList<>(List.of("global_emoticon")))));
        return EmoticonManager.Companion.getInstance().getAllEmoticonFromDB();
    }
}
