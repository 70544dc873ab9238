/*
 * Shows one list of web file downloads in a fragment whose view is built in code: a vertical
 * layout holding a RecyclerView and an empty-state TextView that are toggled against each other.
 * The type field, set through setType before the view is created, picks the data source. Type 0
 * loads the in-progress list, and any other value loads the finished list and clears unread marks.
 * The fragment registers itself with DownloadFileManager as a DownloadCallback, so the manager
 * pushes progress, state changes and new entries into the adapter until onDestroy unregisters it.
 * Loading, deletion and unread clearing run on the io scheduler and deliver results on the main
 * thread.
 */
package ak.im.ui.activity;

import app.attach.DownloadCallback;
import app.event.NamedEvent;
import app.im.StringResourceIds;
import app.im.DimenIds;
import app.im.DrawableResources2;
import app.im.ui.view.WebFileDownloadAdapter;
import app.im.ui.view.RecyclerViewItemDecoration;
import ak.im.module.WebFileDownloadModel;
import im.sdk.manager.DownloadFileManager;
import im.utils.AkeyChatUtils;
import im.utils.DensityUtils;
import im.utils.EventBusHelper;
import im.utils.Log;
import im.utils.ResourceUtils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import rx.RxObserver;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class DownloadFragment extends BaseFragment implements DownloadCallback {
    /**
     * Cached from getActivity in onCreateView; getIBaseActivity casts it to BaseActivityDelegate,
     * so the host activity must implement that interface for the delete dialog to open.
     */
    private Activity activity;
    /**
     * Defaults to 0, so without a setType call before onCreateView the fragment shows the
     * in-progress list.
     */
    private int type;
    private RecyclerView recyclerView = null;
    /**
     * Created near the end of onCreateView; the manager callbacks check it for null because
     * registration happens before it exists.
     */
    WebFileDownloadAdapter adapter;
    private TextView emptyView;

    private IBaseActivity getIBaseActivity(){
        return ((BaseActivityDelegate)activity).getIBaseActivity();
    }

    /**
     * Clears unread status on download records in the background, then logs the updated count and
     * posts the default clear event through EventBusHelper. Runs when a non-zero type builds its
     * view and again in onDestroy.
     */
    private void clearUnreadRecords() {
        DownloadFileManager.getInstance().clearUnreadStatusInWebDownloadRecord()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RxObserver<Integer>() {
                    @Override
                    public void onNext(Integer integer) {
                        Log.i("DownloadFragment","update items count:"+integer);
                        EventBusHelper.sendEvent(NamedEvent.getDefaultClearEvent());
                    }
                });
    }

    /**
     * Manager callback for a new entry; ignored until the adapter exists, otherwise appended, and
     * the list replaces the empty view.
     */
    @Override
    public void addDownloadBean(WebFileDownloadModel b) {
        if(adapter == null) {
            return;
        }
        adapter.addOneItem(b);
        recyclerView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    /**
     * Deletes the record through the manager off the main thread and removes the row only when the
     * result is exactly Boolean.TRUE, so a false or null result leaves the list as it is; removing
     * the last row brings back the empty view.
     */
    private void deleteRecord(WebFileDownloadModel model) {
        DownloadFileManager.getInstance().
                deleteADownloadRecord(model)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RxObserver<Boolean>() {
                    @Override
                    public void onNext(Boolean list) {
                        if (!Boolean.TRUE.equals(list)) {
                            return;
                        }
                        adapter.removeOneItem(model);
                        if (adapter.getItemCount() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Acts only when type is exactly 1, so type 0 or any other value is left untouched. It hands
     * null to refreshList and shows the empty view, and makes no call to the manager, so only the
     * displayed rows change.
     */
    public void clearDownloadRecord() {
        if(type == 1) {
            if(adapter != null) {
                adapter.refreshList(null);
            }
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the view without a layout resource. Both children start visible until observeList or
     * a callback picks one of them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            activity = getActivity();
            LinearLayout rootView = new LinearLayout(activity);
            rootView.setOrientation(LinearLayout.VERTICAL);
            rootView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
            recyclerView = new RecyclerView(this.activity);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
            recyclerView.setLayoutParams(params);
            rootView.addView(recyclerView);
            emptyView = new TextView(activity);
            Observable<List<WebFileDownloadModel>> observable;
            // Type 0 observes in-progress records with the matching empty text; every other type
            // observes finished records and starts clearing their unread marks right away.
            if(type == 0){
                observable = DownloadFileManager.getInstance().loadDownloading();
                emptyView.setText(ResourceUtils.getString(getContext(),StringResourceIds.nothing_downloading_content));
            } else {
                 observable = DownloadFileManager.getInstance().loadDownload();
                 emptyView.setText(ResourceUtils.getString(getContext(),StringResourceIds.nothing_downloaded_content));
                clearUnreadRecords();
            }
            // The icon sits above the empty text; setCompoundDrawables needs explicit bounds, so
            // they are first set to the drawable's minimum size.
            Drawable drawable = activity.getResources().getDrawable(DrawableResources2.ic_empty_download_content, null);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            emptyView.setCompoundDrawables(null,drawable,null,null);
            LinearLayout.LayoutParams emptyParams =  new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            emptyParams.gravity = Gravity.CENTER;
            emptyParams.topMargin = getResources().getDimensionPixelSize(DimenIds.empty_download_drawable_top_margin);
            emptyView.setCompoundDrawablePadding(getResources().getDimensionPixelSize(DimenIds.empty_download_drawable_txt_padding));
            emptyView.setGravity(Gravity.CENTER);
            emptyView.setTextColor(Color.parseColor("#999999"));
            emptyView.setLayoutParams(emptyParams);
        rootView.addView(emptyView);
            // Subscribing before the adapter is created works for the list load because onNext is
            // posted to the main thread and runs after this method returns.
            observeList(observable);
            DownloadFileManager.getInstance().registerDownloadView(this);
            Context context = activity;
            // Starts with an empty list; observeList fills it through refreshList.
            adapter = new WebFileDownloadAdapter(context,new ArrayList<WebFileDownloadModel>());
            adapter.setClick(v -> {
                onItemClicked(v);
            });
            // Long-click deletion is attached only for type 1, so a type other than 0 or 1 still
            // gets the finished list but without deletion.
            if(type == 1){
                adapter.setLongClick(v -> {
                   return onItemLongClicked(context,v);
                });
           }
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            RecyclerViewItemDecoration.Builder2 builder = RecyclerViewItemDecoration.Builder2.defaultBuilder(context);
            // Dividers are inset 63dp from the left, converted to pixels by DensityUtils.
            builder.setMarginLeft(DensityUtils.dip2px(63.0f));
            RecyclerViewItemDecoration d = new RecyclerViewItemDecoration(context,builder.build());
            recyclerView.addItemDecoration(d);
            recyclerView.setAdapter(adapter);
        return rootView;
    }

    /**
     * Rows carry their WebFileDownloadModel as the view tag. A click opens the local file only
     * when downloadStatus is 1; any other status or tag type does nothing.
     */
    private void onItemClicked(View v) {
        Object tag = v.getTag();
        if(tag instanceof WebFileDownloadModel){
            WebFileDownloadModel model = (WebFileDownloadModel) tag;
            if(model.downloadStatus == 1) {
                AkeyChatUtils.openFile(activity, model.localPath);
            }
        }
    }

    /**
     * Always returns true, so the long click is consumed even when the tag is not a model and no
     * dialog opens. Confirming the dialog calls onDeleteConfirmed with the same tag.
     */
    private boolean onItemLongClicked(Context context, View v) {
        Object tag =  v.getTag();
        if(tag instanceof WebFileDownloadModel) {
            String message = ResourceUtils.getString(context, StringResourceIds.delete_selected_file);
            getIBaseActivity().showAlertDialog(message,v1->{
                onDeleteConfirmed(tag,v1);
            });
         }
        return true;
    }

    /**
     * Dismisses the dialog before the asynchronous delete starts; the cast holds because
     * onItemLongClicked only offers the dialog for a WebFileDownloadModel tag. The clicked view
     * argument is not used.
     */
    private void onDeleteConfirmed(Object tag,View v1){
        getIBaseActivity().dismissAlertDialog();
        deleteRecord((WebFileDownloadModel) tag);
    }

    /**
     * A non-empty result replaces the adapter contents and shows the list. An empty result shows
     * the empty view and leaves the adapter as it was.
     */
    private void observeList(Observable<List<WebFileDownloadModel>> observable) {
        observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RxObserver<List<WebFileDownloadModel>>() {
                    @Override
                    public void onNext(List<WebFileDownloadModel> list) {
                        if(list.size() > 0) {
                            recyclerView.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                            adapter.refreshList(list);
                        } else {
                            emptyView.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Unregisters first, so the manager stops calling back into a destroyed fragment, then clears
     * unread marks again whatever the type.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        DownloadFileManager.getInstance().unregisterDownloadView(this);
        clearUnreadRecords();
    }

    /**
     * Takes effect only if called before onCreateView, which reads type once to choose the data
     * source and the long-click listener.
     */
    public void setType(int type) {
        this.type = type;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    /**
     * Forwards the progress for the download keyed by jid and id to the adapter unchanged; dropped
     * before the adapter exists.
     */
    @Override
    public void refreshDownloadProgress(String jid, int id, long allSize, long currentSize) {
        if(adapter == null)
            return;
        adapter.updateProgress(jid,id,allSize,currentSize);
    }

    /**
     * Only state updates with downloadStatus 1 are handled, and both fragment types receive the
     * same callback. Type 0 removes the entry and shows the empty view once no rows remain, while
     * other types insert it at the top. For example, when one of two in-progress rows reaches
     * status 1, the type 0 list drops to one row and the other list shows that entry first.
     */
    @Override
    public void refreshDownloadState(WebFileDownloadModel bean) {
        if(bean.downloadStatus != 1) {
            return;
        }
        if(adapter == null) {
            return;
        }
        if(type == 0) {
            adapter.removeOneItem(bean);
            if(adapter.getItemCount() == 0){
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        } else {
            adapter.addOneItemInFront(bean);
            if(adapter.getItemCount() > 0) {
                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }
        }
    }


}
