/*
 * Builds a string map of chat-message details. The constructor fills it once from values captured
 * from AKCoreService and from the global AppConfigManager. Every key is fixed, and each value is
 * written exactly once.
 */
package ak.im.service;

import ak.im.module.AKSessionBean;
import ak.im.module.ChatMessage;
import im.sdk.manager.AppConfigManager;

import java.util.HashMap;

class AKCoreService$11 extends HashMap<String, String> {
    final AKCoreService this$0;
    final AKSessionBean val$session;
    final ChatMessage val$message;
    final boolean val$chatTypeFlag;
    final String val$receiverId;
    final String val$senderName;
    final String val$senderPhone;
    final String val$receiverName;

    AKCoreService$11(AKCoreService akCoreService, AKSessionBean session, ChatMessage message, boolean chatTypeFlag, String receiverId, String senderName, String senderPhone, String receiverName) {
        this.this$0 = akCoreService;
        this.val$session = session;
        this.val$message = message;
        this.val$chatTypeFlag = chatTypeFlag;
        this.val$receiverId = receiverId;
        this.val$senderName = senderName;
        this.val$senderPhone = senderPhone;
        this.val$receiverName = receiverName;
        // Prefers the enterprise ID of the configured server object; only when no server object is
        // set does it fall back to the stored server ID.
        put("serverID", AppConfigManager.getInstance().getServer() != null ? AppConfigManager.getInstance().getServer().getEnterpriseId() : AppConfigManager.getInstance().getServerId());
        // A null session yields an empty session ID rather than a null entry.
        put("sessionID", this.val$session == null ? "" : this.val$session.getSessionId());
        put("messageID", this.val$message.getUniqueId());
        // A true flag maps to "1" and a false flag to "2".
        put("chatType", this.val$chatTypeFlag ? "1" : "2");
        put("senderUserID", AppConfigManager.getInstance().getUsername());
        put("receiverID", this.val$receiverId);
        put("senderName", this.val$senderName);
        put("senderPhone", this.val$senderPhone);
        put("receiverName", this.val$receiverName);
    }
}
