/*
 * Presents a user profile. chatByRole turns a role result into a direct chat, an automatic friend
 * request, the add-friend flow, or a refusal. It first enforces the contact limit unless the
 * result is 3. getStrangerResult fetches a stranger from the server, stores it, refreshes a group
 * member's pinyin, posts a UserFlag, and returns the stranger's role. refreshUserOnline queries
 * last-seen data for a friend or stranger, caches it in UserManager's maps, and calls itself with
 * altered false to draw the result. All methods share the view captured in the constructor.
 */
package app.presenter.impl;

import app.attach.BaseUserView;
import app.contract.StrangerPresenter;
import app.event.SwitchToMainEvent;
import app.event.UserFlag;
import app.im.StringResourceIds;
import ak.im.module.GroupUser;
import ak.im.module.Role;
import ak.im.module.User;
import ak.im.module.UserLastSeenData;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.GroupManager;
import im.sdk.manager.RoleManager;
import im.sdk.manager.UserManager;
import ak.im.ui.activity.IBaseActivity;
import im.utils.AkeyChatUtils;
import im.utils.EventBusHelper;
import im.utils.Log;
import im.utils.ResourceUtils;
import im.utils.StringUtils;

import android.view.View;

import rx.RxObserver;

import com.asim.protobuf.Akeychat;

import kotlin.Pair;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class UserInfoPresenterImpl implements StrangerPresenter {

    String logTag = "UserInfoPresenterImpl";

    WeakReference viewRef;

    BaseUserView view;


    public UserInfoPresenterImpl(BaseUserView view) {
        this.viewRef = new WeakReference<>(view);
        // The view is read from viewRef immediately and kept in a strong field. The methods below
        // use this field, not viewRef.
        this.view = (BaseUserView) viewRef.get();
    }


    @Override
    public void chatByRole(Role result, final IBaseActivity activity) {
        User user = view.getmUser();
        int finalResult;

        // A name containing the splicer forces result 0 without a role lookup, which leads to the
        // add-friend flow.
        if (user != null && StringUtils.isContainsSplicer(user.getName()))
            finalResult = 0;
        else
            finalResult = RoleManager.getInstance().getRoleResult(result);


        // Any result except 3 must have the contact count within the configured maximum. Otherwise
        // a dialog shows the limit: confirm switches to the main screen, and cancel only dismisses
        // it.
        if (finalResult != 3
                && !AppConfigManager.getInstance().isWithinScopeOfMaxNum(UserManager.getInstance().getContactCount())) {

            activity.showAlertDialog(ResourceUtils.getString(activity.getActivity(), StringResourceIds.friend_num_hint,
                    AppConfigManager.getInstance().getLimitNumForFriend())
                    , ResourceUtils.getString(activity.getActivity(), StringResourceIds.do_delete), ResourceUtils.getString(activity.getActivity(), StringResourceIds.cancel),
                    (view) -> goToMainActivity(activity, view),
                    (view) -> dismissDialog(activity, view));

            return;
        }


        // Results outside 0 to 3 fall through and do nothing.
        switch (finalResult) {
            case 1:
                // Case 1 needs the user's name and JID, so a null user ends here silently.
                if (user == null) break;
                String username = user.getName();
                boolean isMyFriend = UserManager.getInstance().isMyFriend(username);
                if (isMyFriend) {
                    Log.w(logTag, "is my friend chat directly");

                    AkeyChatUtils.startChatActivity(view.getActivity(), user.getJID(),
                            null, "single", null);
                } else {
                    // 先发送请求
                    UserManager.getInstance().requestAutoAddFriend(user.getPhone(), user.getName(), "username");
                    AkeyChatUtils.generateAutoAddFriendSub(username, false, true, view.getIBase());
                    //检测工作发送工作。
                    UserManager.getInstance().checkRequestAddFriend();
                }
                break;
            case 0:
            case 2:
                AkeyChatUtils.addFriend(user, view.getActivity());
                break;

            case 3:
                view.getIBase().showToast(StringResourceIds.forbidden_chat);
                break;
        }
    }


    /**
     * The dialog is dismissed before the switch. SwitchToMainEvent is then posted for other
     * listeners.
     */
    private static void goToMainActivity(IBaseActivity activity, View view) {
        activity.dismissAlertDialog();
        //切换到主界面
        AkeyChatUtils.switchToMainActivity(activity.getActivity());
        EventBusHelper.sendEvent(new SwitchToMainEvent());
    }

    private static void dismissDialog(IBaseActivity activity, View view) {
        activity.dismissAlertDialog();
    }


    @Override
    public Role getStrangerResult(String jid, User user, String parentJid) {
        // The server lookup uses the username taken from the jid. A null result returns null, and
        // nothing is saved or posted.
        User strangerUser = UserManager.getInstance().getOneStrangerFormServer(UserManager.getInstance().getUserNameByJid(jid));

        if (strangerUser == null) {
            Log.w(logTag, "user info doesn't change.");
            return null;
        }

        UserManager.getInstance().saveStrangerIntoDB(strangerUser);

        // The group is named by the part of parentJid before '@'. Any exception from the lookup or
        // pinyin update is printed and swallowed, so the event is still posted and the role
        // returned.
        if (parentJid != null)
            try {
                GroupUser groupUser =
                        GroupManager.getInstance().getGroupBySimpleName(parentJid.split("@")[0]).getMemberByJID(jid);
                groupUser.updatePinYin(groupUser.getDisplayName());
            } catch (Exception e) {
                e.printStackTrace();
            }

        // The UserFlag carries false and the freshly fetched user, and it is posted on the default
        // EventBus.
        UserFlag flag = new UserFlag(false, strangerUser);

        EventBus.getDefault().post(flag);

        return RoleManager.getInstance().getRoleById(strangerUser.getUser_role_id());
    }


    @Override
    public void refreshUserOnline(boolean altered, boolean isFriend, Boolean alterable) {
        // A null alterable or view, or a view without a user, returns without drawing anything.
        if (alterable == null) return;
        if (view == null) return;
        User user = view.getmUser();

        if (user == null) return;

        // The pair is computed before any query. Error handlers draw with this stale pair, and
        // success paths recompute it through the recursive call.
        Pair lastSeenPair = UserManager.getInstance().getUserLastSeenStatus(user, alterable);

        List<String> list = new ArrayList<>();
        list.add(user.getName());

        // Branches: altered false draws now with isFriend. A friend with a pair first value of 0
        // draws now. A friend with any other first value queries the server. A stranger always
        // queries the server.
        if (altered)
            if (isFriend)
                if ((Integer) lastSeenPair.getFirst() != 0)
                    UserManager.getInstance().queryFriendsLastSeen(list)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .as(view.bind())
                            .subscribe(new RxObserver() {
                                @Override
                                public void onNext(Object o) {
                                    // The untyped callback casts and forwards to the typed
                                    // overload below.
                                    onNext((Akeychat.FriendLastSeenQueryResponse) o);
                                }

                                public void onNext(Akeychat.FriendLastSeenQueryResponse friendLastSeenQueryResponse) {

                                    // Only return code 0 updates the cache. An empty info list
                                    // returns without redrawing, and so does any other code.
                                    if (friendLastSeenQueryResponse.getResult().getReturnCode() == 0) {

                                        if (friendLastSeenQueryResponse.getUserLastSeenInfoList().isEmpty()) return;

                                        Akeychat.UserLastSeenInfo info = friendLastSeenQueryResponse.getUserLastSeenInfoList().get(0);

                                        // Only the first info is cached, keyed by its username.
                                        // The recursive call with altered false then takes the
                                        // final else branch and draws with a freshly computed
                                        // pair.
                                        UserManager.getInstance().getFriendLastSeenDataHashMap()
                                                .put(info.getUsername(), new UserLastSeenData(info));

                                        //再次调用当前方法
                                        refreshUserOnline(false, true, alterable);

                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    Log.e(logTag, "queryFriendsLastSeen error:" + e.getMessage());
                                    // On failure the friend row is still drawn, with isFriend true
                                    // and the pair computed before the query.
                                    view.refreshUserOnlineByPair(true, lastSeenPair);
                                }
                            });
                else
                    view.refreshUserOnlineByPair(true, lastSeenPair);
            else {
                UserManager.getInstance().queryStrangersLastSeen(list)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .as(view.bind())
                        .subscribe(new RxObserver() {
                            @Override
                            public void onNext(Object o) {
                                // Same forwarding as the friend query, cast to the stranger
                                // response type.
                                onNext((Akeychat.StrangerLastSeenQueryResponse) o);
                            }

                            public void onNext(Akeychat.StrangerLastSeenQueryResponse strangerLastSeenQueryResponse) {

                                if (strangerLastSeenQueryResponse.getResult().getReturnCode() == 0) {

                                    if (strangerLastSeenQueryResponse.getUserLastSeenInfoList().isEmpty()) return;

                                    Akeychat.UserLastSeenInfo info = strangerLastSeenQueryResponse.getUserLastSeenInfoList().get(0);

                                    // The stranger's info goes into the stranger map, not the
                                    // friend map, and the recursion passes isFriend false.
                                    UserManager.getInstance().getStrangerLastSeenDataHashMap()
                                            .put(info.getUsername(), new UserLastSeenData(info));


                                    //再次调用当前方法
                                    refreshUserOnline(false, false, alterable);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                Log.e(logTag, "queryStrangersLastSeen error:" + e.getMessage());
                                // On failure the stranger row is drawn with isFriend false and the
                                // earlier pair.
                                view.refreshUserOnlineByPair(false, lastSeenPair);
                            }
                        });
            }
        else
            view.refreshUserOnlineByPair(isFriend, lastSeenPair);

    }
}
