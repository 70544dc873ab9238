/*
 * Shows one box member's details, passed in the intent, and lets the user cancel that account on
 * the box server or send a friend request. The delete button opens a confirm dialog whose positive
 * button calls deleteMember, which posts a "cancel" request on an IO thread and handles the reply
 * on the main thread. Success, and confirming a server-side failure, both broadcast BoxSyncEvent
 * and finish. Adding a friend looks the stranger up in the background and keeps them in
 * strangerUser for onActivityResult.
 */
package ak.im.ui.activity

import ak.application.AKApplication
import app.im.StringResourceIds
import ak.im.module.BoxBean
import ak.im.module.BoxTalkMember
import ak.im.module.User
import im.sdk.manager.AppConfigManager
import im.sdk.manager.NoticeManager
import im.sdk.manager.UserManager
import im.utils.AkeyChatUtils
import im.utils.DateFormatUtils
import im.utils.EventBusHelper
import im.utils.Log
import im.utils.ResourceUtils
import ak.retrofit.BoxTalkManagerAPI
import ak.view.AKeyDialog
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window
import app.binding.BoxtalkManageDetailBinding
import app.event.BoxSyncEvent
import app.event.UserEvent
import app.ui.util.ViewUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.doAsync

class BoxTalkManageDetailActivity : BoxTalkManagerBaseActivity() {
    companion object {
        /**
         * Inside the companion object, javaClass is the companion's own class, so the name ends in
         * "$Companion".
         */
        val TAG: String = javaClass.name
    }

    private lateinit var binding: BoxtalkManageDetailBinding
    var member: BoxTalkMember? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before any content view is set, so this precedes the
        // inflate and setContentView below.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        binding = BoxtalkManageDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Both @Subscribe handlers depend on this registration, which onDestroy undoes.
        EventBusHelper.register(this)
        binding.mIVBack.setOnClickListener { onBackClick(it) }
        // Precondition: the intent must carry a "member" parcelable, because the non-null
        // assertion throws otherwise.
        member = intent.getParcelableExtra<BoxTalkMember>("member")!!
        binding.name.text = member!!.nickname
        binding.count.text = member!!.akeyid
        try {
            // creationdate is parsed with toLong, so a non-numeric value throws, is caught below
            // and leaves the time blank.
            var time = DateFormatUtils.formatDate(member!!.creationdate.toLong())
            binding.time.text = time
        } catch (e: Exception) {
            e.printStackTrace()
            Log.i("BoxTalkManageActivity", "time is error," + e.message)
            binding.time.text = ""
        }
        // Any register_type other than "app", "oss" or "sync" gets the last label.
        var type =
            when (member!!.register_type) {
                "app" -> "用户自行注册"
                "oss" -> "盒主添加"
                "sync" -> "系统同步"
                else -> "接口注册"
            }
        binding.way.text = type
        binding.delete.setOnClickListener { onCancelClick(member!!, it) }
        // The box master cannot be cancelled, so the delete button is hidden. Only a non-master
        // who is not already a friend gets the add-friend button.
        if (member!!.username == AppConfigManager.getInstance().boxMasterName) {
            ViewUtils.gone(binding.delete)
            ViewUtils.visible(binding.masterLayout)
        } else if (UserManager.getInstance().isMyFriend(member!!.username).not()) {
            ViewUtils.visible(binding.addFriend)
            binding.addFriend.setOnClickListener { onAddFriendClick(member!!, it) }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusHelper.unregister(this)
    }

    /**
     * Any BoxSyncEvent closes this screen, including the one this activity posts itself just
     * before finishing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(boxSyncEvent: BoxSyncEvent) {
        finish()
    }

    /**
     * Created lazily on the first delete click and then reused.
     */
    var dialog: AKeyDialog? = null
    private fun onCancelClick(member: BoxTalkMember, view: View) {
        showCancelDialog(member)
    }

    @SuppressLint("CheckResult")
    fun deleteMember(member: BoxTalkMember) {
        var params = HashMap<String, Any>()
        params["username"] = member.username
        var base =
            AkeyChatUtils.boxtalkBaseApi().create(BoxTalkManagerAPI::class.java).boxMemberManagerBase(
                AppConfigManager.getInstance().accessToken,
                "cancel",
                params
            ).subscribeOn(Schedulers.io())
                .observeOn(
                    AndroidSchedulers.mainThread()
                )

        // The success lambda asserts the parsed BoxBean is non-null.
        base.subscribe({ t: BoxBean? -> handleDeleteResponse(member, t!!) }, {
                err ->
            handleDeleteError(err)
        })
    }

    fun showCancelDialog(member: BoxTalkMember) {
        // The buttons are bound only on first creation, so the positive button keeps the member
        // from that call. Later calls only refresh the title and message.
        if (dialog == null) {
            dialog = AKeyDialog(this)
            dialog!!.setPositiveButton(ResourceUtils.getString(context, StringResourceIds.ca_revoke)) { v -> onDeleteClick(member, v) }
            dialog?.setNegativeButton(ResourceUtils.getString(context, StringResourceIds.cancel)) { v -> onDismissDialogClick(v) }
        }

        dialog?.setTitle("注销盒子成员 " + member.nickname)
        dialog?.setMessage("注销后该账号将无法使用，30 天后将永久删除账号。如需恢复，可在密信盒子后台管理系统操作")
        dialog?.show()
    }

    private fun onDeleteClick(member: BoxTalkMember, view: View) {
        deleteMember(member)
    }

    private fun onDismissDialogClick(view: View) {
        dialog?.dismiss()
    }

    fun showFailedDialog(description: String) {
        // Built once; later calls only replace the message and title.
        if (failedDialog == null) {
            failedDialog = AKeyDialog(this)
            failedDialog!!.setPositiveButton(ResourceUtils.getString(context, StringResourceIds.know)) { v -> onFailedConfirmClick(v) }
        }
        failedDialog?.setMessage(description)
        failedDialog?.setTitle(AKApplication.getAppName())
        failedDialog?.show()
    }

    var failedDialog: AKeyDialog? = null;
    private fun onFailedConfirmClick(view: View) {
        failedDialog?.dismiss()
        // Even after a failure, the sync event lets other screens refresh before this one closes.
        EventBusHelper.sendEvent(BoxSyncEvent())
        finish()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(evt: UserEvent) {
        // Hides the add-friend button when a user event concerns the shown member, such as after a
        // friend request.
        if (evt.user != null && member != null) {
            if (evt.user.name == member!!.username) {
                ViewUtils.gone(binding.addFriend)
            }
        }
    }

    private fun handleDeleteResponse(member: BoxTalkMember, response: BoxBean) {
        // The confirm dialog is closed whatever the outcome.
        dialog?.dismiss()
        // A return_code of 0 means the account was cancelled; any other code shows the server's
        // description in the failure dialog.
        if (response.return_code == 0) {
            var intent = Intent(this, BoxTalkDeleteSuccessActivity::class.java)
            intent.putExtra("name", member.nickname)
            startActivity(intent)
            EventBusHelper.sendEvent(BoxSyncEvent())
            finish()
        } else {
            showFailedDialog(response.description)
        }
    }

    private fun handleDeleteError(errMsg: Throwable) {
        dialog?.dismiss()
        var msg = errMsg.message
        // With no error text there is nothing to inspect for a 404, so only a generic toast is
        // shown.
        if (msg == null || msg.isEmpty()) {
            getIBaseActivity().showToast("注销失败")
        } else {
            // a 404 means the box server is too old to support account cancellation
            if(msg.contains("404")){
                showFailedDialog("密信盒子版本低，不支持注销账号，请联系客服升级密信盒子")
            }else{
                getIBaseActivity().showToast("注销失败")
            }
        }
        errMsg.printStackTrace()
    }

    private fun onBackClick(view: View) {
        finish()
    }

    private fun onAddFriendClick(mem: BoxTalkMember, view: View) {
        // The progress dialog is closed on the UI thread on both the result path and the exception
        // path.
        getIBaseActivity().showPGDialog("")
        doAsync {
            try {
                val stranger_info_map =
                    UserManager.getInstance().getStrangerFromServer(
                        mem.username
                    )
                runOnUiThread { dismissProgress() }
                // If the lookup returns nothing for this username, the method ends quietly, with
                // the progress dialog already closed and no friend action.
                if ((stranger_info_map == null) || (stranger_info_map.containsKey(mem.username) == false))
                    return@doAsync
                // Kept in strangerUser so that onActivityResult can use the same user later.
                strangerUser = stranger_info_map[mem.username]
                // strangerUser is set on the worker thread, and then the add-friend flow starts on
                // the UI thread.
                runOnUiThread { addFriendUser() }
            } catch (e: Throwable) {
                runOnUiThread { hideProgress() }
                AkeyChatUtils.logException(e)
            }
        }
    }

    private fun dismissProgress() {
        getIBaseActivity().dismissPGDialog()
    }

    private fun addFriendUser() {
        AkeyChatUtils.addFriendByUser(strangerUser, getIBaseActivity())
    }

    var strangerUser: User? = null
    override fun hideProgress() {
        getIBaseActivity().dismissPGDialog()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        // Only request code 50 is handled, and it relies on strangerUser set by an earlier
        // add-friend lookup.
        if (requestCode == 50) {
            var ver_tips: String? =
                data?.getStringExtra(
                    "ver_tips_key"
                )
            val aim_jid = data?.getStringExtra("aim_user")
            Log.i(
                TAG,
                "modify user key,jid:$aim_jid"
            )
            // An empty verification tip is normalised to null, so addUser never receives an empty
            // string.
            if (ver_tips == null || ver_tips.isEmpty()) {
                ver_tips = null
            }

            // A -1 result means the request notice was not stored, so no friend request is sent.
            if (NoticeManager.getInstance().newAddFriendRequestNotice(strangerUser) != -1L) {
                AkeyChatUtils.addUser(strangerUser, ver_tips, true)
            } else {
                Log.d(TAG, "The database did not write data")
            }
        }
    }
}
