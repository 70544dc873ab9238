/*
 * Shows one group review and lets the current user score it, leave or change feedback, and,
 * depending on role and settings, manage it. The review is picked by the "review_id" and
 * "aim_group" intent extras. loadReviewInfo queries GroupManager on an IO thread, and
 * bindReviewInfo then fills the subject, visibility range, attachments, scoring items, member
 * strips and feedback list on the main thread. The loaded MucReviewInfo is kept in reviewInfo and
 * read later by the popup and the submit handlers. Every successful submit, modify or close calls
 * loadReviewInfo(false) again, so the screen always shows server state. An EventBus subscription
 * finishes the screen when the same review is destroyed elsewhere.
 */
package ak.im.ui.activity;

import app.im.StringResourceIds;
import ak.im.module.Group;
import ak.im.module.GroupUser;
import ak.im.module.IQException;
import ak.im.module.ReviewIndexItem;
import ak.im.module.User;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.GlideImageManager;
import im.sdk.manager.MessageManager;
import im.sdk.manager.UserManager;
import im.sdk.manager.GroupManager;
import app.im.AppConstants;
import app.im.ui.view.MaxHeightListView;
import app.im.ui.view.VoterAdapter;
import im.utils.AkeyChatUtils;
import im.utils.Log;
import im.utils.EventBusHelper;
import im.utils.ResourceUtils;
import app.im.ColorRes2;
import app.im.DrawableResources2;
import app.im.ResourceIds;
import app.im.ResourceIds2;
import app.presenter.impl.AttachDownloadPresenterImpl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import rx.RxObserver;

import com.alibaba.fastjson.JSONArray;
import com.asim.protobuf.Akeychat;

import app.adapter.ReviewIndexAdapter;

import app.event.ReviewDestroyEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import app.attach.RecyclerHolderView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.ui.callback.SoftKeyboardListener;

import app.contract.DownloadPresenter;

import app.display.DisplayNameHelper;

/**
 * Implements RecyclerHolderView so the attachment presenter can reach attachRecyclerView through
 * recyclerView() and hand its adapter back through inflateRecyclerView().
 */
public class ReviewInfoActivity extends SwipeBackActivity implements RecyclerHolderView {
	private Group group;
	private String comeFrom;
	/**
	 * Stays null until the first successful query reaches bindReviewInfo. The popup handlers and
	 * the detail click handlers check it for null before use.
	 */
	private Akeychat.MucReviewInfo reviewInfo;
	/**
	 * Recomputed on every bind. It decides whether the popup shows the delete and close actions.
	 */
	private boolean isOriginator;
	/**
	 * Keeps -1 until an intent is read. Every server call and the ReviewDestroyEvent match use
	 * this id.
	 */
	private long reviewId = -1L;
	private TextView subjectView;
	private TextView visualRangeView;
	private EditText feedbackEdit;
	private Button reviewButton;
	private NestedScrollView reviewInfoLayout;
	private ReviewIndexAdapter indexAdapter;
	private RecyclerView indexRecyclerView;
	private TextView indexTitleView;
	private ImageView otherOpView;
	private View emptyAreaView, mainHeadView;
	private TextView groupReviewView;
	private TextView titleBackView;
	private DownloadPresenter attachPresenter;
	private RecyclerView reviewedMembersView, unreviewedMembersView;
	private View reviewedLayout, unreviewedLayout, attachTitleView, feedbackTitleView, reviewerDetailHintView;
	private TextView feedbackVisibleRangeHintView;
	private RecyclerView attachRecyclerView;
	private MaxHeightListView reviewsListView;
	/**
	 * Registered in onStart and unregistered in onStop, so title colours are only re-applied while
	 * the screen is visible.
	 */
	private BroadcastReceiver themeReceiver= new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateTitleTheme();
		}
	};
	/**
	 * hasMyReviewItems becomes true once the user has a saved result on a review that has scoring
	 * items. Its negation is passed to the index adapter to lock scoring.
	 */
	boolean isNewIntent=false,hasMyReviewItems=false;

	private void showProgressDialog(String pgText) {
		getIBaseActivity().showPGDialog(pgText);
	}

	/**
	 * Shows a progress dialog and asks the server to delete the review. On success the screen
	 * finishes. On error the dialog is dismissed, an IQException goes to the shared handler, and
	 * the screen stays open.
	 */
	private void deleteReview(){
		showProgressDialog(ResourceUtils.getString(context, StringResourceIds.vote_deleting));
		GroupManager.getInstance()
				.deleteMucReview(group.getSimpleName(), reviewId)
				.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new RxObserver<Akeychat.MucReviewDeleteResponse>() {
			@Override
			public void onError(Throwable t) {
				getIBaseActivity().dismissPGDialog();
				if (t instanceof IQException)
					AkeyChatUtils.handleIQException((IQException) t);
			}

			@Override
			public void onNext(Akeychat.MucReviewDeleteResponse response) {
				getIBaseActivity().dismissPGDialog();
				finish();
			}
		});
	}

	/**
	 * Validates every scoring item against its allowed range, then checks the feedback text, and
	 * only then submits. Validation stops at the first bad item with a toast, so nothing is sent
	 * while any score is invalid.
	 */
	private void submitReview(){
		String input;
		List<Akeychat.MucReviewItem> mucReviewItemList = null;
		if (indexAdapter != null) {
			List<ReviewIndexItem> itemList = indexAdapter.getMList();
			for (ReviewIndexItem reviewIndexItem : itemList) {
				String maxScore = reviewIndexItem.getMaxScore();
				// The maximum score holds a range in the form "start-end", for example "1-10" or
				// "A-E", split into its two bounds.
				String[] s = maxScore.split("-");
				// s[0]是开始点数，s[1]是结束点数
				boolean start = s[0].matches("[a-z,A-Z]");
				boolean end = s[1].matches("[a-z,A-Z]");
				if (start && end) {
					// 起始和结束点都是字母
					String input1 = reviewIndexItem.getCurScore();
					if (TextUtils.isEmpty(input1)) {
						getIBaseActivity().showToast(StringResourceIds.grade_warn2);
						return;
					} else {
						// 创建一个正则字符串
						String  c = "";
						// The bounds are ordered into a character class, so "E-A" and "A-E" both
						// give "[A-E]". Because matches() tests the whole string, "C" passes while
						// "F" or "CC" fail.
						if (s[0].compareTo(s[1]) > 0)
							c = "["+s[1] +"-"+s[0]  +"]";
						else
							c = "["+s[0] +"-"+s[1]  +"]";
						//如果不符合这个正则就有问题
						if (!input1.matches(c)) {
							getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.review_index_score_limit_hint3));
							return;
						}
					}
				} else if(start||end){
					//如果起始点数和结束点数有一个是字母就报错
					getIBaseActivity().showToast(StringResourceIds.review_index_score_limit_hint3);
					return;
				}else {// 起始和结束点都是数字
					String input1 = reviewIndexItem.getCurScore();
					if (TextUtils.isEmpty(input1)) {
						getIBaseActivity().showToast(StringResourceIds.grade_warn2);
						return;
					}else{
						//验证是不是在数字的范围内
						long s1 = Long.parseLong(s[0]);
						long s2 = Long.parseLong(s[1]);
						try {
							long ii = Long.parseLong(reviewIndexItem.getCurScore());
							if(ii < s1 || ii > s2){
								getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.review_index_score_limit_hint3));
								return;
							}

						}catch(NumberFormatException e1){
							getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.review_index_score_limit_hint3));
							e1.printStackTrace();
							return;
						}
					}
				}
			}
			// Reached only after every item has passed, so the protobuf list always reflects
			// validated scores.
			mucReviewItemList = indexAdapter.getProtoReviewItemList();
		}
		input = feedbackEdit.getText().toString().trim();
		// With no scoring items, non-empty feedback is sent at once without confirmation, and
		// empty feedback is refused. When scoring items exist, the user must always confirm in a
		// dialog first.
		boolean needAlert = true;
		if (mucReviewItemList == null || mucReviewItemList.size() == 0) {
			if (!TextUtils.isEmpty(input)) {
				needAlert = false;
			} else {
				getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.feedback_empty_hint));
				return;
			}
		}
		// The limit is 300 characters after trimming. A 301-character entry is refused, and its
		// length is formatted into the message.
		if (input.length() > 300) {
			getIBaseActivity().showToast(String.format(ResourceUtils.getString(context, StringResourceIds.feedback_limit), input.length()));
			return;
		}
		if (needAlert) {
			// Copies into final locals so the dialog lambda can capture them.
			final String finalInput = input;
			final List<Akeychat.MucReviewItem> finalMucReviewItemList = mucReviewItemList;
			getIBaseActivity().showAlertDialog(ResourceUtils.getString(context, StringResourceIds.do_review_hint), (view) -> {
                confirmSubmitReview(finalInput, finalMucReviewItemList, view);
            });
		} else {
			doSubmitReview(input, mucReviewItemList);
		}
	}

	private void exportCsv(){
		getIBaseActivity().dismissFullWindowDialog();
		if (!AppConfigManager.getInstance().isSupportFileSend()) {
			Log.w("ReviewInfoActivity", "forbidden send file");
			getIBaseActivity().showToast(StringResourceIds.forbidden_send_file);
			return;
		}
		AkeyChatUtils.exportCSV(group, reviewInfo, getIBaseActivity());
	}

	/**
	 * Runs from both onCreate and onNewIntent. It binds views and click handlers, then resolves
	 * the group. If the group is missing, the screen finishes and the rest of the setup, including
	 * the first load, is skipped.
	 */
	private void initFromIntent(Intent intent) {
		comeFrom = intent.getStringExtra("come_from");
		reviewId = intent.getLongExtra("review_id", -1);
		titleBackView = (TextView)findViewById(ResourceIds.tv_title_back);
		otherOpView = (ImageView)findViewById(ResourceIds.iv_other_op);
		subjectView = (TextView)findViewById(ResourceIds.tv_review_subject);
		visualRangeView = (TextView)findViewById(ResourceIds.tv_visual_range);
		feedbackEdit = (EditText)findViewById(ResourceIds.ev_review_feedback);
		reviewButton = (Button)findViewById(ResourceIds.btn_review);
		reviewInfoLayout = findViewById(ResourceIds.review_info_layout);
		feedbackVisibleRangeHintView = findViewById(ResourceIds.tv_feedback_visible_range_hint);
		feedbackVisibleRangeHintView.setVisibility(View.GONE);
		reviewedMembersView = findViewById(ResourceIds.gv_reviewed_member);
		unreviewedMembersView = findViewById(ResourceIds.gv_un_reviewed_member);
		reviewedLayout = findViewById(ResourceIds.ll_review_view);
		unreviewedLayout = findViewById(ResourceIds.ll_unreview_view);
		reviewsListView = (MaxHeightListView) findViewById(ResourceIds.reviews);
		attachTitleView = findViewById(ResourceIds.attach_title);
		attachRecyclerView = findViewById(ResourceIds.review_attach_view);
		feedbackTitleView = findViewById(ResourceIds.feedback_title);
		reviewerDetailHintView = findViewById(ResourceIds.tv_reviewer_detail_hint);
		// This listener is later replaced by showMyReviewResult once data is bound.
		reviewButton.setOnClickListener((view) -> {
            onSubmitClick(view);
        });
		otherOpView.setOnClickListener((view) -> {
            onMoreClick(view);
        });
		mainHeadView = findViewById(ResourceIds.main_head);
		emptyAreaView = findViewById(ResourceIds.empty_area);
		titleBackView.setOnClickListener((view) -> {
            onBackClick(view);
        });
		// The "aim_group" extra is first mapped to a simple name, and that simple name is used to
		// look up the Group.
		group = GroupManager.getInstance().getGroupBySimpleName(GroupManager.getInstance().getSimpleNameByGroupname(intent.getStringExtra("aim_group")));
		if(group==null){
			Log.w("ReviewInfoActivity", "group is null finish activity.");
			this.finish();
			return;
		}
		// Starts in the empty state, with content, button and menu hidden until a query succeeds.
		emptyAreaView.setVisibility(View.VISIBLE);
		reviewInfoLayout.setVisibility(View.GONE);
		reviewButton.setVisibility(View.GONE);
		otherOpView.setVisibility(View.GONE);
		getIBaseActivity().registerSoftKeyboardListener(new SoftKeyboardListener() {
			@Override
			public void softKeyboardClose() {
				feedbackEdit.setCursorVisible(false);//关闭软键盘时隐藏光标
			}

			@Override
			public void softKeyboardOpen() {
				feedbackEdit.setCursorVisible(true);//打开软键盘时显示光标
			}
		});
		// The presenter calls back into this activity through the RecyclerHolderView methods to
		// show attachments.
		attachPresenter = new AttachDownloadPresenterImpl(this, getIBaseActivity(), 1);
		indexTitleView = (TextView)this.findViewById(ResourceIds.tv_review_index_title);
		groupReviewView = (TextView)this.findViewById(ResourceIds.tv_1);
		groupReviewView.setOnClickListener((view) -> {
            onGroupReviewClick(view);
        });
		indexRecyclerView = (RecyclerView)this.findViewById(ResourceIds.rv_index);
		// The first load passes true, so a progress dialog is shown and failures switch to the
		// empty layout.
		loadReviewInfo(true);
		// Shows the visibility hint only while the user types a first feedback. Once the user
		// already has a result, or the field is empty, the hint is hidden.
		feedbackEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!reviewInfo.getResult().hasMyReviewResult() && s.length() > 0) {
					displayFeedbackVisibleRangeHint();
				} else {
					hideFeedbackVisibleRangeHint();
				}
			}
		});
	}

	/**
	 * Prefills the editor with the user's earlier feedback, with the cursor at the end. If a
	 * result exists, the button switches to modify mode. Otherwise the button goes through the
	 * full submit path, including score validation.
	 */
	private void showMyReviewResult(Akeychat.MucReviewResult result) {
		Akeychat.UserMucReviewResult myReviewResult = result.getMyReviewResult();
		feedbackEdit.setVisibility(View.VISIBLE);
		if (result.hasMyReviewResult()) {
			if (myReviewResult.hasFeedback()) {
				feedbackEdit.setText(myReviewResult.getFeedback());
				feedbackEdit.setSelection(myReviewResult.getFeedback().length());
			} else {
				feedbackEdit.setText("");
			}
			// A closed review keeps the earlier feedback visible but read-only. loadReviewInfo
			// re-enables the editor before each bind, so this must run after that.
			if (Akeychat.TaskStatus.Closed == reviewInfo.getStatus())
				feedbackEdit.setEnabled(false);
			reviewButton.setText(ResourceUtils.getString(context, StringResourceIds.modify_feedback));
			reviewButton.setOnClickListener((view) -> {
                onModifyFeedbackClick(myReviewResult, view);
            });
		} else {
			reviewButton.setOnClickListener((view) -> {
                onNewFeedbackClick(view);
            });
		}
	}

	private void setAttachVisible(boolean visible) {
 		if (visible) {
			attachTitleView.setVisibility(View.VISIBLE);
			attachRecyclerView.setVisibility(View.VISIBLE);
		} else {
			attachTitleView.setVisibility(View.GONE);
			attachRecyclerView.setVisibility(View.GONE);
		}
	}

	/**
	 * Making the members visible also fills both member strips.
	 */
	private void setMemberVisible(boolean visible, Akeychat.MucReviewInfo reviewInfo) {
		if (visible) {
			reviewerDetailHintView.setVisibility(View.VISIBLE);
			reviewedMembersView.setVisibility(View.VISIBLE);
			unreviewedMembersView.setVisibility(View.VISIBLE);
			bindMemberLists(reviewInfo);
		} else {
			reviewerDetailHintView.setVisibility(View.GONE);
			reviewedMembersView.setVisibility(View.GONE);
			unreviewedMembersView.setVisibility(View.GONE);
		}
	}

	/**
	 * When the server sends no per-user results, the list falls back to the user's own result
	 * only. For example, an empty list plus my result shows one row, and with no result at all it
	 * shows none.
	 */
	private void setReviewListVisible(boolean visible, Akeychat.MucReviewResult result) {
		if (visible) {
			List<Akeychat.UserMucReviewResult> list = result.getUserReviewResultListList();
			if (list == null || list.size() < 1) {
				list = new ArrayList<>();
				if (result.hasMyReviewResult())
					list.add(result.getMyReviewResult());
			}
			showReviewResults(list);
			reviewsListView.setVisibility(View.VISIBLE);
			feedbackTitleView.setVisibility(View.VISIBLE);
		} else {
			reviewsListView.setVisibility(View.GONE);
			feedbackTitleView.setVisibility(View.GONE);
		}
	}

	/**
	 * Closes the confirmation dialog before sending, so only the progress dialog remains on
	 * screen.
	 */
	private void confirmSubmitReview(String input, List<Akeychat.MucReviewItem> mucReviewItemList, View v){
		getIBaseActivity().dismissAlertDialog();
		doSubmitReview(input, mucReviewItemList);
	}

	private void onSubmitClick(View v){
		submitReview();
	}

	private void onMoreClick(View v){
		popupWindow();
	}

	private void onBackClick(View v){
		finish();
	}

	private void onGroupReviewClick(View v){
		AkeyChatUtils.startGroupReviewActivity(getIBaseActivity(), group.getSimpleName());
	}

	private void onModifyFeedbackClick(Akeychat.UserMucReviewResult myReviewResult, View v){
		modifyFeedback(myReviewResult);
	}

	private void onNewFeedbackClick(View v){
		submitReview();
	}

	private void onExportClick(View v){
		exportCsv();
	}

	private void onPopupCancelClick(View v){
		getIBaseActivity().dismissFullWindowDialog();
	}

	private void onPopupDismissClick(View v){
		getIBaseActivity().dismissFullWindowDialog();
	}

	/**
	 * Each popup action dismisses the popup first. Delete and close run only after a review has
	 * loaded.
	 */
	private void onPopupDeleteClick(View v){
		getIBaseActivity().dismissFullWindowDialog();
		if (reviewInfo != null)
			deleteReview();
	}

	private void onPopupCloseClick(View v){
		getIBaseActivity().dismissFullWindowDialog();
		if (reviewInfo != null)
			closeReview();
	}

	/**
	 * Forwarding is refused with a toast when file sending is disabled in app config. The same
	 * check appears in exportCsv and in popupWindow.
	 */
	private void onPopupTransmitClick(View v){
		getIBaseActivity().dismissFullWindowDialog();
		if (reviewInfo != null) {
			if (!AppConfigManager.getInstance().isSupportFileSend()) {
				Log.w("ReviewInfoActivity", "forbidden send file");
				getIBaseActivity().showToast(StringResourceIds.forbidden_send_file);
				return;
			}
			AkeyChatUtils.transmitReviewFeedback(group, reviewInfo, this);
		}
	}

	/**
	 * Runs inside map() on the IO thread. It fetches user info for reviewers who are no longer
	 * group members, so their names can be resolved when the main thread binds. The response is
	 * returned unchanged.
	 */
	private Akeychat.MucReviewInfoQueryResponse fetchMissingReviewers(Akeychat.MucReviewInfoQueryResponse resp){
		List<Akeychat.UserMucReviewResult> list = resp.getMucReviewInfo().getResult().getUserReviewResultListList();
		if (list.size() > 0) {
			for (Akeychat.UserMucReviewResult urr : list) {
				if (!group.isMemberInGroup(urr.getReviewer()))
					UserManager.getInstance().getUserInfoByName(urr.getReviewer(), true, false);
			}
		}
		return resp;
	}

	/**
	 * Sends only new feedback text, passing null items, so the existing scores are not resent. The
	 * checks run in this order: unchanged text, then empty text, then the 300-character limit.
	 */
	private void modifyFeedback(Akeychat.UserMucReviewResult userResult) {
		String input = feedbackEdit.getText().toString().trim();
		Akeychat.MucReviewResult mucReviewResult = reviewInfo.getResult();
		Akeychat.UserMucReviewResult myReviewResult = mucReviewResult != null ? mucReviewResult.getMyReviewResult() : null;
		String oldFeedback =  myReviewResult != null ? myReviewResult.getFeedback() : null;
		// If there is no earlier result, oldFeedback is null and equals() returns false, so the
		// text is treated as changed.
		if (input.equals(oldFeedback)) {
			getIBaseActivity().showToast(StringResourceIds.feedback_not_changed);
			return;
		}
		if (TextUtils.isEmpty(input)) {
			getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.feedback_empty_hint));
			return;
		}
		if (input.length() > 300) {
			getIBaseActivity().showToast(String.format(ResourceUtils.getString(context, StringResourceIds.feedback_limit), input.length()));
			return;
		}
		showProgressDialog(ResourceUtils.getString(context, StringResourceIds.modifying_feedback));
		GroupManager.getInstance().doReview(group.getSimpleName(), reviewId, input, null)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new RxObserver<Akeychat.MucReviewResponse>() {
					@Override
					public void onError(Throwable t) {
						getIBaseActivity().dismissPGDialog();
						if (t != null) {
							t.printStackTrace();
						}
						if (t instanceof IQException)
							AkeyChatUtils.handleIQException((IQException) t);
						Log.w("ReviewInfoActivity", "vote excp");
					}

					@Override
					public void onNext(Akeychat.MucReviewResponse response) {
						getIBaseActivity().dismissPGDialog();
						// Return code 0 means success. Any other code shows the server's
						// description. The screen reloads either way.
						Akeychat.OpBaseResult result = response.getResult();
						if (result.getReturnCode() == 0)
							getIBaseActivity().showToast(StringResourceIds.modify_success);
						else
							getIBaseActivity().showToast(result.getDescription());
						getIBaseActivity().closeInput();
						feedbackEdit.clearFocus();
						loadReviewInfo(false);
					}
				});
	}

	/**
	 * When showDialog is false (a reload after an edit), errors are only logged and the current
	 * content stays on screen. The empty state is shown only when the initial load fails.
	 */
	private void loadReviewInfo(final boolean showDialog) {
		if (showDialog)
			showQueryDialog();
		GroupManager.getInstance()
				.queryMucReviewInfo(group.getSimpleName(), reviewId)
				.map((resp) -> fetchMissingReviewers(resp))
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new RxObserver<Akeychat.MucReviewInfoQueryResponse>() {
					@Override
					public void onError(Throwable t) {
						if (showDialog){
							dismissQueryDialog();
							if (t instanceof IQException)
								AkeyChatUtils.handleIQException((IQException) t);
							if (t != null) {
								t.printStackTrace();
							}
							emptyAreaView.setVisibility(View.VISIBLE);
							reviewInfoLayout.setVisibility(View.GONE);
							 findViewById(ResourceIds.ll_bottom_layout).setVisibility(View.GONE);
						}
						Log.w("ReviewInfoActivity", "query vote info error");
					}

					@Override
					public void onNext(Akeychat.MucReviewInfoQueryResponse resp) {
						reviewInfoLayout.setVisibility(View.VISIBLE);
						dismissQueryDialog();
						// The editor is re-enabled here because an earlier bind of a Closed review
						// may have disabled it. showMyReviewResult disables it again if the review
						// is still closed.
						GroupManager.getInstance().generateReview(resp.getMucReviewInfo());
						feedbackEdit.setEnabled(true);
						feedbackEdit.setFocusable(true);
						feedbackEdit.setFocusableInTouchMode(true);
						bindReviewInfo(resp.getMucReviewInfo());
					}
				});
	}

	/**
	 * Builds one ReviewIndexItem per scoring item defined on the review. Each item is paired by
	 * itemId with the current user's saved score, or an empty string if the user has not scored
	 * it.
	 */
	private void setupIndexList(Akeychat.MucReviewInfo reviewInfo) {
		List<Akeychat.MucReviewItem> mucReviewItems = reviewInfo.getMucReviewItemListList();
		List<Akeychat.MucReviewItem> mucReviewItemsGrade = null;
		if(reviewInfo.getResult().hasMyReviewResult()){
			mucReviewItemsGrade = reviewInfo.getResult().getMyReviewResult().getMucReviewItemListList();
			hasMyReviewItems = !mucReviewItems.isEmpty();
		}

		if (mucReviewItems != null && mucReviewItems.size() != 0) {
			indexTitleView.setVisibility(View.VISIBLE);
			indexRecyclerView.setVisibility(View.VISIBLE);
			List<ReviewIndexItem> indexItems = new ArrayList<>(mucReviewItems.size());
			for (Akeychat.MucReviewItem item : mucReviewItems) {
				String curScore = "";
				// Linear search per item. The first grade with a matching itemId wins.
				if (mucReviewItemsGrade != null && mucReviewItemsGrade.size()>0)
					for (Akeychat.MucReviewItem itemGrade : mucReviewItemsGrade)
						if (itemGrade.getItemId() == item.getItemId()) {
							curScore = itemGrade.getCurrentScore();
							break;
						}
				indexItems.add(new ReviewIndexItem(item.getItemId(), item.getName(), item.getMaxScore(), curScore));
			}
			// The adapter is created and the RecyclerView configured only once. Later reloads just
			// swap the data, so entered scores come from the server copy each time.
			if (indexAdapter == null) {
				indexAdapter = new ReviewIndexAdapter(this, indexItems);
				indexAdapter.setMakeItemLRPaddingZero(true);
				indexRecyclerView.setAdapter(indexAdapter);
				final RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
				layoutManager.setAutoMeasureEnabled(true);
				indexRecyclerView.setLayoutManager(layoutManager);
				indexRecyclerView.setHasFixedSize(true);
				indexRecyclerView.setNestedScrollingEnabled(false);
			} else {
				indexAdapter.refreshData(indexItems);
			}
			// Scoring stays editable only until the user has a saved result on a review with
			// items. After that the scores are read-only.
			indexAdapter.setAllowGrade(!hasMyReviewItems);
			indexAdapter.notifyDataSetChanged();
		} else {
			indexTitleView.setVisibility(View.GONE);
			indexRecyclerView.setVisibility(View.GONE);
		}
	}

	/**
	 * Stores the review for later handlers, then fills the header. The originator's name comes
	 * from group membership first, then from the user cache, and is left blank if both lookups
	 * fail.
	 */
	private void bindReviewInfo(Akeychat.MucReviewInfo reviewInfo) {
		this.reviewInfo = reviewInfo;
		String reviewero = reviewInfo.getOriginator();
		GroupUser gu = group.getMemberByName(reviewero);
		TextView tv = findViewById(ResourceIds.tv_review_launcher);
		ImageView imageView = findViewById(ResourceIds.iv_review_launcher);
		if (gu != null)
			tv.setText(DisplayNameHelper.getGroupUserDisplayNameWithOrg(gu,group));
		else {
			User user = UserManager.getInstance().getUserInfoByName(reviewero, false, false);
			if (user != null)
				tv.setText(DisplayNameHelper.getUserDisplayNameWithOrg(user));
			else
				tv.setText(null);
		}
		GlideImageManager.getInstance().displayUserAvatar(reviewero, imageView);
		Akeychat.TaskStatus status = reviewInfo.getStatus();
		TextView statusView = (TextView)findViewById(ResourceIds.tv_review_running_status);
		subjectView.setText(reviewInfo.getSubject());

		if (Akeychat.VisiblePersonnel.ALL == reviewInfo.getVisiblePersonnel())
			visualRangeView.setText(ResourceUtils.getString(this, StringResourceIds.review_visible_all));
		else if (Akeychat.VisiblePersonnel.MUCOWNER_AND_ADMINISTRATOR == reviewInfo.getVisiblePersonnel())
			visualRangeView.setText(ResourceUtils.getString(this, StringResourceIds.review_visible_manager));
		else
			visualRangeView.setText(ResourceUtils.getString(this, StringResourceIds.review_visible_only_myself));

		// Attachment paths are looked up by the review id as a string, and the presenter inflates
		// them into attachRecyclerView.
		if (reviewInfo.getAttachmentListCount() > 0) {
			setAttachVisible(true);
			JSONArray attachPath = MessageManager.getAttachPathList(Long.toString(reviewInfo.getMucReviewId()));
			attachPresenter.inflateData(reviewInfo.getAttachmentListList(), attachPath);
		} else {
			setAttachVisible(false);
		}
		Akeychat.MucReviewResult appResult = reviewInfo.getResult();
		String current = AppConfigManager.getInstance().getUsername();
		boolean isOwnerOrAdmin = group.isOwnerOrManager(current);
		isOriginator = current.equals(reviewero);
		setupIndexList(reviewInfo);
		// Since && binds tighter than ||, details show for the originator, for an owner or admin
		// when visibility is owner-and-admin, or for anyone when visibility is ALL.
		boolean showDetail = isOriginator || Akeychat.VisiblePersonnel.MUCOWNER_AND_ADMINISTRATOR == reviewInfo.getVisiblePersonnel() && isOwnerOrAdmin
				|| reviewInfo.getVisiblePersonnel() == Akeychat.VisiblePersonnel.ALL;

		if (showDetail) {
			otherOpView.setVisibility(View.VISIBLE);
			setMemberVisible(true, reviewInfo);
			showMyReviewResult(appResult);
			setReviewListVisible(true, appResult);
		} else {
			visualRangeView.setVisibility(View.GONE);
			groupReviewView.setVisibility(View.VISIBLE);
			setMemberVisible(false, reviewInfo);
			if (appResult != null) {
				showMyReviewResult(appResult);
				setReviewListVisible(false, appResult );
			} else {
				feedbackEdit.setVisibility(View.GONE);
				setAttachVisible(false);
				setReviewListVisible(false, appResult );
				setMemberVisible(false, reviewInfo);
			}
		}

		// Only a running review shows the submit button. Any other status is shown as closed, and
		// the button is hidden.
		if (Akeychat.TaskStatus.Running == status) {
			statusView.setText(ResourceUtils.getString(this, StringResourceIds.lng_vote_review_status_running));
			statusView.setBackgroundColor(getResources().getColor(ColorRes2.red));
			reviewButton.setVisibility(View.VISIBLE);
		} else {
			statusView.setText(ResourceUtils.getString(this, StringResourceIds.lng_vote_review_status_closed));
			statusView.setBackgroundColor(getResources().getColor(ColorRes2.gray_d8));
			// On a closed review, users who never responded do not see the editor at all.
			if (!appResult.hasMyReviewResult()) {
				feedbackEdit.setVisibility(View.GONE);
			}
			reviewButton.setVisibility(View.GONE);
		}
		emptyAreaView.setVisibility(View.GONE);
	}

	/**
	 * Fills the horizontal strips of reviewed and not-yet-reviewed members. It hides both when the
	 * data is missing or the visibility rule excludes the current user. isNew reads the field,
	 * which bindReviewInfo has already set to the same object.
	 */
	private void bindMemberLists(Akeychat.MucReviewInfo reviewInfo) {
		if (reviewInfo == null) {
			reviewedLayout.setVisibility(View.GONE);
			unreviewedLayout.setVisibility(View.GONE);
			return;
		}
		
		Akeychat.MucReviewResult result = reviewInfo.getResult();
		if (result == null) {
			reviewedLayout.setVisibility(View.GONE);
			unreviewedLayout.setVisibility(View.GONE);
			return;
		}
		Akeychat.VisiblePersonnel visiblePersonnel = reviewInfo.getVisiblePersonnel();
		String current = AppConfigManager.getInstance().getUsername();
		boolean isNew = current.equals(this.reviewInfo.getOriginator());
		List<Akeychat.UserMucReviewResult> userResultList = result.getUserReviewResultListList();
		// Non-originators see nothing when visibility is ONESELF. Under owner-and-admin
		// visibility, they see the strips only if they are the group owner or a manager.
		if ((!isNew && visiblePersonnel == Akeychat.VisiblePersonnel.ONESELF)
				|| (!isNew && !group.isOwnerOrManager(current)
				&& visiblePersonnel == Akeychat.VisiblePersonnel.MUCOWNER_AND_ADMINISTRATOR)) {
			reviewedLayout.setVisibility(View.GONE);
			unreviewedLayout.setVisibility(View.GONE);
			return;
		}
		visualRangeView.setVisibility(View.VISIBLE);
		if (Akeychat.VisiblePersonnel.ALL == visiblePersonnel)
			visualRangeView.setText(ResourceUtils.getString(this, StringResourceIds.review_visible_all));
		else if (Akeychat.VisiblePersonnel.MUCOWNER_AND_ADMINISTRATOR == visiblePersonnel)
			visualRangeView.setText(ResourceUtils.getString(this, StringResourceIds.review_visible_manager));
		else
			visualRangeView.setText(ResourceUtils.getString(this, StringResourceIds.review_visible_only_myself));

		GroupManager.getInstance().generateReview(reviewInfo);

		// reviewed holds the displayable members, built through GroupManager. reviewedName records
		// every reviewer name, so the unreviewed query can leave them out.
		ArrayList<GroupUser> reviewed = new ArrayList<>();
		ArrayList<String> reviewedName = new ArrayList<>();

		if(userResultList!=null){
			for (Akeychat.UserMucReviewResult urr : userResultList) {
				GroupUser gu = group.getMemberByName(urr.getReviewer());
				GroupManager.getInstance().handleGroupUserForVoteAndReview(reviewed, gu, urr.getReviewer(), 5);
				reviewedName.add(urr.getReviewer());
			}
		}

		ArrayList<GroupUser> unreviewed = group.getSomeGroupUser(reviewedName,5);

		// An extra GroupUser with an empty User is appended as a label tile. Its nickname holds
		// the count from the full result list, not from the shortened strip.
		if (reviewed.size() >= 1) {
			GroupUser headPatch = new GroupUser(new User());
			headPatch.setmNickname(String.format(ResourceUtils.getString(context, StringResourceIds.had_review_x_x),userResultList.size()));
			reviewed.add(headPatch);
			VoterAdapter va = new VoterAdapter(this, reviewed);
			reviewedMembersView.setAdapter(va);
			LinearLayoutManager ll = new LinearLayoutManager(this);
			ll.setOrientation(LinearLayoutManager.HORIZONTAL);
			reviewedMembersView.setLayoutManager(ll);
			// Freezing the layout stops the strip from scrolling or re-laying out.
			reviewedMembersView.setLayoutFrozen(true);
			reviewedLayout.setVisibility(View.VISIBLE);
		} else {
			reviewedLayout.setVisibility(View.GONE);
		}

		if (unreviewed != null && unreviewed.size() >= 1) {
			GroupUser headPatch = new GroupUser(new User());
			// The count is the real member count minus the number of reviewers. For example, 12
			// members with 4 reviewers gives 8.
			headPatch.setmNickname(String.format(ResourceUtils.getString(context, StringResourceIds.unreview_x_x),(group.getRealGroupMemberCount()-reviewedName.size())));
			unreviewed.add(headPatch);
			VoterAdapter va2 = new VoterAdapter(this, unreviewed);
			unreviewedMembersView.setAdapter(va2);
			LinearLayoutManager ll2 = new LinearLayoutManager(this);
			ll2.setOrientation(LinearLayoutManager.HORIZONTAL);
			unreviewedMembersView.setLayoutManager(ll2);
			unreviewedMembersView.setLayoutFrozen(true);
			unreviewedLayout.setVisibility(View.VISIBLE);
		} else {
			unreviewedLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Each row reads "name : feedback", or just the feedback when no display name resolves. The
	 * ListView height is then fixed so it can sit inside the NestedScrollView.
	 */
	private void showReviewResults(List reviewResults) {
		ArrayAdapter<String> aa = new ArrayAdapter(this, ResourceIds2.review_item);
		//显示反馈的用户名和反馈信息
		for (Akeychat.UserMucReviewResult urr : (List<Akeychat.UserMucReviewResult>) reviewResults) {
			String userName = GroupManager.getInstance().getDisplayNickForGroupMember(group, urr.getReviewer(),this);
			if(TextUtils.isEmpty(userName))
				aa.add(urr.getFeedback());
			else
				aa.add(userName + " : " + urr.getFeedback());
		}
		reviewsListView.setAdapter(aa);
		setListViewHeightBasedOnChildren(reviewsListView,aa);
	}

	/**
	 * Security groups get the secure title colours and every other group the standard ones. This
	 * runs on resume and on each theme broadcast.
	 */
	private void updateTitleTheme() {
		if (group != null&&group.isSecurity()) {		
				mainHeadView.setBackgroundColor(getResources().getColor(ColorRes2.sec_title_unpress));
				titleBackView.setBackgroundResource(DrawableResources2.sec_title_selector);
				groupReviewView.setBackgroundResource(DrawableResources2.sec_title_selector);
				groupReviewView.setTextColor(ContextCompat.getColor(this, ColorRes2.sec_title_txt_color));
				otherOpView.setBackgroundResource(DrawableResources2.sec_title_selector);

		} else {
			mainHeadView.setBackgroundColor(getResources().getColor(ColorRes2.unsec_title_unpress));
			titleBackView.setBackgroundResource(DrawableResources2.unsec_title_selector);
			groupReviewView.setTextColor(ContextCompat.getColor(this, ColorRes2.unsec_title_txt_color));
			groupReviewView.setBackgroundResource(DrawableResources2.unsec_title_selector);
			otherOpView.setBackgroundResource(DrawableResources2.unsec_title_selector);
		}
	}

	private void dismissQueryDialog() {
		getIBaseActivity().dismissPGDialog();
	}

	private void showClosingDialog() {
		getIBaseActivity().showPGDialog(ResourceUtils.getString(context, StringResourceIds.closing_review_pls_wait));
	}

	/**
	 * Sends the feedback together with any scores. On success it reloads to show the saved result.
	 * A failure shows the server description, and return code 20303 finishes the screen without
	 * reloading.
	 */
	private void doSubmitReview(String input,List<Akeychat.MucReviewItem>mucReviewItemList) {
		showProgressDialog(ResourceUtils.getString(context, StringResourceIds.do_reviewing));

		GroupManager.getInstance().doReview(group.getSimpleName(), reviewId, input, mucReviewItemList)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new RxObserver<Akeychat.MucReviewResponse>() {
					@Override
					public void onError(Throwable t) {
						getIBaseActivity().dismissPGDialog();
						if (t != null) {
							t.printStackTrace();
						}
						if (t instanceof IQException)
							AkeyChatUtils.handleIQException((IQException) t);
						Log.w("ReviewInfoActivity","vote excp");
					}

					@Override
					public void onNext(Akeychat.MucReviewResponse response) {
						getIBaseActivity().dismissPGDialog();
						feedbackEdit.clearFocus();
						Akeychat.OpBaseResult result = response.getResult();
						if (result.getReturnCode() == 0){
							getIBaseActivity().showToast(StringResourceIds.review_success);
						} else{
							getIBaseActivity().showToast(result.getDescription());
							if (result.getReturnCode() == 20303) {
								finish();
								getIBaseActivity().closeInput();
								return;
							}
						}
						loadReviewInfo(false);
						getIBaseActivity().closeInput();
					}
				});
	}

	/**
	 * Builds the more-actions popup. Export appears only when the review has scoring items. Delete
	 * and close are made visible only for the originator. Disabled file sending hides both
	 * transmit and export whatever else applies.
	 */
	private void popupWindow() {
		View contentView = getLayoutInflater().inflate(ResourceIds2.popup_delete_vote, null);
		Button delView = (Button) contentView.findViewById(ResourceIds.btn_do);
		Button exportView = (Button) contentView.findViewById(ResourceIds.btn_export_csv);
		exportView.setOnClickListener((view) -> {
            onExportClick(view);
        });
		delView.setText(ResourceUtils.getString(this, StringResourceIds.delete_review));
		Button cancel = (Button) contentView.findViewById(ResourceIds.btn_cancel);
		cancel.setOnClickListener((view) -> {
            onPopupCancelClick(view);
        });
		contentView.setOnClickListener((view) -> {
            onPopupDismissClick(view);
        });
		delView.setOnClickListener((view) -> {
            onPopupDeleteClick(view);
        });
		Button closeView = (Button) contentView.findViewById(ResourceIds.btn_close_vote);
		closeView.setText(ResourceUtils.getString(this, StringResourceIds.end_review));
		closeView.setOnClickListener((view) -> {
            onPopupCloseClick(view);
        });
		Button transmitView = contentView.findViewById(ResourceIds.btn_transmit_feedback);
		transmitView.setOnClickListener((view) -> {
            onPopupTransmitClick(view);
        });
		if (reviewInfo.getMucReviewItemListCount()>0)
			exportView.setVisibility(View.VISIBLE);
		else
			exportView.setVisibility(View.GONE);
		if (isOriginator) {
			delView.setVisibility(View.VISIBLE);
			closeView.setVisibility(View.VISIBLE);
		}
		if (!AppConfigManager.getInstance().isSupportFileSend()) {
			Log.w("ReviewInfoActivity", "forbidden send file");
			transmitView.setVisibility(View.GONE);
			exportView.setVisibility(View.GONE);
		}
		getIBaseActivity().showFullWindowDialog(contentView);
	}

	private void showQueryDialog() {
		getIBaseActivity().showPGDialog(ResourceUtils.getString(context, StringResourceIds.querying_pls_wait));
	}

	/**
	 * After a successful close the screen reloads, which rebinds it with the closed status and
	 * hides the submit button.
	 */
	private void closeReview(){
		showClosingDialog();
		GroupManager.getInstance().closeMucReview(group.getSimpleName(), reviewId)
				.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new RxObserver<Akeychat.MucReviewCloseResponse>() {
			@Override
			public void onError(Throwable t) {
				getIBaseActivity().dismissPGDialog();
				if (t instanceof IQException)
					AkeyChatUtils.handleIQException((IQException) t);
			}

			@Override
			public void onNext(Akeychat.MucReviewCloseResponse response) {
				getIBaseActivity().dismissPGDialog();
				loadReviewInfo(false);
			}
		});
	}

	/**
	 * Does nothing before the first load. Otherwise the hint text follows the review's visibility:
	 * all members, owner and admins, or only the launcher.
	 */
	public void displayFeedbackVisibleRangeHint() {
		if (reviewInfo == null)
			return;
		Akeychat.VisiblePersonnel vp = reviewInfo.getVisiblePersonnel();
		feedbackVisibleRangeHintView.setVisibility(View.VISIBLE);
		if (vp == Akeychat.VisiblePersonnel.ALL)
			feedbackVisibleRangeHintView.setText(ResourceUtils.getString(this, StringResourceIds.review_feedback_hint_all));
		else if (vp == Akeychat.VisiblePersonnel.MUCOWNER_AND_ADMINISTRATOR)
			feedbackVisibleRangeHintView.setText(ResourceUtils.getString(this, StringResourceIds.review_feedback_hint_manager));
		else
			feedbackVisibleRangeHintView.setText(ResourceUtils.getString(this, StringResourceIds.review_feedback_hint_only_launcher));
	}

	public void hideFeedbackVisibleRangeHint() {
		feedbackVisibleRangeHintView.setVisibility(View.GONE);
	}

	/**
	 * Called by the attachment presenter once its adapter is ready.
	 */
	@Override
	public void inflateRecyclerView(RecyclerView.Adapter adapter) {
		attachRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		attachRecyclerView.setAdapter(adapter);
	}

	/**
	 * The no-title feature is requested before setContentView, as Android requires. EventBus is
	 * registered before initFromIntent, so a destroy event can be received from the start.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(ResourceIds2.activity_review_info_layout);
        EventBusHelper.register(this);
		initFromIntent(getIntent());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBusHelper.unregister(this);
	}

	/**
	 * Finishes only when the event carries this screen's review id, and ignores events for other
	 * reviews.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(ReviewDestroyEvent rde) {
		long reviewId = rde.getReviewID();
		if (this.reviewId == reviewId) {
			Log.i("ReviewInfoActivity", "remote destroy review");
			finish();
		}
	}

	/**
	 * A reused activity re-reads the new intent, replacing reviewId and the group, and then
	 * reloads.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		isNewIntent = true;
		initFromIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateTitleTheme();
	}

	@Override
	protected void onStart() {
		super.onStart();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AppConstants.auKeyStatusUpdateAction);
		AkeyChatUtils.registerNewReceiver(this, themeReceiver, intentFilter);
	}

	/**
	 * Pairs with the registration in onStart, so the receiver is never left registered after the
	 * screen stops.
	 */
	@Override
	protected void onStop() {
        unregisterReceiver(themeReceiver);
		super.onStop();
	}

	@Override
	public RecyclerView recyclerView() {
		return this.attachRecyclerView;
	}

	/**
	 * Opens the reviewed-members detail for this review and group. It does nothing before the
	 * review has loaded.
	 */
	public void reviewViewClick(View v){
		if(reviewInfo!=null) {
			Intent intent = new Intent(this, ReviewDetailActivity.class);
			intent.putExtra("purpose", "view_all_viewer");
			intent.putExtra("review_id", reviewInfo.getMucReviewId());
			intent.putExtra("aim_group", group.getSimpleName());
			startActivity(intent);
		}
	}

	/**
	 * Sums the measured height of every row plus the dividers, then adds a fixed 10. For example,
	 * three rows of 40 with a divider of 1 give 120 + 2 + 10 = 132.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView, ArrayAdapter adapter) {
		if (adapter == null) {
			return;
		}

		int totalHeight = 0;
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			View listItem = adapter.getView(i, null, listView);
            listItem.measure(0, 0);  //计算子项View高
            totalHeight += listItem.getMeasuredHeight();  //统计所有子项高
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// With an empty adapter, the divider term becomes negative (count - 1 = -1), so the height
		// is reduced by one divider.
		params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
		params.height+=10;
		//任何情况下，高度都需要设置
		listView.setLayoutParams(params);
	}

	/**
	 * Opens the not-yet-reviewed detail. It is the counterpart of reviewViewClick and differs only
	 * in the "purpose" extra.
	 */
	public void unReviewViewClick(View v){
		if(reviewInfo!=null) {
			Intent intent = new Intent(this, ReviewDetailActivity.class);
			intent.putExtra("purpose", "view_all_unviewer");
			intent.putExtra("review_id", reviewInfo.getMucReviewId());
			intent.putExtra("aim_group", group.getSimpleName());
			startActivity(intent);
		}
	}
}
