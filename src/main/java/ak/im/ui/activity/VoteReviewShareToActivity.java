/*
 * Lets the user choose who can see a vote or review and returns that choice to the caller.
 * onCreate sets the title from the op extra, reads the current choice from share_to_k, applies the
 * title bar theme once and highlights the matching row. Each click method stores its value,
 * updates the icons and returns RESULT_OK with share_to_k before closing.
 */
package ak.im.ui.activity;

import app.im.StringResourceIds;
import im.sdk.manager.AKeyManager;
import im.utils.ResourceUtils;
import app.im.ColorRes2;
import app.im.DrawableResources2;
import app.im.ResourceIds;
import app.im.ResourceIds2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

public class VoteReviewShareToActivity extends SwipeBackActivity {

    TextView titleBackView;
    View privateView;
    View ownerMgrView;
    View publicView;
    /**
     * Holds the choice: 1, 2 or 3 from the private, owner-manager and public clicks, or -1 from
     * clickForever; it is 1 when the extra is absent.
     */
    int shareTo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds2.activity_vote_review_share_to);
        titleBackView = findViewById(ResourceIds.tv_title_back);
        privateView = findViewById(ResourceIds.rl_private);
        ownerMgrView = findViewById(ResourceIds.rl_owner_mgr);
        publicView = findViewById(ResourceIds.rl_public);
        titleBackView.setOnClickListener((v) -> onBackClick(v));
        Intent i = getIntent();
        // An op extra equal to "review" selects the review title; any other value, or none, gives
        // the vote title.
        if ("review".equals(i.getStringExtra("op"))) {
            titleBackView.setText(ResourceUtils.getString(this, StringResourceIds.review_share_to));
        } else {
            titleBackView.setText(ResourceUtils.getString(this, StringResourceIds.vote_share_to));
        }
        shareTo = i.getIntExtra("share_to_k", 1);
        updateTitleBarTheme();
        selectVisibleRange(shareTo);
    }

    private void onBackClick(View v) {
        finish();
    }

    /**
     * Values 1, 2 and 3 highlight the first, second or third icon. Any other value, including -1
     * from clickForever, falls to the last branch and highlights the first icon, just as 1 does.
     */
    private void selectVisibleRange(int newSelected) {
        ImageView icon1 = findViewById(ResourceIds.iv_1);
        ImageView icon2 = findViewById(ResourceIds.iv_2);
        ImageView icon3 = findViewById(ResourceIds.iv_3);

        if (newSelected == 1) {
            icon1.setImageResource(DrawableResources2.ic_visible_range_selected);
            icon2.setImageResource(DrawableResources2.ic_visible_range_unselect);
            icon3.setImageResource(DrawableResources2.ic_visible_range_unselect);
        } else if (newSelected == 2) {
            icon1.setImageResource(DrawableResources2.ic_visible_range_unselect);
            icon2.setImageResource(DrawableResources2.ic_visible_range_selected);
            icon3.setImageResource(DrawableResources2.ic_visible_range_unselect);
        } else if (newSelected == 3) {
            icon1.setImageResource(DrawableResources2.ic_visible_range_unselect);
            icon2.setImageResource(DrawableResources2.ic_visible_range_unselect);
            icon3.setImageResource(DrawableResources2.ic_visible_range_selected);
        } else {
            icon1.setImageResource(DrawableResources2.ic_visible_range_selected);
            icon2.setImageResource(DrawableResources2.ic_visible_range_unselect);
            icon3.setImageResource(DrawableResources2.ic_visible_range_unselect);
        }
    }

    /**
     * Runs once from onCreate; this screen registers no receiver, so the theme is not reapplied
     * later.
     */
    private void updateTitleBarTheme() {
        View headView = findViewById(ResourceIds.main_head);
        if (AKeyManager.isSecurity()) {
            headView.setBackgroundColor(getResources().getColor(ColorRes2.sec_title_unpress));
            titleBackView.setBackgroundResource(DrawableResources2.sec_title_selector);
        } else {
            headView.setBackgroundColor(getResources().getColor(ColorRes2.unsec_title_unpress));
            titleBackView.setBackgroundResource(DrawableResources2.unsec_title_selector);
        }
    }

    /**
     * The caller reads the choice back from the share_to_k extra, the same key used for the
     * incoming value.
     */
    private void returnResult() {
        Intent data = new Intent();
        data.putExtra("share_to_k", shareTo);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * The click methods are public and take a View, the form Android's android:onClick layout
     * attribute calls; nothing in this class invokes them.
     */
    public void clickForever(View view) {
        shareTo = -1;
        selectVisibleRange(shareTo);
        returnResult();
    }

    public void clickOwnerMgr(View view) {
        shareTo = 2;
        selectVisibleRange(shareTo);
        returnResult();
    }

    public void clickPrivate(View view) {
        shareTo = 1;
        selectVisibleRange(shareTo);
        returnResult();
    }

    public void clickPublic(View view) {
        shareTo = 3;
        selectVisibleRange(shareTo);
        returnResult();
    }
}
