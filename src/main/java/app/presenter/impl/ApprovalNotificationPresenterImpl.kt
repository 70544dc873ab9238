/*
 * Pages through the approval notices kept in the local message table. queryPage builds a deferred
 * query that loadApprovals and loadNextPage run on the io scheduler, delivering rows on the main
 * thread. loadApprovals replaces the list and resets loadedCount. loadNextPage appends rows and
 * uses loadedCount as its offset. loadingNext allows one next-page query at a time. destroy drops
 * any pending result.
 */
package app.presenter.impl

import ak.im.module.ChatMessage
import app.attach.MessageListView
import app.contract.ApprovalUnreadPresenter
import im.sdk.manager.AppConfigManager
import im.sdk.manager.MessageManager
import im.sdk.manager.SessionManager
import im.utils.Log
import im.utils.TimeUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * Loads the approval notices stored on this device, newest first, a page of PAGE_SIZE at a time,
 * and marks the approval notice session read.
 */
class ApprovalNotificationPresenterImpl(private val view: MessageListView) : ApprovalUnreadPresenter {

    /**
     * Rows handed to the view so far, which is the offset of the next page; it is changed only in
     * subscribers that run on the main thread.
     */
    private var loadedCount = 0
    /**
     * Set before a next-page query and cleared in doFinally on success, error or disposal, so
     * repeated scroll calls while one is pending return at once.
     */
    private var loadingNext = false
    private val disposables = CompositeDisposable()

    private fun queryPage(offset: Int): Observable<List<ChatMessage>> {
        // fromCallable defers the query until subscription, so it runs on whatever scheduler
        // subscribeOn picks rather than on the caller's thread.
        return Observable.fromCallable {
            // In SQLite "LIMIT a , b" skips a rows and returns up to b; with loadedCount 40 this
            // is LIMIT 40 , 20, the 41st to 60th newest notices.
            val sql = "SELECT * FROM im_msg_his WHERE chatType = ? AND status != ? ORDER BY timestamp DESC LIMIT ? , ?"
            @Suppress("UNCHECKED_CAST")
            val list = MessageManager.getInstance().queryForList<ChatMessage>(
                MessageManager.getInstance().chatMessageRowMapper, sql,
                *arrayOf("approval_notice", "hide", offset.toString(), PAGE_SIZE.toString())
            ) as List<ChatMessage>?
            list ?: emptyList()
        }
    }

    override fun loadApprovals() {
        disposables.add(queryPage(0)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ list ->
                loadedCount = list.size
                view.refreshData(ArrayList(list))
            }, { e ->
                Log.w(TAG, "load approvals failed: " + e.message)
                // On failure the view is given an empty list, so it never keeps rows from before
                // this reload.
                view.refreshData(ArrayList())
            }))
    }

    override fun loadNextPage() {
        if (loadingNext) return
        loadingNext = true
        disposables.add(queryPage(loadedCount)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally { loadingNext = false }
            .subscribe({ list ->
                loadedCount += list.size
                view.addData(ArrayList(list))
            }, { e ->
                Log.w(TAG, "load next approvals failed: " + e.message)
            }))
    }

    /** Marks the approval notice session read, here and on the server. */
    override fun clearUnread() {
        // The session is addressed by this fixed local part joined to the configured server's xmpp
        // domain.
        val with = "notification_workflow@notification." + AppConfigManager.getInstance().server.xmppDomain
        SessionManager.getInstance().cleanUnreadMsgOnRemoteAndLocalByWith(with, 0, TimeUtils.getRightTime().toString())
    }

    override fun destroy() {
        // clear disposes the pending queries so none of their callbacks reaches the view, while
        // leaving the container usable.
        disposables.clear()
    }

    companion object {
        private const val TAG = "ApprovalNotification"
        private const val PAGE_SIZE = 20
    }
}
