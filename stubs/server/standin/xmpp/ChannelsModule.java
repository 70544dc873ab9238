package standin.xmpp;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.vysper.xmpp.modules.DefaultModule;
import org.apache.vysper.xmpp.protocol.HandlerDictionary;

import com.asim.protobuf.Akeychat;

/**
 * Stands in for the channels and bots of the app's chat server: the ones the server offers
 * (seeded from standin/channels.txt), found by the app's search (querychannel and querybot:
 * a part of the name or ID, or the exact inner ID).
 */
public final class ChannelsModule extends DefaultModule {

    static final String NS = "http://akey.im/protocol/xmpp/iq/";
    public static final Path SEED = Paths.get("stubs", "server", "standin", "channels.txt");

    private final Map<String, Akeychat.ChannelInfo> channels = new ConcurrentHashMap<>();
    private final Map<String, Akeychat.BotInfo> bots = new ConcurrentHashMap<>();

    public ChannelsModule() {
        try {
            for (String line : Files.readAllLines(SEED, StandardCharsets.UTF_8)) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                String[] f = line.split("\\s+", 3);
                if ("channel".equals(f[0])) {
                    channels.put(f[1], Akeychat.ChannelInfo.newBuilder().setChannelId(f[1]).setInnerId(f[1]).setName(f[2])
                            .setVersioncode(1).build());
                } else if ("bot".equals(f[0])) {
                    bots.put(f[1], Akeychat.BotInfo.newBuilder().setBotId(f[1]).setInnerId(f[1]).setName(f[2])
                            .setEnable(true).setIsPublic(true).setVersioncode(1).build());
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("no seed channels at " + SEED.toAbsolutePath(), e);
        }
    }

    @Override
    public String getName() {
        return "channels";
    }

    @Override
    public String getVersion() {
        return "1";
    }

    @Override
    protected void addHandlerDictionaries(List<HandlerDictionary> dictionaries) {
        dictionaries.addAll(new AppIq()
                .on("querychannel", NS + "querychannel", (account, req, s) -> {
                    Akeychat.ChannelQueryRequest r = Akeychat.ChannelQueryRequest.parseFrom(req);
                    Akeychat.ChannelQueryResponse.Builder b = Akeychat.ChannelQueryResponse.newBuilder().setResult(AccountSyncModule.ok());
                    for (Akeychat.ChannelInfo c : channels.values()) {
                        if (matches(r.getQueryType() == Akeychat.ChannelQueryRequestType.ChannelInnerIdType,
                                r.getFilter(), c.getInnerId(), c.getChannelId(), c.getName())) b.addChannels(c);
                    }
                    return b.build().toByteArray();
                })
                .on("querybot", NS + "querybot", (account, req, s) -> {
                    Akeychat.BotQueryRequest r = Akeychat.BotQueryRequest.parseFrom(req);
                    Akeychat.BotQueryResponse.Builder b = Akeychat.BotQueryResponse.newBuilder().setResult(AccountSyncModule.ok());
                    for (Akeychat.BotInfo c : bots.values()) {
                        if (matches(r.getQueryType() == Akeychat.BotQueryRequestType.BotInnerIdType,
                                r.getFilter(), c.getInnerId(), c.getBotId(), c.getName())) b.addBots(c);
                    }
                    return b.build().toByteArray();
                })
                .dictionaries());
    }

    /** The exact inner ID, or a part of the ID or the name (any case). */
    private static boolean matches(boolean byInnerId, String filter, String innerId, String id, String name) {
        if (byInnerId) return innerId.equals(filter);
        String f = filter.toLowerCase();
        return !f.isEmpty() && (id.toLowerCase().contains(f) || name.toLowerCase().contains(f));
    }
}
