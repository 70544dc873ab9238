package ak.im.ui.activity;

import ak.im.LayoutRes2;
import app.im.ResourceIds;
import app.im.StringResourceIds;
import app.im.ui.view.AdvancedWebView;
import flavor.AppFlavor;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.TextView;

import ak.im.module.IMMessage;
import im.utils.AkeyChatUtils;

import com.asim.protobuf.Akeychat;

/**
 * A web page in the app: the URL its caller passes ("ak-url-k", or the shared page of
 * "ak-s-w-k", or the channel article of "a-m-k"), or the service terms and privacy policy for
 * those purposes, with the caller's title ("name-key") or else the page's own. Back goes back in the page history first.
 */
public class WebViewActivity extends SwipeBackActivity {
    /** Purpose code of a channel article ("a-m-k"), shown from its address. */
    private static final String PURPOSE_ARTICLE = "5ededa3c69349f30";
    /** Purpose code of the service terms page. */
    private static final String PURPOSE_SERVICE_TERMS = "62c151646774c20e";
    /** Purpose code of the privacy policy page. */
    private static final String PURPOSE_PRIVACY = "234fr56gce5gc5t5";

    String mPurpose;
    String mTitle;
    TextView mTitleView;
    View mProgressView;
    AdvancedWebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes2.activity_webview_layout);
        Intent intent = getIntent();
        mPurpose = intent.getStringExtra("purpose");
        mTitle = intent.getStringExtra("name-key");
        String url = intent.getStringExtra("ak-url-k");
        if ("ak-share-web".equals(mPurpose)) {
            Akeychat.AKWebShare share = (Akeychat.AKWebShare) intent.getSerializableExtra("ak-s-w-k");
            if (share != null) {
                url = share.getWebUrl();
                mTitle = share.getTitle();
            }
        } else if (PURPOSE_ARTICLE.equals(mPurpose)) {
            IMMessage.ArticleMsgInfo article = intent.getParcelableExtra("a-m-k");
            if (article != null) {
                url = AkeyChatUtils.getArticleUrl(article.articleId);
                mTitle = article.articleTitle;
            }
        } else if (PURPOSE_SERVICE_TERMS.equals(mPurpose)) {
            url = AppFlavor.getDefaultUserAgreement();
            mTitle = getString(StringResourceIds.agreement_title);
        } else if (PURPOSE_PRIVACY.equals(mPurpose)) {
            url = AppFlavor.getDefaultPrivacy();
            mTitle = getString(StringResourceIds.privacy_user_agreement);
        }

        mTitleView = findViewById(ResourceIds.tv_title_back);
        mTitleView.setText(mTitle);
        mTitleView.setOnClickListener(v -> finish());
        mProgressView = findViewById(ResourceIds.progress);
        mWebView = findViewById(ResourceIds.webView);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebViewChromeClient(this, mWebView, mWebView,
                (ViewGroup) findViewById(ResourceIds.videoLayout)));
        if (intent.getBooleanExtra("web_forbidden_copy", false)) {
            // No long press, so no text selection and no copy.
            mWebView.setLongClickable(false);
            mWebView.setOnLongClickListener(v -> true);
        }
        if (!TextUtils.isEmpty(url)) {
            mWebView.loadUrl(url);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // File choices asked for by the page come back here.
        mWebView.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mWebView.onResume();
    }

    @Override
    protected void onPause() {
        mWebView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            mWebView.destroy();
        }
        super.onDestroy();
    }
}
