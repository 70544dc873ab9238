/*
 * Builds, sends and updates red packet chat messages ("redpocket") and the tips messages
 * ("tips_redpocket") that record a packet being opened. A packet keeps a JSON RedPacketMessageBody
 * in its content, and a tip keeps a RedPacketTipsBody whose messageId points at a packet's
 * uniqueId. handleRedPacketMessageStatus loads a conversation's stored tips and passes them to
 * updateStatusesWithTips. That method moves "canopen" packets to "expried" after 24 hours, or to
 * "aparted" once enough tips match. updateRedPacketStatus writes each change back to the content,
 * saves it and posts a ChatMessageChangeEvent; callers share one instance from newInstance.
 */
package app.im.modules.redpacket

import android.content.Context
import android.text.TextUtils
import app.config.GsonHolder
import app.event.ChatMessageEvent
import app.event.ChatMessageChangeEvent
import app.event.ToastEvent
import app.display.DisplayNameHelper
import app.im.StringResourceIds
import ak.im.module.ChatMessage
import ak.im.module.Group
import im.sdk.manager.MessageManager
import im.sdk.manager.UserManager
import im.utils.EventBusHelper
import im.utils.FileUtil
import im.utils.Log
import im.utils.ResourceUtils
import im.utils.StringUtils
import im.utils.TimeUtils
import app.event.ChatMessageHolder
import redpacket.ChatMessageHolder2
import redpacket.RedPacketMessageBody
import redpacket.RedPacketTipsBody
import com.google.gson.Gson
import io.reactivex.schedulers.Schedulers
import java.io.File

/**
 * 红包消息助手
 */
class RedPacketMessageManager
/**
 * 私有构造.
 */
private constructor() {
    /**
     * 红包消息状态修改
     *
     * @param redPacketMessages 红包消息列表
     * @param redPacketTipsMessages 红包云提示列表
     */
    private fun updateStatusesWithTips(redPacketMessages: List<ChatMessage>,
                                       redPacketTipsMessages: List<ChatMessage>) {
        // Only red packets whose body is present and still "canopen" can change status here, so
        // packets that are already expired or emptied are never recounted.
        for (messages in redPacketMessages) {
            if ("redpocket" != messages.type) {
                continue
            }
            val redPacketMessageBody = messages.redPacketMessageBody
            if (redPacketMessageBody == null || "canopen" != redPacketMessageBody.status) {
                continue
            }
            // A timestamp that is not numeric makes parseLong throw, which ends the whole loop.
            val messageTimeStamp = java.lang.Long.parseLong(messages.timestamp)

            // The limit is 86,400,000 ms, which is 24 hours. A packet sent 90,000,000 ms ago
            // becomes "expried" and skips the open count.
            var limitTime = (24 * 60 * 60 * 1000).toLong()
            if (TimeUtils.getRightTime() - messageTimeStamp > limitTime) {
                newInstance().updateRedPacketStatus(messages, "expried")
                continue
            }
            // A tip counts toward this packet when its messageId equals the packet's uniqueId, the
            // value that generateOneRedPacketMessage assigned.
            val howManyHaveOpenedTheRedPacket =
                    redPacketTipsMessages
                            .filter { haveBeenOpened -> haveBeenOpened.redPacketTipsBody.messageId == messages.uniqueId }
                            .count()
            // The elvis operator binds tighter than >=, so a null number compares against
            // Int.MAX_VALUE and the packet never becomes "aparted". With number 3, three matching
            // tips mark it "aparted".
            if (howManyHaveOpenedTheRedPacket >= redPacketMessageBody.number ?: Int.MAX_VALUE) {
                newInstance().updateRedPacketStatus(messages, "aparted")
            }
        }
    }

    // Builds an outgoing, already-read encrypted packet from the current user. The JSON body is
    // already in messageContent, and a fresh uniqueId is assigned that later tips refer to.
    fun generateOneRedPacketMessage(with: String, messageContent: String, sessionType: String): ChatMessage {
        val message = ChatMessage()
        val timeStamp = TimeUtils.getRightTime()
        message.readStatus = "read"
        message.dir = "send_message"
        message.from = UserManager.getInstance()
                .userMe
                .jid
        message.type = "redpocket"
        message.destroy = "never_burn"
        message.setmAttention("")
        message.content = messageContent
        message.time = TimeUtils.getDate(timeStamp)
        message.timestamp = timeStamp.toString()
        message.security = "encryption"
        message.encryptVer = 1
        MessageManager.setSecurity(message, true)
        message.chatType = sessionType
        message.with = with
        message.setAttachment(null)
        message.uniqueId = StringUtils.genMessageUniqueId()
        return message
    }


    // Builds a message the same way as generateOneRedPacketMessage; only the type "tips_redpocket"
    // differs.
    fun generateOneRedPacketTipsMessage(with: String, messageContent: String, sessionType: String): ChatMessage {
        val message = ChatMessage()
        val timeStamp = TimeUtils.getRightTime()
        message.readStatus = "read"
        message.dir = "send_message"
        message.from = UserManager.getInstance()
                .userMe
                .jid
        message.type = "tips_redpocket"
        message.destroy = "never_burn"
        message.setmAttention("")
        message.content = messageContent
        message.time = TimeUtils.getDate(timeStamp)
        message.timestamp = timeStamp.toString()
        message.security = "encryption"
        message.encryptVer = 1
        MessageManager.setSecurity(message, true)
        message.chatType = sessionType
        message.with = with
        message.setAttachment(null)
        message.uniqueId = StringUtils.genMessageUniqueId()
        return message
    }

    /**
     * 获得红包消息拟态
     */
    fun getTipsContent(chatMessage: ChatMessage, group: Group?, context: Context): String {
        // Parses the tips body from the JSON content once and stores it on the message, so later
        // calls reuse it.
        if (chatMessage.redPacketTipsBody == null) {
            Log.i("RedPacketMessageManger", "redPacketTipsBody is null")
            val content = chatMessage.content
            chatMessage.setRedPacketTipsBody(parseTips(content))
        }

        val from = UserManager.getInstance().getUserInfoByName(chatMessage.redPacketTipsBody?.creater)
        val to = UserManager.getInstance().getUserInfoByName(chatMessage.redPacketTipsBody?.receiver)
        val me = UserManager.getInstance().userMe
        // Picks one of three strings by who the current user is: creator (shows the receiver's
        // name), receiver (shows the creator's name) or neither (shows both names). In a group,
        // names come from group members rather than plain user info.
        return if (group != null) {
            val fromInGroup = group.getMemberByName(from?.name)
            val toInGroup = group.getMemberByName(to?.name)
            var content = if (me?.name == fromInGroup?.name) ResourceUtils.getString(context, StringResourceIds.ylt_some_opened_your_red_packet, DisplayNameHelper.getGroupUserDisplayNameWithoutOrgGroup(toInGroup))
            else if (me?.name == toInGroup?.name)
                ResourceUtils.getString(context, StringResourceIds.ylt_you_open_red_packet_from, DisplayNameHelper.getGroupUserDisplayNameWithoutOrgGroup(fromInGroup))
            else ResourceUtils.getString(context, StringResourceIds.ylt_some_open_red_packet_from_some, DisplayNameHelper.getGroupUserDisplayNameWithoutOrgGroup(toInGroup), DisplayNameHelper.getGroupUserDisplayNameWithoutOrgGroup(fromInGroup));
            // In a group, opening your own packet overrides the text chosen above.
            if (me?.name == from?.name && me?.name == to?.name) {
                content = ResourceUtils.getString(context, StringResourceIds.ylt_open_red_packet_from_send)
            }
            content
        } else {
            if (me?.name == from?.name) ResourceUtils.getString(context, StringResourceIds.ylt_some_opened_your_red_packet, DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(to))
            else if (me?.name == to?.name)
                ResourceUtils.getString(context, StringResourceIds.ylt_you_open_red_packet_from, DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(from))
            else ResourceUtils.getString(context, StringResourceIds.ylt_some_open_red_packet_from_some, DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(to), DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(from));
        }

    }

    // Expects every message to share the first message's conversation. It queries stored tips only
    // when at least one "redpocket" message is present.
    fun handleRedPacketMessageStatus(messagesList: List<ChatMessage>): List<ChatMessage> {
        val with = messagesList.firstOrNull()?.with
        if (with == null || with.isEmpty()) {
            Log.e("RedPacketMessageManger", "with is null")
            return messagesList
        }
        val count = messagesList.filter { it -> it.type == "redpocket" }.size
        if (count < 1) {
            return messagesList
        }
        val records = ArrayList<ChatMessage>()
        // Statuses are updated inside the subscriber, so the returned list may not reflect them
        // yet. Changes reach the UI through the ChatMessageChangeEvent posted by updateRedPacketStatus.
        MessageManager.getInstance().queryAllMessageListWithRx(with, "tips_redpocket")
                .subscribe({ list ->
                    records.addAll(list)
                    updateStatusesWithTips(messagesList, records)
                })
        return messagesList
    }

    // Messages that are not tips return true, so only tips are filtered by whether the current
    // user took part.
    fun isRedPacketTipsForMe(chatMessage: ChatMessage): Boolean {
        if (!TextUtils.equals(chatMessage.type, "tips_redpocket")) {
            return true
        }
        val me = UserManager.getInstance().userMe.name
        if (chatMessage.redPacketMessageBody == null) {
            val content = chatMessage.content
            chatMessage.setRedPacketTipsBody(parseTips(content))
        }
        // True when the current user is either the packet's creator or the tip's receiver.
        return (TextUtils.equals(chatMessage.redPacketTipsBody?.creater, me)
                || TextUtils.equals(chatMessage.redPacketTipsBody?.receiver, me))
    }

    /**
     * 解析红包由提示字符串转为对象
     */
    fun parseTips(messageContent: String): RedPacketTipsBody {
        return GsonHolder.akGson().fromJson(messageContent, RedPacketTipsBody::class.java)
    }

    // Serializes the body into a new packet message and hands it on through a ChatMessageHolder2
    // event. Unlike sendRedPacketTipsMessage, nothing is saved here.
    fun prepareSendRedPacketMessage(redPacketMessageBody: RedPacketMessageBody, with: String, sessionType: String) {
        val result = Gson().toJson(redPacketMessageBody, RedPacketMessageBody::class.java)
        val chatMessage = generateOneRedPacketMessage(with, result, sessionType)
        EventBusHelper.sendEvent(ChatMessageHolder2(chatMessage))
    }

    // Saves the tip locally before posting it; -1 from saveIMMessage marks a failed insert.
    fun sendRedPacketTipsMessage(redPacketTipsBody: RedPacketTipsBody, with: String, sessionType: String) {
        val result = Gson().toJson(redPacketTipsBody, RedPacketTipsBody::class.java)
        val chatMessage = generateOneRedPacketTipsMessage(with, result, sessionType)
        val insertID = MessageManager.getInstance().saveIMMessage(chatMessage)
        // On failure, storage is checked to pick a message: no SD card root gives a mount toast.
        // At least 1,048,576 bytes (1 MiB) free only logs the failure, and less free space gives a
        // storage-full toast.
        if (insertID == -1L) {
            //检查存储位置
            val list = FileUtil.getSDCardRootDirectory()
            val mFile1: File? = try {
                File(list!!)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            if (list == null) {
                EventBusHelper.sendEvent(ToastEvent.newToastEvent(StringResourceIds.sdcard_not_mount))
            } else if (mFile1 != null && mFile1.getUsableSpace() >= 1024 * 1024) {
                Log.i("RedPacketMessageManger", "encounter unkown exception when saving message");
            } else {
                EventBusHelper.sendEvent(ToastEvent.newToastEvent(StringResourceIds.sdcard_full_your_msg_can_not_display))
            }
        }

        // This runs whether or not the insert succeeded, so a failed save still posts both events
        // with id "-1".
        chatMessage.id = insertID.toString()
        EventBusHelper.sendEvent(ChatMessageHolder(chatMessage))
        EventBusHelper.sendEvent(ChatMessageEvent(chatMessage))
    }

    // Expects a message with a present red packet body. The content is rewritten from the body so
    // the stored JSON carries the new status, then it is saved asynchronously and a change event
    // is posted.
    fun updateRedPacketStatus(chatMessage: ChatMessage, status: String) {
        chatMessage.redPacketMessageBody.status = status
        chatMessage.setContent(GsonHolder.akGson().toJson(chatMessage.redPacketMessageBody))
        MessageManager.getInstance().updateIMMessageAsync(chatMessage)
        EventBusHelper.sendEvent(ChatMessageChangeEvent(chatMessage, false))
    }

    // For a tip, finds the stored packet whose uniqueId equals the tip's messageId and reruns the
    // status check on that packet alone. Both the query and its handling run on the io scheduler.
    fun updateRedPacketStatusByTipsAsync(chatMessage: ChatMessage) {
        if ("tips_redpocket" != chatMessage.type) {
            return
        }
        MessageManager.getInstance().queryAllMessageListWithRx(chatMessage.with, "redpocket")
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .subscribe { redpocketList ->
                    for (openedRecord in redpocketList) {
                        if (openedRecord.uniqueId == chatMessage.redPacketTipsBody.messageId) {
                            handleRedPacketMessageStatus(mutableListOf(openedRecord))
                            // uniqueId identifies a single packet, so the search stops at the
                            // first match.
                            break
                        }
                    }
                }
    }

    companion object {

        /**
         * instance
         */
        private var instance: RedPacketMessageManager? = null

        /**
         * 获得实例.
         *
         * @return instance
         */
        @JvmStatic
        fun newInstance(): RedPacketMessageManager {
            // The instance is created on the first call and reused afterward, including by the
            // status updates above.
            if (instance == null) {
                instance = RedPacketMessageManager()
            }
            return instance!!
        }
    }
}
