package mask

import android.app.Activity

/**
 * What a disguise (mask) app asks of the messenger hidden behind it.
 */
interface AppFunctionCallback {
    /** Current time as the messenger knows it, in milliseconds. */
    fun now(): Long

    /** Opens the messenger from the mask app. */
    fun enterApp(): Boolean

    /** Leaves the messenger when passcode is the exit code. */
    fun exitApp(passcode: String): Boolean

    /** Whether the activity belongs to the messenger rather than to the mask app. */
    fun inAppActivities(activity: Activity?): Boolean

    /** Erases the messenger's data. */
    fun selfDestruct(): Boolean

    /** Tells the messenger that the mask app has gone. */
    fun appDestroyed(): Boolean

    /** Switches to another mask app when passcode allows it. */
    fun changeApp(appName: String, passcode: String): Boolean
}
