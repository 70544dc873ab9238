package observer;

import android.util.Log;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Observer whose subscription stays reachable through the public disposable field, so the code that
 * holds the callback can cancel the stream. Subclasses override only the callbacks they need; an
 * error that no subclass handles is logged.
 */
public class ObservableCallback<T> implements Observer<T> {
    public Disposable disposable;

    @Override
    public void onSubscribe(Disposable d) {
        disposable = d;
    }

    @Override
    public void onNext(T t) {
    }

    @Override
    public void onError(Throwable e) {
        Log.w("ObservableCallback", "stream failed", e);
    }

    @Override
    public void onComplete() {
    }
}
