package app.event

/**
 * File progress
 */
class FileProgress(val progress: Int, val name: String, val size: String)
