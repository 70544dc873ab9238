/*
 * Lets an activity's window show above the lock screen by setting FLAG_SHOW_WHEN_LOCKED in
 * initActivity.
 */
package im.utils;

import android.app.Activity;
import android.view.WindowManager;

public class FlagSecureScreenLock extends ScreenLock{


	public void initActivity(Activity act ) {
		act.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
	}



	public void lock() {
	}



	public void unlock() {		
	}
	

}
