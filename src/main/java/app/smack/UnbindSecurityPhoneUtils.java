/*
 * Requests an SMS code for unbinding the current user's security phone and reports the outcome as
 * a string. The method sends a CancelSecurityPhoneIQ over the current XMPP connection and waits
 * for the reply with the matching stanza id. It returns "success" and saves the server's request
 * id in resultReqId, or returns an error description, a localized network-error message, or null.
 * getResult_reqId exposes the saved id to later callers.
 */
package app.smack;

import app.im.AppContextHolder;
import app.im.StringResourceIds;
import im.sdk.manager.ConnectionManager;
import im.sdk.manager.UserManager;
import im.utils.Log;
import im.utils.ResourceUtils;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.StanzaCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.StanzaIdFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.packet.XMPPError;

public class UnbindSecurityPhoneUtils {


    private static String TAG = "UnbindSecurityPhoneUtils";
    /**
     * Shared static state, written only after a successful reply; otherwise it keeps the last
     * successful id.
     */
    private static String resultReqId;

    public static String getResult_reqId() {
        return resultReqId;
    }

    public static String getSmsCodeForUnBindSecurityPhone() {
        CancelSecurityPhoneIQ getSmsCodeIQ = new CancelSecurityPhoneIQ(UserManager.getInstance().getUserMe().getJID(), null, null, true);
        XMPPConnection conn = ConnectionManager.XmppConnectionManager.getInstance().getConnection();
        if (conn == null) {
            Log.w(TAG, "connection is null get sms code failed");
            return null;
        }

        // The collector is registered before sending so that a fast reply is not missed. Every
        // path below cancels it, which removes it from the connection.
        StanzaCollector collector = conn.createStanzaCollector(
                new StanzaIdFilter(getSmsCodeIQ.getStanzaId()));

        // Send the packet
        try {
            conn.sendStanza(getSmsCodeIQ);
        } catch (Exception e) {
            collector.cancel();
            e.printStackTrace();
            Log.w(TAG, "encounter excp(fail) when  get sms code");
            return ResourceUtils.getString(AppContextHolder.getResource(), StringResourceIds.net_err_op_failed);
        }

        Stanza iqTemp = null;
        CancelSecurityPhoneIQ result = null;
        try {
            // nextResult returns null once the default reply timeout passes, and that case reaches
            // the null check below.
            iqTemp = collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            result = (CancelSecurityPhoneIQ) iqTemp;
            collector.cancel();
        } catch (Exception e) {
            collector.cancel();
            e.printStackTrace();
            // A reply that is not a CancelSecurityPhoneIQ fails the cast, and its XMPP error is
            // read instead. For internal_server_error, the error generator text is parsed as JSON
            // and its description is returned. Otherwise the descriptive text's description is
            // returned only for the return code checked below, and the error generator text is
            // returned in all other cases. Any other exception gives null.
            if (e instanceof ClassCastException) {
                //maybe IQ error packet has received
                IQ exceptionIq = (IQ) iqTemp;
                if (exceptionIq.getError().getCondition() == XMPPError.Condition.internal_server_error) {
                    String errorText = exceptionIq.getError().getErrorGenerator();
                    Log.w(TAG, "get sms code error text:" + errorText);
                    JSONObject jsonObject = JSON.parseObject(errorText);
                    return jsonObject.getString("description");
                } else {
                    String errorInfo = exceptionIq.getError().getDescriptiveText();
                    if (!TextUtils.isEmpty(errorInfo)) {
                        JSONObject jsonObject = JSON.parseObject(errorInfo);
                        if (jsonObject.containsKey("description")
                                && jsonObject.containsKey("return_code")) {
                            long code = jsonObject.getLong("return_code");
                            //cannot be unbind encounter excp
                            if (code == 100112L) {
                                return jsonObject.getString("description");
                            }
                        }
                    }
                    return exceptionIq.getError().getErrorGenerator();
                }
            } else {
                Log.w(TAG, "encounter excp(fail) when get sms code result");
                return null;
            }
        }
        if (result == null) {
            Log.w(TAG, "response is null when  get sms code");
            return null;
        }

        // An unsuccessful reply yields null, the same result as no reply.
        if (!result.isSuccess()) {
            return null;
        }
        resultReqId = result.getResult_reqId();
        return "success";
    }
}
