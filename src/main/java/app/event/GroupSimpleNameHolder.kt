package app.event

/**
 * Wraps one groupSimpleName string; plain class, so instances compare by identity.
 */
class GroupSimpleNameHolder(val groupSimpleName: String)
