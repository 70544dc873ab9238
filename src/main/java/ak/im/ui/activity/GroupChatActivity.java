/*
 * Runs the group chat screen on top of BaseChatActivity: it wires message-list clicks and
 * long-clicks to preview, download, reply and moderation actions, turns picked @-mentions into
 * image-span chips tracked in atUserList, and shows a collapsible banner for the pending @ or
 * attention message. Input-bar restrictions are rebuilt from the group's state as a bit mask, and
 * refreshMode reapplies them only when the cached statusBanned, statusAudio and statusBanMe values
 * or the server mode differ. The group field is re-read from GroupManager by the refresh broadcast
 * and by several EventBus handlers, so later calls see the new object. Setup runs onCreate, init,
 * initVariables (builds the presenter) and then initData; onResume registers the broadcast
 * receiver, onPause saves a draft and onDestroy unregisters the receiver.
 */
package ak.im.ui.activity;

import ak.application.AKApplication;
import app.im.AppConstants;
import app.im.AppContextHolder;
import app.im.ColorRes2;
import app.im.DrawableResources2;
import app.im.LayoutResources;
import app.im.ResourceIds;
import app.im.StringResourceIds;
import ak.im.module.AKSessionBean;
import ak.im.module.AppAction;
import ak.im.module.Attachment;
import ak.im.module.ChatMessage;
import ak.im.module.GroupUser;
import ak.im.module.IMMessage;
import ak.im.module.MsgLongClickMenuItem;
import ak.im.module.TalbeVoData;
import ak.im.module.Server;
import ak.im.module.TempSaveMessage;
import ak.im.module.User;
import ak.im.modules.dlp.DLPManager;
import im.sdk.manager.AKeyManager;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.DownloadFileManager;
import im.sdk.manager.EmoticonManager;
import im.sdk.manager.GlideImageManager;
import im.sdk.manager.GroupManager;
import im.sdk.manager.MessageManager;
import im.sdk.manager.NoticeManager;
import im.sdk.manager.SessionManager;
import im.sdk.manager.UserManager;
import app.im.ui.view.ChatUtilGridView;
import app.im.ui.view.MessageListAdapter;
import app.im.ui.view.TextDrawable;
import im.utils.AkeyChatUtils;
import im.utils.DensityUtils;
import im.utils.EventBusHelper;
import im.utils.FaceConversionUtil;
import im.utils.FileUtil;
import im.utils.Log;
import im.utils.ResourceUtils;
import im.utils.StringUtils;
import im.utils.TimeUtils;
import app.presenter.impl.IGroupChatRecordPresenterImpl;
import com.jakewharton.rxbinding2.view.RxView;
import app.ui.callback.MessageClickListener;
import codec.DimensionHelper;
import codec.SystemUtils;
import app.config.AppConfig;
import app.attach.AtMessageHintView;
import app.display.DisplayNameHelper;
import app.event.AttentionEvent;
import app.event.BanSpeakEvent;
import app.event.ChatMessageArrivedEvent;
import app.event.ChatMessageChangeEvent;
import app.event.ComposedGroupAvatarEvent;
import app.event.DescriptionHolder;
import app.event.EnabledFlagR;
import app.event.GroupChangeEvent;
import app.event.GroupEvent;
import app.event.GroupStatusEvent;
import app.event.GroupForbiddenBurnEvent;
import app.event.GroupForbiddenCheckMemberInfoEvent;
import app.event.GroupHolder;
import app.event.GroupNameEvent;
import app.event.GroupReceiptEvent;
import app.event.GroupRefreshEvent;
import app.event.KeyedTime;
import app.event.KickedEvent;
import app.event.MemberChangeEvent;
import app.event.MessageActionEvent;
import app.event.MessageDeleteEvent;
import app.event.NamedPair;
import app.event.NamedPairZ;
import app.event.NetworkStateBase;
import app.event.ResultEvent;
import app.event.ResultHintEvent;
import app.event.TimedNotice;
import app.event.ToastEvent;
import app.event.ToggleState;
import app.event.UserFlag;
import event.WatermarkChangeEvent;
import flavor.AppFlavor;
import rx.RxObserver;
import app.task.AudioDownloadTask;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.asim.protobuf.Akeychat;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kotlin.Pair;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.pjsip.pjsua2.app.VoIpManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class GroupChatActivity extends BaseChatActivity implements AtMessageHintView {
    /**
     * One shared watcher: initData attaches it after the draft is restored, and insertAtSpan
     * detaches it around its own setText so inserting a chip does not reopen the member picker.
     */
    private AtTextWatcher atTextWatcher = new AtTextWatcher();
    /**
     * Last applied group modes. needRefreshMode compares them with the group's current flags, and
     * only refreshMode updates them, so a mode change is applied once.
     */
    private boolean statusBanned = false;
    private boolean statusBanMe = false;
    private boolean statusAudio = false;
    /**
     * The same object as chatPresenter, cast once in initVariables so group-only calls such as
     * checkAtMessage and autoSign need no cast.
     */
    private IGroupChatRecordPresenterImpl recordPresenter;
    /**
     * Banner body text after cutting to maxLines, with a trailing "..." when cut; built by
     * updateBlackboardLines and shown by resetCollapsedText.
     */
    private CharSequence collapsedText;
    /**
     * Full banner body with emoticons converted; shown when the banner is expanded and used as the
     * source for collapsedText.
     */
    private SpannableString expressionText;
    /**
     * Banner body lines while collapsed: truncateSenderText sets 1 when the sender header wraps
     * and 2 otherwise.
     */
    private int maxLines = 2;
    /**
     * Full line count of the banner body, measured in updateBlackboardLines; refreshInputLines and
     * expandInputPreview read it.
     */
    private int visibleLineCount;
    /**
     * Close button of the banner; its tag holds the ChatMessage shown there, which onConsumeClick
     * and the KeyedTime handler read back.
     */
    private View closeBoardView;
    /**
     * Disposed before consumeAtMessage replaces it and in onDestroy, so one consume request is
     * followed at a time.
     */
    protected RxObserver consumeAtObserver;
    private boolean destroyed = false;
    /**
     * Cached result of getTalbeVoMode, kept only while offline-server mode is on;
     * isServerModeChanged compares a fresh result with it.
     */
    int talbeVoState = -1;
    public GroupChatActivity(){

    }

    /**
     * 加载背景
     */
    private void emitBackgroundBitmap(ObservableEmitter<Bitmap> emitter) {
        // Emits the chat layout's own bitmap when its background is a BitmapDrawable, otherwise a
        // new blank ARGB_4444 bitmap the size of the layout. Bitmap.createBitmap rejects a zero
        // width or height, which is why showWatermark posts loadWatermarkBackground onto
        // chatLayout instead of calling it during setup.
        Drawable drawable = chatLayout.getBackground();
        Bitmap bitmap = null;

        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            bitmap = Bitmap.createBitmap(chatLayout.getWidth(), chatLayout.getHeight(), Bitmap.Config.ARGB_4444);
        }
        emitter.onNext(bitmap);
        emitter.onComplete();
    }

    private void loadWatermarkBackground(final String name) {
        // The bitmap is produced on the io scheduler and handed to WatermarkObserver on the main
        // thread together with the watermark text.
        Observable.<Bitmap>create(emitter -> emitBackgroundBitmap(emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new WatermarkObserver(this, name));
    }

    /**
     * Installed on contentScrollView by resetCollapsedText: returning true swallows every touch,
     * so the collapsed banner cannot be scrolled.
     */
    private static boolean consumeTouch(View v, MotionEvent event) {
        return true;
    }

    private void onLeftAudioClick(View view) {
        // Passes true as the second argument only when the message's read status is "unread".
        ChatMessage msgInfo = (ChatMessage) view.getTag();

        handleAudioMessage(msgInfo, "unread".equals(msgInfo.getReadStatus()));
    }


    private void onLeftAvatarClick(View view) {
        // The User is stored on the avatar view under the User.userKeyHash tag key by the adapter;
        // a missing tag is logged and ignored.
        User user = (User) view.getTag(User.userKeyHash);
        if (user == null) {
            Log.w("GroupChatActivity", "user is null some error happened");
            return;
        }
        // Restricted path, taken when the group hides member info and the current user is neither
        // owner nor manager: the profile screen is not opened here, the stranger record is only
        // refreshed. Logged-out non-members get a toast first and no query.
        if (group.isForbiddenCheckMemInfo() && !group.isOwnerOrManager(AppConfigManager.getInstance().getUsername())) {
            Log.w("GroupChatActivity", "is not owner or manager and forbidden check member info");
            if (!group.isMemberInGroup(user.getName()) && "logout".equals(user.getUserStatus())) {
                Log.w("GroupChatActivity", "status is logout");
                getIBaseActivity().showToast(StringResourceIds.the_account_was_logout);
                return;
            }
            List<String> ids = new ArrayList<>();
            ids.add(user.getName());
            // Queries the single user on the io scheduler; the result is cached in RAM and DB and
            // announced as a UserFlag with pending false.
            UserManager.getInstance().queryStrangerUser(ids)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(bindAutoDispose())
                    .subscribe(new RxObserver<List<User>>() {
                        @Override
                        public void onNext(List<User> users) {
                            if (users.isEmpty()) {
                                getIBaseActivity().showToast(StringResourceIds.the_account_was_logout);
                            } else {
                                Log.i("GroupChatActivity", "queryStrangerUser success user name u.getName()");
                                UserManager.getInstance().addOrUpdateStrangerInRamAndDB(users.get(0));
                                UserFlag userFlag = new UserFlag(false,users.get(0));
                                userFlag.pending = false;
                                // This activity's own onEventAsync(UserFlag) receives this post
                                // and redraws the list when the user is a group member.
                                EventBus.getDefault().post(userFlag);
                                return;
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            Log.e("GroupChatActivity", "queryStrangerUser failed user name u.getName()");
                        }
                    });

        } else if (group.isMemberInGroup(user.getName())) {
            // Members open the profile screen with the group's simple name, so the profile can
            // show group context.
            AkeyChatUtils.startUserInfoActivity(this, user.getJID(), 1, group.getSimpleName());
        } else {
            // Non-members already marked "logout" get a toast without any network query.
            if ("logout".equals(user.getUserStatus())) {
                Log.w("GroupChatActivity", "status is logout");
                getIBaseActivity().showToast(StringResourceIds.the_account_was_logout);
                return;
            }

            List<String> ids = new ArrayList<>();
            ids.add(user.getName());
            // The progress dialog shown here is dismissed in both onNext and onError, so a failed
            // query does not leave it open.
            getIBaseActivity().showPGDialog(StringResourceIds.please_wait);
            UserManager.getInstance().queryStrangerUser(ids)
                    .subscribeOn(Schedulers.io())
                    .map(users -> markStrangerLogout(user, users))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new RxObserver<List<User>>() {
                        @Override
                        public void onNext(List<User> users) {
                            getIBaseActivity().dismissPGDialog();
                            // An empty result means the server knows no such user;
                            // markStrangerLogout has already stored the user as "logout", so the
                            // next tap hits the early toast above.
                            if (users.isEmpty()) {
                                getIBaseActivity().showToast(StringResourceIds.the_account_was_logout);
                            } else {
                                AkeyChatUtils.startUserInfoActivity(GroupChatActivity.this, user.getJID());
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            getIBaseActivity().dismissPGDialog();
                            Log.w("GroupChatActivity", "query user error:" + user.getName());
                        }
                    });
        }
    }

    private void onLeftBurnClick(View view) {
        ChatMessage msg = (ChatMessage) view.getTag();
        handleLeftBurnClick(msg);
    }

    private void modifyAttentionMessage(ChatMessage cm, boolean flag) {
        // A null observable means GroupManager has nothing to send; returning before showPGDialog
        // avoids leaving a progress dialog with no request to dismiss it.
        Observable<Integer> obs = GroupManager.getInstance().modifyAttentionMsg(cm, flag);
        if (obs == null) {
            Log.w("GroupChatActivity", "obs is null do not continue");
            return;
        }
        // The final true argument is passed straight to the host's showPGDialog; the dialog is
        // closed from onNext or onError.
        getIBaseActivity().showPGDialog(null, ResourceUtils.getString(context, StringResourceIds.please_wait),true);
        obs.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RxObserver<Integer>() {

                    @Override
                    public void onComplete() {
                        getIBaseActivity().dismissAlertDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        getIBaseActivity().dismissPGDialog();

                        super.onError(e);
                    }

                    @Override
                    public void onNext(Integer integer) {
                        getIBaseActivity().dismissPGDialog();

                    }
                });


    }

    private void onReceiptClick(View v) {
        ChatMessage msgInfo = (ChatMessage) v.getTag();
        // Receipt details open only for messages that are neither "read" nor "on_destroy";
        // canShowBurnRead decides this.
        if (canShowBurnRead(msgInfo)) {
            Intent intentToRead = new Intent(context, GroupReceiptDetailsActivity.class);
            // The message is parked in MessageManager's temporary store so the receipt screen can
            // look it up by the unique id passed as an extra.
            MessageManager.addOneMsgIntoTmp(msgInfo);
            intentToRead.putExtra("message.im.key", msgInfo.getUniqueId());
            intentToRead.putExtra("aim_group", getWith());
            // Shares lastClickTime with other click handlers: a second tap within 1000 ms of the
            // last accepted one is dropped.
            if (System.currentTimeMillis() - lastClickTime > 1000) {
                lastClickTime = System.currentTimeMillis();
                startActivity(intentToRead);
            }
        }
    }

    /**
     * 刷新操作view的显示
     */
    private void refreshOperationGrid() {
        // Rebuilds the operation list from scratch on each call, so an option removed by a later
        // group change disappears on the next refresh. Video call needs MCU video support, the
        // three-tee video server and an unrestricted member.
        ChatUtilGridView gridView = (ChatUtilGridView) findViewById(ResourceIds.ll_add_operation);
        gridView.setGroup(true);
        gridView.prepare(getIBaseActivity(), getName(), chatType, AppConfigManager.getInstance().isSupportFileSend());
        gridView.setChatAllowRedPacket(true);
        ArrayList<Integer> ops = new ArrayList<>();
        if (VoIpManager.getInstance().isSupportVideoMcu() && !isForbiddenForMember() && VoIpManager.getInstance().isThreeTeeVideoServer())
            ops.add(ChatUtilGridView.VIDEO_CALL_OP);
        if (!isForbiddenForMember()) {
            // With no server config the voice-call option is added anyway; with a config it is
            // added only when the server reports audio MCU support.
            Server server = AppConfigManager.getInstance().getServer();
            if (null != server) {
                if (server.isAudioMcu()) {
                    ops.add(ChatUtilGridView.VOICE_CALL_OP);
                }
            } else {
                ops.add(ChatUtilGridView.VOICE_CALL_OP);
            }
        }
        if (null != group && !group.isGroupMuc() || !AppConfigManager.getInstance().isCanMucAudio())
            ops.remove(Integer.valueOf(ChatUtilGridView.VOICE_CALL_OP));
        // Vote and review options are added together and only when the group allows member votes.
        if (group.getAllowMembersVote()) {
            ops.add(ChatUtilGridView.GROUP_VOTE_OP);
            ops.add(ChatUtilGridView.GROUP_REVIEW_OP);
        }
        if (group.isOpenOfSign())
            ops.add(ChatUtilGridView.SIGN_OP);
        // Owners and managers get the send-card option even when the group disallows cards for
        // members.
        if (group.isAllowSendCard() || isOwnerOrManager())
            ops.add(ChatUtilGridView.SEND_CARD_OP);
        // The grid receives only this list; options not added above are not shown.
        gridView.refreshOP(ops);
    }

    private void addAtUser(User u) {
        // Null users are ignored, and so are users already in the list by contains; a null list is
        // left alone, so callers create atUserList before calling.
        if (u == null)
            return;
        if (atUserList != null && !atUserList.contains(u)) {
            atUserList.add(u);
        }
    }

    private void refreshGroup() {
        // Re-resolves the group from its full name through its simple name, so settings changed
        // elsewhere are picked up before the grid is rebuilt.
        group = GroupManager.getInstance().getGroupBySimpleName(GroupManager.getInstance().getSimpleNameByGroupname(getWith()));
        refreshOperationGrid();
    }

    private int insertAtUser(String jid, User selectedUser) {
        // Returns -1 when the user has left the group, -2 when the mention text would reach
        // contentSizeLimit()*5 characters, and 0 after inserting the chip at the end of the input.
        if (!group.isMemberInGroup(selectedUser.getName())) {
            Log.w("GroupChatActivity", "user had leave group:" + jid);
            return -1;
        }
        GroupUser gu = group.getMemberByJID(jid);
        StringBuilder sb = new StringBuilder();
        sb.append('@');
        // The mention prefers the member's group nickname and falls back to the user's nickname;
        // e.g. group nickname "Amy" gives "@Amy " of length 5, which passes when the limit is 2000
        // (threshold 10000).
        if (gu != null && !TextUtils.isEmpty(gu.getmNickname())) {
            sb.append(gu.getmNickname());
        } else {
            sb.append(selectedUser.getNickName());
        }
        sb.append(' ');
        String at = sb.toString();
        if (at.length() >= AppConfigManager.getInstance().contentSizeLimit() * 5) {
            Log.w("GroupChatActivity", "too much content,at cancel");
            return -2;
        }
        if (atUserList == null) {
            atUserList = new ArrayList<>();
        }
        // lastSelection -1 tells insertAtSpan to append at the end, and the cursor is then moved
        // to the end of the text.
        insertAtSpan(selectedUser, at, -1);
        chatInput.setSelection(chatInput.getText().length());
        addAtUser(selectedUser);
        return 0;
    }

    /**
     * 删除@span
     */
    private int deleteAtSpan() {
        //当前游标的位置
        int currentSelection = chatInput.getSelectionStart();
        // Removes the one character just before the cursor, the '@' that opened the picker, and
        // returns the old cursor position. Example: "hi @" with cursor 4 becomes "hi " with cursor
        // 3 and returns 4. The cursor must be at least 1.
        CharSequence originalText = chatInput.getText();
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(originalText.subSequence(0, currentSelection - 1));
        ssb.append(originalText.subSequence(currentSelection, originalText.length()));
        chatInput.setText(ssb);
        chatInput.setSelection(currentSelection - 1);
        return currentSelection;
    }


    private void refreshInputLines() {
        // Past five lines the scroll view's touch listener returns false so the expanded text can
        // scroll; expandInputPreview caps the visible height at five lines.
        if (visibleLineCount > 5) {
            contentScrollView.setOnTouchListener((view, motionEvent) -> onEmptyTouch(view, motionEvent));
        }
        // A single-line body has nothing to expand, so the banner keeps its collapsed look.
        if (visibleLineCount == 1) {//只有一行则不可点击
            return;
        }
        somebodyAtText.setText(expressionText);
        somebodyAtText.setLines(visibleLineCount);
        // Posted so the text and line count are applied before the banner height is recomputed
        // from the line height.
        somebodyAtText.post(() -> expandInputPreview());
    }

    private void onFileClick(View view) {
        ChatMessage message = (ChatMessage) view.getTag();
        handleFileClick(message);

    }

    /**
     * 插入@span
     */
    private ImageSpan insertAtSpan(User user, String replacedText, int lastSelection) {


        // Builds an ImageSpan chip for a mention: the display text is cut one character at a time
        // until it fits the input width minus the width of "@  ", drawn with an ellipsis when cut,
        // and the span covers the full replacedText so the underlying text keeps the whole
        // mention. lastSelection -1 means the current cursor; otherwise it is the insert position.
        CharSequence input = chatInput.getText();
        String oringinalText = input.toString();

        Paint paint = chatInput.getPaint();
        //当前游标的位置
        int currentSelection = chatInput.getSelectionStart();
        if (lastSelection >= 0) {
            currentSelection = lastSelection;
        }
        // at_width is the pixel width of "@  " passed through DensityUtils.dip2px and reserved off
        // the input width.
        float at_width = DensityUtils.dip2px(paint.measureText("@  "));
        Rect currentTextLength = new Rect();
        paint.getTextBounds(oringinalText, 0, currentSelection, currentTextLength);

        int width = chatInput.getWidth();
        boolean overflow = false; //是否超出输入框长度
        boolean flagForNlength = false;

        String newText = replacedText;
        // Each pass measures the text before trimming; if measureText reaches the limit one
        // character is dropped. The loop ends on the first pass whose pre-trim bounds fit, or when
        // the text is empty (bounds width 0). Example: width 600 and at_width 40 give a 560 limit,
        // so text measuring 700 loses one character per pass.
        do {
            paint.getTextBounds(newText, 0, newText.length(), currentTextLength);
            if (paint.measureText(newText) >= width - at_width) {
                int newTextLength = Math.max(newText.length() - 1, 0);
                newText = newText.substring(0, newTextLength);
                if (!overflow) {
                    overflow = true;
                }
                // When a cut happens and the cursor is not at the very start, the chip later gets
                // a newline in front of it; this is set once per call.
                if (currentSelection > 0 && !flagForNlength) {
                    width = chatInput.getWidth();
                    flagForNlength = true;
                }
            }
            if (width - at_width < currentTextLength.width()) {
                continue;
            } else {
                break;
            }
        } while (true);
        AtSpanDrawable atSpanDrawable = new AtSpanDrawable(this, user.getName());
        if (overflow) {
            newText = newText + "…";
        }
        SpannableString spannableString = new SpannableString(newText);
        // Emoji in the display text are converted to images before the text is drawn on the chip.
        SystemUtils.handleEmoji(this, spannableString, chatInput);

        atSpanDrawable.setText(spannableString);
        Rect bounds = new Rect();
        chatInput.getLineBounds(0, bounds);

        atSpanDrawable.setTextSize(DensityUtils.px2dip(paint.getTextSize()));

        atSpanDrawable.setTextColor(getResources().getColor(ColorRes2.black_33));
        // Width comes from the drawable's minimum width and height from the last measured text
        // bounds, so the chip matches the typed text height.
        atSpanDrawable.setBounds(0, 0, atSpanDrawable.getMinimumWidth(), currentTextLength.height());
        atSpanDrawable.setTextAlign(Layout.Alignment.ALIGN_CENTER);
        ImageSpan imageSpan = new ImageSpan(atSpanDrawable, ImageSpan.ALIGN_BASELINE);
        // The span covers the full mention text, not the cut display text, so getText() still
        // yields the whole "@name " when the message is sent.
        SpannableString sp = new SpannableString(replacedText);
        sp.setSpan(imageSpan, 0, replacedText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        CharSequence chip = sp;
        // The chip starts on a new line when the cut was needed and the cursor was past the start;
        // chip length then grows by one.
        if (flagForNlength) {
            chip = TextUtils.concat("\n", sp);
        }


        SpannableStringBuilder ssb;
        if (input.length() > 0) {
            // A position beyond the text, or -1, appends the chip; otherwise it is spliced in at
            // lastSelection with the rest of the text after it.
            if (lastSelection > input.length()) {
                ssb = new SpannableStringBuilder(input);
                ssb.append(chip);
            } else if (lastSelection == -1) {
                ssb = new SpannableStringBuilder(input);
                ssb.append(chip);
            } else {
                ssb = new SpannableStringBuilder(input.subSequence(0, lastSelection));
                ssb.append(chip);
                ssb.append(input.subSequence(lastSelection, input.length()));
            }
        } else {
            ssb = new SpannableStringBuilder(chip);
        }
        // The watcher is removed so setText does not start the @ picker again; hasAtSymbol is
        // forced true so the next edit re-syncs atUserList from the spans.
        chatInput.removeTextChangedListener(atTextWatcher);
        atTextWatcher.hasAtSymbol = true;
        chatInput.setText(ssb);
        // The cursor lands after the chip. Example: lastSelection 3 and chip "@Amy " (length 5)
        // give cursor 8, or 9 with the newline prefix.
        int newSelection = currentSelection + chip.length();
        chatInput.addTextChangedListener(atTextWatcher);
        chatInput.setSelection(newSelection);
        return imageSpan;
    }

    private void notifyListOnUi() {
        // Used by onEventAsync, which runs off the main thread, so the adapter refresh is posted
        // to the UI thread.
        final RecyclerView.Adapter ada = chatAdapter;
        if (ada != null) {
            runOnUiThread(()-> notifyAdapter());
        } else {
            Log.w("GroupChatActivity", "error staus,give up refresh");
        }
    }

    /**
     * 获取定时锁类型
     */
    private int getTalbeVoMode() {
        // Checks the global setting before the user's own: global type 1 returns 1, global type 2
        // returns 2, user type 1 returns 3, anything else -1. A global type therefore hides the
        // user's type.
        TalbeVoData nldInDefault = AppConfigManager.getInstance().getGlobalTalbeVoData();
        if (1 == nldInDefault.getType()) {//默认全局锁屏模式已经开启
            return 1;
        }

        if (2 == nldInDefault.getType()) {//默认全局禁言模式已经开启
            return 2;

        }
        TalbeVoData nldInUser = UserManager.getInstance().getUserTalbeVoData();
        if (1 == nldInUser.getType()) {
            return 3;
        }
        return -1;
    }

    private void onRightAvatarClick(View view) {
        // Same restriction as for other members' avatars, but here the tap is silently ignored.
        if (group.isForbiddenCheckMemInfo() && !group.isOwnerOrManager(AppConfigManager.getInstance().getUsername())) {
            Log.w("GroupChatActivity", "is not owner or manager and forbidden check my info");
            return;
        }
        // Reads the User stored on the view under the same numeric tag key that onAtLongClick
        // uses.
        AkeyChatUtils.startUserInfoActivity(this, ((User) view.getTag(-835572091)).getJID(), 1, group.getSimpleName());
    }

    private int buildInputFlags() {
        // Builds the bit mask handed to faceLayout.refreshInputBar. Offline-server mode starts it
        // at 131072 (0x20000); each group condition below ORs in its own bit. Example: online,
        // only owner voice and not security gives 0x10|0x100 = 272.
        int mode = 0;

        if (AppConfigManager.getInstance().isOffServerModel()) {
            mode = 131072;
        }
        if (group.isOnlyAudio()) {
            mode |= 1;
        }
        if (group.isOnlyOwnerVoice()) {
            mode |= 0x10;
        }
        if (!AKeyManager.isSecurity()) {
            mode |= 0x100;
        }
        // The 0x1000 bit is set only while the chat is in attention mode and the group forbids the
        // blackboard.
        if (group.isForbiddenBlackBoard() && "attention".equals(attention)) {
            mode |= 0x1000;
        }
        if (group.isMemberBanSpeak(AppConfigManager.getInstance().getUsername())) {
            mode |= 0x10000;
        }
        return mode;
    }

    private void onRightBurnClick(View view) {
        // Handles taps on the user's own burn-after-read messages: image and video go to their
        // preview screens, every other type to BurnMsgViewActivity, each tagged "right", "group"
        // and the group name.
        ChatMessage msg = (ChatMessage) view.getTag();
        String groupName = getWith();
        Intent intentToRead = new Intent();
        intentToRead.putExtra("start_mode_key", true);
        if (msg.getType().equals("image")) {
            intentToRead.setClass(context, ImagePreviewActivity.class);
            intentToRead.putExtra("burn_message_left_or_right_tag", "right");
            intentToRead.putExtra("burn_message_single_or_group_tag", "group");
            intentToRead.putExtra("burn_message_group_tag", groupName);
            MessageManager.addOneMsgIntoTmp(msg);
            intentToRead.putExtra("message.im.key", msg.getUniqueId());
        } else if (msg.getType().equals("video")) {
            intentToRead.setClass(context, VideoPreviewActivity.class);
            intentToRead.putExtra("burn_message_left_or_right_tag", "right");
            intentToRead.putExtra("burn_message_single_or_group_tag", "group");
            intentToRead.putExtra("burn_message_group_tag", groupName);
            MessageManager.addOneMsgIntoTmp(msg);
            intentToRead.putExtra("message.im.key", msg.getUniqueId());
        } else {
            // Audio without a local file starts a download and returns, so the viewer is never
            // opened on a missing file; a null attachment just logs.
            if ("audio".equals(msg.getType())) {
                Attachment att = msg.getAttachment();
                if (att == null) {
                    android.util.Log.e("GroupChatActivity", "click burn audio >> attachment=null");
                    return;
                }
                String path = att.getSrcUri();
                if (StringUtils.isEmptyString(path) || !FileUtil.isFileExist(path)) {
                    Log.w("GroupChatActivity", "rightBurnClickImpl: no audio file , download...");
                    AudioDownloadTask.downloadAudio(msg);
                    return;
                }
            }
            intentToRead.setClass(context, BurnMsgViewActivity.class);
            intentToRead.putExtra("burn_message_left_or_right_tag", "right");
            intentToRead.putExtra("burn_message_single_or_group_tag", "group");
            intentToRead.putExtra("burn_message_group_tag", groupName);
            MessageManager.addOneMsgIntoTmp(msg);
            intentToRead.putExtra("message.im.key", msg.getUniqueId());
        }
        // Same 1000 ms debounce as the other burn and receipt handlers, sharing lastClickTime.
        if (System.currentTimeMillis() - lastClickTime > 1000) {
            lastClickTime = System.currentTimeMillis();
            startActivity(intentToRead);
        }
    }


    /**
     * 刷新群icon
     */
    private void updateOwnerVisibility() {
        // Shows the icon when the current user owns the group or the group is in security mode; it
        // is hidden only when the group has no owner, and otherwise left as it was.
        String ownerName = group.getOwner();
        if (null != ownerName) {
            if (AppConfigManager.getInstance().getUsername().equals(ownerName)) {
                akeyOnlineImg.setVisibility(View.VISIBLE);
            } else if (group.isSecurity()) {
                akeyOnlineImg.setVisibility(View.VISIBLE);
            }
        } else {
            akeyOnlineImg.setVisibility(View.GONE);
        }
    }


    /**
     * 点击发送失败的消息
     */
    private void onSentFailedClick(View ref) {
        // Only messages with status "error" react. The rules: when only the owner may speak, only
        // the owner may resend, and if the group is also audio-only only audio; in audio-only
        // groups anyone may resend audio; otherwise any failed message can be resent.
        ChatMessage msg = (ChatMessage) ref.getTag();
        if (msg.getStatus().equals("error")) {
            Log.i("GroupChatActivity", "group get with :" + msg.getWith());
            Log.i("GroupChatActivity", "group  :" + group.getNickName());
            Log.i("GroupChatActivity", "group isJoin before:" + group.isJoined());
            // When isAKeyEffective returns false no resend is offered and a send-failure toast is
            // shown.
            if (isAKeyEffective()) {
                Log.i("GroupChatActivity", "group isJoin after:" + group.isJoined());
                if (group.isOnlyOwnerVoice()) {
                    if (group.isOnlyAudio()) {
                        if (AppConfigManager.getInstance().getUsername().equals(group.getOwner())) {
                            if ("audio".equals(msg.getType())) {
                                showResendDialog(msg);
                            } else {
                                getIBaseActivity().showToast(StringResourceIds.group_audio_select_mode_resend);
                            }
                        } else {
                            getIBaseActivity().showToast(StringResourceIds.group_banned_select_mode);
                        }
                    } else if (AppConfigManager.getInstance().getUsername().equals(group.getOwner())) {
                        showResendDialog(msg);
                    } else {
                        getIBaseActivity().showToast(StringResourceIds.group_banned_select_mode);
                    }
                } else if (group.isOnlyAudio()) {
                    if ("audio".equals(msg.getType())) {
                        showResendDialog(msg);
                    } else {
                        getIBaseActivity().showToast(StringResourceIds.group_audio_select_mode_resend);
                    }
                } else {
                    showResendDialog(msg);
                }
            } else {
                showToast(StringResourceIds.send_file_failure);
            }
        }
    }


    private void removeAtSpans(CharSequence s) {
        //还没有at任何人，不走下面的流程
        if (atUserList == null) {
            return;
        }

        if (s == null) {
            atUserList.clear();
            return;
        }
        // Rebuilds atUserList from the AtSpanDrawable chips still in the text, so deleting a chip
        // drops its user. The EditText's Editable is normally a SpannableStringBuilder; any other
        // CharSequence leaves the list untouched.
        if (s instanceof SpannableStringBuilder) {
            atUserList.clear();
            final SpannableStringBuilder ssb = (SpannableStringBuilder) s;
            ImageSpan[] spans = ssb.getSpans(0, s.length(), ImageSpan.class);
            for (int i = 0; i < spans.length; i++) {
                ImageSpan span = spans[i];
                Drawable drawable = span.getDrawable();
                if (drawable instanceof AtSpanDrawable) {
                    AtSpanDrawable atSpan = (AtSpanDrawable) drawable;
                    // Users no longer in the group come back as null and are skipped by addAtUser.
                    addAtUser(group.getUserByName(atSpan.userName));
                }
            }
        }

    }

    /**
     * 根据当前群内模式更新attention切换按钮的状态
     */
    private void updateAttentionIcon() {
        // Only the non-attention state is drawn here, with a different icon depending on
        // AKeyManager.isSecurity(); in attention mode this leaves the icon unchanged.
        if (!TextUtils.equals(attention, "attention") && AKeyManager.isSecurity()) {
            attentionIcon.setImageResource(DrawableResources2.attention_msg_img_unchose);
        } else if (!TextUtils.equals(attention, "attention") && !AKeyManager.isSecurity()) {
            attentionIcon.setImageResource(DrawableResources2.ic_attention_unchose_unse);
        }
    }

    private void handleFileClick(ChatMessage msg) {
        if (null == msg) {
            Log.w("GroupChatActivity", "message is null do not handle file click");
            return;
        }
        Attachment attachment = msg.getAttachment();
        // The attachment must be present; srcUri decides between downloading and opening.
        String srcUri = msg.getAttachment().getSrcUri();

        // 检查srcUri是否有效
        if (!FileUtil.checkPathValid(srcUri)) {
            // No valid local path: start a download unless one is already running for this unique
            // id. When the download cannot be queued, the row is redrawn through
            // justReplaceThisMsg.
            if (!DownloadFileManager.getInstance().isDownloading(msg.getUniqueId())) {
                boolean res = DownloadFileManager.getInstance().addDownloadFileRunnable(msg, msg.getUniqueId(), this);
                Log.i("GroupChatActivity", "not isDownloading:" + res);
                if (res) {
                    return;
                }
                chatPresenter.justReplaceThisMsg(msg);
            } else {
                Log.i("GroupChatActivity", "isDownloading");
            }
        } else {
            // Only received files are marked read; then the status is set to "download" in memory
            // and persisted on MessageManager's handler thread before the list is redrawn.
            if ("recv_message".equals(msg.getDir())) {
                markFileRead(msg);
            }
            Log.i("GroupChatActivity", "downloaded and open file");
            attachment.setFileStatus("download");
            MessageManager.getInstance().executeHandler(()->updateMessageFileStatus(msg));
            notifyDataChanged();
            // Directories open the folder preview by unique id, so the message is first parked in
            // the temporary store; other files go to openAttachment.
            if ("directory".equals(msg.getAttachment().getAkcType())) {
                MessageManager.addOneMsgIntoTmp(msg);
                AkeyChatUtils.startFolderPreviewActivity(getIBaseActivity(), msg.getUniqueId(), null, msg.getAttachment().isReadOnly());
            } else {
                openAttachment(msg);
            }
        }
    }


    private void handleImageClick(ChatMessage msg) {
        if (null == msg) {
            Log.w("GroupChatActivity", "message is null");
            return;
        }
        // Non-burning images open a gallery over every image message in the chat, with the tapped
        // message passed under the count key so the gallery can start on it.
        if ("never_burn".equals(msg.getDestroy())) {
            Intent intent = new Intent();
            ArrayList<String> msgIds = new ArrayList<>();
            List<ChatMessage> allImages = getAllImageMessage();
            for (ChatMessage cm : allImages) {
                msgIds.add(cm.getUniqueId());
            }
            intent.putStringArrayListExtra("message.im.key", msgIds);
            intent.putExtra("message.im.key.count", msg);
            intent.putExtra("unstable_chat", false);
            intent.setClass(context, ChatImagePreviewActivity.class);
            AkeyChatUtils.startActivityWithoutAnimation(this, intent);
        } else {
            // Burn or timed images open alone in ImagePreviewActivity, looked up by unique id from
            // the temporary store.
            Intent newIntent = new Intent();
            MessageManager.addOneMsgIntoTmp(msg);
            newIntent.putExtra("message.im.key", msg.getUniqueId());
            newIntent.setClass(context, ImagePreviewActivity.class);
            startActivity(newIntent);
        }
    }

    private void handleLeftBurnClick(ChatMessage msg) {
        // Handles received burn-after-read messages; unlike onRightBurnClick, the message is added
        // to the temporary store once after all branches.
        if (null == msg) {
            Log.w("GroupChatActivity", "msg is null do not handle left burn click ");
            return;
        }
        String groupName = getWith();
        Intent intentToRead = new Intent();
        intentToRead.putExtra("start_mode_key", true);

        String messageType = msg.getType();
        if ("image".equals(messageType)) {
            intentToRead.setClass(context, ImagePreviewActivity.class);
            intentToRead.putExtra("burn_message_left_or_right_tag", "left");
            intentToRead.putExtra("burn_message_single_or_group_tag", "group");
            intentToRead.putExtra("burn_message_group_tag", groupName);
            intentToRead.putExtra("message.im.key", msg.getUniqueId());
        } else if ("video".equals(messageType)) {
            intentToRead.setClass(context, VideoPreviewActivity.class);
            intentToRead.putExtra("burn_message_left_or_right_tag", "left");
            intentToRead.putExtra("burn_message_single_or_group_tag", "group");
            intentToRead.putExtra("burn_message_group_tag", groupName);
            intentToRead.putExtra("message.im.key", msg.getUniqueId());
        } else {
            if ("audio".equals(messageType)) {
                Attachment att = msg.getAttachment();
                if (att == null) {
                    Log.e("GroupChatActivity", "click burn audio >> attachment=null");
                    return;
                }
                String path = att.getSrcUri();
                // A missing audio file is downloaded, unless downloads are limited, in which case
                // a toast event is posted; either way the viewer is not opened on this tap.
                if (!FileUtil.checkPathValid(path)) {
                    if (AppConfigManager.getInstance().needLimitDownload()) {
                        EventBusHelper.sendEvent(ToastEvent.newToastEvent(StringResourceIds.limit_download_hint));
                        return;
                    }
                    AudioDownloadTask.downloadAudio(msg);
                    return;
                }
            }
            intentToRead.setClass(context, BurnMsgViewActivity.class);
            intentToRead.putExtra("burn_message_left_or_right_tag", "left");
            intentToRead.putExtra("burn_message_single_or_group_tag", "group");
            Log.d("GroupChatActivity", "groupId :" + getWith());
            intentToRead.putExtra("burn_message_group_tag", groupName);
            intentToRead.putExtra("message.im.key", msg.getUniqueId());
        }
        MessageManager.addOneMsgIntoTmp(msg);
        if (System.currentTimeMillis() - lastClickTime > 1000) {
            lastClickTime = System.currentTimeMillis();
            startActivity(intentToRead);
        }
    }

    private void bindAdapterListeners(MessageListAdapter adapter) {
        // Long-click menus are attached only outside a topic view; every click listener below
        // checks isIgnoreClick before acting.
        if (null == adapter) {
            Log.w("GroupChatActivity", "mAdapter is null implement listener failed");
            return;
        }
        if (null == currentTopic) {
            adapter.setmRefHeadLongClickListener(messageLongClickListener);
            adapter.setMessageContentLongClickListener(messageLongClickListener);
            adapter.setAvatarLongClickListener(avatarLongClickListener);
        }
        adapter.setLeftAvatarClickListener(new MessageClickListener(this) {
            @Override
            public void onClick(View v) {
                if (!isIgnoreClick()) {
                    onLeftAvatarClick(v);
                }
            }
        });
        adapter.setRightAvatarClickListener(new MessageClickListener(this) {
            @Override
            public void onClick(View v) {
                if (!isIgnoreClick()) {
                    onRightAvatarClick(v);
                }
            }
        });
        adapter.setSentFailedClickListener(new MessageClickListener(this) {
            @Override
            public void onClick(View v) {
                if (!isIgnoreClick()) {
                    onSentFailedClick(v);
                }
            }
        });
        adapter.setFileClickListener(new MessageClickListener(this) {
            @Override
            public void onClick(View v) {
                if (!isIgnoreClick()) {
                    onFileClick(v);
                }
            }
        });
        adapter.setLeftAudioClickListener(new MessageClickListener(this) {
            @Override
            public void onClick(View v) {
                if (!isIgnoreClick()) {
                    onLeftAudioClick(v);
                }
            }
        });
        adapter.setRightAudioClickListener(new MessageClickListener(this) {
            @Override
            public void onClick(View v) {
                if (!isIgnoreClick()) {
                    onAudioMessageClick(v);
                }
            }
        });
        adapter.setImageClickListener(new MessageClickListener(this) {
            @Override
            public void onClick(View v) {
                if (!isIgnoreClick()) {
                    onImageClick(v);
                }
            }
        });
        adapter.setVideoClickListener(new MessageClickListener(this) {
            @Override
            public void onClick(View v) {
                if (!isIgnoreClick()) {
                    onVideoClick(v);
                }
            }
        });
        adapter.setRightBurnClickListener(new MessageClickListener(this) {
            @Override
            public void onClick(View v) {
                if (!isIgnoreClick()) {
                    onRightBurnClick(v);
                }
            }
        });
        adapter.setLeftBurnClickListener(new MessageClickListener(this) {
            @Override
            public void onClick(View v) {
                if (!isIgnoreClick()) {
                    onLeftBurnClick(v);
                }
            }
        });
        adapter.setmReceiptClickListener(new MessageClickListener(this) {
            @Override
            public void onClick(View v) {
                if (!isIgnoreClick()) {
                    onReceiptClick(v);
                }
            }
        });
        // Card, share, @ and notify listeners are set by these helpers after the per-type click
        // listeners.
        setupCardListener();
        setupShareListener();
        setupAtListeners();
        setupNotifyListeners();
        // The review listener is set on the chatAdapter field, not on the adapter argument, and
        // only reacts when isIgnoreClick is false.
        chatAdapter.setmReviewClickListener(new MessageClickListener(this) {
            @Override
            public void onClick(View v) {
                if (isIgnoreClick()) {
                    return;
                }
                ChatMessage message = (ChatMessage) v.getTag();
                reviewGroupMessage(message);
            }
        });
    }

    // 用于忽略短时间内重复的视频点击
    long lastVideoClickTime = 0;

    private void handleVideoClick(ChatMessage msg) {
        if (null == msg) {
            Log.w("GroupChatActivity", "msg is null do not handle video click");
            return;
        }
        // 如果点击的是未读，需要增加解密未读，并且发送已读请求
        if ("unread".equals(msg.getReadStatus())) {
            // An unread video is marked read locally, redrawn, and reported to the server as a
            // one-item list for this group with chat type "group".
            msg.setReadStatus("read");
            chatPresenter.justReplaceThisMsg(msg);

            ArrayList<String> msgs = new ArrayList<>();
            msgs.add(msg.getUniqueId());
            MessageManager.setReadToServer(msgs, group.getName(), "group");
        }

        MessageManager.addOneMsgIntoTmp(msg);
        Intent intent = new Intent(context, VideoPreviewActivity.class);
        intent.putExtra("message.im.key", msg.getUniqueId());
        // Uses lastVideoClickTime, so video taps are debounced separately from other taps; the
        // message is still parked and marked read even when the start is skipped.
        if (System.currentTimeMillis() - lastVideoClickTime > 1000) {
            lastVideoClickTime = System.currentTimeMillis();
            startActivity(intent);
        }
    }

    private void setSpecialAttentionSwitch(String state) {
        ((IGroupChatRecordPresenterImpl) chatPresenter).setmSpecialAttentionSwitch(state);
    }

    private void onImageClick(View view) {
        ChatMessage msg = (ChatMessage) view.getTag();
        handleImageClick(msg);
    }

    /**
     * Builds "@" (for addAtFlag and for atFlag), an optional space, the group nickname or else the
     * user nickname, and a trailing space. It returns the length inserted into the input, -2 if the text is
     * contentSizeLimit()*5 characters or more, or -3 if no user is found.
     */
    private int insertSelectedAtUser(String jid, boolean addAtFlag, User userInContacters, boolean atFlag, boolean isBlank, int lastSelection) {
        // Used by onActivityResult, which feeds the returned length back as the next insert
        // position; the user comes from the given contact when addAtFlag is set, otherwise from
        // the group by JID.
        User u;
        GroupUser member = group.getMemberByJID(jid);
        if (addAtFlag) {
            u = userInContacters;
        } else {
            u = group.getUserByJid(jid);
        }

        if (null != u) {
            StringBuilder sb = new StringBuilder();
            if (addAtFlag)
                sb.append("@");
            if (atFlag)
                sb.append("@");
            if (isBlank)
                sb.append(" ");
            // The member's group nickname wins over the user's own nickname.
            if (null != member && !TextUtils.isEmpty(member.getmNickname())) {
                sb.append(member.getmNickname());
            } else {
                sb.append(u.getNickName());
            }

            sb.append(' ');
            String at = sb.toString();
            if (at.length() >= AppConfigManager.getInstance().contentSizeLimit() * 5) {
                Log.w("GroupChatActivity", "too much content,at cancel");
                return -2;
            }
            if (atUserList == null) {
                atUserList = new ArrayList<>();
            }
            int lengthBefore = chatInput.getText().length();
            insertAtSpan(u, at, lastSelection);
            addAtUser(u);
            // Measures the real change in text length, so a newline added by insertAtSpan is
            // included. Example: "@Amy " returns 5, or 6 when the chip starts on a new line.
            return chatInput.getText().length() - lengthBefore;
        } else {
            Log.w("GroupChatActivity", "cant find user in contacters");
            return -3;
        }

    }


    private void resetCollapsedText() {
        // Collapsed state: the scroll view swallows touches and the body shows collapsedText in
        // maxLines lines. headerTextView's selected flag is false here and true in
        // expandInputPreview; the click handlers read it as the expanded flag.
        contentScrollView.setOnTouchListener((view, motionEvent) -> consumeTouch(view, motionEvent));
        somebodyAtText.setText(collapsedText);
        somebodyAtText.setLines(maxLines);
        ViewGroup.LayoutParams layoutParams = blackboardLayout.getLayoutParams();
        int lines = (int)(somebodyAtText.getLineHeight() + blackboardLayout.getPaddingTop()+blackboardLayout.getPaddingBottom());
        layoutParams.height = (int) (headerTextView.getHeight() + lines + 10);
        blackboardLayout.setLayoutParams(layoutParams);
        headerTextView.setSelected(false);
    }


    private boolean needRefreshMode() {
        // True when any cached mode differs from the group's current flags or the server mode
        // changed; refreshMode returns early otherwise.
        return statusBanned != group.isOnlyOwnerVoice() || statusAudio != group.isOnlyAudio() || statusBanMe != group.isMemberBanSpeak(AppConfigManager.getInstance().getUsername()) || isServerModeChanged();
    }

    private void consumeAtMessage(ChatMessage msg) {
        // The previous consume request is disposed first, so only the newest result is handled.
        if (consumeAtObserver != null)
            consumeAtObserver.dispose();
        consumeAtObserver = new RxObserver<String>() {

            @Override
            public void onError(Throwable throwable) {
                Log.w("GroupChatActivity", "consume at message error");
                throwable.printStackTrace();
            }

            @Override
            public void onComplete() {
                Log.i("GroupChatActivity", "consume at message complete");
            }

            @Override
            public void onNext(String s) {
                // On success the message notification is cleared, the @ check is rerun unless the
                // new top-message provider is on, and the action is logged.
                NoticeManager.getInstance().clearMessageNotify();//清除消息到达通知
                if (!AppConfig.INSTANCE.newTopMessageProvider())
                    recordPresenter.checkAtMessage(false);
                AkeyChatUtils.logNormalAppAction(true, group.getSimpleName(), AppAction.APP_ACTION_72, "", 0L);
            }
        };
        AKSessionBean akb = SessionManager.getInstance().getAKSession(getWith());
        // Without a session there is no session id for the server call, so nothing is consumed.
        if (akb == null) {
            Log.w("GroupChatActivity", "akb is null do not consume check top msg");
            return;
        }
        // The request runs on the io scheduler (where subscribeOn sits in the chain does not
        // matter) and results arrive on the main thread.
        MessageManager.getInstance().consumeOneTopMessageWithRX(akb.getSessionId(), akb.getWith(), msg.getmSeqNO())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(consumeAtObserver);
    }

    private boolean isForbiddenForMember() {
        // True when the group hides member info and the current user is neither owner nor manager;
        // it gates the call options.
        return group.isForbiddenCheckMemInfo() && !isOwnerOrManager();
    }

    private void onVideoClick(View view) {
        ChatMessage msg = (ChatMessage) view.getTag();
        handleVideoClick(msg);
    }

    private boolean canShowBurnRead(ChatMessage msg) {
        // Read status and status must be non-null, since a switch on a null String throws
        // NullPointerException. Returns true only when the message is neither "read" nor
        // "on_destroy".
        boolean msgReaded = false;
        switch (msg.getReadStatus()) {
            case "read":
                msgReaded = true;
                break;
        }
        boolean msgOnDestroy = false;
        switch (msg.getStatus()) {
            case "on_destroy":
                msgOnDestroy = true;
                break;
        }
        return !msgReaded && !msgOnDestroy;
    }

    private void dispatchMessageClick(ChatMessage cm) {
        // Entry point for banner taps. DLP can block the source file first; burn-after-read
        // messages take the received-burn path and then click the close button, which consumes the
        // @ message. Types not listed here do nothing.
        if (null == cm) {
            Log.w("GroupChatActivity", "message is null");
            return;
        }
        String msgType = cm.getType();

        if (!DLPManager.showDLPSourceFile(cm)) {
            showToast(StringResourceIds.dlp_message);
            return;
        }

        if ("burn_after_read".equals(cm.getDestroy())) {
            handleLeftBurnClick(cm);
            closeBoardView.performClick();
        } else if ("image".equals(msgType)) {
            handleImageClick(cm);
        } else if ("audio".equals(msgType)) {
            handleAudioMessage(cm, false);
        } else if ("video".equals(msgType)) {
            handleVideoClick(cm);
        } else if ("file".equals(msgType)) {
            handleFileClick(cm);
        } else if ("card".equals(msgType)) {
            openCardMessage(cm);
        } else if ("muc_vote".equals(msgType)) {
            openVoteInfo(cm);
        }
    }

    /**
     * 服务器模式是否有改变
     */
    private boolean isServerModeChanged() {
        // Offline mode on both before and now: changed only if getTalbeVoMode differs from the
        // cached value. Otherwise any switch between on and off counts as a change. Example:
        // cached on and mode 1, now on and mode 3, gives true; off before and off now gives false.
        boolean changed = false;
        if (serverBanActive == AppConfigManager.getInstance().isOffServerModel() && serverBanActive) {
            changed = getTalbeVoMode() != talbeVoState;
        } else {
            if (serverBanActive != AppConfigManager.getInstance().isOffServerModel()) {
                changed = true;
            }
        }
        return changed;
    }


    private static boolean onEmptyTouch(View v, MotionEvent event) {
        // Installed on contentScrollView when the expanded body has more than five lines;
        // returning false lets the scroll view scroll.
        return false;
    }


    private void expandInputPreview() {
        // Expanded height shows at most five lines. Example: 8 lines, line height 30, header 40
        // and padding 16 give 40+150+16 = 206.
        ViewGroup.LayoutParams layoutParams = blackboardLayout.getLayoutParams();
        int actualLine = visibleLineCount > 5 ? 5 : visibleLineCount;
        int lines = somebodyAtText.getLineHeight();
        layoutParams.height = (int) (headerTextView.getHeight() + actualLine * lines + blackboardLayout.getPaddingTop() + blackboardLayout.getPaddingBottom());
        blackboardLayout.setLayoutParams(layoutParams);
        // Selecting the header marks the banner as expanded for the click handlers.
        headerTextView.setSelected(true);
    }

    private void truncateSenderText(StringBuilder sb, String userDisplayNameWithoutOrgGroup) {
        // Posted after the header text is set so its layout exists. When the header wraps, the
        // offset is the end of the second line minus every character of sb that is not the name.
        Layout layout = headerTextView.getLayout();
        int expandLineCount = headerTextView.getLineCount();
        Log.i("GroupChatActivity", "check lint count:" + expandLineCount);
        if (expandLineCount > 1) {
            int lineEnd = headerTextView.getLayout().getLineEnd(1) - (sb.length() - userDisplayNameWithoutOrgGroup.length());
            // Example: line end 30, sb length 40, name length 25 give offset 15; since 25 > 15 >
            // 3, sb[11, 24) becomes "...". The body is then limited to one line while collapsed.
            if (userDisplayNameWithoutOrgGroup.length() > lineEnd && lineEnd > 3) {
                sb.replace(lineEnd - 4, userDisplayNameWithoutOrgGroup.length() - 1, "...");
                headerTextView.setText(new SpannableString(sb.toString()));
            }
            maxLines = 1;
        } else {
            maxLines = 2;
        }
    }

    private void updateBlackboardLines() {
        // The line cap is lifted so getLineCount reports the body's full length.
        somebodyAtText.setMaxLines(Integer.MAX_VALUE);
        visibleLineCount = somebodyAtText.getLineCount();
        if (visibleLineCount > maxLines) {
            // Cuts at the end of line maxLines and drops two more characters for the "...".
            // Example: maxLines 2 and a second line ending at 48 keep the first 46 characters. The
            // header post in generateAtTextView is queued first, so maxLines is normally already
            // set.
            int lineVisibleEnd = somebodyAtText.getLayout().getLineEnd(maxLines - 1);
            collapsedText = TextUtils.concat(expressionText.subSequence(0, lineVisibleEnd > 2 ? lineVisibleEnd - 2 : 0), "...");
        } else {
            collapsedText = expressionText;
        }
        resetCollapsedText();
    }

    private void onBlackboardClick(ChatMessage cm, View view) {
        // Tapping the banner area expands a collapsed banner but never collapses it; the message
        // action runs either way.
        if (!headerTextView.isSelected()) {
            refreshInputLines();
        }
        dispatchMessageClick(cm);
    }

    private void init() {
        // Variables first (views and presenter), then data, which relies on the presenter and
        // views found there.
        initVariables();
        initData();
    }

    private void initData() {
        initChatView();
        // Moves the cursor to the end and then resets the input to its own plain text.
        int index = chatInput.getText().toString().length();
        chatInput.setSelection(index, index);
        String s = chatInput.getText().toString();
        chatInput.setText(s);
        bindToolButtons(burnSwitchImage, burnModeImage);
        bindOnlyReadToggle(onlyReadIcon);
        attentionIcon.setVisibility(View.VISIBLE);
        // Taps are delayed 200 ms, which moves delivery to another scheduler, so observeOn brings
        // them back to the main thread. An empty attention value switches to attention mode and
        // "attention" switches back; other values only refresh the bar and list.
        RxView.clicks(attentionIcon)
                .delay(200, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RxObserver<Object>() {
                    @Override
                    public void onNext(Object o) {
                        if ("".equals(attention)) {
                            updateAttentionState(true);
                            getIBaseActivity().showToast(ResourceUtils.getString(GroupChatActivity.this, StringResourceIds.attention_msg_mode));
                        } else if ("attention".equals(attention)) {
                            updateAttentionState(false);
                            getIBaseActivity().showToast(ResourceUtils.getString(GroupChatActivity.this.context, StringResourceIds.general_msg_mode));
                        }
                        // The input bar is rebuilt with the new mode because buildInputFlags reads
                        // the attention state, then the message list reloads.
                        boolean canAtOrHide = group.isOwnerOrManager(AppConfigManager.getInstance().getUsername());
                        boolean owner = group.isOwner(AppConfigManager.getInstance().getUsername());
                        faceLayout.refreshInputBar(buildInputFlags()
                                , canAtOrHide,
                                owner);
                        reloadMessages();
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }
                });
        attachManageImg.setVisibility(View.VISIBLE);
        attachManageImg.setOnClickListener((view) -> onGroupMoreClick(view));
        akeyOnlineImg.setOnClickListener((view) -> onHeaderClick(view));
        titleBackText.setOnClickListener((view) -> onCloseClick(view));
        attachImageView.setOnClickListener((view) -> onGroupInfoClick(view));
        // The voice button is driven by touch events, so the shared item listener is attached for
        // clicks.
        findViewById(ResourceIds.chat_voice_btn).setOnClickListener(onItemClickListener);//touch事件话筒没有click事件

        setupVoiceListeners();
        closeBoardView.setOnClickListener((view) -> onConsumeClick(view));
        normalSendBtn.setOnClickListener(new View.OnClickListener() {

            /**
             * 发送普通群聊消息
             */
            @Override
            public void onClick(View v) {
                // Sending text is refused outside security mode.
                if (!AKeyManager.isSecurity()) {
                    Log.w("GroupChatActivity", "normal mode ,forbidden send msg");
                    getIBaseActivity().showToast(ResourceUtils.getString(GroupChatActivity.this.context, StringResourceIds.no_sec_mode_forbidden_send_msg));
                    return;
                }
                String sendText = AkeyChatUtils.checkTextBeforeSend(chatInput.getText().toString());
                Log.debug("GroupChatActivity", "send nessage is " + sendText);
                if (!TextUtils.isEmpty(sendText)) {
                    // needTranslateBeforeSend returning false means a translation flow takes over
                    // the send, so this click stops here.
                    if (!needTranslateBeforeSend(sendText)) {
                        Log.i("GroupChatActivity", "toTranslateSendMsg");
                        return;
                    }
                    Pair<Boolean, String[]> rst = checkTranslateSend(sendText, "");
                    if (!rst.getFirst()) {
                        return;
                    }
                    // checkTranslateSend returns the text to send and an optional translated text
                    // as two array slots.
                    sendText = rst.getSecond()[0];
                    String translatedS = rst.getSecond()[1];
                    try {
                        if (AppConfigManager.getInstance().checkSensitive(sendText)) {
                            getIBaseActivity().showToast(StringResourceIds.lng_sensitive_text_fobid_send_info);
                            return;
                        }
                        // flag keeps the chunking loop running; it is cleared by the last send or
                        // by the anti-screenshot rule.
                        flag = true;

                        // The attention mode is captured once so every chunk is sent with the same
                        // mode.
                        String tmpState = attention;
                        if ("attention".equals(tmpState)) {
                            AkeyChatUtils.logNormalAppAction(true, group.getSimpleName(), AppAction.APP_ACTION_70, "", 0L);
                        }
                        if (null != sendText && sendText.startsWith("@")) {
                            // Logged for text that begins with "@", which is how inserted mentions
                            // start.
                            AkeyChatUtils.logNormalAppAction(true, group.getSimpleName(), AppAction.APP_ACTION_71, "", 0L);
                        }
                        while (flag) {
                            ChatMessage referenceTag = null;
                            // A quoted reply is kept for every chunk when the reply bar holds a
                            // message.
                            if (replyView.getTag() != null) {
                                referenceTag = (ChatMessage) replyView.getTag();
                            }
                            // Text longer than contentSizeLimit without a translation is split.
                            // string2Asii of the four characters before the limit sets the cut: 4
                            // cuts at the limit (one earlier when the last character's code equals
                            // either listed value), any other result cuts at limit - 4 + result.
                            // Example: limit 1000 and result 2 send 998 characters and keep the
                            // rest.
                            if (sendText.length() > AppConfigManager.getInstance().contentSizeLimit() && TextUtils.isEmpty(translatedS)) {
                                int asii_end = StringUtils.string2Asii(sendText.substring(AppConfigManager.getInstance().contentSizeLimit() - 4, AppConfigManager.getInstance().contentSizeLimit()));
                                if (asii_end == 4) {
                                    String asii_head = StringUtils.string2Unicode(sendText.substring(AppConfigManager.getInstance().contentSizeLimit() - 1, AppConfigManager.getInstance().contentSizeLimit()));
                                    if ("d83d".equals(asii_head) || "d83c".equals(asii_head)) {
                                        if (referenceTag != null) {
                                            sendQuotedText(translatedS, sendText.substring(0, AppConfigManager.getInstance().contentSizeLimit() - 1), referenceTag, burnMode, true, tmpState);
                                            sendText = sendText.substring(AppConfigManager.getInstance().contentSizeLimit() - 1, sendText.length());
                                        } else {
                                            sendPlainText(translatedS, sendText.substring(0, AppConfigManager.getInstance().contentSizeLimit() - 1), burnMode, true, tmpState);
                                            sendText = sendText.substring(AppConfigManager.getInstance().contentSizeLimit() - 1, sendText.length());
                                        }
                                    } else {
                                        if (referenceTag != null) {
                                            sendQuotedText(translatedS, sendText.substring(0, AppConfigManager.getInstance().contentSizeLimit()), referenceTag, burnMode, true, tmpState);
                                            sendText = sendText.substring(AppConfigManager.getInstance().contentSizeLimit(), sendText.length());
                                        } else {
                                            sendPlainText(translatedS, sendText.substring(0, AppConfigManager.getInstance().contentSizeLimit()), burnMode, true, tmpState);
                                            sendText = sendText.substring(AppConfigManager.getInstance().contentSizeLimit(), sendText.length());
                                        }
                                    }
                                } else {
                                    if (referenceTag != null) {
                                        sendQuotedText(translatedS, sendText.substring(0, AppConfigManager.getInstance().contentSizeLimit() - 4 + asii_end), referenceTag, burnMode, true, tmpState);
                                        sendText = sendText.substring(AppConfigManager.getInstance().contentSizeLimit() - 4 + asii_end, sendText.length());

                                    } else {
                                        sendPlainText(translatedS, sendText.substring(0, AppConfigManager.getInstance().contentSizeLimit() - 4 + asii_end), burnMode, true, tmpState);
                                        sendText = sendText.substring(AppConfigManager.getInstance().contentSizeLimit() - 4 + asii_end, sendText.length());

                                    }
                                }
                                //防截屏消息不再继续分段发送
                                if ("antiShot".equals(burnMode)) {
                                    // Anti-screenshot messages send only the first chunk; the
                                    // remainder stays in sendText and the user gets a toast.
                                    getIBaseActivity().showToast(StringResourceIds.noshot_limit4words);
                                    flag = false;
                                }
                            } else {
                                // The remainder fits (or carries a translation), so it is sent
                                // whole and the loop ends.
                                flag = false;
                                if (referenceTag != null) {
                                    sendQuotedText(translatedS, sendText, referenceTag, burnMode, true, tmpState);
                                } else {
                                    sendPlainText(translatedS, sendText, burnMode, true, tmpState);
                                }
                            }
                        }
                        // After sending, the input and this group's saved draft, burn mode and
                        // mention list are cleared, and the reply bar is reset.
                        chatInput.setText("");
                        clearInputText();
                        TempSaveMessage.getInstance().getTempSaveMapList().remove(getWith());
                        TempSaveMessage.getInstance().getTempSaveForBurnList().remove(getWith());
                        TempSaveMessage.getInstance().getTempSaveForAtMessageUserList().remove(getWith());
                        if (null != replyView.getTag()) {
                            setReplyState(false, null);
                        }

                    } catch (Exception e) {
                        // On any failure the input is refilled with sendText, which by now holds
                        // only the part not yet sent, and the reply bar is reset.
                        getIBaseActivity().showToast(ResourceUtils.getString(GroupChatActivity.this.context, StringResourceIds.send_message_failure));
                        e.printStackTrace();
                        chatInput.setText(sendText);
                        if (null != replyView.getTag()) {
                            setReplyState(false, null);
                        }
                    }
                } else {
                    getIBaseActivity().showToast(ResourceUtils.getString(GroupChatActivity.this.context, StringResourceIds.can_not_send_empty));
                }
            }
        });
        refreshOperationGrid();
        resetToolButtons();
        // Optional filters passed in the intent: show only one member's messages, or the
        // special-attention view; refreshMessageList applies both.
        sessionKey = getIntent().getStringExtra("watch_sb_msg_key");
        specialAttentionState = getIntent().getStringExtra("watch_special_attention_key");
        // Restores this group's draft text, burn mode and mention list saved by onPause.
        CharSequence input = TempSaveMessage.getInstance().getTempSaveMapList().get(getWith());
        if (null != input) {
            chatInput.setText(input);
            chatInput.setSelection(input.length(), input.length());

            String burnTempData = TempSaveMessage.getInstance().getTempSaveForBurnList().get(getWith());
            if (null != burnTempData) {
                this.burnMode = burnTempData;
                setSwitchImg();
            } else {
                TempSaveMessage.getInstance().getTempSaveForBurnList().remove(getWith());
            }
            List<User> tmpList = TempSaveMessage.getInstance().getTempSaveForAtMessageUserList().get(getWith());
            if (null != tmpList) {
                // The cast requires the saved list to be an ArrayList.
                atUserList = (ArrayList<User>) tmpList;
            } else {
                TempSaveMessage.getInstance().getTempSaveForAtMessageUserList().remove(getWith());
            }

        } else {
            TempSaveMessage.getInstance().getTempSaveMapList().remove(getWith());
        }
        initAtFlags();
        // The watcher is attached after the draft is restored, so restoring text containing "@"
        // does not open the member picker.
        chatInput.addTextChangedListener(atTextWatcher);
        initFastDownView();
        initTopic();
        // Passing true asks the presenter to scroll while loading the initial list.
        refreshMessageList(true);
        faceLayout.handleSecondLineToolIcon("group");
    }

    private void initVariables() {
        initViews();
        // The watermark is drawn only when group watermarks are supported.
        if (AppConfigManager.getInstance().isSupportGroupWatermark()) {
            updateWatermark();
        }
        attentionIcon = findViewById(ResourceIds.blackboard_switch_img);
        somebodyAtText = findViewById(ResourceIds.somebody_at_you);
        blackboardLayout = findViewById(ResourceIds.rl_blackboard);
        closeBoardView = findViewById(ResourceIds.iv_close_blackboard);
        // Without a group no presenter is built and the activity finishes.
        if (null == group) {
            Log.w("GroupChatActivity", "group is null finish activity");
            finish();
            return;
        }
        chatPresenter = new IGroupChatRecordPresenterImpl(this, this, getIBaseActivity(), group);
        recordPresenter = (IGroupChatRecordPresenterImpl) chatPresenter;
        // The presenter is told which message to position on first, taken from willPositionMsgId.
        recordPresenter.currentUid = willPositionMsgId;
    }

    /**
     * 当前登录用户是否是owner或manager
     */
    private boolean isOwnerOrManager() {
        // Uses the current user from UserManager.getUserMe().
        return group.isOwnerOrManager(UserManager.getInstance().getUserMe().getName());
    }

    private void onBlackboardSecondClick(ChatMessage cm, View view) {
        // Tapping the sender header toggles between collapsed and expanded, then runs the message
        // action.
        if (headerTextView.isSelected()) {
            resetCollapsedText();
        } else {
            refreshInputLines();
        }
        dispatchMessageClick(cm);
    }

    private void onBlackboardThirdClick(ChatMessage cm, View view) {
        // Tapping the body expands a collapsed banner and runs the message action; it never
        // collapses.
        if (!headerTextView.isSelected()) {
            refreshInputLines();
        }
        dispatchMessageClick(cm);
    }

    final private static void updateMessageFileStatus(ChatMessage msg) {

        // Persists the attachment's path and download status; called on MessageManager's handler
        // thread by handleFileClick.
        MessageManager.getInstance().updateFileSrcUriOrDownloadStatus(msg.getUniqueId(), msg.getAttachment());
    }

    private void onDestroyCancelClick(View view) {
        // Negative button of the group destroy alert shown by setBurnTime.
        resendSelectedMessages();
    }

    private void onGroupMoreClick(View v) {
        AppFlavor.isFlavor("boxtalk");
        // Opens group details for the current group; onGroupInfoClick does the same from the
        // avatar.
        Intent intentToDetail = new Intent();
        intentToDetail.putExtra("aim_group", getWith());
        intentToDetail.setClass(this, GroupInfoActivity.class);
        startActivity(intentToDetail);

    }

    private void onHeaderClick(View v) {
        onFloatWindowClick();
    }

    private void onCloseClick(View v) {
        // The back button in the title steps out of the one-member filter first, then out of
        // special attention, and only then closes the screen; onKeyDown uses the same order.
        if (hasValidSessionKey()) {
            sessionKey = null;
            updateChatTitle();
            reloadMessages();
        } else if (TextUtils.equals(specialAttentionState, "spec_attn_on")) {
            specialAttentionState = "spec_attn_off";
            reloadMessages();
        } else {
            getIBaseActivity().closeInput();
            finish();
        }
    }

    private void onGroupInfoClick(View v) {
        Intent intent = new Intent();
        intent.putExtra("aim_group", getWith());
        intent.setClass(this, GroupInfoActivity.class);
        startActivity(intent);
    }

    private void onConsumeClick(View v) {
        // The tag is the banner message set by generateAtTextView.
        ChatMessage cm = (ChatMessage) v.getTag();
        consumeAtMessage(cm);
    }

    private static List<User> markStrangerLogout(User user, List<User> users) {
        // Runs on the io thread; an empty server result marks the local user "logout" and stores
        // it. The list is returned unchanged either way.
        if (users.isEmpty()) {
            user.setUserStatus("logout");
            UserManager.getInstance().addOneStrangerOrUpdateInDB(user);
            return users;
        }
        return users;
    }

    private static Boolean addEmoticonFromMessage(ChatMessage message, String downloadPath) {
        /**
         * 自己发送的图片本地存在时直接上传
         */
        if(message.getDir().equals("send_message")){
            // For the user's own sent image with a local file, that file is uploaded directly
            // without a download.
            String path = message.getAttachment().getSrcUri();
            if (FileUtil.isFileExist(path)) {
                Log.d("GroupChatActivity","add local ,img is exist");
                EmoticonManager.Companion.getInstance().upLoadToServer(path);
                return true;
            }
            Log.d("GroupChatActivity","add local ,img is not exist");
        }

        // Otherwise the image is fetched first; a failed fetch or empty path returns false, which
        // the caller turns into a toast.
        if (FileUtil.downloadImageSource(message)) {
            String fullPath = FileUtil.getImgPath(message);
            if (TextUtils.isEmpty(fullPath)) {
                Log.d("GroupChatActivity", "img path is empty");
                return false;
            }
            Log.d("GroupChatActivity", "start add emoticon ");
            // The ".encr" suffix (5 characters) is stripped, e.g. "a.jpg.encr" becomes "a.jpg"; if
            // that file is missing, the attachment's source path is used instead.
            if (fullPath.endsWith(".encr")) {
                fullPath = fullPath.substring(0, fullPath.length() - 5);
            }
            if (!FileUtil.isFileExist(fullPath)) {
                if (message.getAttachment() != null) {
                    fullPath = message.getAttachment().getSrcUri();
                    Log.d("GroupChatActivity", "lwx new path is " + fullPath);
                }
            }
            EmoticonManager.Companion.getInstance().upLoadToServer(fullPath);
            return true;
        } else {
            Log.d("GroupChatActivity", "download img failed");
            return false;
        }
    }

    private void onWithdrawConfirm(ChatMessage msg, View v) {
        // After a withdrawal the original text goes back into the input so it can be edited and
        // resent.
        getIBaseActivity().dismissAlertDialog();
        setInputText(msg.getContent());
    }


    private void onAlertDismiss(View v) {
        getIBaseActivity().dismissAlertDialog();
    }

    private static void saveAttachment(ChatMessage msg, Boolean granted) {
        // Saves only when the storage permission request was granted.
        if (granted) {
            AkeyChatUtils.saveAsMsgAttachment(msg);
        }
    }

    private boolean onAtLongClick(View v) {
        // Long-pressing an avatar inserts a mention of that user, except in audio-only groups and,
        // for plain members, in owner-only-voice groups. It returns true in every case so no click
        // follows.
        if (group.isOnlyAudio()) {
            Log.w("GroupChatActivity", "had only audio,what do you at?");
            return true;
        }
        if (group.isOnlyOwnerVoice() && !group.isOwnerOrManager(AppConfigManager.getInstance().getUsername())) {
            Log.w("GroupChatActivity", "had only owner voice,what do you at?");
            return true;
        }
        User user = (User) v.getTag(-835572091);
        insertAtUser(user.getJID(), user);
        return true;
    }

    View.OnLongClickListener messageLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // A long press within 500 ms of the last accepted click is ignored.
            long now = System.currentTimeMillis();
            if (now - lastClickTime < 500) {
                Log.w("GroupChatActivity", "frenquently long click ignore");
                return true;
            }
            getIBaseActivity().closeInput();
            Object tag = v.getTag();
            // 文章消息的tag在父view上
            Object msgTag = tag instanceof IMMessage.ArticleMsgInfo ? ((View) v.getParent()).getTag() : tag;
            // Article views keep the message on their parent view, so msgTag is read there; the
            // menu is built on io and shown on the main thread.
            long start = System.currentTimeMillis();
            ChatMessage cm = (ChatMessage) msgTag;
            getLongClickMenuItems(cm)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(bindAutoDispose())
                    .subscribe(new RxObserver<ArrayList<MsgLongClickMenuItem>>() {
                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                        }

                        @Override
                        public void onNext(ArrayList<MsgLongClickMenuItem> items) {
                            Log.i("GroupChatActivity", "check time:" + (System.currentTimeMillis() - start));
                            showLongClickMenu(items, v, cm);
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
            return true;
        }
    };

    View.OnLongClickListener avatarLongClickListener = v -> onAtLongClick(v);

    /**
     * Watches the input for a freshly typed '@' to open the member picker, and keeps atUserList in
     * step with the chips.
     */
    private class AtTextWatcher implements TextWatcher {
        boolean hasAtSymbol;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Mentions are allowed for owners and managers, and for everyone when members are not
            // hidden.
            boolean allowAtUser = group.isOwnerOrManager(AppConfigManager.getInstance().getUsername()) || !group.isMemberHide();
            // Triggers only on a single inserted '@' while no picker is open. A letter or digit
            // just before it is taken as an email address: "a@" does nothing while "hi @" opens
            // the picker with request code 23.
            if (start < s.length() && s.charAt(start) == '@' && count == 1 && !atDialogShowing && allowAtUser) {
                if (start > 0) {//判断之前是否是邮箱地址
                    char c = s.charAt(start - 1);
                    if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')) {
                        Log.w("GroupChatActivity", "maybe email do not trigger @ action");
                        return;
                    }
                }
                atDialogShowing = true;
                Intent intent = new Intent();
                intent.setClass(context, UserListActivity.class);
                intent.putExtra("purpose", "select_a_user_at");
                intent.putExtra("aim_group", group.getSimpleName());
                startActivityForResult(intent, 23);
            }
            // After an '@' has been seen, every change rebuilds atUserList from the chips still
            // present.
            if (hasAtSymbol) {
                removeAtSpans(s);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            String t = s.toString();
            // Once no '@' is left anywhere, the flag is cleared and the list rebuilt, which
            // empties it.
            if (t.contains("@")) {
                hasAtSymbol = true;
            } else {
                hasAtSymbol = false;
                removeAtSpans(s);
            }
        }
    }

    /**
     * Set when the picker opens and cleared in onActivityResult on cancel, an empty pick or after
     * inserting; while set, further '@' characters do not open another picker.
     */
    private boolean atDialogShowing = false;

    private void dismissDialogClick(View v) {
        getIBaseActivity().dismissAlertDialog();
    }

    /**
     * Keeps the mentioned user's name on the chip, so removeAtSpans can map chips back to users.
     */
    class AtSpanDrawable extends TextDrawable {
        String userName;

        public AtSpanDrawable(Context context, String name) {
            super(context);
            userName = name;
        }
    }

    ;

    private void notifyAdapter() {
        chatAdapter.notifyDataSetChanged();
    }


    @Override
    protected boolean canSaveMessage(ChatMessage changedMsg) {
        // Owners and managers may act on any message; otherwise a forbidden blackboard or
        // owner-only voice forbids it, audio-only groups allow only audio, and the rest allows
        // only the user's own messages, comparing the part of the sender before "@" (e.g.
        // "amy@server" gives "amy") with the username.
        if (null == group || null == changedMsg) {
            return false;
        }
        String username = AppConfigManager.getInstance().getUsername();
        if (group.isOwnerOrManager(username)) {//如果是群的拥有者和管理者
            return true;
        }
        if (group.isForbiddenBlackBoard()) {
            return false;
        }
        if (group.isOnlyOwnerVoice()) {// 如果全员禁言， 不能删除
            return false;
        }
        if (group.isOnlyAudio()) {//如果全员语音， 只能删除语音消息
            return "audio".equals(changedMsg.getType());
        }
        //其余情况只能处理自己发送的消息
        return changedMsg.getFrom().split("@")[0].equals(username);
    }

    @Override
    protected void showStatusText(String text) {

    }

    @Override
    protected boolean isRecording() {
        // True only when the group forbids burn messages and the current user is neither owner nor
        // manager; false without a group.
        return group != null && (group.isForbiddenBurn() && !group.isOwnerOrManager(AppConfigManager.getInstance().getUsername()));
    }

    @Override
    protected void stopRecording() {
        // Redraws the title bar for the current security mode; without a group nothing is updated.
        if (null == group) {
            Log.w("GroupChatActivity", "sorry group is null do not update view");
            return;
        }
        updateOwnerVisibility();
        updateAttentionIcon();
        Log.w("GroupChatActivity", "group is security:" + group.isSecurity() + ",app sec:" + AKeyManager.isSecurity());
        // The back icon is drawn 25 dp wide and 23 dp high in both modes.
        int size = DimensionHelper.dipToPx(this, 25.0F);
        int back = DimensionHelper.dipToPx(this, 23.0F);
        Drawable left;
        // Security mode shows the member count and the pull-down list; the other branch hides the
        // list.
        if (AKeyManager.isSecurity()) {
            mainHeadView.setBackgroundColor(getResources().getColor(ColorRes2.sec_title_unpress));
            titleBackText.setBackgroundResource(DrawableResources2.sec_title_selector);
            left = ContextCompat.getDrawable(GroupChatActivity.this, DrawableResources2.btn_title_back_selector);
            left.setBounds(0, 0, size, back);
            titleBackText.setCompoundDrawablesRelative(left, null, null, null);
            titleView.setTextColor(ContextCompat.getColor(this, ColorRes2.sec_title_txt_color));
            refreshMemberCount();
            attachManageImg.setImageResource(DrawableResources2.group_more);
            pullDownList.setVisibility(View.VISIBLE);
            attentionIcon.setBackgroundResource(DrawableResources2.sec_title_selector);
            attachManageImg.setBackgroundResource(DrawableResources2.sec_title_selector);
        } else {
            mainHeadView.setBackgroundColor(getResources().getColor(ColorRes2.unsec_title_unpress));
            titleBackText.setBackgroundResource(DrawableResources2.unsec_title_selector);
            left = ContextCompat.getDrawable(this, DrawableResources2.ic_back_white);
            left.setBounds(0, 0, size, back);
            titleBackText.setCompoundDrawables(left, null, null, null);
            titleView.setTextColor(ContextCompat.getColor(this, ColorRes2.unsec_title_txt_color));
            memberOrStateText.setTextColor(ContextCompat.getColor(this, ColorRes2.unsec_title_txt_color));
            attachManageImg.setImageResource(DrawableResources2.group_more);
            pullDownList.setVisibility(View.GONE);
            attentionIcon.setBackgroundResource(DrawableResources2.unsec_title_selector);
            attachManageImg.setBackgroundResource(DrawableResources2.unsec_title_selector);
            // Outside security mode the input bar is rebuilt, and recording is stopped for users
            // who are neither owner nor manager.
            boolean canAtOrHide = group.isOwnerOrManager(AppConfigManager.getInstance().getUsername());
            boolean owner = group.isOwner(AppConfigManager.getInstance().getUsername());
            int mode = buildInputFlags();
            if (!canAtOrHide) {
                try {
                    stopRecordingAudio(false, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            faceLayout.refreshInputBar(mode
                    , canAtOrHide,
                    owner);

            //刷新输入界限内回复、文件发送等图标显示功能
            refreshInputBarState();
        }
        refreshNavigationBar();
        updateAKeyIcon();
    }

    @Override
    protected ChatUtilGridView getUtilGridView() {
        return (ChatUtilGridView) findViewById(ResourceIds.ll_add_operation);
    }

    void updateWatermark() {
        // Draws the watermark when group watermarks are supported, otherwise restores the plain
        // chat background.
        if (AppConfigManager.getInstance().isSupportGroupWatermark()) {
            showWatermark();
        } else {
            hideWatermark();
        }
    }


    @Override
    public Context getContext() {
        return GroupChatActivity.this;
    }

    @Override
    protected String getBurnType() {
        return getWith();
    }

    protected void reloadMessages() {
        // Reload without scrolling, used after filters or modes change.
        refreshMessageList(false);
    }


    protected void refreshMessageList(boolean scroll) {
        // Pushes the special-attention and watched-member filters to the presenter before loading
        // from the database, so the load uses them; the old loading path also jumps to the bottom.
        Log.i("GroupChatActivity", "new message action refresh message list in g-chat,att:" + attention);
        if (null != group) {
            setSpecialAttentionSwitch(specialAttentionState);
            setWatchedUser(sessionKey);
            updateChatTitle();
            chatPresenter.loadMessageFromDatabase(true, scroll);
            if (AkeyChatUtils.useOldLoadMsg()) {
                recordPresenter.jumpToMessageListBottom();
            }
        } else {
            Log.w("GroupChatActivity", "error status,do not refresh");
        }
    }

    protected void refreshAtMessageAfterKick(boolean notifyPosition) {
        // Redisplays the message pool and rechecks the pending @ message after membership changed.
        chatPresenter.displayAllMessageInPool();
        Log.i("TOP MESSAGE", "b refresh");
        recordPresenter.checkAtMessage(true);
    }

    protected void updateChatTitle() {
        // With a member filter the title shows that member's display name in the only_check_x_msg
        // string; if the member is gone the title is left as is. Without a filter the nickname is
        // cut to 10 characters plus "...", e.g. 12 characters become 10 and "...".
        if (group != null) {
            if (hasValidSessionKey()) {
                if (null != group.getMemberByJID(sessionKey)) {
                    GroupUser gu = group.getMemberByJID(sessionKey);
                    if (null != gu) {
                        String displayName = gu.getDisplayName();
                        String titleText = ResourceUtils.getString(context, StringResourceIds.only_check_x_msg, displayName);
                        titleView.setText(titleText);
                    }
                }
            } else {
                String nickName = group.getNickName();
                String title = nickName;
                if (nickName.length() > 10) {
                    title = nickName.substring(0, 10) + "...";
                }
                titleView.setText(title);
            }
        }
    }

    @Override
    protected void refreshMemberCount() {

        // The "(n)" member count is shown to owners and managers, or to everyone when the config
        // allows, and never inside a topic chat. Example: a plain member with the config off gets
        // it hidden.
        boolean hideSomebody = isOwnerOrManager() || AppConfigManager.getInstance().isPublicDisplayMucroomCount();
        boolean topicChat = currentTopic != null;
        hideSomebody = !hideSomebody || topicChat;
        memberOrStateText.setVisibility(View.VISIBLE);
        if (hideSomebody) {
            aiReplyTitleText.setVisibility(View.GONE);
        } else {
            aiReplyTitleText.setVisibility(View.VISIBLE);
            aiReplyTitleText.setText("(" + group.getMemberMap().size() + ")");
        }
        // The status line text is built by resolveLoginStatusText from the chat_set_6 string.
        memberOrStateText.setText(resolveLoginStatusText(ResourceUtils.getString(context, StringResourceIds.chat_set_6)));
    }

    void hideWatermark() {
        // Restores the plain chat background and hides the watermark layer.
        chatLayout.setBackgroundColor(getResources().getColor(ColorRes2.chat_bg));
        findViewById(ResourceIds.back_for_watermark).setVisibility(View.GONE);
    }

    protected void setWatchedUser(String userName) {
        ((IGroupChatRecordPresenterImpl) chatPresenter).setOnlyWatchSomebody(userName);
    }

    @Override
    protected void setBurnTime(int flag) {
        View.OnClickListener negetiveListener = v -> onDestroyCancelClick(v);
        // Shows the group destroy alert; its negative button resends the selected messages.
        getIBaseActivity().showTIPAlertDialogReverseColor(
                ResourceUtils.getString(context, StringResourceIds.dialog_group_destroy_alert), null,
                negetiveListener);
    }

    void showWatermark() {
        // Watermark text is the display name, " - " and the last four phone characters, e.g. phone
        // "0123456" gives "3456". The group member is preferred, then the current user; with
        // neither, both parts stay empty.
        String name = "";
        String phone = "";
        GroupUser member = group.getMemberByName(AppConfigManager.getInstance().getUsername());
        if (null != member) {
            name = DisplayNameHelper.getWatermarkName(member);
            phone = member.getUser().getPhone();
        } else {
            User me = UserManager.getInstance().getUserMe();
            if (null != me) {
                phone = me.getPhone();
                name = DisplayNameHelper.getWatermarkName(me);
            }
        }

        StringBuilder sb = new StringBuilder();
        sb.append(name);
        sb.append(" - ");
        sb.append(phone.substring(Math.max(0, phone.length() - 4)));
        final String watermark = sb.toString();

        // Posted so the layout has its size before the background bitmap is built.
        chatLayout.post(() -> loadWatermarkBackground(watermark));
    }

    @Override
    protected void resendMessage(ChatMessage msg) {
        handleAudioMessage(msg, true);
    }

    @Override
    public void bindListViewAdapter(MessageListAdapter adapter) {
        // The base class binds first; group-specific listeners then go on the same adapter.
        super.bindListViewAdapter(adapter);
        bindAdapterListeners(adapter);
    }

    @Override
    public void clearAtMessageHint() {
        Log.debug("GroupChatActivity", "clearAtMessageHint");
        // Hides the banner and clears the @ notification for the sender of the banner message, by
        // the part of the sender before "@".
        blackboardLayout.setVisibility(View.GONE);
        ChatMessage cm = (ChatMessage) somebodyAtText.getTag();
        if (null != cm)
            NoticeManager.getInstance().clearGroupAtMessageNotify(group.getName(), cm.getFrom().split("@")[0]);

        // The session's last top sync is cleared unless the old loading path is in use.
        if (!AkeyChatUtils.useOldLoadMsg(chatType)) {
            SessionManager.getInstance().clearSessionLastTopSync(getWith());
        }
    }

    @Override
    public void dismissPGDialog() {
        getIBaseActivity().dismissPGDialog();
    }

    @Override
    protected void handleMenuItem(ChatMessage cm, MsgLongClickMenuItem item, View longClickedView) {
        // -1 is ignored; the popup is closed before any action; operations the base class knows
        // end here.
        int opType = item.getmOpType();
        Log.i("GroupChatActivity","getmOpType is "+opType);
        if (opType == -1) {
            return;
        }
        if (longClickPopup != null) {
            longClickPopup.dismiss();
        }
        if (handleBaseOp(opType)) {
            return;
        }
        String nickName = "";
        // 0 quotes a message in the reply bar and opens the keyboard; 21 does the same with the
        // last argument true and without the keyboard. Both are refused to plain members while
        // only the owner may speak.
        if (0 == opType) {//引用回复
            if (group.isOnlyOwnerVoice() && !group.isOwnerOrManager(AppConfigManager.getInstance().getUsername())) {
                Log.i("GroupChatActivity", "reply msg,but only owner voice");
                return;
            }
            chatPresenter.jumpToMessageListBottom();
            if (null != group.getMemberByJID(cm.getFrom())) {
                GroupUser gu = group.getMemberByJID(cm.getFrom());
                if (null != gu) {
                    nickName = gu.getDisplayName();
                }
            }
            replyToMessage(cm, nickName, false);
            chatInput.requestFocus();
            inputMethodManager.showSoftInput(chatInput, 0);
        } else if (21 == opType) {
            if (group.isOnlyOwnerVoice() && !group.isOwnerOrManager(AppConfigManager.getInstance().getUsername())) {
                Log.i("GroupChatActivity", "reply msg,but only owner voice");
                return;
            }
            chatPresenter.jumpToMessageListBottom();
            if (null != group.getMemberByJID(cm.getFrom())) {
                GroupUser gu = group.getMemberByJID(cm.getFrom());
                if (null != gu) {
                    nickName = gu.getDisplayName();
                }
            }
            replyToMessage(cm, nickName, true);

        } else if (2 == opType) {//复制
            copyText(cm.getContent());

        } else if (5 == opType) {//收藏
            addToFavorites(cm, longClickedView.getTag());

        } else if (6 == opType) {//删除
            showDeleteLocalMsgDialog(cm);

        } else if (7 == opType || 19 == opType) {//阅后即焚、远程销毁
            Log.d("GroupChatActivity", "destroy,hide message id " + cm.getUniqueId());
            // Both 7 and 19 destroy remotely, but 19 (withdraw) is refused after 5 minutes: delta
            // is in ms and 1000*60*5 = 300000, so a 4-minute-old message (240000) passes.
            long delta = TimeUtils.getRightTime() - Long.parseLong(cm.getTimestamp());
            if (19 == opType && delta > 1000 * 60 * 5) {
                getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.five_withdraw_hint));
                return;
            }
            handleRemoteDestroy(cm);
            if (19 == opType) { //消息撤回
                // After a withdrawal the user is asked whether to re-edit; confirming puts the
                // text back into the input.
                View.OnClickListener listener = v -> onWithdrawConfirm(cm, v);
                getIBaseActivity().showAlertDialog(ResourceUtils.getString(context, StringResourceIds.withdraw_alart_content), listener);
            }
        } else if (20 == opType) {
            String flag = "";
            if (null != cm.getAttachment()) {
                // 20 shows the message id, storage value and the dumped attachment in a dialog.
                flag = cm.getAttachment().dumps(true);
            }
            View.OnClickListener listener = v -> onAlertDismiss(v);
            getIBaseActivity().showAlertDialog((cm.getUniqueId() + " " + cm.getMsgStorage()) + flag, listener);
        } else if (1 == opType) {
            Log.i("GroupChatActivity", "translate general msg to attention msg");
            // The second argument is true when the menu item reads like the cancel-attention text,
            // which switches the message back.
            modifyAttentionMessage((ChatMessage) longClickedView.getTag(),
                    item.getContent().equals(ResourceUtils.getString(context, StringResourceIds.cancel_atten_msg)));
        } else if (8 == opType) {//聊天-仅查看某人消息
            Log.i("GroupChatActivity", "only sb  msg");
            // 8 filters the list to the sender's messages and turns special attention off.
            sessionKey = cm.getFrom();
            specialAttentionState = "spec_attn_off";
            reloadMessages();
        } else if (9 == opType) {//加入/取消特别关注列表
            Log.i("GroupChatActivity", "special attention");
            // 9 adds or removes the sender by comparing the item text with the two resource
            // strings; any other text does nothing.
            if (ResourceUtils.getString(context, StringResourceIds.add_attention_list).equals(item.getContent())) {
                GroupManager.getInstance().addGroupMemebrIntoSpecialAttentionList(group, cm.getFrom().split("@")[0],
                        "GroupChatActivity");
            } else if (ResourceUtils.getString(context, StringResourceIds.cancel_attention_list).equals(item.getContent())) {
                GroupManager.getInstance().cancelGroupMemebrIntoSpecialAttentionList(group, cm.getFrom().split("@")[0],
                        "GroupChatActivity");
            }

        } else if (10 == opType) {//保存到手机
            Log.i("GroupChatActivity", "save as");
            // 10 saves the attachment, after the presenter's attachment check; without the write
            // permission it asks for it.
            if (!chatPresenter.beforeOpCheckMessageAttach(cm, true)) {
                return;
            }
            if (AkeyChatUtils.judgeThePermission("android.permission.WRITE_EXTERNAL_STORAGE")) {
                AkeyChatUtils.saveAsMsgAttachment(cm);
            } else {
                if (AkeyChatUtils.handlePermissionDenied(getIBaseActivity()
                        , ResourceUtils.getString(context, StringResourceIds.boxtalk_request_store, AKApplication.getAppName())
                        , "android.permission.WRITE_EXTERNAL_STORAGE", true)) {
                    RxPermissions rxPermissions = getIBaseActivity().getRxPermissions();
                    Observable<Boolean> storageObservable;
                    // Android 13 and later request the image and video media permissions as well
                    // as write access; older versions request read and write storage.
                    if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.TIRAMISU){
                        storageObservable = rxPermissions.request("android.permission.READ_MEDIA_IMAGES",
                                "android.permission.READ_MEDIA_VIDEO",
                                "android.permission.WRITE_EXTERNAL_STORAGE");
                    }else {
                        storageObservable = rxPermissions.request("android.permission.READ_EXTERNAL_STORAGE",
                                "android.permission.WRITE_EXTERNAL_STORAGE");
                    }
                    storageObservable.as(bindAutoDispose())
                            .subscribe(granted -> saveAttachment(cm, (Boolean) granted));
                }
            }
        } else if (11 == opType) {//把群内成员踢出群
            if (null != group) {
                // 11 kicks the sender after checking membership; a sender equal to the current
                // user opens the owner kick dialog instead.
                String jid = cm.getFrom().split("@")[0];
                GroupUser gu = group.getMemberByName(jid);
                if (null == gu) {
                    getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.not_in_group));
                    return;
                }
                if (AppConfigManager.getInstance().getUsername().equals(jid)) {
                    AkeyChatUtils.showKickOwnerDialog(gu, getIBaseActivity(), group.getName());
                } else {
                    AkeyChatUtils.showKickMemberDialog(gu, group, getIBaseActivity());
                }
            }
        } else if (12 == opType) {//回执详情
            // 12 opens receipt details via a MessageActionEvent, but only for downloaded files and
            // audio already listened to.
            if ("file".equals(cm.getType()) && !"download".equals(cm.getAttachment().getFileStatus())) {
                getIBaseActivity().showToast(StringResourceIds.first_download);
                return;
            }
            if ("audio".equals(cm.getType()) && "unread".equals(cm.getReadStatus())) {
                getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.first_listen));
                return;
            }
            EventBus.getDefault().post(new MessageActionEvent(this, cm, group));
        } else if (14 == opType) {
            //转发群内消息
            forwardMessage(cm, longClickedView.getTag());

        } else if (15 == opType) {
            // 15 hands the image's QR code uri to the recogniser.
            String uri = getQrCodeUri(cm);
            if (null == uri) {
                Log.w("GroupChatActivity", "check failed");
            }
            AkeyChatUtils.recogniseQRCode(uri, getIBaseActivity(), this);


        } else if (16 == opType) {
            startSelectMode(cm);
        } else if (17 == opType) {
            //分享
            shareMessage(cm);

        } else if (18 == opType) {//添加表情
            // 18 adds an image as an emoticon: downloads must be allowed, the size must be
            // present, numeric and within AppConstants.maxFileSize; the work then runs on io.
            if (AppConfigManager.getInstance().needLimitDownload()) {
                EventBusHelper.sendEvent(ToastEvent.newToastEvent(StringResourceIds.limit_download_hint));
                return;
            }

            if (null == cm.getAttachment()) {
                Log.d("GroupChatActivity", "download img failed,img getAttachment is empty");
                getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.emoticon_add_failed));
                return;
            }
            if (TextUtils.isEmpty(cm.getAttachment().getSize())) {
                Log.d("GroupChatActivity", "download img failed,img size is empty");
                getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.emoticon_add_failed));
                return;
            }
            try {
                if (Long.parseLong(cm.getAttachment().getSize()) > AppConstants.maxFileSize) {
                    getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.emoticon_choose_out));
                    return;
                }
            } catch (NumberFormatException e) {
                getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.emoticon_add_failed));
                e.printStackTrace();
                Log.d("GroupChatActivity", "download img failed,size is ilg");
                return;
            }
            Observable.just("")
                    .observeOn(Schedulers.io())
                    .subscribeOn(Schedulers.io())
                    .map(s -> addEmoticonFromMessage(cm, s))
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(bindAutoDispose())
                    .subscribe(new RxObserver<Boolean>() {
                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            Log.d("GroupChatActivity", " failed " + e.getMessage());
                            getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.emoticon_add_failed));
                        }

                        @Override
                        public void onNext(Boolean success) {
                            // false from addEmoticonFromMessage means the download or path failed;
                            // success needs no toast here.
                            if (!success) {
                                getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.emoticon_add_failed));
                            }
                        }
                    });

        } else if (22 == opType) {
            showMessageDetail(cm, longClickedView);
        }

    }

    @Override
    public void generateAtTextView(ChatMessage cm) {
        // No banner in topic chats or without a message.
        if (null != currentTopic) {
            return;
        }
        if (null == cm) {
            return;
        }

        StringBuilder sb = new StringBuilder();
        sb.append(ResourceUtils.getString(context, StringResourceIds.left_rect_quote));
        String from = cm.getFrom();
        // Sender name: the member's main name, else the user's display name without org group,
        // else the "somebody" string.
        GroupUser member = group.getMemberByJID(from);
        String userDisplayNameWithoutOrgGroup;
        if (null == member) {
            Log.w("GroupChatActivity", "user not in group:" + from);
            //如果用户已经不在群内不走群内名片逻辑
            User user = UserManager.getInstance().getUserInfoByJid(from);
            if (null != user) {
                userDisplayNameWithoutOrgGroup = DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(user);
            } else {
                userDisplayNameWithoutOrgGroup = "";
            }
            if (StringUtils.isEmptyString(userDisplayNameWithoutOrgGroup)) {
                userDisplayNameWithoutOrgGroup = ResourceUtils.getString(context, StringResourceIds.somebody);
            }
            sb.append(userDisplayNameWithoutOrgGroup);
        } else {
            userDisplayNameWithoutOrgGroup = member.getMainName();
            sb.append(userDisplayNameWithoutOrgGroup);
        }

        String content = cm.getContent();
        String type = cm.getType();

        // Empty content leaves the header as quote plus name and the body empty; otherwise the
        // header suffix and body depend on whether the message replies to the user, is an
        // attention message, or is a plain @.
        if (!StringUtils.empty(content)) {
            if ("replyMe".equals(cm.getReplyInfo())) {
                sb.append(ResourceUtils.getString(context, StringResourceIds.x_at_ref_you));
                sb.append(ResourceUtils.getString(context, StringResourceIds.right_rect_quote));
                if ("card".equals(type)) {
                    content = ResourceUtils.getString(context, StringResourceIds.you_recv_a_card_msg);
                } else if ("articles".equals(type)) {
                    content = String.format(ResourceUtils.getString(context, StringResourceIds.atten_msg_article_hint), cm.getArticleTitle());
                } else if ("webpage".equals(type)) {
                    Akeychat.AKWebShare shareInfo = cm.getShareInfo();
                    content = String.format(ResourceUtils.getString(context, StringResourceIds.session_share_web_hint), shareInfo.getTitle());
                } else if ("redpocket".equals(type)) {
                    content = ResourceUtils.getString(context, StringResourceIds.ref_get_red_packet);
                } else {
                    // Tabs become spaces so the body wraps like plain text.
                    content = content.replaceAll("\\t", " ");
                }
            } else {
                if ("attention".equals(cm.getmAttention())) {
                    sb.append(" ");
                    sb.append(ResourceUtils.getString(context, StringResourceIds.send_a_attention_msg));
                    sb.append(ResourceUtils.getString(context, StringResourceIds.right_rect_quote));
                } else {
                    sb.append(" @ ");
                    sb.append(ResourceUtils.getString(context, StringResourceIds.x_at_you));
                    sb.append(ResourceUtils.getString(context, StringResourceIds.right_rect_quote));
                }
                if ("burn_after_read".equals(cm.getDestroy())) {
                    content = ResourceUtils.getString(context, StringResourceIds.this_is_should_burn_msg);
                } else if ("card".equals(type)) {
                    content = ResourceUtils.getString(context, StringResourceIds.get_a_card);
                } else if ("articles".equals(type)) {
                    content = String.format(ResourceUtils.getString(context, StringResourceIds.atten_msg_article_hint), cm.getArticleTitle());
                } else if ("webpage".equals(type)) {
                    Akeychat.AKWebShare shareInfo = cm.getShareInfo();
                    content = String.format(ResourceUtils.getString(context, StringResourceIds.session_share_web_hint), shareInfo.getTitle());
                } else {
                    content = content.replaceAll("\\t", " ");
                }
            }
        }

        if (null == contentScrollView) {
            contentScrollView = (ScrollView) findViewById(ResourceIds.scrollview_content);
        }

        blackboardLayout.setVisibility(View.VISIBLE);

        if (null == headerTextView) {
            headerTextView = (TextView) findViewById(ResourceIds.tv_msg_sender);
        }
        // Balanced line breaks are set only on API 23 and later, where setBreakStrategy exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            headerTextView.setBreakStrategy(Layout.BREAK_STRATEGY_BALANCED);
        }
        headerTextView.setText(sb.toString());
        final String userDisplayNameWithoutOrgGroup1 = userDisplayNameWithoutOrgGroup;
        // Posted first so truncateSenderText runs after the header layout exists and sets maxLines
        // before updateBlackboardLines reads it.
        headerTextView.post(() -> truncateSenderText(sb, userDisplayNameWithoutOrgGroup1));
        expressionText = FaceConversionUtil.getExpressionString(AppContextHolder.get(), content, 0, 50);

        somebodyAtText.setText(expressionText);
        // Two lines until the posted measurement decides the collapsed form.
        somebodyAtText.setMaxLines(2);
        somebodyAtText.post(() -> updateBlackboardLines());
        headerTextView.setSelected(false);
        blackboardLayout.setOnClickListener((view) -> onBlackboardClick(cm, view));
        headerTextView.setOnClickListener((view) -> onBlackboardSecondClick(cm, view));
        somebodyAtText.setOnClickListener((view) -> onBlackboardThirdClick(cm, view));
        // The close button carries the message so onConsumeClick and the KeyedTime handler can
        // find it.
        findViewById(ResourceIds.iv_close_blackboard).setTag(cm);
    }

    @Override
    public String getDisplayName() {
        // Returns the nickname, or an empty string without a group.
        if (null == group) {
            return "";
        }
        return group.getNickName();
    }

    @Override
    protected String getName() {
        if (null == group) {
            Log.e("GroupChatActivity", "mGroup is null \uff01");
            return null;
        }
        return group.getSimpleName();

    }

    @Override
    protected String getWith() {
        if (null == group) {
            Log.e("GroupChatActivity", "mGroup is null \uff01");
            return null;
        }
        return group.getName();
    }

    @Override
    protected void hideInputPanel() {
        // Runs after a full sync: the screen finishes if the group is gone, and the presenter
        // handles the event only while the list is at its bottom.
        if (null == group) {
            Log.w("GroupChatActivity", "sync all finish mgroup is null finish group chat");
            finish();
        } else if (!GroupManager.getInstance().isGroupExist(group.getSimpleName())) {
            Log.w("GroupChatActivity", "group is not exist:" + group.getSimpleName() + ",finish g-c-a");
            finish();

        } else {
            Log.i("GroupChatActivity", "handle all sync finish event in group-chat");
            if (isListAtBottom()) {
                chatPresenter.handleSyncAllFinishEvent();
            }
        }
    }

    @Override
    public void inflateTitle() {
        if (null != group) {
            GlideImageManager.getInstance().displayGroupAvatar(group,attachImageView);
            String nickName = group.getNickName();
            titleView.setText(StringUtils.dealNameWithLimit(nickName, 12));
        }
    }

    @Override
    public boolean isBlackBord() {
        // True while the chat is in attention mode.
        return "attention".equals(attention);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker with request code 23 releases atDialogShowing so a later '@' can open
        // it again.
        if (resultCode != RESULT_OK) {
            if (requestCode == 23) {
                atDialogShowing = false;
            }
            return;
        }
        // Any open face, voice or add-more panel is hidden before a result is handled.
        faceLayout.hideFaceView();
        faceLayout.hideVoiceView();
        faceLayout.hideAddMoreView();
        ChatMessage ref = null;
        if (null != replyView.getTag()) {
            ref = (ChatMessage) replyView.getTag();
        }
        switch (requestCode) {
            case 20:
                // Request 20 hands the selection to handleSelectUsers with selectCallback.
                AkeyChatUtils.handleSelectUsers(getIBaseActivity(), data, selectCallback);
                break;
            case 23: {
                ArrayList<String> userNames = data.getStringArrayListExtra("aim_user_list");
                // An empty pick list resets atDialogShowing and returns here, before the '@' is
                // removed.
                if (userNames.size() == 0) {
                    Log.w("GroupChatActivity", "select user count is 0");
                    atDialogShowing = false;
                    return;
                }
                // The typed '@' is removed first, and the first chip goes where it stood (old
                // cursor minus one); each next chip goes after the previous by its returned
                // length. Example: "hi @" with cursor 4 gives offset 3, "@Amy " moves it to 8, and
                // "@Bob " goes at 8. A negative result stops the loop.
                int lastSelection = deleteAtSpan();
                int insertLength = -1;
                insertLength = lastSelection - 1;
                for (int i = 0; i < userNames.size(); i++) {
                    String uname = userNames.get(i);
                    int res = insertSelectedAtUser(uname, false, null, true, false, insertLength);
                    if (res < 0) {
                        break;
                    } else {
                        insertLength += res;
                    }
                }
                atDialogShowing = false;
            }
            break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any failure during setup is logged and the activity finishes.
        try {
            super.onCreate(savedInstanceState);
            setContentView(LayoutResources.chat_activity);
            init();
        } catch (Exception e) {
            Log.i("GroupChatActivity", "GroupChatActivity onCreate");
            AkeyChatUtils.logException(e);
            finish();
        }
    }

    @Override
    public void onDestroy() {
        try {
            // Audio mode goes back to normal and the keyboard is hidden; the receiver is
            // unregistered and the consume request disposed. The try keeps one failure from
            // skipping super.onDestroy, which the finally always runs.
            audioManager.setMode(AudioManager.MODE_NORMAL);
            if (null != inputMethodManager) {
                Log.d("GroupChatActivity", "hide soft input in mimm is not null");
                inputMethodManager.hideSoftInputFromWindow(chatInput.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
            }

            destroyed = true;
            unregisterReceiver(groupChangeReceiver);
            if (consumeAtObserver != null) {
                consumeAtObserver.dispose();
                consumeAtObserver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            super.onDestroy();
        }


    }

    private BroadcastReceiver groupChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reacts only to the refresh action for this group; the group object is re-read and a
            // null result closes the screen.
            String action = intent.getAction();
            if (AppConstants.refreshGroupInfoAction.equals(action)) {
                String groupName = intent.getStringExtra("aim_group");
                if (groupName != null && groupName.equals(getWith())) {
                    group = GroupManager.getInstance().getGroupBySimpleName(GroupManager.getInstance().getSimpleNameByGroupname(getWith()));
                    if (null == group) {
                        Log.i("GroupChatActivity", "group is destroyed or I have been kicked, so close the chat view");
                        finish();
                    } else {
                        Log.d("GroupChatActivity", "mGroup changed :" + group.isPublicOfSign());
                        // A watched member who left drops the one-member filter and restores the
                        // normal title.
                        if (null == group.getMemberByJID(sessionKey)) {
                            sessionKey = null;
                            setWatchedUser(null);
                            updateChatTitle();
                        }
                        Log.w("GroupChatActivity", "refresh msg list for kicking something");
                        // The list and @ banner are refreshed, the title is updated if the
                        // nickname changed, and the grid and modes are reapplied.
                        refreshAtMessageAfterKick(false);

                        String nickName = group.getNickName();
                        if (!titleView.getText().equals(nickName))
                            titleView.setText(StringUtils.dealNameWithLimit(nickName, 12));
                        refreshOperationGrid();
                        refreshMode();
                    }
                } else {
                    Log.w("GroupChatActivity", "rabbish ignore,groupName:" + groupName);
                }

            }
        }
    };

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventAsync(UserFlag flag) {
        if (null == group) {
            return;
        }
        GroupUser groupUser = group.getMemberByName(flag.user.getName());
        if (null == groupUser) {
            return;
        }
        notifyListOnUi();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GroupStatusEvent event) {
        if (null == group) {
            return;
        }
        if (null == event) {
            return;
        }
        int eventType = event.getmEventType();
        if (group.getSimpleName().equals(event.getmGroupSimpleName())) {
            // Event types 1, 2 and 3 for this group close the screen.
            if (1 == eventType || 3 == eventType || 2 == eventType) {//当用户被踢或退出时
                Log.w("GroupChatActivity", "be kicked or exit it finish activity");
                finish();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first leaves the one-member filter, reloading and scrolling the list, then leaves
        // special attention, and only then acts as normal back.
        if (keyCode == KeyEvent.KEYCODE_BACK && hasValidSessionKey()) {
            sessionKey = null;
            setWatchedUser(sessionKey);
            updateChatTitle();
            chatPresenter.loadMessageFromDatabase(true);
            chatPresenter.pushUpChatRecord();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK && TextUtils.equals("spec_attn_on", specialAttentionState)) {
            specialAttentionState = "spec_attn_off";
            reloadMessages();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Audio playback and recording stop when the screen leaves the foreground; a recording
        // still held down stops with true as the second argument, then the touch state is reset.
        if (audioManager != null) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }
        stopPlayingAudio();
        if (null != audioPlayer && audioPlayer.isPlaying()) {
            audioPlayer.stop();
        }
        if (audioPlaying) {
            audioPlaying = false;
        }
        updateAKeyIcon();
        if (null != chatAdapter
                && !TextUtils.isEmpty(chatAdapter.getClickAudioMessageId())) {
            releaseAudioPlayback();
        }
        try {
            if (keyDownHandler.isTouchDown()) {
                stopRecordingAudio(false, true);
                keyDownHandler.setTouchDown(false);
            } else {
                stopRecordingAudio(false, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 清空当前聊天对象
        AKApplication.setsCurrentChatUser(null);
        // Non-blank input is saved as a draft with burn mode and mentions; blank input removes any
        // saved draft for this group.
        CharSequence input = chatInput.getText();
        if (!input.toString().trim().isEmpty()) {
            TempSaveMessage.getInstance().saveMessage(getWith(), input, this.burnMode, atUserList, true);
        } else if (input.toString().trim().isEmpty() && TempSaveMessage.getInstance().getTempSaveMapList().containsKey(getWith())) {
            TempSaveMessage.getInstance().removeList(getWith());
        } else if (input.toString().trim().isEmpty() && TempSaveMessage.getInstance().getTempSaveForAtMessageUserList().containsKey(getWith())) {
            TempSaveMessage.getInstance().removeList(getWith());
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen closes if the group no longer exists.
        boolean groupNotExist = null == group || !GroupManager.getInstance().groupExists(group.getName());
        if (groupNotExist) {
            finish();
            Log.w("GroupChatActivity", "group is null?" + (null == group) + ",group doesn't exist:" + groupNotExist);
            return;
        }

        Log.d("GroupChatActivity", "mGroup changed :" + group.isPublicOfSign());
        // Auto sign-in runs when the group has both auto and open sign enabled.
        if (group!=null&&group.isAutoOfSign() && group.isOpenOfSign())
            recordPresenter.autoSign();
        IntentFilter groupChangeIntent = new IntentFilter();
        groupChangeIntent.addAction(AppConstants.refreshGroupInfoAction);
        // Registered on each resume and unregistered only in onDestroy.
        AkeyChatUtils.registerNewReceiver(this, groupChangeReceiver, groupChangeIntent);
        refreshMode();
        updateOwnerVisibility();
        updateChatTitle();
        updateAKeyIcon();
        // Marks this group as the current chat; onPause clears it.
        AKApplication.setsCurrentChatUser(group.getName());
        notifyListOnUi();
        initChatView();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (null != inputMethodManager && null != chatInput) {
            inputMethodManager.hideSoftInputFromWindow(chatInput.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    @Override
    protected void onTranslateReady() {
        refreshMode();
    }

    public void refreshMode() {
        // Returns early when nothing changed. Otherwise the modes are cached, the input bar is
        // rebuilt, and recording is stopped for users who are neither owner nor manager.
        Log.d("GroupChatActivity", "refresh banned :" + group.isOnlyOwnerVoice() + " audio :" + group.isOnlyAudio() + ",group name is " + group.getName());
        if (!needRefreshMode()) {
            Log.w("GroupChatActivity", "mode is not changed");
            return;
        }
        statusBanned = group.isOnlyOwnerVoice();
        statusAudio = group.isOnlyAudio();
        statusBanMe = group.isMemberBanSpeak(AppConfigManager.getInstance().getUsername());
        Log.i("GroupChatActivity", "status_banned is " + statusBanned + ",status_audio is " + statusAudio + ",statusBanMe is " + statusBanMe);
        int mode = buildInputFlags();
        boolean canAtOrHide = group.isOwnerOrManager(AppConfigManager.getInstance().getUsername());
        boolean owner = group.isOwner(AppConfigManager.getInstance().getUsername());
        if (!canAtOrHide) {
            try {
                stopRecordingAudio(false, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        faceLayout.refreshInputBar(mode
                , canAtOrHide
                , owner);


        serverBanActive = AppConfigManager.getInstance().isOffServerModel();
        // The night lock mode is cached only while offline-server mode is on; otherwise -1 is kept
        // to match getTalbeVoMode's "none".
        talbeVoState = serverBanActive ? getTalbeVoMode() : -1;
    }

    @Override
    public void refreshServerBan() {
        refreshMode();
    }

    @Override
    public void refreshTitle() {
        if(!(null==currentTopic)){
            return;
        }
        updateChatTitle();
    }

    @Override
    public void showPGDialog(String title, String msg) {
        getIBaseActivity().showPGDialog(title, msg);
    }

    @Override
    public void showToast(int resId) {
        getIBaseActivity().showToast(resId);
    }

    @Override
    public void updateUIAttentionAfterModifiedIt(int position) {
        // Redraws only the one changed row.
        chatAdapter.notifyItemRangeChanged(position, 1);
    }

    @Override
    protected boolean isGroupChat() {
        // Returns whether the current user may remote-destroy messages in this group.
        return GroupManager.getInstance().isAllowRemoteDestroy(getWith(), AppConfigManager.getInstance().getUsername());
    }

    @Override
    public void showPGDialog(String content, String savedDir, boolean pull) {
        getIBaseActivity().showPGDialog(content, savedDir, pull);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BanSpeakEvent e) {
        Log.i("GroupChatActivity", "receive RefreshBanSpeakEvent");
        refreshMode();//群禁言
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GroupHolder ce) {
        // For this group: modes are reapplied only in attention mode, then the input bar is
        // rebuilt and the avatar reloaded; tool buttons and the member count refresh for any
        // group.
        if (ce.group != null && (group.getSimpleName().equals(ce.group.getSimpleName()))) {
            if ("attention".equals(attention))
                refreshMode();//群禁言
        }

        if (ce.group != null && (group.getSimpleName().equals(ce.group.getSimpleName()))) {
            //更新输入框状态，实时禁言
            faceLayout.refreshInputBar(buildInputFlags(), group.isOwnerOrManager(AppConfigManager.getInstance().getUsername()), group.isOwner(AppConfigManager.getInstance().getUsername()));
            GlideImageManager.getInstance().displayGroupAvatar(group,attachImageView);
        }
        resetToolButtons();
        refreshMemberCount();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AttentionEvent ev) {
        // Modes are reapplied when another user changed the current user's attention state in this
        // group; the group is re-read for any event.
        if (group != null && ev != null && group.getSimpleName().equals(ev.groupSimpleName)) {
            String loginUser = AppConfigManager.getInstance().getUsername();
            if (!ev.operatorName.equals(loginUser) && ev.targetName.equals(loginUser)) {
                refreshMode();//群禁言
            }
        }
        refreshGroup();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GroupNameEvent ev) {
        // A nickname change redraws the list so sender names update.
        if (group != null && group.getSimpleName().equals(ev.groupSimpleName)) {
            RecyclerView.Adapter ada = chatAdapter;
            if (ada != null) {
                ada.notifyDataSetChanged();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MessageDeleteEvent event) {
        if (event.message == null)
            return;
        // Deleting the message quoted in the reply bar clears the reply.
        if (replyView.getTag() != null) {
            ChatMessage cm = (ChatMessage) replyView.getTag();
            if (event.message.getUniqueId().equals(cm.getUniqueId())) {
                setReplyState(false, null);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final ToggleState ev) {
        String user = ev.label;
        // For this group with no session left, enabled asks the presenter to refresh and disabled
        // closes the screen.
        if (getWith().equals(user)) {  //事件属于当前会话
            final AKSessionBean session = SessionManager.getInstance().getAKSession(getWith());
            if (session == null) {
                if (ev.enabled) {
                    if (null != chatPresenter) {
                        chatPresenter.handleRefreshEvent(new ChatMessageChangeEvent(null, false));
                    }
                } else {
                    finish();
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(KickedEvent ev) {
        String kickedName = ev.getmName();
        String groupSimpleName = ev.getmGroupSimpleName();
        // Ignored unless it names a kicked user for this group; kicking the current user closes
        // the screen, others only redraw.
        if (group == null || kickedName == null || groupSimpleName == null || !groupSimpleName.equals(group.getSimpleName()))
            return;
        if (AppConfigManager.getInstance().getUsername().equals(kickedName)) {
            Log.w("GroupChatActivity", "kicked me finish current chat activity");
            finish();
        } else {
            notifyDataChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultHintEvent ev) {
        String hint = ev.getmResultHintConet();
        String comes = ev.getComes();
        // Toasts only hints addressed to this class.
        if (hint != null && "GroupChatActivity".equals(comes)) {
            getIBaseActivity().showToast(hint);
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GroupForbiddenCheckMemberInfoEvent e) {
        // Member-info and member changes can change the call options, so the grid is rebuilt.
        refreshOperationGrid();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MemberChangeEvent e) {
        refreshOperationGrid();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EnabledFlagR e) {
        // The group is re-read before rebuilding the grid.
        group = GroupManager.getInstance().getGroupBySimpleName(GroupManager.getInstance().getSimpleNameByGroupname(getWith()));
        refreshOperationGrid();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GroupForbiddenBurnEvent e) {
        // Compared by reference with the current group object.
        if (group == e.getG())
            resetToolButtons();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent event) {
        if ("GroupChatActivity".equals(event.getComes())) {
            if (event.hint != null)
                getIBaseActivity().showToast(event.hint);
        }


        // A success while special attention is on turns it off if the attention list is empty,
        // clears the member filter and reloads.
        if ("success".equals(event.result)) {
            if ("spec_attn_on".equals(specialAttentionState)) {
                JSONArray ja = group.getmAttentionList();
                if (ja == null || ja.size() == 0) {
                    specialAttentionState = "spec_attn_off";
                }
                sessionKey = null;
                reloadMessages();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NamedPairZ e) {
        // The presenter handles the remote destroy first; the banner is then cleared when the
        // event names this group.
        chatPresenter.handleSessionRemoteDestroy(e);
        String s = e.name;
        if (group != null && s != null && group.getSimpleName().equals(s)) {
            clearAtMessageHint();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GroupReceiptEvent ge) {
        chatAdapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NetworkStateBase ge) {
        // Redraws the list and lets the base class react to the network change.
        chatAdapter.notifyDataSetChanged();
        onNetworkStateChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NamedPair e) {
        String what = e.name;
        // Only a "success" result reapplies the modes.
        if ("success".equals(what)) {//禁言群成功
            refreshMode();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(KeyedTime kt) {
        if (kt == null) {
            Log.w("GroupChatActivity", "empty event");
            return;
        }
        String sessionId = kt.key;
        long rawTS = kt.time;
        // When the banner is visible and its message belongs to the same chat with a sequence
        // number equal to the event time, the @ check is rerun.
        AKSessionBean akb = SessionManager.getInstance().getAKSessionBySessionId(sessionId);
        if (akb == null) {
            Log.w("GroupChatActivity", "akb is null do not handle it");
            return;
        }
        if (closeBoardView != null && closeBoardView.getVisibility() != View.GONE) {
            Object tag = closeBoardView.getTag();
            if (tag instanceof ChatMessage) {
                ChatMessage cm = (ChatMessage) tag;
                if (cm.getWith().equals(akb.getWith()) && cm.getmSeqNO() == rawTS) {
                    recordPresenter.checkAtMessage(false);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TimedNotice tn) {
        if (tn == null) {
            Log.w("GroupChatActivity", "empty event");
            return;
        }
        String group = tn.text;
        long ts = tn.timestamp;
        boolean isAtt = tn.flag;
        // The event text must equal this group's full name; the presenter then updates the
        // attention flag of the message at that timestamp.
        if (!getWith().equals(group)) {
            Log.w("GroupChatActivity", "akb is null do not handle it");
            return;
        }
        recordPresenter.modifyAttentionMsg(ts, group, isAtt);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(WatermarkChangeEvent e) {
        // Shows or hides the watermark again after the setting changed.
        updateWatermark();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GroupChangeEvent gce) {
        refreshMemberCount();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GroupRefreshEvent gce) {
        refreshMemberCount();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ComposedGroupAvatarEvent ev) {
        // Compared by reference with the current group object.
        if (ev.getG() == group) {
            GlideImageManager.getInstance().displayGroupAvatar(group, attachImageView);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ChatMessageArrivedEvent ce) {
        ChatMessage m = ce.getChatMessage();
        // Hands the arrived message to the presenter's removeMessage.
        chatPresenter.removeMessage(m);
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DescriptionHolder descriptionHolder){
        View.OnClickListener negetiveListener = v -> dismissDialogClick(v);
        // Shows the description in a dialog whose button closes it.
        getIBaseActivity().showAlertDialog(descriptionHolder.getDes(), ResourceUtils.getString(context, StringResourceIds.know), negetiveListener, true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GroupEvent gce) {
        // Re-reads the group and rebuilds the operation grid.
        refreshGroup();
    }
}
