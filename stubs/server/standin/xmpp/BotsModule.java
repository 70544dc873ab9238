package standin.xmpp;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.vysper.xml.fragment.XMLElement;
import org.apache.vysper.xmpp.addressing.Entity;
import org.apache.vysper.xmpp.delivery.failure.IgnoreFailureStrategy;
import org.apache.vysper.xmpp.stanza.MessageStanzaType;
import org.apache.vysper.xmpp.stanza.Stanza;
import org.apache.vysper.xmpp.stanza.StanzaBuilder;

import com.asim.protobuf.Akeychat;

/**
 * Stands in for the bots part of the app's chat server: the bots (seeded from channels.txt),
 * which bots each account follows (the default ones from the start), the bot query by inner id
 * or by name/ID (querybot), follow (subscribebot, then the subscribebot presence) and unfollow
 * (unsubscribebot, then the unsubscribebot presence), the bot sync of the login
 * (allbotsinfosync: the app's bots and versions against those followed) and the bots
 * themselves, on the subdomain "bot": a bot answers each chat text an account sends it with
 * the text and how many it has had from that account, as a numbered chat message of chat type
 * "bot".
 */
public final class BotsModule extends StandInComponent {

    private static final String NS = "http://akey.im/protocol/xmpp/iq/";
    static final int NO_SUCH_BOT = 200107;

    private final String domain;
    private final Map<String, Akeychat.BotInfo> bots = new LinkedHashMap<>();
    private final Map<String, Set<String>> follows = new ConcurrentHashMap<>();
    private final Map<String, AtomicLong> received = new ConcurrentHashMap<>();

    public BotsModule(String domain) {
        super("stand-in bots", "bot");
        this.domain = domain;
        long now = System.currentTimeMillis();
        for (String[] f : ChannelsModule.seed("bot")) {
            bots.put(f[1], Akeychat.BotInfo.newBuilder().setInnerId(f[1]).setBotId(f[2]).setName(f[3]).setDescription(f[4])
                    .setIsDefault("1".equals(f[5])).setIsPublic(true).setEnable(true).setIsCustomerBot(false)
                    .setManager("admin").setCreateTime(now).setUpdateTime(now).setVersioncode(1).build());
        }
        answers.on("querybot", NS + "querybot", (account, req, s) -> query(Akeychat.BotQueryRequest.parseFrom(req)).toByteArray())
                .on("subscribebot", NS + "subscribebot", (account, req, s) -> Akeychat.SubscribeBotResponse.newBuilder()
                        .setResult(follow(account, Akeychat.SubscribeBotRequest.parseFrom(req).getInnerId(), true)).build().toByteArray())
                .on("unsubscribebot", NS + "unsubscribebot", (account, req, s) -> Akeychat.UnSubscribeBotResponse.newBuilder()
                        .setResult(follow(account, Akeychat.UnSubscribeBotRequest.parseFrom(req).getInnerId(), false)).build().toByteArray());
    }

    public Set<String> followed(String account) {
        return follows.computeIfAbsent(account, a -> {
            Set<String> s = ConcurrentHashMap.newKeySet();
            bots.values().stream().filter(Akeychat.BotInfo::getIsDefault).forEach(b -> s.add(b.getInnerId()));
            return s;
        });
    }

    private Akeychat.BotQueryResponse query(Akeychat.BotQueryRequest r) {
        Akeychat.BotQueryResponse.Builder b = Akeychat.BotQueryResponse.newBuilder().setResult(AccountSyncModule.ok());
        for (Akeychat.BotInfo bot : bots.values()) {
            if (ChannelsModule.matches(r.getQueryType() == Akeychat.BotQueryRequestType.BotInnerIdType, r.getFilter(),
                    bot.getInnerId(), bot.getName(), bot.getBotId())) b.addBots(bot);
        }
        return b.build();
    }

    /** Follows (or unfollows) the bot; the account's clients hear of it by a presence. */
    private Akeychat.OpBaseResult follow(String account, String innerId, boolean on) {
        Akeychat.BotInfo bot = bots.get(innerId);
        if (bot == null) return AccountSyncModule.error(NO_SUCH_BOT, "no such bot");
        if (on ? followed(account).add(innerId) : followed(account).remove(innerId)) {
            ChannelsModule.tell(context, domain, account, on ? "subscribebot" : "unsubscribebot", on
                    ? Akeychat.BotSubscribePresence.newBuilder().setBotInfo(bot).build().toByteArray()
                    : Akeychat.BotUnSubscribePresence.newBuilder().setBotInnerId(innerId).build().toByteArray());
        }
        return AccountSyncModule.ok();
    }

    /** The bot sync: followed bots the app lacks are added, older ones updated, unfollowed ones deleted. */
    public Akeychat.AllBotsInfoSyncResponse sync(String account, Akeychat.AllBotsInfoSyncRequest r) {
        Akeychat.AllBotsInfoSyncResponse.Builder b = Akeychat.AllBotsInfoSyncResponse.newBuilder();
        Map<String, Long> has = new LinkedHashMap<>();
        for (Akeychat.BotSyncInfo i : r.getBotsList()) has.put(i.getInnerId(), i.getVersioncode());
        for (String id : followed(account)) {
            Akeychat.BotInfo bot = bots.get(id);
            if (!has.containsKey(id)) b.addAddBots(bot);
            else if (has.get(id) < bot.getVersioncode()) b.addUpdateBots(bot);
        }
        for (String id : has.keySet()) {
            if (!followed(account).contains(id)) b.addDeleteBots(id);
        }
        return b.build();
    }

    /** A bot's answer to a chat text: the text and the count of texts it has had from the sender. */
    @Override
    protected void message(Stanza message) {
        Entity to = message.getTo(), from = message.getFrom();
        XMLElement body = message.getFirstInnerElement() == null ? null
                : message.getInnerElementsNamed("body").isEmpty() ? null : message.getInnerElementsNamed("body").get(0);
        Akeychat.BotInfo bot = to == null || from == null ? null : bots.get(to.getNode());
        if (bot == null || body == null || body.getInnerText() == null
                || !"message.prop.type.chat".equals(ChatModule.property(message, "message.prop.type"))) {
            return;
        }
        String user = from.getNode();
        long n = received.computeIfAbsent(user + " " + bot.getInnerId(), k -> new AtomicLong()).incrementAndGet();
        String id = UUID.randomUUID().toString();
        Entity botJid = to.getBareJID(), userJid = from.getBareJID();
        StanzaBuilder reply = StanzaBuilder.createMessageStanza(botJid, userJid, MessageStanzaType.CHAT, null,
                bot.getName() + " (" + n + "): " + body.getInnerText().getText()).addAttribute("id", id);
        reply.startInnerElement("properties", ChatModule.PROPERTIES);
        String[][] props = {{"message.prop.id", id}, {"message.prop.type", "message.prop.type.chat"},
                {"message.prop.im.msgtype", "text"}, {"message.prop.chattype", "bot"}, {"message.prop.security", "plain"},
                {"message.prop.destroy", "never_burn"}, {"message.prop.with", userJid.getFullQualifiedName()},
                {"message.prop.timestamp", "" + System.currentTimeMillis()},
                {"message.prop.seqNo", "" + context.getModule(ChatModule.class).next(botJid, userJid)}};
        for (String[] p : props) {
            reply.startInnerElement("property", ChatModule.PROPERTIES)
                    .startInnerElement("name", ChatModule.PROPERTIES).addText(p[0]).endInnerElement()
                    .startInnerElement("value", ChatModule.PROPERTIES).addAttribute("type", "string").addText(p[1]).endInnerElement()
                    .endInnerElement();
        }
        reply.endInnerElement();
        try {
            context.getStanzaRelay().relay(userJid, reply.build(), IgnoreFailureStrategy.IGNORE_FAILURE_STRATEGY);
        } catch (Exception e) {
            System.out.println("[bots] answer to " + user + " failed: " + e);
        }
    }
}
