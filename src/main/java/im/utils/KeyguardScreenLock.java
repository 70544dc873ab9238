/*
 * Controls the keyguard through a KeyguardLock made in initActivity, which must run before lock or
 * unlock: unlock disables the keyguard and sets locked, and lock re-enables it only once unlock
 * has run.
 */
package im.utils;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;

public class KeyguardScreenLock extends ScreenLock {
	private boolean locked = false;
	private KeyguardManager keyguardManager;
	private KeyguardManager.KeyguardLock keyguardLock;
	private Context context;



	@Override
	public void initActivity(Activity act ) {
		context = act;
		keyguardManager = (KeyguardManager) act.getSystemService(Context.KEYGUARD_SERVICE);
		keyguardLock = keyguardManager.newKeyguardLock("com.csipsimple.inCallKeyguard");
	}



	@Override
	public void lock() {
		if( locked  )
            keyguardLock.reenableKeyguard();
	}



	@Override
	public void unlock() {
		locked = true;
		keyguardLock.disableKeyguard();
	}

}
