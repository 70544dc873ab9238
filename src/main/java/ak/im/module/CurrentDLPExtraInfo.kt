/*
 * Immutable value pairing a file path with one DLPInfo, compared by content.
 */
package ak.im.module

import ak.im.modules.dlp.DLPInfo

data class CurrentDLPExtraInfo (

    val filePath : String,
    val dlpInfo: DLPInfo

)
