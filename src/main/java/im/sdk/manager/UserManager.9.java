package im.sdk.manager;
import im.sdk.manager.XmppConnectionManager;
import app.db.DataBaseHelper;
import ak.im.module.AKStrException;
import ak.im.module.BlockData;
import ak.im.module.TalbeVoData;
import ak.im.module.Role;
import ak.im.module.User;
import im.utils.Log;
import im.utils.EventBusHelper;
import im.utils.StringUtils;
import app.smack.AllInfoSyncIq;
import app.smack.UserPrivateInfoSetIQ;
import app.smack.UserPublicInfoIq;
import android.content.ContentValues;
import android.text.TextUtils;
import android.util.SparseArray;
import androidx.collection.ArrayMap;
import com.alibaba.fastjson.JSONObject;
import com.asim.protobuf.Akeychat;
import app.event.ToastEvent;
import app.event.BlockDataChangedEvent;
import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.ui.callback.ErrorInfoListener;
import app.ui.callback.SelectionCallback;
import app.config.GsonHolder;

public class UserManager
{
	private static final String TAG = "UserManager";

	private static DataBaseHelper database = null;

	private Map infoMap;

	private User myUser = null;

	private ConcurrentHashMap contacters = null;
	private Map extraCache = null;

	private SparseArray sparseStatus = null;

	private ArrayMap resourcesByJid = new ArrayMap<>();

	private TalbeVoData talbeVoData=new TalbeVoData(0,"","");

	public ArrayList<SelectionCallback> userSelectListeners;

	HashMap friendLastSeenData = new HashMap();

	public void setUserMe(User aUser)
	{
		// A user without a nickname or JID is never stored, and myUser is left as it was.
		if(null == aUser || aUser.userNickNameIsempty() || null == aUser.getJID())
		{
			Log.w(TAG, "Invalid user, can not put into local db");
			return;
		}

		User user = this.myUser;
		if(null == user)
		{
			// Only a first-time user gets the default role here; an existing myUser gets its role
			// from updateOldUserByNewUser.
			if(TextUtils.isEmpty(aUser.getUser_role_id())){
				aUser.setUser_role_id(Role.DEFAULT);
			}
			this.myUser = aUser;
		}
		else
		{
			// The row below is built from aUser, not from the merged myUser, so it is written even
			// when the merge rejects an older version code.
			updateOldUserByNewUser(user, aUser);
		}
		String aaName = aUser.getName();
		long velCag = aUser.getVersionCode();
		String mkCode = aUser.getNickName();
		String kjRj = aUser.getGender();
		String dmRom = aUser.getRemark();
		String dosInfo = aUser.getRegion();
		String dddWexin = aUser.getHeadImgThumb();
		String lightRay = aUser.getHeadImgOrignal();
		String bd = aUser.getBindingID();
		String publickey = aUser.getPublicKey();
		String plaform = "Android";
		String lastAppVer = aUser.getAppVer();
		String phone = Boolean.toString(aUser.isShowPhoneNumber());
		String aKey = aUser.getAkeyId();
		String passCode = Boolean.toString(aUser.getPasscodeSwitch());
		String screenShotPunish = Boolean.toString(aUser.isScreenShotPunish());
		String group = aUser.getmGroup();
		float sort_number = aUser.getmSortNumber();
		String duty = aUser.getDuty();
		String label = aUser.getLabel();
		String my_phone = aUser.getPhone();
		String wechat = aUser.getWeChatNick();//微信昵称
		String email = aUser.getEmailAddress();
		String huraya_id = aUser.getThurayaId();
		String bds_id = aUser.getBdsId();
		String whatsapp_id = aUser.getWhatsAppId();

		ContentValues localContentValues = new ContentValues();
		// Null fields are left out, so an update keeps the existing column value; a negative
		// version code is skipped in the same way.
		if(aaName != null)
		{
			localContentValues.put("my_info_name", aaName);
		}
		if(velCag >= 0L)
		{
			localContentValues.put("my_info_ver_code", Long.valueOf(velCag));
		}
		if(mkCode != null)
		{
			localContentValues.put("my_info_nickname", mkCode);
		}
		if(kjRj != null)
		{
			localContentValues.put("my_info_gender", kjRj);
		}
		if(dmRom != null)
		{
			localContentValues.put("my_info_remark", dmRom);
		}
		if(dosInfo != null)
		{
			localContentValues.put("my_info_location", dosInfo);
		}
		if(dddWexin != null)
		{
			localContentValues.put("my_info_thumbnail_url", dddWexin);
		}
		if(lightRay != null)
		{
			localContentValues.put("my_info_avatar_url", lightRay);
		}
		if(bd != null)
		{
			localContentValues.put("my_info_bindingid", bd);
		}
		if(publickey != null)
		{
			localContentValues.put("my_info_publickey", publickey);
		}
		localContentValues.put("my_info_platform", plaform);
		if(lastAppVer != null)
		{
			localContentValues.put("my_info_app_ver", lastAppVer);
		}
		// Booleans are stored as the strings "true" or "false".
		localContentValues.put("my_info_show_phone_switch", phone);
		if(aKey != null)
		{
			localContentValues.put("my_info_akey_id", aKey);
		}
		localContentValues.put("my_info_passcode", passCode);
		localContentValues.put("my_info_screenshot_punish", screenShotPunish);
		localContentValues.put("my_info_department", aUser.getmDepartment());
		localContentValues.put("my_info_group", group);
		localContentValues.put("my_info_sort_number", sort_number);
		localContentValues.put("duty", duty);
		localContentValues.put("label", label);
		localContentValues.put("phone", my_phone);
		localContentValues.put("mimo_wechat", wechat);
		localContentValues.put("mimo_email", email);
		localContentValues.put("mimo_thuraya", huraya_id);
		localContentValues.put("mimo_bd", bds_id);
		localContentValues.put("mimo_whatsapp", whatsapp_id);
		localContentValues.put("new_group", GsonHolder.akGson().toJson(aUser.getNewGroup()));
		if(aUser.getNamepy() != null)
		{
			localContentValues.put("my_info_namepy", aUser.getNamepy());
		}
		if(aUser.getNameFirstChar() != null)
		{
			localContentValues.put("my_info_namefirstchar", aUser.getNameFirstChar());
		}
		if(aUser.getSortLetters() != null)
		{
			localContentValues.put("my_info_sortletters", aUser.getSortLetters());
		}
		if(aUser.getUser_role_id() != null){
			localContentValues.put("my_info_role", aUser.getUser_role_id());
		}
		// Lists are stored comma-joined, e.g. ["a","b"] becomes "a,b".
		localContentValues.put("my_info_f_friend_list", TextUtils.join(",",aUser.getfFriendList()));
		localContentValues.put("my_info_f_no_read_friend_list", TextUtils.join(",",aUser.getfRFriendList()));
		localContentValues.put("my_info_last_seen",aUser.getLastSeen());

		// The row is keyed by my_info_name, so a changed name inserts a new row instead of
		// updating the old one.
		if(isMyInfoExists(aUser.getName()))
		{
			Log.d(TAG, "my info update");
			updateUserRows("my_info", localContentValues, "my_info_name=?", new String[]{aUser.getName()});
		}
		else
		{
			Log.d(TAG, "my info insert");
			insert("my_info", localContentValues);
		}
		String str = aUser.toString();
		if(TextUtils.isEmpty(str))
			str = "";
		Log.w(TAG, "set user me: " + str);
	}
	public void setUserMeTemp(User aUser){
		this.myUser = aUser;
	}
	/**
	 * Observable.just("") emits one item, so setUserTalbeVo runs once per subscription and never
	 * at creation time.
	 */
	public Observable<Akeychat.UserTalbeVoSetResponse> setUserNightClock(boolean talbeVo,String startTime,String endTime){
		return Observable.just("").map(ignore -> setUserTalbeVo(talbeVo,startTime,endTime,ignore));
	}
	public void setUserTalbeVoData(TalbeVoData talbeVoData){
		this.talbeVoData = talbeVoData;
	}

	
	/**
	 * Only 1 to 4 pick a longer period; any other value, including 0 or a negative number, falls
	 * back to DAYS_30.
	 */
	public Observable<Akeychat.UserPrivateInfoSetResponse> setUserPrivateInfo(boolean hideTrace,int hideTrackOption){
		Akeychat.AutoCancelTimeOption option;
		switch (hideTrackOption){
			case 1:
				option = Akeychat.AutoCancelTimeOption.DAYS_90;
				break;
			case 2:
				option = Akeychat.AutoCancelTimeOption.DAYS_180;
				break;
			case 3:
				option = Akeychat.AutoCancelTimeOption.MONTHS_12;
				break;
			case 4:
				option = Akeychat.AutoCancelTimeOption.MONTHS_24;
				break;
			default:
				option = Akeychat.AutoCancelTimeOption.DAYS_30;
				break;
		}
		UserPrivateInfoSetIQ setIQ = new UserPrivateInfoSetIQ(option,hideTrace);
		// The private-info response is passed on to createTalbeVoObservable, so subscribers
		// receive whatever that observable emits.
		return XmppConnectionManager.getInstance().sendIQWithRx(setIQ).flatMap(res -> createTalbeVoObservable(res));
	}

	public boolean setUserRemarkNickName(String jid,String name){
		Log.i(TAG,"setRemarkNickName IN > jid :"+ jid + " newname remark :" + name);
		// An empty name is allowed and is sent as the alias; only a null name is rejected.
		if(StringUtils.empty(jid) || null == name){
			return false;
		}
		if(contactersContainsKey(jid)){
			User user = this.getUserIncontacters(jid);
			if(null == user){
				Log.i(TAG,"user is null");
				Log.i(TAG,"NO THIS FRIEND");
				return false;
			}
			JSONObject ob = new JSONObject();
			// When the user name contains the splicer, the JID is sent as the name instead.
			ob.put("name",StringUtils.isContainsSplicer(user.getName())?user.getJID():user.getName());
			ob.put("alias",name);
			String error = setUserExtendProperties(ob);
			// The local remark changes only after the server reports "success"; a null error fails
			// without a toast.
			if("success".equals(error)){
				user.setRemarkNickName(name);
				return true;
			}else {
				if(null != error){
					EventBusHelper.sendEvent(ToastEvent.newToastEvent(error));
				}
				return false;
			}
		}else {
			Log.i(TAG,"NO THIS FRIEND");
			return false;
		}
	}

	public void stickFriendSessionAsync(String name,long stickTime) {
		// The work is queued through addUserManagerWork rather than run on the caller's thread.
		addUserManagerWork(()-> stickUser(name,stickTime));
	}

	public Observable<Integer> stickFriendSessionWithRx(String name,long stickTime){
		return Observable.create(e->stickUserObservable(name,stickTime,e));
	}

	public int syncBlockData(){
		ArrayList<String> items = new ArrayList<>();
		items.add("sync_block");
		SparseArray<Long> version = SyncManager.getSingleton().getSyncInfoVersionCode(items);
		AllInfoSyncIq syncIq = SyncManager.getSingleton().getSyncInfoResponse(version);
		// -1 means no sync response; the block list is left untouched.
		if(null == syncIq){
			return -1;
		}
		Akeychat.BlockUsersSyncResponse blockUsersSyncResponse = syncIq.getmAllSyncResponse().getBlockUsersSyncResponse();
		return syncBlockUsers(blockUsersSyncResponse);
	}

	public int syncBlockUsers(Akeychat.BlockUsersSyncResponse blockUsersSyncResponse){
		long bigVersion = blockUsersSyncResponse.getVersioncode();
		long smallVersion = blockUsersSyncResponse.getUserVersionCode();

		BlockData blockData = UserManager.getInstance().getBlockData();
		HashSet<String> items = blockData.getData();
		List<String> addList = blockUsersSyncResponse.getAddUsersList();
		// Additions are applied before deletions, so a name present in both lists ends up removed.
		if(!addList.isEmpty()){
			items.addAll(addList);
		}
		List<String> deleteList = blockUsersSyncResponse.getDeleteUsersList();
		if(!deleteList.isEmpty()){
			for(String username : deleteList){
				items.remove(username);
			}
		}
		// Both version codes are stored together with the set, so the next sync starts from them.
		blockData.setBigVersion(bigVersion);
		blockData.setSmallVersion(smallVersion);
		saveBlockData(blockData);

		// Listeners are told only after saveBlockData; the method always returns 0.
		EventBusHelper.sendEvent(new BlockDataChangedEvent());
		return 0;
	}

	public void unregisterUserSelectListener(SelectionCallback callback){
		// Unregistering before any listener list exists is a no-op.
		if(null == userSelectListeners){
			return;
		}
		userSelectListeners.remove(callback);
	}

	public long updateContactAlias(User aUser)
	{
		ContentValues localContentValues = new ContentValues();
		// All five columns are written, including nulls, for every row whose contact_name matches.
		localContentValues.put("alias", aUser.getRemarkNickName());
		localContentValues.put("contact_namepy", aUser.getNamepy());
		localContentValues.put("contact_namefirstchar", aUser.getNameFirstChar());
		localContentValues.put("contact_sortletters", aUser.getSortLetters());
		localContentValues.put("contact_namecode", aUser.getNamecode());
		return updateUserRows("contacts", localContentValues, "contact_name=?", new String[]{aUser.getName()});
	}

	public long updateContactPushStatus(User aUser)
	{
		ContentValues localContentValues = new ContentValues();
		// The status is stored as a string, e.g. 1 becomes "1".
		localContentValues.put("push_status", "" + aUser.getPushStatus());
		return updateUserRows("contacts", localContentValues, "contact_name=?", new String[]{aUser.getName()});
	}
	/**
	 * 将newUser的各项信息直接更新进oldUser中
	 * @param oldUser 将要被更新的user实例
	 * @param newUser 用于更新oldUser信息的新user实例
	 * @return 0 成功  -1 失败
	 * */
	public int updateOldUserByNewUser(User oldUser,User newUser){
		if(null == oldUser || null == newUser){
			Log.w(TAG,"old or new user is null");
			return -1;
		}
		// Name and JID are copied before the version check, so they change even when the update is
		// then rejected.
		oldUser.setName(newUser.getName());
		oldUser.setJID(newUser.getJID());
		// An equal version code is accepted; only a strictly older one is refused.
		if(oldUser.getVersionCode() > newUser.getVersionCode()){
			Log.w(TAG, "old-ver-code:"+oldUser.getVersionCode()+",new-ver-code:"+newUser.getVersionCode());
			return -1;//如果老版本username信息比新版本信息高，取消更新
		}
		oldUser.setVersionCode(newUser.getVersionCode());

		// Nickname and avatars are kept when the new value is empty, while remark and region are
		// overwritten even with null.
		if(!StringUtils.empty(newUser.getNickName())){
			oldUser.setNickName(newUser.getNickName());
		}
		if(null != newUser.getGender()){
			oldUser.setGender(newUser.getGender().toString());
		}
		oldUser.setRemark(newUser.getRemark());
		oldUser.setRegion(newUser.getRegion());
		if(!StringUtils.empty(newUser.getHeadImgThumb())){
			oldUser.setHeadImgThumb(newUser.getHeadImgThumb());
		}
		if(!StringUtils.empty(newUser.getHeadImgOrignal())){
			oldUser.setHeadImgOrignal(newUser.getHeadImgOrignal());
		}

		oldUser.setBindingID(newUser.getBindingID());
		// The platform is not taken over for the logged-in account.
		if(!AppConfigManager.getInstance().getUsername().equals(newUser.getName())){
			oldUser.setmPlatform(newUser.getmPlatform());
		}
		oldUser.setAppVer(newUser.getAppVer());
		oldUser.setShowPhoneNumber(newUser.isShowPhoneNumber()+"");
		if(null != newUser.getAkeyId()) {
			oldUser.setAkeyId(newUser.getAkeyId());
		}
		oldUser.setPasscodeSwitch(newUser.getPasscodeSwitch());
		oldUser.setScreenShotPunish(newUser.isScreenShotPunish());
		if(oldUser.getmDepartment() != newUser.getmDepartment()) {
			oldUser.setmDepartment(newUser.getmDepartment());
			// Department details are refreshed only when the department id changes.
			inflateUserDepartmentInfoAfterSetDepartmentId(oldUser, true);
		}
		oldUser.setmGroup(newUser.getmGroup());
		oldUser.setmSortNumber(newUser.getmSortNumber());
		oldUser.setUserStatus(newUser.getUserStatus());
		oldUser.setDuty(newUser.getDuty());
		oldUser.setLabel(newUser.getLabel());
		oldUser.formatLabels();
		oldUser.setPhone(newUser.getPhone());

		oldUser.setWeChatNick(newUser.getWeChatNick());//微信昵称

		oldUser.setEmailAddress(newUser.getEmailAddress());

		oldUser.setThurayaId(newUser.getThurayaId());

		oldUser.setBdsId(newUser.getBdsId());

		oldUser.setWhatsAppId(newUser.getWhatsAppId());

		oldUser.setNewGroup(newUser.getNewGroup());//分组

		// A non-empty new role wins; otherwise the default is filled in only when the old role is
		// empty too, and newUser is changed as well.
		if (!TextUtils.isEmpty(newUser.getUser_role_id())) {
			oldUser.setUser_role_id(newUser.getUser_role_id());
		} else if (TextUtils.isEmpty(oldUser.getUser_role_id())) {
			newUser.setUser_role_id(Role.DEFAULT);
			oldUser.setUser_role_id(newUser.getUser_role_id());
		}
		if(!TextUtils.isEmpty(newUser.accountStatus)){
			oldUser.setAccountStatus(newUser.accountStatus);
		}
		return 0;
	}

	/**
	 * 存储服务号信息到数据库，并识别user实例具体信息，来更新具体的字段
	 * @param aUser 要保存的特定user实例
	 * @param updateFieldNames 要更新的字段名
	 * @return 更新的行数或插入的行id；没有可更新的字段时返回0；
	 *                  如果user保存出现问题，返回-1
	 * */
	public long updateSpecifiedCustomerServiceInDB(User aUser,String ... updateFieldNames){
		long i;
		// -1 signals that nothing could be saved; 0 means no column was requested.
		if (aUser == null) {
			Log.w(TAG, "updaate user failed,user is null");
			i = -1;
		} else if(null == database) {
			Log.w(TAG, "updaate user failed,db is null,name:"+aUser.getName());
			i = -1;
		}else if(null == updateFieldNames || updateFieldNames.length == 0){
			Log.w(TAG,"column is empty,update user failed,u:"+aUser.getName());
			i = 0;
		}else{
			ContentValues localContentValues = new ContentValues();
			// Unknown column names are ignored; each name matches at most one branch.
			for(int j =0;j<updateFieldNames.length;j++) {//识别要更新的字段后，拼装contentValues
				String columnName = updateFieldNames[j];
				if("akey_assistant_name".equals(columnName)){//akey小助手已有的字段更新
					localContentValues.put("akey_assistant_name", aUser.getName());
				}else if("akey_assistant_nickname".equals(columnName)){
					localContentValues.put("akey_assistant_nickname", aUser.getNickName());
				}
				if("akey_assistant_remark".equals(columnName)){
					localContentValues.put("akey_assistant_remark", aUser.getRemark());
				}else if("akey_assistant_gender".equals(columnName)){
					localContentValues.put("akey_assistant_gender", aUser.getGender());
				}else if("akey_assistant_location".equals(columnName)){
					localContentValues.put("akey_assistant_location", aUser.getRegion());
				}else if("akey_assistant_avatar_url".equals(columnName)){
					localContentValues.put("akey_assistant_avatar_url", aUser.getHeadImgOrignal());
				}else if("akey_assistant_thumbnail_url".equals(columnName)){
					localContentValues.put("akey_assistant_thumbnail_url", aUser.getHeadImgThumb());
				}else if("akey_assistant_ver_code".equals(columnName)){
					localContentValues.put("akey_assistant_ver_code", aUser.getVersionCode());
				}
				//有拓展字段持续append新字段...
			}
			// Names that match no column leave the values empty, and nothing is written.
			if(localContentValues.size() == 0){
				Log.w(TAG,"update user:"+aUser.getName()+"'s nothing");
				return 0;
			}
			// The name column is always present because it is the key for both update and insert.
			if(!localContentValues.containsKey("akey_assistant_name"))
				localContentValues.put("akey_assistant_name", aUser.getName());

			if (isAKeyAssistantExists(aUser.getName()))
			{
				i = updateUserRows("akey_assistant", localContentValues, "akey_assistant_name=?", new String[]{aUser.getName()});
			}
			else
			{
				i = insert("akey_assistant", localContentValues);
			}
		}
		return i;
	}

	public void updateUserMeInRam(User newUser){
		// With no current user, newUser is adopted as it is, even when it is null.
		if(null == myUser){
			myUser = newUser;
			return;
		}

		if(null != newUser) {
			Log.w(TAG,"update user me in ram,old user hash:"+myUser.hashCode()+",new user hash:"+newUser.hashCode());
			// The merge result is ignored, so an older newUser silently leaves myUser unchanged.
			updateOldUserByNewUser(myUser, newUser);
		}
	}

	/**
	 * update one field info of a user public info
	 * @param user the user
	 * @param item info key
	 * @param listener error listener
	 * @return the response
	 */
	public Akeychat.UserPublicSetResponse updateUserPublicInfo(User user, int item, ErrorInfoListener listener) {
		List<Integer> list = new ArrayList<>();
		list.add(item);
		// The single item is wrapped in a one-element list for the list overload.
		return updateUserPublicInfo(user,list,listener,true);
	}

	public Observable<Akeychat.UserPublicSetResponse> updateUserPublicInfoWithRX(Map<Integer,Object> contentMap){
		Akeychat.UserPublicSetRequest.Builder builder = Akeychat.UserPublicSetRequest.newBuilder();
		// Unknown keys are skipped; each value must have the type its case casts to, or a
		// ClassCastException is thrown.
		for(Map.Entry<Integer,Object> item : contentMap.entrySet()){
			int key = item.getKey();
			switch (key){
				case 4:
					// Keys 4 and 1 throw while the request is being built, before any observable
					// is returned.
					throw new AKStrException("check-your-nickname-api");
				case 1:
					throw new AKStrException("check-your-avatarUrl-api");
				case 2:
					builder.setRemark((String) item.getValue());
					break;
				case 3:
					builder.setRegion((String) item.getValue());
					break;
				case 6:
					builder.setBindingId((String)item.getValue());
					break;
				case 7:
					builder.setPublicKey((String)item.getValue());
					break;
				case 8:
					builder.setAppPlt(Akeychat.AppPlt.Android);
					break;
				case 9:
					builder.setAppVer((String)item.getValue());
					break;
				case 16:
					builder.setShowPhoneSwitch((Boolean)item.getValue());
					break;
				case 17:
					builder.setAkeyid((String)item.getValue());
					break;
				case 18:
					builder.setPasscode((Boolean)item.getValue());
					break;
				case 19:
					builder.setScreenshotPunish((Boolean)item.getValue());
					break;
				case 20:
					builder.setDepartmentId((Long)item.getValue());
					break;
				case 21:
					builder.setGroup((String)item.getValue());
					break;
				case 22:
					builder.setDuty((String)item.getValue());
					break;
				case 23:
					builder.setLabel((String)item.getValue());
					break;
				case 24:
					builder.setEmailAddress((String)item.getValue());
					break;
				case 25:
					builder.setWeixinNickname((String)item.getValue());
					break;
				case 33:
					builder.setThurayaId((String)item.getValue());
					break;
				case 32:
					builder.setBeidouId((String)item.getValue());
					break;
				case 34:
					builder.setWhatsappId((String)item.getValue());
					break;
				case 35:
					Akeychat.FriendScreenshotPunish friendScreenshotPunish = (Akeychat.FriendScreenshotPunish)item.getValue();
					// A friend set to true is also added as a read-only screenshot-punish entry.
					if(friendScreenshotPunish.getValue()){
						builder.addFriendReadonlyScreenshotPunish(Akeychat.FriendReadonlyScreenshotPunish.newBuilder().setUsername(friendScreenshotPunish.getUsername()).setValue(true).build());
					}
					builder.addFriendScreenshotPunish(friendScreenshotPunish);
					break;
				case 36:
					Akeychat.FriendReadonlyScreenshotPunish readonly_screenshot_punish =
							(Akeychat.FriendReadonlyScreenshotPunish) item.getValue();
					builder.addFriendReadonlyScreenshotPunish(readonly_screenshot_punish);
					break;
				case 37:
					Akeychat.UserLastSeenOption userLastSeenOption = (Akeychat.UserLastSeenOption) item.getValue();
					// Falling through into default only breaks, so nothing more is added.
					builder.setUserLastSeenOpt(userLastSeenOption);
				default:
					break;
			}
		}
		UserPublicInfoIq publicInfoIq = new UserPublicInfoIq(builder);
		return XmppConnectionManager.getInstance().sendIQWithRx(publicInfoIq).map(res -> parseUserPublicSetResponse(res));
	}


	public void updateVersionAndPlatformInfo()
	{
		//用来标记
		ArrayList<Integer> items = new ArrayList<>();
		// myUser must already be set, since it is read before any check.
		Log.w(TAG, "current version:" + AppConfigManager.getInstance().getVersion() + ",user ver:" + myUser.getAppVer());
		boolean needUpdate = false;

		if(!AppConfigManager.getInstance().getVersion().equals(myUser.getAppVer()))
		{
			// 9 and 8 are the keys updateUserPublicInfoWithRX maps to app version and platform.
			items.add(9);
			// myUser is updated in memory before the queued request is sent.
			myUser.setAppVer(AppConfigManager.getInstance().getVersion());
			needUpdate = true;
		}
		if(!"Android".equals(myUser.getmPlatform()))
		{
			items.add(8);
			myUser.setmPlatform("Android");
			needUpdate = true;
		}

		if(needUpdate){
			Log.i(TAG, "update user info:" + items.toString());
			addUserManagerWork(()-> updateMyPublicInfo(items));
		}

	}

	public Observable<Object> verifySecurityCode(String securityCode, Akeychat.MFAScene mfaScene) {
		return Observable.just(securityCode).map(new Function<String, Object>() {
                  @Override
                  public Object apply(String codeStr) {
                      // securityCode and codeStr are the same value, because the observable just
                      // re-emits securityCode.
                      return authenticateMfa(mfaScene,securityCode,codeStr);
                  }
              });

	}

	/**
	 * Only the constructor creates these three collections, so they are never null on an instance.
	 */
	private UserManager()
	{
		this.contacters = new ConcurrentHashMap();
		this.extraCache = new HashMap();
		this.sparseStatus = new SparseArray();
	}
}
