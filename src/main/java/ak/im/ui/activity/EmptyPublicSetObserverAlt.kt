/*
 * Casts every emitted item to UserPublicSetResponse and does nothing with it; any other type fails
 * the cast with ClassCastException.
 */
package ak.im.ui.activity

import com.asim.protobuf.Akeychat
import rx.RxObserver

/*
empty observer
 */
class EmptyPublicSetObserverAlt: RxObserver<Any>() {
    override fun onNext(o: Any){
        onNext(o as Akeychat.UserPublicSetResponse)
    }
    fun onNext(response: Akeychat.UserPublicSetResponse) {
        // no impl here
    }
}
