/*
 * Shows a ten-second countdown for a key device whose path arrives in the launching intent, then
 * finishes with result code 0 when the count reaches zero or the screen is destroyed. onCreate
 * looks the key up through AKeyManager, posts message 997 to begin a ping cycle, and starts the
 * countdown thread. Each 997 starts a PingMcuThread that sets the low-battery limit, sleeps, and
 * posts 997 again while the key stays connected. Lifecycle callbacks flip the shared paused flag,
 * which the countdown thread checks under the shared lock before each tick.
 */
package ak.im.blue.activity;

import ak.im.module.ABKey;
import ak.im.module.BaseABKey;
import app.im.AppConstants;
import ak.im.ui.activity.ActivitySupport;
import im.sdk.manager.AKeyManager;
import im.utils.Log;
import im.utils.LockUtils;
import app.im.ResourceIds;
import app.im.ResourceIds2;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.TextView;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ABKeyKeyInputActivity extends ActivitySupport {
	 /**
	  * The process id is appended to each action name, so these names differ from one process to
	  * another.
	  */
	 public static final String ACTION_KEY_DOWN = "action_key_down"+AppConstants.processId;
     
	 public static final String ACTION_STATE_DISCONNECT = "action_state_disconnect"+AppConstants.processId;
	    
	 public static final String ACTION_ABKEY_RECONNECTION_EXCEPTION = "action_abkey_reconnectionexception"+AppConstants.processId;

	 public static final String ACTION_STATE_NO_SCAN_TO = "action_state_noscanto"+AppConstants.processId;

	
	private Lock lock=new ReentrantLock();
	private boolean paused=false;
	private Condition condition=lock.newCondition();
	private boolean destroyed=false;
	private boolean unusedFlag = false;
	
	
	private static class ABKeyKeyInputFilter extends IntentFilter
    {

        public ABKeyKeyInputFilter()
        {
            super(ACTION_KEY_DOWN);
            addAction(ACTION_STATE_DISCONNECT);
            addAction(ACTION_ABKEY_RECONNECTION_EXCEPTION);
            addAction(ACTION_STATE_NO_SCAN_TO);
            addAction(AppConstants.abkeyBluetoothCloseAction);
            setPriority(2147483646);
        }
    }
	
	
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The running thread does not loop. It reposts 997, so every cycle starts a fresh
			// PingMcuThread.
			case 997: // ping the key's MCU
				Log.e("ABKeyKeyInputActiviy", "WHAT_PINGMCU");
				pingThread = new PingMcuThread();
				pingThread.start();
				break;
			default:
				break;
			}
		}
	};

	private PingMcuThread pingThread;
	private class PingMcuThread extends Thread {
		public PingMcuThread() {
			super(PingMcuThread.class.getName());
		}
		public void destroy(){
			try{
				interrupt();
			}catch(Exception e){
				Log.e("ABKeyKeyInputActiviy", " "+e.getMessage());
			}
		}
		@Override
		public void run() {
			// Once the key is missing or disconnected, no repost happens and the ping cycle stops.
			if(abKey!=null&&abKey.isConnected()){
					
					try {
						abKey.setLowBatteryWarningLimit(10);
					} catch (BaseABKey.NotAccessException e){
						e.printStackTrace();
					}catch (Exception e) {
						e.printStackTrace();
					}
				try {
					// The sleep is 4900 ms. An interrupt from destroy() is caught and printed, and
					// the thread still goes on to the repost check.
					Thread.sleep(5000-100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// The field is copied to a local because release() may set it to null between the
				// null check and the send.
				Handler h = handler;
				if(h!=null)h.sendEmptyMessage(997);
			}
			Log.i("ABKeyKeyInputActiviy","PingMcuThread destroy");
		}
	}

	/**
	 * The handler is cleared first so a running ping thread cannot repost. Setting destroyed and
	 * then signalling the condition lets a countdown thread stalled in its paused wait leave its
	 * loop.
	 */
	private void release() {
		handler = null;
		if(pingThread!=null)
		pingThread.destroy();
		
		paused=false;
		destroyed=true;
		LockUtils.notifyThread(lock,condition);
	}

	// 倒计时
	
	private Thread countdownThread= new Thread("ABKeyKeyInputActiviy the CountdownThread!"){

		private int remainingSeconds = 10;

		@Override
		public void run() {
			// Each pass calls waitThread with 1000 and, while paused, calls it again with no
			// timeout until onResume or release signals. Starting from 10, the view shows 10, 9,
			// …, 1, and the loop exits when the counter reaches 0.
			while (remainingSeconds >= 1&&!destroyed) {
				LockUtils.waitThread(lock, condition, 1000);
				lock.lock();
				try {
					if(paused){
						LockUtils.waitThread(lock, condition);
					}
				} finally {
					lock.unlock();
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						countdownView.setText(""	+ remainingSeconds);
					}
				});
				remainingSeconds--;
			}
			// Result code 0 is RESULT_CANCELED. It is returned both on timeout and after release
			// sets destroyed.
			setResult(0, currentIntent());
			finish();
		}

	};

	private Intent currentIntent() {
		return  getIntent();
	}

	//倒计时
	private TextView countdownView;

	private ABKey abKey;

	private void init() {
		countdownView = (TextView) findViewById(ResourceIds.key_countdown_name);
		countdownView.setText("10");
	}

	/**
	 * Nothing starts when abKey is null. The key travels only as its path, and the passcode extra
	 * is added only when it is non-null.
	 */
	public static void startABKeyKeyInputActiviy(Activity activity,
			int requestCode, String result, ABKey abKey) {
		if (abKey == null)
			return;
		Intent intent = new Intent(activity, ABKeyKeyInputActivity.class);
		intent.putExtra("abkey_key", abKey.getPath());// the path of abkey
		if (result != null)
			intent.putExtra("passcode", result);
		activity.startActivityForResult(intent, requestCode);

	}

	public static void startABKeyKeyInputActiviy(Activity activity,
			int requestCode, ABKey abKey) {
		startABKeyKeyInputActiviy(activity, requestCode, null, abKey);
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED, getIntent());
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceIds2.abkey_keyfeedback);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			String abKeyEndPoint = bundle.getString("abkey_key", "");
			abKey = (ABKey) AKeyManager.getInstance()
					.getAKey(abKeyEndPoint);
		}
		if (abKey == null||!(abKey instanceof ABKey)) {
			finish();
			return;
		}
		init();
		// paused starts as true, so the first tick blocks until onResume clears it and signals the
		// condition.
		handler.sendEmptyMessage(997);
		destroyed=false;
		paused=true;
		countdownThread.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		release();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Pressing HOME pauses the countdown early. onStop pauses it again when the screen leaves
		// view.
		if (keyCode == KeyEvent.KEYCODE_HOME)
			paused=true;
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		paused=false;
		LockUtils.notifyThread(lock, condition);
	}
	@Override
	protected void onStop() {
		super.onStop();
		paused=true;
	}

}
