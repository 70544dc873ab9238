/*
 * Pages through top articles. The request constructor sends a get IQ from the current user's JID
 * to the server domain, with a start index and a length packed into a Base64 protobuf
 * TopArticleQueryRequest. The nested provider builds a bare instance and decodes each text node
 * through parseResults into a TopArticleQueryResponse, which getmResponse returns.
 */
package app.smack;

import im.sdk.manager.AppConfigManager;
import im.sdk.manager.UserManager;
import im.utils.Log;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class TopArticleQueryIQ extends BaseAkIQ{

        private boolean isRequest;
        /**
         * index and len are sent exactly as given with no range check, so zero or negative values
         * reach the request unchanged.
         */
        private long index;
        private long len;
        private Akeychat.TopArticleQueryResponse response;
        private String resultXml;

        public TopArticleQueryIQ(long index, long len) {
            super("toparticle", "http://akey.im/protocol/xmpp/iq/toparticle");
            setType(Type.get);
            setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
            setFrom(UserManager.getInstance().getUserMe().getJID());
            isRequest = true;
            this.index = index;
            this.len = len;
        }

        @Override
        protected IQ.IQChildElementXmlStringBuilder getIQChildElementBuilder(IQ.IQChildElementXmlStringBuilder xml) {
            // Closes the child's opening tag that the builder has already started, before the req
            // or result element is appended.
            xml.append(">");
            if(isRequest) {
                Akeychat.TopArticleQueryRequest.Builder builder = Akeychat.TopArticleQueryRequest.newBuilder();
                builder.setIndex(index);
                builder.setLen(len);
                xml.optElement("req", Base64Codec.encodeBytes(builder.build().toByteArray()));
            } else {
                // A bare instance has no result until a text node has been parsed. This check
                // leaves the child empty in that case instead of passing null on.
                if(resultXml != null) {
                    xml.optElement("result", resultXml);
                }
            }
            return  xml;
        }

        public Akeychat.TopArticleQueryResponse getmResponse() {
            return response;
        }

        protected void parseResults(XmlPullParser parser) {
            try {
                // The raw text is kept in resultXml before decoding. The message is then passed
                // with its result field through IqResponseParamHelper, and its return value is
                // stored.
                response = Akeychat.TopArticleQueryResponse.parseFrom(Base64Codec.decode(resultXml = parser.getText()));
                response = (Akeychat.TopArticleQueryResponse)IqResponseParamHelper.dealIqResponseParam(response.getResult(), response);
            } catch(Exception e) {
                // Failures are printed and logged, and the response is left as it was.
                e.printStackTrace();
                Log.w("QueryNewsIQ", "encounter excp in parse results" + e.getMessage());
            }
        }

        public TopArticleQueryIQ() {
            // Sets no type, addresses or request flag. The provider uses this constructor to hold
            // the reply.
            super("toparticle", "http://akey.im/protocol/xmpp/iq/toparticle");
        }

        public static class TopArticleQueryProvider extends IQProvider {
            @Override
            public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
                TopArticleQueryIQ iq = new TopArticleQueryIQ();
                boolean done = false;
                while(!done) {
                    int eventType = parser.next();
                    if(eventType == XmlPullParser.TEXT) {
                        iq.parseResults(parser);
                    } else if(eventType == XmlPullParser.END_TAG && parser.getName().equals("toparticle")) {
                        done = true;
                    }
                }
                return iq;
            }
        }
    }
