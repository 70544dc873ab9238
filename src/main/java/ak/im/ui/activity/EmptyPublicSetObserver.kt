/*
 * Casts each emitted item to UserPublicSetResponse and discards it; an item of any other type
 * throws ClassCastException.
 */
package ak.im.ui.activity

import com.asim.protobuf.Akeychat
import rx.RxObserver

/*
empty observer
 */
class EmptyPublicSetObserver: RxObserver<Any>() {
    override fun onNext(o: Any){
        onNext(o as Akeychat.UserPublicSetResponse)
    }
    fun onNext(response: Akeychat.UserPublicSetResponse) {
        // no impl here
    }
}
