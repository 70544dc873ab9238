package app.im.ui.view;

import app.im.StyleableIds;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * The letter index at the side of a list: the letters A to Z and # from top to bottom. Touching
 * or sliding over it reports the letter under the finger to the listener and shows it in the
 * TextView given to setTextView until the finger is lifted.
 */
public class SideBar extends View {
	public static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
			"M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String letter);
	}

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnTouchingLetterChangedListener listener;
	private TextView textView;
	/** The letters shown, top to bottom. */
	protected String[] letters = LETTERS;
	private int choose = -1;
	private int normalColor;
	private int chooseColor;
	protected float textSize;

	public SideBar(Context context) {
		this(context, null);
	}

	public SideBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SideBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.SideBar, defStyleAttr, 0);
		normalColor = a.getColor(StyleableIds.SideBar_normal_color, Color.parseColor("#666666"));
		chooseColor = a.getColor(StyleableIds.SideBar_choose_color, Color.parseColor("#3A7AE0"));
		textSize = a.getDimension(StyleableIds.SideBar_text_size, 11 * context.getResources().getDisplayMetrics().scaledDensity);
		a.recycle();
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	/**
	 * @param textView shows the touched letter while the finger is down
	 */
	public void setTextView(TextView textView) {
		this.textView = textView;
	}

	/** As wide as a letter needs, as tall as its letters need, unless the layout fixes a size. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = (int) (textSize * 2) + getPaddingLeft() + getPaddingRight();
		int height = (int) (letters.length * textSize * 1.6f) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		if (letters.length == 0) {
			return;
		}
		float cell = height / (float) letters.length;
		paint.setTextSize(Math.min(textSize, cell));
		Paint.FontMetrics fm = paint.getFontMetrics();
		float x = getWidth() / 2f;
		for (int i = 0; i < letters.length; i++) {
			boolean chosen = i == choose;
			paint.setColor(chosen ? chooseColor : normalColor);
			paint.setTypeface(chosen ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
			float centerY = getPaddingTop() + cell * i + cell / 2;
			canvas.drawText(letters[i], x, centerY - (fm.ascent + fm.descent) / 2, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		if (letters.length == 0) {
			return true;
		}
		int index = height <= 0 ? -1
				: (int) ((event.getY() - getPaddingTop()) / height * letters.length);
		index = Math.max(0, Math.min(letters.length - 1, index));
		switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				choose = -1;
				if (textView != null) {
					textView.setVisibility(View.INVISIBLE);
				}
				invalidate();
				break;
			default:
				if (index != choose) {
					choose = index;
					if (listener != null) {
						listener.onTouchingLetterChanged(letters[index]);
					}
					if (textView != null) {
						textView.setText(letters[index]);
						textView.setVisibility(View.VISIBLE);
					}
					invalidate();
				}
				break;
		}
		return true;
	}
}
