/*
 * Shows emoji in a TextView's text using the Emojicon size, alignment and system-default
 * attributes. Every setText passes the text through EmojiUtils.addEmojis with those settings.
 */
package app.im.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import codec.AttrAndStyleableIds;
import rc.EmojiUtils;

/**
 * A TextView that shows emoji in its text as images, sized by the Emojicon attributes.
 */
public class EmojiconTextView extends TextView {
	private int emojiconSize;
	private int emojiconAlignment = 1;
	private int textSize;
	private boolean useSystemDefault;

	public EmojiconTextView(Context context) {
		super(context);
		init(null);
	}

	public EmojiconTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public EmojiconTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	private void init(AttributeSet attrs) {
		textSize = (int) getTextSize();
		// Without attributes, as when created from code, emoji take the text size and alignment 1.
		if (attrs == null) {
			emojiconSize = textSize;
		} else {
			TypedArray a = getContext().obtainStyledAttributes(attrs, AttrAndStyleableIds.Emojicon);
			emojiconSize = (int) a.getDimension(AttrAndStyleableIds.Emojicon_emojiconSize, getTextSize());
			emojiconAlignment = a.getInt(AttrAndStyleableIds.Emojicon_emojiconAlignment, 1);
			useSystemDefault = a.getBoolean(AttrAndStyleableIds.Emojicon_emojiconUseSystemDefault, false);
			a.recycle();
		}
		// The text from XML was set before the sizes above were known, so it is set again.
		setText(getText());
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		// While the TextView constructor runs, emojiconSize is still 0, so the text passes through
		// unchanged until init sets it again. Empty text also passes through unchanged.
		if (!TextUtils.isEmpty(text) && emojiconSize > 0) {
			SpannableStringBuilder builder = new SpannableStringBuilder(text);
			EmojiUtils.addEmojis(getContext(), builder, emojiconSize, emojiconAlignment, textSize, useSystemDefault);
			text = builder;
		}
		super.setText(text, type);
	}
}
