/*
 * Fragment that shows a searchable, paged list of public groups and acts as the view half of a
 * presenter pair. initViews wires the search box and the scroll listener to a
 * PublicGroupPresenterImpl. That presenter calls back through the GroupListView methods here
 * (initAdapter, notifyDataSetChanged, setLoadStatus, the querying dialog methods and setTotalUser)
 * to fill the list and its footer. Searches run on debounced text changes and on the Enter key,
 * and scrolling down to the footer asks for the next page. Tapping a group opens its chat when the
 * current user is a member, and a preview screen otherwise.
 */
package ak.im.ui.activity;

import app.im.ColorRes2;
import app.im.ResourceIds;
import app.im.ResourceIds2;
import app.im.StringResourceIds;
import ak.im.module.Group;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.GroupManager;
import app.im.ui.view.ProgressDialog;
import app.im.ui.view.PublicGroupAdapter;
import im.utils.AkeyChatUtils;
import im.utils.AutoSizeHelper;
import im.utils.Log;
import im.utils.ResourceUtils;
import app.presenter.impl.PublicGroupPresenterImpl;
import app.attach.GroupListView;
import app.contract.PublicGroupPresenter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import com.jakewharton.rxbinding2.widget.RxTextView;

public class PublicGroupFragment extends BaseFragment implements GroupListView {
    private View rootView;
    private Activity hostActivity;
    private Context appContext;
    private ListView groupListView = null;
    private TextView footerLoadingView;
    private PublicGroupAdapter groupAdapter;
    /**
     * Holds the one group last tapped. A new array is built on every click before it is handed to
     * GroupManager.
     */
    private SparseArray tempGroups;
    private EditText searchEditText;
    private Consumer searchConsumer;
    /**
     * Subscription for the debounced search stream. onDestroyView disposes it so that typing no
     * longer reaches the presenter once the view is gone.
     */
    private Disposable searchDisposable;
    /**
     * Created lazily on the first showQueringDialog and then reused for every later query.
     */
    private ProgressDialog queryingDialog;
    private PublicGroupPresenter presenter;

    /**
     * Runs from onCreateView after appContext is set, because the search hint is read through it.
     */
    private void initViews(View view) {
        groupListView = (ListView) view.findViewById(ResourceIds.address_book_listview);
        searchEditText = (EditText) view.findViewById(ResourceIds.search_enterprise_address_book);
        searchEditText.setHint(ResourceUtils.getString(appContext, StringResourceIds.search_public_group_hint));
        searchEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-down events are handled. Returning false still lets the EditText
                // process the key normally.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                            String key = searchEditText.getText().toString().trim();
                            Log.w("PublicGroupFragment", "search key:" + key);
                            // Keys shorter than two characters are ignored. An empty box on Enter
                            // does nothing, unlike the text-change path, which reloads the full
                            // list.
                            if (!TextUtils.isEmpty(key) && key.length() >= 2) {
                                presenter.queryPublicGroup(key,false);
                            }
                            break;
                        default:
                            break;
                    }
                }
                return false;
            }
        });
        // Example: typing "a" sends no query, "ab" queries "ab", and clearing the box queries with
        // a null key, which asks for the unfiltered list.
        searchConsumer = new Consumer<CharSequence>() {
            @Override
            public void accept(CharSequence s) throws Exception {
                String key = null;
                if (s != null) {
                    key = s.toString().trim();
                }
                if (!TextUtils.isEmpty(key) && key.length() >= 2) {
                    presenter.queryPublicGroup(key, false);
                } else if (TextUtils.isEmpty(key)) {
                    presenter.queryPublicGroup(null, false);
                }
            }
        };
        // textChanges emits the current text on subscribe, so an initial query runs once the
        // debounce has passed. Each later change only fires after 200 ms with no further edits,
        // and the result is delivered on the main thread.
        searchDisposable = RxTextView.textChanges(searchEditText)
                .debounce(200, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(searchConsumer);

        groupListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // ListView's count includes the footer row. This therefore fires when scrolling
                // has stopped with the footer as the last visible row.
                if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
                    presenter.loadNextPage();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        // The presenter is created last. The listeners above dereference it only when their events
        // fire later.
        presenter = new PublicGroupPresenterImpl(this);
    }

    private void onGroupItemClick(AdapterView parent, View view, int position, long id) {
        Log.i("PublicGroupFragment", "click this view");
        // The adapter stores the Group under the key VIEW_TAG_KEY.hashCode(). Rows without a Group
        // tag are ignored.
        Object tag = view.getTag(PublicGroupAdapter.VIEW_TAG_KEY.hashCode());
        if (!(tag instanceof Group)) {
            return;
        }

        Group group = (Group) tag;
        // Single-entry array keyed by the group's simple-name hash, passed to GroupManager before
        // either screen is opened.
        tempGroups = new SparseArray<>(1);
        tempGroups.put(group.getSimpleName().hashCode(), group);
        GroupManager.getInstance().setmTempGroups(tempGroups);
        // Membership is checked by full group name for the logged-in user. The preview screen
        // instead receives the simple name under "aim_group".
        if (GroupManager.getInstance().isMemberInGroupByName(AppConfigManager.getInstance().getUsername(), group.getName())) {
            AkeyChatUtils.startChatActivity(getActivity(), group.getName(), null, "group", null);
        } else {
            Intent intent = new Intent();
            intent.setClass(hostActivity, GroupPreviewActivity.class);
            intent.putExtra("aim_group", group.getSimpleName());
            startActivity(intent);
        }
    }

    private void onQueryCancelled(DialogInterface dialog) {
        Log.i("PublicGroupFragment", "cancel querying public group.");
        presenter.cancelQuery();
    }

    /**关闭查询数据的弹出框*/
    @Override
    public void dismissQueringDialog() {
        if (queryingDialog != null && queryingDialog.isShowing()) {
            queryingDialog.dismiss();
        }
    }

    /**为群组列表初始化适配器*/
    @Override
    public void initAdapter(List<Group> allPublicGroupInfo) {
        // The adapter is built only once, from the list passed on the first call. Later calls
        // reuse the existing adapter and set it on the list only if none is set yet.
        if (groupAdapter == null) {
            groupAdapter = new PublicGroupAdapter(hostActivity,allPublicGroupInfo);
        }
        if (groupListView.getAdapter() == null) {
            groupListView.setAdapter(groupAdapter);
        }
        // The click listener is installed again on every call. It routes to onGroupItemClick.
        groupListView.setOnItemClickListener((parent,view,position,id)->onGroupItemClick(parent,view,position,id));
    }

    @Override
    public void notifyDataSetChanged() {
        if (groupAdapter != null) {
            groupAdapter.notifyDataSetChanged();
        }
        groupListView.setVisibility(View.VISIBLE);
        // The footer is inflated once and attached only while the list has no footer, so repeated
        // refreshes never stack footers. It is added as non-selectable.
        if (groupListView.getFooterViewsCount() == 0) {
            if (footerLoadingView == null) {
                LayoutInflater inflater = LayoutInflater.from(hostActivity);
                footerLoadingView = (TextView) inflater.inflate(ResourceIds2.bottom_loading_txt, groupListView, false);
            }
            groupListView.addFooterView(footerLoadingView, null, false);
        }
    }

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Both fields refer to the same host activity.
        hostActivity = getActivity();
        appContext = getActivity();

        rootView = inflater.inflate(ResourceIds2.fragment_address_book, container, false);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The field is nulled after disposing, so a second call is a no-op.
        if (searchDisposable != null) {
            searchDisposable.dispose();
            searchDisposable = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the presenter after the fragment itself has been destroyed.
        presenter.destroy();
        if (searchConsumer != null) {
            searchConsumer = null;
        }
    }

    @Override
    public void setLoadStatus(int status, String key) {
        // Status codes: 1 shows loading, 2 shows the group total, 3 shows an empty result with or
        // without the search key, and 4 shows load complete on a white background. Any other value
        // changes nothing.
        if (status == 1) {
            if (footerLoadingView != null) {
                footerLoadingView.setText(ResourceUtils.getString(appContext, StringResourceIds.loading));
            }
        } else if (status == 2) {
            if (footerLoadingView != null) {
                // The count comes from the adapter. For example, with 35 groups loaded the
                // total_x_groups format string is filled with 35.
                footerLoadingView.setText(String.format(ResourceUtils.getString(appContext, StringResourceIds.total_x_groups), groupAdapter.getCount()));
            }
        } else if (status == 3) {
            if (footerLoadingView != null) {
                if (TextUtils.isEmpty(key)) {
                    footerLoadingView.setText(ResourceUtils.getString(appContext, StringResourceIds.nothing_group1));
                } else {
                    footerLoadingView.setText(String.format(ResourceUtils.getString(appContext, StringResourceIds.nothing_group2), key));
                }
            }
        }else if(status == 4){
            footerLoadingView.setText(ResourceUtils.getString(getContext(), StringResourceIds.load_complete));
            footerLoadingView.setBackgroundColor(ContextCompat.getColor(Objects.requireNonNull(getActivity()),ColorRes2.white));
        }
    }

    @Override
    public void setTotalUser(long totalUserCounts) {
        // Assumes the host is an AddressBookActivity. The title is rebuilt only when that
        // activity's current index is 1.
        AddressBookActivity addressBookActivity = (AddressBookActivity) getActivity();
        if (addressBookActivity != null) {
            addressBookActivity.setmTotalGroups(totalUserCounts);
            if (addressBookActivity.getmCurrentIndex() == 1) {
                addressBookActivity.setTitleByCurentFragment(1);
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void showQueringDialog() {
        if (hostActivity == null) {
            Log.w("PublicGroupFragment", "host activity is null");
            return;
        }
        // On creation, cancelling the dialog tells the presenter to cancel the running query
        // through onQueryCancelled.
        if (queryingDialog == null) {
            queryingDialog = new ProgressDialog(hostActivity);
            queryingDialog.setOnCancelListener(dialog->onQueryCancelled(dialog));
            queryingDialog.setTitle(ResourceUtils.getString(appContext, StringResourceIds.querying_pls_wait));
        }
        // Auto-sizing is cancelled on the host activity before the dialog is shown.
        if (getActivity() != null) {
            AutoSizeHelper.cancelAutoSize(getActivity());
        }
        queryingDialog.show();
    }

}
