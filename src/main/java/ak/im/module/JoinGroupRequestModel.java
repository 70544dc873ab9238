/*
 * Holds one join-group request. Four values are fixed when it is built: the group simple name, the
 * requester, the reason and the direction. The group details are filled in afterwards through
 * setters, in any order. Until a setter is called, its field keeps the Java default of null or
 * false.
 */
package ak.im.module;

import android.graphics.Bitmap;

/**
 * A request to join a group: the group (simple name), who asks, why and in which direction
 * ("to" for an invitation to the user, with the group's details).
 */
public class JoinGroupRequestModel {

    /**
     * The four m-prefixed final fields are set only by the constructor, so a request's identity
     * cannot change after it is built; each accepts null as given.
     */
    private final String mSimpleName;
    private final String mRequester;
    private final String mReason;
    private final String mDirection;
    private boolean security;
    private String news;
    private String avatarUrl;
    private String pushStatus;
    private boolean bannedStatus;
    private boolean audioStatus;
    private String mAkeyId;
    /**
     * Holds the decoded image itself, while avatarUrl is set separately, so either can be present
     * without the other.
     */
    private Bitmap mAvatar;
    private String mGroupNickname;

    public JoinGroupRequestModel(String simpleName, String requester, String reason, String direction) {
        this.mSimpleName = simpleName;
        this.mRequester = requester;
        this.mReason = reason;
        this.mDirection = direction;
    }

    public String getmSimpleName() {
        return mSimpleName;
    }

    public String getmRequester() {
        return mRequester;
    }

    public void setSecurity(boolean security) {
        this.security = security;
    }

    public void setNews(String news) {
        this.news = news;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setPushStatus(String pushStatus) {
        this.pushStatus = pushStatus;
    }

    public void setBannedStatus(boolean bannedStatus) {
        this.bannedStatus = bannedStatus;
    }

    public void setAudioStatus(boolean audioStatus) {
        this.audioStatus = audioStatus;
    }

    public void setmAkeyId(String mAkeyId) {
        this.mAkeyId = mAkeyId;
    }

    public void setmAvatar(Bitmap mAvatar) {
        this.mAvatar = mAvatar;
    }

    public void setmGroupNickname(String mGroupNickname) {
        this.mGroupNickname = mGroupNickname;
    }

    @Override
    public String toString() {
        // Prints only the identity fields and the nickname; the security, news, avatar, status and
        // id fields are left out.
        return "JoinGroupRequestModel{group=" + mSimpleName + ", requester=" + mRequester + ", reason=" + mReason
                + ", direction=" + mDirection + ", nickname=" + mGroupNickname + "}";
    }
}
