/*
 * Supplies one shared socket factory that hands socket creation to the factory returned by
 * HttpURLTools.getSSLSocketFactory, then sets the same socket options on every result. The
 * no-argument overload instead builds a plain unconnected Socket. getInstance must run first,
 * since it fills the static delegate.
 */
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

    /**
     * Overwritten by each createSocket call, so it refers only to the most recently created
     * socket.
     */
    private Socket socket = null;

    /**
     * Uses double-checked locking: the delegate is assigned before the volatile instance is
     * published, so a thread that sees a non-null instance also sees the delegate. Only the first
     * caller's rid has any effect.
     */
    public static XmppSocketFactory getInstance(String rid) {
        if (instance == null) {
            synchronized (XmppSocketFactory.class) {
                if (instance == null) {
                    sslSocketFactory = HttpURLTools.getSSLSocketFactory(rid);
                    instance = new XmppSocketFactory();
                }
            }
        }
        return instance;
    }

    private static void configureSocket(final Socket socket) throws IOException {
        socket.setKeepAlive(true);
        // Zero means reads block indefinitely instead of timing out.
        socket.setSoTimeout(0);
        // False keeps Nagle's algorithm on, so small writes may be combined into fewer packets.
        socket.setTcpNoDelay(false);
    }
    @Override
    public Socket createSocket() throws IOException {
        Log.w("XmppSocketFactory", "create null socket");
        // Creates the socket directly, not through the delegate, so it is a plain, unconnected
        // socket.
        socket = new Socket();
        configureSocket(socket);
        return socket;
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        Log.w("XmppSocketFactory", "create socket " + host + ", " + port);
        socket = sslSocketFactory.createSocket(host, port);
        configureSocket(socket);
        return socket;
    }

    @Override
    public Socket createSocket(InetAddress address, int port) throws IOException {
        Log.w("XmppSocketFactory", "create socket " + address + ", " + port);
        socket = sslSocketFactory.createSocket(address,port);
        configureSocket(socket);
        return socket;
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localAddress, int localPort) throws IOException {
        Log.w("XmppSocketFactory", "create socket " + host + ", " + port + ", " + localAddress + ", " + localPort);
        socket = sslSocketFactory.createSocket(host,port,localAddress,localPort);
        configureSocket(socket);
        return socket;
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        Log.w("XmppSocketFactory", "create socket " + address + ", " + port + ", " + localAddress + ", " + localPort);
        socket = sslSocketFactory.createSocket(address, port, localAddress, localPort);
        configureSocket(socket);
        return socket;
    }

}
