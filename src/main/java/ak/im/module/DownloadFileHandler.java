/*
 * An Android Handler that receives download messages whose obj is a DownloadInfo, keeps only those
 * whose unique id equals its tag, and routes them to one destination. An AttachManageActivity row
 * is updated first; failing that, a FileTransferListener is called; otherwise an EventBus event is
 * posted and every registered list adapter is updated. The constructor used decides which route
 * applies. msg.what 2 means progress, 3 success and 5 failure, while 4 is only forwarded on the
 * EventBus route.
 */
package ak.im.module;

import app.im.StringResourceIds;
import app.im.ColorResourceIds;
import ak.im.ui.view.AttachFileAdapter;
import app.im.ui.view.MessageListAdapter;
import app.attach.AdapterListView;
import app.callback.FileTransferListener;
import app.event.TransferProgressEvent;
import ak.im.ui.activity.AttachManageActivity;
import ak.im.ui.activity.IBaseActivity;
import im.utils.EventBusHelper;
import im.utils.Log;
import im.utils.ResourceUtils;
import ak.view.AKeyDialog;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.util.ArrayList;

public class DownloadFileHandler extends Handler{
	
	private static final String TAG = "DownloadFileHandler";
	private Activity mActivity = null;
	private ArrayList<AdapterListView> mViews;
	/**
	 * Set only by the three-argument constructor; when present it replaces the EventBus and
	 * adapter route.
	 */
	private FileTransferListener listener = null;
	String tag;

	public DownloadFileHandler(String tag, Activity activity) {
		this.tag = tag;
		this.mActivity = activity;
	}

	/**
	 * handler处理消息
	 * @param msg 消息对象
	 */
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// msg.obj must be a DownloadInfo or the cast throws.
		DownloadInfo info = (DownloadInfo) msg.obj;
        Log.debug(TAG,"lwxdownload activity "+(mActivity==null?"null":mActivity.getLocalClassName()));
		// Messages for other downloads share this handler type, so anything whose unique id
		// differs from tag is ignored.
		if(info==null||!tag.equals(info.getUniID())){
			return;
		}
        if(mActivity instanceof AttachManageActivity){
            // Looks up the list row by the download's position; the row may be null if it is off
            // screen.
            AttachFileAdapter.FileViewHolder holder = ((AttachManageActivity)mActivity).getViewHolderByPos(info.getPos());
            if(holder!=null) {
                if (2 == msg.what) {
                    holder.getProgressBar().setVisibility(View.VISIBLE);
                    holder.getProgressShow().setVisibility(View.VISIBLE);
                    // Percentage from bytes done over total, e.g. 512 of 2048 gives 25.
                    int progress = (int) ((float) info.getCurrentProgerss() / (float) info.getTotal() * 100f);
                    holder.getProgressBar().setProgress(progress);
                    holder.getProgressShow().setText(progress + "%");
                    holder.getFileDownloadState().setText(ResourceUtils.getString(
                            mActivity, StringResourceIds.downloading));
                    holder.getFileDownloadState().setTextColor(mActivity.getResources().
                            getColor(ColorResourceIds.main_green));
                } else if (3 == msg.what) {
                    holder.getProgressBar().setVisibility(View.GONE);
                    holder.getProgressShow().setVisibility(View.GONE);
                    holder.getFileDownloadState().setText(ResourceUtils
                            .getString(mActivity, StringResourceIds.file_downloaded));
                    holder.getFileDownloadState().setTextColor(mActivity.
                            getResources().getColor(ColorResourceIds.main_green));
                } else if (5 == msg.what) {
                    holder.getProgressBar().setVisibility(View.GONE);
                    holder.getProgressShow().setVisibility(View.GONE);
                    holder.getFileDownloadState().setText(ResourceUtils
                            .getString(mActivity, StringResourceIds.file_undownload));
                    holder.getFileDownloadState().setTextColor(mActivity.getResources().
                            getColor(ColorResourceIds.red));
                }
            }
            // Returns even when no row was found, so the listener and EventBus routes never run
            // for this activity.
            return;
        }
        if(listener!=null){
            if (2 == msg.what) {
                listener.onRecvProgress(info.getCurrentProgerss(),info.getTotal(),info.getUniID());
            }else if (3 == msg.what) {
                listener.onRecvResult(true, info.getUniID(), "");
            } else if (5 == msg.what) {
                listener.onRecvResult(false, info.getUniID(), "");
            }
            // Like the activity route, this skips the EventBus and adapters.
            return;
        }
		if (2 == msg.what){
			EventBusHelper.sendEvent(new TransferProgressEvent(msg.what,info.getCurrentProgerss(),info.getTotal(),info.getUniID()));
		}else if (3 == msg.what || 5 == msg.
				what || 4==msg.what){
			// End states carry zero progress values; only the unique id and the what code matter.
			EventBusHelper.sendEvent(new TransferProgressEvent(msg.what, 0, 0, info.getUniID()));
		}
        // mViews is only non-null after registerView or the AdapterListView constructor.
        if(mViews==null)return;
		
        // Every registered adapter gets the info for every message that passed the tag filter,
        // including what codes not handled above.
        for(AdapterListView view:mViews){
        	MessageListAdapter adapter = view.getAdapter();
        	if(adapter!=null){
        		adapter.updateItemWhenDownloadingFile(info);
        	}else{
        		Log.w(TAG,"download handler is null");
        	}
        }		
	}
	
	/**
	 * Creates the list lazily; adding the same view twice keeps two entries, and unregisterView
	 * removes only one.
	 */
	public void registerView(AdapterListView view){
		if(mViews==null){
			mViews = new ArrayList<AdapterListView>(3);
		}
		mViews.add(view);
	}
	
	/**
	 * No activity is set here, so showFailedDialog does nothing for handlers built this way.
	 */
	public DownloadFileHandler(String tag, AdapterListView view){
		this.tag = tag;
		mViews = new ArrayList<AdapterListView>(3);
		mViews.add(view);
	}
	
	public void unregisterView(AdapterListView view){
		if(mViews==null){
			return;
		}
		this.mViews.remove(view);
	}

	public DownloadFileHandler(String tag, Activity activity, FileTransferListener listener){
		this.tag = tag;
		this.mActivity = activity;
		this.listener = listener;
	}

	/**
	 * Skips the dialog when the activity is gone or finishing, and shows it on the UI thread
	 * because callers may be on a worker thread.
	 */
	public void showFailedDialog(final String des){
		if(mActivity==null||mActivity.isFinishing())return;
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(mActivity !=null) {
					// Uses the activity's own alert when available, otherwise a standalone dialog
					// whose button only dismisses it.
					if(mActivity instanceof IBaseActivity){
						((IBaseActivity) mActivity).showAlertDialog(des,v -> {
							((IBaseActivity) mActivity).dismissAlertDialog();
						});
					}else {
						AKeyDialog dialog = new AKeyDialog(mActivity);
						dialog.setTip(des);
						dialog.setPositiveButton(ResourceUtils.getString(mActivity, StringResourceIds.submit), v -> {
							dialog.dismiss();
						});
						dialog.show();
					}
				}
			}
		});
	}
}
