/*
 * Accepts an IQ whose stanza id matches the given id, or a message whose sender equals the given
 * sender. Any other stanza type is rejected.
 */
package app.smack;

import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;

public class StanzaIdOrSenderFilter implements StanzaFilter{
    private String stanzaId;
    private String sender;
    public StanzaIdOrSenderFilter(String stanzaId,String sender){
        this.stanzaId=stanzaId;
        this.sender=sender;
    }

    @Override
    public boolean accept(Stanza stanza) {
        if(stanza instanceof IQ){
            IQ iq= (IQ) stanza;
            return iq.getStanzaId().equals(stanzaId);
        }
        if(stanza instanceof  Message){
            Message message= (Message) stanza;
            // A message without a sender is rejected rather than compared.
            return message.getFrom()!=null && message.getFrom().equals(sender);
        }
        return false;
    }
}
