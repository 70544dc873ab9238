package ak.im.ui.activity;

import app.im.ui.view.AutoDisposeBindable;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.AutoDisposeConverter;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import java.io.IOException;

/**
 * Base of the app's fragments: the host context (as context and mContext) from onAttach on,
 * streams bound to the fragment's lifetime, toasts, the host's progress dialog, broadcasts, and
 * one audio player that the fragment releases when it is destroyed.
 */
public class BaseFragment extends Fragment implements AutoDisposeBindable {
    protected Context context;
    protected Context mContext;

    private MediaPlayer player;
    private String audioSource;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        this.mContext = context;
    }

    /**
     * Streams bound with this are disposed at ON_DESTROY.
     */
    @Override
    @MainThread
    @NonNull
    public <X> AutoDisposeConverter<X> bindAutoDispose() {
        return AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY));
    }

    public void showToast(String msg) {
        Context c = getContext();
        if (c != null && !TextUtils.isEmpty(msg)) {
            Toast.makeText(c.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    public void showToast(int resId) {
        Context c = getContext();
        if (c != null) {
            showToast(c.getString(resId));
        }
    }

    /**
     * The progress dialog is the host activity's, so it outlives a fragment switch; without a
     * host (before attach, after detach) these do nothing.
     */
    public void showPGDialog(String title, String msg) {
        IBaseActivity host = hostBaseActivity();
        if (host != null) {
            host.showPGDialog(title, msg);
        }
    }

    public void showPGDialog(String title, String msg, boolean cancelable) {
        IBaseActivity host = hostBaseActivity();
        if (host != null) {
            host.showPGDialog(title, msg, cancelable);
        }
    }

    public void dismissPGDialog() {
        IBaseActivity host = hostBaseActivity();
        if (host != null) {
            host.dismissPGDialog();
        }
    }

    private IBaseActivity hostBaseActivity() {
        return getActivity() instanceof BaseActivityDelegate
                ? ((BaseActivityDelegate) getActivity()).getIBaseActivity() : null;
    }

    /**
     * Hands the intent to the app's receivers as a broadcast.
     */
    protected void processIntent(Intent intent) {
        Context c = getContext();
        if (c != null) {
            c.sendBroadcast(intent);
        }
    }

    /**
     * Stops what the player is playing; uri is what startAudio plays next.
     */
    protected void stopAudio(String uri) {
        if (player != null && player.isPlaying()) {
            player.stop();
        }
        audioSource = uri;
    }

    /**
     * Plays the file given to stopAudio; onDone runs when it has played to the end.
     */
    protected void startAudio(MediaPlayer.OnCompletionListener onDone) {
        if (audioSource == null) {
            return;
        }
        if (player == null) {
            player = new MediaPlayer();
        } else {
            player.reset();
        }
        try {
            player.setDataSource(audioSource);
            player.setOnCompletionListener(onDone);
            player.prepare();
            player.start();
        } catch (IOException | IllegalStateException e) {
            releasePlayer();
            showToast(e.getMessage());
        }
    }

    protected void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }
}
