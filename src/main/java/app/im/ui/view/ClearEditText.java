/*
 * An EditText that shows a clear icon at its right end only while it has focus and holds text, and
 * empties the field when that icon is tapped. The icon is the right or end compound drawable given
 * in layout; the focus listener and the text watcher show or hide it by swapping the right
 * compound drawable slot. Each text change also reruns EmojiUtils.addEmojis over the whole text,
 * with the size, alignment and system-default flag read from the Emojicon attributes. The watcher
 * is removed on detach and added back on attach.
 */
package app.im.ui.view;

import im.utils.ResourceUtils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import codec.AttrAndStyleableIds;
import rc.EmojiUtils;

public class ClearEditText extends EditText {

	private final String TAG = "ClearEditText";
	/** 图片区域触摸的边界内边距 */
	int touchPadding = im.utils.DensityUtils.dip2px(5.0F);
	/** 删除键的图片 */
	private Drawable clearDrawable;
	/** 一个标志位，用来标记当前EditText是否获得焦点 */
	private boolean hasFocusState;
	private TextWatcher textWatcher;

	private int emojiconSize;
	private int emojiconAlignment;
	private int defaultTextSize;
	private boolean useSystemDefault = false;

	public ClearEditText(Context context) {
		super(context);
		init(null, context);
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs, context);
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs, context);
	}

	private void init(AttributeSet attrs, Context context) {
		Drawable[] drawables = getCompoundDrawables();
		Drawable[] drawablesRelative = getCompoundDrawablesRelative();
		// The absolute right slot is checked first, then the relative end slot.
		if (drawables[2] != null) {
			clearDrawable = drawables[2];
		} else if (drawablesRelative[2] != null) {
			clearDrawable = drawablesRelative[2];
		}
		setOnFocusChangeListener(new FocusChangeHandler());
		addTextChangedListener(this.textWatcher = new TextChangeHandler());
		// Starts hidden, so the drawable from layout is taken out of the right slot until focus
		// and text bring it back.
		setClearDrawableVisible(false);
		if (attrs != null) {
			TypedArray a = getContext().obtainStyledAttributes(attrs, AttrAndStyleableIds.Emojicon);
			this.emojiconSize = (int) a.getDimension(AttrAndStyleableIds.Emojicon_emojiconSize, getTextSize());
			// Alignment defaults to 1 and the emoji size defaults to the current text size.
			this.emojiconAlignment = a.getInt(AttrAndStyleableIds.Emojicon_emojiconAlignment, 1);
			this.useSystemDefault = a.getBoolean(AttrAndStyleableIds.Emojicon_emojiconUseSystemDefault, false);
			// -1 marks an absent hint. An empty resolved string leaves the layout hint unchanged.
			int resourceId = a.getResourceId(AttrAndStyleableIds.Emojicon_hint,-1);
			if(resourceId != -1){
				String resourceEntryName = ResourceUtils.getString(context,resourceId);
				if (!TextUtils.isEmpty(resourceEntryName) ){
					super.setHint((CharSequence)resourceEntryName);
				}
			}
			a.recycle();
		} else {
			this.emojiconSize = (int) getTextSize();
		}

		this.defaultTextSize = (int) getTextSize();
		// Setting the text to itself fires onTextChanged, so emojis in text that came from layout
		// get converted.
		this.setText(this.getText());
	}

	private void updateEmojis() {
		EmojiUtils.addEmojis(getContext(), this.getText(), this.emojiconSize, this.emojiconAlignment, this.defaultTextSize, this.useSystemDefault);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The watcher is registered again in onAttachedToWindow if the view is reattached.
		this.removeTextChangedListener(this.textWatcher);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Removing first keeps a repeated attach from registering the watcher twice.
		this.removeTextChangedListener(this.textWatcher);
		this.addTextChangedListener(this.textWatcher);
	}

	/**
	 * Runs on every edit, which reapplies emoji spans to the whole text.
	 */
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		this.updateEmojis();
	}

	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// On ACTION_UP, while the clear drawable is shown, the text is cleared when x falls
			// between the left edge of the right drawable area and the inner edge of the right
			// padding. That band is widened by touchPadding on both sides. The event is still
			// passed to super.
			if (this.getCompoundDrawables()[2] != null && event.getX() + (float) this.touchPadding > (float) (this.getWidth() - this.getTotalPaddingRight()) && event.getX() - (float) this.touchPadding < (float) (this.getWidth() - this.getPaddingRight()) && this.isEnabled()) {
				this.setText("");
			}
		}

		return super.onTouchEvent(event);
	}

	/**
	 * clearDrawable comes from getCompoundDrawables, so it already has the bounds that
	 * setCompoundDrawables needs. The left, top and bottom drawables are kept as they are.
	 */
	public void setClearDrawableVisible(boolean visible) {
		Drawable rightDrawable;
		if (visible) {
			rightDrawable = this.clearDrawable;
		} else {
			rightDrawable = null;
		}

		this.setCompoundDrawables(this.getCompoundDrawables()[0], this.getCompoundDrawables()[1], rightDrawable, this.getCompoundDrawables()[3]);
	}

	public void setEmojiconSize(int pixels) {
		this.emojiconSize = pixels;
		this.updateEmojis();
	}

	public void setUseSystemDefault(boolean useSystemDefault) {
		// Does not rerun updateEmojis; the new flag takes effect on the next text change.
		this.useSystemDefault = useSystemDefault;
	}

	private class FocusChangeHandler implements OnFocusChangeListener {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			ClearEditText.this.hasFocusState = hasFocus;
			if (ClearEditText.this.hasFocusState) {
				// On gaining focus the icon shows only if the text has at least one character.
				boolean onFocus = getText().toString().length() >= 1;
				ClearEditText.this.setClearDrawableVisible(onFocus);
			} else {
				ClearEditText.this.setClearDrawableVisible(false);
			}

		}
	}

	private class TextChangeHandler implements TextWatcher{

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			; 
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			;
		}

		@Override
		public void afterTextChanged(Editable s) {
			boolean onFocus = getText().toString().length() >= 1;
			// Both flags are plain booleans, so & gives the same result as &&.
			boolean visible = ClearEditText.this.hasFocus() & onFocus;
			ClearEditText.this.setClearDrawableVisible(visible);
		}
	}
}
