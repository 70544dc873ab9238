/*
 * Asks the server to remove the current user from a named group chat room and reads the reply. An
 * outgoing instance sends the group name as JSON in req. The nested provider fills a bare instance
 * with the result text and the room-list version code, and isQuitGroupSuccess combines the two.
 * With no group name held, serialization writes the parsed fields instead.
 */
package app.smack;

import im.sdk.manager.AppConfigManager;
import im.sdk.manager.UserManager;
import im.utils.Log;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class QuitGroupIq extends BaseAkIQ {

    private final String logTag = getClass().getSimpleName();

    /**
     * Parses the text as a decimal long; a bad value is logged and the field stays -1, which means
     * absent.
     */
    protected void parseListVersionCode(XmlPullParser parser) {
        try {
            listVersionCode = Long.parseLong(parser.nextText());
        } catch (Exception e) {
            Log.w(logTag, "encounter excp in parse m-l-v-c:" + e.getMessage());
        }
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder buf) {
        buf.append(">");
        // A non-null groupName marks an outgoing request; an instance built by the provider always
        // has it null.
        if (groupName != null) {
            JSONObject json = new JSONObject();
            try {
                json.put("name", groupName);

            } catch (JSONException e) {
                e.printStackTrace();
                Log.w(logTag, "illegal group params,quit group failed.");
            }
            buf.optElement("req", json.toString());
        } else {
            if (quitResult != null) {
                buf.optElement("result", quitResult);
            }
            if (listVersionCode != -1) {
                buf.optElement("mucroomlistversioncode", listVersionCode);
            }
        }
        return buf;
    }

    public String getmquitResult() {
        return quitResult;
    }

    public long getmListVersionCode() {
        return listVersionCode;
    }

    public void setmListVersionCode(long listVersionCode) {
        this.listVersionCode = listVersionCode;
    }

    /**
     * Succeeds if the result text is exactly success or if any room-list version code was parsed.
     * For example, result fail with version code 12 returns true, while a null result with no code
     * returns false.
     */
    public boolean isQuitGroupSuccess() {
        return successValue.equals(quitResult) || listVersionCode != -1;
    }

    /**
     * Dispatches result and mucroomlistversioncode children to their parsers, ignores other tags
     * and stops at the closing quit tag.
     */
    public static class QuitGroupProvider extends IQProvider {
        public QuitGroupProvider() {
            super();
        }

        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            QuitGroupIq quitGroup = new QuitGroupIq();
            boolean done = false;

            while (!done) {
                int eventType = parser.next();

                if (eventType == XmlPullParser.START_TAG) {
                    String tag = parser.getName();
                    if ("result".equals(tag)) {
                        quitGroup.parseResults(parser);
                    } else if ("mucroomlistversioncode".equals(tag)) {
                        quitGroup.parseListVersionCode(parser);
                    }
                } else if (eventType == XmlPullParser.END_TAG) {
                    if (parser.getName().equals("quit")) {
                        done = true;
                    }
                }
            }

            return quitGroup;
        }
    }

    private String quitResult;
    private long listVersionCode = -1;
    private final String successValue = "success";
    private final String groupName;

    /**
     * groupName must be non-null for the request JSON to be written; a null name makes
     * serialization write the reply fields instead.
     */
    public QuitGroupIq(String groupName) {
        super("quit", "http://akey.im/protocol/xmpp/iq/mucroom#quit");
        final String targetUser = AppConfigManager.getInstance().getServer().getXmppDomain();
        final String fromUser = UserManager.getInstance().getUserMe().getJID();
        this.setType(IQ.Type.set);
        this.setTo(targetUser);
        this.setFrom(fromUser);
        this.groupName = groupName;
    }

    /**
     * Used only by the provider; groupName stays null.
     */
    private QuitGroupIq() {
        super("quit", "http://akey.im/protocol/xmpp/iq/mucroom#quit");
        final String targetUser = AppConfigManager.getInstance().getServer().getXmppDomain();
        final String fromUser = UserManager.getInstance().getUserMe().getJID();
        this.setType(IQ.Type.set);
        this.setTo(targetUser);
        this.setFrom(fromUser);
        this.groupName = null;
    }


    /**
     * nextText reads the element text and leaves the parser on its end tag. On error, quitResult
     * keeps its old value and the second log line is skipped.
     */
    protected void parseResults(XmlPullParser parser) {
        try {
            quitResult = parser.nextText();
            Log.i(logTag, "start parse result in quit group:" + quitResult);
        } catch (Exception e) {
            Log.w(logTag, "encounter excp in parse results" + e.getMessage());
            return;
        }
        Log.i(logTag, "after parse result:" + quitResult);
    }
}
