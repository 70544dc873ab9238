/*
 * Holds one read-only string named `come`; equality is by reference because it is a plain class.
 */
package app.event

class ComeEvent(val come: String)
