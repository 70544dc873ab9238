/*
 * Orders Group objects by the lower-cased pinyin initials of their nick names, as
 * PinyinUtils.getPinYinHeadChar returns them.
 */
package im.utils;

import ak.im.module.Group;

import android.annotation.SuppressLint;

import java.util.Comparator;

//群组排序类
public class GroupPinyinComparator implements Comparator {


    @Override
    @SuppressLint("DefaultLocale")
    public int compare(Object o, Object o2) {
        // Raw Comparator entry point; a non-Group argument throws ClassCastException at this cast.
        return compare((Group)o,(Group)o2);
    }

    @SuppressLint("DefaultLocale")
    public int compare(Group o1, Group o2) {
        return PinyinUtils.getPinYinHeadChar(o1.getNickName()).toLowerCase().compareTo(PinyinUtils.getPinYinHeadChar(o2.getNickName()).toLowerCase());
    }
}
