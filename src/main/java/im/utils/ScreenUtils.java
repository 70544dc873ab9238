package im.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.Patterns;

import java.util.regex.Pattern;

/**
 * The screen's size, the status bar's height and the patterns that make links of chat text.
 */
public class ScreenUtils {

    /** Web addresses with their scheme, e.g. "https://example.com/a?b=1". */
    public static final Pattern webUrlPattern = Pattern.compile(
            "(?i)\\b(?:https?|ftp)://[-a-z0-9+&@#/%?=~_|!:,.;]*[-a-z0-9+&@#/%=~_|]");

    /** Addresses without a scheme, e.g. "www.example.com/path" or "example.org". */
    public static final Pattern domainPattern = Patterns.DOMAIN_NAME;

    /** An http or https address. */
    public static final Pattern URL_PATTERN = Pattern.compile("(?i)^https?://\\S+$");

    /** Phone numbers: 7 to 15 digits, an optional leading "+", spaces or dashes between groups. */
    private static final Pattern PHONE_PATTERN = Pattern.compile("\\+?\\d(?:[ -]?\\d){6,14}");

    public static Pattern getPattern() {
        return PHONE_PATTERN;
    }

    public static int screenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int screenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
