/*
 * Describes a user's session folder: its name, id, type, order, unread count, and the session
 * types and session ids it includes, excludes or pins. Type 1 marks the main folder, whose order
 * setOrder forces to 1, and a type 2 folder with no name takes a localized default name in
 * getShowName. The collections are null until set and are stored and returned by reference.
 */
package ak.im.module;

import ak.application.AKApplication;
import app.im.StringResourceIds;
import im.utils.ResourceUtils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;

public class UserFolderItem {
    private String name;
    /**
     * Starts as an empty string, not null.
     */
    private String folderID = "";
    private int folderType = 0;
    /**
     * Each of these collections stays null until its setter runs; getters return the same object,
     * so changes made through them alter this item.
     */
    private HashSet<Integer> includedTypes;
    private HashSet<Integer> excludedTypes;
    private HashSet<String> addIncludedSession;
    private HashSet<String> addExcludedSession;
    /**
     * Pinned sessions use a list, so they keep their order and may repeat, unlike the sets above.
     */
    private ArrayList<String> addPinnedSession;
    /**
     * Stays -1 until setOrder is called.
     */
    private long order = -1L;
    private boolean isMore = false;
    /**
     * Package-private, unlike the other fields, so classes in ak.im.module can set it directly.
     */
    boolean isBelong = false;

    private int unReadSize = 0;

    public UserFolderItem() {
    }

    public UserFolderItem(String name) {
        this.name = name;
    }

    public HashSet<String> getAddExcludedSession() {
        return addExcludedSession;
    }

    public HashSet<String> getAddIncludedSession() {
        return addIncludedSession;
    }

    public ArrayList<String> getAddPinnedSession() {
        return addPinnedSession;
    }

    public HashSet<Integer> getExcludedTypes() {
        return excludedTypes;
    }

    public String getFolderID() {
        return folderID;
    }

    public int getFolderType() {
        return folderType;
    }

    public HashSet<Integer> getIncludedTypes() {
        return includedTypes;
    }

    public String getName() {
        return name;
    }

    public long getOrder() {
        return order;
    }

    public int getUnReadSize() {
        return unReadSize;
    }

    public boolean isBelong() {
        return isBelong;
    }

    // folder type 1 is the main folder
    public boolean isMain(){
        return folderType == 1;
    }
    public boolean isMore() {
        return isMore;
    }

    public void setAddExcludedSession(HashSet<String> addExcludedSession) {
        this.addExcludedSession = addExcludedSession;
    }

    public void setAddIncludedSession(HashSet<String> addIncludedSession) {
        this.addIncludedSession = addIncludedSession;
    }

    public void setAddPinnedSession(ArrayList<String> addPinnedSession) {
        this.addPinnedSession = addPinnedSession;
    }

    public void setBelong(boolean belong) {
        isBelong = belong;
    }

    public void setExcludedTypes(HashSet<Integer> excludedTypes) {
        this.excludedTypes = excludedTypes;
    }

    public void setFolderID(String folderID) {
        this.folderID = folderID;
    }

    public void setFolderType(int folderType) {
        this.folderType = folderType;
    }

    public void setIncludedTypes(HashSet<Integer> includedTypes) {
        this.includedTypes = includedTypes;
    }

    public void setMore(boolean more) {
        isMore = more;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Reads folderType when called: with type 1, setOrder(7) stores 1, and with type 0 it stores
     * 7; set the type first, because changing it later does not adjust the stored order.
     */
    public void setOrder(long order) {
        this.order = isMain() ? 1:order;
    }

    public void setUnReadSize(int unReadSize) {
        this.unReadSize = unReadSize;
    }

    public String getShowName(){
        // an unnamed folder of type 2 shows the default unread folder name
        if (folderType == 2 && TextUtils.isEmpty(name))
            return ResourceUtils.getString(AKApplication.getResourceForString(), StringResourceIds.lng_session_folder_default_unread);
        // In every other case, including a type 2 folder with a name, the stored name is returned
        // as is, possibly null.
        return getName();
    }

    @Override
    public String toString() {
        return "UserFolderItem{" +
                "name='" + name + '\'' +
                ", folderID='" + folderID + '\'' +
                ", folderType=" + folderType +
                ", includedTypes=" + includedTypes +
                ", excludedTypes=" + excludedTypes +
                ", addIncludedSession=" + addIncludedSession +
                ", addExcludedSession=" + addExcludedSession +
                ", addPinnedSession=" + addPinnedSession +
                ", order=" + order +
                ", isMore=" + isMore +
                ", isBelong=" + isBelong +
                ", unReadSize=" + unReadSize +
                '}';
    }
}
