/*
 * Lets the user pick a chat font scale on a slider and previews it on sample message texts, then
 * relaunches the app when leaving with a changed scale. init maps the stored scale to a slider
 * position and resizes the previews on each pick; finish compares the current scale with the one
 * read at start to choose between a plain close and a full relaunch. A recreation with saved state
 * closes the screen at once without building it.
 */
package ak.im.ui.activity;

import ak.application.AKApplication;
import app.im.ResourceIds;
import app.im.ResourceIds2;
import ak.im.module.User;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.GlideImageManager;
import im.sdk.manager.UserManager;
import app.im.ui.view.CircleImageView;
import app.im.ui.view.SetTextSizeView;
import im.utils.Log;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class FontSizeActivity extends SwipeBackActivity {

    private TextView titleBackText;
    private SetTextSizeView textSizeView;
    private CircleImageView meAvatar;
    private CircleImageView user1Avatar;
    private CircleImageView user2Avatar;
    private TextView meText;
    private TextView user1Text;
    private TextView user2Text;
    private float originalFontSize;
    private boolean fromAKey;

    /**
     * Slider positions 0 to 7 map to these scales in order; the list index is the position
     * reported by SetTextSizeView.
     */
    private List fontScales = new ArrayList();

    private void init() {

        String zenchat = getIntent().getStringExtra("zenchat");
        fromAKey = !TextUtils.isEmpty(zenchat);

        fontScales.add(0.9f);
        fontScales.add(1f);
        fontScales.add(1.1f);
        fontScales.add(1.15f);
        fontScales.add(1.2f);
        fontScales.add(1.25f);
        fontScales.add(1.3f);
        fontScales.add(1.35f);

        meAvatar = findViewById(ResourceIds.font_icon_me);
        user1Avatar = findViewById(ResourceIds.font_icon_user1);
        user2Avatar = findViewById(ResourceIds.font_icon_user2);

        // Both sample incoming messages show the avatar of the user named customerservice; the
        // third preview shows the current user.
        User cs = UserManager.getInstance().getUserInfoByName("customerservice");
        GlideImageManager.getInstance().displayUserAvatar(cs,user1Avatar);
        GlideImageManager.getInstance().displayUserAvatar(cs,user2Avatar);

        User me = UserManager.getInstance().getUserMe();
        GlideImageManager.getInstance().displayUserAvatar(me,meAvatar);

        titleBackText = findViewById(ResourceIds.tv_title_back);
        textSizeView = findViewById(ResourceIds.SetTextSizeView);
        meText = findViewById(ResourceIds.font_text_me);
        user1Text = findViewById(ResourceIds.font_text_user_1);
        user2Text = findViewById(ResourceIds.font_text_user_2);

        originalFontSize = AppConfigManager.getInstance().getFontSize();
        // Exact float comparison against each entry; a stored size equal to none of them leaves
        // the slider at its default position.
        for(int i=0;i<fontScales.size();i++)
        {
            if(((float)fontScales.get(i)) == originalFontSize)
                textSizeView.setCurrentProgress(i);
        }
        titleBackText.setOnClickListener(this::onBackClick);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        textSizeView.setOnPointResultListener(new SetTextSizeView.OnPointResultListener() {
            @Override
            public void onPointResult(int position) {
                // The pick is stored at once so finish can read it; text size is scale times 16
                // times density in pixels, so scale 1.1 at density 2 gives 1.1 × 16 × 2 = 35.2 px.
                AppConfigManager.getInstance().setFontSize((Float) fontScales.get(position));
                meText.setTextSize(TypedValue.COMPLEX_UNIT_PX,(Float)fontScales.get(position)*16.0F*metrics.density);
                user1Text.setTextSize(TypedValue.COMPLEX_UNIT_PX,(Float)fontScales.get(position)*16.0F*metrics.density);
                user2Text.setTextSize(TypedValue.COMPLEX_UNIT_PX,(Float)fontScales.get(position)*16.0F*metrics.density);
                titleBackText.setTextSize(TypedValue.COMPLEX_UNIT_PX,(Float)fontScales.get(position)*16.0F*metrics.density);
            }
        });
    }

    private void onBackClick(View v) {
        finish();
    }

    /**
     * Set once the relaunch begins so any later finish call returns at once instead of starting
     * another relaunch.
     */
    boolean finishing = false;

    @Override
    public void finish() {
        if(finishing) return;
        float newSize =  AppConfigManager.getInstance().getFontSize();
        // A changed scale relaunches the app: the activity list is cleared, the size saved, both
        // launch flags reset, and a fresh task started at AKeyLauncherActivity when the zenchat
        // extra was non-empty, otherwise at MainActivity.
        if(originalFontSize != newSize)
        {
            finishing = true;
            AKApplication.clearActivityList();
            AppConfigManager.getInstance().saveFontSize(newSize);
            AKApplication.isAppLaunched= false;
            AKApplication.isMainLaunched = false;
            Intent intent = new Intent();
            if(fromAKey)
                intent.setClass(getApplicationContext(), AKeyLauncherActivity.class);
            else
                intent.setClass(getApplicationContext(), MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            // Zero animations make the swap to the relaunched screen immediate.
            overridePendingTransition(0, 0);
            super.finish();
        }else{
            super.finish();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // On recreation originalFontSize is set to the current size so finish sees no change and
        // just closes, skipping the relaunch and the layout.
        if(savedInstanceState == null){
            mAbnormalStart = false;
        }else{
            //异常启动
            Log.d("FontSizeActivity","savedInstanceState!=null");
            mAbnormalStart = true;
            originalFontSize = AppConfigManager.getInstance().getFontSize();
            finish();
            return;
        }
        setContentView(ResourceIds2.activity_font_size);
        init();
    }
}
