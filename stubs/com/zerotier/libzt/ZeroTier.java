/*
 * Stand-in for libzt (com.zerotier.libzt), the ZeroTier SDK, which no registry serves. The real
 * one runs a native ZeroTier node; this build has no node, so the stand-in only keeps what it is
 * asked to do (path, listener, port, joined networks). No network ever comes up and no event is
 * sent, so code waiting for a network times out as it would without a reachable network.
 */
package com.zerotier.libzt;

import java.util.LinkedHashSet;
import java.util.Set;

public final class ZeroTier {

    private static String path;
    private static ZeroTierEventListener listener;
    private static int port;
    private static boolean started;
    private static final Set<Long> joinedNetworks = new LinkedHashSet<>();

    private ZeroTier() {
    }

    /** Sets the native node's log level; there is no node here, so nothing logs. */
    public static void enable_log(int level) {
    }

    /** Starts the node with its files under path; returns 0 as the call itself succeeds. */
    public static synchronized int start(String path, ZeroTierEventListener listener, int port) {
        ZeroTier.path = path;
        ZeroTier.listener = listener;
        ZeroTier.port = port;
        started = true;
        return 0;
    }

    /** Asks to join the network; it is remembered and joined again after a restart. */
    public static synchronized int join(long networkId) {
        joinedNetworks.add(networkId);
        return 0;
    }

    /** Stops and starts the node again with the settings of the last start, if it was started. */
    public static synchronized int restart() {
        if (!started) {
            return -1;
        }
        Set<Long> networks = new LinkedHashSet<>(joinedNetworks);
        joinedNetworks.clear();
        start(path, listener, port);
        for (long networkId : networks) {
            join(networkId);
        }
        return 0;
    }
}
