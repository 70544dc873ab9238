/*
 * Drives a passcode settings screen with a face ID switch, a change-code row and a stop-code row,
 * all wired up once the view stub inflates. Toggling the switch either runs a biometric prompt
 * through FaceIdAuthCallback, when biometric use is already on, or opens the security code dialog
 * and sets the switch from its Boolean result. The switch is always moved with
 * setCheckedImmediatelyNoEvent, so the handlers and refreshFaceIdUI share faceIdBtn as the one
 * piece of UI state. The host activity must be a FragmentActivity and a BaseActivityDelegate for
 * the prompt and the stop alert to work.
 */
package app.talbevo.ui

import app.im.R
import im.sdk.manager.PrivateInfoManager
import im.sdk.manager.UserManager
import ak.im.ui.activity.BaseActivityDelegate
import im.utils.AkeyChatUtils
import im.utils.Log
import im.utils.ResourceUtils
import ak.view.AKSwitchBtn
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import androidx.biometric.BiometricPrompt
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.attach.TalbeVoHost
import app.ui.util.ViewUtils

class SecurityCodeFragment :LazyBaseFragment() {

    var faceIdBtn:AKSwitchBtn?=null
    var recyclerView:RecyclerView?=null
    override fun getViewStubLayoutResource(): Int =R.layout.fragment_security_code



    /**
     * The host activity must implement TalbeVoHost.
     */
    private fun onBackClick(view:View){
        (activity as TalbeVoHost).closeFragment(this)
    }


    /**
     * The new state in isChecked is not read; the branch is chosen from PrivateInfoManager's
     * stored biometric flag instead. In the second branch the switch is first forced off, so it
     * turns on only if the dialog reports true, and the lambda hands that same result back to
     * showSecurityCodeDialog.
     */
    private fun onFaceIdToggled(view:View?,buttonView:CompoundButton,isChecked:Boolean){
        if (PrivateInfoManager.instance.isUseBiometric()) {
            Log.i(TAG, "verity biometric close")
            //对FaceId进行认证
            AkeyChatUtils.verifyBiometric(activity as FragmentActivity, null, FaceIdAuthCallback(this,view))
        } else {
            Log.i(TAG, "verity biometric open")
            faceIdBtn?.setCheckedImmediatelyNoEvent(false)
            AkeyChatUtils.showSecurityCodeDialog(activity,5){
                // The dialog result must be a Boolean, otherwise this cast throws
                // ClassCastException.
                if (it as Boolean){
                    faceIdBtn?.setCheckedImmediatelyNoEvent(true)
                }else{
                    faceIdBtn?.setCheckedImmediatelyNoEvent(false)
                }
                return@showSecurityCodeDialog it

            }
        }
    }

    //change security code
    private fun showChangeCodeDialog(view:View){
        // Opens the same security code dialog used by the face ID and stop paths, with argument 2
        // and no result callback.
        AkeyChatUtils.showSecurityCodeDialog(activity, 2)

    }

    //点击stop security code 的处理函数
    private fun showStopCodeAlert(view:View){
        // Requires the host activity to implement BaseActivityDelegate, or the cast throws.
        val baseA=(activity as BaseActivityDelegate).iBaseActivity
        // The confirm action runs showStopCodeDialog and the cancel action runs
        // dismissStopCodeAlert, each receiving the clicked View.
        baseA.showAlertDialog(
            ResourceUtils.getString(activity, R.string.lng_security_passcode_close_alert),
            ResourceUtils.getString(activity, R.string.lng_security_passcode_close_tip),
            ResourceUtils.getString(activity, R.string.lng_security_passcode_close_action),
            ResourceUtils.getString(activity, R.string.cancel),
            R.color.red,
            R.color.blue_bonchat,
            ::showStopCodeDialog,
            ::dismissStopCodeAlert

        )
    }




    //显示确认去掉safe码的dialog
    private fun showStopCodeDialog(view:View){
        // Reached only after the user confirms the stop alert; passes 3 and no callback.
        AkeyChatUtils.showSecurityCodeDialog(activity, 3,)
    }

    //隐藏 stop security code 的弹出框
    private fun dismissStopCodeAlert(view:View){
        val baseA=(activity as BaseActivityDelegate).iBaseActivity
        baseA.dismissAlertDialog()
    }


    override fun onCreateViewAfterViewStubInflated(contentView: View?) {
        contentView?.findViewById<ImageView>(R.id.back)?.setOnClickListener(::onBackClick)
        // The face ID row is shown only when the device reports biometrics available and the
        // user-level biometric flag is on; otherwise it is GONE.
        contentView?.findViewById<View>(R.id.layout_face_id)?.visibility=if (AkeyChatUtils.isBiometricAvailable(context)&&UserManager.getInstance().isBiometricEnable){
            View.VISIBLE
        }else{
            View.GONE
        }
        faceIdBtn=contentView?.findViewById<AKSwitchBtn>(R.id.btn_face_id)
        // contentView is passed along so the biometric callback can hide the face ID row on
        // lockout.
        faceIdBtn?.setOnCheckedChangeListener { compoundButton, isChecked ->  onFaceIdToggled(contentView,compoundButton,isChecked) }
        // Syncs the switch to the stored flag right after the listener is attached, using the same
        // setter the handlers use to reset it.
        refreshFaceIdUI()
        contentView?.findViewById<View>(R.id.layout_change_security_code)?.setOnClickListener(::showChangeCodeDialog)
        contentView?.findViewById<View>(R.id.layout_stop_security_code)?.setOnClickListener(::showStopCodeAlert)

    }




     /**
      * Receives the prompt's outcome for the turn-off path; rootView may be null, in which case
      * the lockout branch only updates UserManager.
      */
     private class FaceIdAuthCallback(val fragment: SecurityCodeFragment,val rootView:View?):BiometricPrompt.AuthenticationCallback() {

         override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
            super.onAuthenticationError(errorCode, errString)
             Log.i(fragment.TAG,"onAuthenticationError:$errorCode,$errString")
            // Any error puts the switch back on, since biometric use was active when the prompt
            // opened.
            fragment.faceIdBtn?.setCheckedImmediatelyNoEvent(true)
            // On ERROR_LOCKOUT biometrics are disabled at the user level and the face ID row is
            // hidden, so the user cannot retry from this screen.
            if (BiometricPrompt.ERROR_LOCKOUT==errorCode) {
                UserManager.getInstance().setBiometricEnable(false)
                rootView?.findViewById<View>(R.id.layout_face_id)?.let {g-> ViewUtils.gone(g) }
            }
        }

         override fun onAuthenticationFailed() {
            super.onAuthenticationFailed()
            fragment.faceIdBtn?.setCheckedImmediatelyNoEvent(false)
        }


         override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
            super.onAuthenticationSucceeded(result)
             // Success only writes the stored biometric setting; the switch is left as the toggle
             // set it.
             PrivateInfoManager.instance.setUserBiometric(false, true)
        }
    }

    fun refreshFaceIdUI() {
        faceIdBtn?.setCheckedImmediatelyNoEvent( PrivateInfoManager.instance.isUseBiometric())
    }

    companion object
}
