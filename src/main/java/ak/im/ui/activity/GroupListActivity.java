/*
 * Shows the user's groups as a searchable list split into groups they own or manage and groups
 * they only belong to, and hands the tapped group to a purpose read from the launching intent.
 * Depending on that purpose, a tap returns the group to the caller, toggles its selection for a
 * broadcast, or forwards pending messages to it. Forwarding may first pass read-only session and
 * preview checks, then a confirmation from ForwardHelper, before onGroupChosen starts the transfer
 * through MessageManager. onResume registers a receiver that rebuilds the list, and onPause
 * unregisters it. A selection listener registered with UserManager in broadcast mode keeps the
 * selected-target strip in sync until onDestroy removes it.
 */
package ak.im.ui.activity;

import ak.application.AKApplication;
import app.im.StringResourceIds;
import ak.im.module.AKSessionBean;
import ak.im.module.Attachment;
import ak.im.module.ChatMessage;
import ak.im.module.Group;
import ak.im.module.IMMessage;
import im.sdk.manager.AKeyManager;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.MessageManager;
import im.sdk.manager.SessionManager;
import im.sdk.manager.UserManager;
import im.sdk.manager.ForwardHelper;
import im.sdk.manager.GroupManager;
import app.im.AppConstants;
import app.im.ui.view.HorizontalListView;
import app.im.ui.view.GroupsAdapter;
import app.im.ui.view.SelectedUserAdapter;
import im.utils.AkeyChatUtils;
import im.utils.FileUtil;
import im.utils.Log;
import im.utils.EventBusHelper;
import im.utils.ResourceUtils;
import im.utils.GroupPinyinComparator;
import app.im.ColorRes2;
import app.im.DrawableResources2;
import app.im.ResourceIds;
import app.im.ResourceIds2;
import ak.view.AKeyDialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.task.CreateGroupTask;

import event.TransformFinishedEvent;

import io.reactivex.BackpressureStrategy;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import com.jakewharton.rxbinding2.widget.RxTextView;

import app.ui.callback.SelectionCallback;
import app.ui.callback.UserSelectionCallback;

import app.forward.ResultCallback;

import kotlin.Unit;

/**
 * init() must run after setContentView, because it looks up every view this class uses; onCreate
 * keeps that order.
 */
public class GroupListActivity extends SwipeBackActivity {

    private Context activityContext;

    private ListView groupList;

    private LinearLayout noGroupsLayout = null;

    /**
     * Holds the groups after the keyword filter. It is replaced on each refreshGroupList call, and
     * onSelectAllClick walks it.
     */
    private ArrayList allGroups = new ArrayList(); //存储全部群组
    private TextView titleBackView = null;//文字的返回按钮
    private TextView searchTxtView = null;//搜索头部的“搜索”文字
    TextView emptyText;//无群组提示
    private EditText searchInput;//搜索输入框
    /**
     * Read from the "purpose" extra and forced to "broadcast" when multi-select is requested;
     * nearly every branch in this class switches on it.
     */
    private String purpose;//跳转用途
    private GroupsAdapter groupAdapter;

    private SelectedUserAdapter selectedUserAdapter = null;
    private HorizontalListView selectedUserList = null;
    private TextView confirmButton;
    private TextView selectAllView = null;    //全选按钮,仅在广播时显示
    /**
     * Only toggles the select-all label and decides which way the next select-all click goes; the
     * adapter keeps the real per-group selection.
     */
    boolean allSelected = false;        //是否全选  出现在多选模式下，仅作标记用.

    /**
     * True when the caller asked for multi-select ("is_choose_more"); it also stops members who
     * are not owner or manager from picking a group.
     */
    private boolean chooseMore = false;

    private View.OnClickListener itemClickListener;
    SelectionCallback userSelectListener;
    private View searchHeaderView;

    //群名称搜索关键字
    String searchKeyword;

    /**
     * Any broadcast it gets, whatever the action, rebuilds the list; it is registered only between
     * onResume and onPause.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshGroupList();

        }
    };


    /**
     * Returns Unit so it can serve as the Kotlin callback that ForwardHelper.forwardConfirm runs
     * after the user confirms. Card-selection purposes return the group name and finish, and
     * broadcast toggles selection. Anything else ends in newTransFormSingle, unless a burn, card
     * or voice rule blocks the group with a toast.
     */
    private Unit onGroupChosen(Group group, String type) {
        Intent intent = new Intent();
        // The "ucg-n" extra is the part of the name before the first "@", so a name "team@conf"
        // gives "team"; a name without "@" is passed through whole.
        if ("select_a_target_send_card".equals(purpose) ||
                "send_card_select_a_target".equals(purpose)) { //返回所选群的群名
            intent.putExtra("aim_group", group.getName());
            //ucg-n 代表的是userCard的群名，是群name中@之前的部分
            intent.putExtra("ucg-n", group.getName().split("@")[0]);
            //标注选择的会话实体是群
            intent.putExtra("select_a_chat", "group");
            setResult(RESULT_OK, intent);
            finish();
            return Unit.INSTANCE;
        }
        // In broadcast mode the tap only flips the group's selected state and tells every
        // selection listener; nothing is sent yet.
        if ("broadcast".equals(purpose)) {
            boolean selected = groupAdapter.switchSelectedState(group);
            notifySelectChanged(group, selected);
            return Unit.INSTANCE;
        }

        // This branch runs for ordinary forwarding, meaning no "message_forwarding" flag and a
        // purpose other than "outside_send". The purpose strings are compared literally, and each
        // branch checks a different message source before sending.
        if (!getIntent().getBooleanExtra("message_forwarding", false) && !"outside_send".equals(purpose)) {
            if ("dHJhbnNtaXQtYQ==".equals(purpose)) {
                newTransFormSingle(group);
            } else if ("dHJhbnNtaXQtbmV3LW1zZw==".equals(purpose)) {
                IMMessage msg = MessageManager.getTmpMsg(getIntent().getStringExtra("message.im.key"));

                // A null destroy type becomes "" so the equals check cannot throw; only
                // "burn_after_read" messages are refused by groups that forbid burning.
                String destroyType = msg.getDestroy() == null ? "" : msg.getDestroy();
                if (destroyType.equals("burn_after_read") && group.isForbiddenBurn()) {
                    String burnMessage = String.format(ResourceUtils.getString(context, StringResourceIds.unsupport_burn_msg), group.getNickName());
                    getIBaseActivity().showToast(burnMessage);
                    return Unit.INSTANCE;
                }
                // Card messages are refused when the group disallows cards, unless the current
                // user is its owner or a manager.
                if (msg.getType().equals("card") && group.isAllowSendCard() == false &&
                        !group.isOwnerOrManager(UserManager.getInstance().getUserMe().getName())) {
                    String cardMessage = ResourceUtils.getString(context, StringResourceIds.forbidden_send_card);
                    getIBaseActivity().showToast(cardMessage);
                    return Unit.INSTANCE;
                }

                newTransFormSingle(group);
            } else if ("dHJhbnNtaXRfbXNncw==".equals(purpose)) {
                // One burn-after-read message among the waiting ones is enough to refuse the whole
                // batch for a group that forbids burning; the loop returns on the first such
                // message.
                List<ChatMessage> messages = MessageManager.getInstance().getWaitingForTransmit();
                for (ChatMessage msg : messages) {

                    String destroyType = msg.getDestroy() == null ? "" : msg.getDestroy();
                    if (destroyType.equals("burn_after_read") && group.isForbiddenBurn()) {
                        String burnMessage = String.format(ResourceUtils.getString(context, StringResourceIds.unsupport_burn_msg),
                                group.getNickName());
                        getIBaseActivity().showToast(burnMessage);
                        return Unit.INSTANCE;
                    }
                }
                newTransFormSingle(group);
            } else {
                newTransFormSingle(group);
            }
        } else {
            // When only the owner may speak, a user who is neither owner nor manager gets a toast.
            // Owners and managers still face the audio-only rule: a group that accepts only audio
            // refuses any message_type other than "audio".
            if (group.isOnlyOwnerVoice()) {
                Log.i("GroupListActivity", "group owner is:" + group.getOwner() +
                        ",is owner:" + group.isOwner(AppConfigManager.getInstance().getUsername()));

                if (!group.isOwnerOrManager(AppConfigManager.getInstance().getUsername())) {
                    getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.group_banned_select_mode));
                } else {
                    if (group.isOnlyAudio() && !"audio".equals(type)) {
                        getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.group_audio_select_mode));
                    } else {
                        newTransFormSingle(group);
                    }
                }
            } else {
                if (group.isOnlyAudio() && !"audio".equals(type)) {
                    getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.group_audio_select_mode));
                } else {
                    newTransFormSingle(group);
                }
            }
        }
        return Unit.INSTANCE;
    }

    /**
     * Closes the screen and reports RESULT_CANCELED to the caller.
     */
    private void onBackClick(View v) {
        finish();
        setResult(RESULT_CANCELED);
    }

    private void onSearchHintClick(View v) {

        AkeyChatUtils.startSearchActivity(GroupListActivity.this, "group_search", true);
    }

    private void onSearchViewClick(View v) {
        AkeyChatUtils.startSearchActivity(GroupListActivity.this, "group_search", true);
    }

    /**
     * In multi-select the confirm button forwards to all targets at once. newTransForm gets null
     * here, so no explicit target list is passed. Otherwise the selected JIDs go back to the
     * caller as "aim_user_list", and the closing animation is turned off.
     */
    private void onConfirmClick(View v) {

        if (chooseMore) {
            newTransForm(null);
        } else {
            Intent intent = new Intent();
            intent.putExtra("aim_user_list", selectedUserAdapter.getSelectedJids());
            setResult(RESULT_OK, intent);
            finish();
            overridePendingTransition(0, 0);
        }
    }

    private static void dismissDialog(AKeyDialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Called by the throttled text stream set up in init; a null sequence clears the filter so the
     * full list comes back.
     */
    private void onSearchTextChanged(CharSequence s) {
        if (null == s) {
            searchKeyword = null;
        } else {
            searchKeyword = s.toString();
        }
        refreshGroupList();
    }

    /**
     * Enter triggers an immediate refresh with the trimmed text, without waiting for the throttle.
     * Returning false leaves the key event to other handlers.
     */
    private boolean onSearchKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
            this.searchKeyword = searchInput.getText().toString().trim();
            refreshGroupList();
        }
        return false;
    }

    /**
     * Selecting all notifies listeners only for groups where the user is not banned and may speak.
     * That means owners and managers, or members of groups not restricted to owner voice. The
     * adapter's own selectAll/deselectAll are then called. Deselecting notifies every group in
     * allGroups.
     */
    private void onSelectAllClick(View v) {
        Object item;
        if (!allSelected) {
            allSelected = true;
            selectAllView.setText(ResourceUtils.getString(GroupListActivity.this, StringResourceIds.deselect_all));
            //只有未被禁言且自己可以发言的群才可以被选择
            for (Object group : allGroups) {
                item = group;
                Group g = (Group) group;

                // Example: a group restricted to owner voice, with the user as a plain member, is
                // skipped; the same group is included if the user manages it.
                if (!g.isMemberBanSpeak(AppConfigManager.getInstance().getUsername())) {
                    if (g.isOwnerOrManager(AppConfigManager.getInstance().getUsername()) ||
                            !g.isOnlyOwnerVoice()) {
                        notifySelectChanged(item, true);
                    }
                }
            }
            groupAdapter.selectAll();
        } else {
            allSelected = false;
            selectAllView.setText(ResourceUtils.getString(GroupListActivity.this, StringResourceIds.select_all));
            for (Object friend : allGroups) {
                item = friend;
                notifySelectChanged(item, false);
            }
            groupAdapter.deselectAll();
        }
    }

    /**
     * The Group is read from the tag on the group_name view of the tapped row. In multi-select,
     * only groups the user owns or manages react to taps.
     */
    private void onGroupItemClick(View v) {
        View group_name = v.findViewById(ResourceIds.group_name);
        final Group group = (Group) group_name.getTag();
        if (!group.isOwnerOrManager(AppConfigManager.getInstance().getUsername())) {
            if (chooseMore) {
                return;
            }
        }

        // The 50-target cap only blocks adding a new target; tapping a group that is already
        // selected still goes through.
        if (!UserManager.getInstance().isUserSelected(group)) {
            // When the clicked group is not yet selected and 50 or more targets are chosen in
            // multi-select, the click stops here with a toast.
            if (chooseMore && selectedUserAdapter.getCount() >= 50) {
                String needTransformMessage = ResourceUtils.getString(context, StringResourceIds.new_transform_1);
                getIBaseActivity().showToast(needTransformMessage);
                return;
            }
        }

        // message_type is passed on to onGroupChosen, where only the value "audio" gets past the
        // audio-only rule.
        final String type = getIntent().getStringExtra("message_type"); //图片，文本，语音

        final ChatMessage tmpMsg = MessageManager.getTmpMsg(getIntent().getStringExtra("message.im.key"));
        AKSessionBean akBean = SessionManager.getInstance().getAKSession(group.getName());
        // The read-only checks run only when the group's session has read status and multi-select
        // is off; otherwise the tap goes straight to the forward confirmation at the end.
        if (akBean != null && akBean.isReadStatus() && !chooseMore) {
            try {
                if (tmpMsg != null) {
                    Attachment a = tmpMsg.getAttachment();
                    if (a != null) {
                        String filename = a.getFilename();
                        // A suffix is added so the preview check can judge by extension: an image
                        // attachment named "abc" is checked as "abc.jpg", and a video as
                        // "abc.mp4". Other types keep their name as is.
                        if (!TextUtils.isEmpty(filename)) {
                            if ("image".equals(tmpMsg.getType())) {
                                //图片带图片后缀
                                filename += ".jpg";
                            } else if ("video".equals(tmpMsg.getType())) {
                                filename += ".mp4";
                            }
                            // Directory attachments are flagged to the preview check through their
                            // "directory" akc type.
                            boolean canPreview = FileUtil.judgeCanReviewByFileName(filename, "directory".equals(a.getAkcType()));

                            // In a read-only session a file that cannot be previewed is refused
                            // outright with an info dialog, and the forward stops.
                            if (AppConfigManager.getInstance().isOnlyReadSession()) {
                                if (!canPreview) {
                                    AKeyDialog dialog = new AKeyDialog(GroupListActivity.this);
                                    dialog.setTitle(ResourceUtils.getString(context, StringResourceIds.transForm_dialog_hint_title));
                                    dialog.setMessage(ResourceUtils.getString(context, StringResourceIds.transForm_dialog_hint_content1));
                                    dialog.setPositiveButton(ResourceUtils.getString(context, StringResourceIds.ok), dialogView -> dismissDialog(dialog, dialogView));
                                    dialog.show();
                                    return;
                                }
                            }

                            String sendMsgPre;
                            // The one-target read-only wording is used only when the file can be
                            // previewed and is marked to send read-only; otherwise the generic
                            // wording is shown.
                            if (canPreview && a.isSendReadOnly()) {
                                sendMsgPre = ResourceUtils.getString(context, StringResourceIds.only_read_send_one, group.getNickName());
                            } else {
                                sendMsgPre = ResourceUtils.getString(context, StringResourceIds.only_read_send_two);
                            }
                            showSendConfirmDialog(sendMsgPre, group, type);
                            return;
                        } else {
                            Log.i("GroupListActivity", "readstatus filename is null or " + filename);
                        }
                    } else {
                        Log.i("GroupListActivity", "readstatus attachment is null or " + a);
                    }
                } else {
                    // With no single temp message, the batch waiting for transmit is checked
                    // message by message. Messages without an attachment or filename neither count
                    // as unpreviewable nor clear the read-only flag.
                    List<ChatMessage> messages = MessageManager.getInstance().getWaitingForTransmit();
                    if (messages != null) {
                        // Stays true only while every checked attachment is both previewable and
                        // marked send-read-only; the first one that fails clears it.
                        boolean isSendTaskReadOnly = true;
                        List<ChatMessage> noViewMsgList = new ArrayList<>();
                        for (ChatMessage message : messages) {
                            Attachment a = message.getAttachment();
                            if (a != null) {
                                String filename = a.getFilename();
                                if (!TextUtils.isEmpty(filename)) {
                                    if ("image".equals(message.getType())) {
                                        filename += ".jpg";
                                    } else if ("video".equals(message.getType())) {
                                        filename += ".mp4";
                                    }
                                    boolean canPreview = FileUtil.judgeCanReviewByFileName(filename, "directory".equals(a.getAkcType()));
                                    if (!canPreview) {
                                        noViewMsgList.add(message);
                                    }
                                    if (isSendTaskReadOnly && (!canPreview || !a.isSendReadOnly())) {
                                        isSendTaskReadOnly = false;
                                    }
                                }
                            }
                        }
                        // In a read-only session the dialog depends on the counts. For 3 messages
                        // with 2 unpreviewable, the sizes differ, so Cancel/Transmit is offered,
                        // and Transmit drops the 2 and forwards 1. If all 3 are unpreviewable,
                        // only the hint is shown. An empty batch gives 0 == 0, which also shows
                        // only the hint.
                        if (AppConfigManager.getInstance().isOnlyReadSession()) {
                            AKeyDialog dialog = new AKeyDialog(GroupListActivity.this);

                            //当选择转发的消息全都不支持预览时  跳出提示框
                            if (noViewMsgList.size() == messages.size()) {
                                // Hint-only dialog: the single OK button just dismisses it, so
                                // nothing is forwarded.
                                dialog.setTitle(ResourceUtils.getString(context, StringResourceIds.transForm_dialog_hint_title));
                                dialog.setMessage(ResourceUtils.getString(context, StringResourceIds.transForm_dialog_hint_content1));
                                dialog.setPositiveButton(ResourceUtils.getString(
                                        context, StringResourceIds.ok), dialogView -> dismissHintDialog(dialog, dialogView));
                            } else {
                                // The positive button is Cancel and the negative one is Transmit;
                                // onTransmitConfirmed does the filtered forward.
                                dialog.setTitle(ResourceUtils.getString(context, StringResourceIds.transForm_dialog_hint_title));
                                dialog.setMessage(ResourceUtils.getString(context, StringResourceIds.transForm_dialog_hint_content2));
                                dialog.setPositiveButton(ResourceUtils.getString(
                                        context, StringResourceIds.cancel), dialogView -> dismissCancelDialog(dialog, dialogView));
                                dialog.setNegativeButton(ResourceUtils.getString(
                                        context, StringResourceIds.transmit), dialogView -> onTransmitConfirmed(dialog, messages, noViewMsgList, group, tmpMsg, type, dialogView));
                            }
                            dialog.show();
                            return;
                        } else {
                            String sendMsgPre;
                            if (isSendTaskReadOnly) {
                                sendMsgPre = ResourceUtils.getString(context, StringResourceIds.only_read_send_one, group.getNickName());
                            } else {
                                sendMsgPre = ResourceUtils.getString(context, StringResourceIds.only_read_send_two);
                            }

                            showSendConfirmDialog(sendMsgPre, group, type);
                            return;
                        }
                    } else {
                        //分享
                        Uri other = (Uri) getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
                        // Shared content from another app is checked by its resolved file path. If
                        // that path cannot be previewed, a dialog stops the forward, whether or
                        // not the session is read-only.
                        if (other != null) {
                            if (!FileUtil.judgeCanReviewByFileName(FileUtil.getPath(GroupListActivity.this, other), false)) {
                                AKeyDialog dialog = new AKeyDialog(GroupListActivity.this);

                                dialog.setTitle(ResourceUtils.getString(context, StringResourceIds.transForm_dialog_hint_title));
                                dialog.setMessage(ResourceUtils.getString(context, StringResourceIds.send_dialog_hint_content1));
                                dialog.setPositiveButton(ResourceUtils.getString(context, StringResourceIds.ok), dialogView -> dismissSendDialog(dialog, dialogView));
                                dialog.show();
                                return;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // An exception in these checks is only logged; the code then falls through to the
                // normal forward confirmation below.
                AkeyChatUtils.logException(e);
            }
        }

        // Every path that reaches here asks for confirmation first; only a confirm calls
        // onGroupChosen through confirmForwardSingle.
        ForwardHelper.forwardConfirm(getIBaseActivity(), group.getNickName(), purpose, tmpMsg, () -> confirmForwardSingle(group, type));
    }

    private static void dismissHintDialog(AKeyDialog dialog, View v) {
        dialog.dismiss();
    }

    private static void dismissCancelDialog(AKeyDialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Adapter that fits onGroupChosen to the Kotlin function shape forwardConfirm expects.
     */
    private Unit confirmForwardSingle(Group group, String type) {
        return onGroupChosen(group, type);
    }

    /**
     * Dismisses the dialog, then removes the unpreviewable messages from the list gathered in
     * onGroupItemClick before the forward is confirmed.
     */
    private void onTransmitConfirmed(AKeyDialog dialog, List<ChatMessage> messages, List<ChatMessage> noViewMsgList, Group group, ChatMessage tmpMsg, String type, View v) {
        dialog.dismiss();
        // removeAll drops every entry equal to one in noViewMsgList, so only previewable messages
        // and those without attachments remain in this list.
        messages.removeAll(noViewMsgList);
        ForwardHelper.forwardConfirm(getIBaseActivity(), group.getNickName(), purpose, tmpMsg, () -> confirmForwardMultiple(group, type));
    }

    /**
     * Same delegation as confirmForwardSingle, used on the filtered multi-message path.
     */
    private Unit confirmForwardMultiple(Group group, String type) {
        return onGroupChosen(group, type);
    }

    private static void dismissSendDialog(AKeyDialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Tapping an avatar in the selected strip reads its tag. For a Group the adapter's selected
     * state is flipped; any other item is reported as deselected.
     */
    private void onSelectedUserItemClick(AdapterView<?> parent, View view, int position, long id) {
        View headView = view.findViewById(ResourceIds.avatar_img);
        Object item = headView.getTag();

        boolean selected = false;
        if (item instanceof Group) {
            selected = groupAdapter.switchSelectedState((Group) item);
        }
        notifySelectChanged(item, selected);
    }

    /**
     * The search filter is a case-sensitive substring match on the nickname; an empty or null
     * keyword keeps all groups.
     */
    private void refreshGroupList() {
        //先取出全部群组，并根据关键词移除不符合条件的
        allGroups = GroupManager.getInstance().getAllGroup();
        // Set when at least one group was dropped by the keyword, so the empty view can tell "no
        // match for X" from "no groups at all". Example: 0 groups plus keyword "a" leaves it false
        // and shows the no-groups tip.
        boolean cannotFind = false;
        if (!TextUtils.isEmpty(searchKeyword)) {
            Iterator<Group> groupIterator = allGroups.iterator();
            while (groupIterator.hasNext()) {
                Group g = groupIterator.next();
                if (!g.getNickName().contains(searchKeyword)) {
                    groupIterator.remove();
                    cannotFind = true;
                }
            }
        }
        //如果存在关键字过滤出来的数据
        if (!allGroups.isEmpty()) {
            //利用adapter封装带分组标签的群组数据
            ArrayList<Object> groupRefreshList = buildGroupListItems(allGroups);
            // The adapter gets the sectioned list from buildGroupListItems, headers included.
            groupAdapter.refreshList(groupRefreshList);
            noGroupsLayout.setVisibility(View.GONE);
            groupList.setVisibility(View.VISIBLE);
        } else {//如果当前搜索不存在过滤出来的数据,根据cannotFind来决定显示那种无数据界面
            // The hint image is hidden in both empty cases; only the text changes.
            noGroupsLayout.setVisibility(View.VISIBLE);
            View hintImg = findViewById(ResourceIds.hint_img);
            hintImg.setVisibility(View.GONE);
            groupList.setVisibility(View.GONE);
            if (cannotFind) {
                emptyText.setText(ResourceUtils.getString(context,
                        StringResourceIds.not_find_specified_nickname_s_group, searchKeyword));
            } else {
                emptyText.setText(ResourceUtils.getString(context, StringResourceIds.no_group_tips));
            }
            Log.i("GroupListActivity", "groupList is emp1ty.");
        }
        updateTitleStyle();
    }

    /**
     * Example: 3 selected shows the confirm_x text formatted with 3; 0 shows the plain confirm
     * text. Both adapters are refreshed here, because selection changes reach this method through
     * notifySelectChanged.
     */
    private void updateConfirmButton() {
        int selectedCount = selectedUserAdapter.getCount();
        if (selectedCount > 0) {
            confirmButton.setText(String.format(ResourceUtils.getString(context, StringResourceIds.confirm_x), selectedCount));
        } else {
            confirmButton.setText(ResourceUtils.getString(context, StringResourceIds.confirm));
        }

        // For create_group the button stays active with nothing selected; for any other purpose an
        // empty selection dims it to 0.7 alpha and makes it unclickable.
        if ("create_group".equals(purpose)) {
            confirmButton.setClickable(true);
            confirmButton.setAlpha(1F);
        } else {
            if (selectedCount == 0) {
                confirmButton.setClickable(false);
                confirmButton.setAlpha(0.7F);
            } else {
                confirmButton.setClickable(true);
                confirmButton.setAlpha(1F);
            }
        }
        selectedUserAdapter.notifyDataSetChanged();
        groupAdapter.notifyDataSetChanged();
    }

    /**
     * Picks the title background and back-button selector from AKeyManager.isSecurity(); it runs
     * after every refresh so the title follows the current state.
     */
    private void updateTitleStyle() {

        View mainHead = findViewById(ResourceIds.main_head);
        if (AKeyManager.isSecurity()) {
            mainHead.setBackgroundColor(getResources().getColor(ColorRes2.sec_title_unpress));
            titleBackView.setBackgroundResource(DrawableResources2.sec_title_selector);
        } else {
            mainHead.setBackgroundColor(getResources().getColor(ColorRes2.unsec_title_unpress));
            titleBackView.setBackgroundResource(DrawableResources2.unsec_title_selector);
        }
    }

    /**
     * Send runs onGroupChosen directly and skips the ForwardHelper confirmation, since this dialog
     * already serves as it; Cancel only closes the dialog.
     */
    private void showSendConfirmDialog(String sendMsgPre, Group group, final String type) {
        getIBaseActivity().showAlertDialog(sendMsgPre,
                ResourceUtils.getString(context, StringResourceIds.send), ResourceUtils.getString(context, StringResourceIds.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onGroupChosen(group, type);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getIBaseActivity().dismissAlertDialog();
                    }
                });

    }

    /**
     * The ordering matters: purpose and chooseMore must be set before any purpose checks below,
     * and the adapter needs to exist before the text stream can trigger refreshGroupList.
     */
    private void init() {

        //获取上一页面传递过来的跳转类型标记
        Intent intent = getIntent();
        // chooseMore overrides any passed purpose with "broadcast", so multi-select always gets
        // the select-all button and the selected strip.
        if (null != intent) {
            purpose = intent.getStringExtra("purpose");
            chooseMore = intent.getBooleanExtra("is_choose_more", false);
            if (chooseMore) {
                purpose = "broadcast";
            }
        }
        getIBaseActivity().setBackText(StringResourceIds.user_group);

        noGroupsLayout = (LinearLayout) findViewById(ResourceIds.no_groups_layout);
        emptyText = (TextView) findViewById(ResourceIds.mTVEmpty);
        noGroupsLayout.setBackgroundColor(getResources().getColor(ColorRes2.white6));
        titleBackView = (TextView) findViewById(ResourceIds.tv_title_back);
        selectAllView = (TextView) findViewById(ResourceIds.tvSelectAll);

        titleBackView.setOnClickListener(this::onBackClick);
        itemClickListener = this::onGroupItemClick;
        // The select-all control is shown and wired only in broadcast mode.
        if ("broadcast".equals(purpose)) {
            selectAllView.setVisibility(View.VISIBLE);
            selectAllView.setOnClickListener(this::onSelectAllClick);
        }
        groupList = (ListView) findViewById(ResourceIds.groups_list);

        // The search header is inflated every time but added to the list only for the preview
        // purpose; there a tap opens the separate group search screen.
        searchHeaderView = LayoutInflater.from(context).inflate(ResourceIds2.search_header, null);
        if ("normal_group_list_preview".equals(purpose)) {
            groupList.addHeaderView(searchHeaderView);
            searchTxtView = (TextView) searchHeaderView.findViewById(ResourceIds.search_txt);
            searchTxtView.setHint(ResourceUtils.getString(context, StringResourceIds.search_group));

            searchTxtView.setOnClickListener(this::onSearchHintClick);
            searchHeaderView.findViewById(ResourceIds.search_view).setOnClickListener(this::onSearchViewClick);
        }


        if ("broadcast".equals(purpose)) {
            // allGroups is still empty here, so the adapter starts with an empty list; the first
            // real data comes from refreshGroupList in onResume or the text stream.
            groupAdapter = new GroupsAdapter(activityContext, buildGroupListItems(allGroups), (short) 1, chooseMore);

            selectedUserList = (HorizontalListView) findViewById(ResourceIds.selected_user_list);
            confirmButton = (TextView) findViewById(ResourceIds.confirm_btn);

            confirmButton.setOnClickListener(this::onConfirmClick);
            findViewById(ResourceIds.view_select_targets).setVisibility(View.VISIBLE);

            selectedUserAdapter = new SelectedUserAdapter(this, UserManager.getInstance().getSelectedUserList());
            selectedUserList.setAdapter(selectedUserAdapter);
            updateConfirmButton();

            // Forwards each selection change to the base callback, then redraws the selected
            // strip. It is registered globally with UserManager, so onDestroy must remove it.
            userSelectListener = new UserSelectionCallback(this, false) {
                @Override
                public void callback(Object item, boolean selected) {
                    super.callback(item, selected);
                    selectedUserAdapter.notifyDataSetChanged();
                }
            };
            UserManager.getInstance().registerUserSelectListener(userSelectListener);

            selectedUserList.setOnItemClickListener(this::onSelectedUserItemClick);
        } else {
            groupAdapter = new GroupsAdapter(activityContext, buildGroupListItems(allGroups));
        }
        // The same click listener serves both modes; onGroupItemClick checks chooseMore itself.
        groupAdapter.setOnClickListener(itemClickListener);
        groupList.setAdapter(groupAdapter);

        //搜索框input过滤，限制只能输入一定长度的字符串
        searchInput = (EditText) findViewById(ResourceIds.et_search);
        // Caps the search box at 128 characters. Example: with 120 characters present and 20
        // pasted, a toast shows and only the first 8 are kept; Math.max keeps the cut from going
        // negative.
        searchInput.setFilters(new InputFilter[]{
                new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end,
                                               Spanned dest, int dstart, int dend) {
                        // The length check uses the whole current text, whatever range is being
                        // replaced.
                        CharSequence ori = searchInput.getText();
                        int oriLen = ori.length();
                        if ((oriLen + source.length()) > 128) {
                            String limitPreTxt = ResourceUtils.getString(context, StringResourceIds.code_login_10,
                                    128);
                            getIBaseActivity().showToast(limitPreTxt);
                            //只保留还能容纳的部分
                            source = source.subSequence(0, Math.max(0, 128 - oriLen));
                        }
                        return source;
                    }
                }
        });
        // Enter forces a refresh. The text stream below keeps only the last change in each 300 ms
        // window and delivers it on the main thread, so fast typing rebuilds the list at most
        // about three times a second.
        searchInput.setOnKeyListener((this::onSearchKey));
        //为搜索输入框增加节流，限制对搜索结果的展示刷新，不至于太过频繁
        clickDispoable = RxTextView.textChanges(searchInput).toFlowable(BackpressureStrategy.LATEST)
                .throttleLast(300L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onSearchTextChanged);
        // Whether rows show the read-only icon depends only on the purpose, through
        // SessionManager.
        boolean showOnlyRead = SessionManager.getInstance().isShowOnlyReadIconByPurpose(purpose);
        groupAdapter.setNeedShowOnlyRead(showOnlyRead);
    }

    /**
     * 根据GroupManager中管理的群组信息，为本页群组列表封装增加分组数据，同时为adapter展示分组做数据准备。
     * 分为“自己是群主/管理员的群组”和“自己加入的群组”两组，每组前加分组标题
     *
     * @param rGroups 从GroupManager获取的群组数据
     * @return 带分组标题的列表数据
     */
    private ArrayList<Object> buildGroupListItems(ArrayList<Group> rGroups) {
        // Each section is sorted by the pinyin comparator and preceded by its title string.
        // Example: owned A plus member groups C and B give [own title, A, in title, B, C]. A
        // section with no groups gets no title, and an empty input gives an empty list.
        GroupPinyinComparator groupPinyinComparator = new GroupPinyinComparator();

        String myName = AppConfigManager.getInstance().getUsername();
        //按分组处理数据

        ArrayList<Group> myGroups = null;
        ArrayList<Group> othersGroups = null;
        // Lists are created lazily, so a missing section is null and is skipped below.
        for (Group myOrOtherGroup : rGroups) {
            if (myOrOtherGroup.isOwnerOrManager(myName)) {
                if (null == myGroups) {
                    myGroups = new ArrayList<>();
                }
                myGroups.add(myOrOtherGroup);
            } else {
                if (null == othersGroups) {
                    othersGroups = new ArrayList<>();
                }
                othersGroups.add(myOrOtherGroup);
            }
        }

        // Capacity is the group count plus room for the two titles.
        ArrayList<Object> rpItems = new ArrayList<>(rGroups.size() + 2);
        if (null != myGroups) {
            Collections.sort(myGroups, groupPinyinComparator);
            rpItems.add(ResourceUtils.getString(context, StringResourceIds.contacts_groups_own));
            rpItems.addAll(myGroups);
        }
        if (null != othersGroups) {
            Collections.sort(othersGroups, groupPinyinComparator);
            rpItems.add(ResourceUtils.getString(context, StringResourceIds.contacts_groups_in));
            rpItems.addAll(othersGroups);
        }
        return rpItems;
    }

    /**
     * Collects the messages newTransForm sends. In multi-select a temp message takes priority over
     * the waiting batch. Otherwise the purpose chooses: a single temp message, the waiting batch,
     * or a share message built from the intent.
     */
    private List<ChatMessage> getTransmitMessages() {
        List<ChatMessage> messages = new ArrayList<>();
        if (chooseMore) {
            ChatMessage msg = MessageManager.getTmpMsg(getIntent().getStringExtra("message.im.key"));
            if (msg != null) {
                messages.add(msg);
                return messages;
            } else {
                return MessageManager.getInstance().getWaitingForTransmit();
            }
        } else {
            // A purpose that matches none of these returns an empty list. In the single
            // temp-message branch the message is added even if getTmpMsg returns null.
            if ("dHJhbnNtaXQtbmV3LW1zZw==".equals(purpose)) {
                ChatMessage tmpMsg = MessageManager.getTmpMsg(getIntent().getStringExtra("message.im.key"));
                messages.add(tmpMsg);
            } else if ("dHJhbnNtaXRfbXNncw==".equals(purpose)) {
                List<ChatMessage> selectedList = MessageManager.getInstance().getWaitingForTransmit();
                messages = selectedList;
            } else if ("com.zc.rxl.ak_share_action".equals(purpose)) {
                ChatMessage shareMsg = AkeyChatUtils.generateAKShareMsgByIntent(UserManager.getInstance().getUserMe().getJID(), "single", getIntent());
                messages.add(shareMsg);
            }
        }
        return messages;
    }

    /**
     * Every registered listener is told first, then the button and both adapters are refreshed, so
     * the UI shows the new state.
     */
    private void notifySelectChanged(Object item, boolean selected) {
        for (SelectionCallback listener : UserManager.getInstance().getUserSelectListeners()) {
            listener.callback(item, selected);
        }
        updateConfirmButton();
    }

    /**
     * Starts the transfer with the collected messages, passing the intent's MIME type, its
     * EXTRA_STREAM Uri and the intent itself. Both results are posted with runOnUiThread, so
     * toasts and events are issued on the main thread.
     */
    public void newTransForm(ArrayList<Object> selectedObjs) {
        MessageManager.getInstance().newTransform(this, getTransmitMessages(),
                new Object[]{getIntent().getType(), (Uri) getIntent().getParcelableExtra(Intent.EXTRA_STREAM), getIntent()},
                new ResultCallback() {
                    @Override
                    public void onFailed() {
                        runOnUiThread(() -> showFailedToast());
                    }

                    private void showFailedToast() {
                        getIBaseActivity().showToast(ResourceUtils.getString(AKApplication.getResourceForString(), StringResourceIds.forwarding_failed));
                    }

                    @Override
                    public void onSuccess() {
                        runOnUiThread(() -> onTransmitSuccess());
                    }

                    // On success it sends TransformFinishedEvent, closes the choose-member screen
                    // through AKApplication, and shows the success toast.
                    private void onTransmitSuccess() {
                        EventBusHelper.sendEvent(new TransformFinishedEvent());
                        AKApplication.closeChooseMemberActivity();
                        getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.new_transform_8));
                    }
                }, selectedObjs, chooseMore);

    }

    /**
     * Wraps one target in a list so a single-group send uses the same path as multi-select.
     */
    public void newTransFormSingle(Object selected) {
        ArrayList<Object> selectedList = new ArrayList<>();
        selectedList.add(selected);
        newTransForm(selectedList);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only OK results are handled; request code 20 passes the returned members to
        // CreateGroupTask, and any other code is ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 20:
                    ArrayList<String> selectedMembers = data.getStringArrayListExtra("aim_user_list");
                    new CreateGroupTask(this.getIBaseActivity(), selectedMembers, (ChatMessage) null, true).execute("CreateGroup");
                    break;
                default:
                    break;
            }
        }
    }

    /*********************************************生命周期方法*******************************************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to come before super.onCreate and setContentView, or the window
        // rejects the feature.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(ResourceIds2.groupslist_activity);

        // Stored before init(), which passes it to the adapters it builds.
        activityContext = this;
        init();

    }

    @Override
    protected void onDestroy() {
        // Only broadcast mode creates this listener, so the null check covers the other modes.
        if (userSelectListener != null) {
            UserManager.getInstance().unregisterUserSelectListener(userSelectListener);
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Matches the registration in onResume; each pause undoes one resume's registration.
        unregisterReceiver(refreshReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (null != noGroupsLayout)
            Log.d("GroupListActivity", "noGroupsLayout visibility:" + (noGroupsLayout.getVisibility() == View.VISIBLE) +
                    ",noGroupsLayout.getVisibility():" + noGroupsLayout.getVisibility());
        if (null != groupList)
            Log.d("GroupListActivity", "groupList visibility:" + (groupList.getVisibility() == View.VISIBLE) +
                    ",groupList.getVisibility():" + groupList.getVisibility());

        // Both the key-status and group-list actions route to refreshReceiver, which ignores the
        // action and simply reloads.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AppConstants.auKeyStatusUpdateAction);
        intentFilter.addAction(AppConstants.refreshGroupListAction);
        AkeyChatUtils.registerNewReceiver(this, refreshReceiver, intentFilter);

        // Reloads on each resume, so groups changed while the screen was hidden show up, and the
        // empty adapter from init gets its data.
        refreshGroupList();
    }
}
