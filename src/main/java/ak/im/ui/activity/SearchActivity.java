/*
 * Runs a search screen keyed by a timestamp id: startSearch stamps searchId and posts a
 * TimedContent event, onEventAsync runs SearchManager's search for the current searchType off the
 * main thread, handleDataAfterLocalSearchFinish turns the cached hits into title rows and result
 * rows, and the main thread swaps them into searchResults and the adapter. Results, refreshes and
 * events carrying another id are dropped. Child pages receive the same id and key through intent
 * extras, so restoreSearchState rebuilds a category from SearchManager's cache. Row clicks open
 * chats, profiles, child pages or remote searches whose zipped results are appended.
 */
package ak.im.ui.activity;

import ak.application.AKApplication;
import app.im.StringResourceIds;
import ak.im.module.AKBot;
import ak.im.module.AKChannel;
import ak.im.module.CSearchResultModel;
import ak.im.module.Group;
import ak.im.module.MSearchResultModel;
import ak.im.module.SearchResultModel;
import ak.im.module.StgBotSearchResultModel;
import ak.im.module.StgChannelSearchResultModel;
import ak.im.module.StgGSearchResultModel;
import ak.im.module.StgUSearchResultModel;
import ak.im.module.User;
import im.sdk.manager.AKeyManager;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.BotManager;
import im.sdk.manager.ChannelManager;
import im.sdk.manager.UserManager;
import im.sdk.manager.ConnectionManager;
import im.sdk.manager.RoleManager;
import im.sdk.manager.NoticeManager;
import im.sdk.manager.GroupManager;
import im.sdk.manager.SearchManager;
import app.im.AppConstants;
import ak.im.ui.view.SearchResultAdapter;
import im.utils.AkeyChatUtils;
import im.utils.Log;
import im.utils.EventBusHelper;
import im.utils.ResourceUtils;
import im.utils.StringUtils;
import app.im.ColorRes2;
import app.im.DrawableResources2;
import app.im.ResourceIds;
import app.im.ResourceIds2;
import app.im.AppContextHolder;
import ak.view.AKeyDialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import rx.RxObserver;

import com.asim.protobuf.Akeychat;

import app.event.SwitchToMainEvent;
import app.event.StringEvent;
import app.event.TipsEvent;
import app.event.JoinGroupResultEvent;
import app.event.UserEvent;
import app.event.TimedContent;
import app.event.ToastEvent;
import event.JoinGroupRequestEvent;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.jakewharton.rxbinding2.widget.RxTextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 搜索界面
 */
@SuppressWarnings("unchecked")
public class SearchActivity extends SwipeBackActivity {
    private final static String TAG = "SearchActivity";
    /**
     * Id of the running search, taken from System.currentTimeMillis() in startSearch or copied
     * from the "search_id" extra; -1 means no search yet. onEventAsync and updateResultVisibility
     * compare an incoming id with it and skip mismatches, so starting a new search turns replies
     * for older ids into no-ops.
     */
    private long searchId = -1;
    /**
     * Keyword last searched, trimmed by startSearch or copied from the "search_key" extra; init
     * turns a missing extra into an empty string because restoreSearchState and the adapter
     * refresh call methods on it.
     */
    private String searchKey;
    private LinearLayout emptyResultLayout = null;//搜索结果为空
    private LinearLayout searchContentLayout = null;//搜索内容為空
    /**
     * Rows for the list: title rows built as type 12 with a display string, each followed by its
     * result models. The adapter is constructed over this list, while refreshes hand it new lists
     * built from these rows; access goes through getSearchResults.
     */
    private final ArrayList searchResults = new ArrayList();//搜素结果数据
    /**
     * Package-visible so BotFollowSubscriber and ChannelFollowSubscriber can remove a followed row
     * from the list.
     */
    SearchResultAdapter resultAdapter;
    private ListView resultListView;
    private Context hostContext;

    private TextView titleBackView = null;
    private TextView searchAllTab = null;
    private TextView searchFriendTab = null;
    private TextView searchGroupTab = null;
    private TextView searchChannelTab = null;
    private TextView searchMsgTab = null;
    private TextView searchBotTab = null;

    /**
     * Category of this page, from the "search_type" extra. It selects which sources are queried
     * and whether each section is capped at three rows ("global_search"); restoreSearchState and
     * handleDataAfterLocalSearchFinish can replace it with a narrower message type, and every
     * later check then sees the new value.
     */
    private String searchType = "";
    private EditText searchInput = null;
    /**
     * Name of the chat whose messages a "session_msg_search" page lists, from the
     * "search_msg_with" extra.
     */
    private String searchMsgWith = null;
    /**
     * JID of that chat, resolved in restoreSearchState. When it is set, the message sections of
     * handleDataAfterLocalSearchFinish are filtered to that chat, and it is passed to
     * SearchManager with each local search.
     */
    private String searchTargetJid = null;
    /**
     * True on pages opened from a category tab; updateResultVisibility then keeps the category
     * panel hidden when there are no rows.
     */
    private boolean isClassifySearch = false;
    /**
     * From the "add_user" extra; turns on the character filter and the 128-character cap for
     * "user_search" input.
     */
    private boolean addUserMode = false;

    /**
     * Re-themes the title bar when the key-status broadcast registered in onCreate arrives;
     * outside security mode that also refilters the visible rows. It is unregistered in onDestroy.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateTitleTheme();
        }
    };

    /**
     * Country shown in the phone-search dialog. It is set each time the dialog opens and replaced
     * by onActivityResult request 25, which also rewrites countryCodeView once the dialog has been
     * built.
     */
    String countryCode;
    String countryName;
    TextView countryCodeView = null;

    /**
     * Opens the phone-number search dialog, pre-filled with the current trimmed input and the
     * configured country. Tapping the country row starts country selection; Search closes the
     * dialog and calls searchStrangerByPhone, while Cancel only closes it.
     */
    View.OnClickListener countryPickerClickListener = view -> {
        AKeyDialog searchFriendDialog = new AKeyDialog(SearchActivity.this);
        View contentView = LayoutInflater.from(SearchActivity.this).inflate(ResourceIds2.search_national_phone,
                null);
        countryCodeView = contentView.findViewById(ResourceIds.country_code_name);

        EditText accountInput = contentView.findViewById(ResourceIds.accountInput);
        accountInput.setText(searchInput.getText().toString().trim());
        //Y.设置默认国家和国家编码
        countryCode = AppConfigManager.getInstance().getCountryCode();
        List<String> country = AKApplication.getCountryDateByRegion(AppConfigManager.getInstance().getCountryRegion());

        // Country name fallback: the first entry of the region's country data when that lookup
        // returns a list, else the stored country name when it is non-empty, else the first entry
        // of the data looked up by countryCode.
        countryName = country != null ? country.get(0) :
                TextUtils.isEmpty(AppConfigManager.getInstance().getCountryName()) ?
                        (String) AKApplication.getCountryDate(countryCode).get(0) :
                        AppConfigManager.getInstance().getCountryName();
        countryCodeView.setText(String.format("%s +%s", countryName, countryCode));
        //------------------------------------

        //选择国家或者地区
        View.OnClickListener countryCodeClickListener = view1 -> AkeyChatUtils.startSelectCountry(SearchActivity.this);

        contentView.findViewById(ResourceIds.country_code_layout).setOnClickListener(countryCodeClickListener);
        searchFriendDialog.setContentView(contentView);
        searchFriendDialog.setPositiveButton(ResourceUtils.getString(context, StringResourceIds.search),
                view12 -> {
                    searchFriendDialog.dismiss();
                    // countryCode is read when Search is pressed, so a country picked meanwhile
                    // through onActivityResult request 25 is the one searched with.
                    searchStrangerByPhone(countryCode, accountInput.getText().toString());
                });
        searchFriendDialog.setNegativeButton(ResourceUtils.getString(context, StringResourceIds.cancel)
                , view1 -> searchFriendDialog.dismiss());
        searchFriendDialog.show();
    };

    /**
     * Number of type-17 rows appended at the end by handleDataAfterLocalSearchFinish: one nameless
     * row plus one per friend server. A type-17 click removes that many rows from the end before
     * searching remotely.
     */
    private int localResultCount = 1;

    /**
     * Queries one other server for a user while a waiting dialog shows. The request runs on an IO
     * thread; on the main thread its list is appended to the current rows and the view is
     * refreshed for the current searchId, so an empty reply changes no rows but still refreshes.
     * Errors only close the dialog and log.
     */
    private void searchUserFromOtherServer(String serverId, String wxCode) {
        getIBaseActivity().showPGDialog(ResourceUtils.getString(context, StringResourceIds.waiting));
        SearchManager.getInstance().searchUserFromOtherServerWithRx(serverId, searchId,
                wxCode).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RxObserver() {
                    @Override
                    public void onNext(@NonNull Object o) {
                        ArrayList<SearchResultModel> models = (ArrayList<SearchResultModel>) o;
                        getIBaseActivity().dismissPGDialog();
                        if (models.size() > 0) {
                            getSearchResults().addAll(models);
                        }
                        updateResultVisibility(searchId);
                    }

                    @Override
                    public void onError(Throwable e) {
                        getIBaseActivity().dismissPGDialog();
                        e.printStackTrace();
                        Log.i(TAG, "searchSingle failed,reason is " + e.getMessage());
                    }
                });
    }


    /**
     * 开始搜索
     *
     * @param usePgDialog 是否使用等待对话框，如果文本变化，则不使用，否则使用
     */
    private void startSearch(boolean usePgDialog) {
        // Null text counts as an empty keyword, and surrounding spaces are trimmed, so input of
        // only spaces also takes the empty branch.
        String keyWord;
        if (searchInput.getText() == null) keyWord = "";
        else keyWord = searchInput.getText().toString().trim();
        // A non-empty key starts a new search: the key and a fresh time-based id are stored, so a
        // search still running for an older id is ignored when it replies, and a TimedContent
        // event with the new id is posted for onEventAsync. The progress dialog shows only for
        // Enter, not while typing.
        if (!StringUtils.isEmptyString(keyWord)) {
            searchKey = keyWord;
            searchId = System.currentTimeMillis();
            if (usePgDialog)
                getIBaseActivity().showPGDialog(null,
                        ResourceUtils.getString(context, StringResourceIds.searching_pls_wait));
            // The id text is written to the log Base64-encoded rather than in plain form.
            Log.i(TAG, "start search" + Base64.encodeToString((",id:" + searchId).getBytes(), Base64.DEFAULT));
            // Listeners are bound before the event is posted, so the adapter has its click
            // handlers by the time this search's rows arrive.
            bindResultListeners();
            EventBusHelper.sendEvent(new TimedContent(searchId, searchKey));
        } else {
            // Empty key: the adapter gets an empty list and visibility is recomputed with id -1.
            // When searchId is not -1 the ids differ and only the panel logic runs; with zero rows
            // it shows the category panel, or the empty-result panel when the input holds only
            // spaces.
            resultAdapter.refreshList(new ArrayList<>());
            updateResultVisibility(-1);
        }
    }

    /**
     * Opens a child page for one category with the current id and key, so its restoreSearchState
     * reads SearchManager's cached results for that id instead of searching again; the zero
     * transition makes it appear in place.
     */
    private void startSearchPage(String searchType) {
        Intent intent = new Intent();
        intent.putExtra("search_type", searchType);
        intent.putExtra("search_id", searchId);
        intent.putExtra("search_key", searchKey);
        intent.setClass(context, SearchActivity.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    /**
     * Opens a fresh page for a category tab. No id or key is passed, so the child starts with
     * searchId -1 and an empty key, and EXTRA_IS_CLASSIFY keeps its category panel hidden when it
     * has no rows.
     */
    private void startClassifySearchPage(String searchType) {
        Intent intent = new Intent(this, SearchActivity.class);
        intent.putExtra("search_type", searchType);
        intent.putExtra("EXTRA_IS_CLASSIFY", true);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    /**
     * Index -1 appends; any other index inserts the whole batch at that position, which must lie
     * between 0 and the current size or ArrayList throws.
     */
    private void addAllResults(ArrayList models, int index) {
        if (index == -1) {
            getSearchResults().addAll(models);
        } else {
            getSearchResults().addAll(index, models);
        }
    }

    private void addResult(SearchResultModel model, int index) {
        if (index == -1) {
            getSearchResults().add(model);
        } else {
            getSearchResults().add(index, model);
        }
    }

    /**
     * The clicked view's tag is the row's model and its type picks the action. Types 2, 4, 6, 11,
     * 15, 16, 18, 21, 22 and 25 open a child page for one category; 1, 3, 13, 19, 20, 23 and 24
     * open a profile or chat; 5 opens a chat or a per-chat message page; 14 opens a group preview;
     * 17 starts a remote search. lax matters only for type 17, and unlisted types do nothing.
     */
    private void onResultClicked(View result, boolean lax) {
        SearchResultModel data = (SearchResultModel) result.getTag();
        int type = data.getType();
        String aim = data.getName();
        String uJid = null;
        // Names containing "_" are converted as group names and all others as user JIDs; a null
        // name leaves uJid null.
        if (!(aim == null)) {
            if (aim.contains("_")) {
                uJid = StringUtils.getGroupNameBySimpleName(aim);
            } else uJid = StringUtils.getJidByName(aim);
        }

        Intent intent = new Intent();
        switch (type) {
            // Type 1 opens the profile only when the name is a known contact, and type 3 opens the
            // group chat only when the group is found locally; otherwise the click does nothing.
            case 1:
                if (UserManager.getInstance().contactersContainsKey(aim))
                    AkeyChatUtils.startUserInfoActivity(this, uJid);
                break;
            case 2:
                startSearchPage("user_search");
                break;
            case 3:
                if (GroupManager.getInstance().getGroupBySimpleName(aim) != null) {
                    AkeyChatUtils.startChatActivity(this,
                            uJid, null, "group", null);
                }
                break;
            case 4:
                startSearchPage("group_search");
                break;
            case 5:
                // Message row: with exactly one hit the chat opens at that message, the chat type
                // mapping to 1 for single, 2 for group, 3 for channel and 4 for bot. With more
                // hits a child page lists this chat's messages, carrying the chat name as
                // "search_msg_with" for restoreSearchState.
                MSearchResultModel msearchResultModel = (MSearchResultModel) data;
                String chatName = msearchResultModel.getName();
                int msgCount = msearchResultModel.getmMsgCount();
                String chatType = msearchResultModel.getmChatType();
                if (1 == msgCount) {
                    if ("single".equals(chatType)) {
                        AkeyChatUtils.startAChatActivity(chatName, 1,
                                new String[]{msearchResultModel.getUniqueId()}, this);
                    } else if ("group".equals(chatType)) {
                        AkeyChatUtils.startAChatActivity(chatName,
                                2, new String[]{msearchResultModel.getUniqueId()},
                                this);
                    } else if ("channel".equals(chatType)) {
                        AkeyChatUtils.startAChatActivity(chatName,
                                3, new String[]{msearchResultModel.getUniqueId()},
                                this);
                    } else if ("bot".equals(chatType)) {
                        AkeyChatUtils.startAChatActivity(chatName,
                                4, new String[]{msearchResultModel.getUniqueId()},
                                this);
                    }
                } else {
                    intent.putExtra("search_type", "session_msg_search");
                    intent.putExtra("search_id", searchId);
                    intent.putExtra("search_key", searchKey);
                    intent.putExtra("search_msg_with", chatName);
                    intent.setClass(context, SearchActivity.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                }
                break;
            case 6:
                // A "more" row of a message section, built by addGlobalSearchLimited; its chat
                // type selects the single, channel or group message page, and any other chat type
                // does nothing.
                msearchResultModel = (MSearchResultModel) data;
                chatType = msearchResultModel.getmChatType();
                if ("single".equals(chatType)) startSearchPage("single_msg_search");
                else if ("channel".equals(chatType))
                    startSearchPage("ch-m-s");
                else if ("group".equals(chatType))
                    startSearchPage("group_msg_search");
                break;
            case 11:
                startSearchPage("calllog_search");
                break;
            case 13:
                AkeyChatUtils.startUserInfoActivity(this, uJid);
                break;
            case 15:
                startSearchPage("stg_user_search");
                break;
            case 16:
                startSearchPage("stg_group_search");
                break;
            case 21:
                startSearchPage("stg_channel_search");
                break;
            case 18:
                startSearchPage("l_c_search");
                break;
            case 22:
                startSearchPage("l_b_search");
                break;
            case 25:
                startSearchPage("stg_bot_search");
                break;
            // Channel types 19 and 20, and bot types 23 and 24, open the matching info page by the
            // row's name.
            case 19:
            case 20:
                AkeyChatUtils.startChannelInfoActivity(this, aim);
                break;
            case 23:
            case 24:
                AkeyChatUtils.startBotInfoActivity(this, aim);
                break;
            case 17: {
                // 先移除列表末尾的其他服务器条目，再发起远程搜索
                int index = searchResults.size() - 1;
                // Removes the last localResultCount rows from the end. With 10 rows and
                // localResultCount 3, indices 9, 8 and 7 are removed; the removeIndex check keeps
                // it from going below 0 when fewer rows remain.
                for (int i = 0; i < localResultCount; i++) {
                    int removeIndex = index - i;
                    if (removeIndex >= 0) {
                        getSearchResults().remove(removeIndex);
                    }
                }
                resultAdapter.notifyDataSetChanged();
                // Per-server rows are named "key:serverId". For "abc:srv1", codes[0] is "abc" and
                // codes[1] is "srv1", passed as the first and second arguments of
                // searchUserFromOtherServer. The nameless type-17 row, or a name with nothing
                // after the colon, goes to searchRemoteResults instead.
                if (aim != null && aim.contains(":") && aim.split(":").length > 1) {
                    Log.i(TAG, "kyrsearch is " + aim);
                    String[] codes = aim.split(":");
                    searchUserFromOtherServer(codes[0], codes[1]);
                } else {
                    searchRemoteResults((lax));
                }

                break;
            }
            case 14:
                // Type 14 opens the group preview screen with the row's name as "aim_group".
                intent.setClass(context, GroupPreviewActivity.class);
                intent.putExtra("aim_group", aim);
                startActivity(intent);
                break;
        }
    }

    //仅在global搜索时将结果加入，最多取3条，超过3条时追加一个“更多”条目
    private void addGlobalSearchLimited(ArrayList ctdRs,
                                        ArrayList datas, int groupType, String searchType, int type) {
        // Only global pages get rows, and a null list adds nothing. With 5 items, items 0 to 2 are
        // copied and then one row of type groupType carrying the count 5 is added; with 3 or fewer
        // items no extra row is added. type -1 makes that row a plain model, while 1, 2 and 3 make
        // it a message model marked single, group or channel so the type-6 click can route it;
        // other type values add no extra row.
        if ("global_search".equals(searchType)) {
            if (ctdRs != null && datas != null) {
                int size = datas.size() > 3 ? 3 : datas.size();
                for (int i = 0; i < size; i++) {
                    ctdRs.add(datas.get(i));
                }

                if (datas.size() > 3)
                    if (-1 == type) {
                        ctdRs.add(new SearchResultModel(groupType, null,
                                datas.size(), null));
                    } else if (1 == type) {
                        MSearchResultModel msearchResultModel = new MSearchResultModel(groupType, null,
                                null, datas.size(), null);
                        msearchResultModel.setmChatType("single");
                        ctdRs.add(msearchResultModel);
                    } else if (2 == type) {
                        MSearchResultModel msearchResultModel = new MSearchResultModel(groupType, null,
                                null, datas.size(), null);
                        msearchResultModel.setmChatType("group");
                        ctdRs.add(msearchResultModel);
                    } else if (3 == type) {
                        MSearchResultModel msearchResultModel = new MSearchResultModel(groupType, null,
                                null, datas.size(), null);
                        msearchResultModel.setmChatType("channel");
                        ctdRs.add(msearchResultModel);
                    }
            }
        }
    }

    /**
     * Returns the same shared row list each time; the synchronized modifier holds the activity's
     * lock only for the duration of this call.
     */
    private synchronized ArrayList getSearchResults() {
        return searchResults;
    }

    /**
     * Wires the adapter's callbacks: plain item clicks use a ResultClickListener with lax false
     * and the secondary ones use lax true, which changes behaviour only for type-17 rows. The N
     * listener opens the phone-search dialog, and the add, join and follow buttons call the
     * handlers below.
     */
    private void bindResultListeners() {
        resultAdapter.setmItemListener(new ResultClickListener(false));
        resultAdapter.setmItemListenerN(countryPickerClickListener);
        resultAdapter.setmItemListenerL(new ResultClickListener(true));
        resultAdapter.setmAddUserListener(this::onAddFriendClick);
        resultAdapter.setmJoinGroupListener(this::onJoinGroupClick);
        resultAdapter.setmFollowChannelListener(this::onFollowChannelClick);
        resultAdapter.setFollowBotListener(this::onFollowBotClick);
    }

    /**
     * 从前一个页面的search id 还原出状态
     */
    private void restoreSearchState() {
        // The key is put back into the input before init subscribes to text changes, so that
        // subscription's first emission carries the restored key; the caret is moved to the end.
        if (searchKey.length() > 0) {
            searchInput.setText(searchKey);
            Editable etable = searchInput.getText();
            if (etable != null) {
                searchInput.setSelection(etable.length());
            }
        }

        //根据类型设置选择的tab和placeholder
        updateTabsAndHint();

        // The global page restores no rows here and shows the category panel; its rows come from
        // the search started by the first text emission.
        if ("global_search".equals(searchType)) {
            searchContentLayout.setVisibility(View.VISIBLE);
        } else if ("user_search".equals(searchType)) {
            if (-1 != searchId) {
                // Each category branch that has an id adds a title row and then the cached results
                // SearchManager holds for that id and category; without an id the page stays empty
                // until a search runs.
                ArrayList userResults = SearchManager.getInstance().
                        getSearchedData(searchId, "user_search");
                String hint = ResourceUtils.getString(context, StringResourceIds.search_result_title_user);
                SearchResultModel model = new SearchResultModel(12, null, 1, hint);
                addResult(model, -1);
                addAllResults(userResults, -1);
            }
        } else if ("u_g_search".equals(searchType)) {
            searchInput.setHint(ResourceUtils.getString(context,
                    StringResourceIds.search_user_and_group));
        } else if ("group_search".equals(searchType)) {
            if (-1 != searchId) {
                ArrayList groupResults = SearchManager.getInstance().
                        getSearchedData(searchId, "group_search");
                String hint = ResourceUtils.getString(context, StringResourceIds.search_result_title_joined_group);
                SearchResultModel model = new SearchResultModel(12, null, 1, hint);
                addResult(model, -1);
                addAllResults(groupResults, -1);
            }
        } else if ("msg_search".equals(searchType)) {
            searchInput.setHint(ResourceUtils.getString(context,
                    StringResourceIds.search_msg));
        } else if ("single_msg_search".equals(searchType)) {
            searchInput.setHint(ResourceUtils.getString(context,
                    StringResourceIds.search_single_msg));
            if (-1 != searchId) {
                ArrayList singleMsgResults = SearchManager.getInstance().
                        getSearchedData(searchId, "single_msg_search");
                // Message hits are grouped by getMessageModelGroup before they are added under the
                // title.
                ArrayList singleMsgResultsGroup = SearchManager.getInstance().getMessageModelGroup(singleMsgResults);
                String hint = ResourceUtils.getString(AppContextHolder.getResource(),
                        StringResourceIds.search_result_title_single_msg);
                SearchResultModel model = new SearchResultModel(12, null, 1, hint);
                addResult(model, -1);
                addAllResults(singleMsgResultsGroup, -1);
            }
        } else if ("group_msg_search".equals(searchType)) {
            searchInput.setHint(ResourceUtils.getString(context,
                    StringResourceIds.search_group_msg));
            if (-1 != searchId) {
                ArrayList groupMsgResults = SearchManager.getInstance().
                        getSearchedData(searchId, "group_msg_search");
                ArrayList signleMsgResultsGroup = SearchManager.getInstance().getMessageModelGroup(groupMsgResults);
                String hint = ResourceUtils.getString(context, StringResourceIds.search_result_title_group_msg);
                SearchResultModel model = new SearchResultModel(12, null, 1, hint);
                addResult(model, -1);
                addAllResults(signleMsgResultsGroup, -1);
            }
        } else if ("session_msg_search".equals(searchType)) {
            // A per-chat message page needs both an id and a chat name. The concrete type comes
            // from the name's shape, tested in this order: a "bot_" prefix means bot messages, any
            // "_" a group, length 20 or more a channel, anything else a single chat, so "bot_a1"
            // counts as a bot although it contains "_". Each branch sets searchType and the cached
            // list, and sets searchTargetJid and the hint only when the chat is found.
            if (-1 != searchId && searchMsgWith != null) {
                String hintStr = "";
                //此处包括单聊、群聊、频道、机器人
                if (!"".equals(searchMsgWith)) {
                    ArrayList allMsgResults = null;
                    if (searchMsgWith.startsWith("bot_")) {
                        searchType = "b-m-s";
                        allMsgResults = SearchManager.getInstance().
                                getSearchedData(searchId, "b-m-s");
                        AKBot bot = BotManager.getSingleton().getBotByName(searchMsgWith);
                        if (bot != null) {
                            searchTargetJid = AkeyChatUtils.getBotJid(bot.name);
                            hintStr = bot.nick;
                            String hint = ResourceUtils.getString(context, StringResourceIds.search_x) + hintStr + ResourceUtils.getString(context, StringResourceIds.x_msg);
                            searchInput.setHint(hint);
                        }
                    } else if (searchMsgWith.contains("_")) {
                        allMsgResults = SearchManager.getInstance().
                                getSearchedData(searchId, "group_msg_search");
                        searchType = "group_msg_search";
                        Group g = GroupManager.getInstance().getGroupBySimpleName(searchMsgWith);
                        if (g != null) {
                            hintStr = g.getNickName();
                            searchTargetJid = g.getName();
                            String hint = ResourceUtils.getString(context, StringResourceIds.search_x) + hintStr + ResourceUtils.getString(context, StringResourceIds.x_msg);
                            searchInput.setHint(hint);
                        }
                    } else if (this.searchMsgWith.length() >= 20) {
                        allMsgResults = SearchManager.getInstance().
                                getSearchedData(searchId, "ch-m-s");
                        searchType = "ch-m-s";

                        AKChannel channel = ChannelManager.getSingleton().getChannelByName(searchMsgWith);
                        if (channel != null) {
                            hintStr = channel.nick;
                            searchTargetJid = AkeyChatUtils.getChannelJid(channel.name);
                            String hint = ResourceUtils.getString(context, StringResourceIds.search_x) + hintStr + ResourceUtils.getString(context, StringResourceIds.x_msg);
                            searchInput.setHint(hint);
                        }
                    } else {
                        allMsgResults = SearchManager.getInstance().
                                getSearchedData(searchId, "single_msg_search");
                        searchType = "single_msg_search";
                        User user;
                        // The signed-in user's own name maps to the private-cloud user rather than
                        // a contact lookup.
                        if (AppConfigManager.getInstance().getUsername().equals(searchMsgWith)) {
                            user = UserManager.getInstance().getPrivateCloud();
                        } else {
                            user = UserManager.getInstance().getUserInfoByName(searchMsgWith, false, false);
                        }
                        if (user != null) {
                            searchTargetJid = user.getJID();
                            hintStr = user.getDisplayName();
                            String hint = ResourceUtils.getString(context, StringResourceIds.search_x) + hintStr + ResourceUtils.getString(context, StringResourceIds.x_msg);
                            searchInput.setHint(hint);
                        }
                    }

                    // Only this chat's hits are kept. The title is the chat's display name plus
                    // the x_msg suffix; if the chat was not found, hintStr is still empty, so the
                    // title is just the suffix and searchTargetJid stays null.
                    if (allMsgResults != null) {
                        ArrayList singleMsgResultsGroup = SearchManager.getInstance().
                                filterMessageModel(searchMsgWith, allMsgResults);
                        hintStr = hintStr + ResourceUtils.getString(context, StringResourceIds.x_msg);
                        SearchResultModel model = new SearchResultModel(12, null, 1, hintStr);
                        addResult(model, -1);
                        addAllResults(singleMsgResultsGroup, -1);
                    } else {
                        Log.w(TAG, "woops ,list is null pls check your code");
                    }
                }
            }

        } else if ("calllog_search".equals(searchType)) {
            searchInput.setHint(ResourceUtils.getString(context,
                    StringResourceIds.search_calllog));
            if (-1 != searchId) {
                ArrayList userResults = SearchManager.getInstance().
                        getSearchedData(searchId, "calllog_search");
                String hint = ResourceUtils.getString(context, StringResourceIds.search_result_title_calllog);
                SearchResultModel model = new SearchResultModel(12, null, 1, hint);
                addResult(model, -1);
                addAllResults(userResults, -1);
            }
        } else if ("stg_user_search".equals(searchType)) {
            searchInput.setHint(ResourceUtils.getString(context,
                    StringResourceIds.search_user));
            if (-1 != searchId) {
                ArrayList userResults = SearchManager.getInstance().
                        getSearchedData(searchId, "stg_user_search");
                String hint = ResourceUtils.getString(context, StringResourceIds.search_result_title_stranger);
                SearchResultModel model = new SearchResultModel
                        (12, null, 1, hint);
                addResult(model, -1);
                addAllResults(userResults, -1);
            }
        } else if ("stg_group_search".equals(searchType)) {
            searchInput.setHint(ResourceUtils.getString(context,
                    StringResourceIds.search_group));
            if (-1 != searchId) {
                ArrayList groupResults = SearchManager.getInstance().
                        getSearchedData(searchId, "stg_group_search");
                String hint = ResourceUtils.getString(context, StringResourceIds.search_result_title_unjoin_group);
                SearchResultModel model = new SearchResultModel
                        (12, null, 1, hint);
                addResult(model, -1);
                addAllResults(groupResults, -1);
            }
        } else if ("l_c_search".equals(searchType)) {
            if (-1 != searchId) {
                ArrayList followedChannel = SearchManager.getInstance().
                        getSearchedData(searchId, "l_c_search");
                String hint = ResourceUtils.getString(context, StringResourceIds.search_result_title_followed_channel);
                SearchResultModel model = new SearchResultModel
                        (12, null, 1, hint);
                addResult(model, -1);
                addAllResults(followedChannel, -1);
            }
        } else if ("stg_channel_search".equals(searchType)) {
            searchInput.setHint(ResourceUtils.getString(context,
                    StringResourceIds.search_channel_hint));
            if (-1 != searchId) {
                ArrayList userResults = SearchManager.getInstance().
                        getSearchedData(searchId, "stg_channel_search");
                String hint = ResourceUtils.getString(context, StringResourceIds.search_result_title_unfollowed_channel);
                SearchResultModel model = new SearchResultModel
                        (12, null, 1, hint);
                addResult(model, -1);
                addAllResults(userResults, -1);
            }
        } else if ("stg_bot_search".equals(searchType)) {
            searchInput.setHint(ResourceUtils.getString(context,
                    StringResourceIds.search_bot_hint));
            if (-1 != searchId) {
                ArrayList followedChannel = SearchManager.getInstance().
                        getSearchedData(searchId, "stg_bot_search");
                String hint = ResourceUtils.getString(context, StringResourceIds.search_result_title_unfollowed_bot);
                SearchResultModel model = new SearchResultModel
                        (12, null, 1, hint);
                addResult(model, -1);
                addAllResults(followedChannel, -1);
            }
        } else if ("l_b_search".equals(searchType)) {
            if (-1 != searchId) {
                ArrayList followedBot = SearchManager.getInstance().
                        getSearchedData(searchId, "l_b_search");
                String hint = ResourceUtils.getString(context, StringResourceIds.search_result_title_followed_bot);
                SearchResultModel model = new SearchResultModel
                        (12, null, 1, hint);
                addResult(model, -1);
                addAllResults(followedBot, -1);
            }
        }
        Log.i(TAG, "search type:" + searchType
                + ",search id :" + searchId + ",size:" + searchResults.size());
    }


    /**
     * Stays on this page and only switches the type, tab highlight and hint; no search runs until
     * the text changes or Enter is pressed.
     */
    private void onGlobalTabClick(View view) {
        searchType = "global_search";
        updateTabsAndHint();
    }

    /**
     * The other tabs each open a fresh category page rather than filtering this one; the channel
     * and bot tabs open their followed-item categories.
     */
    private void onUserTabClick(View view) {
        startClassifySearchPage("user_search");
    }

    private void onGroupTabClick(View view) {
        startClassifySearchPage("group_search");
    }

    private void onChannelTabClick(View view) {
        startClassifySearchPage("l_c_search");
    }

    private void onMsgTabClick(View view) {
        startClassifySearchPage("msg_search");
    }

    private void onBotTabClick(View view) {
        startClassifySearchPage("l_b_search");
    }

    private void onBackClick(View view) {
        getIBaseActivity().closeInput();
        finish();
        overridePendingTransition(0, 0);
    }

    private boolean onSearchKey(View view, int count, KeyEvent event) {
        // Acts once per Enter press, on key down, hiding the category panel and searching with a
        // progress dialog. Returning false lets the EditText still handle the key itself.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (count == KeyEvent.KEYCODE_ENTER) {
                searchContentLayout.setVisibility(View.GONE);
                startSearch(true);
            }
        }
        return false;
    }


    /**
     * 添加好友点击事件
     *
     * @param v AddFriendClick
     */
    private void onAddFriendClick(View v) {
        // Offline server mode stops the add with a dialog. The row's name becomes a JID as in
        // onResultClicked, and an existing friend just opens the single chat. Otherwise the
        // effective role decides: any role but 3 first needs room under the friend limit, a
        // blocked name gets a toast, and then roles 0 and 2 add normally, 1 sends an automatic add
        // request and 3 shows a forbidden toast.
        if (AppConfigManager.getInstance().isOffServerModel()) {
            AkeyChatUtils.showServerOffDialog(this);
            return;
        }
        StgUSearchResultModel model = (StgUSearchResultModel) v.getTag();
        String name = model.getName();
        String ujid = null;
        if (!(name == null)) {
            if (name.contains("_")) {
                ujid = StringUtils.getGroupNameBySimpleName(name);
            } else ujid = StringUtils.getJidByName(name);
        }
        User user = UserManager.getInstance().getUserInfoByJid(ujid);
        if (UserManager.getInstance().isMyFriend(name)) {
            Log.w(TAG, "is my friend chat directly");
            AkeyChatUtils.startChatActivity(this, user.getJID(),
                    null, "single", null);
            return;
        }
        //名字含拼接符时不查询角色
        int effectRole = StringUtils.isContainsSplicer(user.getName()) ? 0 : RoleManager.getInstance().getRoleResult(RoleManager.getInstance().getRoleById(user.getUser_role_id()));
        // The limit dialog's confirm button leads to onGoToMainClick and its cancel button only
        // closes the dialog; role 3 skips this check.
        if (effectRole != 3) {
            if (!AppConfigManager.getInstance().isWithinScopeOfMaxNum(UserManager.getInstance().getContactCount())) {
                getIBaseActivity()
                        .showAlertDialog(ResourceUtils.getString(context, StringResourceIds.friend_num_hint, AppConfigManager.getInstance().getLimitNumForFriend()), ResourceUtils.getString(context, StringResourceIds.do_delete), ResourceUtils.getString(context, StringResourceIds.cancel),
                                this::onGoToMainClick, this::onCancelAddFriendClick);
                return;
            }
        }
        if (UserManager.getInstance().getBlockData().getData().contains(user.getName())) {
            EventBusHelper.sendEvent(ToastEvent.newToastEvent(ResourceUtils.getString(context, StringResourceIds.lng_account_block_alert_1)));
            return;
        }

        switch (effectRole) {
            case 0:
            case 2:
                AkeyChatUtils.addFriend(user, this);
                break;
            case 1:
                // Role 1 requests an automatic add by phone and user name, then calls the auto-add
                // helper and the pending-request check, in that order.
                UserManager.getInstance().requestAutoAddFriend(user.getPhone(), user.getName(), "username");
                AkeyChatUtils.generateAutoAddFriendSub(name, false, true, getIBaseActivity());
                UserManager.getInstance().checkRequestAddFriend();
                break;
            case 3:
                getIBaseActivity().showToast(StringResourceIds.forbidden_chat);
                break;
        }
    }

    private void onJoinGroupClick(View view) {
        // Joining needs the group among GroupManager's temporary groups; if it is absent the click
        // is only logged. Otherwise TipsInputActivity collects a message and returns under request
        // 53, which onActivityResult turns into a join request.
        StgGSearchResultModel model = (StgGSearchResultModel) view.getTag();
        String aim = model.getName();
        Group g = GroupManager.getInstance().getOneGroupFromTempGroup(aim);
        if (g == null) {
            Log.w(TAG, "g is null");
            return;
        }
        Intent intent = new Intent(this, TipsInputActivity.class);
        intent.putExtra("ver_type", "join_group_ver");
        intent.putExtra("aim_user", g.getSimpleName());
        startActivityForResult(intent, 53);
    }

    private void onFollowChannelClick(View view) {
        // The channel must be among ChannelManager's temporary channels or the click is only
        // logged. An already followed channel opens its chat and its row is removed without any
        // request; otherwise a progress dialog shows and the follow request runs on an IO thread,
        // with ChannelFollowSubscriber handling the reply on the main thread and closing the
        // dialog.
        StgChannelSearchResultModel model = (StgChannelSearchResultModel) view.getTag();
        String aim = model.getName();
        AKChannel channel = ChannelManager.getSingleton().getTempChannelByName(aim);
        if (channel == null) {
            Log.w(TAG, "channel is null,can't do follow");
            return;
        }
        if (ChannelManager.getSingleton().isFollowChannel(aim)) {
            Log.w(TAG, "had followed so enter profile interface:" + aim + "," + channel.nick);
            AkeyChatUtils.startChannelChatActivity(this, aim, null, null);
            if (resultAdapter != null) {
                resultAdapter.removeAResult(model);
            }
            return;
        }
        getIBaseActivity().showPGDialog(null,
                ResourceUtils.getString(context, StringResourceIds.following));
        ChannelManager.getSingleton().followChannel(aim).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(
                new ChannelFollowSubscriber(this, channel, model, aim));
    }

    private void onFollowBotClick(View view) {
        // Follows the same steps as onFollowChannelClick for bots, using BotManager's temporary
        // bots and BotFollowSubscriber.
        StgBotSearchResultModel model = (StgBotSearchResultModel) view.getTag();
        String aim = model.getName();
        AKBot bot = BotManager.getSingleton().getTempBotByName(aim);
        if (bot == null) {
            Log.w(TAG, "channel is null,can't do follow");
            return;
        }
        if (BotManager.getSingleton().isFollowBot(aim)) {
            Log.w(TAG, "had followed so enter profile interface:" + aim + "," + bot.nick);
            AkeyChatUtils.startBotChatActivity(this, aim, null, null);
            if (resultAdapter != null) {
                resultAdapter.removeAResult(model);
            }
            return;
        }
        getIBaseActivity().showPGDialog(null,
                ResourceUtils.getString(context, StringResourceIds.following));
        BotManager.getSingleton().followBot(aim).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(
                new BotFollowSubscriber(this, bot, model, aim));
    }

    private void onGoToMainClick(View view) {
        // Confirm button of the friend-limit dialog: closes it, switches to the main activity and
        // posts SwitchToMainEvent.
        getIBaseActivity().dismissAlertDialog();
        AkeyChatUtils.switchToMainActivity(this);
        EventBusHelper.sendEvent(new SwitchToMainEvent());
    }

    private void onCancelAddFriendClick(View view) {
        getIBaseActivity().dismissAlertDialog();
    }

    private ArrayList mapLocalSearchData(TimedContent ct, List datas) {
        // Rows are built from SearchManager's cache for the current id by
        // handleDataAfterLocalSearchFinish, given the event's keyword; this happens inside the map
        // step, before observeOn moves the result to the main thread.
        return handleDataAfterLocalSearchFinish(ct.content);
    }

    private void init() {
        // Extras are read first because the hints, restoreSearchState and the first text emission
        // all depend on searchType, searchId and searchKey.
        Intent intent = getIntent();
        if (intent != null) {
            searchType = intent.getStringExtra("search_type");
            searchId = intent.getLongExtra(("search_id"), -1);
            searchKey = intent.getStringExtra("search_key");
            isClassifySearch = intent.getBooleanExtra("EXTRA_IS_CLASSIFY", false);
            searchMsgWith = intent.getStringExtra("search_msg_with");
            if (searchKey == null)
                searchKey = "";
            addUserMode = intent.getBooleanExtra("add_user", false);
        }


        //account hint
        tipsView = findViewById(ResourceIds.tipsContent);
        String tips = ResourceUtils.getString(context, StringResourceIds.no_search_result_tips_new
                , ResourceUtils.getString(context, StringResourceIds.asimid));
        tipsView.setText(tips);

        emptyResultLayout = findViewById(ResourceIds.empty_search_result_layout);
        searchContentLayout = findViewById(ResourceIds.ll_search_content);
        emptyResultLayout.setBackgroundColor(getResources().getColor(ColorRes2.white6));

        titleBackView = findViewById(ResourceIds.tv_title_back);
        searchAllTab = findViewById(ResourceIds.tv_search_all);
        searchFriendTab = findViewById(ResourceIds.tv_search_friend);
        searchGroupTab = findViewById(ResourceIds.tv_search_group);
        searchChannelTab = findViewById(ResourceIds.tv_search_channel);
        searchMsgTab = findViewById(ResourceIds.tv_search_msg);
        searchBotTab = findViewById(ResourceIds.tv_search_bot);

        //不支持频道或机器人时隐藏对应标签
        if (!AppConfigManager.isSupportChannel()) {
            searchChannelTab.setVisibility(View.GONE);
        }
        if (!AppConfigManager.isSupportBot()) {
            searchBotTab.setVisibility(View.GONE);
        }

        searchAllTab.setOnClickListener(this::onGlobalTabClick);
        searchFriendTab.setOnClickListener(this::onUserTabClick);
        searchGroupTab.setOnClickListener(this::onGroupTabClick);
        searchChannelTab.setOnClickListener(this::onChannelTabClick);
        searchMsgTab.setOnClickListener(this::onMsgTabClick);
        searchBotTab.setOnClickListener(this::onBotTabClick);

        titleBackView.setOnClickListener(this::onBackClick);

        resultListView = findViewById(ResourceIds.search_result_list);
        // The adapter is built over the shared searchResults list.
        resultAdapter = new SearchResultAdapter(this, getSearchResults());
        resultListView.setAdapter(resultAdapter);

        searchInput = findViewById(ResourceIds.global_search_input);
        searchInput.setOnKeyListener(this::onSearchKey);

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.i("kyr", "mSearchType is1 " + searchType);
                // Input rules by type. With addUserMode on a user page, text is limited to ASCII
                // letters, digits, dot, @ and ASCII or full-width colons, so typing "ab中c" leaves
                // "abc". The result is then capped at 128 characters with a toast.
                if ("user_search".equals(searchType) && !TextUtils.isEmpty(s.toString())) {
                    if (addUserMode) {
                        String regex = "[a-zA-Z0-9.:：@]{0,}"; //  英文+数字+@+.+(:英输入法)+（：中输入法）
                        String regex1 = "[a-zA-Z0-9.:：@]";  //  英文+数字+@+.+(:英输入法)+（：中输入法）
                        String original = s.toString();
                        Pattern p = Pattern.compile(regex);
                        Matcher m = p.matcher(original);
                        if (!m.matches()) {  //  如果输入的不是英文,则将英文进行提取出来
                            p = Pattern.compile(regex1);
                            m = p.matcher(original);
                            StringBuffer sb = new StringBuffer();
                            while (m.find()) {
                                sb.append(original.substring(m.start(), m.end()));
                            }
                            String newStr;
                            if (sb.length() > 0) {
                                newStr = sb.toString();
                            } else {
                                // When no allowed character is found, the text falls back to the
                                // characters before the edit start, so pasting "中文" into an empty
                                // field leaves it empty.
                                newStr = original.substring(0, start);
                            }
                            if (newStr.length() > 128) {
                                getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.code_login_10, 128));
                                newStr = newStr.substring(0, 128);
                            }
                            // setText calls this watcher again; the cleaned text then matches the
                            // pattern, so the second pass only applies the length cap.
                            searchInput.setText(newStr);
                            searchInput.setSelection(searchInput.getText().length() );
                        } else {
                            if (original.length() > 128) {
                                getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.code_login_10, 128));
                                original = original.substring(0, 128);
                                searchInput.setText(original);
                                searchInput.setSelection(searchInput.getText().length() );
                            }
                        }
                    }
                } else if ("global_search".equals(searchType) && !TextUtils.isEmpty(s.toString())) {
                    String original = s.toString();
                    if (original.length() > 200) {
                        getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.code_login_10, 200));
                        original = original.substring(0, 200);
                        searchInput.setText(original);
                        searchInput.setSelection(searchInput.getText().length() );
                    }
                } else if ("group_search".equals(searchType) && !TextUtils.isEmpty(s.toString())) {
                    String original = s.toString();
                    if (original.length() > 128) {
                        getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.code_login_10, 128));
                        original = original.substring(0, 128);
                        searchInput.setText(original);
                        searchInput.setSelection(searchInput.getText().length() );
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The list starts hidden when there are no rows; updateResultVisibility shows it once rows
        // exist.
        if (getSearchResults() == null || getSearchResults().size() == 0) {
            resultListView.setVisibility(View.GONE);
        }
        // Restoring before the text subscription below means its first emission carries the
        // restored key, which the skip rule relies on for restored pages.
        restoreSearchState();
        // A restored page has rows but has not run a search, so listeners are bound and its rows
        // shown for the inherited id.
        if (searchId != -1) {
            bindResultListeners();
            updateResultVisibility(searchId);
        }

        // Typing searches without a dialog. throttleLast emits only the latest text in each 70 ms
        // window, so three keystrokes inside one window cause a single search for the final text,
        // and LATEST backpressure keeps only the newest text if the main thread falls behind.
        clickDispoable = RxTextView.textChanges(searchInput).toFlowable(BackpressureStrategy.LATEST)
                .throttleLast(70, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CharSequence>() {
                    boolean firstEvent = true;

                    @Override
                    public void accept(CharSequence s) {
                        // RxBinding emits the current text on subscribe. On a restored non-global
                        // page that first emission is skipped so the restored rows are not
                        // replaced. A global page searches on it. Only that first one is skipped.
                        if (!"global_search".equals(searchType) && searchId != -1 && firstEvent) {
                            firstEvent = false;
                        } else {
                            firstEvent = false;
                            startSearch(false);
                        }
                    }
                });

    }

    /**
     * 取消alert对话框点击事件
     *
     * @param view 取消alert对话框点击事件
     */
    private void onDismissAlertClick(View view) {
        getIBaseActivity().dismissAlertDialog();
    }

    /**
     * 取消alert对话框点击事件
     *
     * @param view 取消alert对话框点击事件
     */
    private void onDismissNetworkAlertClick(View view) {
        getIBaseActivity().dismissAlertDialog();
    }

    private static void emitEmptyResults(ObservableEmitter e) {
        // Seed for the zip chains: one empty list, then completion. Because zip pairs emissions
        // one to one, each chain built on it emits at most once, and the merge functions append
        // each source's list onto this seed.
        e.onNext(new ArrayList<SearchResultModel>(16));
        e.onComplete();
    }

    private ArrayList mergeStrangerResults(ArrayList orig, ArrayList add) {
        // Appends the stranger title and users to the accumulated list and returns it; a null or
        // empty source adds nothing, not even the title. Global pages keep three users plus a
        // type-15 "more" row, so 5 users give the title, 3 users and a row with count 5.
        if (add != null && add.size() > 0) {
            ArrayList temp = new ArrayList();
            String hint = ResourceUtils.getString(context, StringResourceIds.search_result_title_stranger);
            SearchResultModel model = new SearchResultModel
                    (12, null, 1, hint);
            orig.add(model);
            if ("global_search".equals(searchType)) {
                addGlobalSearchLimited(temp, add, 15, searchType, -1);
                orig.addAll(temp);
            } else {
                orig.addAll(add);
            }

        }
        return orig;
    }

    private ArrayList mergeGroupResults(ArrayList orig, ArrayList add) {
        // Same pattern for groups not yet joined, with type 16 as the global "more" row.
        if (add != null && add.size() > 0) {
            ArrayList temp = new ArrayList();
            String hint = ResourceUtils.getString(context, StringResourceIds.search_result_title_unjoin_group);
            SearchResultModel model = new SearchResultModel
                    (12, null, 1, hint);
            orig.add(model);
            if ("global_search".equals(searchType)) {
                addGlobalSearchLimited(temp, add, 16, searchType, -1);
                orig.addAll(temp);
            } else {
                orig.addAll(add);
            }

        }
        return orig;
    }

    private ArrayList mergeChannelResults(ArrayList orig, ArrayList add) {
        // Same pattern for channels not followed, with type 21 as the global "more" row.
        if (add != null && add.size() > 0) {
            ArrayList temp = new ArrayList();
            String hint = ResourceUtils.getString(context, StringResourceIds.search_result_title_unfollowed_channel);
            SearchResultModel model = new SearchResultModel
                    (12, null, 1, hint);
            orig.add(model);
            if ("global_search".equals(searchType)) {
                addGlobalSearchLimited(temp, add, 21, searchType, -1);
                orig.addAll(temp);
            } else {
                orig.addAll(add);
            }

        }
        return orig;
    }

    private ArrayList mergeBotResults(ArrayList orig, ArrayList add) {
        // Same pattern for bots not followed, with type 25 as the global "more" row.
        if (add != null && add.size() > 0) {
            ArrayList temp = new ArrayList();
            String hint = ResourceUtils.getString(context, StringResourceIds.search_result_title_unfollowed_bot);
            SearchResultModel model = new SearchResultModel
                    (12, null, 1, hint);
            orig.add(model);
            if ("global_search".equals(searchType)) {
                addGlobalSearchLimited(temp, add, 25, searchType, -1);
                orig.addAll(temp);
            } else {
                orig.addAll(add);
            }

        }
        return orig;
    }


    /**
     * 取消alert对话框点击事件
     *
     * @param view 取消alert对话框点击事件
     */
    private void onDismissPhoneAlertClick(View view) {
        getIBaseActivity().dismissAlertDialog();
    }

    private static void emitEmptyPhoneResults(ObservableEmitter e) {
        // Seed for the phone search chain, with the same effect as emitEmptyResults.
        e.onNext(new ArrayList<SearchResultModel>(16));
        e.onComplete();
    }

    private ArrayList mergePhoneStrangerResults(ArrayList orig, ArrayList add) {
        // Adds the stranger title and the users found by phone, capped on global pages in the same
        // way as mergeStrangerResults.
        if (add != null && add.size() > 0) {
            ArrayList temp = new ArrayList();
            String hint = ResourceUtils.getString(context, StringResourceIds.search_result_title_stranger);
            SearchResultModel model = new SearchResultModel
                    (12, null, 1, hint);
            orig.add(model);
            if ("global_search".equals(searchType)) {
                addGlobalSearchLimited(temp, add, 15, searchType, -1);
                orig.addAll(temp);
            } else {
                orig.addAll(add);
            }

        }
        return orig;
    }

    /**
     * 更新搜索列表
     */
    private void refreshResultList() {
        // Pushes the keyword to the adapter, then in security mode shows a copy of every row;
        // otherwise filterAndRefreshResults decides which message and call-log rows and titles to
        // show.
        resultAdapter.setmSearchKeyWords(searchKey.toLowerCase());
        resultAdapter.setmShowSearchKeyWords(searchKey);
        boolean isSecurity = AKeyManager.isSecurity();
        if (isSecurity) {
            resultAdapter.refreshList(new ArrayList<>(getSearchResults()));
        } else {
            filterAndRefreshResults();
        }
    }

    /**
     * 更新选中的tab和placeholder
     */
    private void updateTabsAndHint() {
        // Sets the hint and category panel for the listed types; only the global type touches tab
        // selection, and unlisted types are left as they are.
        if ("global_search".equals(searchType)) {
            searchContentLayout.setVisibility(View.VISIBLE);
            searchAllTab.setSelected(true);
            searchFriendTab.setSelected(false);
            searchGroupTab.setSelected(false);
            searchChannelTab.setSelected(false);
            searchMsgTab.setSelected(false);
            searchBotTab.setSelected(false);
            searchInput.setHint(ResourceUtils.getString(context,
                    StringResourceIds.search_global_hint));
        } else if ("user_search".equals(searchType)) {
            searchContentLayout.setVisibility(View.GONE);
            // A non-empty EXTRA_SEARCH_HINT extra replaces the default hint on user pages.
            if (getIntent() != null && !TextUtils.isEmpty(getIntent().getStringExtra("EXTRA_SEARCH_HINT"))) {
                searchInput.setHint(getIntent().getStringExtra("EXTRA_SEARCH_HINT"));
            } else
                searchInput.setHint(ResourceUtils.getString(context, StringResourceIds.search_user));
        } else if ("group_search".equals(searchType)) {
            searchContentLayout.setVisibility(View.GONE);
            searchInput.setHint(ResourceUtils.getString(context, StringResourceIds.search_group));
        } else if ("l_c_search".equals(searchType)) {
            searchContentLayout.setVisibility(View.GONE);
            searchInput.setHint(ResourceUtils.getString(context, StringResourceIds.search_channel_hint));
        } else if ("session_msg_search".equals(searchType)) {
            searchContentLayout.setVisibility(View.GONE);
            searchInput.setHint(ResourceUtils.getString(context, StringResourceIds.search_msg));
        } else if ("l_b_search".equals(searchType)) {
            searchContentLayout.setVisibility(View.GONE);
            searchInput.setHint(ResourceUtils.getString(context, StringResourceIds.search_bot_hint));
        }
    }

    /**
     * 更新结果的可见性
     *
     * @param timestamp 搜索时间戳，如果与搜索id相同，则更新
     */
    private void updateResultVisibility(long timestamp) {
        // Rows are refreshed only for the current search id, but the panels below are recomputed
        // from the adapter's count in every case.
        if (this.searchId == timestamp) {
            refreshResultList();
            Log.i(TAG, "my search,1list size:" + resultAdapter.getCount());
        } else {
            Log.w(TAG, "other search,my id:" + searchId + ",other id:" + timestamp + ",type:" + searchType);
        }
        // With no rows, empty input shows the category panel (except on classify pages) and other
        // input shows the empty-result panel with its image hidden; with rows, only the list
        // shows.
        if (resultAdapter.getCount() == 0) {
            //无结果：输入为空时显示搜索分类，否则显示空结果提示
            if (TextUtils.isEmpty(searchInput.getText())) {
                if (!isClassifySearch) //如果为分类搜索，不显示空的内容
                    searchContentLayout.setVisibility(View.VISIBLE);
                emptyResultLayout.setVisibility(View.GONE);
            } else {
                emptyResultLayout.setVisibility(View.VISIBLE);
                searchContentLayout.setVisibility(View.GONE);
                findViewById(ResourceIds.hint_img).setVisibility(View.GONE);
            }
            resultListView.setVisibility(View.GONE);
        } else {
            emptyResultLayout.setVisibility(View.GONE);
            searchContentLayout.setVisibility(View.GONE);
            resultListView.setVisibility(View.VISIBLE);
        }
    }


    private void updateTitleTheme() {
        // Picks security or normal colors for the header and back button; the normal branch also
        // refilters the rows. Called from onResume and from the status broadcast.
        View mHeadView = findViewById(ResourceIds.main_head);
        if (AKeyManager.isSecurity()) {
            mHeadView.setBackgroundColor(getResources().getColor(ColorRes2.sec_title_unpress));
            titleBackView.setBackgroundResource(DrawableResources2.sec_title_selector);
        } else {
            mHeadView.setBackgroundColor(getResources().getColor(ColorRes2.unsec_title_unpress));
            titleBackView.setBackgroundResource(DrawableResources2.unsec_title_selector);
            filterAndRefreshResults();
        }
    }

    private void filterAndRefreshResults() {
        // Builds the list shown outside security mode in two passes over all rows. The first
        // counts single-chat message rows whose name is the assistant, and call-log rows that are
        // plain or have a count above 1; the second keeps rows, and those counts decide whether
        // two of the titles survive.
        ArrayList<SearchResultModel> localTemp = new ArrayList<>();
        resultAdapter.setmSearchKeyWords(searchKey.toLowerCase());
        resultAdapter.setmShowSearchKeyWords(searchKey);
        ArrayList results = getSearchResults();
        int singleMsgCount = 0;
        int callLogCount = 0;
        for (Object ssrm : results) {
            if (ssrm instanceof MSearchResultModel) {
                MSearchResultModel msrm = (MSearchResultModel) ssrm;
                if ("single".equals(msrm.getmChatType())) {
                    if (AkeyChatUtils.isAKeyAssistant(msrm.getName())) {
                        singleMsgCount++;
                    }
                }
            } else if (ssrm instanceof CSearchResultModel) {
                CSearchResultModel cSsrm = (CSearchResultModel) ssrm;
                if ("plain".equals(cSsrm.getmSecurity())) {
                    callLogCount++;
                } else {
                    if (cSsrm.getCount() > 1) callLogCount++;
                }
            }
        }
        // Message rows of type 6 survive only for the assistant; other message rows survive only
        // when plain and not from a channel. Call-log rows of type 6 always survive, the others
        // when plain or with a count above 1.
        for (Object ssrm : results) {
            if (ssrm instanceof MSearchResultModel) {
                MSearchResultModel msrm = (MSearchResultModel) ssrm;
                if (msrm.getType() == 6) {
                    if (AkeyChatUtils.isAKeyAssistant(msrm.getName())) {
                        localTemp.add((SearchResultModel) ssrm);
                    }
                } else {
                    if (!"channel".equals(msrm.getmChatType())) {
                        if ("plain".equals(msrm.getmSecurity())) {
                            localTemp.add((SearchResultModel) ssrm);
                        }
                    }
                }
            } else if (ssrm instanceof CSearchResultModel) {
                CSearchResultModel cSsrm = (CSearchResultModel) ssrm;
                if (cSsrm.getType() == 6) {
                    localTemp.add((SearchResultModel) ssrm);
                } else {
                    if ("plain".equals(cSsrm.getmSecurity())) {
                        localTemp.add((SearchResultModel) ssrm);
                    } else {
                        if (cSsrm.getCount() > 1)
                            localTemp.add((SearchResultModel) ssrm);
                    }
                }

            } else if (12 == ((SearchResultModel) ssrm).getType()) {
                if (((SearchResultModel) ssrm).getDisplayName().equals(ResourceUtils.getString(context, StringResourceIds.search_result_title_group_msg)))
                    continue;
                if (((SearchResultModel) ssrm).getDisplayName().equals(ResourceUtils.getString(context, StringResourceIds.search_result_title_single_msg))) {
                    if (singleMsgCount == 0) {
                        continue;
                    }
                }
                if (((SearchResultModel) ssrm).getDisplayName().equals(ResourceUtils.getString(context, StringResourceIds.search_result_title_calllog))) {
                    if (callLogCount == 0) {
                        continue;
                    }
                }
                if (((SearchResultModel) ssrm).getDisplayName().equals(ResourceUtils.getString(context, StringResourceIds.search_result_title_channel_msg))) {
                    continue;
                }
                localTemp.add((SearchResultModel) ssrm);
            } else {
                localTemp.add((SearchResultModel) ssrm);
            }
        }
        resultAdapter.refreshList(localTemp);
    }

    /**
     * 搜索远程结果
     *
     * @param lax 是否是secondary
     */
    private void searchRemoteResults(boolean lax) {
        // Remote search needs a live XMPP connection, otherwise an alert shows and nothing runs.
        // Sources depend on searchType: users for global, stranger, user and user-and-group pages;
        // groups, channels and bots only when lax is false, with channels and bots also needing
        // their feature enabled.
        if (!ConnectionManager.XmppConnectionManager.getInstance().isEffective()) {
            getIBaseActivity().showAlertDialog(ResourceUtils.getString(context, StringResourceIds.xmpp_disconnect_retry_hint),
                    ResourceUtils.getString(context, StringResourceIds.know), this::onDismissAlertClick, true);
            return;
        }

        getIBaseActivity().showPGDialog(null,
                ResourceUtils.getString(context, StringResourceIds.querying_pls_wait));

        Observable aln = Observable.create(SearchActivity::emitEmptyResults);
        String[] uni = {searchKey};
        Observable unis = null;
        if ("global_search".equals(searchType) || "stg_user_search".equals(searchType)
                || "user_search".equals(searchType) || "u_g_search".equals(searchType)) {
            // For a key that bonchatJudgePhone accepts, a secondary click searches with the array
            // [key, ""] and a primary click uses the call taking both [key] and [key, ""]; other
            // keys search with [key] alone.
            if (lax && StringUtils.bonchatJudgePhone(searchKey)) {
                uni = new String[]{searchKey, ""};
            }
            if (StringUtils.bonchatJudgePhone(searchKey) && !lax) {
                unis = SearchManager.getInstance().searchPublicUserFromServerWithRxAll(new String[]{searchKey}, new String[]{searchKey, ""}, searchId);
            } else {
                unis = SearchManager.getInstance().searchPublicUserFromServerWithRx(uni, searchId);
            }
        }
        Observable gls = null;
        Observable chan = null;
        Observable botObservable = null;
        if (!lax) {
            if ("global_search".equals(searchType) || "stg_group_search".equals(searchType)
                    || "group_search".equals(searchType) || "u_g_search".equals(searchType))
                gls = SearchManager.getInstance().searchPublicGroupFromServerWithRx(searchKey, searchId);

            if (("global_search".equals(searchType) || "l_c_search".equals(searchType) ||
                    "stg_channel_search".equals(searchType)) && AppConfigManager.isSupportChannel()) {
                chan = SearchManager.getInstance().searchChannelFromServerWithRx(searchKey, searchId);
            }

            if (("global_search".equals(searchType) || "l_b_search".equals(searchType) ||
                    "stg_bot_search".equals(searchType)) && AppConfigManager.isSupportBot()) {
                botObservable = SearchManager.getInstance().searchBotFromServerWithRx(searchKey, searchId);
            }

        }
        // Zipping in this fixed order lays the sections out as strangers, groups, channels, bots,
        // each appended to the seed list. zip waits for every source, so the merged list arrives
        // only after the slowest one answers, and an error from any source goes to onError.
        if (unis != null) {
            aln = Observable.zip(aln, unis, this::mergeStrangerResults);
        }
        if (gls != null) {
            aln = Observable.zip(aln, gls, this::mergeGroupResults);
        }
        if (chan != null) {
            aln = Observable.zip(aln, chan, this::mergeChannelResults);
        }
        if (botObservable != null) {
            aln = Observable.zip(aln, botObservable, this::mergeBotResults);
        }
        aln.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new RxObserver() {
            @Override
            public void onNext(Object o) {
                Log.i(TAG, "all search progress next" + ((ArrayList) o).size());
                // Remote rows are appended after the local rows left once the type-17 click
                // removed the trailing server rows; the dialog closes in onComplete.
                getSearchResults().addAll((ArrayList) o);
                updateResultVisibility(searchId);
            }

            @Override
            public void onError(Throwable t) {
                getIBaseActivity().dismissPGDialog();
                t.printStackTrace();
            }

            @Override
            public void onComplete() {
                Log.i(TAG, "all search progress-U-G-C complete");
                getIBaseActivity().dismissPGDialog();
            }
        });
    }


    /**
     * 按国家区号和手机号搜索陌生人
     */
    private void searchStrangerByPhone(String countryNumber, String phoneNumber) {
        // Phone search from the country dialog: the same connection check and dialog as
        // searchRemoteResults, but the only source is the user search given [phoneNumber,
        // countryNumber], and its result replaces all rows instead of being appended.
        if (!ConnectionManager.XmppConnectionManager.getInstance().isEffective()) {
            getIBaseActivity().showAlertDialog(ResourceUtils.getString(context, StringResourceIds.xmpp_disconnect_retry_hint),
                    ResourceUtils.getString(context, StringResourceIds.know), this::onDismissPhoneAlertClick, true);
            return;
        }

        getIBaseActivity().showPGDialog(null,
                ResourceUtils.getString(context, StringResourceIds.querying_pls_wait));

        Observable aln = Observable.create(SearchActivity::emitEmptyPhoneResults);
        Observable unis = SearchManager.getInstance().searchPublicUserFromServerWithRx(new String[]{phoneNumber, countryNumber}, searchId);

        if (unis != null) {
            aln = Observable.zip(aln, unis, this::mergePhoneStrangerResults);
        }
        aln.observeOn(AndroidSchedulers.mainThread()).
                subscribe(new RxObserver() {
                    @Override
                    public void onNext(Object o) {
                        Log.i(TAG, "all search progress next" + ((ArrayList) o).size());
                        getSearchResults().clear();
                        getSearchResults().addAll((ArrayList) o);
                        updateResultVisibility(searchId);
                    }

                    @Override
                    public void onError(Throwable t) {
                        getIBaseActivity().dismissPGDialog();
                        t.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                        Log.i(TAG, "all search progress-U-G-C complete");
                        getIBaseActivity().dismissPGDialog();
                    }
                });
    }

    /**
     * Reports the current type, which restoreSearchState or the local merge may already have
     * narrowed.
     */
    public String getmSearchType() {
        return searchType;
    }

    /**
     * 处理本地数据
     *
     * @param localSearchKey 本地搜索关键字
     * @return 合并后的本地数据
     */
    public ArrayList<SearchResultModel> handleDataAfterLocalSearchFinish(String localSearchKey) {
        // Builds the row list for one local search from SearchManager's cache for searchId. Each
        // section runs only for the types that include it and adds rows only when it has hits: a
        // title row, then either three rows plus a "more" row on global pages or the whole list.
        ArrayList ctdRs = new ArrayList();
        ArrayList localResults = null;
        boolean needRemoteSearch = false;
        if ("global_search".equals(searchType) || "user_search".equals(searchType) ||
                "u_g_search".equals(searchType)) {
            localResults = SearchManager.getInstance().getSearchedData(searchId, "user_search");
            if (localResults != null && localResults.size() > 0) {
                String hint = ResourceUtils.getString(context, StringResourceIds.search_result_title_user);
                SearchResultModel model = new SearchResultModel(12, null, 1, hint);
                ctdRs.add(model);
                if ("global_search".equals(searchType)) {
                    ArrayList temp = new ArrayList();
                    addGlobalSearchLimited(temp, localResults, 2, searchType, -1);
                    ctdRs.addAll(temp);
                } else {
                    ctdRs.addAll(localResults);
                }
            }
            // The user, group, followed-channel and followed-bot sections set this even with no
            // local hits, so the remote-search rows are added whenever the page covers any of
            // them.
            needRemoteSearch = true;
        }

        if ("global_search".equals(searchType) || "group_search".equals(searchType) ||
                "u_g_search".equals(searchType)) {
            localResults = SearchManager.getInstance().getSearchedData(searchId, "group_search");
            if (localResults != null && localResults.size() > 0) {
                String hint = ResourceUtils.getString(context, StringResourceIds.search_result_title_joined_group);
                SearchResultModel model = new SearchResultModel(12, null, 1, hint);
                ctdRs.add(model);
                if ("global_search".equals(searchType)) {
                    ArrayList temp = new ArrayList();
                    addGlobalSearchLimited(temp, localResults, 4, searchType, -1);
                    ctdRs.addAll(temp);
                } else {
                    ctdRs.addAll(localResults);
                }
            }
            needRemoteSearch = true;
        }


        if ("global_search".equals(searchType) || "l_c_search".equals(searchType)
                || "stg_channel_search".equals(searchType)) {
            localResults = SearchManager.getInstance().getSearchedData(searchId, "l_c_search");
            if (localResults != null && localResults.size() > 0) {
                String hint = ResourceUtils.getString(context, StringResourceIds.search_result_title_followed_channel);
                SearchResultModel model = new SearchResultModel(12, null, 1, hint);
                ctdRs.add(model);
                if ("global_search".equals(searchType)) {
                    ArrayList temp = new ArrayList();
                    addGlobalSearchLimited(temp, localResults, 18, searchType, -1);
                    ctdRs.addAll(temp);
                } else {
                    ctdRs.addAll(localResults);
                }
            }
            needRemoteSearch = true;
        }


        if ("global_search".equals(searchType) || "l_b_search".equals(searchType)
                || "stg_bot_search".equals(searchType)) {
            localResults = SearchManager.getInstance().getSearchedData(searchId, "l_b_search");
            if (localResults != null && localResults.size() > 0) {
                String hint = ResourceUtils.getString(context, StringResourceIds.search_result_title_followed_bot);
                SearchResultModel model = new SearchResultModel(12, null, 1, hint);
                ctdRs.add(model);
                if ("global_search".equals(searchType)) {
                    ArrayList temp = new ArrayList();
                    addGlobalSearchLimited(temp, localResults, 22, searchType, -1);
                    ctdRs.addAll(temp);
                } else {
                    ctdRs.addAll(localResults);
                }
            }
            needRemoteSearch = true;
        }

        if ("global_search".equals(searchType) || "single_msg_search".equals(searchType)
                || "msg_search".equals(searchType)) {
            localResults = SearchManager.getInstance().getSearchedData(searchId,
                    "single_msg_search");
            if (localResults != null && localResults.size() > 0) {
                ArrayList singleMsgResultsGroup = null;
                // With a target chat set, hits are kept for searchMsgWith only and the title
                // becomes that user's nick name plus the x_msg suffix; otherwise hits are grouped
                // by chat under the standard single-message title.
                if (this.searchTargetJid != null) {
                    singleMsgResultsGroup = SearchManager.getInstance().
                            filterMessageModel(searchMsgWith, localResults);
                    // Overwriting searchType here means later sections run only if they list the
                    // new type, and the global three-row cap below no longer applies.
                    searchType = "single_msg_search";
                    User user = UserManager.getInstance().getUserInfoByName(searchMsgWith, false, false);
                    String hint = "";
                    if (user != null) hint = user.getNickName();
                    hint = hint + ResourceUtils.getString(context, StringResourceIds.x_msg);
                    SearchResultModel model = new SearchResultModel(12, null, 1, hint);
                    ctdRs.add(model);
                } else {
                    singleMsgResultsGroup = SearchManager.getInstance().getMessageModelGroup(localResults);
                    String hint = ResourceUtils.getString(context, StringResourceIds.search_result_title_single_msg);
                    SearchResultModel model = new SearchResultModel(12, null, 1, hint);
                    ctdRs.add(model);
                }

                if ("global_search".equals(searchType)) {
                    ArrayList temp = new ArrayList();
                    addGlobalSearchLimited(temp, singleMsgResultsGroup, 6,
                            searchType, 1);
                    ctdRs.addAll(temp);
                } else {
                    ctdRs.addAll(singleMsgResultsGroup);
                }
            }
        }

        if ("global_search".equals(searchType) || "ch-m-s".equals(searchType)
                || "msg_search".equals(searchType)) {
            localResults = SearchManager.getInstance().getSearchedData(searchId,
                    "ch-m-s");
            if (localResults != null && localResults.size() > 0) {
                ArrayList singleMsgResultsGroup = null;
                if (this.searchTargetJid != null) {
                    singleMsgResultsGroup = SearchManager.getInstance().
                            filterMessageModel(searchMsgWith, localResults);
                    searchType = "ch-m-s";
                    AKChannel channel = ChannelManager.getSingleton().getChannelByName(searchMsgWith);
                    String hint = "";
                    if (channel != null) {
                        hint = channel.nick;
                    }
                    hint = hint + ResourceUtils.getString(context, StringResourceIds.x_msg);
                    SearchResultModel model = new SearchResultModel(12, null, 1, hint);
                    ctdRs.add(model);

                } else {
                    //频道固定使用频道消息title
                    singleMsgResultsGroup = SearchManager.getInstance().getMessageModelGroup(localResults);
                    String hint = ResourceUtils.getString(context, StringResourceIds.search_result_title_channel_msg);
                    SearchResultModel model = new SearchResultModel(12, null, 1, hint);
                    ctdRs.add(model);
                }

                if ("global_search".equals(searchType)) {
                    ArrayList temp = new ArrayList();
                    addGlobalSearchLimited(temp, singleMsgResultsGroup, 6
                            , searchType, 3);
                    ctdRs.addAll(temp);
                } else {
                    ctdRs.addAll(singleMsgResultsGroup);
                }
            }
        }

        if ("global_search".equals(searchType) || "b-m-s".equals(searchType)
                || "msg_search".equals(searchType)) {
            localResults = SearchManager.getInstance().getSearchedData(searchId,
                    "b-m-s");
            if (localResults != null && localResults.size() > 0) {
                ArrayList singleMsgResultsGroup = null;
                if (this.searchTargetJid != null) {
                    String hint = "";
                    singleMsgResultsGroup = SearchManager.getInstance().
                            filterMessageModel(searchMsgWith, localResults);
                    searchType = "b-m-s";
                    AKBot bot = BotManager.getSingleton().getBotByName(searchMsgWith);
                    if (bot != null)
                        hint = bot.nick;
                    hint = hint + ResourceUtils.getString(context, StringResourceIds.x_msg);
                    SearchResultModel model = new SearchResultModel(12, null, 1, hint);
                    ctdRs.add(model);
                } else {
                    singleMsgResultsGroup = SearchManager.getInstance().getMessageModelGroup(localResults);
                    String hint = ResourceUtils.getString(context, StringResourceIds.bot_msg_title);
                    SearchResultModel model = new SearchResultModel(12, null, 1, hint);
                    ctdRs.add(model);
                }

                if ("global_search".equals(searchType)) {
                    ArrayList temp = new ArrayList();
                    addGlobalSearchLimited(temp, singleMsgResultsGroup, 6,
                            searchType, 1);
                    ctdRs.addAll(temp);
                } else {
                    ctdRs.addAll(singleMsgResultsGroup);
                }
            }
        }

        if ("global_search".equals(searchType) || "group_msg_search".equals(searchType)
                || "msg_search".equals(searchType)) {
            localResults = SearchManager.getInstance().getSearchedData(searchId, "group_msg_search");
            if (localResults != null && localResults.size() > 0) {
                ArrayList groupMsgResultsGroup;
                // The group's nick name heads the title only when searchMsgWith contains "_" and
                // the group is found; otherwise the title is just the suffix.
                if (this.searchTargetJid != null) {
                    String hint = "";
                    if (this.searchMsgWith.contains("_")) {
                        Group g = GroupManager.getInstance().getGroupBySimpleName(searchMsgWith);
                        if (g != null)
                            hint = g.getNickName();
                    }
                    hint = hint + ResourceUtils.getString(context, StringResourceIds.x_msg);
                    SearchResultModel model = new SearchResultModel(12, null, 1, hint);
                    ctdRs.add(model);
                    groupMsgResultsGroup = SearchManager.getInstance().
                            filterMessageModel(searchMsgWith, localResults);
                } else {
                    groupMsgResultsGroup = SearchManager.getInstance().getMessageModelGroup(localResults);
                    String hint = ResourceUtils.getString(context, StringResourceIds.search_result_title_group_msg);
                    SearchResultModel model = new SearchResultModel(12, null, 1, hint);
                    ctdRs.add(model);
                }
                if ("global_search".equals(searchType)) {
                    ArrayList temp = new ArrayList();
                    addGlobalSearchLimited(temp, groupMsgResultsGroup, 6
                            , searchType, 2);
                    ctdRs.addAll(temp);
                } else {
                    ctdRs.addAll(groupMsgResultsGroup);
                }
            }
        }

        // Call logs are not filtered by chat and do not add the remote-search rows.
        if ("global_search".equals(searchType) || "calllog_search".equals(searchType)) {
            localResults = SearchManager.getInstance().getSearchedData(searchId,
                    "calllog_search");
            if (localResults != null && localResults.size() > 0) {
                String hint = ResourceUtils.getString(context, StringResourceIds.search_result_title_calllog);
                SearchResultModel model = new SearchResultModel(12, null, 1, hint);
                ctdRs.add(model);
                if ("global_search".equals(searchType)) {
                    ArrayList temp = new ArrayList();
                    addGlobalSearchLimited(temp, localResults, 11, searchType, -1);
                    ctdRs.addAll(temp);
                } else if ("calllog_search".equals(searchType)) {
                    ctdRs.addAll(localResults);
                }
            }
        }

        // Reset on each build to count the nameless type-17 row; each server row below adds one.
        localResultCount = 1;
        if (needRemoteSearch) {
            // The remote tail is an optional title when AppConfigManager is initialized, then one
            // nameless type-17 row that starts the general remote search, then the per-server
            // rows.
            if (AppConfigManager.initialized) {
                ctdRs.add(new SearchResultModel(12, null, 1, ResourceUtils.getString(context, StringResourceIds.box_content_23)));
            }
            SearchResultModel serverModel = new SearchResultModel();
            serverModel.setType(17);
            ctdRs.add(serverModel);
            ConcurrentHashMap<String, Akeychat.ServerSyncResponseV2> friendServers = AppConfigManager.getInstance().getFriendServers();
            String searchName = localSearchKey;
            String key = "";
            String code = "";
            // A key of the form "name:prefix", with ASCII or full-width colon, narrows the
            // servers. For "alice:ab" with servers "abc1" and "xyz", only "alice:abc1" is added.
            // "alice:" splits into one part, so every server gets "alice:<id>". The ASCII colon
            // wins when both kinds are present.
            if (localSearchKey.contains(":") || localSearchKey.contains("：")) {
                String[] arr = localSearchKey.contains(":") ? localSearchKey.split(":") : localSearchKey.split("：");
                if (arr.length > 1) {
                    code = arr[arr.length - 1];
                    key = arr[0];
                    Log.i(TAG, "serverIdStartChar is " + code);
                } else if (arr.length == 1) {
                    searchName = arr[0];
                }
            }
            // Server rows follow the key order of the friend-server map and are named
            // "<name>:<serverId>".
            if (friendServers.size() > 0) {
                Set<String> serverIds = friendServers.keySet();
                for (String serverId : serverIds) {
                    serverModel = new SearchResultModel();
                    if (!TextUtils.isEmpty(code)) {
                        if (!serverId.startsWith(code)) continue;
                        searchName = key;
                    }
                    serverModel.setName(searchName + ":" + serverId);
                    serverModel.setType(17);
                    localResultCount++;
                    ctdRs.add(serverModel);
                }
            }
        }
        return ctdRs;
    }

    /**
     * Tip text under the empty-result panel, filled in init.
     */
    private TextView tipsView;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK replies act: requests 50 and 51 add the returned user with the returned
        // tips, 53 sends a group join request, and 25 sets the country shown in the phone dialog.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 50: {
                    String tips = data.getStringExtra("ver_tips_key");
                    String aimUser = data.getStringExtra("aim_user");
                    Log.d(TAG, "modify user key,jid:" + aimUser);
                    User user = UserManager.getInstance().getUserInfoByJid(aimUser);
                    // Empty tips become null before the add, and the add runs only when the notice
                    // store returns something other than -1.
                    if (tips == null || tips.length() == 0) {
                        tips = null;
                    }
                    if (NoticeManager.getInstance().newAddFriendRequestNotice(user) != -1) {
                        AkeyChatUtils.addUser(user, tips, true);
                        resultAdapter.notifyDataSetChanged();
                    } else {
                        Log.d(TAG, "The database did not write data");
                    }
                    break;
                }
                case 51: {
                    String tips = data.getStringExtra("ver_tips_key");
                    String aimUser = data.getStringExtra("aim_user");
                    Log.i(TAG, "add user:" + aimUser + ",tips:" + tips);
                    AkeyChatUtils.addUser(UserManager.getInstance().getUserInfoByJid(aimUser), tips, false);
                    break;
                }
                case 53: { //加群
                    String aimUser = data.getStringExtra("aim_user");
                    String tips = data.getStringExtra("ver_tips_key");
                    // A missing group name or a dead connection ends the request; otherwise
                    // joinRequestTime stamps it and the send happens on an EventBus background
                    // thread in onEventAsync(JoinGroupRequestEvent), whose result event is matched
                    // by the same stamp.
                    if (aimUser == null) {
                        Log.w(TAG, "simple name is null");
                        return;
                    }
                    Log.i(TAG, "my tips is :" + tips);
                    if (!ConnectionManager.XmppConnectionManager.getInstance().isEffective()) {
                        Log.w(TAG, "net error op failed");
                        getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.net_err_op_failed));
                        return;
                    }
                    getIBaseActivity().showPGDialog(ResourceUtils.getString(context, StringResourceIds.sending_join_request));
                    joinRequestTime = System.currentTimeMillis();
                    EventBus.getDefault().post(new JoinGroupRequestEvent(joinRequestTime, aimUser, tips));
                    break;
                }
                case 25: { //select country
                    // The dialog label is updated only when the dialog has already been built.
                    if (data != null) {
                        String countryName = data.getStringExtra("countryName");
                        String countryCode = data.getStringExtra("countryNumber");
                        this.countryName = countryName;
                        this.countryCode = countryCode;
                        if (countryCodeView != null) {
                            countryCodeView.setText(String.format("%s +%s", countryName, countryCode));
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Stamp of the latest join request, -1 until one is sent; request and result events carrying
     * another stamp are logged and ignored.
     */
    private long joinRequestTime = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before content is set, so it comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds2.search_activity_layout);
        hostContext = this;
        init();
        // EventBus registration follows init, and the key-status receiver lets the title theme
        // follow status changes; both are undone in onDestroy.
        EventBus.getDefault().register(this);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AppConstants.auKeyStatusUpdateAction);
        AkeyChatUtils.registerNewReceiver(this, this.networkReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        // Cached search data for this id is cleared only by global, user-and-group and message
        // pages; pages of other types leave it in SearchManager.
        EventBus.getDefault().unregister(this);
        unregisterReceiver(this.networkReceiver);
        getIBaseActivity().dismissPGDialog();
        //销毁时，判断是否清空数据
        if ("global_search".equals(searchType) || "u_g_search".equals(searchType)
                || "msg_search".equals(searchType))
            SearchManager.getInstance().clearSearchedData(searchId, searchType);
        super.onDestroy();
    }

    public class ResultClickListener implements View.OnClickListener {
        /**
         * Passed to onResultClicked as lax; true for the adapter's secondary listener.
         */
        private boolean isSecondaryClick;

        public ResultClickListener(boolean lax) {
            this.isSecondaryClick = lax;
        }

        @Override
        public void onClick(View v) {
            onResultClicked(v, isSecondaryClick);
        }
    }

    /**
     * Runs on an EventBus background thread for a TimedContent posted by startSearch; events for
     * other ids are only logged. The search runs on IO, its rows are built in the map step, and
     * the main thread replaces every row, checking the id again because a newer search may have
     * started meanwhile.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventAsync(TimedContent ct) {
        //获取数据的是搜索耗时最长的一步，因此只能异步搜索，主线程处理
        if (searchId == ct.timestamp) {
            // The lock on searchResults is held while the chain is assembled and subscribed; the
            // subscribed work itself runs later on other threads.
            synchronized (searchResults) {
                SearchManager.getInstance().searchDataBySearchType(ct.content, ct.timestamp, searchType,
                        searchTargetJid).subscribeOn(Schedulers.io()).map(datas -> mapLocalSearchData(ct, (List) datas))
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(new RxObserver() {
                    @Override
                    public void onNext(Object o) {
                        if (searchId != ct.timestamp) return;
                        getSearchResults().clear();
                        getSearchResults().addAll((ArrayList) o);
                        updateResultVisibility(ct.timestamp);
                        Log.i(TAG, "all search progress will finish");
                    }

                    @Override
                    public void onError(Throwable t) {
                        getIBaseActivity().dismissPGDialog();
                        t.printStackTrace();
                        Log.i(TAG, "all search progress encounter exception");

                    }

                    @Override
                    public void onComplete() {
                        getIBaseActivity().dismissPGDialog();
                        Log.i(TAG, "local search progress complete");
                    }
                });
            }
        } else {
            Log.w(TAG, "other search-async,my id:" + searchId + ",other id:" + ct.timestamp + ",type:" + searchType);
        }
    }

    /**
     * Result of the join request sent by onEventAsync(JoinGroupRequestEvent): only the matching
     * stamp closes the dialog and passes the result to GroupManager, with a toast when the status
     * is "success".
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(JoinGroupResultEvent jgre) {
        if (joinRequestTime == jgre.requestTime) {
            getIBaseActivity().dismissPGDialog();
            GroupManager.getInstance().handleRequestJoinGroupResult(jgre);
            if ("success".equals(jgre.status))
                getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.join_group_req_suc));
        } else {
            Log.w(TAG, "other event-main");
        }

    }

    /**
     * Back finishes with no transition and still passes the key on to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(0, 0);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Hides the keyboard whenever the page pauses.
     */
    @Override
    public void onPause() {
        super.onPause();
        getIBaseActivity().closeInput();
    }

    /**
     * Re-applies the title theme in case the status changed while paused, then focuses the input.
     */
    @Override
    protected void onResume() {
        super.onResume();
        updateTitleTheme();
        searchInput.requestFocus();
    }

    /**
     * User changes only redraw the rows; nothing is searched again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserEvent ue) {
        if (resultAdapter != null) {
            resultAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the event's text in a one-button alert closed by onDismissNetworkAlertClick.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(StringEvent se) {
        getIBaseActivity().showAlertDialog(se.getStr(), ResourceUtils.getString(context, StringResourceIds.know), this::onDismissNetworkAlertClick, true);
    }

    /**
     * Closes any open dialog and shows the event's tips, or the default forbidden-add text when
     * they are empty.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TipsEvent se) {
        getIBaseActivity().dismissAlertDialog();
        getIBaseActivity().dismissPGDialog();
        String tips = TextUtils.isEmpty(se.getTips()) ? ResourceUtils.getString(context, StringResourceIds.forbidden_add_friend) : se.getTips();
        getIBaseActivity().showToast(tips);
    }

    /**
     * The join request is sent here off the main thread, and the returned status is posted as a
     * JoinGroupResultEvent with the same stamp for the main-thread handler.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventAsync(JoinGroupRequestEvent jqre) {
        if (joinRequestTime == jqre.requestTime) {
            String status = GroupManager.getInstance().sendJoinGroupRequest(jqre.simpleName, jqre.tips);
            EventBus.getDefault().post(new JoinGroupResultEvent(joinRequestTime, status, jqre.simpleName));
        } else {
            Log.w(TAG, "other event-async");
        }
    }

}
