package app.presenter.impl

import ak.im.module.ChatMessage
import app.attach.ChatMessageListView
import im.sdk.manager.FriendsMucNotifier
import im.sdk.manager.SessionManager
import im.utils.Log
import im.utils.TimeUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import app.contract.NotificationPresenter

/**
 * Loads the friend and group notifications of the list's type (all, friend, group or complaint),
 * newest first, a page of PAGE_SIZE at a time, and marks the notification session read.
 */
class NotificationPresenterImpl(private val view: ChatMessageListView) : NotificationPresenter {

    private var loadedCount = 0
    private val disposables = CompositeDisposable()

    override fun loadNotifications() {
        disposables.add(FriendsMucNotifier.getInstance()
            .queryNotificationListWithRx(0, PAGE_SIZE, view.notificationListType)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ list ->
                loadedCount = list.size
                view.refreshData(list)
            }, { e ->
                Log.w(TAG, "load notifications failed: " + e.message)
                view.refreshData(ArrayList())
            }))
    }

    override fun loadNextPage() {
        disposables.add(FriendsMucNotifier.getInstance()
            .queryNotificationListWithRx(loadedCount, PAGE_SIZE, view.notificationListType)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ list ->
                loadedCount += list.size
                view.addData(list)
            }, { e ->
                Log.w(TAG, "load next notifications failed: " + e.message)
            }))
    }

    /** Marks the notification session read, here and on the server. */
    override fun clearUnread() {
        SessionManager.getInstance().cleanUnreadMsgOnRemoteAndLocalByWith(
            FriendsMucNotifier.getInstance().notificationWith, 0, TimeUtils.getRightTime().toString()
        )
    }

    /**
     * Whether the message belongs on this list: any notification for the "all" list, else one
     * whose type is of the list's kind.
     */
    override fun isCurrentPageMsg(message: ChatMessage): Boolean {
        val prefix = when (view.notificationListType) {
            "type_notification_fragment_friend" -> "friendsandmucrooms_notification.friend"
            "type_notification_fragment_group" -> "friendsandmucrooms_notification.mucroom"
            "type_notification_fragment_complaint" -> "friendsandmucrooms_notification.complain"
            else -> ""
        }
        return message.type?.startsWith(prefix) == true
    }

    companion object {
        private const val TAG = "NotificationPresenter"
        private const val PAGE_SIZE = 10
    }
}
