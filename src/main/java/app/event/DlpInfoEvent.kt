/*
 * Carries one DLPInfo object as a read-only property, with reference equality.
 */
package app.event

import ak.im.modules.dlp.DLPInfo

class DlpInfoEvent(val dlpInfo: DLPInfo)
