package ak.im.module;

/**
 * An account used on this device, as listed for switching or restoring accounts: the user name
 * on its server (unitId), the login phone and its country, the server, the saved password with
 * how long it stays saved (savePwdTag) and when it was set (savePwdData).
 *
 * <p>The accounts are kept as JSON (fastjson) by the app config, so the field names are the keys.
 */
public class AccountInfo {
    public String unitId;
    public String uName;
    public String phone = "";
    public boolean isUserPhone;
    public String countryName;
    public String countryCode;
    public String countryRegion;
    public Server ent = new Server();
    public String serverId;
    public String headUrl;
    public String pwd;
    public int savePwdTag;
    public long savePwdData;

    public String getPhone() {
        return phone;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    @Override
    public String toString() {
        return "AccountInfo(unitId=" + unitId + ", uName=" + uName + ", phone=" + phone
                + ", isUserPhone=" + isUserPhone + ", server=" + (ent == null ? null : ent.getEnterpriseId())
                + ", savePwdTag=" + savePwdTag + ", savePwdData=" + savePwdData + ")";
    }
}
