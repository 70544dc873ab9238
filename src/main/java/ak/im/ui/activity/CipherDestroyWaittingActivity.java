package ak.im.ui.activity;

import app.im.R;
import app.im.ResourceIds;
import app.im.StringResourceIds;
import im.sdk.manager.MessageManager;
import im.utils.Log;

import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Shown while a cipher destroy command is carried out: every message up to the command's time
 * ("hideAll_CipherMessages_time") is hidden, off the main thread, then the screen closes.
 */
public class CipherDestroyWaittingActivity extends SwipeBackActivity {
    private static final String TAG = "CipherDestroyWaitting";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cipher_destroy_waitting);
        setSwipeBackEnable(false);
        TextView hint = findViewById(ResourceIds.loading_text);
        hint.setText(StringResourceIds.waiting);
        String destroyTime = getIntent().getStringExtra("hideAll_CipherMessages_time");
        String messageId = getIntent().getStringExtra("message_id");
        Observable.fromCallable(() -> MessageManager.getInstance().hideAllCipherMessages(destroyTime))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindAutoDispose())
                .subscribe(count -> {
                    Log.i(TAG, "destroy " + messageId + " hid " + count + " messages up to " + destroyTime);
                    finish();
                }, e -> {
                    Log.e(TAG, "destroy " + messageId + " failed: " + e.getMessage());
                    finish();
                });
    }

    /**
     * The destroy runs to its end; back does not leave it half done.
     */
    @Override
    public void onBackPressed() {
    }
}
