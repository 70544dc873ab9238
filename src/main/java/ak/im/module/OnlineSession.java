/*
 * Carries one desktop-session entry as a mutable bean: every field starts null and is filled
 * through setters, in any order, by whoever reads the session list. All values are kept as text,
 * including the login time, so callers convert them themselves.
 */
package ak.im.module;

/**
 * A desktop session of the user's account: device, platform, app version, address and last login
 * time (milliseconds as text); the resource names the client.
 */
public class OnlineSession {

    private String sessionid;
    private String username;
    private String devicename;
    private String platform;
    private String appversion;
    private String resource;
    private String ip;
    /**
     * Milliseconds as a decimal string; nothing here parses it, so a malformed or null value only
     * shows up in the code that reads it.
     */
    private String lastlogintime;

    public String getSessionid() {
        return sessionid;
    }

    public void setSessionid(String sessionid) {
        this.sessionid = sessionid;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getDevicename() {
        return devicename;
    }

    public void setDevicename(String devicename) {
        this.devicename = devicename;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getAppversion() {
        return appversion;
    }

    public void setAppversion(String appversion) {
        this.appversion = appversion;
    }

    public String getResource() {
        return resource;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getLastlogintime() {
        return lastlogintime;
    }

    public void setLastlogintime(String lastlogintime) {
        this.lastlogintime = lastlogintime;
    }

    @Override
    public String toString() {
        // Leaves out the app version, address and login time.
        return "OnlineSession{sessionid=" + sessionid + ", username=" + username + ", device=" + devicename + ", platform="
                + platform + ", resource=" + resource + "}";
    }
}
