/*
 * Lock screen for lock mode 0. It closes at once in any other mode; otherwise it shows an animated
 * layout, listens for an ordered key-down broadcast and keeps a background thread looping through
 * the handler. A key broadcast, or RESULT_OK for request code 150, applies the change chosen by
 * the intent's mode and then closes normally. The bottom button opens a password validation
 * fragment in the front container.
 */
package ak.im.ui.activity.lock;

import ak.im.module.ABKey;
import ak.im.module.AKey;
import ak.im.module.BaseABKey;
import im.sdk.manager.AKeyManager;
import im.sdk.manager.AppConfigManager;
import app.im.AppConstants;
import im.utils.AkeyChatUtils;
import im.utils.Log;
import app.im.ResourceIds;
import app.im.ResourceIds2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class ModifyABKeyToOtherLockActiviy extends BaseLockActivity {
    private Button bottomButton;


    /**
     * The action includes AppConstants.processId, so senders must build the same string.
     */
    public static final String ACTION_KEY_DOWN = "action_key_down" + AppConstants.processId;

    /**
     * Keeps register and unregister paired, so onDestroy skips unregistering when onCreate closed
     * early without registering.
     */
    private boolean receiverRegistered = false;


    /**
     * Read when the filter is built in onCreate, and registration happens only once, so a later
     * setKeyBroadcastPriority does not change the live receiver.
     */
    private int keyBroadcastPriority = Integer.MAX_VALUE - 1;

    private PingMcuThread pingMcuThread;

    /**
     * Message 997 starts a new PingMcuThread. Each thread sends 997 again after it finishes, so
     * the loop repeats about every 4.9 seconds until releaseThread nulls this field.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 997) {
                Log.i("ModifiedABKeyLockActiviy", "WHAT_PINGMCU");
                pingMcuThread = new PingMcuThread();
                pingMcuThread.start();
            }
        }
    };

    private void init() {
        initView();
        setupClickListener();
    }

    private void initView() {

        AnimationDrawable anim = (AnimationDrawable) findViewById(ResourceIds.abkey_lock_anim).getBackground();
        anim.start();

        bottomButton = (Button) findViewById(ResourceIds.bottom_btn);

    }

    /**
     * Nulling the handler ends the loop because each thread checks the field after its sleep;
     * interrupting cuts the current sleep short.
     */
    private void releaseThread() {
        handler = null;
        if (pingMcuThread != null) {
            pingMcuThread.destroy();
        }
    }

    private void setupClickListener(){
        bottomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragmentManagerHelper.startFrame(ResourceIds.lock_front_content, PasswordValidationFragment.class,
                        "ValidationPasswordActivity",null);
            }
        });
    }

    /**
     * On the key-down action it applies the mode change and aborts the ordered broadcast, so
     * lower-priority receivers do not get it; other actions are only logged.
     */
    private BroadcastReceiver keyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (ACTION_KEY_DOWN.equals(action)) {
                handleModeResult();
                abortBroadcast();
            } else {
                Log.i("ModifiedABKeyLockActiviy", "other action is " + action);
            }
        }
    };

    /**
     * 获取是否处于蓝牙数字锁状态
     *
     * @return true为蓝牙数字锁，false为其他锁
     */
    protected boolean isLockEnabled() {
        return AppConfigManager.getInstance().getLockMode() == 0;
    }


    /**
     * 处理模式切换
     */
    protected void handleModeResult() {
        // Mode 1 starts pattern setup, 3 calls closeLockSwitch, and any other value does nothing
        // extra; normalClose then runs in every case.
        switch (getNewMode()) {
            case 1://切换解锁方式
                AKeyManager.startSetPatternActivity(this);
                break;
            case 3://关闭解锁
                AppConfigManager.getInstance().closeLockSwitch();
                break;
            default:// 仅关闭 无其他操作
                break;
        }

        normalClose();
    }

    /**
     * Request code 150 with RESULT_OK takes the same path as a key press; any other result for
     * that code is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 150:       //密码验证成功
                if (resultCode == RESULT_OK) {
                    handleModeResult();
                }
                break;
            default:
                Log.i("ModifiedABKeyLockActiviy", "ther requestCode is " + requestCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The mode check comes before any UI or receiver setup, so an early close leaves no
        // receiver registered and no thread running.
        if (!isLockEnabled()) {
            //不在蓝牙锁状态下即关闭
            normalClose();
            return;
        }
        // Window features have to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE); //设置activity无标题
        registerKeyReceiver();
        //准备UI
        setContentView(createLockLayout(ResourceIds2.abkey_lock));
        init();
        // Starts the ping loop once; each thread queues the next round.
        handler.sendEmptyMessage(997);
    }

    @Override
    protected void onDestroy() {
        // super.onDestroy unregisters from EventBus; the loop and the key receiver are then torn
        // down.
        super.onDestroy();
        releaseThread();
        unregisterKeyReceiver();
    }

    public int getKeyBroadcastPriority() {
        return keyBroadcastPriority;
    }

    public int setKeyBroadcastPriority(int keyBroadcastPriority) {
        this.keyBroadcastPriority = keyBroadcastPriority;
        return this.keyBroadcastPriority;
    }

    private void registerKeyReceiver() {
        if (!receiverRegistered) {
            AkeyChatUtils.registerNewReceiver(this, keyReceiver, new ABKeyLockInputFilter());
            receiverRegistered = true;
        }
    }

    private void unregisterKeyReceiver() {
        if (receiverRegistered) {
            unregisterReceiver(keyReceiver);
            receiverRegistered = false;
        }
    }

    private class ABKeyLockInputFilter extends IntentFilter {
        public ABKeyLockInputFilter() {
            super(ACTION_KEY_DOWN);
            setPriority(getKeyBroadcastPriority());
        }
    }

    private class PingMcuThread extends Thread {

        public PingMcuThread() {
            super(PingMcuThread.class.getName());
        }

        public void destroy() {
            try {
                interrupt();
            } catch (Exception e) {
                Log.e("ModifiedABKeyLockActiviy", " " + e.getMessage());
            }
        }

        @Override
        public void run() {
            // Only a working key whose type is "akey.bt" is used. When it is connected and
            // accessible its low battery warning limit is written, and any failure is printed
            // without stopping the loop.
            AKey key = AKeyManager.getInstance().getWorkingAKey();
            BaseABKey akey = null;
            if (null != key && "akey.bt".equals(key.getType())) {
                akey = (ABKey) key;
            }

            if (null != akey) {
                if (akey.isConnected() && akey.isCanAccess()) {
                    try {
                        akey.setLowBatteryWarningLimit(10);   //mcu存储的电量警告值置为10%
                    } catch (BaseABKey.NotAccessException e1) {
                        e1.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // An interrupt from releaseThread ends the sleep early, but the thread still reaches
            // the handler check below.
            try {
                Thread.sleep(4900);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Copies the field to a local so a null set by releaseThread between the check and the
            // send cannot be dereferenced.
            Handler h = handler;
            if (h != null) {
                h.sendEmptyMessage(997);
            }

            Log.i("ModifiedABKeyLockActiviy", "PingMcuThread destroy");
        }
    }
}
