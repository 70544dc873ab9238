/*
 * A screen fragment that shows one of three lists, picked by tab buttons: contacts, bots or
 * groups. The string searchMode holds the current tab ("user_search", "l_b_search" or
 * "group_search"); it decides which list loads, what the search button passes on, and whether the
 * public refresh methods do anything. onCreateView inflates the layout, initViews wires the
 * listeners, and a simulated contact-tab click then loads the first list. Contacts and bots are
 * fetched on an io thread with RxJava and shown in a NewContactListAdapter with a letter side bar,
 * while groups load at once into a two-section expandable list. A broadcast receiver lives from
 * onResume to onPause and reloads contacts on roster or key-status actions.
 */
package ak.im.ui.activity;

import ak.application.AKApplication;
import app.im.AppConstants;
import app.im.DrawableResources2;
import app.im.ResourceIds;
import app.im.ResourceIds2;
import app.im.StringResourceIds;
import ak.im.module.AKBot;
import ak.im.module.Group;
import ak.im.module.Role;
import ak.im.module.User;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.BotManager;
import im.sdk.manager.GroupManager;
import im.sdk.manager.RoleManager;
import im.sdk.manager.UserManager;
import app.im.ui.view.AutoSideBar;
import app.im.ui.view.NewContactListAdapter;
import app.im.ui.view.GroupListAdapter;
import app.im.ui.view.PinnedHeaderExpandableListView;
import im.utils.AkeyChatUtils;
import im.utils.Log;
import im.utils.ResourceUtils;
import im.utils.UserSortComparator;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.config.AppConfig;

import rx.RxObserver;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Serves as click, group-click and child-click listener for the pinned expandable group list, and
 * as that list's header updater.
 */
public class NewContactFragment extends BaseFragment implements ExpandableListView.OnChildClickListener,
        ExpandableListView.OnGroupClickListener, PinnedHeaderExpandableListView.OnHeaderUpdateListener {
    private final static String TAG = "NewContactFragment";
    private Context context;
    NewContactListAdapter adapter;
    ListView userListView;
    AutoSideBar sideBar;
    /**
     * Starts empty so that the first contact-tab click in onCreateView passes the "already in this
     * mode" guard and triggers the first load.
     */
    String searchMode = "";
    /**
     * The one live subscription for the contact or bot list. Each tab switch disposes it first, so
     * a late result from the previous tab cannot replace the list now shown.
     */
    RxObserver observer;
    ContactActionReceiver actionReceiver;
    int headerHeight = 0;
    View contactBtn;
    View groupBtn;
    View botBtn;
    View newGroupListLayout;
    View contactOrBotLayout;
    TextView modeNameTxt;
    TextView joinSizeTxt;
    GroupListAdapter groupAdapter;
    PinnedHeaderExpandableListView pinnedListView;
    /**
     * Both counts are set by loadGroups and are used to build the section titles.
     */
    int ownGroupCount = 0;
    int inGroupCount = 0;
    private View rootView;
    /**
     * A single method reference, shared by every list adapter this fragment creates.
     */
    private View.OnClickListener itemClickListener = this::onItemClick;
    /**
     * Called by the side bar while the user drags over it. The letter is lowercased before it is
     * looked up in the adapter's letter-to-row map. For example, a touch on "B" looks up "b", and
     * if the map holds b -> 7 the list jumps to row 7. It returns quietly when no adapter or map
     * exists yet, or when the stored index is null or negative.
     */
    private void scrollToLetter(String letter){
        if(adapter==null||adapter.getMap()==null)return;
        HashMap<String,Integer> map = adapter.getMap();
        letter = letter.toLowerCase();
        if(map.containsKey(letter)) {
            Integer index = map.get(letter);
            if(index!=null&&index>=0) {
                userListView.setSelection(index);
            }
        }
    }
    /**
     * Dispatches on the type of the row's tag. A User opens the user info screen with its JID
     * under "aim_user", an AKBot opens a bot chat by the bot's name, and any other tag is ignored.
     */
    private void onItemClick(View view){
        Object entity = view.getTag();
        if (entity instanceof User) {
            User user = (User) entity;
            Intent userInfoIntent = new Intent();
            userInfoIntent.putExtra("aim_user", user.getJID());
            userInfoIntent.setClass(context, NewUserInfoActivity.class);
            startActivity(userInfoIntent);
        }else if (entity instanceof AKBot){
            AKBot bot = (AKBot) entity;
            AkeyChatUtils.startBotChatActivity(getActivity(),bot.name,null,null);
        }
    }
    /**
     * Runs on an io thread for refreshUserOnlineStatus. It scans the adapter list in order and
     * returns the index of the first User whose name equals username, or -1. The scan stops at the
     * first element that is not a User, so a mixed list can return -1 even when the user is
     * further down.
     */
    private Integer findUserPosition(String username,String userId){
        List<?> objects = adapter.getList();
        int position = -1;
        for (int i = 0; i < objects.size(); i++) {
            Object obj = objects.get(i);
            if (obj instanceof User) {
                User contacter = (User) obj;
                if (username.equals(contacter.getName())) {
                    UserManager.getInstance().getContacterByUserName(contacter.getName());
                    position = i;
                    break;
                }
            } else {
                Log.i(TAG, "refreshUserOnlineStatus failed,is not User");
                break;
            }
        }
        return position;
    }
    /**
     * Sorts the given list in place and returns that same list, so it can serve as a map step in
     * the contact pipeline.
     */
    private static List sortUsers(List targetList){
        Collections.sort(targetList,new UserSortComparator());
        return targetList;
    }
    /**
     * Emits the friend list from UserManager once. Because it is used through Observable.create,
     * this call runs on the subscribeOn io thread.
     */
    private void emitFriends(ObservableEmitter emitter){
        emitter.onNext(UserManager.getInstance().getFriendListExceptAKAssistantAndFeedBack(bindAutoDispose()));
    }

    /*************************群组***************************/
    private void loadGroups() {
        ArrayList<Group> groupList = GroupManager.getInstance().getAllGroup();
        ArrayList<Group> ownGroup = new ArrayList<>();
        ArrayList<Group> inGroup = new ArrayList<>();
        String userName = AppConfigManager.getInstance().getUsername();
        for (Group group : groupList) {
            if (group.isOwnerOrManager(userName)) {
                ownGroup.add(group);
            } else {
                inGroup.add(group);
            }
        }
        ArrayList<ArrayList<Group>> groupExpandableList = new ArrayList<>();
        groupExpandableList.add(ownGroup);
        groupExpandableList.add(inGroup);
        ownGroupCount = ownGroup.size();
        inGroupCount = inGroup.size();
        ArrayList<String> groupTitleList = new ArrayList<>();
        groupTitleList.add(String.format("%s%s", ResourceUtils.getString(context, StringResourceIds.contacts_groups_own), ownGroupCount != 0 ? "(" + ownGroupCount + ")" : ""));
        groupTitleList.add(String.format("%s%s", ResourceUtils.getString(context, StringResourceIds.contacts_groups_in), inGroupCount != 0 ? "(" + inGroupCount + ")" : ""));
        groupAdapter = new GroupListAdapter(getContext(), groupTitleList, groupExpandableList);
        if (pinnedListView != null) {
            pinnedListView.setAdapter(groupAdapter);

        }
    }

    /**
     * The null check stops a second registration when onResume runs again while one is active.
     * onPause clears the field so the next resume registers again. sysMsgAction is registered, but
     * the receiver only logs it.
     */
    private void registerActionReceiver() {
        if (actionReceiver == null) {
            actionReceiver = new ContactActionReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(AppConstants.rosterDeletedAction);
            intentFilter.addAction(AppConstants.rosterPresenceChangedAction);
            intentFilter.addAction(AppConstants.rosterSubscribeAction);
            intentFilter.addAction(AppConstants.sysMsgAction);
            intentFilter.addAction(AppConstants.auKeyStatusUpdateAction);
            AkeyChatUtils.registerNewReceiver(context, actionReceiver, intentFilter);
        }
    }

    /**
     * Does not dispose an earlier observer itself; switchToBotSearch does that before calling it.
     * The bot list, sorted by nickname, is fetched on io and delivered on the main thread. Unlike
     * loadContacts, it leaves the header text alone, because the bot tab has already set it.
     */
    private void loadBots(){
        observer = new RxObserver<List<?>>(){
            @Override
            public void onNext(List<?> obj) {
                adapter = new NewContactListAdapter(context,obj);
                adapter.setItemClick(itemClickListener);
                userListView.setAdapter(adapter);
                // Collects the distinct, non-empty sort letters of the rows, so the side bar
                // offers only letters that have entries.
                HashSet<String> nameSet = new HashSet<>();
                for (Object o : obj) {
                    String name = "";
                    if (o instanceof User) name = ((User) o).getSortLetters();
                    else if (o instanceof AKBot) name = ((AKBot) o).getSortLetters();
                    if (!TextUtils.isEmpty(name)) nameSet.add(name);
                }
                updateSideBar(nameSet);
            }
        };
        BotManager.getSingleton().getSortedBotListByNickname()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindAutoDispose())
                .subscribe(observer);
    }
    /**
     * Acts only in group mode, so searchMode must be set first. The add button is hidden when the
     * user's role forbids creating groups, and shown when the role allows it or no role is found.
     */
    private void updateCreateGroupVisibility(){
        if(!searchMode.equals("group_search"))return;
        View v = rootView.findViewById(ResourceIds.add_friend_or_group);
        User user = UserManager.getInstance().getUserMe();
        Role role = RoleManager.getInstance().getRoleByIdFromDam(user.getUser_role_id());
        if(role!=null){
            if(!role.isAllow_create_group()){
                v.setVisibility(View.GONE);
            }else{
                v.setVisibility(View.VISIBLE);
            }
        }else{
            v.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Disposes the previous observer first, so that two quick refreshes cannot both replace the
     * adapter. The friend list is made and sorted on io, then shown on the main thread. On
     * delivery the header shows the contact count again, e.g. "<friend label> (12)".
     */
    private void loadContacts(){
        if(observer!=null){
            observer.dispose();
        }
        observer = new RxObserver<List<?>>(){
            @Override
            public void onNext(List<?> obj) {
                adapter = new NewContactListAdapter(context,obj);
                adapter.setItemClick(itemClickListener);
                userListView.setAdapter(adapter);
                modeNameTxt.setText(
                        String.format("%s (%d)",
                                ResourceUtils.getString(context, StringResourceIds.search_friend),
                                UserManager.getInstance().getContactCount()));
                HashSet<String> nameSet = new HashSet<>();
                for (Object o : obj) {
                    String name = "";
                    if (o instanceof User) name = ((User) o).getSortLetters();
                    else if (o instanceof AKBot) name = ((AKBot) o).getSortLetters();
                    if (!TextUtils.isEmpty(name)) nameSet.add(name);
                }
                updateSideBar(nameSet);
            }
        };
        Observable.<List>create(this::emitFriends)
                .map(NewContactFragment::sortUsers)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindAutoDispose())
                .subscribe(observer);
    }
    /**
     * An empty set hides the side bar completely. Otherwise letters are copied in the order of
     * AutoSideBar.k, not the set's order: for the set {"C","A"} and k starting A, B, C, the bar
     * gets [A, C].
     */
    private void updateSideBar(Set<String> nameSet){
        if(sideBar==null){
            return;
        }
        if(nameSet.isEmpty()){
            sideBar.setVisibility(View.GONE);
            return;
        }
        sideBar.setVisibility(View.VISIBLE);
        String[] b = new String[nameSet.size()];
        int count = 0;
        for(int i=0;i<AutoSideBar.k.length;i++){
            String str = AutoSideBar.k[i];
            if(nameSet.contains(str)){
                b[count] = str;
                count++;
            }
        }
        // Read only once, while it is still 0, because the layout has a height only after it has
        // been measured.
        if(headerHeight==0) {
            headerHeight = contactOrBotLayout.getHeight();
        }
        sideBar.setB(b);
        sideBar.requestLayout();
    }
    /**
     * Must run after rootView is inflated and context is set, since every lookup goes through
     * them. It sets the contact-tab look up front (right divider shown, left hidden, add-friend
     * icon and text). The header text set here is replaced once loadContacts delivers.
     */
    private void initViews() {
        contactBtn = rootView.findViewById(ResourceIds.contact_btn);
        groupBtn = rootView.findViewById(ResourceIds.group_btn);
        botBtn = rootView.findViewById(ResourceIds.bot_btn);
        newGroupListLayout = rootView.findViewById(ResourceIds.new_group_list_layout);
        pinnedListView = rootView.findViewById(ResourceIds.pinListView);
        pinnedListView.setOnHeaderUpdateListener(this);
        pinnedListView.setOnGroupClickListener(this);
        pinnedListView.setOnChildClickListener(this);
        pinnedListView.setGroupIndicator(null);

        //add or mode
        View add_friend_or_group = rootView.findViewById(ResourceIds.add_friend_or_group);
        View lineLeft = rootView.findViewById(ResourceIds.line_l);
        View lineRight = rootView.findViewById(ResourceIds.line_r);
        ImageView addImg = rootView.findViewById(ResourceIds.add_img);
        TextView addtxt = rootView.findViewById(ResourceIds.add_txt);
        lineLeft.setVisibility(View.GONE);
        lineRight.setVisibility(View.VISIBLE);
        contactOrBotLayout = rootView.findViewById(ResourceIds.contact_or_bot_layout);
        modeNameTxt = rootView.findViewById(ResourceIds.mode_name);
        addImg.setImageResource(DrawableResources2.add_friend_vs);
        addtxt.setText(ResourceUtils.getString(getActivity(),StringResourceIds.add_user));


        String contactTxt = ResourceUtils.getString(context,StringResourceIds.search_user) + " (" + UserManager.getInstance().getContactCount() + AppConfigManager.getInstance().showContacrsUi() + ")";
        modeNameTxt.setText(contactTxt);


        //** 群数量
        joinSizeTxt = rootView.findViewById(ResourceIds.Join_size);
        //** 点击搜索
        rootView.findViewById(ResourceIds.search_btn).setOnClickListener(this::onSearchClick);
        //** 点击联系人
        contactBtn.setOnClickListener(v->switchToUserSearch(add_friend_or_group,addImg,addtxt,lineRight,lineLeft,v));
        //** 点击机器人
        botBtn.setOnClickListener(v->switchToBotSearch(add_friend_or_group,lineLeft,lineRight,v));
        //** 点击群组
        groupBtn.setOnClickListener(v->switchToGroupSearch(add_friend_or_group,addImg,addtxt,lineRight,lineLeft,v));
        //** 点击更多
        rootView.findViewById(ResourceIds.add_more_btn).setOnClickListener(NewContactFragment::onMoreClick);
        userListView = rootView.findViewById(ResourceIds.userList);
        sideBar = rootView.findViewById(ResourceIds.sidebar);
        TextView alphabeticTxt = rootView.findViewById(ResourceIds.alphabeticTxt);
        sideBar.setTextView(alphabeticTxt);
        sideBar.setOnTouchingLetterChangedListener(this::scrollToLetter);

    }
    /**
     * Passes the current tab mode, so the search screen opens for contacts, bots or groups to
     * match.
     */
    private void onSearchClick(View view){
        AkeyChatUtils.startSearchActivity(getActivity(), searchMode,true);
    }
    /**
     * In off-server mode a dialog is shown in place of the add-user screen.
     */
    private void onAddFriendClick(View view){
        if (AppConfigManager.getInstance().isOffServerModel()){
            AkeyChatUtils.showServerOffDialog(context);
            return;
        }
        Intent addIntent = new Intent(context, AddUserActivity.class);
        context.startActivity(addIntent);
    }
    /**
     * Returns when already in contact mode, so repeated taps do not reload. searchMode is set
     * before loadContacts runs, so refreshContact calls made after that are accepted. The bot tab
     * and its dividers are shown only when bots are supported.
     */
    private void switchToUserSearch(View add_friend_or_group,ImageView addImg,TextView addtxt,View lineRight,View lineLeft,View v){
        //** 当前就处于联系人模式 直接返回
        if(searchMode.equals("user_search"))return;
        if(observer!=null){
            observer.dispose();
        }
        groupBtn.setBackground(null);
        botBtn.setBackground(null);
        contactBtn.setBackgroundResource(DrawableResources2.bg_white_6);
        searchMode = "user_search";
        add_friend_or_group.setVisibility(View.VISIBLE);
        add_friend_or_group.setOnClickListener(this::onAddFriendClick);
        addImg.setImageResource(DrawableResources2.add_friend_vs);
        addtxt.setText(ResourceUtils.getString(getActivity(),StringResourceIds.add_user));
        contactOrBotLayout.setVisibility(View.VISIBLE);
        if (AppConfigManager.isSupportBot()) {
            lineRight.setVisibility(View.VISIBLE);
            lineLeft.setVisibility(View.GONE);
            botBtn.setVisibility(View.VISIBLE);
        }else {
            lineRight.setVisibility(View.GONE);
            lineLeft.setVisibility(View.GONE);
            botBtn.setVisibility(View.GONE);
        }
        newGroupListLayout.setVisibility(View.GONE);
        loadContacts();
    }
    /**
     * The bot tab has no add action, so the add button is hidden, and the group list is hidden in
     * favour of the shared contact/bot list.
     */
    private void switchToBotSearch(View add_friend_or_group,View lineLeft,View lineRight,View v){
        //** 当前就处于机器人模式 直接返回
        if(searchMode.equals("l_b_search"))return;
        if(observer!=null){
            observer.dispose();
        }
        groupBtn.setBackground(null);
        contactBtn.setBackground(null);
        botBtn.setBackgroundResource(DrawableResources2.bg_white_6);

        modeNameTxt.setText(ResourceUtils.getString(context,StringResourceIds.search_bot));

        searchMode = "l_b_search";
        add_friend_or_group.setVisibility(View.GONE);
        contactOrBotLayout.setVisibility(View.VISIBLE);
        lineLeft.setVisibility(View.VISIBLE);
        lineRight.setVisibility(View.GONE);
        newGroupListLayout.setVisibility(View.GONE);

        loadBots();
    }
    /**
     * Blocked in off-server mode like adding a friend; otherwise it opens the user picker with the
     * "create_group" purpose.
     */
    private void onCreateGroupClick(View view){
        if (AppConfigManager.getInstance().isOffServerModel()){
            AkeyChatUtils.showServerOffDialog(context);
            return;
        }
        Intent intent = new Intent();
        intent.setClass(context, UserListActivity.class);
        intent.putExtra("purpose", "create_group");
        intent.putExtra("select_a_group_from_more", true);
        startActivity(intent);
    }
    /**
     * searchMode has to be set before updateCreateGroupVisibility, which does nothing outside
     * group mode. The contact list adapter is cleared so that old rows are not kept behind the
     * group list. Groups then load at once on this thread.
     */
    private void switchToGroupSearch(View add_friend_or_group,ImageView addImg,TextView addtxt,View lineRight,View lineLeft,View v){
        //** 当前就处于群模式 直接返回
        if(searchMode.equals("group_search"))return;
        if(observer!=null){
            observer.dispose();
        }
        contactBtn.setBackground(null);
        botBtn.setBackground(null);
        groupBtn.setBackgroundResource(DrawableResources2.bg_white_6);
        modeNameTxt.setText(ResourceUtils.getString(context, StringResourceIds.search_groups));

        searchMode = "group_search";
        updateCreateGroupVisibility();
        add_friend_or_group.setOnClickListener(this::onCreateGroupClick);
        addImg.setImageResource(DrawableResources2.add_group_vs);
        addtxt.setText(ResourceUtils.getString(getActivity(),StringResourceIds.pop_ctrate_group_chat));
        contactOrBotLayout.setVisibility(View.GONE);
        newGroupListLayout.setVisibility(View.VISIBLE);
        lineRight.setVisibility(View.GONE);
        lineLeft.setVisibility(View.GONE);
        if(userListView!=null) {
            userListView.setAdapter(null);
        }
        loadGroups();
    }

    /**
     * Static because it uses only the application's main activity, which is cast to MainActivity;
     * it does nothing when there is no main activity.
     */
    private static void onMoreClick(View anchor){
        Activity currentActivity = AKApplication.getMainActivity();
        if (currentActivity!=null) {
            MainActivity ma = (MainActivity) currentActivity;
            ma.popupMoreWindow();
        }
    }
    /**
     * Inflates a fresh header view on each call. With no parent there are no layout params, so
     * match-parent width and wrap-content height are set by hand. The layout direction is copied
     * so that right-to-left locales lay out the same way as the list.
     */
    @Override
    public View getPinnedHeader() {
        LayoutInflater la = getLayoutInflater();
        View topView = la.inflate(ResourceIds2.new_group_head_layout, null);
        topView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        topView.setLayoutDirection(getResources().getConfiguration().getLayoutDirection());
        return topView;
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.i(TAG,"on attach");
    }

    /**
     * Opens the group info screen, keyed by the group's name under "aim_group". It returns false,
     * so the list still runs its default child-click handling.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
                                long id) {
        if (groupAdapter != null) {
            Group selectGroup = groupAdapter.getChild(groupPosition, childPosition);
            if (selectGroup != null) {
                Intent gmIntent = new Intent();
                gmIntent.setClass(context, NewGroupInfoActivity.class);
                gmIntent.putExtra("aim_group", selectGroup.getName());
                startActivity(gmIntent);
            }
        }
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG,"on create");

    }

    /**
     * context is set before initViews, which reads it. performClick runs switchToUserSearch, which
     * passes its guard because searchMode is still empty and loads the contacts.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
            Log.i(TAG,"NewContactFragment onCreateView");
            context = getActivity();
            rootView = inflater.inflate(ResourceIds2.new_contacts_fragment, container, false);
            initViews();
            contactBtn.performClick();
            return rootView;
    }

    @Override
    public void onDestroy() {
        Log.i(TAG,"on destroy");
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.i(TAG,"on destroy view");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.i(TAG,"on detach");
    }

    /**
     * Returning false leaves the default expand and collapse of group sections in place.
     */
    @Override
    public boolean onGroupClick(ExpandableListView parent, View views, int groupPosition,
                                long id) {
        return false;
    }

    /**
     * Unregisters and clears the field, so onResume can tell that it must register again.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (actionReceiver != null) {
            context.unregisterReceiver(actionReceiver);
        }
        actionReceiver = null;
    }

    /**
     * Re-registers the receiver and, if the app config asks for it, requests the last-seen times
     * of all friends.
     */
    @Override
    public void onResume() {
        super.onResume();
        registerActionReceiver();
        if (AppConfig.INSTANCE.contacts_status_refresh()) {
            UserManager.getInstance().queryALlFriendsLastSeen(null);
        }

    }

    @Override
    public void onStop() {
        super.onStop();

    }

    /**
     * Ignored outside contact mode, so a broadcast that arrives while groups or bots are shown
     * does not replace that list.
     */
    public void refreshContact() {
        if (!"user_search".equals(searchMode)) {
            return;
        }
        loadContacts();
    }
    /**
     * Like refreshContact, it reloads only while the group tab is showing.
     */
    public void refreshGroup(){
        if (!"group_search".equals(searchMode)) {
            return;
        }
        loadGroups();
    }
    /**
     * Returns early before the views exist. If bot support is turned off while the bot tab is
     * open, a simulated contact click moves the screen back to contacts.
     */
    public void refreshHead() {
        if (botBtn == null){
            return;
        }
        if (AppConfigManager.isSupportBot()) {
            botBtn.setVisibility(View.VISIBLE);
        }else {
            botBtn.setVisibility(View.GONE);
            if ("l_b_search".equals(searchMode)){
                contactBtn.performClick();
            }
        }
    }

    /**
     * The row is searched for on an io thread; the view is then updated on the main thread. Only a
     * row on screen is redrawn: if it is scrolled out of view, getChildAt returns null and nothing
     * changes. A failed cast or lookup is logged, not thrown.
     */
    public void refreshUserOnlineStatus(String username) {
        Observable.just(username)
                .map(s -> findUserPosition(username, s))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindAutoDispose())
                .subscribe(new RxObserver<Integer>() {
                    @Override
                    public void onNext(Integer position) {
                        if (position >= 0) {
                            // Say, first visible position is 8, you want
                            // position 10, wantedChild will now be 2
                            // So that means your view is child #2 in th viewgroup:
                            try {
                                int firstVisiblePosition = userListView
                                        .getFirstVisiblePosition();
                                int wantedPosition = position - firstVisiblePosition;
                                View child = userListView.getChildAt(wantedPosition);
                                if (child != null) {
                                    User user = (User) adapter.getList().get(position);
                                    adapter.refreshSingleItem(
                                            (NewContactListAdapter.ContactViewHolder) child.getTag(), user);
                                }
                            } catch (Exception e) {
                                Log.e(TAG, "refreshSingleItem failed ,position:" + position
                                        + ",e:" + e.getMessage());
                            }
                        }
                    }
                });
    }
    /**
     * Shows the title of the first visible section in the header and sets its arrow to down when
     * expanded and right when collapsed. Any exception is swallowed, for example when groupAdapter
     * is still null before groups are loaded.
     */
    @Override
    public void updatePinnedHeader(View headerView, int firstVisibleGroupPos) {
        try {
            String name = groupAdapter.getGroup(firstVisibleGroupPos);
            TextView joinSizeTxt_ = (TextView) headerView.findViewById(ResourceIds.Join_size);
            ImageView addImg_ = (ImageView) headerView.findViewById(ResourceIds.join_img);
            boolean groupExpanded = pinnedListView.isGroupExpanded(firstVisibleGroupPos);
            addImg_.setImageResource(
                    groupExpanded ? DrawableResources2.down_sv_black : DrawableResources2.right_sv_black);
            joinSizeTxt_.setText(name);
        } catch (Exception e) {
        }
    }

    /**
     * An inner class, so it can call refreshContact, which already ignores these actions outside
     * contact mode.
     */
    private class ContactActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                Log.i(TAG, "action:" + action);
            }
            if (AppConstants.auKeyStatusUpdateAction.equals(action)
                    || AppConstants.rosterDeletedAction.equals(action)
                    || AppConstants.rosterPresenceChangedAction.equals(action)
                    || AppConstants.rosterSubscribeAction.equals(action)) {
                refreshContact();
            }
        }

    }

}
