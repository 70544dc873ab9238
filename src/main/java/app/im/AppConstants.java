/*
 * Gathers process-wide constants and shared mutable fields: intent action strings, file paths,
 * keys, error-code tests and fixed arrays. Every action string ends with the current process id,
 * read once into processId when the class initializes. Each process therefore builds its own
 * distinct action names, and an intent built in one process does not match a filter on the same
 * constant in another. Static initializers run in declaration order, so processId and the three
 * final directory paths are resolved once at class load and never recomputed.
 */
package app.im;

import im.utils.FileUtil;

import android.os.Build;

public final class AppConstants
{
	/**
	 * Public and non-final, yet the action strings copy its value while the class initializes, so
	 * reassigning it later changes none of them.
	 */
	public static int processId = android.os.Process.myPid();
	
	// intent action
	public final static String sysMsgAction = "action_sys_msg" + processId;
	/**
	 * Separators are not uniform: with pid 1234 this gives "action_reconnect_state_1234", while
	 * sysMsgAction above gives "action_sys_msg1234" with no underscore.
	 */
	public final static String reconnectStateAction = "action_reconnect_state_" + processId;
	
	public static String pendingData = null;
	public static String tempText = "";
	
	/**
	 * True for exactly 10000000, 10000002 and 10000003; for example, 10000001 returns false here
	 * but true from isErrorCodeLimitFile.
	 */
	public static boolean isErrorCodeLimit(int errorCode)
	{
		if (errorCode == 10000000 || errorCode == 10000002 || errorCode == 10000003)
		{
			return true;
		}
		return false;
	}
	
	/**
	 * True only for 10000000 and 10000001, so 10000000 is the one code that both tests accept.
	 */
	public static boolean isErrorCodeLimitFile(int errorCode)
	{
		if (errorCode == 10000000 || errorCode == 10000001)
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Each path appends its suffix to whatever FileUtil.getAppRootPath() returns when this class
	 * loads; being final, they keep that value even if the root later changes.
	 */
	public final static String cacheDirPath = FileUtil.getAppRootPath() + "/cache";
	public final static String logDirPath = FileUtil.getAppRootPath() + "/log";
	public final static String ztDirPath = FileUtil.getAppRootPath() + "/zt";
	/**
	 * A nested static class is initialized on its own first use, so appDataPath is read from
	 * FileUtil only when AppPaths is first touched, not when AppConstants loads, and it stays
	 * reassignable afterwards.
	 */
	public static class AppPaths
	{
		public static String appDataPath = FileUtil.getAppDataPath();
	}
	
//	常量
	//删除
	public final static String rosterDeletedAction = "roster.deleted" + processId;
	// 更新
	public final static String rosterPresenceChangedAction = "roster.presence.changed" + processId;
	// 订阅逻辑中 的ACTION
	public final static String rosterSubscribeAction = "roster.subscribe" + processId;
	// 新的消息 (控制消息)
	public final static String rosterNewCtrlMessageAction = "roster.newctrlmessage" + processId;
	// 刷新消息Action
	public final static String refreshMsgAction = "request.refresh.msg" + processId;
	// 刷新群列表Action
	public final static String refreshGroupListAction = "request.refresh.grouplist" + processId;
	// 刷新群信息
	public final static String refreshGroupInfoAction = "request.refresh.groupinfo" + processId;
	// 刷新广播Action (公告)
	public final static String refreshNoticeAction = "request.refresh.notice" + processId;
	// 停止服务
	public final static String stopServiceAction = "request.stop.service_" + processId;
	//发送文件
	public final static String sendFileAction = "immessage.sendfile" + processId;
	//定位消息列表
	public final static String positioningMsgListViewAction = "positioning_msg_listview" + processId;
	
	//发送消息
	public final static String sendMessageAction = "immessage.sendmessage" + processId;
	//发送消息结果
	public final static String sendMessageResultAction = "immessage.sendmessage.result" + processId;
	//接收群销毁消息
	public final static String groupDestroyAction = "immessage.group.destroy" + processId;
	//接收群更新消息
	public final static String groupUpdateAction = "immessage.group.update" + processId;
	//接收远程删除消息
	public final static String remoteDestroyAction = "immessage.remotedestroy" + processId;
	//接收批量远程删除消息
	public final static String buckRemoteDestroyAction = "immessage.buckremotedestroy" + processId;
	//销毁回执消息
	public final static String receiptsDestroyedAction = "immessage.receipts.destroyed" + processId;
	
	//通知密钥设备状态更新广播
	public final static String auKeyStatusUpdateAction = "aukey.status.update" + processId;
	
	//删除聊天消息action
	public final static String deleteContactMsgAction = "delete_contact_msg_action" + processId;
	//删除回执action
	public final static String jidDeleteReceiptAction = "jid_delete_receipt_action" + processId;
	//群销毁回执action
	public final static String roomDestroyReceiptAction = "room_destroy_receipt_action" + processId;
	//删除全部密信action
	public final static String deleteAllCipherMsgAction = "delete_all_cipher_msg_action" + processId;
	
	//ntp服务器url数组
	final public static String[] ntpServers = {"time.pool.aliyun.com", "ntp.ntsc.ac.cn"};
	
	// 聊天中点击textview的action
	public final static String clickChatTextViewAction = "click_chat_text_view_action" + processId;
	// 聊天界面接收的额外action
	public final static String chatReceiverExtraAction = "chat_receiver_extra_action" + processId;
	
	//删除销毁消息
	final public static String recvDestroyMsgDelAction = "recv_destory_msg_del_msg_action" + processId;
	// 删除自毁密信
	final public static String recvDestroyUnstableDelAction = "recv_destory_unstable_del_msg_action" + processId;
	
	public static String contactUsersKey = "contactUsers";
	public static String friendUsersKey = "friendUsers";
	public static String contactUsersTitleKey = "contactUsersTitle";
	public static String friendUsersTitleKey = "friendUsersTitle";
	public static String phoneUsersTitleKey = "phoneUsersTitle";
	
	//显示toast消息
	public final static String showToastAction = "show_toast_action" + processId;
	// 删除首页会话
	public final static String deleteSessionHomeAction = "delete_session_home_action" + processId;
	// 会话列表删除会话的接收广播
	public final static String sessionDeleteReceiptAction = "session_delete_receipt_action" + processId;
	// 自毁密信定时器设置
	public final static String newsTableChatTimerSetAction = "newstable_chat_timer_set" + processId;
	//进程结束
	public final static String stopAsimAppAction = "stop_asim_app_action_" + processId;
	//自毁密信电话状态广播
	public final static String unstableChatCallStateAction = "unstablechat_call_state_" + processId;
	//密钥设备状态广播
	public final static String abkeyStatusUpdateAction = "abkey.status.update" + processId;
	/**
	 * With pid 1234, the security-setting action below becomes
	 * "SecuritySettingActivity.abkey.status.update1234"; it can read abkeyStatusUpdateAction
	 * because that field is declared, and so initialized, earlier.
	 */
	public final static String abkeyBluetoothCloseAction = "abkey_bluetooth_close" + processId;
	//密钥设备状态广播
	public final static String securitySettingAction = "SecuritySettingActivity."
		+ AppConstants.abkeyStatusUpdateAction;
	
	/**
	 * If passed to Android's Vibrator as a pattern, the entries read as a 0 ms delay, 1000 ms on,
	 * then 1000 ms off.
	 */
	public final static long[] vibratePattern = {0, 1000, 1000};
	
	public static String videoCallPurpose = "purpose_for_video_call";
	public static String incomingVideoCallPurpose = "purpose_for_incoming_video_call";
	/**
	 * restorePurpose and restoreBackupPurpose hold the same text, so an equals test against either
	 * one accepts both.
	 */
	public static String restorePurpose = "purpose_for_restore";
	public static String restoreBackupPurpose = "purpose_for_restore";
	//workflowId
	public static String passWorkflowId = "pass-workflow-id";
	//baseids
	public static String passBaseId = "pass-base-id";
	public static String selectedValueKey = "selected-value";
	
	/**
	 * 3145728 is 3 * 1024 * 1024 bytes. The value is a boxed Long, so a comparison between two
	 * Long objects must use equals or unboxing, since == compares identity.
	 */
	public final static Long maxFileSize = 3145728L; // 3 MB
	
	public static String pendingStringA = null;
	
	public static String pendingStringB = null;
	
	public static String loopbackHost = "127.0.0.1";
	public static String anyHost = "0.0.0.0";
	
	// 分隔符
	public static String separator = "/:::";
	
	public static String pendingStringC = null;
	
	/**
	 * Computed once at class load from the running device, e.g. 29 on a device at API level 30.
	 */
	public static int lastSdkVersion = Build.VERSION.SDK_INT - 1;
	
	public static int timeoutSeconds = 30;
	
	public static String complainPurposeKey = "complain_purpose";
	
	public static String appVersionCodeKey = "app_version_code";
	
	public static String pendingStringD = null;
	
	/**
	 * final fixes only the array reference: elements can still be changed in place, and every
	 * reader shares that one array.
	 */
	public final static int[] appVersionTriple = {2, 0, 0};
	public final static int[] themeColorRgb = {12, 8, 229};
	
	/**
	 * Kinds of rows of the phone contact list (User.getContacFriend): the three section titles
	 * and the two kinds of contact under them.
	 */
	public final static String CONTACT_TITLE_WAIT_ADD = "contact_title_wait_add";
	/**
	 * Only the three title values start with "contact_title_", so that prefix tells section titles
	 * apart from contact rows.
	 */
	public final static String CONTACT_TITLE_UNREGISTERED = "contact_title_unregistered";
	public final static String CONTACT_TITLE_ADDED = "contact_title_added";
	public final static String CONTACT_WAIT_ADD = "contact_wait_add";
	public final static String CONTACT_ADDED = "contact_added";
}
