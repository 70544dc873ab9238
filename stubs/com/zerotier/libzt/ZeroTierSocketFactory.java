/*
 * Part of the libzt stand-in (com.zerotier.libzt): a socket factory for connections through the
 * ZeroTier network. This build has no ZeroTier node, so every socket it is asked for fails with
 * an IOException instead of quietly going over the ordinary network.
 */
package com.zerotier.libzt;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

import javax.net.SocketFactory;

public class ZeroTierSocketFactory extends SocketFactory {

    /** The flag selects a socket option of the real SDK; without a node it changes nothing. */
    public ZeroTierSocketFactory(boolean flag) {
    }

    private static SocketException unavailable() {
        return new SocketException("no ZeroTier node in this build");
    }

    @Override
    public Socket createSocket() throws IOException {
        throw unavailable();
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        throw unavailable();
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        throw unavailable();
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        throw unavailable();
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        throw unavailable();
    }
}
