/*
 * Shows an organization directory as one flat RecyclerView list of organization rows, user rows
 * and load-status rows, where an expanded organization's contents follow it in the list. The tree
 * exists only as the order of the items list. The child-count methods walk forward from an
 * organization until they reach a sibling, updateLoadStatus uses that count to place a status row
 * after a subtree, and closeOrgNode removes a subtree recursively by parent id. Binding casts each
 * holder by the view type stored when it was created, and indents rows by organization level
 * unless mode bit 1 is set.
 */
package app.im.ui.view;

import app.im.DrawableResources2;
import app.im.ResourceIds;
import app.im.ResourceIds2;
import app.im.StringResourceIds;
import ak.im.module.AddressLoadStatus;
import ak.im.module.OrgDepBean;
import ak.im.module.OrganizationBean;
import ak.im.module.User;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.EnterpriseManager;
import im.sdk.manager.GlideImageManager;
import im.sdk.manager.UserManager;
import im.utils.DensityUtils;
import im.utils.Log;
import im.utils.ResourceUtils;

import codec.StringHelper;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class AddressOrgAdapter extends RecyclerView.Adapter<AddressOrgAdapter.BaseViewHolder>
{
    /**
     * Its hashCode is the key under which each contact row's bound User is stored on the row view.
     */
    public static String viewTagKey = "view_tag_key";

    private String logTag = "AddressOrgAdapter";

    /**
     * When true, user rows show getDisplayName; otherwise they show
     * getDisplayNameWithoutOrgAndGroup. It is set only by the constructor.
     */
    boolean useDisplayName = true;

    // bit 1 set: no indentation by organization level
    int mode = 0;

    /**
     * One indentation step in pixels, 23dp converted when the class loads. An organization at
     * level 2 is padded two steps, and its users three steps.
     */
    public static final int indentPx = DensityUtils.dip2px(23.0F);

    private View.OnClickListener clickListener;

    private Context context;
    private LayoutInflater inflater;

    /**
     * Flat backing list shared with the caller. It holds User, OrganizationBean and
     * AddressLoadStatus entries, and the subtree methods assume each organization's contents
     * directly follow it.
     */
    List items;

    /**
     * Overwritten with the user of the contact row being bound, and used for that row's forbidden
     * and selected checks.
     */
    private User selectedUser;

    /**
     * The select marker on user rows appears only when this is 7; the default of 3 hides it.
     */
    private int showMode = 3;

    /**
     * Names shown as forbidden in selection mode, in addition to the logged-in user. May be null.
     */
    private Set selectedNames;

    /**
     * Keeps the passed list and set as given, so insertData and remove also change the caller's
     * list.
     */
    public AddressOrgAdapter(Context context, List<Object> items, boolean useDisplayName,Set<String> selectedNames) {
        this.items = items;
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.useDisplayName = useDisplayName;
        this.selectedNames = selectedNames;
    }

    @Override
    public int getItemViewType(int position)
    {
        // User maps to 0 and OrganizationBean to 1. Every other entry is 2, which onBindViewHolder
        // casts to AddressLoadStatus.
        Object o = items.get(position);
        if(o instanceof User)
            return 0;
        if(o instanceof OrganizationBean)
            return 1;
        return 2;
    }

    /**
     * Returns null instead of throwing for any index outside 0 to getItemCount() minus 1.
     */
    public Object getObject(int i){
        if(i < 0 || i >= getItemCount()){
            return null;
        }
        return items.get(i);
    }

    /**
     * Counts every row in parent's subtree from start onward, with nested sub-organizations
     * counted through recursion. The scan stops at the first sibling of parent. With start 0 and a
     * null parent, the whole list counts. Example: parent at 4, user at 5, sub-organization at 6,
     * its user at 7, sibling organization at 8. The count is user 1, plus sub-organization 1, plus
     * 1 from the recursive call, giving 3; the scan ends at 8.
     */
    public int getOrgNodeChildCount(int start, OrganizationBean parent) {
        if(start == 0 && parent == null) {

            return items.size();
        }
        int count = 0;
        boolean leave = false;
        int i = start;
        while (i < items.size()) {
            Object o = items.get(i);
            if (o instanceof User) {
                User u = (User) o;
                // Department is compared as text with the organization id. A user of parent's own
                // parent department is a sibling row and ends the subtree.
                if ((u.getmDepartment() + StringHelper.getEmptyString()).equals(parent.getmId())) {
                    ++count;
                }
                else if ((u.getmDepartment() + StringHelper.getEmptyString()).equals(parent.getmParentId())) {
                    leave = true;
                }
            }
            else if (o instanceof OrganizationBean) {
                OrganizationBean bean = (OrganizationBean) o;
                // A direct sub-organization adds itself plus whatever the recursive call counts
                // after it.
                if (bean.getmParentId().equals(parent.getmId())) {
                    ++count;
                    count += getOrgNodeChildCount(i + 1, bean);
                }
                else if (bean.getmParentId().equals(parent.getmParentId())) {
                    leave = true;
                }
            } else if(o instanceof AddressLoadStatus) {
                // A status row belongs to the organization whose id it carries; any other id ends
                // the scan.
                if(!((AddressLoadStatus) o).getId().equals(parent.getmId())) {
                    leave = true;
                }
                else{
                    ++count;
                }
            }
            if(leave) {
                break;
            }
            ++i;
        }
        return count;
    }

    /**
     * Same forward walk as getOrgNodeChildCount but without recursion, so only rows sitting
     * directly under parent are counted. Here a status row with another id does not end the scan;
     * only a sibling user or organization does.
     */
    public int getOrgNodeDirectChildCount(int start, OrganizationBean parent) {
        if(start == 0 && parent == null) {

            return items.size();
        }
        int count = 0;
        boolean leave = false;
        int i = start;
        while (i < items.size()) {
            Object o = items.get(i);
            if (o instanceof User) {
                User u = (User) o;
                if ((u.getmDepartment() + StringHelper.getEmptyString()).equals(parent.getmId())) {
                    count ++;
                }
                else if ((u.getmDepartment() + StringHelper.getEmptyString()).equals(parent.getmParentId())) {
                    leave = true;
                }
            }
            else if (o instanceof OrganizationBean) {
                OrganizationBean bean = (OrganizationBean) o;
                if (bean.getmParentId().equals(parent.getmId())) {
                    count ++;
                }
                else if (bean.getmParentId().equals(parent.getmParentId())) {
                    leave = true;
                }
            } else if(o instanceof AddressLoadStatus) {
                if(((AddressLoadStatus) o).getId().equals(parent.getmId()))
                {
                    count ++ ;
                }
            }
            if(leave) {
                break;
            }
            ++i;
        }
        return count;
    }
    /**
     * Looks first by list equality, then by matching getmId, so a different object with the same
     * id still resolves. Returns -1 when neither finds the organization.
     */
    public int getOrgPosition(OrganizationBean o) {
        int indexOfO = items.indexOf(o);
        if (indexOfO != -1) {
            return indexOfO;
        }
        else {
            for (Object ob : items) {
                if (ob instanceof OrganizationBean) {
                    OrganizationBean orgBean = (OrganizationBean) ob;
                    if(orgBean.getmId().equals(o.getmId())) {
                        return items.indexOf(ob);
                    }
                }
            }
            return -1;
        }
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows; that state lasts until insertData adopts a list.
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(AddressOrgAdapter.BaseViewHolder holder, int position) {
        Object object = items.get(position);
        // RecyclerView creates holders from getItemViewType, so the stored viewType always matches
        // the class of the item at this position.
        if (holder.viewType == 0) {
            ContactViewHolder contactViewHolder = (ContactViewHolder) holder;
            User u = (User)object;
            selectedUser = (User) getObject(position);
            // Users found in UserManager's contact map get the friend_flag string appended to
            // their name.
            boolean isContactor = UserManager.getInstance().contactersContainsKey(u.getName());
            String fs = StringHelper.getEmptyString();
            if (isContactor) {
                fs = ResourceUtils.getString(context, StringResourceIds.friend_flag);
            }
            if(useDisplayName) {
                contactViewHolder.nameText.setText(u.getDisplayName() + fs);
            }
            else {
                contactViewHolder.nameText.setText(u.getDisplayNameWithoutOrgAndGroup() + fs);
            }
            contactViewHolder.nameText.setTag(u);
            GlideImageManager.getInstance().displayUserAvatar(u, contactViewHolder.headImage);
            contactViewHolder.securityImage.setVisibility(View.GONE);
            // The duty comes from the user's group entry whose id equals the user's department. If
            // several entries match, the last one wins. With no match, the remark line is hidden.
            String duty = null;
            if (u.getNewGroup().size() > 0) {
                int groupNum = u.getNewGroup().size();
                for (int j = 0; j < groupNum; j++) {
                    OrgDepBean bean = u.getNewGroup().get(j);
                    if (String.valueOf(u.getmDepartment()).equals(String.valueOf(bean.getId()))) {
                        duty = bean.getDuty();
                    }
                }
            }
            if (TextUtils.isEmpty(duty)) {
                contactViewHolder.remarkText.setVisibility(View.GONE);
            } else {
                contactViewHolder.remarkText.setText(duty);
                contactViewHolder.remarkText.setVisibility(View.VISIBLE);
            }
            // Users sit one step deeper than their department row: department level 1 gives
            // (1+1)*indentPx. Padding is zero if the department is unknown or mode bit 1 is set.
            OrganizationBean bean = EnterpriseManager.getInstance().getOrganizationById(u.getmDepartment() + StringHelper.getEmptyString());
            int paddingLeft = 0;
            if (bean != null && (mode & 1) == 0) {
                int level = bean.getLevel();
                paddingLeft = (level + 1) * indentPx;
            }
            contactViewHolder.itemView.setPadding(paddingLeft, 0, 0, 0);
            // Attaching the listener makes the row clickable again, which undoes a
            // setClickable(false) left from an earlier bind of a recycled view.
            contactViewHolder.itemView.setOnClickListener(clickListener);
            contactViewHolder.groupCountText.setVisibility(View.GONE);

            if (7 == showMode) {
                //展示选人逻辑
                contactViewHolder.selectImage.setVisibility(View.VISIBLE);
                // The logged-in user and names in selectedNames get the forbidden icon. Disabling
                // clicks here only holds because it comes after the listener was attached above.
                if(isForbiddenUser(selectedUser)){
                    contactViewHolder.selectImage.setImageResource(DrawableResources2.ic_user_forbidden);
                    contactViewHolder.selectImage.setTag("forbidden");
                    contactViewHolder.itemView.setClickable(false);
                }else {
                    // Selected or not is looked up in UserManager on every bind rather than stored
                    // in the adapter.
                    if(UserManager.getInstance().isUserSelected(selectedUser)){
                        contactViewHolder.selectImage.setTag("ic_user_selected");
                        contactViewHolder.selectImage.setImageResource(DrawableResources2.ic_user_selected);
                    }else{
                        contactViewHolder.selectImage.setTag("ic_user_unselect");
                        contactViewHolder.selectImage.setImageResource(DrawableResources2.ic_user_unselect);
                    }
                }
            }else{
                contactViewHolder.selectImage.setVisibility(View.GONE);
            }

            // Stores the bound user on the row view under the viewTagKey hash key.
            contactViewHolder.itemView.setTag(viewTagKey.hashCode(), selectedUser);
        } else if (holder.viewType == 1) {
            OrgViewHolder orgViewHolder = (OrgViewHolder)holder;
            OrganizationBean o = (OrganizationBean)object;
            // Organizations without a department name show the org_un_set string instead.
            if (!TextUtils.isEmpty(o.mDepartment)) {
                orgViewHolder.nameText.setText(o.mDepartment);
            } else {
                orgViewHolder.nameText.setText(ResourceUtils.getString(context, StringResourceIds.org_un_set));
            }
            // mCount is formatted into the number string. The arrow drawn after it points down
            // when expanded and right when collapsed.
            orgViewHolder.countText.setText(ResourceUtils.getString(context, StringResourceIds.number, o.mCount));
            Drawable drawable;
            if (o.isExpanded()) {
                drawable = context.getResources().getDrawable(DrawableResources2.arrow_down, null);
            }
            else {
                drawable = context.getResources().getDrawable(DrawableResources2.arrow_right, null);
            }
            // setCompoundDrawables draws with the drawable's existing bounds, so the bounds are
            // first set from its minimum width and height.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            orgViewHolder.countText.setCompoundDrawables(null, null, drawable, null);
            // Organization rows indent by level alone and, unlike user and status rows, ignore
            // mode bit 1. Level 2 gives 2*indentPx.
            orgViewHolder.itemView.setPadding(o.getLevel() * indentPx, 0, 0, 0);
            orgViewHolder.nameText.setTag(o);
            orgViewHolder.itemView.setOnClickListener(clickListener);
        } else {
            AddressLoadStatus status = (AddressLoadStatus)object;
            StatusViewHolder statusViewHolder = (StatusViewHolder)holder;
            // Status 0 asks for a tap to load, 2 shows load complete, and any other value shows
            // the loading text.
            int statusNo = status.getStatus();
            if(statusNo == 0) {
                statusViewHolder.statusText.setText(ResourceUtils.getString(context, StringResourceIds.load_after_click));
            }
            else if(statusNo == 2) {
                statusViewHolder.statusText.setText(ResourceUtils.getString(context, StringResourceIds.load_complete));
            }
            else {
                statusViewHolder.statusText.setText(ResourceUtils.getString(context, StringResourceIds.loading));
            }

            // Status rows at level 0 or below, or with mode bit 1 set, get no padding. Otherwise
            // level 1 is padded (1+1)*indentPx, in line with users of a level-1 department.
            if((mode & 1) != 0 || status.getLevel() <= 0){
                statusViewHolder.itemView.setPadding(0, 0, 0, 0);
            } else {
                statusViewHolder.itemView.setPadding((status.getLevel() + 1) * indentPx, 0, 0, 0);
            }
            statusViewHolder.itemView.setOnClickListener(clickListener);
            statusViewHolder.statusText.setTag(status);
        }
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        // Type 1 inflates the organization layout and type 0 the contact layout; any other type
        // gets the status layout. The type is handed to the holder for binding.
        if(viewType == 1) {
            return new AddressOrgAdapter.OrgViewHolder(inflater.inflate(ResourceIds2.select_org_item, parent, false), viewType);
        } else if (viewType == 0) {
            return new AddressOrgAdapter.ContactViewHolder(inflater.inflate(ResourceIds2.contact_expand_item, parent, false), viewType);
        }else {
            return new AddressOrgAdapter.StatusViewHolder(inflater.inflate(ResourceIds2.address_load_status, parent, false), viewType);
        }

    }

    /**
     * One listener is attached to rows of all three types; binding leaves the row's item in view
     * tags.
     */
    public void setOnClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public int getShowMode() {
        return showMode;
    }

    /**
     * Takes effect only on rows bound afterwards, because nothing is redrawn here.
     */
    public void setShowMode(int showMode) {
        this.showMode = showMode;
    }

    /**
     * Collapses organization id by removing its contents but not its own row: direct
     * sub-organizations, users of that department and its status row. Removal goes through the
     * iterator so the list can shrink during the walk. Removed sub-organization ids are collapsed
     * by recursive calls only after the walk ends, which clears every deeper level. Does nothing
     * if items or id is null.
     */
    public void closeOrgNode(String id) {
        if(items != null && id != null) {
            Iterator iterator = items.iterator();
            ArrayList<String> orgIds = null;
            while(iterator.hasNext()) {
                Object o = iterator.next();
                if(o instanceof OrganizationBean) {
                    OrganizationBean bean = (OrganizationBean)o;
                    if(bean.getmParentId().equals(id)) {
                        iterator.remove();
                        if(orgIds == null) {
                            orgIds = new ArrayList<String>();
                        }
                        orgIds.add(bean.getmId());
                    }
                }
                else if(o instanceof User) {
                    User u = (User)o;
                    if((u.getmDepartment() + StringHelper.getEmptyString()).equals(id)) {
                        iterator.remove();
                    }
                }
                else if(o instanceof AddressLoadStatus) {
                    AddressLoadStatus status = (AddressLoadStatus)o;
                    if(status.getId().equals(id)) {
                        iterator.remove();
                    }
                }

            }
            if(orgIds != null) {
                for(String temp : orgIds) {
                    closeOrgNode(temp);
                }
            }
            notifyDataSetChanged();
        }

    }

    /**
     * Adds or redraws the status row of a load; a null status is ignored. A status already in the
     * list, found by equals, is only redrawn. A new one with id "0" is appended at the end. Any
     * other new status goes right after orgBean's subtree: an organization at 4 with 3 rows under
     * it puts the status at 4 + 1 + 3 = 8.
     */
    public void updateLoadStatus(AddressLoadStatus status, OrganizationBean orgBean){
        if(status == null) {
            return;
        }
        String id = status.getId();
        int p = items.indexOf(status);
        if(p == -1) {
            if("0".equals(id)) {
                items.add(status);
                notifyItemInserted(items.size() - 1);
            }
            else {
                int groupPos = getOrgPosition(orgBean);
                int childCount = getOrgNodeChildCount(groupPos + 1, orgBean);
                p = groupPos + 1 + childCount;
                items.add(p, status);
                notifyItemInserted(p);
            }
        }
        else {
            notifyItemChanged(p);
        }
    }

    /**
     * Inserts objects at p, where p equal to the size appends. A larger or negative p, or null
     * objects, is only logged. With no list yet, the passed list itself becomes the backing list.
     */
    public void insertData(List<Object> objects, int p) {
        if(objects != null && p >= 0) {
            if(items == null) {
                items = objects;
                notifyItemRangeInserted(p, objects.size());
            } else {
                if(items.size() >= p) {
                    items.addAll(p, objects);
                    notifyItemRangeInserted(p, objects.size());
                } else {
                    Log.w(logTag, "insert p is illegal:" + p + "," + items.size());
                }
            }
        } else {
            Log.w(logTag, "illegal p:" + p);
        }
    }

    /**
     * Positions outside the list are ignored.
     */
    public void remove(int p) {
        if(p >= 0 && p < getItemCount()){
            items.remove(p);
            notifyItemRemoved(p);
        }
    }
    public static class OrgViewHolder extends AddressOrgAdapter.BaseViewHolder {
        public TextView nameText;

        public TextView countText;
       View itemView;
        public OrgViewHolder(View itemView, int viewType) {
            super(itemView, viewType);
            this.itemView = itemView;
            nameText = itemView.findViewById(ResourceIds.name);
            countText = itemView.findViewById(ResourceIds.count);
        }
    }

    public static class ContactViewHolder extends AddressOrgAdapter.BaseViewHolder {
        TextView nameText;
        ImageView divideImage;
        TextView remarkText;
        ImageView headImage;
        View itemView;
        ImageView securityImage;
        TextView groupCountText;
        ImageView selectImage;
        public ContactViewHolder(View itemView, int viewType) {
            super(itemView, viewType);
            this.itemView = itemView;
            nameText = itemView.findViewById(ResourceIds.contact_name_txt);
            divideImage = itemView.findViewById(ResourceIds.alphabetic_divide_img);
            remarkText = itemView.findViewById(ResourceIds.contact_remark_txt);
            headImage = itemView.findViewById(ResourceIds.contact_head_img);
            securityImage = itemView.findViewById(ResourceIds.security_img);
            groupCountText = itemView.findViewById(ResourceIds.group_user_number);
            selectImage = itemView.findViewById(ResourceIds.address_is_select_view);
        }
    }

    public static class StatusViewHolder extends AddressOrgAdapter.BaseViewHolder {

        TextView statusText;
        View itemView;
        public StatusViewHolder(View itemView, int viewType) {
            super(itemView, viewType);
            this.itemView = itemView;
            statusText = itemView.findViewById(ResourceIds.tv_status);
        }
    }

    /**
     * Keeps the view type chosen in onCreateViewHolder, so binding can cast the holder without
     * checking the item.
     */
    public static abstract class BaseViewHolder extends RecyclerView.ViewHolder {

        int viewType;
        public BaseViewHolder(View itemView, int viewType) {
            super(itemView);
            this.viewType = viewType;
        }
    }

    /**
     * ORs the bits into the current mode, so a bit once set stays set for this adapter. Passing 1
     * turns off level indentation for user and status rows.
     */
    public void setMode(int mode){
        this.mode = this.mode | mode;
    }

    /**
     * True for the logged-in user's name or any name in selectedNames. With a null set, only the
     * logged-in user is forbidden.
     */
    private boolean isForbiddenUser(User user){
        if(AppConfigManager.getInstance().getUsername().equals(user.getName())){
           return true;
        }
        if(selectedNames == null){
            return false;
        }
        return selectedNames.contains(user.getName());
    }
}
