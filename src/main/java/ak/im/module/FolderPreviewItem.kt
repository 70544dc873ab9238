package ak.im.module

import java.io.File

/**
 * One entry of a received folder's listing: file or folder, its file type, size, time, who sent
 * the folder and where the entry is; whether it is selected, and its name's pinyin for sorting.
 */
class FolderPreviewItem(
    val isFolder: Boolean,
    val type: String,
    val size: Long,
    val timestamp: Long,
    val from: String,
    val filePath: String
) {
    var isSelect: Boolean = false
    var pinyin: String = ""

    val fileName: String
        get() = File(filePath).name
}
