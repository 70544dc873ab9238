package app.im.ui.view;

import im.utils.FileUtil;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.io.File;

/**
 * A WebView that lets pages pick files and play video full screen. A page's file input opens the
 * system chooser (or the app's own image chooser, see selfDefineImageChoose); the host activity
 * hands its activity results to onActivityResult, which passes the picked files back to the page.
 */
public class AdvancedWebView extends WebView {
	/** The request code of the system file chooser started for a page. */
	public static final int REQUEST_CODE_FILE_PICKER = 51426;

	private ValueCallback<Uri> singleFileCallback;
	private ValueCallback<Uri[]> fileCallback;

	public AdvancedWebView(Context context) {
		super(context);
	}

	public AdvancedWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AdvancedWebView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * The app picks the file with its own chooser; the result, handed to onActivityResult, goes to
	 * the given callback (of the single-file or the multi-file form).
	 */
	public void selfDefineImageChoose(ValueCallback<Uri> single, ValueCallback<Uri[]> multiple) {
		cancelPending();
		singleFileCallback = single;
		fileCallback = multiple;
	}

	private void cancelPending() {
		if (fileCallback != null) {
			fileCallback.onReceiveValue(null);
		}
		if (singleFileCallback != null) {
			singleFileCallback.onReceiveValue(null);
		}
		fileCallback = null;
		singleFileCallback = null;
	}

	private void deliver(Uri[] uris) {
		if (fileCallback != null) {
			fileCallback.onReceiveValue(uris);
		}
		if (singleFileCallback != null) {
			singleFileCallback.onReceiveValue(uris == null || uris.length == 0 ? null : uris[0]);
		}
		fileCallback = null;
		singleFileCallback = null;
	}

	/**
	 * Passes the files picked for the page back to it: from the system chooser
	 * (REQUEST_CODE_FILE_PICKER), or from the app's own chooser (a gallery result, or the photo
	 * just taken). A cancelled pick gives the page no file.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (fileCallback == null && singleFileCallback == null) {
			return;
		}
		if (resultCode != Activity.RESULT_OK) {
			deliver(null);
			return;
		}
		if (requestCode == REQUEST_CODE_FILE_PICKER) {
			deliver(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
			return;
		}
		if (data != null && data.getData() != null) {
			deliver(new Uri[]{data.getData()});
		} else if (!TextUtils.isEmpty(FileUtil.shotTempImagePath) && new File(FileUtil.shotTempImagePath).exists()) {
			deliver(new Uri[]{Uri.fromFile(new File(FileUtil.shotTempImagePath))});
		} else {
			deliver(null);
		}
	}

	/**
	 * The chrome client of an AdvancedWebView: opens the system chooser for a page's file input,
	 * and shows full-screen video in the given container in place of the page view.
	 */
	public class ChromeClient extends WebChromeClient {
		private final View pageView;
		private final ViewGroup videoContainer;
		private View customView;
		private CustomViewCallback customViewCallback;

		/**
		 * @param pageView       the view hidden while a video plays full screen
		 * @param videoContainer where the full-screen video is shown
		 */
		public ChromeClient(View pageView, ViewGroup videoContainer) {
			this.pageView = pageView;
			this.videoContainer = videoContainer;
		}

		@Override
		public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
			Context context = getContext();
			if (!(context instanceof Activity) || fileChooserParams == null) {
				return false;
			}
			selfDefineImageChoose(null, filePathCallback);
			try {
				((Activity) context).startActivityForResult(
						Intent.createChooser(fileChooserParams.createIntent(), null), REQUEST_CODE_FILE_PICKER);
				return true;
			} catch (ActivityNotFoundException e) {
				fileCallback = null;
				return false;
			}
		}

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			if (customView != null) {
				callback.onCustomViewHidden();
				return;
			}
			customView = view;
			customViewCallback = callback;
			if (videoContainer != null) {
				videoContainer.addView(view);
				videoContainer.setVisibility(VISIBLE);
			}
			if (pageView != null) {
				pageView.setVisibility(GONE);
			}
		}

		@Override
		public void onHideCustomView() {
			if (customView == null) {
				return;
			}
			if (videoContainer != null) {
				videoContainer.removeView(customView);
				videoContainer.setVisibility(GONE);
			}
			if (pageView != null) {
				pageView.setVisibility(VISIBLE);
			}
			customView = null;
			if (customViewCallback != null) {
				customViewCallback.onCustomViewHidden();
				customViewCallback = null;
			}
		}
	}
}
