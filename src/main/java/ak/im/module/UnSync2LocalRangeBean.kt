package ak.im.module

/**
 * 保存从本地没有同步的消息seq范围
 */
data class UnSync2LocalRangeBean(var firstUnSyncSeq:Long = -1,var lastUnSyncSeq:Long = -1)
