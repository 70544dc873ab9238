package ak.im.module

/**
 * Size in bytes, pixel size and MIME type of an image or video file.
 */
data class MediaBasicInfo(val size: Long, val width: Int, val height: Int, val mimeType: String)
