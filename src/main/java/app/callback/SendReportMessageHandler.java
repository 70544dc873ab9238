/*
 * Reports a chat message to the customer service account of the configured XMPP domain, as a
 * 'report' control message with a JSON body. The body carries the group, sender, message id,
 * timestamp, type, a burn flag and a content field. Text, card and plain-security messages are
 * reported directly with their text or the download URL of their stored attachment key. Other
 * messages first have their local file uploaded with a fetched token, and the resulting download
 * URL is reported. Either outcome reaches the user as a toast through the report callback.
 */
package app.callback;

import app.im.StringResourceIds;
import ak.im.module.Attachment;
import ak.im.module.ChatMessage;
import ak.im.module.Group;
import ak.im.module.User;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.ConnectionManager;
import im.sdk.manager.MessageManager;
import im.sdk.manager.TokenManager;
import im.sdk.manager.UserManager;
import im.utils.FileUtil;
import im.utils.Log;
import im.utils.ResourceUtils;
import im.utils.StringUtils;
import im.utils.TimeUtils;

import android.content.Context;
import android.net.Uri;

import app.event.ToastEvent;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONException;
import org.json.JSONObject;
import org.jxmpp.jid.BareJid;

import com.qiniu.auth.JSONObjectRet;
import com.qiniu.io.IO;
import com.qiniu.io.PutExtra;

public class SendReportMessageHandler implements Handler {

    private final ChatMessage message;
    private final Group group;
    private final Context context;
    /**
     * Filled by fetchUploadToken before any upload starts, and null until then.
     */
    private String uploadToken = null;
    /**
     * Shared across the retries of one upload chain, and reset to 0 after a report fails.
     */
    protected int retryCount = 0;
    /**
     * The connection and service JID are taken once at construction, and sendReportMessage uses
     * these. uploadFile fetches its own connection on each attempt.
     */
    XMPPConnection connection;
    BareJid serviceJid;
    private ReportCallback reportCallback;

    public interface ReportCallback {
        /**
         * success callback
         */
        void onSuccess();

        /**
         * fail callback
         */
        void onFail();
    }

    public SendReportMessageHandler(Context context, ChatMessage message, Group group) {

        this.message = message;
        this.group = group;
        this.context = context;
        // The service address is 'customerservice.' plus the server's XMPP domain, so domain 'd'
        // gives 'customerservice.d'.
        String serviceName = "customerservice." + AppConfigManager.getInstance().getServer().getXmppDomain();
        connection = ConnectionManager.Companion.getInstance().getConnection();
        serviceJid = UserManager.getDomainJid(serviceName);

        // Both outcomes end in a toast event with a localized string looked up through the
        // context.
        reportCallback = new ReportCallback() {
            @Override
            public void onSuccess() {
                Log.d("SendReportMessageHandler", "Handler SendReportMessageHandler execute over : success");
                EventBus.getDefault().post(new ToastEvent(ResourceUtils.getString(context,
                        StringResourceIds.report_message_success)));
            }

            @Override
            public void onFail() {
                Log.d("SendReportMessageHandler", "Handler SendReportMessageHandler execute over : fail");
                EventBus.getDefault().post(new ToastEvent(ResourceUtils.getString(context, StringResourceIds.report_message_fail)));
            }
        };
    }

    private void uploadFile(final Uri finalFileUrl, final boolean isthumb, final String unique_id) {
        final String date_str = TimeUtils.getCurDateStr();
        File finalFile = new File(finalFileUrl.getPath());
        CharSequence fileName = finalFile.getName();

        String savedFileName = StringUtils.getUserNameByJid(UserManager.getInstance()
                .getUserMe().getJID()) + "_" + TimeUtils.getCurDateLong() + "_" + fileName;
        PutExtra uploadOptions = new PutExtra();
        uploadOptions.params = new HashMap();

        final XMPPConnection finalConn = ConnectionManager.Companion.getInstance().getConnection();
        Log.d("SendReportMessageHandler", "upload file = " + finalFileUrl.toString() + ", " + finalFile.getName() + ", " +
                finalFile.getParent() + ", " + finalFileUrl.getPath());
        IO.putFile(context, uploadToken, savedFileName, finalFileUrl, uploadOptions, new JSONObjectRet() {
            // Set by the first onSuccess or onFailure of this upload; the callbacks that the same
            // upload sends after that are ignored, so one upload retries or reports only once.
            private boolean ended;

            @Override
            public void onProcess(long currentSize, long totalSize) {
                if (ended) {
                    return;
                }
                // Losing the connection or authentication during an upload counts as a failure and
                // goes down the retry path below.
                if (finalConn == null || !finalConn.isConnected() || !finalConn.isAuthenticated()) {
                    onFailure(null);
                    return;
                }

                Log.d("SendReportMessageHandler", "upload inprogress");
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                if (ended) {
                    return;
                }
                ended = true;
                Attachment attach_info = Attachment.loads(jsonObject);
                // If the reply can't be parsed into an attachment, or encoding fails, the report
                // is still sent with an empty content URL.
                String url = "";
                if (attach_info != null) {
                    String final_key;
                    if (isthumb) {
                        final_key = attach_info.getThumbKey();
                    } else {
                        final_key = attach_info.getKey();
                    }
                    try {
                        // URLEncoder turns spaces into '+'. Replacing them with '%20' gives
                        // path-style encoding, so 'my file.png' becomes 'my%20file.png'.
                        url = FileUtil.getDownloadUrlByKey(URLEncoder.encode(final_key, "UTF-8").replaceAll("\\+", "%20"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

                sendReportMessage(url);


            }

            @Override
            public void onFailure(Exception e) {
                if (ended) {
                    return;
                }
                ended = true;
                Log.d("SendReportMessageHandler", "we send file message failure,unique id is:" + unique_id + ",isthumb" +
                        isthumb);
                // Counts 0, 1 and 2 each retry and increment. A failure seen at count 3 reports
                // failure, so at most four attempts run.
                if (retryCount >= 3) {
                    reportCallback.onFail();
                    retryCount = 0;
                    return;
                }
                retryCount++;
                // Each retry is a new upload with its own ended flag, and it reuses the same
                // token.
                uploadFile(finalFileUrl, isthumb, unique_id);

            }
        });
    }

    /**
     * Fetches the token synchronously. If a JSONException occurs, execute returns before any
     * upload and without calling the report callback.
     */
    private void fetchUploadToken() throws JSONException {
        final TokenManager tokenManager = TokenManager.getSingleton();
        uploadToken = tokenManager.getUploadToken(null, null, 0L, false, "", -1);

        Log.d("SendReportMessageHandler", "uptoke:" + uploadToken);

    }

    /**
     * Builds and sends the report stanza, looking up the sender by the bare name before '@' in the
     * message's from field. Any exception, including a null user or connection, ends in onFail.
     * Otherwise onSuccess fires right after the stanza is handed to the connection.
     */
    private void sendReportMessage(String url) {
        final long curTimeMillis = TimeUtils.getCurDateLong();

        try {
            String from = message.getFrom();
            String source = from.split("@")[0];
            User user = UserManager.getInstance().getUserInfoByName(source, true, true);
            Log.d("SendReportMessageHandler", "user :" + user.toString());
            // Sent as a chat to the service JID, marked as a 'report' control message, with the
            // current time both in millis and as a formatted date.
            Message xmppMessage = new Message(serviceJid, Message.Type.chat);
            MessageManager.addProperty(xmppMessage, "message.prop.type", "message.prop.type.ctrl");
            MessageManager.addProperty(xmppMessage, "message.prop.timestamp", curTimeMillis + "");
            MessageManager.addProperty(xmppMessage, "message.prop.time", TimeUtils.getDate(curTimeMillis));

            MessageManager.addProperty(xmppMessage, "message.prop.with", message.getWith());
            MessageManager.addProperty(xmppMessage, "message.prop.ctrl.msgtype", "report");

            JSONObject jReportBody = new JSONObject();

            if (group == null) {
                jReportBody.put("group", "");
            } else {
                jReportBody.put("group", group.getName());
            }
            jReportBody.put("user", user.getName());
            jReportBody.put("unique_id", message.getUniqueId());
            jReportBody.put("timestamp", message.getTimestamp());
            jReportBody.put("type", message.getType());
            // burn is the string 'true' unless the destroy setting is exactly 'never_burn', so a
            // null setting gives 'true'.
            jReportBody.put("burn", "" + !"never_burn".equals(message.getDestroy()));
            jReportBody.put("content", url);
            Log.d("SendReportMessageHandler", "object.toString() :" + jReportBody.toString());
            xmppMessage.setBody(jReportBody.toString());
            // Each report gets a freshly generated control message id.
            MessageManager.addProperty(xmppMessage, "message.prop.id", StringUtils.genCtrlMessageUniqueId());
            connection.sendStanza(xmppMessage);
            reportCallback.onSuccess();
        } catch (Exception e) {
            reportCallback.onFail();
            e.printStackTrace();
        }

    }

    @Override
    public void execute() {

        Log.d("SendReportMessageHandler", "Handler SendReportMessageHandler execute");
        // Plain-security messages of any type take this direct path. Only text and card send their
        // content, and every other type is reported by the URL of its attachment key.
        if (message.getType().equals("text") || message.getType().equals("card") || "plain".equals
                (message.getSecurity())) {

            if (message.getType().equals("text") || message.getType().equals("card")) {
                Log.d("SendReportMessageHandler", "report text");
                sendReportMessage(message.getContent());
            } else {

                String fileUrl = "";
                try {
                    // This uses the same '%20' encoding as uploads. If encoding fails, the URL is
                    // built from an empty key.
                    fileUrl = URLEncoder.encode(message.getAttachment().getKey(), "UTF-8").replaceAll
                            ("\\+",
                                    "%20");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }


                fileUrl = FileUtil.getDownloadUrlByKey(fileUrl);
                sendReportMessage(fileUrl);
            }


        } else {
            Log.d("SendReportMessageHandler", "report encr message type :" + message.getType());
            try {
                fetchUploadToken();
            } catch (JSONException e) {
                e.printStackTrace();
                Log.d("SendReportMessageHandler", "initToken error");
                return;
            }

            // Video and image prefer the source file and fall back to the thumbnail. With neither
            // one, nothing is uploaded and no callback fires.
            if (message.getType().equals("video") || message.getType().equals("image")) {

                if (message.getAttachment().getSrcUri() != null && !message.getAttachment()
                        .getSrcUri().isEmpty()) {
                    Log.d("SendReportMessageHandler", "type :" + message.getType() + " srcuri:" +
                            message.getAttachment().getSrcUri());
                    uploadFile(Uri.parse(message.getAttachment().getSrcUri()), false, message.getUniqueId());
                } else {
                    if (message.getAttachment().getThumbUri() != null && !message.getAttachment()
                            .getThumbUri().isEmpty()) {
                        Log.d("SendReportMessageHandler", "type :" + message.getType() + " " +
                                "thumburi:" + message.getAttachment().getThumbUri());
                        uploadFile(Uri.parse(message.getAttachment().getThumbUri()), true, message
                                .getUniqueId());
                    }
                }
            } else if (message.getType().equals("audio")) { //audio
                Log.d("SendReportMessageHandler", "type :" + message.getType() + " srcuri:" + message
                        .getAttachment().getSrcUri());
                // Audio and file go through the source URI only, and fail the report without one.
                // Types not listed here are not reported.
                if (message.getAttachment().getSrcUri() != null && !message.getAttachment().getSrcUri().isEmpty()) {
                    uploadFile(Uri.parse(message.getAttachment().getSrcUri()), false, message.getUniqueId());
                } else {
                    reportCallback.onFail();
                }
            } else if (message.getType().equals("file")) { //file
                Log.d("SendReportMessageHandler", "type :" + message.getType() + " srcuri:" + message
                        .getAttachment().getSrcUri());
                if (message.getAttachment().getSrcUri() != null && !message.getAttachment().getSrcUri().isEmpty()) {
                    uploadFile(Uri.parse(message.getAttachment().getSrcUri()), false, message.getUniqueId());
                } else {
                    reportCallback.onFail();
                }
            }

        }
    }
}
