/*
 * Pagination envelope around the pocket rows.
 */
package redpacket

import java.util.ArrayList

/**
 * The counters default to -1, but list has no default and must be supplied.
 */
data class PocketListSummary(
    val total:Int=-1,
    val count:Int=-1,
    val perPage:Int=-1,
    val currentPage:Int=-1,
    val totalPage:Int=-1,
    val list: ArrayList<PocketListItem>
)
