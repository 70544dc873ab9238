/*
 * Queries a group chat's sign-in ranking of a given type and holds the decoded ranking. The public
 * constructor builds a get request to the server domain, sent from the current user's JID.
 * getIQChildElementBuilder writes the room name and ranking type as a Base64 protobuf in req. The
 * private constructor exists for the nested provider, which passes each text node to parseResults
 * until the mucsignin closing tag. parseResults decodes the ranking, runs it through
 * IqResponseParamHelper and logs its return code.
 */
package app.smack;

import im.sdk.manager.AppConfigManager;
import im.sdk.manager.UserManager;
import im.utils.Log;

import app.smack.Base64Codec;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class MucSignInRankingIQ extends BaseAkIQ
{

    private final String tag = "SignRankExtension";

    /**
     * Final, so the private constructor must assign it explicitly, which it does with null.
     */
    private final String mucRoomName;
    private Akeychat.RankingType rankingType;
    boolean isRequest;

    /**
     * Holds the decoded protobuf, not the raw text. It is written back out by the non-request
     * branch.
     */
    private Akeychat.MucSignInRankingResult result;


    public MucSignInRankingIQ(String mucRoomName, Akeychat.RankingType rankingType)
    {
        super("mucsignin", "http://akey.im/protocol/xmpp/iq/mucsignin#ranking");
        setType(Type.get);
        isRequest = true;
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        // Unlike the IQs that build the sender address from the configured user name, this one
        // takes the JID straight from UserManager's current user.
        setFrom(UserManager.getInstance().getUserMe().getJID());
        this.mucRoomName = mucRoomName;
        this.rankingType = rankingType;

    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml)
    {
        // Closes the opening tag so the req element is nested inside mucsignin.
        xml.append(">");
        
        if (isRequest)
        {
            Akeychat.MucSignInRankingQueryRequest.Builder builder = Akeychat.MucSignInRankingQueryRequest.newBuilder();

            builder.setMucroomname(mucRoomName);
            builder.setRankingType(rankingType);
            xml.optElement("req", Base64Codec.encodeBytes(builder.build().toByteArray()));
        } else
        {
            xml.optElement("result", result);
        }
        return xml;
    }

    public Akeychat.MucSignInRankingResult getmResult()
    {
        return result;
    }


    protected void parseResults(XmlPullParser parser)
    {
        try
        {
            this.result = Akeychat.MucSignInRankingResult.parseFrom(Base64Codec.decode(parser.getText()));
            // dealIqResponseParam's return value replaces the decoded result, and the return code
            // is then logged. If parseFrom throws, result is left unchanged. If a later step
            // throws, result keeps whatever was already assigned.
            result = (Akeychat.MucSignInRankingResult) IqResponseParamHelper.dealIqResponseParam(result.getResult(),result);
            Log.i(tag,"update reuslt:"+result.getResult().getReturnCode());
        } catch (Exception e)
        {
            // Failures are only logged as warnings, so callers see the earlier result or null.
            Log.w(tag, "encounter excp in parse results" + e.getMessage());
        }

    }

    /**
     * Private so only the nested provider can create an empty instance. isRequest stays false
     * here.
     */
    private MucSignInRankingIQ()
    {
        super("mucsignin", "http://akey.im/protocol/xmpp/iq/mucsignin#ranking");
        this.mucRoomName = null;
    }

    public static class MucSignInRankingIQProvider extends IQProvider
    {

        @Override
        public IQ parse(XmlPullParser parser, int arg1) throws Exception
        {
            MucSignInRankingIQ iq = new MucSignInRankingIQ();
            boolean done = false;
            while (!done)
            {
                int eventType = parser.next();

                if (eventType == XmlPullParser.TEXT)
                {
                    // Parses every text node until the mucsignin end tag is reached.
                    iq.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG && parser.getName().equals("mucsignin"))
                {
                    done = true;
                }
            }
            return iq;
        }

    }

}
