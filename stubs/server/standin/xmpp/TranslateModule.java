package standin.xmpp;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;


import com.asim.protobuf.Akeychat;

/**
 * Stands in for the chat server's keeping of an account's translation settings, as the app's
 * chat (SessionManager.changeSessionTranslateConfig, app/smack/TranslateSessionInfoSetIQ) and its
 * language screen (AppConfigManager.changeRcvTranslateLanToServer, TranslateInfoSetIQ) set them:
 * translate_session_info_set (TranslateSessionInfoSet: the fields the request carries replace the
 * session's, by peer name and chat type) and translate_info_set (TranslateInfoSet: the language
 * received messages are translated into), each answered with an OpBaseResult and handed back in
 * the sync (TranslateInfosSyncResponse, sync type 15, as full data once the account has any).
 * There is no translation engine here: a translation request, send_msg_translate
 * (TranslateInfoRequest) or receive_msg_translate (TranslateMessagesRequest), is refused with a
 * return code and a description.
 */
public final class TranslateModule extends StandInModule {

    private static final String NS = "http://akey.im/protocol/xmpp/iq/";
    private static final String PART = "session_translate";
    /** The return code of a translation request, which no engine here can do. */
    private static final int NO_ENGINE = 1;

    private final AccountState state;
    /** Each account's session settings by peer name and chat type. */
    private final Map<String, Map<String, Akeychat.TranslateSessionInfo>> sessions = new ConcurrentHashMap<>();
    /** Each account's language for received messages. */
    private final Map<String, String> receiveLang = new ConcurrentHashMap<>();

    public TranslateModule(AccountState state) {
        super("stand-in translation settings");
        this.state = state;
        answers.on("translate_session_info_set", NS + "translate_session_info_set", (account, req, s) ->
                        Akeychat.TranslateSessionInfoSetReponse.newBuilder()
                                .setResult(set(account, Akeychat.TranslateSessionInfoSet.parseFrom(req))).build().toByteArray())
                .on("translate_info_set", NS + "translate_info_set", (account, req, s) -> {
                    receiveLang.put(account, Akeychat.TranslateInfoSet.parseFrom(req).getReceiveMsgTranslateLang());
                    return Akeychat.TranslateInfoSetReponse.newBuilder().setResult(changed(account)).build().toByteArray();
                })
                .on("send_msg_translate", NS + "send_msg_translate", (account, req, s) ->
                        Akeychat.TranslateInfoIQResponse.newBuilder().setResult(noEngine()).build().toByteArray())
                .on("receive_msg_translate", NS + "receive_msg_translate", (account, req, s) ->
                        Akeychat.TranslateMessagesIQResponse.newBuilder().setResult(noEngine()).build().toByteArray());
    }

    /** The account's setting for a peer (name before the "@") in a chat type, or null. */
    public synchronized Akeychat.TranslateSessionInfo session(String account, String peer, Akeychat.ChatType type) {
        return mine(account).get(peer + "/" + type);
    }

    /** The account's language for received messages, or null. */
    public String receiveLang(String account) {
        return receiveLang.get(account);
    }

    /** The translation part of an account's sync: all of it, as full data, once it has any. */
    public synchronized Akeychat.TranslateInfosSyncResponse sync(String account) {
        if (!sessions.containsKey(account) && !receiveLang.containsKey(account)) {
            return Akeychat.TranslateInfosSyncResponse.getDefaultInstance();
        }
        Akeychat.TranslateInfosSyncResponse.Builder r = Akeychat.TranslateInfosSyncResponse.newBuilder()
                .addAllTranslateInfo(mine(account).values()).setIsFullData(true)
                .setVersioncode(state.version(account, PART));
        if (receiveLang.containsKey(account)) {
            r.setReceiveMsgTranslateLang(receiveLang.get(account));
        }
        return r.build();
    }

    private synchronized Akeychat.OpBaseResult set(String account, Akeychat.TranslateSessionInfoSet req) {
        String key = req.getPeername() + "/" + req.getType();
        Akeychat.TranslateSessionInfo.Builder info = mine(account).getOrDefault(key,
                Akeychat.TranslateSessionInfo.newBuilder().setPeername(req.getPeername()).setType(req.getType()).build()).toBuilder();
        if (req.hasSendMsgTranslate()) info.setSendMsgTranslate(req.getSendMsgTranslate());
        if (req.hasSendMsgTranslateLang()) info.setSendMsgTranslateLang(req.getSendMsgTranslateLang());
        if (req.hasReceiveMsgTranslate()) info.setReceiveMsgTranslate(req.getReceiveMsgTranslate());
        if (req.hasSeqno()) info.setSeqno(req.getSeqno());
        mine(account).put(key, info.build());
        return changed(account);
    }

    private Akeychat.OpBaseResult changed(String account) {
        state.changed(account, PART);
        return Akeychat.OpBaseResult.newBuilder().setReturnCode(0).setDescription("").build();
    }

    private static Akeychat.OpBaseResult noEngine() {
        return Akeychat.OpBaseResult.newBuilder().setReturnCode(NO_ENGINE)
                .setDescription("no translation engine on this server").build();
    }

    private Map<String, Akeychat.TranslateSessionInfo> mine(String account) {
        return sessions.computeIfAbsent(account, a -> new LinkedHashMap<>());
    }
}
