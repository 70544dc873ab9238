package im.sdk.manager;

import android.content.Context;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;

import ak.im.module.ChatMessage;
import ak.im.module.CtrlMessage;
import ak.im.module.Group;
import ak.im.module.MUCMemberAliasUpdate;
import ak.im.module.ReceiveReceiptMessage;
import android.text.TextUtils;
import app.callback.GroupTextMsgReceiveHandler;
import app.event.ChatMessageChangeEvent;
import app.event.ContactChangedEvent;
import im.utils.EventBusHelper;
import app.callback.Handler;
import app.worker.MessageReliabilityManager;
import app.im.AppContextHolder;
import app.smack.AttentionPresenceExtension;
import app.smack.BotUnsubscribeExtension;
import app.smack.ChannelSubscribeExtension;
import app.smack.ChannelUnsubscribeExtension;
import app.smack.GroupTopMessageConfirmExtension;
import app.smack.SubscribedBotExtension;
import app.smack.SubscribedMessageExtension;
import im.utils.Log;

/**
 * The listeners of incoming stanzas on the XMPP connection. Chat and normal messages go to the
 * chat message listener (MessageListenerManger$1), group messages to receiveGroupMessage;
 * presences, and messages that carry a presence payload, become tasks for the manager the
 * payload concerns. All these tasks run in order on
 * MessageManager's receiving worker. Each new connection gets the listeners when it is made, and
 * an interceptor that hands the messages the server acknowledges to MessageReliabilityManager.
 */
public class MessageListenerManger {

    private static final String TAG = "MessageListenerManger";

    private static volatile MessageListenerManger instance;

    Context context;

    private final StanzaListener chatMessageListener;

    private final StanzaListener presenceListener;

    private final StanzaListener groupMessageListener;

    private MessageListenerManger(Context context) {
        this.context = context;
        chatMessageListener = new MessageListenerManger$1(this);
        presenceListener = stanza -> {
            Handler task = createPresenceMessageTask(stanza);
            if (task != null) {
                MessageManager.addHandlerIntoRecver(task::execute);
            }
        };
        groupMessageListener = stanza -> {
            if (!TextUtils.isEmpty(((Message) stanza).getBody())) {
                MessageManager.addHandlerIntoRecver(() -> receiveGroupMessage((Message) stanza));
            }
        };
    }

    static MessageListenerManger getInstance() {
        if (instance == null) {
            synchronized (MessageListenerManger.class) {
                if (instance == null) {
                    instance = new MessageListenerManger(AppContextHolder.get());
                }
            }
        }
        return instance;
    }

    /** Installs the listeners on a new connection, before it logs in, and starts the workers they feed. */
    void addListeners(XMPPConnection connection) {
        MessageManager.initWorker();
        connection.addSyncStanzaListener(chatMessageListener, MessageTypeFilter.NORMAL_OR_CHAT);
        connection.addSyncStanzaListener(presenceListener, StanzaTypeFilter.PRESENCE);
        connection.addSyncStanzaListener(groupMessageListener, MessageTypeFilter.GROUPCHAT);
        connection.addStanzaInterceptor(
                stanza -> MessageReliabilityManager.getInstance().addMessageForReliability((Message) stanza),
                MessageListenerManger::isAcknowledgedByServer);
    }

    /**
     * The outgoing messages the server acknowledges, by returning them numbered to the sending
     * device (the "from me" branch of the chat listener): chat texts and attachments. The
     * reliability manager resends them until then.
     */
    static boolean isAcknowledgedByServer(Stanza stanza) {
        return stanza instanceof Message
                && ("message.prop.type.chat".equals(MessageManager.getStringProperty(stanza, "message.prop.type"))
                || CtrlMessage.isAttachmentMsg(MessageManager.getStringProperty(stanza, "message.prop.ctrl.msgtype")));
    }

    /**
     * A group message from its room (room@conference.&lt;domain&gt;/&lt;sender&gt;): the copy of a
     * message this device sent is the server's receipt of it; a text from a member is stored,
     * counted in the group's session, noticed (as a mention when it names members) and shown; the
     * notice of a vote or review launched in the group goes to GroupManager.handleMucVoteMessage.
     */
    static void receiveGroupMessage(Message message) {
        String id = MessageManager.getStringProperty(message, "message.prop.id");
        if (UserManager.getInstance().isUserMebyJID(MessageManager.getJid(message, true))
                && MessageManager.getInstance().getOneMessageByUniqueId(id) != null) {
            ReceiveReceiptMessage receipt = new ReceiveReceiptMessage(message);
            receipt.setMessageType("message");
            receipt.setMessageID(MessageManager.getStringProperty(message, "message.prop.with") + "_" + id);
            receipt.setTimestamp(MessageManager.getStringProperty(message, "message.prop.timestamp"));
            String seqNo = MessageManager.getStringProperty(message, "message.prop.seqNo");
            receipt.setmSeqNO(seqNo == null ? -1 : Long.parseLong(seqNo));
            MessageManager.addMessageReliability(receipt);
            return;
        }
        if ("message.prop.type.chat".equals(MessageManager.getStringProperty(message, "message.prop.type"))) {
            new GroupTextMsgReceiveHandler(message, msg -> {
                msg.setId(Long.toString(MessageManager.getInstance().saveIMMessageWithoutSession(msg)));
                if (msg.getmBeAtJidsList() != null && msg.getmBeAtJidsList().size() > 0) {
                    NoticeManager.getInstance().dispatchGroupAtMsg(msg.getFrom(), msg.getWith(), msg);
                } else {
                    NoticeManager.getInstance().dispatchGroupMsg(msg.getFrom(), msg.getWith(), false);
                }
                EventBusHelper.sendEvent(new ChatMessageChangeEvent(msg, true, false));
            }).execute();
        } else if (ChatMessage.CHAT_VOTE.equals(MessageManager.getStringProperty(message, "message.prop.ctrl.msgtype"))
                || ChatMessage.CHAT_REVIEW.equals(MessageManager.getStringProperty(message, "message.prop.ctrl.msgtype"))) {
            GroupManager.getInstance().handleMucVoteMessage(message);
        }
    }

    /**
     * The task for a stanza that carries a presence payload (a presence, or a message with a
     * sequence number that is no chat message): the first payload the app knows goes to the
     * manager it concerns (a friend's online state is followed by UserManager's roster listener; a
     * new friend the server names in a newsubscribe payload is loaded into the contacts, which
     * the contacts tab then reloads).
     * Null when there is nothing to do.
     */
    static Handler createPresenceMessageTask(Stanza stanza) {
        for (ExtensionElement extension : stanza.getExtensions()) {
            if (extension instanceof AttentionPresenceExtension) {
                return () -> MessageManager.getInstance().handleAttentionModifyPresence((AttentionPresenceExtension) extension);
            }
            if (extension instanceof GroupTopMessageConfirmExtension) {
                return () -> MessageManager.getInstance().handleTopMsgConfirmPresence((GroupTopMessageConfirmExtension) extension);
            }
            if (extension instanceof ChannelSubscribeExtension) {
                return () -> ChannelManager.getSingleton().handleFollowPresence((ChannelSubscribeExtension) extension);
            }
            if (extension instanceof ChannelUnsubscribeExtension) {
                return () -> ChannelManager.getSingleton().handleUnFollowPresence((ChannelUnsubscribeExtension) extension);
            }
            if (extension instanceof SubscribedBotExtension) {
                return () -> BotManager.getSingleton().handleFollowPresence((SubscribedBotExtension) extension);
            }
            if (extension instanceof BotUnsubscribeExtension) {
                return () -> BotManager.getSingleton().handleUnFollowPresence((BotUnsubscribeExtension) extension);
            }
            if (extension instanceof SubscribedMessageExtension && ((SubscribedMessageExtension) extension).getSubscribedMessage() != null) {
                String friend = ((SubscribedMessageExtension) extension).getSubscribedMessage().getSubscriber();
                return () -> {
                    if (UserManager.getInstance().loadAndUpdateContacter(friend) == 0) {
                        EventBusHelper.sendEvent(new ContactChangedEvent());
                    }
                };
            }
            if (extension instanceof MUCMemberAliasUpdate) {
                return createGroupUpdateTask(stanza, (MUCMemberAliasUpdate) extension);
            }
        }
        Log.d(TAG, "nothing to do for " + stanza.getStanzaId());
        return null;
    }

    /**
     * A group update from the group's address: a change of the group's properties (in a message,
     * whose sender names the operator) or of one member's nickname.
     */
    private static Handler createGroupUpdateTask(Stanza stanza, MUCMemberAliasUpdate update) {
        if (update.getMemberInfo() == null || update.getMemberInfo().getUpdateMessage() == null) {
            Log.w(TAG, "group update without content ignore");
            return null;
        }
        String groupSimpleName = stanza.getFrom().asBareJid().toString().split("@")[0];
        Akeychat.MucRoomUpdatePresenceMessage updateMessage = update.getMemberInfo().getUpdateMessage();
        if (updateMessage.hasUpdateFields() && stanza instanceof Message) {
            Group group = GroupManager.getInstance().getGroupBySimpleName(groupSimpleName);
            if (group == null) {
                Log.w(TAG, "update of unknown group ignore:" + groupSimpleName);
                return null;
            }
            return new GroupUpdateTask(getInstance(), updateMessage, group, (Message) stanza);
        }
        return () -> GroupManager.getInstance().handleGroupMemberAliasUpdate(update, groupSimpleName);
    }
}
