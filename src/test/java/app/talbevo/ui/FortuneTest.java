package app.talbevo.ui;

import static im.sdk.manager.StandInAccount.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import ak.im.ui.activity.FortuneDetailActivity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import app.db.ShadowSQLCipherConnection;
import app.im.R;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.StandInAccount;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The fortune page: the wallet's figures from the payment service (which holds nothing, as no
 * payment can be made) and, from the points row, the red-packet records, none.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class FortuneTest {
    private StandInAccount alice;

    @After
    public void stop() {
        alice.stop();
    }

    @Test
    public void theWalletFiguresComeFromTheServiceAndTheRecordsAreEmpty() throws Exception {
        alice = StandInAccount.start().logIn();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FortuneFragment page = new FortuneFragment();
        page.setUserVisibleHint(true);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        // the service's answer is kept (the cache a failed load falls back to)
        await(() -> !AppConfigManager.getInstance().getSimpleData(new ArrayList<>(Arrays.asList("78CC74F866BFC94E"))).isEmpty());
        TextView total = page.getView().findViewById(R.id.totalTV);
        await(() -> total.getText().length() > 0);
        assertEquals("0.00", total.getText().toString());

        page.getView().findViewById(R.id.mLLPoints).performClick();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(FortuneDetailActivity.class.getName(), next.getComponent().getClassName());
        FortuneDetailActivity records = Robolectric.buildActivity(FortuneDetailActivity.class, next).setup().get();
        View list = records.findViewById(R.id.detailsRV);
        await(() -> list.getVisibility() == View.GONE);
        assertFalse(records.isFinishing());
    }
}
