package im.utils;

import ak.application.AKApplication;
import app.im.AppContextHolder;
import app.im.StringResourceIds;
import ak.im.module.AKeyMenuOperation;
import ak.im.module.AppAction;
import ak.im.module.Group;
import ak.im.module.GroupUser;
import ak.im.module.ImageTokenResult;
import ak.im.module.LanResourceData;
import ak.im.module.User;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.UserManager;
import ak.im.ui.activity.IBaseActivity;
import ak.im.uitls.AKTools;
import app.smack.LoginErrorCode;
import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.LocaleList;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import app.config.AppConfig;

/**
 * Static helpers shared by chat screens: JIDs, phone display, error text, language codes and
 * permission requests.
 */
public abstract class AkeyChatUtils {
	static String logTag = "AkeyChatUtils";
	private static Context appContext = AKApplication.context;
	public static HashMap localErrorMap = new HashMap<>();

	public static final String getChannelJid(String channel_name)
	{
		if (channel_name == null)
		{
			Log.w(logTag,"null channel name");
			return null;
		}
		if (channel_name.contains("@channel."))
		{
			Log.w(logTag,"error logic pls check your code:" + channel_name);
			return channel_name;
		}
		else
		{
			return channel_name + "@channel." + AppConfigManager.getInstance().getServer().getXmppDomain();
		}
	}

	/**
	 * Same as the three-argument form, with an empty second argument and false.
	 */
	public static Observable<ImageTokenResult> getCheckApiToken(final String fileName) {
		return getCheckApiToken(fileName, "", false);
	}

	/**
	 * Adds each server language whose code is not yet present, keyed by the code's hashCode(). A
	 * stored chooseLan value must use that same hash to be found here.
	 */
	public static HashMap<Integer, String> getIntegerStringHashMap() {
		HashMap hashMap = AKTools.getIntegerStringHashMap();
		Log.i(logTag,"ChangeLanguageActivity before:" + JSON.toJSONString(hashMap.keySet()));
		HashMap services = hashMap;
		Collection values = services.values();
		List<LanResourceData> datas = AppConfigManager.getInstance().getLanResourceDatas();
		if (datas != null) {
			for (LanResourceData data : datas) {
				String lng_code = data.getLng_code();
				if(values.contains(lng_code)){
					continue;
				}
				services.put(Integer.valueOf(lng_code.hashCode()) , lng_code);
			}
		}
		Log.i(logTag,"ChangeLanguageActivity after:" + JSON.toJSONString(services.keySet()));
		return services;
	}

	/**
	 * China: "13812345678" becomes "+86 138 1234 5678". Elsewhere the phone must start with "00"
	 * plus the country code: "44" and "00447700900123" give "+44 7700900123". Phones under 4
	 * characters are returned unchanged.
	 */
	public static String getDisplayPhone(String countryCode, String phone) {
		Log.i(logTag,"getDisplayPhone:" +  countryCode + ",phone:" + phone);
		if (phone == null) {
			return null;
		}
		String ret = phone;
		//中国加区号并格式化
		if (isChina(countryCode)) {
			if (phone.length() >= 8) {
				ret = "+86 " + phone.substring(0, 3) + " " + phone.substring(3, 7) + " " + phone
						.substring(7);
			} else if (phone.length() >= 4) {
				ret = "+86 " + phone.substring(0, 3) + " " + phone.substring(3);
			} else {
				ret = "+86 " + phone;
			}
		} else //国际直接加号
		{
			if (phone.length() < 4) {
				return phone;
			}
			// Requires the phone to be at least countryCode.length() + 2 long, or substring
			// throws.
			ret = "+" + phone.substring(2, countryCode.length() + 2) + " " + phone.substring(
					countryCode.length() + 2);
		}
		return ret;
	}
	/**
	 * Absolute http or https URLs pass through as they are. Anything else is treated as a file
	 * key.
	 */
	public static String getDownloadUrl(String fileKey) {
		if(fileKey == null) {
			new Exception("pls-check-your-code-for-null-ku").printStackTrace();
			return null;
		}
		if (fileKey.startsWith("http://") ||fileKey.startsWith("https://")){
			return fileKey;
		}
		return FileUtil.getDownloadUrlByKey(fileKey);
	}

	/**
	 * All three checks always run, and a later hit overwrites an earlier one. Priority is 816 over
	 * 815 over 814. Returns null when none trigger.
	 */
	public static LoginErrorCode getEnvironmentDetectResult(Context context)
	{
		boolean isRoot = checkIsRootIfNecessary();
		String appName = ResourceUtils.getString(context, StringResourceIds.app_name);
		LoginErrorCode result = null;
		if (isRoot)
		{
			String hint = ResourceUtils.getString(context, StringResourceIds.root_hint, appName);
			result = new LoginErrorCode(814, hint);
		}
		if (checkIsDebuggableIfNecessary(context))
		{
			String hint = ResourceUtils.getString(context, StringResourceIds.debuggable_hint, appName, appName);
			result = new LoginErrorCode(815, hint);
		}
		if (checkIsDebuggerConnectIfNecessary())
		{
			String hint = ResourceUtils.getString(context, StringResourceIds.debugger_connect_hint, appName, appName);
			result = new LoginErrorCode(816, hint);
		}
		return result;
	}

	/**
	 * Parses only the first run of digits: "code 404 at 12" gives 404. Returns -1 when there are
	 * no digits or the run overflows int. The message must be non-null.
	 */
	public static int getNumFromString(String message)
	{
		String regEx = "\\d+";
		Pattern pattern = Pattern.compile(regEx);
		Matcher matcher = pattern.matcher(message);
		if (matcher.find())
		{
			try
			{
				return Integer.parseInt(matcher.group());
			} catch (NumberFormatException e)
			{
				return -1;
			}
		}
		return -1;
	}

	/**
	 * -1 means unknown size. Division truncates: 1536 gives "1 KB" and 1572864 gives "1 MB".
	 */
	public static String getFormatFileSize(long fileLen)
	{
		String fileSize = "";
		if (fileLen == -1)
		{
			fileSize = StringUtils.getStrByResId(StringResourceIds.unknown_size);
		} else if (fileLen < 1024) {
			fileSize = fileLen + " B";
		} else
		{
			if (fileLen < 1048576)
				fileSize = (fileLen / 1024) + " KB";
			else if (fileLen < 1073741824)
			{
				fileSize = (fileLen / (1024 * 1024)) + " MB";
			} else
			{
				fileSize = (fileLen / (1024 * 1024 * 1024)) + " GB";
			}
		}
		return fileSize;
	}

	/**
	 * Builds the long-press menu for a member. The items depend on whether the current user is
	 * owner or manager. A null user gives an empty list.
	 */
	public static ArrayList<AKeyMenuOperation> getGroupMemberHandleItem(GroupUser currentClickGroupUser, final Group curGroup, final IBaseActivity baseActivity,boolean manageShow) {
		final String kickStr = ResourceUtils.getString(baseActivity.getContext(),StringResourceIds.kick_member);
		ArrayList<AKeyMenuOperation> data = new ArrayList<>();
		final User user = currentClickGroupUser.getUser();
		if(user == null) {
			Log.w(logTag,"group user is null");
			return data;
		}
		if(manageShow) {
			if (curGroup.isOwner(AppConfigManager.getInstance().getUsername())) {
				if (curGroup.isOwnerOrManager(user.getJID())) {

					// The owner can toggle manager status for anyone except the owner.
					if (!curGroup.isOwner(user.getJID())) {
						// 取消管理员
						String serStr = StringUtils.getStrByResId(StringResourceIds.cancel_manager);
						data.add(new AKeyMenuOperation(serStr, new AKeyMenuOperation.OpCallback() {
							@Override
							public void execute() {
								showGroupManagerDialog(curGroup, user, currentClickGroupUser,baseActivity.getActivity(),false);
							}
						}));
					}
				} else {
					// 设为管理员
					String set_mag_str = StringUtils.getStrByResId(StringResourceIds.set_manager);
					data.add(new AKeyMenuOperation(set_mag_str, new AKeyMenuOperation.OpCallback() {
						@Override
						public void execute() {
							showGroupManagerDialog(curGroup, user, currentClickGroupUser,baseActivity.getActivity(),true);
						}
					}));
				}
			}


			String onlyWhoUser;

			if (user.getName().equals(AppConfigManager.getInstance().getUsername())) {
				onlyWhoUser = ResourceUtils.getString(baseActivity.getContext(),StringResourceIds.only_check_x_mine);
			} else if ("Female".equals(user.getGender())) {
				onlyWhoUser = ResourceUtils.getString(baseActivity.getContext(),StringResourceIds.only_check_x_her);
			} else {
				onlyWhoUser = ResourceUtils.getString(baseActivity.getContext(),StringResourceIds.only_check_x_his);
			}
			if(AppConfig.INSTANCE.filterSomeEnable()) {
				String str_only_who_file = StringUtils.getStrByResId(StringResourceIds.only_check_x_msg, onlyWhoUser);
				data.add(new AKeyMenuOperation(str_only_who_file, () -> openWatchMessages(user, baseActivity, curGroup)));
			}

			if(curGroup.isOwnerOrManager(AppConfigManager.getInstance().getUsername())) {
				User me = UserManager.getInstance().getUserMe();
				// 从群里移除其他人
				if ((!curGroup.isOwner(me.getJID()) || !me.getJID().equals(user.getJID())) && (curGroup.isOwner(AppConfigManager.getInstance().getUsername()) || !curGroup.isOwnerOrManager(user.getJID()))){
					data.add(new AKeyMenuOperation(kickStr, () -> handleKickUser(currentClickGroupUser, curGroup, baseActivity)));
				}
				// The ban item is skipped for owner or manager targets, unless the current user is
				// owner and the target is not.
				if(curGroup.isOwnerOrManager(user.getName()) && (!curGroup.isOwner(AppConfigManager.getInstance().getUsername()) || curGroup.isOwner(user.getName()) )){
					Log.w(logTag,"click member or manager:" + currentClickGroupUser.getName());
				}
				else {
					String banSpeek = "";
					boolean ban = curGroup.isMemberBanSpeak(user.getName());
					if (ban) {
						banSpeek = ResourceUtils.getString(baseActivity.getContext(),StringResourceIds.cancel_ban);
					} else {
						banSpeek = ResourceUtils.getString(baseActivity.getContext(),StringResourceIds.ban_speak);
					}
					data.add(new AKeyMenuOperation(banSpeek, () -> banOrCancelGroupUser(baseActivity, curGroup, currentClickGroupUser, ban)));
					// Logged while the menu is built, before any item is tapped.
					logNormalAppAction(true, curGroup.getSimpleName(), AppAction.APP_ACTION_26, JSON.toJSONString(new String[]{currentClickGroupUser.getName()}), ban ? 0 : 1);
				}
			}
		}
		//关注列表操作不对自己显示
		if(!AppConfigManager.getInstance().getUsername().equals(user.getName()) && AppConfig.INSTANCE.filterFocusEnable()){
			if(curGroup.isMemberInAttentionList(user.getName())){
				String str = ResourceUtils.getString(baseActivity.getActivity(),StringResourceIds.cancel_attention_list);
				data.add(new AKeyMenuOperation(str, () -> removeFromAttentionList(curGroup, user)));
			}
			else {
				String str = ResourceUtils.getString(baseActivity.getActivity(),StringResourceIds.add_attention_list);
				data.add(new AKeyMenuOperation(str, () -> addToAttentionList(curGroup, user)));
			}
		}
		return data;
	}
	/**
	 * The camera writes the full image to this FileProvider URI instead of returning a thumbnail.
	 */
	public static Intent getImageCaptureIntent(Context context, File file)
	{
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		Uri imageUri = getUriByFileProvider(context, file);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		Log.i(logTag,"check uri :" + imageUri);
		return intent;
	}

	/**
	 * Key is prefix plus code, e.g. "p_" and 12 give "p_12". Mapped keys use a resource id; others
	 * are looked up by key name. Empty text returns null.
	 */
	public static String getLocalErrorByReturnCode(int returnCode,String descriptionJson,String retCodeLanPrefix)
	{
		// The map is filled lazily on first use.
		if(localErrorMap.isEmpty())
		{
			initMap();
		}

		String errorStr = null;
		retCodeLanPrefix = retCodeLanPrefix + returnCode;
		if(localErrorMap.containsKey(retCodeLanPrefix))
		{
			Integer errorId =(Integer) localErrorMap.get(retCodeLanPrefix);
			if(errorId != null) {
				errorStr = ResourceUtils.getString(AppContextHolder.getResource(), errorId);
			}
		}
		else{
			errorStr = ResourceUtils.getStringByKey(retCodeLanPrefix);
		}
		if(!TextUtils.isEmpty(errorStr)){
			errorStr = getServerDes(descriptionJson, errorStr);
		}
		else {
			errorStr = null;
		}
		return errorStr;
	}

	/**
	 * Fills each {key} from the JSON. {date} is built from "timestamp" as "yyyy/MM/dd HH:mm". Keys
	 * absent from the JSON stay as they are.
	 */
	public static String getServerDes(String descriptionJson,String errorStr) {
		if (TextUtils.isEmpty(descriptionJson)) {
			//没有参数时，含占位符的文案不返回
			Matcher m = Pattern.compile("\\{(.*?)\\}").matcher(errorStr);
			while (m.find()) {
				return null;
			}
		} else {
			try {
				JSONObject object = JSON.parseObject(descriptionJson);
				if(object == null) {
					return errorStr;
				}
				Matcher m = Pattern.compile("\\{(.*?)\\}").matcher(errorStr);
				while (m.find()) {
					//处理一下日期格式
					String key = m.group(1);
					String appendStr = null;
					if("date".equals(key) && object.containsKey("timestamp")){
						Long timestamp = object.getLong("timestamp");
						if(timestamp != null){
							appendStr = TimeUtils.getFormatedTime(timestamp,"yyyy/MM/dd HH:mm");
						}
					}
					if(appendStr == null)
					{
						appendStr = object.getString(key);
					}
					if (appendStr != null) {
						errorStr = errorStr.replace("{" + key + "}", appendStr);
					}
				}
			} catch (Exception e) {
				logException(e);
			}
		}
		return errorStr;
	}
	/**
	 * With onePush every locale goes through getShowLanguage. Otherwise only Chinese locales do,
	 * and the rest return the bare language, e.g. "fr".
	 */
	public static String getLan(boolean onePush) {
		Locale locale = LanguageManager.getInstance(AKApplication.context).getCurrentLocale();
		if(locale == null) {
			// From API 24 the first entry of the user's locale list is used.
			if (Build.VERSION.SDK_INT >= 24) {
				locale = LocaleList.getDefault().get(0);
			} else {
				locale = Locale.getDefault();
			}
		}
		String zh = locale.getLanguage();
		android.util.Log.i(logTag, "lwxlan before " + zh);
		if(onePush) {
			zh = getShowLanguage(locale);
		} else if (zh.startsWith("zh")) {
			zh = getShowLanguage(locale);
		}
		android.util.Log.i(logTag, "lwxlan after " + zh);
		return zh;
	}

	/**
	 * chooseLan 0 means follow the locale. A chosen "zh-Hans" gives "zh-cn", "zh-Hant" gives
	 * "zh-hk", and other codes are lowercased. A chosen value missing from the map falls to "en".
	 */
	public static String getShowLanguage(Locale locale) {
		HashMap<Integer, String> languages = getIntegerStringHashMap();
		int chooseLan = AppConfigManager.getInstance().getChooseLan();
		String lan = "zh-HK";
		try {
			if (chooseLan != 0) {
				String value = languages.get(chooseLan);
				Log.i(logTag,"getShowLanguage chooseLan is " + chooseLan + ",value:" + value);
				if (!TextUtils.isEmpty(value)) {
					if (value.equals("zh-Hans")) {
						lan = "zh-CN";
					} else if (!value.equals("zh-Hant")) {
						lan = value;
					}
					return lan.toLowerCase();
				}
			} else {
				String language = locale.getLanguage();
				if (language.startsWith("zh")) {
					String script = locale.getScript();
					String country = locale.getCountry();
					// Hant script or TW, HK or MO region gives "zh-HK". Every other Chinese locale
					// gives "zh-CN".
					if (!script.equals("Hant") && !country.equals("TW") && !country.equals("HK") && !country.equals("MO")) {
						return "zh-CN";
					}
					return "zh-HK";
				}
				String tag = locale.toLanguageTag().replace("_","-");
				Log.i(logTag,"getShowLanguage tag:" + tag + ",lan:" + language);
				if (tag.contains("-")) {
					tag = tag.split("-")[0];
				}
				// Matches on the primary subtag only: locale "fr-CA" picks a "fr" code. The first
				// match wins.
				for (String code : languages.values()) {
					if (tag.equals(code.contains("-") ? code.split("-")[0] : code)) {
						return code.toLowerCase();
					}
				}
			}
		} catch (Exception e) {
			logException(e);
		}
		return "en";
	}

	/**
	 * Nothing is resolved until the Observable is subscribed.
	 */
	public static Observable<String> getFilePathByUri(Context context, Uri uriData) {
		return Observable.create(e->AkeyChatUtils.resolveUriToPath(uriData,context,e));
	}

	/**
	 * Strips a leading "00" plus country code: "44" and "00447700900123" give "7700900123". China
	 * numbers are returned unchanged.
	 */
	public static String getNewDisplayPhone(String country,String phone) {
		if(isChina(country)){
			return phone;
		}
		if(TextUtils.isEmpty(phone)){
			return "";
		}

		if(phone.length() > country.length() + 2 && phone.startsWith("00" + country)){
			return phone.substring(("00" + country).length());
		}
		else {
			return phone;
		}
	}

	/**
	 * Dot-free names and dotted-quad IPs are returned as they are. "abc.app.alpha.example" gives
	 * "abc". A prefix that itself has a dot keeps the original name.
	 */
	public static String getServerIdByDomain(String serverDomain) {
		if(TextUtils.isEmpty(serverDomain)){
			return serverDomain;
		}
		if(!serverDomain.contains(".") || serverDomain.matches("\\b(([01]?\\d?\\d|2[0-4]\\d|25[0-5])\\.){3}([01]?\\d?\\d|2[0-4]\\d|25[0-5])\\b")){
			return serverDomain;
		}
		String domain = serverDomain.toLowerCase();
		Log.i(logTag,"getServerIdByDomain old is " + domain);
		String token = "";
		if(domain.contains(".app.alpha.example")){
			token = ".app.alpha.example";
		}
		else if(domain.contains(".app.beta.example")){
			token = ".app.beta.example";
		}
		else if(domain.contains(".app.gamma.example")){
			token = ".app.gamma.example";
		}
		else if(domain.contains(".pro.delta.example")){
			token = ".pro.delta.example";
		}
		else if(domain.contains(".chat.beta.example")){
			token = ".chat.beta.example";
		}
		else if(domain.contains(".chat.epsilon.example")){
			token = ".chat.epsilon.example";
		}
		else if(domain.contains(".enterprise.zeta.example")){
			token = ".enterprise.zeta.example";
		}
		else if(domain.contains(".enterprise.delta.example")){
			token = ".enterprise.delta.example";
		}
		else if(domain.contains(".app.eta.example")){
			token = ".app.eta.example";
		}
		else if(domain.contains(".test.enterprise.delta.example")){
			token = ".test.enterprise.delta.example";
		}
		if(!TextUtils.isEmpty(token)){
			// split takes a regex, so each dot in the token matches any character.
			String[] parts = domain.split(token);
			if(parts.length > 0 && !parts[0].contains(".")){
				Log.i(logTag,"getServerIdByDomain new is " + parts[0]);
				return parts[0];
			}
		}
		return serverDomain;
	}

	/**
	 * 获取系统ROM版本的属性名及其值
	 */
	public static String getRom(){
		String system_ver = "";
		String key = "";
		AppConfigManager appConfigManager = AppConfigManager.getInstance();
		android.os.Build.BRAND.toLowerCase(Locale.ROOT);
		switch (AKApplication.getRealPushType()){
			case "huawei":
				key = "hw_sc.build.platform.version";
				system_ver = appConfigManager.getPropValue(key);
				if(TextUtils.isEmpty(system_ver)) {
					key = "ro.build.version.emui";
					system_ver = appConfigManager.getPropValue(key);
				}
				break;
			case "oppo":
				key = "ro.build.version.opporom";
				system_ver = appConfigManager.getPropValue(key);
				if(TextUtils.isEmpty(system_ver)) {
					key = "ro.build.version.oplusrom";
					system_ver = appConfigManager.getPropValue(key);
				}
				break;
			case "vivo":
				key = "ro.vivo.os.version";
				system_ver = appConfigManager.getPropValue(key);
				break;
			case "xiaomi":
				key = "ro.miui.ui.version.name";
				system_ver = appConfigManager.getPropValue(key);
				break;
			case "meizu":
				key = "ro.build.display.id";
				system_ver = appConfigManager.getPropValue(key);
				break;
			default:
				key = "ro.build.version.release";
				system_ver = appConfigManager.getPropValue(key);
		}
		return key + "***" + system_ver;
	}

	/**
	 * Returns "" when the archive cannot be parsed.
	 */
	public static String getPackageNameFromApk(String path) {
		PackageInfo packageInfo = AppContextHolder.get().getPackageManager().getPackageArchiveInfo(path,
				0);

		if (packageInfo != null) {

			return packageInfo.packageName;
		}
		return "";
	}

	//请求读写权限，并将结果转换为状态码
	public static Observable<Integer> getRequestWriteAndReadPermissions(RxPermissions rxPermissions) {
		// API 34 also asks for partial media access. API 33 uses the media permissions. Older
		// versions use the storage pair.
		if (android.os.Build.VERSION.SDK_INT >= 34) {
			return rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE,
					Manifest.permission.READ_MEDIA_IMAGES,
					Manifest.permission.READ_MEDIA_VIDEO,
					"android.permission.READ_MEDIA_VISUAL_USER_SELECTED"
					)
					.map(granted -> AkeyChatUtils.getPermissionResultCode(granted));
		} else if (android.os.Build.VERSION.SDK_INT == 33) {
			return rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE,
					Manifest.permission.READ_MEDIA_IMAGES,
					Manifest.permission.READ_MEDIA_VIDEO
					)
					.map(granted -> AkeyChatUtils.getPermissionResultCode(granted));
		} else {
			return rxPermissions.request(Manifest.permission.READ_EXTERNAL_STORAGE,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)
					.map(granted -> AkeyChatUtils.getPermissionResultCode(granted));
		}
	}

	//处理需要再次请求权限的状态
	public static Observable<Boolean> getRequestWriteAndReadPermissionsAgain(RxPermissions rxPermissions) {
		if (android.os.Build.VERSION.SDK_INT >= 34) {
			return rxPermissions.request(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
		} else if (android.os.Build.VERSION.SDK_INT == 33) {
			return rxPermissions.request(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
		} else {
			return rxPermissions.request(Manifest.permission.READ_EXTERNAL_STORAGE,
					Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}
	}
	/**
	 * "data:image/png;base64,..." gives "image/png;", keeping the semicolon. Anything else gives
	 * "image/jpg". data must be non-null.
	 */
	public static String getMimeTypeByBase64Data(String data) {
		String mimeType = "image/jpg";
		if (data.startsWith("data:") && data.contains("base64,")) {
			mimeType = data.substring(5, data.indexOf("base64,"));
		}
		return mimeType;
	}

	/**
	 * "zh-Hant-TW" gives "zh-TW", "zh-Hant-HK" and "zh-Hant" give "zh-HK", and other Chinese tags
	 * give "zh-CN". Other languages are matched against the server list by primary subtag. Any
	 * exception or no match leaves "en-US".
	 */
	public static String getLanForInterface() {
		String lan = "en-US";
		try {
			LanguageManager languageManager = LanguageManager.getInstance(null);
			String tag = languageManager.getCurrentLocale().toLanguageTag();
			tag = tag.replace("_","-");
			Log.i(logTag,"antiFraud tag:" + tag);
			String zh = tag;
			if (zh.contains("-")) {
				zh = zh.split("-")[0];
			}
			if (tag.startsWith("zh")) {
				if (tag.contains("-")) {
					String[] split = tag.split("-");
					if ("CN".equalsIgnoreCase(split[1]) || "hans".equalsIgnoreCase(split[1])) {
						lan="zh-CN";
					} else if ("TW".equals(split[1]) || (split.length == 3 && "TW".equals(split[2]))) {
						lan="zh-TW";
					} else if ("HK".equals(split[1]) || (split.length == 3 && "HK".equals(split[2])) || "hant".equalsIgnoreCase(split[1])) {
						lan="zh-HK";
					} else {
						lan="zh-CN";
					}
				} else {
					lan="zh-CN";
				}
			} else if (zh.equals("en")) {
				lan="en-US";
			} else if (zh.equals("vi")) {
				lan="vi-VN";
			} else {
				List<LanResourceData> languages = AppConfigManager.getInstance().getLanResourceDatas();
				if (languages != null) {
					Iterator<LanResourceData> iterator = languages.iterator();
					while (iterator.hasNext()) {
						LanResourceData languageResourceData = iterator.next();
						String o = languageResourceData.getLng_code();
						String language = o;
						if (language.contains("-")) {
							language = language.split("-")[0];
						}
						if (language.equals(zh)) {
							lan=o;
							break;
						}
					}
				}
			}
		} catch (Exception ignore) {}
		Log.i(logTag,"getLanForInterface zh:" + lan);
		return lan;
	}
}
