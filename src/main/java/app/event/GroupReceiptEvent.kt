package app.event

/**
 * Data class with one boolean flag; instances compare by that value.
 */
data class GroupReceiptEvent(val support: Boolean)
