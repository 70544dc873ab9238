/*
 * Data class carrying one Group, so its equality and hashCode follow Group's own equals.
 */
package app.event

import ak.im.module.Group

data class ComposedGroupAvatarEvent(val g: Group)
