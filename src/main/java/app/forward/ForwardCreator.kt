package app.forward

import ak.im.module.ChatMessage
import ak.im.uitls.newtransform.AKCForwardModel
import ak.im.uitls.newtransform.NewTransformData.ForwardFailed
import ak.view.AKeyDialog
import android.app.Activity
import app.im.StringResourceIds
import im.utils.Log
import im.utils.ResourceUtils

/**
 * Starts a forward of the model it was given to the chosen receivers: asks the user to confirm
 * when asked to, then runs a ForwardHandler off the main thread (downloading files that must be
 * local first) and reports the outcome to the caller's callback.
 */
class ForwardCreator {

    private var model: AKCForwardModel? = null

    @Volatile
    private var handler: ForwardHandler? = null

    fun setModel(model: AKCForwardModel) {
        this.model = model
    }

    /**
     * @param peers         the receivers' names
     * @param tips          the text naming the receivers
     * @param showCompose   let the user confirm before anything is sent
     * @param fromRobot     the forward comes from a bot's reply, which is sent without asking
     * @param originMsgFrom a line telling where the messages come from, shown with the tips
     */
    fun didSelect(
        peers: Array<String>,
        activity: Activity,
        callback: ResultCallback?,
        tips: String,
        showCompose: Boolean,
        fromRobot: Boolean,
        originMsgFrom: String?
    ) {
        val forward = model
        if (forward == null || peers.isEmpty()) {
            Log.w(TAG, "nothing to forward or no receiver")
            callback?.onFailed()
            return
        }
        if (!showCompose || fromRobot) {
            start(forward, peers, callback)
            return
        }
        activity.runOnUiThread {
            val dialog = AKeyDialog(activity)
            dialog.setTitle(tips)
            if (!originMsgFrom.isNullOrEmpty()) {
                dialog.setMessage(originMsgFrom)
            }
            dialog.setPositiveButton(ResourceUtils.getString(activity, StringResourceIds.send)) {
                dialog.dismiss()
                start(forward, peers, callback)
            }
            dialog.setNegativeButton(ResourceUtils.getString(activity, StringResourceIds.cancel)) {
                dialog.dismiss()
            }
            dialog.setCanceledOnTouchOutside(false)
            dialog.show()
        }
    }

    private fun start(forward: AKCForwardModel, peers: Array<String>, callback: ResultCallback?) {
        val listener = object : ForwardStateListener {
            override fun onSuccess() {
                handler = null
                callback?.onSuccess()
            }

            override fun onFail(forwardFailed: ForwardFailed) {
                Log.w(TAG, "forward failed: $forwardFailed")
                handler = null
                callback?.onFailed()
            }

            override fun downLoading() {
                Log.i(TAG, "downloading files before forwarding")
            }

            override fun downLoadFailed() {
                handler = null
                callback?.onFailed()
            }

            override fun needDownLoad() {
                Log.i(TAG, "files must be downloaded first")
            }

            override fun waiting() {
                Log.i(TAG, "forwarding, waiting for the files to be sent")
            }

            override fun onCancel() {
                handler = null
                callback?.onFailed()
            }
        }
        val h = ForwardHandler(forward, listener, taskHash(forward, peers))
        handler = h
        // transmit waits for the sent files, so it must not run on the main thread.
        Thread({ h.prepare(peers, false, false) }, "forward").start()
    }

    /**
     * The same messages to the same receivers give the same hash, so a forward cut short can be
     * resumed where it stopped.
     */
    private fun taskHash(forward: AKCForwardModel, peers: Array<String>): String {
        val ids = forward.contents?.joinToString(",") {
            (it.origincontent as? ChatMessage)?.uniqueId ?: it.origincontent.hashCode().toString()
        } ?: ""
        return (ids + "|" + peers.joinToString(",")).hashCode().toString()
    }

    /**
     * A message the running forward waits for has been sent.
     */
    fun remindOneMsgFinish(uniqueId: String?) {
        if (uniqueId != null) {
            handler?.remindOneMsgFinish(uniqueId)
        }
    }

    companion object {
        private const val TAG = "ForwardCreator"
    }
}
