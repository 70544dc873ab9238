/*
 * Describes one user role as a plain bean. Three id lists decide how its holders may add users of
 * other roles, boolean switches grant or deny features, and three text-valued limits with their
 * own switches bound outgoing messages. Two helpers convert the id lists to and from one
 * comma-joined string. changeStringToList undoes changeListToString only for ids without commas
 * and with no empty entries. The head-shot switch is the one field set from text rather than a
 * boolean, and every field keeps its Java default (null, false or 0) until set.
 */
package ak.im.module;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A user role and what it allows: which roles its holders may add directly, only after
 * verification, or not at all, the permission switches, message limits and the head-shot badge.
 * Id lists may hold {@link #ALL} (every role) and, as sent by the server, {@link #SELF}.
 */
public class Role {

    /** In an id list: every role. */
    public static final String ALL = "all";
    /** In an id list as sent by the server: the role itself. */
    public static final String SELF = "self";
    /** The role of users the server gave no role. */
    public static final String DEFAULT = "default";

    private String id;
    private String name;
    private String description;
    /**
     * The three lists are null until set, not empty, so readers must handle null; any of them may
     * hold ALL or SELF instead of concrete ids.
     */
    private List<String> allowed_roles_ids;
    private List<String> need_auth_roles_ids;
    private List<String> forbidden_roles_ids;
    private String head_shot_url;
    private String head_shot_name;
    private boolean allow_create_group;
    private boolean allow_delete_friend;
    private boolean allow_delete_message;
    private boolean allow_remote_destroy;
    private boolean share_invitation_code;
    private boolean allow_group_send;
    private boolean allow_close_receipt;
    private boolean trustdevicelogin;
    /**
     * Each of these three switches pairs with the text value of the same suffix below (length,
     * limit, rows). A switch and its value are stored apart, and nothing here parses the value or
     * checks that it is set when the switch is on.
     */
    private boolean allow_role_send_message_length;
    private boolean allow_role_send_message_limit;
    private boolean allow_role_send_message_rows;
    /**
     * Kept as strings as received; a caller turning them into numbers must handle null and
     * non-numeric text.
     */
    private String role_send_message_length;
    private String role_send_message_limit;
    private String role_send_message_rows;
    private int userVisibleDay;
    private boolean userVisibleDayUsedForMiyun;
    /**
     * Package-private, unlike the other fields, so classes in ak.im.module can read or write it
     * directly as well as through its accessors.
     */
    boolean force_only_read;
    private boolean allow_use_smart_reply;
    private boolean allow_translate;
    private boolean allow_app_set_storage_day;
    private boolean allow_send_voice_message;
    /**
     * Separate from head_shot_switch: this flag is set as a boolean, while head_shot_switch is set
     * only from text through setHead_shot_switch.
     */
    private boolean hasHeadSwitch;
    private boolean head_shot_switch;

    /**
     * Id lists are stored as their ids joined with commas.
     */
    public List<String> changeStringToList(String ids) {
        // Null or empty input gives a new empty list rather than null, so callers can iterate
        // without a check.
        if (TextUtils.isEmpty(ids)) {
            return new ArrayList<>();
        }
        List<String> list = new ArrayList<>();
        // split drops trailing empty strings but keeps inner and leading ones, so the check below
        // removes them: "a,,b," splits to [a, "", b] and yields [a, b].
        for (String id : Arrays.asList(ids.split(","))) {
            // Only empty entries are skipped and whitespace is kept, so "a, b" yields "a" and " b"
            // with a leading space on the second id.
            if (!TextUtils.isEmpty(id)) {
                list.add(id);
            }
        }
        return list;
    }

    public String changeListToString(List<String> ids) {
        // Null and empty both map to "", which changeStringToList turns back into an empty list,
        // so a round trip does not keep null apart from empty.
        if (ids == null || ids.isEmpty()) {
            return "";
        }
        // Entries are joined as they are, so an empty id or one holding a comma does not survive
        // the reverse split: [a, "", b] gives "a,,b" and comes back as [a, b].
        return TextUtils.join(",", ids);
    }

    public boolean isHead_shot_switch() {
        return head_shot_switch;
    }

    /**
     * Takes the stored text form; only "true" (any case) switches it on.
     */
    public void setHead_shot_switch(String headShotSwitch) {
        // Null, "1", "yes" and padded text such as " true" all leave the switch off, and each call
        // overwrites the earlier value.
        this.head_shot_switch = Boolean.parseBoolean(headShotSwitch);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<String> getAllowed_roles_ids() {
        return allowed_roles_ids;
    }

    public void setAllowed_roles_ids(List<String> allowed_roles_ids) {
        this.allowed_roles_ids = allowed_roles_ids;
    }

    public List<String> getNeed_auth_roles_ids() {
        return need_auth_roles_ids;
    }

    public void setNeed_auth_roles_ids(List<String> need_auth_roles_ids) {
        this.need_auth_roles_ids = need_auth_roles_ids;
    }

    public List<String> getForbidden_roles_ids() {
        return forbidden_roles_ids;
    }

    public void setForbidden_roles_ids(List<String> forbidden_roles_ids) {
        this.forbidden_roles_ids = forbidden_roles_ids;
    }

    public String getHead_shot_url() {
        return head_shot_url;
    }

    public void setHead_shot_url(String head_shot_url) {
        this.head_shot_url = head_shot_url;
    }

    public String getHead_shot_name() {
        return head_shot_name;
    }

    public void setHead_shot_name(String head_shot_name) {
        this.head_shot_name = head_shot_name;
    }

    public boolean isAllow_create_group() {
        return allow_create_group;
    }

    public void setAllow_create_group(boolean allow_create_group) {
        this.allow_create_group = allow_create_group;
    }

    public boolean isAllow_delete_friend() {
        return allow_delete_friend;
    }

    public void setAllow_delete_friend(boolean allow_delete_friend) {
        this.allow_delete_friend = allow_delete_friend;
    }

    public boolean isAllow_delete_message() {
        return allow_delete_message;
    }

    public void setAllow_delete_message(boolean allow_delete_message) {
        this.allow_delete_message = allow_delete_message;
    }

    public boolean isAllow_remote_destroy() {
        return allow_remote_destroy;
    }

    public void setAllow_remote_destroy(boolean allow_remote_destroy) {
        this.allow_remote_destroy = allow_remote_destroy;
    }

    public boolean isShare_invitation_code() {
        return share_invitation_code;
    }

    public void setShare_invitation_code(boolean share_invitation_code) {
        this.share_invitation_code = share_invitation_code;
    }

    public boolean isAllow_group_send() {
        return allow_group_send;
    }

    public void setAllow_group_send(boolean allow_group_send) {
        this.allow_group_send = allow_group_send;
    }

    public boolean isAllow_close_receipt() {
        return allow_close_receipt;
    }

    public void setAllow_close_receipt(boolean allow_close_receipt) {
        this.allow_close_receipt = allow_close_receipt;
    }

    public boolean isTrustdevicelogin() {
        return trustdevicelogin;
    }

    public void setTrustdevicelogin(boolean trustdevicelogin) {
        this.trustdevicelogin = trustdevicelogin;
    }

    public boolean isAllow_role_send_message_length() {
        return allow_role_send_message_length;
    }

    public void setAllow_role_send_message_length(boolean allow_role_send_message_length) {
        this.allow_role_send_message_length = allow_role_send_message_length;
    }

    public boolean isAllow_role_send_message_limit() {
        return allow_role_send_message_limit;
    }

    public void setAllow_role_send_message_limit(boolean allow_role_send_message_limit) {
        this.allow_role_send_message_limit = allow_role_send_message_limit;
    }

    public boolean isAllow_role_send_message_rows() {
        return allow_role_send_message_rows;
    }

    public void setAllow_role_send_message_rows(boolean allow_role_send_message_rows) {
        this.allow_role_send_message_rows = allow_role_send_message_rows;
    }

    public String getRole_send_message_length() {
        return role_send_message_length;
    }

    public void setRole_send_message_length(String role_send_message_length) {
        this.role_send_message_length = role_send_message_length;
    }

    public String getRole_send_message_limit() {
        return role_send_message_limit;
    }

    public void setRole_send_message_limit(String role_send_message_limit) {
        this.role_send_message_limit = role_send_message_limit;
    }

    public String getRole_send_message_rows() {
        return role_send_message_rows;
    }

    public void setRole_send_message_rows(String role_send_message_rows) {
        this.role_send_message_rows = role_send_message_rows;
    }

    public int getUserVisibleDay() {
        return userVisibleDay;
    }

    public void setUserVisibleDay(int userVisibleDay) {
        this.userVisibleDay = userVisibleDay;
    }

    public boolean isUserVisibleDayUsedForMiyun() {
        return userVisibleDayUsedForMiyun;
    }

    public void setUserVisibleDayUsedForMiyun(boolean userVisibleDayUsedForMiyun) {
        this.userVisibleDayUsedForMiyun = userVisibleDayUsedForMiyun;
    }

    public boolean isForce_only_read() {
        return force_only_read;
    }

    public void setForce_only_read(boolean force_only_read) {
        this.force_only_read = force_only_read;
    }

    public boolean isAllow_use_smart_reply() {
        return allow_use_smart_reply;
    }

    public void setAllow_use_smart_reply(boolean allow_use_smart_reply) {
        this.allow_use_smart_reply = allow_use_smart_reply;
    }

    public boolean isAllow_translate() {
        return allow_translate;
    }

    public void setAllow_translate(boolean allow_translate) {
        this.allow_translate = allow_translate;
    }

    public boolean isAllow_app_set_storage_day() {
        return allow_app_set_storage_day;
    }

    public void setAllow_app_set_storage_day(boolean allow_app_set_storage_day) {
        this.allow_app_set_storage_day = allow_app_set_storage_day;
    }

    public boolean isAllow_send_voice_message() {
        return allow_send_voice_message;
    }

    public void setAllow_send_voice_message(boolean allow_send_voice_message) {
        this.allow_send_voice_message = allow_send_voice_message;
    }

    public boolean isHasHeadSwitch() {
        return hasHeadSwitch;
    }

    public void setHasHeadSwitch(boolean hasHeadSwitch) {
        this.hasHeadSwitch = hasHeadSwitch;
    }

    @Override
    public String toString() {
        // Shows only the id, name and the three id lists; an unset list prints as null, which
        // tells it apart from an empty [] list.
        return "Role{id=" + id + ", name=" + name + ", allowed=" + allowed_roles_ids + ", needAuth=" + need_auth_roles_ids
                + ", forbidden=" + forbidden_roles_ids + "}";
    }
}
