package app.event

/**
 * Wraps one arbitrary string; plain class, so equality is identity-based.
 */
class StringHolder(val s: String)
