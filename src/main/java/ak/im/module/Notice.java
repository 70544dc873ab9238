/*
 * Represents one notification, such as a friend request or a group join, kick, quit or dissolve
 * event, with a title, content, sender, status strings and a time. The string constants name
 * notification kinds, the categories "all", "friend" and "group", and the values used for status,
 * display and read state. Notices are Parcelable with a fixed field order, and they compare
 * chronologically by parsing their time strings with TimeUtils.
 */
package ak.im.module;

import im.utils.TimeUtils;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class Notice implements Parcelable,Comparable<Notice> {

    public static final String noticeKey = "aim_notify";
    public static final String ADD_FRIEND_NOTIFY = "add_friend_notify";
    public static final String ACCEPT_FRIEND_NOTIFY = "acc_friend_notify";
    public static final String DELETE_FRIEND_NOTIFY = "delete_friend_notify";
    public static final String BE_DELETE_FRIEND_NOTIFY = "be_delete_friend_notify";
    public static final String ALLOW_JOIN_GROUP_1 = "allow_join_group_1";
    public static final String REJECT_JOIN_GROUP_1 = "reject_join_group_1";
    /**
     * 群申请
     */
    public static final String GROUP_REQUEST_NOTIFY_1 = "group_request_notify_1";
    public static final String ALLOW_JOIN_GROUP_2 = "allow_join_group_2";
    public static final String REJECT_JOIN_GROUP_2 = "reject_join_group_2";
    /**
     * 群申请
     */
    public static final String GROUP_REQUEST_NOTIFY_2 = "group_request_notify_2";
    /**
     * 群解散通知
     */
    public static final String GROUP_DESTROY_NOTIFY = "destroy_group_notify";
    /**
     * 群被建立通知
     */
    public static final String GROUP_CREATED_NOTIFY = "group_created_notify";
    /**
     * 群被解散通知
     */
    public static final String GROUP_DESTROYED_RV_FR_NOTIFY = "group_destroyed_rv_fr_notify";
    public static final String GROUP_DESTROYED_RV_FR_NOTIFY_2 = "group_destroyed_rv_fr_notify_2";
    /**群被解散通知*/
    public static final String GROUP_DESTROYED_NOTIFY = "group_destroyed_notify";
    /**你被踢出群通知*/
    public static final String GROUP_KICKED_NOTIFY = "group_kicked_notify";
    public static final String GROUP_KICKED_RV_FR_NOTIFY = "group_kicked_rv_fr_notify";
    /**你主动退出群通知*/
    public static final String GROUP_QUIT_NOTIFY = "group_quit_notify";
    public static final String GROUP_DESTROYED_QUIT_NOTIFY = "group_destroyed_quit_notify";
    /**被邀请加入通知（自己是被邀请人）*/
    public static final String GROUP_INVITED_NOTIFY = "group_invited_notify";
    public static final String SYSTEM_NOTIFY = "system_notify";

    /**
     * Category names that group notices into friend and group notifications, or all of them.
     */
    public static final String ALL_TYPE = "all";
    public static final String FRIEND_TYPE = "friend";
    public static final String GROUP_TYPE = "group";
    public static final String FRIEND_NOTIFY_STATUS_WAIT_FOR_ACCEPT = "wait_accept";
    public static final String FRIEND_NOTIFY_STATUS_ADD_REQUEST = "add_request";
    public static final String FRIEND_NOTIFY_STATUS_COMPLETE = "complete";
    public static final String FRIEND_NOTIFY_STATUS_REJECT = "UkVKRUNU";
    public static final String FRIEND_NOTIFY_STATUS_REJECTED = "UkVKRUNUED";
    /**
     * Status values for a notice awaiting the user's own handling versus awaiting a reply from the
     * other side.
     */
    public static final String WAIT_FOR_HANDLE = "wait_handle";
    public static final String WAIT_FOR_REPLY = "wait_reply";
    /**
     * HIDE and DISPLAY are the values kept in dispStatus, and READ and UNREAD the values kept in
     * readStatus.
     */
    public static final String HIDE = "hide";
    public static final String DISPLAY = "display";
    public static final String READ = "read";
    public static final String UNREAD = "unread";

    public static final String OWNER_JID = "ownerjid";
    public static final String OWNER_NICKNAME = "ownernickname";



    private String id;
    private String type;
    private String title;
    private String content;
    private String status;
    /**
     * Starts as "" and setWith ignores null, so getWith never returns null.
     */
    private String with ="";
    /**
     * The time string is what compareTo orders by. The separate timestamp long plays no part in
     * ordering.
     */
    private String time;
    private long timestamp;
    private String dispStatus;//显示状态 hide 和 display
    private String readStatus;//未读状态 read和unread
    private String avatarUrl;
    private String src;
    private String addtional;


    public String getAddtional() {
        return addtional;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getContent() {
        return content;
    }

    public String getDispStatus() {
        return dispStatus;
    }

    public String getId() {
        return id;
    }

    public String getReadStatus() {
        return readStatus;
    }

    public String getSrc() {
        return src;
    }

    public String getStatus() {
        return status;
    }

    public String getTime() {
        return time;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getWith() {
        return with;
    }

    public void setAddtional(String addtional) {
        this.addtional = addtional;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDispStatus(String dispStatus) {
        this.dispStatus = dispStatus;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setReadStatus(String readStatus) {
        this.readStatus = readStatus;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Ignoring null keeps the "" default, including for a null read back from a parcel.
     */
    public void setWith(String with) {
        if(with != null) this.with = with;
    }

    @Override
    public String toString() {
        return "Notice{" +
                "id='" + id + '\'' +
                ", type='" + type + '\'' +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", status='" + status + '\'' +
                ", with='" + with + '\'' +
                ", time='" + time + '\'' +
                ", timestamp=" + timestamp +
                ", dispStatus='" + dispStatus + '\'' +
                ", readStatus='" + readStatus + '\'' +
                ", avatarUrl='" + avatarUrl + '\'' +
                ", src='" + src + '\'' +
                ", addtional='" + addtional + '\'' +
                '}';
    }

    /**
     * Returns 0 because no field is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes thirteen values, twelve strings and one long. Title goes near the end rather than in
     * declaration order, so a new field must be appended at the same position in both methods.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // createFromParcel must read in exactly this order.
        dest.writeString(this.id);
        dest.writeString(this.type);
        dest.writeString(this.content);
        dest.writeString(this.status);
        dest.writeString(this.with);
        dest.writeString(this.time);
        dest.writeLong(this.timestamp);
        dest.writeString(this.dispStatus);
        dest.writeString(this.readStatus);
        dest.writeString(this.src);
        dest.writeString(this.avatarUrl);
        dest.writeString(this.title);
        dest.writeString(this.addtional);
    }

    public static final Creator<Notice> CREATOR = new Creator<Notice>() {
        @Override
        public Notice createFromParcel(Parcel source) {
            // The values go through the setters, so a null sender read from the parcel becomes "".
            Notice notice = new Notice();
            notice.setId(source.readString());
            notice.setType(source.readString());
            notice.setContent(source.readString());
            notice.setStatus(source.readString());
            notice.setWith(source.readString());
            notice.setTime(source.readString());
            notice.setTimestamp(source.readLong());
            notice.setDispStatus(source.readString());
            notice.setReadStatus(source.readString());
            notice.setSrc(source.readString());
            notice.setAvatarUrl(source.readString());
            notice.setTitle(source.readString());
            notice.setAddtional(source.readString());
            return notice;
        }

        @Override
        public Notice[] newArray(int size) {
            return new Notice[size];
        }
    };

    /**
     * If either time is null, the two notices count as equal, and a sort leaves them where the
     * other comparisons place them. Otherwise both strings are parsed into Dates. The earlier
     * notice returns -1, the later 1, and the same instant 0.
     */
    @Override
    public int compareTo(Notice another_notice) {
        if(this.getTime() ==null || another_notice.getTime() == null)
            return 0;
        Date thisDate = TimeUtils.str2Date(this.getTime());//转化timedate的辅助类
        Date another_date = TimeUtils.str2Date(another_notice.getTime());
        if (thisDate.before(another_date)) // 如果thisDate （当前数据）代表的时间在 another_notice 之前,返回负数
            return -1;
        else if (another_date.before(thisDate)) // 如果thisDate （当前数据）代表的时间在 another_notice 之后,返回正数
            return 1;
        else
            return 0; // 如果thisDate （当前数据）代表的时间和another_notice 时间是同一时间,则返回0.
    }

}
