/*
 * Rx observer that takes an Object[] result and logs the unique IDs and sequence numbers of the
 * messages it carries and of those MessageManager holds. It then starts a new transform through
 * MessageManager, passing the intent's type, its shared stream URI and the intent itself. Its
 * fields hold the state that TransformResultListener reads back, either to retry or to report the
 * result.
 */
package ak.im.ui.activity;

import ak.im.module.ChatMessage;
import im.sdk.manager.MessageManager;
import im.utils.Log;

import android.net.Uri;

import rx.RxObserver;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

class TransformSubscriber extends RxObserver {
    final MainActivity activity;
    /**
     * Retries left; TransformResultListener passes this value minus one on after each success.
     */
    final int retryCount;
    final JSONObject jsonObject;
    final ArrayList transformList;

    TransformSubscriber(MainActivity activity, int retryCount, JSONObject jsonObject, ArrayList transformList) {
        this.activity = activity;
        this.retryCount = retryCount;
        this.jsonObject = jsonObject;
        this.transformList = transformList;
    }

    /**
     * Errors are only logged, so no toast or retry follows.
     */
    @Override public void onError(Throwable e) {
        Log.debug("MainActivity", "lwxt e is " + e.getMessage());
        e.printStackTrace();
    }

    @Override
    public void onNext(Object o) {
        onNext((Object[]) o);
    }

    public void onNext(Object[] msgs) {
        // Index 0 holds the list of ChatMessage, index 1 the old transform list and index 2 an
        // optional user status string; fewer than two elements do nothing.
        if (msgs != null && msgs.length > 1) {
            List<ChatMessage> msgList = (List<ChatMessage>) msgs[0];
            StringBuilder sb = new StringBuilder();
//            遍历老的专转消息
            for (ChatMessage chatMessage : msgList) {
                // Each message adds "uniqueId***seqNo," to the log line.
                sb.append(chatMessage.getUniqueId() + "***" + chatMessage.getmSeqNO() + ",");
            }
            ArrayList<Object> oldTransMsgs = (ArrayList<Object>) msgs[1];
            Log.debug("MainActivity", "lwxt oldtransForm msgs is " + sb.toString() + "***" + oldTransMsgs.size());
            StringBuilder sbNew = new StringBuilder();
            List<ChatMessage> oldChatMsgs = MessageManager.getInstance().getOldTransFormMsgs();
            for (ChatMessage chatMessage : oldChatMsgs) {
                sbNew.append(chatMessage.getUniqueId() + "***" + chatMessage.getmSeqNO() + ",");
            }
            Log.debug("MainActivity", "lwxt newTransFormMsg msgs is " + sbNew.toString());
            try {
                // The status is split on "-": "x-false" makes partial false, while a status with
                // no dash, or a null status turned into "", leaves partial true.
                String userStatus = msgs[2] != null ? (String) msgs[2] : "";
                String[] result = userStatus.split("-");
                boolean partial = true;
                if (result.length > 1) {
                    partial = Boolean.parseBoolean(result[1]);
                }
                MessageManager.getInstance().newTransform(activity.getIBaseActivity(), msgList, new Object[]{activity.getIntent().getType(), (Uri)activity.getIntent().getParcelableExtra("android.intent.extra.STREAM"), activity.getIntent()}, new TransformResultListener(this), oldTransMsgs, partial, false, true, userStatus);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
