/*
 * Shows the contacts screen as an expandable list with three sections in a fixed order: own
 * groups, groups owned by others, and contacts. The sections sit below an inflated header row with
 * add-user, address-book, channel and bot entries. loadGroupSections builds the sections and
 * adapter once per view from an io-thread split of all groups by owner. Later refreshes go through
 * events: loadGroupsList re-splits groups into the ownGroupList and otherGroupList fields and
 * posts a RouteResolver of type 1, loadContacts posts type 0, and refreshContact applies either
 * one to the sections and adapter. Broadcasts, pull-to-refresh and the handle methods feed into
 * these paths or notify the adapter directly, and the ones that touch the adapter check it for
 * null first. onCreateView must run first, because it sets the context, the comparator and the
 * views that everything else uses, including a floating bar that repeats the title of the section
 * under the list's top row.
 */
package ak.im.ui.activity;

import app.im.AppConstants;
import app.im.ColorRes2;
import app.im.ResourceIds;
import app.im.ResourceIds2;
import app.im.StringResourceIds;
import app.im.ui.view.OrgArchRootAdapter;
import app.im.ui.view.SectionModel;
import app.im.ui.view.TestView;
import app.event.ComposedGroupAvatarEvent;
import app.event.ErrorBase;
import app.event.GroupHolder;
import app.event.GroupListRefreshEvent;
import event.RouteResolver;
import app.event.UserEvent;
import app.event.FriendDeletedEvent;
import app.event.UserFlag;
import app.ui.callback.DebouncedClickListener;
import flavor.AppFlavor;

import ak.im.module.Group;
import ak.im.module.Notice;
import ak.im.module.OrgNode;
import ak.im.module.OrganizationBean;
import ak.im.module.Role;
import ak.im.module.User;
import im.sdk.manager.AKeyManager;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.EnterpriseManager;
import im.sdk.manager.GroupManager;
import im.sdk.manager.MessageManager;
import im.sdk.manager.RoleManager;
import im.sdk.manager.UserManager;
import im.utils.AkeyChatUtils;
import im.utils.EventBusHelper;
import im.utils.GroupPinyinComparator;
import im.utils.Log;
import im.utils.ResourceUtils;
import ak.view.AKeyDialog;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import rx.RxObserver;

import com.baoyz.widget.PullRefreshLayout;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ContactOrgArchFragment extends BaseFragment
{
    private TestView contactsListView = null;
    private Context context;
    PullRefreshLayout refreshLayout;
    private IBaseActivity baseActivity;

    private View headerView = null;
    private View rootView;
    private final static String tag = "ContactOrgArchFragment";
    /**
     * Observer of the latest loadGroupsList run, kept so that a newer run can dispose it before
     * subscribing.
     */
    private RxObserver groupSubscription;
    private GroupPinyinComparator groupComparator;
    private AKeyDialog actionDialog ;
    private OrgArchRootAdapter adapter;
    /**
     * Written on an io thread by sortAndEmitGroups and read on the main thread by refreshContact;
     * null until the first loadGroupsList run has finished its split.
     */
    private List<Group> otherGroupList;
    private List<Group> ownGroupList;
    private ImageView newContacterImage = null;
    /**
     * Lists that the two group sections hold after a type 1 refresh; refreshContact refills them
     * in place rather than replacing them.
     */
    private List<Group> otherGroupItems = new ArrayList<>();
    private List<Group> ownGroupItems = new ArrayList<>();
    /**
     * True from the end of onCreateView until onDestroy; loadContacts posts nothing while it is
     * false.
     */
    private boolean loaded = false;
    /**
     * Filled in the order own groups, other groups, contacts, so section indexes 0, 1 and 2 match
     * the child indexes passed to notifyDataChangedByChild and the index stored in the sticky
     * bar's tag.
     */
    List<SectionModel> sectionList = new ArrayList<>();
    SectionModel ownGroupsSection = new SectionModel();
    SectionModel otherGroupsSection = new SectionModel();
    SectionModel contactsSection = new SectionModel();
    /**
     * Non-null exactly while registered; onPause unregisters it and nulls it so that onResume
     * registers a new one.
     */
    private ContactActionReceiver receiver =null;
    /**
     * Section currently named in the sticky bar, or -1 before any has been shown;
     * updateGroupHeader retitles the bar only when the section under the top row differs from
     * this.
     */
    private int expandedGroupIndex =-1;
    /**
     * Both titles stay empty until loadGroupSections' observer sets them, and refreshContact
     * builds its titles from them, so a refresh before that shows only the bracketed count.
     */
    private String otherGroupsTitle ="";
    private String ownGroupsTitle="";

    /**
     * Result of partitionGroups: two new lists, each sorted with the pinyin comparator.
     */
    private static class GroupPartition
    {
        List<Group> otherGroups;
        List<Group> ownGroups;
    }

    /**
     * The null check means the calls from both onCreateView and onResume register at most one
     * receiver at a time.
     */
    private void registerReceiver()
    {
        if(receiver ==null) {
            receiver = new ContactActionReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(AppConstants.rosterDeletedAction);
            filter.addAction(AppConstants.rosterPresenceChangedAction);
            filter.addAction(AppConstants.rosterSubscribeAction);
            filter.addAction(AppConstants.sysMsgAction);
            filter.addAction(AppConstants.auKeyStatusUpdateAction);
            AkeyChatUtils.registerNewReceiver(context, receiver, filter);
        }
    }

    /**
     * Builds the section list and adapter. The group list is read on the calling thread, then
     * split and sorted on io, and the sections, adapter and listeners are installed on the main
     * thread.
     */
    private void loadGroupSections()
    {
        ArrayList<Group> allGroup = GroupManager.getInstance().getAllGroup();
        // The string is passed through as partitionGroups' second argument; allGroup was already
        // fetched before the hop to io.
        Observable.just("join").map(come -> partitionGroups(allGroup, come)).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(new RxObserver<GroupPartition>()
        {

            @Override
            public void onNext(GroupPartition groupPartition)
            {
                // sectionList is a field that outlives the view, so clearing it keeps a rebuilt
                // view at exactly three sections.
                sectionList.clear();
                otherGroupsTitle = ResourceUtils.getString(context,StringResourceIds.contacts_groups_in);
                // The title is the localized label, a space and the count in brackets; for
                // example, 3 groups gives the label followed by " (3)".
                otherGroupsSection.setTitle(otherGroupsTitle + " "
                    + "("+groupPartition.otherGroups.size() +")");
                otherGroupsSection.setItems(groupPartition.otherGroups);

                ownGroupsTitle = ResourceUtils.getString(context,StringResourceIds.contacts_groups_own);
                ownGroupsSection.setTitle(ownGroupsTitle +" "+"("+groupPartition.ownGroups.size() +")");
                ownGroupsSection.setItems(groupPartition.ownGroups);
                //创建section
                contactsSection.setTitle(ResourceUtils.getString(context,StringResourceIds.contacts_linkman)+" ("+UserManager.getInstance().getContactCount()
                    + AppConfigManager.getInstance().showContacrsUi()+")");

                // This adding order fixes the indexes the rest of the class relies on: 0 own
                // groups, 1 other groups, 2 contacts.
                sectionList.add(ownGroupsSection);
                sectionList.add(otherGroupsSection);
                sectionList.add(contactsSection);

                // The adapter is set only here, after onCreateView has already added the header
                // view to the list.
                adapter = new OrgArchRootAdapter(context);
                adapter.setData(sectionList);
                // Always 3 here; the click listener below collapses every section except the
                // tapped one.
                int  groupCount = sectionList.size();
                contactsListView.setAdapter(adapter);

                //如果群组超过50个就折叠群组
                if(ownGroupsSection.items.size()>50 || otherGroupsSection.items.size()>50) {
                    // Accordion mode applies only when either group section holds more than 50
                    // groups; otherwise the list's default toggling lets several sections stay
                    // open. For example, with section 0 open, tapping section 2 expands 2 and
                    // collapses 0, and returning true keeps the list's own toggle from undoing
                    // this.
                    contactsListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                        @Override
                        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                            if (contactsListView.isGroupExpanded(groupPosition)) {
                                contactsListView.collapseGroup(groupPosition);
                            } else {
                                contactsListView.expandGroup(groupPosition);
                            }
                            for (int i = 0; i < groupCount; i++) {
                                if (i != groupPosition) {   //将指定group.id不等于groupPosition的group都折叠
                                    contactsListView.collapseGroup(i);
                                }
                            }
                            return true;
                        }
                    });
                }
                // Both listeners read the User or Group from the tag of the row's name view.
                adapter.setOnClickListener(onClickListener);
                adapter.setOnLongClickListener(onLongClickListener);
                contactsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    // True while the list is being dragged or flung, as set by
                    // onScrollStateChanged.
                    boolean scrolling = false;

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        ExpandableListView listView = (ExpandableListView) view;
                        // Flat position of the row at the list's top edge: 0 is the header view,
                        // and -1 means no row is there.
                        int curPosition = view.pointToPosition(0, 0);
                        // While idle, the listener only hides the bar once the header is back at
                        // the top, and skips the positioning work.
                        if (!scrolling) {
                            if (curPosition == 0) {
                                topGroupLayout.setVisibility(View.GONE);
                            }
                            return;
                        }
                        updateGroupHeader(listView, curPosition);
                    }
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState)
                    {
                        scrolling = scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
                    }
                });
            }
        });
    }

    /**
     * A group counts as own only when its owner equals the logged-in username, so a null owner
     * goes to the other list. Sorting uses groupComparator, which must already be set;
     * onCreateView sets it before any caller runs.
     */
    private GroupPartition partitionGroups( ArrayList<Group> allGroup, String come) {
        GroupPartition groupPartition = new GroupPartition();
        String myname= AppConfigManager.getInstance().getUsername();
        groupPartition.otherGroups = new ArrayList<>();
        groupPartition.ownGroups = new ArrayList<>();
        for(Group  group : allGroup){
            if(myname.equals(group.getOwner())){
                groupPartition.ownGroups.add(group);
            }else{
                groupPartition.otherGroups.add(group);
            }
        }
        Collections.sort(groupPartition.otherGroups,groupComparator);
        Collections.sort(groupPartition.ownGroups,groupComparator);
        return groupPartition;
    }

    private View.OnClickListener onClickListener = this::onContactItemClick;

    /**
     * The payload is the tag of the row's contact_name_txt view, or of its name view when the
     * first is absent. The logged-in user opens ProfileActivity, any other user opens
     * UserInfoActivity with the JID under aim_user, and a group opens GroupChatActivity by name
     * with FLAG_ACTIVITY_CLEAR_TOP and the current security mode.
     */
    private void onContactItemClick(View view) {
        View v = view.findViewById(ResourceIds.contact_name_txt);
        if (v == null) {
            v = view.findViewById(ResourceIds.name);
        }
        Object object = v.getTag();
        if (object instanceof User) {
            Intent intent = new Intent();
            User user = (User) object;
            if (UserManager.getInstance().isUserMebyJID(user.getJID())) {
                intent.setClass(context, ProfileActivity.class);
            } else {
                intent.putExtra("aim_user", user.getJID());
                intent.setClass(context, UserInfoActivity.class);
            }
            context.startActivity(intent);
        } else if (object instanceof Group) {
            Intent intent = new Intent();
            intent.setClass(context, GroupChatActivity.class);
            intent.putExtra("message.prop.chattype", "group");
            Group group = (Group) object;
            intent.putExtra("aim_group", group.getName());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("start_mode_key", AKeyManager.isSecurity());
            startActivity(intent);
        }
    }

    /**
     * Fills the fetched organization list in place, passing true as the manager's flag, and
     * returns the same list so the call fits inside map.
     */
    private static ArrayList<OrganizationBean> inflateOrganizationData2(ArrayList<OrganizationBean> val) {
        EnterpriseManager.getInstance().inflateOrganizationData(val, true);
        return val;
    }

    /**
     * 下拉刷新 组织架构
     */
    private void refreshOrganization() {
            // Fetching and inflating run on io; ContactsRefreshSubscriber then stops the spinner
            // on the main thread and, on success, posts a contacts refresh.
            EnterpriseManager.getInstance().queryOrganizationFromServer()
                    .map(val->inflateOrganizationData2(val)).subscribeOn(Schedulers.io()).
                    observeOn(AndroidSchedulers.mainThread()).subscribe(new ContactsRefreshSubscriber(this));

    }


    /**
     * Hides the new-contact marker that refreshContact shows after sign-up, then opens the user
     * search.
     */
    private void onAddUserClick(View view) {
        newContacterImage.setVisibility(View.GONE);
        String searchHint = ResourceUtils.getString(context,StringResourceIds.search_hint);
        AkeyChatUtils.startSearchActivity(getActivity(), "user_search", true, searchHint);
    }

    private void onAddressBookClick(View view) {
        Intent intent = new Intent();
        intent.setClass(context, AddressBookActivity.class);
        startActivity(intent);
    }

    /**
     * Runs on io. The split is partitionGroups', so a group counts as own when its owner equals my
     * username exactly and both lists come out in pinyin order. The fresh lists are stored in the
     * fields; only otherGroupList is emitted, and ownGroupList is read from the field by
     * refreshContact.
     */
    private void sortAndEmitGroups(ObservableEmitter<List<Group>> emitter) {
        GroupPartition partition = partitionGroups(GroupManager.getInstance().getAllGroup(), "refresh");
        ownGroupList = partition.ownGroups;
        otherGroupList = partition.otherGroups;
        emitter.onNext(partition.otherGroups);
        emitter.onComplete();
    }


    private void onBotClick(View view) {
        AkeyChatUtils.startBotListActivity(getActivity());
    }

    private void onChannelClick(View view) {
        AkeyChatUtils.startChannelListActivity(getActivity());
    }

    /**
     * Limits the new-contact marker to showing at most once per fragment instance while the
     * sign-up flag is set.
     */
    boolean signedUpShown = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.i(tag, "on attach");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity must be a BaseActivityDelegate; its IBaseActivity is kept for the
        // remote-destroy confirmation alerts.
        baseActivity = ((BaseActivityDelegate)getActivity()).getIBaseActivity();
        Log.i(tag, "on create");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.i(tag, "ContactsFragment onCreateView");
        // Set before anything else here, because the receiver, resource lookups and adapter all
        // use it.
        context= getActivity();
        rootView = inflater.inflate(ResourceIds2.org_ach_contacts, container, false);
        refreshLayout = rootView.findViewById(ResourceIds.pullRefreshLayout);
        refreshLayout.setRefreshStyle(4);
        // listen refresh event
        refreshLayout.setOnRefreshListener(this::refreshOrganization);
        // Created before loadGroupSections and loadGroupsList run, since their io work sorts with
        // it.
        groupComparator = new GroupPinyinComparator();
        contactsListView = (TestView) rootView.findViewById(ResourceIds.contacts_list);
        contactsListView.setGroupIndicator(null);

        contactsListView.setDivider(getResources().getDrawable(ColorRes2.transparent_absolute));
        groupCategoryNameView =(TextView) rootView.findViewById(ResourceIds.group_category_name);
        topGroupLayout = (LinearLayout) rootView.findViewById(ResourceIds.topGroup);
        LayoutInflater inflater1 = LayoutInflater.from(context);
        headerView  = inflater1.inflate(ResourceIds2.contacts_header, null);
        newContacterImage = headerView.findViewById(ResourceIds.user_new_contacter_img);
        refreshHead();
        headerView.findViewById(ResourceIds.add_user_layout).setOnClickListener(this::onAddUserClick);

        // The address book entry is hidden for the teleme flavor or when the config turns it off;
        // showContactsView later toggles it by the config alone.
        if (AppFlavor.isFlavor("teleme") || !AppConfigManager.getInstance().isShowAddress()) {
            headerView.findViewById(ResourceIds.address_book_tv).setVisibility(View.GONE);
        }

        headerView.findViewById(ResourceIds.address_book_tv).setOnClickListener(this::onAddressBookClick);
        // The header cannot be selected and takes flat position 0, which the sticky-bar code
        // treats as the top of the list.
        contactsListView.addHeaderView(headerView, null, false);
        // This runs asynchronously, so the adapter exists only after its observer runs; events
        // posted by the two load calls below can arrive while it is still null and are then
        // dropped by refreshContact.
        loadGroupSections();
        // Set before loadContacts so that its first call is not skipped.
        loaded = true;
        registerReceiver();
        loadContacts("onResume");
        loadGroupsList("onResume");

        return rootView;
    }

    /**
     * A long press on a group or on the assistant does nothing. A long press on a user opens a
     * dialog with delete-friend and remote-destroy buttons, shown according to the current user's
     * role, and remote destroy is also hidden when the flavor requires it. A row without
     * contact_name_txt is ignored. Every path returns true, which consumes the long press.
     */
    private View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            View v1 = v.findViewById(ResourceIds.contact_name_txt);
            Log.i(tag, "long click event");
            if (v1 != null) {
                Object o = v1.getTag();

                if (o instanceof Group) {
                    Log.i(tag, "group long click");
                    return true;
                } else {
                    // Any tag that is not a Group is treated as a User.
                    User user = (User) o;
                    if (AkeyChatUtils.isAKeyAssistant(user.getJID())) {
                        Log.i(tag, "customer long click");
                        return true;
                    }

                    LayoutInflater la = LayoutInflater.from(context);
                    View view1 = la.inflate(ResourceIds2.contactor_delview, null);

                    Button btnDeleteUser = (Button) view1.findViewById(ResourceIds.del_btn);
                    btnDeleteUser.setText(ResourceUtils.getString(context,StringResourceIds.delete_user));

                    Button btnRemoteDestory = (Button) view1.findViewById(ResourceIds.del_session_all_msg_btn);
                    btnRemoteDestory.setText(ResourceUtils.getString(context,StringResourceIds.remote_destory));

                    actionDialog = new AKeyDialog(context);
                    actionDialog.setView(view1).setViewWidth(236).setCanceledOnTouchOutside(true).show();
                    btnDeleteUser.setOnClickListener(new DebouncedClickListener() {
                        @Override
                        public void onNoDoubleClick(View v) {
                            // The IBaseActivity is fetched again at click time instead of using
                            // the baseActivity field.
                            AkeyChatUtils.deleteOneFriend(user, ((BaseActivityDelegate)getActivity()).getIBaseActivity());
                            actionDialog.dismiss();
                        }
                    });
                    btnRemoteDestory.setOnClickListener(view -> confirmRemoteDestroy(user, view));
                    //如果用户无权限，则按钮无法点击
                    Role role = RoleManager.getInstance().getRoleByIdFromDam(UserManager.getInstance().getUserMe().getUser_role_id());
                    // When no role is found, both buttons keep the visibility they had when
                    // inflated.
                    if (role != null) {
                        if (role.isAllow_delete_friend()) {
                            btnDeleteUser.setVisibility(View.VISIBLE);
                        } else {
                            btnDeleteUser.setVisibility(View.GONE);
                        }
                        if (role.isAllow_remote_destroy()) {
                            btnRemoteDestory.setVisibility(View.VISIBLE);
                        } else {
                            btnRemoteDestory.setVisibility(View.GONE);
                        }
                    } else {
                        Log.d(tag, "the  role is null");
                    }
                    if (AppFlavor.needHideRemote()) {
                        btnRemoteDestory.setVisibility(View.GONE);
                    }
                    return true;
                }
            } else {
                Log.w(tag, "illegal ignore");
            }
            return true;
        }

        // In off-server mode only a notice is shown; otherwise a confirmation alert opens. The
        // action dialog is dismissed in both cases, so the alert stands on its own.
        private void confirmRemoteDestroy(User user, View view) {
            if (AppConfigManager.getInstance().isOffServerModel()) {
                AkeyChatUtils.showServerOffDialog(getContext());
                actionDialog.dismiss();
                return;
            }
            baseActivity.showTIPAlertDialog(ResourceUtils.getString(context,StringResourceIds.dialog_group_destroy_alert), v -> deleteContactMessages(user, v));
            actionDialog.dismiss();
        }

        // Confirming broadcasts deleteContactMsgAction with the user's JID, leaving the deletion
        // to whatever receives it, then closes the alert.
        private void deleteContactMessages(User user, View view) {
            Intent intent = new Intent(AppConstants.deleteContactMsgAction);
            intent.putExtra("delete_contact_msg_key", user.getJID());
            context.sendBroadcast(intent);
            baseActivity.dismissAlertDialog();
        }
    };

    /**
     * Floating bar over the list that repeats the title of the current section.
     */
    private LinearLayout topGroupLayout;
    private TextView groupCategoryNameView;
    /**
     * Height of a group row as last measured by updateGroupHeader; while it is 0 the bar is not
     * titled or positioned.
     */
    private int headerHeight;

    /**
     * Recomputes the group split on io and, on the main thread, posts a RouteResolver of type 1,
     * the type that refreshContact treats as a group refresh. An earlier run still in flight is
     * disposed first, so only the newest split posts an event.
     */
    private void loadGroupsList(final String come)
    {
        Log.i(tag,"start prepare contacts group date,come:"+come);
        if(groupSubscription!=null && !groupSubscription.isDisposed()){
            Log.i(tag,"subscriber exited,so un subscribe:"+come);
            groupSubscription.dispose();
        }else{
            Log.i(tag,"go to subscribe:"+come);
        }
        groupSubscription = new RxObserver<List<Group>>()
        {

            @Override
            public void onComplete()
            {
                Log.i(tag,"load session complete");
            }

            @Override
            public void onError(Throwable e)
            {
                e.printStackTrace();
                Log.w(tag,"load-session-error");
            }

            @Override
            public void onNext( List<Group> groupList)
            {
                Log.i(tag,"groups get over");
                if(groupList!=null ){
                    Log.i(tag,"group size:"+groupList.size());
                }else{
                    Log.w(tag,"group size is 0");
                }
                EventBusHelper.sendEvent(new RouteResolver(1));
            }
       };

        // subscribeOn makes create run sortAndEmitGroups on io, and observeOn delivers onNext on
        // the main thread, whatever their order in the chain.
        Observable.create(this::sortAndEmitGroups).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(groupSubscription);
    }

    private void scrollListToTop() {
        contactsListView.smoothScrollToPosition(0);
    }

    /**
     * Posts a RouteResolver of type 0, the contacts refresh in refreshContact, unless the view is
     * not yet built or the fragment has been destroyed.
     */
    final void loadContacts(final String come) {
        Log.i(tag,"start prepare contacts data,come:"+come);
        Log.i(tag,"run in thread:"+Thread.currentThread().getName());
        if(!loaded){
            return;
        }
        EventBusHelper.sendEvent(new RouteResolver(0));
    }

    /**
     * Recomputes the sticky bar from the current top row regardless of scroll state;
     * refreshContact calls it after data changes.
     */
    private void updateStickyHeader() {
        final ExpandableListView listView = contactsListView;
        int curPosition = listView.pointToPosition(0, 0);
        if(curPosition ==0){
            topGroupLayout.setVisibility(View.GONE);
        }
        updateGroupHeader(listView, curPosition);
    }

    /**
     * Shows, titles and positions the sticky bar for the row at flat position curPosition. A group
     * row (child -1) also re-measures headerHeight, and the header row packs to group -1, which
     * hides the bar. The bar is then shifted up by as much as the next section's header has moved
     * into it.
     */
    private void updateGroupHeader(final ExpandableListView listView, int curPosition) {
        if (curPosition == -1) {
            return;
        }
        long position = listView.getExpandableListPosition(curPosition);
        int child = ExpandableListView.getPackedPositionChild(position);
        int group = ExpandableListView.getPackedPositionGroup(position);
        if (child == -1) {
            // getChildAt takes an index among the visible rows, hence the subtraction; for
            // example, flat position 9 with first visible position 7 reads child 2.
            headerHeight = listView.getChildAt(curPosition - listView.getFirstVisiblePosition()).getHeight();
            if(group == -1){
                topGroupLayout.setVisibility(View.GONE);
            }else{
                topGroupLayout.setVisibility(View.VISIBLE);
            }
        } else {
            topGroupLayout.setVisibility(View.VISIBLE);
        }
        if (headerHeight == 0) return;
        // The title, tag and click listener change only when the top section changes;
        // handleUserDeleteEvent reads the section index back from the tag.
        if(group!=expandedGroupIndex){
            expandedGroupIndex  = group ;
            if(group > -1){
                SectionModel sectionModel = sectionList.get(group);
                groupCategoryNameView.setText(sectionModel.getTitle());
                groupCategoryNameView.setTag(group);
            }
            topGroupLayout.setOnClickListener(v -> onTopGroupClick(listView, v));
        }

        if (expandedGroupIndex == -1) {
            return;
        }
        int nextPosition = headerHeight;
        int nextTop;
        // Row just below the bar's bottom edge.
        curPosition = listView.pointToPosition(0, nextPosition);
        if ( curPosition == -1) {
            return;
        }
        long packed = listView.getExpandableListPosition(curPosition);
        // If that row begins another section, the bar is pushed up by the overlap: headerHeight 60
        // with a next top of 40 gives topMargin -20. Within the same section, nextTop equals
        // headerHeight and the margin is 0.
        if (ExpandableListView.getPackedPositionGroup(packed) != expandedGroupIndex) {
            nextTop = listView.getChildAt(curPosition - listView.getFirstVisiblePosition()).getTop();
        } else {
            nextTop = headerHeight;
        }
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) topGroupLayout.getLayoutParams();
        layoutParams.topMargin = -(headerHeight - nextTop);
        topGroupLayout.setLayoutParams(layoutParams);
    }

    /**
     * Collapses the section named in the bar and hides the bar; expandedGroupIndex keeps its
     * value.
     */
    private void onTopGroupClick(ExpandableListView listView, View v) {
        //respond group  click
        listView.collapseGroup(expandedGroupIndex);
        topGroupLayout.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        Log.i(tag, "on destroy");
        super.onDestroy();
        // Stops loadContacts from posting after the fragment is destroyed.
        loaded = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.i(tag, "on destroy view");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.i(tag, "on detach");
    }


    @Override
    public void onPause() {
        super.onPause();


        // The receiver is unregistered on every pause and registered again by onResume; nulling it
        // lets registerReceiver create a new one.
        if (receiver != null) {
            context.unregisterReceiver(receiver);
        }
        receiver = null;
        // Closes the long-press dialog so it does not stay open over a paused screen.
        if (actionDialog != null && actionDialog.isShowing()) {
            actionDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        registerReceiver();

    }

    @Override
    public void onStop() {
        super.onStop();
    }
    /**
     * Type 1 copies the io-built lists into separate item lists, so the adapter never holds lists
     * that sortAndEmitGroups builds on another thread. Type 0 only retitles the contacts
     * section. A null adapter means the async setup has not finished.
     */
    public void refreshContact(RouteResolver refreshType) {
        Log.i(tag, "receive one event in thread should be main," +
            "it is:" + Thread.currentThread().getName()+",type:"+refreshType.getType());
        if(adapter==null){
            Log.w(tag,"adapter is null do not continue");
            return;
        }
        // The sign-up flag shows the new-contact marker once, guarded by signedUpShown; without
        // the flag, the marker is hidden on every refresh.
        if (AppConfigManager.getInstance().isSignUp()) {
            if (!signedUpShown) {
                signedUpShown = true;
                newContacterImage.setVisibility(View.VISIBLE);
            }
        } else {
            newContacterImage.setVisibility(View.GONE);
        }
        if(1==refreshType.getType()){
            otherGroupItems.clear();
            if(otherGroupList!=null) otherGroupItems.addAll(otherGroupList);
            ownGroupItems.clear();
            if(ownGroupList!=null) ownGroupItems.addAll(ownGroupList);
            int joinSize = otherGroupItems.size() - ownGroupItems.size();
            Log.i(tag, "join size:" + joinSize);
            otherGroupsSection.setTitle(otherGroupsTitle+ResourceUtils.getString(context,StringResourceIds.left_bracket_number_right_bracket,joinSize));
            // Counts go through the left_bracket_number_right_bracket format; for example, 4 own
            // groups gives ownGroupsTitle followed by the formatted 4. The other-groups title ends
            // up with the size of otherGroupItems.
            ownGroupsSection.setTitle(ownGroupsTitle+ResourceUtils.getString(context,StringResourceIds.left_bracket_number_right_bracket,ownGroupItems.size()));
            otherGroupsSection.setTitle(otherGroupsTitle+ResourceUtils.getString(context,StringResourceIds.left_bracket_number_right_bracket,otherGroupItems.size()));
            otherGroupsSection.setItems(otherGroupItems);
            ownGroupsSection.setItems(ownGroupItems);
        }else  if(refreshType.getType()==0){
            int contactCount = UserManager.getInstance().getContactCount();
            Log.i(tag, "contact size:" + contactCount);
            // Contact count with the value of showContacrsUi() appended inside the brackets, the
            // same form loadGroupSections uses.
            contactsSection.setTitle(ResourceUtils.getString(context,StringResourceIds.contacts_linkman) +" (" + contactCount
                + AppConfigManager.getInstance().showContacrsUi() +")");
        }
        // The adapter is told which type changed, and the sticky bar is recomputed afterwards
        // because section titles and sizes may have changed under it.
        adapter.notifyDataSetChanged(refreshType.getType());
        updateStickyHeader();
    }

    /***
     *加载head
     */
    public void refreshHead(){
        // Before onCreateView the header does not exist yet and nothing happens; onCreateView
        // calls this once the header is inflated.
        if(headerView==null){
            return;
        }
        View v2 = headerView.findViewById(ResourceIds.rl_channel);
        // The channel and bot rows are shown, and get click handlers, only when the config
        // supports them.
        if (!AppConfigManager.isSupportChannel()) {
            v2.setVisibility(View.GONE);
        } else {
            v2.setVisibility(View.VISIBLE);
            v2.setOnClickListener(this::onChannelClick);
        }
        v2 = headerView.findViewById(ResourceIds.rl_bot);
        if (!AppConfigManager.isSupportBot()) {
            v2.setVisibility(View.GONE);
        } else {
            v2.setVisibility(View.VISIBLE);
            v2.setOnClickListener(this::onBotClick);
        }
    }
    /**
     * Every handled action ends in loadContacts, either directly or through the protected hooks;
     * presence changes are skipped until MessageManager is initialized.
     */
    private class ContactActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action != null) {
                Log.i(tag,"action:"+action);
            }

            if (AppConstants.auKeyStatusUpdateAction.equals(action)) {
                loadContacts("AKEY_STATUS_UPDATE");
            } else if (AppConstants.rosterDeletedAction.equals(action)) {
                String user = intent.getStringExtra("aim_user");
                onUserDeleted(user);
            } else if (AppConstants.rosterPresenceChangedAction.equals(action)) {
                if (MessageManager.getInstance().isInit()) {
                    onPresenceChanged();
                }
            } else if (AppConstants.rosterSubscribeAction.equals(action)) {
                Notice notify = (Notice) intent.getParcelableExtra("aim_notify");
                onUserSubscribed(notify);
            }


        }
    }

    /**
     * The three hooks are protected so a subclass can override them; here each one ignores its
     * argument and reloads contacts.
     */
    protected void onPresenceChanged() {
        loadContacts("changePresenceReceive");
    }

    protected void onUserDeleted(String userJID) {
        loadContacts("deleteUserReceive");
    }

    protected void onUserSubscribed(Notice notify) {
        loadContacts("subscripUserReceive");
    }

    /**
     * Acts only on events that carry a user: refreshes the contacts section's children from the
     * full org list and updates its title with the new count. Nothing changes when that list is
     * null.
     */
    @SuppressLint("CheckResult")
    public void handleAddUserEvent(UserEvent event){
        if(adapter==null){
            Log.w(tag,"adapter is null do not handle add user event");
            return;
        }
        if(event.user!=null) {
            //更新好友数量
            int size = UserManager.getInstance().getContactCount();
            ArrayList<OrgNode> organizationList = UserManager.getInstance().getAllOrgList();
            if(organizationList!=null) {
                adapter.notifyDataChangedByChild(2, organizationList);
                contactsSection.setTitle(ResourceUtils.getString(context,StringResourceIds.contacts_linkman)  +" ("+size+AppConfigManager.getInstance().showContacrsUi()+")");
                adapter.notifyDataSetChanged(0);
            }
        }
    }
    /**
     * Hands the event's group to the adapter so its composed avatar is redrawn.
     */
    public void handleComposedGroupAvatarEvent(ComposedGroupAvatarEvent event){
        if(adapter==null){
            Log.w(tag,"adapter is null do not handle compose group avatarUrl event");
            return;
        }
        adapter.notifyGroupAvatarChanged(event.getG());
    }
    public void handleFriendSyncFinishEvent(ErrorBase event){
        loadContacts("friends-list-sync-over");
    }
    /**
     * Any group change refreshes both group sections, indexes 0 and 1.
     */
    public void handleGroupInfoChanged(GroupHolder event){
        if(adapter==null){
            Log.w(tag,"adapter is null do not handle group info changed event");
            return;
        }
        if(event.group!=null){
            adapter.notifyDataChangedByChild(0,null);
            adapter.notifyDataChangedByChild(1,null);
        }
    }
    /**
     * Re-splits the groups rather than touching the adapter directly.
     */
    public void handleGroupRefreshEvent(GroupListRefreshEvent event){
        loadGroupsList("Refresh groups list");
    }
    /**
     * The title and the type 0 notify run even when the org list is null. When the list exists it
     * refreshes section 2, and a visible sticky title is reread from the section index in its tag
     * so the new count shows there too.
     */
    @SuppressLint("CheckResult")
    public void handleUserDeleteEvent(FriendDeletedEvent event){
        if(adapter==null){
            Log.w(tag,"adpter is null do not handle user delete event");
            return;
        }

        int size = UserManager.getInstance().getContactCount();
        contactsSection.setTitle(ResourceUtils.getString(context,StringResourceIds.contacts_linkman)  +" ("+size+AppConfigManager.getInstance().showContacrsUi()+")");
        adapter.notifyDataSetChanged(0);
        ArrayList<OrgNode> organizationList = UserManager.getInstance().getAllOrgList();
        if(organizationList!=null) {
            adapter.notifyDataChangedByChild(2, organizationList);
            if(groupCategoryNameView.getVisibility()==View.VISIBLE){
                Object tag = groupCategoryNameView.getTag();
                if(tag instanceof Integer){
                    int position = (Integer) tag;
                    SectionModel hintContacts = sectionList.get(position);
                    groupCategoryNameView.setText(hintContacts.getTitle());
                }
            }
        }
    }
    /**
     * Ignores events without a user; otherwise refreshes only the children of the contacts
     * section.
     */
    @SuppressLint("CheckResult")
    public void handleUserInfoChangedEvent(UserFlag event){
        if(event.user==null){
            Log.w(tag,"user is null");
            return;
        }
        if(adapter==null){
            Log.w(tag,"adapter is null do not handle user info changed event");
            return;
        }
        Log.d(tag,"handleUserInfoChangedEvent");
        ArrayList<OrgNode> organizationList = UserManager.getInstance().getAllOrgList();
        if(organizationList!=null) {
            adapter.notifyDataChangedByChild(2, organizationList);
        }
    }
    /**
     * Does nothing until the adapter exists.
     */
    public void refreshSingleUserOnlineStatus(String jid){
        if(adapter!=null){
            adapter.refreshUserOnlineStatus(jid);
        }
    }
    /**
     * Scrolls to the top now and again 100 ms later through scrollListToTop.
     */
    public void scrollToHead(){
        contactsListView.smoothScrollToPosition(0);
        contactsListView.postDelayed(this::scrollListToTop,100);
    }
    /**
     * Follows only isShowAddress, unlike onCreateView, which also hides the entry for the teleme
     * flavor.
     */
    public void showContactsView() {
        if (!AppConfigManager.getInstance().isShowAddress())
            headerView.findViewById(ResourceIds.address_book_tv).setVisibility(View.GONE);
        else
            headerView.findViewById(ResourceIds.address_book_tv).setVisibility(View.VISIBLE);
    }
}
