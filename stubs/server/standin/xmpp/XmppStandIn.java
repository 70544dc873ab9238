package standin.xmpp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.vysper.storage.OpenStorageProviderRegistry;
import org.apache.vysper.xmpp.modules.Module;
import org.apache.vysper.xmpp.modules.extension.xep0119_xmppping.XmppPingModule;
import org.apache.vysper.xmpp.modules.extension.xep0160_offline_storage.MemoryOfflineStorageProvider;
import org.apache.vysper.xmpp.addressing.EntityImpl;
import org.apache.vysper.xmpp.modules.roster.AskSubscriptionType;
import org.apache.vysper.xmpp.modules.roster.RosterItem;
import org.apache.vysper.xmpp.modules.roster.SubscriptionType;
import org.apache.vysper.xmpp.modules.roster.persistence.MemoryRosterManager;
import org.apache.vysper.xmpp.modules.roster.persistence.RosterManager;
import org.apache.vysper.xmpp.server.DefaultServerRuntimeContext;
import org.apache.vysper.xmpp.server.XMPPServer;

import standin.Accounts;

/**
 * Stands in for the app's chat (XMPP) server: Apache Vysper on one loopback address and port,
 * serving streams, resource binding, roster, presence, message routing, offline messages and
 * ping, with the app's own parts added: its login mechanism (AsimSasl), its plain-TCP client
 * port (LoopbackEndpoint) and modules for the app's own IQs (the list in modules()).
 * Accounts come from standin.Accounts.
 */
public final class XmppStandIn {

    private final XMPPServer server;
    private final LoopbackEndpoint endpoint;
    private final String domain;
    private final Accounts accounts;
    private final AccountState state;

    private XmppStandIn(XMPPServer server, LoopbackEndpoint endpoint, String domain, Accounts accounts,
            AccountState state) {
        this.server = server;
        this.endpoint = endpoint;
        this.domain = domain;
        this.accounts = accounts;
        this.state = state;
    }

    /** Starts the chat server on host:port (0: a free port) for the domain, with these accounts. */
    public static XmppStandIn start(String host, int port, String domain, Accounts accounts) throws Exception {
        XMPPServer server = new XMPPServer(domain);
        OpenStorageProviderRegistry storage = new OpenStorageProviderRegistry();
        storage.add(new AccountStore(accounts, domain));
        storage.add(new MemoryRosterManager());
        storage.add(new MemoryOfflineStorageProvider());
        server.setStorageProviderRegistry(storage);
        AsimSasl login = new AsimSasl(accounts);
        // beside Vysper's PLAIN (checked against the accounts too), which plain XMPP clients use
        server.setSASLMechanisms(Collections.singletonList(login));
        // Vysper builds a TLS context at start; the app's connection uses none (LoopbackEndpoint),
        // so it gets an empty key store
        KeyStore none = KeyStore.getInstance("JKS");
        none.load(null, null);
        ByteArrayOutputStream store = new ByteArrayOutputStream();
        none.store(store, "standin".toCharArray());
        server.setTLSCertificateInfo(new ByteArrayInputStream(store.toByteArray()), "standin");
        AccountState state = new AccountState();
        LoopbackEndpoint endpoint = new LoopbackEndpoint(host, port, state::seen);
        server.addEndpoint(endpoint);
        server.start();
        ((DefaultServerRuntimeContext) server.getServerRuntimeContext()).addDictionary(AsimSasl.responses());
        XmppStandIn standIn = new XmppStandIn(server, endpoint, domain, accounts, state);
        for (Module m : standIn.modules()) {
            server.addModule(m);
        }
        if (Files.exists(ROSTER_SEED)) {
            for (String line : Files.readAllLines(ROSTER_SEED, StandardCharsets.UTF_8)) {
                String[] pair = line.trim().split("\\s+");
                if (pair.length == 2 && !pair[0].startsWith("#")
                        && accounts.find(pair[0]) != null && accounts.find(pair[1]) != null) {
                    standIn.befriend(pair[0], pair[1]);
                }
            }
        }
        System.out.println("[xmpp] chat server for " + domain + " on " + host + ":" + endpoint.port());
        return standIn;
    }

    /** The modules beside Vysper's roster and service discovery; one line each. */
    private List<Module> modules() {
        List<Module> m = new ArrayList<>();
        m.add(new XmppPingModule());
        GroupModule groups = new GroupModule(accounts, state, domain);
        m.add(new AccountSyncModule(accounts, state, domain, groups));
        m.add(new WorkspaceModule());
        m.add(new ChatModule());
        m.add(new ContactsModule(this, standin.Organisation.seeded()));
        m.add(new ChatSettingsModule(accounts, state));
        m.add(new SearchSwitchModule(state));
        m.add(new PasswordCheckModule(accounts));
        m.add(new CallModule(accounts, domain));
        m.add(groups);
        m.add(new ChannelsModule(state, domain));
        m.add(new BotsModule(domain));
        m.add(new ComplaintsModule());
        m.add(new RecallModule(domain));
        m.add(new VotesModule(groups));
        m.add(new GroupMembersModule(groups, accounts, state));
        m.add(new FoldersModule(state));
        m.add(new GroupSignInModule(groups));
        m.add(new BlockModule(accounts, state));
        m.add(new DevicesModule(state, domain));
        m.add(new McuModule(accounts, domain));
        m.add(new MucMessageStatusModule(groups));
        m.add(new FeedbackModule());
        m.add(new TranslateModule(state));
        m.add(new MiyunModule());
        m.add(new PasscodeModule());
        m.add(new NightLockModule(state));
        return m;
    }

    /** The seed friendships: lines of two user names, made friends at the start. */
    public static final Path ROSTER_SEED = Paths.get("stubs", "server", "standin", "xmpp", "roster.txt");

    /** Makes two accounts friends: contacts both ways in their rosters; their friend lists change. */
    public void befriend(String a, String b) throws Exception {
        RosterManager roster = (RosterManager) server.getServerRuntimeContext().getStorageProvider(RosterManager.class);
        EntityImpl ja = new EntityImpl(a, domain, null), jb = new EntityImpl(b, domain, null);
        roster.addContact(ja, new RosterItem(jb, accounts.find(b).nickname, SubscriptionType.BOTH, AskSubscriptionType.NOT_SET));
        roster.addContact(jb, new RosterItem(ja, accounts.find(a).nickname, SubscriptionType.BOTH, AskSubscriptionType.NOT_SET));
        state.changed(a, AccountState.FRIENDS);
        state.changed(b, AccountState.FRIENDS);
    }

    public int port() {
        return endpoint.port();
    }

    public String domain() {
        return domain;
    }

    public Accounts accounts() {
        return accounts;
    }

    /** Vysper's server, for modules and tests that need its runtime context. */
    public XMPPServer server() {
        return server;
    }

    public void stop() {
        server.stop();
    }
}
