/*
 * Shows the user's current phone number, formatted with the country data matched to it, and offers
 * a way to change it through an identity verification screen. The title bar acts as a back button.
 * The screen closes itself when a CloseEvent is posted on the event bus; it registers for that in
 * onCreate and unregisters in onDestroy.
 */
package ak.im.ui.activity

import app.im.ResourceIds
import app.im.ResourceIds2
import app.im.StringResourceIds
import im.sdk.manager.AppConfigManager
import im.sdk.manager.UserManager
import im.utils.AkeyChatUtils
import im.utils.EventBusHelper
import im.utils.ResourceUtils
import app.ui.util.gone
import app.event.CloseEvent

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ModifyPhoneActivity : SlideBaseActivity() {
    private var titleBackView: TextView? = null
    private var phoneView: TextView? = null
    private var otherOpView: ImageView? = null
    private fun onBackClick(activity: ModifyPhoneActivity, view : View){
        activity.finish()
    }

    /**
     * 更换手机号
     */
    fun changePhone(view: View) {
        val intent = Intent(this, IdentityVerifyActivity::class.java)
        startActivity(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Requesting the no-title feature must happen before any content is set, so it comes ahead
        // of super.onCreate and setContentView.
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(ResourceIds2.activity_modify_phone)
        titleBackView = find<TextView>(ResourceIds.tv_title_back)
        phoneView = find<TextView>(ResourceIds.tv_phone)
        otherOpView = find<ImageView>(ResourceIds.iv_other_op)//默认隐藏右侧图标
        otherOpView!!.gone()
        titleBackView?.text = ResourceUtils.getString(context, StringResourceIds.modify_phone)
        titleBackView?.setOnClickListener { onBackClick(this, it) }

        val user = UserManager.getInstance().getUserMe()
        // Falls back to the phone kept in app config when no current user is loaded, and to an
        // empty string when the user has no phone.
        val phoneNumber =
            if (null == user) AppConfigManager.getInstance().getPhone() else if (null != user.getPhone()) user.getPhone() else ""
        val list = AppConfigManager.getInstance().getCountryBeanByPhone(phoneNumber)
        phoneView?.text = AkeyChatUtils.newShowPhone(phoneNumber, list)
        EventBusHelper.register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusHelper.unregister(this)
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(e: CloseEvent) {
        finish()
    }
}
