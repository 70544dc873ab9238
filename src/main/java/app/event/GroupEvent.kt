/*
 * Plain holder for one Group, compared by reference rather than by Group equality.
 */
package app.event

import ak.im.module.Group

class GroupEvent(val g: Group)
