package app.calculator

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.darkempire78.opencalculator.MainActivity
import hasAKeyMessage.AppDescriptor
import mask.AppFunctionCallback

/**
 * Runs the calculator that the messenger hides behind in mask mode: opens it, tells which
 * activities belong to it, and hands what the user typed to the messenger, which leaves the mask
 * when it is the exit passcode.
 */
object CalcAppHelper {

    private var context: Context? = null
    private var callback: AppFunctionCallback? = null

    /** @param descriptor names the disguise app; the calculator is the only one there is */
    @JvmStatic
    fun init(context: Context, descriptor: AppDescriptor, callback: AppFunctionCallback) {
        this.context = context.applicationContext ?: context
        this.callback = callback
    }

    /** Opens the calculator screen. */
    @JvmStatic
    fun enterApp(): Boolean {
        val ctx = context ?: return false
        val intent = Intent(ctx, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        ctx.startActivity(intent)
        return true
    }

    /** Whether the activity is one of the calculator's. */
    @JvmStatic
    fun inAppActivities(activity: Activity?): Boolean = activity is MainActivity

    /**
     * What the user typed on the calculator before "="; the messenger opens again when it is the
     * exit passcode.
     */
    @JvmStatic
    fun tryExit(input: String): Boolean = callback?.exitApp(input) == true

    /** Tells the messenger that the calculator has gone; what waited behind it is replayed. */
    @JvmStatic
    fun appDestroyed(): Boolean = callback?.appDestroyed() == true
}
