/*
 * Sends a batch of per-room replies, each a room name, requester and reply string, as a JSON array
 * in a set IQ to the configured XMPP domain. It reads back a result string, a JSON list of
 * per-room version codes and a list version code. The three-array constructor selects request
 * serialization by leaving roomNames non-null; provider-built instances have null roomNames and
 * instead echo what they parsed. MucRoomReplyProvider dispatches on the start tags result,
 * versioncodelist and mucroomlistversioncode, each handler reading its element with nextText, and
 * stops at the closing mucroom tag.
 */
package app.smack;

import im.sdk.manager.AppConfigManager;
import im.utils.Log;

import android.util.SparseArray;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class MucRoomReplyIq extends BaseAkIQ {
    private String[] roomNames;
    private String[] requesters;
    private String[] replies;
    private boolean success;
    /**
     * Maps room-name hash codes to Long version codes; stays null until a versioncodelist element
     * is parsed.
     */
    private SparseArray groupVersionCodes;
    /**
     * -1 means no list version code was received, and serialization then omits
     * mucroomlistversioncode.
     */
    private long listVersionCode = -1;
    private String result;
    private String groupVersionCodeText;
    /**
     * Request items use the key mucroomname, while the parsed version list reads its room name
     * from the key roomname.
     */
    private String roomNameKey = "mucroomname";
    private String roomKey = "roomname";
    private String requesterKey = "requester";
    private String replyKey = "reply";
    public String extraText;

    public MucRoomReplyIq(String[] roomNames, String[] requesters, String[] replies) {
        super("mucroom", "http://akey.im/protocol/xmpp/iq/mucroom#reply");

        this.roomNames = roomNames;
        this.requesters = requesters;
        this.replies = replies;

        setType(Type.set);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }

    public MucRoomReplyIq() {
        super("mucroom", "http://akey.im/protocol/xmpp/iq/mucroom#reply");
    }

    protected void parseResults(XmlPullParser parser) {
        try {
            // nextText consumes through </result>, so the provider loop resumes after that
            // element. The reply succeeded when its text is "success".
            this.result = parser.nextText();
            this.success = "success".equals(this.result);
        } catch (Exception e) {
            Log.w("ReplyJoinGroupExtension", "encounter excp in parse results" + e.getMessage());
        }
    }

    protected void parseVersionCodeList(XmlPullParser parser) {
        try {
            // A fresh map replaces any earlier one, so a second versioncodelist element discards
            // the first list's entries.
            this.groupVersionCodes = new SparseArray(5);
            groupVersionCodeText = parser.nextText();
            // Expects an array such as [{"roomname":"r1","versioncode":7}]; an entry without a
            // room name makes hashCode throw, which is logged, and entries added before it are
            // kept.
            JSONArray array = JSON.parseArray(groupVersionCodeText);
            for (int i = 0; i < array.size(); i++) {
                JSONObject object = array.getJSONObject(i);
                // Names with equal hash codes share one slot: "Aa" and "BB" both hash to 2112, so
                // the later entry overwrites the earlier.
                String groupName_t = object.getString(roomKey);
                Long groupVersionCode_t = object.getLong("versioncode");
                // Version codes are keyed by the hash of the room name
                this.groupVersionCodes.put(groupName_t.hashCode(), groupVersionCode_t);
            }
        } catch (Exception e) {
            Log.w("ReplyJoinGroupExtension", "encounter excp in parse g-v-c:" + e.getMessage());
        }
    }

    protected void parseListVersionCode(XmlPullParser parser) {
        try {
            // Non-numeric text throws NumberFormatException, which is logged, and the previous
            // value, initially -1, is kept.
            this.listVersionCode = Long.parseLong(parser.nextText());
        } catch (Exception e) {
            Log.w("ReplyJoinGroupExtension", "encounter excp in parse m-l-v-c:" + e.getMessage());
        }
    }

    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        JSONArray array = new JSONArray();
        if (this.roomNames != null) {
            // requesters and replies are indexed in step with roomNames, so each must hold at
            // least roomNames.length entries or an ArrayIndexOutOfBoundsException escapes
            // serialization.
            for (int i = 0; i < this.roomNames.length; i++) {
                JSONObject item = new JSONObject();
                try {
                    item.put(roomNameKey, roomNames[i]);
                    item.put(requesterKey, requesters[i]);
                    item.put(replyKey, replies[i]);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                array.add(item);
            }
            xml.optElement("req", array);
        } else {
            // Reply-side form: each part is written only if it was parsed, under the same element
            // name the provider reads.
            if (groupVersionCodeText != null) {
                xml.optElement("versioncodelist", groupVersionCodeText.toString());
            }
            if (listVersionCode != -1) {
                xml.optElement("mucroomlistversioncode", listVersionCode);
            }
            if (result != null) {
                xml.optElement("result", result);
            }
        }

        return xml;
    }

    public boolean isSuccess() {
        return success;
    }

    public long getmListVersionCode() {
        return listVersionCode;
    }

    public void setmListVersionCode(long version) {
        listVersionCode = version;
    }

    /**
     * groupName must be non-null, because its hashCode is the lookup key.
     */
    public long getmGroupVersionCode(String groupName) {
        // Returns -1 when no list was parsed or the room is absent from the parsed list.
        Long code = groupVersionCodes != null ? (Long) groupVersionCodes.get(groupName.hashCode()) : null;
        return code != null ? code : -1L;
    }

    public String getmResult() {
        return result;
    }

    public static class MucRoomReplyProvider extends IQProvider {
        public MucRoomReplyProvider() {
        }

        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            MucRoomReplyIq iq = new MucRoomReplyIq();
            boolean done = false;

            while (!done) {
                int tagStart = parser.next();
                // Only start tags are dispatched; text and unknown elements are skipped, and each
                // handler's nextText leaves the parser on that element's end tag.
                if (tagStart == XmlPullParser.START_TAG) {
                    String tagName = parser.getName();
                    if ("result".equals(tagName)) {
                        iq.parseResults(parser);
                    } else if ("versioncodelist".equals(tagName)) {
                        iq.parseVersionCodeList(parser);
                    } else if ("mucroomlistversioncode".equals(tagName)) {
                        iq.parseListVersionCode(parser);
                    }
                } else if (tagStart == XmlPullParser.END_TAG) {
                    if (parser.getName().equals("mucroom")) {
                        done = true;
                    }
                }

            }

            return iq;
        }
    }
}
