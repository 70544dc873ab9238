/*
 * Resolves what a user types (an enterprise key, a host name or an IP address) into HTTPS
 * discovery URLs. It records the chosen host and port through Server's temporary discovery
 * setters, then hands the URL to AkeyChatUtils to fetch server or box details. parseEnterpriseInfo
 * reads those temporary values back into an EnterpriseInfo, so discovery must run first;
 * chooseEnterprise then saves that EnterpriseInfo. Separately, an organization list fetched over
 * Retrofit is linked into a parent/child tree in organizationMap, which the lookup methods read.
 * One singleton instance holds the current enterprise, the box, the domain suffix and the tree.
 */
package im.sdk.manager;

import app.im.AppConstants;
import app.im.AppContextHolder;
import ak.im.module.BoxBean;
import ak.im.module.EnterpriseInfo;
import ak.im.module.OrganizationBean;
import ak.im.module.Server;
import im.utils.AkeyChatUtils;
import im.utils.EventBusHelper;
import im.utils.FileUtil;
import im.utils.HttpURLTools;
import im.utils.Log;
import im.utils.UserSortComparator;
import ak.retrofit.QueryOrgService;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.display.OrgDepartmentManager;
import app.event.EnterpriseEvent;
import flavor.AppFlavor;
import rx.RxObserver;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class EnterpriseManager {

    private  String logTag = EnterpriseManager.class.getSimpleName();
    /**
     * Scratch list for getOrganizationListById's recursion. Department names are appended on the
     * way up and the list is cleared before each final return, so calls must not overlap.
     */
    private  ArrayList organizationPath = new ArrayList();
    /**
     * Maps organization id to OrganizationBean. It stays null until inflateOrganizationData first
     * runs, and the lookup methods treat null as an empty tree.
     */
    private ConcurrentHashMap organizationMap;
    /**
     * Set only by inflateOrganizationData; once it is true, initOrganizations returns without
     * querying.
     */
    private boolean organizationsInitialized;


    /**
     * Held in memory only; nothing in this class saves it.
     */
    private BoxBean currentBoxBean;


    /**
     * Returns the direct children of parentId sorted with UserSortComparator.
     * getChildOrganizations gathers them in ConcurrentHashMap iteration order, which is
     * unspecified. The result is empty, never null, when the tree is not loaded or parentId has no
     * children.
     */
    public ArrayList<Object> getOrganizationList(String parentId){
        ArrayList childOrganizations = getChildOrganizations(parentId);
        if (childOrganizations != null) {
            Collections.sort(childOrganizations, new UserSortComparator());
        }
        return childOrganizations;
    }

    /**
     * Application context, read once when the singleton is created.
     */
    private Context context = AppContextHolder.get();

    /**
     * Runs on the first getInstance call and seeds the current enterprise from the saved
     * configuration.
     */
    private EnterpriseManager(){
        currentEnterpriseInfo = AppConfigManager.getInstance().getmEnterpriseCfg().getCurrentEnterpriseInfo();
    }

    /**
     * Holder class: the instance is built when getInstance first touches this class, and JVM class
     * initialization guarantees that happens once.
     */
    private static final class SingletonHolder{
        private static EnterpriseManager instance = new EnterpriseManager();
    }

    public static EnterpriseManager getInstance(){
        return SingletonHolder.instance;
    }

    public BoxBean getCurrentBoxBean() {
        return currentBoxBean;
    }

    public void setCurrentBoxBean(BoxBean boxBean) {
        this.currentBoxBean = boxBean;
    }

    /**
     * @return
     *          返回endpoint 服务器介绍
     */
    public Observable<String> discoverServer(String discoveryUrl){
        // An empty key returns an empty Observable, so subscribers complete without any request
        // being made.
        if(TextUtils.isEmpty(discoveryUrl)){
            Log.w(logTag, "discover stop key is empty");
            return Observable.empty();
        }

        StringBuilder currentPath = new StringBuilder();
        currentPath.append("https://");
        if(!discoveryUrl.contains(".")){//the str is the enterprise id
            // 输入enterpriseid 的情况
            String preDomain = resolveDomain(discoveryUrl,".prod.messenger.example");
            Server.setTmpDiscoverUrl(preDomain);
            if (AppFlavor.isFlavor("beepchat") || AppFlavor.isFlavor("teleme")){
                discoverServerIfNotWhitelisted(discoveryUrl);
            }else {
                setTmpDiscoverUrlForKey(discoveryUrl);
            }
        }else{
            // A string with a dot is used as the host exactly as typed, with or without a port.
            if (discoveryUrl.matches("\\b(([01]?\\d?\\d|2[0-4]\\d|25[0-5])\\.){3}([01]?\\d?\\d|2[0-4]\\d|25[0-5])\\b")){//the str is an ip address
                Server.setTmpDiscoverUrl(discoveryUrl);
            }else{
                Server.setTmpDiscoverUrl(discoveryUrl);
            }
        }

        // The host is read back from Server, so it reflects whichever setter call ran last above.
        currentPath.append(Server.getTmpDiscoverUrl());

        // A colon means the host already carries a port, as resolveDomain's server5 entry does.
        // Otherwise the default port is recorded for parseEnterpriseInfo and then appended.
        if (!Server.getTmpDiscoverUrl().contains(":")){
            Server.setTmpDiscoverPort("30149");
            currentPath.append(":").append(Server.getTmpDiscoverPort());
        }

        currentPath.append("/app/");
        Log.d(logTag, "dbg current path is "+currentPath);
        // The built path and the get_server_https argument go to
        // AkeyChatUtils.discoverServerFromRemote, and its Observable is returned unchanged.
        return AkeyChatUtils.discoverServerFromRemote(currentPath.toString(),"get_server_https");
    }

    /**
     * Builds the same URL as discoverServer and sets the same Server temporary values, but returns
     * the string without querying. It has no empty-key guard, so the key must be non-null.
     */
    public String getDiscoverServerIpById(String discoveryUrl){
        StringBuilder currentPath = new StringBuilder();
        currentPath.append("https://");
        if(!discoveryUrl.contains(".")){//the str is the enterprise id
            String preDomain = resolveDomain(discoveryUrl,".prod.messenger.example");
            Server.setTmpDiscoverUrl(preDomain);
            if (AppFlavor.isFlavor("beepchat") || AppFlavor.isFlavor("teleme")){
                discoverServerIfNotWhitelisted(discoveryUrl);
            }else {
                setTmpDiscoverUrlForKey(discoveryUrl);
            }
        }else{
            if (discoveryUrl.matches("\\b(([01]?\\d?\\d|2[0-4]\\d|25[0-5])\\.){3}([01]?\\d?\\d|2[0-4]\\d|25[0-5])\\b")){//the str is an ip address
                Server.setTmpDiscoverUrl(discoveryUrl);
            }else{
                Server.setTmpDiscoverUrl(discoveryUrl);
            }
        }

        currentPath.append(Server.getTmpDiscoverUrl());

        if (!Server.getTmpDiscoverUrl().contains(":")){
            Server.setTmpDiscoverPort("30149");
            currentPath.append(":").append(Server.getTmpDiscoverPort());
        }

        currentPath.append("/app/");
        Log.d(logTag, "dbg current path is "+currentPath);
        return currentPath.toString();
    }

    /**
     * Box counterpart of discoverServer. It handles the key or host the same way but uses its own
     * inline key table, a default port of 33150, and a path ending in / instead of /app/.
     * publicKey is passed straight to AkeyChatUtils.discoverBoxNew.
     */
    public Observable<BoxBean> discoverBox(String discoveryUrl, String publicKey){
        if(TextUtils.isEmpty(discoveryUrl)){
            Log.w(logTag, "discover stop key is empty");
            return Observable.empty();
        }

        StringBuilder currentPath = new StringBuilder();
        currentPath.append("https://");
        // This table differs from resolveDomain: server5 maps to a host without a port, and
        // unknown keys (shangjia included) get .prod.messenger.example. The flavor step below may
        // still replace the result.
        if(!discoveryUrl.contains(".")){//the str is the enterprise id
            // 输入enterpriseid 的情况
            String preDomain = "";
            if ("akeychat".equalsIgnoreCase(discoveryUrl)){
                preDomain = "default.corp.example";
            }else if("yhy".equalsIgnoreCase(discoveryUrl)){
                preDomain = "tenant-a.corp.example";
            }else if("novasky".equalsIgnoreCase(discoveryUrl)){
                preDomain = "tenant-b.corp.example";
            }else if("bhcmi".equalsIgnoreCase(discoveryUrl)){
                preDomain = "tenant-c.corp.example";
            }else if("bhisip".equalsIgnoreCase(discoveryUrl)) {
                preDomain = "tenant-d.corp.example";
            }else if("pomm97".equalsIgnoreCase(discoveryUrl)){
                preDomain = "tenant-e.corp.example";
            }else if("liusuotekong".equalsIgnoreCase(discoveryUrl)){
                preDomain = "tenant-f.corp.example";
            }else if("qixinxieli".equalsIgnoreCase(discoveryUrl)){
                preDomain = "tenant-g.corp.example";
            }else if("sxjlw".equalsIgnoreCase(discoveryUrl)){
                preDomain = "tenant-h.corp.example";
            }else if("zhiyin".equalsIgnoreCase(discoveryUrl)){
                preDomain = "tenant-i.hosted.example";
            }else if("knownfuture".equalsIgnoreCase(discoveryUrl)){
                preDomain = "tenant-j.corp.example";
            }else if("server5".equalsIgnoreCase(discoveryUrl)){
                preDomain = "node5.prod.messenger.example";
            }else if("server3".equalsIgnoreCase(discoveryUrl)){
                preDomain = "node3.staging.corp.example";
            }else{
                preDomain = discoveryUrl+".prod.messenger.example";
            }
            Server.setTmpDiscoverUrl(preDomain);
            if (AppFlavor.isFlavor("beepchat") || AppFlavor.isFlavor("teleme")){
                discoverServerIfNotWhitelisted(discoveryUrl);
            }else {
                setTmpDiscoverUrlForKey(discoveryUrl);
            }
        }else{
            if (discoveryUrl.matches("\\b(([01]?\\d?\\d|2[0-4]\\d|25[0-5])\\.){3}([01]?\\d?\\d|2[0-4]\\d|25[0-5])\\b")){//the str is an ip address
                Server.setTmpDiscoverUrl(discoveryUrl);
            }else{
                Server.setTmpDiscoverUrl(discoveryUrl);
            }
        }
        currentPath.append(Server.getTmpDiscoverUrl());

        if (!Server.getTmpDiscoverUrl().contains(":")){
            Server.setTmpDiscoverPort(33150+"");
            currentPath.append(":").append(Server.getTmpDiscoverPort());
        }

        currentPath.append("/");
        Log.d(logTag, "path is "+currentPath.toString());
        return AkeyChatUtils.discoverBoxNew(currentPath.toString(),publicKey);
    }

    public String getDiscoverServerUrl(String discoveryUrl){
        if(TextUtils.isEmpty(discoveryUrl)){
            Log.w(logTag, " key is empty");
            return "";
        }

        StringBuilder currentPath = new StringBuilder();
        currentPath.append("https://");
        //the str is the enterprise id
        if(!discoveryUrl.contains(".")){
            discoveryUrl = resolveDomain(discoveryUrl, domainSuffix);
        }else if (discoveryUrl.matches("\\b(([01]?\\d?\\d|2[0-4]\\d|25[0-5])\\.){3}([01]?\\d?\\d|2[0-4]\\d|25[0-5])\\b")){//the str is an ip address
        }

        currentPath.append(discoveryUrl);
        if (!discoveryUrl.contains(":")){
            currentPath.append(":").append("30149");
        }
        currentPath.append("/app/");
        Log.d(logTag, "getDiscoverServerUrl path is "+currentPath);
        return currentPath.toString();
    }

    /**
     * Last non-null Server passed to parseEnterpriseInfo; null until then.
     */
    public Server tmpServer;
    public Server getTmpServer(){
        return this.tmpServer;
    }
    /**
     * Copies the discovered Server's id, name, logo, description and cloud file settings into a
     * new EnterpriseInfo. The discovery host and port come from Server's temporary values, so this
     * must follow the discovery call that set them. Returns null for null input or when the
     * constructor throws; an exception after that point returns the partly filled object.
     */
    public EnterpriseInfo parseEnterpriseInfo(Server infoObj){
        EnterpriseInfo enterpriseInfo = null;
        try {
            if(null==infoObj){
                Log.w(logTag, "info obj is null");
                return null;
            }
            tmpServer = infoObj;
            // 获取服务器切成功获取到组织机构那一步之前就应该给下面赋值了
            enterpriseInfo = new EnterpriseInfo(infoObj.getEnterpriseId());
            enterpriseInfo.enterpriseName = infoObj.getEnterpriseName();
            //to store the discover ip address and port
            enterpriseInfo.discoverServerIP = Server.getTmpDiscoverUrl();
            enterpriseInfo.discoverServerPort = Server.getTmpDiscoverPort();
            enterpriseInfo.enterpriseLogoUrl = infoObj.getEnterpriseLogo();
            enterpriseInfo.enterpriseDescription = infoObj.getEnterpriseDes();
            enterpriseInfo.cloudVendor = infoObj.getCloudFS();
            enterpriseInfo.uploadUrl = infoObj.getQiniuUploadUrlPrefix();
            enterpriseInfo.downloadUrlPrefix = infoObj.getQiniuDownloadUrlPrefix();
            enterpriseInfo.fileBucketName = infoObj.getQiniuFileBucketName();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return enterpriseInfo;
    }

    /**
     * Same as the two-argument form with notify set to true.
     */
    public void chooseEnterprise(EnterpriseInfo enterpriseInfo){
        chooseEnterprise(enterpriseInfo, true);
    }

    /**
     * Null input keeps the current enterprise. Otherwise the choice is stamped with the current
     * time, handed to AppConfigManager and saved. The app data path is recomputed after that save,
     * then the new server id is saved and an EnterpriseEvent is posted. The notify flag reaches
     * only chooseOneEnterprise; the event is posted either way.
     */
    public void chooseEnterprise(EnterpriseInfo enterpriseInfo, boolean notify){
        if(null==enterpriseInfo){
            Log.w(logTag, "current info is null do not choose ,use old ");
            return;
        }
        currentEnterpriseInfo = enterpriseInfo;
        currentEnterpriseInfo.chooseTimestamp = System.currentTimeMillis();

        Log.d("dbgx2","discovery ip is "+currentEnterpriseInfo.discoverServerIP);
        AppConfigManager.getInstance().chooseOneEnterprise(enterpriseInfo, notify);
        AppConfigManager.getInstance().saveConfigs();
        AppConstants.AppPaths.appDataPath = FileUtil.getAppDataPath();
        AppConfigManager.getInstance().saveNewServerId();
        EventBusHelper.sendEvent(new EnterpriseEvent(enterpriseInfo));
    }

    /**
     * Replaces the current enterprise in memory only, with no saving, timestamp or event.
     */
    public void setmCurrentEnterpriseInfo(EnterpriseInfo enterpriseInfo){
        this.currentEnterpriseInfo = enterpriseInfo;
    }

    private EnterpriseInfo currentEnterpriseInfo;

    /**
     * Reloads from the saved configuration whenever the field is null, so a null set through
     * setmCurrentEnterpriseInfo is refilled on the next read.
     */
    public EnterpriseInfo getCurrentEnterpriseInfo(){
        if(null== currentEnterpriseInfo){
            currentEnterpriseInfo = AppConfigManager.getInstance().getmEnterpriseCfg().getCurrentEnterpriseInfo();
        }

        return currentEnterpriseInfo;

    }

    public Observable<ArrayList<OrganizationBean>> queryOrganizationFromServer(){
        StringBuilder currentPath = new StringBuilder();
        currentPath.append("https://");
        Server server = AppConfigManager.getInstance().getServer();
        if(server == null){
            Log.w(logTag,"info is null,query it again");
            StringBuilder currentPath1 = new StringBuilder();
            currentPath1.append("https://");
            // Reads the field directly rather than through getCurrentEnterpriseInfo, so the
            // current enterprise must already be set.
            currentPath1.append(this.currentEnterpriseInfo.discoverServerIP);
            if (!this.currentEnterpriseInfo.discoverServerIP.contains(":")){
                currentPath1.append(":").append(this.currentEnterpriseInfo.discoverServerPort);
            }
            currentPath1.append("/app/");
            return AkeyChatUtils.discoverServerFromRemote(currentPath1.toString(),"get_server_https").flatMap(new Function<String, ObservableSource<?
                    extends ArrayList<OrganizationBean>>>() {
                @Override
                public ObservableSource<?
                        extends ArrayList<OrganizationBean>> apply(String value) throws Exception {
                    Log.i(logTag,"server json data:"+""+1);
                    Server server = Server.loads(value);
                    // Only a Server that parses and reports isEffective supplies the host;
                    // otherwise this step returns null.
                    if(server != null && server.isEffective()){
                        currentPath.append(server.getAppSrvHost());
                        currentPath.append(":").append(server.getAppSrvPort());
                    }else{
                        Log.w(logTag,"server is null");
                        return null;
                    }
                    String requestUrl = currentPath.toString();
                    boolean enableDbLogger = false;

                    OkHttpClient.Builder builder = HttpURLTools.getOkHttpClientBuilder(requestUrl, AppConfigManager.getInstance().getAccessToken(), enableDbLogger);
                    OkHttpClient okHttpClient = builder.build();
                    Retrofit retrofit = new Retrofit.Builder()
                            .baseUrl(requestUrl)
                            .client(okHttpClient)
                            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                            .addConverterFactory(GsonConverterFactory.create())
                            .build();

                    QueryOrgService service = retrofit.create(QueryOrgService.class);
                    Observable<ArrayList<OrganizationBean>> observable = service.getOrganizations();
                    return observable;
                }
            });
        }else{
            currentPath.append(server.getAppSrvHost());
            currentPath.append(":").append(server.getAppSrvPort());
        }
        // The trailing slash completes the base URL used by Retrofit on this path.
        currentPath.append("/");

        String requestUrl = currentPath.toString();

        OkHttpClient.Builder builder = HttpURLTools.getOkHttpClientBuilder(requestUrl, AppConfigManager.getInstance().getAccessToken(), false);
        OkHttpClient okHttpClient = builder.build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(requestUrl)
                .client(okHttpClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        QueryOrgService service = retrofit.create(QueryOrgService.class);
        Observable<ArrayList<OrganizationBean>> observable = service.getOrganizations();
        return observable ;

    }

    public Observable<ArrayList<OrganizationBean>> queryOrganizationFromLocal(String orgId){
        // Runs on subscription: the sorted children of orgId are fetched, then only the
        // OrganizationBean elements are kept.
        return Observable.just(orgId).map(e->getOrganizationList(e)).map(e->filterOrganizationBeans(e));
    }


    /**
     * Null or empty input yields a new empty list, and elements of other types are dropped.
     */
    private static ArrayList filterOrganizationBeans(ArrayList  userArrayList){
        int userPairsSize = 0;
        if(userArrayList == null){
            userPairsSize = 0;
        }
        else{
            userPairsSize = userArrayList.size();
        }
        ArrayList<OrganizationBean> organizationBeans = new ArrayList<OrganizationBean>(userPairsSize);
        if (userPairsSize == 0) {
            return new ArrayList<OrganizationBean>();
        }
        for(Object obj : userArrayList) {
            if(obj instanceof OrganizationBean){
                OrganizationBean  organizationBean = (OrganizationBean)obj;
                organizationBeans.add(organizationBean);
            }
        }
        return organizationBeans;
    }

    //load the organizations from the server once
    public void initOrganizations(){
        // The flag is set only by inflateOrganizationData, so calls made before the first list is
        // inflated each start a new query.
        if (organizationsInitialized) {
            Log.w(logTag, "had init do not need init it again");
            return;
        }
        Observable<ArrayList<OrganizationBean>> organizationBeans = queryOrganizationFromServer();
        if (organizationBeans == null) {
            Log.w(logTag, "observer is null");
            return;
        }
        // Each emitted list is inflated with updateNow false, so listeners are notified later on
        // an io thread.
        organizationBeans
                .subscribe(new RxObserver<ArrayList<OrganizationBean>>(){

                    @Override
                    public void onNext(ArrayList<OrganizationBean> organizationBeans) {
                        inflateOrganizationData(organizationBeans, false);
                    }
                });
    }

    /**
     * Rebuilds the tree in place. The map is cleared, then every pair of beans is compared once to
     * link parent and child ids both ways, so input order does not matter. Example: for [B (id 2,
     * parent 1), A (id 1, parent 0)], at i=0 A's id matches B's parent, so A gains child 2. A
     * duplicate id leaves the later bean in the map. Null input leaves the old tree untouched.
     */
    public void inflateOrganizationData(ArrayList<OrganizationBean> organizationBeans, boolean updateNow) {
        if (organizationBeans == null) {
            Log.w(logTag,"org list is null");
            return;
        }
        if (organizationMap == null) {
            organizationMap = new ConcurrentHashMap(organizationBeans.size());
        } else {
            organizationMap.clear();
        }

        for (int i = 0; i < organizationBeans.size(); ++i) {
            OrganizationBean bean = organizationBeans.get(i);
            for (int j = i + 1; j < organizationBeans.size(); ++j) {
                OrganizationBean temp = organizationBeans.get(j);
                if (temp.mParentId.equals(bean.mId)) {
                    bean.addChildId(temp.mId);
                    temp.mParentId = bean.mId;
                } else if (temp.mId.equals(bean.mParentId)) {
                    temp.addChildId(bean.mId);
                    bean.mParentId = temp.mId;
                }
            }
            organizationMap.put(bean.mId, bean);
        }

        // Levels are computed in a second pass because computeLevel looks parents up in
        // organizationMap, which is complete only after the first loop.
        for (OrganizationBean organizationBean : organizationBeans) {
            organizationBean.refreshPinYin();
            computeLevel(organizationBean);
        }
        OrgDepartmentManager.setDetailOrgNameInList(organizationBeans);
        organizationsInitialized = true;
        // With updateNow false, the UserManager and GroupManager refresh is deferred to an io
        // thread through a zero-delay timer. With true, it runs on the caller's thread before
        // returning.
        if (!updateNow) {
            Observable.timer(0, TimeUnit.SECONDS, Schedulers.io())
                    .map(e -> notifyDataUpdated(e))
                    .subscribe();
        } else {
            UserManager.getInstance().notifyOrganizationsDataSetUpdated();
            GroupManager.getInstance().refreshSortLettersAmongGroups();
        }
    }

    /**
     * Map step used by the timer; it returns its input so the chain carries a value.
     */
    private static Long notifyDataUpdated(Long e) {
        UserManager.getInstance().notifyOrganizationsDataSetUpdated();
        GroupManager.getInstance().refreshSortLettersAmongGroups();
        return e;
    }

    /**
     * Walks up the parent chain until it reaches a parent whose level is above 0. A root (parent
     * id 0) or a parent missing from the map counts as level 0 and is not assigned a level.
     * Example: R (parent 0) above D1 above D2, none set: D2 recurses to D1, then R returns 0, so
     * D1 is set to 1 and D2 to 2. The chain must end, or the recursion does not stop.
     */
    private int computeLevel(OrganizationBean bean) {
        if ("0".equals(bean.mParentId)) {
            return 0;
        }
        OrganizationBean parent = getOrganizationById(bean.mParentId);
        if (parent == null) return 0;
        int result = 0;

        if (parent.getLevel() > 0) {
            result = parent.getLevel() + 1;
            bean.setLevel(result);
        } else {
            result = computeLevel(parent) + 1;
            bean.setLevel(result);
        }
        return result;
    }

    /**
     * Returns department names from the root down to groupId's bean. Example: for D2 under D1
     * under R (parent 0), D2, D1 and R are added to organizationPath, which is then reversed to
     * [R, D1, D2]. An id missing along the way clears the scratch list and returns empty. With no
     * map loaded, whatever has accumulated is returned.
     */
    public  ArrayList<String> getOrganizationListById(String groupId){
        if( (organizationMap!=null) &&  (!groupId.equals("0"))) {
            OrganizationBean organizationBean  = (OrganizationBean)organizationMap.get(groupId);
            if(organizationBean == null){
                organizationPath.clear();
                return new ArrayList<>();
            }
            organizationPath.add(organizationBean.mDepartment);
            return getOrganizationListById(organizationBean.mParentId);
        }else {
            Collections.reverse(organizationPath);
            ArrayList<String> organizationId = new ArrayList<>();
            organizationId.addAll(organizationPath);
            organizationPath.clear();
            return organizationId;
        }
    }

    /**
     * Scans every bean and keeps those whose parent id equals parentId; the result is never null.
     */
    private ArrayList getChildOrganizations(String parentId) {
        ArrayList childOrganizations = new ArrayList();
        if (organizationMap == null) return childOrganizations;
        Set organizationKeys = organizationMap.keySet();
        for (Iterator<String> iter = organizationKeys.iterator();iter.hasNext();){
            String key = (String) iter.next();
            OrganizationBean childBean = (OrganizationBean) organizationMap.get(key);
            if(childBean.mParentId.equals(parentId)){
                childOrganizations.add(childBean);
            }
        }

        return childOrganizations;
    }

    /**
     * Counts direct children by a full scan of the map.
     */
    public long getChildOrgCount(String orgId) {
        ArrayList childOrganizations = getChildOrganizations(orgId);
        return (childOrganizations == null ? 0 : childOrganizations.size());
    }

    /**
     * Joins the parent's and the bean's display names with a dash, such as Sales-East. Returns
     * only the bean's own name when the parent is absent, and an empty string when the id or the
     * map is missing.
     */
    public String getOrgnaizationWithParentById(String orgId) {
        if (organizationMap == null) return "";
        OrganizationBean bean = (OrganizationBean) organizationMap.get(orgId);
        if (bean == null) return "";
        OrganizationBean parentBean = (OrganizationBean) organizationMap.get(bean.mParentId);
        return (parentBean == null ? "" : parentBean.getDisplayName() + "-") + bean.getDisplayName();
    }

    public OrganizationBean getOrganizationById(String orgId) {
        return organizationMap == null ? null : (OrganizationBean) organizationMap.get(orgId);
    }

    public int getOrganizationSize() {
        return organizationMap == null ? 0 : organizationMap.size();
    }

    /**
     * Sums the mCount of each child listed in getChildIds; every listed child id must be present
     * in the map.
     */
    public int getOrgNodeChildCountExceptForDirectChild(OrganizationBean bean) {
        if (bean == null) return 0;
        int allChildCount = 0;
        for (String childId : bean.getChildIds()) {
            OrganizationBean childOrg = getOrganizationById(childId);
            allChildCount += childOrg.mCount;
        }
        return allChildCount;
    }

    /**
     * Always returns false.
     */
    public Boolean judgeProductType(){
        return false;
    }

    /**
     * Toggles domainSuffix between the primary and secondary suffix, and returns true only when it
     * switched to secondary. The field feeds setTmpDiscoverUrlForKey,
     * discoverServerIfNotWhitelisted and getDiscoverServerUrl (through resolveDomain's suffix
     * parameter), but not the resolveDomain calls that pass ".prod.messenger.example".
     */
    public Boolean changeCurrentDomain() {
        if (TextUtils.isEmpty(".apps.primary.example")){
            return false;
        }
        if (domainSuffix.equals(".apps.primary.example")){
            domainSuffix = ".apps.secondary.example";
            return true;
        }else {
            domainSuffix = ".apps.primary.example";
            return false;
        }
    }

    /**
     * Starts at the primary suffix and persists for the singleton's lifetime; changeCurrentDomain
     * flips it.
     */
    private String domainSuffix = ".apps.primary.example";

    /**
     * Known keys map, ignoring case, to fixed hosts. server5's host carries its own port, so
     * callers skip the default port. Any other key becomes key plus the given suffix, e.g. abc
     * with .apps.primary.example gives abc.apps.primary.example. The suffix parameter shadows the
     * field of the same name.
     */
    private String resolveDomain(String enterpriseId,String domainSuffix){
        if ("akeychat".equalsIgnoreCase(enterpriseId)){
            return "default.corp.example";
        }else if("yhy".equalsIgnoreCase(enterpriseId)){
            return "tenant-a.corp.example";
        }else if("novasky".equalsIgnoreCase(enterpriseId)){
            return "tenant-b.corp.example";
        }else if("bhcmi".equalsIgnoreCase(enterpriseId)){
            return "tenant-c.corp.example";
        }else if("bhisip".equalsIgnoreCase(enterpriseId)) {
            return "tenant-d.corp.example";
        }else if("pomm97".equalsIgnoreCase(enterpriseId)){
            return "tenant-e.corp.example";
        }else if("liusuotekong".equalsIgnoreCase(enterpriseId)){
            return "tenant-f.corp.example";
        }else if("qixinxieli".equalsIgnoreCase(enterpriseId)){
            return "tenant-g.corp.example";
        }else if("sxjlw".equalsIgnoreCase(enterpriseId)){
            return "tenant-h.corp.example";
        }else if("zhiyin".equalsIgnoreCase(enterpriseId)){
            return "tenant-i.hosted.example";
        }else if("knownfuture".equalsIgnoreCase(enterpriseId)){
            return "tenant-j.corp.example";
        }else if("server5".equalsIgnoreCase(enterpriseId)){
            return "node5.prod.messenger.example:30349";
        }else if("server3".equalsIgnoreCase(enterpriseId)){
            return "node3.staging.corp.example";
        }else if("shangjia".equalsIgnoreCase(enterpriseId)){
            return "tenant-k.prod.messenger.example";
        }else{
            return enterpriseId + domainSuffix;
        }
    }

    /**
     * True for a key containing a dot, the same test the discovery methods use to treat input as a
     * host rather than an enterprise key.
     */
    public boolean judgeDiscoverKeyToNewID(String oldID){
        return oldID.contains(".");
    }

    /**
     * Sets the temporary discovery host from a shorter table than resolveDomain's; keys outside it
     * get key plus domainSuffix. It runs right after resolveDomain, so a key mapped only there,
     * such as yhy, ends up as yhy.apps.primary.example by default.
     */
    private void setTmpDiscoverUrlForKey(String discoveryUrl) {
        String preDomain = "";
        if ("akeychat".equalsIgnoreCase(discoveryUrl)){
            preDomain = "default.corp.example";
        }else if("shangjia".equalsIgnoreCase(discoveryUrl)){
            preDomain = "tenant-k.prod.messenger.example";
        }else if("server5".equalsIgnoreCase(discoveryUrl)){
            preDomain = "node5.prod.messenger.example:30349";
        }else if("server3".equalsIgnoreCase(discoveryUrl)){
            preDomain = "node3.staging.corp.example";
        }else{
            preDomain = discoveryUrl+domainSuffix;
        }
        Log.d(logTag,"carrot server is "+preDomain);
        Server.setTmpDiscoverUrl(preDomain);
    }


    /**
     * Builds a lower-cased whitelist on every call and compares the key ignoring case. Only keys
     * not on the list replace the temporary discovery host with key plus domainSuffix; listed keys
     * keep the host the caller set just before.
     */
    private void discoverServerIfNotWhitelisted(String discoveryUrl) {
        String domainSuffix2 = this.domainSuffix;
        String[] lowerCaseWhitelist = new String[]{"cy","lixin","libo","qy","yingfeng","huage","chao","biwan8","fx","mechat","888999",
                "m588","WT88","qianyi","w588","smh","a655655","jz","OK8899","quanmin","lb99","vip666","bh","hhyl888",
                "YY","lc6869","mx888","shanghai518","zq888","sx","xf","DACHUI","qq123","jj88","bs99","bs99","kkk888",
                "xm168","516888","a666","C998","CS1080","dz","LH","m6688","qx","wyy","YLY","fa888","178","678999",
                "71552","okw666","ss8888","vip8888","www666","y60020","akeychat", "71552os","a556556","a666os","a688688",
                "bhos","biwan8os","c998os","chaoos","ck888os","cs1080os","csos","cyos","df666os","fa888os","h678os",
                "jzos","kkk888os","lb99os","lc6869os","lhos","liboos","lixinos","m588os","mbos","mechatos","mixin5os",
                "mixin7os","mx888os","okw666os","qyos","smhos","ss8888os","sxos","w588os","www666os","wyyos","xfos",
                "y60020os","ylyout","ylyxjp","yyos","yyos2","zq888os","server5","ck888", "ck888os", "df666", "df666os","18768","18768os",
                "mixyan88","mb","mbos","50458","50458os","yc","ycos","678999os","888999os",
                "DACHUIos","dzos","m6688os","mixyan88os","OK8899os","quanminos","shanghai518os","ss8888os","w588os",
                "xm168os","h678","cd888","fxos","yingfengos","nh1311","nh1311os","hyc","hycos","ds888","ds888os"};
        List<String> whitelist = new ArrayList<String>();
        for (int i = 0; i < lowerCaseWhitelist.length; i++) {
            whitelist.add(lowerCaseWhitelist[i].toLowerCase());
        }
        if (!whitelist.contains(discoveryUrl.toLowerCase())){
            Server.setTmpDiscoverUrl(discoveryUrl+domainSuffix2);
        }
    }

    /**
     * 获取本地IP
     */
    public static String getLocalEnterpriseIPAddress() {
        // Reads the value stored under enterpriser_info_key in the private enterprise_config
        // preferences. Returns null when nothing is stored or when reading throws.
        try {
            SharedPreferences sharedPreferences = AppContextHolder.get().getSharedPreferences("enterprise_config", Context.MODE_PRIVATE);
            String enterpriseIP = sharedPreferences.getString("enterpriser_info_key", null);
            TextUtils.isEmpty(enterpriseIP);
            return enterpriseIP;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
