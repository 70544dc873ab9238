/*
 * Parses an incoming <x> element into a RoomUpdateExtension by scanning until the closing </x>
 * tag. The text of each <roominfo> child becomes a RoomInfo2 passed to setRoomInfo in document
 * order, and other child elements are skipped.
 */
package app.smack;

import java.io.IOException;

import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 解析群更新消息，对应解析RoomInfo
 */
public class RoomInfoParserExtension  extends ExtensionElementProvider<RoomUpdateExtension> {

    private RoomUpdateExtension.RoomInfo2 parseRoomInfo(XmlPullParser parser) throws XmlPullParserException, IOException {
        // nextText moves the parser to roominfo's end tag and throws if the element contains child
        // elements, so roominfo must hold only text.
        String text = parser.nextText();
        return new RoomUpdateExtension.RoomInfo2(text);
    }

    @Override
    public RoomUpdateExtension parse(XmlPullParser parser, int i) throws Exception {
        RoomUpdateExtension stoneExtension = new RoomUpdateExtension();
        boolean done = false;

        while (!done) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if (name.equals("roominfo")) {
                    // 设置群信息
                    RoomUpdateExtension.RoomInfo2 roomInfo = parseRoomInfo(parser);
                    stoneExtension.setRoomInfo(roomInfo);
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                // The first end tag named x ends the scan, and the extension is returned with
                // whatever room info was set before it.
                if (parser.getName().equals("x")) {
                    done = true;
                }
            }
        }

        return stoneExtension;
    }
}
