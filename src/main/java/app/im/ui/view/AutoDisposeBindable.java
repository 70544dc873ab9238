/*
 * Re-declares ActivityCallback's bindAutoDispose with main-thread and non-null annotations. It
 * yields an AutoDispose converter for any element type X.
 */
package app.im.ui.view;

import androidx.annotation.MainThread;

import callback.ActivityCallback;
import com.uber.autodispose.AutoDisposeConverter;

import org.jetbrains.annotations.NotNull;

public interface AutoDisposeBindable extends ActivityCallback {

    /**
     * 在主线程中绑定自动释放
     * @return AutoDisposable 对象
     */
    @MainThread
    @NotNull
    @Override
    <X> AutoDisposeConverter<X> bindAutoDispose();
}
