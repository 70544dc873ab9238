/*
 * Fetches the list of votes for a group chat room and keeps both the raw Base64 reply and its
 * decoded form. The room-name constructor marks the IQ as a get to the server's XMPP domain.
 * getIQChildElementBuilder packs that name into a Base64 protobuf req child. The nested provider
 * builds an empty instance and feeds each text node to parseResults until a mucvote closing tag.
 * parseResults stores the text, decodes it and applies IqResponseParamHelper.
 */
package app.smack;

import im.sdk.manager.AppConfigManager;

import app.smack.Base64Codec;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class MucVoteInfoListIQ extends BaseAkIQ
{

    
    private String mucRoomName;
    private boolean isRequest;
    /**
     * Raw Base64 text from the last parsed text node. It is exposed by getmResult and echoed by
     * the non-request branch.
     */
    private String result;
    private Akeychat.MucVoteInfoListResponse mResponse;

    public MucVoteInfoListIQ(String mucRoomName)
    {
        // Shares the mucvote element name with MucVoteInfoQueryIQ. Only the namespace fragment,
        // #list here, differs.
        super("mucvote", "http://akey.im/protocol/xmpp/iq/mucvote#list");
        isRequest = true;
        this.mucRoomName = mucRoomName;

        setType(Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml)
    {
        // Closes the opening tag so the following req or result element is a child of mucvote.
        xml.append(">");
        if (isRequest)
        {
            Akeychat.MucVoteInfoListRequest.Builder builder = Akeychat.MucVoteInfoListRequest.newBuilder();
            builder.setMucroomname(mucRoomName);
            xml.optElement("req", Base64Codec.encodeBytes(builder.build().toByteArray()));
        } else
        {
            xml.optElement("result", result);

        }
        return xml;
    }

    public Akeychat.MucVoteInfoListResponse getmResponse()
    {
        return mResponse;
    }

    public String getmResult()
    {
        return result;
    }

    protected void parseResults(XmlPullParser parser)
    {
        try
        {
            this.result = parser.getText();
            this.mResponse = Akeychat.MucVoteInfoListResponse.parseFrom(Base64Codec.decode(result));
            // The decoded response is replaced by dealIqResponseParam's return for its result
            // field. Exceptions are printed and swallowed, so mResponse keeps its previous value
            // while result already holds the new text.
            mResponse = (Akeychat.MucVoteInfoListResponse) IqResponseParamHelper.dealIqResponseParam(mResponse.getResult(),mResponse);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public MucVoteInfoListIQ()
    {
        super("mucvote", "http://akey.im/protocol/xmpp/iq/mucvote#list");
    }

    public static class MucVoteInfoListIQProvider extends IQProvider
    {

        @Override
        public IQ parse(XmlPullParser parser, int arg1) throws Exception
        {
            MucVoteInfoListIQ iq = new MucVoteInfoListIQ();
            boolean done = false;
            while (!done)
            {
                int eventType = parser.next();

                if (eventType == XmlPullParser.TEXT)
                {
                    // Any text event before the mucvote end tag is parsed, and later ones
                    // overwrite earlier ones.
                    iq.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG && parser.getName().equals("mucvote"))
                {
                    done = true;
                }
            }
            return iq;
        }

    }
}
