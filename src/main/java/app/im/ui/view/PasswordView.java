/*
 * Collects a fixed number of digits into the password buffer from two sources: the soft keyboard's
 * input connection (commitText, deleteSurroundingText) and hardware key events (onKeyDown). Both
 * go through add and delete, which are the only methods that change the buffer; each change
 * invalidates the view and notifies the listener. onDraw repaints every box from the buffer length
 * alone. The blink runnable reposts itself while the view is attached and flips cursorVisible,
 * which onDraw reads. All settings are read once from styled attributes in the constructor.
 */
package app.im.ui.view;

import app.im.StyleableIds;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

/**
 * A row of boxes for a numeric payment password. Touching it brings up the number keyboard; each
 * digit fills the next box, shown as a dot (or as the digit when cipher display is off), with a
 * blinking cursor in the box to fill. The listener hears every change and when all boxes are
 * filled.
 */
public class PasswordView extends View {

	public interface PasswordListener {
		void passwordChange(String password);

		void passwordComplete();

		/** The enter key was pressed, with the password so far. */
		void keyEnterPress(String password, boolean pressed);
	}

	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final StringBuilder password = new StringBuilder();
	private int passwordLength;
	private float passwordPadding;
	private boolean cipherEnable;
	private boolean cursorEnable;
	private int cursorFlashTime;
	private boolean cursorVisible;
	private PasswordListener listener;

	/**
	 * Reposts itself every cursorFlashTime ms, so once posted by onAttachedToWindow it keeps
	 * toggling until onDetachedFromWindow removes it.
	 */
	private final Runnable blink = new Runnable() {
		@Override
		public void run() {
			cursorVisible = !cursorVisible;
			invalidate();
			postDelayed(this, cursorFlashTime);
		}
	};

	public PasswordView(Context context) {
		this(context, null);
	}

	public PasswordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Sizes scale with density, so the default border is 1dp and the cursor stroke set below
		// is 2dp.
		float density = context.getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.PasswordView);
		borderPaint.setColor(a.getColor(StyleableIds.PasswordView_borderColor, Color.LTGRAY));
		borderPaint.setStrokeWidth(a.getDimension(StyleableIds.PasswordView_borderWidth, density));
		cipherEnable = a.getBoolean(StyleableIds.PasswordView_cipherEnable, true);
		cursorPaint.setColor(a.getColor(StyleableIds.PasswordView_cursorColor, Color.GRAY));
		cursorFlashTime = a.getInt(StyleableIds.PasswordView_cursorFlashTime, 500);
		cursorEnable = a.getBoolean(StyleableIds.PasswordView_isCursorEnable, true);
		// passwordLength is the number of boxes drawn by onDraw and the cap that add enforces.
		passwordLength = a.getInt(StyleableIds.PasswordView_passwordLength, 6);
		passwordPadding = a.getDimension(StyleableIds.PasswordView_passwordPadding, 0);
		a.recycle();
		borderPaint.setStyle(Paint.Style.STROKE);
		cursorPaint.setStrokeWidth(2 * density);
		textPaint.setColor(Color.BLACK);
		textPaint.setTextAlign(Paint.Align.CENTER);
		// Being focusable in touch mode lets requestFocus in onTouchEvent succeed, and onDraw
		// shows the cursor only while the view has focus.
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	public void setPasswordListener(PasswordListener listener) {
		this.listener = listener;
	}

	public String getPassword() {
		return password.toString();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Acts only on ACTION_UP, but returns true for every event, so the DOWN is consumed and
		// the matching UP is delivered here.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			requestFocus();
			InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
			}
			performClick();
		}
		return true;
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}

	@Override
	public boolean onCheckIsTextEditor() {
		return true;
	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		// Asks the keyboard for digits with the password variation and a Done action; characters
		// that still arrive and are not digits are dropped by add.
		outAttrs.inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD;
		outAttrs.imeOptions = EditorInfo.IME_ACTION_DONE;
		// Passing false makes this a minimal connection; the two overrides send committed text and
		// deletions to add and delete rather than to an editable buffer.
		return new BaseInputConnection(this, false) {
			@Override
			public boolean commitText(CharSequence text, int newCursorPosition) {
				// Characters are added one at a time. For example, committing "12a" with 5 of 6
				// boxes filled stores only '1': '2' finds the buffer full, and 'a' is not a digit.
				for (int i = 0; i < text.length(); i++) {
					add(text.charAt(i));
				}
				return true;
			}

			@Override
			public boolean deleteSurroundingText(int beforeLength, int afterLength) {
				// A request with beforeLength 0 still deletes one digit. afterLength is ignored
				// because input only ever goes at the end.
				for (int i = 0; i < Math.max(1, beforeLength); i++) {
					delete();
				}
				return true;
			}
		};
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
			// The codes for 0 to 9 are consecutive, so KEYCODE_7 gives '0' + 7, which is '7'.
			add((char) ('0' + keyCode - KeyEvent.KEYCODE_0));
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_DEL) {
			delete();
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_ENTER) {
			if (listener != null) {
				// The second argument is true only when every box is filled.
				listener.keyEnterPress(getPassword(), password.length() == passwordLength);
			}
			return true;
		}
		// Other keys, such as back, get the default handling.
		return super.onKeyDown(keyCode, event);
	}

	private void add(char c) {
		// The buffer only ever holds digits and never more than passwordLength of them; excess
		// input is dropped without notifying the listener.
		if (c < '0' || c > '9' || password.length() >= passwordLength) {
			return;
		}
		password.append(c);
		invalidate();
		if (listener != null) {
			listener.passwordChange(getPassword());
			// passwordComplete follows passwordChange each time the length reaches the limit, so
			// deleting a digit and typing another fires it again.
			if (password.length() == passwordLength) {
				listener.passwordComplete();
			}
		}
	}

	private void delete() {
		// Deleting from an empty buffer does nothing and notifies no one.
		if (password.length() == 0) {
			return;
		}
		password.deleteCharAt(password.length() - 1);
		invalidate();
		if (listener != null) {
			listener.passwordChange(getPassword());
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (cursorEnable) {
			// cursorVisible starts false, so the cursor first appears after one flash period.
			postDelayed(blink, cursorFlashTime);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(blink);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// A stroke is centred on the rectangle edge, so insetting by half its width keeps each
		// border inside its box.
		float half = borderPaint.getStrokeWidth() / 2;
		float width = getWidth() - getPaddingLeft() - getPaddingRight();
		float height = getHeight() - getPaddingTop() - getPaddingBottom();
		// Example: a content width of 300, padding 12 and 6 boxes gives (300 - 60) / 6 = 40 per
		// box, and box i starts at i * 52.
		float box = (width - passwordPadding * (passwordLength - 1)) / passwordLength;
		float top = getPaddingTop();
		textPaint.setTextSize(height / 2);
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		for (int i = 0; i < passwordLength; i++) {
			float left = getPaddingLeft() + i * (box + passwordPadding);
			canvas.drawRect(left + half, top + half, left + box - half, top + height - half, borderPaint);
			float cx = left + box / 2;
			float cy = top + height / 2;
			if (i < password.length()) {
				if (cipherEnable) {
					// The dot radius is one eighth of the smaller of box width and height; a
					// 40-wide, 60-high box gives a dot of radius 5.
					canvas.drawCircle(cx, cy, Math.min(box, height) / 8, textPaint);
				} else {
					// ascent is negative and descent positive, so subtracting their half-sum moves
					// the baseline down and centres the glyph vertically on cy.
					canvas.drawText(String.valueOf(password.charAt(i)), cx, cy - (fm.ascent + fm.descent) / 2, textPaint);
				}
			} else if (i == password.length() && cursorEnable && cursorVisible && hasFocus()) {
				// The cursor goes only in the first empty box, so none is drawn once all boxes are
				// filled; it spans the middle half of the height.
				canvas.drawLine(cx, top + height / 4, cx, top + height * 3 / 4, cursorPaint);
			}
		}
	}
}
