/*
 * Pairs a string with an integer code, both read-only and fixed at construction.
 */
package app.event

class CodeMessage(val str: String, val code: Int)
