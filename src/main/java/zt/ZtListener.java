package zt;

import com.zerotier.libzt.ZeroTierEventListener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Receives the events of the ZeroTier node and remembers, per network, whether it is ready to
 * carry traffic. networkId is the network the app has joined and waited for.
 */
public class ZtListener implements ZeroTierEventListener {
    /* libzt event codes of network state changes */
    private static final int EVENT_NETWORK_NOT_FOUND = 210;
    private static final int EVENT_NETWORK_ACCESS_DENIED = 214;
    private static final int EVENT_NETWORK_READY_IP4 = 215;
    private static final int EVENT_NETWORK_READY_IP6 = 216;
    private static final int EVENT_NETWORK_READY_IP4_IP6 = 217;
    private static final int EVENT_NETWORK_DOWN = 218;

    public long networkId;

    private final Map<Long, Boolean> readyNetworks = new ConcurrentHashMap<>();

    @Override
    public void onZeroTierEvent(long id, int eventCode) {
        switch (eventCode) {
            case EVENT_NETWORK_READY_IP4:
            case EVENT_NETWORK_READY_IP6:
            case EVENT_NETWORK_READY_IP4_IP6:
                readyNetworks.put(id, true);
                break;
            case EVENT_NETWORK_NOT_FOUND:
            case EVENT_NETWORK_ACCESS_DENIED:
            case EVENT_NETWORK_DOWN:
                readyNetworks.remove(id);
                break;
            default:
                break;
        }
    }

    public boolean isNetworkReady(long networkId) {
        return readyNetworks.containsKey(networkId);
    }
}
