package app.config

import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object RxSchedulersUtil {

    /**
     * Runs the upstream work on the io scheduler and delivers the results on the main thread.
     */
    @JvmStatic
    fun <T> applyObservableAsync(): ObservableTransformer<T, T> {
        return ObservableTransformer { upstream ->
            upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        }
    }
}
