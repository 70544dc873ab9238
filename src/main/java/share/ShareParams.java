package share;

/**
 * Settings handed to the share SDK with every call; appId is the id the app is registered under
 * with the share platform, or null when it has none.
 */
public class ShareParams {
    public final String appId;

    public ShareParams(String appId) {
        this.appId = appId;
    }
}
