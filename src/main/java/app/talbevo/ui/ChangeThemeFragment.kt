/*
 * Lets the user choose the app theme mode kept by AppConfigManager: 0 for system, 1 for light, 2
 * for dark. An image marks the saved choice. The host must be SettingGeneralActivity or
 * BeepSettingActivity, and the fragment asks it to apply a theme or close the fragment. themeType
 * is read from config when the view is created, so taps on the saved mode do nothing.
 */
package app.talbevo.ui

import app.im.BeepSettingActivity
import app.im.ResourceIds
import app.im.ResourceIds2
import im.sdk.manager.AppConfigManager
import ak.im.ui.activity.SettingGeneralActivity
import im.utils.Log
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.ui.util.ViewUtils

class ChangeThemeFragment:LazyBaseFragment(){

    companion object {

    }
    var recyclerView: RecyclerView?=null
    /**
     * Defaults to light (1) until onCreateViewAfterViewStubInflated loads the saved mode.
     */
    var themeType:Int = 1


    private fun applyThemeMode(mode:Int){

        // A tap on the mode already saved is ignored. Otherwise the mode is saved and the host
        // applies it.
        if(mode==themeType) return
        AppConfigManager.getInstance().setAppThemeMode(mode)
        // Any host that is not SettingGeneralActivity is cast to BeepSettingActivity, so the cast
        // throws for other host types.
        if(activity is SettingGeneralActivity){
            (activity as SettingGeneralActivity).changeTheme(this)
        }else{
            (activity as BeepSettingActivity).changeTheme(this)
        }
    }

    override fun getViewStubLayoutResource()=ResourceIds2.fragment_change_theme

    override fun onCreateViewAfterViewStubInflated(view: View?) {
        view?.findViewById<View>(ResourceIds.back)?.setOnClickListener {
            if(activity is SettingGeneralActivity){
                (activity as SettingGeneralActivity).closeFragment(this)
            }else{
                (activity as BeepSettingActivity).closeFragment(this)
            }
        }
        view?.findViewById<View>(ResourceIds.btn_sys)?.setOnClickListener {
            applyThemeMode(0)
        }
        view?.findViewById<View>(ResourceIds.btn_light)?.setOnClickListener {
            applyThemeMode(1)
        }
        view?.findViewById<View>(ResourceIds.btn_dark)?.setOnClickListener {
            applyThemeMode(2)
        }

        themeType = AppConfigManager.getInstance().getAppThemeMode()


        // The image ids do not follow the variable order: iv_1 marks system, iv_2 marks light and
        // iv_3 marks dark.
        val view2 = view?.findViewById<ImageView>(ResourceIds.iv_1)
        val view3 = view?.findViewById<ImageView>(ResourceIds.iv_2)
        val view1 = view?.findViewById<ImageView>(ResourceIds.iv_3)


        // 0 = system, 1 = light, anything else = dark
        when(themeType) {
            0-> {
                ViewUtils.visible(view2)
            }
            1-> {
                ViewUtils.visible(view3)
            }
            else-> {
                ViewUtils.visible(view1)
            }


        }

        Log.i(TAG, "onCreateViewAfterViewStubInflated");

    }

}
