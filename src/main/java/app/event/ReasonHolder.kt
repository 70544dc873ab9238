package app.event

/**
 * Wraps a single reason string; plain class, compared by identity, not content.
 */
class   ReasonHolder(val reason: String)
