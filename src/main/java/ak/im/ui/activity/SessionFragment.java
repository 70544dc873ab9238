package ak.im.ui.activity;

import ak.application.AKApplication;
import ak.event.FindBoxFailedEvent;
import app.im.AppConstants;
import app.im.ColorRes2;
import app.im.DrawableResources2;
import app.im.LayoutResources;
import app.im.ResourceIds;
import app.im.StringResourceIds;
import app.im.StyleResources;
import ak.im.module.AKBot;
import ak.im.module.AKChannel;
import ak.im.module.AKSessionBean;
import ak.im.module.AppAction;
import ak.im.module.ChatHisBean;
import ak.im.module.ChatMessage;
import ak.im.module.Group;
import ak.im.module.Role;
import ak.im.module.SystemFraudTipData;
import ak.im.module.TempUserFolderItem;
import ak.im.module.User;
import ak.im.module.UserFolderItem;
import im.sdk.manager.AKeyManager;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.BotManager;
import im.sdk.manager.ChannelManager;
import im.sdk.manager.ConnectionManager;
import im.sdk.manager.GroupManager;
import im.sdk.manager.MessageManager;
import im.sdk.manager.NoticeManager;
import im.sdk.manager.RoleManager;
import im.sdk.manager.SessionManager;
import im.sdk.manager.UserManager;
import im.sdk.manager.WorkflowManager;
import app.im.ui.view.RecyclerViewItemDecoration;
import app.im.ui.view.SessionAdapter;
import ak.im.uitls.AKCCheckPoint;
import im.utils.AkeyChatUtils;
import im.utils.EventBusHelper;
import im.utils.Log;
import im.utils.StringUtils;
import im.utils.TimeUtils;
import ak.view.AKeyDialog;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.SessionTagBarAdapter;
import app.config.AppConfig;
import app.event.BotEvent;
import app.event.BotSupportChangedEvent;
import app.event.ChannelEvent;
import app.event.ComposedGroupAvatarEvent;
import app.event.DesktopStatusEvent;
import app.event.FromHolder;
import app.event.StickChannelEvent;
import app.event.StringSetHolder;
import app.event.SystemFraudTipEvent;
import app.event.ToastEvent;
import app.event.ToggleState;
import app.event.UnburnRefreshEvent;
import app.event.ValueWrapper;

import rx.RxObserver;

import codec.DimenRes;

import com.alibaba.fastjson.JSON;
import com.asim.protobuf.Akeychat;
import com.baoyz.widget.PullRefreshLayout;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import flavor.AppFlavor;

/**
 * Shows the recent-session list, the user-folder tabs, and the network, desktop and system-notice
 * bars above them. selectedFolderIndex is -10 for the main folder; otherwise it is an index into
 * userFolderList.
 */
public class SessionFragment extends BaseFragment {
    private View rootView;
    private PullRefreshLayout refreshLayout;
    private RecyclerView folderRecyclerView;
    private RecyclerView approvalRecyclerView = null;
    private Context context;
    private View emptyFolderView;
    private TextView defaultFolderNameText;
    private View chooseDefaultView;
    private TextView defaultFolderNumText;
    private View sessionTagDefaultView;
    private RxObserver sessionSubscriber;
    IBaseActivity baseActivity;
    private List tempSessionData;
    private volatile int sessionLoadSeq;

    private AKeyDialog dialog;
    private SessionAdapter sessionAdapter = null;
    private List sessionList = null;
    private SessionReceiver sessionReceiver = null;
    private boolean isFragmentVisible = true;
    private ChatMessage remoteDestroyMessage;
    View errorNetView;

    private int unreadTotal = 0;
    private TextView netErrorText;

    private View systemNotifyView;

    // -10 means the main folder is selected
    int selectedFolderIndex = -10;
    ArrayList<UserFolderItem> userFolderList = new ArrayList<>();

    public View userFolderView = null;

    private PublishSubject<List<ChatHisBean>> folderUnreadSubject = PublishSubject.create();
    private Disposable debounceDisposable;

    private View desktopAlertView;
    private TextView desktopHintText;

    private SessionTagBarAdapter folderAdapter = null;
    long lastCreateFolderTime = 0;
    long lastClickTime;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hosting activity must implement BaseActivityDelegate; any other activity makes this
        // cast throw a ClassCastException.
        baseActivity = ((BaseActivityDelegate) getActivity()).getIBaseActivity();
        EventBusHelper.register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Log.debug("SessionFragment","session fragment oncreate "+hashCode());
        // context is taken from the activity only on the first call. In dark mode it is replaced
        // by a themed wrapper every time.
        if (null == context) {
            context = getActivity();
        }
        if (AKApplication.isDarkModel()) {
            Log.i("SessionFragment", "dark model");
            context = new ContextThemeWrapper(getActivity(), StyleResources.FragmentThemeDark);
            // Inflating through the cloned inflater applies the dark fragment theme to every view
            // created from here on.
            inflater = inflater.cloneInContext(context);
        }
        // rootView is kept across view recreations, so the views and listeners below are looked up
        // and set again on the same tree.
        if(rootView==null)
            rootView = inflater.inflate(LayoutResources.fragment_session, container, false);
        folderRecyclerView = rootView.findViewById(ResourceIds.recycle_session_group);
        approvalRecyclerView = rootView.findViewById(ResourceIds.mRVApprovalNotification);
        Log.i("SessionFragment", "check session recycler view:"+approvalRecyclerView.hashCode());

        refreshLayout = rootView.findViewById(ResourceIds.pullRefreshLayout);
        refreshLayout.setRefreshStyle(4);
        refreshLayout.setOnRefreshListener(this::pullRefreshSessions);

        errorNetView = rootView.findViewById(ResourceIds.error_net_view);
        errorNetView.setOnClickListener(this::openNetErrorWeb);
        View bottom_line = rootView.findViewById(ResourceIds.bottom_line);
        View top_line = rootView.findViewById(ResourceIds.top_line);
        bottom_line.setVisibility(View.VISIBLE);
        top_line.setVisibility(View.GONE);
        netErrorText = errorNetView.findViewById(ResourceIds.tvNetError);
        // This text starts from the box state. handleNetChangeEvent and checkNetworkState later
        // reset it to the plain network hint.
        netErrorText.setText(AppConfigManager.getInstance().isBoxOffLine() ? StringResourceIds.box_off_line_hint : StringResourceIds.net_error_hint);
        systemNotifyView = rootView.findViewById(ResourceIds.system_notify_view);
        try {
            View closeSystemNotifyView = rootView.findViewById(ResourceIds.close);
            closeSystemNotifyView.setOnClickListener(this::closeSystemNotify);
            TextView contentTextView = rootView.findViewById(ResourceIds.content);
            contentTextView.setLinkTextColor(Color.parseColor("#FDECAF"));
            String title_link, title;
            title = AppConfig.INSTANCE.getFromHint("title", true).toString();
            Object ss = AppConfig.INSTANCE.getFromHint("type", false);
            // The hint value is logged only when it is a Double equal to 0. A number of any other
            // boxed type does not count.
            boolean needLog = ss != null && ss instanceof Double && ((Double) ss).doubleValue() == 0d;
            systemNotifyView.setOnClickListener(v -> openSystemNotifyLink(needLog, v));
            // The notice is shown only when the config has a title and the user has not closed it
            // before. Marking it as shown is what lets setSystemNoticeVisibility show it again
            // later.
            if (!TextUtils.isEmpty(title) && !AppConfigManager.getInstance().isHadClosedSysTemNotify()) {
                systemNotifyView.setVisibility(View.VISIBLE);
                AppConfigManager.getInstance().setHadSysTemNotify(true);
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("t", "0");
                if(needLog)
                    AKCCheckPoint.aliyunLog(hashMap, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_ASM.getValue());
            } else {
                systemNotifyView.setVisibility(View.GONE);
            }
            title_link = AppConfig.INSTANCE.getFromHint("title_link", true).toString();
            // If title_link does not occur in title, index is -1 and setSpan throws. The catch
            // below then leaves the content text unset.
            int index = title.indexOf(title_link);
            int init_index = index;
            int end_index = index + title_link.length();
            SpannableString spanString = new SpannableString(title);
            // This span only recolors the link part. Clicks are handled by the listener on
            // systemNotifyView.
            LinkColorSpan clickableSpan = new LinkColorSpan(Color.parseColor("#4ea2fc"),
                    null);
            spanString.setSpan(clickableSpan, init_index, end_index, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            contentTextView.setText(spanString);
        } catch (Exception e) {
            e.printStackTrace();
        }

        long startTime = System.currentTimeMillis();
        // The cached sessions are filtered and reordered in place before they are copied into
        // sessionList.
        tempSessionData = MessageManager.getInstance().getmChatSessionBeans();
        Log.i("SessionFragment", "load session data got time diff:" + (System.currentTimeMillis() - startTime));
        filterHiddenSessions();
        sessionList = new ArrayList<ChatHisBean>();
        // moveSelfSessionToTop also adds to unreadTotal, which starts at 0 here.
        if (tempSessionData != null && tempSessionData.size() > 0) {
            moveSelfSessionToTop();
            sessionList.clear();
            sessionList.addAll(tempSessionData);
        } else {
            Log.i("SessionFragment", "chat session,session is null.");
        }
        approvalRecyclerView.setBackgroundResource(ColorRes2.main_bg_dark);
        sessionAdapter = new SessionAdapter(context, sessionList);
        approvalRecyclerView.setAdapter(sessionAdapter);
        approvalRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        RecyclerViewItemDecoration.Builder2 builder = RecyclerViewItemDecoration.Builder2.newBuilder();
        builder.setColor(ColorRes2.white_bg_divider_color).setHeight(2)
                .setMarginLeft(getResources().getDimensionPixelSize(DimenRes.img_avatar_width))
                .setMarginRight(getResources().getDimensionPixelSize(DimenRes.divider_margin_right));
        if (approvalRecyclerView.getItemDecorationCount() == 0) {
            approvalRecyclerView.addItemDecoration(new RecyclerViewItemDecoration(context, builder.build()));
        }
        // Taps open the chat and long presses open the session menu. Both read the ChatHisBean
        // stored as the tag of the name view.
        sessionAdapter.setOnClickListener(this::openChatFromSession);
        sessionAdapter.setOnLongClickListener(this::onSessionLongClick);
        Log.i("SessionFragment", "MessageFragment onCreateView isFragmentInit END");

        desktopAlertView = rootView.findViewById(ResourceIds.desktop_alert);
        desktopHintText = rootView.findViewById(ResourceIds.desktop_hint);
        ImageView iconView = rootView.findViewById(ResourceIds.desktop_icon);
        iconView.setImageDrawable(AppCompatResources.getDrawable(context, AKApplication.isDarkModel() ?
                DrawableResources2.desktop_icon_sv : DrawableResources2.desktop_icon));
        refreshDesktopStatus();

        initFolderViews();

        // Disables automatic force-dark on API 29 and later, so only the explicit dark theme above
        // applies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            rootView.setForceDarkAllowed(false);
        }
        return rootView;
    }

    /**
     * Toggles whether the session is pinned in the given folder. A null folder only closes the
     * menu.
     */
    private void setCombineMessage(UserFolderItem withItem, boolean showFolder, String withType
            , ChatHisBean setting, View v) {
        dialog.dismiss();
        if (withItem != null) {
            ArrayList<String> ids = withItem.getAddPinnedSession();
            // The pinned limit is checked only when adding, i.e. when showFolder is false. For
            // example, with a maximum of 5 and 5 IDs already pinned, a toast is shown and no
            // request is sent.
            if (!showFolder && ids != null) {
                if (ids.size() >= AppConfig.INSTANCE.session_folder_max_pinned()) {
                    EventBusHelper.sendEvent(ToastEvent.newToastEvent(im.utils.ResourceUtils.getString(getContext(),
                                        StringResourceIds.lng_session_folder_pinned_invalid_count, AppConfig.INSTANCE.session_folder_max_pinned())));
                    return;
                }
            }
            baseActivity.showPGDialog(im.utils.ResourceUtils.getString(getContext(), StringResourceIds.waiting));
            // The request is built and sent on an io thread. FolderPinObserver dismisses the
            // progress dialog on the main thread.
            Observable.just("")
                .map(s -> {
                    // toggle the pinned state of this session in the folder
                    TempUserFolderItem tempUserFolderItem = new TempUserFolderItem();
                    tempUserFolderItem.setFolderID(withItem.getFolderID());
                    ArrayList<String> pinnedSession = withItem.getAddPinnedSession();
                    HashSet<String> mutAddPinnedSession = new HashSet<>();
                    // Feedback sessions are pinned under the ChatHisBean.FEEDBACK_NORMAL ID
                    // instead of their own session ID.
                    if ("feedback".equals(withType)) {
                        mutAddPinnedSession.add(ChatHisBean.FEEDBACK_NORMAL);
                    } else {
                        mutAddPinnedSession.add(setting.getSession_id());
                    }
                    // If the session is already pinned, the same set goes into the delete field;
                    // otherwise it goes into the add field.
                    if (pinnedSession != null && pinnedSession.containsAll(mutAddPinnedSession)) {
                        tempUserFolderItem.setDelPinnedSession(mutAddPinnedSession);
                    } else {
                        tempUserFolderItem.setAddPinnedSession(mutAddPinnedSession);
                    }
                    return tempUserFolderItem;
                })
                .flatMap(v2 -> AppConfigManager.getInstance().modUserFolder(v2))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new FolderPinObserver(this));
        }
    }

    /**
     * type is compared with the code parameters passed in from showSessionMenu. A type matching
     * none of them only closes the menu.
     */
    private void stickSession(boolean stickIsBlank, int type, int singleStr, ChatHisBean setting,
                              int channelStr, int botStr, int groupStr, int feedbackStr, View v) {
        dialog.dismiss();
        // a stick time of 0 removes the stick
        long nowstick = stickIsBlank ? 0 : System.currentTimeMillis();
        if (type == singleStr) {
            // Single, channel and bot sessions are stuck by the part of the JID before "@", so
            // "abc@host" gives "abc". Groups use the full JID.
            UserManager.getInstance().stickFriendSessionAsync(setting.getWith().split("@")[0], nowstick);
        } else if (type == channelStr) {
            ChannelManager.getSingleton().stickChannel(setting.getWith().split("@")[0], nowstick);
        } else if (type == botStr) {
            BotManager.getSingleton().stickBot(setting.getWith().split("@")[0], nowstick);
        } else if (type == groupStr) {
            GroupManager.getInstance().stickGroupSessionAsync(setting.getWith(), nowstick);
        } else if (type == feedbackStr) {
            AppConfigManager.getInstance().setFeedbackStickTime(nowstick);
            EventBusHelper.sendEvent(new StickChannelEvent("stick-user-event"));
        }
    }

    /**
     * Without a server connection only the server-off dialog is shown, and the menu stays open.
     */
    private void destroyGroupMessages(Group group, View v) {
        if (AppConfigManager.getInstance().isOffServerModel()) {
            AkeyChatUtils.showServerOffDialog(getActivity());
        } else {
            dialog.dismiss();
            AkeyChatUtils.destroyGroupAllMsgs(baseActivity, group);
        }
    }

    /**
     * Opens the folder activity with purpose 1 and the session serialized as JSON.
     */
    private void openFolderSessionPicker(ChatHisBean setting, View v) {
        if (AppConfigManager.getInstance().isOffServerModel()) {
            AkeyChatUtils.showServerOffDialog(getActivity());
        } else {
            dialog.dismiss();
            Intent intent = new Intent(getActivity(), UserFolderBaseActivity.class);
            intent.putExtra("purpose", 1);
            intent.putExtra("session_data", JSON.toJSONString(setting));
            startActivity(intent);
        }
    }

    /**
     * Runs on an io thread. It sets tempSessionData as a side effect unless a newer load has
     * started, and returns the list used for the folder badge and counts.
     */
    private List loadRecentSessions(String suc) {
        Log.debug("SessionFragment", "current thread is " + Thread.currentThread().getName());
        int seq = sessionLoadSeq;
        syncFeedbackState();
        if (AppConfigManager.getInstance().supportUserFolder()) {
            try {
                UserFolderItem folderItem = null;
                // -10 selects the main folder. Any other value must index userFolderList.
                if (selectedFolderIndex == -10) {
                    folderItem = AppConfigManager.getInstance().getMainFolder();
                } else {
                    // An out-of-range index throws here. The catch then falls back to all recent
                    // contacts and an empty badge list.
                    folderItem = userFolderList.get(selectedFolderIndex);
                }
                Pair<List<ChatHisBean>, List<ChatHisBean>> data = SessionManager.getInstance().getRecentSession(folderItem);
                publishLoadedSessions(seq, data.first);
                return data.second;
            } catch (Exception e) {
                AkeyChatUtils.logException(e);
                publishLoadedSessions(seq, MessageManager.getInstance().getRecentContactsWithLastMsg());
            }
        } else {
            publishLoadedSessions(seq, MessageManager.getInstance().getRecentContactsWithLastMsg());
        }
        // Without user folders, or after a failure, the badge list is empty.
        return new ArrayList();
    }

    private synchronized void publishLoadedSessions(int seq, List data) {
        if (seq == sessionLoadSeq) {
            tempSessionData = data;
        }
    }

    /**
     * Runs on the main thread because it updates defaultFolderNumText. It returns its input
     * unchanged.
     */
    private List updateSessionCountBadge(List result) {
        if (AppConfigManager.getInstance().supportUserFolder()) {
            refreshUserFolderUnread(result);
            int allNum = result.size();
            if (defaultFolderNumText != null) {
                if (allNum > 0) {
                    defaultFolderNumText.setVisibility(View.VISIBLE);
                    // The badge caps at two digits, so 120 sessions show "99+". It counts entries
                    // in the list, not unread messages.
                    String numStr = allNum > 99 ? "99+" : allNum + "";
                    defaultFolderNumText.setText(numStr);
                } else {
                    defaultFolderNumText.setVisibility(View.GONE);
                }
            }
        }
        return result;
    }

    /**
     * Link span with a fixed color, no underline and a transparent background. Its click does
     * nothing.
     */
    class LinkColorSpan extends ClickableSpan {
        int color;
        View.OnClickListener mOnClickListener;

        public LinkColorSpan(int color, View.OnClickListener mOnClickListener) {
            this.color = color;
            this.mOnClickListener = mOnClickListener;
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(color);
            ds.bgColor = Color.TRANSPARENT;
            ds.linkColor = color;
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(@NonNull View widget) {

        }
    }

    /**
     * Sorts folders by ascending order value.
     */
    private static int compareFolderOrder(UserFolderItem o1, UserFolderItem o2) {
        return Long.compare(o1.getOrder(), o2.getOrder());
    }

    /**
     * Opens the folder activity with purpose 2 and closes the folder action sheet.
     */
    private void openFolderOrderPage(MainActivity mainActivity, View v) {
        Intent intent = new Intent(getActivity(), UserFolderBaseActivity.class);
        intent.putExtra("purpose", 2);
        mainActivity.getIBaseActivity().dismissFullWindowDialog();
        startActivity(intent);
    }

    /**
     * Opens the folder activity with purpose 4 and the folder ID only when index is inside
     * userFolderList. The sheet is closed in either case.
     */
    private void openFolderEditPage(int index, MainActivity mainActivity, View v) {
        if (userFolderList.size() > index) {
            Intent intent = new Intent(getActivity(), UserFolderBaseActivity.class);
            intent.putExtra("purpose", 4);
            intent.putExtra("with", userFolderList.get(index).getFolderID());
            startActivity(intent);
        }
        mainActivity.getIBaseActivity().dismissFullWindowDialog();
    }

    /**
     * Without a server connection only the server-off dialog is shown. An index past the list end
     * does nothing.
     */
    private void confirmDeleteFolder(int index, MainActivity mainActivity, View v) {
        if (AppConfigManager.getInstance().isOffServerModel()) {
            AkeyChatUtils.showServerOffDialog(getContext());
        } else if (userFolderList.size() > index) {
            AkeyChatUtils.showDeleteUserFolderDialog(userFolderList.get(index).getFolderID(), mainActivity.getIBaseActivity(), mainActivity);
        }
    }

    private static void cancelDialog(DialogInterface d) {
        d.cancel();
    }

    /**
     * Drops friend and group notices and the notice session, then redraws only the notice_service
     * row.
     */
    private void clearNoticeSessions(IBaseActivity iBaseActivity, View v) {
        iBaseActivity.dismissAlertDialog();
        NoticeManager.getInstance().delNoticeByType("friend");
        NoticeManager.getInstance().delNoticeByType("group");
        SessionManager.getInstance().clearNoticeSession();
        sessionAdapter.refreshSessionViewByWith("notice_service");
        EventBusHelper.sendEvent(new FromHolder());
    }

    private void openWebLink(AKeyDialog dialog, String url, View v) {
        dialog.dismiss();
        AkeyChatUtils.startWebActivity(url, getActivity());
    }

    private static void dismissDialog(AKeyDialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Builds and shows the long-press menu for one session. A feedback master gets no menu for
     * feedback sessions.
     */
    private void showSessionMenu(ChatHisBean session) {
        String sessionType = session.getChatType();
        if ("feedback".equals(sessionType) && AppConfigManager.getInstance().isFeedBackMaster()) {
            return;
        }
        View outerView = LayoutInflater.from(context).inflate(LayoutResources.delview, null);
        TextView nickTv = outerView.findViewById(ResourceIds.tv_title);
        Button button = outerView.findViewById(ResourceIds.del_btn);
        // The delete button stays visible when no role is loaded. It is hidden only when a role
        // exists and forbids deleting messages.
        if (RoleManager.getInstance().getUserMeRole() != null
                && !RoleManager.getInstance().getUserMeRole().isAllow_delete_message()) {
            button.setVisibility(View.GONE);
        }
        User user = null;
        // session type codes, also passed to stickSession; 0 is any other type
        int single_chart_str = 1, channel_str = 2, bot_str = 4, group_chart_str = 3, feedback_str = 7, group_approval_str = 5, session_type_notification = 6;
        boolean isSelfChat = false, userContact = false, isGroupChat = false, isNoticeService = false;
        long stick = 0;
        Group group = null;
        boolean ownGroup = false;
        int type = 0;
        // A single chat whose with and from are both the current user is the self session, and it
        // uses the private-cloud user.
        if ("single".equals(sessionType)) {
            type = single_chart_str;
            if (UserManager.getInstance().isUserMebyJID(session.getWith())
                    && UserManager.getInstance().isUserMebyJID(session.getFrom())) {
                user = UserManager.getInstance().getPrivateCloud();
                isSelfChat = true;
            } else if ("notice_service".equals(session.getFrom())) {
                isNoticeService = true;
            } else {
                user = UserManager.getInstance().getUserIncontacters(session.getWith());
                userContact = true;
            }
            if (user != null) {
                if (AkeyChatUtils.isAKeyAssistant(session.getWith())
                        || UserManager.getInstance().isUserMebyJID(session.getWith())) {
                    nickTv.setText(user.getNickName());
                } else {
                    nickTv.setText(user.getDisplayName());
                }
                stick = user.getStick();
            } else {
                if (isNoticeService) {
                    nickTv.setText(StringUtils.getStrByResId(StringResourceIds.user_notify));
                } else {
                    nickTv.setVisibility(View.GONE);
                    Log.w("SessionFragment", "user is null so nick name title may error");
                }
            }
        } else if ("group".equals(sessionType)) {
            type = group_chart_str;
            isGroupChat = true;
            group = GroupManager.getInstance()
                    .getGroupBySimpleName(GroupManager.getInstance().getSimpleNameByGroupname(session.getWith()));
            if (group != null) {
                stick = group.getStick();
                nickTv.setText(group.getNickName());
                // For a group the user does not own, the title is hidden.
                if (group.isOwner(AppConfigManager.getInstance().getUsername())) {
                    ownGroup = true;
                } else {
                    nickTv.setVisibility(View.GONE);
                }
            }
            userContact = true;
        } else if ("channel".equals(sessionType)) {
            type = channel_str;
            AKChannel ch = ChannelManager.getSingleton().getChannelByName(session.getWith().split("@")[0]);
            if (ch != null) {
                stick = ch.stickTime;
                nickTv.setText(ch.nick);
            } else {
                nickTv.setVisibility(View.GONE);
            }
            userContact = true;
        } else if ("bot".equals(sessionType)) {
            type = bot_str;
            AKBot bot = BotManager.getSingleton().getBotByName(session.getWith().split("@")[0]);
            if (bot != null) {
                stick = bot.stickTime;
                nickTv.setText(bot.nick);
                if (bot.isCustom) {
                    button.setVisibility(View.GONE);
                }
            } else {
                nickTv.setVisibility(View.GONE);
            }
            userContact = true;
        } else if ("approval_notice".equals(sessionType)) {
            type = group_approval_str;
            nickTv.setText(im.utils.ResourceUtils.getString(getContext(), StringResourceIds.title_approval_notice));
        } else if ("session_type_notification".equals(sessionType)) {
            type = session_type_notification;
            nickTv.setText(StringUtils.getStrByResId(StringResourceIds.user_notify));
        } else if ("feedback".equals(sessionType)
                && AppConfigManager.getInstance().supportNormalFeedback()
                && session.getWith().startsWith("operator")) {
            // Only feedback sessions with an "operator" prefix and normal feedback support get
            // their own type. Other feedback sessions fall to the last branch with type 0.
            type = feedback_str;
            button.setVisibility(View.GONE);
            user = UserManager.getInstance().loadFeedBackUser();
            stick = user.getStick();
            nickTv.setText(im.utils.ResourceUtils.getString(context, StringResourceIds.feedback_contact_name));
            userContact = true;
        } else {
            userContact = true;
        }
        Button delSessionAllMsgBtn = outerView.findViewById(ResourceIds.del_session_all_msg_btn);
        // The self session and the assistant relabel the delete button as deleting records.
        // Notification sessions label it as clearing all notices.
        if (isSelfChat || AkeyChatUtils.isAKeyAssistant(session.getWith())) {
            button.setText(StringUtils.getStrByResId(StringResourceIds.delete_record));
        } else if ("session_type_notification".equals(sessionType)) {
            button.setText(StringUtils.getStrByResId(StringResourceIds.clear_all_notice));
        }
        // Remote destroy is hidden for every type that cannot be destroyed on the other side. For
        // groups, GroupManager decides it for the current user.
        boolean hideRemoteDestroy = isNoticeService
                || type == channel_str
                || AkeyChatUtils.isAKeyAssistant(session.getWith())
                || UserManager.getInstance().isUserMebyJID(session.getWith())
                || type == bot_str
                || type == group_approval_str
                || type == feedback_str
                || type == session_type_notification
                || (isGroupChat && !GroupManager.getInstance().isAllowRemoteDestroy(session.getWith(),
                AppConfigManager.getInstance().getUsername()));
        if (hideRemoteDestroy) {
            delSessionAllMsgBtn.setVisibility(View.GONE);
        }
        Button allMsgReadBtn = outerView.findViewById(ResourceIds.all_msg_read_btn);

        // Mark-as-read is offered only when there is something unread, and never for feedback.
        if (session.getUnreadCount() == 0 || type == feedback_str) {
            allMsgReadBtn.setVisibility(View.GONE);
        } else {
            allMsgReadBtn.setOnClickListener(v -> markSessionRead(session, sessionType, v));
        }

        // The dialog is kept in a field because every handler opened from this menu dismisses it.
        dialog = new AKeyDialog(context);
        dialog.setView(outerView).setViewWidth(236).setCanceledOnTouchOutside(true).show();

        // Listeners are attached after show(). They capture sessionType, so they act on the type
        // the menu was built with.
        button.setOnClickListener(v -> confirmClearSession(session, sessionType, v));

        delSessionAllMsgBtn.setOnClickListener(v -> confirmGroupDestroy(session, sessionType, v));

        User me = UserManager.getInstance().getUserMe();
        // the role decides whether remote destroy is offered
        if (me != null) {
            String userRoleId = me.getUser_role_id();
            if (TextUtils.isEmpty(userRoleId)) {
                Log.d("SessionFragment", "user_role_id is null1");
            } else {
                Role userRole = RoleManager.getInstance().getRoleByIdFromDam(userRoleId);
                if (userRole != null) {
                    // && binds tighter than ||. A group owner or manager therefore sees remote
                    // destroy even when hideRemoteDestroy is true or the role forbids it.
                    if (userRole.isAllow_remote_destroy() && !hideRemoteDestroy
                            || group != null && group.isOwnerOrManager(me.getJID())) {
                        delSessionAllMsgBtn.setVisibility(View.VISIBLE);
                    } else {
                        delSessionAllMsgBtn.setVisibility(View.GONE);
                    }
                } else {
                    Log.d("SessionFragment", "user_role is null");
                }
            }
        } else {
            Log.d("SessionFragment", "user is null");
        }
        Button btnStick = outerView.findViewById(ResourceIds.btn_stick);
        // Pinning and group destroy are offered only to session types that set userContact.
        if (!userContact) {
            btnStick.setVisibility(View.GONE);
        } else {
            // With user folders, the stick button toggles the pin inside the selected folder
            // (newStickValue). It does not set a stick time.
            if (AppConfigManager.getInstance().supportUserFolder()) {
                UserFolderItem folderItem = getSelectedFolderItem();
                boolean showFolder;
                if (session.newStickValue) {
                    btnStick.setText(im.utils.ResourceUtils.getString(context, StringResourceIds.cancel_stick));
                    showFolder = true;
                } else {
                    btnStick.setText(im.utils.ResourceUtils.getString(context, StringResourceIds.session_stick));
                    showFolder = false;
                }
                btnStick.setOnClickListener(v -> setCombineMessage(folderItem, showFolder, sessionType, session, v));
            } else {
                boolean stickIsBlank;
                // Without folders, a positive stick time means the session is stuck, so the button
                // removes it by passing 0.
                if (stick > 0) {
                    btnStick.setText(im.utils.ResourceUtils.getString(context, StringResourceIds.cancel_stick));
                    stickIsBlank = true;
                } else {
                    btnStick.setText(im.utils.ResourceUtils.getString(context, StringResourceIds.session_stick));
                    stickIsBlank = false;
                }
                // The lambda needs an effectively final copy, because type is reassigned above.
                int finalType1 = type;
                btnStick.setOnClickListener(v -> stickSession(stickIsBlank, finalType1, single_chart_str, session, channel_str, bot_str, group_chart_str, feedback_str, v));
            }

            Button destroyGroupAllMsgBtn = outerView.findViewById(ResourceIds.destroy_group_all_msg_btn);
            Group finalGroup = group;
            // Destroying all group messages is offered only to the group owner.
            if (finalGroup != null && ownGroup) {
                destroyGroupAllMsgBtn.setVisibility(View.VISIBLE);
                destroyGroupAllMsgBtn.setOnClickListener(v -> destroyGroupMessages(finalGroup, v));
            } else {
                destroyGroupAllMsgBtn.setVisibility(View.GONE);
            }

            // This flavor switch overrides the role and owner checks above for both destroy
            // buttons.
            if(AppFlavor.needHideRemote())
            {
                delSessionAllMsgBtn.setVisibility(View.GONE);
                destroyGroupAllMsgBtn.setVisibility(View.GONE);
            }
        }
        Button btn_add_to_session_tag = outerView.findViewById(ResourceIds.btn_add_to_session_tag);

        // Adding a session to a folder requires folder support and security mode, and is never
        // offered for feedback.
        if (!"feedback".equals(sessionType) && isFolderFeatureEnabled()) {
            btn_add_to_session_tag.setVisibility(View.VISIBLE);
        } else {
            btn_add_to_session_tag.setVisibility(View.GONE);
        }
        btn_add_to_session_tag.setOnClickListener(v -> openFolderSessionPicker(session, v));
    }

    /**
     * Sums the unread counts and moves the session with oneself to the top.
     */
    private void moveSelfSessionToTop() {
        // Callers must reset unreadTotal first, because this adds every session's unread count to
        // it.
        if (tempSessionData != null && tempSessionData.size() > 0) {
            int currentPos = -1;
            for (int i = 0; i < tempSessionData.size(); i++) {
                final ChatHisBean cb = (ChatHisBean) tempSessionData.get(i);
                int unread = cb.getUnreadCount();
                // Every session is counted, including the one moved. If several match as self, the
                // last one is moved.
                unreadTotal += unread;
                if (UserManager.getInstance().isUserMebyJID(cb.getWith())
                        && UserManager.getInstance().isUserMebyJID(cb.getFrom())) {
                    currentPos = i;
                }
            }
            // Example: self at index 3 moves to index 0, and the sessions at 0 to 2 shift to 1 to
            // 3.
            if (currentPos != -1) {
                ChatHisBean self = (ChatHisBean) tempSessionData.get(currentPos);
                tempSessionData.remove(currentPos);
                tempSessionData.add(0, self);
            }
        }
    }

    /**
     * The empty hint appears only for a user folder (not the main one) that has no sessions.
     */
    private void updateEmptyFolderView() {
        if (emptyFolderView != null) {
            if (AppConfigManager.getInstance().supportUserFolder()
                    && selectedFolderIndex >= 0
                    && selectedFolderIndex < userFolderList.size()
                    && (tempSessionData == null || tempSessionData.isEmpty())) {
                emptyFolderView.setVisibility(View.VISIBLE);
            } else {
                emptyFolderView.setVisibility(View.GONE);
            }
        }
    }

    private void refreshSessionList() {
        // While paused, the list and adapter are left alone. onResume reloads them.
        if (isFragmentVisible) {
            if (sessionList == null) {
                sessionList = new ArrayList<ChatHisBean>();
            } else {
                sessionList.clear();
            }
            if (tempSessionData != null) {
                sessionList.addAll(tempSessionData);
            }
            Log.debug("SessionFragment", "refreshSession " + this.hashCode());
            try {
                // The cast fails if the host is not MainActivity. The catch keeps that failure
                // from leaving the fragment.
                sessionAdapter.notifyDataSetChanged();
                ((MainActivity) getActivity()).setMessagePaoPao(unreadTotal);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.w("SessionFragment", "fragment is invisible,give up fresh ui");
        }
    }

    /**
     * Rebuilds the folder list sorted by order, keeping the current selection, with a trailing "more" item.
     */
    private synchronized void reloadUserFolders() {
        HashMap<String, UserFolderItem> userFolderMap = AppConfigManager.getInstance().getUserFolderMap();
        if (!userFolderMap.isEmpty()) {
            String srcFolderID = "";
            // The folder ID is remembered before the list is rebuilt, so the selection follows the
            // folder and not its old position.
            if (selectedFolderIndex >= 0 && selectedFolderIndex < userFolderList.size()) {
                srcFolderID = userFolderList.get(selectedFolderIndex).getFolderID();
            }
            // If the remembered folder is no longer present, the selection falls back to the main
            // folder.
            selectedFolderIndex = -10;
            userFolderList.clear();
            Collection<UserFolderItem> values = userFolderMap.values();
            ArrayList<UserFolderItem> list = new ArrayList<UserFolderItem>(values);
            Collections.sort(list, (o1, o2) -> compareFolderOrder(o1, o2));

            int showSort = 0;
            for (int i = 0; i < list.size(); i++) {
                UserFolderItem userFolderItem = list.get(i);
                // The main folder is skipped; it is shown by its own default view.
                if (userFolderItem.isMain()) {
                    continue;
                }
                userFolderList.add(userFolderItem);
                // Example: if the selected folder was at index 2 and now sorts first,
                // selectedFolderIndex becomes 0.
                if (!TextUtils.isEmpty(srcFolderID) && userFolderItem.getFolderID().equals(srcFolderID)) {
                    selectedFolderIndex = showSort;
                }
                showSort++;
            }
        } else {
            selectedFolderIndex = -10;
            userFolderList.clear();
        }
        // A "more" item is always appended last, so the list is never empty after this runs.
        UserFolderItem moreItem = new UserFolderItem("");
        moreItem.setMore(true);
        userFolderList.add(moreItem);
    }

    private void registerSessionReceiver() {
        // Registers at most once. onPause unregisters and clears the field so that onResume
        // registers again.
        if (sessionReceiver == null) {
            sessionReceiver = new SessionReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(AppConstants.auKeyStatusUpdateAction);
            intentFilter.addAction(AppConstants.refreshMsgAction);
            intentFilter.addAction(AppConstants.refreshGroupInfoAction);
            AkeyChatUtils.registerNewReceiver(context, sessionReceiver, intentFilter);
        }
    }

    /**
     * Destroys a session on both sides. The assistant session can only show a toast.
     */
    private void deleteSessionRemotely(ChatHisBean session, String type) {
        // getUserIncontacters is expected to hold the assistant here. Its nick name is used in the
        // toast.
        if (AkeyChatUtils.isAKeyAssistant(session.getWith())) {
            showToast(String.format(im.utils.ResourceUtils.getString(context, StringResourceIds.dest_customerservice_hint),
                    UserManager.getInstance().getUserIncontacters(session.getWith()).getNickName()));
            if (dialog.isShowing())
                dialog.dismiss();
        } else {
            boolean isRemoteDestroy = false;
            // For single, channel and bot chats, each message that has not finished sending is
            // first run through a remote-destroy intent. Then the local messages are deleted.
            if ("single".equals(type) || "channel".equals(type)
                    || "bot".equals(type)) {
                ArrayList<String> mu = (ArrayList<String>) MessageManager.getInstance().getUniqueIdForUnSendDone(session.getWith());
                if (mu.size() > 0) {
                    for (int j = 0; j < mu.size(); j++) {
                        remoteDestroyMessage = MessageManager.getInstance().getOneMessageByUniqueId(mu.get(j));
                        if (remoteDestroyMessage == null) {
                            Log.w("SessionFragment", "unsend done:" + mu.get(j) + ",error");
                        } else {
                            Intent rdIntent = new Intent();
                            rdIntent.setAction(AppConstants.remoteDestroyAction);
                            rdIntent.putExtra("immessage.remotedestroy.key.message", remoteDestroyMessage);
                            processIntent(rdIntent);
                        }
                    }
                }
                Log.i("SessionFragment", "DELETE SESSION");
                final Intent intent = new Intent(AppConstants.deleteContactMsgAction);
                intent.putExtra("delete_contact_msg_key", session.getWith());
                dialog.dismiss();
                // The list is reloaded before the delete broadcast is sent.
                prepareSessionData("remote destroy");
                context.sendBroadcast(intent);
            } else {
                // Every other type is removed through the home-session broadcast. Only this path
                // is logged with isRemoteDestroy set to true.
                Intent intent = new Intent(AppConstants.deleteSessionHomeAction);
                intent.putExtra("delete_session_key", session.getWith());
                dialog.dismiss();
                context.sendBroadcast(intent);
                Log.i("SessionFragment", "DELETE HOME SESSION");
                isRemoteDestroy = true;
            }
            AkeyChatUtils.logRemoteDestroyAction(isRemoteDestroy, session.getWith(), AppAction.APP_ACTION_3);
        }
    }

    private void setSystemNoticeVisibility(int visibility) {
        if (visibility == View.VISIBLE) {
            // A request to show the notice is turned into hiding it if the notice was closed by
            // the user or never shown at creation.
            if (AppConfigManager.getInstance().isHadClosedSysTemNotify() || !AppConfigManager.getInstance().isHadSysTemNotify()) {
                systemNotifyView.setVisibility(View.GONE);
                return;
            }
        }

        systemNotifyView.setVisibility(visibility);
    }

    private void showFolderTagDialog(int folderIndex) {
        // The folder action sheet needs MainActivity. Any other host ignores the long press.
        if (getActivity() instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) getActivity();
            View outerView = getActivity().getLayoutInflater().inflate(LayoutResources.session_tag_deal_dialog, null);
            outerView.findViewById(ResourceIds.btn_order).setOnClickListener(v -> openFolderOrderPage(mainActivity, v));
            outerView.findViewById(ResourceIds.btn_edit).setOnClickListener(v -> openFolderEditPage(folderIndex, mainActivity, v));
            outerView.findViewById(ResourceIds.btn_delete).setOnClickListener(v -> confirmDeleteFolder(folderIndex, mainActivity, v));
            mainActivity.getIBaseActivity().showFullWindowDialog(outerView, Gravity.BOTTOM, d -> cancelDialog(d));
        }
    }

    /**
     * Ends the previous load so that only the newest request delivers onNext.
     */
    private void cancelSessionSubscription(RxObserver observer, String purpose) {
        if ("pull-refresh".equals(purpose))
            refreshLayout.setRefreshing(false);
        // onComplete is called before dispose, so the old observer logs completion.
        if (null != observer && !observer.isDisposed()) {
            Log.i("SessionFragment", "subscriber exited,so unsubscribe:" + purpose);
            observer.onComplete();
            observer.dispose();
        } else {
            Log.i("SessionFragment", "go to subscribe:" + purpose);
        }
    }

    /**
     * Asks for confirmation before clearing all notices. It needs a BaseActivityDelegate host;
     * otherwise it does nothing.
     */
    private void clearAllNotices() {
        FragmentActivity activity = getActivity();
        if (null != activity && activity instanceof BaseActivityDelegate) {
            IBaseActivity iBaseActivity = ((BaseActivityDelegate) activity).getIBaseActivity();
            iBaseActivity.showAlertDialog(im.utils.ResourceUtils.getString(iBaseActivity.getContext(), StringResourceIds
                    .clear_all_notice_hint), view2 -> clearNoticeSessions(iBaseActivity, view2));
        }
    }

    /**
     * Removes sessions that must not be shown, e.g. non-assistant sessions outside secure mode or unfollowed channels.
     */
    private synchronized void filterHiddenSessions() {
        List<Integer> indexList = new ArrayList<Integer>();
        if (tempSessionData == null) {
            Log.w("SessionFragment", "mTempSessionData is null,return some error.");
            return;
        }
        // Security mode is read once, so the whole pass uses the same value.
        boolean ak_mode_prepare = AKeyManager.isSecurity();
        for (int i = 0; i < tempSessionData.size(); i++) {
            ChatHisBean chatHisBean = (ChatHisBean) tempSessionData.get(i);
            // Null entries are always removed.
            if (chatHisBean == null) {
                indexList.add(i);
                continue;
            }
            String type = chatHisBean.getChatType();
            String chatTo = chatHisBean.getWith();
            String chatToJidSimpleName = chatTo.split("@")[0];
            // The assistant and feedback sessions are never hidden.
            if (AkeyChatUtils.isAKeyAssistant(chatToJidSimpleName) || "feedback".equals(type)) {
                continue;
            }
            // Outside security mode, group, single, approval and notification sessions are all
            // removed.
            if (!ak_mode_prepare && "group".equals(type)) {
                indexList.add(i);
            } else if (!ak_mode_prepare && "single".equals(type)) {
                indexList.add(i);
            } else if (!ak_mode_prepare && "approval_notice".equals(type)) {
                indexList.add(i);
            } else if (!ak_mode_prepare && "session_type_notification".equals(type)) {
                indexList.add(i);
            } else if ("group".equals(type)) {
                if (!GroupManager.getInstance().isGroupExist(chatToJidSimpleName)) {
                    Log.w("SessionFragment", "group :" + chatTo + " doesn't exist so we need to hide its session.");
                    indexList.add(i);
                }
            } else if ("single".equals(type)) {
                if ("notice_service".equals(chatToJidSimpleName)) {
                    Log.w("SessionFragment", "hide NOTICE_SERVICE" + chatTo);
                    indexList.add(i);
                } else if (!UserManager.getInstance().contactersContainsKey(chatTo) && !UserManager.getInstance().isUserMebyJID(chatToJidSimpleName)) {
                    Log.w("SessionFragment", "hide his session:" + chatTo);
                    indexList.add(i);
                }
            } else if ("channel".equals(type)) {
                if (!ChannelManager.getSingleton().isFollowChannel(chatToJidSimpleName) || !AppConfigManager.isSupportChannel()) {
                    Log.w("SessionFragment", "hide channel session:" + chatTo);
                    indexList.add(i);
                }
            } else if ("bot".equals(type)) {
                if (!BotManager.getSingleton().isFollowBot(chatToJidSimpleName) || !AppConfigManager.isSupportBot()) {
                    Log.w("SessionFragment", "hide bot session:" + chatTo);
                    indexList.add(i);
                }
            } else if ("approval_notice".equals(type) && !WorkflowManager.Companion.getInstance().getLoadSuccess()) {
                Log.w("SessionFragment", "hide Approval notification  session:" + chatTo);
                indexList.add(i);
            }
        }
        // each removal shifts the later indexes down by one
        for (int i = 0; i < indexList.size(); i++) {
            // indexList is ascending and i earlier removals have happened, so the Integer is
            // unboxed into the remove(int) index. Example: [1, 3, 4] removes at 1, 2, 2.
            tempSessionData.remove(indexList.get(i) - i);
        }
    }

    /**
     * Shows the fraud warning. Its confirm button opens url, and touching outside does not close
     * it.
     */
    private void showFraudWarningDialog(String url, String title, long time) {
        AKeyDialog fraudTipDialog = new AKeyDialog(getActivity());
        View outerView = getLayoutInflater().inflate(LayoutResources.system_warning_layout, null);
        TextView contentTv = outerView.findViewById(ResourceIds.content);
        contentTv.setText(title);
        View openBtn = outerView.findViewById(ResourceIds.sure);
        openBtn.setOnClickListener(v -> openWebLink(fraudTipDialog, url, v));
        String timeStr;
        try {
            timeStr = TimeUtils.getDateFormat(im.utils.ResourceUtils.getString(context, StringResourceIds.yyyy_mm_dd_c)).format(time);
        } catch (Exception e) {
            timeStr = TimeUtils.getDateFormat(im.utils.ResourceUtils.getString(context, StringResourceIds.yyyy_mm_dd_c)).format(System.currentTimeMillis());
        }
        TextView tv = outerView.findViewById(ResourceIds.time);
        tv.setText(timeStr);
        View cancelBtn = outerView.findViewById(ResourceIds.cancel);
        cancelBtn.setOnClickListener(v -> dismissDialog(fraudTipDialog, v));
        fraudTipDialog.setView(outerView);
        fraudTipDialog.setCanceledOnTouchOutside(false);
        fraudTipDialog.show();
        fraudTipDialog.setBack();

    }

    private void deleteSessionLocal(final ChatHisBean session, final String type) {
        // These types are deleted locally only after a confirmation dialog. The notice_service
        // single chat clears all notices instead.
        if (("single".equals(type) && !AkeyChatUtils.isAKeyAssistant(session.getWith()) && !"notice_service"
                .equals(session.getFrom()))
                || "channel".equals(type) || "bot".equals(type)
                || "group".equals(type) || "approval_notice".equals(type) ||
                "session_type_notification".equals(type)) {
            baseActivity.showTIPAlertDialog(im.utils.ResourceUtils.getString(context, StringResourceIds.dialog_delete_local_msg), view2 -> deleteSessionConfirmed(session, type, view2));
            dialog.dismiss();
        } else if ("single".equals(type) && "notice_service".equals(session.getFrom())) {
            Log.i("SessionFragment", "delete all notice");
            clearAllNotices();
            dialog.dismiss();
        } else {
            // The remaining types, such as the assistant or feedback, are deleted at once:
            // notifications, notices and messages for this with.
            AKApplication.setsCurrentChatUser(null);
            NoticeManager.getInstance().delNoticeByWith(session.getWith());
            if ("single".equals(type)) {
                NoticeManager.getInstance().clearIMMessageNotify(UserManager.getInstance().getUserIncontacters(session.getWith()));
            } else {
                NoticeManager.getInstance().clearIMMessageNotify(session.getWith());
            }
            MessageManager.getInstance().deleteSessionMessage(session.getWith());
            dialog.dismiss();
        }
    }

    /**
     * User folders are used only when supported and in security mode.
     */
    private boolean isFolderFeatureEnabled() {
        return AppConfigManager.getInstance().supportUserFolder()
                && AKeyManager.isSecurity();
    }

    /**
     * Stores whether any feedback session has unread messages and the latest feedback timestamp.
     * An empty map leaves the stored values unchanged.
     */
    private void syncFeedbackState() {
        if (AppConfigManager.getInstance().canDealFeedback()) {
            ConcurrentHashMap<String, AKSessionBean> feedbackSessionMap = SessionManager.getInstance().getFeedbackSessionMap();
            if (feedbackSessionMap != null && feedbackSessionMap.size() > 0) {
                boolean hadFeedbackMapUnread = false;
                long feedbackMapLastTime = 0;
                Collection<AKSessionBean> akSessionBeans = feedbackSessionMap.values();
                for (AKSessionBean akSessionBean : akSessionBeans) {
                    // Once an unread session is found, the flag stays true for the rest of the
                    // loop.
                    if (!hadFeedbackMapUnread) {
                        hadFeedbackMapUnread = akSessionBean.getUnread() > 0;
                    }
                    long timestamp = akSessionBean.getFeedbackSession().getTimestamp();
                    feedbackMapLastTime = Math.max(timestamp, feedbackMapLastTime);
                    Log.debug("SessionFragment", "feedbackPopAndTime session " + timestamp + ",lastmax " + feedbackMapLastTime);
                }

                AppConfigManager.getInstance().setFeedbackMapHadUnRead(hadFeedbackMapUnread);
                AppConfigManager.getInstance().setFeedbackMapLastTime(feedbackMapLastTime);
            }
        }
    }

    /**
     * Returns the main folder for -10, or null when the index is past the list end.
     */
    private UserFolderItem getSelectedFolderItem() {
        UserFolderItem folderItem;
        if (selectedFolderIndex == -10) {
            folderItem = AppConfigManager.getInstance().getMainFolder();
        } else if (selectedFolderIndex < userFolderList.size()) {
            folderItem = userFolderList.get(selectedFolderIndex);
        } else {
            folderItem = null;
        }
        return folderItem;
    }

    private void refreshDesktopStatus() {
        if (desktopAlertView == null)
            return;
        // With no desktop devices, the bar is hidden.
        if (AppConfigManager.getInstance().getDesktopStatusInfos().size() == 0) {
            desktopAlertView.setVisibility(View.GONE);
            return;
        }
        boolean digitalOnline = false;
        for (Akeychat.DesktopStatusInfo status : AppConfigManager.getInstance().getDesktopStatusInfos()) {
            // Any one device with status number 0 is enough to pick desktop_hint_11.
            if (status.getDeviceStatus().getNumber() == 0) {
                digitalOnline = true;
                break;
            }
        }
        desktopAlertView.setVisibility(View.VISIBLE);
        desktopAlertView.setOnClickListener(v -> openDesktopList(v));
        String hintMsg;
        // Hints 11 and 12 apply only when push is closed while the desktop is active; otherwise
        // hint 13 is used.
        if (AppConfigManager.getInstance().isClosePushWhenDesktopActive()) {
            hintMsg = digitalOnline ? im.utils.ResourceUtils.getString(context, StringResourceIds.desktop_hint_11) : im.utils.ResourceUtils.getString
                    (context, StringResourceIds.desktop_hint_12);
        } else {
            hintMsg = im.utils.ResourceUtils.getString(context, StringResourceIds.desktop_hint_13);
        }
        desktopHintText.setText(hintMsg);
    }

    /**
     * Recounts the sessions per folder, debounced, and refreshes the folder tabs when a count changed.
     */
    private void subscribeFolderUnread() {
        // Within one second, only the last list of a burst is counted. Counting runs on the
        // computation thread, and the adapter is refreshed on the main thread.
        if (debounceDisposable != null) {
            debounceDisposable.dispose();
        }
        debounceDisposable = folderUnreadSubject.debounce(1, TimeUnit.SECONDS).observeOn(Schedulers
                .computation()).map(chatHisBeans -> {
            Map<String, Integer> countMap = new HashMap<>();
            boolean refresh = false;
            List<UserFolderItem> folders;
            synchronized (SessionFragment.this) {
                folders = new ArrayList<>(userFolderList);
            }
            // Every folder starts at 0, so a folder that lost all its sessions is set back to 0.
            for (int i = 0; i < folders.size(); i++) {
                countMap.put(folders.get(i).getFolderID(), 0);
            }
            if (!chatHisBeans.isEmpty()) {
                for (ChatHisBean chatHisBean : chatHisBeans) {
                    for (int i = 0; i < folders.size(); i++) {
                        UserFolderItem userFolderItem = folders.get(i);
                        String folderId = userFolderItem.getFolderID();
                        // One session can count toward several folders.
                        if (AkeyChatUtils.belongUserFolder(userFolderItem, chatHisBean)) {
                            Integer count = countMap.get(folderId);
                            countMap.put(folderId, (count == null ? 0 : count) + 1);
                        }
                    }
                }
            }
            Set<Map.Entry<String, Integer>> entries = countMap.entrySet();
            for (Map.Entry<String, Integer> entry : entries) {
                String key = entry.getKey();
                int count = entry.getValue();
                UserFolderItem folderItem = AppConfigManager.getInstance().getUserFolderMap().get(key);
                // Only changed counts are written, and only then is the adapter refreshed.
                if (folderItem != null && folderItem.getUnReadSize() != count) {
                    folderItem.setUnReadSize(count);
                    refresh = true;
                }
            }
            return refresh;
        }).observeOn(AndroidSchedulers.mainThread())
          .subscribe(refresh2 -> {
                if (refresh2 && folderAdapter != null) {
                    folderAdapter.notifyDataSetChanged();
                }
          }, Throwable::printStackTrace);
    }

    private void initFolderViews() {
        userFolderView = rootView.findViewById(ResourceIds.layout_user_folder);
        // The folder bar starts hidden unless folders are supported and security mode is on.
        if (!isFolderFeatureEnabled()) {
            userFolderView.setVisibility(View.GONE);
        }

        sessionTagDefaultView = rootView.findViewById(ResourceIds.layout_session_tag_default);
        defaultFolderNameText = rootView.findViewById(ResourceIds.txt_default_folder_name);
        chooseDefaultView = rootView.findViewById(ResourceIds.view_choose_default);
        sessionTagDefaultView.setOnClickListener(this::resetFolderChoice);

        defaultFolderNumText = rootView.findViewById(ResourceIds.txt_default_folder_num);

        // The folder list has to be built before the adapter takes the list and the current
        // selection.
        this.reloadUserFolders();
        folderAdapter = new SessionTagBarAdapter(context, userFolderList, selectedFolderIndex);
        folderAdapter.setAddFunction(this::createFolder);
        folderAdapter.setChooseFunction(this::chooseFolder);
        folderAdapter.setLongFunction(this::longPressFolder);
        folderRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        folderRecyclerView.setAdapter(folderAdapter);

        emptyFolderView = rootView.findViewById(ResourceIds.layout_empty_folder);
        rootView.findViewById(ResourceIds.btn_edit_folder).setOnClickListener(this::editFolders);

        // The subscription must exist before refreshUserFolderUnread; until then, counts are
        // dropped.
        this.subscribeFolderUnread();
    }

    /**
     * Deletes the confirmed session through SessionManager and closes the confirmation dialog.
     */
    private void deleteSessionConfirmed(ChatHisBean session, String type, View v) {
        SessionManager.getInstance().deleteSession(session.getWith(), type, baseActivity, false);
        baseActivity.dismissAlertDialog();
    }

    /**
     * Runs on the main thread 15 seconds after a failed check, and decides from the connection
     * state at that time.
     */
    private void checkNetworkState(Long aLong) {
        Log.i("SessionFragment", "check current thread:" + Thread.currentThread().getName());
        boolean isEff = ConnectionManager.XmppConnectionManager.getInstance().isEffective();
        if (isEff) {
            errorNetView.setVisibility(View.GONE);
            netErrorText.setText(im.utils.ResourceUtils.getString(context, StringResourceIds.net_error_hint));
            setSystemNoticeVisibility(View.VISIBLE);
            refreshDesktopStatus();
            Log.w("SessionFragment", "we delay it and it's good");
        } else if (!AKApplication.isInBackground) {
            setSystemNoticeVisibility(View.VISIBLE);
            errorNetView.setVisibility(View.VISIBLE);
            setSystemNoticeVisibility(View.GONE);
            desktopAlertView.setVisibility(View.GONE);
            Log.w("SessionFragment", "we show net error hint bar");
        } else {
            Log.w("SessionFragment", "run bg do not display it");
        }
    }

    private void openDesktopList(View v) {
        startActivity(new Intent(getActivity(), DeskTopListActivity.class));
    }

    private void resetFolderChoice(View v) {
        // Does nothing when the main folder is already selected (-10). refreshUserFolder relies on
        // this guard.
        if (selectedFolderIndex >= 0 && selectedFolderIndex < folderAdapter.getItemCount()) {
            folderAdapter.setChoosePosition(-10);
            folderAdapter.notifyItemChanged(selectedFolderIndex);
            defaultFolderNameText.setTypeface(null, Typeface.BOLD);
            chooseDefaultView.setVisibility(View.VISIBLE);
            selectedFolderIndex = -10;
            prepareSessionData("change_user_folder");
        }
    }

    private String createFolder(Integer position) {
        // the main folder is part of the map and does not count
        int folderSize = AppConfigManager.getInstance().getUserFolderMap().size() - 1;
        if (folderSize >= AppConfig.INSTANCE.session_folder_max_count()) {
            EventBusHelper.sendEvent(ToastEvent.newToastEvent(im.utils.ResourceUtils.getString(getContext(),
                    StringResourceIds.lng_session_folder_create_invalid_count, (AppConfig.INSTANCE.session_folder_max_count()))));
            return "";
        }
        long now = System.currentTimeMillis();
        // A second tap within 300 ms does not open a second create page. The callback's return
        // value is always "".
        if (now - lastCreateFolderTime < 300) {
            return "";
        }
        lastCreateFolderTime = now;
        Intent intent = new Intent(getActivity(), UserFolderBaseActivity.class);
        intent.putExtra("purpose", 3);
        startActivity(intent);
        return "";
    }

    private String chooseFolder(Integer position) {
        // The old tab is redrawn before the index changes.
        folderAdapter.notifyItemChanged(selectedFolderIndex);
        // The list is emptied at once, so the previous folder's sessions are not shown while the
        // new one loads.
        tempSessionData = null;
        this.refreshSessionList();
        // The index is set before prepareSessionData, because loadRecentSessions reads it.
        selectedFolderIndex = position;
        this.prepareSessionData("change_user_folder");
        defaultFolderNameText.setTypeface(null, Typeface.NORMAL);
        chooseDefaultView.setVisibility(View.GONE);
        return "";
    }

    private String longPressFolder(Integer position) {
        this.showFolderTagDialog(position);
        return "";
    }

    private void editFolders(View v) {
        // Only a user folder inside the list can be edited. The main folder (-10) is ignored.
        if (AppConfigManager.getInstance().supportUserFolder() && selectedFolderIndex >= 0 && userFolderList.size() > selectedFolderIndex) {
            Intent intent = new Intent(getActivity(), UserFolderBaseActivity.class);
            intent.putExtra("purpose", 4);
            intent.putExtra("with", userFolderList.get(selectedFolderIndex).getFolderID());
            startActivity(intent);
        }
    }

    private void pullRefreshSessions() {
        this.prepareSessionData("pull-refresh");
    }

    private void openNetErrorWeb(View v) {
        AkeyChatUtils.startWebActivity(AppConfigManager.getInstance().NetErrorHintWeb(), getActivity());
    }

    private void closeSystemNotify(View v) {
        AppConfigManager.getInstance().setHadClosedSysTemNotify(true);
        systemNotifyView.setVisibility(View.GONE);
    }

    private void openSystemNotifyLink(boolean needLog, View v) {
        try {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("t", "1");
            if(needLog)
                AKCCheckPoint.aliyunLog(hashMap, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_ASM.getValue());
            String url = AppConfig.INSTANCE.getFromHint("url", false).toString();
            Object tf = AppConfig.INSTANCE.getFromHint("action", false);
            // The action value has to be a Double. Any other type throws, and the catch below logs
            // it. A value of 1 opens the in-app web view.
            if (tf != null && ((double) tf) == 1d) {
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("purpose", "ak-url");
                intent.putExtra("ak-url-k", url);
                context.startActivity(intent);
            } else {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(url);
                intent.setData(content_url);
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("SessionFragment", "title_link failed ,e is " + e.getMessage());
        }
    }

    private void openChatFromSession(View v) {
        long now1 = System.currentTimeMillis();
        // lastClickTime is updated even for ignored taps, so taps less than 1 s apart keep being
        // ignored.
        if (now1 - lastClickTime < 1000) {
            lastClickTime = now1;
            return;
        }
        lastClickTime = now1;
        Log.i("ChatActivity", "start create chat activity,start time:" + now1);
        // The session comes from the tag of the name view. Rows without a tag do nothing.
        ChatHisBean session = (ChatHisBean) v.findViewById(ResourceIds.contact_name_txt).getTag();
        if (session != null) {
            if ("notice_service".equals(session.getWith())) {
                Log.w("SessionFragment", "deprecated");
            } else {
                // A feedback master opens the feedback session list; other users open their own
                // feedback chat.
                if ("feedback".equals(session.getChatType())) {
                    if (AppConfigManager.getInstance().isFeedBackMaster()) {
                        startActivity(new Intent(getActivity(), FeedSessionListActivity.class));
                    } else {
                        User user = UserManager.getInstance().loadFeedBackUser();
                        AkeyChatUtils.startFeedBackActivity(AKApplication.getTopActivity(), user.getName(),
                                "", null);
                    }
                } else {
                    AkeyChatUtils.startChatActivity(getActivity(), session.getWith(), null, session.getChatType(), null);
                }
            }
        }
    }

    private boolean onSessionLongClick(View v) {
        ChatHisBean session = (ChatHisBean) v.findViewById(ResourceIds.contact_name_txt).getTag();
        if (session != null) {
            showSessionMenu(session);
        }
        // Returning false leaves the long press unconsumed.
        return false;
    }

    private void markSessionRead(ChatHisBean session, String type, View v) {
        // The notice_service session is marked read through NoticeManager. SetAllReadObserver then
        // reloads the list.
        if ("notice_service".equals(session.getWith())) {
            NoticeManager.getInstance().setAllReadWithRX()
                    .subscribeOn(Schedulers.io())
                    .subscribe(new SetAllReadObserver(this));
        } else {
            SessionManager.getInstance().cleanAllUnreadMsgRemoteAndLocalByWith(session, type);
        }
        dialog.dismiss();
    }

    private void confirmClearSession(final ChatHisBean session, final String type, View v) {
        if (AppConfigManager.getInstance().isOffServerModel()) {
            AkeyChatUtils.showServerOffDialog(getActivity());
        } else {
            deleteSessionLocal(session, type);
        }
    }

    private void deleteSessionAfterConfirm(ChatHisBean session, String type, View v) {
        deleteSessionRemotely(session, type);
        baseActivity.dismissAlertDialog();
    }

    /**
     * Asks for confirmation before remote destroy. Without a server connection, only the
     * server-off dialog is shown.
     */
    private void confirmGroupDestroy(final ChatHisBean session, final String type, View v) {
        if (AppConfigManager.getInstance().isOffServerModel()) {
            AkeyChatUtils.showServerOffDialog(getActivity());
        } else {
            baseActivity.showTIPAlertDialog(im.utils.ResourceUtils.getString(context, StringResourceIds.dialog_group_destroy_alert), view2 -> deleteSessionAfterConfirm(session, type, view2));
            dialog.dismiss();
        }
    }

    /**
     * Returns null for the main folder or an index outside the list.
     */
    public String currentFolderId() {
        String srcFolderID = null;
        if (userFolderList != null) {
            if (selectedFolderIndex >= 0 && selectedFolderIndex < userFolderList.size()) {
                srcFolderID = userFolderList.get(selectedFolderIndex).getFolderID();
            }
        }
        return srcFolderID;
    }

    public void handleBotEvent(final BotEvent event) {
        // For this event type, the bot session is removed without looking up the bot.
        if ("vadfasf".equals(event.type)) {
            sessionAdapter.removeSession(AkeyChatUtils.getBotJid(event.name));
        } else {
            AKBot bot = BotManager.getSingleton().getBotByName(event.name);
            if (bot != null) {
                // An enabled custom bot reloads the list. A disabled bot's session is removed.
                // Other bots are left as they are.
                if (bot.isEnable()) {
                    if (bot.isCustom) {
                        prepareSessionData("ai bot update");
                    }
                } else {
                    sessionAdapter.removeSession(AkeyChatUtils.getBotJid(event.name));
                }
            }
        }
    }

    public void handleChannelEvent(ChannelEvent event) {
        if ("vadfasf".equals(event.action)) {
            sessionAdapter.removeSession(AkeyChatUtils.getChannelJid(event.name));
        }
    }

    public void handleGroupAvatarComposeCompleteEvent(ComposedGroupAvatarEvent event) {
        if (sessionAdapter != null) {
            sessionAdapter.notifyGroupAvatarChanged(event.getG());
        }
    }

    /**
     * Unlicensed channel or bot sessions are removed. If either one is supported, the list is
     * reloaded so its sessions can return.
     */
    public void handleLicenseChanged(BotSupportChangedEvent event) {
        boolean refresh = false;
        if (!AppConfigManager.isSupportChannel()) {
            sessionAdapter.removeSessionByType("channel");
        } else {
            refresh = true;
        }
        if (!AppConfigManager.isSupportBot()) {
            sessionAdapter.removeSessionByType("bot");
        } else {
            refresh = true;
        }
        if (refresh) {
            this.prepareSessionData("license info changed need add bot and channel session");
        }
    }

    @SuppressLint("CheckResult")
    public void handleNetChangeEvent(ValueWrapper event) {
        // When the connection is down in the foreground, the bar waits 15 seconds and then
        // checkNetworkState checks again.
        boolean isEff = ConnectionManager.XmppConnectionManager.getInstance().isEffective();
        if (event != null) {
            Log.i("SessionFragment", "check event src:" + event.value + ",eff:" + isEff + ",resume " + this.isResumed());
        }
        if (isEff) {
            errorNetView.setVisibility(View.GONE);
            netErrorText.setText(im.utils.ResourceUtils.getString(context, StringResourceIds.net_error_hint));
            setSystemNoticeVisibility(View.VISIBLE);
            refreshDesktopStatus();
        } else if (AKApplication.isInBackground) {
            Log.w("SessionFragment", "app run bg do not display error net hint");
        } else {
            // show the error bar only if the network is still down after a delay
            Observable.timer(15 * 1000, TimeUnit.MILLISECONDS, Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(bindAutoDispose())
                    .subscribe(l -> checkNetworkState(l));
        }
    }

    public void handleSatelliteDeviceConnectStateEvent(String event) {
        sessionAdapter.notifyDataSetChanged();
        handleNetChangeEvent(ValueWrapper.getInstance(event));
    }

    public void handleSessionDeleteEvent(ToggleState event) {
        String with = event.label;
        int pos = 0;
        boolean needShowAkAssistant = false;
        if (AkeyChatUtils.isAKeyAssistant(with)) {
            Log.w("SessionFragment", "do not delete ak-assistant session");
            needShowAkAssistant = true;
            ChatHisBean chatBean = SessionManager.getInstance().getAKAssistantChatBean();
            if (chatBean != null) {
                chatBean.setContent(im.utils.ResourceUtils.getString(context, StringResourceIds.custom_service_session_hint));
            }
        }
        // pos tracks the index of o in sessionList.
        for (Object o : sessionList) {
            ChatHisBean chatHisbean = (ChatHisBean) o;
            if (chatHisbean.getWith().equals(with)) {
                // the self and assistant sessions are reloaded instead of removed
                if (UserManager.getInstance().isUserMebyJID(chatHisbean.getWith()) || needShowAkAssistant) {
                    sessionList.clear();
                    tempSessionData = MessageManager.getInstance().getRecentContactsWithLastMsg();
                    filterHiddenSessions();
                    sessionList.addAll(tempSessionData);
                } else {
                    // The break below is required. It stops the iteration right after sessionList
                    // has been changed.
                    sessionList.remove(pos);
                }
                // The removed session's unread count is subtracted from the badge total.
                unreadTotal -= chatHisbean.getUnreadCount();
                sessionAdapter.notifyDataSetChanged();
                ((MainActivity) getActivity()).setMessagePaoPao(unreadTotal);
                break;
            }
            pos++;
        }
    }

    /**
     * Closes the open menu, if any, and reloads the list.
     */
    public void handleSetAllMessageEvent(UnburnRefreshEvent event) {
        if (dialog != null)
            dialog.dismiss();
        this.prepareSessionData("set read");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregister(this);
        Log.debug("SessionFragment","session fragment ondestroy");
        // Stops the folder-count subscription, after which refreshUserFolderUnread drops its
        // input.
        if (debounceDisposable != null) {
            debounceDisposable.dispose();
        }
    }

    public void onFindBoxFailedEvent(FindBoxFailedEvent event) {
        if (netErrorText != null) {
            netErrorText.setText(im.utils.ResourceUtils.getString(context, StringResourceIds.box_off_line_hint));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The receiver is registered against context. Clearing the field lets onResume register it
        // again.
        if (sessionReceiver != null) {
            context.unregisterReceiver(sessionReceiver);
        }
        sessionReceiver = null;
        // From here until onResume, prepareSessionData and refreshSessionList do nothing.
        isFragmentVisible = false;
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    public void onRefreshDeskTopStatusEvent(DesktopStatusEvent event) {
        refreshDesktopStatus();
    }

    /** The folders synced (SyncManager.handleUserFoldersSync): the folder bar and the list follow them. */
    @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    public void onUserFoldersSynced(StringSetHolder event) {
        if (folderAdapter != null) {
            refreshUserFolder();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        registerSessionReceiver();
        isFragmentVisible = true;
        // The receiver is registered and the visible flag set before the load. Otherwise
        // prepareSessionData would return at once.
        prepareSessionData("onResume");

        handleNetChangeEvent(ValueWrapper.getInstance("session-on-resume"));
    }

    @Override
    public void onStop() {
        super.onStop();
        // A load still running when the fragment stops is dropped.
        if (null != sessionSubscriber) {
            sessionSubscriber.dispose();
        }
    }

    public void onSystemFraudTipEvent(SystemFraudTipEvent event) {
        SystemFraudTipData data = event.getData();
        // The tip time is in seconds and is stored in milliseconds, so 1000 becomes 1000000.
        long timeL = data.getTime() * 1000L;
        // Each tip time is shown only once. A repeat event with the same time is logged and
        // skipped.
        boolean isShown = AppConfigManager.getInstance().getWarningTipsTime() == timeL;
        if (!TextUtils.isEmpty(data.getUrl()) && !TextUtils.isEmpty(data.getTitle()) && !isShown) {
            AppConfigManager.getInstance().setWarningTipsTime(timeL);
            showFraudWarningDialog(data.getUrl(), data.getTitle(), timeL);
            AKCCheckPoint.aliyunLog(new HashMap<String, String>() {{
                put("t", "0");
            }}, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_SYSTEMALERT.getValue());
        } else {
            Log.i("SessionFragment", "onSystemFraudTipEvent " + isShown);
        }
    }

    public void onUserInfoChangedEvent() {
        refreshSessionList();
    }

    /**
     * Reloads sessions for the selected folder, then filters, reorders, recounts unread and
     * redraws.
     */
    public void prepareSessionData(final String purpose) {
        Log.i("SessionFragment", "start prepare session data,come:" + purpose);
        // Paused fragments ignore reload requests. onResume reloads.
        if (!isFragmentVisible) {
            Log.w("SessionFragment", "recv refresh event,stop prepare");
            return;
        }
        synchronized (this) {
            sessionLoadSeq++;
        }
        cancelSessionSubscription(sessionSubscriber, purpose);
        sessionSubscriber = new RxObserver<List<ChatHisBean>>() {
            @Override
            public void onComplete() {
                Log.i("SessionFragment", "load session complete");
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                Log.w("SessionFragment", "load-session-error");
                if ("pull-refresh".equals(purpose))
                    refreshLayout.setRefreshing(false);
                updateEmptyFolderView();
            }

            @Override
            public void onNext(List<ChatHisBean> o) {
                // The displayed list is read from tempSessionData, set in loadRecentSessions. o is
                // the badge list only.
                Log.i("SessionFragment", "prepareSessionData size is :" + tempSessionData.size());
                filterHiddenSessions();
                // The total is reset because moveSelfSessionToTop adds to it.
                unreadTotal = 0;
                moveSelfSessionToTop();
                if ("pull-refresh".equals(purpose))
                    refreshLayout.setRefreshing(false);
                refreshSessionList();
                updateEmptyFolderView();
            }
        };
        // The load runs on an io thread. The observeOn moves the badge update and onNext to the
        // main thread.
        Observable.just("")
                .map(s -> loadRecentSessions(s)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .map(result -> updateSessionCountBadge(result)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(sessionSubscriber);
    }

    public void refreshUnreadByWith(String with) {
        if (sessionAdapter != null)
            sessionAdapter.refreshSessionUnreadByWith(with);
        else
            Log.i("SessionFragment", "refreshUnreadByWith adapter is null:" + with);
    }

    public void refreshUserFolder() {
        this.reloadUserFolders();
        folderAdapter.setChoosePosition(selectedFolderIndex);
        folderAdapter.notifyDataSetChanged();
        // With the main folder selected, the index is set to 0 so that resetFolderChoice passes
        // its guard and reloads the main folder.
        if (selectedFolderIndex == -10) {
            selectedFolderIndex = 0;
            sessionTagDefaultView.performClick();
        }
        if (!isFolderFeatureEnabled()) {
            userFolderView.setVisibility(View.GONE);
        } else {
            userFolderView.setVisibility(View.VISIBLE);
        }
    }

    public void refreshUserFolderUnread(List<ChatHisBean> chatSession) {
        // Counts are queued only while the debounce subscription is alive.
        if (null != debounceDisposable) {
            if (!debounceDisposable.isDisposed()) {
                folderUnreadSubject.onNext(chatSession);
            }
        }
    }

    public void scrollToFirstUnRead() {
        if (sessionAdapter == null)
            return;
        int count = -1;
        int position = -1;
        // position ends up as the index of the first unread session, or -1.
        for (Object o : sessionList) {
            ChatHisBean chatHisbean = (ChatHisBean) o;
            if (chatHisbean.getUnreadCount() > 0) {
                position = count + 1;
                Log.i("SessionFragment", "check current with:" + chatHisbean.getWith());
                break;
            }
            count++;
        }
        // Index 0 does not scroll; only unread sessions further down are scrolled to.
        if (position > 0 && position < sessionList.size()) {
            approvalRecyclerView.smoothScrollToPosition(position);
        }
    }

    public void scrollToHead() {
        if (approvalRecyclerView != null)
            approvalRecyclerView.smoothScrollToPosition(0);
    }

    /**
     * Reloads the list on key-status, message and group-info broadcasts.
     */
    private class SessionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent receivedIntent) {
            String action = receivedIntent.getAction();
            if (action != null)
                Log.i("SessionFragment", "action:" + action);
            // A key-status change goes back to the main folder and shows the folder bar only in
            // security mode.
            if (AppConstants.auKeyStatusUpdateAction.equals(action)) {
                if (AppConfigManager.getInstance().supportUserFolder()) {
                    if (sessionTagDefaultView != null) {
                        sessionTagDefaultView.performClick();
                    }
                    if (userFolderView != null) {
                        userFolderView.setVisibility(AKeyManager.isSecurity() ? View.VISIBLE : View.GONE);
                    }
                }
                prepareSessionData("AKEY_STATUS_UPDATE");
            } else if (AppConstants.refreshMsgAction.equals(action)) {
                prepareSessionData("reques-refresh-msg");
            } else if (AppConstants.refreshGroupInfoAction.equals(action)) {
                prepareSessionData("group-info-refresh");
            }
        }
    }
}
