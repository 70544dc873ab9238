/*
 * Parses a member alias update extension into a MUCMemberAliasUpdate. parse walks parser events
 * until the closing x tag. On each memberinfoupdate start tag, parseMemberInfo reads that
 * element's text as JSON and wraps its protoinfo string in a MemberInfo.
 */
package app.smack;

import ak.im.module.MUCMemberAliasUpdate;
import im.utils.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * provider for mucupdate extension
 */
public class MucMemberAliasUpdateProvider extends ExtensionElementProvider<MUCMemberAliasUpdate> {

    /**
     * nextText consumes the text up to the element's end tag; a missing protoinfo key yields a
     * null string, and text that is not JSON throws out of parse.
     */
    private MUCMemberAliasUpdate.MemberInfo parseMemberInfo(XmlPullParser parser) throws Exception {
        String text = parser.nextText();
        Log.i("MucRoomInfoProvider", "some text:" + text + ",");
        JSONObject jsonObject = JSON.parseObject(text);
        return new MUCMemberAliasUpdate.MemberInfo(jsonObject.getString("protoinfo"));
    }

    @Override
    public MUCMemberAliasUpdate parse(XmlPullParser parser, int i) throws Exception {
        MUCMemberAliasUpdate update = new MUCMemberAliasUpdate();
        boolean done = false;
        while (!done){
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                if (parser.getName().equals("memberinfoupdate")){
                    update.setMemberInfo(parseMemberInfo(parser));
                }
            } else if (eventType == XmlPullParser.END_TAG && parser.getName().equals("x")) {
                done = true;
            }
        }
        return update;
    }
}
