package ak.im.module;

/**
 * The enterprise (server) the user chose: its id, name, logo and description, the discovery
 * server it was found through, its file cloud and when it was chosen.
 */
public class EnterpriseInfo {

    public String enterpriseID;
    public String enterpriseName;
    public String enterpriseLogoUrl;
    public String enterpriseDescription;
    public String discoverServerIP;
    public String discoverServerPort;
    public String cloudVendor;
    public String uploadUrl;
    public String downloadUrlPrefix;
    public String fileBucketName;
    public long chooseTimestamp;

    public EnterpriseInfo(String enterpriseID) {
        this.enterpriseID = enterpriseID;
    }

    @Override
    public String toString() {
        return "EnterpriseInfo{id=" + enterpriseID + ", name=" + enterpriseName + ", discover=" + discoverServerIP + ":"
                + discoverServerPort + ", cloud=" + cloudVendor + "}";
    }
}
