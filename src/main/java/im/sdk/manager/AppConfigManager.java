package im.sdk.manager;

import app.callback.OnResultCallback;
import org.jivesoftware.smack.packet.Stanza;
import ak.im.module.AKCDiscoverGlobal;
import ak.im.module.AccountInfo;
import ak.im.module.ChatMessage;
import ak.im.module.ComplaintCodeTime;
import ak.im.module.CountryBean;
import ak.im.module.EnterpriseInfo;
import ak.im.module.Group;
import ak.im.module.GroupSpeakBean;
import ak.im.module.LanResourceData;
import ak.im.module.LanResourceDiffData;
import ak.im.module.User;
import ak.im.module.LastSeenBean;
import ak.im.module.LoginConfig;
import ak.im.module.OpenReportData;
import ak.im.module.OtherBoxNotice;
import ak.im.module.ReadOnlyInfo;
import ak.im.module.RequestSignUpResult;
import ak.im.module.ResetPwdData;
import ak.im.module.SecurityConfig;
import ak.im.module.Server;
import ak.im.module.SignUpBuilder;
import ak.im.module.SupportTranslateLanInfo;
import ak.im.module.TalbeVoData;
import ak.im.module.UpdateBean;
import ak.im.module.UserFolderItem;
import ak.application.AKApplication;
import ak.im.module.BoxInfoBean;
import ak.retrofit.BoxTalkManagerAPI;
import ak.network.AKApi;
import api.ApiClientFactory;
import api.ApiResponse;
import app.db.DataBaseHelper;
import app.db.KVDBHelper;
import app.im.AppConstants;
import app.im.AppContextHolder;
import app.im.StringResourceIds;
import codec.Md5Util;
import com.asim.protobuf.Akeychat;
import im.utils.EventBusHelper;
import im.utils.HttpURLTools;
import im.utils.Log;
import im.utils.ResourceUtils;
import im.utils.TimeUtils;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The app's settings and the current server, account and login state. Login data and settings
 * live in SharedPreferences (global ones under fixed keys, per-account ones under keys prefixed
 * with the account name), the servers of other boxes and the small key/value records of an
 * account in that account's database, and the app-wide key/value store is {@link KVDBHelper}.
 */
public class AppConfigManager {
    private static final String TAG = "AppConfigManager";
    private static final String PREFS_NAME = "akey_app_config";

    // ---- static state read by screens ----
    /** The notice of another box waiting to be shown as a dialog. */
    public static OtherBoxNotice otherBoxNotice;
    /** Pending connect requests of other boxes, as last reported by the box info. */
    public static int lastConnectReqCount;
    /** Whether the current box has been initialised (has a management site set up). */
    public static boolean initialized = true;

    private static volatile AppConfigManager instance;

    public static AppConfigManager getInstance() {
        if (instance == null) {
            synchronized (AppConfigManager.class) {
                if (instance == null) {
                    instance = new AppConfigManager();
                }
            }
        }
        return instance;
    }

    private final Context context;
    private final SharedPreferences sp;
    private DataBaseHelper dbHelper;

    private final LoginConfig mLoginCfg;
    private final EnterpriseConfig mEnterpriseCfg;
    private final SecurityConfig mSecurityCfg = new SecurityConfig();

    // ---- public fields used directly by callers ----
    /** Set when the login data changed since the last SASL exchange (new password or account). */
    public boolean dirty;
    /** True once the account's data was restored from the local database in this run. */
    public boolean dataLoaded;
    /** Nickname handed over by a one-key login or a sign-up, shown once after login. */
    public String nickname = "";
    /** The user name a one-key-login provider returned, sent back in the SASL response. */
    public String cachedUserName = "";
    public boolean isOneKeyLoginEnabled;
    private boolean isSipMessageSwitch = true;

    private AppConfigManager() {
        context = AppContextHolder.get();
        sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        mLoginCfg = new LoginConfig();
        mEnterpriseCfg = new EnterpriseConfig();
        loadLoginConfig();
        // the device id is read straight from the login config (discovery's deviceId), so it exists from the start
        getDeviceUUID(false);
        mEnterpriseCfg.load();
        loadGlobalSettings();
        Log.i(TAG, "config loaded, user:" + mLoginCfg.getUsername());
    }

    // =====================================================================================
    // storage helpers
    // =====================================================================================

    /** Keys of one account's settings carry the account name so accounts do not share them. */
    private String userKey(String key) {
        String name = mLoginCfg.getUsername();
        return (name == null ? "" : name) + "_" + key;
    }

    private void putValue(String key, Object value) {
        SharedPreferences.Editor editor = sp.edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, value.toString());
        }
        editor.apply();
    }

    /** The app-wide key/value store that several screens read and write directly. */
    public KVDBHelper getMMKV() {
        return KVDBHelper.KV();
    }

    public void initDBHelper(DataBaseHelper helper) {
        this.dbHelper = helper;
    }

    private DataBaseHelper db() {
        if (dbHelper == null) {
            dbHelper = DataBaseHelper.getDataBaseHelper();
        }
        return dbHelper;
    }

    // =====================================================================================
    // login configuration
    // =====================================================================================

    private void loadLoginConfig() {
        String serverData = sp.getString("server_data", "");
        if (!TextUtils.isEmpty(serverData)) {
            try {
                Server server = Server.loads(serverData);
                if (server != null) {
                    mLoginCfg.setServer(server);
                }
            } catch (Exception e) {
                Log.w(TAG, "load server failed:" + e.getMessage());
            }
        }
        mLoginCfg.setUsername(sp.getString("username", null));
        mLoginCfg.setOldUserName(sp.getString("old_username", null));
        mLoginCfg.setPhone(sp.getString("phone", null));
        mLoginCfg.setUuid(sp.getString("uuid", null));
        mLoginCfg.setPassword(sp.getString("password", null));
        mLoginCfg.setEncryptedPassword(sp.getString("encrypted_password", null));
        String cc = sp.getString("country_code", null);
        if (!TextUtils.isEmpty(cc)) {
            mLoginCfg.setCountryCode(cc);
        }
        mLoginCfg.setCountryName(sp.getString("country_name", ""));
        mLoginCfg.setCountryRegion(sp.getString("country_region", null));
        mLoginCfg.setLoginKey(sp.getString("login_key", null));
        if (sp.contains("login_category")) {
            mLoginCfg.setLoginCategory(sp.getInt("login_category", mLoginCfg.getLoginCategory()));
        }
        mLoginCfg.setRootPath(sp.getString("root_path", null));
        mLoginCfg.setOnline(sp.getBoolean("online", false));
        mLoginCfg.setToken(sp.getBoolean("is_token", false));
        mLoginCfg.setUserNameVersion(sp.getInt("username_version", LoginConfig.INFO_VER1));
        // the account picked in the saved accounts list (its password cleared for the switch) logs in with its saved one
        String chosen = getChosenAccount();
        for (AccountInfo a : TextUtils.isEmpty(mLoginCfg.getPassword()) && !chosen.equals(mLoginCfg.getUsername()) ? getAccountInfos() : new ArrayList<AccountInfo>()) {
            if (chosen.equals(a.unitId)) {
                mLoginCfg.setServer(Server.loads(JSON.toJSONString(a.ent)));
                mLoginCfg.setUsername(a.uName);
                mLoginCfg.setPhone(a.phone);
                mLoginCfg.setLoginKey(a.isUserPhone ? a.phone : a.uName);
                mLoginCfg.setLoginCategory(a.isUserPhone ? 1 : 2);
                mLoginCfg.setPassword(a.pwd);
                mLoginCfg.setOnline(true);
            }
        }
    }

    /** Saves the login configuration and marks the account as logged in. */
    public void saveLoginConfig() {
        saveLoginConfig(true);
    }

    /**
     * Saves the login configuration. {@code online} is kept with it: an account saved online is
     * logged in again automatically on the next start.
     */
    public void saveLoginConfig(boolean online) {
        mLoginCfg.setOnline(online);
        SharedPreferences.Editor editor = sp.edit();
        Server server = mLoginCfg.getServer();
        editor.putString("server_data", server == null ? "" : server.getSeverData());
        editor.putString("username", mLoginCfg.getUsername());
        editor.putString("old_username", mLoginCfg.getOldUserName());
        editor.putString("phone", mLoginCfg.getPhone());
        editor.putString("uuid", mLoginCfg.getUuid());
        editor.putString("password", mLoginCfg.getPassword());
        editor.putString("encrypted_password", mLoginCfg.getEncryptedPassword());
        editor.putString("country_code", mLoginCfg.getCountryCode());
        editor.putString("country_name", mLoginCfg.getCountryName());
        editor.putString("country_region", mLoginCfg.getCountryRegion());
        editor.putString("login_key", mLoginCfg.getLoginKey());
        editor.putInt("login_category", mLoginCfg.getLoginCategory());
        editor.putString("root_path", mLoginCfg.getRootPath());
        editor.putBoolean("online", online);
        editor.putBoolean("is_token", mLoginCfg.isToken());
        editor.putInt("username_version", mLoginCfg.getUserNameVersion());
        editor.apply();
    }

    public LoginConfig getmLoginCfg() {
        return mLoginCfg;
    }

    public EnterpriseConfig getmEnterpriseCfg() {
        return mEnterpriseCfg;
    }

    public Server getServer() {
        return mLoginCfg.getServer();
    }

    /** Makes {@code server} the current server and keeps it for the next start. */
    public void setAndSaveServerInfo(Server server) {
        mLoginCfg.setServer(server);
        putValue("server_data", server == null ? "" : server.getSeverData());
        loadServerConfig();
    }

    /** Makes {@code server} the current server for this run without saving it. */
    public void saveServerIntoRAM(Server server) {
        mLoginCfg.setServer(server);
        loadServerConfig();
    }

    public String getUsername() {
        return mLoginCfg.getUsername();
    }

    public void setUsername(String username) {
        String old = mLoginCfg.getUsername();
        if (old != null && !old.equals(username)) {
            mLoginCfg.setOldUserName(old);
            putValue("old_username", old);
        }
        if (old == null || !old.equals(username)) {
            dirty = true;
        }
        mLoginCfg.setUsername(username);
        putValue("username", username);
    }

    public String getOldUsername() {
        return mLoginCfg.getOldUserName();
    }

    public String getPassword() {
        return mLoginCfg.getPassword();
    }

    public void setPassword(String password) {
        if (!TextUtils.equals(password, mLoginCfg.getPassword())) {
            dirty = true;
        }
        mLoginCfg.setPassword(password);
    }

    public String getEncryptedPassword() {
        return mLoginCfg.getEncryptedPassword();
    }

    public void setEncryptedPassword(String encryptedPassword) {
        mLoginCfg.setEncryptedPassword(encryptedPassword);
    }

    /** Stores the MD5 of the password (or the token that stands for it) for the next login. */
    public void putMD5Password(String md5Password) {
        mLoginCfg.setPassword(md5Password);
        putValue("password", md5Password);
    }

    /** Sets and saves both forms of the password after a sign-up or a reset. */
    public void savePassword(String md5Password, String encryptedPassword) {
        mLoginCfg.setPassword(md5Password);
        mLoginCfg.setEncryptedPassword(encryptedPassword);
        dirty = true;
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("password", md5Password);
        editor.putString("encrypted_password", encryptedPassword);
        editor.apply();
    }

    /** Forgets the saved password so the next start does not log in by itself. */
    public void clearPwdInSharedPref() {
        mLoginCfg.setPassword(null);
        mLoginCfg.setEncryptedPassword(null);
        mLoginCfg.setOnline(false);
        currentMd5Pwd = null;
        SharedPreferences.Editor editor = sp.edit();
        editor.remove("password");
        editor.remove("encrypted_password");
        editor.remove("current_md5_pwd");
        editor.putBoolean("online", false);
        editor.apply();
        // an account picked in the saved accounts list is the one the restart after this exit logs in
        if (isChosenLogin()) {
            loadLoginConfig();
        }
    }

    private String currentMd5Pwd;

    public String getCurrentMd5Pwd() {
        if (currentMd5Pwd == null) {
            currentMd5Pwd = sp.getString("current_md5_pwd", null);
        }
        return currentMd5Pwd;
    }

    public void setCurrentMd5Pwd(String md5Pwd) {
        currentMd5Pwd = md5Pwd;
        putValue("current_md5_pwd", md5Pwd);
    }

    /** Asks the server whether {@code password} is the password of the logged-in account. */
    public Observable<Akeychat.PasswordCheckResponse> checkPassword(String password) {
        return ConnectionManager.Companion.getInstance()
                .sendIQWithRx(new app.smack.CheckPasswordIQ(UserManager.getIQFromTo(), password))
                .map(s -> ((app.smack.CheckPasswordIQ) s).getMResponse());
    }

    public String getPhone() {
        return mLoginCfg.getPhone();
    }

    public void setPhone(String phone) {
        mLoginCfg.setPhone(phone);
    }

    public void savePhone(String phone) {
        mLoginCfg.setPhone(phone);
        putValue("phone", phone);
    }

    public String getLoginKey() {
        return mLoginCfg.getLoginKey();
    }

    public void setLoginKey(String loginKey) {
        if (!TextUtils.equals(loginKey, mLoginCfg.getLoginKey())) {
            dirty = true;
        }
        mLoginCfg.setLoginKey(loginKey);
        putValue("login_key", loginKey);
    }

    public int getLoginCategory() {
        return mLoginCfg.getLoginCategory();
    }

    public void setLoginCategory(int category) {
        mLoginCfg.setLoginCategory(category);
    }

    public void saveLoginKeyAndCategory() {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("login_key", mLoginCfg.getLoginKey());
        editor.putInt("login_category", mLoginCfg.getLoginCategory());
        editor.apply();
    }

    public void clearPhoneAndLoginKey() {
        mLoginCfg.setPhone(null);
        mLoginCfg.setLoginKey(null);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove("phone");
        editor.remove("login_key");
        editor.apply();
    }

    public void setToken(boolean token) {
        mLoginCfg.setToken(token);
    }

    public boolean isOnline() {
        return mLoginCfg.isOnline();
    }

    public void setOnline(boolean online) {
        mLoginCfg.setOnline(online);
    }

    public String getCountryCode() {
        return mLoginCfg.getCountryCode();
    }

    public void setCountryCode(String countryCode) {
        mLoginCfg.setCountryCode(countryCode);
        putValue("country_code", countryCode);
    }

    public String getCountryName() {
        return mLoginCfg.getCountryName();
    }

    public String getCountryRegion() {
        return mLoginCfg.getCountryRegion();
    }

    /** Sets the phone country: calling code, display name and region code. */
    public void setCountryDate(String code, String name, String region) {
        mLoginCfg.setCountryCode(code);
        mLoginCfg.setCountryName(name);
        mLoginCfg.setCountryRegion(region);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("country_code", code);
        editor.putString("country_name", name);
        editor.putString("country_region", region);
        editor.apply();
    }

    public String getRootPath() {
        if (mLoginCfg.getRootPath() == null) {
            mLoginCfg.setRootPath(sp.getString("root_path", null));
        }
        return mLoginCfg.getRootPath();
    }

    public void setRootPath(String rootPath) {
        mLoginCfg.setRootPath(rootPath);
        putValue("root_path", rootPath);
    }

    /** The XMPP resource of this device. */
    public String getResource() {
        return getDeviceUUID(false);
    }

    /**
     * The saved device id, created on first use; with {@code renew} the id is computed again
     * from the device, so a caller can see whether the device identity changed.
     */
    @SuppressLint("HardwareIds")
    public synchronized String getDeviceUUID(boolean renew) {
        if (!renew && !TextUtils.isEmpty(mLoginCfg.getUuid())) {
            return mLoginCfg.getUuid();
        }
        String androidId = null;
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            Log.w(TAG, "read android id failed:" + e.getMessage());
        }
        String uuid;
        if (TextUtils.isEmpty(androidId)) {
            uuid = renew && !TextUtils.isEmpty(mLoginCfg.getUuid()) ? mLoginCfg.getUuid()
                    : UUID.randomUUID().toString().replace("-", "");
        } else {
            uuid = Md5Util.MD5Encode(androidId + context.getPackageName());
        }
        if (TextUtils.isEmpty(mLoginCfg.getUuid())) {
            mLoginCfg.setUuid(uuid);
            putValue("uuid", uuid);
        }
        return uuid;
    }

    private String mUserNameFromIntent;

    public String getmUserNameFromIntent() {
        return mUserNameFromIntent;
    }

    /** Forgets the account so that the next login starts from an empty form. */
    public void resetUserInfoForExist() {
        mLoginCfg.setUsername(null);
        mLoginCfg.setPassword(null);
        mLoginCfg.setEncryptedPassword(null);
        mLoginCfg.setOnline(false);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove("username");
        editor.remove("password");
        editor.remove("encrypted_password");
        editor.putBoolean("online", false);
        editor.apply();
    }

    /** Clears what the logged-out account leaves in memory and in the saved login. */
    public void clearAccountDataWhenExit() {
        clearPwdInSharedPref();
        setLoginByFeedBack(false, true);
        mBundServers.clear();
        mFriendServers.clear();
        mUserFolderMap.clear();
        simpleDataMap.clear();
        desktopStatusInfos.clear();
        dataLoaded = false;
        dbHelper = null;
    }

    // Field names of a restore record, as the restore screen reads them.
    private static final String RESTORE_PHONE = "25924daa3e3520b2d5fd84f72ff05fbb";
    private static final String RESTORE_SERVER = "c3efa684ec28a6ccfc9ca0a1f855c479";
    private static final String RESTORE_LOGIN_TYPE = "4eef1db24e30556f9efc3673b4535ba8";

    /** The record of the current login that the restore screen offers after a re-install. */
    private JSONObject buildRestoreRecord() {
        JSONObject o = new JSONObject();
        Server server = getServer();
        o.put(RESTORE_PHONE, mLoginCfg.getPhone());
        o.put(RESTORE_SERVER, server == null ? "" : server.getSeverData());
        o.put(RESTORE_LOGIN_TYPE, mLoginCfg.getLoginCategory());
        o.put("username", mLoginCfg.getUsername());
        o.put("login_key", mLoginCfg.getLoginKey());
        o.put("country_code", mLoginCfg.getCountryCode());
        o.put("country_name", mLoginCfg.getCountryName());
        o.put("country_region", mLoginCfg.getCountryRegion());
        o.put("time", TimeUtils.getRightTime());
        return o;
    }

    /**
     * Writes the restore record of the logged-in account to Documents/.restore on the card, where it
     * outlives the app's own folders and FileUtil.searchRestoreFile finds it.
     */
    public void backupData() {
        String name = mLoginCfg.getUsername();
        if (TextUtils.isEmpty(name)) {
            return;
        }
        try {
            String dir = im.utils.FileUtil.getSDCardRootDirectory();
            if (dir == null) {
                return;
            }
            java.io.File folder = new java.io.File(dir + "/" + android.os.Environment.DIRECTORY_DOCUMENTS, ".restore");
            if (!folder.exists() && !folder.mkdirs()) {
                Log.w(TAG, "create restore folder failed");
                return;
            }
            java.io.File f = new java.io.File(folder, Md5Util.MD5Encode(name) + ".json");
            java.io.FileOutputStream out = new java.io.FileOutputStream(f);
            try {
                out.write(buildRestoreRecord().toJSONString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (Exception e) {
            Log.w(TAG, "backup failed:" + e.getMessage());
        }
    }

    /** Takes over the login of a restore record the user picked; the app then starts again. */
    public void newRestoreChoosedDate(JSONObject record) {
        if (record == null) {
            return;
        }
        try {
            Server server = Server.loads(record.getString(RESTORE_SERVER));
            if (server != null) {
                mLoginCfg.setServer(server);
            }
        } catch (Exception e) {
            Log.w(TAG, "restore server failed:" + e.getMessage());
        }
        mLoginCfg.setPhone(record.getString(RESTORE_PHONE));
        mLoginCfg.setLoginCategory(record.getIntValue(RESTORE_LOGIN_TYPE));
        if (record.containsKey("username")) {
            mLoginCfg.setUsername(record.getString("username"));
        }
        mLoginCfg.setLoginKey(record.containsKey("login_key") ? record.getString("login_key") : record.getString(RESTORE_PHONE));
        if (record.containsKey("country_code")) {
            mLoginCfg.setCountryCode(record.getString("country_code"));
            mLoginCfg.setCountryName(record.getString("country_name"));
            mLoginCfg.setCountryRegion(record.getString("country_region"));
        }
        mLoginCfg.setPassword(null);
        saveLoginConfig(false);
    }

    // =====================================================================================
    // app, device and addresses
    // =====================================================================================

    private String versionName;

    /** The app's version name. */
    public String getVersion() {
        if (versionName == null) {
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                versionName = info.versionName;
            } catch (Exception e) {
                Log.w(TAG, "read version failed:" + e.getMessage());
            }
            if (versionName == null) {
                versionName = "";
            }
        }
        return versionName;
    }

    @SuppressWarnings("deprecation")
    private int getVersionCode() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    /** The major and minor parts of the version name, e.g. "6.3" for "6.3.12". */
    public String getBigVersion() {
        String v = getVersion();
        String[] parts = v.split("\\.");
        if (parts.length <= 2) {
            return v;
        }
        return parts[0] + "." + parts[1];
    }

    /** A system property, read through {@code android.os.SystemProperties}, or "" when unset. */
    public String getPropValue(String key) {
        try {
            @SuppressLint("PrivateApi")
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            Object v = get.invoke(null, key, "");
            return v == null ? "" : v.toString();
        } catch (Throwable t) {
            Log.w(TAG, "read prop " + key + " failed:" + t.getMessage());
            return "";
        }
    }

    /** The statistics server every installation reports to. */
    public static String getCountServerURL() {
        return "https://" + app.config.AppConfig.INSTANCE.stats() + "/";
    }

    /** The HTTP base address of the current server's app service. */
    public String getBaseURL() {
        return getBaseURL(getServer());
    }

    public String getBaseURL(Server server) {
        if (server == null || TextUtils.isEmpty(server.getAppSrvHost())) {
            return "";
        }
        return "https://" + server.getAppSrvHost() + ":" + server.getAppSrvPort() + "/";
    }

    /** The base address of the wallet service, which the app server proxies. */
    public String getYLTBaseURL() {
        String base = getBaseURL();
        return TextUtils.isEmpty(base) ? "" : base + "app/ylt/";
    }

    public String getYLTInteralStoreUrl() {
        String base = getYLTBaseURL();
        return TextUtils.isEmpty(base) ? "" : base + "store/internal";
    }

    /** The page shown for the banner of the workspace. */
    public String getBannerUrl() {
        String base = getBaseURL();
        return TextUtils.isEmpty(base) ? "" : base + "app/banner";
    }

    /** The page that explains a failing network. */
    public String NetErrorHintWeb() {
        String base = getBaseURL();
        return (TextUtils.isEmpty(base) ? "https://" + getOssCenterHost() + "/" : base) + "app/net_error_hint";
    }

    /** The default download address of files kept on the server itself. */
    public String getDownloadUrl() {
        String base = getBaseURL();
        return TextUtils.isEmpty(base) ? "" : base + "app/seaweedfsdownload?fid=";
    }

    /** The proxy that downloads a cloud file for the app when the cloud is not reachable. */
    public String getProxyDownload() {
        return "https://" + getOssCenterHost() + "/proxy/download/";
    }

    /** The address of the OSS that holds shared resources such as tips. */
    public String getOssBaseURL() {
        return "https://" + getOssCenterHost() + "/";
    }

    /**
     * The download prefix that {@code url} starts with and the prefix's index: the server's
     * prefixes first, then the default download address; ("", -1) when none matches.
     */
    public Pair<String, Integer> getKeyByUrl(String url) {
        if (url != null) {
            List<String> prefixes = new ArrayList<>();
            Server server = getServer();
            if (server != null && server.getDownloadPrefixList() != null) {
                prefixes.addAll(server.getDownloadPrefixList());
            }
            prefixes.add(getDownloadUrl());
            for (int i = 0; i < prefixes.size(); i++) {
                String p = prefixes.get(i);
                if (!TextUtils.isEmpty(p) && url.startsWith(p)) {
                    return new Pair<>(p, i);
                }
            }
        }
        return new Pair<>("", -1);
    }

    private String ossCenterHost;
    private String ossCenterHostNew;

    /** The center host in use; the saved one, else the configured default. */
    public String getOssCenterHost() {
        if (ossCenterHost == null) {
            ossCenterHost = sp.getString("oss_center_host", app.config.AppConfig.INSTANCE.oss());
        }
        return ossCenterHost;
    }

    public void setOssCenterHost(String host) {
        ossCenterHost = host;
    }

    /** Keeps the center host that answered, so the next start uses it first. */
    public void saveNewOssCenterHost() {
        putValue("oss_center_host", getOssCenterHost());
    }

    /** Switches to the other center host; false once both were tried in this run. */
    public boolean changeNewOssCenterHost() {
        String current = getOssCenterHost();
        String a = app.config.AppConfig.INSTANCE.oss();
        String b = app.config.AppConfig.INSTANCE.ossIp();
        if (triedOssHosts.size() >= 2) {
            return false;
        }
        triedOssHosts.add(current);
        String next = current.equals(a) && !TextUtils.isEmpty(b) ? b : a;
        if (triedOssHosts.contains(next)) {
            return false;
        }
        ossCenterHost = next;
        return true;
    }

    private final Set<String> triedOssHosts = new HashSet<>();
    private final Set<String> triedOssHostsNew = new HashSet<>();

    public String getOssCenterHostNew() {
        if (ossCenterHostNew == null) {
            ossCenterHostNew = sp.getString("oss_center_host_new", app.config.AppConfig.INSTANCE.ossNew());
        }
        return ossCenterHostNew;
    }

    public void saveNewOssCenterHostNew() {
        putValue("oss_center_host_new", getOssCenterHostNew());
    }

    public boolean changeNewOssCenterHostNew() {
        String current = getOssCenterHostNew();
        String a = app.config.AppConfig.INSTANCE.ossNew();
        String b = app.config.AppConfig.INSTANCE.ossIpNew();
        if (triedOssHostsNew.size() >= 2) {
            return false;
        }
        triedOssHostsNew.add(current);
        String next = current.equals(a) && !TextUtils.isEmpty(b) ? b : a;
        if (triedOssHostsNew.contains(next)) {
            return false;
        }
        ossCenterHostNew = next;
        return true;
    }

    private String m5MBase;

    /** The address of the box's management site. */
    public String getM5MBase() {
        if (m5MBase == null) {
            m5MBase = sp.getString("m5m_base", "");
        }
        return m5MBase;
    }

    public void setM5MBase(String base) {
        m5MBase = base;
        putValue("m5m_base", base);
    }

    private String boxRoot;

    public String getBoxRoot() {
        if (boxRoot == null) {
            boxRoot = sp.getString("box_root", "");
        }
        return boxRoot;
    }

    public void setBoxRoot(String root) {
        boxRoot = root;
        putValue("box_root", root);
    }

    public String getDiscoveryId() {
        return sp.getString("discovery_id", "");
    }

    public void setDiscoveryId(String id) {
        putValue("discovery_id", id);
    }

    public boolean isTestId() {
        return sp.getBoolean("test_id", false);
    }

    public void setTestId(boolean test) {
        putValue("test_id", test);
    }

    /** The server id the user is logging in to, from the saved enterprise choice. */
    public String getServerId() {
        EnterpriseInfo info = mEnterpriseCfg.getCurrentEnterpriseInfo();
        if (info != null && !TextUtils.isEmpty(info.enterpriseID)) {
            return info.enterpriseID;
        }
        Server server = getServer();
        return server == null ? "" : server.getEnterpriseId();
    }

    /** Keeps the id of the chosen server as the last one used. */
    public void saveNewServerId() {
        putValue("last_server_id", getServerId());
    }

    /** Remembers which server a search key resolved to while the user checks a new box. */
    public void setTempServerInfo(String searchKey, String serverId) {
        getMMKV().putString("temp_server_" + searchKey, serverId);
        putValue("last_server_id", serverId);
    }

    public String getCurrentServerDomain() {
        Server server = getServer();
        return server == null ? "" : server.getXmppDomain();
    }

    private String currentDeviceIp;

    public String getCurrentDeviceIp() {
        if (currentDeviceIp == null) {
            currentDeviceIp = sp.getString("current_device_ip", "");
        }
        return currentDeviceIp;
    }

    public void setCurrentDeviceIp(String ip) {
        currentDeviceIp = ip;
        putValue("current_device_ip", ip);
    }

    private String tempToken;

    /** The request id the server handed out for a login that still needs a second factor. */
    public String getTemp_token() {
        return tempToken;
    }

    public void setTemp_token(String token) {
        tempToken = token;
    }

    /**
     * The token the app service accepts as X-Access-Token: the auth token the server issued at
     * the last login (kept as the account's password hash).
     */
    public String getAccessToken() {
        String token = mLoginCfg.getPassword();
        return token == null ? "" : token;
    }

    private int getLoginCodeTimes;

    public int getGetLoginCodeTimes() {
        return getLoginCodeTimes;
    }

    public void setGetLoginCodeTimes(int times) {
        getLoginCodeTimes = times;
    }

    private int loginStatus;

    /** 0 idle, 1 logging in, 2 logged in with a partial result. */
    public int getLoginStatus() {
        return loginStatus;
    }

    public void setLoginStatus(int status) {
        loginStatus = status;
    }

    public boolean isOneKeyLogin() {
        return sp.getBoolean("one_key_login", false);
    }

    public void setOneKeyLogin(boolean oneKey) {
        putValue("one_key_login", oneKey);
    }

    /** Whether the account was picked from the saved accounts list. */
    public boolean isChosenLogin() {
        return !TextUtils.isEmpty(getChosenAccount());
    }

    public String getChosenAccount() {
        return sp.getString("chosen_account", "");
    }

    public void setChosenAccount(String unitId) {
        putValue("chosen_account", unitId);
    }

    // =====================================================================================
    // app-wide settings
    // =====================================================================================

    public int getChooseLan() {
        return sp.getInt("choose_lan", 0);
    }

    public void setChooseLan(int lan) {
        putValue("choose_lan", lan);
    }

    public void saveLanTag(String tag) {
        putValue("lan_tag", tag);
    }

    public String getLanTag() {
        return sp.getString("lan_tag", "");
    }

    public float getFontSize() {
        return sp.getFloat("font_size", 1.0f);
    }

    public void setFontSize(float size) {
        putValue("font_size", size);
    }

    public void saveFontSize(float size) {
        setFontSize(size);
    }

    /** The theme mode the application applies when it starts (0 system, 1 light, 2 dark). */
    public int getAppThemeMode() {
        return context.getSharedPreferences(AKApplication.themeKey, Context.MODE_PRIVATE)
                .getInt(AKApplication.themeKey, 1);
    }

    public void setAppThemeMode(int mode) {
        context.getSharedPreferences(AKApplication.themeKey, Context.MODE_PRIVATE).edit()
                .putInt(AKApplication.themeKey, mode).apply();
    }

    public long getCheckCacheTime() {
        return sp.getLong("check_cache_time", 0L);
    }

    public void setCheckCacheTime(long time) {
        putValue("check_cache_time", time);
    }

    /** The app version code saved by the previous run, so an upgrade can be recognised. */
    public int getOldAppVersionFromSharedPref() {
        int old = sp.getInt("old_app_version", 0);
        int current = getVersionCode();
        if (old != current) {
            putValue("old_app_version", current);
        }
        return old;
    }

    /** The version code at which the settings dialog was last shown. */
    public int getPreVer4SettingDialogFromSP() {
        int v = sp.getInt("pre_ver_setting_dialog", 0);
        putValue("pre_ver_setting_dialog", getVersionCode());
        return v;
    }

    private String tempPic;

    /** The file a camera capture is written to. */
    public String getTempPic() {
        if (tempPic == null) {
            tempPic = sp.getString("temp_pic", null);
        }
        return tempPic;
    }

    public void setTempPic(String path) {
        tempPic = path;
        putValue("temp_pic", path);
    }

    private String uriForWeb;

    /** The capture file a web page asked for. */
    public void setUriForWeb(String path) {
        uriForWeb = path;
    }

    public String getUriForWeb() {
        return uriForWeb;
    }

    /** The app the user picked to open files of {@code type}. */
    public String getSelectOpenFileAppInfo(String type) {
        return sp.getString("open_file_app_" + type, "");
    }

    public void setSelectOpenFileAppInfo(String type, String info) {
        putValue("open_file_app_" + type, info);
    }

    /** True the first time a permission is asked for; later calls return false. */
    public boolean isFirstToRequestPermission(String permission) {
        String key = "first_request_" + permission;
        boolean first = sp.getBoolean(key, true);
        if (first) {
            putValue(key, false);
        }
        return first;
    }

    private Dialog permissionDialog;

    public void setPermissionDialog(Dialog dialog) {
        permissionDialog = dialog;
    }

    public void dismissPermissionDialog() {
        Dialog d = permissionDialog;
        permissionDialog = null;
        if (d != null && d.isShowing()) {
            try {
                d.dismiss();
            } catch (Exception e) {
                Log.w(TAG, "dismiss permission dialog failed:" + e.getMessage());
            }
        }
    }

    private boolean stopDownloadOver;

    /** Asks the running download to stop. */
    public void setIsstopdownloadover(boolean stop) {
        stopDownloadOver = stop;
    }

    public boolean isStopDownloadOver() {
        return stopDownloadOver;
    }

    private String netCheckHtml;

    public void setNetCheckHtml(String html) {
        netCheckHtml = html;
    }

    public String getNetCheckHtml() {
        return netCheckHtml;
    }

    public boolean getNotificationShown() {
        return sp.getBoolean("notification_shown", false);
    }

    public void setNotificationShown(boolean shown) {
        putValue("notification_shown", shown);
    }

    public boolean isFirstToShow() {
        return sp.getBoolean("first_to_show", false);
    }

    public void setFirstToShow(boolean first) {
        putValue("first_to_show", first);
    }

    public long getLastDailyReportTime() {
        return sp.getLong("last_daily_report_time", 0L);
    }

    public void setLastDailyReportTime(long time) {
        putValue("last_daily_report_time", time);
    }

    /** The last upgrade rule the server sent, kept to decide on the daily report. */
    public UpdateBean getCachedUpdateStrategy() {
        String s = sp.getString("cached_update_strategy", "");
        if (TextUtils.isEmpty(s)) {
            return null;
        }
        try {
            return new com.google.gson.Gson().fromJson(s, UpdateBean.class);
        } catch (Exception e) {
            return null;
        }
    }

    public void cacheUpdateStrategy(UpdateBean bean) {
        putValue("cached_update_strategy", bean == null ? null : new com.google.gson.Gson().toJson(bean));
    }

    /** Whether the user chose to skip the version {@code bean} offers. */
    public boolean needHideUpdatePop(UpdateBean bean) {
        if (bean == null) {
            return false;
        }
        String skipped = getMMKV().getString("skip_version", "");
        return !TextUtils.isEmpty(skipped) && skipped.equals(bean.getTargetVersion());
    }

    public boolean isHadStartForeground() {
        return hadStartForeground;
    }

    private boolean hadStartForeground;
    private boolean openForeground;
    private boolean hadAutoCloseFrontTask;

    public void setHadStartForeground(boolean had) {
        hadStartForeground = had;
    }

    public boolean isOpenForeground() {
        return openForeground;
    }

    public void setOpenForeground(boolean open) {
        openForeground = open;
    }

    public boolean isHadAutoCloseFrontTask() {
        return hadAutoCloseFrontTask;
    }

    public void setHadAutoCloseFrontTask(boolean had) {
        hadAutoCloseFrontTask = had;
    }

    public long getLogTimeForCheckLocalCert() {
        return sp.getLong("log_time_local_cert", 0L);
    }

    public void setLogTimeForCheckLocalCert(long time) {
        putValue("log_time_local_cert", time);
    }

    public long getLogTimeForCheckServerCert() {
        return sp.getLong("log_time_server_cert", 0L);
    }

    public void setLogTimeForCheckServerCert(long time) {
        putValue("log_time_server_cert", time);
    }

    private zt.ZtListener ztListener;

    /** The ZeroTier listener of this process, created once and shared by every start of the stack. */
    public synchronized zt.ZtListener getZtListener() {
        if (ztListener == null) {
            ztListener = new zt.ZtListener();
        }
        return ztListener;
    }

    // =====================================================================================
    // per-account settings (privacy, notices, security)
    // =====================================================================================

    private boolean privacyShowSwitch = true;
    private boolean privacyRecvAndReadSwitch = true;
    private boolean privacyDestroySwitch = true;
    private boolean privacyMessageNoticeVoiceSwitch = true;
    private boolean searchAsimId = true;
    private boolean searchPhoneNum = true;
    private boolean publicSwitch = true;
    private long noShotCount;
    private long remoteDestroyCount;
    private long unstableCount;
    private long sipCount;
    private String idNO;
    private int userVisibleDay = -1;
    private boolean userVisibleForMiyun;
    private boolean closePushWhenDesktopActive = true;

    /** Reads the account's privacy switches from its database (PrivateInfoManager keeps them there). */
    public void loadPrivacyConfig() {
        PrivateInfoManager pim = PrivateInfoManager.Companion.getInstance();
        // Reading the whole configuration also mirrors the visible-day and desktop settings here.
        pim.getPrivacyConfig();
        privacyShowSwitch = pim.getPrivacySwitch("showReceiptsLabel");
        privacyRecvAndReadSwitch = pim.getPrivacySwitch("sendRecvReadReceipts");
        privacyDestroySwitch = pim.getPrivacySwitch("sendDestroyReceipts");
        privacyMessageNoticeVoiceSwitch = pim.getPrivacySwitch("pushsoundswitch");
        searchAsimId = pim.getPrivacySwitch("akeyidsearch");
        searchPhoneNum = pim.getPrivacySwitch("phonesearch");
        publicSwitch = pim.getPrivacySwitch("public_switch");
        noShotCount = sp.getLong(userKey("no_shot_count"), 0L);
        remoteDestroyCount = sp.getLong(userKey("remote_destroy_count"), 0L);
        unstableCount = sp.getLong(userKey("unstable_count"), 0L);
        sipCount = sp.getLong(userKey("sip_count"), 0L);
        idNO = sp.getString(userKey("id_no"), null);
        isSipMessageSwitch = sp.getBoolean(userKey("sip_message_switch"), true);
    }

    public boolean getPrivacyShowSwitch() {
        return privacyShowSwitch;
    }

    public void setPrivacyShowSwitch(boolean on) {
        privacyShowSwitch = on;
    }

    public boolean getPrivacyRecvAndReadSwitch() {
        return privacyRecvAndReadSwitch;
    }

    public void setPrivacyRecvAndReadSwitch(boolean on) {
        privacyRecvAndReadSwitch = on;
    }

    public boolean getPrivacyDestroySwitch() {
        return privacyDestroySwitch;
    }

    public void setPrivacyDestroySwitch(boolean on) {
        privacyDestroySwitch = on;
    }

    public boolean getPrivacyMessageNoticeVoiceSwitch() {
        return privacyMessageNoticeVoiceSwitch;
    }

    public void setPrivacyMessageNoticeVoice(boolean on) {
        privacyMessageNoticeVoiceSwitch = on;
    }

    public boolean getSearchAsimId() {
        return searchAsimId;
    }

    public void setPrivacySearchAsimId(boolean on) {
        searchAsimId = on;
    }

    public boolean getSearchPhoneNum() {
        return searchPhoneNum;
    }

    public void setPrivacySearchPhoneNum(boolean on) {
        searchPhoneNum = on;
    }

    public boolean getPublicSwitch() {
        return publicSwitch;
    }

    public void setPublicSwitch(boolean on) {
        publicSwitch = on;
    }

    public long getNoShotCount() {
        return noShotCount;
    }

    public void setNoShotCount(long count) {
        noShotCount = count;
        putValue(userKey("no_shot_count"), count);
    }

    public long getRemoteDestroyCount() {
        return remoteDestroyCount;
    }

    public void setRemoteDestroyCount(long count) {
        remoteDestroyCount = count;
        putValue(userKey("remote_destroy_count"), count);
    }

    public long getUnstableCount() {
        return unstableCount;
    }

    public void setUnstableCount(long count) {
        unstableCount = count;
        putValue(userKey("unstable_count"), count);
    }

    public long getSipCount() {
        return sipCount;
    }

    public void setSipCount(long count) {
        sipCount = count;
        putValue(userKey("sip_count"), count);
    }

    public String getIDNO() {
        return idNO;
    }

    public void setIDNO(String no) {
        idNO = no;
        putValue(userKey("id_no"), no);
    }

    public int getUserVisibleDay() {
        return userVisibleDay;
    }

    public void setUserVisibleDay(int day) {
        userVisibleDay = day;
    }

    public boolean getUserVisibleForMiyun() {
        return userVisibleForMiyun;
    }

    public void setUserVisibleForMiyun(boolean used) {
        userVisibleForMiyun = used;
    }

    public boolean isClosePushWhenDesktopActive() {
        return closePushWhenDesktopActive;
    }

    public void setClosePushWhenDesktopActive(boolean close) {
        closePushWhenDesktopActive = close;
    }

    public boolean getClosePushWhenDesktopActive() {
        return closePushWhenDesktopActive;
    }

    public boolean isNormalMessageSwitch() {
        return sp.getBoolean(userKey("normal_message_switch"), true);
    }

    public void setNormalMessageSwitch(boolean on) {
        putValue(userKey("normal_message_switch"), on);
    }

    public boolean isSipMessageSwitch() {
        return isSipMessageSwitch;
    }

    public void setSipMessageSwitch(boolean on) {
        isSipMessageSwitch = on;
        putValue(userKey("sip_message_switch"), on);
    }

    /**
     * The text of how long chat messages stay visible: the group's own setting where the group
     * may set one, else the account's; {@code showDefault} names "no limit" when nothing is set.
     */
    public String getChatLongTime(boolean showDefault, boolean allowSet, Group group) {
        int day = userVisibleDay;
        if (allowSet && group != null && group.getGroupMessageStoreDay() >= 0) {
            day = group.getGroupMessageStoreDay();
        }
        if (day <= 0) {
            return showDefault || day < 0 ? ResourceUtils.getString(context, StringResourceIds.group_speak_no) : "";
        }
        return ResourceUtils.getString(context, StringResourceIds.lng_group_message_storage_days_format, day);
    }

    public boolean isFixedTopChat() {
        String v = getSimpleDataValue("simple_fixed_top_chat");
        return v == null || Boolean.parseBoolean(v);
    }

    public void setFixedTopChat(boolean fixed) {
        updateSimpleData("simple_fixed_top_chat", String.valueOf(fixed));
    }

    // ---- security configuration ----

    /** Reads the lock settings of the account from its database. */
    public void loadSecurityConfig() {
        PrivateInfoManager pim = PrivateInfoManager.Companion.getInstance();
        mSecurityCfg.setLockMode(pim.getLockMode());
        mSecurityCfg.setPatternUnlockCode(pim.getPatternUnlockCode());
        mSecurityCfg.setAutoClose(pim.getPrivacySwitch("securityModeAutoClose"));
        mSecurityCfg.setScanABKey(pim.getPrivacySwitch("autoScanABKey"));
        mSecurityCfg.setSecModeSwitchHide(pim.getPrivacySwitch("secModeSwitchHidden"));
    }

    /** Writes the lock settings of the account to its database. */
    public void saveSecurityConfig() {
        PrivateInfoManager pim = PrivateInfoManager.Companion.getInstance();
        pim.updatePrivacyToDB("securityModeAutoClose", String.valueOf(mSecurityCfg.isAutoClose()));
        pim.updatePrivacyToDB("autoScanABKey", String.valueOf(mSecurityCfg.isScanABKey()));
        pim.updatePrivacyToDB("secModeSwitchHidden", String.valueOf(mSecurityCfg.isSecModeSwitchHide()));
    }

    /** Sends one security setting to the server; the callback gets whether it was accepted. */
    public void uploadSecurityConfig(OnResultCallback callback, String key) {
        mSecurityCfg.uploadConfig(callback, key);
    }

    public boolean isSecurityAutoClose() {
        return mSecurityCfg.isAutoClose();
    }

    public void setSecurityAutoClose(boolean autoClose) {
        mSecurityCfg.setAutoClose(autoClose);
    }

    public boolean isScanning() {
        return mSecurityCfg.isScanABKey();
    }

    public void setScanABKey(boolean scan) {
        mSecurityCfg.setScanABKey(scan);
    }

    public boolean isSecModeSwitchHide() {
        return mSecurityCfg.isSecModeSwitchHide();
    }

    public void setSecModeSwitchHide(boolean hide) {
        mSecurityCfg.setSecModeSwitchHide(hide);
    }

    public boolean isConstraintUnSec() {
        return mSecurityCfg.isConstraintUnSec();
    }

    public void setConstraintUnSec(boolean constraint) {
        mSecurityCfg.setConstraintUnSec(constraint);
    }

    /** 0 key lock, 1 pattern lock, 2 touch id, 3 no lock (AKeyManager.appLockModeTransform). */
    public int getLockMode() {
        return mSecurityCfg.getLockMode();
    }

    public void setLockMode(int mode) {
        mSecurityCfg.setLockMode(mode);
    }

    public String getPatternUnlockCode() {
        return mSecurityCfg.getPatternUnlockCode();
    }

    public void setPatternUnlockCode(String code) {
        mSecurityCfg.setPatternUnlockCode(code);
    }

    public void openPatternLockSwitch(String pattern) {
        PrivateInfoManager pim = PrivateInfoManager.Companion.getInstance();
        pim.setPatternUnlockCode(pattern);
        pim.setLockMode(1);
    }

    public void openABKeyLockSwitch() {
        PrivateInfoManager.Companion.getInstance().setLockMode(0);
    }

    public void closeABKeyLockSwitch() {
        if (getLockMode() == 0) {
            PrivateInfoManager.Companion.getInstance().setLockMode(3);
        }
    }

    public void closeLockSwitch() {
        PrivateInfoManager pim = PrivateInfoManager.Companion.getInstance();
        pim.setLockMode(3);
        pim.setPatternUnlockCode("");
    }

    // ---- password validity and biometric login ----

    /** Days a saved password stays valid; 0 means forever. */
    public int getPwdSaveValidDate() {
        return sp.getInt(userKey("pwd_save_valid_date"), 0);
    }

    /** Stores the validity when subscribed and emits it; no server protocol for it is known here. */
    public Observable<Integer> updatePwdSaveValidDate(int days) {
        return Observable.fromCallable(() -> {
            putValue(userKey("pwd_save_valid_date"), days);
            putValue(userKey("pwd_set_date"), TimeUtils.getRightTime());
            return days;
        });
    }

    /** When the password was last saved or its validity changed. */
    public long getmPwdSetDate() {
        return sp.getLong(userKey("pwd_set_date"), TimeUtils.getRightTime());
    }

    /** A validity in days used instead of the chosen one (test screens). */
    public void setPwdValidDays(int days) {
        putValue(userKey("pwd_save_valid_date"), days);
    }

    /** The biometric-encrypted password and its IV of {@code userName}, or null when none is saved. */
    public Pair<String, String> getBiometricDate(String userName) {
        String data = sp.getString("biometric_data_" + userName, null);
        String iv = sp.getString("biometric_iv_" + userName, null);
        if (data == null || iv == null) {
            return null;
        }
        return new Pair<>(data, iv);
    }

    public void saveBiometricData(String data, String iv, String userName) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("biometric_data_" + userName, data);
        editor.putString("biometric_iv_" + userName, iv);
        editor.apply();
    }

    // ---- saved accounts ----

    private ArrayList<AccountInfo> accountInfos;

    /** The accounts used on this device, the current one first. */
    public synchronized ArrayList<AccountInfo> getAccountInfos() {
        if (accountInfos == null) {
            accountInfos = new ArrayList<>();
            String s = sp.getString("account_infos", "");
            if (!TextUtils.isEmpty(s)) {
                try {
                    // the saved server (ent) has no setters: its fields are read as Server.loads reads them
                    List<AccountInfo> l = JSON.parseObject(s, new com.alibaba.fastjson.TypeReference<List<AccountInfo>>() {},
                            com.alibaba.fastjson.parser.Feature.SupportNonPublicField);
                    if (l != null) {
                        accountInfos.addAll(l);
                    }
                } catch (Exception e) {
                    Log.w(TAG, "parse accounts failed:" + e.getMessage());
                }
            }
        }
        return accountInfos;
    }

    public synchronized void saveAccountInfos() {
        putValue("account_infos", JSON.toJSONString(getAccountInfos()));
    }

    /** Adds (or moves) {@code info} to the front of the saved accounts. */
    public synchronized void addAccount(AccountInfo info, boolean save) {
        ArrayList<AccountInfo> list = getAccountInfos();
        for (int i = list.size() - 1; i >= 0; i--) {
            AccountInfo a = list.get(i);
            if (a.unitId != null && a.unitId.equals(info.unitId)) {
                list.remove(i);
            }
        }
        list.add(0, info);
        if (save) {
            saveAccountInfos();
        }
    }

    public synchronized void deleteAccount(AccountInfo info) {
        ArrayList<AccountInfo> list = getAccountInfos();
        for (int i = list.size() - 1; i >= 0; i--) {
            AccountInfo a = list.get(i);
            if (a == info || (a.unitId != null && a.unitId.equals(info.unitId))) {
                list.remove(i);
            }
        }
        saveAccountInfos();
    }

    /** Saves the logged-in account to the accounts list. */
    public void addCurrentLoginAccount() {
        String name = getUsername();
        if (TextUtils.isEmpty(name)) {
            return;
        }
        AccountInfo info = new AccountInfo();
        info.unitId = name;
        info.uName = name;
        info.phone = getPhone();
        info.countryCode = getCountryCode();
        info.countryName = getCountryName();
        info.countryRegion = getCountryRegion();
        info.isUserPhone = getLoginCategory() == 1 || getLoginCategory() == 3;
        info.pwd = getPassword();
        info.savePwdTag = getPwdSaveValidDate();
        info.savePwdData = getmPwdSetDate();
        Server server = getServer();
        info.ent = server == null ? new Server() : server;
        addAccount(info, true);
    }

    // =====================================================================================
    // server capabilities
    // =====================================================================================

    /**
     * What the current server allows, read from the server's data (the discovery answer kept with
     * the server) and updated by the global parameters the sync delivers.
     */
    private JSONObject serverConfig = new JSONObject();

    private void loadGlobalSettings() {
        loadServerConfig();
        String global = sp.getString("global_params", "");
        if (!TextUtils.isEmpty(global)) {
            try {
                JSONObject g = JSON.parseObject(global);
                if (g != null) {
                    serverConfig.putAll(g);
                }
            } catch (Exception e) {
                Log.w(TAG, "parse global params failed:" + e.getMessage());
            }
        }
    }

    private void loadServerConfig() {
        JSONObject cfg = new JSONObject();
        Server server = getServer();
        if (server != null) {
            String data = server.getSeverData();
            if (!TextUtils.isEmpty(data)) {
                try {
                    JSONObject o = JSON.parseObject(data);
                    if (o != null) {
                        cfg.putAll(o);
                    }
                } catch (Exception e) {
                    Log.w(TAG, "server data is not json:" + e.getMessage());
                }
            }
        }
        JSONObject old = serverConfig;
        serverConfig = cfg;
        // Values the sync delivered stay until the next sync replaces them.
        for (String k : GLOBAL_KEYS) {
            if (old != null && old.containsKey(k)) {
                serverConfig.put(k, old.get(k));
            }
        }
    }

    private static final String[] GLOBAL_KEYS = {"support_plain_mode", "global_params_version"};

    private boolean cfgBool(String key, boolean def) {
        Object v = serverConfig.get(key);
        if (v == null) {
            return def;
        }
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof Number) {
            return ((Number) v).intValue() != 0;
        }
        String s = v.toString().trim();
        return "true".equalsIgnoreCase(s) || "1".equals(s) || "on".equalsIgnoreCase(s) || "yes".equalsIgnoreCase(s);
    }

    private int cfgInt(String key, int def) {
        Object v = serverConfig.get(key);
        if (v == null) {
            return def;
        }
        if (v instanceof Number) {
            return ((Number) v).intValue();
        }
        try {
            return Integer.parseInt(v.toString().trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private String cfgString(String key, String def) {
        Object v = serverConfig.get(key);
        return v == null ? def : v.toString();
    }

    /**
     * Takes over the global parameters of a sync; returns 1 when they changed something the
     * screens show, else 0.
     */
    public int handleSyncGlobalConfigureResponse(Akeychat.GlobalParamsSyncResponse response, boolean fromCache) {
        if (response == null) {
            return 0;
        }
        int changes = 0;
        JSONObject g = new JSONObject();
        if (response.hasSupportPlainMode()) {
            boolean plain = response.getSupportPlainMode();
            if (plain != cfgBool("support_plain_mode", false)) {
                changes = 1;
            }
            g.put("support_plain_mode", plain);
        }
        g.put("global_params_version", response.getVersioncode());
        serverConfig.putAll(g);
        if (!fromCache) {
            putValue("global_params", g.toJSONString());
        }
        return changes;
    }

    public boolean isSupportPlainMode() {
        return cfgBool("support_plain_mode", false);
    }

    /** Whether the server is outside its service hours (the global night lock is on now). */
    public boolean isOffServerModel() {
        TalbeVoData data = getGlobalTalbeVoData();
        if (data == null || data.getType() == 0) {
            return false;
        }
        return isNowInTalbeVoTime(data);
    }

    /** Whether now lies in the "HH:mm-HH:mm" window of {@code data}, in the window's time zone. */
    private static boolean isNowInTalbeVoTime(TalbeVoData data) {
        String time = data.getTime();
        if (TextUtils.isEmpty(time) || !time.contains("-")) {
            return data.getType() != 0;
        }
        try {
            String[] range = time.split("-");
            int start = minutesOf(range[0]);
            int end = minutesOf(range[1]);
            java.util.TimeZone tz = TextUtils.isEmpty(data.getTz()) ? java.util.TimeZone.getDefault()
                    : java.util.TimeZone.getTimeZone(data.getTz().startsWith("GMT") ? data.getTz() : "GMT" + data.getTz());
            java.util.Calendar c = java.util.Calendar.getInstance(tz);
            c.setTimeInMillis(TimeUtils.getRightTime());
            int now = c.get(java.util.Calendar.HOUR_OF_DAY) * 60 + c.get(java.util.Calendar.MINUTE);
            return start <= end ? (now >= start && now < end) : (now >= start || now < end);
        } catch (Exception e) {
            return true;
        }
    }

    private static int minutesOf(String hhmm) {
        String[] p = hhmm.trim().split(":");
        return Integer.parseInt(p[0].trim()) * 60 + (p.length > 1 ? Integer.parseInt(p[1].trim()) : 0);
    }

    /** The server-wide lock schedule. */
    public TalbeVoData getGlobalTalbeVoData() {
        return new TalbeVoData(cfgInt("talbe_vo", 0), cfgString("talbe_vo_tz", ""), cfgString("talbe_vo_time", ""));
    }

    /** Whether the app may be unlocked while the server is off, and the text that says it is off. */
    public kotlin.Pair<Boolean, String> getCurrentServerStatus() {
        TalbeVoData data = getGlobalTalbeVoData();
        boolean canUnlock = data != null && data.getType() == 1;
        String text = ResourceUtils.getString(context, canUnlock ? StringResourceIds.lng_setting_nicklock_unl_periodic
                : StringResourceIds.lng_setting_nicklock_unl_off);
        return new kotlin.Pair<>(canUnlock, text);
    }

    public boolean isShowFeedbackWarningView() {
        return supportFeedback() && !isFeedBackMaster() && cfgBool("feedback_warning", false);
    }

    public boolean isShowFeedbackWarningViewNight() {
        return supportFeedback() && isOffServerModel();
    }

    /** The longest text one message may carry. */
    public int contentSizeLimit() {
        return cfgInt("content_size_limit", 2000);
    }

    public boolean isSupportFileSend() {
        return cfgBool("support_file_send", true);
    }

    public static boolean isSupportSmsService() {
        return getInstance().cfgBool("support_sms_service", true);
    }

    public static boolean isSupportBot() {
        return getInstance().cfgBool("support_bot", true);
    }

    public static boolean isSupportChannel() {
        return getInstance().cfgBool("support_channel", true);
    }

    public static boolean isSupportRegisterUser() {
        return getInstance().cfgBool("support_register_user", true);
    }

    public static boolean isNeedHideCustomServiceUI() {
        return !getInstance().isSupportCustomService();
    }

    /** Whether the current server is the public service rather than a private box. */
    public static boolean isAsim() {
        return getInstance().cfgBool("is_asim", false);
    }

    public boolean isSupportCustomService() {
        return cfgBool("support_custom_service", true);
    }

    public boolean isPublicDisplayMucroomCount() {
        return cfgBool("public_display_mucroom_count", true);
    }

    public boolean needLimitDownload() {
        return cfgBool("limit_download", false);
    }

    public boolean supportScreenshot() {
        return cfgBool("support_screenshot", true);
    }

    public boolean supportUserFolder() {
        return cfgBool("support_user_folder", true) && app.config.AppConfig.INSTANCE.support_session_folder();
    }

    public boolean isUseNewEncryptFile() {
        Server server = getServer();
        return server != null && server.getFile_encrypt_ver() != 0;
    }

    public boolean isShowAddress() {
        return cfgBool("show_address", true);
    }

    public boolean isCanMucAudio() {
        return cfgBool("support_muc_audio", true);
    }

    public boolean isGlobalSupportVoip() {
        return cfgBool("support_voip", true);
    }

    public boolean isSupportBurnFeature() {
        return cfgBool("support_burn", true);
    }

    public boolean isSupportGroupReceipt() {
        return cfgBool("support_group_receipt", true);
    }

    public boolean isSupportGroupWatermark() {
        return cfgBool("support_group_watermark", false);
    }

    public boolean isDisplayCustomerBot() {
        return cfgBool("display_customer_bot", false);
    }

    public boolean isSupportDLP() {
        return cfgBool("support_dlp", false);
    }

    public boolean isSupportRedPacket() {
        return cfgBool("support_red_packet", false);
    }

    public boolean isSupportTranslate() {
        return cfgBool("support_translate", false);
    }

    public boolean needHideComplain() {
        return cfgBool("hide_complain", false);
    }

    public boolean showAiAutoReply() {
        return canDealFeedback() && cfgBool("support_ai_auto_reply", false);
    }

    public boolean needCheckSensitive() {
        return cfgBool("check_sensitive", false);
    }

    public boolean needMarkTag() {
        return cfgBool("mark_tag", false);
    }

    public boolean isEnableFileXmppRecover() {
        return cfgBool("file_xmpp_recover", true);
    }

    public boolean isShowOnlyReadIcon() {
        return isOnlyReadSession() && cfgBool("show_only_read_icon", true);
    }

    public boolean isAllowAutoAddFriend() {
        return cfgBool("allow_auto_add_friend", false);
    }

    public boolean isShowNumberToFriendBySystem() {
        return cfgBool("show_number_to_friend", true);
    }

    public boolean isSearchUserByPhoneSystem() {
        return cfgBool("search_user_by_phone", true);
    }

    public boolean isAllowSearchUserByPhoneDefined() {
        return cfgBool("allow_user_define_search_by_phone", true);
    }

    /** "true"/"false" when the server lets users be found by their id, null when it does not say. */
    public String isAkeyIdSwitch() {
        return serverConfig.containsKey("akey_id_switch") ? String.valueOf(cfgBool("akey_id_switch", false)) : null;
    }

    public boolean isForbiddenModifyBasicInfo() {
        return cfgBool("forbidden_modify_basic_info", false);
    }

    public boolean supportSecurityCode() {
        return cfgBool("support_security_code", false);
    }

    public boolean isAutoCancel() {
        return cfgBool("auto_cancel", false);
    }

    /** The account deactivation period the server imposes. */
    public int getAutoCancelOption() {
        return cfgInt("auto_cancel_option", Akeychat.AutoCancelTimeOption.MONTHS_12.getNumber());
    }

    public boolean canDefineForLastSeen() {
        return cfgBool("user_define_last_seen", true);
    }

    public boolean isProjectMode() {
        return cfgBool("project_mode", false);
    }

    /** Whether the "leave the app" limit of the app configuration does not apply to this server. */
    public boolean isIgnoreCanLeave() {
        return cfgBool("ignore_can_leave", false);
    }

    /** The most members a group may have. */
    public int getmMaxMemberCount() {
        return cfgInt("max_member_count", 500);
    }

    /** The most friends an account may have; 0 means no limit. */
    public int getLimitNumForFriend() {
        return cfgInt("limit_num_for_friend", 0);
    }

    public boolean isWithinScopeOfMaxNum(int count) {
        int limit = getLimitNumForFriend();
        return limit <= 0 || count < limit;
    }

    /** "/limit" after the contact count when the server limits friends, else "". */
    public String showContacrsUi() {
        int limit = getLimitNumForFriend();
        return limit > 0 ? "/" + limit : "";
    }

    /** The read-only document settings of the server. */
    public ReadOnlyInfo getReadOnlyInfo() {
        String s = cfgString("read_only_info", null);
        if (TextUtils.isEmpty(s)) {
            s = getSimpleDataValue("read_only_info");
        }
        return TextUtils.isEmpty(s) ? null : ReadOnlyInfo.loads(s);
    }

    public boolean isOnlyReadSession() {
        ReadOnlyInfo info = getReadOnlyInfo();
        return info != null && info.isFunc_open();
    }

    /** Whether a file with this name is sent read-only in the current read-only settings. */
    public boolean judgeOnlyReadByFileName(String fileName, boolean isDirectory, ChatMessage message) {
        ReadOnlyInfo info = getReadOnlyInfo();
        if (info == null || !info.isFunc_open() || isDirectory || fileName == null) {
            return false;
        }
        String ext = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase(Locale.US) : "";
        if (DOC_EXT.contains(ext)) {
            return info.isDoc_open();
        }
        if (IMAGE_EXT.contains(ext)) {
            return info.isImage_open();
        }
        if (MEDIA_EXT.contains(ext)) {
            return info.isAudio_vedio_open();
        }
        if (ZIP_EXT.contains(ext)) {
            return info.isZip_open();
        }
        return false;
    }

    private static final Set<String> DOC_EXT = new HashSet<>(Arrays.asList("doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf", "txt", "wps", "rtf", "csv"));
    private static final Set<String> IMAGE_EXT = new HashSet<>(Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp", "heic"));
    private static final Set<String> MEDIA_EXT = new HashSet<>(Arrays.asList("mp3", "mp4", "wav", "amr", "aac", "m4a", "3gp", "mov", "avi", "mkv", "flv"));
    private static final Set<String> ZIP_EXT = new HashSet<>(Arrays.asList("zip", "rar", "7z", "tar", "gz"));

    /** The DLP level the server gives the account. */
    public String getUserDLPLevel() {
        String level = PrivateInfoManager.Companion.getInstance().getPrivacyConfig().getUserDLPLevel();
        return level == null ? "" : level;
    }

    /** The areas the server is split into (for DLP), as the server sent them. */
    public List<Akeychat.ServerArea> getServerAreaList() {
        return serverAreaList;
    }

    private final List<Akeychat.ServerArea> serverAreaList = new CopyOnWriteArrayList<>();

    /** The license of the signature service, handed to the signing screen. */
    public String getAlmeTixLicenseInfo() {
        return cfgString("almetix_license", "");
    }

    public boolean isOldServer() {
        return isOldServer(AppConstants.appVersionTriple);
    }

    /** Whether the server's version is below {@code version} (major, minor, patch). */
    public boolean isOldServer(int[] version) {
        String v = cfgString("server_version", cfgString("version", ""));
        if (TextUtils.isEmpty(v)) {
            return false;
        }
        String[] parts = v.split("\\.");
        for (int i = 0; i < version.length; i++) {
            int p = 0;
            if (i < parts.length) {
                try {
                    p = Integer.parseInt(parts[i].replaceAll("[^0-9]", ""));
                } catch (NumberFormatException e) {
                    p = 0;
                }
            }
            if (p != version[i]) {
                return p < version[i];
            }
        }
        return false;
    }

    // ---- feedback (customer service) ----

    public boolean supportFeedback() {
        return cfgBool("support_feedback", false);
    }

    public boolean supportNormalFeedback() {
        return supportFeedback() && cfgBool("support_normal_feedback", true);
    }

    /** Whether this account answers feedback (is an operator of the customer service). */
    public boolean isFeedBackMaster() {
        return sp.getBoolean(userKey("feedback_master"), false);
    }

    public boolean canDealFeedback() {
        return supportFeedback() && isFeedBackMaster();
    }

    private boolean feedbackModel;

    public boolean isFeedbackModel() {
        return feedbackModel;
    }

    public void setFeedbackModel(boolean model) {
        feedbackModel = model;
    }

    private Boolean loginByFeedBack;

    public boolean isLoginByFeedBack() {
        return loginByFeedBack != null ? loginByFeedBack : sp.getBoolean("login_by_feedback", false);
    }

    /** Sets whether the login is a feedback (guest) login; {@code save} keeps it for the next start. */
    public void setLoginByFeedBack(boolean byFeedback, boolean save) {
        loginByFeedBack = byFeedback;
        if (save) {
            putValue("login_by_feedback", byFeedback);
        }
    }

    private int currentFeedbackCode;

    public int getCurrentFeedbackCode() {
        return currentFeedbackCode;
    }

    public void setCurrentFeedbackCode(int code) {
        currentFeedbackCode = code;
    }

    private final Set<String> feedbackMasterReplyList = Collections.synchronizedSet(new HashSet<String>());

    /** The feedback users the operator already answered in this run. */
    public Set<String> getFeedbackMasterReplyList() {
        return feedbackMasterReplyList;
    }

    public void addToFeedbackMasterReplyList(String name) {
        if (name != null) {
            feedbackMasterReplyList.add(name);
        }
    }

    public long getFeedbackStickTime() {
        return sp.getLong(userKey("feedback_stick_time"), 0L);
    }

    public void setFeedbackStickTime(long time) {
        putValue(userKey("feedback_stick_time"), time);
    }

    private boolean feedbackMapHadUnRead;
    private long feedbackMapLastTime;

    public void setFeedbackMapHadUnRead(boolean had) {
        feedbackMapHadUnRead = had;
    }

    public boolean isFeedbackMapHadUnRead() {
        return feedbackMapHadUnRead;
    }

    public void setFeedbackMapLastTime(long time) {
        feedbackMapLastTime = time;
    }

    public long getFeedbackMapLastTime() {
        return feedbackMapLastTime;
    }

    /** Whether new feedback sessions are answered by the AI first. */
    public boolean isAppSessionListAutoReply() {
        return sp.getBoolean(userKey("feedback_auto_reply_all"), false);
    }

    /**
     * Asks the server to let the AI answer the feedback session first, or stop doing so; the
     * session id "all" covers every session, and its accepted state is kept for
     * isAppSessionListAutoReply.
     */
    public Observable<Akeychat.SetAutoReplyResponse> setFeedbackAi(String sessionId, boolean autoReply) {
        return ConnectionManager.Companion.getInstance()
                .sendIQWithRx(new app.smack.SetAutoReplyIQ(sessionId, autoReply))
                .map(s -> {
                    Akeychat.SetAutoReplyResponse r = ((app.smack.SetAutoReplyIQ) s).getmResponse();
                    if (r == null) {
                        throw new IllegalStateException("no auto reply response");
                    }
                    if ("all".equals(sessionId) && r.getResult().getReturnCode() == 0) {
                        putValue(userKey("feedback_auto_reply_all"), autoReply);
                    }
                    return r;
                });
    }

    // =====================================================================================
    // small key/value records of the account (simple_data table)
    // =====================================================================================

    private final ConcurrentHashMap<String, String> simpleDataMap = new ConcurrentHashMap<>();

    /** Reads every record of the account's simple_data table into memory. */
    public void loadSimpleData() {
        simpleDataMap.clear();
        try {
            List<String[]> rows = db().queryForList((cursor, i) -> new String[]{
                    cursor.getString(cursor.getColumnIndex("key")),
                    cursor.getString(cursor.getColumnIndex("value"))}, "SELECT key, value FROM simple_data", null);
            if (rows != null) {
                for (String[] r : rows) {
                    if (r[0] != null && r[1] != null) {
                        simpleDataMap.put(r[0], r[1]);
                    }
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "load simple data failed:" + e.getMessage());
        }
        loadUserFolderMap();
        dataLoaded = true;
    }

    private String getSimpleDataValue(String key) {
        String v = simpleDataMap.get(key);
        if (v != null) {
            return v;
        }
        try {
            v = db().queryForObject((cursor, i) -> cursor.getString(cursor.getColumnIndex("value")),
                    "SELECT value FROM simple_data WHERE key=?", new String[]{key});
        } catch (Exception e) {
            v = null;
        }
        if (v != null) {
            simpleDataMap.put(key, v);
        }
        return v;
    }

    /** The values of {@code keys} that are stored, in the same order; a missing key adds none. */
    public ArrayList<String> getSimpleData(ArrayList<String> keys) {
        ArrayList<String> values = new ArrayList<>();
        if (keys != null) {
            for (String k : keys) {
                String v = getSimpleDataValue(k);
                if (v != null) {
                    values.add(v);
                }
            }
        }
        return values;
    }

    /** Writes one record of the account's simple_data table. */
    public void updateSimpleData(String key, String value) {
        if (key == null) {
            return;
        }
        if (value == null) {
            value = "";
        }
        simpleDataMap.put(key, value);
        try {
            ContentValues cv = new ContentValues();
            cv.put("key", key);
            cv.put("value", value);
            DataBaseHelper helper = db();
            if (helper.update("simple_data", cv, "key=?", new String[]{key}) <= 0) {
                helper.insert("simple_data", cv);
            }
        } catch (Exception e) {
            Log.w(TAG, "update simple data failed:" + e.getMessage());
        }
    }

    /** The key under which the translation table of the account is kept in the key/value store. */
    public String transFormTableKey() {
        return "translate_table_" + getUsername();
    }

    public long getWarningTipsTime() {
        String v = getSimpleDataValue("warning_tips_time");
        try {
            return v == null ? 0L : Long.parseLong(v);
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public void setWarningTipsTime(long time) {
        updateSimpleData("warning_tips_time", String.valueOf(time));
    }

    public boolean isHadSysTemNotify() {
        return Boolean.parseBoolean(getSimpleDataValue("had_system_notify"));
    }

    public void setHadSysTemNotify(boolean had) {
        updateSimpleData("had_system_notify", String.valueOf(had));
    }

    public boolean isHadClosedSysTemNotify() {
        return Boolean.parseBoolean(getSimpleDataValue("had_closed_system_notify"));
    }

    public void setHadClosedSysTemNotify(boolean closed) {
        updateSimpleData("had_closed_system_notify", String.valueOf(closed));
    }

    /** Whether the account once turned on read receipts; reads it into memory for the session. */
    public boolean getUserHadOpenReadStatus() {
        String v = getSimpleDataValue("user_had_open_read_status");
        boolean had = v == null ? privacyRecvAndReadSwitch : Boolean.parseBoolean(v);
        if (v == null) {
            updateSimpleData("user_had_open_read_status", String.valueOf(had));
        }
        return had;
    }

    /**
     * The last-seen setting of the account: whether it is shown, and to whom the user shows it
     * (0 friends, 1 all, 2 nobody: the user's own public info, userLastSeenOpt).
     */
    public LastSeenBean getLastSeenBean() {
        String v = getSimpleDataValue("last_seen");
        if (!TextUtils.isEmpty(v)) {
            try {
                JSONObject o = JSON.parseObject(v);
                return new LastSeenBean(o.getBooleanValue("lastSeen"), myLastSeenOption());
            } catch (Exception e) {
                Log.w(TAG, "parse last seen failed:" + e.getMessage());
            }
        }
        return new LastSeenBean(true, myLastSeenOption());
    }

    private static int myLastSeenOption() {
        User me = UserManager.getInstance().getUserMe();
        return me == null ? 0 : me.getLastSeen();
    }

    public int valueForLastSeen() {
        return getLastSeenBean().getLastSeenOption();
    }

    /** Whether the account lets friends see its phone number. */
    public boolean isAllowShowNumberToFriendByUser() {
        String v = getSimpleDataValue("allow_show_number_to_friend");
        return v == null || Boolean.parseBoolean(v);
    }

    /** Whether this account signed up on this device (and has not finished its profile since). */
    public boolean isSignUp() {
        return sp.getBoolean(userKey("sign_up"), false);
    }

    public void setSignUp(boolean signUp) {
        putValue(userKey("sign_up"), signUp);
    }

    /** Whether the account has signed in with the phone-number sign (phone shown to friends). */
    public boolean isSign() {
        return !TextUtils.isEmpty(getPhone()) && (getLoginCategory() == 1 || getLoginCategory() == 3);
    }

    // ---- open report data ----

    public OpenReportData getOpenReportData() {
        String s = sp.getString("open_report_data", "");
        if (TextUtils.isEmpty(s)) {
            return null;
        }
        try {
            return JSON.parseObject(s, OpenReportData.class);
        } catch (Exception e) {
            return null;
        }
    }

    /** Keeps (or with null clears) the report a link opened before login; {@code save} writes it at once. */
    public void setOpenReportData(OpenReportData data, boolean save) {
        SharedPreferences.Editor e = sp.edit();
        if (data == null) {
            e.remove("open_report_data");
        } else {
            e.putString("open_report_data", JSON.toJSONString(data));
        }
        if (save) {
            e.commit();
        } else {
            e.apply();
        }
    }

    /** Counts one more login for the kept report, so that it is dropped after a few tries. */
    public void updateAndInitReportBean() {
        OpenReportData data = getOpenReportData();
        if (data != null) {
            setOpenReportData(data, true);
        }
    }

    private Akeychat.QRCodeShareInfo lastQrCodeShareInfo;

    public Akeychat.QRCodeShareInfo getLastQrCodeShareInfo() {
        return lastQrCodeShareInfo;
    }

    public void setLastQrCodeShareInfo(Akeychat.QRCodeShareInfo info) {
        lastQrCodeShareInfo = info;
    }

    // =====================================================================================
    // servers of other boxes
    // =====================================================================================

    private final ConcurrentHashMap<String, Akeychat.ServerSyncResponseV2> mBundServers = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, Akeychat.ServerSyncResponseV2> mFriendServers = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, ak.im.module.ServerInfo> currentWaitDealServerInfo = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, String> serverStatus = new ConcurrentHashMap<>();

    public ConcurrentHashMap<String, Akeychat.ServerSyncResponseV2> getBundServers() {
        return mBundServers;
    }

    /** The connected boxes whose users may be added as friends. */
    public ConcurrentHashMap<String, Akeychat.ServerSyncResponseV2> getFriendServers() {
        return mFriendServers;
    }

    /** Connection requests of other boxes waiting for an answer, by server id. */
    public ConcurrentHashMap<String, ak.im.module.ServerInfo> getCurrentWaitDealServerInfo() {
        return currentWaitDealServerInfo;
    }

    public void addServerIntoRAM(Akeychat.ServerSyncResponseV2 server) {
        if (server == null || TextUtils.isEmpty(server.getId())) {
            return;
        }
        if (server.getIsDelete()) {
            removeServerFromRAM(server.getId());
            return;
        }
        mBundServers.put(server.getId(), server);
        if (server.getAllowSelfAddFriend()) {
            mFriendServers.put(server.getId(), server);
        } else {
            mFriendServers.remove(server.getId());
        }
    }

    public void removeServerFromRAM(String id) {
        if (id != null) {
            mBundServers.remove(id);
            mFriendServers.remove(id);
            serverStatus.remove(id);
        }
    }

    /** The row of the servers table for {@code server}: its id and its encoded data. */
    public ContentValues generateServerInfoContentValues(Akeychat.ServerSyncResponseV2 server) {
        ContentValues cv = new ContentValues();
        cv.put("server_id", server.getId());
        cv.put("data", Base64.encodeToString(server.toByteArray(), Base64.NO_WRAP));
        return cv;
    }

    public void saveServerContentValues(ArrayList<ContentValues> rows) {
        try {
            for (ContentValues cv : rows) {
                String id = cv.getAsString("server_id");
                if (db().update("servers", cv, "server_id=?", new String[]{id}) <= 0) {
                    db().insert("servers", cv);
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "save servers failed:" + e.getMessage());
        }
    }

    public void updateServerContentValues(ArrayList<ContentValues> rows, ArrayList<String[]> whereArgs) {
        try {
            db().update("servers", rows, "server_id=?", whereArgs);
        } catch (Exception e) {
            Log.w(TAG, "update servers failed:" + e.getMessage());
        }
    }

    public void deleteServerByIds(ArrayList<String> ids) {
        try {
            db().deleteByField("servers", "server_id", ids);
        } catch (Exception e) {
            Log.w(TAG, "delete servers failed:" + e.getMessage());
        }
    }

    /** Reads the connected boxes of the account from its database. */
    public void loadServersFromDB() {
        mBundServers.clear();
        mFriendServers.clear();
        try {
            List<Akeychat.ServerSyncResponseV2> list = db().queryForList((cursor, i) -> {
                try {
                    return Akeychat.ServerSyncResponseV2.parseFrom(
                            Base64.decode(cursor.getString(cursor.getColumnIndex("data")), Base64.NO_WRAP));
                } catch (Exception e) {
                    return null;
                }
            }, "SELECT server_id, data FROM servers", null);
            if (list != null) {
                for (Akeychat.ServerSyncResponseV2 s : list) {
                    if (s != null) {
                        addServerIntoRAM(s);
                    }
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "load servers failed:" + e.getMessage());
        }
    }

    public void updateServerVersionCode(long version) {
        updateSimpleData("servers_version_code", String.valueOf(version));
    }

    public Akeychat.ServerSyncResponseV2 getServerById(String id) {
        return id == null ? null : mBundServers.get(id);
    }

    /** The id of the connected box that owns {@code domain}; "" for the own server or an unknown one. */
    public String getServerIdByDomain(String domain) {
        if (domain == null) {
            return "";
        }
        for (Akeychat.ServerSyncResponseV2 s : mBundServers.values()) {
            if (domain.equalsIgnoreCase(s.getDomain())) {
                return s.getId();
            }
        }
        return "";
    }

    /** The id of the connected box {@code jid} belongs to; "" when it is on the own server. */
    public String getServerIdByJid(String jid) {
        if (jid == null || !jid.contains("@")) {
            return "";
        }
        String domain = jid.substring(jid.indexOf('@') + 1);
        int slash = domain.indexOf('/');
        if (slash >= 0) {
            domain = domain.substring(0, slash);
        }
        if (domain.equalsIgnoreCase(getCurrentServerDomain())) {
            return "";
        }
        return getServerIdByDomain(domain);
    }

    /** The server id of the box a message came from, or the own server's id. */
    public String getServerIdFromChatMessage(ChatMessage message) {
        String id = message == null ? "" : getServerIdByJid(message.getWith());
        return TextUtils.isEmpty(id) ? getServerId() : id;
    }

    /** The jid of "name#serverId" (a user of another box), or of a local name on the own server. */
    public String getJidByNameForOtherServer(String name) {
        if (name == null) {
            return null;
        }
        int i = name.indexOf('#');
        if (i > 0) {
            Akeychat.ServerSyncResponseV2 s = getServerById(name.substring(i + 1));
            if (s != null) {
                return name.substring(0, i) + "@" + s.getDomain();
            }
        }
        return name + "@" + getCurrentServerDomain();
    }

    public void updateServerStatus(String serverId, String status) {
        if (serverId != null && status != null) {
            serverStatus.put(serverId, status);
        }
    }

    /** Whether the box of {@code jid} is reachable (as its last status message said). */
    public boolean isOnlineBoxByJid(String jid) {
        String id = getServerIdByJid(jid);
        if (TextUtils.isEmpty(id)) {
            return true;
        }
        String status = serverStatus.get(id);
        return status == null || "online".equalsIgnoreCase(status) || "1".equals(status) || "connected".equalsIgnoreCase(status);
    }

    private boolean boxOffLine;

    public boolean isBoxOffLine() {
        return boxOffLine;
    }

    public void setBoxOffLine(boolean off) {
        boxOffLine = off;
    }

    // =====================================================================================
    // session folders
    // =====================================================================================

    private final HashMap<String, UserFolderItem> mUserFolderMap = new HashMap<>();

    public HashMap<String, UserFolderItem> getUserFolderMap() {
        return mUserFolderMap;
    }

    private void loadUserFolderMap() {
        String s = getSimpleDataValue("user_folder_map");
        synchronized (mUserFolderMap) {
            mUserFolderMap.clear();
            if (!TextUtils.isEmpty(s)) {
                try {
                    List<UserFolderItem> list = JSON.parseArray(s, UserFolderItem.class);
                    if (list != null) {
                        for (UserFolderItem item : list) {
                            mUserFolderMap.put(item.getFolderID(), item);
                        }
                    }
                } catch (Exception e) {
                    Log.w(TAG, "parse folders failed:" + e.getMessage());
                }
            }
        }
    }

    /** Saves the folders as they are now in memory. */
    public void updateUserFolderMap() {
        ArrayList<UserFolderItem> list;
        synchronized (mUserFolderMap) {
            list = new ArrayList<>(mUserFolderMap.values());
        }
        updateSimpleData("user_folder_map", JSON.toJSONString(list));
    }

    public UserFolderItem getMainFolder() {
        String key = getSimpleDataValue("main_folder_key");
        UserFolderItem item = key == null ? null : mUserFolderMap.get(key);
        if (item == null) {
            for (UserFolderItem f : mUserFolderMap.values()) {
                if (f.isMain()) {
                    return f;
                }
            }
        }
        return item;
    }

    public void setMainFolderKey(String key) {
        updateSimpleData("main_folder_key", key);
    }

    public long getUserFolderVersion() {
        String v = getSimpleDataValue("user_folder_version");
        try {
            return v == null ? 0L : Long.parseLong(v);
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /** Sets the folders version; {@code save} writes it to the database as well. */
    public void setUserFolderVersion(long version, boolean save) {
        if (save) {
            updateSimpleData("user_folder_version", String.valueOf(version));
        } else {
            simpleDataMap.put("user_folder_version", String.valueOf(version));
        }
    }

    private static Akeychat.OpBaseResult folderResult(Akeychat.ChangeFolderResponse response) {
        if (response == null) {
            throw new IllegalStateException("no folder response");
        }
        return response.getResult();
    }

    /**
     * A change the server took is fetched back with the folders' sync (SyncManager.syncUserFolder),
     * which the session list and the folder screens take from there (StringSetHolder).
     */
    private static Akeychat.OpBaseResult syncFoldersAfter(Akeychat.OpBaseResult result) {
        if (result.getReturnCode() == 0) {
            SyncManager.getSingleton().syncUserFolder(false);
        }
        return result;
    }

    public Observable<Akeychat.OpBaseResult> createUserFolder(UserFolderItem item) {
        return ConnectionManager.Companion.getInstance().sendIQWithRx(new app.smack.AddUserFolderIQ(item))
                .map(s -> folderResult(((app.smack.AddUserFolderIQ) s).getMResponse())).map(AppConfigManager::syncFoldersAfter);
    }

    public Observable<Akeychat.OpBaseResult> modUserFolder(ak.im.module.TempUserFolderItem item) {
        return ConnectionManager.Companion.getInstance().sendIQWithRx(new app.smack.ModUserFolderIQ(item))
                .map(s -> folderResult(((app.smack.ModUserFolderIQ) s).getMResponse())).map(AppConfigManager::syncFoldersAfter);
    }

    public Observable<Akeychat.OpBaseResult> modUserFolders(List<ak.im.module.TempUserFolderItem> items) {
        return ConnectionManager.Companion.getInstance().sendIQWithRx(new app.smack.BulkModUserFolderIQ(items))
                .map(s -> folderResult(((app.smack.BulkModUserFolderIQ) s).getMResponse())).map(AppConfigManager::syncFoldersAfter);
    }

    public Observable<Akeychat.OpBaseResult> deleteUserFolder(String folderId) {
        return ConnectionManager.Companion.getInstance()
                .sendIQWithRx(new app.smack.DeleteUserFolderIQ(folderId, getUserFolderVersion()))
                .map(s -> folderResult(((app.smack.DeleteUserFolderIQ) s).getResponse())).map(AppConfigManager::syncFoldersAfter);
    }

    /** Sends the new order of the folders (their ids, first to last). */
    public Observable<Akeychat.OpBaseResult> orderUserFolder(List<UserFolderItem> folders) {
        JSONArray ids = new JSONArray();
        for (UserFolderItem f : folders) {
            ids.add(f.getFolderID());
        }
        return ConnectionManager.Companion.getInstance().sendIQWithRx(new app.smack.FolderOrderIQ(ids.toJSONString()))
                .map(s -> {
                    Akeychat.OpBaseResult r = ((app.smack.FolderOrderIQ) s).getResult();
                    if (r == null) {
                        throw new IllegalStateException("no folder order response");
                    }
                    return r;
                }).map(AppConfigManager::syncFoldersAfter);
    }

    // =====================================================================================
    // countries, languages, translation
    // =====================================================================================

    private JSONObject countryData;

    /** Takes over the country table the app configuration downloaded (lists by language). */
    public void setCountryBean(JSONObject data) {
        countryData = data;
        if (data != null) {
            getMMKV().putString("country_data", data.toJSONString());
        }
    }

    /**
     * The countries in the current language, each as [name, calling code, region]; the table of
     * the language, else English, else the first one.
     */
    @SuppressWarnings("unchecked")
    public List<List<String>> getCurrentLanguageCountryList() {
        if (countryData == null) {
            String s = getMMKV().getString("country_data", "");
            if (!TextUtils.isEmpty(s)) {
                try {
                    countryData = JSON.parseObject(s);
                } catch (Exception e) {
                    Log.w(TAG, "parse countries failed:" + e.getMessage());
                }
            }
        }
        List<List<String>> result = new ArrayList<>();
        if (countryData == null || countryData.isEmpty()) {
            return result;
        }
        Locale locale = Locale.getDefault();
        String[] keys = {locale.getLanguage() + "_" + locale.getCountry(), locale.toLanguageTag(), locale.getLanguage(), "en"};
        Object list = null;
        for (String k : keys) {
            if (countryData.containsKey(k)) {
                list = countryData.get(k);
                break;
            }
        }
        if (list == null) {
            list = countryData.values().iterator().next();
        }
        if (list instanceof List) {
            for (Object row : (List<Object>) list) {
                if (row instanceof List) {
                    List<String> r = new ArrayList<>();
                    for (Object o : (List<Object>) row) {
                        r.add(String.valueOf(o));
                    }
                    if (r.size() >= 3) {
                        result.add(r);
                    }
                }
            }
        }
        return result;
    }

    /** The country [name, code, region] whose calling code starts the "+code number" phone, else null. */
    public List<String> getCountryBeanByPhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return null;
        }
        String digits = phone.startsWith("+") ? phone.substring(1) : phone;
        List<String> best = null;
        for (List<String> c : getCurrentLanguageCountryList()) {
            String code = c.get(1).replace("+", "");
            if (!code.isEmpty() && digits.startsWith(code) && (best == null || code.length() > best.get(1).replace("+", "").length())) {
                best = c;
            }
        }
        return best;
    }

    /** The phone number without its calling code ("+code" or, as AkeyChatUtils.getWholePhone writes it, "00code"). */
    public String getPurePhone(String phone) {
        if (phone == null) {
            return "";
        }
        List<String> c = getCountryBeanByPhone(phone);
        String digits = phone.startsWith("+") ? phone.substring(1) : phone;
        if (c != null) {
            String code = c.get(1).replace("+", "");
            if (digits.startsWith(code) && phone.startsWith("+")) {
                return digits.substring(code.length());
            }
        }
        String cc = getCountryCode();
        if (cc != null && phone.startsWith("+" + cc)) {
            return phone.substring(cc.length() + 1);
        }
        if (cc != null && phone.startsWith("00" + cc)) {
            return phone.substring(cc.length() + 2);
        }
        return digits;
    }

    private ArrayList<LanResourceData> lanResourceDatas;
    private ArrayList<LanResourceDiffData> lanResourceDiffDatas;

    private <T> ArrayList<T> readLanList(String key, Class<T[]> type) {
        ArrayList<T> list = new ArrayList<>();
        String s = getMMKV().getString(key, "");
        if (!TextUtils.isEmpty(s)) {
            try {
                T[] arr = new com.google.gson.Gson().fromJson(s, type);
                if (arr != null) {
                    list.addAll(Arrays.asList(arr));
                }
            } catch (Exception e) {
                Log.w(TAG, "parse " + key + " failed:" + e.getMessage());
            }
        }
        return list;
    }

    /** The language packs downloaded so far. */
    public synchronized ArrayList<LanResourceData> getLanResourceDatas() {
        if (lanResourceDatas == null) {
            lanResourceDatas = readLanList("lan_resource_datas", LanResourceData[].class);
        }
        return lanResourceDatas;
    }

    public synchronized void setLanResourceDatas(ArrayList<LanResourceData> datas) {
        lanResourceDatas = datas;
    }

    public synchronized void saveLanResourceData() {
        getMMKV().putString("lan_resource_datas", new com.google.gson.Gson().toJson(getLanResourceDatas()));
    }

    public synchronized ArrayList<LanResourceDiffData> getLanResourceDiffDatas() {
        if (lanResourceDiffDatas == null) {
            lanResourceDiffDatas = readLanList("lan_resource_diff_datas", LanResourceDiffData[].class);
        }
        return lanResourceDiffDatas;
    }

    public synchronized void setLanResourceDiffDatas(ArrayList<LanResourceDiffData> datas) {
        lanResourceDiffDatas = datas;
    }

    public synchronized void saveLanResourceDiffData() {
        getMMKV().putString("lan_resource_diff_datas", new com.google.gson.Gson().toJson(getLanResourceDiffDatas()));
    }

    /** The languages received messages may be translated to. */
    public List<SupportTranslateLanInfo> getSupportTranslateLanList() {
        String s = cfgString("support_translate_lans", "");
        List<SupportTranslateLanInfo> list = new ArrayList<>();
        if (!TextUtils.isEmpty(s)) {
            try {
                SupportTranslateLanInfo[] arr = new com.google.gson.Gson().fromJson(s, SupportTranslateLanInfo[].class);
                if (arr != null) {
                    list.addAll(Arrays.asList(arr));
                }
            } catch (Exception e) {
                Log.w(TAG, "parse translate languages failed:" + e.getMessage());
            }
        }
        return list;
    }

    /** The language received messages are translated to; "" for none. */
    public String getRcvTranslateLan() {
        String v = getSimpleDataValue("rcv_translate_lan");
        return v == null ? "" : v;
    }

    /** Whether the user ever chose a receive-translation language. */
    public boolean hadSetRcvTranslate() {
        return getSimpleDataValue("rcv_translate_lan") != null;
    }

    /** Sets the receive-translation language; {@code save} keeps it in the account's database. */
    public void setRcvTranslateLan(String lan, boolean save) {
        if (save) {
            updateSimpleData("rcv_translate_lan", lan);
        } else {
            simpleDataMap.put("rcv_translate_lan", lan == null ? "" : lan);
        }
    }

    /**
     * Sends the chosen receive-translation language to the server and keeps it once accepted;
     * "success", else the server's description (LanguageManagerActivity takes the result as a text).
     */
    public Observable<String> changeRcvTranslateLanToServer(String lan) {
        return ConnectionManager.Companion.getInstance().sendIQWithRx(new app.smack.TranslateInfoSetIQ(lan))
                .map(s -> {
                    Akeychat.TranslateInfoSetReponse r = ((app.smack.TranslateInfoSetIQ) s).getMResponse();
                    if (r == null) {
                        throw new IllegalStateException("no translate response");
                    }
                    if (r.getResult().getReturnCode() == 0) {
                        setRcvTranslateLan(lan, true);
                        return "success";
                    }
                    return r.getResult().getDescription();
                });
    }

    // =====================================================================================
    // certificate black list
    // =====================================================================================

    private ArrayList<String> blacklist;
    private JSONArray needUploadBlacklist;

    /** License keys of certificates known to be revoked. */
    public synchronized ArrayList<String> getBlacklist() {
        if (blacklist == null) {
            blacklist = new ArrayList<>();
            String s = getMMKV().getString("cert_blacklist", "");
            if (!TextUtils.isEmpty(s)) {
                try {
                    blacklist.addAll(JSON.parseArray(s, String.class));
                } catch (Exception e) {
                    Log.w(TAG, "parse blacklist failed:" + e.getMessage());
                }
            }
        }
        return blacklist;
    }

    public synchronized void saveBlackList() {
        getMMKV().putString("cert_blacklist", JSON.toJSONString(getBlacklist()));
    }

    /** Black-list hits that still have to be reported. */
    public synchronized JSONArray getNeedUploadBlacklist() {
        if (needUploadBlacklist == null) {
            String s = getMMKV().getString("cert_blacklist_upload", "");
            needUploadBlacklist = TextUtils.isEmpty(s) ? new JSONArray() : JSON.parseArray(s);
            if (needUploadBlacklist == null) {
                needUploadBlacklist = new JSONArray();
            }
        }
        return needUploadBlacklist;
    }

    public synchronized void saveNeedUploadListValue() {
        getMMKV().putString("cert_blacklist_upload", getNeedUploadBlacklist().toJSONString());
    }

    /** Reports the black-list hits to the statistics server; those accepted are dropped. */
    public void uploadBlackListErrorToOSS() {
        JSONArray pending;
        synchronized (this) {
            pending = (JSONArray) getNeedUploadBlacklist().clone();
        }
        if (pending.isEmpty()) {
            return;
        }
        Map<String, Object> body = new HashMap<>();
        body.put("t", "blacklist");
        body.put("list", pending);
        body.put("resource", getResource());
        body.put("ver", getVersion());
        new ApiClientFactory(getCountServerURL(), false, false).getAKAPI(10).postStatistics(body)
                .subscribeOn(Schedulers.io())
                .subscribe(r -> {
                    synchronized (AppConfigManager.this) {
                        getNeedUploadBlacklist().removeAll(pending);
                        saveNeedUploadListValue();
                    }
                }, e -> Log.w(TAG, "upload blacklist failed:" + e.getMessage()));
    }

    /**
     * Notes {@code server} (or, with null, the current server) in the upload list when its
     * license is black-listed, then reports the list.
     */
    public void uploadBlackListToServer(Server server) {
        Server s = server == null ? getServer() : server;
        if (s != null && s.getLicense_key() != null && getBlacklist().contains(s.getLicense_key())) {
            JSONObject o = new JSONObject();
            o.put("server_id", s.getEnterpriseId());
            o.put("license_key", s.getLicense_key());
            synchronized (this) {
                if (!getNeedUploadBlacklist().contains(o)) {
                    getNeedUploadBlacklist().add(o);
                    saveNeedUploadListValue();
                }
            }
        }
        uploadBlackListErrorToOSS();
    }

    // =====================================================================================
    // complaints
    // =====================================================================================

    private final HashMap<String, ComplaintCodeTime> complaintCodeTimeHashMap = new HashMap<>();

    /** When an SMS code for a complaint was last requested, by complaint. */
    public HashMap<String, ComplaintCodeTime> getComplaintCodeTimeHashMap() {
        return complaintCodeTimeHashMap;
    }

    public String getComplaintKey() {
        return sp.getString(userKey("complaint_key"), "");
    }

    public void setComplaintKey(String key) {
        putValue(userKey("complaint_key"), key);
    }

    // =====================================================================================
    // desktops and devices of the account
    // =====================================================================================

    private final List<Akeychat.DesktopStatusInfo> desktopStatusInfos = new CopyOnWriteArrayList<>();
    private volatile boolean masterDevice = true;

    /** The desktop clients of the account, as last reported. */
    public List<Akeychat.DesktopStatusInfo> getDesktopStatusInfos() {
        return desktopStatusInfos;
    }

    /** Asks the server for the desktop clients of the account (DeviceStatusListIq); the list is replaced by the answer. */
    public void queryDesktopStatus() {
        ConnectionManager.Companion.getInstance().sendIQWithRx(new app.smack.DeviceStatusListIq())
                .subscribeOn(Schedulers.io())
                .subscribe(s -> {
                    Akeychat.DesktopStatusListResponse r = ((app.smack.DeviceStatusListIq) s).getmResponse();
                    Log.i(TAG, "desktop clients:" + (r == null ? "no answer" : r.getDesktopStatusInfosCount()));
                    if (r == null || r.getResult().getReturnCode() != 0) {
                        return;
                    }
                    desktopStatusInfos.clear();
                    desktopStatusInfos.addAll(r.getDesktopStatusInfosList());
                    EventBusHelper.sendEvent(new app.event.DesktopStatusEvent());
                }, e -> Log.w(TAG, "query desktop status failed:" + e.getMessage()));
    }

    /**
     * Logs a desktop client (named by its device name) out; true when the server accepted it.
     * Blocks until the answer.
     */
    public boolean kickDeskTop(Akeychat.DesktopStatusInfo info) {
        try {
            Stanza s = ConnectionManager.Companion.getInstance()
                    .sendIQDirectly(new app.smack.DeleteDesktopSessionIq(info.getAppDeviceName()));
            if (s instanceof app.smack.DeleteDesktopSessionIq) {
                Akeychat.OpBaseResult r = ((app.smack.DeleteDesktopSessionIq) s).getmResponse();
                if (r != null && r.getReturnCode() == 0) {
                    desktopStatusInfos.remove(info);
                    return true;
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "kick desktop failed:" + e.getMessage());
        }
        return false;
    }

    /** Whether this phone is the account's trusted (master) device. */
    public boolean isMasterDevice() {
        return masterDevice;
    }

    /** Whether the account may manage its other devices from here. */
    public boolean getOtherDeviceEnabled() {
        return masterDevice && cfgBool("support_device_auth", true);
    }

    /** Asks the server which kind of trusted device this phone is. */
    public void queryMasterDevice() {
        ConnectionManager.Companion.getInstance().sendIQWithRx(new app.smack.CurrentTrustDeviceTypeIq())
                .subscribeOn(Schedulers.io())
                .subscribe(s -> {
                    Akeychat.CurrentTrustDeviceTypeResponse r = ((app.smack.CurrentTrustDeviceTypeIq) s).getmResponse();
                    if (r != null) {
                        masterDevice = r.getResult().getReturnCode() == 0;
                    }
                }, e -> Log.w(TAG, "query master device failed:" + e.getMessage()));
    }

    public Observable<Akeychat.DeviceAuthListResponse> getDeviceList() {
        return ConnectionManager.Companion.getInstance().sendIQWithRx(new app.smack.DeviceAuthListIQ())
                .map(s -> {
                    Akeychat.DeviceAuthListResponse r = ((app.smack.DeviceAuthListIQ) s).getmResponse();
                    if (r == null) {
                        throw new IllegalStateException("no device list");
                    }
                    return r;
                });
    }

    public Observable<Akeychat.CancelAuthDeviceResponse> cancelDevice(String deviceId) {
        return ConnectionManager.Companion.getInstance().sendIQWithRx(new app.smack.CancelAuthDeviceIQ(deviceId))
                .map(s -> {
                    Akeychat.CancelAuthDeviceResponse r = ((app.smack.CancelAuthDeviceIQ) s).getmResponse();
                    if (r == null) {
                        throw new IllegalStateException("no cancel response");
                    }
                    return r;
                });
    }

    public Observable<Akeychat.OfflienTrustDeviceResponse> offLineDevice(String deviceId) {
        return ConnectionManager.Companion.getInstance().sendIQWithRx(new app.smack.OfflineTrustDeviceIQ(deviceId))
                .map(s -> {
                    Akeychat.OfflienTrustDeviceResponse r = ((app.smack.OfflineTrustDeviceIQ) s).getmResponse();
                    if (r == null) {
                        throw new IllegalStateException("no offline response");
                    }
                    return r;
                });
    }

    // =====================================================================================
    // sign-up, password reset, cancellation, phone change (app service and IQs)
    // =====================================================================================

    private RequestSignUpResult reqSignUpResult;
    public ResetPwdData mReqsetPwdData;

    public RequestSignUpResult getReqSignUpResult() {
        return reqSignUpResult;
    }

    public void setReqSignUpResult(RequestSignUpResult result) {
        reqSignUpResult = result;
    }

    public ResetPwdData getmReqsetPwdData() {
        return mReqsetPwdData;
    }

    public void setmReqsetPwdData(ResetPwdData data) {
        mReqsetPwdData = data;
    }

    private AKApi akApi() {
        String base = getBaseURL();
        return new ApiClientFactory(base, false, false).getAKAPI(30);
    }

    private Map<String, String> phoneParams(String wholePhone) {
        Map<String, String> m = new HashMap<>();
        m.put("phonenumber", wholePhone);
        m.put("cc", getCountryRegion() == null ? "" : getCountryRegion());
        m.put("ccc", getCountryCode() == null ? "" : getCountryCode());
        m.put("nn", getPurePhone(wholePhone));
        m.put("resource", getResource());
        m.put("platform", "Android");
        m.put("versioncode", getVersion());
        return m;
    }

    /** Asks the app service for a sign-up request id and the SMS code for {@code phone}. */
    public Flowable<RequestSignUpResult> getRequestIdBeforeSign(String phone, int count, String enteredPhone) {
        return getRequestIdBeforeSign(phone, count, enteredPhone, null);
    }

    /** The same request; a non-empty {@code email} asks for the code to be sent there. */
    public Flowable<RequestSignUpResult> getRequestIdBeforeSign(String phone, int count, String enteredPhone, String email) {
        Map<String, String> m = phoneParams(phone);
        m.put("count", String.valueOf(count));
        if (!TextUtils.isEmpty(enteredPhone)) {
            m.put("input", enteredPhone);
        }
        if (!TextUtils.isEmpty(email)) {
            m.put("email", email);
        }
        return akApi().signUp(m);
    }

    public Flowable<ApiResponse> verifySMSCodeForSignUp(String reqId, String smsCode) {
        Map<String, String> m = new HashMap<>();
        m.put("reqid", reqId);
        m.put("smscode", smsCode);
        m.put("resource", getResource());
        return akApi().verifySMSCodeForSignUp(m);
    }

    /** Registers the account the builder describes. */
    public Flowable<ApiResponse> doRealSignUp(SignUpBuilder builder) {
        Map<String, String> m = new HashMap<>();
        m.put("reqid", builder.getReqId());
        m.put("pwd", Md5Util.MD5Encode(builder.getPassword()));
        m.put("username", builder.getUserName());
        m.put("nickname", builder.getNickname());
        m.put("keydata", builder.getKeydata());
        m.put("sn", builder.getSn());
        m.put("email", builder.getEmailAddress());
        m.put("wechat", builder.getWeChatNickName());
        m.put("bds", builder.getBdsId());
        m.put("thuraya", builder.getThurayaId());
        m.put("whatsapp", builder.getWhatsAppId());
        m.put("resource", getResource());
        m.put("versioncode", getVersion());
        for (Map.Entry<String, String> e : new ArrayList<>(m.entrySet())) {
            if (e.getValue() == null) {
                m.put(e.getKey(), "");
            }
        }
        return akApi().doSignUp(m).map(r -> {
            if (r.getReturnCode() == 0) {
                setSignUp(true);
            }
            return r;
        });
    }

    /** First asks for a reset request id, then for the SMS code of {@code phone}. */
    public Flowable<ResetPwdData> getRequestAndSMSCodeForResetPwd(String phone, int count) {
        return akApi().getReqIdForResetPassword().flatMap(first -> {
            if (first.getReturnCode() != 0) {
                return Flowable.just(first);
            }
            Map<String, String> m = phoneParams(phone);
            m.put("reqid", first.reqId);
            m.put("count", String.valueOf(count));
            return akApi().getSMSCodeForResetPassword(m).map(second -> {
                second.reqId = first.reqId;
                second.phone = phone;
                return second;
            });
        });
    }

    public Flowable<ResetPwdData> verifySMSCodeForResetPwd(String reqId, String smsCode) {
        Map<String, String> m = new HashMap<>();
        m.put("reqid", reqId);
        m.put("smscode", smsCode);
        return akApi().verifySMSCodeForResetPwd(m);
    }

    /** Sets the new password of a verified reset; on success it is kept for the next login. */
    public Flowable<ResetPwdData> doResetPwd(String reqId, String newPassword) {
        Map<String, String> m = new HashMap<>();
        m.put("reqid", reqId);
        m.put("pwd", Md5Util.MD5Encode(newPassword));
        return akApi().resetPwd(m).map(r -> {
            if (r.getReturnCode() == 0) {
                setPassword(Md5Util.MD5Encode(newPassword));
            }
            return r;
        });
    }

    /** Asks whether the account has a pending cancellation; the answer is the IQ itself. */
    public Observable<Stanza> QueryCancelUser() {
        return ConnectionManager.Companion.getInstance().sendIQWithRx(new app.smack.CancelUserApplyInfoIq());
    }

    public Observable<Akeychat.CancelUserSmscodeResponse> QueryCancleUserSms() {
        return ConnectionManager.Companion.getInstance().sendIQWithRx(new app.smack.CancelUserSmscodeIQ())
                .map(s -> ((app.smack.CancelUserSmscodeIQ) s).getmResponse());
    }

    public Observable<Akeychat.CancelUserSubResponse> cancleUser(String reqId, String smsCode, String reason) {
        return ConnectionManager.Companion.getInstance().sendIQWithRx(new app.smack.CancelUserSubIQ(reqId, smsCode, reason))
                .map(s -> ((app.smack.CancelUserSubIQ) s).getmResponse());
    }

    public Observable<Akeychat.CancelUserApplyCancelResponse> CancelCancelUser() {
        return ConnectionManager.Companion.getInstance().sendIQWithRx(new app.smack.CancelUserApplyCancelIq())
                .map(s -> ((app.smack.CancelUserApplyCancelIq) s).getmResponse());
    }

    public Observable<Akeychat.PhoneNumberChangeReqResponse> requestChangePhone(String phone, String token) {
        return ConnectionManager.Companion.getInstance()
                .sendIQWithRx(new app.smack.PhoneNumberChangeRequestIQ(UserManager.getIQFromTo(), phone, token))
                .map(s -> ((app.smack.PhoneNumberChangeRequestIQ) s).getMResponse());
    }

    public Observable<Akeychat.PhoneNumberChangeSubResponse> changePhone(String reqId, String smsCode, String phone,
                                                                         String region, String code) {
        return ConnectionManager.Companion.getInstance()
                .sendIQWithRx(new app.smack.PhoneNumberChangeIQ(UserManager.getIQFromTo(), reqId, smsCode, phone, region, code))
                .map(s -> ((app.smack.PhoneNumberChangeIQ) s).getMResponse());
    }

    // =====================================================================================
    // box (own server) management
    // =====================================================================================

    /** The name of the account that owns the box. */
    public String getBoxMasterName() {
        return cfgString("box_master_name", "");
    }

    /** The box's information; remembers when connection requests were last looked at. */
    public Observable<BoxInfoBean> getBoxInfo() {
        long last = sp.getLong(userKey("last_connect_req_time"), 0L);
        String base = getBaseURL();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(base)
                .client(HttpURLTools.getOkHttpClientBuilder(base, getAccessToken(), false).build())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return retrofit.create(BoxTalkManagerAPI.class)
                .boxInfo(getAccessToken(), last)
                .map(bean -> {
                    if (bean.getReturn_code() == 0) {
                        putValue(userKey("last_connect_req_time"), TimeUtils.getRightTime());
                    }
                    return bean;
                });
    }

    // =====================================================================================
    // sending rules: sensitive words, group speak limits
    // =====================================================================================

    /** Whether {@code content} (a text, or a message's text) holds a word the server forbids. */
    public boolean checkSensitive(Object content) {
        if (!needCheckSensitive()) {
            return false;
        }
        String text;
        if (content instanceof ChatMessage) {
            text = ((ChatMessage) content).getContent();
        } else {
            text = content == null ? null : content.toString();
        }
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        Object words = serverConfig.get("sensitive_words");
        if (words instanceof List) {
            for (Object w : (List<?>) words) {
                if (w != null && !w.toString().isEmpty() && text.contains(w.toString())) {
                    return true;
                }
            }
        }
        return false;
    }

    /** How many messages a member may send per period in each group, as the server reported. */
    private final ConcurrentHashMap<String, Integer> groupSpeakLimit = new ConcurrentHashMap<>();
    /** The messages sent per group and period: group -> period -> unique ids. */
    private final ConcurrentHashMap<String, ConcurrentHashMap<String, Set<String>>> groupSpeakRecords = new ConcurrentHashMap<>();

    private int sentInPeriod(GroupSpeakBean bean) {
        ConcurrentHashMap<String, Set<String>> byTime = groupSpeakRecords.get(bean.getGroupName());
        Set<String> ids = byTime == null ? null : byTime.get(bean.getTime());
        return ids == null ? 0 : ids.size();
    }

    /** The number of messages over the group's limit in the bean's period; 0 while sending is allowed. */
    public int CheckGroupSpeakBeans(GroupSpeakBean bean) {
        Integer limit = groupSpeakLimit.get(bean.getGroupName());
        if (limit == null || limit <= 0) {
            return 0;
        }
        int sent = sentInPeriod(bean);
        return sent >= limit ? sent - limit + 1 : 0;
    }

    /**
     * Whether the message of {@code bean} may still be sent; with {@code record} it is counted,
     * and {@code checkLimit} false sends it without looking at the limit.
     */
    public boolean CheckGroupSpeakBeans(GroupSpeakBean bean, boolean record, boolean checkLimit) {
        boolean allowed = !checkLimit || CheckGroupSpeakBeans(bean) == 0;
        if (allowed && record) {
            ConcurrentHashMap<String, Set<String>> byTime = groupSpeakRecords.get(bean.getGroupName());
            if (byTime == null) {
                byTime = new ConcurrentHashMap<>();
                groupSpeakRecords.put(bean.getGroupName(), byTime);
            }
            // Only the current period is kept.
            for (String t : new ArrayList<>(byTime.keySet())) {
                if (!t.equals(bean.getTime())) {
                    byTime.remove(t);
                }
            }
            Set<String> ids = byTime.get(bean.getTime());
            if (ids == null) {
                ids = Collections.synchronizedSet(new HashSet<String>());
                byTime.put(bean.getTime(), ids);
            }
            ids.add(bean.getUniqueId());
        }
        return allowed;
    }

    /** Asks the server for the speak limits of {@code groups}. */
    public void queryGroupFrequency(List<String> groups) {
        if (groups == null || groups.isEmpty()) {
            return;
        }
        ConnectionManager.Companion.getInstance().sendIQWithRx(new app.smack.SpeechFrequencyIQ(new ArrayList<>(groups)))
                .subscribe(s -> {
                    app.smack.SpeechFrequencyIQ iq = (app.smack.SpeechFrequencyIQ) s;
                    if (iq.getMResponse() != null && iq.getMResponse().getResult().getReturnCode() == 0) {
                        for (Map.Entry<String, Long> e : iq.getMResponse().getLimitCountMap().entrySet()) {
                            groupSpeakLimit.put(e.getKey(), e.getValue().intValue());
                        }
                    }
                }, e -> Log.w(TAG, "query speak frequency failed:" + e.getMessage()));
    }

    // =====================================================================================
    // bots, apps, discovery, enterprise, license
    // =====================================================================================

    /** Asks the bot to stop answering the message {@code msgId}. */
    public Observable<Akeychat.InterceptBotMsgResponse> stopAiBotRequest(String botName, String msgId) {
        return ConnectionManager.Companion.getInstance().sendIQWithRx(new app.smack.InterceptBotMsgIQ(botName, msgId))
                .map(s -> ((app.smack.InterceptBotMsgIQ) s).getmResponse());
    }

    /**
     * The workspace's app categories: the local approval apps first (WorkflowManager's list),
     * then the apps the server offers, by priority, under the workspace title.
     */
    public Observable<ArrayList<ak.im.module.AKWorkspaceApplicationCategory>> queryExternalApp(Context ctx, boolean showTip) {
        return ConnectionManager.Companion.getInstance().sendIQWithRx(new app.smack.ExternalApplicationsIQ(UserManager.getIQFromTo()))
                .map(s -> {
                    app.smack.ExternalApplicationsIQ iq = (app.smack.ExternalApplicationsIQ) s;
                    ArrayList<ak.im.module.AKExternalApp> apps = new ArrayList<>();
                    Akeychat.ExternalApplicationsResponse r = iq.getMResponse();
                    if (r == null) {
                        throw new IllegalStateException("no application list");
                    }
                    if (r.getResult().getReturnCode() != 0) {
                        // With showTip the caller shows the server's reason as the failure.
                        if (showTip) {
                            throw new IllegalStateException(r.getResult().getDescription());
                        }
                        return toWorkspaceCategories(ctx, apps);
                    }
                    for (Akeychat.ExternalApplication a : r.getApplicationsList()) {
                        ak.im.module.AKExternalApp app = new ak.im.module.AKExternalApp(a.getId(), a.getAppType(), a.getName(), a.getAppUrl(), a.getDes(),
                                a.getPlatform(), a.getIconUrl(), a.getPriority());
                        // a workflow app (type 1) starts the workflow its id names, as channel and bot apps open theirs
                        app.setWorkflowlType(a.getId());
                        apps.add(app);
                    }
                    return toWorkspaceCategories(ctx, apps);
                });
    }

    private static ArrayList<ak.im.module.AKWorkspaceApplicationCategory> toWorkspaceCategories(Context ctx,
            ArrayList<ak.im.module.AKExternalApp> apps) {
        ArrayList<ak.im.module.AKWorkspaceApplicationCategory> categories =
                WorkflowManager.Companion.getInstance().approvalManageList(ctx);
        if (!apps.isEmpty()) {
            Collections.sort(apps, (a, b) -> Long.compare(a.getPriority(), b.getPriority()));
            ak.im.module.AKWorkspaceApplicationCategory external = new ak.im.module.AKWorkspaceApplicationCategory(
                    ak.im.module.AKWorkspaceApplicationCategory.LOCAL_2, ResourceUtils.getString(ctx, StringResourceIds.workspace), 2);
            external.getApps().addAll(apps);
            categories.add(external);
        }
        return categories;
    }

    /** Discovers the server {@code key} names and makes it the current one. */
    public Observable<Server> startDiscover(String key, boolean useCache, boolean save) {
        return Observable.create(emitter -> {
            int policy = useCache ? AKCDiscoverGlobal.AKCServerGetPolicy_DiscoverUseCache
                    : AKCDiscoverGlobal.AKCServerGetPolicy_DiscoverRefresh;
            AKCDiscoverGlobal.DiscoverServerResponse r = AKCDiscoverManager.Companion.getInstance().discoverServerSync(key, policy);
            if (r.getServer() != null && r.getServer().isEffective()) {
                if (save) {
                    setAndSaveServerInfo(r.getServer());
                } else {
                    saveServerIntoRAM(r.getServer());
                }
                emitter.onNext(r.getServer());
                emitter.onComplete();
            } else {
                emitter.onError(new AKCDiscoverGlobal.DiscoverGlobalException(r.getError()));
            }
        });
    }

    /** Makes {@code info} the chosen enterprise; {@code notify} tells the screens. */
    public void chooseOneEnterprise(EnterpriseInfo info, boolean notify) {
        mEnterpriseCfg.setCurrentEnterpriseInfo(info);
        if (notify) {
            EventBusHelper.sendEvent(new app.event.EnterpriseEvent(info));
        }
    }

    /**
     * Saves the enterprise choice and the login configuration; what the server offers is read again
     * from the server the login configuration now holds (the chooser sets it there).
     */
    public void saveConfigs() {
        mEnterpriseCfg.save();
        saveLoginConfig(mLoginCfg.isOnline());
        loadGlobalSettings();
    }

    /** Asks the server about the boxes it is connected to. */
    public void queryRemoteServerStatus() {
        ConnectionManager.Companion.getInstance().sendIQWithRx(new app.smack.RemoteServerStatusIQ())
                .subscribeOn(Schedulers.io())
                .subscribe(s -> {
                    Akeychat.OtherServersStatusResponse r = ((app.smack.RemoteServerStatusIQ) s).getMResponse();
                    Log.i(TAG, "remote server status:" + (r == null ? "none" : r.getResult().getReturnCode()));
                }, e -> Log.w(TAG, "query remote server status failed:" + e.getMessage()));
    }

    /** Asks the server for its license information. */
    public void loadLicenseInfoFromServer() {
        ConnectionManager.Companion.getInstance().sendIQWithRx(new app.smack.LicenseInfoIQ(UserManager.getIQFromTo()))
                .subscribeOn(Schedulers.io())
                .subscribe(s -> {
                    Akeychat.LicenseInfoResponse r = ((app.smack.LicenseInfoIQ) s).getMResponse();
                    Log.i(TAG, "license info:" + (r == null ? "none" : r.getResult().getReturnCode()));
                }, e -> Log.w(TAG, "load license failed:" + e.getMessage()));
    }

    // =====================================================================================
    // the chosen enterprise
    // =====================================================================================

    /** The enterprise (server) the user chose, kept across starts. */
    public class EnterpriseConfig {
        private EnterpriseInfo currentEnterpriseInfo;

        public EnterpriseInfo getCurrentEnterpriseInfo() {
            return currentEnterpriseInfo;
        }

        public void setCurrentEnterpriseInfo(EnterpriseInfo info) {
            currentEnterpriseInfo = info;
        }

        void load() {
            String s = sp.getString("current_enterprise", "");
            if (!TextUtils.isEmpty(s)) {
                try {
                    currentEnterpriseInfo = JSON.parseObject(s, EnterpriseInfo.class);
                } catch (Exception e) {
                    Log.w(TAG, "parse enterprise failed:" + e.getMessage());
                }
            }
        }

        void save() {
            putValue("current_enterprise", currentEnterpriseInfo == null ? null : JSON.toJSONString(currentEnterpriseInfo));
        }
    }
}
