package quatalor;

import pushapi.PushClient2;

import push.PushService;

public abstract class PushClientFactory {
    public static PushClient2 create() { return PushService.getInstance(); }
}
