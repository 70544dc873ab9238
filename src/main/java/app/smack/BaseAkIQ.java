package app.smack;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.XmlStringBuilder;

public abstract class BaseAkIQ extends IQ {
    public BaseAkIQ(String childElementName, String childElementNamespace) {
        super(childElementName, childElementNamespace);
    }

    /**
     * sets the from and to address when an address pair is given
     *
     * @param childElementName      the name of the child element of the IQ.
     * @param childElementNamespace the namespace of the child element of the IQ.
     * @param addressPair           the pair of from and to address; if not null, both are set on this IQ
     */
    public BaseAkIQ(String childElementName, String childElementNamespace
            , IqFromTo addressPair) {
        super(childElementName, childElementNamespace);
        if (addressPair != null) {
            setFrom(addressPair.getFrom());
            setTo(addressPair.getTo());
        }
    }

    // every IQ carries the multi-language attribute
    @Override
    protected void addCommonAttributes(XmlStringBuilder xml) {
        // The value is a constant, so the attribute is always written. It goes ahead of the common
        // attributes that super adds.
        xml.optAttribute("xml:app_multi_lang","v1");
        super.addCommonAttributes(xml);
    }
}
