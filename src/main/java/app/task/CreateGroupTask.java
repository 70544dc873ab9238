/*
 * Creates a group chat in the background, from user IDs or User objects, and then either opens it
 * or hands it to a GroupForwardListener. Each constructor fills a different subset: a single
 * message, a shared URI with content and intent, a purpose with intent, a message list, or a User
 * list. The listener constructor also sets dontGo. createGroup chooses the manager call and tags
 * it "forwardmsg" when something will be forwarded, then writes a local tip message on success.
 * onGroupCreated builds the group chat intent or calls the listener, shows failures as toasts,
 * optionally finishes the host activity with result -2, and dismisses the dialog shown in
 * onPreExecute.
 */
package app.task;

import app.event.NameWrapper;
import app.event.ToastEvent;
import app.forward.GroupForwardListener;
import app.im.AppContextHolder;
import app.im.StringResourceIds;
import ak.im.module.ChatMessage;
import ak.im.module.Group;
import ak.im.module.User;
import ak.im.ui.activity.GroupChatActivity;
import ak.im.ui.activity.IBaseActivity;
import im.sdk.manager.AKeyManager;
import im.sdk.manager.GroupManager;
import im.sdk.manager.MessageManager;
import im.utils.AkeyChatUtils;
import im.utils.EventBusHelper;
import im.utils.FileUtil;
import im.utils.Log;
import im.utils.ResourceUtils;
import im.utils.StringUtils;
import im.utils.TimeUtil;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CreateGroupTask extends AsyncTask {
    private IBaseActivity activity;
    /**
     * Raw list filled from the saved argument. It is used only when users is null.
     */
    ArrayList userIds;
    private ChatMessage message = null;
    private boolean needFinish;
    private Uri uri = null;
    private Intent shareIntent;
    private String shareContent;
    /**
     * User objects from the last constructor. When non-null, they take precedence over userIds in
     * createGroup.
     */
    private List users;
    private String purpose = null;
    private ArrayList<ChatMessage> msgs = null;
    private GroupForwardListener listener = null;
    /**
     * Set to true only by the listener constructor or setDontGo. When true and a listener is
     * present, no activity is started and the listener gets the outcome.
     */
    private boolean dontGo = false;

    public CreateGroupTask(IBaseActivity activity, ArrayList<String> saved, ChatMessage message, boolean needFinish,
                           GroupForwardListener listener) {
        this.activity = activity;
        this.userIds = saved;
        this.message = message;
        this.needFinish = needFinish;
        this.listener = listener;
        this.dontGo = true;
    }

    public CreateGroupTask(IBaseActivity activity, ArrayList<String> saved, ChatMessage message, boolean needFinish) {
        this.activity = activity;
        this.userIds = saved;
        this.message = message;
        this.needFinish = needFinish;
    }

    public CreateGroupTask(IBaseActivity activity, ArrayList<String> saved, Uri uri, String content, boolean needFinish,
                           Intent intent) {
        this.activity = activity;
        this.userIds = saved;
        this.uri = uri;
        this.shareContent = content;
        this.needFinish = needFinish;
        this.shareIntent = intent;
    }

    public CreateGroupTask(IBaseActivity activity, ArrayList<String> saved, String purpose, boolean needFinish,
                           Intent intent) {
        this.activity = activity;
        this.userIds = saved;
        this.purpose = purpose;
        this.needFinish = needFinish;
        this.shareIntent = intent;
    }

    public CreateGroupTask(IBaseActivity activity, ArrayList<String> saved, boolean needFinish,
                           ArrayList<ChatMessage> msgs) {
        this.activity = activity;
        this.userIds = saved;
        this.msgs = msgs;
        this.needFinish = needFinish;
    }

    public CreateGroupTask(IBaseActivity activity, List<User> sels, ArrayList<ChatMessage> msgs, boolean needFinish) {
        this.activity = activity;
        this.users = sels;
        this.msgs = msgs;
        this.needFinish = needFinish;
    }

    protected String createGroup(String... params) {
        Thread.currentThread().setName("create-group-task");
        String groupJid = "";
        // The User-object branch checks only msgs and uri, while the ID branch also checks
        // message. For example, an ID list with a single message is created with "forwardmsg".
        if (users != null) {
            if (msgs == null && uri == null) {
                groupJid = GroupManager.getInstance().createOneGroupByUserObj(users, "");
            } else {
                groupJid = GroupManager.getInstance().createOneGroupByUserObj(users, "forwardmsg");
            }
        } else {
            if (message == null && msgs == null && uri == null) {
                groupJid = GroupManager.getInstance().createOneGroup(userIds, "");
            } else {
                groupJid = GroupManager.getInstance().createOneGroup(userIds, "forwardmsg");
            }
        }

        if (groupJid.contains("@conference.")) {
            // On success, a NameWrapper event carries the new JID. The group is then looked up
            // locally to build the "you created group" tip text.
            EventBusHelper.sendEvent(new NameWrapper(groupJid));
            Group grp = GroupManager.getInstance().getGroupBySimpleName(
                    GroupManager.getInstance().getSimpleNameByGroupname(groupJid));
            String tips = StringUtils.generateGroupTipsContent(StringResourceIds.you_create_group,
                    grp.getName(), null, null);
            // The tip is stamped 30 000 ms before getRightTime() and stored as a received group
            // message from the owner's JID.
            long ts = TimeUtil.getRightTime() - 30 * 1000;
            MessageManager.getInstance().generateOneTipsMessage(StringUtils.getJidByName(grp.getOwner()), grp.getName(),
                    "group", "recv_message", ts, tips, false);
        }

        return groupJid;
    }


    protected void onGroupCreated(String result) {
        super.onPostExecute(result);
        Log.i("CreateGroupTask", "needFinish onPostExecute: " + needFinish);
        Intent intent = null;
        ChatMessage source = null;
        // The group chat intent carries the chat type, the group JID, purpose and the current
        // security mode, and uses FLAG_ACTIVITY_CLEAR_TOP.
        if (result.contains("@conference.")) {
            intent = new Intent();
            intent.setClass(activity.getContext(), GroupChatActivity.class);
            intent.putExtra("message.prop.chattype", "group");
            intent.putExtra("aim_group", result);
            intent.putExtra("purpose", purpose);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("start_mode_key", AKeyManager.isSecurity());

            // Only the first matching source applies. A share purpose builds a message from the
            // share intent; otherwise a single message is attached and also placed in the
            // temporary store; otherwise the URI is resolved to a file path and a message is built
            // from the shared content. The msgs list is added separately as an array extra.
            if ("com.zc.rxl.ak_share_action".equals(purpose)) {
                source = AkeyChatUtils.generateAKShareMsgByIntent(result, "group", shareIntent);
                intent.putExtra("message.im.key", source);
            } else if (message != null) {
                intent.putExtra("message.im.key", message);
                MessageManager.addOneMsgIntoTmp(message);
            } else if (uri != null) {
                String path = FileUtil.getPath(AppContextHolder.get(), uri);
                source = AkeyChatUtils.generateChatMessageByShareContent(shareContent, path, result,
                        "group", shareIntent);
                intent.putExtra("message.im.key", source);
            }
            if (msgs != null) {
                intent.putExtra("message.im.key.array", msgs);
            }
            // In listener mode, a group that cannot be found locally produces a create_group_fail
            // toast and an immediate return. The later steps (onFailed, finishing and dismissing
            // the dialog) are then not reached.
            if (dontGo && listener != null) {
                Group g = GroupManager.getInstance().getGroupBySimpleName(
                        GroupManager.getInstance().getSimpleNameByGroupname(result));
                if (g == null) {
                    EventBusHelper.sendEvent(
                            ToastEvent.newToastEvent(StringUtils.getStrByResId(StringResourceIds.create_group_fail)));
                    return;
                }
                // source is set only for the share purpose or URI cases, so forwarding a single
                // message or a list calls onSuccess with the group alone.
                if (source != null) {
                    listener.onSuccess(g, source);
                } else {
                    listener.onSuccess(g);
                }
            } else {
                activity.getActivity().startActivity(intent);
            }
        } else if ("group_create_fail".equals(result)) {
            EventBusHelper.sendEvent(
                    ToastEvent.newToastEvent(StringUtils.getStrByResId(StringResourceIds.create_group_fail)));
        } else if (TextUtils.isEmpty(result)) {
            EventBusHelper.sendEvent(
                    ToastEvent.newToastEvent(StringUtils.getStrByResId(StringResourceIds.create_group_fail)));
        } else {
            EventBusHelper.sendEvent(ToastEvent.newToastEvent(result));
        }
        // Reached on failure whenever dontGo is set and a listener exists.
        if (dontGo && listener != null && !result.contains("@conference.")) {
            listener.onFailed();
        }
        // The host activity is finished with result -2 whenever needFinish is set, after both
        // success and failure.
        if (needFinish) {
            activity.getActivity().setResult(-2);
            activity.getActivity().finish();
        }
        try {
            // Dismissal failures are only printed, so they cannot escape onPostExecute.
            activity.dismissPGDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Progress updates are accepted but ignored; createGroup never publishes any.
     */
    protected void onProgressUpdated(Integer... values) {
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // a raw AsyncTask's execute hands its arguments as an Object[]
        return createGroup(Arrays.copyOf(params, params.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object o) {
        onGroupCreated((String) o);
    }

    @Override
    protected void onPreExecute() {
        activity.showPGDialog(ResourceUtils.getString(activity.getContext(), StringResourceIds.please_wait),
                ResourceUtils.getString(activity.getContext(), StringResourceIds.creating_group));
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        onProgressUpdated((Integer[]) values);
    }

    public boolean isDontGo() {
        return dontGo;
    }

    /**
     * setDontGo and setListener can switch a task built with another constructor into listener
     * mode. They take effect only if called before onPostExecute runs.
     */
    public void setDontGo(boolean dontGo) {
        this.dontGo = dontGo;
    }

    public void setListener(GroupForwardListener listener) {
        this.listener = listener;
    }

    public void setPurpose(String purpose) {
        this.purpose = purpose;
    }
}
