/*
 * Backs an expandable list whose group rows render in one of two layouts chosen by mode: mode 3
 * shows people and departments, and modes 0 and 1 show chat groups. getGroupView dispatches on
 * mode, and getGroupType gives each layout its own recycle type so a reused row carries a matching
 * holder. Child counts read lists from a map keyed by department id, and only outside modes 0, 1
 * and 3. Binding stores the row's User, OrganizationBean or Group as a tag on its name view and
 * attaches the single shared click listener. notifyGroupAvatarChanged walks the visible rows to
 * redraw one group's avatar without rebinding the list.
 */
package app.im.ui.view;

import app.im.ColorRes2;
import app.im.DrawableResources2;
import app.im.ResourceIds;
import app.im.ResourceIds2;
import app.im.StringResourceIds;

import codec.StringHelper;

import ak.im.module.Group;
import ak.im.module.OrganizationBean;
import ak.im.module.User;

import im.sdk.manager.AppConfigManager;
import im.sdk.manager.GlideImageManager;
import im.sdk.manager.UserManager;

import im.utils.DensityUtils;
import im.utils.Log;
import im.utils.ResourceUtils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.Pair;

/**
 * 组织架构Adapter
 */
public class SecondLevelOrgAdapter extends BaseExpandableListAdapter
{
	private Context context;
	private LayoutInflater inflater;
	private String tag = SecondLevelOrgAdapter.class.getSimpleName();

	/**
	 * Group rows are User or OrganizationBean entries in mode 3, and Group entries in modes 0 and
	 * 1.
	 */
	List items;
	/**
	 * Maps a department's mId to its list of child OrganizationBean entries; an entry that is not
	 * an ArrayList makes getChildType report type 0.
	 */
	private ConcurrentHashMap childrenByOrgId;

	boolean useFullDisplayName;

	private View.OnClickListener clickListener;

	public SecondLevelOrgAdapter(Context c, List<Object> items, int mode, ConcurrentHashMap<String, Object> hashmap,
			boolean useFullDisplayName)
	{
		this.items = items;
		this.mode = mode;
		this.childrenByOrgId = hashmap;
		this.context = c;
		this.inflater = LayoutInflater.from(c);
		this.useFullDisplayName = useFullDisplayName;
		// The width read once here is later forced onto each group-mode row's root layout.
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		this.screenWidth = wm.getDefaultDisplay().getWidth();
	}

	public static class DepartmentViewHolder
	{
		TextView name;
		TextView count;
	}

	public static class ExpandItemViewHolder
	{
		TextView nameText;
		TextView remarkText;
		ImageView headImage;
		ImageView securityImage;
		TextView userNumberText;
		LinearLayout root;
		Group group;
	}

	private int screenWidth;

	/**
	 * A value of 3 selects the people-and-department layout and 0 or 1 the chat-group layout; any
	 * other value draws no group views but enables child counts.
	 */
	int mode;

	@SuppressWarnings("unchecked")
	@Override
	public Object getChild(int groupPosition, int childPosition)
	{ 
		// Children come from the map entry of this row's department, so childPosition must be
		// below that list's size.
		OrganizationBean bean = (OrganizationBean) items.get(groupPosition);
		Object arrayList = childrenByOrgId.get(bean.mId);
		if (arrayList != null)
		{
			ArrayList<OrganizationBean> beans = (ArrayList<OrganizationBean>) arrayList;
			return beans.get(childPosition);
		}
		else
		{
			Log.w(tag, "error state,pls check it");
			return 0;
		}
	}

	@Override
	public long getChildId(int groupPosition, int childPosition)
	{ 
		return childPosition;
	}

	@Override
	public int getChildTypeCount()
	{ 
		return 2;
	}

	@Override
	public int getChildType(int groupPosition, int childPosition)
	{
		// Users and groups always report type 0. A department reports 1 only when its map entry is
		// an ArrayList, so a missing entry also gives 0.
		Object item = items.get(groupPosition);
		if (item instanceof User)
		{
			return 0;
		}
		else if (item instanceof Group)
		{
			return 0;
		}
		else if (item instanceof OrganizationBean)
		{
			// 返回1 表示，为二级目录
			OrganizationBean bean = (OrganizationBean) item;
			if (childrenByOrgId.get(bean.mId) instanceof ArrayList)
			{
				return 1;
			}
			else
			{
				return 0;
			}
		}
		return super.getChildType(groupPosition, childPosition);
	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
		// 模式0、1、3下没有子项
		if (mode != 1 && mode != 0
				&& mode != 3)
		{
			// In these modes a User row has no children and any other entry is cast to
			// OrganizationBean; a missing map entry is logged and counted as 0.
			Object item = items.get(groupPosition);
			if (item instanceof User)
			{
				return 0;
			}
			OrganizationBean bean = (OrganizationBean) item;

			Object object = childrenByOrgId.get(bean.mId);
			if (object != null)
			{
				ArrayList<OrganizationBean> arrayList = (ArrayList<OrganizationBean>) object;
				return arrayList.size();
			}
			else
			{
				Log.w(tag, "error data,in child count,pls check it");
				return 0;
			}

		}
		else
		{
			return 0;
		}
	}

	@Override
	public long getGroupId(int groupPosition)
	{
		return groupPosition;
	}

	@Override
	public SectionModel getGroup(int groupPosition)
	{
		return null;
	}

	@Override
	public int getGroupCount()
	{
		return items.size();
	}

	@Override
	public boolean hasStableIds()
	{
		return true;
	}

	/**
	 * 根据不同的模式，去相应的生成级联的父集选项
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
	{ 
		// Mode 3 is tested first. Modes 0 and 1 share the group binder, and other modes return the
		// recycled view unchanged, which may be null.
		if (mode == 3)
		{
			return getGroupViewForUserSigMode(groupPosition, isExpanded, convertView, parent);
		}
		if (mode == 1 || mode == 0)
		{
			return getGroupViewForGroupOrUserMode(groupPosition, isExpanded, convertView, parent);
		}
		else
		{
			Log.w(tag, "should not be here");
			return convertView;
		}
	}

	/**
	 * 获取选择用户单个模式的view
	 */
	@SuppressWarnings("unchecked")
	private View getGroupViewForUserSigMode(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
	{
		Object item = items.get(groupPosition);
		OrgArchRootAdapter.ChildViewHolder contactViewHolder = null;
		DepartmentViewHolder departmentViewHolder = null;

		// A recycled view arrives only for the same group type, so in this mode a User row always
		// gets back a contact holder and a department row a DepartmentViewHolder, matching the
		// casts in the else branch.
		if (convertView == null)
		{
			if (item instanceof User)
			{
				convertView = inflater.inflate(ResourceIds2.contact_expand_item, null);
				contactViewHolder = new OrgArchRootAdapter.ChildViewHolder();
				contactViewHolder.title = (TextView) convertView.findViewById(ResourceIds.contact_name_txt);
				contactViewHolder.avatar = (ImageView) convertView.findViewById(ResourceIds.alphabetic_divide_img);
				contactViewHolder.subtitle = (TextView) convertView.findViewById(ResourceIds.contact_remark_txt);
				contactViewHolder.statusIcon = (ImageView) convertView.findViewById(ResourceIds.contact_head_img);
				contactViewHolder.arrowIcon = (ImageView) convertView.findViewById(ResourceIds.security_img);
				contactViewHolder.badge = (TextView) convertView.findViewById(ResourceIds.group_user_number);
				contactViewHolder.badge = (TextView) convertView.findViewById(ResourceIds.group_user_number);
				contactViewHolder.infoView = (TextView) convertView.findViewById(ResourceIds.txt_user_online_status);
				convertView.setTag(contactViewHolder);
			}
			else
			{
				convertView = inflater.inflate(ResourceIds2.select_org_item, null);
				departmentViewHolder = new DepartmentViewHolder();
				departmentViewHolder.name = (TextView) convertView.findViewById(ResourceIds.name);
				departmentViewHolder.count = (TextView) convertView.findViewById(ResourceIds.count);
				convertView.setTag(departmentViewHolder);
			}
		}
		else
		{
			if (item instanceof User) contactViewHolder = (OrgArchRootAdapter.ChildViewHolder) convertView.getTag();
			else departmentViewHolder = (DepartmentViewHolder) convertView.getTag();
		}

		if (item instanceof User)
		{
			User user = (User) item;
			// Known contacts get a friend marker appended to the name; otherwise the suffix is the
			// empty string.
			boolean isFriend = UserManager.getInstance().contactersContainsKey(user.getName());
			String remark = StringHelper.getEmptyString();
			if (isFriend)
			{
				remark = ResourceUtils.getString(context, StringResourceIds.friend_flag);
			}
			if (useFullDisplayName)
			{
				String displayName = user.getDisplayName() + remark;
				contactViewHolder.title.setText(displayName);
			}
			else
			{
				String displayName = user.getDisplayNameWithoutOrgAndGroup() + remark;
				contactViewHolder.title.setText(displayName);
			}
			contactViewHolder.title.setTag(user);
			GlideImageManager.getInstance().displayUserAvatar(user, contactViewHolder.statusIcon);
			contactViewHolder.arrowIcon.setVisibility(View.GONE);
			// The group line is hidden when the group string is null or only whitespace.
			if (user.getmGroup() == null || user.getmGroup().trim().length() == 0)
			{
				contactViewHolder.subtitle.setVisibility(View.GONE);
			}
			else
			{
				contactViewHolder.subtitle.setText(user.getmGroup());
				contactViewHolder.subtitle.setVisibility(View.VISIBLE);
			}
			convertView.setOnClickListener(clickListener);
			contactViewHolder.badge.setVisibility(View.GONE);
			// A positive first value shows the status text, green when it is 1 and gray for larger
			// values; null or zero hides it.
			Pair<Integer, String> p = UserManager.getInstance().getUserLastSeenStatus(user);
			if (p.getFirst() != null && p.getFirst() > 0)
			{
				contactViewHolder.infoView.setVisibility(View.VISIBLE);
				int color =
						p.getFirst() == 1 ? ContextCompat.getColor(context, ColorRes2.main_green) : ContextCompat.getColor(context, ColorRes2.bonchat_txt_gray);
				contactViewHolder.infoView.setTextColor(color);
				contactViewHolder.infoView.setText(p.getSecond());
			}
			else
			{
				contactViewHolder.infoView.setVisibility(View.GONE);
			}
		}
		else
		{
			OrganizationBean bean = (OrganizationBean) item;
			// An empty department name falls back to the unset-organization string.
			if (!TextUtils.isEmpty(bean.mDepartment))
			{
				departmentViewHolder.name.setText(bean.mDepartment);
			}
			else
			{
				departmentViewHolder.name.setText(ResourceUtils.getString(context, StringResourceIds.org_un_set));
			}
			departmentViewHolder.count.setText(String.valueOf(bean.mCount));
			Drawable drawable = null;
			// The count label shows a down arrow for an expanded bean and a right arrow otherwise.
			// setBounds is needed because setCompoundDrawables draws nothing without bounds.
			if (bean.isExpanded())
			{
				drawable = context.getResources().getDrawable(DrawableResources2.arrow_down, null);
			}
			else
			{
				drawable = context.getResources().getDrawable(DrawableResources2.arrow_right, null);
			}
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			departmentViewHolder.count.setCompoundDrawables(null, null, drawable, null);
			// Indents 27dp per level, so a level-2 department gets 54dp converted to pixels. Level
			// 0 sets zero padding, which also clears the indent left by a deeper recycled row.
			convertView.setPadding(bean.getLevel() * DensityUtils.dip2px(27.0F), 0, 0, 0);
			departmentViewHolder.name.setTag(bean);
			convertView.setOnClickListener(clickListener);
		}
		return convertView;
	}

	/**
	 * 构造群组或者用户模式的view
	 */
	private View getGroupViewForGroupOrUserMode(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent)
	{ 
		// Every entry is cast to Group, so lists in modes 0 and 1 must hold only Group objects.
		Group group = (Group) items.get(groupPosition);
		ExpandItemViewHolder holder = null;
		if (convertView == null)
		{
			convertView = inflater.inflate(ResourceIds2.contact_expand_item, null);
			holder = new ExpandItemViewHolder();
			convertView.setTag(holder);
			holder.nameText = (TextView) convertView.findViewById(ResourceIds.contact_name_txt);
			holder.remarkText = (TextView) convertView.findViewById(ResourceIds.contact_remark_txt);
			holder.headImage = (ImageView) convertView.findViewById(ResourceIds.contact_head_img);
			holder.securityImage = (ImageView) convertView.findViewById(ResourceIds.security_img);
			holder.userNumberText = (TextView) convertView.findViewById(ResourceIds.group_user_number);
			holder.root = (LinearLayout) convertView.findViewById(ResourceIds.root);
			// Forces the row to the screen width measured in the constructor, once per inflated
			// row.
			ViewGroup.LayoutParams params = holder.root.getLayoutParams();
			params.width = screenWidth;
			holder.root.setLayoutParams(params);
		}
		else
		{
			holder = (ExpandItemViewHolder) convertView.getTag();
		}
		holder.nameText.setText(group.getNickName());
		group.isSecurity();
		holder.securityImage.setVisibility(View.INVISIBLE);
		holder.nameText.setTag(group);
		holder.remarkText.setVisibility(View.GONE);
		// The member count with its suffix appears only when the app config enables public room
		// counts.
		if (AppConfigManager.getInstance().isPublicDisplayMucroomCount())
		{
			holder.userNumberText.setText(group.getRealGroupMemberCount() + ResourceUtils.getString(context, StringResourceIds.x_p));
			holder.userNumberText.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.userNumberText.setVisibility(View.GONE);
		}

		convertView.setOnClickListener(clickListener);
		// Stored so notifyGroupAvatarChanged can find this row by group name.
		holder.group = group;
		GlideImageManager.getInstance().displayGroupAvatar(group, holder.headImage);
		return convertView;
	}

	/**
	 * 通知群头像改变
	 */
	public void notifyGroupAvatarChanged(Group g, NestedExpandableListView elv)
	{
		// Nothing is redrawn for a null group or a group without a name.
		if (g == null || g.getName() == null)
		{
			Log.w(tag, "g is null or name is null:" + g);
			return;
		}
		// Only rows currently attached to the list are scanned, so off-screen groups get the new
		// avatar at their next bind. The loop stops at the first row whose group name matches.
		int sum = elv.getChildCount();

		for (int i = 0; i < sum; i++)
		{
			View view = elv.getChildAt(i);
			Object tag = view.getTag();

			if (tag instanceof ExpandItemViewHolder)
			{
				ExpandItemViewHolder ec = (ExpandItemViewHolder) tag;
				if (ec.group.getName().equals(g.getName()))
				{  
					GlideImageManager.getInstance().displayGroupAvatar(g, ec.headImage);
					break;
				}
			}
		}
	}

	@Override
	public int getGroupTypeCount()
	{
		return 2;
	}

	@Override
	public int getGroupType(int groupPosition)
	{
		// Mode 3 department rows get type 0 and every other row type 1, so a contact row is never
		// recycled into a department slot. In modes 0 and 1 all rows share type 1.
		return (mode == 3 && !(items.get(groupPosition) instanceof User)) ? 0 : 1;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{ 
		return true;
	}

	public void setOnClickListener(View.OnClickListener l)
	{
		// Binding copies the current listener onto each row, so rows bound before this call keep
		// no listener until they are bound again.
		clickListener = l;
	}

	public void setOnLongClickListener(View.OnLongClickListener listener)
	{
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent)
	{
		return null;
	}

}
