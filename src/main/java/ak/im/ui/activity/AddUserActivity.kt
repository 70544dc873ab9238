/*
 * Presents the ways to add contacts and shows the user's own akeyId. onCreate binds the title,
 * fills the id text, hides the address row, and hides the channel and bot rows when
 * AppConfigManager reports them unsupported. It then calls updateInvitationButton, which shows a
 * QR icon on the id text and makes it clickable only when the current user's role allows sharing
 * an invitation code. The View-taking methods each start a screen or a search. EventBus is
 * registered in onCreate and unregistered in onDestroy; NetworkStateBase events re-run the role
 * check and AddressHideEvent hides the address row again.
 */
package ak.im.ui.activity

import app.im.DrawableResources2
import app.im.ResourceIds
import app.im.ResourceIds2
import app.im.StringResourceIds
import im.sdk.manager.AppConfigManager
import im.sdk.manager.RoleManager
import im.sdk.manager.UserManager
import im.utils.AkeyChatUtils
import im.utils.EventBusHelper
import im.utils.Log
import im.utils.ResourceUtils

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView

import app.event.AddressHideEvent
import app.event.NetworkStateBase
import app.ui.util.ViewUtils

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.ui.util.gone

class AddUserActivity : SlideBaseActivity() {

    private var akey_activity_add_address_title_back: TextView? = null
    private var image_akey_id: ImageView? = null
    private var mAkeyIdTxt: TextView? = null

    private fun updateInvitationButton() {
        // The role is looked up by the current user's role id. A null role takes the else branch,
        // the same as a role without the share flag.
        val role = RoleManager.getInstance().getRoleByIdFromDam(UserManager.getInstance().userMe.user_role_id)
        if (role?.isShare_invitation_code == true) {
            // Throws if the drawable cannot be loaded.
            val qrDrawable = resources.getDrawable(DrawableResources2.ic_qrcode_add_user, null)!!
            // setCompoundDrawables uses the bounds already set on the drawable, so without this
            // line the icon would have no size and would not appear.
            qrDrawable.setBounds(0, 0, qrDrawable.minimumWidth, qrDrawable.minimumHeight)
            mAkeyIdTxt?.setCompoundDrawables(null, null, qrDrawable, null)
            mAkeyIdTxt?.isClickable = true
        } else {
            mAkeyIdTxt?.setCompoundDrawables(null, null, null, null)
            mAkeyIdTxt?.isClickable = false
        }
    }

    /**
     * Opens the address book screen, even though onCreate hides the address row.
     */
    fun clickAddAddress(view: View) {
        val intent = Intent(this, AddressBookActivity::class.java)
        startActivity(intent)
    }

    /**
     * Opens AddPhoneActivity, which shows the users UserManager currently holds as selected.
     */
    fun clickAddUser(view: View) {
        val intent = Intent(this, AddPhoneActivity::class.java)
        startActivity(intent)
    }

    fun findBot(view: View) {
        AkeyChatUtils.startBotListActivity(this)
    }

    fun findChannel(view: View) {
        AkeyChatUtils.startChannelListActivity(this)
    }

    fun gotoQRCode(view: View) {
        val intent = Intent()
        intent.setClass(this@AddUserActivity, InviteCodeActivity::class.java)
        startActivity(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(ResourceIds2.activity_add_user)
        EventBusHelper.register(this)
        // The back text also serves as the screen title, so its text is replaced with the add-user
        // title.
        akey_activity_add_address_title_back = find(ResourceIds.tv_title_back) as TextView
        mAkeyIdTxt = find(ResourceIds.tv_akey_id) as TextView
        image_akey_id = find(ResourceIds.iv_other_op) as ImageView
        ViewUtils.gone(image_akey_id)
        akey_activity_add_address_title_back?.text = ResourceUtils.getString(context, StringResourceIds.add_user_title)
        akey_activity_add_address_title_back?.setOnClickListener { finish() }
        val userManager = UserManager.getInstance()
        val me = userManager.userMe
        // The my_akey_id string resource is filled with the user's own akeyId.
        mAkeyIdTxt?.text = ResourceUtils.getString(context, StringResourceIds.my_akey_id, me.akeyId)
        val addressLayout = find(ResourceIds.ll_address) as View
        // The address row is always hidden on creation, and onEventMainThread(AddressHideEvent)
        // hides it again.
        addressLayout.gone()

        if (!AppConfigManager.isSupportChannel()) {
            val channel = find(ResourceIds.ll_channel) as View
            channel.gone()
        }

        if (!AppConfigManager.isSupportBot()) {
            val bot = find(ResourceIds.ll_bot) as View
            bot.gone()
        }
        updateInvitationButton()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusHelper.unregister(this)
    }

    /**
     * 角色变化后更新界面
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: NetworkStateBase) {
        Log.d("AddUserActivity", "role is changed,update the UI.")
        // The QR icon and clickability are re-read from RoleManager on the main thread.
        updateInvitationButton()
    }

    fun searchUser(view: View) {
        // Opens user search with the same "user_search" type, flag and hint that
        // AddPhoneActivity's search bar uses.
        AkeyChatUtils.startSearchActivity(this, "user_search", true, ResourceUtils.getString(context, StringResourceIds.search_hint))

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: AddressHideEvent) {
        val addressLayout = find(ResourceIds.ll_address) as View
        addressLayout.gone()
    }

    companion object
}
