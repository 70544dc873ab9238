/*
 * Shows the organization name and description of a channel. The channel name comes from an intent
 * extra and the channel is found with ChannelManager.getChannelAnyway. init builds two spannable
 * strings: one with the org name in gray after a label, and one with the description in gray at
 * 95% size, with its first line indented. The more button from the shared title layout is hidden.
 */
package ak.im.ui.activity;

import app.im.StringResourceIds;
import ak.im.module.AKChannel;
import im.sdk.manager.ChannelManager;
import im.utils.Log;
import im.utils.ResourceUtils;
import app.im.ColorRes2;
import app.im.ResourceIds;
import app.im.ResourceIds2;

import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.LeadingMarginSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

public class ChannelOrgIntroActivity extends SwipeBackActivity {

    TextView titleBackView;

    ImageView moreOpView;

    TextView orgNameView;
    TextView orgIntroView;

    private String TAG = ChannelOrgIntroActivity.class.getSimpleName();

    void onBackClick(View v) {
        finish();
    }

    private void init() {
        titleBackView = (TextView) findViewById(ResourceIds.tv_title_back);
        orgNameView = (TextView) findViewById(ResourceIds.tv_channel_org_name);
        orgIntroView = (TextView) findViewById(ResourceIds.tv_channel_org_intro);
        moreOpView = (ImageView) findViewById(ResourceIds.iv_other_op);
        titleBackView.setOnClickListener(this::onBackClick);
        // The title bar shows a fixed org-intro label instead of the channel's name.
        titleBackView.setText(ResourceUtils.getString(context, StringResourceIds.org_intro));

        String channelName = getIntent().getStringExtra("12CFF710F2357181");
        AKChannel channel = ChannelManager.getSingleton().getChannelAnyway(channelName);

        String orgNameTitle = ResourceUtils.getString(context, StringResourceIds.org_name) + ":  ";
        String orgName = channel.org;

        // The gray span starts right after the label. If the label were "Name", the prefix "Name:
        // " is 7 characters and gray covers index 7 to the end.
        SpannableStringBuilder builder = new SpannableStringBuilder(orgNameTitle + orgName);
        ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(ColorRes2.gray));
        // EXCLUSIVE_INCLUSIVE lets text added at the end of the span take on the gray color.
        builder.setSpan(span, orgNameTitle.length(), builder.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        orgNameView.setText(builder);


        String orgIntroTitle = ResourceUtils.getString(context, StringResourceIds.org_simple_intro) + ":\n";
        String orgDesc = channel.orgDes;
        // A null description becomes an empty string, so only the label and its newline are shown.
        builder = new SpannableStringBuilder(orgIntroTitle + (orgDesc == null ? "" : orgDesc));

        // The styling runs only for a non-empty description; otherwise the label stays unstyled
        // and the default line spacing is kept.
        if (!TextUtils.isEmpty(orgDesc)) {
            builder.setSpan(span, orgIntroTitle.length(), builder.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.95f);
            builder.setSpan(sizeSpan, orgIntroTitle.length(), builder.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            Paint p = orgIntroView.getPaint();
            Rect bounds = new Rect();
            // Adds 1.37x line spacing, set only when a description is present.
            orgIntroView.setLineSpacing(0, 1.37f);
            // Measures the first two characters of the label. The appended ":\n" guarantees the
            // string has at least two characters.
            p.getTextBounds(orgIntroTitle, 0, 2, bounds);
            Log.i(TAG, "get bounds info:" + bounds.toString() + ",w:" + bounds.width() + ",height:" + bounds.height());
            // The first-line indent equals the measured width and later lines get 0. Because the
            // span starts after the newline, only the first description line is indented, by about
            // two label characters.
            LeadingMarginSpan.Standard leadingMarginSpan = new LeadingMarginSpan.Standard(bounds.right - bounds.left, 0);
            builder.setSpan(leadingMarginSpan, orgIntroTitle.length(), builder.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        orgIntroView.setText(builder);

        moreOpView.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds2.activity_channel_org_intro);
        // init runs after setContentView because it looks up views in the inflated layout.
        init();
    }

}
