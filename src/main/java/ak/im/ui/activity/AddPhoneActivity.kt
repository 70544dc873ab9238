/*
 * Shows the users held in UserManager's selected-user list and lets the person send each of them a
 * friend request. init binds the title bar, search bar and list, then copies that list in when it
 * exists and calls refresh, which switches between the list and the empty-state layout. A row tap
 * stores the tapped User in selectedUser and passes it to AkeyChatUtils.addFriend, and the
 * branches of onActivityResult for request codes 50 and 51 then act on that stored user. EventBus
 * friend events add or remove adapter rows in place, onPause clears the shared selected-user list,
 * and filledUsers turns phone-number strings into User objects.
 */
package ak.im.ui.activity

import app.im.DrawableResources2
import app.im.ResourceIds
import app.im.ResourceIds2
import app.im.StringResourceIds
import ak.im.module.Notice
import ak.im.module.User
import im.sdk.manager.AKeyManager
import im.sdk.manager.AppConfigManager
import im.sdk.manager.NoticeManager
import im.sdk.manager.UserManager
import app.im.ui.view.ContactAdapter
import im.utils.AkeyChatUtils
import im.utils.EventBusHelper
import im.utils.Log
import im.utils.ResourceUtils
import im.utils.StringUtils
import im.utils.TimeUtils
import app.event.CountFlag
import app.event.UserEvent
import app.event.FriendDeletedEvent
import app.ui.util.ViewUtils

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AddPhoneActivity : SwipeBackActivity() {
    private var akey_activity_add_phone_title_back: TextView? = null//返回
    private var akey_activity_add_phone_title_share: ImageView? = null
    private var akey_activity_add_phone_alphabetic_ee: TextView? = null// 字母
    private var noContactsLayout: LinearLayout? = null//暂无联系人
    private var cotactList: ListView? = null
    private var adapter: ContactAdapter? = null
    private var selectedUsers: List<User> = ArrayList()
    private var selectedUser: User? = null
    private var mNotice: Notice? = null
    private var searchBar: View? = null

    /**
     * The clicked view's tag must hold a User; the cast throws if the tag is null or of another
     * type.
     */
    private val onclickListener = View.OnClickListener { v ->
        val user = v.tag as User
        // Kept in a field because onActivityResult later sends the request and writes notices for
        // this same user.
        selectedUser = user
        AkeyChatUtils.addFriend(user, this@AddPhoneActivity)
    }

    //不是联系人的数量
    var mUnAddCount: Int = 0


    /**
     * 初始化组件
     */
    private fun init() {
        akey_activity_add_phone_title_back = findViewById<View>(ResourceIds.tv_title_back) as TextView//返回
        akey_activity_add_phone_title_back?.setOnClickListener { finish() }
        // Re-applies the share icon background each time the security mode changes.
        getIBaseActivity().registerSecurityChangedListener { updateTitleBackground() }
        akey_activity_add_phone_title_share = findViewById<View>(ResourceIds.iv_title_share) as ImageView
        // The share icon is hidden, yet updateTitleBackground still sets its background.
        ViewUtils.gone(akey_activity_add_phone_title_share)
        noContactsLayout = findViewById<View>(ResourceIds.no_contacts_layout) as LinearLayout//暂无联系人
        searchBar = findViewById(ResourceIds.ll_search)
        val hint = ResourceUtils.getString(context, StringResourceIds.search_hint)
        searchBar?.setOnClickListener { v -> AkeyChatUtils.startSearchActivity(this@AddPhoneActivity, "user_search", true, hint) }
        akey_activity_add_phone_alphabetic_ee = findViewById<View>(ResourceIds.alphabetic_txt) as TextView
        cotactList = findViewById<View>(ResourceIds.contacts_list) as ListView

        // The adapter starts on the empty list; refresh hands it the real list through
        // setUserList.
        adapter = ContactAdapter(context, selectedUsers, onclickListener)
        cotactList!!.setAdapter(adapter)

        // When UserManager has no selected-user list, none of this block runs: the list stays
        // empty and refresh is not called, so the views keep the visibility set by the layout.
        if (UserManager.getInstance().getSelectedUsers() != null) {
            EventBus.getDefault().post(CountFlag(0, false))
            AppConfigManager.getInstance().setSignUp(false)
            selectedUsers = UserManager.getInstance().getSelectedUsers()
            refresh()
        }
    }

    private fun updateTitleBackground() {
        if (AKeyManager.isSecurity()) {
            akey_activity_add_phone_title_share?.setBackgroundResource(DrawableResources2.sec_title_selector)
        } else {
            akey_activity_add_phone_title_share?.setBackgroundResource(DrawableResources2.unsec_title_selector)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // Only RESULT_OK results are handled; cancelled results and other request codes change
        // nothing.
        if (resultCode == RESULT_OK) {

            when (requestCode) {

                // Request code 50 redraws the list and then writes a new add-friend notice.
                // addUser runs only if that write returns something other than -1, with the
                // verification tips (null when missing or empty) and true as the last argument.
                50 -> {
                    val ver_tips = data?.getStringExtra("ver_tips_key")
                    val jid = data?.getStringExtra("aim_user")
                    Log.i("AddPhoneActivity", "modify user key,jid:"+jid)
                    adapter?.notifyDataSetChanged()
                    refresh()
                    if (NoticeManager.getInstance().newAddFriendRequestNotice(selectedUser) != -1L){
                        AkeyChatUtils.addUser(selectedUser, if (!ver_tips.isNullOrEmpty()) ver_tips else null, true)
                    }else{
                        Log.d("AddPhoneActivity","The database did not write data")
                    }
                }

                // Request code 51 calls addUser with false and no notice-write check. It then
                // touches the notice only when exactly one notice exists for selectedUser's jid:
                // its time becomes now and a "hide" status becomes "display". With zero or several
                // notices, none is changed.
                51 -> {
                    val ver_tips1 = data?.getStringExtra("ver_tips_key")
                    val jid = data?.getStringExtra("aim_user")
                    Log.i("AddPhoneActivity", "again-modify user key,jid:"+jid)
                    AkeyChatUtils.addUser(selectedUser, if (!ver_tips1.isNullOrEmpty()) ver_tips1 else null, false)
                    val arr_note =
                            NoticeManager.getInstance().getNoticeByWith(selectedUser!!.jid)
                    if (arr_note != null && arr_note.size == 1) {
                        mNotice = arr_note[0]
                        val notice_manager = NoticeManager.getInstance()
                        val note = mNotice
                        notice_manager.updateTimeById(note!!.id, TimeUtils.getCurDateStr())
                        if (note.dispStatus == "hide") {
                            notice_manager.updateDispStatusById(note.id, "display")
                        }
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before content is added, so this comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(ResourceIds2.activity_add_phone)
        EventBusHelper.register(this)
        init()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusHelper.unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: FriendDeletedEvent) {
        val user = event.user
        adapter?.deleteOneFriend(user)
    }

    override fun onPause() {
        super.onPause()
        // Because init runs only from onCreate, coming back from a pause does not reload the list
        // from UserManager.
        UserManager.getInstance().clearSelectedUsers()
    }

    override fun onResume() {
        super.onResume()

    }

    /**
     * 更新界面 , 显示信息
     */
    fun refresh() {

        // With zero users the empty-state layout is shown and the list is hidden.
        if (selectedUsers.size > 0) {
            ViewUtils.gone(noContactsLayout)
            ViewUtils.visible(cotactList)
            // The adapter gets the current list before it is told to redraw, so the rows match
            // selectedUsers.
            adapter?.setUserList(selectedUsers)
            adapter?.notifyDataSetChanged()
        } else {
            ViewUtils.visible(noContactsLayout)
            ViewUtils.gone(cotactList)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: UserEvent) {

        val friend = event.user
        // Only users that UserManager reports as friends by jid are added to the adapter.
        if (UserManager.getInstance().isMyFriend(friend.jid)) {
            adapter?.addOneFriend(friend)
        }
    }

    companion object {
        /**
         * Returns one User per input string, in the same order, and an empty list for empty input.
         * Each number comes from StringUtils.getCellphoneByName and is looked up in the phone
         * contacts map. A missing or empty name falls back to the number, so a number with no
         * contact entry gets the number as both phoneName and nickName.
         */
        fun filledUsers(users: List<String>): List<User> {
            val filledUserList = ArrayList<User>()
            for (num in users) {
                val user = User()
                val phoneNum = StringUtils.getCellphoneByName(num)

                val phoneName = UserManager.getInstance().getPhoneContacters().get(phoneNum)

                user.phoneNumber = phoneNum
                if (phoneName == null || phoneName.isEmpty()) {
                    user.phoneName = phoneNum
                    user.nickName = phoneNum
                } else {
                    user.phoneName = phoneName
                    user.nickName = phoneName
                }
                filledUserList.add(user)
            }
            return filledUserList;
        }
    }
}
