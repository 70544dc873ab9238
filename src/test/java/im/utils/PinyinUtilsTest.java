/*
 * Checks that PinyinUtils turns Chinese into toneless pinyin or into initials while keeping other
 * characters, and how each method answers empty or null input.
 */
package im.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class PinyinUtilsTest {
    @Test
    public void readsChineseAsTonelessPinyinAndKeepsOtherCharacters() {
        assertEquals("zhangsanabc1", PinyinUtils.getPingYin("张三abc1"));
        assertEquals("lvxing", PinyinUtils.getPingYin("旅行"));
        assertEquals("zsabc1", PinyinUtils.getPinYinHeadChar("张三abc1"));
        assertNull(PinyinUtils.getPingYin(""));
        assertEquals("", PinyinUtils.getPinYinHeadChar(null));
    }
}
