package im.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.TextUtils;

import java.util.Locale;
import java.util.Map;

import app.im.AppContextHolder;

/**
 * The language the user chose for the app, kept in the "choose_lan" preferences that the
 * application reads when it starts: "choose_lan" holds the choice (0 follows the system, other
 * values are keys of AkeyChatUtils.getIntegerStringHashMap) and "choose_lan_tag" its language tag.
 */
public class LanguageManager {

    private static final String PREFS = "choose_lan";
    private static final String KEY_CHOICE = "choose_lan";
    private static final String KEY_TAG = "choose_lan_tag";

    private static volatile LanguageManager instance;

    private final Context context;

    private LanguageManager(Context context) {
        this.context = context;
    }

    /** The manager; the context is only needed before the application context is known. */
    public static LanguageManager getInstance(Context context) {
        if (instance == null) {
            synchronized (LanguageManager.class) {
                if (instance == null) {
                    Context app = context != null ? context.getApplicationContext() : null;
                    instance = new LanguageManager(app != null ? app : context);
                }
            }
        }
        return instance;
    }

    /** The locale of a tag such as "zh-Hans" or "en_US"; null for an empty or unknown tag. */
    public static Locale forLanguageTag(String tag) {
        if (TextUtils.isEmpty(tag)) {
            return null;
        }
        Locale locale = Locale.forLanguageTag(tag.replace('_', '-'));
        return TextUtils.isEmpty(locale.getLanguage()) ? null : locale;
    }

    private SharedPreferences prefs() {
        Context c = context != null ? context : AppContextHolder.get();
        return c.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The chosen language, or the system's when the user follows it. */
    public Locale getCurrentLocale() {
        SharedPreferences prefs = prefs();
        int choice = prefs.getInt(KEY_CHOICE, 0);
        Locale locale = null;
        if (choice != 0) {
            locale = forLanguageTag(prefs.getString(KEY_TAG, ""));
        }
        return locale != null ? locale : Resources.getSystem().getConfiguration().getLocales().get(0);
    }

    /** Chooses by key of AkeyChatUtils.getIntegerStringHashMap; 0 follows the system. */
    public void setCurrentLanguage(int choice) {
        Map<Integer, String> languages = AkeyChatUtils.getIntegerStringHashMap();
        String tag = choice == 0 ? "" : languages.get(choice);
        prefs().edit().putInt(KEY_CHOICE, choice).putString(KEY_TAG, tag == null ? "" : tag).apply();
    }

    /** Chooses the language of the tag; an empty tag follows the system. */
    public void setCurrentLanguage(String tag) {
        int choice = TextUtils.isEmpty(tag) ? 0 : tag.hashCode();
        prefs().edit().putInt(KEY_CHOICE, choice).putString(KEY_TAG, tag == null ? "" : tag).apply();
    }

    public void setCurrentLanguage(Locale locale) {
        setCurrentLanguage(locale == null ? "" : locale.toLanguageTag());
    }
}
