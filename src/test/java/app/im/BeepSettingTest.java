/*
 * Starts from the organisation chooser and clicks its settings button. The opened() helper then
 * follows each settings entry to its screen. Along the way the test switches to the general menu
 * and back, and picks the dark theme, checking both the stored mode and AppCompat's global night
 * mode before restoring the global one. It then chooses the second language row, saves, waits for
 * the language screen to finish, and checks the stored choice and the current locale. Finally the
 * back button on the first page closes the settings.
 */
package app.im;

import static im.sdk.manager.StandInAccount.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ak.im.ui.activity.ChangeLanguageActivity;
import ak.im.ui.activity.NewChooseEnterpriseActivity;
import ak.im.ui.activity.WebViewActivity;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.RecyclerView;
import im.sdk.manager.AppConfigManager;
import im.utils.LanguageManager;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The settings before login, opened by the organisation chooser's settings button: the
 * service terms and the privacy policy, the general menu and back, the feedback, the language
 * (the choice is kept and the app's language changes); the server's access info stays
 * hidden (the app's config does not allow it); the theme row's choice is kept and applied.
 */
@RunWith(RobolectricTestRunner.class)
public class BeepSettingTest {

    /**
     * Clicks the entry and takes the next intent recorded by the launching activity's shadow,
     * which consumes it. If the click started nothing, the intent is null and getComponent throws.
     * Otherwise the helper checks the target class and builds that screen from the same intent
     * through setup, so its extras reach it as they would on a device.
     */
    private static <T extends Activity> T opened(Activity from, int entry, Class<T> screen) {
        from.findViewById(entry).performClick();
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(screen, i).setup().get();
    }

    private static String title(Activity a) {
        // Each opened screen's title is read from its R.id.tv_title_back view.
        return ((TextView) a.findViewById(R.id.tv_title_back)).getText().toString();
    }

    @Test
    public void eachEntryOpensItsScreenAndAChosenLanguageTakesEffect() throws Exception {
        AppContextHolder.getInstance().init(RuntimeEnvironment.getApplication());
        Activity chooser = Robolectric.buildActivity(NewChooseEnterpriseActivity.class).setup().get();
        BeepSettingActivity settings = opened(chooser, R.id.setting_btn, BeepSettingActivity.class);
        assertFalse(settings.findViewById(R.id.serverNetDebug).isShown());

        assertEquals(settings.getString(StringResourceIds.agreement_title),
                title(opened(settings, R.id.agreement, WebViewActivity.class)));
        assertEquals(settings.getString(StringResourceIds.privacy_user_agreement),
                title(opened(settings, R.id.privacy, WebViewActivity.class)));

        settings.findViewById(R.id.currency).performClick(); // the general menu, back to the first
        assertTrue(settings.findViewById(R.id.content_currency).isShown());
        assertFalse(settings.findViewById(R.id.content).isShown());
        settings.findViewById(R.id.tv_title_back).performClick();
        assertTrue(settings.findViewById(R.id.content).isShown());
        assertFalse(settings.isFinishing());

        opened(settings, R.id.feedback, FeedBackActivity.class);

        settings.findViewById(R.id.layout_theme).performClick();
        // Runs the main-looper tasks the theme click queued before btn_dark is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        settings.findViewById(R.id.btn_dark).performClick();
        // Advances the looper clock 300 ms so delayed work from the dark choice runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // After the dark choice the stored theme mode is 2.
        assertEquals(2, AppConfigManager.getInstance().getAppThemeMode());
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // The default night mode is static for the whole process, so it is reset here to keep it
        // from leaking into later tests.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);

        ChangeLanguageActivity lan = opened(settings, R.id.lan_setting, ChangeLanguageActivity.class);
        RecyclerView list = lan.findViewById(R.id.lan_list);
        // The view holder exists only for rows already laid out; otherwise this call returns null.
        list.findViewHolderForAdapterPosition(1).itemView.performClick(); // after "follow the system"
        lan.findViewById(R.id.lan_save).performClick();
        // Polls until saving finishes the language screen.
        await(lan::isFinishing);
        // The chosen language is stored as the hashCode of its tag "zh-Hans".
        assertEquals("zh-Hans".hashCode(), AppConfigManager.getInstance().getChooseLan());
        assertEquals("zh", LanguageManager.getInstance(settings).getCurrentLocale().getLanguage());

        // Unlike the click from the general menu, which only swaps content, back from the first
        // page finishes the activity.
        settings.findViewById(R.id.tv_title_back).performClick();
        assertTrue(settings.isFinishing());
    }
}
