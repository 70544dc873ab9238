/*
 * Opens a swipe-back pager over a list of message ids and resolves each page's message only when
 * the pager builds that page. onCreate checks the extras first and finishes early if any is
 * missing, so the adapter and the index label can rely on a non-empty id list and a non-null
 * tapped message. The tapped message comes from the intent instead of a lookup, and the path
 * override applies only to its page. Each page shows a valid local file if there is one; otherwise
 * it loads the original image unless downloads are limited.
 */
package ak.im.ui.activity;

import ak.im.LayoutRes2;
import ak.im.module.ChatMessage;
import ak.application.AKApplication;
import app.im.ResourceIds;
import app.im.ui.view.PhotoPreview;
import im.sdk.manager.AKeyManager;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.MessageManager;
import im.utils.FileUtil;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

/**
 * Pages through the images of a chat ("message.im.key": their message ids), starting at the
 * tapped one ("message.im.key.count"). "attachment.file.path.key" names a local file to show for
 * the tapped image. Screenshots are blocked for unstable chats and in security mode.
 */
public class ChatImagePreviewActivity extends SwipeBackActivity {
    private ArrayList<String> ids;
    private ChatMessage tapped;
    private String tappedPath;
    private TextView indexView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Debug builds, and a config that allows screenshots, keep screenshots possible even here.
        if (getIntent().getBooleanExtra("unstable_chat", false) || AKeyManager.isSecurity()) {
            if (!AKApplication.isAppDebug() && !AppConfigManager.getInstance().supportScreenshot()) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }
        }
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes2.activity_chatimage_preview);
        ids = getIntent().getStringArrayListExtra("message.im.key");
        tapped = getIntent().getParcelableExtra("message.im.key.count");
        tappedPath = getIntent().getStringExtra("attachment.file.path.key");
        // Finishing here means the pager is never built, so getCount, showIndex and messageAt
        // never see a null list or message.
        if (ids == null || ids.isEmpty() || tapped == null) {
            finish();
            return;
        }
        indexView = findViewById(ResourceIds.tv_index);
        ViewPager pager = findViewById(ResourceIds.viewpager_chat_image);
        pager.setAdapter(new ImagePagerAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        // indexOf gives -1 when the tapped id is not in the list, and that is clamped to the first
        // page: with ids a, b, c, tapping b gives page 1 and the label "2/3", while an unknown id
        // gives page 0 and "1/3".
        int start = Math.max(0, ids.indexOf(tapped.getUniqueId()));
        pager.setCurrentItem(start, false);
        // Selecting the page that is already current fires no onPageSelected, so page 0 would
        // otherwise keep an empty label.
        showIndex(start);
    }

    private void showIndex(int position) {
        indexView.setText((position + 1) + "/" + ids.size());
    }

    /**
     * The lookup may find nothing; instantiateItem then shows an empty preview that can still be
     * tapped to close the screen.
     */
    private ChatMessage messageAt(int position) {
        String id = ids.get(position);
        if (id.equals(tapped.getUniqueId())) {
            return tapped;
        }
        return MessageManager.getInstance().getOneMessageByUniqueId(id);
    }

    private class ImagePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return ids.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ChatMessage message = messageAt(position);
            PhotoPreview preview = new PhotoPreview(ChatImagePreviewActivity.this);
            if (message != null) {
                preview.initData(message, "");
                // A message with no attachment yields a null path and goes to the download branch.
                String path = message == tapped && !TextUtils.isEmpty(tappedPath) ? tappedPath
                        : message.getAttachment() == null ? null : message.getAttachment().getSrcUri();
                // If the path is unusable and downloads are limited, the page keeps only what
                // initData set up.
                if (!TextUtils.isEmpty(path) && FileUtil.checkPathValid(path)) {
                    preview.displayImageByPath(path, message.getFileSuffix());
                } else if (!AppConfigManager.getInstance().needLimitDownload()) {
                    preview.loadOriginImage(message);
                }
            }
            preview.setOnClickListener(v -> finish());
            container.addView(preview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return preview;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            PhotoPreview preview = (PhotoPreview) object;
            // Pages that leave the pager's retained range are torn down here and rebuilt later by
            // instantiateItem.
            preview.onDestroy();
            container.removeView(preview);
        }
    }
}
