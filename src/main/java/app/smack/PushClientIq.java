/*
 * Registers or removes this device's push token with the server, or reports the app's chat or away
 * status, through one set IQ. The constructors fix which case applies. A non-empty pushType gives
 * a registration when online is true and a removal when it is false. An empty pushType with online
 * true gives a status update. Feature switches are copied from the app config at construction, and
 * the public setters can override them before the IQ is serialized.
 */
package app.smack;

import im.sdk.manager.AppConfigManager;
import im.utils.Log;
import im.utils.StringUtils;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

import org.jivesoftware.smack.packet.IQ;

import app.push.PushManager;

public class PushClientIq extends BaseAkIQ {
    private final String logTag = "PushClientExtension";


    private final String usernameKey = "username";
    private final String phoneTypeKey = "phonetype";
    private final String operationKey = "operation";


    private final String androidValue = "android";
    private final String addValue = "add";
    private final String removeValue = "remove";

    private final String chatValue = "chat";
    private final String awayValue = "away";

    private String pushType;
    private static String pushServiceTypeKey  = "pushServiceType";
    private String deviceTokenKey = "deviceToken";

    private String pushKitTokenKey = "pushKitDeviceToken";

    private String supportMcuKey = "supportMCU";

    private boolean online = false;
    private boolean goChat = true;
    private boolean supportVoIP = true;
    private boolean supportIM = true;
    private boolean supportMcu = true;

    private boolean normalPush = true;
    private boolean feedback = false;

    public void setFeedback(boolean feedback) {
        this.feedback = feedback;
    }

    public void setSupportIM(boolean supportIM) {
        this.supportIM = supportIM;
    }

    public void setSupportVoIP(boolean supportVoIP) {
        this.supportVoIP = supportVoIP;
    }

    public void setSupportMcu(boolean supportMcu) {
        this.supportMcu = supportMcu;
    }

    public void setNormalPush(boolean normalPush) {
        this.normalPush = normalPush;
    }

    /**
     * Leaves online false and pushType null, so serialization writes no req element.
     */
    public PushClientIq() {
        super("xiaomipush", "http://akey.im/protocol/xmpp/iq/xiaomipush");
    }

    /**
     * Status constructor: pushType stays null, so serialization takes the chat or away branch
     * chosen by goChat.
     */
    public PushClientIq(boolean goChat) {
        super("xiaomipush", "http://akey.im/protocol/xmpp/iq/xiaomipush");
        this.setType(IQ.Type.set);
        this.setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        this.setFrom(StringUtils.getJidByName(AppConfigManager.getInstance().getUsername()));
        this.online = true;
        this.goChat = goChat;
        loadSwitches();
    }

    /**
     * online true adds the token and false removes it. An empty pushType with online true falls
     * back to a status update with goChat left true.
     */
    public PushClientIq(boolean online, String pushType) {
        super("xiaomipush", "http://akey.im/protocol/xmpp/iq/xiaomipush");
        this.pushType = pushType;
        this.setType(IQ.Type.set);
        this.setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        this.setFrom(StringUtils.getJidByName(AppConfigManager.getInstance().getUsername()));
        this.online = online;
        loadSwitches();
    }

    /**
     * supportMcu and supportVoIP are read from the same config switch, so they start equal. Only a
     * setter called afterwards can make them differ.
     */
    void loadSwitches(){
        this.supportIM = AppConfigManager.getInstance().isNormalMessageSwitch();
        this.supportMcu = AppConfigManager.getInstance().isSipMessageSwitch();
        this.supportVoIP = AppConfigManager.getInstance().isSipMessageSwitch();
    }

    /**
     * Returns the argument only when it equals one of the six listed values. Anything else,
     * including null or an unlisted string, maps to the fallback type.
     */
    String normalizePushType(String pType){
        if("huawei".equals(pType) || "oppo".equals(pType) || "vivo".equals(pType) || "meizu".equals(pType) || "fcm".equals(pType) || "honor".equals(pType)){
            return pType;
        }else{
            return "xiaomi";
        }
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder buf) {
        buf.append(">");
        // TextUtils.isEmpty treats both null and an empty string as no push type.
        if (!TextUtils.isEmpty(this.pushType)) {
            JSONObject json = new JSONObject();
            json.put(usernameKey, AppConfigManager.getInstance().getUsername());
            if (online) {
                json.put(operationKey, addValue);
                json.put(phoneTypeKey, androidValue);
                json.put(pushKitTokenKey, "");
                json.put("product_type","zenchat");
                // pushServiceType is added only when the normalized type differs from the
                // fallback, so an unlisted pushType omits it.
                if(!"xiaomi".equals(normalizePushType(this.pushType))){
                    json.put(pushServiceTypeKey,normalizePushType(this.pushType));
                }
                // The token is fetched again on each serialization and reused for every token
                // field below.
                String deviceToken = PushManager.getInstance().obtainId();
                json.put(deviceTokenKey, deviceToken);
                json.put("supportDesktopVoip", true);
                json.put("im_push_type",normalizePushType(this.pushType));
                json.put("im_push_token",deviceToken);
                json.put("cp_resend_count", 2);
                json.put("cp_resend_interval", 20);
                // These call fields test the raw pushType, not the normalized one. A token reaches
                // call_push_token or the other call token field only on an exact match; otherwise
                // they hold an empty string.
                json.put("call_push_type","fcm".equals(this.pushType)?"fcm_data":"xiaomi");
                json.put("call_push_token","fcm".equals(this.pushType)?deviceToken:"");
                json.put("supportIM", supportIM);
                json.put("supportVoIP", supportVoIP);
                json.put(supportMcuKey, supportMcu);
                json.put("call_push_token_xiaomi","xiaomi".equals(this.pushType)?deviceToken:"");
                json.put("version", AppConfigManager.getInstance().getVersion());
                json.put("package", "com.zc.rxl");

                // feedback is sent as the string true and left out entirely when false.
                if(feedback){
                    json.put("feedback", "true");
                }
            } else {
                // Removal sends only the username and the operation.
                json.put(operationKey, removeValue);
            }
            Log.debug("xiaomipush",json.toJSONString());
            buf.optElement("req", json.toString());
        } else if (online) {
            JSONObject json = new JSONObject();
            json.put(usernameKey, AppConfigManager.getInstance().getUsername());
            // Operation is chat when goChat is true and away otherwise.
            json.put(operationKey, goChat ? chatValue : awayValue);
            json.put(phoneTypeKey, androidValue);
            buf.optElement("req", json.toString());
            Log.i(logTag, "generate online status push iq " + goChat);
        } else {
            // Neither case applies, so the element holds no req child.
            Log.i(logTag, "invalid push iq params: online " + online + ", type " + pushType + ", gochat " + goChat);
        }

        return buf;
    }
}
