/*
 * Stops the back action from closing the screen while shouldInterceptBack returns true, and asks
 * the user to confirm leaving instead; subclasses change that check. From API 33 a back callback
 * registered in onCreate does the routing, and below it the onBackPressed override does. Both
 * paths end in showTerminateAlert, whose confirm button dismisses the dialog and finishes the
 * activity, while cancel only dismisses it.
 */
package ak.im.ui.activity

import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import app.im.StringResourceIds
import im.utils.ResourceUtils

open class ForbiddenBackActivity : SlideBaseActivity(){
    /**
     * Defaults to true, so every back press is intercepted unless a subclass returns false.
     */
    open fun shouldInterceptBack():Boolean = true
    private fun onConfirmClick(activity: ForbiddenBackActivity,view: View){
        activity.getIBaseActivity().dismissAlertDialog()
        activity.finish()
    }
    private fun onCancelClick(activity: ForbiddenBackActivity,view: View){
        activity.getIBaseActivity().dismissAlertDialog()
    }

    protected fun showTerminateAlert(){
        val activity=this
        getIBaseActivity().showAlertDialog(ResourceUtils.getString(this,StringResourceIds.lng_signup_terminate_alert),
            ResourceUtils.getString(this,StringResourceIds.lng_signup_terminate_alert_confirm),ResourceUtils.getString(this,StringResourceIds.cancel),{view->onConfirmClick(activity,view)},{view->onCancelClick(activity,view)})
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            onBackPressedDispatcher.addCallback(this,object :OnBackPressedCallback(true){
                override fun handleOnBackPressed() {
                    if(!shouldInterceptBack()){
                        // Disabled before re-dispatching so the dispatcher skips this callback and
                        // hands the press to the next handler instead of calling back here.
                        isEnabled=false
                        onBackPressedDispatcher.onBackPressed()
                    }else{
                        showTerminateAlert()
                    }
                }
            })
        }
    }

    override fun onBackPressed() {
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.TIRAMISU){
            if(shouldInterceptBack()){
                showTerminateAlert()
            }else{
                super.onBackPressed()
            }
        }else{
            // On API 33 and above the callback registered in onCreate decides, so this override
            // only passes the press on.
            super.onBackPressed()
        }
    }
}
