/*
 * Data class carrying one boolean `support` flag, so instances compare by that flag's value.
 */
package app.event

data class SupportCustomServiceChangeEvent(val support: Boolean)
