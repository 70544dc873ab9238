/*
 * Renders each row of a tree-shaped contact list. A node whose mObj is non-null is shown as a
 * person row with name, optional id line, avatar, duty title for the user's current department and
 * last-seen status. Any other node is shown as an organisation row with its name, an optional
 * child count and an icon. A recycled view is reused only when its tag holds the holder type for
 * that branch; otherwise a fresh layout is inflated and sized to the screen width read in the
 * constructor. Calling setOnItemLongClickListener routes the ListView's item long-clicks to the
 * stored listener.
 */
package app.im.ui.view;

import app.im.ColorRes2;
import app.im.ResourceIds;
import app.im.ResourceIds2;
import app.im.StringResourceIds;
import ak.im.module.BaseNode;
import ak.im.module.OrgDepBean;
import ak.im.module.User;
import im.sdk.manager.GlideImageManager;
import im.sdk.manager.UserManager;
import im.utils.ResourceUtils;
import im.utils.StringUtils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.List;

import kotlin.Pair;

public class ContactTreeAdapter extends BaseTreeAdapter {
    /**
     * Display width in pixels, read once in the constructor and applied to the root of every newly
     * inflated row of either kind.
     */
    private final int itemWidth;

    private Context context2;
    /**
     * Stays null until setOnItemLongClickListener runs, and onItemLongClick is only registered
     * there, so it is set whenever that method is called.
     */
    private View.OnLongClickListener longClickListener;

    public ContactTreeAdapter(ListView listView, Context context, List<Object> list, int position) throws IllegalArgumentException, IllegalAccessException {
        super(listView, context, list, position);
        context2 = context;
        this.listView = listView;
        itemWidth = ((WindowManager) context2.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
    }

    /**
     * Passes only the row view on, not the position or id; returning true consumes the long press.
     */
    private boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
        longClickListener.onLongClick(view);
        return true;
    }

    /**
     * Assigned in the constructor and needed by setOnItemLongClickListener to register the
     * long-click route.
     */
    private ListView listView;

    @Override
    public View getConvertView(BaseNode baseNode, int position, View view, ViewGroup viewGroup) {
        View convertView = view;
        OrgArchRootAdapter.ChildViewHolder viewHolder = null;
        OrgNodeViewHolder holder = null;

        // Stays null when no view is recycled, so both instanceof checks below fail and a new
        // layout is inflated.
        Object oTag = null;
        if (convertView != null) {
            oTag = view.getTag();
        }

        // Any non-null payload is cast to User, so person nodes must carry a User and organisation
        // nodes must carry null.
        Object data = baseNode.mObj;
        if (data != null) {
            User user = (User) data;
            // 人员
            if (oTag instanceof OrgArchRootAdapter.ChildViewHolder) {
                viewHolder = (OrgArchRootAdapter.ChildViewHolder) view.getTag();
            } else {
                viewHolder = new OrgArchRootAdapter.ChildViewHolder();
                convertView = inflater.inflate(ResourceIds2.contact_expand_item, null);
                viewHolder.container = convertView.findViewById(ResourceIds.root);
                ViewGroup.LayoutParams params = viewHolder.container.getLayoutParams();
                params.width = itemWidth;
                viewHolder.container.setLayoutParams(params);
                viewHolder.title = convertView.findViewById(ResourceIds.contact_name_txt);
                viewHolder.avatar = convertView.findViewById(ResourceIds.alphabetic_divide_img);
                viewHolder.subtitle = convertView.findViewById(ResourceIds.contact_remark_txt);
                viewHolder.statusIcon = convertView.findViewById(ResourceIds.contact_head_img);
                viewHolder.arrowIcon = convertView.findViewById(ResourceIds.security_img);
                viewHolder.badge = convertView.findViewById(ResourceIds.group_user_number);
                viewHolder.nameView = convertView.findViewById(ResourceIds.friend_serverId);
                viewHolder.infoView = convertView.findViewById(ResourceIds.txt_user_online_status);
                convertView.setTag(viewHolder);
            }
            String name = user.getDisplayNameWithoutOrgAndGroup();
            if (name != null) {
                viewHolder.title.setText(name);
            } else {
                viewHolder.title.setText(user.getName());
            }

            // Adds a second line made of the akey id, a colon and the segment after the first '#':
            // for example, id "42" and name "a#b" give "42:b".
            if (StringUtils.isContainsSplicer(user.getName())) {
                viewHolder.nameView.setText(user.getAkeyId() + ":" + user.getName().split("#")[1]);
                viewHolder.nameView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.nameView.setVisibility(View.GONE);
            }

            viewHolder.title.setTag(user);
            GlideImageManager.getInstance().displayUserAvatar(user, viewHolder.statusIcon);
            if (user.getBindingID() != null) {
                user.getBindingID().length();
            }
            // 安全图标
            viewHolder.arrowIcon.setVisibility(View.INVISIBLE);

            String duty = null;

            // Department and group ids are compared as strings, and the loop does not break, so
            // the last matching group's duty wins. For example, with department 7 and groups 3 and
            // 7, the duty of group 7 is used. With no match, duty stays null and the subtitle is
            // hidden.
            if (user.getNewGroup().size() > 0) {
                for (OrgDepBean group : user.getNewGroup()) {
                    if (String.valueOf(user.getmDepartment()).equals(String.valueOf(group.getId()))) {
                        duty = group.getDuty();
                    }
                }
            }

            if (TextUtils.isEmpty(duty)) {
                viewHolder.subtitle.setVisibility(View.GONE);
            } else {
                viewHolder.subtitle.setText(duty);
                viewHolder.subtitle.setVisibility(View.VISIBLE);
            }
            refreshUserOnlineStatus(viewHolder, user);
        } else {
            //非人员
            if (oTag instanceof OrgNodeViewHolder) {
                holder = (OrgNodeViewHolder) view.getTag();
            } else {
                // Inflating against the parent without attaching gives the root parent-appropriate
                // layout params while the ListView adds it itself.
                convertView = inflater.inflate(ResourceIds2.select_org_item, viewGroup, false);
                holder = new OrgNodeViewHolder();
                holder.nameText = convertView.findViewById(ResourceIds.name);
                holder.countText = convertView.findViewById(ResourceIds.count);
                holder.root = convertView.findViewById(ResourceIds.root);
                ViewGroup.LayoutParams prams = holder.root.getLayoutParams();
                prams.width = itemWidth;
                holder.root.setLayoutParams(prams);
                convertView.setTag(holder);
            }
            // The bracketed count format is used only when UserManager knows an org node for this
            // id; otherwise the bare name is shown.
            Object orgNode = UserManager.getInstance().getOrgNode(baseNode.getId());
            String text;
            if (orgNode != null) {
                text = ResourceUtils.getString(context2, StringResourceIds.str_left_bracket_number_right_bracket, baseNode.getName(), baseNode.getAllChildCount());
                holder.nameText.setText(text);
            } else {
                holder.nameText.setText(baseNode.getName());
            }

            // An icon id of -1 means no icon. Clearing the drawables in that case stops a recycled
            // row from keeping the previous node's icon.
            if (baseNode.getIcon() != -1) {
                //设置icon
                Drawable drawable = context2.getResources().getDrawable(baseNode.getIcon(), null);
                // Compound drawables need bounds to be drawn, so the drawable's minimum size is
                // used.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                holder.countText.setCompoundDrawables(null, null, drawable, null);
            } else {
                holder.countText.setCompoundDrawables(null, null, null, null);
            }
        }

        return convertView;
    }

    /**
     * The pair's first value is a status code and its second is the text to show. A code of 1
     * shows the text in green, any other positive code shows it in gray, and null or a code of 0
     * or below hides the view.
     */
    public void refreshUserOnlineStatus(OrgArchRootAdapter.ChildViewHolder holder, User user) {
        Pair<Integer, String> pair = UserManager.getInstance().getUserLastSeenStatus(user);
        if (pair.getFirst() != null && pair.getFirst() > 0) {
            holder.infoView.setVisibility(View.VISIBLE);
            holder.infoView.setTextColor(ContextCompat.getColor(context2,
                    pair.getFirst() == 1 ? ColorRes2.main_green : ColorRes2.bonchat_txt_gray));
            holder.infoView.setText(pair.getSecond());
        } else {
            holder.infoView.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces any earlier item long-click listener set on this ListView.
     */
    public void setOnItemLongClickListener(View.OnLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
        listView.setOnItemLongClickListener(this::onItemLongClick);
    }

    public static class OrgNodeViewHolder {
        TextView nameText, countText;
        RelativeLayout root;
    }

    /**
     * Two view types match the two row layouts, person and organisation.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }
}
