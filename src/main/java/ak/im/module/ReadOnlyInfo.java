/*
 * Carries read-only policy flags for features and file types, plus a func_use_type code that
 * decides whether read-only mode is forced. It travels between Android components as a Parcelable
 * and is stored as text through fastjson with getData and loads. isForceUse combines the code, the
 * plain func_use flag and, for one code, the current user's role from RoleManager.
 */
package ak.im.module;

import im.sdk.manager.RoleManager;
import im.utils.Log;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSON;

public class ReadOnlyInfo implements Parcelable {
    private boolean func_open;
    private boolean func_use;
    private boolean desktop_open;
    private boolean doc_open;
    private boolean audio_vedio_open;
    private boolean image_open;
    private boolean zip_open;
    /**
     * -1 means no type was set; isForceUse then falls back to func_use.
     */
    private int func_use_type=-1;
    /**
     * Reads values in the same order writeToParcel writes them, and any nonzero byte becomes true.
     */
    protected ReadOnlyInfo(Parcel in) {
        func_open = in.readByte() != 0;
        func_use = in.readByte() != 0;
        desktop_open = in.readByte() != 0;
        doc_open = in.readByte() != 0;
        audio_vedio_open = in.readByte() != 0;
        image_open = in.readByte() != 0;
        zip_open = in.readByte() != 0;
        func_use_type=in.readInt();
    }

    public static final Creator<ReadOnlyInfo> CREATOR = new Creator<ReadOnlyInfo>() {
        @Override
        public ReadOnlyInfo createFromParcel(Parcel in) {
            return new ReadOnlyInfo(in);
        }

        @Override
        public ReadOnlyInfo[] newArray(int size) {
            return new ReadOnlyInfo[size];
        }
    };



    /**
     * A null info gives "" instead of JSON text; the result is logged either way.
     */
    public static String getData(ReadOnlyInfo info){
        String str="";
        if(info!=null){
            str= JSON.toJSONString(info);
        }
        Log.i("ReadOnlyInfo","jsonString str is  "+str);
        return str;
    }

    /**
     * Any parse exception is caught and logged, and null is returned.
     */
    public static ReadOnlyInfo loads(String str){
        ReadOnlyInfo info=null;
        try{
            info=JSON.parseObject(str,ReadOnlyInfo.class);
        }catch (Exception e){
            e.printStackTrace();
            Log.i("ReadOnlyInfo","load str failed ,error message is "+e.getMessage());
        }
        return info;
    }


    public int getFunc_use_type() {
        return func_use_type;
    }

    public boolean isAudio_vedio_open() {
        return audio_vedio_open;
    }

    public boolean isDesktop_open() {
        return desktop_open;
    }

    public boolean isDoc_open() {
        return doc_open;
    }

    /**
     * 是否强制只读
     */
    public boolean isForceUse(){
        // Without a type code, the plain func_use flag decides.
        if(func_use_type==-1){
            return func_use;
        }
        switch (func_use_type){
            // Code 1 never forces read-only.
            case 1:return false;
            // Code 2 takes the current user's role setting; if RoleManager has no role, it falls
            // back to func_use.
            case 2: Role role=RoleManager.getInstance().getUserMeRole();
            if(role==null){
                Log.e("isForceUse","userMeRole is null,use old");
                return func_use;
            }
            return role.force_only_read;
            // Every other code, such as 0 or 3, forces read-only.
            default:return true;
        }
    }

    public boolean isFunc_open() {
        return func_open;
    }

    public boolean isFunc_use() {
        return func_use;
    }

    public boolean isImage_open() {
        return image_open;
    }

    public boolean isZip_open() {
        return zip_open;
    }

    public void setAudio_vedio_open(boolean audio_vedio_open) {
        this.audio_vedio_open = audio_vedio_open;
    }

    public void setDesktop_open(boolean desktop_open) {
        this.desktop_open = desktop_open;
    }

    public void setDoc_open(boolean doc_open) {
        this.doc_open = doc_open;
    }

    public void setFunc_open(boolean func_open) {
        this.func_open = func_open;
    }

    public void setFunc_use(boolean func_use) {
        this.func_use = func_use;
    }

    public void setFunc_use_type(int func_use_type) {
        this.func_use_type = func_use_type;
    }

    public void setImage_open(boolean image_open) {
        this.image_open = image_open;
    }

    public void setZip_open(boolean zip_open) {
        this.zip_open = zip_open;
    }

    /**
     * Leaves every flag false and func_use_type at -1.
     */
    public ReadOnlyInfo() {
    }

    @Override
    public int describeContents() {
        // 0 tells Android the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor.
        dest.writeByte((byte) (func_open ? 1 : 0));
        dest.writeByte((byte) (func_use ? 1 : 0));
        dest.writeByte((byte) (desktop_open ? 1 : 0));
        dest.writeByte((byte) (doc_open ? 1 : 0));
        dest.writeByte((byte) (audio_vedio_open ? 1 : 0));
        dest.writeByte((byte) (image_open ? 1 : 0));
        dest.writeByte((byte) (zip_open ? 1 : 0));
        dest.writeByte((byte) func_use_type);
    }

    /**
     * Leaves func_use_type at -1, so isForceUse returns the given func_use.
     */
    public ReadOnlyInfo(boolean func_open, boolean func_use, boolean desktop_open, boolean doc_open, boolean audio_vedio_open, boolean image_open, boolean zip_open) {
        this.func_open = func_open;
        this.func_use = func_use;
        this.desktop_open = desktop_open;
        this.doc_open = doc_open;
        this.audio_vedio_open = audio_vedio_open;
        this.image_open = image_open;
        this.zip_open = zip_open;
    }

    /**
     * Sets func_use to false, so it only counts when the code is -1 or when code 2 finds no role.
     */
    public ReadOnlyInfo(boolean func_open,int func_use_type, boolean desktop_open, boolean doc_open, boolean audio_vedio_open, boolean image_open, boolean zip_open) {
        this.func_open = func_open;
        this.func_use = false;
        this.desktop_open = desktop_open;
        this.doc_open = doc_open;
        this.audio_vedio_open = audio_vedio_open;
        this.image_open = image_open;
        this.zip_open = zip_open;
        this.func_use_type=func_use_type;
    }
}
