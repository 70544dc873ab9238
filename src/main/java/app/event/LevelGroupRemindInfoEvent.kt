/*
 * Data class carrying one Group, so its toString and equals include that Group.
 */
package app.event

import ak.im.module.Group

data class LevelGroupRemindInfoEvent(val g: Group)
