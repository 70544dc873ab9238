package standin.xmpp;

import java.io.IOException;
import java.net.InetSocketAddress;

import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.filterchain.DefaultIoFilterChainBuilder;
import org.apache.mina.core.filterchain.IoFilterAdapter;
import org.apache.mina.core.write.DefaultWriteRequest;
import org.apache.mina.core.write.WriteRequest;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.apache.vysper.mina.StanzaLoggingFilter;
import org.apache.vysper.mina.XmppIoHandlerAdapter;
import org.apache.vysper.mina.codec.StanzaWriteInfo;
import org.apache.vysper.mina.codec.XMPPProtocolCodecFactory;
import org.apache.vysper.xmpp.addressing.Entity;
import org.apache.vysper.xmpp.protocol.SessionStateHolder;
import org.apache.vysper.xmpp.server.SessionContext;
import org.apache.vysper.xmpp.server.Endpoint;
import org.apache.vysper.xmpp.server.ServerRuntimeContext;
import org.apache.vysper.xmpp.server.SessionState;
import org.apache.vysper.xmpp.stanza.Stanza;

/**
 * Stands in for the chat server's client port, as the app connects to it: plain TCP on one
 * address (Vysper's TCPEndpoint listens on all of them and does not tell a free port). The app's
 * connection has no TLS: Smack 4.2.4 opens its socket with XmppSocketFactory.createSocket(),
 * the overload that gives a plain socket, and ConnectionManager sets SecurityMode.disabled. So a
 * session starts where Vysper's sessions start after STARTTLS, at the SASL step (Vysper's stream
 * states allow SASL only from there); nothing else about the stream changes.
 */
public final class LoopbackEndpoint implements Endpoint {

    private final String host;
    private final int port;
    private final Consumer<String> closed;
    private ServerRuntimeContext serverRuntimeContext;
    private NioSocketAcceptor acceptor;

    /** closed hears the account of each logged-in session that ends (its last seen time). */
    public LoopbackEndpoint(String host, int port, Consumer<String> closed) {
        this.host = host;
        this.port = port;
        this.closed = closed;
    }

    public void setServerRuntimeContext(ServerRuntimeContext serverRuntimeContext) {
        this.serverRuntimeContext = serverRuntimeContext;
    }

    public void start() throws IOException {
        NioSocketAcceptor a = new NioSocketAcceptor();
        DefaultIoFilterChainBuilder chain = new DefaultIoFilterChainBuilder();
        chain.addLast("streamEnd", new StreamEnd());
        chain.addLast("xmppCodec", new ProtocolCodecFilter(new XMPPProtocolCodecFactory()));
        chain.addLast("wholeStanzas", new WholeStanzas());
        chain.addLast("loggingFilter", new StanzaLoggingFilter());
        a.setFilterChainBuilder(chain);
        XmppIoHandlerAdapter handler = new XmppIoHandlerAdapter() {
            @Override
            public void sessionCreated(IoSession ioSession) throws Exception {
                super.sessionCreated(ioSession);
                ((SessionStateHolder) ioSession.getAttribute(ATTRIBUTE_VYSPER_SESSIONSTATEHOLDER))
                        .setState(SessionState.ENCRYPTED);
            }

            @Override
            public void sessionClosed(IoSession ioSession) throws Exception {
                SessionContext session = (SessionContext) ioSession.getAttribute(ATTRIBUTE_VYSPER_SESSION);
                Entity account = session == null ? null : session.getInitiatingEntity();
                super.sessionClosed(ioSession);
                if (account != null) closed.accept(account.getNode());
            }
        };
        handler.setServerRuntimeContext(serverRuntimeContext);
        a.setHandler(handler);
        a.setReuseAddress(true);
        a.bind(new InetSocketAddress(host, port));
        acceptor = a;
    }

    /**
     * Vysper 0.7 decodes and encodes every session's stanzas with one UTF-8 decoder and encoder
     * (CharsetUtil), which several threads may not use at once: two clients' stanzas decoded at
     * the same time broke one's decoding and closed its session. So one thread at a time uses them.
     */
    private static final Object CODEC = new Object();

    /**
     * The end of the client's stream: Vysper 0.7's decoder drops it (the client would wait for the
     * server's end), so it is answered here and the connection closed, which ends the session.
     * With -Dstandin.trace the client's stanzas are printed.
     */
    private static final class StreamEnd extends IoFilterAdapter {
        private static final String END = "</stream:stream>";
        private static final boolean TRACE = System.getProperty("standin.trace") != null;

        @Override
        public void messageReceived(NextFilter next, IoSession session, Object message) throws Exception {
            if (message instanceof IoBuffer) {
                IoBuffer in = (IoBuffer) message;
                String text = new String(in.array(), in.arrayOffset() + in.position(), in.remaining(), StandardCharsets.UTF_8);
                if (TRACE) System.out.println("[xmpp] <- " + text);
                if (text.contains(END)) {
                    next.filterWrite(session, new DefaultWriteRequest(IoBuffer.wrap(END.getBytes(StandardCharsets.UTF_8))));
                    session.close(false);
                }
            }
            synchronized (CODEC) {
                next.messageReceived(session, message);
            }
        }
    }

    /**
     * Vysper's session writer marks a stream's opening as written only after handing it on, and
     * handles stanzas on a pool: the answer to the client's next stanza (its auth, or its bind on
     * the reopened stream) could still be taken for the opening, written with the XML declaration
     * and without its end tag, which breaks the client's stream. So only the opening gets the
     * declaration, every other stanza goes whole.
     */
    private static final class WholeStanzas extends IoFilterAdapter {
        @Override
        public void filterWrite(NextFilter next, IoSession session, WriteRequest request) throws Exception {
            if (request.getMessage() instanceof StanzaWriteInfo) {
                Stanza stanza = ((StanzaWriteInfo) request.getMessage()).getStanza();
                request = new DefaultWriteRequest(new StanzaWriteInfo(stanza, "stream".equals(stanza.getName())),
                        request.getFuture(), request.getDestination());
            }
            synchronized (CODEC) {
                next.filterWrite(session, request);
            }
        }
    }

    /** The port listened on (a free one when 0 was asked for). */
    public int port() {
        return acceptor.getLocalAddress().getPort();
    }

    public void stop() {
        acceptor.unbind();
        acceptor.dispose();
    }
}
