/*
 * Backs a contact's extra-info screen, handling two actions: sharing the contact as a card message
 * and toggling push notification for that contact. The contact is looked up once at construction,
 * and an assistant jid is mapped to the customer-service contact. shareCard2Friends builds a card
 * ChatMessage whose JSON content holds the contact's name, nickname, id, thumbnail and an optional
 * server id, then hands it to the forwarding flow. switchRecvMessage writes the checkbox state
 * into mUser.pushStatus first, then RecvSwitchTask sends a PushStatusIq in the background and,
 * unless the reply reports success, flips both the view and the field back.
 */
package app.presenter.impl

import app.attach.IMoreUserInfoView
import app.contract.ChatSettingsView
import app.display.DisplayNameHelper
import app.im.StringResourceIds
import app.smack.PushStatusIq
import ak.im.module.ChatMessage
import ak.im.module.User
import im.sdk.manager.XmppConnectionManager
import im.sdk.manager.EnterpriseManager
import im.sdk.manager.GlobalValueProvider
import im.sdk.manager.MessageManager
import im.sdk.manager.SyncManager
import im.sdk.manager.UserManager
import im.utils.AkeyChatUtils
import im.utils.Log
import im.utils.ResourceUtils
import im.utils.StringUtils
import im.utils.TimeUtils
import android.os.AsyncTask
import android.text.TextUtils
import com.alibaba.fastjson.JSONObject
import org.jivesoftware.smack.SmackConfiguration
import org.jivesoftware.smack.filter.StanzaIdFilter

/**
 * 转发联系人信息
 */
class MoreUserInfoPresenter(val mJid:String, val iVew: IMoreUserInfoView): ChatSettingsView {

    var mUser:User? = null
    companion object {}
    init {
        // mUser stays null when the contact is not found, so later code reads it through ?. or
        // null checks.
        mUser = if (AkeyChatUtils.isAKeyAssistant(mJid)) {
            UserManager.getInstance().getUserIncontacters("customerservice")
        } else
            UserManager.getInstance().getUserIncontacters(mJid)
    }


    /**
     * 分享到好友
     */
    override fun shareCard2Friends() {
        // The assistant contact cannot be shared, so a hint naming it is shown instead.
        if(AkeyChatUtils.isAKeyAssistant(mUser?.jid))
            iVew.iBaseActivity.showToast(ResourceUtils.getString(iVew.iBaseActivity, StringResourceIds.card_customerservice_hint,
                    DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(mUser)))
        else{
            val msg = ChatMessage()
            val card = JSONObject()
            // Takes the part of mJid before the first "@", so "u1@host" gives "u1"; a jid without
            // "@" is used whole.
            msg.with = mJid.split("@".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0]
            msg.readStatus = "read"
            msg.dir = "send_message"
            msg.from = UserManager.getInstance().userMe.jid
            msg.type = "card"
            msg.destroy = "never_burn"
            msg.setmAttention(null)
            msg.time = TimeUtils.getDate(TimeUtils.getRightTime())
            msg.timestamp = "" + TimeUtils.getRightTime()
            msg.security = "encryption"
            MessageManager.setSecurity(msg, true)
            msg.uniqueId = StringUtils.genMessageUniqueId()
            var userJid:String? = mUser?.name
            val serverId:String?
            if(mUser!=null){
                // An empty name uses the current enterprise id; "u1#srv" splits into name "u1" and
                // serverId "srv", "a#b#c" gives "a" and "b", and "u1#" gives serverId "", which is
                // later left out of the card.
                if(TextUtils.isEmpty(mUser?.name)){
                    serverId = EnterpriseManager.getInstance().currentEnterpriseInfo.enterpriseID
                } else if(mUser!!.name!!.contains("#")){
                    val pairs = mUser!!.name!!.split("#")
                    if (pairs.size > 1) {
                        userJid = pairs[0]
                        serverId = pairs[1]
                    } else {
                        serverId = null
                    }
                }else {
                    serverId = EnterpriseManager.getInstance().currentEnterpriseInfo.enterpriseID
                }
            }else {
                serverId = EnterpriseManager.getInstance().currentEnterpriseInfo.enterpriseID
            }

            card.put("name", userJid)
            card.put("nickname", mUser?.displayNickName)
            card.put("akeyid", mUser?.akeyId)
            card.put("photo_thumb_url", mUser?.headImgThumb)
            card.put("card_type", "single")
            // The serverId key is written only when serverId is neither null nor empty.
            if(serverId!=null && serverId.isNotEmpty())
                card.put("serverId", serverId)
            msg.content = card.toString()
            /*
             载入名片信息也就是parse Content
             */
            msg.loadsCardInfo(card.toString())
            // The forward tip is keyed by the message's uniqueId, so that id has to be set first,
            // which happens above.
            GlobalValueProvider.setForwardTip(msg.uniqueId,StringResourceIds.dialog_share_card)
            AkeyChatUtils.prepareTransmitMsg(msg,
                    iVew.iBaseActivity.activity)
        }
    }

    /**
     * 设置接收消息提醒开关
     */
    override fun switchRecvMessage() {
        // The field is updated before the request is sent; the task's onPostExecute reverts it
        // unless the server reports success.
        mUser?.pushStatus = iVew.isChecked4ReceiveMessage
        RecvSwitchTask().execute()
    }

    override fun onDestroy() {

    }

    internal inner class RecvSwitchTask : AsyncTask<Void, Void, String>() {
        override fun doInBackground(vararg params: Void): String? {
            var result: String?
            Thread.currentThread().name = "update-recv-switch"
            val connection = XmppConnectionManager.getInstance().connection
            val jid = mJid
            val recv_status: String
            // A pushStatus of true sends "close"; false, or a null mUser, sends "open".
            if (null != mUser && mUser!!.pushStatus) {
                recv_status = "close"
            } else {
                recv_status = "open"
            }
            val pushStatusIq = PushStatusIq(jid, recv_status)
            // The collector is created before sending so that the reply carrying this stanza id
            // cannot be missed, and it is cancelled on both the normal path and the exception
            // path.
            val collector = connection!!.createStanzaCollector(StanzaIdFilter(pushStatusIq.stanzaId))
            try {
                connection.sendStanza(pushStatusIq)
                val response = collector
                        .nextResult<PushStatusIq>(SmackConfiguration.getDefaultReplyTimeout().toLong())
                collector.cancel()
                if (response == null) {
                    Log.i("MoreUserInfoPresenterImpl", "server_unavaiable")
                    result = null
                } else if (response.isSuccess) {
                    // On success, the sync version for "my_private_info" is set to the version
                    // code from the reply.
                    SyncManager.getSingleton().updateSyncInfo("my_private_info", response.getVersionCode())
                    result = "success"
                } else {
                    result = "failed"
                }

            } catch (e: Exception) {
                collector.cancel()
                e.printStackTrace()
                result = null
                Log.i("MoreUserInfoPresenterImpl", "exception")
            }

            return result
        }

        override fun onPreExecute() {
            super.onPreExecute()
        }

        override fun onPostExecute(result: String?) {
            // A null result (timeout or exception) reverts the toggle: checking the box set
            // pushStatus true, so the view is unchecked without firing its listener and pushStatus
            // returns to false.
            if (null == result) {
                Log.i("MoreUserInfoPresenterImpl", "result is null")
                if (null != mUser) {
                    if (null != iVew) iVew.setCheckedImmediatelyNoEvent(
                            !mUser!!.pushStatus)
                    if (null != mUser) mUser!!.pushStatus = !mUser!!.pushStatus
                }
                return
            }
            if ("success" == result) {
                Log.i("MoreUserInfoPresenterImpl", "result is success")
                // Only a successful reply stores the new push status through UserManager.
                UserManager.getInstance().updateContactPushStatus(mUser)
            } else {
                Log.i("MoreUserInfoPresenterImpl", "result is " + result)
                // A "failed" reply reverts the view and the field in the same way as a null
                // result.
                if (null != mUser) {
                    if (null != iVew) iVew.setCheckedImmediatelyNoEvent(
                            !mUser!!.pushStatus)
                    if (null != mUser) mUser!!.pushStatus = !mUser!!.pushStatus
                }
            }
            super.onPostExecute(result)
        }
    }
}
