/*
 * Runs an account-application form: it checks the fields read from the identity view, gets an SMS
 * request id from the app server, and counts down on the send button. It also turns three chosen
 * photos into cached files and posts everything as one multipart request. The request id links the
 * two phases: getSmsVerifyCode stores it in smsRequestId, and startCommit checks it before
 * submitApplication maps it into a SignUpBuilder2 and flatMaps that into doAccountApply.
 * setCurrentSetImageType must be called before an image is handled, because both the target file
 * and the view slot come from currentImageType. Network and file work is subscribed on the io
 * scheduler and view updates are observed on the main thread, while destroy stops the countdown
 * and deletes the cached photo files.
 */
package app.presenter.impl;

import app.attach.IdentityVerifyView;
import app.contract.IdNoChecker;
import app.contract.SignUpPresenter;
import app.im.AppConstants;
import app.im.AppContextHolder;
import app.im.StringResources;
import ak.im.module.RestfulResult;
import ak.im.module.Server;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.EnterpriseManager;
import im.utils.DownloadManager;
import im.utils.FileUtil;
import im.utils.HttpURLTools;
import im.utils.ImageUtil;
import im.utils.Log;
import im.utils.StringUtils;
import ak.retrofit.AccountApplyService;
import ak.retrofit.RetrofitUtil;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import codec.Md5Util;

import okhttp3.OkHttpClient;

import rx.RxObserver;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import okhttp3.RequestBody;

/**
 * Per-instance state links the steps: smsRequestId carries the request id from the SMS step to
 * submission, smsWaiting blocks repeated SMS requests while a countdown runs, and currentImageType
 * picks one of three photo slots.
 */
public class AccountApplyPresenterImpl implements SignUpPresenter
{
    /**
     * Tag used by every log call in this class.
     */
    private String TAG = "IAccountApplyPresenterImpl";
    private IdentityVerifyView view;
    /**
     * Start value of the countdown; the loop counts down to 0 inclusive, so 60 gives 61 emissions.
     */
    private int smsCountdownSeconds = 60;
    /**
     * Kept so cancelCountDownTimer can dispose the running countdown; it is replaced each time a
     * new request id starts a countdown.
     */
    private RxObserver countDownDisposable;
    private IdNoChecker idNoChecker;
    /**
     * Stays null until a non-empty request id arrives; buildApplyParams overwrites it with the id
     * that submission actually uses.
     */
    private String smsRequestId = null;
    /**
     * -1 means no slot is chosen; getCurrentSetImageFile and applyBitmapByType map 1, 2 and 3 to
     * ID front, ID back and organisation certificate.
     */
    private short currentImageType;
    /**
     * Written from the io thread when the countdown ends and read on a click, so it is volatile
     * and also reached only through the synchronized accessors.
     */
    private volatile boolean smsWaiting;


    public AccountApplyPresenterImpl(IdentityVerifyView accountApplyView)
    {
        view = accountApplyView;
        currentImageType = -1;
        // ID-number checking is handed to a separate checker that reads the same view.
        idNoChecker = new IdNoCheckPresenterImpl(view);
    }

    @Override
    public boolean checkAccount()
    {
        // Only checks for emptiness; length and format rules are applied in startCommit.
        return !TextUtils.isEmpty(view.getPhoneNumber());
    }

    @Override
    public boolean checkSmsVerifyCode()
    {
        return !TextUtils.isEmpty(view.getSmsVerifyCode());
    }

    @Override
    public boolean checkPassword()
    {
        return !TextUtils.isEmpty(view.getPassword());
    }

    @Override
    public boolean checkName()
    {
        return !TextUtils.isEmpty(view.getName());
    }

    @Override
    public boolean checkGander()
    {
        return !TextUtils.isEmpty(view.getGender());
    }

    @Override
    public short checkIDNO()
    {
        // Returns a short status; startCommit treats 0 as a pass and stops on any other value
        // without showing its own toast.
        return idNoChecker.checkIDNO();
    }

    @Override
    public boolean checkOrgName()
    {
        return !TextUtils.isEmpty(view.getOrgName());
    }

    @Override
    public void getSmsVerifyCode(String phone)
    {
        //check if we are waiting the sms code.If not,go on
        if (isSmsWaiting())
        {
            Log.w(TAG, "is waiting sms code pls wait");
            return;
        }
        //phone number should not be null
        if (!checkAccount())
        {
            view.showToastView(StringUtils.getStrByResId(StringResources.phone_should_not_be_null));
            return;
        }
        //before get code,show hint
        Log.i(TAG, "will send sms to this phone:" + phone);
        //disable get sms code btn
        view.disableSMSCodeView();
        // getRequestId blocks on the network, so it runs on the io scheduler; results come back on
        // the main thread because they touch the view.
        getSmsVerifyCodeObservable(phone).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RxObserver<String>()
                {
                    @Override
                    public void onError(Throwable e)
                    {
                        if (null != e)
                        {
                            //here we should enable the send sms code btn
                            view.enableSMSCodeView();
                            view.showToastView(e.getMessage());
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onComplete()
                    {

                    }

                    //send sms and get reqid
                    @Override
                    public void onNext(String reqId)
                    {
                        //if we get a vaild reqid,we should start countdown the time
                        if (!TextUtils.isEmpty(reqId))
                        {
                            // Stored for startCommit, which refuses to submit while this is empty
                            // when the SMS service is supported.
                            smsRequestId = reqId;
                            view.enableSMSCodeView();
                            // Without the SMS service no countdown starts and smsWaiting stays
                            // false, so the button works again at once.
                            if (!AppConfigManager.isSupportSmsService())
                            {
                                Log.w(TAG, "internal version return");
                                return;
                            }
                            //else start countdown time,1 second interval
                            setSmsWaiting(true);
                            countDownDisposable = new RxObserver<Integer>()
                            {
                                @Override
                                public void onError(Throwable e)
                                {
                                    if (null != e)
                                    {
                                        e.printStackTrace();
                                    }
                                    Log.w(TAG, "count down exception");
                                }

                                @Override
                                public void onComplete()
                                {
                                    Log.i(TAG, "on complete");
                                }

                                @Override
                                public void onNext(Integer countDownSeconds)
                                {
                                    view.updateGetSmsCodeText(countDownSeconds);
                                }
                            };
                            // Emits smsCountdownSeconds down to 0 with a one-second sleep after
                            // each value; for example, 60 emits 60, 59, …, 0 over about 61
                            // seconds. An InterruptedException ends the loop early, after which
                            // completion and the flag reset still run.
                            Observable.<Integer>create(emitter ->
                            {
                                for (int count = smsCountdownSeconds; count >= 0; count--)
                                {
                                    emitter.onNext(count);
                                    try
                                    {
                                        Thread.sleep(1000);
                                    }
                                    catch (InterruptedException e)
                                    {
                                        e.printStackTrace();
                                        break;
                                    }
                                }
                                emitter.onComplete();
                                //set smsWaiting to false
                                setSmsWaiting(false);
                            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(countDownDisposable);
                        }
                        else
                        {
                            Log.w(TAG, "some unknow exception happen");
                            view.showToastView(StringUtils.getStrByResId(StringResources.unkown_excp));
                        }
                    }
                });
    }

    private synchronized void setSmsWaiting(boolean _smsWaiting)
    {
        this.smsWaiting = _smsWaiting;
    }

    private synchronized boolean isSmsWaiting()
    {
        return this.smsWaiting;
    }

    @Override
    public Observable<RestfulResult> doAccountApply(SignUpPresenter.SignUpBuilder2 builder2)
    {
        //build retrofit
        StringBuilder builder = new StringBuilder();
        builder.append("https://").append(AppConfigManager.getInstance().getServer().getAppSrvHost()).append(":")
                .append(AppConfigManager.getInstance().getServer().getAppSrvPort()).append("/app/");
        //build okhttp builder
        OkHttpClient.Builder okbuilder = HttpURLTools
                .getOkHttpClientBuilder(builder.toString(), AppConfigManager.getInstance().getAccessToken(), false);
        //set retry always
        okbuilder.retryOnConnectionFailure(true);
        //retrofit object
        Retrofit retrofit = new Retrofit.Builder().client(okbuilder.build()).baseUrl(builder.toString())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(RetrofitUtil.getAKGsonConvertFactory()).build();
        //service
        AccountApplyService service = retrofit.create(AccountApplyService.class);
        List<File> files = new ArrayList<>(11);
        files.add(getIDFrontFile());
        files.add(getIDBackFile());
        files.add(getOrgNameFile());
        //service observable
        Map<String, RequestBody> map = new HashMap<>();
        //id front side
        File idFrontFile = getIDFrontFile();
        RequestBody requestBody = RetrofitUtil.generateImageFileRequestBody(idFrontFile, null);
        map.put("Filedata\"; filename=\"" + idFrontFile.getName(), requestBody);
        //id back side
        File idBackFile = getIDBackFile();
        requestBody = RetrofitUtil.generateImageFileRequestBody(idBackFile, null);
        map.put("Filedata\"; filename=\"" + idBackFile.getName(), requestBody);
        //org certify
        File orgFile = getOrgNameFile();
        requestBody = RetrofitUtil.generateImageFileRequestBody(orgFile, null);
        map.put("Filedata\"; filename=\"" + orgFile.getName(), requestBody);
        //reqid
        map.put("reqid", RetrofitUtil.generatePostParamsRequestBody(builder2.getReqId()));
        //sms code
        map.put("smscode", RetrofitUtil.generatePostParamsRequestBody(builder2.getSMSCode()));
        //password
        map.put("password", RetrofitUtil.generatePostParamsRequestBody(builder2.getPassword()));
        //name
        map.put("name", RetrofitUtil.generatePostParamsRequestBody(builder2.getNickname()));
        //gender
        map.put("sex", RetrofitUtil.generatePostParamsRequestBody(builder2.getGander()));
        //units
        map.put("group", RetrofitUtil.generatePostParamsRequestBody(builder2.getGroup()));
        //id number
        map.put("id_card", RetrofitUtil.generatePostParamsRequestBody(builder2.getIDNO()));
        //remark
        map.put("remark", RetrofitUtil.generatePostParamsRequestBody(builder2.getRemark()));

        // Returns the Retrofit observable without subscribing; nothing is sent until
        // submitApplication subscribes to the chain.
        return service.apply("applyuser", map);
    }


    @Override
    public void handleSelectCountry(String name, String code, String data)
    {
        //save country name and code
        AppConfigManager.getInstance().setCountryDate(code, name, data);
        // Shows the dialling code in the form "(+code)", for example code 86 gives "(+86)".
        view.setCountryTxt("(+" + code + ")");
    }

    /**
     * Emits exactly one server and then completes, for servers that are already usable.
     */
    private static void emitServer(Server server, ObservableEmitter<Server> emitter)
    {
        emitter.onNext(server);
        emitter.onComplete();
    }

    @Override
    public String getRequestId(String phone) throws Throwable
    {
        //first we should check if we is connected to server
        Observable<Server> observable = null;
        //we shoud get req id from daas,here we should check if we are connected to daas
        Server server = AppConfigManager.getInstance().getServer();
        // An effective server is wrapped as is; otherwise discovery starts against the current
        // enterprise's discover server address.
        if (server.isEffective())
        {
            observable = Observable.create(e -> emitServer(server, e));
        }
        else
        {
            //update im server config
            String discoverServer = EnterpriseManager.getInstance().getCurrentEnterpriseInfo().discoverServerIP;
            //start discover
            observable = AppConfigManager.getInstance().startDiscover(discoverServer, true, true);
        }
        // Turns a missing observable into a Throwable with a network-error message, which callers
        // show as a toast.
        if (observable == null)
        {
            throw new Throwable(StringUtils.getStrByResId(StringResources.net_err_op_failed));
        }
        // Subscribed with no observer only to run the source; the URL below reads getServer()
        // again instead of using the emitted value.
        observable.subscribe();//here we must subscribe the observable
        StringBuilder smsVerifyUrl = new StringBuilder();
        //build sms code url
        smsVerifyUrl.append("https://").append(AppConfigManager.getInstance().getServer().getAppSrvHost()).append(":")
                .append(AppConfigManager.getInstance().getServer().getAppSrvPort()).append("/app/applyuser");
        smsVerifyUrl.append("?");
        smsVerifyUrl.append("phonenumber" + "=" + phone);
        Log.i(TAG, "get sms verf reqid url:" + smsVerifyUrl.toString());
        // Blocking download, so this method has to run off the main thread; getSmsVerifyCode
        // subscribes it on the io scheduler.
        String response = DownloadManager
                .downloadText(DownloadManager.buildLogKey("account_apply", smsVerifyUrl.toString()), smsVerifyUrl.toString(), null, null, null,
                        10000);
        // A null response becomes a Throwable carrying the SMS-send-failure message.
        if (null == response)
        {
            Log.d(TAG, "get user:" + phone + " 's sms verf reqid failed,bytes is null");
            throw new Throwable(StringUtils.getStrByResId(StringResources.server_excp_sms_send_fail_retry_later));
        }

        JSONTokener jsonParser = new JSONTokener(response);
        JSONObject person = null;
        // Defaults to -1, so a parse failure before return_code is read ends in the throw below,
        // with a description that may be null. If return_code parses as 0 but reqid is missing,
        // this method returns null, and getSmsVerifyCode then shows the unknown-error toast.
        int returnCode = -1;
        String description = null;
        String reqId = null;
        try
        {
            person = (JSONObject) jsonParser.nextValue();
            returnCode = person.getInt("return_code");
            description = person.getString("description");
            reqId = person.getString("reqid");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        if (returnCode != 0)
        {
            Log.i(TAG, "we get return code not 0 in getting sms verification code,return code:" + returnCode + ",des:"
                    + description + ",reqid:" + reqId);
            // The server's description becomes the message that onError shows as a toast.
            throw new Throwable(description);
        }
        Log.i(TAG, "we get return code  0 in getting sms verification code,return code:" + returnCode + ",des:"
                + description + ",reqid:" + reqId);
        return reqId;
    }

    @Override
    public void cancelCountDownTimer()
    {
        //here we should cancel
        if (null != countDownDisposable && !countDownDisposable.isDisposed())
        {
            countDownDisposable.dispose();
        }
    }

    @Override
    public void setCurrentSetImageType(short type)
    {
        // Must be called before an image is handled, because the target file and the view slot
        // both come from this value.
        currentImageType = type;
    }

    @Override
    public short getCurrentSetImageType()
    {
        return currentImageType;
    }

    @Override
    public String getIDFrontFileName()
    {
        // The name is the global cache path plus a prefix, the process id and an MD5 of the
        // configured resource. It stays the same within a process, so picking, checking and
        // uploading all use the same path.
        return FileUtil.getGlobalCachePath() + "idfront-" + AppConstants.processId + Md5Util
                .MD5Encode(AppConfigManager.getInstance().getResource());
    }

    @Override
    public String getOrgNameFileName()
    {
        return FileUtil.getGlobalCachePath() + "org" + AppConstants.processId + Md5Util
                .MD5Encode(AppConfigManager.getInstance().getResource());
    }

    @Override
    public String getIDBackFileName()
    {
        return FileUtil.getGlobalCachePath() + "idback" + AppConstants.processId + Md5Util
                .MD5Encode(AppConfigManager.getInstance().getResource());
    }

    /**
     * Stops the countdown first, then deletes whichever of the three cached photo files exist; the
     * results of delete are not checked.
     */
    private void clearCachedImages(Long aLong)
    {
        //first we should stop countdown timer task first
        cancelCountDownTimer();
        //then delete each cached image if it exists
        File orgNameFile = getIDFrontFile();
        //delete
        if (null != orgNameFile && orgNameFile.exists())
        {
            orgNameFile.delete();
        }
        orgNameFile = getIDBackFile();
        if (null != orgNameFile && orgNameFile.exists())
        {
            orgNameFile.delete();
        }
        orgNameFile = getOrgNameFile();
        if (null != orgNameFile && orgNameFile.exists())
        {
            orgNameFile.delete();
        }
    }

    @Override
    public void destroy()
    {
        // A zero-delay timer on the io scheduler moves the file deletion off the calling thread.
        Observable.timer(0, TimeUnit.SECONDS, Schedulers.io()).subscribe(aLong -> clearCachedImages(aLong));
    }

    /**
     * Turns the checked getRequestId into emitter calls; the return after onError makes sure
     * onNext never follows an error.
     */
    private void emitRequestId(String phoneNumber, ObservableEmitter<String> emitter)
    {
        //again we should check account not null
        String reqId = null;
        try
        {
            reqId = getRequestId(phoneNumber);
        }
        catch (Throwable throwable)
        {
            throwable.printStackTrace();
            emitter.onError(throwable);
            return;
        }
        emitter.onNext(reqId);
        emitter.onComplete();
    }

    @Override
    public Observable<String> getSmsVerifyCodeObservable(String phone)
    {
        // Cold source: each subscription performs a new request-id fetch.
        return Observable.create(emitter ->
        {
            emitRequestId(phone, emitter);
        });
    }


    @Override
    public void startCommit()
    {
        //first check if phone number is null or empty
        if (!checkAccount())
        {
            view.showToastView(StringUtils.getStrByResId(StringResources.phone_should_not_be_null));
            return;
        }
        //check sms req id get
        if (AppConfigManager.isSupportSmsService())
        {
            if (TextUtils.isEmpty(smsRequestId))
            {
                view.showToastView(StringUtils.getStrByResId(StringResources.pls_get_sms_ver_code));
                return;
            }

            //check sms from view
            if (!checkSmsVerifyCode())
            {
                view.showToastView(StringUtils.getStrByResId(StringResources.sms_ver_code_not_null));
                return;
            }

            //check sms code is valid or not
            if (view.getSmsVerifyCode().length() < 4)
            {
                view.showToastView(StringUtils.getStrByResId(StringResources.sms_ver_code_is_illegal));
                return;
            }
        }
        //check if passwd from edittext is not null
        if (!checkPassword())
        {
            view.showToastView(StringUtils.getStrByResId(StringResources.passwd_not_null));
            return;
        }
        //check if password is valid or not
        int mpasswd_leng = view.getPassword().length();
        //password len validation
        if (mpasswd_leng < 6 || mpasswd_leng > 15)
        {
            view.showToastView(StringUtils.getStrByResId(StringResources.pwd_length_less));
            return;
        }
        if (!checkName())
        {
            view.showToastView(StringUtils.getStrByResId(StringResources.nickname_not_null));
            return;
        }
        //name valid check
        String name = view.getName();
        // Names may have at most 5 characters, all in the range U+4E00 to U+9FA5 of CJK Unified
        // Ideographs; for example a 6-character name fails the length check before the pattern is
        // tried.
        if (name.length() > 5)
        {
            view.showToastView(StringUtils.getStrByResId(StringResources.name_len_overflow));
            return;
        }
        if (!name.matches("[\\u4e00-\\u9fa5]+"))
        {
            view.showToastView(StringUtils.getStrByResId(StringResources.name_should_be_chinese_word));
            return;
        }
        if (!checkGander())
        {
            view.showToastView(StringUtils.getStrByResId(StringResources.pls_choose_gander));
            return;
        }
        short result = checkIDNO();
        //if id number check did not success ,return immediately
        if (result != 0)
        {
            return;
        }
        //check org name
        if (!checkOrgName())
        {
            view.showToastView(StringUtils.getStrByResId(StringResources.org_name_should_not_be_empty));
            return;
        }
        // Up to 100 characters are allowed; 101 shows the overflow hint with 101 formatted in.
        int length = view.getRemark().length();
        if (length > 100)
        {
            view.showToastView(String.format(StringUtils.getStrByResId(StringResources.apply_info_remark_overflow_hint), length));
            return;
        }
        // Each photo path must pass checkPathValid; these are the same names that doAccountApply
        // later uploads from.
        if (!FileUtil.checkPathValid(getIDFrontFileName()))
        {
            view.showToastView(StringUtils.getStrByResId(StringResources.pls_choose_id_front));
            return;
        }

        if (!FileUtil.checkPathValid(getIDBackFileName()))
        {
            view.showToastView(StringUtils.getStrByResId(StringResources.pls_choose_id_back));
            return;
        }

        if (!FileUtil.checkPathValid(getOrgNameFileName()))
        {
            view.showToastView(StringUtils.getStrByResId(StringResources.pls_choose_org_certify));
            return;
        }
        // The commit dialog is dismissed in handleApplyResult on a server reply, while onError
        // calls refreshViewAfterFailed instead.
        view.showCommitDialog();
        submitApplication();
    }

    private void submitApplication()
    {
        String phoneNumber = view.getPhoneNumber();
        Observable<String> observable = null;
        // With the SMS service the stored id is reused; without it, a fresh id is fetched as the
        // first step of submission.
        if (AppConfigManager.isSupportSmsService())
        {
            observable = Observable.create(emitter -> emitSmsCode(emitter));
        }
        else
        {
            observable = getSmsVerifyCodeObservable(phoneNumber);
        }
        // The request id becomes a builder and then the upload. subscribeOn applies upstream
        // wherever it sits, so emitting, building and posting run on io, and the observer runs on
        // the main thread.
        observable.map(s -> buildApplyParams(s)).flatMap(new Function<SignUpBuilder2, Observable<RestfulResult>>()
        {
            @Override
            public Observable<RestfulResult> apply(SignUpBuilder2 signUpBuilder2) throws Exception
            {
                return doAccountApply(signUpBuilder2);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new RxObserver<RestfulResult>()
        {
            @Override
            public void onComplete()
            {

            }

            @Override
            public void onError(Throwable e)
            {
                // Called even when the throwable is null, so the view always recovers from a
                // failed submit.
                view.refreshViewAfterFailed();
                if (null != e)
                {
                    e.printStackTrace();
                    view.showToastView(e.getMessage());
                }
            }

            @Override
            public void onNext(RestfulResult result)
            {
                handleApplyResult(result);
            }
        });
    }

    private void emitSmsCode(ObservableEmitter<String> emitter)
    {
        // Reached only when the SMS service is supported, and startCommit has then already checked
        // that smsRequestId is not empty.
        emitter.onNext(smsRequestId);
        emitter.onComplete();
    }

    private SignUpBuilder2 buildApplyParams(String reqId)
    {
        // Stores the id actually used, so in the path without the SMS service the freshly fetched
        // id replaces the old one.
        this.smsRequestId = reqId;
        SignUpPresenter.SignUpBuilder2 builder = SignUpBuilder2.newBuilder();
        String phone = view.getPhoneNumber();
        String smsCode = view.getSmsVerifyCode();
        String pwd = view.getPassword();
        String nickName = view.getName();
        String gander = view.getGender();
        String idNumber = view.getIDNO();
        String unit = view.getOrgName();
        String remark = view.getRemark();
        // Field values are read from the view when this map step runs, not when startCommit
        // validated them.
        builder.setReqid(smsRequestId).setSMSCode(smsCode).setPassword(pwd).setNickname(nickName).setGander(gander)
                .setGroup(unit).setIDNO(idNumber).setRemark(remark);
        return builder;
    }

    /**
     * file for id front
     */
    @Override
    public File getIDFrontFile()
    {
        // A new File object is built on every call; it may point to a file that does not exist
        // yet.
        return new File(getIDFrontFileName());
    }

    /**
     * file for idback
     */
    @Override
    public File getIDBackFile()
    {
        return new File(getIDBackFileName());
    }

    /**
     * get org file
     */
    @Override
    public File getOrgNameFile()
    {
        return new File(getOrgNameFileName());
    }

    /**
     * get current setting image file,local or camera
     */
    @Override
    public File getCurrentSetImageFile()
    {
        // Types 1, 2 and 3 select a file; any other value, including the initial -1, logs a
        // warning and returns null.
        short type = getCurrentSetImageType();
        if (type == 1)
        {
            return getIDFrontFile();
        }
        else if (type == 2)
        {
            return getIDBackFile();
        }
        else if (type == 3)
        {
            return getOrgNameFile();
        }
        else
        {
            Log.w(TAG, "unknow type");
            return null;
        }
    }

    //handle image result
    @Override
    public void handleSomethingAfterChooseImage(Uri uri)
    {
        // Resolves the Uri to a path on io; an empty path becomes an error that is only logged,
        // and a valid path goes to the String overload.
        Observable.<String>create(emitter -> emitImagePath(uri, emitter)).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(s -> handleChosenImagePath((String) s),
                        throwable -> Log.w(TAG, "resolve image path failed:" + throwable.getMessage()));
    }

    private static void emitImagePath(Uri uri, ObservableEmitter<String> emitter)
    {
        String path = FileUtil.getPath(AppContextHolder.get(), uri);
        if (TextUtils.isEmpty(path))
        {
            emitter.onError(new Exception("error path"));
            return;
        }
        emitter.onNext(path);
        emitter.onComplete();
    }

    private void handleChosenImagePath(String path)
    {
        // Forwards to the String overload, which scales and saves the image.
        handleSomethingAfterChooseImage((String) path);
    }

    @Override
    public void handleSomethingAfterChooseImage(String imagePath)
    {
        // The target file is fixed when this is called; a null file from an unknown type makes the
        // emitter fail, and that is logged as an image-processing failure.
        File file = getCurrentSetImageFile();
        Observable.<Bitmap>create(emitter -> emitScaledBitmap(imagePath, file, emitter)).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(o -> applyBitmapByType((Bitmap) o),
                        throwable -> Log.w(TAG, "process image failed:" + throwable.getMessage()));
    }

    private void emitScaledBitmap(String cachePath, File file, ObservableEmitter<Bitmap> emitter)
    {
        //read bitmap
        Bitmap bmp = FileUtil.readBitmapFromLocalFile(cachePath);
        Log.i(TAG, "bitmap w:" + bmp.getWidth() + ",h:" + bmp.getHeight());
        //we may scale the image
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        // Both checks use the size read before any scaling. Landscape images are capped at
        // 1280x720 and portrait images at 720x1280.
        if (w >= h && (w > 1280 || h > 720))
        {
            // For example, 4000x3000 takes this branch with target 1280x720, while 1000x700 is
            // left unscaled.
            bmp = ImageUtil.zoomBitmap(bmp, 1280, 720);
        }
        else if (w < h && (w > 720 || h > 1280))
        {
            // For example, 3000x4000 takes this branch with target 720x1280 before the rotation
            // below.
            bmp = ImageUtil.zoomBitmap(bmp, 720, 1280);
        }
        Log.i(TAG, "after scale bitmap w:" + bmp.getWidth() + ",h:" + bmp.getHeight());
        //we must ensure that all the photo must be landscape
        if (w < h)
        {
            bmp = ImageUtil.rotaingImageView(90, bmp);
        }
        //save to file
        ImageUtil.saveImage(bmp, file.getAbsolutePath(), false);
        //emit the processed bitmap
        emitter.onNext(bmp);
        emitter.onComplete();
    }

    private void applyBitmapByType(Bitmap bmp)
    {
        // The type is read again at delivery, so the slot updated follows currentImageType at that
        // moment.
        short imgViewType = getCurrentSetImageType();
        if (imgViewType == 1)
        {
            view.setIDFrontImage(bmp);
        }
        else if (imgViewType == 2)
        {
            view.setIDBackImage(bmp);
        }
        else if (imgViewType == 3)
        {
            view.setOrgCertifyImage(bmp);
        }
        else
        {
            Log.w(TAG, "other type ,ignore");
        }
    }

    @Override
    public void handleApplyResult(RestfulResult result)
    {
        Log.i(TAG, "account apply result:" + result);
        // Dismissed before the code is checked, so the dialog closes on both success and failure
        // replies.
        view.dismissCommitDialog();
        int returnCode = result.getReturnCode();
        // Return code 0 means success; any other code shows the server's description as a toast.
        if (returnCode == 0)
        {
            //---process after apply success---
            //1.destroy current activity
            //2.goto query activity
            view.finishActivity();
            // The phone number and ID number are read from the view and passed to the query
            // screen.
            view.intentToQueryActivity(view.getPhoneNumber(), view.getIDNO());
        }
        else
        {
            String remark = result.getDescription();
            view.showToastView(remark);
        }
    }

    @Override
    public String verifySmsCodeValidity(String reqId, String smsCode)
    {
        StringBuilder verifyUrl = new StringBuilder();
        //build verify url
        verifyUrl.append("https://").append(AppConfigManager.getInstance().getServer().getAppSrvHost()).append(":")
                .append(AppConfigManager.getInstance().getServer().getAppSrvPort()).append("/app/register_verify_smscode");
        Log.d(TAG, "get sms verification code verifying result url:" + verifyUrl.toString());
        // Form-encoded body of the shape reqid=R&smscode=C.
        String postData = "reqid=" + reqId + "&smscode=" + smsCode;
        //the sms code itself is kept out of the log
        Log.i(TAG, "before http post,its data is :" + "reqid=" + reqId);
        String response = HttpURLTools.sendHttpsPost(verifyUrl.toString(), postData);
        // Returns "success" for code 0, the server description for any other code, "failure" when
        // parsing fails, and "failure_server_excp" for a null or empty response, so callers must
        // compare these strings.
        if (response != null && !response.isEmpty())
        {
            JSONTokener jsonParser = new JSONTokener(response);
            int returnCode;
            String description;
            try
            {
                JSONObject result = (JSONObject) jsonParser.nextValue();
                returnCode = result.getInt("return_code");
                description = result.getString("description");
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                return "failure";
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return "failure";
            }
            if (returnCode == 0)
            {
                Log.d(TAG, "we get return code  0 in getting sms verification code,return code:" + returnCode + ",des:"
                        + description);
                return "success";
            }
            Log.d(TAG, "we get return code not 0 in getting sms verification code,return code:" + returnCode + ",des:"
                    + description);
            return description;
        }
        Log.d(TAG, "get verify result failed,bytes is null");
        return "failure_server_excp";
    }
}
