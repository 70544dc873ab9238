/*
 * Lets a group member compose and publish a vote in a group: a subject, the options held by
 * VoteOptionView, a vote type, who can see it, and attachments managed by an AttachmentUploader.
 * init resolves the group from the "aim_group" extra and finishes the screen if none is found.
 * Vote type, visibility and picked files come back through onActivityResult under request codes
 * 55, 32 and 13. submitVote runs local checks in a fixed order and then calls
 * GroupManager.createMucVote off the main thread. On success it records uploaded attachments
 * against the new vote id and opens VoteInfoActivity.
 */
package ak.im.ui.activity;

import ak.application.AKApplication;
import ak.event.SpeakException;
import app.im.StringResourceIds;
import ak.im.module.AKStrException;
import ak.im.module.Group;
import ak.im.module.IQException;
import ak.im.module.TransmissionBean;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.MessageManager;
import im.sdk.manager.XmppConnectionManager;
import im.sdk.manager.GroupManager;
import app.im.AppConstants;
import app.im.ui.view.VoteOptionView;
import app.im.ui.view.VoteTypeAdapter;
import im.utils.AkeyChatUtils;
import im.utils.Log;
import im.utils.EventBusHelper;
import im.utils.ResourceUtils;
import codec.ColorRes;
import app.im.DrawableResources;
import app.im.ResourceIds;
import app.im.LayoutResources;
import app.presenter.impl.AttachUploadPresenterImpl;
import ak.view.AKeyDialog;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import rx.RxObserver;

import com.asim.protobuf.Akeychat;

import app.event.ToastEvent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.attach.RecyclerHolderView;

import com.jakewharton.rxbinding2.widget.RxTextView;

import app.contract.AttachmentUploader;

public class LaunchVoteActivity extends SwipeBackActivity implements RecyclerHolderView {


    private TextView attachPickView;
    private TextView launchView;
    private TextView titleBackView;
    private TextView shareToView;
    private TextView voteTypeView;
    private EditText subjectEdit;
    private View headView;
    private RecyclerView attachRecycler;
    private VoteOptionView optionsView;
    /**
     * Resolved once in init; when the lookup fails the activity finishes before any other field
     * that depends on it is set.
     */
    private Group group;
    /**
     * Created only after the group is resolved. Attachment picking, submit checks and file results
     * all go through it.
     */
    private AttachmentUploader uploader;

    /**
     * Acts as a minimum option count in submitVote: type 3 with only 2 options is rejected.
     * Replaced by the VoteTypeSetActivity result.
     */
    private int voteType = 1;
    /**
     * Visibility code: 1 only myself, 2 owner and managers, 3 everyone. It round-trips through
     * VoteReviewShareToActivity under "share_to_k".
     */
    private int shareTo = 1;
    /**
     * Kept current by the subject text watcher. Back navigation reads it to decide between leaving
     * at once and asking to abandon.
     */
    private boolean subjectEmpty = true;


    /**
     * Repaints the title bar when the status broadcast arrives. It is registered in onStart and
     * unregistered in onStop, so it only listens while the screen is started.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshTitleTheme();
        }
    };


    /**
     * The no-title feature is requested before setContentView, where Android requires it. Any
     * exception during setup is printed and swallowed, so the screen may stay partly initialised.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            super.onCreate(savedInstanceState);
            setContentView(LayoutResources.activity_lauch_vote);
            init();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplied on every resume so the title colours follow the group's security flag.
        refreshTitleTheme();
    }

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AppConstants.auKeyStatusUpdateAction);
        AkeyChatUtils.registerNewReceiver(this, refreshReceiver, intentFilter);
    }

    @Override
    protected void onStop() {
        // Unregisters the receiver registered in onStart, keeping the two calls paired.
        unregisterReceiver(refreshReceiver);
        super.onStop();
    }


    private void init() {
        titleBackView = (TextView) findViewById(ResourceIds.tv_title_back);
        launchView = (TextView) findViewById(ResourceIds.tv_launch_vote);
        voteTypeView = (TextView) findViewById(ResourceIds.tv_vote_type);
        subjectEdit = (EditText) findViewById(ResourceIds.et_vote_subject);
        attachPickView = (TextView) findViewById(ResourceIds.tv_attachment_pick);
        shareToView = (TextView) findViewById(ResourceIds.tv_share_to);
        shareToView.setSelected(true);
        shareToView.setOnClickListener(v -> onShareToClick(v));
        attachPickView.setOnClickListener(v -> onAttachPickClick(v));
        subjectEdit.setOnTouchListener((v, event) -> onSubjectTouch(v, event));
        // throttleFirst with a zero window passes each change through. A subject of only
        // whitespace counts as empty because the text is trimmed first.
        RxTextView.textChanges(subjectEdit).throttleFirst(0, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new RxObserver<CharSequence>() {
            @Override
            public void onNext(CharSequence charSequence) {
                if (charSequence == null || TextUtils.isEmpty(charSequence.toString().trim())) {
                    subjectEmpty = true;
                } else {
                    subjectEmpty = false;
                }
            }
        });
        headView = findViewById(ResourceIds.main_head);
        optionsView = (VoteOptionView) findViewById(ResourceIds.vote_options_view);
        attachRecycler = (RecyclerView) findViewById(ResourceIds.rv_upload_attach);

        titleBackView.setOnClickListener(v -> onBackClick(v));
        launchView.setOnClickListener(v -> onLaunchClick(v));
        findViewById(ResourceIds.vote_type_set).setOnClickListener(v -> onVoteTypeClick(v));

        // The extra is first converted to a simple name, then looked up as a group; a null result
        // ends the activity.
        group = GroupManager.getInstance().getGroupBySimpleName(GroupManager.getInstance().getSimpleNameByGroupname(getIntent().getStringExtra("aim_group")));
        if (group == null) {
            Log.w("LaunchVoteActivity", "group is null finish activity");
            finish();
            return;
        }
        // Starts at type 1. The option count leaves out the last child of optionsView, as in the
        // later vote-type updates.
        updateVoteType(1, optionsView.getChildCount() - 1);
        // Built last, after the group check has passed. It is tied to this screen and the group's
        // simple name.
        uploader = new AttachUploadPresenterImpl(this, getIBaseActivity(), group.getSimpleName(), 1);
    }

    private void dismissProgressDialog() {
        getIBaseActivity().dismissPGDialog();
    }

    private String getSubjectText() {
        // Trimmed, so the length checks in submitVote ignore leading and trailing spaces.
        return subjectEdit.getText().toString().trim();
    }

    private void onShareToClick(View view) {
        Intent intent = new Intent(LaunchVoteActivity.this, VoteReviewShareToActivity.class);
        // Sends the current choice so the picker can preselect it; the reply is handled under
        // request code 32.
        intent.putExtra("share_to_k", shareTo);
        startActivityForResult(intent, 32);
    }

    private void onAttachPickClick(View view) {
        // Does nothing when the uploader refuses more attachments.
        if (!uploader.isAllowAddAttach()) {
            return;
        }
        uploader.startPickFile(null);
    }

    private boolean onSubjectTouch(View v, MotionEvent event) {
        // Past five lines the field scrolls its own content. The parent is asked not to steal down
        // and move events and is released on pointer-up. Returning false lets the EditText still
        // handle the touch.
        if (subjectEdit.getLineCount() > 5) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                    break;
            }
        }
        return false;
    }

    private void onBackClick(View view) {
        // Same rule as onBackPressed: only a non-empty subject triggers the abandon prompt.
        if (subjectEmpty) {
            finish();
        } else {
            showAbandonDialog();
        }
    }

    private void onLaunchClick(View view) {
        submitVote();
    }

    private void onVoteTypeClick(View view) {
        Intent intent = new Intent(LaunchVoteActivity.this, VoteTypeSetActivity.class);
        // Sends the usable option count and the current type; the chosen type comes back under
        // request code 55.
        intent.putExtra("max_vote_op", optionsView.getChildCount() - 1);
        intent.putExtra("vote_type", voteType);
        startActivityForResult(intent, 55);
    }


    // Waits up to 15 seconds for the connection to become effective.
    private static Object waitForEffective(String o) throws InterruptedException {
        Log.i("LaunchVoteActivity", "before isEffective:" + XmppConnectionManager.Companion.getInstance().isEffective() + "," + AKApplication.isAppHadLogin());
        // Checks once per second, counting down from 15. It returns its argument unchanged whether
        // or not the connection became effective, so the caller goes on after a timeout; only an
        // interrupt ends it with an error.
        int times = 15;
        while (!XmppConnectionManager.Companion.getInstance().isEffective() && times > 0) {
            Thread.sleep(1000);
            times--;
        }
        Log.i("LaunchVoteActivity", "isEffective:" + XmppConnectionManager.Companion.getInstance().isEffective() + "," + AKApplication.isAppHadLogin());
        return o;

    }

    /**
     * Each check below shows its own message and returns at the first failure. The publish request
     * is sent only when every check passes.
     */
    private void submitVote() {
        if (!group.isOwnerOrManager(AppConfigManager.getInstance().getUsername()) && !group.getAllowMembersVote()) {
            getIBaseActivity().showHintDialog(ResourceUtils.getString(context, StringResourceIds.vote_not_allow_tips));
            return;
        }// 是否允许群成元发起投票

        // Covers users who are not owner or manager when only the owner may speak, and banned
        // users. The ban message wins when both apply.
        if ((!group.isOwnerOrManager(AppConfigManager.getInstance().getUsername()) && group.isOnlyOwnerVoice()) ||
                group.isMemberBanSpeak(AppConfigManager.getInstance().getUsername())) {
            if (group.isMemberBanSpeak(AppConfigManager.getInstance().getUsername()))
                getIBaseActivity().showHintDialog(ResourceUtils.getString(context, StringResourceIds.you_had_ban));
            else
                getIBaseActivity().showHintDialog(ResourceUtils.getString(context, StringResourceIds.group_banned_select_mode));
            return;
        }//权限检查

        String subject = getSubjectText();
        if (TextUtils.isEmpty(subject)) {
            getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.vote_sub_empty_hint));
            return;
        }//主题为空，提示，不允许发布投票

        // Example: a one-character subject "a" fails here and the toast shows length 1.
        if (subject.length() < 2 || subject.length() > 1000) {
            getIBaseActivity().showToast(String.format(ResourceUtils.getString(context, StringResourceIds.vote_sub_size_limit_hint), subject.length()));
            return;
        }//主题文本长度不对，提示长度范围不符合要求，即少于2个字或者超过1000个字

        if (AppConfigManager.getInstance().checkSensitive(subject)) {
            getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.lng_sensitive_topic_fobid_send_info));
            return;
        }//敏感词


        // index is the 1-based position used in the messages, and contentMap serves as a set to
        // catch duplicates. Empty options are caught before duplicates, and options over 100
        // characters are refused. For ["A", "", "B"] the toast names option 2.
        List<String> options = optionsView.getCurrentOptions();
        Map<String, String> contentMap = new HashMap<>();
        int index = 1;
        for (String op : options) {
            if (TextUtils.isEmpty(op)) {
                getIBaseActivity().showToast(String.format(ResourceUtils.getString(context, StringResourceIds.vote_option_empty_hint), index));
                return;
            }//出现为空的选项，将不能发布投票
            if (contentMap.containsKey(op)) {
                getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.vote_option_repeat_hint));
                return;
            } else {
                if (op.length() > 100) {
                    getIBaseActivity().showToast(String.format(ResourceUtils.getString(context, StringResourceIds.vote_len_overflow_hint), index, op.length()));
                    return;
                } else {
                    contentMap.put(op, op);
                }

            }//每一个选项的文本长度不符合要求
            index++;
        }

        if (uploader.isUploading()) {
            getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.attachment_is_uploading_pls_wait));
            return;

        }//附件上传中，不允许发起投票

        List<TransmissionBean> failedAttaches = uploader.getUploadFailedAttachs();
        if (failedAttaches != null && failedAttaches.size() > 0) {
            getIBaseActivity().showToast(String.format(ResourceUtils.getString(context, StringResourceIds.attachment_upload_failed_x), failedAttaches.get(0).name));
            return;
        }//有上传失败的文件，不允许发布，这时提示有一个文件上传失败

        // Compares the option count with voteType, e.g. 2 options and type 3 fails with the
        // "options changed" hint.
        if (options.size() < voteType) {
            getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.vote_op_changed));
            return;
        }//选项数少于投票类型要求的选项数，不允许发布

        Akeychat.VisiblePersonnel personnel = null;
        // Any value other than 2 or 3 falls back to ONESELF, matching the "only myself" label in
        // updateShareToText.
        if (3 == shareTo) {
            personnel = Akeychat.VisiblePersonnel.ALL;
        } else if (2 == shareTo) {
            personnel = Akeychat.VisiblePersonnel.MUCOWNER_AND_ADMINISTRATOR;
        } else {
            personnel = Akeychat.VisiblePersonnel.ONESELF;
        }
        // Each outcome in the observer below dismisses this dialog.
        showPublishingDialog();
        // attachUploadedFiles sits before observeOn, so it runs on the io thread together with the
        // request. The observer's callbacks run on the main thread.
        GroupManager.getInstance().createMucVote(group.getSimpleName(), subject, options, voteType,
                uploader.getUploadedAttachs(), personnel)
                .map(mucVoteCreateResponse -> attachUploadedFiles(mucVoteCreateResponse))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RxObserver<Akeychat.MucVoteCreateResponse>() {
            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                dismissProgressDialog();
                Log.i("LaunchVoteActivity", "create muc vote excp");
                // IQ errors go to the shared handler and string errors show their description;
                // speak-frequency limits get a dedicated hint. Everything else shows a generic
                // publish failure.
                if (e instanceof IQException) {
                    AkeyChatUtils.handleIQException((IQException) e);
                } else if (e instanceof AKStrException) {
                    getIBaseActivity().showToast(((AKStrException) e).des);
                } else if (e instanceof SpeakException) {
                    int wait = ((SpeakException) e).getTime();
                    String speakTip = "";
                    // With frequency 0 the hint is built from the server's wait time, and its
                    // first two characters are cut off. Otherwise it shows "10" for frequency 1
                    // and "5" for any other value.
                    if (group.getSpeakFrenquency() == 0) {
                        speakTip = ResourceUtils.getString(context, StringResourceIds.tips_group_speak_limite, wait + "").substring(2);
                    } else {
                        speakTip = ResourceUtils.getString(context, StringResourceIds.tips_group_speak_limite, group.getSpeakFrenquency() == 1 ? "10" : "5");
                    }
                    getIBaseActivity().showToast(speakTip);

                } else {
                    getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.vote_publish_failed));
                }
            }

            @Override
            public void onNext(Akeychat.MucVoteCreateResponse result) {
                // A limit return code is treated as a ban. The screen stays open so the draft is
                // kept.
                if (AppConstants.isErrorCodeLimit(result.getResult().getReturnCode())) {
                    getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.you_had_ban));
                    dismissProgressDialog();
                    return;
                }
                getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.vote_publish_success));
                dismissProgressDialog();
                Log.i("LaunchVoteActivity", "create muc vote success,id:" + result.getMucVoteId());
                // The composer closes before the detail screen opens, so going back from
                // VoteInfoActivity does not return here.
                finish();
                Intent voteInfoIntent = new Intent(LaunchVoteActivity.this, VoteInfoActivity.class);
                voteInfoIntent.putExtra("vote_id", result.getMucVoteId());
                voteInfoIntent.putExtra("aim_group", group.getSimpleName());
                startActivity(voteInfoIntent);
            }

            @Override
            public void onComplete() {

            }
        });

    }



    private void updateShareToText(int shareToType) {
        // Unknown codes show "only myself", the same visibility submitVote sends for them.
        if (shareToType == 1) {
            shareToView.setText(ResourceUtils.getString(this, StringResourceIds.only_myself));
        } else if (shareToType == 2) {
            shareToView.setText(ResourceUtils.getString(this, StringResourceIds.group_owner_manager));
        } else if (shareToType == 3) {
            shareToView.setText(ResourceUtils.getString(this, StringResourceIds.all_public));
        } else {
            shareToView.setText(ResourceUtils.getString(this, StringResourceIds.only_myself));
        }
    }


    private void refreshTitleTheme() {
        // Does nothing while group is null, e.g. on a resume after init found no group and
        // finished.
        if (group != null && group.isSecurity()) {
            headView.setBackgroundColor(getResources().getColor(ColorRes.sec_title_unpress));
            titleBackView.setBackgroundResource(DrawableResources.sec_title_selector);
            launchView.setBackgroundResource(DrawableResources.sec_title_selector);
        } else if (group != null) {
            headView.setBackgroundColor(getResources().getColor(ColorRes.unsec_title_unpress));
            titleBackView.setBackgroundResource(DrawableResources.unsec_title_selector);
            launchView.setBackgroundResource(DrawableResources.unsec_title_selector);
        }
    }

    /**
     * The description depends on both the type and the current option count, so both are passed on
     * every change.
     */
    private void updateVoteType(int type, int optionCount) {
        voteType = type;
        voteTypeView.setText(VoteTypeAdapter.getDescriptionByVoteType(type, optionCount));
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 13:
                if (data != null) {
                    // With file sending disabled, the picked file is dropped and only a toast is
                    // shown.
                    if (!AppConfigManager.getInstance().isSupportFileSend()) {
                        Log.w("LaunchVoteActivity", "forbidden send file");
                        getIBaseActivity().showToast(StringResourceIds.forbidden_send_file);
                        return;
                    }
                    Uri fileUri = data.getData();
                    Log.i("LaunchVoteActivity", "send file from local: " + data.toString());
                    // The wait for a usable connection runs on the io thread behind a progress
                    // dialog, and the subscription is bound with bindAutoDispose. Because the wait
                    // never fails on timeout, the upload task is added even if the connection
                    // never became effective.
                    getIBaseActivity().showPGDialog(ResourceUtils.getString(this, StringResourceIds.waiting));
                    Observable.just("")
                            .map(new Function<String, Object>() {
                                @Override
                                public Object apply(String o) throws Exception {
                                    return waitForEffective(o);
                                }
                            }).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .as(bindAutoDispose()).subscribe(new RxObserver<Object>() {
                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            getIBaseActivity().dismissPGDialog();
                            Log.i("LaunchVoteActivity", "time out failed");
                            EventBusHelper.sendEvent(ToastEvent.newNormalErrorToastEvent(LaunchVoteActivity.this));
                        }

                        @Override
                        public void onNext(Object value) {
                            getIBaseActivity().dismissPGDialog();
                            uploader.addOneUploadFileTask(fileUri);
                        }
                    });
                }
                break;
            case 32:
                if (data != null) {
                    // A missing extra falls back to 1, "only myself".
                    shareTo = data.getIntExtra("share_to_k", 1);
                    updateShareToText(shareTo);
                }
                break;
            // A missing vote_type gives -1. submitVote's option-count check then never fails,
            // since any size is at least -1.
            case 55:
                if (data != null) {
                    // The description is rebuilt from the current option count (the last row adds
                    // an option) each time the type changes.
                    updateVoteType(data.getIntExtra("vote_type", -1), optionsView.getChildCount() - 1);
                }

                break;
        }
    }

    /**
     * Cancel button: closes the prompt and keeps the draft on screen.
     */
    private static void dismissDialog(AKeyDialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Confirm button: closes the prompt and leaves the screen, discarding the draft.
     */
    private void finishAfterAbandon(AKeyDialog dialog, View v) {
        dialog.dismiss();
        finish();
    }


    private void showAbandonDialog() {
        // The width of 330 is handed straight to the dialog; cancel keeps the draft and confirm
        // discards it.
        final AKeyDialog dialog = new AKeyDialog(this);
        dialog.setViewWidth(330)
                .setTip(StringResourceIds.whether_to_abandon_the_vote)
                .setNegativeButton(StringResourceIds.cancel, v -> dismissDialog(dialog, v))
                .setPositiveButton(StringResourceIds.confirm, v -> finishAfterAbandon(dialog, v))
                .show();
    }

    private void showPublishingDialog() {
        getIBaseActivity().showPGDialog(null, ResourceUtils.getString(context, StringResourceIds.vote_publishing));
    }

    /**
     * Runs inside the request's map step on the io thread and always returns the response
     * unchanged. Attachments are recorded under the vote id as a string only when the return code
     * is not a limit and the uploaded list is non-empty.
     */
    private Akeychat.MucVoteCreateResponse attachUploadedFiles(Akeychat.MucVoteCreateResponse createResponse) {
        if (AppConstants.isErrorCodeLimit(createResponse.getResult().getReturnCode())) {
            return createResponse;
        }
        List<TransmissionBean> uploadedTransmissionBeanList = uploader.getUploadedTransmissionBean();
        if (uploadedTransmissionBeanList == null) {
            return createResponse;
        }
        if (uploadedTransmissionBeanList.size() == 0) {
            return createResponse;
        }
        MessageManager.addVoteOrReviewAttachPathList(Long.toString(createResponse.getMucVoteId()), uploadedTransmissionBeanList);
        return createResponse;
    }

    @Override
    public void onBackPressed() {
        // A blank subject leaves without a prompt; any text asks for confirmation first.
        if (subjectEmpty) {
            super.onBackPressed();
        } else {
            showAbandonDialog();
        }
    }

    @Override
    public void inflateRecyclerView(RecyclerView.Adapter adapter) {
        attachRecycler.setLayoutManager(new LinearLayoutManager(this));
        attachRecycler.setAdapter(adapter);
    }

    @Override
    public RecyclerView recyclerView() {
        return attachRecycler;
    }
}
