/*
 * Sorts VideoInfo items by add, largest first, by swapping o1 and o2 in compareValues.
 */
package ak.im.ui.activity

import java.util.Comparator

/** 按 add 字段倒序排序 */
class AddTimeComparator : Comparator<Any?> {
    override fun compare(o1: Any?, o2: Any?): Int =
        compareValues((o2 as ImageGridViewActivity.VideoInfo).add, (o1 as ImageGridViewActivity.VideoInfo).add)
}
