/*
 * Binds contacts or group members to a list view in one of two layouts, chosen by the low two bits
 * of flags. Mode 1 is a detail row with an identification badge, an organization, read or burn
 * time, a server hint, and alphabetic or owner/manager section headers. Mode 2 is a selectable row
 * with a select, forbidden or other-server icon and an optional read-only marker. Selection is
 * kept in the UserManager singleton: isSelected reads it, and selectAll, deselectAll and
 * updateSelection write it. Setters such as setForce, setSplitGroupOwnerAndManager and
 * setNeedShowOnlyRead do not notify, so they take effect on the next redraw. Section headers come
 * from matching each row's sort key against the first row with the same key.
 */
package app.im.ui.view;

import app.im.ColorRes2;
import app.im.DrawableResources2;
import app.im.ResourceIds;
import app.im.ResourceIds2;
import app.im.StringResourceIds;
import app.display.DisplayNameHelper;
import app.display.OrgDepartmentManager;
import im.sdk.manager.GlideImageManager;
import im.sdk.manager.RoleManager;
import im.sdk.manager.SessionManager;
import im.sdk.manager.UserManager;
import im.sdk.manager.AppConfigManager;
import im.utils.AkeyChatUtils;
import im.utils.Log;
import im.utils.ResourceUtils;
import im.utils.StringUtils;
import im.utils.TimeUtils;

import ak.im.module.AKSessionBean;
import ak.im.module.Group;
import ak.im.module.GroupUser;
import ak.im.module.ReadOnlyInfo;
import ak.im.module.Role;
import ak.im.module.User;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.HashMap;
import java.util.List;

import kotlin.Pair;

public class ContactsAdapter extends BaseAdapter {

    private final View.OnLongClickListener longClickListener;
    private List items;
    private LayoutInflater inflater;
    /**
     * Packed options: bits 0-1 pick the row layout (see getMode), 0x100 shows read time, 0x200
     * shows burn time and 0x400 marks a mention list.
     */
    private int flags;
    private View.OnClickListener clickListener = null;
    /**
     * currentUser and currentGroupUser hold the row being bound in getView; as instance fields
     * they are overwritten on each call and keep the last row's values in between.
     */
    private User currentUser;
    private GroupUser currentGroupUser;
    /**
     * User name to timestamp, set by initTimeMap and read by getTimeText; while null, no time text
     * is produced.
     */
    private HashMap timeMap;
    private boolean splitOwnerAndManager = false;
    private List forbiddenNames;
    private boolean needShowOnlyRead = false;
    private Group group;

    /**
     * Tri-state: null skips the online-status block entirely, leaving the status view as inflated
     * or recycled; true or false is passed on to getUserLastSeenStatus.
     */
    private Boolean force = null;

    public ContactsAdapter(Context context, List<Object> data, int flags, View.OnLongClickListener longClickListener, List<String> forbiddenNames, Group group) {
        items = data;
        this.longClickListener = longClickListener;
        inflater = LayoutInflater.from(context);
        this.flags = flags;
        this.forbiddenNames = forbiddenNames;
        this.group = group;
    }

    /**
     * Only the values 1 and 2 produce a row; 0 or 3 fall to the default branch of getView, which
     * returns null. Example: flags 0x201 gives mode 1.
     */
    private int getMode() {
        return flags & 0x03;
    }

    /**
     * Returns null when no map was set or the user has no entry, which getView uses to hide the
     * remark line.
     */
    private String getTimeText(Context context, String userJid) {
        if (timeMap == null) return null;
        Long dateTime = (Long) timeMap.get(userJid);
        if (dateTime == null) return null;
        long nowTime = TimeUtils.getRightTime();
        String nowDate = TimeUtils.getFormatedTime(nowTime, ResourceUtils.getString(context, StringResourceIds.sesstion_date_format_for_calc));
        String date = TimeUtils.getFormatedTime(dateTime, ResourceUtils.getString(context, StringResourceIds.sesstion_date_format_for_calc));
        String text = null;
        // Both times were formatted with the same calculation pattern and are compared as strings,
        // so matching strings count as the same day and use the today format; anything else uses
        // the last-day format.
        if (date.equals(nowDate)) {
            text = TimeUtils.getFormatedTime(dateTime, ResourceUtils.getString(context, StringResourceIds.read_burn_time_today_format));
        } else {
            text = TimeUtils.getFormatedTime(dateTime, ResourceUtils.getString(context, StringResourceIds.read_burn_time_last_day_format));
        }

        return text;
    }

    /**
     * 根据指定位置的Item获取分类对应的首字母的Char ascii值
     */
    private int getSortKey(int position) {
        // Owners and managers get negative keys only while splitting is on, so they never equal a
        // letter; any item that is neither User nor GroupUser yields 27.
        Object obj = items.get(position);
        int groupMangerSection = -1;
        int groupOwnerSection = -2;
        if (obj instanceof User) {
            return ((User) obj).getSortLetters().charAt(0);
        }
        if (obj instanceof GroupUser) {
            if (splitOwnerAndManager) {
                GroupUser user = (GroupUser) obj;
                if ("group_owner".equals(user.getGroupRole())) {
                    return groupOwnerSection;
                } else if ("group_manager".equals(user.getGroupRole())) {
                    return groupMangerSection;
                } else {
                    return user.getSortLetters().charAt(0);
                }
            } else {
                return ((GroupUser) obj).getSortLetters().charAt(0);
            }
        }
        return 27;
    }

    /**
     * Selection is read from the UserManager singleton rather than stored in this adapter, so
     * refreshList does not reset it.
     */
    private boolean isSelected(Object obj) {
        return UserManager.getInstance().isUserSelected(obj);
    }

    /**
     * Matches by exact, case-sensitive user name; a null list or a null user counts as not
     * forbidden.
     */
    private boolean isForbidden(User user) {
        if (forbiddenNames == null || user == null) {
            return false;
        }
        for (int i = 0; i < forbiddenNames.size(); i++) {
            if (user.getName().equals(forbiddenNames.get(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes each current item from the manager's selection; selected objects that are not in
     * this list stay selected.
     */
    public void deselectAll(boolean dataChanged) {
        for (Object obj : items) {
            UserManager.getInstance().removeSelectedUser(obj);
        }
        if (dataChanged) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    // get char position
    public int getPositionForSection(int section) {
        // Scans from the top for the first row whose uppercased sort-letter head equals section
        // and returns its index, or -1 when none matches. With splitting on, owner and manager
        // rows are skipped, so letter headers begin after them.
        for (int i = 0; i < getCount(); i++) {
            char firstChar;
            Object o = items.get(i);
            String getter = null;
            if (o instanceof User) {
                getter = ((User) o).getSortLetters();
            } else if (o instanceof GroupUser) {
                GroupUser user = (GroupUser) o;
                if (splitOwnerAndManager) {
                    if ("group_owner".equals(user.getGroupRole())) {
// 群主
                        continue;
                    } else if ("group_manager".equals(user.getGroupRole())) {
//管理员
                        continue;
                    } else {
                        getter = user.getSortLetters();
                    }
                } else {
                    getter = user.getSortLetters();
                }
            }

            // A null sort letter, including from items of other types, counts as '#'.
            firstChar = getter != null ? getter.toUpperCase().charAt(0) : '#';
            if (firstChar == section) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Only mode 2 reads this: when true, users with a server-qualified name stay selectable
     * instead of showing the other-server hint.
     */
    public void setBroadCast(boolean broadCast) {
        this.broadCast = broadCast;
    }

    private boolean broadCast = false;

    /**
     * currentView and holder are fields rather than locals, so they keep the last bound mode 1 row
     * between getView calls.
     */
    View currentView = null;

    class ContactViewHolder {
        ImageView headImage;
        TextView nameText, remarkText, alphabetText, identificationText,onlineStatusText;
        ImageView bannedImage, identificationIcon;
        LinearLayout sectionLayout;
    }

    /**
     * Holder for mode 2 rows; both modes inflate the same contact_item layout, and each holder
     * looks up a different subset of its views.
     */
    class SelectContactViewHolder {
        ImageView headImage, selectImage;
        TextView nameText, remarkText, alphabetText, onlyReadText, otherServerHint,onlineStatusText;
        LinearLayout sectionLayout;
    }

    ContactViewHolder holder = null;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object o = getItem(position);
        switch (getMode()) {
            // Detail row: the remark line can carry the organization, a read or burn time, or the
            // server id, and each later step overrides the earlier ones.
            case 1:
                if (convertView == null) {
                    currentView = inflater.inflate(ResourceIds2.contact_item, null);

                    holder = new ContactViewHolder();
                    holder.bannedImage = currentView.findViewById(ResourceIds.img_chat_banned);
                    holder.nameText = currentView.findViewById(ResourceIds.contact_name_txt);

                    holder.alphabetText = currentView.findViewById(ResourceIds.alphabetic_txt);
                    holder.sectionLayout = currentView.findViewById(ResourceIds.ll_alphabetic);
                    holder.remarkText = currentView.findViewById(ResourceIds.contact_remark_txt);
                    holder.headImage = currentView.findViewById(ResourceIds.contact_head_img);
                    holder.identificationText = currentView.findViewById(ResourceIds.identification_txt);
                    holder.identificationIcon = currentView.findViewById(ResourceIds.identification_icon);
                    holder.onlineStatusText = currentView.findViewById(ResourceIds.txt_user_online_status);
                    currentView.setTag(holder);
                } else {
                    currentView = convertView;
                    holder = (ContactViewHolder) convertView.getTag();
                }
                // The member listener is set second, so it replaces the general long-click
                // listener when both are present.
                if (longClickListener != null) {
                    currentView.setOnLongClickListener(longClickListener);
                }
                if (memberLongClickListener != null) {
                    currentView.setOnLongClickListener(memberLongClickListener);
                }
                if (o instanceof User) {
                    currentUser = (User) o;
                    if (AkeyChatUtils.isAKeyAssistant(currentUser.getJID())) {
                        holder.nameText.setText(currentUser.getNickName());
                    } else {
                        holder.nameText.setText(currentUser.getNickName());
                        String orgName = OrgDepartmentManager.getUserSimpleOrgName(currentUser);
                        holder.remarkText.setText(orgName);
                    }
                    holder.bannedImage.setVisibility(isForbidden(currentUser) ? View.VISIBLE : View.GONE);
                    holder.nameText.setTag(currentUser);
                } else if (o instanceof GroupUser) {
                    currentGroupUser = (GroupUser) o;
                    currentUser = currentGroupUser.getUser();
                    holder.nameText.setText(DisplayNameHelper.getUserDisplayNameWithGroupProhibit(currentGroupUser, group));
                    holder.remarkText.setText(OrgDepartmentManager.getGroupUserSimpleOrgName(currentGroupUser));
                    // The GroupUser goes into a keyed tag; unlike the User branch, the plain tag
                    // of the name view is not set here.
                    holder.nameText.setTag(-835572091, currentGroupUser);
                    holder.bannedImage.setVisibility(isForbidden(currentUser) ? View.VISIBLE : View.GONE);
                }
                // The badge is shown only when the user has a role id, the role is found, and
                // identification is open for it; INVISIBLE still reserves the badge's space in the
                // layout.
                if (!TextUtils.isEmpty(currentUser.getUser_role_id())) {
                    Role role = RoleManager.getInstance().getRoleByIdFromDam(currentUser.getUser_role_id());
                    if (role != null) {
                        if (RoleManager.getInstance().isOpenIdentification(role)) {
                            GlideImageManager.getInstance().displayUserIdentification(role, holder.identificationIcon);
                            holder.identificationText.setText(TextUtils.isEmpty(role.getHead_shot_name()) ? "": role.getHead_shot_name());
                            holder.identificationText.setVisibility(View.VISIBLE);
                            holder.identificationIcon.setVisibility(View.VISIBLE);
                        } else {
                            holder.identificationText.setVisibility(View.INVISIBLE);
                            holder.identificationIcon.setVisibility(View.INVISIBLE);
                        }
                    }
                } else {
                    holder.identificationText.setVisibility(View.INVISIBLE);
                    holder.identificationIcon.setVisibility(View.INVISIBLE);
                }

                GlideImageManager.getInstance().displayUserAvatar(currentUser, holder.headImage);

                // Example: flags 0x101 is mode 1 with showTime, so the remark becomes the
                // read-time text; 0x401 is mode 1 with mentionContacts, so the name carries the
                // organization and the remark is hidden.
                boolean showTime = (flags & 0x100) == 0x100;
                boolean showBurnTime = (flags & 0x200) == 0x200;
                boolean simpleContacts = (flags & 0x300) == 0x300;
                boolean mentionContacts = (flags & 0x400) == 0x400;

                // With neither time flag, the remark shows the organization name, or is hidden
                // when that is empty; mention and simple lists fold the organization into the name
                // instead.
                if (!showTime && !showBurnTime) {
                    if (!mentionContacts && !simpleContacts) {
                        String remarkText = OrgDepartmentManager.getUserSimpleOrgName(currentUser);
                        if (TextUtils.isEmpty(remarkText)) {
                            holder.remarkText.setVisibility(View.GONE);
                        } else {
                            holder.remarkText.setVisibility(View.VISIBLE);
                            holder.remarkText.setText(remarkText);
                        }
                    } else {
                        holder.nameText.setText(DisplayNameHelper.getUserDisplayNameWithOrg(currentUser));
                        holder.remarkText.setVisibility(View.GONE);
                    }
                } else {
                    // Burn time wins over read time when both bits are set. The remark is hidden
                    // when no time is known, but its text is still formatted with a null argument.
                    String dateTime = getTimeText(holder.remarkText.getContext(), currentUser.getName());
                    int textArgFormat = showBurnTime ? StringResourceIds.burn_time_x : StringResourceIds.read_time_x;
                    if (dateTime != null) {
                        holder.remarkText.setVisibility(View.VISIBLE);
                    } else {
                        holder.remarkText.setVisibility(View.GONE);
                    }
                    holder.nameText.setText(DisplayNameHelper.getUserDisplayNameWithOrg(currentUser));
                    holder.remarkText.setText(
                            ResourceUtils.getString(holder.remarkText.getContext(), textArgFormat, dateTime));
                }

                // A name with text after a '#', such as alice#srv which splits into two parts,
                // gets the server-id text as its remark, overriding the organization or time set
                // above. A name ending in '#' splits into one part and is left alone.
                if (currentUser != null && currentUser.getName().contains("#") && currentUser
                        .getName().split("#").length > 1) {
                    {
                        holder.remarkText.setVisibility(View.VISIBLE);
                        holder.remarkText.setText(UserManager.getInstance().getShowServerIdWithAkeyIdByUserName(currentUser));
                    }
                }
                // A header shows only on the first row of each letter, found by mapping the row to
                // its sort key and back to the first row with that key.
                if (!splitOwnerAndManager) {
                    // 当前分类表的首字母，当前位置是该分类表的第一个，就显示该分类首字母作为分类标题
                    if (position == getPositionForSection(getSortKey(position))) {
                        holder.sectionLayout.setVisibility(View.VISIBLE);
                        if (o instanceof User) {
                            holder.alphabetText.setText(currentUser.getSortLetters());
                        } else if (o instanceof GroupUser) {
                            holder.alphabetText.setText(currentGroupUser.getSortLetters());
                        }
                    } else {
                        holder.sectionLayout.setVisibility(View.GONE);
                    }
                } else {
                    // Split mode: the owner header appears only when the owner row sits at
                    // position 0, and the manager header only at position 1. The list must
                    // therefore be ordered owner first, then managers; later manager rows show no
                    // header.
                    int x = getSortKey(position);
                    if (x == -1) {
                        //group_manager
                        if (position == 1) {
                            holder.sectionLayout.setVisibility(View.VISIBLE);
                            holder.alphabetText.setText(StringUtils.getStrByResId(StringResourceIds.group_manager));
                        } else {
                            holder.sectionLayout.setVisibility(View.GONE);
                        }
                    } else if (x == -2) {
                        //group_owner

                        if (position == 0) {
                            holder.sectionLayout.setVisibility(View.VISIBLE);
                            holder.alphabetText.setText(StringUtils.getStrByResId(StringResourceIds.group_owner));
                        } else {
                            holder.sectionLayout.setVisibility(View.GONE);
                        }
                    } else {
                        if (position == getPositionForSection(x)) {
                            holder.sectionLayout.setVisibility(View.VISIBLE);
                            if (o instanceof User) {
                                holder.alphabetText.setText(currentUser.getSortLetters());
                            } else if (o instanceof GroupUser) {
                                holder.alphabetText.setText(currentGroupUser.getSortLetters());
                            }
                        } else {
                            holder.sectionLayout.setVisibility(View.GONE);
                        }
                    }
                }
                //显示状态
                Log.debug("ContactsAdapter", "force " + force);
                // In this mode the status line appears only when force is true and the status code
                // is positive; code 1 is drawn green and any other positive code gray.
                if (force != null) {
                    Pair<Integer, String> result = UserManager.getInstance().getUserLastSeenStatus(currentUser, force);

                    if (result.getFirst() != null && result.getFirst() > 0 && force) {
                        holder.onlineStatusText.setVisibility(View.VISIBLE);
                        int colorResId = result.getFirst() == 1 ? ColorRes2.main_green : ColorRes2.bonchat_txt_gray;
                        holder.onlineStatusText.setTextColor(ContextCompat.getColor(currentView.getContext(), colorResId));
                        holder.onlineStatusText.setText(result.getSecond());
                    } else {
                        holder.onlineStatusText.setVisibility(View.GONE);
                    }
                }
                if (clickListener != null) {
                    currentView.setOnClickListener(clickListener);
                }

                return currentView;
            // Selection row: convertView itself is bound and returned, so the currentView and
            // holder fields are not touched.
            case 2:
                SelectContactViewHolder selectHolder = null;
                if (convertView == null) {
                    convertView = inflater.inflate(ResourceIds2.contact_item, null);
                    selectHolder = new SelectContactViewHolder();
                    selectHolder.nameText = convertView.findViewById(ResourceIds.contact_name_txt);
                    selectHolder.alphabetText = convertView.findViewById(ResourceIds.alphabetic_txt);
                    selectHolder.sectionLayout = convertView.findViewById(ResourceIds.ll_alphabetic);
                    selectHolder.remarkText = convertView.findViewById(ResourceIds.contact_remark_txt);
                    selectHolder.headImage = convertView.findViewById(ResourceIds.contact_head_img);
                    selectHolder.selectImage = convertView.findViewById(ResourceIds.is_select_img);
                    selectHolder.onlyReadText = convertView.findViewById(ResourceIds.only_read_status);
                    selectHolder.otherServerHint = convertView.findViewById(ResourceIds.other_server_hint);
                    selectHolder.onlineStatusText = convertView.findViewById(ResourceIds.txt_user_online_status);
                    convertView.setTag(selectHolder);
                } else {
                    selectHolder = (SelectContactViewHolder) convertView.getTag();
                }
                if (memberLongClickListener != null) {
                    convertView.setOnLongClickListener(memberLongClickListener);
                }
                if (o instanceof User) {
                    currentUser = (User) o;
                    if (AkeyChatUtils.isAKeyAssistant(currentUser.getJID())) {
                        selectHolder.nameText.setText(currentUser.getNickName());
                    } else {
                        selectHolder.nameText.setText(DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(currentUser));
                    }
                } else if (o instanceof GroupUser) {
                    currentGroupUser = (GroupUser) o;
                    currentUser = currentGroupUser.getUser();
                    selectHolder.nameText.setText(DisplayNameHelper.getGroupUserDisplayNameWithoutOrgGroup(currentGroupUser));
                }
                // Unlike mode 1, the plain name tag here is always the User, also for group
                // members.
                selectHolder.nameText.setTag(currentUser);
                boolean showOnlyRead = false;

                GlideImageManager.getInstance().displayUserAvatar(currentUser, selectHolder.headImage);

                String remarkText = OrgDepartmentManager.getUserSimpleOrgName(currentUser);
                if (TextUtils.isEmpty(remarkText)) {
                    selectHolder.remarkText.setVisibility(View.GONE);
                } else {
                    selectHolder.remarkText.setVisibility(View.VISIBLE);
                    selectHolder.remarkText.setText(remarkText);
                }

                // Other-server users cannot be picked: their select icon is hidden and a hint is
                // shown. When broadCast is on, they are treated like any other user.
                if (currentUser != null && currentUser.getName().contains("#") && currentUser
                        .getName().split("#").length > 1 && !broadCast) {
                    {
                        selectHolder.remarkText.setVisibility(View.VISIBLE);
                        selectHolder.remarkText.setText(UserManager.getInstance().getShowServerIdWithAkeyIdByUserName(currentUser));
                        selectHolder.otherServerHint.setVisibility(View.VISIBLE);
                        selectHolder.selectImage.setVisibility(View.GONE);
                    }
                } else {
                    selectHolder.selectImage.setVisibility(View.VISIBLE);
                    selectHolder.otherServerHint.setVisibility(View.GONE);
                }
                // Forbidden takes precedence over selected; the tag string records which icon is
                // showing.
                if (isForbidden(currentUser)) {
                    selectHolder.selectImage.setImageResource(DrawableResources2.ic_user_forbidden);
                    selectHolder.selectImage.setTag("forbidden");
                } else if (isSelected(o)) {
                    selectHolder.selectImage.setTag("ic_user_selected");
                    selectHolder.selectImage.setImageResource(DrawableResources2.ic_user_selected);
                } else {
                    selectHolder.selectImage.setTag("ic_user_unselect");
                    selectHolder.selectImage.setImageResource(DrawableResources2.ic_user_unselect);
                }

                // 当前分类表的首字母，当前位置是该分类表的第一个，就显示该分类首字母作为分类标题
                if (position == getPositionForSection(getSortKey(position))) {
                    selectHolder.sectionLayout.setVisibility(View.VISIBLE);
                    if (o instanceof User) {
                        selectHolder.alphabetText.setText(currentUser.getSortLetters());
                    } else if (o instanceof GroupUser) {
                        selectHolder.alphabetText.setText(currentGroupUser.getSortLetters());
                    }
                } else {
                    selectHolder.sectionLayout.setVisibility(View.GONE);
                }

                // The read-only marker is forced on for every row when the global read-only config
                // is open and forced. Otherwise it follows the user's session read status, and it
                // is off when there is no session, no JID, or the feature is not requested.
                if (needShowOnlyRead) {
                    ReadOnlyInfo readOnlyInfo = AppConfigManager.getInstance().getReadOnlyInfo();
                    if (readOnlyInfo != null && readOnlyInfo.isFunc_open() && readOnlyInfo.isForceUse()) {
                        showOnlyRead = true;
                    } else {
                        //第一步查看是否存在
                        if (currentUser != null && !TextUtils.isEmpty(currentUser.getJID())) {
                            AKSessionBean akSession = SessionManager.getInstance().getAKSession(currentUser.getJID());
                            if (akSession != null) {
                                showOnlyRead = akSession.isReadStatus();
                            } else {
                                showOnlyRead = false;
                                Log.i("ContactsAdapter", "akSession is null and jid is " + currentUser.getJID());
                            }
                        } else {
                            showOnlyRead = false;
                            Log.i("ContactsAdapter", "mTempUser is null or jid is empty");
                        }

                    }
                } else {
                    showOnlyRead = false;
                    Log.i("ContactsAdapter", "dont need to show onlyRead icon");
                }


                selectHolder.onlyReadText.setVisibility(showOnlyRead ? View.VISIBLE : View.GONE);

            //显示状态
            Log.debug("ContactsAdapter", "force " + force);
            // Unlike mode 1, this check does not require force to be true, so force false still
            // shows any positive status.
            if (force != null) {
                Pair<Integer, String> result = UserManager.getInstance().getUserLastSeenStatus(currentUser, force);

                if (result.getFirst() != null && result.getFirst() > 0) {
                    selectHolder.onlineStatusText.setVisibility(View.VISIBLE);
                    int colorResId = result.getFirst() == 1 ? ColorRes2.main_green : ColorRes2.bonchat_txt_gray;
                    selectHolder.onlineStatusText.setTextColor(ContextCompat.getColor(convertView.getContext(), colorResId));
                    selectHolder.onlineStatusText.setText(result.getSecond());
                } else {
                    selectHolder.onlineStatusText.setVisibility(View.GONE);
                }
            }

            return convertView;
            default:
                break;
        }

        return null;
    }

    /**
     * Stores the map by reference; getTimeText reads it on each bind, so later changes to it show
     * on the next redraw.
     */
    public void initTimeMap(HashMap<String, Long> timeDate) {
        this.timeMap = timeDate;
    }

    /**
     * Replaces the list and redraws; selection lives in UserManager and is not cleared here.
     */
    public void refreshList(List<Object> data) {
        items = data;
        notifyDataSetChanged();
    }

    /**
     * Adds every item except Users whose name is on the forbidden list; items of other types,
     * including GroupUser, are added without that check.
     */
    public void selectAll(boolean dataChanged) {
        for (Object obj : items) {
            if (forbiddenNames != null && !forbiddenNames.isEmpty() && obj instanceof User && forbiddenNames.contains(((User) obj).getName())) {
                continue;
            }
            UserManager.getInstance().addSelectedUserIntoList(obj);
        }
        if (dataChanged) {
            notifyDataSetChanged();
        }
    }

    public void setForce(Boolean force) {
        this.force = force;
    }

    /**
     * In mode 1 this overrides the constructor's long-click listener; in mode 2 it is the only
     * long-click listener used.
     */
    public void setGroupMemberLongClickListener(View.OnLongClickListener longClickListener) {
        this.memberLongClickListener = longClickListener;
    }

    private View.OnLongClickListener memberLongClickListener;

    public void setNeedShowOnlyRead(boolean needShowOnlyRead) {
        this.needShowOnlyRead = needShowOnlyRead;
    }

    /**
     * 设置事件监听
     *
     * @param listener
     */
    public void setOnClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Changes both the sort keys and the header rules in getView; it does not notify, so it shows
     * on the next redraw.
     */
    public void setSplitGroupOwnerAndManager(boolean splitOwnerAndManager) {
        this.splitOwnerAndManager = splitOwnerAndManager;
    }

    /**
     * Position form of updateSelection; both forms redraw the whole list after changing the
     * selection.
     */
    public void updateSelection(int i, boolean select) {
        updateSelection(getItem(i), select);
    }

    public void updateSelection(Object o, boolean select) {
        if (select) {
            UserManager.getInstance().addSelectedUserIntoList(o);
        } else {
            UserManager.getInstance().removeSelectedUser(o);
        }
        notifyDataSetChanged();
    }
}
