/*
 * Displays one ServerInfo record for another server, passed in as JSON, and lets the user apply to
 * it, accept or reject its request, withdraw an application, delete an established link or toggle
 * two friend-add permissions. onCreate parses the record and hands it to refreshUIByInfo, which
 * picks the visible views and click handlers from the record's status. Each action shows a
 * progress dialog, calls a BoxTalkManagerAPI endpoint on the io scheduler and handles the reply on
 * the main thread, where returnCode 0 means success. Successful actions post an EventMessage and
 * mostly finish the activity. The needUpdate flag is shared between changeBtn and its failure
 * handlers so that switching a toggle back does not send another request.
 */
package ak.im.ui.activity

import app.adapter.OtherBoxAdapter
import app.im.ColorRes2
import app.im.StringResourceIds
import ak.im.module.ServerInfo
import ak.im.module.ServerInfoReturn
import im.sdk.manager.AppConfigManager
import im.utils.AkeyChatUtils
import im.utils.EventBusHelper
import im.utils.Log
import im.utils.ResourceUtils
import ak.retrofit.BoxTalkManagerAPI
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Window
import com.google.gson.Gson
import app.binding.DealAddServerBinding
import app.event.EventMessage
import event.ConnectReqCountEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.Locale
import app.ui.util.gone
import app.ui.util.visible

class DealAddBoxActivity : SwipeBackActivity() {
    companion object {
        val TAG="DealAddBoxActivity"

        /**
         * OK and NO are the type values that onAgreeClick and onRejectClick pass through
         * agreeOrRefuse to operateOtherBox.
         */
        val OK="accept"

        val NO = "reject"
    }
    private lateinit var binding: DealAddServerBinding
    /**
     * Read from the "isfromdialog" extra; when true, onCreate calls clearReqCount before drawing
     * the record.
     */
    var isFromDialog: Boolean=false
   /**
    * One-shot guard for changeBtn: false means the next switch callback comes from a failure
    * handler resetting the switch, so it is skipped and the flag goes back to true.
    */
   var needUpdate: Boolean=true
    /**
     * Holds the parsed record; it stays null if parsing fails, and clearReqCount reads its
     * server_id.
     */
    var info:ServerInfo? = null
    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before any content is set, so this call comes ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        binding = DealAddServerBinding.inflate(layoutInflater)
        setContentView(binding.root)
        try {
            // Gson returns null for a missing extra and throws on malformed JSON; in both cases
            // onCreate returns with the layout inflated but no handlers wired.
            info = Gson().fromJson(intent.getStringExtra("server_info"), ServerInfo::class.java) ?: return
        }catch (t:Throwable){
            return
        }
        isFromDialog = intent.getBooleanExtra("isfromdialog",false)
        if(isFromDialog)
            // Runs before refreshUIByInfo and relies on info having been assigned just above.
            clearReqCount()
        // info cannot be null here because both failure paths above have already returned.
        refreshUIByInfo(info!!)
    }

    override fun onDestroy() {
        // Posted on every destroy, even when a successful action has already posted its own
        // EventMessage just before calling finish.
        EventBusHelper.sendEvent(EventMessage())
        super.onDestroy()
    }

    @SuppressLint("CheckResult")
    fun refreshUIByInfo(s: ServerInfo) {
        binding.back.setOnClickListener {
            finish()
        }
        binding.titleLayout.visible()
        binding.acAgain.gone()
        binding.acDelete.gone()
        binding.btn1.visible()
        binding.btn2.visible()
        // A status that matches none of the branches leaves only the reset above applied.
        when (s.status) {
            OtherBoxAdapter.DONE -> {
                binding.addLayout.gone()
                binding.acRequest.gone()
                binding.acTitle.text = ResourceUtils.getString(context, StringResourceIds.box_content_30)
                binding.acServerId.text = AkeyChatUtils.addColorToStr(ResourceUtils.getString(context, StringResourceIds.box_content_36, s.server_id), s.server_id)
                binding.acServerId.visible()
                // These are set before the listeners below are attached, so on first display these
                // assignments do not call changeBtn.
                binding.allowSelfBtn.isChecked = s.allow_self_add_friend
                binding.allowOtherBtn.isChecked = s.allow_other_add_friend
                binding.acAgree.gone()
                binding.acRefuse.gone()
                binding.acCancel.visible()
                binding.acCancel.text = ResourceUtils.getString(context, StringResourceIds.box_content_38)
                binding.acCancel.setOnClickListener {
                    showDeleteOtherBoxDialog(s)
                }
                // Sends the new value as a string with an empty other; changeBtn uses that empty
                // argument to tell which switch moved.
                binding.allowSelfBtn.setOnCheckedChangeListener { _, b ->
                    changeBtn(s.server_id, b.toString(), "")
                }
                // Mirror of the self switch: self is empty, so changeBtn treats this as an
                // other-switch change.
                binding.allowOtherBtn.setOnCheckedChangeListener { _, b ->
                    changeBtn(s.server_id, "", b.toString())
                }
            }
            OtherBoxAdapter.APPLYING -> {
                binding.addLayout.gone()
                binding.acRequest.gone()
                binding.acTitle.text = ResourceUtils.getString(context, StringResourceIds.box_content_30)
                binding.acServerId.text = AkeyChatUtils.addColorToStr(ResourceUtils.getString(context, StringResourceIds.box_content_35, s.server_id), s.server_id)
                binding.acServerId.visible()
                // The switches are shown checked and locked in this state, and refreshUIByInfo's
                // reset at the top does not change isEnabled.
                binding.allowSelfBtn.isChecked = true
                binding.allowOtherBtn.isChecked = true
                binding.allowOtherBtn.isEnabled = false
                binding.allowSelfBtn.isEnabled = false
                binding.introduce.text = s.description
                binding.acAgree.gone()
                binding.acRefuse.gone()
                binding.acCancel.visible()
                binding.acCancel.text = ResourceUtils.getString(context, StringResourceIds.box_content_37)
                binding.acCancel.setOnClickListener { showCancelApprovalDialog(s) }
            }
            OtherBoxAdapter.PENDING -> {
                binding.addLayout.gone()
                binding.acRequest.gone()
                binding.acTitle.text = ResourceUtils.getString(context, StringResourceIds.box_content_29)
                binding.acServerId.visible()
                binding.acServerId.text = AkeyChatUtils.addColorToStr(ResourceUtils.getString(context, StringResourceIds.box_content_6, s.server_id), s.server_id)
                // Both switches start checked; agreeOrRefuse sends whatever state they have when
                // accept or reject is pressed.
                binding.allowSelfBtn.isChecked = true
                binding.allowOtherBtn.isChecked = true
                binding.introduce.text = s.description
                binding.acAgree.visible()
                binding.acCancel.gone()
                binding.acRefuse.visible()
                binding.acAgree.setOnClickListener { onAgreeClick(s) }
                binding.acRefuse.setOnClickListener { onRejectClick(s) }
            }
            OtherBoxAdapter.REQUEST -> {
                // Form mode: the title bar is hidden and the editable id and introduction fields
                // are shown.
                binding.titleLayout.gone()
                binding.acTitle.text = ResourceUtils.getString(context, StringResourceIds.box_connect_4)
                binding.acServerId.gone()
                binding.addLayout.visible()
                binding.acRequest.visible()
                binding.acAgree.gone()
                binding.acCancel.gone()
                binding.acRefuse.gone()
                binding.allowSelfBtn.isChecked = true
                binding.allowOtherBtn.isChecked = true
                // Attached before setText below, so prefilling the id fires afterTextChanged and
                // sets the button's enabled state at once. For example, an empty server_id leaves
                // acRequest disabled. Each REQUEST refresh adds another watcher, and all of them
                // compute the same value.
                binding.editServerId.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
                    override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
                    override fun afterTextChanged(p0: Editable?) {
                        binding.acRequest.isEnabled = !(binding.editServerId.text == null || binding.editServerId.text.isEmpty())
                    }
                })
                binding.editServerId.setText(s.server_id)
                binding.editIntroduce.setText(s.description)
                binding.acRequest.setOnClickListener { onApplyClick() }
            }
            OtherBoxAdapter.REFUSE -> {
                binding.addLayout.gone()
                binding.acRequest.gone()
                binding.btn1.gone()
                binding.btn2.gone()
                binding.acTitle.text = ResourceUtils.getString(context, StringResourceIds.box_content_30)
                binding.acServerId.visible()
                // Unlike the other statuses, the id text is shown without addColorToStr.
                binding.acServerId.text = ResourceUtils.getString(context, StringResourceIds.box_content_6, s.server_id)
                binding.introduce.text = s.description
                binding.acAgree.gone()
                binding.acCancel.gone()
                binding.acRefuse.gone()
                binding.acAgain.visible()
                binding.acDelete.visible()
                binding.acAgain.setOnClickListener {
                    // Changes the passed record's status in place, then redraws it as the
                    // prefilled apply form.
                    s.status = OtherBoxAdapter.REQUEST
                    refreshUIByInfo(s)
                }
                binding.acDelete.setOnClickListener {  }
            }
        }
    }

    private fun showCancelApprovalDialog(server:ServerInfo) {
        // Confirming calls cancelOtherBoxRequest; the negative button only closes the dialog.
        iBaseActivity.showAlertDialog("", ResourceUtils.getString(context, StringResourceIds.box_content_44, server.server_id), ResourceUtils.getString(context,StringResourceIds.tv_approval_undo), ResourceUtils.getString(context,StringResourceIds.cancel), ColorRes2.cancel_read, ColorRes2.blue_3c, { cancelOtherBoxRequest(server) }, { dismissAlertClick() })
    }

    private fun cancelOtherBoxRequest(server: ServerInfo) {
        // The confirm dialog is closed first so that only the progress dialog stays on screen
        // during the request.
        iBaseActivity.dismissAlertDialog()
        iBaseActivity.showPGDialog(ResourceUtils.getString(context, StringResourceIds.waiting))
        AkeyChatUtils.boxtalkBaseApi().create(BoxTalkManagerAPI::class.java).cancelOtherBox(AppConfigManager.getInstance().accessToken, server.server_id).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer { onCancelOtherBoxResult(it) },Consumer{onCancelOtherBoxError(it)})
    }

    private fun onCancelOtherBoxError(error: Throwable) {
        iBaseActivity.dismissPGDialog()
        iBaseActivity.showToast(ResourceUtils.getString(context,StringResourceIds.net_err_op_failed))
        error.printStackTrace()
        Log.i(TAG, "cancelOtherBox failed ,reason is ${error.message}")
    }

    private fun onCancelOtherBoxResult(result: ServerInfoReturn) {
        iBaseActivity.dismissPGDialog()
        // On success the record is gone, so listeners are notified and the screen closes;
        // otherwise the server's description is shown and the screen stays open.
        if (result.returnCode == 0) {
            iBaseActivity.showToast(ResourceUtils.getString(context,StringResourceIds.approval_undone))
            EventBusHelper.sendEvent(EventMessage())
            finish()
        } else {
            iBaseActivity.showToast(result.description)
            Log.i(TAG, "cancelOtherBox failed,reason is ${result.description},code is ${result.returnCode}")
        }
    }

    private fun dismissAlertClick() {
        iBaseActivity.dismissAlertDialog()
    }

    private fun onAgreeClick(server: ServerInfo) {
        agreeOrRefuse(server.server_id, OK)
    }

    private fun onRejectClick(server: ServerInfo) {
        agreeOrRefuse(server.server_id, NO)
    }

    @SuppressLint("CheckResult")
    private fun onApplyClick() {
        // Stops double submission. Every path that keeps the screen open turns the button back on;
        // only a successful apply finishes without doing so.
        binding.acRequest.isEnabled = false
        // The lowercased id is used only for the cache lookups below; applyOtherBox receives the
        // field text as typed. Example: typing "AbC" matches a cached "abc", but a network apply
        // would send "AbC".
        val id = binding.editServerId.text.toString().lowercase(Locale.ROOT)
        // If a pending request from this id already exists, that request is shown for accept or
        // reject instead of sending a new application.
        for (info in AppConfigManager.getInstance().currentWaitDealServerInfo.values) {
            if (info.status.equals(OtherBoxAdapter.PENDING) && info.server_id.equals(id)) {
                refreshUIByInfo(info)
                binding.acRequest.isEnabled = true
                return
            }
        }
        // An id that is already linked is shown in the DONE view, built from the cached permission
        // flags with an empty description.
        for (info in AppConfigManager.getInstance().friendServers.elements()) {
            if (binding.editServerId.text.toString().length > 0 && info.id.equals(id)) {
                refreshUIByInfo(ServerInfo(info.id,"",info.allowSelfAddFriend,info.allowOtherAddFriend,OtherBoxAdapter.DONE,1,0))
                binding.acRequest.isEnabled = true
                return
            }
        }
        iBaseActivity.showPGDialog(ResourceUtils.getString(context, StringResourceIds.waiting))
        // The switch states are sent as the strings "true" or "false".
        AkeyChatUtils.boxtalkBaseApi().create(BoxTalkManagerAPI::class.java).applyOtherBox(AppConfigManager.getInstance().accessToken, binding.editServerId.text.toString(), binding.editIntroduce.text.toString(), binding.allowSelfBtn.isChecked.toString(), binding.allowOtherBtn.isChecked.toString()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer { onApplyOtherBoxResult(it) }, Consumer { onApplyOtherBoxError(it) })
    }

    private fun onApplyOtherBoxResult(result: ServerInfoReturn) {
        iBaseActivity.dismissPGDialog()
        if (result.returnCode == 0) {
            EventBusHelper.sendEvent(EventMessage())
            finish()
        } else {
            iBaseActivity.showToast(result.description)
            // The button is re-enabled so the user can edit the fields and retry.
            binding.acRequest.isEnabled = true
            Log.i(TAG, "applyOtherBox failed,reason is ${result.description},code is ${result.returnCode}")
        }
    }

    private fun onApplyOtherBoxError(error: Throwable) {
        iBaseActivity.dismissPGDialog()
        error.printStackTrace()
        Log.i(TAG, "applyOtherBox failed,reason is ${error.message}")
        iBaseActivity.showToast(ResourceUtils.getString(context,StringResourceIds.net_err_op_failed))
        // A network failure leaves the form as it was and re-enables submit.
        binding.acRequest.isEnabled = true
    }

    private fun showDeleteOtherBoxDialog(server:ServerInfo) {
        // Shown from the DONE view; confirming runs deleteOtherBoxRequest.
        iBaseActivity.showAlertDialog(ResourceUtils.getString(context, StringResourceIds.box_content_45, server.server_id), ResourceUtils.getString(context, StringResourceIds.box_content_46), ResourceUtils.getString(context,StringResourceIds.tv_approval_undo), ResourceUtils.getString(context,StringResourceIds.cancel), ColorRes2.cancel_read, ColorRes2.blue_3c, { deleteOtherBoxRequest(server) }, { onDeleteDialogCancel() })
    }

    private fun deleteOtherBoxRequest(server: ServerInfo) {
        iBaseActivity.dismissAlertDialog()
        iBaseActivity.showPGDialog(ResourceUtils.getString(context, StringResourceIds.waiting))
        // The record is passed through to the result handler so that it can drop the id from the
        // local friendServers cache.
        AkeyChatUtils.boxtalkBaseApi().create(BoxTalkManagerAPI::class.java).deleteOtherBox(AppConfigManager.getInstance().accessToken, server.server_id).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer { onDeleteOtherBoxResult(server,it) }, Consumer { onDeleteOtherBoxError(it) })
    }


    private fun onDeleteOtherBoxError(error: Throwable) {
        iBaseActivity.dismissPGDialog()
        iBaseActivity.showToast(ResourceUtils.getString(context,StringResourceIds.delete_failed))
        error.printStackTrace()
        Log.i(TAG, "deleteOtherBox failed ,reason is ${error.message}")
    }

    private fun onDeleteOtherBoxResult(server: ServerInfo,result: ServerInfoReturn) {
        iBaseActivity.dismissPGDialog()
        if(result.returnCode == 0){
            iBaseActivity.showToast(ResourceUtils.getString(context,StringResourceIds.delete_success))
            // The local cache entry is removed only after the server confirms, so a failed delete
            // leaves the link listed.
            AppConfigManager.getInstance().friendServers.remove(server.server_id)
            EventBusHelper.sendEvent(EventMessage())
            finish()
        }else {
            iBaseActivity.showToast(result.description)
            Log.i(TAG, "deleteOtherBox failed,reason is ${result.description},code is ${result.returnCode}")
        }
    }

    private fun onDeleteDialogCancel() {
        iBaseActivity.dismissAlertDialog()
    }

    @SuppressLint("CheckResult")
    fun clearReqCount(){
        Log.i(AddBoxActivity.TAG,"last_connect_req_count is ${AppConfigManager.lastConnectReqCount}")
        if(AppConfigManager.lastConnectReqCount == 0)
            return

           AkeyChatUtils.baseApi(true).create(BoxTalkManagerAPI::class.java).clearReq(info?.server_id).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer{onClearReqResult(it)}, Consumer { onClearReqError(it) })
    }

    private fun onClearReqError(error: Throwable) {
        // Failures are only logged; the count and the UI stay unchanged.
        Log.i(AddBoxActivity.TAG,"clearReqCount failed ,reason is ${error.message}")
    }

    private fun onClearReqResult(result: ServerInfoReturn) {
        if(result.returnCode != 0){
            Log.i(AddBoxActivity.TAG,"response is ${result.description}")
            return
        }
        // Only a returnCode of 0 zeroes the stored count and broadcasts ConnectReqCountEvent(0);
        // any other code leaves the count as it was.
        AppConfigManager.lastConnectReqCount = 0
            EventBusHelper.sendEvent(ConnectReqCountEvent(0))
    }

    @SuppressLint("CheckResult")
    fun agreeOrRefuse(serverId:String,type:String){
        iBaseActivity.showPGDialog(ResourceUtils.getString(context,StringResourceIds.waiting))
        AkeyChatUtils.boxtalkBaseApi().create(BoxTalkManagerAPI::class.java).operateOtherBox(AppConfigManager.getInstance().accessToken,serverId,type,binding.allowSelfBtn.isChecked.toString(),binding.allowOtherBtn.isChecked.toString()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe (Consumer {
            iBaseActivity.dismissPGDialog()
            if(it.returnCode == 0){
                EventBusHelper.sendEvent(EventMessage())
                startActivity(Intent(this, AddBoxActivity::class.java))
                finish()
            }else {
                iBaseActivity.showAlertDialog(it.description, ResourceUtils.getString(context,StringResourceIds.know),{ _ ->
                    iBaseActivity.dismissAlertDialog()
                    finish()
                },true)
                Log.i(TAG,"agreeOrRefuse failed,reason is ${it.description},code is ${it.returnCode}")
            }
        }, Consumer { iBaseActivity.dismissPGDialog()
            it.printStackTrace()
            Log.i(TAG,"changeBtn failed,reason is ${it.message}")
        iBaseActivity.showToast(ResourceUtils.getString(context,StringResourceIds.modify_failed))})
    }

    @SuppressLint("CheckResult")
    fun changeBtn(serverId:String, self:String, other:String) {
        Log.i(TAG,"changeBtn")
        // An empty other means the self switch fired, matching the two listeners in the DONE
        // branch.
        val isSelfBtn = other.isEmpty()

        // A switch reset after a failed change fires this callback again; skip that one call
        if(!needUpdate){
            needUpdate = true
            return
        }

        iBaseActivity.showPGDialog(StringResourceIds.waiting)
        AkeyChatUtils.boxtalkBaseApi().create(BoxTalkManagerAPI::class.java).changeOtherBox(AppConfigManager.getInstance().accessToken,serverId,if(isSelfBtn) self else binding.allowSelfBtn.isChecked.toString(),if(isSelfBtn) binding.allowOtherBtn.isChecked.toString() else other).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe (Consumer {
            iBaseActivity.dismissPGDialog()
            if(it.returnCode != 0){
                // Must be set before the switch is reset. Setting isChecked fires the listener
                // again, and that call then sees needUpdate false, restores it to true and returns
                // without sending a request. Example: self "true" fails, so the switch is set to
                // false and the resulting changeBtn call is skipped.
                needUpdate = false
                if(isSelfBtn) {
                    binding.allowSelfBtn.isChecked = !self.toBoolean()
                }else {
                    binding.allowOtherBtn.isChecked = !other.toBoolean()
                }
                iBaseActivity.showToast(it.description)
                Log.i(TAG,"changeBtn failed,reason is ${it.description},code is ${it.returnCode}")
            }
        }, Consumer { iBaseActivity.dismissPGDialog()
            // Same order on a network error: arm the guard first, then put the switch back to its
            // previous value.
            needUpdate = false
            it.printStackTrace()
            if(isSelfBtn) {
                binding.allowSelfBtn.isChecked = !self.toBoolean()
            }else {
                binding.allowOtherBtn.isChecked = !other.toBoolean()
            }
            Log.i(TAG,"changeBtn failed,reason is ${it.message}")
            iBaseActivity.showToast(ResourceUtils.getString(context,StringResourceIds.modify_failed))
        })
    }
}
