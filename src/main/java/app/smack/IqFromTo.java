/*
 * Holds a mutable pair of sender and recipient JIDs for an IQ; PublicUserQueryIQ reads only the
 * recipient from it.
 */
package app.smack;

import org.jxmpp.jid.Jid;

/**
 * Encapsulation for iq from and to
 */
public class IqFromTo {
    private Jid from;
    private Jid to;

    public IqFromTo(Jid from,Jid to){
        this.from = from;
        this.to = to;
    }

    public Jid getFrom() {
        return from;
    }

    public Jid getTo() {
        return to;
    }

    public void setFrom(Jid from) {
        this.from = from;
    }

    public void setTo(Jid to) {
        this.to = to;
    }
}
