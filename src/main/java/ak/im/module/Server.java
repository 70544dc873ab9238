package ak.im.module;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;

import java.util.ArrayList;
import java.util.List;

/**
 * The server an enterprise id resolves to, as the discovery service describes it (a JSON object
 * read with {@link #loads(String)}; the field names are its keys): XMPP and app server addresses,
 * the enterprise, the file cloud with its backups, and feature switches. It also keeps the
 * discovery address in use and what the user typed to find the server.
 */
public class Server {

    private static String tmpDiscoverUrl = "";
    private static String tmpDiscoverPort = "";

    private String xmppDomain;
    private String xmppIP;
    private int xmppPort;
    private String appSrvHost;
    private int appSrvPort;
    private String svrUrltype = "https://";
    private String enterpriseId = "";
    private String enterpriseName;
    private String enterpriseLogo;
    private String enterpriseDes;
    private String providerName;
    private String publicKey;
    private String license_key;
    private String app_secret;
    private String area;
    private String cloudFS;
    private String qiniuUploadUrlPrefix;
    private String qiniuDownloadUrlPrefix;
    private String qiniuFileBucketName;
    private String aliyunfsDownloadUrlPrefix;
    private String awsDownloadUrlPrefix;
    private List<String> downloadPrefixList = new ArrayList<>();
    private List<CloudData> backupClouds = new ArrayList<>();
    private List<String> allow_cc_list;
    /** "partial" when only the countries of allow_cc_list may be chosen. */
    private String allow_cc_list_type;
    private int file_encrypt_ver;
    private boolean support_image_check;
    private boolean support_feedback;
    private boolean audioMcu;

    // kept locally, not part of the discovery data
    private transient String severData;
    private transient boolean effective;
    private transient boolean scan;
    private transient String userInput;
    private transient CloudData mainCloud;

    public Server() {
    }

    /**
     * Reads the discovery JSON. Text that does not parse, or lacks the XMPP domain or the app
     * server host, gives a Server that is not effective.
     */
    public static Server loads(String json) {
        Server server = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                server = JSON.parseObject(json, Server.class, Feature.SupportNonPublicField);
            } catch (Exception e) {
                server = null;
            }
        }
        if (server == null) {
            server = new Server();
            server.effective = false;
            return server;
        }
        server.severData = json;
        server.effective = !TextUtils.isEmpty(server.xmppDomain) && !TextUtils.isEmpty(server.appSrvHost);
        if (server.downloadPrefixList == null) {
            server.downloadPrefixList = new ArrayList<>();
        }
        if (server.backupClouds == null) {
            server.backupClouds = new ArrayList<>();
        }
        return server;
    }

    /**
     * Number for a cloud type in upload reports: aliyun 0, qiniu 1, seaweedfs 2, aws 3, others -1
     * (the same numbers the cloud log uses).
     */
    public static int cloudTypeValue(String cloudType) {
        if ("aliyun".equals(cloudType)) {
            return 0;
        } else if ("qiniu".equals(cloudType)) {
            return 1;
        } else if ("seaweedfs".equals(cloudType)) {
            return 2;
        } else if ("aws".equals(cloudType)) {
            return 3;
        }
        return -1;
    }

    public static String getTmpDiscoverUrl() {
        return tmpDiscoverUrl;
    }

    public static void setTmpDiscoverUrl(String url) {
        tmpDiscoverUrl = url;
    }

    public static String getTmpDiscoverPort() {
        return tmpDiscoverPort;
    }

    public static void setTmpDiscoverPort(String port) {
        tmpDiscoverPort = port;
    }

    /**
     * The download prefix of the main cloud, by its type.
     */
    private String mainDownloadPrefix() {
        if ("seaweedfs".equals(cloudFS)) {
            return svrUrltype + appSrvHost + ":" + appSrvPort + "/app/seaweedfsdownload?fid=";
        } else if ("aliyun".equals(cloudFS)) {
            return aliyunfsDownloadUrlPrefix;
        } else if ("aws".equals(cloudFS)) {
            return awsDownloadUrlPrefix;
        }
        return qiniuDownloadUrlPrefix;
    }

    /**
     * Index -1 is the main cloud, 0 and up the backup clouds; null for an index out of range.
     */
    public synchronized CloudData getCloudDataByIndex(int index) {
        if (index == -1) {
            if (mainCloud == null) {
                CloudData main = new CloudData();
                main.setCloud_type(cloudFS);
                main.setBucket_name(qiniuFileBucketName);
                main.setUrl_prefix(mainDownloadPrefix());
                main.setUpload_url(qiniuUploadUrlPrefix);
                main.setMain(true);
                mainCloud = main;
            }
            return mainCloud;
        }
        if (backupClouds == null || index < 0 || index >= backupClouds.size()) {
            return null;
        }
        return backupClouds.get(index);
    }

    /**
     * Counts a failure of the cloud at the index; after repeated failures {@link
     * CloudData#dropUse(int)} keeps it out of use for a while.
     */
    public synchronized void disableMainCloud(int index, Throwable error) {
        CloudData cloud = getCloudDataByIndex(index);
        if (cloud != null) {
            cloud.errorSize++;
            cloud.dropTime = System.currentTimeMillis();
        }
    }

    /**
     * A success on the cloud at the index clears its failures.
     */
    public synchronized void enableMainCloud(int index) {
        CloudData cloud = getCloudDataByIndex(index);
        if (cloud != null) {
            cloud.errorSize = 0;
            cloud.dropTime = 0;
        }
    }

    public String getSeverData() {
        return severData;
    }

    public boolean isEffective() {
        return effective;
    }

    public void setEffective(boolean effective) {
        this.effective = effective;
    }

    public boolean isScan() {
        return scan;
    }

    public void setScan(boolean scan) {
        this.scan = scan;
    }

    public String getUserInput() {
        return userInput;
    }

    public void setUserInput(String userInput) {
        this.userInput = userInput;
    }

    public String getXmppDomain() {
        return xmppDomain;
    }

    public String getXmppIP() {
        return xmppIP;
    }

    public int getXmppPort() {
        return xmppPort;
    }

    public String getAppSrvHost() {
        return appSrvHost;
    }

    public int getAppSrvPort() {
        return appSrvPort;
    }

    /**
     * The scheme put before the app server host, e.g. "https://".
     */
    public String getSvrUrltype() {
        return svrUrltype;
    }

    public String getEnterpriseId() {
        return enterpriseId;
    }

    public String getEnterpriseName() {
        return enterpriseName;
    }

    public String getEnterpriseLogo() {
        return enterpriseLogo;
    }

    public String getEnterpriseDes() {
        return enterpriseDes;
    }

    public String getProviderName() {
        return providerName;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public String getLicense_key() {
        return license_key;
    }

    public String getApp_secret() {
        return app_secret;
    }

    public String getArea() {
        return area;
    }

    public String getCloudFS() {
        return cloudFS;
    }

    public String getQiniuUploadUrlPrefix() {
        return qiniuUploadUrlPrefix;
    }

    public String getQiniuDownloadUrlPrefix() {
        return qiniuDownloadUrlPrefix;
    }

    public String getQiniuFileBucketName() {
        return qiniuFileBucketName;
    }

    public String getAliyunfsDownloadUrlPrefix() {
        return aliyunfsDownloadUrlPrefix;
    }

    public String getAwsDownloadUrlPrefix() {
        return awsDownloadUrlPrefix;
    }

    public List<String> getDownloadPrefixList() {
        return downloadPrefixList;
    }

    public List<CloudData> getBackupClouds() {
        return backupClouds;
    }

    public List<String> getAllow_cc_list() {
        return allow_cc_list;
    }

    public String getAllow_cc_list_type() {
        return allow_cc_list_type;
    }

    public int getFile_encrypt_ver() {
        return file_encrypt_ver;
    }

    public boolean isSupport_image_check() {
        return support_image_check;
    }

    public boolean isSupport_feedback() {
        return support_feedback;
    }

    public void setSupport_feedback(boolean support_feedback) {
        this.support_feedback = support_feedback;
    }

    public boolean isAudioMcu() {
        return audioMcu;
    }

    @Override
    public String toString() {
        return "Server{xmppDomain=" + xmppDomain + ", xmppIP=" + xmppIP + ", xmppPort=" + xmppPort + ", appSrvHost="
                + appSrvHost + ", appSrvPort=" + appSrvPort + ", enterpriseId=" + enterpriseId + ", cloudFS=" + cloudFS
                + ", effective=" + effective + "}";
    }
}
