/*
 * Describes one department parsed by Gson from JSON (id, parent id, name, member count, priority,
 * virtual flag), plus fields filled in after parsing: tree level, expansion state, three prepared
 * display strings and the list of child ids. getDisplayName joins the department name and the
 * group name, and getPinYin lazily builds and caches a pinyin form of the same two names. The
 * prepared display strings are only stored here; their getters turn a missing value into "" so
 * callers never see null.
 */
package ak.im.module;

import im.utils.PinyinUtils;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class OrganizationBean {
    /**
     * Constant id "0", the same value OrgNode uses as its default parent id.
     */
    public static final String ROOT_ORG_ID="0";

    @SerializedName("department_id")
    public String mId;
    @SerializedName("parent_department_id")
    public String mParentId;

    @SerializedName("name")
    public String mDepartment;//公司
    /**
     * 有部门名,没有小组的用""表示
     */
    public String mGroup="";//小组
    @SerializedName("count")
    public long mCount;

    @SerializedName("priority")
    private long mPriority;

    @SerializedName("is_virtual")
    private boolean isVirtual;


    /**
     * 当前组织结构的组织有多少层级,本身的能拿到，长短码和其他的计算
     */
    private int level;

    /**
     * 是否展开了当前的组织结构
     */
    private boolean isExpanded=false;

    /**
     * 以当前组织结构为clue，和清除到这儿的长码
     */
    private String mDetailOrgName;

    /**
     * 以当前组织结构为clue,清除到这儿的短码
     */
    private String mOrgDisplayName;

    /**
     * 以当前组织结构，保留到这儿的短码和长码，中间的清除
     */
    private String mSimpleOrgDisplayName;

    /**
     * 子节点的id列表集合
     */
    public ArrayList<String> childIds=new ArrayList<>();

    /**
     * Cached pinyin; "" means not built yet, and getPinYin fills it on first use.
     */
    private String mPinYin="";

    public String getmId(){
        return mId;
    }

    /**
     * Appends without checking for duplicates, so adding the same id twice keeps both entries.
     */
    public void addChildId(String id){
        childIds.add(id);
    }

    /**
     * Returns the live list, so a caller's changes alter this bean's children.
     */
    public ArrayList<String> getChildIds(){
        return childIds;
    }

    /**
     * Always false for this class, whatever the fields hold.
     */
    public boolean isAllowChoose(){
        return false;
    }

    /**
     * 获取到以自己为节点的所有小组名字
     */
    @NonNull
    public String getDetailOrgName() {
        // A detail name that was never set reads as "" rather than null.
        return mDetailOrgName==null?"":mDetailOrgName;
    }

    /**
     * Puts " - " only between two non-empty parts: department "Sales" and group "East" give "Sales
     * - East", group alone gives "East", and both empty give "".
     */
    public String getDisplayName(){
        StringBuilder builder=new StringBuilder();
        String title=getmDepartmentDisplayName();
        if(!TextUtils.isEmpty(title)){
            builder.append(title);
        }
        if(!TextUtils.isEmpty(mGroup)){
            if(!TextUtils.isEmpty(title)){
                builder.append(" - ");
            }
            builder.append(mGroup);
        }

        return builder.toString();
    }

    public int getLevel(){
        return level;
    }

    /**
     * 获取到清除到以自己为节点的部门前缀
     */
    @NonNull
    public String getOrgDisplayName() {
        return mOrgDisplayName==null?"":mOrgDisplayName;
    }

    public String getPinYin(){
        // Once built, the cached value is returned without recomputing, so later name changes are
        // not reflected until refreshPinYin runs.
        if(!TextUtils.isEmpty(mPinYin)){
            return mPinYin;
        }
        // With neither name set, nothing is built and the initial "" comes back.
        if(!TextUtils.isEmpty(mDepartment)||!TextUtils.isEmpty(mGroup)){
            refreshPinYin();
        }
        return mPinYin;
    }

    /**
     * 显示第一级和最后一级，中间除外之和
     */
    public String getSimpleOrgDisplayName() {
        return mSimpleOrgDisplayName==null?"":mSimpleOrgDisplayName;
    }

    /**
     * 拿到清除到父节点的长码部门
     */
    public String getmDepartmentDisplayName(){
        // Copies mDepartment but turns null or empty into "".
        StringBuilder builder=new StringBuilder();
        if(!TextUtils.isEmpty(mDepartment)){
            builder.append(mDepartment);
        }
        return builder.toString();
    }

    public String getmParentId() {
        return mParentId;
    }

    public long getmPriority() {
        return mPriority;
    }

    public boolean isExpanded() {
        return isExpanded;
    }



    public boolean isVirtual() {
        return isVirtual;
    }

    public void refreshPinYin(){
        // Department pinyin replaces the cached value; group pinyin is then appended with no
        // separator.
        if(!TextUtils.isEmpty(mDepartment)){
            mPinYin="";
            mPinYin=PinyinUtils.getPingYin(mDepartment);
        }
        if(!TextUtils.isEmpty(mGroup)){
            mPinYin+=PinyinUtils.getPingYin(mGroup);
        }
    }

    public void setDetailOrgName(String mDetailOrgName) {
        this.mDetailOrgName = mDetailOrgName;
    }

    public void setExpanded(boolean expanded) {
        isExpanded = expanded;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * 设置清除到当前节点的长码+短码部门集合
     */
    public void setOrgDisplayName(String mOrgDisplayName) {
        this.mOrgDisplayName = mOrgDisplayName;
    }

    public void setSimpleOrgDisplayName(String mSimpleOrgDisplayName) {
        this.mSimpleOrgDisplayName = mSimpleOrgDisplayName;
    }

    public void setVirtual(boolean virtual) {
        isVirtual = virtual;
    }

    public void setmPriority(long mPriority) {
        this.mPriority = mPriority;
    }

    @Override
    public String toString() {
        // Lists every field, the derived display strings and child ids included.
        return "OrganizationBean{" +
                "mId='" + mId + '\'' +
                ", mParentId='" + mParentId + '\'' +
                ", mDepartment='" + mDepartment + '\'' +
                ", mGroup='" + mGroup + '\'' +
                ", mCount=" + mCount +
                ", mPriority=" + mPriority +
                ", isVirtual=" + isVirtual +
                ", level=" + level +
                ", isExpanded=" + isExpanded +
                ", mDetailOrgName='" + mDetailOrgName + '\'' +
                ", mOrgDisplayName='" + mOrgDisplayName + '\'' +
                ", mSimpleOrgDisplayName='" + mSimpleOrgDisplayName + '\'' +
                ", childIds=" + childIds +
                ", mPinYin='" + mPinYin + '\'' +
                '}';
    }
}
