package observer

import rx.RxObserver

/**
 * Observer built from a single function that receives every item; like every RxObserver it can
 * be disposed to cancel the stream.
 */
class ConsumerObserver<T : Any>(private val onItem: (T) -> Unit) : RxObserver<T>() {
    override fun onNext(t: T) {
        onItem(t)
    }
}
