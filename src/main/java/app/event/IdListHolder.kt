package app.event

/**
 * Wraps a list of id strings; plain class, compared by identity.
 */
class IdListHolder (val id : List<String>)
