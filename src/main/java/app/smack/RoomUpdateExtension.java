/*
 * Represents a room-update packet extension whose payload is room information held as JSON. toXML
 * wraps the JSON text, XML-escaped, in a roominfo child and leaves that child out when no room
 * info is set.
 */
package app.smack;

import im.utils.Log;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class RoomUpdateExtension implements PacketExtension {

    public static String elementName = "x";
    public static String namespace = "http://jabber.org/protocol/muc#roomupdate";

    private RoomInfo2 roomInfo;

    @Override
    public String getElementName() {
        return elementName;
    }

    @Override
    public String getNamespace() {
        return namespace;
    }

    public RoomInfo2 getRoomInfo() {
        return roomInfo;
    }

    public void setRoomInfo(final RoomInfo2 roomInfo) {
        this.roomInfo = roomInfo;
    }

    @Override
    public String toXML() {
        StringBuilder buf = new StringBuilder();
        buf.append("<").append(this.getElementName()).append(" xmlns=\"").append(this.getNamespace()).append("\">");
        if (this.getRoomInfo() != null) {
            // Escaping lets quotes and angle brackets in the JSON survive as element text. A
            // RoomInfo2 whose JSON failed to parse writes its placeholder text instead.
            buf.append("<roominfo>").append(StringUtils.escapeForXML(this.getRoomInfo().toString())).append("</roominfo>");
        }
        buf.append("</").append(this.getElementName()).append(">");

        return buf.toString();
    }

    public static class RoomInfo2 {
        private JSONObject mData;

        /**
         * Invalid JSON is only printed, which leaves mData null.
         */
        public RoomInfo2(String data) {
            try {
                mData = new JSONObject(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        public JSONObject getRoomData() {
            return mData;
        }

        /**
         * Catches any exception, not just JSONException, and on failure mData keeps its previous
         * value.
         */
        public void setRoomData(String data) {
            try {
                mData = new JSONObject(data);
            } catch (Exception e) {
                Log.w("MUCRoomInfo", "set room info error");
            }
        }

        @Override
        public String toString() {
            if (mData != null)
                return mData.toString();
            else
                return "Data is null";
        }
    }

}
