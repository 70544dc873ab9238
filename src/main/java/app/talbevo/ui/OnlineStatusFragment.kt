/*
 * Lets the user choose who may see their last-seen status: everyone, friends only or nobody. Each
 * choice handler first checks canDefineForLastSeen and posts a toast instead when changes are not
 * allowed. It then returns if the stored value already equals that choice, and otherwise asks the
 * hosting PrivacySettingActivity to save the option and close this fragment. refreshData reads the
 * same two config values to render the page, graying the labels when changes are not allowed and
 * marking the current choice with a check view and a green label.
 */
package app.talbevo.ui

import ak.im.ui.activity.settings.PrivacySettingActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.event.ToastEvent
import app.im.ColorRes2
import app.im.ResourceIds
import app.im.ResourceIds2
import app.im.StringResourceIds
import app.ui.util.ViewUtils
import com.asim.protobuf.Akeychat
import im.sdk.manager.AppConfigManager
import im.utils.EventBusHelper
import im.utils.ResourceUtils

class OnlineStatusFragment : LazyBaseFragment() {

    var recyclerView : RecyclerView? = null
    var txt_show_status1: TextView? = null
    var txt_show_status2: TextView? = null
    var txt_show_status3: TextView? = null
    var img_all:View? = null
    var img_nobody:View? = null
    var img_friend:View? = null

    /**
     * Closes without saving, leaving the stored option unchanged.
     */
    private fun onBackClicked(v: View) {
        (this.activity as PrivacySettingActivity).closeFragment(this)
    }

    /**
     * Stored value 1 stands for ALL_SEEN_FOR_USER, so tapping the current choice neither saves nor
     * closes. The casts throw if the host is not a PrivacySettingActivity, and the option is sent
     * before closeFragment.
     */
    private fun onAllSelected(v: View) {
        if (!AppConfigManager.getInstance().canDefineForLastSeen()) {
            val str = ResourceUtils.getString(
                mContext,
                StringResourceIds.lng_deactivate_account_auto_set_error_alert
            )
            showToast(str)
            return
        }
        if(AppConfigManager.getInstance().valueForLastSeen() == 1) {
            return
        }
        (this.activity as PrivacySettingActivity).updateMyLastSeenSetting(Akeychat.UserLastSeenOption.ALL_SEEN_FOR_USER)
        (this.activity as PrivacySettingActivity).closeFragment(this)
    }

    /**
     * Stored value 0 stands for ONLY_FRIEND_SEEN_FOR_USER, which refreshData shows through its
     * else branch.
     */
    private fun onFriendSelected(v:View ) {
        if (!AppConfigManager.getInstance().canDefineForLastSeen()) {
            val str = ResourceUtils.getString(
                mContext,
                StringResourceIds.lng_deactivate_account_auto_set_error_alert
            )
            showToast(str)
            return
        }
        if(AppConfigManager.getInstance().valueForLastSeen() == 0) {
            return
        }
        (this.activity as PrivacySettingActivity).updateMyLastSeenSetting(Akeychat.UserLastSeenOption.ONLY_FRIEND_SEEN_FOR_USER)
        (this.activity as PrivacySettingActivity).closeFragment(this)
    }

    /**
     * Stored value 2 stands for NO_ONE_SEEN_FOR_USER.
     */
    private fun onNobodySelected(v:View) {
        if (!AppConfigManager.getInstance().canDefineForLastSeen()) {
            val str = ResourceUtils.getString(
                mContext,
                StringResourceIds.lng_deactivate_account_auto_set_error_alert
            )
            showToast(str)
            return
        }
        if(AppConfigManager.getInstance().valueForLastSeen() == 2) {
            return
        }
        (this.activity as PrivacySettingActivity).updateMyLastSeenSetting(Akeychat.UserLastSeenOption.NO_ONE_SEEN_FOR_USER)
        (this.activity as PrivacySettingActivity).closeFragment(this)
    }

    /**
     * Posts the text as a ToastEvent on the event bus rather than showing it here.
     */
    override fun showToast(s: String) {
        EventBusHelper.sendEvent(ToastEvent.newToastEvent(s))
    }

    override fun getViewStubLayoutResource(): Int {
        return ResourceIds2.fragment_online_status_change
    }

    /**
     * Wires the back button and the three choice buttons, keeps the labels and check views for
     * refreshData, and renders once. The fields stay null until the stub is inflated, which is why
     * they are nullable.
     */
    override fun onCreateViewAfterViewStubInflated(view: View?) {
        view?.findViewById<ImageView>(ResourceIds.back)?.setOnClickListener { onBackClicked(
            it
        ) }
        view?.findViewById<View>(ResourceIds.btn_all)?.setOnClickListener { onAllSelected(
            it
        ) }
        view?.findViewById<View>(ResourceIds.btn_friend)?.setOnClickListener{ onFriendSelected(
            it
        ) }
        view?.findViewById<View>(ResourceIds.btn_no)?.setOnClickListener { onNobodySelected(
            it
        ) }
        txt_show_status1 = view?.findViewById(ResourceIds.txt_show_status1)
        txt_show_status2 = view?.findViewById(ResourceIds.txt_show_status2)
        txt_show_status3 = view?.findViewById(ResourceIds.txt_show_status3)
        img_all = view?.findViewById(ResourceIds.img_all)
        img_nobody = view?.findViewById(ResourceIds.img_nobody)
        img_friend = view?.findViewById(ResourceIds.img_friend)

        refreshData()
    }

    /**
     * All three labels first get gray or black depending on canDefineForLastSeen, and all check
     * views are hidden, so only one option ends up marked. The when block then turns one label
     * green even when changes are disabled.
     */
    fun refreshData()
    {
        val available = AppConfigManager.getInstance().canDefineForLastSeen()
        val  lastSeenOption = AppConfigManager.getInstance().valueForLastSeen()
        var txtColor = ColorRes2.bonchat_text_black

        if(!available){
            txt_show_status1?.setTextColor(ContextCompat.getColor(mContext, ColorRes2.bonchat_enable_gray))
            txt_show_status2?.setTextColor(ContextCompat.getColor(mContext, ColorRes2.bonchat_enable_gray))
            txt_show_status3?.setTextColor(ContextCompat.getColor(mContext, ColorRes2.bonchat_enable_gray))
        }
        else {
            txt_show_status1?.setTextColor(ContextCompat.getColor(mContext, txtColor))
            txt_show_status2?.setTextColor(ContextCompat.getColor(mContext, txtColor))
            txt_show_status3?.setTextColor(ContextCompat.getColor(mContext, txtColor))
        }

        img_all?.let { ViewUtils.gone(it) }
        img_nobody?.let { ViewUtils.gone(it) }
        img_friend?.let { ViewUtils.gone(it) }

        // Labels are not in option order: value 1 (everyone) greens status2, and value 2 (nobody)
        // greens status3. Value 0 or any other value falls to the friends row and greens status1;
        // a stored 5, for example, shows the friends check.
        when (lastSeenOption) {
            1 -> {
                img_all?.let { ViewUtils.visible(it) }
                txt_show_status2?.setTextColor(ContextCompat.getColor(mContext, ColorRes2.main_green))
            }
            2 -> {
                img_nobody?.let { ViewUtils.visible(it) }
                txt_show_status3?.setTextColor(ContextCompat.getColor(mContext, ColorRes2.main_green))
            }
            else -> {
                img_friend?.let { ViewUtils.visible(it) }
                txt_show_status1?.setTextColor(ContextCompat.getColor(mContext, ColorRes2.main_green))
            }
        }
    }

    companion object {

    }

}
