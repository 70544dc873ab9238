/*
 * Data class holding an Activity reference, which keeps that Activity reachable while this event
 * is referenced.
 */
package app.event

import android.app.Activity

data class FinishOtherSameNameActivityEvent(val activity: Activity)
