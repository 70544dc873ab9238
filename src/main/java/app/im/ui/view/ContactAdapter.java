/*
 * Backs a ListView of phone contacts split into sections. Each User in users is either a section
 * title or a contact row, and getContactType tells them apart by the string from getContacFriend.
 * addOneFriend moves a contact under the added title and deleteOneFriend moves one under the
 * waiting title; each creates the title when it is missing and then refreshes the list. getView
 * builds a fresh row for every type getContactType returns. It binds title text from resources,
 * and for contacts the name, a phone line, and either the added marker or a request button wired
 * to the shared click listener. The SectionIndexer lookups compare the first character of each
 * user's sort letters.
 */
package app.im.ui.view;

import app.im.AppConstants;
import app.im.ResourceIds;
import app.im.ResourceIds2;
import app.im.StringResourceIds;
import ak.im.module.User;
import im.sdk.manager.UserManager;
import im.utils.ResourceUtils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.Iterator;
import java.util.List;

public class ContactAdapter extends BaseAdapter implements SectionIndexer {
    /**
     * Mixed list of title entries and contact entries, shared by reference with whoever passed it
     * in, so removals and insertions made here show up in the caller's list.
     */
    private List users;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Number shown in the waiting-to-add title; it is read only when that title row is built, so
     * call setUnAddCount before the list refreshes.
     */
    private int unAddCount;
    private View.OnClickListener clickListener;

    public ContactAdapter(Context context, List<User> users, View.OnClickListener clickListener) {
        super();
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.users = users;
        this.clickListener = clickListener;
    }

    /**
     * Child views of one contact row; the same layout serves both added and waiting contacts.
     */
    class ContactHolder {
        TextView nameView;
        TextView phoneView;
        TextView addedButton;
        TextView requestButton;
    }

    class TitleHolder {
        TextView titleView;
    }


    // View types: 1-3 are section titles, 5 is a contact still to add, 7 an added contact
    private int getContactType(User info) {
        // A null or unknown key matches none of the constants, because equals is called on the
        // constant, so it falls through to 7.
        String type = info.getContacFriend();
        if (AppConstants.CONTACT_TITLE_WAIT_ADD.equals(type)) {
            return 1;
        } else if (AppConstants.CONTACT_TITLE_UNREGISTERED.equals(type)) {
            return 2;
        } else if (AppConstants.CONTACT_TITLE_ADDED.equals(type)) {
            return 3;
        } else if (AppConstants.CONTACT_WAIT_ADD.equals(type)) {
            return 5;
        }
        return 7;
    }

    /**
     * Walks the whole list once. It records the last added-section title and removes every user
     * whose name equals toUser's, keeping the last one removed. toUser's name must not be null.
     */
    public void addOneFriend(User toUser) {
        User modTitle = null;
        User modUser = null;
        for (Iterator it = users.iterator(); it.hasNext(); ) {
            User info = (User) it.next();
            if (AppConstants.CONTACT_TITLE_ADDED.equals(info.getContacFriend())) {
                modTitle = info;
            }
            if (toUser.getName().equals(info.getName())) {
                it.remove();
                modUser = info;
            }
        }
        if (modTitle != null) {
            // The index is taken after the removals, so inserting at in + 1 puts the user first
            // under the added title.
            int in = users.indexOf(modTitle);
            if (modUser != null) {
                modUser.setContacFriend(AppConstants.CONTACT_ADDED);
                users.add(in + 1, modUser);
            }
        } else if (modUser != null) {
            User title = new User();
            title.setContacFriend(AppConstants.CONTACT_TITLE_ADDED);
            this.users.add(title);
            // The phone number is the name minus its first character; for example, "x5551234"
            // gives "5551234". An empty name throws StringIndexOutOfBoundsException.
            modUser.setPhoneNumber(modUser.getName().substring(1));
            modUser.setContacFriend(AppConstants.CONTACT_ADDED);
            this.users.add(modUser);
        }
        notifyDataSetChanged();
    }

    /**
     * Same walk as addOneFriend, but the user goes under the waiting title and is marked as still
     * to add.
     */
    public void deleteOneFriend(User toUser) {
        User modTitle = null;
        User modUser = null;
        for (Iterator it = users.iterator(); it.hasNext(); ) {
            User info = (User) it.next();
            if (AppConstants.CONTACT_TITLE_WAIT_ADD.equals(info.getContacFriend())) {
                modTitle = info;
            }
            if (toUser.getName().equals(info.getName())) {
                it.remove();
                modUser = info;
            }
        }
        if (modTitle != null) {
            int in = users.indexOf(modTitle);
            if (modUser != null) {
                modUser.setContacFriend(AppConstants.CONTACT_WAIT_ADD);
                users.add(in + 1, modUser);
            }
        } else if (modUser != null) {
            User title = new User();
            title.setContacFriend(AppConstants.CONTACT_TITLE_WAIT_ADD);
            // Without an existing title, a new one is put at position 0 and the user right after
            // it at 1, so the waiting section opens the list.
            this.users.add(0, title);
            modUser.setPhoneNumber(modUser.getName().substring(1));
            modUser.setContacFriend(AppConstants.CONTACT_WAIT_ADD);
            this.users.add(1, modUser);
        }
        notifyDataSetChanged();
    }


    public int getCount() {
        return users == null ? 0 : this.users.size();
    }

    /**
     * Returns the raw User, which may be a section title rather than a contact.
     */
    public Object getItem(int position) {
        return this.users.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Reports the codes from getContactType (1, 2, 3, 5 or 7) rather than consecutive numbers from
     * 0.
     */
    public int getItemViewType(int position) {
        return getContactType((User) this.users.get(position));
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    /**
     * The section is a character code. The method returns the first index whose upper-cased sort
     * letters start with that character; for example, section 66 ('B') matches a user sorted under
     * "bob". Users with null sort letters are skipped, and -1 means no match.
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            String sortStr = ((User) this.users.get(i)).getSortLetters();
            if (sortStr != null) {
                char firstChar = sortStr.toUpperCase().charAt(0);
                if (firstChar == section) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Returns the code of the first sort letter as stored, without upper-casing. Null or empty
     * sort letters throw.
     */
    public int getSectionForPosition(int position) {
        return ((User) this.users.get(position)).getSortLetters().charAt(0);
    }

    /**
     * For every type getContactType produces, a new row is inflated with no parent and convertView
     * is not reused; only an unmatched type returns convertView.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactHolder contactHolder = null;
        TitleHolder titleHolder = null;
        User contactInfo = (User) this.users.get(position);
        int type = getItemViewType(position);
        View info;
        switch (type) {
            case 5:
                contactHolder = new ContactHolder();
                info = this.inflater.inflate(ResourceIds2.add_contact_item, null);
                contactHolder.nameView = (TextView) info.findViewById(ResourceIds.tv_1);
                contactHolder.phoneView = (TextView) info.findViewById(ResourceIds.tv_2);
                contactHolder.addedButton = (TextView) info.findViewById(ResourceIds.have_added_btn);
                contactHolder.requestButton = (TextView) info.findViewById(ResourceIds.request_btn);
                info.setTag(contactHolder);
                break;
            case 7:
                contactHolder = new ContactHolder();
                info = this.inflater.inflate(ResourceIds2.add_contact_item, null);
                contactHolder.nameView = (TextView) info.findViewById(ResourceIds.tv_1);
                contactHolder.phoneView = (TextView) info.findViewById(ResourceIds.tv_2);
                contactHolder.addedButton = (TextView) info.findViewById(ResourceIds.have_added_btn);
                contactHolder.requestButton = (TextView) info.findViewById(ResourceIds.request_btn);
                info.setTag(contactHolder);
                break;
            case 1:
                titleHolder = new TitleHolder();
                info = this.inflater.inflate(ResourceIds2.phone_content_title_item, null);
                titleHolder.titleView = (TextView) info.findViewById(ResourceIds.content_title);
                titleHolder.titleView.setText(ResourceUtils.getString(this.context, StringResourceIds.x_contact_wait_for_add, Integer.valueOf(this.unAddCount)));
                info.setTag(titleHolder);
                break;
            case 3:
                titleHolder = new TitleHolder();
                info = this.inflater.inflate(ResourceIds2.phone_content_title_item, null);
                titleHolder.titleView = (TextView) info.findViewById(ResourceIds.content_title);
                titleHolder.titleView.setText(ResourceUtils.getString(this.context, StringResourceIds.has_been_added));
                info.setTag(titleHolder);
                break;
            case 2:
                titleHolder = new TitleHolder();
                info = this.inflater.inflate(ResourceIds2.phone_content_title_item, null);
                titleHolder.titleView = (TextView) info.findViewById(ResourceIds.content_title);
                titleHolder.titleView.setText(ResourceUtils.getString(this.context, StringResourceIds.no_registered_users));
                info.setTag(titleHolder);
                break;
            default:
                info = convertView;
                break;
        }
        // Added contacts show the marker and hide the button. Waiting contacts show the request
        // button, tagged with the User so the shared listener knows whom to add.
        if (type == 7) {
            contactHolder.nameView.setText(contactInfo.getDisplayName());
            contactHolder.phoneView.setText(ResourceUtils.getString(this.context, StringResourceIds.new_user_name_string, contactInfo.getPhoneName(), contactInfo.getPhoneNumber()));
            contactHolder.addedButton.setVisibility(View.VISIBLE);
            contactHolder.requestButton.setVisibility(View.GONE);
        } else if (type == 5) {
            contactHolder.nameView.setText(contactInfo.getDisplayName());
            contactHolder.phoneView.setText(ResourceUtils.getString(this.context, StringResourceIds.new_user_name_string, contactInfo.getPhoneName(), contactInfo.getPhoneNumber()));
            contactHolder.addedButton.setVisibility(View.GONE);
            contactHolder.requestButton.setVisibility(View.VISIBLE);
            contactHolder.requestButton.setTag(contactInfo);
            contactHolder.requestButton.setOnClickListener(this.clickListener);
            // The button says "add again" when UserManager already reports this name as added, and
            // "add" otherwise.
            if (UserManager.getInstance().isAddedUser(contactInfo.getName())) {
                contactHolder.requestButton.setText(ResourceUtils.getString(this.context, StringResourceIds.add_again));
            } else {
                contactHolder.requestButton.setText(ResourceUtils.getString(this.context, StringResourceIds.add));
            }
        }
        return info;
    }

    public void setUnAddCount(int unAddCount) {
        this.unAddCount = unAddCount;
    }

    /**
     * Swaps in a new list reference rather than copying, then redraws.
     */
    public void setUserList(List<User> sortpList) {
        this.users = sortpList;
        notifyDataSetChanged();
    }
}
