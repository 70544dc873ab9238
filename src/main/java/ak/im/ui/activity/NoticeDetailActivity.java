/*
 * Shows one friend or group notice, looked up by the id passed in the launch intent, and lets the
 * user accept or reject it. refresh() reloads the notice from NoticeManager and picks the header,
 * avatar, status text and button visibility from the notice type and status. Friend actions run
 * AcceptFriendTask or RejectFriendTask, which read the package-visible notice field and later call
 * refresh. Group actions post a NoticeEvent on the event bus. Broadcasts caught by RefreshReceiver
 * are turned into FromHolder events, so refresh also runs on the main thread when the app signals
 * a change.
 */
package ak.im.ui.activity;

import ak.application.AKApplication;
import app.im.StringResourceIds;
import ak.im.module.Notice;
import ak.im.module.User;
import im.sdk.manager.AKeyManager;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.GlideImageManager;
import im.sdk.manager.GroupManager;
import im.sdk.manager.MessageManager;
import im.sdk.manager.NoticeManager;
import im.sdk.manager.UserManager;
import im.sdk.manager.XmppConnectionManager;
import app.im.AppConstants;
import im.utils.AkeyChatUtils;
import im.utils.Log;
import im.utils.EventBusHelper;
import im.utils.ResourceUtils;
import im.utils.StringUtils;
import app.im.ColorRes2;
import app.im.DrawableResources2;
import app.im.ResourceIds;
import app.im.ResourceIds2;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import event.GroupUpdateEvent;
import app.event.AddFriendCompleteEvent;
import app.event.FromHolder;
import app.event.ToastEvent;
import app.event.NoticeEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jivesoftware.smack.packet.Presence;

public class NoticeDetailActivity extends SwipeBackActivity {
    private static final String TAG = "NoticeDetailActivity";

    private TextView titleBackView = null;

    private ImageView avatarView;
    private TextView titleView;
    private TextView contentView;
    private TextView timeView;
    private LinearLayout mainLayout;
    private TextView additionalView;
    private LinearLayout additionalLayout;
    private LinearLayout buttonLayout;
    private Button acceptButton;
    private Button rejectButton;
    private TextView addedView;

    protected ProgressDialog progressDialog = null;

    /**
     * Read from the "intent_notice_id" extra in onCreate before init runs, because refresh looks
     * the notice up by this id.
     */
    private String noticeId;
    /**
     * Package-visible so the friend tasks can read it. It is replaced on every refresh and is null
     * when NoticeManager has no notice for the id.
     */
    Notice notice;

    /**
     * Created in init, registered in onResume and unregistered in onPause, so it only listens
     * while the screen is in the foreground.
     */
    private RefreshReceiver receiver = null;

    /**
     * Shared by the group accept and reject handlers as a 1000 ms debounce. A reject tapped within
     * a second of an accept is dropped too.
     */
    private long lastClickTime = 0;

    /**
     * Must run after setContentView because it looks up every view. It ends with refresh, which
     * needs all the views and titleBackView assigned.
     */
    private void init() {
        receiver = new RefreshReceiver();

        NoticeDetailActivity ac = this;

        titleBackView = findViewById(ResourceIds.tv_title_back);
        titleBackView.setOnClickListener(v -> ac.onBackClick(v) );
        avatarView = findViewById(ResourceIds.iv_avatar);
        titleView = findViewById(ResourceIds.tv_name);
        contentView = findViewById(ResourceIds.tv_content);
        timeView = findViewById(ResourceIds.tv_time);
        mainLayout = findViewById(ResourceIds.ll_main);
        additionalView = findViewById(ResourceIds.tv_additional);
        additionalLayout = findViewById(ResourceIds.ll_additional);
        buttonLayout = findViewById(ResourceIds.ll_button);
        acceptButton = findViewById(ResourceIds.btn_accept);
        rejectButton = findViewById(ResourceIds.btn_reject);
        addedView = findViewById(ResourceIds.tv_added);

        // Comes after the view lookups because it restyles titleBackView.
        applyTitleStyle();

        refresh();
    }

    /**
     * Retry path queued by AcceptFriendTask when the network check fails. It resends presence,
     * reloads the contact and marks the notice complete. If the contact is then found, it also
     * adds a local tips message naming the new friend. Presence errors are only printed, so the
     * later steps still run.
     */
    final void completeFriendAdd(Notice notice) {
        String with = notice.getWith();
        try {
            UserManager.getInstance().sendSubscribe(Presence.Type.subscribed, with);
            UserManager.getInstance().sendSubscribe(Presence.Type.subscribe, with);
        } catch (Exception e) {
            e.printStackTrace();
        }
        UserManager.getInstance().loadAndUpdateContacter(with);
        NoticeManager.getInstance().updateStatusById(notice.getId(), "complete");

        // Looked up after loadAndUpdateContacter. A null result skips only the tips message; the
        // notice status was already set to complete.
        User user = UserManager.getInstance().getUserIncontacters(with);
        if (user == null) {
            Log.w(TAG, "user in null don not generate notice msg");
            return;
        }

        // The message time comes from AKApplication.getRightTime instead of the device clock.
        long rightTime = ((AKApplication) getApplication()).getRightTime();
        String tips = ResourceUtils.getString(context, StringResourceIds.you_had_add_x) + user.getDisplayName()
                + ResourceUtils.getString(context, StringResourceIds.x_as_your_friend);
        // The peer is passed as both arguments for a "single" chat, with the "recv_message"
        // direction.
        MessageManager.getInstance().generateOneTipsMessage(notice.getWith(), notice.getWith(), "single",
                "recv_message", rightTime, tips, false);
        Log.i(TAG, "start chat aty");
    }

    private void onBackClick(View view) {
        finish();
    }

    /**
     * Kept as a field so refresh attaches the same listener instance each time it shows the
     * buttons.
     */
    private View.OnClickListener acceptListener = view -> onAcceptClick(view);

    /**
     * A type containing "friend" is checked first, so a type containing both words takes the
     * friend branch. A null type does nothing. For friends, a missing XMPP connection shows a
     * toast and stops before any task is started.
     */
    private void onAcceptClick(View view) {
        String type = notice.getType();

        if (type!=null && type.contains("friend")) {
            boolean isEffective = XmppConnectionManager.Companion.getInstance().isEffective();
            if (!isEffective) {
                Toast.makeText(context,
                        ResourceUtils.getString(context, StringResourceIds.add_new_user_failure),
                        Toast.LENGTH_SHORT).show();
                return;
            }

            Log.d(TAG, "accept the request of user " + notice.getWith());

            (new AcceptFriendTask(this, context)).execute();
        } else if (type!=null && type.contains("group")) {
            // The first click always passes because lastClickTime starts at 0. With a last click
            // at 4500 ms, a click at 5000 gives 500, which is not over 1000, so it is ignored. A
            // click at 5600 gives 1100, so it is accepted.
            long currClickTime = System.currentTimeMillis();
            if (currClickTime - lastClickTime > 1000) {
                lastClickTime = currClickTime;
                Log.i(TAG, "click accpet btn");
                EventBusHelper.sendEvent(new NoticeEvent(notice, "allow"));
            }
        }
    }

    private View.OnClickListener rejectListener = view -> onRejectClick(view);

    /**
     * Mirrors onAcceptClick with "reject", but here a missing connection is reported through a
     * ToastEvent on the event bus rather than a direct Toast.
     */
    private void onRejectClick(View view) {
        String type = notice.getType();

        if (type!=null && type.contains("friend")) {
            boolean isEffective = XmppConnectionManager.Companion.getInstance().isEffective();
            if (!isEffective) {
                EventBusHelper.sendEvent(ToastEvent.newToastEvent(StringResourceIds.add_new_user_failure));
                return;
            }

            Log.d(TAG, "reject the request of user " + notice.getWith());

            (new RejectFriendTask(this, context)).execute();
        } else if (type!=null && type.contains("group")) {
            long currClickTime = System.currentTimeMillis();
            if (currClickTime - lastClickTime > 1000) {
                lastClickTime = currClickTime;
                Log.i(TAG, "click reject btn");
                EventBusHelper.sendEvent(new NoticeEvent(notice, "reject"));
            }
        }
    }

    /**
     * Attached to mainLayout only for friend notices. It opens the user info screen for the
     * notice's peer id.
     */
    private void onAvatarClick(View view) {
        if (notice == null) {
            return;
        }

        AkeyChatUtils.startUserInfoActivity(NoticeDetailActivity.this,notice.getWith());
    }

    private void onGroupClick(View view) {
        String jid = notice.getWith();
        if (jid == null) {
            return;
        }

        GroupManager manager = GroupManager.getInstance();
        String username = AppConfigManager.getInstance().getUsername();
        if (manager.isMemberInGroupByName(username, jid)) {
            Intent intent = new Intent(NoticeDetailActivity.this, GroupInfoActivity.class);
            intent.putExtra("aim_group", notice.getWith());
            startActivity(intent);
        } else {
            Intent intent = new Intent(NoticeDetailActivity.this, GroupPreviewActivity.class);
            intent.putExtra("aim_group", jid.split("@")[0]);
            startActivity(intent);
        }
    }

    /**
     * The local variable shadows the field and is copied into it at once. When the lookup fails,
     * the views keep whatever the previous refresh drew.
     */
    final void refresh() {
        Notice notice = NoticeManager.getInstance().getNoticeById(noticeId);
        this.notice = notice;

        if (notice == null) {
            Log.w(TAG, "mNotice is null");
            return;
        }

        titleView.setText(notice.getTitle());
        // Keeps the characters from index 5 up to the last colon. For a time shaped like
        // "YYYY-MM-DD hh:mm:ss" this shows "MM-DD hh:mm". The string must contain a colon at index
        // 5 or later.
        timeView.setText(notice.getTime().substring(5, notice.getTime().lastIndexOf(":")));

        String type = notice.getType();
        // Matches by substring, so any type mentioning "friend" or "group" gets that header,
        // avatar kind and click target. The fallback avatar key is the id before "@".
        if (type!=null && type.contains("friend")) {
            titleBackView.setText(StringUtils.getStrByResId(StringResourceIds.friend_notify));
            GlideImageManager.getInstance().displayAvatar("single", notice.getAvatarUrl(),
                    avatarView, notice.getWith().split("@")[0]);
            mainLayout.setOnClickListener(v -> onAvatarClick(v) );
        } else if (type!=null && type.contains("group")) {
            titleBackView.setText(StringUtils.getStrByResId(StringResourceIds.group_notify));
            GlideImageManager.getInstance().displayAvatar("group", notice.getAvatarUrl(),
                    avatarView, notice.getWith().split("@")[0]);
            mainLayout.setOnClickListener(v -> onGroupClick(v) );
        }

        // The status switch below uses exact type names. A friend-related type outside these four
        // falls through to the last else and hides both the text and the buttons.
        if (type==null || type.length()==0 || type.equals("add_friend_notify")
                || type.equals("acc_friend_notify")
                || type.equals("be_delete_friend_notify")
                || type.equals("delete_friend_notify")) {
            String status = notice.getStatus();

            // An incoming friend request still open: show the buttons and attach the listeners.
            if ("add_request".equals(status)) {
                addedView.setVisibility(View.GONE);
                buttonLayout.setVisibility(View.VISIBLE);

                acceptButton.setOnClickListener(acceptListener);
                rejectButton.setOnClickListener(rejectListener);
            } else if ("UkVKRUNU".equals(status)
                    || "UkVKRUNUED".equals(status)) {
                addedView.setText(
                        ResourceUtils.getString(this, StringResourceIds.you_have_rejected_the_request));
                addedView.setVisibility(View.VISIBLE);
                buttonLayout.setVisibility(View.GONE);
            } else if ("wait_accept".equals(status)) {
                acceptButton.setVisibility(View.GONE);
                rejectButton.setVisibility(View.GONE);
                addedView.setText(ResourceUtils.getString(this, StringResourceIds.wait_verification));
                addedView.setVisibility(View.VISIBLE);
            } else if ("be_delete_friend_notify".equals(notice.getType())
                    || "delete_friend_notify".equals(notice.getType())) {
                addedView.setVisibility(View.GONE);
                buttonLayout.setVisibility(View.GONE);
            } else {
                Log.i(TAG,"已同意:" + notice.getWith());
                addedView.setText(
                        ResourceUtils.getString(context, StringResourceIds.you_have_accepted_the_request));
                addedView.setVisibility(View.VISIBLE);
                buttonLayout.setVisibility(View.GONE);
            }
        } else if ("group_request_notify_1".equals(type)) {
            String status = notice.getStatus();

            if ("wait_reply".equals(status)) {
                addedView.setText(ResourceUtils.getString(this, StringResourceIds.wait_verification));
                addedView.setVisibility(View.VISIBLE);
                buttonLayout.setVisibility(View.GONE);
            } else if ("allow_join_group_1".equals(status)) {
                addedView.setText(
                        ResourceUtils.getString(this, StringResourceIds.your_request_has_been_accepted));
                addedView.setVisibility(View.VISIBLE);
                buttonLayout.setVisibility(View.GONE);
            } else if ("reject_join_group_1".equals(status)) {
                addedView.setText(
                        ResourceUtils.getString(this, StringResourceIds.your_request_has_been_rejected));
                addedView.setVisibility(View.VISIBLE);
                buttonLayout.setVisibility(View.GONE);
            }
        } else if ("group_request_notify_2".equals(type)) {
            String status = notice.getStatus();

            if ("wait_handle".equals(status)) {
                addedView.setVisibility(View.GONE);
                buttonLayout.setVisibility(View.VISIBLE);

                acceptButton.setOnClickListener(acceptListener);
                rejectButton.setOnClickListener(rejectListener);
            } else if ("allow_join_group_2".equals(status)) {
                addedView.setText(
                        ResourceUtils.getString(this, StringResourceIds.you_have_accepted_the_request));
                addedView.setVisibility(View.VISIBLE);
                buttonLayout.setVisibility(View.GONE);
            } else if ("reject_join_group_2".equals(status)) {
                addedView.setText(
                        ResourceUtils.getString(this, StringResourceIds.you_have_rejected_the_request));
                addedView.setVisibility(View.VISIBLE);
                buttonLayout.setVisibility(View.GONE);
            }
        } else {
            addedView.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.GONE);
        }

        // getNoticeContent returns null for unlisted types such as "group_request_notify_2".
        // TextView treats a null text as empty.
        contentView.setText(getNoticeContent(notice));

        // The extra block is shown only when the notice carries non-empty content.
        if (notice.getContent()!=null && notice.getContent().length()!=0) {
            additionalLayout.setVisibility(View.VISIBLE);
            additionalView.setText(notice.getContent());
        } else {
            additionalLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Maps exact type names to fixed strings. A null type gets the known_notice text, and any
     * unlisted type gets null. "group_destroyed_rv_fr_notify" and "group_kicked_rv_fr_notify"
     * share the same string.
     */
    private String getNoticeContent(Notice notice) {
        if (notice.getType() == null) {
            return ResourceUtils.getString(context, StringResourceIds.known_notice);
        } else if (notice.getType().equals("add_friend_notify")) {
            return ResourceUtils.getString(context, StringResourceIds.notice_content_add_request);
        } else if (notice.getType().equals("acc_friend_notify")) {
            return ResourceUtils.getString(context, StringResourceIds.notice_content_accept_request);
        } else if (notice.getType().equals("group_created_notify")) {
            return ResourceUtils.getString(context, StringResourceIds.notice_content_create_group);
        } else if (notice.getType().equals("destroy_group_notify")) {
            return ResourceUtils.getString(context, StringResourceIds.notice_content_destroy_group);
        } else if (notice.getType().equals("group_destroyed_notify")) {
            return ResourceUtils.getString(context, StringResourceIds.notice_content_group_destroyed);
        } else if (notice.getType().equals("group_destroyed_rv_fr_notify")) {
            return ResourceUtils.getString(context,
                    StringResourceIds.notice_content_group_kicked_rv_fr);
        } else if (notice.getType().equals("group_destroyed_rv_fr_notify_2")) {
            return ResourceUtils.getString(context,
                    StringResourceIds.notice_content_group_kicked_rv_fr_2);
        } else if (notice.getType().equals("group_destroyed_quit_notify")) {
            return ResourceUtils.getString(context,
                    StringResourceIds.notice_content_group_quit_destroyed);
        } else if (notice.getType().equals("group_invited_notify")) {
            return ResourceUtils.getString(context, StringResourceIds.notice_content_group_invited);
        } else if (notice.getType().equals("group_kicked_notify")) {
            return ResourceUtils.getString(context,
                    StringResourceIds.notice_content_group_kicked);
        } else if (notice.getType().equals("group_kicked_rv_fr_notify")) {
            return ResourceUtils.getString(context,
                    StringResourceIds.notice_content_group_kicked_rv_fr);
        } else if (notice.getType().equals("group_quit_notify")) {
            return ResourceUtils.getString(context, StringResourceIds.notice_content_quit_group);
        } else if (notice.getType().equals("group_request_notify_1")) {
            return ResourceUtils.getString(context, StringResourceIds.notice_content_group_requested);
        }

        return null;
    }

    /**
     * Picks the secure colour and selector only when AKeyManager reports "running_switch_on"; any
     * other mode, null included, gets the other set.
     */
    private void applyTitleStyle() {
        View mHeader = findViewById(ResourceIds.main_head);
        String mode = AKeyManager.getInstance().getSecMode();
        if ("running_switch_on".equals(mode)) {
            mHeader.setBackgroundColor(getResources().getColor(ColorRes2.sec_title_unpress));
            titleBackView.setBackgroundResource(DrawableResources2.sec_title_selector);
        } else {
            mHeader.setBackgroundColor(getResources().getColor(ColorRes2.unsec_title_unpress));
            titleBackView.setBackgroundResource(DrawableResources2.unsec_title_selector);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before the content view is set, and so before setContentView below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds2.notice_detail_layout);

        // Registered before init so FromHolder and group events posted during setup reach this
        // activity.
        EventBusHelper.register(this);
        final Intent mIntent = getIntent();
        noticeId = mIntent.getStringExtra("intent_notice_id");
        init();
    }

    @Override
    protected void onDestroy() {
        EventBusHelper.unregister(this);
        super.onDestroy();
    }

    /**
     * Only changes the in-memory notice's status. It neither redraws the views nor writes the new
     * status to NoticeManager.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AddFriendCompleteEvent event) {
        if (notice == null) {
            return;
        }
        String type = notice.getType();
        if (type!=null && type.contains("friend")) {
            String with = event.getWith();

            if (TextUtils.isEmpty(with)) {
                Log.w(TAG, "with is empty");
                return;
            }

            if (notice != null && with.equals(notice.getWith())
                    && "add_request".equals(notice.getStatus())) {
                notice.setStatus("complete");
            }
        }
    }

    /**
     * Pairs with the registration in onResume. A receiver is always present here because init
     * creates it in onCreate.
     */
    @Override
    protected void onPause() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
        }
        super.onPause();
    }

    /**
     * Registered on every resume. Any of these four actions leads to a refresh through
     * RefreshReceiver.
     */
    @Override
    protected void onResume() {
        super.onResume();

        IntentFilter filter = new IntentFilter();

        filter.addAction(AppConstants.rosterSubscribeAction);
        filter.addAction(AppConstants.sysMsgAction);
        filter.addAction(AppConstants.auKeyStatusUpdateAction);
        filter.addAction(AppConstants.refreshNoticeAction);

        AkeyChatUtils.registerNewReceiver(context, receiver, filter);
    }

    /**
     * Only notices whose type mentions "group" are redrawn. The notice must already have been
     * loaded.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GroupUpdateEvent event) {
        if (notice == null) {
            return;
        }
        String type = notice.getType();
        if (type !=null && type.contains("group")) {
            refresh();
        }
    }

    /**
     * Posted by RefreshReceiver and by RejectFriendTask. It redraws the notice whatever its type.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FromHolder event) {
        refresh();
    }

    /**
     * Forwards every matching broadcast as a FromHolder event, so the subscriber redraws the views
     * on the main thread.
     */
    private class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            EventBusHelper.sendEvent(new FromHolder());
        }
    }
}
