/*
 * Applies a group-property update, pushed in a presence message, to the local Group object, then
 * decides whether the change can be saved incrementally. The constructor stores the stanza, the
 * group and the presence payload, and execute reads them. execute drops updates whose remote
 * version code is not above the group's own. Otherwise it copies each field present in the request
 * onto the group, appends that field's key to a JSON array and often posts an event. The array
 * tells the database write which columns changed, and version checks choose between that write and
 * a full group-list sync.
 */
package im.sdk.manager;

import app.callback.Handler;
import app.event.AllowFlag;
import app.event.AttentionEvent;
import event.SignInAutoEvent;
import event.SignInPublicEvent;
import app.event.EnabledFlagR;
import app.event.GroupBanSpeakEvent;
import app.event.GroupEvent;
import app.event.GroupForbiddenBurnEvent;
import app.event.GroupForbiddenCheckMemberInfoEvent;
import app.event.GroupHolder;
import app.event.GroupMemberHideEvent;
import app.event.LevelGroupRemindInfoEvent;
import app.event.GroupInfoProhibitEvent;
import app.event.NicknameProhibitEvent;
import app.event.ValueEvent;
import app.im.AppContextHolder;
import app.im.StringResourceIds;
import ak.im.module.Group;
import ak.im.module.GroupUser;
import ak.im.module.User;
import im.utils.EventBusHelper;
import im.utils.Log;
import im.utils.ResourceUtils;
import im.utils.StringUtils;
import im.utils.TimeUtils;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

	class GroupUpdateTask implements Handler {
		private static final String TAG = "MessageListenerManger";

		@Override
		public void execute() {
			// Collects the keys of fields set below. It is handed to updateGroupBasicInfoToDB only
			// when the update is saved incrementally.
			JSONArray array=new JSONArray();
			long r_v_c=presenceMessage.getVersioncode();
			long list_v_c=presenceMessage.getListversioncode();
			Akeychat.MucRoomSetPropertiesRequest request=presenceMessage.getUpdateFields();
			Log.i(TAG,"r-g-v-c:"+r_v_c+",list-v-c:"+list_v_c+",l-g-v-c:"+group.getmVersionCode());
			// An equal or lower remote version means the update is a repeat or is stale. For
			// example, local 5 with remote 5 is dropped and the group is not touched.
			if(r_v_c<=group.getmVersionCode()){
				//版本号低，不处理
				Log.w(TAG,"illegal version code ignore");
			}else{
				if(request.hasAkeyid()){
					group.setAkeyId(request.getAkeyid());
					// Setting the id also records the search-switch key, so both columns are
					// written together.
					array.put("akeyid");
					array.put("akeyidsearchswitch");
				}
				if (presenceMessage.hasOwner()) {
					// The owner may arrive as a full JID. Only the part before "@" is kept as the
					// bare name.
					String new_o_n_owner = presenceMessage.getOwner();
					if (new_o_n_owner.contains("@"))
						new_o_n_owner = new_o_n_owner.split("@")[0];
					// The resource part of the sender address, after "/", names who made the
					// change. If it equals the new owner, the operator is taken as the previous
					// owner, because group.getOwner() still holds the old value at this point.
					String from = UserManager.getStrJid(message.getFrom())
							.split("/")[1];
					if (from.equals(new_o_n_owner))
						from=group.getOwner();
					User op_u=group.getUserByName(from);
					array.put("owner");
					group.setOwner(new_o_n_owner);
					// The new owner is dropped from the manager map, so the same user is not kept
					// as both owner and manager.
					group.getmGroupManagerMap().remove(new_o_n_owner);
					//生成tips消息
					GroupManager.getInstance().generateTransferGroupOnwerTipsMessage(from, group);
					EventBusHelper.sendEvent(new AttentionEvent(op_u.getName(), new_o_n_owner, group.getSimpleName(), "core-service-sys-else-br"));
				}
				//获取群名
				if(request.hasSubject()){
					group.setNickName(request.getSubject());
					array.put("subject");
				}
				//群头像url
				if(request.hasAvatarUrl()){
					group.setAvatarUrl(request.getAvatarUrl());
					array.put("avatarUrl");
				}
				//获取群类型
				if(request.hasSecurity()){
					group.setSecurity(request.getSecurity());
					array.put("security");
				}
				//获取群描述
				if(request.hasNews()){
					group.setNews(request.getNews());
					array.put("news");
				}
				//通过id搜索
				if(request.hasAkeyidsearch()){
					array.put("akeyidsearchswitch");
					group.setAllowSearchByAkeyId(request.getAkeyidsearch());
				}
				//是否只允许语音
				if(request.hasOnlyAudio()){
					array.put("only_audio");
					group.setOnlyAudio(request.getOnlyAudio());
				}
				//是否群主发信
				if(request.hasOnlyOwnerVoice()){
					array.put("only_owner_voice");
					group.setOnlyOwnerVoice(request.getOnlyOwnerVoice());
				}
				//截屏惩罚属性
				if(request.hasScreenshotPunish()){
					group.setScreenShotPunish(request.getScreenshotPunish());
					array.put("screenshot_punish");
					//添加截屏惩罚类型提示语
					String tipsBody = StringUtils.generateGroupTipsContentScreenShotPunlish(group.getName(),group.getOwner(), request.getScreenshotPunish());
					// The screenshot-punish tip is stamped with TimeUtils.getRightTime and
					// attributed to the owner's JID as a received group message.
					long timeStamp = TimeUtils.getRightTime();
					MessageManager.getInstance().generateOneTipsMessage(StringUtils.getJidByName(group.getOwner()), group.getName(),
							"group", "recv_message"
							, timeStamp, tipsBody, false);
				}
				//只读截屏惩罚
				if(request.hasReadonlyScreenshotPunish()){
					group.setReadScreenShotPunish(request.getReadonlyScreenshotPunish());
					array.put("read_screenshot_punish");
				}
				if(request.hasIsPublic()){
					array.put("public_group");
					group.setPubilcGroup(request.getIsPublic());
				}
				//是否禁止普通成员发布群公告
				if(request.hasMemberSendTopMessage()){
					array.put("black_board");
					// The request says whether members may post; the group stores the inverse as a
					// "forbidden" flag.
					group.setForbiddenBlackBoard(!request.getMemberSendTopMessage());
				}
				//获取群管理员信息
				if(request.hasEmptyMucroomManagers()||request.getMucroomManagersCount()>0){
					array.put("group_manager");
					User me = UserManager.getInstance().getUserMe();
					boolean is_manager=group.isOwnerOrManager(me.getJID());
					boolean is_owner=group.isOwner(me.getJID());
					try {
						String hint = "";
						boolean isNeedTips = false;
						// For the owner no tip is produced; the map is only rebuilt from the list,
						// skipping names that are not members.
						if(is_owner){
							group.getmGroupManagerMap().clear();
							if(request.getEmptyMucroomManagers()){
								//群管理员清空
							}else{
								//群管理员更新
								List<String> manager_list=request.getMucroomManagersList();
								for (String name:manager_list){
									GroupUser u = group.getMemberByName(name);
									if(u==null){
										//群管理员有可能不是群成员
										Log.e(TAG,"the manager "+name+" is not the member of the group");
									}else
										group.getmGroupManagerMap().put(name, u);
								}
							}
						}else{
							group.getmGroupManagerMap().clear();
							// For a non-owner, an explicit clear produces a cancel tip only if the
							// current user was a manager.
							if(request.getEmptyMucroomManagers()){
								//群管理员清空
								if (is_manager) {
									hint = ResourceUtils.getString(AppContextHolder.getResource(), StringResourceIds.cancle_manager_tips);
									isNeedTips = true;
								}
							} else {
								//普通成员接收广播
								//群管理员更新
								List<String> manager_list=request.getMucroomManagersList();
								// Tracks whether the current user lost the manager role. Was
								// manager and listed: false, no tip. Was manager and absent: stays
								// true, cancel tip. Was not manager and listed: set tip, and the
								// cancel check below fails because is_manager is false.
								boolean is_canceled=true;
								for (String name:manager_list){
									GroupUser u = group.getMemberByName(name);
									if(u==null){
										//群管理员有可能不是群成员
										Log.e(TAG,"the manager "+name+" is not the member of the group");
									}else{
										// Matching is by JID against the current user. Every
										// listed member still goes into the map below.
										if(me.getJID().equals(u.getJID())){
											if(!is_manager){
												//非管理员设置成管理员
												hint = ResourceUtils.getString(AppContextHolder.getResource(), StringResourceIds.set_manager_tips);
												isNeedTips=true;
											}else
												is_canceled=false;//仍是管理员，不需要提示语
										}
										group.getmGroupManagerMap().put(name, u);
									}
								}
								//原先是管理员而列表中没有本人，说明被撤销
								if(is_canceled&&is_manager){
									hint = ResourceUtils.getString(AppContextHolder.getResource(), StringResourceIds.cancle_manager_tips);
									isNeedTips = true;
								}
							}
						}
						// At most one tip is generated per update, holding whichever hint was set
						// last.
						if(isNeedTips) {
							long timestamp = TimeUtils.getRightTime();
							MessageManager.getInstance().generateOneTipsMessage(StringUtils.getJidByName(group.getOwner()), group.getName(),
									"group", "recv_message"
									, timestamp, hint, false);
						}
					} catch (Exception e) {
						// Failures while building tips are logged and swallowed, so the remaining
						// fields are still applied and the group event below still fires.
						e.printStackTrace();
						Log.d(TAG,"set manager tips failed, reason is "+e.getMessage());
					}
					EventBusHelper.sendEvent(new GroupEvent(group));
				}
				//添加是否允许普通成员直接邀请其他朋友入群
				if(request.hasAutoRequestAgree()){
					array.put("join_direct");
					group.setAllowJoinDirect(request.getAutoRequestAgree());
				}
				//远程删除
				if(request.hasRemoteDestroyAllowed()){
					array.put("remoteDestroyAllowed");
					group.setAllowRemoteDestroy(request.getRemoteDestroyAllowed());
				}
				//禁止普通成员查看群成员
				if(request.hasMemberHide()){
					array.put("memberHide");
					group.setMemberHide(request.getMemberHide());
					EventBusHelper.sendEvent(new GroupMemberHideEvent(group));
				}
				//禁止普通成员查看成员信息
				if(request.hasBanViewMemberInfo()){
					array.put("forbidden_check_mem_info");
					group.setForbiddenCheckMemInfo(request.getBanViewMemberInfo());
					EventBusHelper.sendEvent(new GroupForbiddenCheckMemberInfoEvent(group));
				}
				//禁止阅后即焚
				if(request.hasForbiddenBurn()){
					array.put("forbidden_burn");
					group.setForbiddenBurn(request.getForbiddenBurn());
					EventBusHelper.sendEvent(new GroupForbiddenBurnEvent(group));
				}
				//禁言成员名单
				if(request.hasEmptyBanSpeakMembers()&&request.getEmptyBanSpeakMembers()){
					array.put("ban_speak_mems");
					group.setBanSpeakMembers(new ArrayList<String>());
					EventBusHelper.sendEvent(new GroupBanSpeakEvent(group));
				}else{
					if(request.getBanSpeakMembersCount()>0){
						array.put("ban_speak_mems");
						group.setBanSpeakMembers(request.getBanSpeakMembersList());
						EventBusHelper.sendEvent(new GroupBanSpeakEvent(group));
					}
				}
				//群管理员管理群资料
				if(request.hasGroupInfoProhibited()){
					array.put("group_info_prohibited");
					group.setProhibitedGroupInfo(request.getGroupInfoProhibited());
					EventBusHelper.sendEvent(new GroupInfoProhibitEvent(request.getGroupInfoProhibited()));
				}
				//群内发起投票
				if(request.hasAllowMembersVote()){
					array.put("group_info_allow_members_vote");
					group.setAllowMembersVote(request.getAllowMembersVote());
					EventBusHelper.sendEvent(new AllowFlag(request.getAllowMembersVote()));
				}
				if (request.hasForbidModGroupNickname()){
					array.put("group_nickname_prohibited");
					group.setProhibitedNickname(request.getForbidModGroupNickname());
					EventBusHelper.sendEvent(new NicknameProhibitEvent(request.getForbidModGroupNickname()));
				}
				if (request.hasSignInAuto()){
					array.put("sign_in_auto");
					group.setAutoOfSign(request.getSignInAuto());
					EventBusHelper.sendEvent(new SignInAutoEvent(request.getSignInAuto()));
				}
				if (request.hasSignInMessage()){
					array.put("sign_in_message");
					group.setPasswordOfSign(request.getSignInMessage());
					EventBusHelper.sendEvent(new ValueEvent(request.getSignInMessage()));
				}
				if (request.hasSignInPublic()){
					array.put("sign_in_public");
					group.setPublicOfSign(request.getSignInPublic());
					EventBusHelper.sendEvent(new SignInPublicEvent(request.getSignInPublic()));
				}
				if (request.hasSignInSwitch()){
					array.put("sign_in_switch");
					group.setOpenOfSign(request.getSignInSwitch());
					EventBusHelper.sendEvent(new EnabledFlagR(request.getSignInSwitch()));
				}
				if(request.hasLeaveGroupRemind()){
					array.put("leave_group_remind");
					group.setLeaveGroupRemind(request.getLeaveGroupRemind());
					EventBusHelper.sendEvent(new LevelGroupRemindInfoEvent(group));
				}
				if(request.hasAllowMembersSendCards()){
					array.put("group_allow_send_card");
					group.setAllowSendCard(request.getAllowMembersSendCards());
					EventBusHelper.sendEvent(new GroupEvent(group));
				}
				if(request.hasSendMessageLimit()){
					array.put("group_speak_frequency");
					// Enum-valued fields are stored as their protobuf numbers rather than as enum
					// objects.
					group.setSpeakFrenquency(request.getSendMessageLimit().getNumber());
				}
				if(request.hasGroupMessageStoreDay()){
					array.put("group_message_store_day");
					group.setGroupMessageStoreDay(request.getGroupMessageStoreDay());
				}
				if(request.hasStorageDayType()){
					array.put("group_info_storage_day_type");
					group.setStorageDaySetType(request.getStorageDayType().getNumber());
				}
				if(request.hasAllowMembersVoip()){
					array.put("allow_group_muc");
					group.setGroupMuc(request.getAllowMembersVoip());
				}

				Log.i(TAG,"local group ver code:"+group.getmVersionCode()+",remote ver code:"+r_v_c+",list-v-c:"+list_v_c);
				// The incremental save needs the remote version to be exactly one ahead of the
				// local one, and the list versions must pass dontNeedSyncAllGroup with a step of
				// 1. For example, local 7 with remote 8 saves and sets the version to 8. Local 7
				// with remote 9 means an update was missed, so the full group list is resynced and
				// the in-memory version stays at 7.
				if(group.getmVersionCode()==r_v_c-1&&StringUtils.dontNeedSyncAllGroup(GroupManager.getInstance().getGroupListVersionCode(),
						list_v_c, 1)) {
					//更新群信息，版本号为r_v_c，更新群列表版本号
					group.setmVersionCode(r_v_c);
					GroupManager.getInstance().updateGroupBasicInfoToDB(group,array);
					GroupManager.getInstance().updateGroupsListSyncInfo(list_v_c);
				}
				else{
					GroupManager.getInstance().syncGroupsListInfo(list_v_c);
					Log.w(TAG,"illegal ver-code-update-info,ignore");
				}
				// Both refresh notices fire in either branch, because the in-memory group was
				// already changed above.
				EventBusHelper.sendEvent(new GroupHolder(group));
				AppContextHolder.sendRefreshGroupInfoBrocast(group.getName());
			}
		}
		/**
		 * Source stanza; its from address supplies the operator when ownership is transferred.
		 */
		private Message message;
		/**
		 * Group instance that execute changes in place; later readers see the new values.
		 */
		private Group group;
		private Akeychat.MucRoomUpdatePresenceMessage presenceMessage;
        //构造方法
        GroupUpdateTask(MessageListenerManger manager, Akeychat.MucRoomUpdatePresenceMessage presenceMessage, Group group, Message message) {
			this.message=message;
			this.group=group;
			this.presenceMessage=presenceMessage;
		}
    }
