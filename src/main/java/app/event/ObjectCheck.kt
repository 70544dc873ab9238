/*
 * Pairs any non-null object with a boolean `check` flag, both fixed at construction.
 */
package app.event

class ObjectCheck(val obj: Any, val check: Boolean)
