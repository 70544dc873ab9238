package im.sdk.manager;

import im.utils.HttpURLTools;
import im.utils.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.SocketFactory;

public class XmppSocketFactory extends SocketFactory {

    private static SocketFactory sslSocketFactory = null;

    private static volatile XmppSocketFactory instance = null;

    private Socket socket = null;

    /**
     * Only the first call's rid is used. Later calls return the same instance and ignore rid.
     */
    public static XmppSocketFactory getInstance(String rid) {
        if (instance == null) {
            synchronized (XmppSocketFactory.class) {
                if (instance == null) {
                    // This is assigned before the volatile instance is published, so any thread
                    // that sees a non-null instance also sees this factory.
                    sslSocketFactory = HttpURLTools.getSSLSocketFactory(rid);
                    instance = new XmppSocketFactory();
                }
            }
        }
        return instance;
    }

    private static void configureSocket(final Socket socket) throws IOException {
        socket.setKeepAlive(true);
        // A timeout of zero lets reads block indefinitely. Nagle's algorithm stays enabled.
        socket.setSoTimeout(0);
        socket.setTcpNoDelay(false);
    }
    @Override
    public Socket createSocket() throws IOException {
        Log.w("XmppSocketFactory", "create null socket");
        // Unlike the other overloads, this socket is plain, unconnected and not created by
        // sslSocketFactory.
        socket = new Socket();
        configureSocket(socket);
        return socket;
    }

    @Override
    public Socket createSocket(String s, int i) throws IOException {
        Log.w("XmppSocketFactory", "create socket " + s + ", " + i);
        // Each call overwrites the field, so it holds only the most recently created socket.
        socket = sslSocketFactory.createSocket(s, i);
        configureSocket(socket);
        return socket;
    }

    @Override
    public Socket createSocket(InetAddress address, int i) throws IOException {
        Log.w("XmppSocketFactory", "create socket " + address + ", " + i);
        socket = sslSocketFactory.createSocket(address,i);
        configureSocket(socket);
        return socket;
    }

    @Override
    public Socket createSocket(String s, int i, InetAddress address, int i2) throws IOException {
        Log.w("XmppSocketFactory", "create socket " + s + ", " + i + ", " + address + ", " + i2);
        socket = sslSocketFactory.createSocket(s,i,address,i2);
        configureSocket(socket);
        return socket;
    }

    @Override
    public Socket createSocket(InetAddress address, int i, InetAddress address2, int i2) throws IOException {
        Log.w("XmppSocketFactory", "create socket " + address + ", " + i + ", " + address2 + ", " + i2);
        socket = sslSocketFactory.createSocket(address, i, address2, i2);
        configureSocket(socket);
        return socket;
    }

}
