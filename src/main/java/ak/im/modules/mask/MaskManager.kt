/*
 * Runs a disguise ("mask") app through one shared instance that also serves as that app's
 * AppFunctionCallback. init loads the stored mask type and passcode, keeps the application context
 * and registers for EventBus events, and enterApp then starts the calculator helper. While the
 * mask is showing, push data, call and ring intents, and a jump intent are held in fields.
 * appDestroyed replays them once the main activity exists. exitApp checks the passcode and opens
 * JumpActivity.
 */
package ak.im.modules.mask

import ak.application.AKApplication
import app.im.AppContextHolder
import im.sdk.manager.AppConfigManager
import im.sdk.manager.IntentManager
import im.sdk.manager.MessageManager
import im.sdk.manager.UnstableChatManager
import ak.im.ui.activity.JumpActivity
import im.utils.EventBusHelper
import im.utils.Log
import im.utils.TimeUtils

import android.app.Activity
import android.content.Context
import android.content.Intent

import app.calculator.CalcAppHelper
import app.event.ForwardIntentEvent
import app.event.IntentEvent

import hasAKeyMessage.AppDescriptor

import kotlin.math.abs

import mask.AppFunctionCallback

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MaskManager : AppFunctionCallback {
    var mainApp: AKApplication? = null
    data class MaskApp(val appType: String,
                       val appName: String,
                       val appLauncher: String)

    /**
     * This is set by saveTimestamp. appDestroyed compares it with the current time to decide
     * whether jumpIntent is still fresh.
     */
    var timestamp = 0L

    /**
     * These pending values are filled by the save methods and the EventBus handlers. appDestroyed
     * consumes each one and then clears it.
     */
    var hwData: String? = null
    var callIntent: Intent? = null
    var ringIntent: Intent? = null
    val calcApp = MaskApp("calc", "Calculator", "ak.im.MaskCalcActivity")
    val weatherApp = MaskApp("weather", "Weather", "ak.im.MaskWeatherActivity")
    companion object {
        private const val TAG = "MaskManager"

        // The holder object defers creation, so the single instance is built on first access.
        val instance: MaskManager by lazy { InstanceHolder.INSTANCE }

        var maskApp = "calc"
        var maskPasscode = ""
        // This is set in init. Any method that reads it before init throws
        // UninitializedPropertyAccessException.
        lateinit var context: Context
    }
    var jumpIntent: Intent? = null

    private object InstanceHolder {
        val INSTANCE = MaskManager()
    }

    private fun loadMaskApp(): String {
        // Falls back to "calc" when nothing has been stored yet.
        maskApp = AppConfigManager.getInstance().mmkv
                .getString("mask_app_type", "calc")
        Log.i(TAG, "current mask app is $maskApp")
        return maskApp
    }
    fun getMaskPasscode(): String {
        // Defaults to "123456" when no passcode is stored. This also refreshes the in-memory value
        // that exitApp compares against.
        maskPasscode = AppConfigManager.getInstance().mmkv
                .getString("mask_app_passcode", "123456")
        return maskPasscode
    }

    fun init(cntx: Context, application: AKApplication) {
        AKApplication.maskModeEnabled = true
        loadMaskApp()
        getMaskPasscode()
        context = cntx.applicationContext
        mainApp = application
        // Registering here is what enables the two @Subscribe handlers at the bottom of the class.
        EventBusHelper.register(this)
    }

    /**
     * Needs init first, because it builds the intent from the stored context.
     */
    fun launcherIntent(): Intent {
        val intent = Intent()
        return Intent(context, MaskLauncherActivity::class.java)
    }

    override fun now(): Long {
        // Returns 0 until init has set mainApp.
        return mainApp?.getRightTime() ?: 0L
    }

    override fun enterApp(): Boolean {
        val appDesc = AppDescriptor("Calculator")
        // Only "calc" is handled here. "weather", which setMaskApp accepts, reaches the else
        // branch and returns false.
        when(maskApp) {
        "calc" -> {
                CalcAppHelper.init(context, appDesc, this)
                CalcAppHelper.enterApp()
                return true
            }
            else -> Log.w(TAG, "unknown mask app $maskApp")
        }
        return false
    }

    override fun exitApp(passcode: String): Boolean {
        Log.i(TAG, "mask app exit with passcode")
        // This is an exact string match against the passcode loaded in init or set by
        // setMaskPasscode.
        if (passcode == maskPasscode) {
            val topA = AKApplication.getTopActivity()
            Log.i(TAG, "top activity $topA")
            val intent = Intent(topA, JumpActivity :: class.java)
            AKApplication.maskAppShowing = false
            topA.startActivity(intent)
            return true
        } else {
            Log.w(TAG, "wrong mask app passcode")
        }
        return false
    }

    override fun inAppActivities(activity: Activity?): Boolean {
        if (activity == null) return false
        Log.i(TAG, "check activity $activity in mask app")
        // The launcher activity counts as part of the mask app whatever type is chosen.
        if (activity is MaskLauncherActivity) {
            return true
        }
        when(maskApp) {
            "calc" -> {
                return CalcAppHelper.inAppActivities(activity)
            }
        }
        return false
    }

    override fun selfDestruct(): Boolean {
        return false
    }

    override fun appDestroyed(): Boolean {
        Log.i(TAG, "mask app destroyed")
        // When the main activity is not present, nothing is replayed and the pending fields stay
        // set for a later call. The method still returns true.
        if (AKApplication.isMainActivityExist()) {
            // Push data takes priority. When it is present, the call, ring and jump intents are
            // left untouched.
            if (!hwData.isNullOrEmpty()) {
                Log.i(TAG, "hw data valid: $hwData")
                IntentManager.getSingleton().handleHuaWeiPushEvent(context.applicationContext, hwData)
                hwData = ""
            } else {
                Log.i(TAG, "call intent " + callIntent + ", ring intent "
                        + ringIntent + " ")
                if (callIntent != null) {
                    AppContextHolder.get().sendBroadcast(callIntent)
                    callIntent = null
                }
                if (ringIntent != null) {
                    AppContextHolder.get().sendBroadcast(ringIntent)
                    ringIntent = null
                }
                if (jumpIntent != null) {
                    val now = TimeUtils.getRightTime()
                    Log.i(TAG, "${(abs(now - timestamp))}unstable time is $timestamp")
                    // For example, with timestamp 1,000,000 and now 1,040,000, the gap is 40,000
                    // ms, which is over 30,000, so the jump is dropped. A timestamp of 0 always
                    // launches. Either way, jumpIntent is cleared afterwards.
                    if (abs(now - timestamp) > 1000L * 30 && timestamp != 0L) {
                        Log.w(TAG, "we think unstable timeout:$now,opposite:$timestamp")
                    } else {
                        // NEW_TASK is needed because the start goes through the application
                        // context rather than an activity.
                        jumpIntent?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        context.startActivity(jumpIntent)
                    }
                    jumpIntent = null
                }
            }
            // After the replay, a check for unstable pushes is queued on the message sender's
            // handler.
            MessageManager.addHandlerIntoSender {
                UnstableChatManager.getIntance().checkUnstablePush()
            }
        }
        return true
    }

    override fun changeApp(appName: String, passcode: String): Boolean {
        TODO("Not yet implemented")
    }

    fun changeMask() {
        Log.i(TAG, "mask app dynamic change not supported")
    }

    fun setMaskApp(app: String) {
        val validApps = arrayOf("calc", "weather")
        // Only these two names are accepted. The choice is persisted so that loadMaskApp restores
        // it on the next init.
        if (validApps.contains(app)) {
            maskApp = app
            AppConfigManager.getInstance().mmkv.putString("mask_app_type", app)
            changeMask()
            Log.i(TAG, "set mask app to $maskApp")
        } else {
            Log.w(TAG, "invalid mask app type $app")
        }
    }
    fun setMaskPasscode(passcode: String): Boolean {
        // The new value is stored without any checks and replaces the default passcode.
        maskPasscode = passcode
        AppConfigManager.getInstance().mmkv.putString("mask_app_passcode", maskPasscode)
        return true
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: IntentEvent) {
        // A later IntentEvent overwrites any call intent that has not yet been replayed.
        callIntent = event.intent
        Log.i(TAG, "recv unstable call event $callIntent")
    }

    fun saveHuaweiPushData(data: String?) {
        Log.i(TAG,"save huawei push data $data")
        hwData = data
    }

    fun saveJumpIntent(intent: Intent?) {
        Log.i(TAG, "save jump intent  $intent")
        jumpIntent = intent
    }

    fun saveTimestamp(time: Long) {
        Log.i(TAG, "save timestamp $time")
        timestamp = time
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: ForwardIntentEvent) {
        // This is the ring counterpart of the IntentEvent handler. The latest ForwardIntentEvent
        // wins until appDestroyed sends it.
        ringIntent = event.intent
        Log.i(TAG, "recv unstable call ring event $ringIntent")
    }

}
