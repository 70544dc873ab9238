package ak.im.service;

import ak.application.AKApplication;
import ak.im.module.ChatMessage;
import ak.im.module.User;
import ak.im.receiver.UnStableChatStatusReceiver;
import app.callback.BulkRemoteDestroyHandler;
import app.callback.GroupBurnReceiptHandler;
import app.callback.UnStableChatCtrlMsgHandler;
import app.event.LoginType;
import app.im.AppConstants;
import app.im.AppContextHolder;
import app.im.DrawableResources;
import app.im.StringResourceIds;
import event.ServiceActionEvent;
import im.sdk.manager.AKeyManager;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.IntentManager;
import im.sdk.manager.MessageManager;
import im.sdk.manager.UnstableChatManager;
import im.sdk.manager.UserManager;
import im.sdk.manager.XmppConnectionManager;
import im.utils.AkeyChatUtils;
import im.utils.EnterpriseInfoManager;
import im.utils.EventBusHelper;
import im.utils.Log;
import im.utils.ResourceUtils;
import im.utils.StringUtils;
import app.worker.MessageReliabilityManager;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import java.util.List;

import com.alibaba.fastjson.JSON;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jivesoftware.smack.packet.Message;
import org.jxmpp.jid.impl.JidCreate;

import ble.aidl.ICoreService;

/**
 * The core service: keeps the process (and with it the XMPP session of XmppConnectionManager)
 * alive, in the foreground when the configuration asks for it. It hands push payloads that started
 * it to IntentManager, receives the unstable-chat call states, the app's toast broadcasts and its
 * recalls (remoteDestroyAction, and buckRemoteDestroyAction of the chat files list's clear, sent on
 * by BulkRemoteDestroyHandler) and the burn receipts of
 * read burn-after-read messages (receiptsDestroyedAction), and
 * binds as ICoreService, whose calls send the control messages of an unstable chat.
 * The login itself runs in ConnectionManager when a LoginType is posted; a start to check itself
 * (boot, keep-alive, push) logs the saved account in again when it is not online.
 */
public class AKCoreService extends Service {
    private static final String TAG = "AKCoreService";
    private static final String CHANNEL_ID = "ak_core_service";
    private static final int NOTIFY_ID = 1;

    /** Broadcast that takes the service out of the foreground and stops it. */
    public static final String killSelfAction = "ak.im.service.kill_self_" + AppConstants.processId;

    /** True from the start of onCreate until onDestroy. */
    public static volatile boolean serviceCreated = false;

    /** True once onCreate has set the service up (connection manager, receivers, events). */
    public static volatile boolean isCreated = false;

    private UnStableChatStatusReceiver unStableChatStatusReceiver;

    private final BroadcastReceiver serviceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (killSelfAction.equals(action)) {
                Log.i(TAG, "kill self");
                stopForegroundNotice();
                stopSelf();
            } else if (AppConstants.stopServiceAction.equals(action)) {
                stopOnRequest(intent);
            } else if (AppConstants.remoteDestroyAction.equals(action)) {
                ChatMessage recalled = intent.getParcelableExtra("immessage.remotedestroy.key.message");
                MessageManager.addHandlerIntoSender(new BulkRemoteDestroyHandler("group".equals(recalled.getChatType())
                        ? "session_groupchat" : "session_singlechat", recalled.getWith(), List.of(recalled.getUniqueId())));
            } else if (AppConstants.buckRemoteDestroyAction.equals(action)) {
                MessageManager.addHandlerIntoSender(new BulkRemoteDestroyHandler(intent.getStringExtra("message.prop.type.chat"),
                        intent.getStringExtra("name"), intent.getStringArrayListExtra("destroy_msgs_id_list_key")));
            } else if (AppConstants.receiptsDestroyedAction.equals(action)) {
                ChatMessage burned = intent.getParcelableExtra("immessage.receipts.key.message");
                MessageManager.addHandlerIntoSender("group".equals(burned.getChatType())
                        ? new GroupBurnReceiptHandler(burned) : () -> sendDestroyReceipt(burned));
            } else if (AppConstants.showToastAction.equals(action)) {
                String text = intent.getStringExtra("toast_content_string_key");
                if (!TextUtils.isEmpty(text)) {
                    Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    private final ICoreService.Stub binder = new ICoreService.Stub() {
        @Override
        public void make_unstablechat_call(String selfJid, String aimJid, String chatId) {
            sendUnstableCtrl(chatId, aimJid, selfJid, "launch_unstablechat_in");
        }

        @Override
        public void unstablechat_accept(String selfJid, String aimJid, String chatId) {
            sendUnstableCtrl(chatId, aimJid, selfJid, "launch_unstablechat_accept");
        }

        @Override
        public void unstablechat_config(String selfJid, String aimJid, String chatId) {
            sendUnstableCtrl(chatId, aimJid, selfJid, "launch_unstablechat_config");
        }

        @Override
        public void unstablechat_destroy(String selfJid, String aimJid, String chatId) {
            sendUnstableCtrl(chatId, aimJid, selfJid, "destroy_unstatblechat_in");
        }

        /** The inviter cancels its invite; the invited side refuses it. */
        @Override
        public void unstablechat_hangup(String selfJid, String aimJid, String chatId) {
            String owner = UnstableChatManager.getIntance().getUnstableChatOwner(selfJid, aimJid);
            boolean inviter = owner != null && owner.split("@")[0].equals(selfJid.split("@")[0]);
            sendUnstableCtrl(chatId, aimJid, selfJid, inviter ? "launch_unstablechat_cancle" : "launch_unstablechat_refuse");
        }

        @Override
        public void unstablechat_heart(String selfJid, String aimJid, String chatId) {
            UnstableChatManager.getIntance().startmOutHeartCheck();
        }
    };

    /**
     * Tells the sender of a one-to-one burn-after-read message that it was read and burned: the
     * "destroy_receipts" control message that MessageListenerManger$1 takes from a peer, its id
     * the burned message's.
     */
    private static void sendDestroyReceipt(ChatMessage burned) {
        Message receipt = new Message();
        try {
            receipt.setTo(JidCreate.from(burned.getWith()));
            receipt.setType(Message.Type.chat);
            receipt.setStanzaId(StringUtils.genCtrlMessageUniqueId());
            receipt.setBody(burned.getUniqueId());
            MessageManager.addProperty(receipt, "message.prop.id", burned.getUniqueId());
            MessageManager.addProperty(receipt, "message.prop.type", "message.prop.type.ctrl");
            MessageManager.addProperty(receipt, "message.prop.ctrl.msgtype", "destroy_receipts");
            MessageManager.addProperty(receipt, "message.prop.with", burned.getWith());
            XmppConnectionManager.Companion.getInstance().getConnection().sendStanza(receipt);
        } catch (Exception e) {
            MessageReliabilityManager.getInstance().addOFFLineMessage(receipt);
        }
    }

    private static void sendUnstableCtrl(String chatId, String aimJid, String selfJid, String type) {
        Message msg = UnstableChatManager.getIntance().getUnStableChatCtrlMessage(chatId, aimJid, selfJid, type);
        if (msg == null) {
            Log.w(TAG, "drop unstable ctrl " + type + ",chat:" + chatId);
            return;
        }
        MessageManager.addHandlerIntoSender(new UnStableChatCtrlMsgHandler(msg));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        serviceCreated = true;
        Log.i(TAG, "create core service");
        AKeyManager.getInstance().init(); // the keys at hand: the software key is the working key until another is bound
        XmppConnectionManager.Companion.getInstance();
        IntentFilter filter = new IntentFilter();
        filter.addAction(killSelfAction);
        filter.addAction(AppConstants.showToastAction);
        filter.addAction(AppConstants.stopServiceAction);
        filter.addAction(AppConstants.remoteDestroyAction);
        filter.addAction(AppConstants.buckRemoteDestroyAction);
        filter.addAction(AppConstants.receiptsDestroyedAction);
        AkeyChatUtils.registerNewReceiver(this, serviceReceiver, filter);
        unStableChatStatusReceiver = new UnStableChatStatusReceiver();
        AkeyChatUtils.registerNewReceiver(this, unStableChatStatusReceiver, new IntentFilter(AppConstants.unstableChatCallStateAction));
        EventBusHelper.register(this);
        isCreated = true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "start command:" + (intent == null ? "null" : intent.getStringExtra("launch-mode")));
        if (AppConfigManager.getInstance().isOpenForeground()) {
            startForegroundNotice();
        }
        if (intent != null) {
            if ("key.check.self".equals(intent.getStringExtra("launch-mode"))) {
                XmppConnectionManager.Companion.getInstance().reconnect(false); // the saved account, unless online
            }
            String type = intent.getStringExtra("asim_message_type");
            String body = intent.getStringExtra("asim_message_body");
            if (!TextUtils.isEmpty(type)) {
                try {
                    IntentManager.getSingleton().handleIntent(this, type, TextUtils.isEmpty(body) ? null : JSON.parseObject(body));
                } catch (Exception e) {
                    AkeyChatUtils.logException(e);
                }
            }
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "destroy core service");
        isCreated = false;
        serviceCreated = false;
        EventBusHelper.unregister(this);
        unregisterReceiver(serviceReceiver);
        unregisterReceiver(unStableChatStatusReceiver);
        stopForegroundNotice();
        super.onDestroy();
    }

    /**
     * ConnectionManager runs the login for this event; the service only notes that the first
     * login of this process has begun.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventAsync(LoginType type) {
        Log.i(TAG, "login type:" + type.type);
        AKApplication.setFirstLogin(false);
    }

    /** Sent sticky while the service was not running, so it is taken off once handled. */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventMainThread(ServiceActionEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        Log.i(TAG, "service action:" + event.action);
        if ("start_online".equals(event.action) && AppConfigManager.getInstance().isOpenForeground()) {
            startForegroundNotice();
        }
    }

    private Notification buildNotice() {
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    ResourceUtils.getString(this, StringResourceIds.app_name), NotificationManager.IMPORTANCE_MIN));
        }
        User me = UserManager.getInstance().getUserMe();
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(DrawableResources.app_logo)
                .setContentTitle(ResourceUtils.getString(this, StringResourceIds.app_name))
                .setContentText(me == null ? "" : me.getDisplayName() + " " + ResourceUtils.getString(this, StringResourceIds.online))
                .setOngoing(true)
                .build();
    }

    private void startForegroundNotice() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                startForeground(NOTIFY_ID, buildNotice(), ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
            } else {
                startForeground(NOTIFY_ID, buildNotice());
            }
            AppConfigManager.getInstance().setHadStartForeground(true);
        } catch (Exception e) {
            Log.e(TAG, "start foreground failed:" + e.getMessage());
        }
    }

    private void stopForegroundNotice() {
        stopForeground(true);
    }

    /**
     * The end of an exit sent by AppContextHolder.sendStopService: cleanup as the flags say, then
     * the service stops, the app restarts when asked and the process dies when asked.
     */
    private void stopOnRequest(Intent intent) {
        boolean clearName = intent.getBooleanExtra(AppContextHolder.STOP_CLEAR_NAME, false);
        boolean clearPassword = intent.getBooleanExtra(AppContextHolder.STOP_CLEAR_PASSWORD, false);
        boolean killProcess = intent.getBooleanExtra(AppContextHolder.STOP_KILL_PROCESS, false);
        boolean clearData = intent.getBooleanExtra(AppContextHolder.STOP_CLEAR_DATA, false);
        boolean needRestart = intent.getBooleanExtra(AppContextHolder.STOP_RESTART, false);
        Log.i(TAG, "stop service name:" + clearName + ",pwd:" + clearPassword + ",kill:" + killProcess
                + ",data:" + clearData + ",restart:" + needRestart);
        EnterpriseInfoManager.performExitCleanup(this, clearName, clearPassword, clearData);
        stopForegroundNotice();
        stopSelf();
        if (needRestart) {
            EnterpriseInfoManager.restartApp(this);
        }
        if (killProcess) {
            EnterpriseInfoManager.clearBadgeQuietly(this);
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
}
