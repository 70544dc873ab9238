/*
 * Requests one page of public-user departments. It sends a get IQ from the current user to the
 * server domain carrying a Base64 PublicUserDepartmentRequest with the department id, start index,
 * page length and needDepartmentId flag. The provider builds a reply instance through the private
 * constructor, which turns query mode off. It feeds each text node to parseResults, which decodes
 * a PublicUserDepartmentResponse and passes it through IqResponseParamHelper. Within this class,
 * totalCount changes only through setmTotalCount, not from the parsed reply.
 */
package app.smack;

import im.sdk.manager.AppConfigManager;
import im.sdk.manager.UserManager;
import im.utils.Log;

import app.smack.Base64Codec;

import com.asim.protobuf.Akeychat;

import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class PublicUserDepartmentIq extends BaseAkIQ {
    private int index;
    private int length;
    private String responseText;
    private boolean queryMode;
    /**
     * Final, so each constructor must assign it; reply instances get 0.
     */
    private final long departmentId;
    private boolean needDepartmentId;
    public long totalCount;
    private Akeychat.PublicUserDepartmentResponse response;
    public List departments;
    public int size;
    @Override
    protected IQ.IQChildElementXmlStringBuilder getIQChildElementBuilder(IQ.IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        Akeychat.PublicUserDepartmentRequest.Builder builder = Akeychat.PublicUserDepartmentRequest.newBuilder();
        if (queryMode) {
            builder.setNeedDepartmentId(needDepartmentId);
            builder.setIndex(index);
            builder.setLen(length);
            builder.setDepartmentId(departmentId);
            // For id 5, index 0, length 20 and true this logs "search
            // id:5,start:0,offset:20,isNeedDep:true".
            Log.i("QueryDepartment","search id:" + departmentId + "," + "start:" + index + "," + "offset:" + length + "," + "isNeedDep:" + needDepartmentId);
            xml.optElement("req", Base64Codec.encodeBytes(builder.build().toByteArray()));
        }else {
            // Reply instances echo the raw Base64 text as a result element once parsed, and write
            // nothing after '>' before that.
            if (responseText != null) {
                xml.optElement("result", responseText);
            }
        }
        return xml;
    }

    public long getTotalCount() {
        return totalCount;
    }

    public Akeychat.PublicUserDepartmentResponse getmResponse() {
        return response;
    }

    public void setmTotalCount(long count) {
        this.totalCount = count;
    }

    protected void parseResults(XmlPullParser parser) {
        try {
            responseText = parser.getText();
            response = Akeychat.PublicUserDepartmentResponse.parseFrom(Base64Codec.decode(responseText));
            // Replaces the decoded response with the helper's return value, cast back to the
            // response type.
            response = (Akeychat.PublicUserDepartmentResponse) IqResponseParamHelper.dealIqResponseParam(response.getResult(),response);
        }catch (Exception e) {
            // responseText is already overwritten here, but response keeps its earlier value,
            // which is null for a fresh reply.
            e.printStackTrace();
            return;
        }
    }

    public PublicUserDepartmentIq(long departmentId, int index, int length, boolean needDepartmentId) {
        super("publicuserdepartment", "http://akey.im/protocol/xmpp/iq/publicuserdepartment");
        this.setType(IQ.Type.get);
        this.setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        this.setFrom(UserManager.getInstance().getUserMe().getJID());
        this.departmentId = departmentId;
        this.index = index;
        this.length = length;
        this.queryMode = true;
        this.needDepartmentId = needDepartmentId;
    }

    public static class PublicUserDepartmentIqProvider extends IQProvider {
        @Override
        public IQ parse(XmlPullParser parser,int start) throws Exception{
            PublicUserDepartmentIq iq = new PublicUserDepartmentIq();
            boolean done = false;
            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    iq.parseResults(parser);
                }else if (eventType == XmlPullParser.END_TAG) {
                    if (parser.getName().equals("publicuserdepartment")) {
                        done = true;
                    }
                }
            }

            return iq;
        }
    }

    private PublicUserDepartmentIq() {
        super("publicuserdepartment", "http://akey.im/protocol/xmpp/iq/publicuserdepartment");
        this.setType(IQ.Type.get);
        this.setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        this.setFrom(UserManager.getInstance().getUserMe().getJID());
        // Index and length stay 0 here, and queryMode false makes getIQChildElementBuilder skip
        // building a request.
        departmentId = 0;
        this.queryMode = false;
    }
}
