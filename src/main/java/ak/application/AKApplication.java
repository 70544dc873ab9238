/*
 * Acts as the process-wide Application: attachBaseContext and onCreate apply the saved language,
 * check privacy consent and the process name, then pass heavier setup to RxJava background
 * threads. The inner LifecycleCallbacks fills and prunes a static stack of weak activity
 * references, which the many find, close and finish helpers walk. The same callbacks count started
 * activities to detect switches between foreground and background, post app-state events, and
 * decide on resume whether the lock screen must be shown. Static key material read from an asset
 * feeds cached derived keys for encrypting and decrypting local content. Further helpers start the
 * embedded ZeroTier network, report device and package facts, and look up countries for the
 * current language. Nearly all state sits in static fields shared with the rest of the app, so
 * callers rely on attachBaseContext having run first.
 */
package ak.application;

import com.bumptech.glide.request.target.ViewTarget;

import app.im.AppConstants;
import app.im.AppContextHolder;
import app.im.DeviceDetailActivity;
import app.im.NewManageOnlineDeviceActivity;
import app.im.ResourceIds;
import app.im.StringResourceIds;
import ak.im.modules.mask.MaskManager;
import ak.im.receiver.KeepLiveReceiver;
import ak.im.service.AKCoreService;
import ak.im.uitls.AKCCheckPoint;
import ak.im.uitls.AKTools;

import app.config.AppConfig;
import app.config.NetworkUtils;
import app.config.ServerResources;
import event.AppStateEvent;
import event.MediaPermissionEvent;
import app.event.OnlineSceneEvent;
import app.event.TextHolder;
import app.event.ToastEvent;
import app.callback.UnStableChatCtrlMsgHandler;
import app.push.PushManager;
import app.ui.callback.StartupCrashHandler;

import im.sdk.manager.AKeyManager;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.BadgeManager;
import im.sdk.manager.MessageManager;
import im.sdk.manager.NoticeManager;
import im.sdk.manager.UnstableChatManager;
import im.sdk.manager.UserManager;
import im.sdk.manager.XmppConnectionManager;

import im.utils.AkeyChatUtils;
import im.utils.CrashHandler;
import im.utils.CrashNativeCheck;
import im.utils.DeviceBrand;
import im.utils.EventBusHelper;
import im.utils.FileUtil;
import im.utils.HttpURLTools;
import im.utils.Log;
import im.utils.LogUtils;
import im.utils.LogcatHelper;
import im.utils.LanguageManager;
import im.utils.AppInitializer;
import im.utils.AutoSizeHelper;
import im.utils.ResourceUtils;
import im.utils.TimeUtils;
import im.utils.WeChatShareHelper;

import ak.im.ui.activity.AKeyLauncherActivity;
import ak.im.ui.activity.BaseActivityDelegate;
import ak.im.ui.activity.BoxTalkActivitedActivity;
import ak.im.ui.activity.BoxTalkManagerBaseActivity;
import ak.im.ui.activity.ComplainActivity;
import ak.im.ui.activity.GroupListActivity;
import ak.im.ui.activity.MainActivity;
import ak.im.ui.activity.ModifyPasswordActivity;
import ak.im.ui.activity.NewChooseEnterpriseActivity;
import ak.im.ui.activity.RecentChatListActivity;
import ak.im.ui.activity.StartActivity;
import ak.im.ui.activity.TransitionActivity;
import ak.im.ui.activity.UnStableInCallScreen;
import ak.im.ui.activity.UserConflictActivity;
import ak.im.ui.activity.UserListActivity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatDelegate;

import app.smack.Base64Codec;
import codec.SystemUtils;

import com.alibaba.fastjson.JSONObject;
import com.asim.protobuf.Akeychat;
import com.google.firebase.FirebaseApp;
import com.google.protobuf.ByteString;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.view.akcencrypt.api.AKCEncryptWrapper;
import com.zerotier.libzt.ZeroTier;

import elteren.ElteRen;
import elteren.LocaleListHelper;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.X509TrustManager;

import me.jessyan.autosize.AutoSize;
import me.jessyan.autosize.AutoSizeConfig;
import me.weishu.reflection.Reflection;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

import org.jivesoftware.smack.packet.Message;
import org.jxmpp.jid.Jid;
import org.pjsip.pjsua2.app.CallActivity;
import org.pjsip.pjsua2.app.SipCall;
import org.pjsip.pjsua2.app.ThreeTeeCallActivity;
import org.pjsip.pjsua2.app.VoIpManager;

import flavor.AppFlavor;

import rx.RxObserver;

import zt.ZtListener;

public class AKApplication extends Application {

	/**
	 * While set, onActivityResumed starts the lock screen for any resumed activity of a logged-in
	 * user, unless a pending or forced lock is handled first.
	 */
	public static boolean isLocking;

	/**
	 * This flag and launcherInitialized are changed together by markLauncherInitialized, which
	 * sets launcherInitialized and clears this one.
	 */
	public static volatile boolean launcherInitializing = false;

	public static volatile boolean launcherInitialized = false;
	// Set before the app hands over to a camera, gallery, crop or file picker screen, and cleared
	// when that screen's result comes back.
	public static volatile boolean flagK = false;
	public static volatile boolean IS_L = false;

	public static volatile boolean flagM = false;
	private static boolean appDebug = false;
	
	/**
	 * Starts true, so the first activity started in the process counts as a switch to the
	 * foreground: notices are cleared and the foreground events are posted.
	 */
	public static volatile boolean isInBackground = true;

	/**
	 * Weak references in creation order: onActivityCreated appends and onActivityDestroyed
	 * removes. A copy-on-write list iterates over a snapshot, so loops that remove entries, or
	 * that run while callbacks change the list, don't throw ConcurrentModificationException. get()
	 * can return null once an activity has been collected.
	 */
	private static final List<WeakReference<Activity>> activityStack = new CopyOnWriteArrayList<WeakReference<Activity>>();

	/**
	 * Assigned in the constructor, so the static context exists before attachBaseContext runs and
	 * before any activity is created.
	 */
	public static Context appContext;

	public static String sessionTag = "";
	/**
	 * Filled by initAppConfig from Process.myPid.
	 */
	public static int pid;

	public static String currentChatUser = null;

	/**
	 * Parsed from the bundled key asset by initLocalKey; encryptLocalContent and
	 * decryptLocalContent return null while any of these three is null.
	 */
	static Akeychat.E2EIDKey idKey;
	static Akeychat.E2ESignedKey signedKey;
	static List<Akeychat.E2EOneTimeKey> oneTimeKeys;

	/**
	 * Sender-side values derived lazily by encryptLocalContent; once set, each one is reused by
	 * every later call in this class rather than derived again.
	 */
	static byte[] senderRootKey;
	static byte[] senderChainKey;
	static byte[] senderMessageMf;
	static byte[] senderKey;
	static byte[] senderIv;

	/**
	 * Receiver-side values derived lazily by decryptLocalContent and reused in the same way as the
	 * sender-side ones.
	 */
	static byte[] receiverRootKey;
	static byte[] receiverChainKey;
	static byte[] receiverMessageMf;
	static byte[] receiverKey;
	static byte[] receiverIv;

	/**
	 * Null until deferredInit or initInternetTime sets it; getRightTime and isInternetTimeRight
	 * check for that.
	 */
	private AppInitializer appInitializer;

	/**
	 * Built in attachBaseContext from the chosen locale and the version trimmed by getBigVersion.
	 */
	public static ServerResources serverResources;

	private static boolean checkedAuthInfo = false;

	/**
	 * Set when the class loads; onCreate logs the elapsed time against it at the start and end of
	 * its main-process work.
	 */
	public static long startTime = System.currentTimeMillis();
	public static boolean appStarted = false;
	/**
	 * Registered at the end of attachBaseContext; forceShowLock writes straight into its forceLock
	 * flag.
	 */
	static LifecycleCallbacks lifecycleCallbacks;

	public static volatile X509TrustManager trustManager = null;

	/**
	 * Keeps initZTStack from calling ZeroTier.start more than once per process; it is set before
	 * start runs.
	 */
	private static boolean ztInitialized = false;
	/**
	 * -1 means not read yet, 0 declined and 1 agreed; isPrivacyAgreed fills it lazily from shared
	 * preferences.
	 */
	public static volatile int privacyState = -1;
	/**
	 * Used both as the preferences file name and as the key inside it in getThemeType.
	 */
	public static String themeKey = "theme_type";

	public static volatile boolean flagX = false;

	private static String channel = null;
	private static String asimPackageName = null;
	private static String cpuArch;
	public static volatile boolean audioPermissionDenied = false;

	/**
	 * While false, onActivityResumed stops before any lock handling, and onActivityStarted skips
	 * the ping, the call-screen restore and the foreground TextHolder event.
	 */
	private static volatile boolean appHadLogin = false;

	private static volatile boolean firstLogin = true;
	Locale currentLocale = null;

	private static volatile boolean bnOffLine = false;
	private static volatile boolean needTimerToFindId = false;

	public static volatile boolean flagG = false;

	/**
	 * Overwritten by each getPushType or getRealPushType call; isEMUI reads whatever value was
	 * cached last.
	 */
	private static String pushType;

	/**
	 * SystemClock.uptimeMillis at the moment of going to the background, and 0 while in the
	 * foreground; uptime does not advance during deep sleep.
	 */
	public static volatile long backgroundSince = 0;

	/**
	 * Set to true on every entry to the background; onActivityStarted reads it to arm a pending
	 * lock.
	 */
	private static boolean needShowAppLock = false;

	public static volatile String extraInfo = "";

	private static ConcurrentHashMap<String, JSONObject> errorMap = new ConcurrentHashMap<String, JSONObject>();

	/**
	 * A null Boolean means the memory total has not been measured yet; isLowRamDevice stores the
	 * result here once.
	 */
	static volatile Boolean lowRam = null;

	// Set while the core service runs in the foreground (startAKCoreService), cleared when it has
	// to fall back to a plain service.
	public static volatile boolean foregroundServiceMode = false;
	// A connection in the background syncs anyway while this is set; the sync clears it.
	public static volatile boolean forceSyncOnConnect = false;
	// Records that the last connection skipped its sync because the app was in the background.
	public static volatile boolean syncDroppedInBackground = false;
	// The environment flag that uploads and downloads report as env (1 when set); it also keeps
	// file messages from being parked until the connection is back.
	public static volatile boolean envFlag = false;
	// While set, the periodic server detection skips its ticks.
	public static volatile boolean skipServerDetect = false;
	// Set once the mask (disguise) app is initialised.
	public static volatile boolean maskModeEnabled = false;
	// Whether the mask app is on screen; cleared when it is left with the right passcode.
	public static volatile boolean maskAppShowing = false;
	// While set, a manual login does not start the login checkpoint again.
	public static volatile boolean loginCheckInitialized = false;
	// Cleared with isMainLaunched when the font size changes and the app starts over.
	public static volatile boolean isAppLaunched = false;
	public static volatile boolean isMainLaunched = false;
	// The address of the web pages the chat's report and duty-log entries open.
	public static volatile String zmWebBaseUrl = "";

	/**
	 * Publishing this at construction lets static helpers use appContext during attachBaseContext.
	 */
	public AKApplication() {
		appContext = this;
	}

	/**
	 * The ":fcmPush" suffix is matched here too, so every FCM process also counts as a push
	 * process.
	 */
	private static boolean isPushServiceProcess(String processName) {
		if (TextUtils.isEmpty(processName)) {
			return false;
		}
		return processName.endsWith(":pushservice") || processName.endsWith(":fcmPush");
	}

	/**
	 * Preferences are read only while privacyState is -1; after that the cached 0 or 1 answers.
	 * For example, a stored true sets privacyState to 1 and returns true.
	 */
	private boolean isPrivacyAgreed() {
		if (privacyState == -1) {
			SharedPreferences perPrivacy = getSharedPreferences("agree_privacy", Context.MODE_PRIVATE);
			boolean agreePrivacy = perPrivacy.getBoolean("agree_privacy", false);
			Log.i("AKApplication", "PrivacyPolicy.AGREE_PRIVACY is " + agreePrivacy);
			if (agreePrivacy) {
				privacyState = 1;
			} else {
				privacyState = 0;
			}
		}
		return privacyState == 1;
	}

	/**
	 * The timer tick is ignored. This runs on the io scheduler from attachBaseContext, so the
	 * file-system work stays off the main thread; the root folders are prepared before the logcat
	 * helper starts.
	 */
	private static void initRootPathAndLogcat(Long l) {
		initRootPath();
		LogcatHelper.getInstance().start();
	}

	/**
	 * The string argument is only the Flowable item. The push library's notifications are cleared
	 * only outside the "pro" flavour; message notices and the badge are cleared in every flavour.
	 */
	private static void clearNotificationsAndBadge(String s) {
		Context context = AppContextHolder.get();
		NoticeManager.getInstance().clearAllMessageNotify();
		if (!AppFlavor.isFlavor("pro")) {
			PushManager.Companion.getInstance().clearNotifications(context);
		}
		BadgeManager.getSingleton().clearBadge(context);
	}

	/**
	 * The lambda target for doPreparedWorkBeforeExit; the status code from the exit switch is
	 * dropped.
	 */
	private void finishActivityOnExit(int exitType, Activity finishActivity) {
		finishActivityForExitOrClearStack(exitType, finishActivity);
	}

	/**
	 * Lowers its own thread priority first so the TLS provider warm-up competes less with startup.
	 * Any Throwable is caught and logged, so a failed preload does not end the process.
	 */
	private static void preloadConscrypt() {
		try {
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
			HttpURLTools.preloadConscrypt();
		} catch (Throwable t) {
			Log.w("AKApplication", "preloadConscrypt thread failed:" + t.getMessage());
		}
	}

	/**
	 * Runs on the io scheduler, so the AppConfigManager singleton is built off the main thread
	 * before startDeferredInit runs on the main thread. The empty string is only the value passed
	 * along the chain.
	 */
	private static String prepareAppConfig(String value) {
		AppConfigManager.getInstance();
		return "";
	}

	/**
	 * Runs on a fresh thread. Root paths come first so the log and crash files set up below have
	 * their folders. The CrashHandler replaces the StartupCrashHandler set in attachBaseContext,
	 * but only when crash logging is allowed.
	 */
	private void deferredInit(Long l) {
		initRootPath();
		appInitializer = AppInitializer.getInstance();
		AppConfigManager appConfigManager = AppConfigManager.getInstance();
		initAppConfig();
		initAppDebug();
		initAkLogUtil();
		initBugly();
		if (AppConfig.INSTANCE.canLogForCrash()) {
			CrashNativeCheck.nativeInit_(FileUtil.getNativeCrashLogFile(appContext));
			Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
		}
		initImageLoader();
		WeChatShareHelper.initSocializeSharePlatform();
		PushManager.Companion.getInstance().initPush();
		{
			printMemoryInfo(this);
			Log.i("AKApplication", "application is debug :" + appDebug);
			Log.i("AKApplication", "akeychat version : " + AppConfigManager.getInstance().getVersion() + ",numbercode:" + getAppVersionCode());
		}
		onInitHook();
		long currentTime = TimeUtils.getRightTime();
		// Expired files are cleared at most once per 24 hours (86400000 ms): with a last check at
		// T, a call at T plus 23 hours skips, and one at T plus 25 hours stores the new time and
		// cleans up.
		if (currentTime - appConfigManager.getCheckCacheTime() >= 86400000) {
			appConfigManager.setCheckCacheTime(TimeUtils.getRightTime());
			FileUtil.clearOutTimeFile();
		}
	}

	/**
	 * The core service is started on the main thread before any deferred work; deferredInit then
	 * runs on a new thread through a zero-delay timer.
	 */
	private void startDeferredInit(String value) {
		startCoreService();
		Observable.timer(0, TimeUnit.SECONDS, Schedulers.newThread()).subscribe(this::deferredInit);
	}

	/**
	 * Only this process type makes attachBaseContext return before any other setup.
	 */
	private static boolean isFcmPushProcess(String processName) {
		if (TextUtils.isEmpty(processName)) {
			return false;
		}
		return processName.endsWith(":fcmPush");
	}

	/**
	 * Appending keeps creation order, so the end of the list holds the most recently created
	 * activity, which getTopActivity returns.
	 */
	public void addActivity(Activity activity) {
		AKApplication.activityStack.add(new WeakReference<Activity>(activity));
		Log.i("AKApplication", "check activity list size:" + AKApplication.activityStack.size());
	}

	/**
	 * Creates the single callback instance kept in the static field, so forceShowLock can reach
	 * its flags.
	 */
	private void registerLifecycleCallbacks() {
		lifecycleCallbacks = new LifecycleCallbacks();
		registerActivityLifecycleCallbacks(lifecycleCallbacks);
	}

	/**
	 * 从activity列表(activityStack)中删除一个activity引用
	 *
	 * @param a 要删除的activity引用
	 */
	private static boolean removeActivityFromList(final Activity a) {
		// Compares by identity; only the first matching reference is removed, and false means the
		// activity was not listed.
		final List<WeakReference<Activity>> l = getActivityList();
		if (l == null) {
			return false;
		}
		for (final Iterator<WeakReference<Activity>> it = l.iterator(); it.hasNext(); ) {
			final Reference<Activity> r = it.next();
			if (a == r.get()) {
				return l.remove(r);
			}
		}
		return false;
	}

	/**
	 * An interrupt is caught and printed, and the interrupted status is not restored.
	 */
	static void sleepMillis(int time) {
		try {
			Thread.sleep(time);
		} catch (final InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns strong references to the live activities and removes cleared weak references from
	 * the stack as it goes. Callers finish activities from this copy, so the finish calls never
	 * run over the live list.
	 */
	private static List<Activity> copyAliveActivities() {
		final List<Activity> activities = new ArrayList<Activity>(AKApplication.activityStack.size());
		for (final Iterator<WeakReference<Activity>> it = AKApplication.activityStack.iterator(); it.hasNext(); ) {
			final WeakReference<Activity> ref = it.next();
			final Activity a = ref.get();
			if (a == null) {
				AKApplication.activityStack.remove(ref);
			} else {

				activities.add(a);
			}
		}
		return activities;
	}

	/**
	 * Starts the core service with the application itself as the context.
	 */
	private void startCoreService() {
		AkeyChatUtils.startAKCoreService(this);
	}

	/**
	 * The steps run in a fixed order: language context, then the process filter, privacy state,
	 * server resources, and, only with consent, checkpoints, crash handler, context holder and key
	 * loading.
	 */
	@Override
	protected void attachBaseContext(Context base) {
		// Applied before super so every resource lookup uses the chosen language; it also sets
		// currentLocale, which serverResources.init reads below.
		Context languageContext = applyLanguageContext(base);
		super.attachBaseContext(languageContext);
		String s = getProgressName(base);
		Log.debug("AKApplication", "attachBaseContext processName:" + s);
		// FCM processes return here, before the lifecycle callbacks are registered, so none of the
		// activity tracking runs there.
		if (isFcmPushProcess(s)) {
			Log.w("AKApplication", "attachBaseContext skip init for helper process:" + s);
			return;
		}
		boolean is_agree = isPrivacyAgreed();
		serverResources = new ServerResources(getResources(), this);
		serverResources.init(currentLocale, getBigVersion(languageContext));
		if (is_agree) {
			AKCCheckPoint.initCheckActionSinglePoint("CHECKPOINT_LAUNCH");
			AKCCheckPoint.initCheckActionSinglePoint("CHECKPOINT_LAUNCH_TO_SESSIONSYNC_DONE");
			{
				long beginTime = System.currentTimeMillis();
				// Lifts hidden-API restrictions for this process; the call is timed and the
				// duration logged with the process name.
				Reflection.unseal(this);
				long diff = System.currentTimeMillis() - beginTime;
				Log.i("AKApplication", "check multi-dex install time,time diff:" + diff + "," + s);
			}
			// A startup handler is installed now; deferredInit may replace it later with the full
			// CrashHandler.
			Thread.setDefaultUncaughtExceptionHandler(new StartupCrashHandler());
			AppContextHolder.getInstance().init(this);
			// Any process whose name contains a colon stops here, after the context holder is set
			// up but without key loading or lifecycle callbacks.
			if (!TextUtils.isEmpty(s) && s.contains(":")) {
				Log.w("AKApplication", "other progress do not continue:" + s);
				return;
			}
			// Loaded synchronously in the main process, so the key material is ready before any
			// activity can call encryptLocalContent or decryptLocalContent.
			initLocalKey(this);
			Observable.timer(0, TimeUnit.MILLISECONDS, Schedulers.io()).subscribe(AKApplication::initRootPathAndLogcat);
			// Undelivered RxJava errors are logged through AkeyChatUtils instead of reaching
			// RxJava's default handler.
			RxJavaPlugins.setErrorHandler(AkeyChatUtils::logException);
		}
		// Reached by the main process, and by any non-FCM process when privacy has not been
		// agreed.
		registerLifecycleCallbacks();
	}

	/**
	 * Moves the clearing to the io scheduler, so callers on the main thread don't block on
	 * notification and badge work.
	 */
	public static void clearAllNotices() {
		Flowable.just("do-clear").subscribeOn(Schedulers.io()).subscribe(AKApplication::clearNotificationsAndBadge);
	}

	/**
	 * clear activity list
	 */
	public static void clearActivityList() {
		AKApplication.activityStack.clear();
	}

	/**
	 * Finishes every box-manager screen on the stack, unlike the single-match close helpers that
	 * stop at the first hit.
	 */
	public static void closeAllBoxManagerActivity() {
		if (activityStack != null) {
			for (WeakReference<Activity> ref : activityStack) {
				Activity a = ref.get();
				if (a instanceof BoxTalkManagerBaseActivity) {
					((BoxTalkManagerBaseActivity) a).finish();
				}
			}
		}
	}

	public static void closeBoxTalkActivitedActivity() {
		if (activityStack != null) {
			for (WeakReference<Activity> ref : activityStack) {
				Activity a = ref.get();
				if (a instanceof BoxTalkActivitedActivity) {
					((BoxTalkActivitedActivity) a).finish();
					return;
				}
			}
		}
	}

	public static void closeCallActivity() {

		if (activityStack != null) {
			for (WeakReference<Activity> ref : activityStack) {
				Activity a = ref.get();
				if (a instanceof CallActivity) {
					((CallActivity) a).finish();
					return;
				}
			}
		}
	}

	public static void closeChooseEnterpriseActivity() {
		if (activityStack != null) {
			for (WeakReference<Activity> ref : activityStack) {
				Activity activity = ref.get();
				if (activity instanceof NewChooseEnterpriseActivity) {
					activity.finish();
					return;
				}

			}
		}
	}

	/**
	 * Finishes every recent-chat, user-list and group-list screen it finds, not just the first
	 * one.
	 */
	public static boolean closeChooseMemberActivity() {
		final List<WeakReference<Activity>> l = getActivityList();
		if (l == null) {
			return false;
		}
		for (final Iterator<WeakReference<Activity>> it = l.iterator(); it.hasNext(); ) {
			final Reference<Activity> r = it.next();
			if (r.get() instanceof RecentChatListActivity || r.get() instanceof UserListActivity || r.get() instanceof GroupListActivity) {
				((Activity) r.get()).finish();
			}
		}
		return false;
	}

	public static void closeComplainActivity() {

		if (activityStack != null) {
			for (WeakReference<Activity> ref : activityStack) {
				Activity a = ref.get();
				if (a instanceof ComplainActivity) {
					a.finish();
					return;
				}
			}
		}
	}

	/**
	 * Derives the receiver keys on first use from the asset keys: the root key from the id, signed
	 * and one-time keys, the chain key from the root, the message seed from skey, and finally the
	 * key and IV. Each is cached, so keyIndex and skey only matter on the call that first fills
	 * each cache. Returns null on missing keys, empty input, decode or decrypt failure.
	 */
	public static String decryptLocalContent(String content, int keyIndex, String skey) {
		if ((AKApplication.oneTimeKeys == null) || idKey == null || signedKey == null) {
			Log.e("AKApplication", "decryptedData error is empty ");
			return null;
		}
		if (TextUtils.isEmpty(content) || TextUtils.isEmpty(skey)) {
			Log.e("AKApplication", "decryptedData error is empty ");
			return null;
		}
		AKCEncryptWrapper akcEncryptWrapper = AKCEncryptWrapper.getInstance();
		if (AKApplication.receiverRootKey == null) {
			Akeychat.E2EIDKey e2EIDKey = idKey;
			byte[] senderId_Pub = e2EIDKey.getPublicKey().toByteArray();
			Log.d("E2EKey", "one is " + senderId_Pub.length);

			// Picks a one-time key by index modulo the list size; for example, keyIndex -17 with
			// 16 keys gives -17 % 16 = -1, and abs makes it index 1.
			int index = Math.abs(keyIndex % AKApplication.oneTimeKeys.size());

			byte[] senderEphemeral_Pub = AKApplication.oneTimeKeys.get(index).getPublicKey().toByteArray();
			byte[] receiverId_Priv = AKApplication.signedKey.getPrivateKey().toByteArray();
			byte[] receiverEphemeral_Priv = idKey.getPrivateKey().toByteArray();
			byte[] receiverOne_Priv = AKApplication.oneTimeKeys.get(index).getPrivateKey().toByteArray();

			receiverRootKey = akcEncryptWrapper.NativeReceiverRootKey(senderId_Pub, senderEphemeral_Pub, receiverId_Priv,
					receiverEphemeral_Priv, receiverOne_Priv);
		}

		if (receiverChainKey == null) {
			// The chain key is taken at step 1 of the root key.
			receiverChainKey = akcEncryptWrapper.NativeChainKey(AKApplication.receiverRootKey, 1);
		}

		if (receiverMessageMf == null) {
			// String.getBytes uses the platform default charset, so skey must match byte for byte
			// what the encrypting side used.
			byte[] seedBytes = skey.getBytes();
			receiverMessageMf = akcEncryptWrapper.NativeMessageMF(seedBytes);
		}

		if ((receiverKey == null) || (receiverIv == null)) {
			// The key and IV lengths come from the native library. The 32-byte MAC output is
			// produced but not kept.
			int keyLen = AKCEncryptWrapper.getInstance().NativeEncryptKeyLen();
			int ivLen = AKCEncryptWrapper.getInstance().NativeEncryptIvLen();

			byte[] key = new byte[keyLen];
			byte[] iv = new byte[ivLen];
			AKeyManager.generateMessageKeyIVMac(key, iv, new byte[32], receiverMessageMf, receiverChainKey);
			receiverKey = key;
			receiverIv = iv;
		}
		try {
			// The content is expected as Base64; the plaintext is rebuilt with the default
			// charset.
			byte[] origin_bytes = Base64Codec.decode(content);
			byte[] decryptData = akcEncryptWrapper.NativeDecryptData(origin_bytes, origin_bytes.length, receiverKey, receiverIv);
			if (decryptData == null) {
				Log.w("AKApplication", "decrypted data failed,content is " + origin_bytes);
				return null;
			}
			return new String(decryptData);

		} catch (Exception e) {
			e.printStackTrace();
			Log.e("AKApplication", "decryptedData error is " + e.getMessage());
		}

		return null;
	}

	/**
	 * The mirror of decryptLocalContent: the sender-side root, chain, seed, key and IV are derived
	 * once and cached, and the result is Base64 text. It returns null on missing keys, empty
	 * content or a native failure.
	 */
	public static String encryptLocalContent(String content, int keyIndex, String skey) {
		if ((AKApplication.oneTimeKeys == null) || idKey == null || signedKey == null) {
			return null;
		}
		if (TextUtils.isEmpty(content)) {
			return null;
		} else {
			AKCEncryptWrapper akcEncryptWrapper = AKCEncryptWrapper.getInstance();
			if (AKApplication.senderRootKey == null) {
				byte[] receiverId_Pub = idKey.getPrivateKey().toByteArray();

				// The index is chosen with the same modulo rule as in decryptLocalContent, so the
				// same keyIndex selects the same one-time key on both sides.
				int index = Math.abs(keyIndex % AKApplication.oneTimeKeys.size());

				byte[] receiverOne_Pub = AKApplication.oneTimeKeys.get(index).getPrivateKey().toByteArray();
				byte[] signedId_Pub = AKApplication.signedKey.getPublicKey().toByteArray();
				byte[] signedEphemeral_Pub = idKey.getPublicKey().toByteArray();
				byte[] signedOne_Pub = AKApplication.oneTimeKeys.get(index).getPublicKey().toByteArray();

				senderRootKey = akcEncryptWrapper.NativeSenderRootKey(receiverId_Pub, receiverOne_Pub, signedId_Pub,
						signedEphemeral_Pub, signedOne_Pub);
			}

			if (senderChainKey == null) {
				senderChainKey = akcEncryptWrapper.NativeChainKey(senderRootKey, 1);
			}
			if (senderMessageMf == null) {
				byte[] seedBytes = skey.getBytes();
				senderMessageMf = akcEncryptWrapper.NativeMessageMF(seedBytes);
			}

			if ((senderKey == null) || (senderIv == null)) {
				int keyLen = AKCEncryptWrapper.getInstance().NativeEncryptKeyLen();
				int ivLen = AKCEncryptWrapper.getInstance().NativeEncryptIvLen();

				byte[] key = new byte[keyLen];
				byte[] iv = new byte[ivLen];

				AKeyManager.generateMessageKeyIVMac(key, iv, new byte[32], senderMessageMf, senderChainKey);
				senderKey = key;
				senderIv = iv;
			}

			// The plaintext is encoded with the default charset, matching the new String call in
			// decryptLocalContent.
			byte[] origin_bytes = content.getBytes();
			byte[] encryptedBytes = akcEncryptWrapper.NativeEncryptData(origin_bytes,
					origin_bytes.length, senderKey, senderIv);
			if (encryptedBytes == null) {
				// 不在日志中输出明文、密钥和IV
				String msg = "NativeEncryptData Error,encrypt local content.";
				Log.e("AKApplication", msg);
				return null;
			}
			return Base64Codec.encodeBytes(encryptedBytes);
		}

	}

	/**
	 * close all activity
	 */
	public static void finishAllActivity() {

		// Works on a snapshot of live activities, so references collected in the meantime are
		// skipped and the stack is pruned.
		final List<Activity> activities = AKApplication.copyAliveActivities();
		for (final Activity activity : activities) {
			activity.finish();
		}
	}

	/**
	 * Finishes every non-main activity and returns the last MainActivity found, or null when none
	 * is listed.
	 */
	public static MainActivity finishAllActivityExceptMainActivity() {
		MainActivity mainActivity = null;
		if (activityStack != null) {
			for (WeakReference<Activity> ref : activityStack) {
				Activity a = ref.get();
				if (a instanceof MainActivity) {
					mainActivity = (MainActivity) a;
				} else {
					a.finish();
				}
			}
		}

		return mainActivity;

	}

	/**
	 * close CallActivity
	 */
	public static void finishCallActivity() {
		if (activityStack != null) {
			for (WeakReference<Activity> ref : activityStack) {
				Activity a = ref.get();
				if (a instanceof CallActivity) {
					a.finish();
					return;
				}
			}
		}
	}

	public static void finishChooseEnterpriseActivity() {
		if (activityStack != null) {
			for (WeakReference<Activity> ref : activityStack) {
				Activity a = ref.get();
				if (a instanceof NewChooseEnterpriseActivity) {
					a.finish();
					return;
				}
			}
		}
	}

	public static void finishDeviceActivity() {
		// Uses the pruned live copy and finishes every online-device and device-detail screen.
		for (Activity activity : copyAliveActivities()) {
			if (activity instanceof NewManageOnlineDeviceActivity) {
				activity.finish();
			} else if (activity instanceof DeviceDetailActivity) {
				activity.finish();
			}
		}
	}

	public static void finishLaucherActivity() {
		if (activityStack != null) {
			for (WeakReference<Activity> ref : activityStack) {
				Activity a = ref.get();
				if (a instanceof AKeyLauncherActivity) {
					a.finish();
					return;
				}
			}
		}
	}

	public static void finishOtherActivityExceptMain() {
		if (activityStack == null) {
			return;
		}

		for (WeakReference<Activity> ref : activityStack) {
			Activity a = ref.get();
			if (a instanceof MainActivity) {
				continue;
			}
			a.finish();

		}

	}

	public static void finishUserSelectActivity() {
		if (activityStack == null) {
			Log.w("AKApplication", "activity list is null");
			return;
		}
		for (WeakReference<Activity> ref : activityStack) {
			Activity a = ref.get();
			if (a instanceof UserListActivity) {
				a.finish();
				return;
			}

		}
	}

	/**
	 * The next resume of a call screen (CallActivity, ThreeTeeCallActivity or
	 * UnStableInCallScreen) starts the lock and clears this flag.
	 */
	public static void forceShowLock() {
		lifecycleCallbacks.forceLock = true;
	}

	public static List<WeakReference<Activity>> getActivityList() {
		return activityStack;
	}

	public static int getAkeyActivityCount() {
		// Counts list entries, including references whose activity has already been collected.
		return (activityStack == null) ? 0 : activityStack.size();
	}

	/**
	 * 获得应用名称
	 */
	public static String getAppName() {
		// Resolves through the top activity when there is one, so the name follows that activity's
		// configuration.
		Context activity = getResourceForString();
		return ResourceUtils.getString(activity, StringResourceIds.app_name);
	}

	/**
	 * @return 返回应用的version code.
	 */
	public static int getAppVersionCode() {
		try {
			// Returns -1 if the package lookup throws.
			final PackageInfo pi = appContext.getPackageManager().getPackageInfo(getAsimPackageName(), PackageManager.GET_ACTIVITIES);
			return pi.versionCode;
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	public static String getAsimPackageName() {
		// Cached after the first successful lookup; it stays null if the lookup throws.
		if (AKApplication.asimPackageName == null) {
			try {
				asimPackageName = appContext.getApplicationInfo().packageName;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return asimPackageName;
	}

	public static String getCPUArchecture() {
		// Read once from the os.arch system property and reused afterwards.
		if (TextUtils.isEmpty(cpuArch)) {
			cpuArch = System.getProperty("os.arch");
		}
		return cpuArch;
	}

	public static String getChannel() {
		// An empty channel is replaced by the built-in default; only a channel of "0" triggers the
		// manifest meta-data read.
		if (TextUtils.isEmpty(channel)) {
			channel = "channel.example";
		}

		if ("0".equals(channel)) {
			channel = readChannelFromMeta();
		}
		Log.i("AKApplication", "we get app channel is:" + channel);

		return channel;
	}

	public static boolean getCheckedAuthInfo() {
		return checkedAuthInfo;
	}

	/**
	 * Each country entry is a list of name, dialling code and region at indexes 0, 1 and 2. A
	 * lookup tries the site code, then "86", then a locally built entry; for example, "44" with no
	 * match in the list returns the "86" entry if one exists.
	 */
	public static List<String> getCountryDate(String siteCode) {

		Log.i("AKApplication", "getCountryName " + siteCode);
		Context context = AppContextHolder.get();

		try {
			for (List<String> countryInfo : AppConfigManager.getInstance().getCurrentLanguageCountryList()) {

				if (countryInfo.get(1).equals(siteCode)) {
					return countryInfo;
				}
			}
			for (List<String> countryInfo : AppConfigManager.getInstance().getCurrentLanguageCountryList()) {
				if (countryInfo.get(1).equals("86")) {
					return countryInfo;
				}
			}

		} catch (Exception e) {
		}
		// The fallback uses the localised name string with "86" and "CH".
		List<String> countryInfo = new ArrayList<>();
		countryInfo.add(ResourceUtils.getString(context, StringResourceIds.china_name));
		countryInfo.add("86");
		countryInfo.add("CH");

		return countryInfo;

	}

	/**
	 * Matches on the region code at index 2; an empty code or no match returns null.
	 */
	public static List<String> getCountryDateByRegion(String regionCode) {

		Log.i("AKApplication", "region " + regionCode);

		if (TextUtils.isEmpty(regionCode)) {
			return null;
		}
		try {
			for (List<String> countryInfo : AppConfigManager.getInstance().getCurrentLanguageCountryList()) {

				if (countryInfo.get(2).equals(regionCode)) {
					return countryInfo;
				}
			}
		} catch (Exception e) {
		}
		return null;
	}

	public static ConcurrentHashMap<String, JSONObject> getErrorMap() {
		return errorMap;
	}

	public static Activity getLaucherActivity() {
		if (activityStack == null) {
			Log.w("AKApplication", "we get main activity,list is null");
			return null;
		}

		for (WeakReference<Activity> ref : activityStack) {
			Activity a = ref.get();
			if (a instanceof AKeyLauncherActivity) {
				return a;
			}
		}

		Log.w("AKApplication", "get main activity do not exist");
		return null;
	}

	/**
	 * 获取当前位置的经纬度，以json字符串返回
	 */
	@SuppressLint("MissingPermission")
	public static String getLocation() {
		// Prefers the network provider when it is enabled, falls back to GPS, and returns null
		// when neither is enabled. It reads only the last known fix and never requests a new one.
		String locationProvider = LocationManager.GPS_PROVIDER;
		Location location = null;
		try {
			//获取地理位置管理器
			LocationManager locationManager = (LocationManager) AppContextHolder.get().getSystemService(Context.LOCATION_SERVICE);
			//获取所有可用的位置提供器
			List<String> providers = locationManager.getProviders(true);

			if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
				//如果是网络定位
				locationProvider = LocationManager.NETWORK_PROVIDER;
			} else if (!providers.contains(LocationManager.GPS_PROVIDER)) {
				return null;
			}
			location = locationManager.getLastKnownLocation(locationProvider);
			if (location == null) {
				location = locationManager.getLastKnownLocation(locationProvider);
			}
			if (location == null) {
				Log.w("AKApplication", "location is null");
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// When an exception was caught, location is still null and an empty JSON object is
		// returned rather than null.
		JSONObject apiGeoParam = new JSONObject();
		if (location != null) {
			double latitude = location.getLatitude();
			double longitude = location.getLongitude();
			apiGeoParam.put("latitude", latitude);
			apiGeoParam.put("longitude", longitude);
		}
		return apiGeoParam.toJSONString();
	}

	public static Activity getMainActivity() {
		if (activityStack == null) {
			Log.w("AKApplication", "we get main activity,list is null");
			return null;
		}

		for (WeakReference<Activity> ref : activityStack) {
			Activity a = ref.get();
			if (a instanceof MainActivity) {
				return a;
			}
		}

		Log.w("AKApplication", "get main activity do not exist");
		return null;
	}

	/**
	 * Matches this process's pid against the running processes; returns null when the list is
	 * unavailable or has no match.
	 */
	public static String getProgressName(Context context) {
		String progressName = null;
		int pid = android.os.Process.myPid();
		ActivityManager activityManager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
		if (activityManager != null && activityManager.getRunningAppProcesses() != null) {
			//遍历获取进程列表中对应的进程信息，并获取对应的进程名
			if (!activityManager.getRunningAppProcesses().isEmpty()) {
				for (ActivityManager.RunningAppProcessInfo processInfo : activityManager.getRunningAppProcesses()) {
					if (processInfo.pid == pid) {
						progressName = processInfo.processName;
						break;
					}
				}
			}
		}
		return progressName;
	}

	/**
	 * Calls the hidden SystemProperties.get by reflection with an empty default, so a missing
	 * property returns an empty string. The passed value is returned only when reflection throws.
	 */
	public static String getProperty(String property, String value) {
		try {

			Class<?> clz = Class.forName("android.os.SystemProperties");

			Method method = clz.getMethod("get", new Class<?>[]{String.class, String.class});

			Object ret = method.invoke(clz, new Object[]{property, ""});

			value = (String) ret;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * Maps the device brand to a push tag. Any brand not in the list gets the same tag as the
	 * first branch, and the result is also cached in pushType.
	 */
	public static String getPushType() {
		pushType = Build.MANUFACTURER.toLowerCase();
		Log.d("AKApplication", "The Phone's MANUFACTURER is " + pushType);
		if (DeviceBrand.isXiaomi()) {
			pushType = "xiaomi";
		} else if (DeviceBrand.isHuawei()) {
			pushType = "huawei";
		} else if (DeviceBrand.isVivo()) {
			pushType = "vivo";
		} else if (DeviceBrand.isOppo()) {
			pushType = "oppo";
		} else if (DeviceBrand.isMeizu()) {
			pushType = "meizu";
		} else {
			pushType = "xiaomi";
		}
		Log.d("AKApplication", "The Phone's push type is " + pushType);
		if (pushType == null) {
			pushType = "";
		}
		return pushType;
	}

	/**
	 * Unlike getPushType, an unknown brand keeps the lower-cased manufacturer name instead of the
	 * default tag.
	 */
	public static String getRealPushType() {
		pushType = Build.MANUFACTURER.toLowerCase();
		if (DeviceBrand.isXiaomi()) {
			pushType = "xiaomi";
		} else if (DeviceBrand.isHuawei()) {
			pushType = "huawei";
		} else if (DeviceBrand.isVivo()) {
			pushType = "vivo";
		} else if (DeviceBrand.isOppo()) {
			pushType = "oppo";
		} else if (DeviceBrand.isMeizu()) {
			pushType = "meizu";
		}

		Log.d("AKApplication", "The Phone's real push type is " + pushType);
		if (pushType == null) {
			pushType = "";
		}
		return pushType;
	}

	/**
	 * Prefers the top activity so strings resolve with that activity's configuration; otherwise it
	 * uses the application context.
	 */
	public static Context getResourceForString() {
		Activity activity = getTopActivity();

		if (activity != null) {
			return getTopActivity();
		} else {
			return appContext;
		}
	}

	/** find first activity in stack(bottom) */
	@NonNull
	public static Activity getStackBottomActivity() {
		// Copies the list first, so a concurrent change can't make index 0 invalid after the size
		// check. Returns null on an empty stack or a collected reference.
		List<WeakReference<Activity>> copy = new ArrayList<>(activityStack);
		if (copy.size() == 0) {
			return null;
		}
		Reference<Activity> last = copy.get(0);
		return last.get();
	}

	/**
	 * Returns the most recently created entry, which may be finishing or already collected;
	 * getStackTopActivity skips such entries.
	 */
	public static Activity getTopActivity() {
		if (activityStack == null) {
			return null;
		}

		if (activityStack.size() == 0) {
			return null;
		} else {
			Reference<Activity> last = activityStack.get(activityStack.size() - 1);
			return last.get();
		}

	}

	public static String getsCurrentChatUser() {
		return currentChatUser;
	}

	public static void initAkLogUtil() {
		LogUtils.init();
	}

	public static void initAppConfig() {
		AppConfigManager.getInstance();
		// Caches this process's pid for other code to read.
		AKApplication.pid = android.os.Process.myPid();
		Log.i("AKApplication", "my pid :" + AKApplication.pid + ",available mem:");
	}

	public static void initAppDebug() {
		appDebug = false;
	}

	public static void initBugly() {
		// Crash reporting through BuglyHelper starts only outside the "pro" flavour.
		if (!AppFlavor.isFlavor("pro")) {
			BuglyHelper.init(AKApplication.appContext, "YOUR_BUGLY_APP_ID", false);
		}
	}

	/**
	 * The asset holds the identity key pair (a 64-byte public key, then a 32-byte private key),
	 * the signed key pair in the same layout, then 96-byte one-time key records until end of file.
	 * Any failure is printed and leaves the keys that were not yet built as null.
	 */
	public static void initLocalKey(Context context) {
		try {
			System.currentTimeMillis();
			String keyFile;
			try {
				// The asset name is stored Base64-encoded; a malformed value ends the method
				// before any key is set.
				keyFile = new String(Base64Codec.decode(""));
			} catch (final IllegalArgumentException e) {
				e.printStackTrace();
				return;
			}
			try (InputStream is = context.getResources().getAssets().open(keyFile)) {
				byte[] idPublic = new byte[64];
				byte[] idPrivate = new byte[32];
				is.read(idPublic, 0, idPublic.length);
				is.read(idPrivate, 0, idPrivate.length);

				Akeychat.E2EIDKey.Builder builder = Akeychat.E2EIDKey.newBuilder();

				builder.setPublicKey(ByteString.copyFrom(idPublic));
				builder.setPrivateKey(ByteString.copyFrom(idPrivate));
				AKApplication.idKey = builder.build();

				byte[] publicKey = new byte[64];
				byte[] privateKey = new byte[32];
				is.read(publicKey, 0, publicKey.length);
				is.read(privateKey, 0, privateKey.length);
				Akeychat.E2ESignedKey.Builder signedKeyBuilder = Akeychat.E2ESignedKey.newBuilder();
				signedKeyBuilder.setPublicKey(ByteString.copyFrom(publicKey));
				signedKeyBuilder.setPrivateKey(ByteString.copyFrom(privateKey));
				AKApplication.signedKey = signedKeyBuilder.build();

				AKApplication.oneTimeKeys = new ArrayList<>(16);

				// 每个一次性密钥为 64 字节公钥 + 32 字节私钥
				byte[] buff = new byte[96];
				// Each 96-byte read becomes one one-time key, split into a 64-byte public and a
				// 32-byte private part; the list grows past its initial capacity of 16 as needed.
				while (is.read(buff, 0, buff.length) != -1) {

					Akeychat.E2EOneTimeKey.Builder oneBuilder = Akeychat.E2EOneTimeKey.newBuilder();
					byte[] pub_key = new byte[64];
					byte[] priv_key = new byte[32];

					System.arraycopy(buff, 0, pub_key, 0, 64);
					System.arraycopy(buff, 64, priv_key, 0, 32);

					oneBuilder.setPublicKey(ByteString.copyFrom(pub_key));
					oneBuilder.setPrivateKey(ByteString.copyFrom(priv_key));
					AKApplication.oneTimeKeys.add(oneBuilder.build());
				}
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Picks the storage root into AppConstants.pendingData, then creates the app, cache and log
	 * folders under it. With no SD root the value becomes null.
	 */
	public static void initRootPath() {
		final String sdcard_root_dir = FileUtil.getSDCardRootDirectory();
		if (sdcard_root_dir == null) {
			AppConstants.pendingData = null;
		} else {
			try {
				AppConfigManager appConfigManager = AppConfigManager.getInstance();
				String rootPath = appConfigManager.getRootPath();
				// On first run the current SD root is saved and used. Later runs keep the saved
				// root, and fall back to the current SD root only when the saved path no longer
				// checks as valid.
				if (rootPath == null) {
					Log.i("AKApplication", "save sdcard path: " + sdcard_root_dir);
					appConfigManager.setRootPath(sdcard_root_dir);
					AppConstants.pendingData = sdcard_root_dir;
				} else {
					AppConstants.pendingData = rootPath;
					if (!rootPath.equals(sdcard_root_dir)) {
						Log.i("AKApplication", "sdcard path " + sdcard_root_dir
								+ " has changed, the saved path is " + rootPath);
						if (!FileUtil.checkPathValid(rootPath)) {
							AppConstants.pendingData = sdcard_root_dir;
						}
					} else {
						Log.i("AKApplication", "sdcard path " + sdcard_root_dir + " has been saved.");
					}
				}
			} catch (final Exception e) {
				AkeyChatUtils.logException(e);
			}
		}

		try {
			// Only logged, for comparison with the chosen root.
			final String systemApiSdcardPath = AKApplication.appContext.getExternalCacheDir()
					.getParentFile().getPath();
			Log.i("AKApplication", "system api path is " + systemApiSdcardPath);
		} catch (final Exception e) {
			e.printStackTrace();
		}
		AppConstants.tempText = "/Android/data/com.zc.rxl/.asim";
		try {
			String globalCachePath = FileUtil.getGlobalCachePath();
			String globalLogFile = FileUtil.getGlobalLogPath();
			if (globalCachePath == null || globalLogFile == null) {
				Log.w("AKApplication", "some dir is null:" + globalCachePath);
				return;
			}
			// The app folder is the chosen root plus the fixed suffix assigned just above.
			String tmpPathRoot = AppConstants.pendingData + AppConstants.tempText;

			final File f = new File(tmpPathRoot);
			FileUtil.createDir(f);
			Log.i("AKApplication", "create asim folder:" + tmpPathRoot);

			String tmpPath = FileUtil.getGlobalCachePath();
			if (!TextUtils.isEmpty(tmpPath)) {
				FileUtil.createDir(new File(tmpPath));
			}
			String tempText = FileUtil.getGlobalLogPath();
			if (!TextUtils.isEmpty(tmpPath)) {
				FileUtil.createDir(new File(tempText));
			}

		} catch (Exception e) {
			e.printStackTrace();
			Log.w("AKApplication", "init root path encouter null pointer exception");
			EventBusHelper.sendEvent(ToastEvent.newToastEvent(StringResourceIds.sdcard_not_mount));
		}

	}

	/**
	 * Prepares the planet file under the ZeroTier folder and starts the node once per process, and
	 * only while a physical network is available. Every exception is caught and printed.
	 */
	public static void initZTStack() {
		try {
			String globaZtPath = FileUtil.getGlobalZTPath();

			Log.w("AKApplication", "Starting ZeroTier... " + globaZtPath);

			File plantFile = new File(globaZtPath + "planet");
			//版本升级之后需要重置planet文件，使用新的文件启动客户端
			// 判断是安装之后二次启动还是升级启动
			if (isInstallFromUpdate(appContext)) {
				if (plantFile.exists()) {
					int appVersion = getAppVersionCode();
					int existVersion = AppConfigManager.getInstance().getMMKV().getInt(AppConstants.appVersionCodeKey, 0);
					if (appVersion > existVersion && appVersion >= 12289) {
						boolean delete = plantFile.delete();
						Log.i("AKApplication", "is update ,need delete:" + delete);
					}
				}
			}


			if (!plantFile.exists()) {
				Log.e("AKApplication", "planet config is not exist");
				String ztPathDir = FileUtil.getGlobalZTPath();
				if (!TextUtils.isEmpty(ztPathDir)) {
					FileUtil.createDir(new File(ztPathDir));
					copyPlanetConfig();
				}
			}
			// Waits up to 60 polls of 50 ms, about 3 seconds, for the planet file, then gives up
			// without starting the node.
			final int timeout = 60;
			int count = 0;
			while (!plantFile.exists() && count < timeout) {
				count++;
				sleepMillis(50);
			}
			//启动zt之前先判断planet文件是否存在
			if (!plantFile.exists()) {
				Log.d("AKApplication", "file is not exist ,path is " + plantFile.getAbsolutePath());
				return;
			}
			final AppConfigManager appConfigManager = AppConfigManager.getInstance();
			ZtListener ztListener = appConfigManager.getZtListener();
			if (ztListener == null) {
				ztListener = new ZtListener();
				Log.w("AKApplication", "re-create zt listener: " + ztListener);
			}
			// The flag is set before start, so a start that throws is not retried by later calls.
			if ( NetworkUtils.isNetWorkAvailableInPhysical() && !AKApplication.ztInitialized) {
				AKApplication.setHasInitZt(true);
				if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
					ZeroTier.enable_log(0);
				}
				ZeroTier.start(globaZtPath, ztListener, 9994);

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean isAppDebug() {
		return appDebug;
	}

	public static boolean isAppHadLogin() {
		return appHadLogin;
	}

	public static boolean isBnOffLine() {
		return bnOffLine;
	}


	/**
	 * Looks for AKCoreService in this package's process. A copy running under another pid is
	 * killed and the scan goes on, so true means only that it runs in the current process.
	 */
	public static boolean isCoreServiceRunning() {
		Context context = AppContextHolder.get();

		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> runList = manager.getRunningServices(Integer.MAX_VALUE);
		String service_name = AKCoreService.class.getCanonicalName();
		String package_name = context.getPackageName();
		for (ActivityManager.RunningServiceInfo serviceInfo : runList) {
			if (service_name.equals(serviceInfo.service.getClassName()) && serviceInfo.process.equals(package_name)) {
				Log.i("AKApplication", "akcoreservice is init ?=" + AKCoreService.serviceCreated + ",service pid is " + serviceInfo.pid + ",current process pid is " + android.os.Process.myPid());
				if (serviceInfo.pid != android.os.Process.myPid()) {
					Log.e("AKApplication", "kill residual services");
					android.os.Process.killProcess(serviceInfo.pid);
					continue;
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * 判断是否为华为手机
	 */
	public static boolean isEMUI() {
		// Returns true straight away when the cached push tag is the one for that brand; otherwise
		// it checks the ROM version property for the "EmotionUI" prefix.
		if ("huawei".equals(pushType)) {
			return true;
		}
		String property = getProperty("ro.build.version.emui", "");
		return property.startsWith("EmotionUI");
	}

	public static boolean isFirstLogin() {
		return firstLogin;
	}

	/**
	 * 判断是否为flyme系统
	 */
	public static boolean isFlyme() {
		// Matches "flyme" in any letter case in the build display id; an empty id returns false.
		final String displayId = getProperty("ro.build.display.id", "");
		if (TextUtils.isEmpty(displayId)) {
			return false;
		}
		return displayId.contains("flyme") || displayId.toLowerCase().contains("flyme");
	}

	/**
	 * An install counts as an update when its first-install and last-update times differ; a failed
	 * lookup counts as not an update.
	 */
	public static boolean isInstallFromUpdate(Context ctx) {
		PackageInfo packageInfo = null;
		try {
			packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
			if (packageInfo.firstInstallTime != packageInfo.lastUpdateTime) {
				return true;
			} else {
				return false;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return false;

	}

	/**
	 * The threshold is the configured size in GiB, or 3.8 when the config is not positive. For
	 * example, 4 gives 4 × 1024³ = 4294967296 bytes, so a 3 GB device is low-RAM. The measurement
	 * is cached in lowRam.
	 */
	public static boolean isLowRamDevice(Context context) {

		int ram = AppConfig.INSTANCE.lowRamSize();
		if (lowRam == null) {
			ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();

			activityManager.getMemoryInfo(memoryInfo);
			lowRam = memoryInfo.totalMem < (ram > 0 ? ram : 3.8) * 1024 * 1024 * 1024;
		}

		// A configured size of -1 turns the check off, though the measurement is still cached.
		if (ram == -1) {
			return false;
		}
		return lowRam;
	}

	public static boolean isMainActivityExist() {
		if (activityStack == null) {
			Log.w("AKApplication", "we check main activity exist,list is null");
			return false;
		}

		for (WeakReference<Activity> ref : activityStack) {
			Activity a = ref.get();
			if (a instanceof MainActivity) {
				return true;
			}
		}

		Log.w("AKApplication", "main activity do not exist");
		return false;
	}


	/**
	 * 免模式当前被调用的第三方应用页面是否存在
	 */
	public static boolean isMaskAppActivityExist() {
		if (activityStack == null) {
			Log.w("AKApplication", "we check main activity exist,list is null");
			return false;
		}

		for (WeakReference<Activity> ref : activityStack) {
			Activity a = ref.get();
			if (MaskManager.Companion.getInstance().inAppActivities(a)) {
				return true;
			}
		}

		Log.w("AKApplication", "mask launcher activity do not exist");
		return false;
	}

	public static boolean isNeedShowGuideView() {
		// A stored old version of 0 means no guide; any other value shows it.
		int oldVersion = AppConfigManager.getInstance().getOldAppVersionFromSharedPref();
		return oldVersion != 0;
	}

	public static boolean isNeedShowSettingDialog() {
		// True while the stored version is below the current one; for example, stored 100 with
		// current 101 shows the dialog.
		int v = AppConfigManager.getInstance().getPreVer4SettingDialogFromSP();
		return v < getAppVersionCode();
	}

	public static boolean isNeedTimerToFindID() {

		return needTimerToFindId;
	}

	/**
	 * Check if the service is Running
	 *
	 * @param serviceName 服务名称.
	 * @return true 代表正在运行. false 代表服务没有正在运行.
	 */
	public static boolean isServiceRunning(String serviceName) {
		// Same scan as isCoreServiceRunning but for any service class name, including killing a
		// copy that runs under another pid.
		Context context = AppContextHolder.get();

		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> runList = manager.getRunningServices(Integer.MAX_VALUE);
		String package_name = context.getPackageName();
		for (ActivityManager.RunningServiceInfo serviceInfo : runList) {
			if (serviceName.equals(serviceInfo.service.getClassName()) && serviceInfo.process.equals(package_name)) {
				Log.i("AKApplication", "akcoreservice is init ?=" + AKCoreService.serviceCreated + ",service pid is " + serviceInfo.pid + ",current process pid is " + android.os.Process.myPid());
				if (serviceInfo.pid != android.os.Process.myPid()) {
					Log.e("AKApplication", "kill residual services");
					android.os.Process.killProcess(serviceInfo.pid);
					continue;
				}
				return true;
			}
		}
		return false;

	}

	public static boolean isX86() {
		// True for "i686" or for any architecture string containing "x86".
		String arch = getCPUArchecture();
		if (arch == null)
			return false;
		boolean result1 = arch.equals("i686");
		boolean result2 = arch.contains("x86");
		return result1 | result2;
	}

	public static boolean issNeedShowAppLock() {
		return needShowAppLock;
	}

	/**
	 * Joins the network, then polls readiness up to 300 times 50 ms, about 15 seconds. The id is
	 * stored on the listener even when the wait times out, and exceptions are only printed.
	 */
	public static void joinBoxNet(long networkID) {

		Log.w("AKApplication", "joining network " + Long.toHexString(networkID) + "..." + networkID);

		final AppConfigManager appConfigManager = AppConfigManager.getInstance();
		ZtListener ztListener = appConfigManager.getZtListener();
		Log.w("AKApplication", "zt listener: " + ztListener);

		try {
			ZeroTier.join(networkID);
			Log.w("AKApplication", "waiting for network " + Long.toHexString(networkID) + " ready...");
			int time = 0;
			final int maxWaitCount = 300;
			while (!ztListener.isNetworkReady(networkID) && time < maxWaitCount) {
				time++;
				sleepMillis(50);
			}
			Log.w("AKApplication", "network " + Long.toHexString(networkID) + " ready.");
			ztListener.networkId = networkID;
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	public static void markLauncherInitialized() {
		launcherInitialized = true;
		launcherInitializing = false;
	}

	/**
	 * Does nothing while already in the foreground. Otherwise it brings to the front the last of
	 * up to five running tasks whose top activity belongs to this package.
	 */
	public static void moveTaskToForeground() {
		//切换到前台
		if (!isInBackground) {
			Log.w("AKApplication", "is run in foreground");
			return;
		}
		Context context = AppContextHolder.get();
		if (context == null) {
			Log.w("AKApplication", "current context is null");
			return;
		}
		//获取ActivityManager
		ActivityManager mAm = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		//获得当前运行的task
		List<ActivityManager.RunningTaskInfo> taskList = mAm.getRunningTasks(5);
		ActivityManager.RunningTaskInfo task = null;
		for (ActivityManager.RunningTaskInfo rti : taskList) {
			//找到当前应用的task
			if (rti.topActivity.getPackageName().equals(context.getPackageName())) {
				task = rti;
			}
		}
		if (task != null) {
			mAm.moveTaskToFront(task.id, ActivityManager.MOVE_TASK_WITH_HOME);
		}

	}

	private String lastCountry;

	/**
	 * Called on every activity creation. On API 24+ the first locale is made the default list;
	 * when the language differs from lastCountry, a country of "HW" or "TW" is swapped for zh-HK
	 * before the resources are updated.
	 */
	private void updateLocale() {
		Resources res = this.getResources();
		DisplayMetrics dm = res.getDisplayMetrics();

		Configuration conf = res.getConfiguration();
		Locale lc1 = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

			lc1 = conf.getLocales().get(0);
			ElteRen.init();
			LocaleList result = LocaleListHelper.createLocaleList(new Locale[]{lc1});
			LocaleList.setDefault(result);
			conf.setLocales(result);
			getApplicationContext().createConfigurationContext(conf);

		} else {
			lc1 = conf.locale;
		}

		if (lc1.getLanguage().equals(lastCountry)) {
			return;
		}
		if (lc1.getCountry().equalsIgnoreCase("HW") | lc1.getCountry().equalsIgnoreCase("TW")) {
			lastCountry = lc1.getCountry();
			Locale lc = new Locale("zh", "HK");
			conf.setLocale(lc);
			conf.locale = lc;
		}
		res.updateConfiguration(conf, dm);
	}

	/**
	 * Copies the bundled planet asset into the ZeroTier folder; the stream is closed in finally
	 * even when the copy fails.
	 */
	private static void copyPlanetConfig() {
		InputStream inputStream = null;
		try {
			AssetManager am = AppContextHolder.get().getAssets();
			final String assetPlanetConfig = "planet_boxtalk";
			inputStream = am.open(assetPlanetConfig);
			FileUtil.copyFile(inputStream, FileUtil.getGlobalZTPath() + "planet");
			Log.d("AKApplication", "copyZtPlanet:" + assetPlanetConfig);
		} catch (Exception e) {
			Log.d("AKApplication", "error is " + e.getMessage());
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Records when the background began, posts a sticky background AppStateEvent with the
	 * configured leave time, closes the open startup checkpoints, arms the app lock, and posts the
	 * inactive online scene.
	 */
	private static void onEnterBackground() {
		try {

			Log.i("AKApplication", "we think our app into background");
			backgroundSince = SystemClock.uptimeMillis();
			long timeDelay = AppConfig.INSTANCE.leaveTime();
			EventBusHelper.sendEventStick(new AppStateEvent(true, timeDelay));

			AKCCheckPoint.endCheckAction("CHECKPOINT_LOGIN");
			AKCCheckPoint.endCheckAction("CHECKPOINT_LAUNCH");
			AKCCheckPoint.endCheckAction("CHECKPOINT_LAUNCH_TO_SESSIONSYNC_DONE");
			AKCCheckPoint.endCheckAction("CHECKPOINT_AFTERSASL_BEOFORESYNC");
			AKApplication.setIsNeedShowAppLock(true);
			AKApplication.isInBackground = true;

			EventBusHelper.sendEventStick(new OnlineSceneEvent(Akeychat.ChangeUserOnlineScene.SCENE_INACTIVE));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Logs system memory, the Java heap and, on API 26+, the native heap in MB; for example,
	 * availMem 536870912 bytes logs as 512 MB.
	 */
	public static void printMemoryInfo(Context context) {
		if (context == null) {
			Log.w("AKApplication", "context is null");
			return;
		}
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		activityManager.getMemoryInfo(memoryInfo);
		long available = memoryInfo.availMem / (1024 * 1024);
		long total = memoryInfo.totalMem / (1024 * 1024);
		Log.w("AKApplication", "check current memory info,total:" + total + " MB,available:" + available + " MB");

		Runtime runtime = Runtime.getRuntime();
		long usedMemCount = (runtime.totalMemory() - runtime.freeMemory()) / (1024 * 1024);
		long maxMemCount = runtime.maxMemory() / (1024 * 1024);
		Log.w("AKApplication", "available heap size:" + (maxMemCount - usedMemCount) + " MB,max:" + maxMemCount + " MB,used:" + usedMemCount + " MB");

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			long nativeHeapSize = Debug.getNativeHeapSize();
			long nativeHeapFreeSize = Debug.getNativeHeapFreeSize();
			long usedSize = nativeHeapSize - nativeHeapFreeSize;
			// The used share is an integer percent; for example, 60 MB used of a 200 MB native
			// heap logs 30.
			long usePercent = usedSize * 100 / nativeHeapSize;
			Log.w("AKApplication", "check native heap,native-size:" + (nativeHeapSize / (1024 * 1024)) + " MB,free:" + (nativeHeapFreeSize / (1024 * 1024)) + " MB,use:" + (usedSize / (1024 * 1024)) + " MB,percent:" + usePercent);
		}
	}

	/**
	 * Clears backgroundSince and posts the sticky foreground AppStateEvent and the active online
	 * scene; any Throwable is only printed.
	 */
	private static void onEnterForeground() {
		try {
			Log.i("AKApplication", "we think our app into foreground");
			backgroundSince = 0;

			long timeDelay = AppConfig.INSTANCE.leaveTime();
			EventBusHelper.sendEventStick(new AppStateEvent(false, timeDelay));

			EventBusHelper.sendEventStick(new OnlineSceneEvent(Akeychat.ChangeUserOnlineScene.SCENE_ACTIVE));
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Skips null, finishing and destroyed activities. A failed state check is only logged and the
	 * finish is still tried, and any exception from finish is caught.
	 */
	private static void finishActivitySafely(Activity a, String logicInfo, int listSize) {
		if (a == null) {
			return;
		}
		try {
			if (a.isFinishing()) {
				return;
			}
			if (a.isDestroyed()) {
				return;
			}
		} catch (Exception e) {
			Log.w("AKApplication", "check activity state failed:" + e.getMessage());
		}
		Log.i("AKApplication", logicInfo + a.getLocalClassName() + ",list size:" + listSize);
		try {
			a.finish();
		} catch (Exception e) {
			Log.w("AKApplication", "finish activity failed:" + e.getMessage());
		}
	}

	/**
	 * Finishes the first TransitionActivity found and removes its reference; the copy-on-write
	 * iterator allows the removal inside the loop.
	 */
	public static boolean removeAndCloseTransitionActivity() {
		final List<WeakReference<Activity>> l = getActivityList();
		if (l == null) {
			return false;
		}
		for (final Iterator<WeakReference<Activity>> it = l.iterator(); it.hasNext(); ) {
			final Reference<Activity> r = it.next();
			if (r.get() instanceof TransitionActivity) {
				((Activity) r.get()).finish();
				return l.remove(r);
			}
		}
		return false;
	}

	/**
	 * Run when a MainActivity is created; every other live activity is finished.
	 */
	private void finishOtherActivities(Activity currentActivity) {

		final List<Activity> copy = copyAliveActivities();
		if (copy.size() > 0) {
			for (Activity a : copy) {
				if (a != currentActivity) {
					a.finish();
				}
			}
		}
	}

	public static void setAppHadLogin(boolean isAppLogin) {
		appHadLogin = isAppLogin;
	}

	public static void setBnOffLine(boolean off) {
		bnOffLine = off;
	}

	public static void setCheckedAuthInfo(boolean checkedAuthInfo) {
		AKApplication.checkedAuthInfo = checkedAuthInfo;
	}

	public static void setFirstLogin(boolean isFirstLogin) {
		firstLogin = isFirstLogin;
	}

	public static void setHasInitZt(boolean init) {
		ztInitialized = init;
	}

	public static void setIsNeedShowAppLock(boolean isNeedShowAppLock) {
		needShowAppLock = isNeedShowAppLock;
	}

	public static void setNeedTimerToFindID(boolean need) {
		needTimerToFindId = need;
	}

	public static void setsCurrentChatUser(String from_userID) {
		currentChatUser = from_userID;
	}

	/**
	 * Reads the channel meta-data as a string, then as an int. An empty result, a failed lookup or
	 * "0" all give the built-in default.
	 */
	private static String readChannelFromMeta() {
		String ret = null;
		try {
			Context ctx = AppContextHolder.get();
			ApplicationInfo appInfo = ctx.getPackageManager()
					.getApplicationInfo(getAsimPackageName(), PackageManager.GET_META_DATA);
			Bundle m = appInfo.metaData;
			ret = m.getString("UMENG_CHANNEL");
			if (ret == null) {
				ret = "" + m.getInt("UMENG_CHANNEL");
				Log.i("AKApplication", "we get app channel is:" + ret);
			}

		} catch (PackageManager.NameNotFoundException exception) {
			exception.printStackTrace();
		}
		if (TextUtils.isEmpty(ret)) {
			ret = "channel.example";
		}
		if ("0".equals(ret)) {
			ret = "channel.example";
		}

		return ret;
	}

	/**
	 * A missing preference defaults to 1, which onCreate maps to light mode.
	 */
	private int getThemeType() {
		SharedPreferences setting1 = getSharedPreferences(themeKey, MODE_PRIVATE);
		int theme = setting1.getInt(themeKey, 1);
		Log.i("AKApplication", "getThemeType " + theme);
		return theme;
	}

	/**
	 * 初始化 AutoSize 全局设置，设计稿尺寸为 360x640 dp
	 */
	private void initAutoSize() {
		// Sizes scale from a 360×640 dp design, and sp units are left unscaled.
		AutoSizeConfig.getInstance()
				.setDesignWidthInDp(360)
				.setDesignHeightInDp(640)
				.getUnitsManager().setSupportSP(false);
	}

	/**
	 * LIFO processing serves the newest image requests first; file names in the disk cache are MD5
	 * hashes of the image keys.
	 */
	private void initImageLoader() {
		ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(getApplicationContext())
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO);
		if (isAppDebug()) {
			builder.writeDebugLogs();
		}
		ImageLoaderConfiguration config = builder.build();
		ImageLoader.getInstance().init(config);
	}


	/**
	 * An explicit language tag wins unless the stored index is 0; otherwise the index is looked up
	 * in the tag map. With no match, the context is returned unchanged and currentLocale stays
	 * null.
	 */
	private Context applyLanguageContext(Context context) {
		SharedPreferences setting = context.getSharedPreferences("choose_lan", MODE_PRIVATE);
		int setLanguage = setting.getInt("choose_lan", -1);
		String languageTag = context.getSharedPreferences("choose_lan", MODE_PRIVATE).getString("choose_lan_tag", "");
		android.util.Log.i("AKApplication", "setlan is " + setLanguage + ",tag:" + languageTag);
		Locale current = null;
		if (!TextUtils.isEmpty(languageTag) && setLanguage != 0) {
			current = LanguageManager.forLanguageTag(languageTag);
		}
		if (current == null) {
			HashMap<Integer, String> mapLanguageCode = AKTools.getIntegerStringHashMap();
			if (mapLanguageCode != null && mapLanguageCode.containsKey(setLanguage)) {
				current = LanguageManager.forLanguageTag(mapLanguageCode.get(setLanguage));
			}
		}
		if (current != null) {
			this.currentLocale = current;
			String lock = current.getLanguage();
			// API 24+ builds a new configuration context; older versions update the configuration
			// of the given context.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				return FileUtil.createConfiguration(context, lock);
			} else {
				return FileUtil.updateConfiguration(context, lock);
			}
		}
		return context;
	}

	private void onInitHook() {

	}

	/**
	 * Unregisters push first, then sends a cancel system message for any pending temporary chat
	 * while the XMPP connection still exists, and only then destroys the connection.
	 */
	public void disconnectXmppRelatedAndMiPush() {
		PushManager.Companion.getInstance().unregisterPush();
		// 若有正在发起的临时会话，通知对方取消
		if (UnstableChatManager.getIntance().getmActiveUnstableChatID() != null && UnstableChatManager.getIntance().getmActiveUnstableChatJID() != null) {
			Jid to = UserManager.getJid(UnstableChatManager.getIntance().getmActiveUnstableChatJID());
			Message cancelMessage = new Message(to);
			cancelMessage.setBody(UnstableChatManager.getIntance().getmActiveUnstableChatID());
			cancelMessage.setFrom(UserManager.getJid(UserManager.getInstance().getUserMe().getJID()));
			MessageManager.addProperty(cancelMessage, "message.prop.type", "message.prop.type.sys");
			MessageManager.addProperty(cancelMessage, "message.prop.sys.msgtype", "launch_unstablechat_cancle");
			MessageManager.addProperty(cancelMessage, "message.prop.time", TimeUtils.getFullDate(TimeUtils.getCurDateLong()));
			new UnStableChatCtrlMsgHandler(cancelMessage).execute();
		}
		XmppConnectionManager.Companion.getInstance().destroy(false);
	}

	/**
	 * Finishing must run on the main thread, so calls from other threads are posted to the main
	 * looper.
	 */
	public void doPreparedWorkBeforeExit(int exitType, Activity activity) {
		Runnable finishTask = () -> finishActivityOnExit(exitType, activity);
		if (AkeyChatUtils.isMainThread()) {
			finishTask.run();
		} else {
			new Handler(Looper.getMainLooper()).post(finishTask);
		}
	}

	/**
	 * 按退出类型关闭页面
	 *
	 * @return 0 已处理，-1 未知类型
	 */
	public int finishActivityForExitOrClearStack(int exitType, Activity activity) {
		// Works on a live snapshot: 1 keeps the given activity, 2, 4 and 8 keep MainActivity, 3
		// and 19 keep UserConflictActivity, 6 keeps ModifyPasswordActivity, and 16 to 18 finish
		// everything. Any other type returns -1 and finishes nothing.
		final List<Activity> activities = copyAliveActivities();
		switch (exitType) {
			case 1:
				for (Activity a : activities) {
					if (a == activity) {
						continue;
					}
					finishActivitySafely(a, "finish activity:", activities.size());
				}
				return 0;
			case 2:
			case 4:
			case 8:
				for (Activity a : activities) {
					if (a instanceof MainActivity) {
						continue;
					}
					finishActivitySafely(a, "finish activity:", activities.size());
				}
				return 0;
			case 3:
			case 19:
				for (Activity a : activities) {
					if (a instanceof UserConflictActivity) {
						continue;
					}
					finishActivitySafely(a, "finish activity:", activities.size());
				}
				return 0;
			case 6:
				for (Activity a : activities) {
					if (a instanceof ModifyPasswordActivity) {
						continue;
					}
					finishActivitySafely(a, "finish activity:", activities.size());
				}
				return 0;
			case 16:
			case 17:
			case 18:
				for (Activity a : activities) {
					finishActivitySafely(a, "clear activity:", activities.size());
				}
				return 0;
			default:
				return -1;
		}
	}

	public String getBigVersion(Context context) {
		try {
			String ver = this.getVersion(context);
			if (ver.contains(".")) {
				String[] verArr = ver.split("\\.");
				int need = Math.min(2, verArr.length);
				StringBuilder ret = new StringBuilder();
				for (int i = 0; i <= need; i++) {
					ret.append(verArr[i]);
					if (i < need) {
						ret.append(".");
					}
				}
				return ret.toString();
			}
		} catch (Exception e) {
			Log.i("AKApplication", "getBigVersion failed:" + e.getMessage());
		}
		return "";
	}

	/**
	 * 获取可靠的时间戳
	 */
	public long getRightTime() {
		// Device time is used until appInitializer exists.
		if (appInitializer == null) {
			return TimeUtils.getCurDateLong();
		}
		return appInitializer.getRightTime();
	}

	/**
	 * @return 返回top activity.
	 */
	public Activity getStackTopActivity() {

		// Walks from newest to oldest and returns the first live activity that is not finishing;
		// when none qualifies, it returns the newest entry's referent, possibly null.
		List<WeakReference<Activity>> copy = new ArrayList<>(activityStack);
		for (int i = copy.size() - 1; i >= 0; i--) {
			Activity act = copy.get(i).get();
			if (act != null && !act.isFinishing()) {
				Log.i("AKApplication", "Top Activity name is" + act.toString());
				return act;
			}
		}
		return copy.get(copy.size() - 1).get();

	}

	/**
	 * A version name such as "5.1.0 + 42" is cut at " + " and marked with "b", giving "5.1.0b"; a
	 * failed lookup returns "Unknown".
	 */
	public String getVersion(Context context) {
		String version;
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			version = pi.versionName;
			if (version.contains(" + ")) {
				int itemIndex = version.indexOf(" + ");
				version = version.substring(0, itemIndex) + "b";
			}

		} catch (PackageManager.NameNotFoundException e) {
			version = "Unknown";
		}
		return version;
	}

	/**
	 * Creates the initializer on demand, so the network time can be recorded before deferredInit
	 * runs.
	 */
	public void initInternetTime(long internetTime) {
		if (appInitializer == null) {
			appInitializer = AppInitializer.getInstance();
		}
		appInitializer.initInternetTime(internetTime);
	}

	/**
	 * True when every live activity other than the given one is destroyed; any exception returns
	 * false.
	 */
	public boolean isActivitiesDestroyedExceptForActivity(final Activity a) {
		try {
			final List<Activity> activities = AKApplication.copyAliveActivities();

			for (final Activity activity : activities) {
				if (activity != null) {
					Log.i("AKApplication", "local class:" + activity.getLocalClassName());
				} else {
					Log.w("AKApplication", "activity is null");
				}
				if (activity == a) {

					continue;
				}
				if (!this.isActivityDestroyed(activity)) {
					return false;
				}
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	public boolean isActivitiesDestroyedExceptMainActivity() {
		try {
			final List<Activity> activities = AKApplication.copyAliveActivities();

			for (final Activity activity : activities) {
				if (activity instanceof MainActivity) {
					continue;
				}
				if (!this.isActivityDestroyed(activity)) {
					return false;
				}
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	public boolean isActivitiesDestroyedExceptUserConflictActivity() {
		try {
			final List<Activity> activities = AKApplication.copyAliveActivities();

			for (final Activity activity : activities) {
				if (activity instanceof UserConflictActivity) {
					continue;
				}
				if (!this.isActivityDestroyed(activity)) {
					return false;
				}
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Null counts as destroyed.
	 */
	public boolean isActivityDestroyed(final Activity a) {
		if (a == null) {
			return true;
		}

		Log.i("AKApplication", "activity:" + a.getLocalClassName());

		if (a.isDestroyed()) {
			return true;
		}

		return false;
	}

	public boolean isInternetTimeRight() {
		return appInitializer != null && appInitializer.isInternetTimeRight();
	}

	/**
	 * Registered in onCreate; an explicit message wins over the resource id.
	 */
	@org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
	public void onEventMainThread(ToastEvent event) {
		android.widget.Toast.makeText(this, event.message != null ? event.message : getString(event.resId), android.widget.Toast.LENGTH_SHORT).show();
	}

	/**
	 * Every process registers for toasts and sets AutoSize. With consent, push, pdfPreview and
	 * leakcanary processes return early; the main process schedules deferred init and the
	 * keep-alive alarm. The screen-ratio and audio-permission steps run only for processes that
	 * don't return early.
	 */
	@Override
	@SuppressLint("CheckResult")
	public void onCreate() {
		super.onCreate();
		EventBusHelper.register(this); // shows the ToastEvents that the app's code posts
		initAutoSize();
		boolean is_agree = isPrivacyAgreed();
		if (is_agree) {
			int theme = getThemeType();
			// Theme 1 forces light mode and 2 dark mode; any other value keeps the default night
			// mode.
			if (theme == 1) {
				AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
			} else if (theme == 2) {
				AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
			}

			// Glide stores its requests in a view tag under this id, so views can keep their own
			// setTag values.
			ViewTarget.setTagId(ResourceIds.glide_tag_id);

			final String processName = getProgressName(this);
			Log.i("AKApplication", "0:" + getCPUArchecture() + ",android v:" + Build.VERSION.SDK_INT + ",version is :" + Build.VERSION.RELEASE);

			if (isPushServiceProcess(processName)) {
				// Firebase is initialised only in the FCM process and only when no Firebase app
				// exists yet.
				if (isFcmPushProcess(processName) && FirebaseApp.getApps(this).isEmpty()) {
					FirebaseApp.initializeApp(this);
				}
				Log.w("AKApplication", "skip heavy init for helper process:" + processName);
				"huawei".equals(AKApplication.getPushType());
				return;
			}

			// pdfPreview 进程只初始化 AutoSize
			if (processName != null && processName.endsWith(":pdfPreview")) {
				AutoSize.initCompatMultiProcess(this);
				return;
			}

			if (processName != null && processName.endsWith(":leakcanary")) {
				Log.w("AKApplication", "leack cannary process");
				return;
			}
			Log.i("AKApplication", "we get progress name:" + processName + ",check test bytes:" + SystemUtils.bytesToBinaryString(new byte[]{}, true));

			// Marks that the main-process setup has begun.
			appStarted = true;
			AkeyChatUtils.checkTimeDiff(System.currentTimeMillis() - startTime, "from application init and application create start");


			if (AppConfig.INSTANCE.startupPreloadConscrypt()) {
				new Thread(AKApplication::preloadConscrypt, "conscrypt-preload").start();
			}

			// Only logged here; onActivityStarted starts the service itself when it is not
			// running.
			final boolean coreServiceRunning = isCoreServiceRunning();
			Log.i("AKApplication", "akcoreservice is running " + coreServiceRunning);

			// currentLocale was set by applyLanguageContext during attachBaseContext.
			if (currentLocale != null) {
				LanguageManager.getInstance(this).setCurrentLanguage(currentLocale);
			}
			// The config singleton is built on the io thread; the service start and deferred init
			// follow on the main thread.
			Observable.just("")
					.map(AKApplication::prepareAppConfig)
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(this::startDeferredInit);

			// Hourly, the alarm is cancelled and set again, so only one keep-alive schedule stays
			// active. Devices classed as low-RAM skip this.
			if (!AKApplication.isLowRamDevice(this)) {
				Observable.interval(1, 1, TimeUnit.HOURS).subscribe(new RxObserver<Long>() {
					@Override
					public void onNext(Long aLong) {
						AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
						if (null == alarmMgr) {
							Log.w("AKApplication", "alar mgr is null");
							return;
						}
						Intent intent = new Intent(getApplicationContext(), KeepLiveReceiver.class);
						PendingIntent pendingIntent = PendingIntent
								.getBroadcast(
										getApplicationContext(),
										0,
										intent,
										Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT
								);
						// The first trigger is 5 seconds from now on the elapsed-realtime clock,
						// which keeps counting during sleep.
						long triggerAtMillis = 5000L + SystemClock.elapsedRealtime();
						try {
							//先取消，再重新设置保活闹钟
							alarmMgr.cancel(pendingIntent);
							Thread.sleep(1000);
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
								alarmMgr.setAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtMillis, pendingIntent);
							}
							// On API 23+ a one-shot idle-allowed alarm is set first; the repeating
							// alarm then replaces it with the same PendingIntent, firing every 5
							// seconds.
							alarmMgr.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtMillis, 5000L, pendingIntent);

						} catch (Exception e) {
							Log.e("AKApplication", "initKeepAliveAlarm alarmMgr set error , " + e.getMessage());
						}
						Log.debug("AKApplication", "initKeepAliveAlarm success");
					}
				});
			}
			Log.setLogLevel(6);

			AkeyChatUtils.checkTimeDiff(System.currentTimeMillis() - startTime, "from application init and application create over");
		}

		// 屏幕宽高接近时，改为以高度为基准适配
		String screenInfo = AutoSizeHelper.getScreenInfo(this);
		Log.i("AKApplication", screenInfo);
		int screenWidth = AutoSizeHelper.getScreenWidth(this);
		int screenHeight = AutoSizeHelper.getScreenHeight(this);

		// Uses height as the base when the width times 1.3 exceeds the height; for example,
		// 1080×1920 gives 1404 < 1920 and keeps width, while 1600×1800 gives 2080 > 1800 and
		// switches to height.
		if (screenWidth * 1.3 > screenHeight) {
			Log.i("AKApplication", "AutoSizeConfig use screen height");
			AutoSizeConfig.getInstance().setBaseOnWidth(false);
		}

		String permissionAudioString;
		// API 33+ asks for the audio media permission; older versions use write access to external
		// storage.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			permissionAudioString = Manifest.permission.READ_MEDIA_AUDIO;
		} else {
			permissionAudioString = Manifest.permission.WRITE_EXTERNAL_STORAGE;
		}
		// Remembered so that onActivityResumed can post an event once the permission is granted
		// later.
		audioPermissionDenied = !AkeyChatUtils.judgeThePermission(permissionAudioString);
	}

	@Override
	@SuppressLint("NewApi")
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		Log.i("AKApplication", "level :" + level);
	}

	public static boolean judgeCalculator() {
		return  false;
	}
	public static boolean isDarkModel(){
		return false;
	}


	/**
	 * Tracks activities for the static stack, counts started activities to detect foreground and
	 * background switches, and decides on each resume whether to start the lock. Every callback
	 * does nothing without privacy consent or for StartActivity.
	 */
	class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

		// record number of activity started
		int startedCount = 0;
		// need lock?
		boolean pendingLock = false;
		/**
		 * Only call screens consume this flag; other activities leave it set.
		 */
		boolean forceLock = false;

		/**
		 * The timer tick is ignored; the application context of the started activity is used.
		 */
		private void startCoreServiceFor(Activity activity, Long l) {
			AkeyChatUtils.startAKCoreService(activity.getApplicationContext());
		}

		/**
		 * Only activities that implement BaseActivityDelegate get the stored font scale.
		 */
		private void applyFontScale(Activity activity) {
			if (activity instanceof BaseActivityDelegate) {
				float distance = (float) AppConfigManager.getInstance().getFontSize();
				((BaseActivityDelegate) activity).getIBaseActivity().useAKTextScale(distance);
			}
		}

		/**
		 * A new MainActivity first finishes all others; then the locale is refreshed, the font
		 * scale applied and the activity pushed on the stack.
		 */
		@Override
		public void onActivityCreated(final Activity activity, Bundle savedInstanceState) {
			if (!AKApplication.this.isPrivacyAgreed()) {
				return;
			}
			if (activity instanceof StartActivity) {
				return;
			}
			boolean isMainActivity = activity instanceof MainActivity;
			boolean finishOtherTop = isMainActivity;
			Log.i("AKApplication", activity.getLocalClassName() + ",is main:" + isMainActivity);
			if (finishOtherTop) {
				AKApplication.this.finishOtherActivities(activity);
			}

			AKApplication.this.updateLocale();
			this.applyFontScale(activity);
			AKApplication.this.addActivity(activity);

		}

		/**
		 * Any permission dialog is dismissed before the activity's reference is removed from the
		 * stack.
		 */
		@Override
		public void onActivityDestroyed(Activity activity) {
			if (!AKApplication.this.isPrivacyAgreed()) {
				return;
			}
			if (activity instanceof StartActivity) {
				return;
			}
			AppConfigManager.getInstance().dismissPermissionDialog();
			boolean result = AKApplication.removeActivityFromList(activity);
			Log.i("AKApplication", "activity destroyed:" + activity.getLocalClassName() + ",ret:" + result);
		}

		@Override
		public void onActivityPaused(Activity activity) {
		}

		/**
		 * After a permission check and the login gate, the lock is chosen in order: a pending lock
		 * from a background return, then a forced lock on a call screen, then an ongoing lock.
		 * Otherwise the content view is shown and any lock cover is removed.
		 */
		@Override
		public void onActivityResumed(Activity activity) {
			if (!AKApplication.this.isPrivacyAgreed()) {
				return;
			}
			// Posts MediaPermissionEvent when the audio permission denied at startup has since
			// been granted.
			if (AkeyChatUtils.isNewPackage()) {
				if (AKApplication.audioPermissionDenied) {
					String permissionAudioString;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
						permissionAudioString = Manifest.permission.READ_MEDIA_AUDIO;
					} else {
						permissionAudioString = Manifest.permission.WRITE_EXTERNAL_STORAGE;
					}
					if (AkeyChatUtils.judgeThePermission(permissionAudioString)) {
						// 之前未授予的媒体权限现已授予
						EventBusHelper.sendEvent(new MediaPermissionEvent());
					}
				}
			}
			if (activity instanceof StartActivity) {
				return;
			}
			AppConfigManager.getInstance().dismissPermissionDialog();
			boolean appLockDuet = AKApplication.issNeedShowAppLock();
			if (!AKApplication.isAppHadLogin()) {
				Log.w("AKApplication", "not login do not continue'");
				return;
			}

			Log.i("AKApplication", "check on-resume:" + this.pendingLock + "," + appLockDuet + ",force:" + this.forceLock + ",is locking:" + AKApplication.isLocking);

			// The pending lock is cleared once consumed, so one return from the background locks
			// only once.
			if (this.pendingLock && appLockDuet) {
				AKeyManager.getInstance().runInBackgroundStartLock(activity);
				this.pendingLock = false;
			} else if (this.forceLock && (activity instanceof CallActivity || activity instanceof ThreeTeeCallActivity || activity instanceof UnStableInCallScreen)) {
				this.forceLock = false;
				AKeyManager.getInstance().runInBackgroundStartLock(activity);
			} else if (AKApplication.isLocking) {
				AKeyManager.getInstance().runInBackgroundStartLock(activity);
			} else {
				// The lock cover sits as the second child of the content frame, so it is made
				// visible again and child 1 is removed if present.
				activity.getWindow().getDecorView().getRootView().findViewById(android.R.id.content).setVisibility(View.VISIBLE);
				FrameLayout coverView = (FrameLayout) activity.getWindow().getDecorView().getRootView().findViewById(android.R.id.content);
				if (coverView.getChildCount() >= 2) {
					coverView.removeViewAt(1);
				}
			}
			// A pending notice about another box is shown over each resumed activity while it is
			// set.
			if (AppConfigManager.otherBoxNotice != null) {
				AkeyChatUtils.showDialog(AppConfigManager.otherBoxNotice, activity);
			}
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}

		/**
		 * Counts the start and makes sure the core service runs. On the first start after the
		 * background, it resets login failures, clears notices and posts foreground events; a
		 * logged-in user also gets a ping and a restored call screen. The lock may then be armed
		 * for the next resume.
		 */
		@SuppressLint("CheckResult")
		@Override
		public void onActivityStarted(final Activity activity) {
			if (!AKApplication.this.isPrivacyAgreed()) {
				return;
			}
			if (activity instanceof StartActivity) {
				return;
			}
			this.applyFontScale(activity);
			// Paired with the decrement in onActivityStopped, so the count is the number of
			// started activities that have not stopped.
			++this.startedCount;
			boolean coreServiceRunning = AKApplication.isCoreServiceRunning();
			boolean backgroundSwitchToForeground = false;

			Log.i("AKApplication", "activity started:" + activity.getLocalClassName() + ",count:" + this.startedCount + ",is akcoreservice running:" + coreServiceRunning);
			// The service is started on the io scheduler, off the main thread.
			if (!coreServiceRunning) {
				Observable.timer(0, TimeUnit.MILLISECONDS, Schedulers.io()).subscribe(l -> startCoreServiceFor(activity, l));
			}
			Log.i("AKApplication", "activity name is " + com.darkempire78.opencalculator.MainActivity.class.getName() + "," + activity.getLocalClassName());
			boolean isAppHadLogin = AKApplication.isAppHadLogin();
			// UserConflictActivity doesn't count as a return to the foreground, so the app stays
			// marked as in the background.
			if (AKApplication.isInBackground && !(activity instanceof UserConflictActivity)) {
				AKApplication.isInBackground = false;
				XmppConnectionManager.Companion.getInstance().resetLoginFailedTimes();
				AKApplication.clearAllNotices();
				AKApplication.onEnterForeground();
				if (AKApplication.isAppHadLogin()) {
					XmppConnectionManager.Companion.getInstance().forceStartPing();
					// On API 23 and below, the VFT cache is deleted on the io scheduler.
					if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
						Observable.just("").map(
								new Function<String, Object>() {
									@Override
									public Object apply(@NonNull String s) throws Exception {
										FileUtil.deleteFile(FileUtil.getGlobalCacheVftPath());
										return s;
									}
								}
						).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe();
					}

					// 回到前台时若有进行中的通话且通话界面未显示，重新打开通话界面
					if (XmppConnectionManager.Companion.getInstance().isEffective() && !(activity instanceof CallActivity) && VoIpManager.getInstance().getmFloatLayout() == null) {
						SipCall callItem = VoIpManager.getInstance().getmCurrentCall();
						if (callItem != null) {

							// A conference call reopens its call screen with the conference invite
							// type; a one-to-one call is checked through the VoIP message path.
							if (callItem.isConference) {
								VoIpManager.getInstance().startCallActivity(callItem.getCallUsername(), callItem.akeyCallId, "voip_sip_conf_invite", 4);
							} else {
								MessageManager.getInstance().chechkCurrentVoipMessage(appContext);
							}
						}
					}
				}
				backgroundSwitchToForeground = true;
			}


			// Posted on every start of a logged-in session, not just on background switches.
			if (isAppHadLogin) {
				EventBusHelper.sendEvent(new TextHolder("background-switch-to-foreground"));
			}
			boolean issNeedShowAppLock = AKApplication.issNeedShowAppLock();
			Log.i("AKApplication", "clear all message notice:" + backgroundSwitchToForeground + "," + issNeedShowAppLock + ",is-logined:" + isAppHadLogin);
			// The launcher screen never arms the pending lock.
			if (backgroundSwitchToForeground && issNeedShowAppLock && !(activity instanceof AKeyLauncherActivity)) {
				this.pendingLock = true;
			}

		}

		/**
		 * When the count drops to zero or below, the app enters the background. While still in the
		 * foreground, it removes the first decor child tagged "dialog_tag" from a stopped activity
		 * that isn't finishing.
		 */
		@Override
		@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
		public void onActivityStopped(Activity activity) {
			if (!AKApplication.this.isPrivacyAgreed()) {
				return;
			}
			if (activity instanceof StartActivity) {
				return;
			}
			--this.startedCount;
			if (this.startedCount <= 0) {
				AKApplication.onEnterBackground();
			}
			if (!AKApplication.isInBackground && !activity.isFinishing()) {
				// 移除带 dialog_tag 标记的覆盖视图
				ViewGroup g = (ViewGroup) activity.getWindow().getDecorView();
				View su2 = null;
				for (int i = 0; i < g.getChildCount(); i++) {
					View item = g.getChildAt(i);
					if (item != null && item.getTag() != null && item.getTag().toString().equals("dialog_tag")) {
						su2 = item;
						break;
					}
				}
				if (su2 != null) {
					g.removeView(su2);
				}
			}
			Log.i("AKApplication", "activity stop:" + activity.getLocalClassName() + ",count:" + this.startedCount);
		}
	}
}
