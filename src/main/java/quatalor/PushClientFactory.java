/*
 * Returns PushService.getInstance() as a VendorPushClient and keeps no state of its own.
 */
package quatalor;

import pushapi.VendorPushClient;

import push.PushService;

public abstract class PushClientFactory {
    public static VendorPushClient create() { return PushService.getInstance(); }
}
