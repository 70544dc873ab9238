/*
 * Builds and parses an IQ whose payload is a Base64-encoded protobuf. A request instance writes a
 * <req> child that encodes a zero-length byte array, because the request carries no fields. The
 * nested provider reads a reply by creating an instance and passing each text event inside
 * canceluserapplycancel to parseResults. parseResults decodes that text into a
 * CancelUserApplyCancelResponse and runs it through IqResponseParamHelper before getmResponse
 * exposes it.
 */
package app.smack;

import im.sdk.manager.AppConfigManager;
import app.smack.Base64Codec;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class CancelUserApplyCancelIq extends BaseAkIQ {

    private Akeychat.CancelUserApplyCancelResponse response;
    private final String logTag = CancelUserApplyCancelIq.class
            .getSimpleName();
    private boolean isRequest = false;

    private String responseText;

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(
            IQChildElementXmlStringBuilder xml) {
        // Closes the child element's opening tag so that the following child is nested inside it.
        xml.append(">");
        if (isRequest) {

            byte[] canceluserapplycancelreqbuilder = (new String()).getBytes();
            xml.optElement("req", Base64Codec.encodeBytes(canceluserapplycancelreqbuilder));
        } else {
            xml.optElement("result", responseText);

        }
        return xml;
    }

    public Akeychat.CancelUserApplyCancelResponse getmResponse() {
        return response;
    }

    protected void parseResults(XmlPullParser parser) {
        try {
            // The raw text is stored before decoding, so it is kept even if the Base64 decode or
            // the protobuf parse throws.
            responseText = parser.getText();
            final Akeychat.CancelUserApplyCancelResponse response = Akeychat.CancelUserApplyCancelResponse
                    .parseFrom(Base64Codec.decode(responseText));
            this.response = response;
            // The helper receives the result field and the whole message, and its return value,
            // cast back, replaces the stored response.
            this.response = (Akeychat.CancelUserApplyCancelResponse) IqResponseParamHelper.dealIqResponseParam(
                    this.response.getResult(), this.response);
        } catch (Exception ex) {
            // Errors are only printed, so a failed decode leaves response null on a fresh instance
            // and getmResponse then returns null.
            ex.printStackTrace();
        }
    }

    public CancelUserApplyCancelIq() {
        super("canceluserapplycancel", "http://akey.im/protocol/xmpp/iq/canceluserapplycancel");
        isRequest = true;
        setType(IQ.Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());

    }

    public CancelUserApplyCancelIq(String Type, String Credential) {
        super("canceluserapplycancel", "http://akey.im/protocol/xmpp/iq/canceluserapplycancel");
        isRequest = true;
        setType(IQ.Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());

    }

    public static class CancelUserApplyCancelProvider extends IQProvider {

        public CancelUserApplyCancelProvider() {
            super();
        }

        @Override
        public IQ parse(final XmlPullParser parser, final int initialDepth)
                throws Exception {

            final CancelUserApplyCancelIq cancelUserApplyCancelIq = new CancelUserApplyCancelIq();
            boolean done = false;
            // Loops until the closing canceluserapplycancel tag. If the text arrives as several
            // TEXT events, each one is parsed in turn and the last successful decode is kept.
            while (!done) {
                final int eventType = parser.next();
                final String name = parser.getName();

                // the element text carries the Base64-encoded response
                if (eventType == XmlPullParser.TEXT) {
                    cancelUserApplyCancelIq.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG
                        && "canceluserapplycancel".equals(name)) {
                    done = true;
                }
            }
            return cancelUserApplyCancelIq;

        }
    }
}
