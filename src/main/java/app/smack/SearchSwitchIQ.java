/*
 * Reads or changes whether the user can be found by phone number or by account id. A query is a
 * get IQ with an empty child element, and its JSON reply is split into a map and a fixed name
 * list. An update is a set IQ whose <req> JSON carries both search keys, and its reply is success
 * or a number. The provider builds instances with the no-argument constructor, and parseResults
 * chooses between the two reply forms through the static isQuery flag.
 */
package app.smack;

import im.sdk.manager.AppConfigManager;
import im.utils.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class SearchSwitchIQ extends BaseAkIQ {


    public SearchSwitchIQ() {
        super("user", "http://akey.im/protocol/xmpp/iq/user#setsearchswitch");
    }

    private JSONObject resultJson;
    private String resultText;
    private boolean byPhone;
    private boolean success;
    private long versionCode;
    private String searchValue;
    /**
     * Static, so every instance shares it. Each four-argument constructor call overwrites it, and
     * the provider's parsed instances read whatever the last request stored, which is false before
     * any.
     */
    private static boolean isQuery;
    private List nameList;
    private Map resultMap;

    public SearchSwitchIQ(String from, String searchValue, boolean byPhone, boolean isQuery) {
        super("user", "http://akey.im/protocol/xmpp/iq/user#setsearchswitch");
        if (isQuery) {
            this.setType(IQ.Type.get);
        } else {
            this.setType(IQ.Type.set);
        }

        this.setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        this.setFrom(from);
        this.searchValue = searchValue;
        this.byPhone = byPhone;
        this.isQuery = isQuery;
    }


    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if (!isQuery) {
            final String phoneSearchKey = "phonesearch";
            final String akeyidSearchKey = "akeyidsearch";

            JSONObject jsonObject = new JSONObject();
            // Only one key gets the value and the other is sent empty. For example, byPhone true
            // with value "1" gives {"phonesearch":"1","akeyidsearch":""}.
            if (byPhone) {
                jsonObject.put(phoneSearchKey, searchValue);
                jsonObject.put(akeyidSearchKey, "");
            } else {
                jsonObject.put(phoneSearchKey, "");
                jsonObject.put(akeyidSearchKey, searchValue);
            }
            xml.optElement("req", jsonObject.toString());

        } else {
            Log.i("GetAndSetSearchMeWithAsimIdExtension", "Query");

        }

        return xml;
    }

    public List<String> getNamelist() {
        return nameList;
    }

    public Map<String, String> getResult_for_query_map() {
        return resultMap;
    }

    public String getResult_t() {
        return resultText;
    }

    /**
     * Returns the text before the first @, or the whole string when there is none. A null argument
     * throws NullPointerException.
     */
    public String getUserNameByJid(String userJid) {
        String result = null;
        result = userJid.split("@")[0];

        return result;
    }

    public long getVersionCode() {
        return versionCode;
    }

    public boolean isSuccess() {
        return success;
    }

    protected void parseResults(XmlPullParser parser) {
        try {
            if (!isQuery) {
                resultText = parser.getText();
                Log.d("GetAndSetSearchMeWithAsimIdExtension", "mResult:" + resultText);
                // Exactly "success" sets success. Otherwise the text must parse as a long, such as
                // "7" giving versionCode 7, or the exception is only printed.
                if ("success".equals(resultText)) {
                    success = true;
                } else {
                    versionCode = Long.parseLong(resultText);
                }
            } else {

                resultJson = JSON.parseObject(parser.getText());


                // Both keys are added in this fixed order whenever the JSON parses. A key missing
                // from the reply maps to null.
                resultMap = new HashMap<String, String>();
                nameList = new ArrayList<String>();
                String phonesearchvalue = resultJson.getString("phonesearch");
                String akeyidsearchvalue = resultJson.getString("akeyidsearch");
                nameList.add("phonesearch");
                nameList.add("akeyidsearch");
                resultMap.put("phonesearch", phonesearchvalue);
                resultMap.put("akeyidsearch", akeyidsearchvalue);


            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class SearchSwitchProvider extends IQProvider {

        @Override
        public IQ parse(XmlPullParser parser, int arg1) throws Exception {
            SearchSwitchIQ iq = new SearchSwitchIQ();
            boolean done = false;
            while (!done) {
                int eventType = parser.next();

                if (eventType == XmlPullParser.TEXT) {
                    iq.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG && parser.getName().equals("user")) {
                    done = true;
                }
            }
            return iq;
        }

    }
}
