/*
 * Holds the settings of one login: the server, the account identifiers, the password and its
 * encrypted form, the country code and region, and status flags. Most members are plain accessors,
 * with two exceptions. setServer passes the server's app host to HttpURLTools. The country code
 * accessors record whether the code was filled in automatically from a string resource or set
 * explicitly.
 */
package ak.im.module;

import app.im.AppContextHolder;
import app.im.StringResourceIds;
import im.utils.HttpURLTools;
import im.utils.ResourceUtils;

import android.text.TextUtils;

import flavor.AppFlavor;

public class LoginConfig {
    /**
     * INFO_VER1 and INFO_VER2 are the values held in userNameVersion, which starts at INFO_VER1.
     */
    public static final int INFO_VER1 = 1;
    public static final int INFO_VER2 = 2;
    //服务器
    private Server server;
    //手机
    private String phone;
    //用户名
    private String username;
    //uuid
    private String uuid;
    //密码
    private String password;
    //旧的用户名
    private String oldUserName;
    //手机号码归属地
    private String countryRegion;
    //国际电话区号
    private String countryCode;
    private String countryName;
    private String loginKey;
    //是否在线
    private boolean isOnline;
    //是否完善
    private boolean isComplete;
    private String encryptedPassword;
    private String collect_log;
    private String reSendCollectLogNotice;
    private String rootPath;
    //用户名版本
    private int userNameVersion = INFO_VER1;
    private boolean isToken;
    //登录类型
    private int loginCategory = AppFlavor.getDefaultLoginCategory();
    /**
     * Becomes true only when getCountryCode falls back to the resource value, and setCountryCode
     * resets it.
     */
    private boolean isAutoRecognize = false;

    /**
     * Starts with an empty Server, so getServer is non-null until setServer(null) is called.
     */
    public LoginConfig(){
        server = new Server();
    }

    public Server getServer() {
        return server;
    }
    /**
     * Each non-null server re-registers its app host with HttpURLTools. Passing null clears the
     * field but leaves the registered hosts unchanged.
     */
    public void setServer(Server server) {
        this.server = server;
        if (server != null) {
            HttpURLTools.initMainServerHosts(server.getAppSrvHost());
        }
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getLoginKey() {
        return loginKey;
    }

    public void setLoginKey(String loginKey) {
        this.loginKey = loginKey;
    }

    public int getLoginCategory() {
        return loginCategory;
    }

    public void setLoginCategory(int loginCategory) {
        this.loginCategory = loginCategory;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getRootPath() {
        return rootPath;
    }

    public void setRootPath(String rootPath) {
        this.rootPath = rootPath;
    }

    /**
     * On a read with an empty code, this loads the local area code from resources, stores it and
     * marks it auto-recognized. Later reads return the stored value without reloading. For
     * example, setCountryCode("") followed by getCountryCode() yields the resource value with
     * isAutoRecognize true.
     */
    public String getCountryCode() {
        if (TextUtils.isEmpty(countryCode)) {
            countryCode = ResourceUtils.getString(AppContextHolder.getResource(), StringResourceIds.local_area_code);
            setAutoRecognize(true);
        }
        return countryCode;
    }

    /**
     * The flag is cleared even for a null or empty code. In that case the next getCountryCode call
     * reloads the default and sets the flag back to true.
     */
    public void setCountryCode(String countryCode) {
        //如果赋值了代表不需要自动识别
        setAutoRecognize(false);
        this.countryCode = countryCode;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public void setOnline(boolean online) {
        isOnline = online;
    }

    public boolean isComplete() {
        return isComplete;
    }

    public void setComplete(boolean complete) {
        isComplete = complete;
    }

    public String getCollect_log() {
        return collect_log;
    }

    public void setCollect_log(String collect_log) {
        this.collect_log = collect_log;
    }

    public String getReSendCollectLogNotice() {
        return reSendCollectLogNotice;
    }

    public void setReSendCollectLogNotice(String reSendCollectLogNotice) {
        this.reSendCollectLogNotice = reSendCollectLogNotice;
    }

    public String getEncryptedPassword() {
        return encryptedPassword;
    }

    public void setEncryptedPassword(String encryptedPassword) {
        this.encryptedPassword = encryptedPassword;
    }

    public String getOldUserName() {
        return oldUserName;
    }

    public void setOldUserName(String oldUserName) {
        this.oldUserName = oldUserName;
    }

    public String getCountryRegion() {
        return countryRegion;
    }

    public void setCountryRegion(String countryRegion) {
        this.countryRegion = countryRegion;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getUserNameVersion() {
        return userNameVersion;
    }

    public void setUserNameVersion(int userNameVersion) {
        this.userNameVersion = userNameVersion;
    }


    public void setToken(boolean token) {
        isToken = token;
    }

    public boolean isToken() {
        return isToken;
    }

    public boolean isAutoRecognize() {
        return isAutoRecognize;
    }

    public void setAutoRecognize(boolean autoRecognize) {
        isAutoRecognize = autoRecognize;
    }

    @Override
    public String toString() {
        return "LoginConfig{" +
                "server=" + server +
                ", uuid='" + uuid + '\'' +
                ", username='" + username + '\'' +
                ", loginKey='" + loginKey + '\'' +
                ", loginCategory=" + loginCategory +
                ", password='" + password + '\'' +
                ", rootPath='" + rootPath + '\'' +
                ", countryCode='" + countryCode + '\'' +
                ", isOnline=" + isOnline +
                ", isComplete=" + isComplete +
                ", collect_log='" + collect_log + '\'' +
                ", reSendCollectLogNotice='" + reSendCollectLogNotice + '\'' +
                ", userNameVersion=" + userNameVersion +
                ", istoken=" + isToken +
                '}';
    }
}
