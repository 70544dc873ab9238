/*
 * Runs group sign-in requests over the shared XMPP connection: ranking lists, one member's record,
 * signing in and resetting the data. Each request registers a collector for the IQ's stanza id,
 * sends the IQ, and blocks the calling thread until the matching reply arrives or the default
 * reply timeout passes. Typed replies are unpacked into protobuf results or UserSignInfo lists,
 * and null stands for failure. handleResetSignData is the UI entry point: it asks for
 * confirmation, runs the reset on the io scheduler and shows the outcome as a toast.
 */
package im.sdk.manager;

import app.im.StringResourceIds;
import app.smack.ErrorTextParser;
import app.smack.GetSignRecordInfoIQ;
import app.smack.MucSignInIQ;
import app.smack.MucSignInRankingIQ;
import app.smack.MucSignInResetIq;
import ak.im.module.UserSignInfo;
import ak.im.ui.activity.BaseActivity;
import im.utils.Log;
import im.utils.ResourceUtils;
import ak.view.AKeyDialog;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.asim.protobuf.Akeychat;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.StanzaCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.StanzaIdFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.XMPPError;

public class GroupSignManager {

    /**
     * Sentinel returned by resetSignInfoToServer. handleResetSignData compares results with ==, so
     * only this very object counts as success, not an equal string.
     */
    public static String successResult = "success";

    /**
     * Failure sentinel, matched by identity in the same way as successResult.
     */
    public static String failedResult = "failed";

    public static int errorCode = 20500;

    /**
     * The holder class is loaded, and the single instance built, only on the first getInstance
     * call.
     */
    abstract static class GroupSignManagerHolder{
        static final GroupSignManager instance = new GroupSignManager();
    }

    public static GroupSignManager getInstance() { return GroupSignManagerHolder.instance;}

    /**
     * Sends any IQ and returns the reply stanza. It returns null when the connection is missing or
     * not authenticated, when the send or the wait throws, or when no reply arrives in time.
     * Callers check the reply type with instanceof.
     */
    public Object baseIQRequest(IQ iqRequest){
        Object result = null;

        XMPPConnection connection = XmppConnectionManager.Companion.getInstance().getConnection();

        boolean connected = connection != null && connection.isAuthenticated();
        if(connected){
            // The collector is created before sending, so a fast reply cannot arrive before
            // anything is listening for it.
            StanzaCollector collector = connection.createStanzaCollector(new StanzaIdFilter(iqRequest.getStanzaId()));

            try {
                connection.sendStanza(iqRequest);
            } catch (Exception e) {
                e.printStackTrace();
                collector.cancel();
                Log.w("SignManager", "encounter excp(fail) when reset group sign .");
                return result;
            }

            try{
                // nextResult returns null on timeout, and that null becomes the method's result.
                result = (IQ) collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
                collector.cancel();

            }catch (Exception e){
                e.printStackTrace();
            }
        }else{
            result = null;
            Log.w("SignManager", "connection is null or not authenticated sign failed");
        }

        return result;
    }

    /**
     * Returns the members in server order with ranks starting at 1; for example, three entries
     * become ranks 1, 2 and 3. Returns null, not an empty list, when there is no reply, when the
     * reply is another type, or when the list is empty.
     */
    public List<UserSignInfo> getGroupSignInfoFromServer(String groupJid,Akeychat.RankingType queryType) {
        List<UserSignInfo>   groupSignInfoList = null;
        Object rankingReply = baseIQRequest(new MucSignInRankingIQ(groupJid,queryType));
        MucSignInRankingIQ rankingIQ = rankingReply instanceof MucSignInRankingIQ ? (MucSignInRankingIQ) rankingReply : null;
        if(rankingIQ != null){
            Akeychat.MucSignInRankingResult result = rankingIQ.getmResult();
            result.getResult();
            if(result.getUserRankingListCount() != 0){
                List<Akeychat.UserMucSignInInfo> rankingUserInfoList = result.getUserRankingListList();
                groupSignInfoList = new ArrayList<>();
                for (int i = 0; i < rankingUserInfoList.size(); i++) {
                    UserSignInfo signInfo = new UserSignInfo(rankingUserInfoList.get(i), i+1);
                    groupSignInfoList.add(signInfo);
                }
            }
        }

        return groupSignInfoList;
    }

    /**
     * Returns the record response from the reply, or null when the request fails or the reply is
     * not a GetSignRecordInfoIQ.
     */
    public Akeychat.MucSignInRecordResponse getSingleSignDataFromServer(String groupJid,String username){
        Akeychat.MucSignInRecordResponse recordResponse = null;
        Object recordReply = baseIQRequest(new GetSignRecordInfoIQ(groupJid,username));
        GetSignRecordInfoIQ recordInfoIQ = recordReply instanceof GetSignRecordInfoIQ ? (GetSignRecordInfoIQ) recordReply : null;
        if(recordInfoIQ != null){
            recordResponse = recordInfoIQ.getMResponse();
        }
        return recordResponse;
    }

    /**
     * Shows a confirm dialog. On confirm the reset request runs on the io thread and its outcome is
     * shown as a toast on the main thread.
     */
    public void handleResetSignData(BaseActivity activity, String tipText, String groupJid) {

        AKeyDialog dialog = new AKeyDialog(activity);
        dialog.setTip(tipText);
        // The reset runs inside the confirm button's handler, so nothing is sent unless the user
        // confirms.
        dialog.setPositiveButton(ResourceUtils.getString(activity, StringResourceIds.confirm), view -> Observable.fromCallable(() -> resetSignInfoToServer(groupJid))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resetResult -> {
            // The two sentinels are swapped for localized text. Any other string is a server
            // description and is shown unchanged.
            if (resetResult == successResult) {
                resetResult = ResourceUtils.getString(activity,StringResourceIds.reset_sign_success);
                resetGroupSignData();
            } else if (resetResult == failedResult) {
                resetResult = ResourceUtils.getString( activity,StringResourceIds.reset_sign_failed);
            }
            activity.getIBaseActivity().showToast(resetResult);
            dialog.dismiss();
        }, e -> {
            // a reply without a description (null) ends here
            activity.getIBaseActivity().showToast(ResourceUtils.getString(activity, StringResourceIds.reset_sign_failed));
            dialog.dismiss();
        }));
        dialog.setNegativeButton( ResourceUtils.getString(activity, StringResourceIds.cancel), (view) -> {
            dialog.dismiss();
        });

        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

   /**
    * Returns successResult, failedResult or a description from the server. Unlike baseIQRequest,
    * it checks only that a connection exists, not that it is authenticated.
    */
   public String resetSignInfoToServer(String groupJid){
       String result = failedResult;
       IQ iq = new MucSignInResetIq(groupJid);

       IQ sendResultIq = null;

       XMPPConnection connection = XmppConnectionManager.Companion.getInstance().getConnection();
       if (connection == null) {
           return result;
       }
       StanzaCollector collector = connection.createStanzaCollector(new StanzaIdFilter(iq.getStanzaId()));
       try {
           connection.sendStanza(iq);
       } catch (Exception e) {
           e.printStackTrace();
           collector.cancel();
           Log.w("SignManager", "encounter excp(fail) when reset group sign .");
           return result;
       }

       MucSignInResetIq resultIq;
       try{
           // The raw reply is stored before the cast, so the catch block can still read its error
           // when the cast fails.
           sendResultIq = (IQ)collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
           resultIq = (MucSignInResetIq) sendResultIq;
           collector.cancel();
       }catch (Exception e){
           e.printStackTrace();
           Log.w("SignManager", "encounter excp(fail) when parse reset sign info result");
           collector.cancel();

           String  xmlError = null;

           XMPPError xmppError = sendResultIq != null ? sendResultIq.getError() : null;
           // A ClassCastException means the reply is some other IQ, such as an error reply. Its
           // error text is parsed as JSON, and the description field becomes the result. If the
           // text is not JSON, the raw text is returned instead; if no text is found, failedResult
           // stays.
           if (e instanceof ClassCastException) {
               if (xmppError != null) {
                   try {
                       xmlError = ErrorTextParser.parseErrorText(sendResultIq.getChildElementXML().toString());
                   }catch (Exception e2){
                       e2.printStackTrace();
                   }
                   if (!TextUtils.isEmpty(xmlError)) {
                       try {
                           JSONObject parseObject = JSON.parseObject(xmlError);
                           if (parseObject != null) {
                               result = parseObject.getString("description");
                           }
                       } catch (Exception e2) {
                           e2.printStackTrace();
                           result = xmlError;
                       }
                   }
               } else {
                   Log.w("SignManager", "unknown error happened-reset-sign");
               }
           }
           return result;
       }

       // no reply within the timeout
       if (resultIq == null) {
           return result;
       }

       Akeychat.MucSignInResetResponse resetResult = resultIq.getmUpdateResult();
       Akeychat.OpBaseResult baseResult = resetResult.getResult();
       // A return code of 0 means success; any other code returns the server's description for
       // display.
       if(baseResult.getReturnCode() == 0){
           result = successResult;
       }else{
           result = baseResult.getDescription();
       }
       return result;
   }

   /**
    * Returns the sign-in response from the reply, or null when baseIQRequest fails or the reply is
    * another type.
    */
   public Akeychat.MucSignInResponse signIn(String groupJid,boolean isMentioned) {
       Akeychat.MucSignInResponse response = null;
       Object signInReply = baseIQRequest(new MucSignInIQ(groupJid,isMentioned));
       MucSignInIQ request = signInReply instanceof MucSignInIQ ? (MucSignInIQ) signInReply : null;
       if(request != null){
           response= request.getMResponse();
       }
       return response;
   }

   public void resetGroupSignData(){

   }
}
