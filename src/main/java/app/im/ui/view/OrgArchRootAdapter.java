/*
 * Expandable list adapter whose group headers each expand into a single child that is a whole
 * nested list. setData supplies SectionModel groups: group 0's items feed a member list and group
 * 1's a department list, both through SecondLevelOrgAdapter. Any later group shows an org tree
 * built from UserManager's org list with ContactTreeAdapter. Each nested view is created on first
 * use and cached in a field, so refresh methods can reach the live nested adapters. Listeners must
 * be set before a nested view is built, because they are copied into the nested adapter at
 * creation.
 */
package app.im.ui.view;

import app.im.ColorRes2;
import app.im.DrawableResources2;
import app.im.ResourceIds;
import app.im.ResourceIds2;
import ak.im.module.BaseNode;
import ak.im.module.Group;
import ak.im.module.OrgNode;
import ak.im.module.User;
import im.sdk.manager.UserManager;
import ak.im.ui.activity.ProfileActivity;
import ak.im.ui.activity.UserInfoActivity;
import im.utils.Log;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;
import rx.RxObserver;

public class OrgArchRootAdapter extends BaseExpandableListAdapter  {
    /**
     * Shared holder that each getGroupView call reassigns, so it only means something during that
     * call.
     */
    GroupViewHolder groupHolder = null;
    private List groups;
    private Context context;
    private LayoutInflater inflater;
    private View.OnClickListener  clickListener;
    private View.OnLongClickListener  longClickListener;

    private NestedExpandableListView memberListView;
    private NestedExpandableListView deptListView;
    private ListView orgListView;
    /**
     * Set through notifyDataSetChanged(int), and only the value 0 lets the org tree reload its
     * data.
     */
    int mode;// 0 org list

    public OrgArchRootAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);

    }

    /**
     * Needs setData with at least one group. The item count and click listener are taken once
     * here, and later calls return the cached view unchanged.
     */
    private View createMemberView() {
        if(this.memberListView == null)
        {
            List items = ((SectionModel)this.groups.get(0)).items;
            NestedExpandableListView view = new NestedExpandableListView(this.context, items.size());

            this.memberListView = view;

            view.setDivider(this.context.getResources().getDrawable(ColorRes2.transparent_absolute));
            view.setDivider(null);
            view.setBackgroundColor(ContextCompat
                    .getColor(this.context, ColorRes2.white));

            // The click listener is copied now, so a later setOnClickListener does not reach this
            // nested adapter.
            SecondLevelOrgAdapter adapter = new SecondLevelOrgAdapter(this.context, items, 0, null, true);
            adapter.setOnClickListener(this.clickListener);

            view.setAdapter(adapter);
            view.setGroupIndicator(null);

        }
        return this.memberListView;
    }

    /**
     * Same lazy build as the member view but from group 1, so setData must supply at least two
     * groups before this group is shown.
     */
    private View createDeptView() {
        if( this.deptListView == null)
        {
            List items = ((SectionModel)this.groups.get(1)).items;
            NestedExpandableListView view = new NestedExpandableListView(this.context, items.size());
            this.deptListView = view;
            view.setDivider(null);

            SecondLevelOrgAdapter adapter = new SecondLevelOrgAdapter(this.context, items, 1, null, true);
            adapter.setOnClickListener(this.clickListener);
            view.setAdapter(adapter);
            view.setBackgroundColor(ContextCompat
                    .getColor(this.context, ColorRes2.white));
            view.setGroupIndicator(null);
        }
        return this.deptListView;
    }

    /**
     * Only nodes holding a User open a screen. The current user gets ProfileActivity, and anyone
     * else gets UserInfoActivity with their JID under "aim_user".
     */
    private void openUserProfile( BaseNode node, int position)
    {
        Object mObj = node.mObj;
        if ((mObj instanceof User)) {
            User user = (User)node.mObj;
            Intent in = new Intent();
            if (UserManager.getInstance().isUserMebyJID(user.getJID()))
                in.setClass(this.context, ProfileActivity.class);
            else {
                in.putExtra("aim_user", user.getJID());
                in.setClass(this.context, UserInfoActivity.class);
            }
            this.context.startActivity(in);
        }
    }



    /**
     * Linear scan of the tree adapter's visibleNodes for the first user with this exact name, so
     * the index is the user's row position. Returns (index, user) on a match, or (-1, null) if
     * there is none (also when a collapsed branch hides the user).
     */
    private Pair<Integer, User> findUserByName(String username) {
        // Needs the org tree to be built, because it reads that list's adapter.
        ContactTreeAdapter adapter = (ContactTreeAdapter) this.orgListView.getAdapter();
        List<BaseNode> nodes = adapter.visibleNodes;

        int index = 0;
        while (index < nodes.size()) {
            BaseNode node = (BaseNode) nodes.get(index);
            // Null entries and non-user nodes such as departments are skipped.
            if (node != null)
                if ((node.mObj instanceof User)) {
                    User user = (User) node.mObj;
                    if (user.getName().equals(username)) {
                        return new Pair<>(index, user);
                    }
                }
            index += 1;
        }
        return new Pair<>(-1, null);
    }

    /**
     * Builds the org tree once from getAllOrgList, with its height limit based on the number of
     * root entries. The long-click listener is copied at this point.
     */
    @SuppressLint("CheckResult")
    public View generateOrgExpandListView() {
        if( orgListView == null)
        {
            List rootList = (List) UserManager.getInstance().getAllOrgList();
            int orgItemCount = rootList.size();

            MaxHeightListView lv = new MaxHeightListView(this.context, orgItemCount);
            this.orgListView = lv;

            lv.setDivider(this.context.getResources().getDrawable(ColorRes2.transparent_absolute));
            ContactTreeAdapter adapter = null;
            // If the tree adapter's constructor throws IllegalAccessException, the stack trace is
            // printed and the list gets a null adapter.
            try {
                adapter = new ContactTreeAdapter(lv, this.context, rootList, 0);

                adapter.setOnTreeNodeClickListener((node, position) -> {
                    openUserProfile(node, position);
                });

                adapter.setOnItemLongClickListener(longClickListener);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            lv.setAdapter(adapter);
        }

        return orgListView;

    }

    /**
     * Returns the child position itself, because each group's only child is a nested view rather
     * than a data object.
     */
    public Object getChild(int groupPosition, int childPosition) {

        return childPosition;
    }
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }


    /**
     * Each group has exactly one child, the nested list that getChildView supplies.
     */
    public int getChildrenCount(int groupPosition) {
        return 1;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        View view;

        if(groupPosition == 0)
        {
            view = createMemberView();
        }
        else if(groupPosition == 1)
        {
            view = createDeptView();
        }else
        {
            view = generateOrgExpandListView();
        }

        return view;
    }

    /**
     * Three child view types, one for each branch of getChildView.
     */
    @Override
    public int getChildTypeCount() {
        return 3;
    }

    public int getGroupCount() {
        return this.groups.size();
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public static class GroupViewHolder {
        ImageView indicator;
        TextView text;
    }

    @Override
    public int getGroupTypeCount() {
        return this.groups.size();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Binds the section title, with a down arrow when the group is expanded and a right arrow when
     * it is collapsed.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        SectionModel group = getGroup(groupPosition);

        if (convertView == null) {
            this.groupHolder = new GroupViewHolder();

            convertView = this.inflater.inflate(ResourceIds2.contact_list_item, parent, false);

            this.groupHolder.indicator = convertView.findViewById(ResourceIds.indicator);
            this.groupHolder.text = convertView.findViewById(ResourceIds.text);

            convertView.setTag(this.groupHolder);
        } else {
            this.groupHolder = (GroupViewHolder) convertView.getTag();
        }

        this.groupHolder.text.setText(group.title);
        if (isExpanded) {

            this.groupHolder.indicator.setImageResource(DrawableResources2.arrow_down);
        } else {
            this.groupHolder.indicator.setImageResource(DrawableResources2.arrow_right);
        }

        return convertView;
    }

    /**
     * The index chooses which nested list to refresh. Indexes 0 and 1 only redraw their adapters
     * and ignore result, while index 2 replaces the tree's data with result. A list that has not
     * been built yet is skipped.
     */
    public void notifyDataChangedByChild(int index, List<OrgNode> result) {
        if ((this.memberListView != null) && (index == 0)) {
            BaseExpandableListAdapter adapter = (BaseExpandableListAdapter) memberListView.getExpandableListAdapter();
            if (adapter!= null) {
                adapter.notifyDataSetChanged();
            }
        }

        if ((this.deptListView != null) && (index == 1)) {
            BaseExpandableListAdapter adapter = (BaseExpandableListAdapter) deptListView.getExpandableListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        if ((this.orgListView != null) && (index == 2)) {
            ContactTreeAdapter adapter = (ContactTreeAdapter) orgListView.getAdapter();
            if (adapter != null) {
                adapter.refreshData((List) result);
            }
        }
    }

    /**
     * Redraws this adapter and every nested list already built. The org tree's data is reloaded
     * from getAllOrgList only when mode is 0.
     */
    @SuppressLint("CheckResult")
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();

        if (this.memberListView != null) {
            BaseExpandableListAdapter adapter = (BaseExpandableListAdapter) this.memberListView.getExpandableListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        if (this.deptListView != null) {
            BaseExpandableListAdapter adapter = (BaseExpandableListAdapter) this.deptListView.getExpandableListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }


        ListAdapter adapter = null;
        if (this.orgListView != null) {
            adapter = this.orgListView.getAdapter();
        }

        if ((this.orgListView != null) && (adapter instanceof ContactTreeAdapter) && (this.mode == 0)) {
           ContactTreeAdapter treeAdapter = (ContactTreeAdapter)adapter;
            // The cast requires getAllOrgList to return an ArrayList, and a null list leaves the
            // tree data unchanged.
            ArrayList orgList = (ArrayList) UserManager.getInstance().getAllOrgList();
            if (orgList != null)
                treeAdapter.refreshData(orgList);
        }
    }

    /**
     * Passes the group to each nested second-level adapter together with its list view, and leaves
     * the org tree alone.
     */
    public void notifyGroupAvatarChanged(Group group) {
        if (this.memberListView != null) {
            ExpandableListAdapter adapter = this.memberListView.getExpandableListAdapter();
            if ((adapter != null) && ((adapter instanceof SecondLevelOrgAdapter))) {
                ((SecondLevelOrgAdapter) adapter).notifyGroupAvatarChanged(group, this.memberListView);
            }

        }

        if (this.deptListView != null) {
            ExpandableListAdapter adapter = this.deptListView.getExpandableListAdapter();
            if ((adapter != null) && ((adapter instanceof SecondLevelOrgAdapter))) {
                ((SecondLevelOrgAdapter) adapter).notifyGroupAvatarChanged(group, this.deptListView);
            }

        }
    }

    /**
     * Does nothing until the org tree is built. The name search runs on the io scheduler and the
     * row update runs on the main thread.
     */
    public  void refreshUserOnlineStatus(String username) {

        if( orgListView == null) {

        } else {
            Observable.just(username).map(its -> {

                return findUserByName(its);
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new RxObserver<Pair<Integer, User>>() {
                        @Override
                        public void onNext(Pair<Integer, User> result) {
                            Integer position = result.getFirst();

                            Log.i("OrgArchAdapter", "refreshUserOnlineStatus position:" + position);
                            // A negative index means findUserByName found no visible row, so there
                            // is nothing to update.
                            if (position.intValue() >= 0) {
                                try {
                                    // Turns the adapter position into a child index of the
                                    // on-screen rows; for example, position 12 with first visible
                                    // 10 gives child 2. A row that is scrolled off returns null
                                    // and is skipped.
                                    View currView = orgListView.getChildAt(position.intValue() - orgListView.getFirstVisiblePosition());
                                    if (currView != null) {
                                        ContactTreeAdapter adapter = (ContactTreeAdapter)orgListView.getAdapter();
                                        if (adapter != null)
                                            adapter.refreshUserOnlineStatus((OrgArchRootAdapter.ChildViewHolder)currView.getTag(), result.getSecond());
                                    }
                                } catch (Exception e) {
                                    Log.e("OrgArchAdapter", "refreshUserOnlineStatus failed ,position:" +position+",e:"+ (e.getMessage()));
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Stores the list itself without copying it, and getGroupCount reads it, so this must be
     * called before the adapter is used. Nested views that are already built keep the item lists
     * they were created with.
     */
    public void setData(List<SectionModel> data) {
        this.groups = data;
    }

    public void setOnClickListener(View.OnClickListener click) {
        this.clickListener = click;
    }

    public void setOnLongClickListener(View.OnLongClickListener longClickListener) {
       this.longClickListener = longClickListener;
    }

    @Override
    public SectionModel getGroup(int groupPosition)
    {
        return (SectionModel) this.groups.get(groupPosition);
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * The mode stays set, so later plain notifyDataSetChanged calls use it too.
     */
    public void notifyDataSetChanged(int mode) {
        this.mode = mode;
        notifyDataSetChanged();
    }

    /**
     * Row holder type that the org tree's row tags are cast to in refreshUserOnlineStatus.
     */
    public static class ChildViewHolder
    {
        TextView title;
        ImageView avatar;
        TextView subtitle;
        ImageView statusIcon;
        ImageView arrowIcon;
        TextView badge;
        LinearLayout container;
        TextView nameView;
        TextView infoView;

    }

}
