package app.event

/**
 * Wraps a single name string; plain class, compared by identity, not content.
 */
class NameHolder(val name: String)
