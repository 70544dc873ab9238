/*
 * Shows one Bluetooth ABKey device, looked up by path in AKeyManager, with its battery, serial
 * number, MAC, capacity, firmware version and name, and offers bind or unbind, locate, rename and
 * firmware update. Clicks post a delayed message 112 to messageHandler, which sends the work to
 * the binding flow, a firmware check, a locate task or the rename dialog. Passcode and key-input
 * steps run in other activities and return through onActivityResult, keyed by request code. While
 * the device is bound, a BatteryUpdateThread polls it every 20 seconds. The synchronized isRuning
 * flag marks an action in progress, so a disconnect or exception callback does not finish the
 * screen partway through a flow.
 */
package ak.im.ui.activity.settings;

import ak.im.blue.activity.ABKeyKeyInputActivity;
import ak.im.blue.activity.ABKeyUpdateHintActivity;
import app.im.AppConstants;
import app.im.ColorRes2;
import app.im.DrawableResources2;
import app.im.ResourceIds;
import app.im.ResourceIds2;
import app.im.StringResourceIds;
import app.task.ActivatePasscodeTask;
import app.task.BindABKeyTask;
import app.task.ConfirmBindingTask;
import app.task.LookForABKeyTask;
import app.firmware.FirmwareDownloader;
import app.firmware.FirmwareInfoFetcher;
import app.firmware.FirmwareRequest;
import app.firmware.FirmwareUpdateTask;
import app.firmware.DownloadCompleteListener;
import app.firmware.RequestCompleteListener;
import app.firmware.RequestResult;
import app.firmware.UpdateInfo;
import event.ABKeyStateEvent;
import app.callback.OnResultCallback;
import app.ui.callback.ResultCallback;
import device.api.Task;
import ak.im.module.ABKey;
import ak.im.module.AKey;
import ak.im.module.BaseABKey;
import ak.im.module.BleDeviceInfo;
import ak.im.module.FirmwareInfo;
import im.sdk.manager.AKeyManager;
import im.sdk.manager.XmppConnectionManager;
import ak.im.ui.activity.ActivitySupport;
import app.im.ui.view.CommonDialog;
import app.im.ui.view.EditTextDialog;
import im.utils.AkeyChatUtils;
import im.utils.FileUtil;
import im.utils.Log;
import im.utils.ResourceUtils;
import im.utils.StringUtils;
import im.utils.AutoSizeHelper;
import im.utils.LockUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;
import android.view.Window;
import android.webkit.URLUtil;
import android.widget.TextView;
import android.widget.Toast;

import codec.Md5Util;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.EventBus;

/**
 * Needs an "abkey_key" extra holding the device path; if AKeyManager has no ABKey at that path,
 * onCreate shows a toast and finishes before any view or listener is set up.
 */
public class ABKeySettingActivity extends ActivitySupport {
	// 广播根据ABKEY的初始状态更新界面.
	public static final String ACTION_UPDATE_BINDED_INIT = "update_binded_init"
			+ AppConstants.processId;

	private View bindButton;
	private View lookForButton;
	private View updateButton;
	/**
	 * The device shown here. refreshABKeyFromManager replaces it with the manager's current ABKey
	 * at the same path, from both the battery thread and the state receiver.
	 */
	private ABKey abKey;

	// 电池电量
	private TextView batteryLevelText;
	// 序列号
	private TextView snText;
	// MAC地址
	private TextView macText;
	// 容量
	private TextView capacityText;
	// 固件版本
	private TextView firmwareVersionText;
	private TextView isBindText;
	// 设备名称
	private TextView nameText;
	/**
	 * Set to the akey_unbind string when the device is bound and to akey_bind when it is not, by
	 * showBoundState and showUnboundState.
	 */
	private TextView bindNameText;
	private TextView titleBackText;
	/**
	 * A new fetcher is built for each version check; it is kept here so that cancelling the
	 * progress dialog or onDestroy can stop it.
	 */
	private FirmwareInfoFetcher firmwareChecker;
	/**
	 * Configured once in onCreate with module "mcu". Before each check, its current version is set
	 * from the device.
	 */
	private FirmwareRequest moduleHelper;
	/**
	 * Shown while the firmware version check runs. The check's completion listener dismisses it,
	 * and cancelling it stops the fetcher.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Null whenever no poller is active. destroyBatteryThread signals the thread and clears this
	 * field, so the next startBatteryThread builds a new one.
	 */
	private BatteryUpdateThread batteryThread;

	/**
	 * A single instance is registered for the disconnect, reconnection-exception and key
	 * callbacks, both in onCreate and again after a successful bind in runIfBound.
	 */
	private ABKeyListener abKeyListener = new ABKeyListener();
	/**
	 * Maps a dialog's hashCode to the dialog so that onDestroy can dismiss whatever is still
	 * showing. Once dismissDialogs sets it to null, recordDialog ignores new dialogs.
	 */
	private SparseArray dialogs;
	private AlertDialog unbindDialog;

	/**
	 * Sends a disconnect to handleExceptionOrDisconnect as status 1 and an exception as status 0,
	 * which select the toast text and the broadcast action.
	 */
	private class ABKeyListener extends BaseABKey.ABKeyListener {

		@Override
		public void onDisconnected() {
			handleExceptionOrDisconnect(1);
		}

		@Override
		public void onException() {
			handleExceptionOrDisconnect(0);
		}

	}

	/**
	 * Polls the device in a loop. Each pass refreshes abKey from the manager, then sleeps on its
	 * own lock and condition for up to 20 seconds or until notifyThread signals it.
	 */
	private class BatteryUpdateThread extends Thread {
		private Lock lock;
		private Condition condition;
		private boolean destroyed;

		public BatteryUpdateThread() {
			super("UpdateBatteryThread");
			this.destroyed = false;
			this.lock = new ReentrantLock();
			this.condition = lock.newCondition();
		}

		/**
		 * The flag stops the loop after the current pass. The interrupt is repeated after a 5 ms
		 * pause to cut short the wait inside LockUtils.waitThread. The pause runs on the calling
		 * thread, so onDestroy blocks for about 5 ms.
		 */
		public void destroy() {
			destroyed = true;
			try {
				interrupt();
			} catch (Exception e) {

			}
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			try {
				interrupt();
			} catch (Exception e) {

			}
		}

		/**
		 * Signals the shared condition so the loop wakes before its 20-second timeout.
		 */
		public void notifyThread() {
			LockUtils.notifyThread(lock, condition);
		}

		@Override
		public void run() {
			// Because this is a do-while, one full pass runs even if destroy is called right after
			// start.
			do {
				try {
					refreshABKeyFromManager();
					// The battery is read only when the device is bound to this same key, has
					// finished its binding init and is connected. The view is refreshed only if
					// lookBatteryLevel returns true, and always on the UI thread.
					if (isBindSameAKey() && abKey.isBindingBeforeInit()) {
						if (abKey.isConnected() && abKey.lookBatteryLevel()) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									refreshDeviceInfo();
								}
							});
						}
					}

				} catch (BaseABKey.NotAccessException e) {
					e.printStackTrace();
				}
				// 1000 * 20 = 20000 ms, so an idle bound device is polled about three times a
				// minute.
				LockUtils.waitThread(lock, condition, 1000 * 20);
			} while (!destroyed);
			Log.i("ABKeySettingActivity", "mUpdateBatteryLevelThread destroy");
		}
	}

	/**
	 * Ignores results once the activity is finishing or destroyed, so no dialog or toast touches a
	 * dead window.
	 */
	private final RequestCompleteListener checkCompleteListener = new RequestCompleteListener() {
		@Override
		public void onRequestComplete(List<RequestResult> re) {
			if (isFinishing() || isDestroyed()) {
				Log.i("ABKeySettingActivity", "isFinishing");
				return;
			}
			if ((progressDialog != null) && progressDialog.isShowing()) {
				try {
					progressDialog.dismiss();
				} catch (Exception e) {

				}
			}
			// Only the first result is used, so the fetcher must deliver a list with at least one
			// entry.
			RequestResult result = re.get(0);
			handleRequestResults(result);
		}
	};
	/**
	 * Message 112 carries the view id of the clicked control. Message 113 carries the previous
	 * device name after a rename fails on the device. Both are dropped once the activity is
	 * finishing.
	 */
	private Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (isFinishing()) {
				Log.i("ABKeySettingActivity", "isFinishing");
				return;
			}
			switch (msg.what) {
			case 112:
				Integer id = (Integer) msg.obj;
				if (id == ResourceIds.abkey_bind) {
					showBindDialog();
				} else if (id == ResourceIds.abkey_update) {
					// Update needs both a finished init and device info. The progress dialog is
					// shown before the check starts, and the check's listener dismisses it.
					BleDeviceInfo device = abKey.getBleDeviceInfo();
					if (checkInitDone() && (device != null)) {
						showProgress();
						checkFirmwareVersion(device);
					}
				} else if (id == ResourceIds.abkey_lookfor) {
					if (checkInitDone()) {
						// The running flag is held while the locate task works. Afterwards the
						// flag is cleared, unless the key has vanished from the manager, in which
						// case the screen is simply finished.
						setIsABKeyRuning(true);
						new LookForABKeyTask(context, abKey,
								new OnResultCallback() {
									@Override
									public void onResult(boolean result) {
										if (checkAKeyExists()) {
											return;
										}
										setIsABKeyRuning(false);
									}
								}).exec();
					}
				} else if (id == ResourceIds.abkey_name) {
					if (checkInitDone()) {
						setIsABKeyRuning(true);
						showEditNameDialog();
					}
				}
				break;
			// Undoes the optimistic rename made in modifyDeviceName: the stored system id and the
			// label both return to the old name, and a failure toast is shown.
			case 113:
				String oldName = (String) msg.obj;
				abKey.getBleDeviceInfo().setSystemId(oldName);
				nameText.setText(oldName);
				Toast.makeText(context, StringResourceIds.abkey_setname_failure,
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Read and written only through the synchronized isABKeyRuning and setIsABKeyRuning, because
	 * callbacks from other threads check it.
	 */
	private boolean isRuning = false;

	/**
	 * A binding-init broadcast reloads the key and redraws the view; a Bluetooth-close broadcast
	 * finishes the screen. Any other action is only logged.
	 */
	private BroadcastReceiver stateReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String act = intent.getAction();
			if (ACTION_UPDATE_BINDED_INIT.equals(act)) {
				Log.i("ABKeySettingActivity", "ACTION_UPDATE_BINDED_INIT");
				refreshABKeyFromManager();
				refreshView();
			} else if (AppConstants.abkeyBluetoothCloseAction.equals(act)) {
				finish();
			} else
				Log.i("ABKeySettingActivity", "rec other broadcast action :"
						+ act);
		}
	};

	private boolean isReceiverRegistered = false;

	/**
	 * Keys are identity hash codes, so recording the same dialog twice overwrites one slot instead
	 * of adding a duplicate.
	 */
	private void recordDialog(Dialog dialog) {
		if ((dialogs != null) && (dialog != null))
			dialogs.put(dialog.hashCode(), dialog);
	}

	/**
	 * Returns false and finishes for a null key or for any AKey that is not an ABKey.
	 */
	private boolean isABKeyOrFinish(AKey sdkr) {
		if (sdkr != null && sdkr instanceof ABKey)
			return true;
		showToastById(StringResourceIds.akey_no_office);
		finish();
		return false;
	}

	private ProgressDialog firmwareProgressDialog;


	private void showBindDialog() {
		// The binding judgement picks the flow. Code 3 leads to key input with request 78, code 2
		// to one of the unbinding dialogs, and any other code to a new bind through a passcode
		// (request 40) or key input (request 80).
		final int flag = AKeyManager.getInstance().judgeAKeyBinding(abKey);
		setIsABKeyRuning(true);
		if (flag == 3) {
			runIfBound(new Task() {
				@Override
				public void run() {
					ABKeyKeyInputActivity.startABKeyKeyInputActiviy(
							ABKeySettingActivity.this, 78, null, abKey);
				}
			});
		} else if (flag == 2) {
			// The ABKey unbinding alert is used when the working key's type is "akey.bt" or an
			// ABKey is already bound. Both its dismiss and cancel listeners clear the running
			// flag.
			AKey runningAKey = AKeyManager.getInstance().getWorkingAKey();
			String runKeyType = runningAKey == null ? null : runningAKey
					.getType();
			if ("akey.bt".equals(runKeyType)
					|| AKeyManager.getInstance().isBindABKey()) {
				ABKey.showUnbindingAlertDialog(ABKeySettingActivity.this,
						new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								checkAKeyExists();
								setIsABKeyRuning(false);
							}
						}, new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								checkAKeyExists();
								setIsABKeyRuning(false);
							}
						});
			} else {
				// With the passcode switch on, the passcode screen returns under request 43, which
				// runs ConfirmBindingTask. Otherwise the manager's dialog gets the default
				// passcode and mode 1.
				if (AKeyManager.getInstance().isPasscodeSwitchOn()) {
					showPasscodeInputView(43, 1);
				} else {
					AKeyManager.getInstance().showUnbindingAlertDialog(context,
							StringUtils.getDefaultPasscode(),
							new OnResultCallback() {
								@Override
								public void onResult(boolean success) {
									refreshView();
									checkAKeyExists();
									setIsABKeyRuning(false);
								}
							}, 1);
				}
			}
		} else {
			// If init has not finished, this returns with the running flag still set; onResume
			// clears it later.
			if (!checkInitDone())
				return;
			if (AKeyManager.getInstance().isPasscodeSwitchOn()) {
				runIfBound(new Task() {
					public void run() {
						showPasscodeInputView(40, 256);
					}
				});
			} else {
				runIfBound(new Task() {
					public void run() {
						ABKeyKeyInputActivity.startABKeyKeyInputActiviy(
								ABKeySettingActivity.this, 80,
								null, abKey);
					}
				});
			}
		}
	}

	/**
	 * A device that has not finished its binding init gets a hint toast, and the caller stops.
	 */
	private boolean checkInitDone() {
		if (!abKey.isBindingBeforeInit()) {
			showToast2(ResourceUtils.getString(context,
					StringResourceIds.abkey_initing_hint));
			return false;
		}
		return true;
	}

	/**
	 * An MD5 mismatch and an IOException both count as failure.
	 */
	private boolean checkFileMd5(String filePath, String checkedMd5) {
		try {
			File f = new File(filePath);
			if (Md5Util.checkMD5(checkedMd5, f))
				return true;
			return false;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	private void clearBatteryLevel() {
		BleDeviceInfo device = abKey == null ? null : abKey.getBleDeviceInfo();
		if ((device != null))
			device.clearBatteryLevel();
	}

	private void destroyBatteryThread() {
		if (batteryThread != null) {
			batteryThread.destroy();
			Log.i("ABKeySettingActivity", "destroyBatteryThread");
			batteryThread = null;
		}
	}

	/**
	 * Only dialogs that are still showing are dismissed. The map is then dropped, which turns off
	 * further recording.
	 */
	private void dismissDialogs() {
		if (dialogs != null) {
			int count = dialogs.size();
			for (int i = 0; i < count; i++) {
				Dialog dialog = (Dialog) dialogs.valueAt(i);
				if ((dialog != null) && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
			dialogs = null;
		}
	}

	/**
	 * A null firmware means the download or its MD5 check failed. Before an update, both the local
	 * battery poller and the manager's ABKey thread and handler are stopped. On success the key is
	 * closed, the hint activity opens and this screen finishes. On failure polling restarts if the
	 * device is still bound. The manager thread is started again in both cases.
	 */
	private void startFirmwareUpdate(FirmwareInfo firmware) {
		if (firmware == null)
			showToastById(StringResourceIds.abkey_update_down_firmware_error);
		else {
			destroyBatteryThread();
			AKeyManager.getInstance().destroyABKeyThreadAndHandler();
			new FirmwareUpdateTask(this, abKey, new OnResultCallback() {
				public void onResult(boolean result) {
					if (result) {
						AKeyManager.getInstance().closeABKey();
						ABKeyUpdateHintActivity.start(context);
						ABKeySettingActivity.this.finish();
					} else {
						destroyBatteryThread();
						startBatteryThreadIfBound();
					}
					AKeyManager.getInstance().initABKeyThreadAndHandler();
				}
			}).exec(new FirmwareInfo[] { firmware });
		}
	}

	private void downloadFirmware(final UpdateInfo updateInfo) {
		// The file name is guessed from the URL alone, with no content-disposition or MIME type,
		// and FileUtil turns it into the local save path.
		String fileName = URLUtil.guessFileName(updateInfo.getUrl(), null, null);
		final String savePath = FileUtil.genFirmwareSavePath(fileName);
		FirmwareDownloader ftd = new FirmwareDownloader(updateInfo.getUrl(),
				savePath);
		ftd.setHandler(messageHandler);
		ftd.setOnDownloadCompleteListener(new DownloadCompleteListener() {
			@Override
			public void onDownloadComplete(boolean complete) {
				String checkedMd5 = updateInfo.getMd5();
				FirmwareInfo firmware = null;
				// The firmware is accepted only when the download completed and the file's MD5
				// matches the one from the server. A NoSuchAlgorithmException or IOException from
				// BaseABKey.getMD5 also drops it to null.
				if (complete && checkFileMd5(savePath, checkedMd5)) {
					firmware = new FirmwareInfo();
					firmware.setFilePath(savePath);
					firmware.setVersion(updateInfo.getVersion());
					try {
						BaseABKey.getMD5(firmware);
					} catch (NoSuchAlgorithmException e) {
						firmware = null;
						e.printStackTrace();
					} catch (IOException e) {
						firmware = null;
						e.printStackTrace();
					}
					if (firmware != null)
						firmware.setType("");
				} else {
					Log.i("ABKeySettingActivity", "md5 no ok！");
				}
				// The download progress dialog is closed before startFirmwareUpdate runs, whether
				// or not the firmware was accepted.
				if ((firmwareProgressDialog != null)
						&& firmwareProgressDialog.isShowing())
					firmwareProgressDialog.dismiss();
				startFirmwareUpdate(firmware);
			}
		});
		ftd.start();
	}

	private void checkFirmwareVersion(BleDeviceInfo device) {
		if (device == null) {
			Log.w("ABKeySettingActivity", "BleDeviceInfo is  null");
			return;
		}
		Log.w("ABKeySettingActivity",
				"BleDeviceInfo is  null" + device.getHardwareRevision());
		// The device's hardware revision is sent as the current version, and the server compares
		// against that value.
		moduleHelper.setCurrent_version(device.getHardwareRevision());
		firmwareChecker = new FirmwareInfoFetcher(this.moduleHelper);
		firmwareChecker.setHandler(messageHandler);
		firmwareChecker.setOnCompleteListener(this.checkCompleteListener);
		firmwareChecker.start();
	}

	/**
	 * Runs on whichever thread delivers the ABKey callback, so every toast goes through
	 * showToast2. The path is blacklisted, secure mode is closed and the key is removed before the
	 * status broadcast, so listeners already see the key gone. The screen finishes only when no
	 * action holds the running flag.
	 */
	private void handleExceptionOrDisconnect(int status) {
		Log.e("ABKeySettingActivity", "handleExceptionOrDisconnect type is "
				+ status);
		AKeyManager.getInstance().addBlackList(abKey.getPath());
		AKeyManager.getInstance().bindTypeIsABKeyCloseSecMode();
		AKeyManager.getInstance().delAKey(abKey.getPath());
		sendBroadcast(new Intent(AppConstants.auKeyStatusUpdateAction));
		String msg = null;
		String act = "";
		// Status 0 maps to the reconnection-exception text and action, and status 1 to the
		// disconnect text and action.
		switch (status) {
		case 0:
			msg = ResourceUtils.getString(context,
					StringResourceIds.abkey_reconnection_exception);
			act = ABKeyKeyInputActivity.ACTION_ABKEY_RECONNECTION_EXCEPTION;
			break;
		case 1:
			msg = ResourceUtils.getString(context,
					StringResourceIds.abkey_disconnected);
			act = ABKeyKeyInputActivity.ACTION_STATE_DISCONNECT;
			break;
		default:
			break;
		}
		destroyBatteryThread();
		sendBroadcast(new Intent(act));
		// 通过 EventBus 发送事件通知
		EventBus.getDefault().post(new ABKeyStateEvent());
		showToast2(msg);
		if (!isABKeyRuning())
			finish();
	}

	private void handleRequestResults(RequestResult result) {
		// A null result becomes code -1, which is ignored without a toast.
		if (result == null) {
			result = new RequestResult();
			result.setResult_code(-1);
			Log.w("ABKeySettingActivity",
					"handleRequestResults in results is null!");
		}
		int resultCode = result.getResult_code();
		switch (resultCode) {
		// Code 0 starts a download only when update info is present; otherwise nothing happens.
		// Codes 1 and 2 show their own hints, and any other code except -1 shows the "already
		// newest" hint.
		case 0:
			UpdateInfo info = result.getInfo();
			if (info == null)
				return;
			showFirmwareProgress();
			downloadFirmware(info);
			break;
		case 1:
			showToast2(ResourceUtils.getString(context,
					StringResourceIds.abkey_update_is_new));
			break;
		case 2:
			showToast2(ResourceUtils.getString(context,
					StringResourceIds.abkey_update_is_support_new));
			break;
		case -1:
			break;
		default:
			showToastById(StringResourceIds.abkey_update_is_new);
		}
	}

	/**
	 * Clears only the device fields; the two bind-state labels are set by their callers.
	 */
	private void clearViews() {
		batteryLevelText.setText("");
		snText.setText("");
		macText.setText("");
		capacityText.setText("");
		firmwareVersionText.setText("");
		nameText.setText("");
	}

	/**
	 * Finishes the screen once the manager no longer holds the path, and returns true so callers
	 * can stop at once.
	 */
	private boolean checkAKeyExists() {
		if (AKeyManager.getInstance().getAKey(abKey.getPath()) == null) {
			this.finish();
			return true;
		}
		return false;
	}

	private void setABKeyListeners() {
		abKey.setOnABKeyDisconnectedListener(abKeyListener);
		abKey.setOnReconnectionExceptionListener(abKeyListener);
		abKey.setOnKeyListener(abKeyListener);
	}

	private void startBatteryThreadIfBound() {
		if (isBindSameAKey())
			startBatteryThread();
	}

	/**
	 * Only judgement code 1 counts as bound to this same key. Every other code is treated as not
	 * bound, and the manager is asked again on each call.
	 */
	private boolean isBindSameAKey() {
		int result = AKeyManager.getInstance().judgeAKeyBinding(abKey);
		if (result == 1) {
			Log.e("ABKeySettingActivity", "CASE_BINDED_AND_AKEY_SAME");
			return true;
		} else {
			Log.e("ABKeySettingActivity", "no same!");
			return false;
		}
	}

	private void modifyDeviceName(final String name) {
		if (name == null) {
			return;
		}

		int result = 1;
		// Length is checked in bytes of the platform default charset, which is UTF-8 on Android.
		// "ABCDEFGH" is 8 bytes and passes, while three CJK characters take 9 bytes and are
		// rejected, even though the dialog allows 8 characters.
		if (name.trim().isEmpty()) {
			// 空
			result = 3;
		} else if (name.getBytes().length > 8) {
			// 大于 8byte
			result = 2;
		} else {
			// 合规
			result = 1;
		}
		switch (result) {
		case 1:
			// The new name is applied to the stored device info and the label first. A background
			// thread then writes it to the device, and on failure or exception it posts 113 with
			// the old name so the handler can roll back.
			final String oldName = nameText.getText().toString();
			abKey.getBleDeviceInfo().setSystemId(name);
			nameText.setText(name);
			new Thread() {
				@Override
				public void run() {
					boolean succeeded;
					try {
						succeeded = abKey.setDivceName(name);
					} catch (Exception e) {
						e.printStackTrace();
						succeeded = false;
					}
					if (!succeeded) {
						messageHandler.sendMessage(messageHandler
								.obtainMessage(113, oldName));
					}
				}
			}.start();
			break;
		case 2:
			showNameErrorDialog();
			break;
		case 3:
			Toast.makeText(
					this,
					getResources().getString(StringResourceIds.abkey_modifydevicename_error_2),
					Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

	private void updateTitleColor() {
		View moduleTitleOne = findViewById(ResourceIds.main_head);
		// The header and the back button's selector follow the current security mode, using secure
		// or non-secure colours.
		if (AKeyManager.isSecurity()) {
			moduleTitleOne.setBackgroundColor(getResources().getColor(
					ColorRes2.sec_title_unpress));
			titleBackText.setBackgroundResource(DrawableResources2.sec_title_selector);
		} else {
			moduleTitleOne.setBackgroundColor(getResources().getColor(
					ColorRes2.unsec_title_unpress));
			titleBackText.setBackgroundResource(DrawableResources2.unsec_title_selector);
		}

	}

	/**
	 * 注册状态广播
	 */
	private void registerStateReceiver() {
		// The flag is set before registering, and unregisterStateReceiver relies on it.
		this.isReceiverRegistered = true;
		final IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_UPDATE_BINDED_INIT);
		filter.addAction(AppConstants.abkeyBluetoothCloseAction);
		AkeyChatUtils.registerNewReceiver(this, stateReceiver, filter);
	}

	private void init() {
		nameText = (TextView) findViewById(ResourceIds.abkey_name);
		// 左上角 返回按紐
		titleBackText = (TextView) findViewById(ResourceIds.tv_title_back);
		// 绑定状态
		bindNameText = (TextView) findViewById(ResourceIds.abkey_bind_name);
		// 电池电量状态
		batteryLevelText = (TextView) findViewById(ResourceIds.abkey_batterylevel_name);
		// 序列号
		snText = (TextView) findViewById(ResourceIds.abkey_sn_name);
		// MAC地址
		macText = (TextView) findViewById(ResourceIds.abkey_mac_tv);
		// 硬件最大容量
		capacityText = (TextView) findViewById(ResourceIds.abkey_tf_capacity_name);
		// 固件版本
		firmwareVersionText = (TextView) findViewById(ResourceIds.abkey_firmwareversion_name);
		// 是否绑定 akey
		isBindText = (TextView) findViewById(ResourceIds.abkey_isbind_name);

		bindButton = findViewById(ResourceIds.abkey_bind);
		lookForButton = findViewById(ResourceIds.abkey_lookfor);
		updateButton = findViewById(ResourceIds.abkey_update);

		bindButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Binding needs a working XMPP connection; without one, a network-error toast is
				// shown and nothing is queued.
				if (!XmppConnectionManager.Companion.getInstance().isEffective()) {
					getIBaseActivity().showToast(ResourceUtils.
							getString(context,
									StringResourceIds.net_err_op_failed));
					return;
				}
				// Any pending 112 message is removed and a new one is posted 1 s later, so several
				// taps within a second end up as one action. The other controls use the same
				// pattern.
				messageHandler.removeMessages(112);
				Message msg = messageHandler.obtainMessage(112, ResourceIds.abkey_bind);
				messageHandler.sendMessageDelayed(msg, 1000);
			}
		});

		lookForButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Locate, update and rename are offered only when this exact key is bound;
				// otherwise a "not bound" hint is shown.
				if (isBindSameAKey()) {
					messageHandler.removeMessages(112);
					Message msg = messageHandler.obtainMessage(112,
							ResourceIds.abkey_lookfor);
					messageHandler.sendMessageDelayed(msg, 1000);
				} else {
					Toast.makeText(
							context,
							ResourceUtils.getString(context,
									StringResourceIds.abkey_notbind_operation_hint),
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		updateButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (isBindSameAKey()) {
					messageHandler.removeMessages(112);
					Message msg = messageHandler.obtainMessage(112,
							ResourceIds.abkey_update);
					messageHandler.sendMessageDelayed(msg, 1000);
				} else {
					Toast.makeText(
							context,
							ResourceUtils.getString(context,
									StringResourceIds.abkey_notbind_operation_hint),
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		titleBackText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ABKeySettingActivity.this.finish();
			}
		});
		nameText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isBindSameAKey()) {
					messageHandler.removeMessages(112);
					Message msg = messageHandler.obtainMessage(112,
							ResourceIds.abkey_name);
					messageHandler.sendMessageDelayed(msg, 1000);
				} else {
					Toast.makeText(
							context,
							ResourceUtils.getString(context,
									StringResourceIds.abkey_notbind_operation_hint),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Does nothing once the manager has dropped the key. An initialised key runs the task at once.
	 * Otherwise BindABKeyTask runs first; on success it re-registers the listeners and then runs
	 * the task, and on failure it disconnects and clears the running flag.
	 */
	private void runIfBound(final Task task) {
		if (AKeyManager.getInstance().getAKey(
				abKey.getPath()) == null)
			return;
		if (abKey.isBindingBeforeInit()) {
			task.run();
		} else {
			new BindABKeyTask(this, abKey, new OnResultCallback() {
				public void onResult(boolean result) {
					if (result) {
						abKey.setOnABKeyDisconnectedListener(abKeyListener);
						abKey.setOnReconnectionExceptionListener(abKeyListener);
						abKey.setOnKeyListener(abKeyListener);
						task.run();
					} else {
						Log.e("BluetoothBleService",
								"ABKeySettingActivity open error  disconnectABKey");
						abKey.disconnectABKey(false);
						checkAKeyExists();
						setIsABKeyRuning(false);
					}
				}
			}).exec(new Void[0]);
		}
	}

	private void showBoundState() {
		bindNameText.setText(ResourceUtils.getString(context,
				StringResourceIds.akey_unbind));
		isBindText.setText(ResourceUtils.getString(context, StringResourceIds.is_bind));
		refreshDeviceInfo();
	}

	/**
	 * Cannot be cancelled by back or by an outside touch; only the download's completion listener
	 * closes it.
	 */
	private void showFirmwareProgress() {
		firmwareProgressDialog = new ProgressDialog(this.context);
		firmwareProgressDialog.setMessage(ResourceUtils.getString(context,
				StringResourceIds.abkey_update_downing_firmware));
		firmwareProgressDialog.setCancelable(false);
		firmwareProgressDialog.setCanceledOnTouchOutside(false);
		recordDialog(firmwareProgressDialog);
		if (context instanceof Activity) {
			AutoSizeHelper.cancelAutoSize((Activity) context);
		}
		firmwareProgressDialog.show();
	}

	private void showProgress() {
		progressDialog = new ProgressDialog(this.context);
		progressDialog.setMessage("");
		// Unlike the download dialog, this one can be cancelled, and cancelling stops the running
		// version fetcher.
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				stopFirmwareChecker();
			}
		});
		recordDialog(progressDialog);
		if (context instanceof Activity) {
			AutoSizeHelper.cancelAutoSize((Activity) context);
		}
		progressDialog.show();
	}

	private void refreshDeviceInfo() {
		BleDeviceInfo device = abKey.getBleDeviceInfo();

		if (device == null) {
			clearViews();
		} else {
			int levelCount = device.getBatteryLevelCount();
			// The battery text changes only when the level count is 1 or 3; otherwise the old text
			// stays. The int cast drops any fraction, so 57.8 shows as "57%".
			if ((levelCount == 1) || (levelCount == 3)) {
				String batteryLevel = (int) device.getBatteryLevel() + "%";

				batteryLevelText.setText(batteryLevel);
			}
			snText.setText(device.getSerialNumber());
			macText.setText(abKey.getPath());

			String capacityinfo = String.format(ResourceUtils.getString(
					context, StringResourceIds.capacity), device.getCapacity());
			capacityText.setText(capacityinfo);

			firmwareVersionText.setText(device.getFirmwareRevision());
			String temp = device.getSystemId();
			// The raw default system id "ABKEY" is shown as the localised default name.
			if ("ABKEY".equals(temp))
				temp = ResourceUtils.getString(context,
						StringResourceIds.abkey_default_name);
			nameText.setText(temp);

			Log.i("ABKeySettingActivity",
					"SoftwareRevision is:" + device.getSoftwareRevision());
			Log.i("ABKeySettingActivity",
					"HardwareRevision is:" + device.getHardwareRevision());
		}
	}

	private void showEditNameDialog() {
		final EditTextDialog d = new EditTextDialog(this);
		d.setTitle(StringResourceIds.abkey_modifydevicename);
		d.setCanceledOnTouchOutside(false);
		d.setButtons(new int[] { StringResourceIds.cancel, StringResourceIds.ok },
				new View.OnClickListener() {
					public void onClick(View v) {
						int id = v.getId();
						// The buttons array is {cancel, ok}, so BUTTON_2 is ok and BUTTON_1 is
						// cancel. Both finish the screen if the key is gone, and both clear the
						// running flag.
						if (id == CommonDialog.BUTTON_2) {
							d.dismiss();
							if (checkAKeyExists()) {
								return;
							}
							setIsABKeyRuning(false);

							String newName = d.getInputText();
							modifyDeviceName(newName);
						} else if (id == CommonDialog.BUTTON_1) {
							d.dismiss();
							if (checkAKeyExists()) {
								return;
							}
							setIsABKeyRuning(false);
						}
					}
				});
		// Limits input to 8 characters on one line. The byte limit in modifyDeviceName can still
		// reject multi-byte names.
		d.setMaxInputLength(8);
		d.setMaxInputLines(1);

		// Not recorded or shown once finishing, so the dialog map never holds a dialog that was
		// never shown.
		if (!isFinishing()) {
			recordDialog(d);
			d.show();
		}
	}

	private void showNameErrorDialog() {
		final CommonDialog d = new CommonDialog(this);
		d.setTitle(StringResourceIds.abkey_modifydevicename);
		d.setContent(StringResourceIds.abkey_modifydevicename_error_1);
		d.setButtons(new int[] { StringResourceIds.ok }, new View.OnClickListener() {
			public void onClick(View v) {
				if (v.getId() == CommonDialog.BUTTON_1) {
					d.dismiss();
				}
			}
		});
		recordDialog(d);
		d.show();
	}

	private void showUnboundState() {
		bindNameText.setText(ResourceUtils.getString(context,
				StringResourceIds.akey_bind));
		isBindText.setText(ResourceUtils.getString(context, StringResourceIds.not_bind));

		clearViews();
	}

	/**
	 * Synchronized and closes any unbinding dialog still showing, so at most one stays open. Mode
	 * 256 is passed on unchanged. The view is redrawn only on success, but the running flag is
	 * always cleared.
	 */
	private synchronized void showUnbindingDialog(String passcode) {
		if ((unbindDialog != null) && unbindDialog.isShowing()) {
			unbindDialog.dismiss();
		}

		unbindDialog = AKeyManager.getInstance().showUnbindingAlertDialog(this,
				passcode, new OnResultCallback() {

					@Override
					public void onResult(boolean result) {
						if (result) {
							refreshView();
						}
						checkAKeyExists();
						setIsABKeyRuning(false);
					}
				}, 256);
	}

	private void refreshView() {
		if (isBindSameAKey()) {
			showBoundState();
		} else {
			// Losing the binding also stops battery polling. The bound branch does not start it;
			// onCreate and the bind callback do that.
			destroyBatteryThread();
			showUnboundState();
		}
		updateTitleColor();
	}

	private void startBatteryThread() {
		if (batteryThread == null) {
			batteryThread = new BatteryUpdateThread();
		}
		// A Thread can be started only once, so starting only from the NEW state avoids an
		// IllegalThreadStateException when called again while the thread runs.
		if ((batteryThread != null)
				&& Thread.State.NEW.equals(batteryThread.getState()))
			batteryThread.start();
	}

	/**
	 * The request code picks the onActivityResult branch, and the type travels as the
	 * "verify_type_key" extra.
	 */
	private void showPasscodeInputView(int request, int AKeyType) {
		Intent intent = new Intent(this, PasscodeActivity.class);
		intent.putExtra("verify_type_key", AKeyType);
		startActivityForResult(intent, request);
	}

	private void stopFirmwareChecker() {
		if (firmwareChecker != null)
			firmwareChecker.destroy();
	}

	private void showToastById(int id) {
		Toast.makeText(context, id, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Posts to the UI thread, so it can be called from the battery thread or any device callback.
	 */
	private void showToast2(final String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void unregisterStateReceiver() {
		// 销毁广播
		if (this.isReceiverRegistered)
			unregisterReceiver(stateReceiver);
	}

	/**
	 * Keeps the current object when the manager returns null or a key that is not an ABKey for
	 * this path.
	 */
	private void refreshABKeyFromManager() {
		AKey sdk = AKeyManager.getInstance()
				.getAKey(abKey.getPath());
		if ((sdk != null) && (sdk instanceof ABKey))
			this.abKey = ((ABKey) sdk);
	}

	public synchronized boolean isABKeyRuning() {
		return this.isRuning;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		Log.e("ABKeySettingActivity", "requestCode" + requestCode
				+ "resultCode " + resultCode);

		// With no result intent, the passcode is the empty string.
		final String passcodeString = data == null ? "" : data
				.getStringExtra("passcode");

		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 78:
				Log.d("ABKeySettingActivity", "not bind.");
				// Request 78 comes from key input while the device is not yet bound. A confirmed
				// binding starts the poller and redraws the view; a refused one disconnects the
				// device.
				AKeyManager.getInstance().showBindingAlertDialog(this, abKey,
						new OnResultCallback() {
							public void onResult(boolean result) {
								if (result) {
									startBatteryThread();
									refreshView();
								} else {
									Log.e("BluetoothBleService",
											"ABKeySettingActivity disconnectABKey");
									abKey.disconnectABKey(false);
								}
								checkAKeyExists();
								setIsABKeyRuning(false);
							}
						});
				break;
			case 43:
				Log.i("ABKeySettingActivity",
						"verify passcode in result2");

				new ConfirmBindingTask(this, new OnResultCallback() {
					@Override
					public void onResult(boolean result) {
						refreshView();
						checkAKeyExists();
						setIsABKeyRuning(false);
					}
				}).exec(passcodeString);
				break;
			case 80:
				Log.d("ABKeySettingActivity", "unbind dialog in list else branch.");
				// Request 80 passes the entered passcode to the unbinding dialog.
				showUnbindingDialog(passcodeString);
				break;
			case 40:
				Log.i("ABKeySettingActivity", "verify this verify passcode");

				final String verifyPasscode = passcodeString;

				// Result 3 opens key input under request 80 with the verified passcode, so the
				// flow goes on in the case 80 branch. Results 1 and 2 show failure toasts. Any
				// other result only returns.
				new ActivatePasscodeTask(context, "akey.passcode.binding",
						new ResultCallback() {

							@Override
							public void onResult(int result) {
								if (checkAKeyExists()) {
									setIsABKeyRuning(false);
									return;
								}
								switch (result) {
									case 1:
										getIBaseActivity().showToast(getResources().
												getString(StringResourceIds.setup_passcode_failed));
										break;
									case 2:
										getIBaseActivity().showToast(getResources().
												getString(StringResourceIds.varified_passcode_fail_failedconnection));
										break;
									case 3:
										ABKeyKeyInputActivity.startABKeyKeyInputActiviy(
												ABKeySettingActivity.this,
												80, verifyPasscode, abKey);
										break;
								}
							}
						}).exec(passcodeString);
				break;
			}
		} else {
			if (resultCode == RESULT_CANCELED) {
				// A cancelled key input for a device that is still not bound disconnects it. Every
				// cancel then checks that the key exists and clears the running flag.
				if ((requestCode == 78) && (!isBindSameAKey())) {
					Log.e("BluetoothBleService",
							"ABKeySettingActivitydisconnectABKey");
					abKey.disconnectABKey(false);
				}
				checkAKeyExists();
				setIsABKeyRuning(false);
				Log.i("ABKeySettingActivity", "no on key");
			}
			Log.i("ABKeySettingActivity", "other the resultcode is " + resultCode);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceIds2.abkey_settings);

		Bundle bundle = getIntent().getExtras();
		String path = bundle.getString("abkey_key", "");
		AKey sdk = AKeyManager.getInstance().getAKey(
				path);
		// The running flag is raised before the views are wired, and onResume clears it.
		// setABKeyListeners needs abKey, so it runs after the assignment.
		if (isABKeyOrFinish(sdk)) {
			this.abKey = (ABKey) sdk;
			Log.d("ABKeySettingActivity", "ABKey path is " + path);
			setIsABKeyRuning(true);
			init();
			moduleHelper = new FirmwareRequest();
			this.moduleHelper.setModule("mcu");

			this.dialogs = new SparseArray();
			// 注册广播 BroadcastReceiver
			this.registerStateReceiver();
			// 设置 ABKey 监听
			this.setABKeyListeners();
			startBatteryThreadIfBound();
		}
	}

	@Override
	protected void onDestroy() {
		// Pending delayed 112 clicks and 113 rollbacks are removed first, so none runs against a
		// torn-down screen. The fetcher and the battery thread are then stopped before the
		// receiver and the dialogs are released.
		messageHandler.removeCallbacksAndMessages(null);
		stopFirmwareChecker();
		clearBatteryLevel();
		destroyBatteryThread();
		unregisterStateReceiver();
		dismissDialogs();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws from the current binding state each time the screen returns, finishes if the key
		// was removed, and clears the running flag left from onCreate or from an unfinished flow.
		refreshView();
		checkAKeyExists();
		setIsABKeyRuning(false);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	public synchronized void setIsABKeyRuning(boolean isRuning) {
		this.isRuning = isRuning;
	}
}
