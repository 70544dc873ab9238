/*
 * Turns chat text into styled text by replacing bracketed smiley tokens with image spans. It also
 * counts visible characters and smileys for length checks, and builds paged emoji grids for a
 * picker. initAKEmotionData must run first, because it fills the shared static lists and the
 * token-to-emoji map that the span, count and page code all read. Span building and smiley
 * counting scan with one bracket pattern, handle the first usable match, then recurse from that
 * match's end. Pages are fixed-size lists padded with empty ChatEmoji entries and, in most cases,
 * closed by a delete entry.
 */
package im.utils;

import ak.application.AKApplication;
import ak.im.module.ChatEmoji;
import app.im.DrawableResources2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * emoji parser util
 *
 */
public abstract class FaceConversionUtil {
    /**
     * akey emotions loaded from the emoji list
     */
    private static List akeyEmojis = new ArrayList<>();

    // built-in smiley emotions
    private static List smileyEmojis = new ArrayList<>();
    /**
     * Maps a full bracketed token such as "[微笑]" to its built-in smiley. Only the 34 smileys are
     * put here, so akey entries never get image spans. loadEmojiData does not clear this map; a
     * reload just overwrites the same keys.
     */
    private static HashMap emojiByCharacter = new HashMap<>();


    /**
     * add image
     */
    public static SpannableString addFace(Context context, int resId, String imageUri) {
        // Null or empty text yields null rather than an empty span string, so callers must check
        // the result.
        if (TextUtils.isEmpty(imageUri))
            return null;
        // The image covers the whole imageUri text, so that text is shown as a single 60 by 60
        // picture.
        Drawable d = context.getResources().getDrawable(resId);
        d.setBounds(0, 0, 60, 60);// image size
        ImageSpan span = new ImageSpan(d);
        SpannableString spannableString = new SpannableString(imageUri);
        spannableString.setSpan(span, 0, imageUri.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }


    /**
     * Handles one span per call. It finds the first match starting at or after offset whose token
     * is a known smiley, spans it, then recurses from the span's end. The recursion depth
     * therefore equals the number of spans added.
     */
    private static void applyEmojiSpans(Context context,
                                        SpannableString spannableString, Pattern pattern, int offset, int emojiSizePx) {
        Matcher matcher = pattern.matcher(spannableString);
        while (matcher.find()) {
            String key = matcher.group();
            // The matcher always starts from index 0, so matches before offset are walked past
            // instead of searched from offset.
            if (matcher.start() < offset) {
                continue;
            }
            ChatEmoji emoji = (ChatEmoji) emojiByCharacter.get(key);
            int resId = emoji != null ? emoji.getId() : 0;
            // Unknown bracket tokens such as "[foo]" are skipped and the loop keeps looking for
            // the next match.
            if (resId == 0) {
                continue;
            }
            Drawable d = ContextCompat.getDrawable(AKApplication.appContext, resId);
            d.setBounds(0, 0, emojiSizePx, emojiSizePx);// image size
            ImageSpan span = new ImageSpan(d);
            final int end = (matcher.start() + key.length());
            spannableString.setSpan(span, matcher.start(), end,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            // If the span ends at the last character there is nothing left to scan, so recursion
            // stops there.
            if (end < spannableString.length()) {
                applyEmojiSpans(context, spannableString, pattern, end, emojiSizePx);
            }
            // Returns after the first span because the recursive call has already covered the rest
            // of the text.
            return;
        }
    }


    /**
     * @param text chat text
     * @return character size
     */
    public static int calculateStringCount(String text) {
        // Counts characters as a user sees them. Each code point counts as one, with adjustments
        // for flags, joined emoji sequences and smiley tokens. Line breaks are removed first so
        // they are not counted.
        text = text.replaceAll("\n", "").replaceAll("\r", "");
        int str_count = 0;
        long t1 = TimeUtils.getCurDateLong();
        int i = 0;
        ArrayList<Integer> mulEmojiPosAry = new ArrayList<Integer>();
        ArrayList<ArrayList<Integer>> mulEmojiPosAryList = new ArrayList<ArrayList<Integer>>();
        int emojiStartCodePoint = 0;// code point of the first regional indicator of a pair
        int regionalIndicatorMeetCnt = 0;

        while (i < text.length()) {
            int codePoint = Character.codePointAt(text, i);
            int charCount = Character.charCount(codePoint);
            // Skin tone modifiers are dropped from the count, so an emoji with a skin tone counts
            // as one.
            if (!(codePoint <= 127999 && codePoint >= 127995)) {// skip skin tone modifiers
                // Regional indicator letters are paired. The second letter of each pair adds to
                // regionalIndicatorMeetCnt, so a flag (two letters, counted as 2) is later reduced
                // to 1.
                if (codePoint <= 127487 && codePoint >= 127462)
                    if (emojiStartCodePoint == 0) {
                        emojiStartCodePoint = codePoint;
                    } else {
                        regionalIndicatorMeetCnt += 1;
                        emojiStartCodePoint = 0;
                    }
                // Joiners and variation selectors are not counted. The joiners' running count is
                // recorded so that the following loops can merge the parts they join.
                if (codePoint == 0x200D) {
                    // Records str_count at the moment each joiner appears. For man, joiner, woman,
                    // joiner, girl the recorded values are 1 and 2.
                    mulEmojiPosAry.add(str_count);
                } else if (codePoint != 0xFE0F && codePoint != 0xFE0E) {
                    str_count += 1;
                }
            }
            i += charCount;
        }

        // Groups joiner positions that differ by exactly 1 into runs. Each run is one joined
        // emoji, so positions [1,2] form one run and [1,3] form two.
        for (int in = 0; in < mulEmojiPosAry.size(); in++)//add all multi_unicode number
        {
            if (0 < in) {
                if (mulEmojiPosAry.get(in) - mulEmojiPosAry.get(in - 1) == 1) {
                    mulEmojiPosAryList.get(mulEmojiPosAryList.size() - 1).add(mulEmojiPosAry.get(in));
                } else {
                    mulEmojiPosAryList.add(new ArrayList<Integer>());
                    mulEmojiPosAryList.get(mulEmojiPosAryList.size() - 1).add(mulEmojiPosAry.get(in));
                }
            } else {
                mulEmojiPosAryList.add(new ArrayList<Integer>());
                mulEmojiPosAryList.get(in).add(mulEmojiPosAry.get(in));
            }
        }

        int sub = 0;
        for (int in = 0; in < mulEmojiPosAryList.size(); in++) {
            // A run of k joiners links k+1 counted parts. Summing k+1 here and adding back one per
            // run at the end turns each run into a single character. Example: 3 parts minus 3 plus
            // 1 gives 1.
            sub += mulEmojiPosAryList.get(in).size() + 1;
        }

        int tempCnet = 0;
        for (ChatEmoji ce : (List<ChatEmoji>) smileyEmojis) {
            if (text.contains(ce.getCharacter())) {
                int tempLength = text.length();
                // Brackets are replaced with "7" in both the token and the text so that the token
                // can be used as a regex without its brackets acting as a character class.
                String emotionUni = ce.getCharacter().replaceAll("\\[", "7").replaceAll("]", "7");
                String tempStr = text.replaceAll("\\[", "7").replaceAll("]", "7").replaceAll(emotionUni, "");
                // Counts occurrences as removed length divided by token length, then subtracts
                // length minus 1 per occurrence. For example, "[微笑]" (4 chars) counted as 4 ends
                // up as 1.
                tempCnet += (tempLength - tempStr.length()) / ce.getCharacter().length() * (ce.getCharacter().length() > 1 ? ce.getCharacter().length() - 1 : 0);
            }
        }
        // Example "[微笑]🇨🇳": str_count 6, one flag pair gives minus 1, the smiley gives minus 3, so
        // the result is 2.
        int cnt = str_count - regionalIndicatorMeetCnt * 2 + regionalIndicatorMeetCnt - sub + mulEmojiPosAryList.size() - tempCnet;
        long t2 = TimeUtils.getCurDateLong();
        // Logs the elapsed time from TimeUtils together with the computed count.
        Log.i("FaceConversionUtil", "cast time is " + (t2 - t1) + "***" + cnt);
        return cnt;
    }

    public static SpannableString getExpressionString(Context context, String str, int emojiSizeDp) {
        // Uses offset 0, so every smiley in the text can get a span.
        return getExpressionString(context, str, 0, emojiSizeDp);
    }

    /**
     * @param start         position from which matches are used
     * @param emojiSizeDp   emoji size, used as the drawable bounds
     * @return SpannableString
     */
    public static SpannableString getExpressionString(Context context, String str, int start,
                                                      int emojiSizeDp) {
        SpannableString spannableString = new SpannableString(str);
        // Matches "[" followed by one or more characters other than "]" and then "]". The case
        // flag has no effect on these bracket and negated classes.
        Pattern sinaPatten = Pattern.compile("\\[[^]]+]", Pattern.CASE_INSENSITIVE);
        try {
            applyEmojiSpans(context, spannableString, sinaPatten, start,  emojiSizeDp);
        } catch (Exception e) {
            // Any failure while spanning is logged and swallowed. Spans added before the failure
            // stay, and the partly styled string is still returned.
            Log.w("FaceConversionUtil", "del- excp");
        }
        return spannableString;
    }

    /**
     * Counts known smiley tokens at or after start by the same first-match-then-recurse walk as
     * applyEmojiSpans. Unlike applyEmojiSpans, an unknown token also moves the scan on via
     * recursion. Example: "[微笑]x[foo][酷]" returns 2.
     */
    public static int getMotionCount(SpannableString str, int start) {
        int result = 0;
        Pattern sinaPatten = Pattern.compile("\\[[^]]+]", Pattern.CASE_INSENSITIVE);
        Matcher matcher = sinaPatten.matcher(str);
        while (matcher.find()) {
            String key = matcher.group();
            if (matcher.start() < start) {
                continue;
            }
            ChatEmoji emoji = (ChatEmoji) emojiByCharacter.get(key);
            int resId = 0;
            if (emoji != null)
                resId = emoji.getId();
            if (resId != 0) {
                result++;
            }
            final int end = (matcher.start() + key.length());
            if (end < str.length()) {
                result += getMotionCount(str, end);
            }
            break;
        }
        return result;
    }

    /**
     * Subtracts every bracket token's length, known or not, from the total length and clamps the
     * result at 0. Example: "hi[微笑]" gives 6 minus 4, which is 2.
     */
    public static int getNormalStringCount(SpannableString str) {
        int result = str.length();
        Pattern sinaPatten = Pattern.compile("\\[[^]]+]", Pattern.CASE_INSENSITIVE);
        Matcher matcher = sinaPatten.matcher(str);
        while (matcher.find()) {
            String key = matcher.group();
            result -= key.length();
        }
        return result < 0 ? 0 : result;
    }


    public static List akeyPages = new ArrayList<>();
    public static List smileyPages = new ArrayList<>();

    public static void initAKEmotionData() {
        List strEmoji = FileUtil.getEmojiList();
        // Passing 17 makes the smiley paging branch in loadEmojiData run.
        int pageSize = 17;
        loadEmojiData(strEmoji, pageSize);
    }

    private static void loadEmojiData(List listStr, int pageSize) {
        // A null list returns before anything is cleared, so data from an earlier load stays in
        // place.
        if (listStr == null) {
            Log.w("FaceConversionUtil", "null emoji list");
            return;
        }
        akeyEmojis.clear();
        smileyEmojis.clear();
        akeyPages.clear();
        smileyPages.clear();
        try {

            for (Object ls : listStr) {
                ChatEmoji emojEntry = new ChatEmoji();

                // Each entry's character is the text between its first ">" and first "</", so
                // "<i>abc</i>" yields "abc". An entry lacking either marker throws, and the catch
                // below ends the load early, so later items and the smileys are skipped.
                String temp = ((String) ls).trim();

                int startIndex = temp.indexOf(">");
                int endIndex = temp.indexOf("</");

                emojEntry.setId(4616);
                emojEntry.setCharacter(temp.substring(startIndex + 1, endIndex));
                akeyEmojis.add(emojEntry);
            }

            // Parallel to smileyStringIds: index i pairs a drawable with its token, and both
            // arrays hold 34 items.
            int[] smileyResIds = new int[] {DrawableResources2.smile, DrawableResources2.sui, DrawableResources2.frightened, DrawableResources2.confused, DrawableResources2.sweat, DrawableResources2.cool,
                    DrawableResources2.angry, DrawableResources2.tears, DrawableResources2.tongue, DrawableResources2.awkward, DrawableResources2.poor, DrawableResources2.love,
                    DrawableResources2.laugh, DrawableResources2.blush, DrawableResources2.greedy, DrawableResources2.speechless, DrawableResources2.devil, DrawableResources2.cry,
                    DrawableResources2.sleep, DrawableResources2.bye, DrawableResources2.grin, DrawableResources2.comfort, DrawableResources2.shutup, DrawableResources2.despise,
                    DrawableResources2.applaud, DrawableResources2.laugh_2, DrawableResources2.rose, DrawableResources2.dislike, DrawableResources2.like, DrawableResources2.ok,
                    DrawableResources2.struggle, DrawableResources2.yeah, DrawableResources2.heart, DrawableResources2.broken_heart};

            String[] smileyStringIds = new String[] { "[微笑]", "[衰]", "[惊吓]", "[问号]", "[流汗]", "[酷]", "[愤怒]", "[流泪]", "[吐舌头]", "[尴尬]", "[装可怜]", "[爱心]", "[大笑]", "[害羞]", "[馋]", "[无语]",
                    "[抓狂]", "[大哭]", "[睡觉]", "[再见]", "[捂嘴笑]", "[摸头]", "[闭嘴]", "[鄙视]", "[鼓掌]", "[哈哈]", "[玫瑰]", "[吐槽]", "[点赞]", "[OK]", "[奋斗]", "[胜利]", "[心]", "[心碎]"};

            for(int i = 0; i < smileyStringIds.length; i++){
                ChatEmoji emojEntry = new ChatEmoji();
                emojEntry.setId(smileyResIds[i]);
                emojEntry.setCharacter(smileyStringIds[i]);
                smileyEmojis.add(emojEntry);
                emojiByCharacter.put(smileyStringIds[i], emojEntry);
            }

            if (pageSize == 17) {
                // 34 smileys divided by 17 gives 2 full pages.
                int totalSmileyPageCnt = (int) Math.ceil(smileyEmojis.size() / 17);
                for (int i = 0; i < totalSmileyPageCnt; i++) {
                    smileyPages.add(getSmileyPage(i));
                }
            }

            // Divides by 20.0 so that a partial last page is kept. For example, 45 akey entries
            // make 3 pages.
            int totalAkeyPageCnt = (int) Math.ceil(akeyEmojis.size() / 20.0);
            for (int i = 0; i < totalAkeyPageCnt; i++) {
                akeyPages.add(getAkeyPage(i));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Slices 17 smileys for a page. A full slice gets a delete entry appended, giving 18 entries.
     */
    private static List getSmileyPage(int pageno) {
        int sumPerPage = 17;
        int startIndex = pageno * sumPerPage;
        int endIndex = startIndex + sumPerPage;

        if (endIndex > smileyEmojis.size()) {
            endIndex = smileyEmojis.size();
        }
        // 生成每一页的表情和空括号
        List list = new ArrayList(smileyEmojis.subList(startIndex, endIndex));
        // Short pages are padded in two cases. 13 to 16 entries are filled to 17 and then get a
        // delete entry. 7 to 11 entries are filled to 11, and a delete entry becomes the 12th. A
        // page of exactly 12, or of 6 or fewer, is left as it is.
        if (list.size() < sumPerPage) {
            if (list.size() > 12) {
                int total = 17;
                for (int i = list.size(); i < total; i++) {
                    ChatEmoji object = new ChatEmoji();
                    list.add(object);
                }
            } else if (list.size() > 6 && list.size() < 12) {
                int total = 11;
                for (int i = list.size(); i < total; i++) {
                    ChatEmoji object = new ChatEmoji();
                    list.add(object);
                }
                if(list.size() == 11){
                    ChatEmoji object = new ChatEmoji();
                    object.setId(DrawableResources2.emoji_delete_default);
                    object.setCharacter("delete");
                    list.add(object);
                }
            }
        }
        if (list.size() == 17) {
            ChatEmoji object = new ChatEmoji();
            object.setId(DrawableResources2.emoji_delete_default);
            object.setCharacter("delete");
            list.add(object);
        }
        return list;
    }

    /**
     * Every akey page ends with 21 entries: its slice, empty ChatEmoji fillers up to 20, then one
     * delete entry.
     */
    private static List getAkeyPage(int pageno) {
        int sumPerPage = 20;
        int startIndex = pageno * sumPerPage;
        int endIndex = startIndex + sumPerPage;

        if (endIndex > akeyEmojis.size()) {
            endIndex = akeyEmojis.size();
        }

        // 生成每一页的表情和空括号
        List list = new ArrayList(akeyEmojis.subList(startIndex, endIndex));

        if (list.size() < sumPerPage) {
            int total = 20;
            // 如果表情个数不足20个，填充空括号到20
            for (int i = list.size(); i < total; i++) {
                ChatEmoji object = new ChatEmoji();
                list.add(object);
            }
        }

        if (list.size() == 20) {
            ChatEmoji object = new ChatEmoji();
            object.setId(DrawableResources2.emoji_delete_default);
            object.setCharacter("delete");
            list.add(object);
        }
        return list;
    }
    public static boolean isAkeyEmotion(String emotionStr) {
        if (emotionStr == null)
            return false;
        // Linear search by exact character match over the loaded akey entries, so the cost grows
        // with the list size.
        for (ChatEmoji smiley : (List<ChatEmoji>) akeyEmojis) {
            if (emotionStr.equals(smiley.getCharacter())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces each code point in U+1F000 to U+1F7FF or U+2600 to U+27FF with one "*". Java regex
     * treats the surrogate pairs in the class as whole code points, so "hi😀" becomes "hi*".
     */
    public static String filterEmoji(String source) {
        if(source == null)
            return source;
        // filter emojis
        String unicodeNicks = "[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27FF]";
        Pattern special = Pattern.compile(unicodeNicks, Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
        Matcher matcher = special.matcher(source);
        if (matcher.find()) {
            // replaceAll resets the matcher, so every match is replaced, not just those after the
            // one that was found.
            source = matcher.replaceAll("*");
            return source;
        }
        return source;
    }


}
