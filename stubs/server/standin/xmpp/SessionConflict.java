package standin.xmpp;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.apache.vysper.xmpp.addressing.EntityImpl;
import org.apache.vysper.xmpp.protocol.StreamErrorCondition;
import org.apache.vysper.xmpp.server.SessionContext;
import org.apache.vysper.xmpp.server.SessionState;
import org.apache.vysper.xmpp.server.response.ServerErrorResponses;

/**
 * Stands in for the chat server's rule of one device per account (not the app's code): when an
 * account logs in with the app's mechanism from a device, its sessions on other devices end with
 * the stream error conflict, which the app takes as "logged in elsewhere" (ConnectionManager's
 * conflict, login code 901) and does not reconnect. Vysper itself never has a resource conflict
 * (it makes up each session's resource).
 */
final class SessionConflict {

    /** What the older device is told; the app shows it. */
    static final String TEXT = "Your account has logged in on another device";

    /** Marks a session being ended: it is no longer listed while its stream closes. */
    static final String ENDED = "standin.ended";

    private SessionConflict() {
    }

    /** Ends the account's sessions of devices other than the one of the login in session. */
    static void endOthers(SessionContext session, String username, String device) {
        EntityImpl account = new EntityImpl(username, session.getServerJID().getDomain(), null);
        for (SessionContext older : session.getServerRuntimeContext().getResourceRegistry().getSessions(account)) {
            Object olderDevice = older.getAttribute(AsimSasl.DEVICE);
            if (older == session || olderDevice == null || olderDevice.equals(device)) continue;
            System.out.println("[xmpp] " + username + " logged in on " + device + ", ending the session on " + olderDevice);
            end(older);
        }
    }

    /** Ends the session with the stream error conflict (also when its device is put offline). */
    static void end(SessionContext older) {
        older.putAttribute(ENDED, Boolean.TRUE);
        older.getResponseWriter().write(ServerErrorResponses.getStreamError(StreamErrorCondition.CONFLICT, "en", TEXT, null));
        // ended once the error is on its way (Vysper's endSession drops what is not yet written)
        CompletableFuture.delayedExecutor(300, TimeUnit.MILLISECONDS).execute(() -> {
            if (older.getState() != SessionState.CLOSED) {
                older.endSession(SessionContext.SessionTerminationCause.STREAM_ERROR);
            }
        });
    }
}
