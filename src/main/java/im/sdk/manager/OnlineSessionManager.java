/*
 * Queries the online desktop sessions and deletes one by id, each as a blocking IQ round trip over
 * the shared XMPP connection. Each request registers a collector for the IQ's stanza id before
 * sending, waits up to the default reply timeout, cancels the collector, and then checks the reply
 * type and its error. A missing connection, a failed send, a wrong reply type, a timeout or an IQ
 * error is logged and reported as null. generateOneSession converts a protobuf session description
 * into an OnlineSession.
 */
package im.sdk.manager;

import ak.im.module.OnlineSession;
import ak.im.module.OnlineSessionInfo;
import im.utils.Log;
import app.smack.DeleteDesktopSessionIq;
import app.smack.OnlineDesktopSessionsIQ;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.StanzaCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.StanzaIdFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.XMPPError;

public class OnlineSessionManager {

    private static OnlineSessionManager instance;

    /**
     * Created on the first call and reused afterwards.
     */
    public static OnlineSessionManager getInstance() {
        if (instance == null) {
            instance = new OnlineSessionManager();
        }
        return instance;
    }

    private String tag = "OnlineSessionsManager";

    private OnlineSessionManager() {

    }

    /**
     * Returns the string success only when the reply has no error and a return code of 0; every
     * other outcome returns null.
     */
    public String deleteDesktopSessions(String sessionId) {

        String result = null;
        XMPPConnection connection = XmppConnectionManager.Companion.getInstance().getConnection();

        if (connection == null) {
            Log.w(tag, "connection is null, delete-DesktopSession failed");
            return result;
        }

        DeleteDesktopSessionIq iq = new DeleteDesktopSessionIq(sessionId);
        // Registered before sending, so the reply, matched by stanza id, cannot be missed.
        StanzaCollector collector = connection.createStanzaCollector(new StanzaIdFilter(iq.getStanzaId()));

        try {
            connection.sendStanza(iq);
        } catch (Exception e) {
            e.printStackTrace();
            collector.cancel();
            Log.w(tag, "encounter excp(fail) when delete-DesktopSession to server.");
            return result;
        }

        DeleteDesktopSessionIq sendResultIq = null;

        try {
            // Null on timeout. A reply of another IQ type fails the cast and is handled as a parse
            // failure.
            IQ resultIq = (IQ) collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            sendResultIq = (DeleteDesktopSessionIq) resultIq;
            collector.cancel();
        } catch (Exception e) {
            e.printStackTrace();
            collector.cancel();
            Log.w(tag, "encounter excp(fail) when parse delete-DesktopSession result.");
            return result;
        }

        if (sendResultIq == null) {
            Log.w(tag, "encounter excp (no resp) when send delete-DesktopSession info.");
            return result;
        }

        // An IQ error and a non-zero return code both leave the result null, but they are logged
        // differently.
        XMPPError error = sendResultIq.getError();
        if (error != null) {
            Log.w(tag, "encounter excp (err code) when send delete-DesktopSession info." + error.toString());
        } else {
            Akeychat.OpBaseResult responseResult = sendResultIq.getmResponse();
            if (responseResult != null && responseResult.getReturnCode() == 0) {
                result = "success";
                Log.i(tag, "delete-DesktopSession successful");
            } else {
                Log.i(tag, "delete-DesktopSession failed");
            }
        }
        return result;
    }

    /**
     * Copies only the fields the message marks as present; absent ones keep OnlineSession's
     * defaults. Returns null for null input.
     */
    public OnlineSession generateOneSession(Akeychat.DesktopDessionInfo data) {
        if (data == null) {
            Log.w(tag, "info is null");
            return null;
        }
        OnlineSession result = new OnlineSession();

        if (data.hasSessionid()) {
            result.setSessionid(data.getSessionid());
        }

        if (data.hasUsername()) {
            result.setUsername(data.getUsername());
        }

        if (data.hasDevicename()) {
            result.setDevicename(data.getDevicename());
        }

        if (data.hasPlatform()) {
            result.setPlatform(data.getPlatform());
        }

        if (data.hasAppversion()) {
            result.setAppversion(data.getAppversion());
        }

        if (data.hasResource()) {
            result.setResource(data.getResource());
        }

        if (data.hasIp()) {
            result.setIp(data.getIp());
        }

        if (data.hasLastlogintime()) {
            result.setLastlogintime(data.getLastlogintime());
        }
        return result;
    }

    /**
     * Returns the total count and the session list from the reply, or null on any of the failures
     * the delete request also checks.
     */
    public OnlineSessionInfo queryOnlineDesktopSessions() {

        OnlineSessionInfo result = null;
        XMPPConnection connection = XmppConnectionManager.Companion.getInstance().getConnection();

        if (connection == null) {
            Log.w(tag, "connection is null, query-OnlineSessions failed");
            return result;
        }

        OnlineDesktopSessionsIQ iq = new OnlineDesktopSessionsIQ(true);
        StanzaCollector collector = connection.createStanzaCollector(new StanzaIdFilter(iq.getStanzaId()));

        try {
            connection.sendStanza(iq);
        } catch (Exception e) {
            e.printStackTrace();
            collector.cancel();
            Log.w(tag, "encounter excp(fail) when query-OnlineSessions to server.");
            return result;
        }

        OnlineDesktopSessionsIQ sendResultIq = null;

        try {
            IQ resultIq = (IQ) collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            sendResultIq = (OnlineDesktopSessionsIQ) resultIq;
            collector.cancel();
        } catch (Exception e) {
            e.printStackTrace();
            collector.cancel();
            Log.w(tag, "encounter excp(fail) when parse query-OnlineSessions result.");
            return result;
        }

        if (sendResultIq == null) {
            Log.w(tag, "encounter excp (no resp) when send query-OnlineSessions info.");
            return result;
        }

        XMPPError error = sendResultIq.getError();
        if (error != null) {
            Log.w(tag, "encounter excp (err code) when send query-OnlineSessions info." + error.toString());
        } else {
            result = new OnlineSessionInfo();
            result.setmTotalCount(sendResultIq.getmTotalCount());
            result.setmOnlineSessions(sendResultIq.getmOnlineSessions());
        }

        return result;
    }
}
