/*
 * Lists the attachment messages of one conversation or classify directory, with search, sort,
 * paging, multi-select and per-item actions such as opening, downloading, playing, forwarding,
 * deleting local copies, clearing and moving to a classify directory. onCreateView reads the
 * fragment arguments, and initViews builds the presenter from them. The presenter then drives the
 * screen through the ChatSearchView callbacks: initAdapter, notifyDataSetChanged, setLoadStatus,
 * refreshViewAfterSelectItem and the others. The adapter's selected-message map is the shared
 * state read by transmit, clear, move and delete. The purpose flags decide which buttons and
 * long-press menu items appear.
 */
package ak.im.ui.activity;

import app.im.StringResourceIds;
import ak.im.module.AppAction;
import ak.im.module.AsimMiYunClassifyItem;
import ak.im.module.Attachment;
import ak.im.module.ChatMessage;
import ak.im.module.IMMessage;
import ak.im.module.MsgLongClickMenuItem;
import ak.im.module.Role;
import im.sdk.manager.AKeyManager;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.DownloadFileManager;
import im.sdk.manager.GlideImageManager;
import im.sdk.manager.MessageManager;
import im.sdk.manager.UserManager;
import im.sdk.manager.RoleManager;
import app.im.AppConstants;
import app.im.ui.view.MaxHeightListView;
import app.im.ui.view.MiYunClassifyListAdapter;
import app.im.ui.view.LongClickMenuAdapter;
import ak.im.ui.view.AttachFileAdapter;
import im.utils.AkeyChatUtils;
import im.utils.FileUtil;
import im.utils.Log;
import im.utils.EventBusHelper;
import im.utils.ResourceUtils;
import app.im.ColorRes2;
import app.im.DimenIds;
import app.im.DrawableResources2;
import app.im.ResourceIds;
import app.im.ResourceIds2;
import ak.view.AKeyDialog;
import ak.view.AKeyPGDialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import rx.RxObserver;

import com.asim.protobuf.Akeychat;

import codec.IdRes;
import codec.LayoutRes;

import event.FileSendAllowEvent;
import event.ReadStatusEvent;
import app.event.ImageMessageInfo;
import app.event.ToastEvent;
import app.event.TypedValueResult;
import app.event.JsonArrayHolder;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import com.jakewharton.rxbinding2.view.RxView;

import app.attach.ChatSearchView;

import com.jakewharton.rxbinding2.widget.RxAdapterView;
import com.jakewharton.rxbinding2.widget.RxTextView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

import app.ui.callback.MessageClickListener;

import app.contract.MessageSearchPresenter;

import app.task.CreateGroupTask;

import app.presenter.impl.AttachFileManagePresenterImpl;

/**
 * Acts as the ChatSearchView for the presenter: search, paging, sort and delete requests go from
 * here to the presenter, and the presenter calls back through the overridden view methods to
 * redraw the list, footer, counters and selection UI.
 */
public class AttachFileManageFragment extends BaseFragment implements ChatSearchView {
    private static final String TAG = "AttachFileManageFragment";
    private EditText searchText;
    private ListView listView = null;
    private AttachFileAdapter adapter;
    private View sortLayout;
    private TextView tvSort;
    private Context context;
    private View bottomView;
    /**
     * Bottom-bar action buttons plus the counter label; tvCount shows either "current/total" from
     * notifyDataSetChanged or a bracketed total from refreshMiyunClassifyTitle, whichever ran
     * last.
     */
    private TextView deleteCacheBtn, clearBtn, transmitBtn, moveToClassifyBtn, tvCount;
    /**
     * Created lazily the first time notifyDataSetChanged adds a footer; until then setLoadStatus
     * has nothing to write to and does nothing.
     */
    private TextView loadingFooter;
    /**
     * One dialog instance shared by the classify picker and the voice-playback dialog, so showing
     * one replaces the content of the other.
     */
    private AKeyDialog contentDialog;
    /**
     * Replaced on every playAudio call; showVoiceDialog starts it after showing and stops it
     * before dismissing.
     */
    private AnimationDrawable voiceAnim;
    private AKeyPGDialog loadingDialog;
    private MessageSearchPresenter presenter;
    /**
     * Remembered only when onClickRightMenu runs; until then the performClick calls that leave
     * selection mode are skipped.
     */
    private TextView selectOrCancelView;
    private Activity hostActivity;
    /**
     * Kept so onDestroy can dispose it and a debounced keyword cannot reach the presenter after it
     * is destroyed.
     */
    private RxObserver searchObserver;
    /**
     * These four come from the fragment arguments in onCreateView and are handed to the presenter
     * constructor in initViews, so they must be read before initViews runs.
     */
    private String purpose;
    private String withId;
    private String sessionId;
    private long directoryId;

    /**
     * 排序设置
     */
    protected void showSortPopup() {
        // While the popup is open the list is pushed down by the popup's height; the dismiss
        // listener resets the margin to zero through restoreListMargin.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) listView.getLayoutParams();
        // requireNonNull throws if the fragment is no longer attached when the sort row is tapped.
        lp.topMargin = Objects.requireNonNull(getContext()).getResources().getDimensionPixelSize(DimenIds.sort_pop_layout_height);
        listView.setLayoutParams(lp);
        View contentView = getLayoutInflater().inflate(ResourceIds2.sort_pop_layout, null);
        View timeSortRl = contentView.findViewById(ResourceIds.rl_time_sort);
        TextView timeSortTv = contentView.findViewById(ResourceIds.tv_time_sort);
        ImageView timeSortIv = contentView.findViewById(ResourceIds.iv_time_sort);
        View sizeSortRl = contentView.findViewById(ResourceIds.rl_size_sort);
        TextView sizeSortTv = contentView.findViewById(ResourceIds.tv_size_sort);
        ImageView sizeSortIv = contentView.findViewById(ResourceIds.iv_size_sort);
        // 01-打开弹窗的时候  判断选中状态
        updateSortViews(timeSortTv, timeSortIv, sizeSortTv, sizeSortIv);
        // The last argument makes the popup focusable, so it takes key and touch focus while
        // shown.
        PopupWindow mPopupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Both options close the popup first and then apply the new sort, so the list reload
        // happens with the popup already gone and the margin restored.
        timeSortRl.setOnClickListener(v -> handleSortByTime(mPopupWindow, timeSortTv, timeSortIv, sizeSortTv, sizeSortIv, v));
        sizeSortRl.setOnClickListener(v -> onSortBySize(mPopupWindow, timeSortTv, timeSortIv, sizeSortTv, sizeSortIv, v));

        mPopupWindow.setTouchable(true);
        mPopupWindow.setOnDismissListener(() -> {
            //还原文件列表顶部间距
            restoreListMargin(lp);
        });
        mPopupWindow.setOutsideTouchable(true);
        // An empty background drawable, set together with setOutsideTouchable, lets a tap outside
        // the popup dismiss it.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        // Style 0 shows and hides the popup with no animation.
        mPopupWindow.setAnimationStyle(0);
        // Anchored directly below the sort row with no offset.
        mPopupWindow.showAsDropDown(sortLayout, 0, 0);
    }

    /**
     * The order matters: the presenter's sort type changes first, because updateSortViews and
     * refreshSortLabel read it back from the presenter; then the list reloads with the current
     * keyword. Example: tapping the size row passes SortBySizeDesc, the size row becomes selected
     * with its icon shown, the label switches to sort-by-size, and the same keyword is searched
     * again in the new order.
     */
    private void applySort(final Akeychat.ResultSortType sort, TextView timeSortTv, ImageView timeSortIv, TextView sizeSortTv, ImageView sizeSortIv) {
        presenter.changeSortType(sort);
        // 01-更新标签状态
        updateSortViews(timeSortTv, timeSortIv, sizeSortTv, sizeSortIv);
        // 02-刷新列表
        presenter.executeDefaultLoad(presenter.getCurrentKeyword());
    }

    /**
     * @param event 事件
     */
    public void handleThumbLoadOverEvent(ImageMessageInfo event) {
        // Only rows currently attached to the ListView are scanned, so a thumbnail that finishes
        // loading for an off-screen message changes no view here.
        int vc = listView.getChildCount();
        for (int i = 0; i < vc; i++) {
            View viewToFind = listView.getChildAt(i);
            // Rows without a file_view, such as the loading footer, give a null row and are
            // skipped.
            View row = viewToFind.findViewById(ResourceIds.file_view);
            Object obj = row == null ? null : row.getTag(ResourceIds.tag_chat_message);
            if (obj instanceof ChatMessage) {
                ChatMessage msg = (ChatMessage) obj;
                // Matches by unique id and stops at the first hit, so only one visible row is
                // refreshed per event.
                if (msg.getUniqueId().equals(event.getMsg().getUniqueId())) {
                    ImageView iv = viewToFind.findViewById(ResourceIds.file_icon_img);
                    GlideImageManager.getInstance().refreshFileIcon(msg, iv, false);
                    Log.i(TAG, "we find it and update it");
                    break;
                }
            }
        }
    }

    @Override
    public void initAdapter(@androidx.annotation.NonNull List<ChatMessage> chatMessageList, HashMap<String, ChatMessage> selectedMessages) {
        // The adapter is built only on the first call; later calls keep the existing adapter, and
        // the list and selection map passed on those calls are not used.
        if (null == adapter) {
            adapter = new AttachFileAdapter(hostActivity, chatMessageList, selectedMessages);
            adapter.setShowSendTo(true);
        }
        // Set only once, so repeated presenter callbacks do not rebind the ListView.
        if (listView.getAdapter() == null)
            listView.setAdapter(adapter);
        // A new click listener is installed on every call and replaces the previous one.
        adapter.setClickListener(new MessageClickListener(getActivity()) {

            @Override
            public void onClick(View v) {
                //选中或取消选中
                int pos = (Integer) v.findViewById(ResourceIds.file_view).getTag();
                // In selection mode a tap toggles the item's selection through the presenter;
                // otherwise it opens, plays or downloads the item.
                if (adapter.isNeedShowSelect()) {
                    presenter.handleSelectAttachFile(pos);
                } else {
                    onFileItemClick(pos);
                }
            }
        });
        // Returning true consumes the long press so no normal click follows it.
        adapter.setLongClickListener(v -> {
            onItemLongClick(v);
            return true;
        });
        RxAdapterView.itemLongClicks(listView).throttleFirst(200, TimeUnit.MILLISECONDS).as(bindAutoDispose()).subscribe();
    }

    /**
     * Redraws the rows, then makes sure the list and sort row are visible and that exactly one
     * loading footer exists, and updates the counter with the presenter's current and total
     * counts, for example 20 of 57 formatted through x_slash_x.
     */
    @Override
    public void notifyDataSetChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (listView.getCount() >= 0) {
            listView.setVisibility(View.VISIBLE);
            if (listView.getFooterViewsCount() == 0) {
                if (loadingFooter == null) {
                    // Inflated with the list as parent but not attached, so the footer gets the
                    // list's layout params.
                    loadingFooter = (TextView) LayoutInflater.from(hostActivity).inflate(ResourceIds2.bottom_loading_txt, listView, false);
                }
                // Added only when no footer exists yet, so repeated refreshes never stack footers;
                // the false flag makes it non-selectable.
                listView.addFooterView(loadingFooter, null, false);
            }
            // The sort row is shown here as well, so it appears once the first result set is
            // drawn.
            sortLayout.setVisibility(View.VISIBLE);
            // 数量变化，刷新标题
            tvCount.setText(ResourceUtils.getString(context, StringResourceIds.x_slash_x, presenter.getCurrentCount(), presenter.getTotalCount()));
        } else {
            sortLayout.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
        }
    }

    /**
     * The intent carries the chat type, the name and the destroyed message ids under fixed extra
     * keys; a receiver must read the same keys for the chat screen to drop those messages.
     */
    @Override
    public void sendBroadcast(String chatType, String name, ArrayList<String> destroyMsgsIdList) {
        //this broadcast send to the chat which chat destroy occurred,keep the chatMessage view consist with the storage
        Intent broadcast = new Intent(AppConstants.buckRemoteDestroyAction);
        broadcast.putExtra("name", name);
        broadcast.putExtra("message.prop.type.chat", chatType);
        broadcast.putStringArrayListExtra("destroy_msgs_id_list_key", destroyMsgsIdList);
        context.sendBroadcast(broadcast);
    }

    /**
     * Status 1 shows the loading text, 2 shows load-complete, and 3 shows the empty text; any
     * other value leaves the footer unchanged. With status 3, a non-empty destroyType is formatted
     * into the nothing_files2 template, otherwise the plain nothing_files1 text is used.
     */
    @Override
    public void setLoadStatus(int status, String destroyType) {
        if (status == 1) {
            if (loadingFooter != null) {
                loadingFooter.setText(ResourceUtils.getString(context, StringResourceIds.loading));
            }
        } else if (status == 2) {
            if (loadingFooter != null) {
                loadingFooter.setText(ResourceUtils.getString(context, StringResourceIds.load_complete));
            }
        } else if (status == 3) {
            if (loadingFooter != null) {
                // An empty or null destroyType chooses the generic empty message.
                if (TextUtils.isEmpty(destroyType))
                    loadingFooter.setText(ResourceUtils.getString(context, StringResourceIds.nothing_files1));
                else
                    loadingFooter.setText(String.format(ResourceUtils.getString(context, StringResourceIds.nothing_files2), destroyType));
            }
        }
    }

    /**
     * Replaces the "current/total" counter with a single bracketed number, for example a total of
     * 12 formatted through left_bracket_number_right_bracket.
     */
    @Override
    public void refreshMiyunClassifyTitle(long total) {
        // 02-刷新标题
        tvCount.setText(ResourceUtils.getString(context, StringResourceIds.left_bracket_number_right_bracket, total));
    }

    /**
     * Redraws the checkboxes, then enables or disables the bottom buttons from totalFiles; a value
     * of 0 disables every button.
     */
    @Override
    public void refreshViewAfterSelectItem(int numberOfSelected, int totalFiles) {
        adapter.notifyDataSetChanged();
        updateBottomButtons(totalFiles);
    }

    /**
     * Only flips the adapter flag; the rows are not redrawn here, so a later notifyDataSetChanged
     * is needed to show the change.
     */
    @Override
    public void refreshIsNeedSelect(boolean isNeed) {
        adapter.setNeedShowSelect(isNeed);
    }

    /**
     * Clicking the remembered toggle runs its click handler to leave selection mode, then the list
     * reloads with the current keyword; the click is skipped if no toggle was remembered.
     */
    @Override
    public void refreshViewAfterDeleteFiles() {
        // 模拟点击
        if (selectOrCancelView != null)
            selectOrCancelView.performClick();
        // 刷新全部
        presenter.executeDefaultLoad(presenter.getCurrentKeyword());
    }

    /**
     * Returns null when the host activity is not a BaseActivityDelegate, so callers that chain on
     * the result need such a host.
     */
    @Override
    public IBaseActivity getIBase() {
        Activity activity = getActivity();
        if (activity instanceof BaseActivityDelegate) {
            BaseActivityDelegate mutualHelpTransLoadActivity = (BaseActivityDelegate) activity;
            return mutualHelpTransLoadActivity.getIBaseActivity();
        }
        return null;
    }

    /**
     * The progress dialog is created once and reused; while shown it cannot be cancelled by the
     * user, so the presenter must call this again with false to close it.
     */
    @Override
    public void showLoading(boolean toShow) {
        // Lazily created with the context captured in onCreateView.
        if (loadingDialog == null) {
            loadingDialog = new AKeyPGDialog(context);
        }
        if (toShow) {
            loadingDialog.setHintText(ResourceUtils.getString(context, StringResourceIds.load_group_ing));
            loadingDialog.setCancelable(false);
            loadingDialog.show();
        } else {
            loadingDialog.dismiss();
        }
    }

    /**
     * Toasts are not shown directly but posted as a ToastEvent on the event bus; null or empty
     * text is dropped.
     */
    @Override
    public void showToast(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            EventBusHelper.sendEvent(ToastEvent.newToastEvent(msg));
        }
    }

    /**
     * Resolves the string resource and reuses the text overload, so an empty resolved string also
     * shows nothing.
     */
    @Override
    public void showToast(int res) {
        showToast(ResourceUtils.getString(getContext(), res));
    }

    /**
     * Leaves or enters selection mode by clicking the remembered toggle without reloading the
     * list, unlike refreshViewAfterDeleteFiles.
     */
    @Override
    public void onlyRefreshSelectView() {
        if (selectOrCancelView != null)
            selectOrCancelView.performClick();
    }

    /**
     * Wires every view, builds the presenter and applies the purpose rules. The listeners set up
     * before the presenter exists reach it only when they fire, and refreshSortLabel at the end
     * reads the sort type from it, so it must stay after the presenter is created.
     */
    private void initViews(View contentView) {
        searchText = contentView.findViewById(ResourceIds.search_text);
        sortLayout = contentView.findViewById(ResourceIds.ll_sort);
        tvSort = contentView.findViewById(ResourceIds.tv_sort);
        tvCount = contentView.findViewById(ResourceIds.tv_count);
        // Tapping the sort row opens the sort popup.
        sortLayout.setOnClickListener(view -> showSortPopup());
        // Enter starts a search at once, without waiting for the debounce below; returning false
        // lets the EditText still handle the key, so the same keyword can also reach the presenter
        // again through textChanges.
        searchText.setOnKeyListener((v, keyCode, event) -> {
            if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                String keyword = searchText.getText().toString().trim();
                //执行搜索
                presenter.executeDefaultLoad(keyword);
            }
            return false;
        });

        // Receives debounced text changes on the main thread and either clamps the input or starts
        // a search.
        searchObserver = new RxObserver() {
            @Override
            public void onNext(@NonNull Object o) {
                String keyword = o.toString().trim();
                // The check runs on the trimmed text. Example: pasting 120 characters cuts the
                // field to the first 100, moves the cursor to the end and shows the length toast;
                // the setText itself is a new text change, so after another 500 ms the
                // 100-character keyword is searched through the else branch.
                if (keyword.length() > 100) {
                    searchText.setText(keyword.substring(0, 100));
                    searchText.setSelection(searchText.getText().length());
                    // 长度限制
                    getIBase().showToast(ResourceUtils.getString(context,
                            StringResourceIds.code_login_10, 100));
                } else {
                    //执行搜索
                    presenter.executeDefaultLoad(keyword);
                }
            }
        };
        // textChanges emits the field's current text on subscribe, so an initial search with the
        // starting text runs after the 500 ms debounce; observeOn keeps the presenter and view
        // calls on the main thread.
        RxTextView.textChanges(searchText).debounce(500, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(searchObserver);

        // The list is looked up here, after the search wiring, and before anything that touches
        // listView.
        listView = contentView.findViewById(ResourceIds.file_listview);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 滑动至底部，加载下一页
                if (scrollState == SCROLL_STATE_IDLE) {
                    // Pages only when scrolling stops with the last row visible; the count
                    // includes the footer, so the footer coming into view triggers the next page.
                    // Single-check mode and every other mode use different paging calls on the
                    // presenter.
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        if (presenter.isSingleCheck()) {
                            presenter.loadNextPageForCheck();
                        } else {
                            presenter.loadNextPageForManage();
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        bottomView = contentView.findViewById(ResourceIds.file_bottom_view);
        // Hidden until onClickRightMenu enters selection mode.
        bottomView.setVisibility(View.GONE);
        deleteCacheBtn = contentView.findViewById(ResourceIds.tv_delete_cache);
        clearBtn = contentView.findViewById(ResourceIds.tv_clear);

        // The delete-cache button shares deleteLocalFiles with the long-press menu.
        RxObserver ober = new RxObserver() {
            @Override
            public void onNext(@NonNull Object o) {
                deleteLocalFiles();
            }
        };
        // throttleFirst drops repeat taps within 500 ms, so a double tap does not start two
        // deletes.
        RxView.clicks(deleteCacheBtn).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(ober);
        RxView.clicks(clearBtn).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(new RxObserver() {
            @Override
            public void onNext(@NonNull Object o) {
                showClearDialog();
            }
        });

        transmitBtn = contentView.findViewById(ResourceIds.transmit_file_btn);
        RxObserver ob3 = new RxObserver() {
            @Override
            public void onNext(@NonNull Object o) {
                // In off-server mode only the server-off dialog is shown and nothing is forwarded.
                if (AppConfigManager.getInstance().isOffServerModel()) {
                    AkeyChatUtils.showServerOffDialog(getContext());
                    return;
                }
                // Both checks must pass; the && skips the audio check when any attachment fails
                // the forward check, and hasNoAudioMessages shows its own toast when it fails.
                if (canTransmitSelected() && hasNoAudioMessages()) {
                    // The waiting list is cleared before the copy of the current selection is
                    // stored, so entries from an earlier forward are not sent again.
                    ArrayList<ChatMessage> msgList = new ArrayList<>(adapter.getmSelectedChatMsgs().values());
                    MessageManager.getInstance().clearWaitingTransmitList();
                    MessageManager.getInstance().setWaitingForTransmit(msgList);
                    AkeyChatUtils.toRecentChatListForTransmit(getIBase());
                }
            }
        };
        RxView.clicks(transmitBtn).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(ob3);

        // The presenter is built right after this with the purpose, with id, session id and
        // directory id read in onCreateView; every purpose check below asks the presenter.
        moveToClassifyBtn = contentView.findViewById(ResourceIds.move_to_classify);
        // 01-初始化presenter
        presenter = new AttachFileManagePresenterImpl(this, purpose, withId, sessionId, directoryId);

        // 02-控制发送按钮
        if (!presenter.isAKCloud() && !AppConfigManager.getInstance().isSupportFileSend()) {
            // The transmit button is hidden when not in AKCloud mode and the server config forbids
            // file sending; a later FileSendAllowEvent can show or hide it again.
            Log.w(TAG, "forbidden file send");
            transmitBtn.setVisibility(View.GONE);
        }

        // 03-根据用途控制按钮
        if (presenter.isAKCloud()) {
            // AKCloud hides delete-cache and wires the move button. Single manage hides
            // delete-cache and move, and may hide clear by role. Single check leaves only
            // delete-cache and transmit. Group check hides move and hides clear for non-owners.
            // Group manage hides only move. Any other purpose keeps every button and is only
            // logged.
            deleteCacheBtn.setVisibility(View.GONE);
            moveToClassifyBtn.setOnClickListener(this::onMoveToClassifyClick);
        } else if (presenter.isSingleManage()) {
            deleteCacheBtn.setVisibility(View.GONE);
            moveToClassifyBtn.setVisibility(View.GONE);
            // The role check runs only when the current user is known; a missing role leaves the
            // clear button visible.
            if (UserManager.getInstance().getUserMe() != null) {
                Role role = RoleManager.getInstance().getRoleByIdFromDam(UserManager.getInstance().getUserMe().getUser_role_id());
                if (role != null && !role.isAllow_remote_destroy()) {
                    clearBtn.setVisibility(View.GONE);
                }
            }
        } else if (presenter.isSingleCheck()) {
            // 只能删除缓存
            clearBtn.setVisibility(View.GONE);
            moveToClassifyBtn.setVisibility(View.GONE);
        } else if (presenter.isGroupCheck()) {
            // 普通成员只能查看文件删除缓存
            moveToClassifyBtn.setVisibility(View.GONE);
            if (!presenter.isGroupOwnerOrManager()) {
                clearBtn.setVisibility(View.GONE);
            }
        } else if (presenter.isGroupManage()) {
            moveToClassifyBtn.setVisibility(View.GONE);
        } else {
            Log.w(TAG, "other purpose:" + purpose);
        }
        // 04-刷新标签
        refreshSortLabel();
    }

    /**
     * 校验哪些文件是不能转发的
     *
     * @return 是否可转发
     */
    private boolean canTransmitSelected() {
        //校验一下哪些文件是不能转发的
        boolean isCanForward = true;
        // Walks the selected map and returns false at the first message that fails the forward
        // check; entries that are null or have no attachment are skipped, so an empty selection
        // returns true.
        HashMap<String, ChatMessage> map = adapter.getmSelectedChatMsgs();
        Set<String> set = map.keySet();
        for (String key : set) {
            ChatMessage msg = map.get(key);
            if (msg == null || msg.getAttachment() == null) {
                continue;
            }
            if (!AkeyChatUtils.beforeTransmitDoCheck(msg, true, AppConfigManager.getInstance().isSupportFileSend())) {
                isCanForward = false;
                break;
            }
        }
        return isCanForward;
    }

    /**
     * Only request code 20 with RESULT_OK is handled. It collects the selected messages, then
     * either opens an existing group chat, opens a single chat, or starts group creation,
     * depending on the picker's extras, and finally leaves selection mode.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 20:
                    ArrayList<ChatMessage> chatMessages = new ArrayList<>();
                    HashMap<String, ChatMessage> files = adapter.getmSelectedChatMsgs();
                    // True when the picker returned an existing group rather than a list of users.
                    boolean isFromMessageForward = data.getBooleanExtra("message_forwarding", false);
                    for (String key : files.keySet()) {
                        ChatMessage msg = files.get(key);
                        //只发送选中的文件
                        if (msg != null) {
                            // A single file while the server forbids file sending aborts the whole
                            // forward and leaves selection mode.
                            if ("file".equals(msg.getType()) && !AppConfigManager.getInstance().isSupportFileSend()) {
                                getIBase().showToast(StringResourceIds.forbidden_send_file);
                                onSelectionFinished();
                                return;
                            }
                            chatMessages.add(msg);
                        }
                    }
                    // Every message is checked against the target group first; the first result
                    // other than the fixed value "C-S-M-P" is shown as a toast and the method
                    // returns before leaving selection mode.
                    if (isFromMessageForward) {
                        Log.i(TAG, "Existing group Chat With Forward msg");
                        Intent groupIntent = new Intent(context, GroupChatActivity.class);
                        groupIntent.putExtra("message.prop.chattype", "group");
                        String gid = data.getStringExtra("aim_group");
                        for (ChatMessage msg : chatMessages) {
                            String ret = AkeyChatUtils.checkSendMessagePermission(gid, "group", msg.getType(), msg.getDestroy());
                            if (!"C-S-M-P".equals(ret)) {
                                getIBase().showToast(ret);
                                return;
                            }
                        }
                        groupIntent.putExtra("aim_group", gid);
                        groupIntent.putParcelableArrayListExtra("message.im.key.array", chatMessages);
                        // Passes the current security mode along with the messages.
                        groupIntent.putExtra("start_mode_key", AKeyManager.isSecurity());
                        startActivity(groupIntent);
                    } else {
                        ArrayList<String> users = data.getStringArrayListExtra("aim_user_list");
                        // An empty user list ends here and keeps the selection; a list of exactly
                        // one user opens a single chat, and any other list goes to the group
                        // branch.
                        if (null != users && users.size() == 0) return;
                        // The single-chat branch runs the same per-message permission check
                        // against that user, with chat type "single".
                        if (users != null && users.size() == 1) {
                            for (ChatMessage msg : chatMessages) {
                                String ret = AkeyChatUtils.checkSendMessagePermission(users.get(0), "single", msg.getType(), msg.getDestroy());
                                if (!"C-S-M-P".equals(ret)) {
                                    getIBase().showToast(ret);
                                    return;
                                }
                            }
                            Intent i = new Intent(context, ChatActivity.class);
                            i.putExtra("message.prop.chattype", "single");
                            i.putExtra("aim_user", users.get(0));
                            i.putParcelableArrayListExtra("message.im.key.array", chatMessages);
                            i.putExtra("start_mode_key", AKeyManager.isSecurity());
                            startActivity(i);
                        } else {
                            Log.i(TAG, "Create group Chat With Forward msg");
                            // A group is created only when the "ucg-n" extra is empty; otherwise
                            // this branch opens nothing, but the selection is still ended below.
                            String groupId = data.getStringExtra("ucg-n");
                            if (TextUtils.isEmpty(groupId)) {
                                if (!(getActivity() instanceof BaseActivityDelegate)) {
                                    Log.w(TAG, "illegal activity");
                                    return;
                                }
                                BaseActivityDelegate mutualHelpTransLoadActivity = (BaseActivityDelegate) getActivity();
                                // The task receives the user list and the collected messages so
                                // the new group is created with them to forward.
                                new CreateGroupTask(mutualHelpTransLoadActivity.getIBaseActivity(), users, true, chatMessages).execute("CreateGroup");
                            }
                        }
                    }
                    //after forward ,cancel the select status
                    onSelectionFinished();
                    // Every path that reaches here ends selection mode; the early returns above
                    // skip it.
                    break;
            }
        }
    }

    /**
     * Called with the title-bar toggle, which is remembered for later performClick calls even when
     * the adapter does not exist yet. Entering selection shows the bottom bar, sets the cancel
     * text and disables every action through updateBottomButtons(0) because nothing is selected
     * yet; leaving hides the bar and restores the select text.
     */
    public void onClickRightMenu(View view) {
        TextView rightHandleView = (TextView) view;
        selectOrCancelView = rightHandleView;
        if (adapter == null) return;
        // The current adapter flag decides which way to toggle, so the toggle and the adapter stay
        // in step only if nothing else flips the flag.
        if (adapter.isNeedShowSelect()) {
            rightHandleView.setText(ResourceUtils.getString(context, StringResourceIds.file_select));
            bottomView.setVisibility(View.GONE);
            adapter.setNeedShowSelect(false);
        } else {
            // 可选择
            rightHandleView.setText(ResourceUtils.getString(context, StringResourceIds.file_cancel));
            bottomView.setVisibility(View.VISIBLE);
            adapter.setNeedShowSelect(true);
            updateBottomButtons(0);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns the field's text trimmed, matching how both search paths trim before searching.
     */
    @Override
    public String getInputtedKeyword() {
        return searchText.getText().toString().trim();
    }

    /**
     * Maps an adapter position to its row holder when that row is on screen. Example: pos 5 with
     * one header becomes 6; with first visible 4 and last visible 10 the child index is 2. It
     * returns null for -1, for rows off screen, and for children whose tag is not a
     * FileViewHolder, such as the footer.
     */
    public AttachFileAdapter.FileViewHolder getViewHolderByPos(int pos) {
        if (pos != -1) {
            if (listView.getHeaderViewsCount() > 0) {
                pos = pos + listView.getHeaderViewsCount();
            }
            int firstVisiblePosition = listView.getFirstVisiblePosition();
            int lastVisiblePosition = listView.getLastVisiblePosition();
            // The range check keeps childIndex between zero and the number of attached children
            // minus one.
            if (pos <= lastVisiblePosition && pos >= firstVisiblePosition) {
                int childIndex = pos - firstVisiblePosition;
                if (childIndex >= 0) {
                    Object tag = listView.getChildAt(childIndex).getTag();
                    if (tag instanceof AttachFileAdapter.FileViewHolder) {
                        return (AttachFileAdapter.FileViewHolder) (tag);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Routes a normal tap by message type. File, image and audio items either start or report a
     * download, or use the local copy. Articles, cards, videos and web pages open their own
     * viewers, and other types are only logged.
     */
    private void onFileItemClick(int pos) {
        List<ChatMessage> dataList = adapter.getList();
        if (dataList == null) {
            Log.w(TAG, "list is null");
            return;
        }
        // pos comes from the row tag set by the adapter and indexes the same list.
        ChatMessage chatMsg = dataList.get(pos);
        if (chatMsg == null) {
            Log.w(TAG, "message is null,do not need to download.");
            return;
        }
        String type = chatMsg.getType();
        // These three types share the download-or-open logic, based on whether the attachment's
        // local path exists.
        if ("file".equals(type) ||
                "image".equals(type) ||
                "audio".equals(type)) {
            Log.i(TAG, "click msg.id:" + chatMsg.getUniqueId() + ",attach:" + chatMsg.getAttachment().dumps(false));
            if (!FileUtil.checkPathValid(chatMsg.getAttachment().getSrcUri())) {
                // A message already downloading is not queued twice; the visible row only gets the
                // downloading label.
                boolean isDown = DownloadFileManager.getInstance().isDownloading(chatMsg.getUniqueId());
                if (!isDown) {
                    // When the download manager accepts the item, the method returns and the read
                    // status stays as it was.
                    boolean need = DownloadFileManager.getInstance().addDownloadFileRunnable(
                            chatMsg, chatMsg.getUniqueId(),
                            hostActivity, chatMsg.getChatType(), pos);
                    Log.i(TAG, "not isDownloading:" + need);
                    if (need) {
                        return;
                    }
                    // Only reached when no download was queued; an unread received message is then
                    // marked read in memory and through MessageManager, and a ReadStatusEvent is
                    // posted.
                    if ("recv_message".equals(chatMsg.getDir()) && "unread".equals(chatMsg.getReadStatus())) {
                        chatMsg.setReadStatus("read");
                        MessageManager.getInstance().updateReadStatus(chatMsg.getId(), "read");
                        EventBusHelper.sendEvent(new ReadStatusEvent(chatMsg));
                    }
                } else {
                    Log.i(TAG, "isDownloading");
                    AttachFileAdapter.FileViewHolder tempHolder = getViewHolderByPos(pos);
                    if (tempHolder != null) {
                        // The holder is non-null only if the row is visible; its state label turns
                        // green with the downloading text.
                        Objects.requireNonNull(tempHolder.getFileDownloadState()).setText(ResourceUtils.getString(context, StringResourceIds.downloading));
                        tempHolder.getFileDownloadState().setTextColor(getResources().getColor(ColorRes2.main_green));
                    }
                }
            } else {
                if ("audio".equals(type)) {
                    Attachment attachment = chatMsg.getAttachment();
                    if (attachment == null) {
                        return;
                    }
                    // A local audio file is played in a dialog, and the completion callback then
                    // deletes the local copy.
                    playAudio(attachment.getSrcUri(), pos);
                } else {
                    Log.i(TAG, "downloaded and open file");
                    if (chatMsg.isDirectory()) {
                        //需要打开的文件夹
                        MessageManager.addOneMsgIntoTmp(chatMsg);
                        // Folders are put in the temporary message store first, so the preview
                        // screen can find them by unique id; the read-only flag comes from the
                        // attachment.
                        AkeyChatUtils.startFolderPreviewActivity(getIBase(), chatMsg.getUniqueId(), "", chatMsg.getAttachment().isReadOnly());
                        return;
                    }
                    openFile(chatMsg);
                }
            }
        } else if ("articles".equals(type)) {
            ArrayList<IMMessage.ArticleMsgInfo> articleDatas = chatMsg.getArticlesInfo();
            if (articleDatas == null || articleDatas.size() == 0) {
                Log.w(TAG, "msg is destroyed");
                return;
            }
            //点击list以后，只要获取到第一个IMMessage.ArticleMsgInfo就可以了。后续的几篇文章在文章浏览里再继续操作
            IMMessage.ArticleMsgInfo articleMsgInfo = articleDatas.get(0);
            // Only the first article of the list is opened.
            AkeyChatUtils.startArticleViewActivity(articleMsgInfo, getActivity());
        } else if ("card".equals(type)) {
            IMMessage.CardInfo cardInfo = chatMsg.getCardInfo();
            if (cardInfo != null) {
                // Tapping the user's own card shows a toast instead of resolving it.
                if (cardInfo.name.equals(AppConfigManager.getInstance().getUsername())) {
                    showToast(ResourceUtils.getString(context, StringResourceIds.your_card_do_not_need_watch));
                    return;
                }
                IBaseActivity iBase = ((BaseActivityDelegate) Objects.requireNonNull(getActivity())).getIBaseActivity();
                // Card recognition runs on the io scheduler, and its result is handled on the main
                // thread.
                AkeyChatUtils.recogniseCardInfo(cardInfo, iBase)
                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(AkeyChatUtils.generateUGCHandleSubscriber(iBase, getActivity(), false, null));

            } else {
                Log.w(TAG, "card info is null");
            }
        } else if ("video".equals(type)) {
            AkeyChatUtils.startVideoPreviewActivity(Objects.requireNonNull(getActivity()), chatMsg);
        } else if ("webpage".equals(type)) {
            // Web pages open from the message's share info.
            AkeyChatUtils.startShareWebViewActivity(chatMsg.getShareInfo(),getActivity());
        }else {
            Log.w(TAG,"other chat msg type:"+type);
        }
    }

    /**
     * Opens the attachment's local copy; a null message is ignored.
     */
    protected void openFile(ChatMessage message) {
        if (null == message) {
            return;
        }
        // Uses the attachment's source uri as the local path.
        String localPath = message.getAttachment().getSrcUri();
        AkeyChatUtils.openFileUnfied(getActivity(), localPath, message);
    }

    /**
     * Captures the activity as both host and context, reads the arguments before initViews because
     * the presenter constructor needs them, and registers for bus events only after the views
     * exist, since the handlers touch them.
     */
    @Override
    public View onCreateView(@androidx.annotation.NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        hostActivity = getActivity();
        context = getActivity();
        Bundle bd = getArguments();
        // getArguments must be non-null; the fragment has to be created with an argument bundle.
        purpose = bd.getString("purpose");
        withId = bd.getString("with");
        sessionId = bd.getString("session_id");
        // A missing directory_id reads as 0.
        directoryId = bd.getLong("directory_id");

        View rtView = inflater.inflate(ResourceIds2.fragment_attach_file_manage, container, false);
        // initViews creates the presenter, so no presenter method may be used before this line.
        initViews(rtView);
        // Paired with the unregister in onDestroyView.
        EventBusHelper.register(this);
        return rtView;
    }

    /**
     * Destroys the presenter and disposes the search subscription so a pending debounced keyword
     * does not reach it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.destroy();
        // Disposed only once, and only if still active.
        if (searchObserver != null && !searchObserver.isDisposed()) {
            searchObserver.dispose();
        }
    }

    /**
     * Stops bus delivery once the view is gone, before onDestroy.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBusHelper.unregister(this);
    }

    /**
     * Shows or hides the transmit button whenever the server's file-send permission changes, on
     * the main thread. This runs for every purpose, so it can show the button that initViews hid.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FileSendAllowEvent event) {
        if (transmitBtn != null) {
            // A transmitBtn that is still null means the views are not built, and the event is
            // ignored.
            if (event.getAllow())
                transmitBtn.setVisibility(View.VISIBLE);
            else
                transmitBtn.setVisibility(View.GONE);
        }
    }

    /**
     * @param lp 排序后布局重置
     */
    private void restoreListMargin(RelativeLayout.LayoutParams lp) {
        lp.topMargin = 0;
        listView.setLayoutParams(lp);
    }

    /**
     * items is a JSON array of message unique ids; each id is removed from the adapter, entries
     * that cannot be read are logged and skipped, and the list is redrawn once at the end.
     */
    public void reMoveObject(JsonArrayHolder mJob) {
        if (mJob.items == null) {
            Log.d(TAG, "mJob is null ,so return");
            return;
        }
        // A null items array returns early, so the length is read only from a real array.
        int size = mJob.items.length();
        for (int i = 0; i < size; i++) {
            try {
                // removeMessageByUid gets the unique id read at index i.
                adapter.removeMessageByUid(mJob.items.getString(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Reloads from the first page with the keyword the presenter already holds.
     */
    public void refreshView4NewData() {
        presenter.executeDefaultLoad(presenter.getCurrentKeyword());
    }

    /**
     * Time-descending selects the time row; every other sort type selects the size row. The
     * toolbar label is refreshed as well.
     */
    private void updateSortViews(TextView timeSortTv, ImageView timeSortIv, TextView sizeSortTv, ImageView sizeSortIv) {
        // Only two sort types are chosen in this file, so the else branch stands for size order.
        if (presenter.getSortType() == Akeychat.ResultSortType.SortByTimeDesc) {
            timeSortTv.setSelected(true);
            timeSortIv.setVisibility(View.VISIBLE);
            sizeSortTv.setSelected(false);
            sizeSortIv.setVisibility(View.GONE);
        } else {
            sizeSortTv.setSelected(true);
            sizeSortIv.setVisibility(View.VISIBLE);
            timeSortTv.setSelected(false);
            timeSortIv.setVisibility(View.GONE);
        }
        refreshSortLabel();
    }

    /**
     * Leaves the selection UI first, with the bar hidden and the toggle text reset, then asks the
     * presenter to delete local copies of the selected items.
     */
    private void deleteLocalFiles() {
        bottomView.setVisibility(View.GONE);
        // The toggle is looked up in the host activity by id; requireNonNull throws if the
        // fragment has been detached.
        TextView clearView = Objects.requireNonNull(getActivity()).findViewById(ResourceIds.select_or_cancel_tv);
        clearView.setText(ResourceUtils.getString(context, StringResourceIds.file_select));
        presenter.deleteLocal();
    }

    /**
     * Stops any running download for each selected id before its row is removed, then redraws
     * once.
     */
    private void deleteSelectedMessages() {
        Set<String> set = adapter.getmSelectedChatMsgs().keySet();
        for (String mid : set) {
            // Checked per id, so only items still downloading are stopped.
            if (DownloadFileManager.getInstance().isDownloading(mid)) {
                DownloadFileManager.getInstance().stopDownloadingFile(mid);
            }
            adapter.removeMessageByUid(mid);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Runs after an audio clip finishes: releases the player, closes the voice dialog, deletes the
     * file and, if the row is visible, shows it as not downloaded. A delete failure is logged, and
     * the row is left unchanged.
     */
    private void deleteDownloadedFile(final String srcFile, int pos) {
        // The player is released before the file is deleted.
        releasePlayer();
        showVoiceDialog(false, null);
        try {
            // If deletion throws, the holder update below is skipped.
            FileUtil.deleteFile(srcFile);
            AttachFileAdapter.FileViewHolder tempHolder = getViewHolderByPos(pos);
            if (tempHolder != null) {
                tempHolder.getFileDownloadState().setText(ResourceUtils.getString(context, StringResourceIds.undownload));
                tempHolder.getFileDownloadState().setTextColor(getResources().getColor(ColorRes2.un_download));
            }
        } catch (Exception e) {
            Log.w(TAG, "delete file " + srcFile + " failed");
            AkeyChatUtils.logException(e);
        }
    }

    /**
     * Writes sort-by-time for time-descending and sort-by-size for every other type.
     */
    private void refreshSortLabel() {
        if (presenter.getSortType() == Akeychat.ResultSortType.SortByTimeDesc) {
            tvSort.setText(ResourceUtils.getString(getContext(), StringResourceIds.sort_by_time));
        } else {
            tvSort.setText(ResourceUtils.getString(getContext(), StringResourceIds.sort_by_size));
        }
    }

    /**
     * Shows the given view in the shared dialog or dismisses it; the view is ignored when hiding.
     */
    private void showContentDialog(boolean isShow, View v) {
        if (contentDialog == null) {
            contentDialog = new AKeyDialog(context);
        }
        if (isShow) {
            // Tapping outside closes the picker.
            contentDialog.setView(v).setCanceledOnTouchOutside(true).show();
        } else {
            contentDialog.dismiss();
        }
    }

    /**
     * Uses the same shared dialog as showContentDialog, but adds a dismiss listener that releases
     * the player, so closing the dialog mid-clip stops playback.
     */
    private void showVoiceDialog(boolean toShow, View vo) {
        if (contentDialog == null) {
            contentDialog = new AKeyDialog(context);
        }
        if (toShow) {
            // The dismiss listener stays on the shared dialog after this call.
            contentDialog.setView(vo).setCanceledOnTouchOutside(true)
                    .setOnDismissListener(this::onPreviewDismiss).show();
            // The animation starts only after the dialog is shown, and is stopped before it is
            // dismissed below.
            if (voiceAnim != null) {
                voiceAnim.start();
            }
        } else {
            if (voiceAnim != null)
                voiceAnim.stop();
            contentDialog.dismiss();
        }
    }

    /**
     * Blocks the move when any selected file cannot be sent under the server config. Otherwise it
     * shows a dialog listing the classify directories, sorted; an empty selection shows a toast
     * instead.
     */
    private void showClassifyPicker() {
        HashMap<String, ChatMessage> map = adapter.getmSelectedChatMsgs();
        // 判断转发文件权限
        for (Map.Entry<String, ChatMessage> item : map.entrySet()) {
            ChatMessage msg = item.getValue();
            // Only messages of type "file" are tested; other types pass.
            boolean f = "file".equals(msg.getType());
            if (f && !AppConfigManager.getInstance().isSupportFileSend()) {
                // The string resource id itself is posted on the bus here.
                EventBusHelper.sendEvent(StringResourceIds.forbidden_send_file);
                Log.w(TAG, "forbidden send file");
                return;
            }
        }

        // The file check above passes for an empty selection, so emptiness is handled here.
        if (map.size() > 0) {
            View view = LayoutInflater.from(context).inflate(ResourceIds2.alert_dialog_with_title, null);
            ListView classifyListView = view.findViewById(ResourceIds.alert_dialog_with_title_listview);
            MiYunClassifyListAdapter adapter = new MiYunClassifyListAdapter(context);
            adapter.setClickListener(this::onClassifyItemClick);
            ArrayList<AsimMiYunClassifyItem> drawerItemList = MessageManager.getInstance().getClassifyItemList();
            // Collections.sort reorders, in place, the list returned by MessageManager before it
            // is shown.
            Collections.sort(drawerItemList);
            adapter.setData(drawerItemList);
            classifyListView.setAdapter(adapter);
            showContentDialog(true, view);
        } else {
            showToast(ResourceUtils.getString(context, StringResourceIds.pls_choose_moving_file));
        }
    }

    /**
     * Closes the picker, points the title toggle back at onClickRightMenu, then asks the presenter
     * to move every selected message to the chosen directory id.
     */
    private void moveSelectedToClassify(AsimMiYunClassifyItem directory) {
        HashMap<String, ChatMessage> map = adapter.getmSelectedChatMsgs();
        showContentDialog(false, null);
        // requireNonNull throws if the fragment has been detached from its activity.
        Objects.requireNonNull(getActivity()).findViewById(ResourceIds.select_or_cancel_tv).setOnClickListener(this::onClickRightMenu);
        presenter.moveItemsToClassify(directory.getDirectoryId(), map);
    }

    /**
     * Returns false at the first selected audio message and shows the toast; an empty selection
     * returns true.
     */
    private boolean hasNoAudioMessages() {
        boolean ret = true;
        HashMap<String, ChatMessage> selected = adapter.getmSelectedChatMsgs();
        Set<String> set = selected.keySet();
        for (String msgId : set) {
            ChatMessage msg = selected.get(msgId);
            // A null value in the selected map would throw here, as getType is called without a
            // check.
            if ("audio".equals(msg.getType())) {
                showToast(ResourceUtils.getString(context, StringResourceIds.transmit_include_audio_msg));
                ret = false;
                break;
            }
        }
        return ret;
    }

    /**
     * Closes the dialog; the view argument only fits the click-callback shape.
     */
    private static void dismissDialog(AKeyDialog mContentDialog, View view) {
        mContentDialog.dismiss();
    }

    /**
     * Cancelling the clear dialog also leaves selection mode by clicking the remembered toggle.
     */
    private void onClearCanceled(AKeyDialog contentDialog, View v) {
        contentDialog.dismiss();
        if (selectOrCancelView != null) selectOrCancelView.performClick();
    }

    /**
     * Removes the selected rows locally first, then sends the server-side delete for the current
     * purpose, then logs the remote destroy action. The first logging argument is true when no
     * local user matches withId.
     */
    private void onClearConfirmed(AKeyDialog contentDialog, View v) {
        contentDialog.dismiss();
        bottomView.setVisibility(View.GONE);
        TextView clearView = Objects.requireNonNull(getActivity()).findViewById(ResourceIds.select_or_cancel_tv);
        clearView.setText(ResourceUtils.getString(context, StringResourceIds.file_select));
        // 01-删除本地的附件信息
        deleteSelectedMessages();
        // AKCloud uses its own delete call; every other purpose uses the single-or-group delete.
        if (presenter.isAKCloud()) {
            // 02-删除服务器的对应服务
            presenter.deleteForAKCloud();
        } else {
            presenter.deleteForSingleOrGroupManage();
        }
        // The log is written whether or not the server delete succeeds.
        AkeyChatUtils.logRemoteDestroyAction(UserManager.getInstance().getUserByNameFromLoacl(withId) == null, withId, AppAction.APP_ACTION_0);
    }

    /**
     * Builds a fresh confirmation dialog on every call: the destructive clear action sits on the
     * gray negative button, and cancel sits on the blue positive button.
     */
    private void showClearDialog() {
        AKeyDialog mContentDialog = new AKeyDialog(context);
        // Width 276 and text size 14 apply to this dialog only.
        mContentDialog.setTip(StringResourceIds.file_clear_hint)
                .setViewWidth(276)
                .setMessageTextSize(14)
                .setPositiveTextSize(14)
                .setNegativeTextSize(14)
                .setNegativeButton(
                        ResourceUtils.getString(context, StringResourceIds.clear),
                        v -> onClearConfirmed(mContentDialog, v),
                        ColorRes2.gray_99);
        // Cancel leaves selection mode through onClearCanceled.
        mContentDialog.setPositiveButton(
                ResourceUtils.getString(context, StringResourceIds.cancel),
                ColorRes2.dialog_color_blue_1,
                v -> onClearCanceled(mContentDialog, v));
        mContentDialog.setCanceledOnTouchOutside(true);
        mContentDialog.show();
    }

    /**
     * Closes the popup and switches to size-descending order.
     */
    private void onSortBySize(PopupWindow mPopupWindow, TextView timeSortTv, ImageView timeSortIv, TextView sizeSortTv, ImageView sizeSortIv, View v) {
        mPopupWindow.dismiss();
        applySort(Akeychat.ResultSortType.SortBySizeDesc, timeSortTv, timeSortIv, sizeSortTv, sizeSortIv);
    }

    /**
     * Closes the popup and switches to time-descending order.
     */
    private void handleSortByTime(PopupWindow mPopupWindow, TextView timeSortTv, ImageView timeSortIv, TextView sizeSortTv, ImageView sizeSortIv, View v) {
        mPopupWindow.dismiss();
        applySort(Akeychat.ResultSortType.SortByTimeDesc, timeSortTv, timeSortIv, sizeSortTv, sizeSortIv);
    }

    /**
     * Any dismissal of the voice dialog, including a tap outside, releases the player.
     */
    private void onPreviewDismiss(DialogInterface dialog) {
        releasePlayer();
    }

    /**
     * Shows a looping playback animation in the shared dialog, stops current playback, then starts
     * the clip with a completion callback that deletes the file at srcUri and resets row pos.
     */
    private void playAudio(final String srcUri, final int pos) {
        View view = LayoutInflater.from(context).inflate(LayoutRes.akey_progress_dialog_layout, null);
        // A new AnimationDrawable is loaded per call and set to loop until the dialog closes.
        voiceAnim = (AnimationDrawable) context.getResources().getDrawable(DrawableResources2.burn_voice_play_anim);
        voiceAnim.setOneShot(false);
        view.findViewById(IdRes.progress_diloag_hint_txt).setVisibility(View.GONE);
        // The dialog is shown before playback starts, so the animation starts with it.
        showVoiceDialog(true, view);
        // Stops current playback before the new clip starts.
        stopAudio(srcUri);
        // The lambda keeps srcUri and pos, so completion affects the clip that was started here.
        startAudio(mp -> onAudioPlayDone(srcUri, pos, mp));
    }

    /**
     * A finished clip has its local file deleted, so the next tap downloads it again.
     */
    private void onAudioPlayDone(final String srcUri, int pos, MediaPlayer mp) {
        deleteDownloadedFile(srcUri, pos);
    }

    /**
     * The directory object is stored as the tag of the item's title view by the classify adapter.
     */
    private void onClassifyItemClick(View v) {
        AsimMiYunClassifyItem directory = (AsimMiYunClassifyItem) v.findViewById(ResourceIds.miyun_classify_item_title).getTag();
        moveSelectedToClassify(directory);
    }

    /**
     * Opens the item menu for the message tagged on the row; other tags are only logged. It
     * returns true in every case.
     */
    private boolean onItemLongClick(View v) {
        Object obj = v.getTag(ResourceIds.tag_chat_message);
        if (obj instanceof ChatMessage) {
            ChatMessage msg = (ChatMessage) obj;
            showItemMenu(msg);
        } else {
            Log.w(TAG, "other obj:" + obj);
        }
        return true;
    }

    /**
     * Builds the long-press menu from four hide flags set by type, local availability, purpose,
     * the read-then-cannot-save rule and the remote-destroy role. Example: group check, file not
     * local, user not owner, so all four flags are true and no menu is shown.
     */
    private void showItemMenu(final ChatMessage msg) {
        if (msg == null) {
            Log.w(TAG, "msg is null ,check your code");
            return;
        }
        // Messages without an attachment skip the local checks and offer only move and clear, plus
        // transmit if the type rule allows it.
        boolean needDelete = msg.getAttachment() != null;
        boolean hideTransmit;
        boolean hideDeleteCache;
        boolean hideMove;
        boolean hideClear;
        // 转发权限的判断
        if (("file".equals(msg.getType()) && !AppConfigManager.getInstance().isSupportFileSend()) || "audio".equals(msg.getType())) {
            // Audio is never forwarded from here, and files are not forwarded while the server
            // forbids file sending.
            Log.w(TAG, "server forbidden send file");
            hideTransmit = true;
        } else {
            hideTransmit = false;
        }
        if (needDelete) {
            // 文件已在本地或为图片
            boolean localAvailable = FileUtil.checkPathValid(msg.getAttachment().getSrcUri()) || "image".equals(msg.getType());
            // Images count as available even when no local file exists.
            if (!localAvailable) {
                if (presenter.isAKCloud()) {
                    hideDeleteCache = true;
                    hideTransmit = true;
                    hideClear = false;
                    hideMove = false;
                } else if (presenter.isSingleCheck()) {
                    hideDeleteCache = true;
                    hideTransmit = true;
                    hideClear = true;
                    hideMove = true;
                } else if (presenter.isGroupCheck()) {
                    hideDeleteCache = true;
                    hideTransmit = true;
                    hideClear = !presenter.isGroupOwnerOrManager();
                    hideMove = true;
                } else if (presenter.isGroupManage()) {
                    hideDeleteCache = false;
                    hideTransmit = true;
                    hideClear = false;
                    hideMove = true;
                } else if (presenter.isSingleManage()) {
                    hideDeleteCache = true;
                    hideTransmit = true;
                    hideClear = false;
                    hideMove = true;
                } else {
                    hideDeleteCache = false;
                    hideClear = false;
                    hideMove = false;
                }
            } else {
                if (presenter.isAKCloud()) {
                    hideDeleteCache = true;
                    hideClear = false;
                    hideMove = false;
                } else if (presenter.isSingleCheck()) {
                    hideDeleteCache = false;
                    hideClear = true;
                    hideMove = true;
                } else if (presenter.isGroupCheck()) {
                    hideDeleteCache = false;
                    hideClear = !presenter.isGroupOwnerOrManager();
                    hideMove = true;
                } else if (presenter.isGroupManage()) {
                    hideDeleteCache = false;
                    hideClear = false;
                    hideMove = true;
                } else if (presenter.isSingleManage()) {
                    hideDeleteCache = true;
                    hideClear = false;
                    hideMove = true;
                } else {
                    hideDeleteCache = false;
                    hideClear = false;
                    hideMove = false;
                }
            }
            // 判断阅读后不能转发
            if (UserManager.getInstance().JudgeReadMsgCantSave(msg)) {
                // Applies only to messages with an attachment.
                hideTransmit = true;
            }
        } else {
            hideDeleteCache = true;
            hideClear = false;
            hideMove = false;
        }
        // 判断角色权限中的远程销毁权限
        if (UserManager.getInstance().getUserMe() != null) {
            // The same role rule as in initViews: in single-manage mode without remote-destroy
            // permission, clear is hidden.
            Role role = RoleManager.getInstance().getRoleByIdFromDam(UserManager.getInstance().getUserMe().getUser_role_id());
            if (!presenter.isAKCloud() && presenter.isSingleManage() && role != null && !role.isAllow_remote_destroy()) {
                hideClear = true;
            }
        }
        // 生成长按菜单
        ArrayList<MsgLongClickMenuItem> menuItems = new ArrayList<>();
        // Items are added in the order move, delete cache, clear, transmit, with op types 13, 3, 4
        // and 5 that onLongClickMenuItem switches on.
        if (!hideMove) {
            menuItems.add(new MsgLongClickMenuItem(13, ResourceUtils.getString(context, StringResourceIds.miyun_classify_move)));
        }
        if (!hideDeleteCache) {
            menuItems.add(new MsgLongClickMenuItem(3, ResourceUtils.getString(context, StringResourceIds.delete_cache)));
        }
        if (!hideClear) {
            menuItems.add(new MsgLongClickMenuItem(4, ResourceUtils.getString(context, StringResourceIds.clear)));
        }
        if (!hideTransmit) {
            menuItems.add(new MsgLongClickMenuItem(5, ResourceUtils.getString(context, StringResourceIds.transmit)));
        }
        if (menuItems.size() == 0) {
            Log.w(TAG, "nothing menu do not display dialog");
            return;
        }

        final AKeyDialog mContentDialog;
        LongClickMenuAdapter lcma = new LongClickMenuAdapter(context, menuItems);
        MaxHeightListView list = new MaxHeightListView(context);
        lcma.setTextSize(15);
        list.setOverScrollMode(View.OVER_SCROLL_NEVER);
        list.setAdapter(lcma);
        // A transparent divider of height zero leaves no visible gap between items.
        list.setDivider(getResources().getDrawable(ColorRes2.transparent_absolute));
        list.setDividerHeight(0);
        mContentDialog = new AKeyDialog(context)
                .setContentView(list)
                .setViewWidth(236)
                .setCanceledOnTouchOutside(true);
        list.setOnItemClickListener((parent, view, which, id) -> onLongClickMenuItem(mContentDialog, msg, parent, view, which, id));
        mContentDialog.setNegativeButton(ResourceUtils.getString(context, StringResourceIds.cancel), view -> dismissDialog(mContentDialog, view))
                .setNegativeTextSize(15).setViewWidth(276).setNegativeTextColor(ColorRes2.dialog_color_blue_1);
        mContentDialog.show();
    }

    /**
     * Reads the op type from the tapped item's tag; -1 is ignored and leaves the menu open. Move,
     * delete-cache and clear first add the long-pressed message to the presenter's selection, so
     * they reuse the same bulk paths as the bottom bar.
     */
    private void onLongClickMenuItem(AKeyDialog mContentDialog, ChatMessage msg, AdapterView<?> parent, View view, int which, long id) {
        int opType = ((MsgLongClickMenuItem) view.getTag()).getmOpType();
        Log.i(TAG, "which it:" + which);
        // A -1 op type returns before the menu is dismissed.
        if (opType == -1) {
            return;
        }
        mContentDialog.dismiss();
        switch (opType) {
            case 13:
                // The move picker checks the selection, which now includes this message.
                presenter.addSelectedMessage(msg);
                showClassifyPicker();
                break;
            case 3:
                presenter.addSelectedMessage(msg);
                deleteLocalFiles();
                break;
            case 4:
                presenter.addSelectedMessage(msg);
                showClearDialog();
                break;
            case 5:
                // The menu is already dismissed at this point, so in off-server mode only the
                // server-off dialog remains.
                if (AppConfigManager.getInstance().isOffServerModel()) {
                    AkeyChatUtils.showServerOffDialog(getContext());
                    return;
                }
                // Forwarding bypasses the selection map: the message is put in the temporary store
                // with the existence check turned off, and the transmit flow starts from it.
                msg.setNeedCheckWhetherMsgExist(false);
                MessageManager.addOneMsgIntoTmp(msg);
                AkeyChatUtils.prepareTransmitMsg(msg, getIBase().getActivity());
                onSelectionFinished();
                break;
        }
    }

    /**
     * totalFiles 0 disables every button. Otherwise every button is enabled except transmit, which
     * stays disabled when the presenter reports a selected read-only message from someone else.
     */
    private void updateBottomButtons(int totalFiles) {
        if (totalFiles == 0) {
            deleteCacheBtn.setEnabled(false);
            clearBtn.setEnabled(false);
            transmitBtn.setEnabled(false);
            moveToClassifyBtn.setEnabled(false);
        } else {
            deleteCacheBtn.setEnabled(true);
            clearBtn.setEnabled(true);
            // A selection containing such a message disables only forwarding.
            transmitBtn.setEnabled(!presenter.isSelectOtherOnlyReadMsg());
            moveToClassifyBtn.setEnabled(true);
        }
    }

    /**
     * Turns off selection in the adapter and hides the bottom bar, without redrawing the rows. It
     * also posts a TypedValueResult keyed by this class name with "articleTitle" and the select
     * text, for whatever resets the title toggle.
     */
    private void onSelectionFinished() {
        adapter.setNeedShowSelect(false);
        bottomView.setVisibility(View.GONE);
        // The key is this class's toString value, so a receiver must compare it the same way.
        EventBusHelper.sendEvent(new TypedValueResult(AttachFileManageFragment.class.toString(), "articleTitle",
                ResourceUtils.getString(context, StringResourceIds.file_select)));
    }

    /**
     * The bottom-bar move button opens the same picker as the long-press move item.
     */
    private void onMoveToClassifyClick(View v) {
        showClassifyPicker();
    }
}
