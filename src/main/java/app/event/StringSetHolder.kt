/*
 * Wraps a mutable HashSet; the field cannot be reassigned, but holders of the same set see each
 * other's changes.
 */
package app.event

import java.util.HashSet

class StringSetHolder(val set: HashSet<String>)
