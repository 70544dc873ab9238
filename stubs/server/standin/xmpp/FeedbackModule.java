package standin.xmpp;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.asim.protobuf.Akeychat;

/**
 * Stands in for the chat server's part in the customer service (feedback) the app's operators
 * answer: set_auto_reply (app/smack/SetAutoReplyIQ: SetAutoReplyRequest sessionId, autoReply;
 * sessionId "all" for every session of the operator) keeps whether the AI answers first, by
 * account and session id, and answers SetAutoReplyResponse 0.
 */
public final class FeedbackModule extends StandInModule {

    private static final String NS = "http://akey.im/protocol/xmpp/iq/";
    private final Map<String, Map<String, Boolean>> autoReply = new ConcurrentHashMap<>();

    public FeedbackModule() {
        super("stand-in feedback");
        answers.on("set_auto_reply", NS + "set_auto_reply", (account, req, s) -> {
                    Akeychat.SetAutoReplyRequest r = Akeychat.SetAutoReplyRequest.parseFrom(req);
                    autoReply.computeIfAbsent(account, k -> new ConcurrentHashMap<>()).put(r.getSessionId(), r.getAutoReply());
                    return Akeychat.SetAutoReplyResponse.newBuilder().setResult(AccountSyncModule.ok()).build().toByteArray();
                });
    }

    /** Whether the AI answers {@code sessionId} of {@code account} first, as last set (null: never set). */
    public Boolean autoReply(String account, String sessionId) {
        return autoReply.getOrDefault(account, Map.of()).get(sessionId);
    }
}
