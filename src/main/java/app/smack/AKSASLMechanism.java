/*
 * Implements a custom SASL mechanism named ASIM-E on top of Smack's SASLMechanism, turning each
 * server challenge into a comma-separated key=value login reply or into an AKLoginException. Login
 * settings and an Android context are stored statically through initContext before authentication,
 * so every instance made by newInstance shares them. evaluateChallenge decodes the challenge,
 * classifies it with parseServerReply, and either stores account data from a JSON result, or
 * passes the challenge to a lazily created SaslClientMechanism and appends client, device,
 * discovery and report fields to its answer. The SASL client calls handle back on this object to
 * obtain the name, password and realm.
 */
package app.smack;

import ak.application.AKApplication;
import app.im.AppConstants;
import app.im.AppContextHolder;
import app.im.StringResourceIds;
import ak.im.module.AKCDiscoverInstance;
import ak.im.module.OpenReportData;
import ak.im.module.Server;
import ak.im.module.ServerNetInfo;
import im.sdk.manager.AKCDiscoverManager;
import im.sdk.manager.AppConfigManager;
import ak.im.uitls.AKCCheckPoint;
import im.utils.AkeyChatUtils;
import im.utils.EventBusHelper;
import im.utils.Log;
import im.utils.ResourceUtils;
import app.event.ReasonHolder;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import javax.security.auth.callback.CallbackHandler;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.sasl.SASLMechanism;

/**
 * Implementation of the ASIM-E mechanism.
 *
 */
public class AKSASLMechanism extends SASLMechanism  implements AuthCallbackHandler{

    /**
     * Moved to VALID_SERVER_RESPONSE by evaluateChallenge once a code-0 challenge has produced a
     * reply.
     */
    private State state = State.INITIAL;
    /**
     * Both are static and set only by initContext, so one call configures every instance; the
     * client-challenge path of evaluateChallenge reads loginParams and so needs initContext to
     * have run first.
     */
    private static Context context;
    private static LoginParams loginParams;
    /**
     * Shared by all instances; starts true and changes only through setVerifyServerResponse.
     */
    private static boolean verifyServerResponse = true;

    /**
     * Fluent holder for per-login settings: the constructor is private, so outside code starts
     * from newBuilder and chains setters that each return this. evaluateChallenge reads some
     * fields through getters and manualLogin and supportLDAP directly.
     */
    public static class LoginParams {
        private LoginParams(){/* no-op*/}
        String area;
        String resource;
        String version;
        String accessToken;
        /**
         * Starts as the empty string; evaluateChallenge treats "" and "default" alike as an
         * automatic login when manualLogin is false.
         */
        String loginType = "";
        String verifyCode;
        /**
         * Has no getter and is read directly; it decides whether send_code is sent, whether the
         * stored token is sent as auth_token, and which loginScene is reported.
         */
        boolean manualLogin;
        boolean supportLDAP;
        /**
         * Sent as the alias field only when supportLDAP is true.
         */
        String pwdAfterPublicKeyEncrypted;

        public static LoginParams newBuilder(){
            return new LoginParams();
        }

        public LoginParams setArea(String area){
            this.area = area;
            return this;
        }

        public String getArea() {
            return  area;
        }

        public LoginParams setAccessToken(String accessToken) {
            this.accessToken = accessToken;
            return this;
        }

        public String getAccessToken() {
            return accessToken;
        }

        public LoginParams setResource(String resource){
            this.resource = resource;
            return this;
        }

        public String getResource(){
            return resource;
        }

        public LoginParams setVersion(String version){
            this.version = version;
            return this;
        }

        public String getVersion(){
            return version;
        }

        public LoginParams setVerifyCode(String verifyCode){
            this.verifyCode = verifyCode;
            return this;
        }

        public String getVerifyCode(){
            return verifyCode;
        }

        public LoginParams setIsManualLogin(boolean isManualLogin) {
            this.manualLogin = isManualLogin;
            return this;
        }

        public LoginParams setLoginType(String loginType) {
            this.loginType = loginType;
            return this;
        }

        public String getLoginType(){
            return loginType;
        }

        /**
         * Acts as the setter for supportLDAP even though it has no set prefix; it returns this
         * like the other setters.
         */
        public LoginParams supportLDAP(boolean support){
            this.supportLDAP = support;
            return this;
        }

        public String getPwdAfterPublicKeyEncrypted() {
            return pwdAfterPublicKeyEncrypted;
        }

        public LoginParams setPwdAfterPublicKeyEncrypted(String pwdAfterPublicKeyEncrypted) {
            this.pwdAfterPublicKeyEncrypted = pwdAfterPublicKeyEncrypted;
            return this;
        }

        public boolean isSupportLDAP() {
            return supportLDAP;
        }
    }

    /**
     * Set by parseServerReply from the text after errorinfo=, or null when the message has none;
     * the error branch of evaluateChallenge reads description, errorcode, lock times, remark and
     * params from it.
     */
    JSONObject errorJson;
    /**
     * Only overwritten when a result or reslut entry is present, so it can keep a value from an
     * earlier challenge.
     */
    String resultText;
    /**
     * Holds the code parseServerReply returned for the latest challenge: 0 for the success path,
     * 925 for clearcache, otherwise an error.
     */
    int serverCode ;
    /**
     * The reply being built in the client-challenge path and encoded as UTF-8 as the method's
     * return value.
     */
    String strResponse;

    /**
     * ASIM states.
     */
    private enum State {
        /**
         * Initial state of the ASIM authentication process.
         */
        INITIAL,
        /**
         * Expecting the challenge response.
         */
        RESPONSE_SENT,
        /**
         * The success/failure indicator was received and verified (successful or not).
         */
        VALID_SERVER_RESPONSE,
    }

    /**
     * Replaces the shared context and login settings for all instances, including ones already
     * created.
     */
    public static void initContext(Context ctx, LoginParams loginParams) {
        AKSASLMechanism.context = ctx;
        AKSASLMechanism.loginParams = loginParams;
    }

    /**
     * Updates the static flag for every instance at once.
     */
    public static void setVerifyServerResponse(boolean verifyServerResponse) {
        AKSASLMechanism.verifyServerResponse = verifyServerResponse;
    }

    /**
     * Reads one server challenge and returns the code that drives evaluateChallenge: 925 for a
     * JSON reply with clearcache true, the errorinfo "errorcode" when errorinfo is present, -1 for
     * an errorinfo without one (mapped from resultText), otherwise 0. It also returns -1 for a null
     * message. As side effects it sets errorJson and, when a result entry is present, resultText.
     */
    private int parseServerReply(String msg){
        if(msg==null)return -1;
        int whatTodo = -1;
        //{"clearcache":true}
        try{
            // Only a reply that parses as JSON with clearcache true returns early; any parse
            // failure on key=value text is swallowed and the key=value parsing below runs instead.
            JSONObject jsonObject = JSONObject.parseObject(msg);
            if(jsonObject.containsKey("clearcache")){
                boolean clearCache = jsonObject.getBooleanValue("clearcache");
                if(clearCache)
                    return 925;
            }
        }catch (Exception e){
        }
        if(msg.contains("errorinfo=")) {
            // The JSON text starts 11 characters after where errorinfo= begins and stops before
            // the message's final character.
            String errorInfo = msg.substring(msg.indexOf("errorinfo=",0)
                    +11,msg.length()-1);
            errorJson = JSONObject.parseObject(errorInfo);
        }else{
            errorJson = null;
        }
        if(!msg.contains(","))
            msg+=",";
        // Each comma-separated piece is split on "=" and only the result entry, under either
        // spelling, is kept; a value wrapped in double quotes has all quotes removed, so
        // result="failed-conflict" becomes failed-conflict. With several entries the last one
        // wins.
        String [] replys = msg.split(",");
        if(replys.length>0){
            // When errorinfo is absent this is 0, and 0 means the success path in
            // evaluateChallenge. An errorinfo without errorcode is a failure mapped from resultText.
            whatTodo = (errorJson!=null)?(errorJson.containsKey("errorcode")?errorJson.getIntValue("errorcode"):-1):0;
            for(int i=0;i<replys.length;i++){
                String []replys1 = replys[i].split("=");
                if(replys1.length>0){
                    if("reslut".equals(replys1[0])||"result".equals(replys1[0])){
                        String temp = replys1[1];
                        if(temp.startsWith("\"") && temp.endsWith("\"")){
                            temp = temp.replaceAll("\"", "");
                            Log.i("AKSASLMechanism","value :"+temp);
                        }
                        resultText = temp;
                    }
                }
            }
        }
        return whatTodo;
    }

    @Override
    protected void authenticateInternal(CallbackHandler cbh) {
        throw new UnsupportedOperationException("CallbackHandler not (yet) supported");
    }

    /**
     * Supplies no initial authentication text; every byte this mechanism sends is produced in
     * evaluateChallenge.
     */
    @Override
    protected byte[] getAuthenticationText() {
        return null;
    }

    /**
     * Code 0 either stores a JSON login result or builds a new reply from the SASL client's answer
     * plus many appended fields; code 925 and all error codes end in an AKLoginException whose
     * code is mapped from the server's errorcode or result text.
     */
    @Override
    protected byte[] evaluateChallenge(final byte[] challenge) throws SmackException {
        // An empty challenge is rejected before any decoding or parsing happens.
        if (challenge.length == 0) {
            throw new SmackException("Initial challenge has zero length");
        }
        bytes = challenge;

        String msg;
        try {
            msg = new String(challenge,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch is not expected
            // to run.
            throw new AssertionError(e);
        }

        try {
            Log.d("AKSASLMechanism","received msg is reqid " + msg);
            serverCode = parseServerReply(msg);
            Log.i("AKSASLMechanism","whatTodo:"+serverCode+"  "+AppConfigManager.getInstance().cachedUserName);
            if(serverCode==0){
                // A code-0 reply mentioning username is handled as a JSON login result whose
                // values are saved into AppConfigManager, not passed on to the SASL client.
                if(msg.contains("username")){
                    try {
                        JSONObject js = JSONObject.parseObject(msg);
                        String userName = js.getString("username");
                        // A register key ends the login: phone is stored with country code 86,
                        // reqid is kept as the temp token, and AKLoginException 1005 is thrown
                        // carrying the whole message.
                        if(js.containsKey("register")) {
                            if(js.containsKey("phone")) {
                                AppConfigManager.getInstance().nickname = "";
                                AppConfigManager.getInstance().setCountryCode("86");
                                AppConfigManager.getInstance().setPhone(js.getString("phone"));
                            }
                            if(js.containsKey("reqid")) {
                                AppConfigManager.getInstance().setTemp_token(js.getString("reqid"));
                                Log.debug("reqid","set:"+AppConfigManager.getInstance().getTemp_token());
                            }
                            throw new AKLoginException(1005, msg);
                        }

                        // When phone is present the country is fixed to 86/CN with the localized
                        // China name, and the phone becomes both the login key and the saved
                        // phone.
                        if(js.containsKey("phone")) {
                            AppConfigManager.getInstance().nickname = "";
                            String phone = js.getString("phone");
                            AppConfigManager.getInstance().setCountryDate("86", ResourceUtils
                                    .getString(AppContextHolder.getResource(), StringResourceIds.china_name),
                                    "CN");
                            AppConfigManager.getInstance().setLoginKey(phone);
                            AppConfigManager.getInstance().savePhone(phone);
                        }
                        AppConfigManager.getInstance().setUsername(userName);
                        AppConfigManager.getInstance().saveLoginKeyAndCategory();
                        String  md5Token = js.getString("auth_token");
                        // An empty auth_token is a code login and leaves the stored password as it
                        // was; otherwise the token is marked as in use and stored as both password
                        // and MD5 password.
                        if (TextUtils.isEmpty(md5Token)) {
                            Log.i("AKSASLMechanism","current login by code ,auth token is null");
                        } else {
                            AppConfigManager.getInstance().setToken(true);
                            AppConfigManager.getInstance().setPassword(md5Token);
                            AppConfigManager.getInstance().putMD5Password(md5Token);
                        }
                    }catch (Exception e){
                        // Only AKLoginException, the register case, leaves this block; any other
                        // failure while parsing or storing is swallowed and execution continues to
                        // the shared return below.
                        if(e instanceof AKLoginException){
                            throw e;
                        }
                    }
                }else {
                    // A non-empty pendingStringB drops the cached SASL client so
                    // evaluateClientChallenge creates a fresh one; clearing the string makes this
                    // happen once per value.
                    if(!TextUtils.isEmpty(AppConstants.pendingStringB)) {
                        saslClient = null;
                        AppConstants.pendingStringB = null;
                        Log.i("AKSASLMechanism","clear sc ");
                    }
                    // Starts as false; the auth-token branches below set it back to true when the
                    // stored token is sent.
                    AppConfigManager.getInstance().setToken(false);
                    byte[] bind = evaluateClientChallenge(challenge);
                    // A null answer means the SASL client raised SaslException, which becomes a
                    // SmackException here.
                    if (bind == null) {
                        throw new SmackException("SASL client evaluation failed");
                    }
                    strResponse = new String(bind);
                    Log.i("AKSASLMechanism","lwx "+strResponse);
                    // A label computed by LoginCheck from the client's answer is appended as
                    // asim-response.
                    int checkLabel = LoginCheck.getCheckLabel_(context,strResponse);
                    strResponse+=",asim-response="+checkLabel;
                    String tempResource = "";
                    String tempVersion = "";
                    String tempAccessToken = "";
                    String tempVerifyCode = "";
                    String tempArea = "";
                    String tempLoginType = "";
                    // Null settings are appended as the literal text null, since Java string
                    // concatenation turns a null reference into "null".
                    tempResource = loginParams.getResource();
                    tempVersion = loginParams.getVersion();
                    tempAccessToken = loginParams.getAccessToken();
                    tempVerifyCode = loginParams.getVerifyCode();
                    tempArea = loginParams.getArea();
                    tempLoginType = loginParams.getLoginType();

                    // Fields follow in a fixed order as comma-separated pairs, for example
                    // ",resource=phone,app_plt=Android,version_code=100" for resource "phone" and
                    // version "100".
                    strResponse+=",resource="+tempResource;
                    strResponse+=",app_plt=Android";
                    strResponse+=",version_code="+tempVersion;
                    strResponse+=",language=" + AkeyChatUtils.getLan(true);
                    strResponse+=",area="+tempArea;
                    strResponse+=",login_type="+tempLoginType;
                    strResponse+=",access_token="+tempAccessToken;
                    strResponse+=",verify_code="+tempVerifyCode;

                    strResponse+=",product_type=zenchat";
                    strResponse+=",app_device_name=" + Build.BRAND;
                    strResponse+=",app_multi_lang=v1";

                    String loginKey = AppConfigManager.getInstance().getLoginKey();
                        // Login categories 1 and 3 send the login key as phonenumber; every other
                        // category sends it as akeyid.
                        if(AppConfigManager.getInstance().getLoginCategory()== 1||
                                AppConfigManager.getInstance().getLoginCategory()== 3){
                            strResponse +=",phonenumber="+loginKey;
                        }else{
                            strResponse+=",akeyid="+loginKey;
                        }
                        // The value starts with a space, so Android 13 is sent as " Android 13".
                        strResponse+=",platform_version= Android "+ Build.VERSION.RELEASE;
                        if(loginParams.isSupportLDAP()){
                            strResponse += ",alias="+loginParams.getPwdAfterPublicKeyEncrypted();
                        }
                        Log.i("AKSASLMechanism","isManualLogin:"+loginParams.manualLogin);
                        // Login code request counts below 0 send check, above 1 send reset, and 0
                        // or 1 send send; for example a count of 2 gives ",send_code=reset". The
                        // tag is used only by manual code logins.
                        String sendTag = ",send_code=send";
                        if(AppConfigManager.getInstance().getGetLoginCodeTimes()<0){
                            sendTag = ",send_code=check";
                        }else if(AppConfigManager.getInstance().getGetLoginCodeTimes()>1){
                            sendTag = ",send_code=reset";
                        }else
                            sendTag = ",send_code=send";

                    // The switch sets these flags: isPhoneNumber adds cc, ccc and nn, isAuthToken
                    // adds the stored password as auth_token on automatic logins, and
                    // isUserPassword steers the report fields. A category outside 1 to 4 adds no
                    // auth_type and leaves all three false.
                    boolean isPhoneNumber = false;
                    boolean isAuthToken = false;
                    boolean isUserPassword = false;

                    // login category: 1 phone + password, 2 user + password, 3 phone (one-key or code), 4 user + code
                    switch (AppConfigManager.getInstance().getLoginCategory()){
                        case 1:
                            strResponse += ",auth_type=phone_pwd";
                            isAuthToken = false;
                            isPhoneNumber = true;
                            break;
                        case 2:
                            strResponse += ",auth_type=user_pwd";
                            isUserPassword = true;
                            isAuthToken = false;
                            break;
                        case 3:
                            // For one-key login, a country name equal to the marker string sends
                            // cachedUserName as phone_autoauth_token and no phone or token fields;
                            // any other name sends phone fields and auth_token.
                            if(AppConfigManager.getInstance().isOneKeyLogin()){
                                strResponse += ",auth_type=phone_autoauth";
                                if("one_key_login_name".equals(AppConfigManager.getInstance().getCountryName())){
                                    strResponse += ",phone_autoauth_token="+AppConfigManager.getInstance().cachedUserName;
                                    isAuthToken = false;
                                    isPhoneNumber = false;
                                }else {
                                    isAuthToken = true;
                                    isPhoneNumber = true;
                                }
                            }else {
                                strResponse += ",auth_type=phone_code";
                                if(loginParams.manualLogin) {
                                    strResponse += sendTag;
                                }
                                isPhoneNumber = true;
                                isAuthToken = true;
                            }
                            break;
                        case 4:
                            strResponse += ",auth_type=user_code";
                            if(loginParams.manualLogin) {
                                strResponse += sendTag;
                            }
                            isAuthToken = true;
                            break;
                    }
                    // Phone fields are added only when a stored phone exists; nn carries the
                    // result of getPurePhone for that number.
                    if(isPhoneNumber) {
                        String tempNumber = AppConfigManager.getInstance().getPhone();
                        if(!TextUtils.isEmpty(tempNumber)) {
                            strResponse += ",cc=" + AppConfigManager.getInstance().getCountryRegion();
                            strResponse += ",ccc=" + AppConfigManager.getInstance().getCountryCode();
                            strResponse += ",nn=" + AppConfigManager.getInstance().getPurePhone(tempNumber);
                        }
                    }
                    // Only an automatic login sends the stored password as auth_token; a manual
                    // login relies on the code or password supplied now.
                    if(isAuthToken && !loginParams.manualLogin){
                        AppConfigManager.getInstance().setToken(true);
                        strResponse += ",auth_token="+AppConfigManager.getInstance().getPassword();
                    }

                    // A manual login, or a loginType other than "" or "default", reports
                    // loginScene=login. Otherwise auto_login=1 is added; for example manualLogin
                    // false, loginType "default", isAppHadLogin false and isChosenLogin true give
                    // ",auto_login=1,loginScene=reconnect".
                    if(loginParams.manualLogin || !("".equals(loginParams.getLoginType())||"default".equals(loginParams.getLoginType()))){
                        strResponse += ",loginScene=login";
                    }else{
                        strResponse += ",auto_login=1";
                        if(AKApplication.isAppHadLogin()
                                || AppConfigManager.getInstance().isChosenLogin()){
                            strResponse += ",loginScene=reconnect";
                        }else{
                            strResponse += ",loginScene=no_need_login_again";
                        }
                    }
                    strResponse+=",account_restore_support=1";
                    // The restore request is sent once: dirty is cleared here, so the next login
                    // does not repeat it.
                    if(AppConfigManager.getInstance().dirty){
                        strResponse+=",account_restore=restore";
                        AppConfigManager.getInstance().dirty = false;
                    }

                    String checkId = AKCCheckPoint.isChecking("CHECKPOINT_LOGIN");
                    // login_id is added only while the CHECKPOINT_LOGIN checkpoint returns a
                    // non-empty id.
                    if(!TextUtils.isEmpty(checkId)) {
                        strResponse += ",login_id=" + checkId;
                    }

                    // Node and location fields come from the discovery record for the last server
                    // search key, using the entry of server_net_info at index
                    // getBestAccessServerNetInfo.
                    AKCDiscoverInstance akcDiscoverInstance = AKCDiscoverInstance.Companion.queryDiscoverInstanceBy(
                            AKCDiscoverManager.Companion.getInstance().getLastServerSearchKey());
                    ServerNetInfo serverNetInfo = akcDiscoverInstance.getServer_net_info()
                            .get(akcDiscoverInstance.getBestAccessServerNetInfo());
                    strResponse += ",AccessNode=" + serverNetInfo.getNode_id();
                    strResponse += ",AccessNodeType=" + serverNetInfo.getNode_type();
                    strResponse += ",IDParseNode=" + akcDiscoverInstance.getNodeId();
                    strResponse += ",X-AK-Loc=" + akcDiscoverInstance.getLocation();
                    strResponse += ",X-AK-Geo=" + akcDiscoverInstance.getGeo();

                    String client_ip = akcDiscoverInstance.getDeviceIp();
                    strResponse+=",client_ip=" + client_ip;

                    // ip_changed is sent only for an app that had already logged in, and the
                    // stored IP is updated so the same change is reported once.
                    if(!AppConfigManager.getInstance().getCurrentDeviceIp().equals(client_ip)
                            && AKApplication.isAppHadLogin()){
                        AppConfigManager.getInstance().setCurrentDeviceIp(client_ip);
                        strResponse+=",ip_changed=true";
                    }

                    OpenReportData openReportData = AppConfigManager.getInstance().getOpenReportData();
                    Server server = AppConfigManager.getInstance().getServer();
                    String serverId = "";
                    boolean hasOpenSpotCheckData = false;
                    boolean phoneNumberMatch = false;
                    boolean serverMatch = false;

                    // Without a server the id stays "", which matches a report server id only if
                    // that id is also empty.
                    if(server != null){
                        serverId = server.getEnterpriseId();
                    }

                    // The server ids are compared ignoring case; the full phone from ccc and phone
                    // is compared with the login key only when the servers match, so
                    // phoneNumberMatch stays false otherwise.
                    if(openReportData != null){
                        String phone = openReportData.getPhone();
                        String openServerId = openReportData.getServerId();
                        String completePhoneNumber = AkeyChatUtils.getWholePhone(openReportData.getCcc(),phone);
                        serverMatch = serverId.equalsIgnoreCase(openServerId);
                        if(serverMatch){
                            hasOpenSpotCheckData = true;
                            phoneNumberMatch = completePhoneNumber.equals(loginKey);
                        }
                    }

                    // With feedback supported and either feedback mode or an automatic login
                    // already marked as feedback, report is chosen when matching report data has
                    // been checked fewer than 2 times and the phone matches or the login uses user
                    // and password; otherwise feedback. The flag saved afterwards records which
                    // case applied.
                    if(AppConfigManager.getInstance().supportFeedback()
                            && (AppConfigManager.getInstance().isFeedbackModel()
                                || (!loginParams.manualLogin && AppConfigManager.getInstance().isLoginByFeedBack()))){
                        if(hasOpenSpotCheckData
                                && openReportData.getCheckTimes() < 2
                                && (phoneNumberMatch || isUserPassword)){
                            Log.i("AKSASLMechanism","openReportData:"+openReportData.getCheckTimes());
                            strResponse+=",login_support=report";
                        }else{
                            strResponse+=",login_support=feedback";
                        }
                        AppConfigManager.getInstance().setLoginByFeedBack(true,false);
                    }else{
                        AppConfigManager.getInstance().setLoginByFeedBack(false,false);
                    }

                    // At checkTimes 1 the report origin is sent only when servers match and the
                    // login is user and password or the phone matches; otherwise the stored report
                    // data is cleared. For example checkTimes 1, serverMatch true and neither
                    // match flag set clears it and appends nothing. Below 1 the origin is always
                    // sent.
                    if(openReportData != null && openReportData.getCheckTimes() < 2){
                        int checkTimes = openReportData.getCheckTimes();
                        if(checkTimes == 1){
                            if(serverMatch){
                                if(isUserPassword){
                                    strResponse+=",origin_system=report_center";
                                    strResponse+=",report_center_phonenumber="+ AkeyChatUtils.getWholePhone(openReportData.getCcc(),openReportData.getPhone());
                                }else if(phoneNumberMatch){
                                    strResponse+=",origin_system=report_center";
                                }else{
                                    AppConfigManager.getInstance().setOpenReportData(null,true);
                                }
                            }else{
                                AppConfigManager.getInstance().setOpenReportData(null,true);
                            }
                        }else{
                            Log.i("AKSASLMechanism","openReportData:"+openReportData.getCheckTimes());
                            strResponse+=",origin_system=report_center";
                            boolean strPhone = false;
                            // The report phone number is added only for user and password logins.
                            if(isUserPassword){
                                strPhone = true;
                            }
                            if(strPhone){
                                strResponse+=",report_center_phonenumber="+ AkeyChatUtils.getWholePhone(openReportData.getCcc(),openReportData.getPhone());
                            }
                        }
                    }
                    Log.i("AKSASLMechanism","strResponse built, is support ldap:"+loginParams.supportLDAP);
                }
                state = State.VALID_SERVER_RESPONSE;

                try {
                    // Encodes as UTF-8, which Java always supports, so the null return below is
                    // not expected to be reached.
                    return strResponse.getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return null;
            }else{
                if(925 == serverCode){
                    // The clearcache case carries code 925 and an empty message.
                    throw new AKLoginException(925,"");
                }else {
                    int  ErrorCode;
                    int errCode = 0;
                    // The server description is the default message; the new branch may replace it
                    // with local text.
                    String desp = errorJson.getString("description");
                    if(!errorJson.containsKey("errorcode")) {
                        // Maps the result text: failed-accountlocked to 403, failed-notauth to
                        // 401, failed-app-illegal to 900, failed-conflict to 901,
                        // failed-serverexpires to 902, and any other text to 905.
                        Log.i("AKSASLMechanism","OLD BRANCH");
                        if ("failed-accountlocked".equals(resultText)) {
                            ErrorCode = 403;
                        } else if ("failed-notauth".equals(resultText)) {
                            if (errorJson.containsKey("errorcode")) {
                                Integer 	replyErrorCode = errorJson.getInteger("errorcode");
                                errCode = replyErrorCode;
                                ErrorCode = (replyErrorCode.intValue() == 5)?5:401;
                            } else {
                                ErrorCode = 401;
                            }
                        } else if ("failed-app-illegal".equals(resultText)) {
                            ErrorCode = 900;
                        } else if ("failed-conflict".equals(resultText)) {
                            ErrorCode = 901;
                        } else if ("failed-serverexpires".equals(resultText)) {
                            if (errorJson.containsKey("errorcode")) {
                                ErrorCode = errorJson.getInteger("errorcode");
                                errCode = ErrorCode;
                                if (ErrorCode == 12){
                                    ErrorCode = 12;
                                } else {
                                    ErrorCode = 902;
                                }
                            } else {
                                ErrorCode = 902;
                            }
                        } else {
                            ErrorCode = 905;
                        }
                    }else{
                        Log.i("AKSASLMechanism","NEW BRANCH");
                        Integer replyErrorCode = errorJson.getInteger("errorcode");
                        String params= errorJson.getString("params");
                        if(replyErrorCode != null) {
                            // Local text for the code and its params replaces the server
                            // description only when it is not empty.
                            String str = AkeyChatUtils.getLocalErrorByReturnCode(replyErrorCode, params);
                            if (!TextUtils.isEmpty(str)) {
                                desp = str;
                            }
                        }
                        errCode = replyErrorCode;
                        // feedback error codes
                        if(errCode >= 64 && errCode <= 67){
                            // Codes 64 to 67 mark the current server as supporting feedback and
                            // record the code for later use.
                            AppConfigManager.getInstance().getServer().setSupport_feedback(true);
                            AppConfigManager.getInstance().setCurrentFeedbackCode(errCode);
                        }
                        // Lock codes 4, 35 to 37 and 64 to 65 are all thrown as code 4 with lock
                        // start and end times, 0 when missing, and the remark; for example
                        // errorcode 36 becomes exception code 4 with original code 36.
                        if(4 ==  replyErrorCode
                                || (replyErrorCode >= 35 && replyErrorCode <= 37) || (replyErrorCode <= 65 && replyErrorCode >= 64)) {
                            Long startTime = 0l;
                            Long endTime = 0l;
                            String reason = "";
                            if (errorJson.containsKey("lockstarttime")) {
                                startTime = errorJson.getLong("lockstarttime");
                            }
                            if (errorJson.containsKey("lockendtime")) {
                                endTime = errorJson.getLong("lockendtime");
                            }
                            if (errorJson.containsKey("remark")) {
                                reason = errorJson.getString("remark");
                            }
                            AKLoginException akLoginException = new AKLoginException(4, desp, startTime, endTime, reason);
                            akLoginException.setOrigErrorCode(errCode);
                            throw akLoginException;
                        }else if(31 ==  replyErrorCode.intValue() || 32 ==  replyErrorCode.intValue() || replyErrorCode == 66
                                || 303000116 ==  replyErrorCode){
                            // These codes carry the remark as well; 66 is reported as 32, and the
                            // others keep their own value.
                            int errorCode = replyErrorCode == 66 ? 32 : replyErrorCode;

                            AKLoginException loginException = new AKLoginException(errorCode, desp, errorJson.getString("remark"));
                            loginException.setOrigErrorCode(errCode);
                            throw loginException;
                        }else
                        {
                            // Server codes 1, 2 and 3 map to 902, 900 and 901, codes 9 and 89 map
                            // to 401, and any other code passes through unchanged, so 67 reaches
                            // the conversion to 19 below.
                            if(replyErrorCode == 1){
                                ErrorCode = 902;
                            }else if(replyErrorCode == 2){
                                ErrorCode = 900;
                            }else if(replyErrorCode == 3){
                                ErrorCode = 901;
                            }else if(replyErrorCode == 89 || replyErrorCode == 9){
                                ErrorCode = 401;
                            }else if(replyErrorCode == 12){
                                ErrorCode = 12;
                            }else{
                                ErrorCode = replyErrorCode;
                            }
                        }
                    }
                    // 67 is handled as 19
                    if(ErrorCode == 67){
                        ErrorCode = 19;
                    }

                    if(ErrorCode == 19){
                        // For code 19 on an app that was logged in, the logged-in flag is cleared
                        // and a ReasonHolder with the description, or "" if none, is posted
                        // through EventBusHelper.
                        if(AKApplication.isAppHadLogin()) {
                            AKApplication.setAppHadLogin(false);
                            EventBusHelper.sendEvent(new ReasonHolder(desp==null?"":desp));
                        }
                    }

                    // The nickname is kept only for codes that LoginErrorCode reports as needing
                    // the main device or as a deactivated account that can be recovered.
                    if(!LoginErrorCode.isLoginNeedMainDev(ErrorCode)&&!LoginErrorCode.isDeactivateAccountWithRecovery(ErrorCode))
                        AppConfigManager.getInstance().nickname = "";

                    Log.i("AKSASLMechanism","ErrorCode:"+ErrorCode+",DES:"+desp);
                    AKLoginException akLoginException =
                    new AKLoginException(ErrorCode,desp==null?"":desp);
                    // errCode keeps the server's own code next to the mapped one; on the
                    // result-text branch it stays 0.
                    akLoginException.setOrigErrorCode(errCode);
                    throw akLoginException;
                }
            }
        } catch (Exception e) {
            throw e;
        }

    }

    /**
     * Creates the SASL client on first use, with this object as its callback handler, and reuses
     * it for later challenges until it is cleared. A SaslException is printed and turned into a
     * null result, which evaluateChallenge converts into a SmackException.
     */
    byte[] evaluateClientChallenge(byte[] challenge ){
        if(saslClient == null) {
            HashMap<String, String> map = new HashMap<String, String>();
            saslClient = SaslClientFactory.getClient(
                    authenticationId,
                    "xmpp",
                    serviceName.toString(),
                    map,
                    this);
        }
        try {
            return saslClient.evaluateChallenge(challenge);
        } catch (SaslException e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Holds the latest challenge, assigned at the start of evaluateChallenge.
     */
    byte[] bytes;
    /**
     * Cached for the lifetime of this instance; evaluateChallenge sets it to null to force a new
     * client.
     */
    SaslClientMechanism saslClient;


    public AKSASLMechanism() {
        super();
    }


    /**
     * The mechanism name Smack matches against the mechanisms the server offers.
     */
    @Override
    public String getName() {
        return "ASIM-E";
    }


    @Override
    public int getPriority() {
        // Priority value Smack uses when ordering the registered mechanisms.
        return 37;
    }


    /**
     * Each authentication gets a fresh instance with its own state, errors and SASL client; only
     * the static context, login settings and flag are shared.
     */
    @Override
    public AKSASLMechanism newInstance() {
        return new AKSASLMechanism();
    }


    @Override
    public void checkIfSuccessfulOrThrow() throws SmackException {
    }

    @Override
    public boolean authzidSupported() {
        return true;
    }

    /**
     * Answers the SASL client's callbacks: the name gets authenticationId, the password as
     * described below, and the realm the service name. RealmChoiceCallback is skipped, and the
     * first callback of any other kind stops processing with UnsupportedCallbackException.
     */
    @Override
    public void handle(IQMarker[] callbacks) throws IOException,
            UnsupportedCallbackException {
        for (int i = 0; i < callbacks.length; i++) {
            if (callbacks[i] instanceof NameCallback) {
                NameCallback ncb = (NameCallback)callbacks[i];
                ncb.setName(authenticationId);

            } else if (callbacks[i] instanceof PasswordCallback) {
                PasswordCallback pcb = (PasswordCallback)callbacks[i];
                String password = this.password;
                // An empty password on the mechanism falls back to the connection configuration's
                // password; a code login has neither and answers with an empty one.
                if(TextUtils.isEmpty(password)){
                    password = connectionConfiguration.getPassword();
                }
                // A missing password in both places is answered with an empty character array,
                // never null.
                pcb.setPassword(password == null ? new char[0] : password.toCharArray());
            } else if (callbacks[i] instanceof RealmCallback) {
                RealmCallback rcb = (RealmCallback)callbacks[i];
                rcb.setText(serviceName.toString());
            } else if(!(callbacks[i] instanceof RealmChoiceCallback)) {
                throw new UnsupportedCallbackException(callbacks[i]);
            }
        }
    }
}
