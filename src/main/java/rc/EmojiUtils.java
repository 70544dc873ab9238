package rc;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.style.ImageSpan;

import androidx.core.content.ContextCompat;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Replaces the emoji characters of a text with the app's emoji pictures. A picture is the
 * drawable named "emoji_" plus the lower-case hex code points of the emoji joined by "_" (for
 * example emoji_1f600); the longest sequence that has a picture wins.
 */
public final class EmojiUtils {
    private static final int MAX_SEQUENCE = 8;
    /** Drawable id per resource name; 0 when the app has no such picture. */
    private static final Map<String, Integer> IDS = new ConcurrentHashMap<>();

    private EmojiUtils() {
    }

    /**
     * emojiSize is the picture size in pixels (textSize is used when it is 0 or less); alignment is
     * an ImageSpan alignment. With useSystemDefault the system's own emoji font is kept and the
     * text is left alone.
     */
    public static void addEmojis(Context context, Spannable text, int emojiSize, int alignment,
                                 int textSize, boolean useSystemDefault) {
        if (text == null || useSystemDefault) {
            return;
        }
        for (EmojiSpan old : text.getSpans(0, text.length(), EmojiSpan.class)) {
            text.removeSpan(old);
        }
        int size = emojiSize > 0 ? emojiSize : textSize;
        int i = 0;
        while (i < text.length()) {
            int[] match = findEmoji(context, text, i);
            if (match == null) {
                i += Character.charCount(Character.codePointAt(text, i));
                continue;
            }
            Drawable drawable = ContextCompat.getDrawable(context, match[0]);
            if (drawable != null) {
                drawable.setBounds(0, 0, size, size);
                text.setSpan(new EmojiSpan(drawable, alignment), i, match[1], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            i = match[1];
        }
    }

    /** Returns {drawable id, end index} of the longest emoji starting at start, or null. */
    private static int[] findEmoji(Context context, CharSequence text, int start) {
        int[] ends = new int[MAX_SEQUENCE];
        StringBuilder name = new StringBuilder("emoji");
        String[] names = new String[MAX_SEQUENCE];
        int count = 0;
        int index = start;
        while (count < MAX_SEQUENCE && index < text.length()) {
            int codePoint = Character.codePointAt(text, index);
            name.append('_').append(String.format(Locale.ROOT, "%04x", codePoint));
            index += Character.charCount(codePoint);
            names[count] = name.toString();
            ends[count] = index;
            count++;
        }
        int first = Character.codePointAt(text, start);
        for (int n = count; n >= 1; n--) {
            // A lone ASCII character such as a digit stays text; only its keycap sequence is an emoji.
            if (n == 1 && first < 0x80) {
                break;
            }
            int id = drawableId(context, names[n - 1]);
            if (id != 0) {
                return new int[]{id, ends[n - 1]};
            }
        }
        return null;
    }

    private static int drawableId(Context context, String name) {
        Integer cached = IDS.get(name);
        if (cached == null) {
            cached = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
            IDS.put(name, cached);
        }
        return cached;
    }

    private static final class EmojiSpan extends ImageSpan {
        EmojiSpan(Drawable drawable, int alignment) {
            super(drawable, alignment);
        }
    }
}
