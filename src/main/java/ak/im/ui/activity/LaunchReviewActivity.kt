/*
 * Collects a group review's subject, optional attachments, a visibility choice and per-index score
 * ranges, checks them locally, then asks GroupManager to create the review and, on success, opens
 * the new review's detail screen. Startup runs from onCreate into init, which wires the listeners,
 * resolves the group from the "aim_group" extra and builds the upload presenter; if no group is
 * found the screen finishes before the presenter exists. The subjectBlank flag, kept current by
 * the subject text stream, decides whether leaving asks for confirmation. shareToType is set from
 * the share-to picker's result and mapped to a visibility value only when the review is launched,
 * while a receiver registered between onStart and onStop restyles the title bar.
 */
package ak.im.ui.activity

import ak.event.SpeakException
import app.im.AppConstants
import app.im.ColorRes2
import app.im.DrawableRes2
import app.im.IdRes2
import app.im.LayoutRes2
import app.im.StringResources
import ak.im.module.AKStrException
import ak.im.module.Group
import ak.im.module.IQException
import ak.im.module.TransmissionBean
import im.sdk.manager.AppConfigManager
import im.sdk.manager.GroupManager
import im.sdk.manager.MessageManager
import app.im.ui.view.ReviewIndexLayout
import im.utils.AkeyChatUtils
import im.utils.Log
import im.utils.ResourceUtils
import app.presenter.impl.AttachUploadPresenterImpl
import ak.view.AKeyDialog
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.widget.EditText
import android.widget.ScrollView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.attach.RecyclerHolderView
import app.contract.AttachmentUploader
import com.asim.protobuf.Akeychat
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import kotlin.collections.first
import rx.RxObserver
import com.jakewharton.rxbinding2.widget.RxTextView
import kotlin.text.Regex

/**
 * Implements RecyclerHolderView by handing out attachRecyclerView and installing adapters on it;
 * the activity itself is the first argument given to AttachUploadPresenterImpl.
 */
class LaunchReviewActivity : SwipeBackActivity(), RecyclerHolderView {
    private var group: Group? = null
    private var titleBackView: TextView? = null
    private var launchReviewView: TextView? = null
    private lateinit var subjectEdit: EditText
    private var attachmentPickView: TextView? = null
    private var attachRecyclerView: RecyclerView? = null
    internal lateinit var reviewIndexLayout: ReviewIndexLayout
    private var headView: View? = null
    private lateinit var uploadPresenter: AttachmentUploader
    private var shareToView: TextView? = null

    /**
     * Visibility code: 2 means owner and administrators, 3 means everyone, and 1 or any other
     * value means only the creator. The default 1 matches the fallback read in onActivityResult.
     */
    private var shareToType: Int = 1

    /**
     * Starts true so back leaves without a dialog until non-blank text is typed; only
     * onSubjectTextChanged changes it.
     */
    private var subjectBlank = true

    /**
     * Ignores the intent's contents and only reapplies the title colors for the current group.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            updateTitleStyle()
        }
    }

    private fun init() {
        titleBackView = findViewById(IdRes2.tv_title_back)
        launchReviewView = findViewById(IdRes2.tv_launch_review)
        subjectEdit = findViewById(IdRes2.et_review_subject)
        attachmentPickView = findViewById(IdRes2.tv_attachment_pick)
        shareToView = findViewById(IdRes2.tv_share_to)
        shareToView?.setOnClickListener { onShareToClick(it) }
        attachmentPickView?.setOnClickListener { onAttachClick(it) }
        subjectEdit.setOnTouchListener { v, event -> onSubjectTouch(v, event) }
        // textChanges emits the current text on subscribe as well as on each edit, so subjectBlank
        // is computed right away; results are handled on the main thread.
        RxTextView.textChanges(subjectEdit).throttleFirst(0, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe { this.onSubjectTextChanged(it) }
        headView = findViewById(IdRes2.main_head)
        attachRecyclerView = findViewById(IdRes2.rv_upload_attach)
        reviewIndexLayout = findViewById(IdRes2.rl_index)
        titleBackView?.setOnClickListener { onBackClick(it) }
        launchReviewView?.setOnClickListener { onLaunchClick(it) }
        // The extra is turned into a simple name and looked up; an unknown group leaves group null
        // and ends the screen below.
        group = GroupManager.getInstance().getGroupBySimpleName(GroupManager.getInstance().getSimpleNameByGroupname(intent.getStringExtra("aim_group")))
        // Everything after this, including uploadPresenter and the scroll callback, is only set up
        // when a group was found.
        if (group == null) {
            Log.w(TAG, "group is null finish activity")
            finish()
            return
        }
        // The presenter is bound to this group's simple name and holds the attachment upload state
        // read by launchReview.
        uploadPresenter = AttachUploadPresenterImpl(this, iBaseActivity, group?.simpleName, 1)
        updateShareToLabel(shareToType)
        val sv = findViewById<ScrollView>(IdRes2.sv)
        // Each row added to the index layout triggers a scroll so the new row can be seen.
        reviewIndexLayout.addCallback = ScrollOnAddCallback(sv, this)
    }

    // Scrolls down so a newly added review index row becomes visible
    internal class ScrollOnAddCallback(private val scrollView: ScrollView, private val activity: LaunchReviewActivity) : ReviewIndexLayout.Callback {
        override fun callback() {
            // Scrolls to the larger of the two bottoms, e.g. scroll view bottom 1200 and index
            // layout bottom 1500 give a target y of 1500.
            val sH = scrollView.bottom
            val vH = activity.reviewIndexLayout.getBottom()
            scrollView.smoothScrollTo(0, Math.max(sH, vH))
        }
    }

    /**
     * Secure groups get the sec palette, other groups the unsec one; with a null group nothing is
     * restyled.
     */
    private fun updateTitleStyle() {
        if (group?.isSecurity == true) {
            headView?.setBackgroundColor(this.resources.getColor(ColorRes2.sec_title_unpress))
            titleBackView?.setBackgroundResource(DrawableRes2.sec_title_selector)
            launchReviewView?.setBackgroundResource(DrawableRes2.sec_title_selector)
        } else if (group != null) {
            headView?.setBackgroundColor(this.resources.getColor(ColorRes2.unsec_title_unpress))
            titleBackView?.setBackgroundResource(DrawableRes2.unsec_title_selector)
            launchReviewView?.setBackgroundResource(DrawableRes2.unsec_title_selector)
        }
    }

    override fun onStart() {
        super.onStart()
        val it = IntentFilter()
        it.addAction(AppConstants.auKeyStatusUpdateAction)
        // Registered here and removed in onStop, so the receiver is active only while the screen
        // is started.
        AkeyChatUtils.registerNewReceiver(this, receiver, it)
    }

    override fun onStop() {
        unregisterReceiver(receiver)
        super.onStop()
    }

    override fun onResume() {
        super.onResume()
        // Restyles on every resume, covering status broadcasts sent while the receiver was
        // unregistered.
        updateTitleStyle()
    }


    private fun onShareToClick(v: View) {
        // Request code 32 is matched in onActivityResult; the picker gets the current choice and
        // the "review" operation.
        val intent = Intent(this, VoteReviewShareToActivity::class.java)
        intent.putExtra("share_to_k", shareToType)
        intent.putExtra("op", "review")
        startActivityForResult(intent, 32)
    }

    private fun onAttachClick(v: View) {
        // Does nothing when the presenter reports that no more attachments may be added.
        if (uploadPresenter.isAllowAddAttach)
            uploadPresenter.startPickFile(null)

    }

    private fun onSubjectTouch(v: View, ev: MotionEvent): Boolean {
        // Past five lines the edit text scrolls itself: down and move events stop the parent
        // ScrollView from intercepting. Returning false still lets the EditText handle the touch.
        if (subjectEdit.lineCount > 5) {
            when (ev.action) {
                MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> v.parent.requestDisallowInterceptTouchEvent(true)
                MotionEvent.ACTION_POINTER_UP -> v.parent.requestDisallowInterceptTouchEvent(false)
            }
        }
        return false
    }

    private fun onSubjectTextChanged(s: CharSequence) {
        // Characters up to ' ' count as blank, so "  \n" gives true and " a " gives false.
        subjectBlank = TextUtils.isEmpty(s.toString().trim { it <= ' ' })
    }

    private fun onBackClick(v: View) {
        // With any typed subject, leaving goes through the abandon dialog instead of finishing
        // directly.
        if (subjectBlank)
            finish()
        else
            showAbandonDialog()
    }



    private fun onLaunchClick(v: View) {
        launchReview()
    }

    override fun onBackPressed() {
        // Same rule as the back button in the title bar.
        if (subjectBlank)
            super.onBackPressed()
        else
            showAbandonDialog()
    }

    /**
     * Checks run in a fixed order and stop at the first failure: permission to create, speaking
     * ban, subject presence and length, sensitive words, uploads still running, then index ranges;
     * only then is the server request made.
     */
    private fun launchReview() {
        // Members who are neither owner nor manager may create a review only when the group allows
        // members to vote.
        if (!group!!.isOwnerOrManager(AppConfigManager.getInstance().username)&&!group!!.allowMembersVote) {
            iBaseActivity.showHintDialog(ResourceUtils.getString(context, StringResources.review_not_allow_tips))
            return
        }
        // && binds tighter than ||, so this triggers for a non-manager in an owner-only group, or
        // for any banned member whatever their role; the ban message takes priority.
        if (!group!!.isOwnerOrManager(AppConfigManager.getInstance().username) && group!!.isOnlyOwnerVoice || group!!.isMemberBanSpeak(AppConfigManager.getInstance().username)) {
            if (group!!.isMemberBanSpeak(AppConfigManager.getInstance().username))
                iBaseActivity.showHintDialog(ResourceUtils.getString(context, StringResources.you_had_ban))
            else
                iBaseActivity.showHintDialog(ResourceUtils.getString(context, StringResources.group_banned_select_mode))


            return
        }
        // Uses the trimming getter, so outer blank characters do not count toward the length.
        val subject = subject
        if (TextUtils.isEmpty(subject)) {
            iBaseActivity.showToast(ResourceUtils.getString(context, StringResources.vote_sub_empty_hint))
            return
        }
        val subLen = subject.length
        // A one-character subject or one of 1001 characters is rejected, and the message shows the
        // actual length.
        if (subLen < 2 || subLen > 1000) {
            iBaseActivity.showToast(String.format(ResourceUtils.getString(context, StringResources.vote_sub_size_limit_hint), subLen))
            return
        }
        if (AppConfigManager.getInstance().checkSensitive(subject)) {
            iBaseActivity.showToast(ResourceUtils.getString(context, StringResources.lng_sensitive_topic_fobid_send_info))
            return
        }
        if (uploadPresenter.isUploading) {
            iBaseActivity.showToast(ResourceUtils.getString(context, StringResources.attachment_is_uploading_pls_wait))
            return
        }
        val vp: Akeychat.VisiblePersonnel
        // Same mapping as updateShareToLabel: unknown codes fall back to ONESELF.
        when (shareToType) {
            2 -> vp = Akeychat.VisiblePersonnel.MUCOWNER_AND_ADMINISTRATOR
            3 -> vp = Akeychat.VisiblePersonnel.ALL
            1 -> vp = Akeychat.VisiblePersonnel.ONESELF
            else -> vp = Akeychat.VisiblePersonnel.ONESELF
        }
        val reviewIndexes = reviewIndexLayout.getCurrentReviewIndex()
        // With no index rows, all index validation is skipped and the review is sent without
        // indexes.
        if (!reviewIndexes.isEmpty()) {
            val data = reviewIndexes.first()
            val size = reviewIndexes.size
            // One row is checked by checkReviewIndexDataIsValid with true, several by
            // checkReviewIndexDataList; 1 asks for an index name, 2 for a range, any other value
            // goes on to the per-row checks.
            val result = if (size == 1) reviewIndexLayout.checkReviewIndexDataIsValid(data, true)
            else reviewIndexLayout.checkReviewIndexDataList(reviewIndexes)
            if (result == 1) {
                iBaseActivity.showToast(StringResources.pls_input_index)
                return
            } else if (result == 2) {
                iBaseActivity.showToast(StringResources.pls_input_review_range)
                return
            } else {
                // Used as a set of index names, so a name that repeats aborts the launch.
                val reviewIndexSet = HashMap<String, String>()
                for (reviewIndex in reviewIndexes) {
                    if (reviewIndexSet.containsKey(reviewIndex.index)) {
                        iBaseActivity.showToast(StringResources.repeated_review_index)
                        return
                    }
                    reviewIndexSet[reviewIndex.index] = reviewIndex.index
                    val min = reviewIndex.min
                    val max = reviewIndex.max

                    // Both bounds are required; a row missing either one is rejected in the else
                    // branch.
                    if (!TextUtils.isEmpty(min) && !TextUtils.isEmpty(max)) {
                        // A bound is accepted only as digits of any length or as exactly one
                        // letter, e.g. "10" and "B" pass, "1.5" and "AB" fail.
                        val isNumMin = min.matches(Regex("[0-9]+")) || min.matches(Regex("[a-zA-Z]"))
                        val isNumMax = max.matches(Regex("[0-9]+")) || max.matches(Regex("[a-zA-Z]"))
                        if (!isNumMin || !isNumMax) {
                            iBaseActivity.showToast(ResourceUtils.getString(context,StringResources.review_index_score_limit_hint))
                            return
                        }

                        // Equal bounds such as "5" and "5" or "a" and "a" form no range.
                        if (min == max) {
                            iBaseActivity.showToast(ResourceUtils.getString(context,StringResources.review_index_score_limit_hint))
                            return
                        }

                        // After the checks above, a bound matching this pattern is a single
                        // letter.
                        val minIsChar = min.matches(Regex("[a-z,A-Z]+"))
                        val maxIsChar = max.matches(Regex("[a-z,A-Z]+"))
                        if (minIsChar && maxIsChar) {
                            if (min.length > 1) {
                                iBaseActivity.showToast(ResourceUtils.getString(context,StringResources.review_index_score_limit_hint))
                                return

                            }
                            if (max.length > 1) {
                                iBaseActivity.showToast(ResourceUtils.getString(context,StringResources.review_index_score_limit_hint))

                                return
                            }
                            // Letter bounds must share case, so "a" to "z" or "A" to "E" pass and
                            // skip the numeric checks, while "a" to "Z" is rejected.
                            if (min.matches(Regex("[a-z]")) && max.matches(Regex("[A-Z]"))) {
                                iBaseActivity.showToast(ResourceUtils.getString(context,StringResources.review_index_score_limit_hint))

                                return
                            }
                            if (min.matches(Regex("[A-Z]")) && max.matches(Regex("[a-z]"))) {
                                iBaseActivity.showToast(ResourceUtils.getString(context,StringResources.review_index_score_limit_hint))

                                return
                            }
                            continue
                        }
                        // A letter paired with a number, e.g. "1" and "E", is rejected.
                        if (minIsChar || maxIsChar) {
                            iBaseActivity.showToast(ResourceUtils.getString(context,StringResources.review_index_score_limit_hint))
                            return
                        }
                        // Digits too long for a Long become Long.MAX_VALUE and so fail the cap of
                        // 100; "250" fails as well.
                        if ((min.toLongOrNull() ?: Long.MAX_VALUE) > 100) {
                            iBaseActivity.showToast(ResourceUtils.getString(context,StringResources.review_index_score_limit_hint))
                            return
                        }
                        if ((max.toLongOrNull() ?: Long.MAX_VALUE) > 100) {
                            iBaseActivity.showToast(ResourceUtils.getString(context,StringResources.review_index_score_limit_hint))
                            return
                        }
                        // Both bounds now parse; the minimum must be below the maximum, so 0 to
                        // 100 passes and 10 to 5 fails.
                        if (min.toLong() >= max.toLong()) {
                            iBaseActivity.showToast(ResourceUtils.getString(context,StringResources.review_index_score_limit_hint))
                            return
                        }
                    } else {
                        iBaseActivity.showToast(ResourceUtils.getString(context,StringResources.review_index_score_limit_hint))
                        return
                    }
                }
            }
        }
        // The progress dialog is hidden again in both onError and onNext.
        showPublishingDialog()
        val observable = GroupManager.getInstance().createMucReview(group?.simpleName, subject, uploadPresenter.uploadedAttachs, vp, reviewIndexes)
        // The map step runs before observeOn, so attachment paths are recorded before the response
        // reaches the main thread.
        observable.map { this.attachPathsToResponse(it) }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : RxObserver<Akeychat.MucReviewCreateResponse>() {
            override fun onError(e: Throwable) {
                super.onError(e)
                hidePublishingDialog()
                Log.i(TAG, "create muc vote excp")
                if (e is IQException)
                    AkeyChatUtils.handleIQException(e)
                else if(e is AKStrException){
                    iBaseActivity.showToast(e.des)
                }else if (e is SpeakException) {
                    // With speak frequency 0 the text uses the exception's time and drops its
                    // first two characters; frequency 1 inserts "10", any other value "5".
                    val msg = if (group != null && group!!.speakFrenquency == 0) ResourceUtils.getString(context, StringResources.tips_group_speak_limite, e.time.toString()).substring(2) else ResourceUtils.getString(context, StringResources.tips_group_speak_limite, if (group != null && group!!.speakFrenquency == 1) "10" else "5")
                    iBaseActivity.showToast(msg)
                } else
                    iBaseActivity.showToast(ResourceUtils.getString(context,StringResources.review_publish_failed))
            }

            override fun onNext(t: Akeychat.MucReviewCreateResponse) {
                // A limit error code shows the ban hint and keeps the user on this screen with
                // their input intact.
                if (AppConstants.isErrorCodeLimit(t.result.returnCode)) {
                    iBaseActivity.closeInput()
                    iBaseActivity.showHintDialog(ResourceUtils.getString(context, StringResources.you_had_ban))
                    hidePublishingDialog()
                    return
                }
                iBaseActivity.showToast(ResourceUtils.getString(context,StringResources.review_publish_success))
                hidePublishingDialog()
                Log.i(TAG, "create muc review success,id:" + t.mucReviewId)
                // This screen is closed and the detail screen for the new review id and group is
                // opened.
                finish()
                val intent = Intent(this@LaunchReviewActivity, ReviewInfoActivity::class.java)
                intent.putExtra("review_id", t.mucReviewId)
                intent.putExtra("aim_group", group?.simpleName)
                startActivity(intent)
            }
        })

    }


    /**
     * Stores the uploaded transmission beans against the new review id as text; a limit error or a
     * missing or empty list skips that step. The same response is returned in every case.
     */
    private fun attachPathsToResponse(res: Akeychat.MucReviewCreateResponse): Akeychat.MucReviewCreateResponse {
        if (AppConstants.isErrorCodeLimit(res.result.returnCode))
            return res
        val attachs: List<TransmissionBean> = uploadPresenter.uploadedTransmissionBean ?: return res
        if (attachs.isEmpty())
            return res
        MessageManager.addVoteOrReviewAttachPathList(java.lang.String.valueOf(res.mucReviewId), attachs)

        return res

    }

    // Subject text without leading and trailing characters up to ' '
    private val subject: String
        get() {
            // Two-phase scan: flag 0 moves st forward past blanks, then flag 1 moves end back. For
            // "  hi  ", st stops at 2 and end at 3, giving "hi"; an all-blank text ends with st
            // past end and returns an empty string.
            val subject = subjectEdit.text.toString()
            var st = 0
            var end = subject.length - 1
            var flag = 0
            while (st <= end) {
                val targetIndex = if (flag == 0) st else end
                val tc = subject[targetIndex]
                val blank = tc <= ' '
                when (flag) {
                    0 -> if (!blank) flag = 1 else st++
                    else -> if (!blank) break else end--
                }
            }
            return subject.subSequence(st, end + 1).toString()
        }

    private fun showPublishingDialog() {
        // Paired with hidePublishingDialog on both outcomes of the create request.
        iBaseActivity.showPGDialog(null, ResourceUtils.getString(context, StringResources.review_publishing))
    }

    private fun hidePublishingDialog() {
        iBaseActivity.dismissPGDialog()
    }

    /**
     * Cancel only closes the dialog; confirm closes it and finishes the screen, dropping the typed
     * review.
     */
    private fun showAbandonDialog() {
        val dialog = AKeyDialog(this)
        dialog.setViewWidth(330).setTip(StringResources.whether_to_abandon_the_review).setNegativeButton(StringResources.cancel) { v ->
            dismissAbandonDialog(dialog, v) }.setPositiveButton(StringResources.confirm){ v ->
            finishAfterAbandon(dialog, v) }.show()
    }

    private fun dismissAbandonDialog(dialog: AKeyDialog, v: View) {
        dialog.dismiss()
    }

    private fun finishAfterAbandon(dialog: AKeyDialog, v: View) {
        dialog.dismiss()
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The no-title feature is requested before setContentView, which Android requires, and
        // init runs after it because it looks up views in that layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes2.activity_lauch_review)
        init()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored. Code 32 is the share-to picker; code 13 carries
        // a picked file.
        if (resultCode != Activity.RESULT_OK) return
        if (requestCode == 32) {
            // The picker's choice replaces shareToType and falls back to 1 when the extra is
            // absent.
            shareToType = data!!.getIntExtra("share_to_k", 1)
            updateShareToLabel(shareToType)
        } else if (requestCode == 13) {
            // A file is refused with a toast when the configuration does not allow sending files.
            if (!AppConfigManager.getInstance().isSupportFileSend) {
                Log.w(TAG, "forbidden send file")
                iBaseActivity.showToast(StringResources.forbidden_send_file)
                return
            }

            if (data != null) {
                val path = data.data
                Log.i(TAG, "send file from local: $data")
                // The picked file's Uri is queued with the presenter for upload.
                uploadPresenter.addOneUploadFileTask(path)
            }
        }
    }

    private fun updateShareToLabel(type: Int) {
        // Label mapping mirrors the visibility mapping in launchReview, with unknown codes shown
        // as only myself.
        when (type) {
            2 -> shareToView?.setText(ResourceUtils.getString(context,StringResources.group_manager))
            3 -> shareToView?.setText(ResourceUtils.getString(context,  StringResources.all_public))
            1 -> shareToView?.setText(ResourceUtils.getString(context, StringResources.only_myself))
            else -> shareToView?.setText(ResourceUtils.getString(context, StringResources.only_myself))
        }
    }

    override fun recyclerView(): RecyclerView? {
        return attachRecyclerView
    }

    override fun inflateRecyclerView(adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>) {
        // The attachment list always uses a vertical LinearLayoutManager before the given adapter
        // is set.
        attachRecyclerView?.setLayoutManager(LinearLayoutManager(this))
        attachRecyclerView?.setAdapter(adapter)

    }

    companion object {
        private const val TAG = "LaunchReviewActivity"
    }


}
