package standin.xmpp;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.vysper.xmpp.addressing.EntityImpl;
import org.apache.vysper.xmpp.server.ServerRuntimeContext;
import org.apache.vysper.xmpp.server.SessionContext;
import org.apache.vysper.xmpp.stanza.Stanza;
import org.apache.vysper.xmpp.stanza.StanzaBuilder;

import com.asim.protobuf.Akeychat;

/**
 * Stands in for the channels part of the app's chat server: the channels and their articles
 * (seeded from channels.txt), which channels each account follows (the default ones from the
 * start), the channel query by inner id or by name/ID (querychannel), follow (subscribechannel)
 * and unfollow (unsubscribechannel), each followed by its presence to the account's clients with
 * the account's new channel version, a channel's articles (channelarticlehistory) and the newest
 * articles of all channels (toparticle), and the channel part of the login's sync (sync()).
 */
public final class ChannelsModule extends StandInModule {

    static final Path SEED = Paths.get("stubs", "server", "standin", "xmpp", "channels.txt");
    private static final String AKEY = "http://akey.im/protocol/xmpp/iq/", OTHER = "http://messaging.example/protocol/xmpp/iq/";
    /** The code the app takes as "channel deleted" on an unfollow. */
    static final int NO_SUCH_CHANNEL = 200107;

    private final AccountState state;
    private final String domain;
    private final Map<String, Akeychat.ChannelInfo> channels = new LinkedHashMap<>();
    private final List<Akeychat.Article> articles = new ArrayList<>();
    private final Map<String, Set<String>> follows = new ConcurrentHashMap<>();

    public ChannelsModule(AccountState state, String domain) {
        super("stand-in channels");
        this.state = state;
        this.domain = domain;
        long now = System.currentTimeMillis();
        for (String[] f : seed("channel")) {
            channels.put(f[1], Akeychat.ChannelInfo.newBuilder().setInnerId(f[1]).setChannelId(f[2]).setName(f[3])
                    .setOrganization(f[4]).setDescription(f[5]).setIsDefault("1".equals(f[6]))
                    .setManager("admin").setCreateTime(now).setUpdateTime(now).setVersioncode(1).build());
        }
        for (String[] f : seed("article")) {
            articles.add(Akeychat.Article.newBuilder().setChannelInnerId(f[1]).setChannelName(channels.get(f[1]).getName())
                    .setArticleId(f[2]).setTitle(f[3]).setDigest(f[4]).setUpdateTime(now + articles.size())
                    .setAllowForwarding(true).build());
        }
        answers.on("querychannel", AKEY + "querychannel", (account, req, s) ->
                        query(Akeychat.ChannelQueryRequest.parseFrom(req)).toByteArray())
                .on("subscribechannel", OTHER + "subscribechannel", (account, req, s) ->
                        Akeychat.SubscribeChannelResponse.newBuilder().setResult(
                                follow(account, Akeychat.SubscribeChannelRequest.parseFrom(req).getInnerId())).build().toByteArray())
                .on("unsubscribechannel", AKEY + "unsubscribechannel", (account, req, s) ->
                        Akeychat.UnSubscribeChannelResponse.newBuilder().setResult(
                                unfollow(account, Akeychat.UnSubscribeChannelRequest.parseFrom(req).getInnerId())).build().toByteArray())
                .on("channelarticlehistory", OTHER + "channelarticlehistory", (account, req, s) -> {
                    Akeychat.ChannelArticleHistoryQueryRequest r = Akeychat.ChannelArticleHistoryQueryRequest.parseFrom(req);
                    List<Akeychat.Article> of = newestFirst(r.getChannelInnerId());
                    return Akeychat.ChannelArticleHistoryQueryResponse.newBuilder().setResult(AccountSyncModule.ok())
                            .addAllArticles(page(of, r.getIndex(), r.getLen())).setTotalCount(of.size()).build().toByteArray();
                })
                .on("toparticle", AKEY + "toparticle", (account, req, s) -> {
                    Akeychat.TopArticleQueryRequest r = Akeychat.TopArticleQueryRequest.parseFrom(req);
                    List<Akeychat.Article> of = newestFirst(null);
                    return Akeychat.TopArticleQueryResponse.newBuilder().setResult(AccountSyncModule.ok())
                            .addAllArticles(page(of, r.getIndex(), r.getLen())).setTotalCount(of.size()).build().toByteArray();
                });
    }

    /** The seed lines of this kind, split at "|". */
    static List<String[]> seed(String kind) {
        List<String[]> out = new ArrayList<>();
        try {
            for (String line : Files.readAllLines(SEED, StandardCharsets.UTF_8)) {
                if (line.startsWith(kind + "|")) out.add(line.split("\\|"));
            }
        } catch (Exception e) {
            throw new IllegalStateException("no seed " + SEED.toAbsolutePath(), e);
        }
        return out;
    }

    /** The channels an account follows (the default ones until it changes them). */
    public Set<String> followed(String account) {
        return follows.computeIfAbsent(account, a -> {
            Set<String> s = ConcurrentHashMap.newKeySet();
            channels.values().stream().filter(Akeychat.ChannelInfo::getIsDefault).forEach(c -> s.add(c.getInnerId()));
            return s;
        });
    }

    /** By inner id: that channel; otherwise the channels whose name or channel ID holds the filter. */
    private Akeychat.ChannelQueryResponse query(Akeychat.ChannelQueryRequest r) {
        Akeychat.ChannelQueryResponse.Builder b = Akeychat.ChannelQueryResponse.newBuilder().setResult(AccountSyncModule.ok());
        for (Akeychat.ChannelInfo c : channels.values()) {
            if (matches(r.getQueryType() == Akeychat.ChannelQueryRequestType.ChannelInnerIdType, r.getFilter(),
                    c.getInnerId(), c.getName(), c.getChannelId())) b.addChannels(c);
        }
        return b.build();
    }

    /** By inner id: that one; otherwise one whose name or ID holds the filter (any case). */
    static boolean matches(boolean byInnerId, String filter, String innerId, String name, String id) {
        String f = filter.toLowerCase();
        return byInnerId ? innerId.equals(filter) : !f.isEmpty() && (name.toLowerCase().contains(f) || id.toLowerCase().contains(f));
    }

    private Akeychat.OpBaseResult follow(String account, String innerId) {
        Akeychat.ChannelInfo c = channels.get(innerId);
        if (c == null) return AccountSyncModule.error(NO_SUCH_CHANNEL, "no such channel");
        if (!followed(account).add(innerId)) return AccountSyncModule.ok();
        long version = state.changed(account, AccountState.CHANNELS);
        tell(context, domain, account, "subscribechannel", Akeychat.ChannelSubscribePrecense.newBuilder()
                .setChannelInfo(c).setSubscriberChannelsVersioncode(version).build().toByteArray());
        return AccountSyncModule.ok();
    }

    private Akeychat.OpBaseResult unfollow(String account, String innerId) {
        Akeychat.ChannelInfo c = channels.get(innerId);
        if (c == null) return AccountSyncModule.error(NO_SUCH_CHANNEL, "no such channel");
        if (followed(account).remove(innerId)) {
            long version = state.changed(account, AccountState.CHANNELS);
            tell(context, domain, account, "unsubscribechannel", Akeychat.ChannelUnSubscribePrecense.newBuilder().setChannelInnerId(innerId)
                    .setSubscriberChannelsVersioncode(version).build().toByteArray());
        }
        return AccountSyncModule.ok();
    }

    /** Sends the account's online clients a presence holding the payload in {@code <x xmlns=NS+kind>}. */
    static void tell(ServerRuntimeContext context, String domain, String account, String kind, byte[] payload) {
        Stanza presence = new StanzaBuilder("presence", "jabber:client").addAttribute("from", domain)
                .addAttribute("to", account + "@" + domain)
                .startInnerElement("x", AKEY + kind).addText(Base64.getEncoder().encodeToString(payload)).endInnerElement().build();
        for (SessionContext s : context.getResourceRegistry().getSessions(new EntityImpl(account, domain, null))) {
            s.getResponseWriter().write(presence);
        }
    }

    /** The channel part of the login's sync: when the app is behind, what it follows and what it does not. */
    public Akeychat.ChannelsSyncResponse sync(String account, long appVersion) {
        long version = state.version(account, AccountState.CHANNELS);
        System.out.println("[xmpp] channel sync of " + account + ": app at " + appVersion + ", server at " + version);
        Akeychat.ChannelsSyncResponse.Builder b = Akeychat.ChannelsSyncResponse.newBuilder().setVersioncode(version);
        if (appVersion < version) {
            for (Akeychat.ChannelInfo c : channels.values()) {
                if (followed(account).contains(c.getInnerId())) b.addAddChannels(c);
                else b.addDeleteChannels(c.getInnerId());
            }
        }
        return b.build();
    }

    /** A channel's articles (all channels' for null), newest first. */
    private List<Akeychat.Article> newestFirst(String innerId) {
        List<Akeychat.Article> of = new ArrayList<>();
        for (Akeychat.Article a : articles) {
            if (innerId == null || innerId.equals(a.getChannelInnerId())) of.add(0, a);
        }
        return of;
    }

    /** The page of len items from index (counted from 1, as the app asks). */
    private static List<Akeychat.Article> page(List<Akeychat.Article> all, long index, long len) {
        int from = (int) Math.min(Math.max(index - 1, 0), all.size());
        return all.subList(from, (int) Math.min(all.size(), from + Math.max(len, 0)));
    }
}
