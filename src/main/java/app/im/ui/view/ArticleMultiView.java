package app.im.ui.view;

import ak.im.module.ChatMessage;
import ak.im.module.IMMessage;
import im.sdk.manager.GlideImageManager;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * The articles of one channel message: the first as a cover image with its title over it, the
 * others as rows of title and thumbnail. Each article view carries its ArticleMsgInfo as tag for
 * the article click listener; a long press anywhere goes to the long click listener with this
 * view, which carries the message.
 */
public class ArticleMultiView extends LinearLayout {
	private OnClickListener articleClickListener;
	private OnLongClickListener articleLongClickListener;
	private boolean listening = true;

	public ArticleMultiView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public ArticleMultiView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setArticleClickListener(OnClickListener listener) {
		articleClickListener = listener;
		applyListeners();
	}

	public void setArticleLongClickListener(OnLongClickListener listener) {
		articleLongClickListener = listener;
		applyListeners();
	}

	/** Article views react to taps and long presses again. */
	public void setListener() {
		listening = true;
		applyListeners();
	}

	/** Article views ignore taps and long presses (while messages are being selected). */
	public void clearListener() {
		listening = false;
		applyListeners();
	}

	private void applyListeners() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (listening) {
				child.setOnClickListener(articleClickListener);
				child.setOnLongClickListener(articleLongClickListener == null ? null
						: v -> articleLongClickListener.onLongClick(this));
			} else {
				child.setOnClickListener(null);
				child.setOnLongClickListener(null);
				child.setClickable(false);
				child.setLongClickable(false);
			}
		}
	}

	/** Shows the articles of the message in place of the ones shown before. */
	public void inflateArticles(ChatMessage message) {
		removeAllViews();
		List<IMMessage.ArticleMsgInfo> articles = message == null ? null : message.getArticlesInfo();
		if (articles == null) {
			return;
		}
		float density = getResources().getDisplayMetrics().density;
		int pad = (int) (10 * density);
		for (int i = 0; i < articles.size(); i++) {
			IMMessage.ArticleMsgInfo info = articles.get(i);
			View item = i == 0 ? coverView(info, density, pad) : rowView(info, density, pad);
			item.setTag(info);
			addView(item);
		}
		applyListeners();
	}

	private View coverView(IMMessage.ArticleMsgInfo info, float density, int pad) {
		FrameLayout cover = new FrameLayout(getContext());
		ImageView image = new ImageView(getContext());
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		cover.addView(image, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (150 * density)));
		if (!TextUtils.isEmpty(info.articleImgKey)) {
			GlideImageManager.getInstance().displayImage(info.articleImgKey, image);
		}
		TextView title = new TextView(getContext());
		title.setText(info.articleTitle);
		title.setTextColor(Color.WHITE);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		title.setBackgroundColor(0x66000000);
		title.setPadding(pad, pad / 2, pad, pad / 2);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.BOTTOM;
		cover.addView(title, lp);
		return cover;
	}

	private View rowView(IMMessage.ArticleMsgInfo info, float density, int pad) {
		LinearLayout row = new LinearLayout(getContext());
		row.setOrientation(HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setPadding(pad, pad, pad, pad);
		TextView title = new TextView(getContext());
		title.setText(info.articleTitle);
		title.setTextColor(Color.BLACK);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		title.setMaxLines(2);
		row.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		ImageView thumb = new ImageView(getContext());
		thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
		int size = (int) (48 * density);
		row.addView(thumb, new LayoutParams(size, size));
		if (!TextUtils.isEmpty(info.articleImgKey)) {
			GlideImageManager.getInstance().displayImage(info.articleImgKey, thumb);
		}
		return row;
	}
}
