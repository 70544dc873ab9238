/*
 * Gson-mapped description of this device and its server nodes. Field initializers fill in the
 * product type, device system, app version and serial number when an instance is created, and url,
 * serverId and nodeData are left for the caller to set. With no explicit constructor, Gson
 * deserialization runs these initializers too and then overwrites any fields present in the JSON.
 */
package ak.retrofit;

import im.sdk.manager.AppConfigManager;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ServerNodeConfig {
    @SerializedName("productType")
    private String productType = "zenchat";
    @SerializedName("deviceSystem")
    private String deviceSystem = "android";
    @SerializedName("ver")
    private String ver = AppConfigManager.getInstance().getVersion();
    @SerializedName("url")
    private String url;
    @SerializedName("serialNumber")
    private String serialNumber = AppConfigManager.getInstance().getmLoginCfg().getUuid();
    @SerializedName("serverId")
    private String serverId;
    @SerializedName("nodeData")
    private List<ServerNode> nodeData;

    public String getDeviceSystem() {
        return deviceSystem;
    }

    public List<ServerNode> getNodeData() {
        return nodeData;
    }

    public String getProductType() {
        return productType;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getServerId() {
        return serverId;
    }

    public String getUrl() {
        return url;
    }

    public String getVer() {
        return ver;
    }

    public void setDeviceSystem(String deviceSystem) {
        this.deviceSystem = deviceSystem;
    }

    public void setNodeData(List<ServerNode> nodeData) {
        this.nodeData = nodeData;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }
}
