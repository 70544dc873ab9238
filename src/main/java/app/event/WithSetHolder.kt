package app.event

/**
 * Wraps a set of with strings; plain class, compared by identity.
 */
class WithSetHolder(val with : Set<String>)
