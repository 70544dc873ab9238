package app.im.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * A code input drawn as a row of boxes, one character in each. It takes at most as many
 * characters as there are boxes; with a password transformation each character shows as a dot.
 */
public class EditableTextView extends EditText {
	private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF box = new RectF();
	private int inputBoxNum = 6;
	private float boxRadius;
	private float boxSpacing;

	public EditableTextView(Context context) {
		super(context);
		init();
	}

	public EditableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public EditableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		float density = getResources().getDisplayMetrics().density;
		boxSpacing = 8 * density;
		boxPaint.setStyle(Paint.Style.STROKE);
		boxPaint.setStrokeWidth(density);
		boxPaint.setColor(Color.LTGRAY);
		textPaint.setTextAlign(Paint.Align.CENTER);
		setBackground(null);
		setLongClickable(false);
		setInputBoxNum(inputBoxNum);
	}

	/**
	 * Sets the number of boxes, which is also the most characters the input takes.
	 */
	public void setInputBoxNum(int num) {
		inputBoxNum = Math.max(1, num);
		setFilters(new InputFilter[]{new InputFilter.LengthFilter(inputBoxNum)});
		invalidate();
	}

	/** @param color the box outline color (a color value, not a resource) */
	public void setBoxColor(int color) {
		boxPaint.setColor(color);
		invalidate();
	}

	/** @param radius the box corner radius in pixels */
	public void setBoxRadius(float radius) {
		boxRadius = radius;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int left = getPaddingLeft();
		int width = getWidth() - left - getPaddingRight();
		int top = getPaddingTop();
		int height = getHeight() - top - getPaddingBottom();
		float size = Math.min(height, (width - boxSpacing * (inputBoxNum - 1)) / inputBoxNum);
		float totalWidth = size * inputBoxNum + boxSpacing * (inputBoxNum - 1);
		float startX = left + (width - totalWidth) / 2;
		float startY = top + (height - size) / 2;
		float half = boxPaint.getStrokeWidth() / 2;

		CharSequence text = getText();
		boolean hidden = getTransformationMethod() instanceof PasswordTransformationMethod;
		textPaint.setColor(getCurrentTextColor());
		textPaint.setTextSize(getTextSize());
		Paint.FontMetrics fm = textPaint.getFontMetrics();

		for (int i = 0; i < inputBoxNum; i++) {
			float x = startX + i * (size + boxSpacing);
			box.set(x + half, startY + half, x + size - half, startY + size - half);
			canvas.drawRoundRect(box, boxRadius, boxRadius, boxPaint);
			if (text != null && i < text.length()) {
				float cx = box.centerX();
				float cy = box.centerY();
				if (hidden) {
					canvas.drawCircle(cx, cy, size / 8, textPaint);
				} else {
					canvas.drawText(String.valueOf(text.charAt(i)), cx, cy - (fm.ascent + fm.descent) / 2, textPaint);
				}
			}
		}
	}

	@Override
	protected void onSelectionChanged(int selStart, int selEnd) {
		// The caret always stays after the last character.
		CharSequence text = getText();
		if (text != null && (selStart != text.length() || selEnd != text.length())) {
			setSelection(text.length());
			return;
		}
		super.onSelectionChanged(selStart, selEnd);
	}
}
