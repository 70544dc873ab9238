/*
 * Chrome client for the WebViewActivity's AdvancedWebView that drives the activity's own UI from
 * page events. It stretches mProgressView in proportion to load progress, copies the page title
 * into mTitleView for some purposes, and routes image file pickers to the app's own chooser
 * dialog. It reads and writes the activity's fields directly, so those views must be set before
 * page events arrive.
 */
package ak.im.ui.activity;

import app.im.ui.view.AdvancedWebView;
import im.utils.AkeyChatUtils;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.RelativeLayout;

class WebViewChromeClient extends AdvancedWebView.ChromeClient {

    WebViewActivity activity;

    WebViewChromeClient(WebViewActivity webViewActivity, AdvancedWebView webView, View view, ViewGroup viewGroup) {
        // Qualified superclass constructor call. ChromeClient is an inner class of AdvancedWebView, so
        // webView serves as its outer instance.
        webView.super(view, viewGroup);
        this.activity = webViewActivity;
    }

    @Override
    public void onProgressChanged(WebView webView, int i) {
        super.onProgressChanged(webView, i);

        // Progress runs from 0 to 100 and is scaled to the screen width. For example, 40 on a
        // 1080-pixel-wide screen sets a width of 432.
        int widthToSet = (int)((i / 100.0f) * activity.mScreenWidth);
        RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) activity.mProgressView.getLayoutParams();
        layout.width = widthToSet;
        activity.mProgressView.setLayoutParams(layout);
    }

    @Override
    public void onReceivedTitle(WebView webView, String s) {
        super.onReceivedTitle(webView, s);
        /*显示标题*/
        if (("ak-url".equals(activity.mPurpose)
                || "ak-share-web".equals(activity.mPurpose)
                || "work-space".equals(activity.mPurpose)
                || "bot-menu".equals(activity.mPurpose))
                && TextUtils.isEmpty(activity.mTitle)) {
            // The page title is used only for these four purposes, and only when the activity has
            // no title of its own.
            activity.mTitleView.setText(s);
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        if (fileChooserParams != null) {
            // Only the first accept type is checked. An image type goes to the app's chooser, and
            // returning true tells the WebView that the callback will be answered later.
            if (fileChooserParams.getAcceptTypes()[0].startsWith("image")) {
                activity.mWebView.selfDefineImageChoose(null, filePathCallback);
                DialogInterface.OnCancelListener cancelListener = dialog -> onImageChooserCancel(dialog);
                AkeyChatUtils.showDialogChooseImage(activity.getIBaseActivity(), cancelListener);
                return true;
            }
        }
        return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
    }

    private void onImageChooserCancel(DialogInterface dialogInterface) {
        // On cancel, the web view receives a RESULT_CANCELED result with null data under this
        // request code.
        activity.mWebView.onActivityResult(51426, Activity.RESULT_CANCELED, null);
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage message) {
        // Returning false leaves console messages to the WebView's default handling.
        return false;
    }
}
