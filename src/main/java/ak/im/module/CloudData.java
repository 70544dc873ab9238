/*
 * Describes one cloud storage target: its type, bucket, URL prefix, upload URL and whether it is
 * the main one. It also keeps an error count and a drop timestamp, which callers update through
 * the public fields, so that dropUse can bench the target for a while after repeated failures and
 * then restore it.
 */
package ak.im.module;

import im.utils.Log;

import android.text.TextUtils;

public class CloudData
{
    String bucket_name;
    String cloud_type;
    String url_prefix;
    String upload_url;
    boolean isMain=false;

    /**
     * Failures counted by callers; dropUse only starts blocking at 3 or more.
     */
    public int errorSize=0;
    /**
     * Epoch millis from which the block window is measured.
     */
    public long dropTime=0;

    //true 此云正在屏蔽不用
    public boolean dropUse(int max_drop_time_second){
        // Fewer than three errors never blocks, whatever dropTime holds.
        if(errorSize<3) return false;
        //未超过屏蔽时间
        if(System.currentTimeMillis()-this.dropTime<max_drop_time_second*1000L){
            return true;
        }
        else{
            // Once the window has passed, the counters reset so the target is tried again and must
            // fail three more times to be blocked.
            this.errorSize=0;
            this.dropTime=0;
            return false;
        }
    }

    /**
     * Compares the toString output, so all five configuration fields must match while the error
     * counters are ignored; cd must not be null. This overloads rather than overrides
     * Object.equals, so collections won't call it.
     */
    public boolean equals(CloudData cd){
        boolean result = this.toString().equals(cd.toString());
        Log.i("CloudData",this.toString()+"\n"+cd.toString()+"\nresult:"+result);
        return result;
    }

    public String getBucket_name() {
        return bucket_name;
    }

    public String getCloud_type() {
        return cloud_type;
    }

    public String getUpload_url() {
        return upload_url;
    }

    public String getUrl_prefix() {
        // Adds a trailing slash so callers can append a path directly; null or empty prefixes are
        // returned unchanged.
        if(!TextUtils.isEmpty(url_prefix)&&!url_prefix.endsWith("/"))
            return url_prefix+"/";
        else
            return url_prefix;
    }

    public boolean isMain() {
        return isMain;
    }

    public void setBucket_name(String bucket_name) {
        this.bucket_name = bucket_name;
    }

    public void setCloud_type(String cloud_type) {
        this.cloud_type = cloud_type;
    }

    public void setMain(boolean main) {
        isMain = main;
    }

    public void setUpload_url(String upload_url) {
        this.upload_url = upload_url;
    }

    public void setUrl_prefix(String url_prefix) {
        this.url_prefix = url_prefix;
    }

    @Override
    public String toString() {
        return "CloudData{" +
                "cloud_type='" + cloud_type + '\'' +
                ", bucket_name='" + bucket_name + '\'' +
                ", url_prefix='" + url_prefix + '\'' +
                ", upload_url='" + upload_url + '\'' +
                ", isMain=" + isMain +
                '}';
    }
}
