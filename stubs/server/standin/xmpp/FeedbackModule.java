package standin.xmpp;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.vysper.xml.fragment.XMLElement;
import org.apache.vysper.xmpp.stanza.Stanza;

import com.asim.protobuf.Akeychat;

/**
 * Stands in for the chat server's part in the customer service (feedback) the app's operators
 * answer: set_auto_reply (app/smack/SetAutoReplyIQ: SetAutoReplyRequest sessionId, autoReply;
 * sessionId "all" for every session of the operator) keeps whether the AI answers first, by
 * account and session id, and answers SetAutoReplyResponse 0; changed_feedback_session
 * (app/smack/ChangedFeedbackIQ, the feedback sync) answers ChangedFeedbackSessionResponse 0, as its
 * response carries no sessions.
 * The customer service itself, which the settings' Feedback row chats with: the login sync hands
 * it out as the app's assistant (AkeyXiaomiSyncResponse, user name "customerservice", which
 * UserManager.generateAKAssistantInfoSyncResponse makes customerservice@domain), and the texts the
 * app sends it (app/worker/SendTextMsgHandler: to the subdomain "customerservice", numbered and
 * receipted by ChatModule) are printed with the sender's account, as its operators read them.
 */
public final class FeedbackModule extends StandInComponent {

    /** The assistant's version in the login sync: an app behind it gets the assistant. */
    static final long VERSION = 1;
    static final Akeychat.AkeyXiaomiSyncResponse ASSISTANT = Akeychat.AkeyXiaomiSyncResponse.newBuilder()
            .setUsername("customerservice").setNickname("Customer service").setSex(Akeychat.Sex.Male)
            .setVersioncode(VERSION).build();

    private static final String NS = "http://akey.im/protocol/xmpp/iq/";
    private final Map<String, Map<String, Boolean>> autoReply = new ConcurrentHashMap<>();

    public FeedbackModule() {
        super("stand-in feedback", "customerservice");
        answers.on("set_auto_reply", NS + "set_auto_reply", (account, req, s) -> {
                    Akeychat.SetAutoReplyRequest r = Akeychat.SetAutoReplyRequest.parseFrom(req);
                    autoReply.computeIfAbsent(account, k -> new ConcurrentHashMap<>()).put(r.getSessionId(), r.getAutoReply());
                    return Akeychat.SetAutoReplyResponse.newBuilder().setResult(AccountSyncModule.ok()).build().toByteArray();
                })
                .on("changed_feedback_session", NS + "changed_feedback_session", (account, req, s) ->
                        Akeychat.ChangedFeedbackSessionResponse.newBuilder().setResult(AccountSyncModule.ok()).build().toByteArray());
    }

    /** Whether the AI answers {@code sessionId} of {@code account} first, as last set (null: never set). */
    public Boolean autoReply(String account, String sessionId) {
        return autoReply.getOrDefault(account, Map.of()).get(sessionId);
    }

    @Override
    protected void message(Stanza message) {
        List<XMLElement> body = message.getInnerElementsNamed("body");
        if (message.getFrom() == null || body.isEmpty() || body.get(0).getInnerText() == null
                || !"message.prop.type.chat".equals(ChatModule.property(message, "message.prop.type"))) {
            return;
        }
        System.out.println("[customerservice] " + message.getFrom().getNode() + ": " + body.get(0).getInnerText().getText());
    }
}
