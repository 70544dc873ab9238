package ak.im.blue.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import ak.im.ui.activity.ActivitySupport;
import app.im.StringResourceIds;

/**
 * Shown once a firmware update has finished and the ABKey was closed: it tells the user to bind the
 * key again. Its only button closes it.
 */
public class ABKeyUpdateHintActivity extends ActivitySupport {

	public static void start(Context context) {
		Intent intent = new Intent(context, ABKeyUpdateHintActivity.class);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new AlertDialog.Builder(this)
				.setTitle(StringResourceIds.abkey_update_success)
				.setMessage(StringResourceIds.abkey_update_hint)
				.setPositiveButton(android.R.string.ok, (dialog, which) -> finish())
				.setOnCancelListener(dialog -> finish())
				.show();
	}
}
