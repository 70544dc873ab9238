/*
 * Data class holding a Group, so equals, hashCode, copy and toString are generated from it.
 */
package app.event

import ak.im.module.Group

data class GroupBanSpeakEvent(val g: Group)
