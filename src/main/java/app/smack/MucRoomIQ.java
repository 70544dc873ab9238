/*
 * Builds and reads the mucroom IQ in the mucroom#nickname namespace, which sends a room name and
 * nickname as a JSON request and receives a result text plus two version codes. The two-argument
 * constructor makes a set IQ addressed to the server's XMPP domain, and the builder writes the
 * room and nickname into a JSON object as the req element. Without a room name, the builder
 * instead writes whichever version codes and result are present. The nested provider walks the
 * reply and sends result, versioncode and mucroomlistversioncode start tags to the three parse
 * methods, which fill the fields the getters return.
 */
package app.smack;

import im.sdk.manager.AppConfigManager;
import im.utils.Log;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class MucRoomIQ extends BaseAkIQ
{
    private static final String logTag = "j6";
    public String mucRoomInfo;
    private String nicknameKey;
    private String roomKey;
    private String roomName;
    /**
     * Set only by parseResults, so it stays false until a result element has been read.
     */
    private boolean success;
    private String result;
    /**
     * A value of -1 marks a version code that is not known; both constructors start from it, and
     * the builder leaves out the matching element while it holds.
     */
    private long groupVersionCode;
    private long listVersionCode;

    protected void parseGroupVersionCode(XmlPullParser parser)
    {
        try
        {
            // nextText consumes the element's text and its end tag; if the text is not a number,
            // the field keeps its previous value, which is -1 unless a setter changed it.
            this.groupVersionCode = Long.parseLong(parser.nextText());
            return;
        }
        catch (Exception e)
        {
            Log.w(logTag, "encounter excp in parse g-v-c:" + e.getMessage());
        }
    }

    protected void parseListVersionCode(XmlPullParser parser)
    {
        try
        {
            this.listVersionCode = Long.parseLong(parser.nextText());
            return;
        }
        catch (Exception e)
        {
            Log.w(logTag, "encounter excp in parse m-l-v-c:" + e.getMessage());
        }
    }

    public MucRoomIQ()
    {
        // Used by the provider, so no type, recipient or room name is set here.
        super("mucroom", "http://messaging.example/protocol/xmpp/iq/mucroom#nickname");
        this.nicknameKey = "nickname";
        this.roomKey = "mucroom";
        this.groupVersionCode = -1L;
        this.listVersionCode = -1L;
    }

    public MucRoomIQ(String roomName, String nickname)
    {
        super("mucroom", "http://messaging.example/protocol/xmpp/iq/mucroom#nickname");
        this.nicknameKey = "nickname";
        this.roomKey = "mucroom";
        this.groupVersionCode = -1L;
        this.listVersionCode = -1L;
        this.roomName = roomName;
        this.nickname = nickname;
        setType(Type.set);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }

    @Override
    protected IQ.IQChildElementXmlStringBuilder getIQChildElementBuilder(IQ.IQChildElementXmlStringBuilder xml)
    {
        xml.append(">");
        Object request;
        // roomName is non-null only after the two-argument constructor, so this branch is the
        // outgoing request: a JSON object with the keys mucroom and nickname.
        if (this.roomName != null)
        {
            request = new JSONObject();
            try
            {
                ((JSONObject) request).put(this.roomKey, this.roomName);
                ((JSONObject) request).put(this.nicknameKey, this.nickname);
            }
            catch (JSONException e)
            {
                // A failed put is only printed, and the req element is still written with whatever
                // the object holds.
                e.printStackTrace();
            }
            xml.optElement("req", request.toString());
        }
        else
        {
            // For example, after setmGroupVersionCode(5) with listVersionCode still -1, only
            // versioncode 5 is written, followed by result if one was parsed.
            if (this.groupVersionCode != -1L)
                xml.optElement("versioncode", Long.valueOf(this.groupVersionCode));

            if (this.listVersionCode != -1L)
                xml.optElement("mucroomlistversioncode", Long.valueOf(this.listVersionCode));

            if (this.result != null)
                xml.optElement("result", this.result);
        }
            return xml;
    }

    private String nickname;
    public long getmGroupVersionCode()
    {
        return this.groupVersionCode;
    }

    public long getmListVersionCode()
    {
        return this.listVersionCode;
    }

    public String getmResult()
    {
        return this.result;
    }

    public boolean isSuccess()
    {
        return this.success;
    }

    protected void parseResults(XmlPullParser parser)
    {
        try
        {
            // nextText leaves the parser on the result end tag, so the provider's next call
            // continues after it. The reply succeeded when its text is "success".
            this.result = parser.nextText();
            this.success = "success".equals(this.result);
            return;
        }
        catch (Exception e)
        {
            Log.w(logTag, "encounter excp in parse results" + e.getMessage());
        }
    }

    /**
     * Setting -1 leaves the versioncode element out of the next serialisation.
     */
    public void setmGroupVersionCode(long groupVersionCode)
    {
        this.groupVersionCode = groupVersionCode;
    }

    public void setmListVersionCode(long listVersionCode)
    {
        this.listVersionCode = listVersionCode;
    }

    public static class MucRoomIQProvider extends IQProvider
    {
        @Override
        public IQ parse(XmlPullParser parser, int initialDepth)
                throws Exception
        {
            // node starts with both version codes at -1, so any code missing from the reply stays
            // -1.
            MucRoomIQ node = new MucRoomIQ();
            boolean done = false;
            while (!done)
            {
                int type = parser.next();
                // Child elements other than result, versioncode and mucroomlistversioncode are
                // skipped.
                if (type == XmlPullParser.START_TAG)
                {
                    String name = parser.getName();
                    if ("result".equals(name))
                        node.parseResults(parser);
                    else if ("versioncode".equals(name))
                        node.parseGroupVersionCode(parser);
                    else if ("mucroomlistversioncode".equals(name))
                        node.parseListVersionCode(parser);
                }
                else if ((type == XmlPullParser.END_TAG) && (parser.getName().equals("mucroom")))
                    done = true;
            }
            return node;
        }
    }
}
