/*
 * Arranges children in rows that wrap. onMeasure adds up child widths line by line to find the
 * widest line and the total height, and onLayout repeats the same wrapping with the measured sizes
 * to place each child. Spacing comes from the horizontalSpace and vertivalSpace attributes, read
 * once in the constructor.
 */
package app.im.ui.view;

import app.im.StyleableIds;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right and starts a new line when the next child does not fit,
 * with horizontalSpace between children and vertivalSpace between lines.
 */
public class AutoNewLineLayout extends ViewGroup {
	private int horizontalSpace;
	private int verticalSpace;

	public AutoNewLineLayout(Context context) {
		this(context, null);
	}

	public AutoNewLineLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AutoNewLineLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.AutoNewLineLayout, defStyleAttr, 0);
		horizontalSpace = a.getDimensionPixelSize(StyleableIds.AutoNewLineLayout_horizontalSpace, 0);
		verticalSpace = a.getDimensionPixelSize(StyleableIds.AutoNewLineLayout_vertivalSpace, 0);
		a.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		// With no width limit, every child stays on one line.
		int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		int lineWidth = 0;
		int lineHeight = 0;
		int usedWidth = 0;
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			// The lineWidth > 0 test puts a child wider than the room on a line of its own instead
			// of leaving an empty line. With room 100, space 10 and widths 40, 40, 30, the line
			// grows to 40, then 90; 130 would exceed 100, so the 30 starts a second line.
			if (lineWidth > 0 && lineWidth + horizontalSpace + w > maxWidth) {
				usedWidth = Math.max(usedWidth, lineWidth);
				height += lineHeight + verticalSpace;
				lineWidth = w;
				lineHeight = h;
			} else {
				lineWidth += (lineWidth > 0 ? horizontalSpace : 0) + w;
				lineHeight = Math.max(lineHeight, h);
			}
		}
		// The last line is never closed inside the loop, so its width and height are added here.
		usedWidth = Math.max(usedWidth, lineWidth);
		height += lineHeight;
		setMeasuredDimension(
				resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int maxRight = r - l - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			// This uses the same break rule as onMeasure. x already includes the space after the
			// previous child, so x + w passing the right edge matches lineWidth + space + w
			// passing the room.
			if (x > getPaddingLeft() && x + w > maxRight) {
				x = getPaddingLeft();
				y += lineHeight + verticalSpace;
				lineHeight = 0;
			}
			child.layout(x, y, x + w, y + h);
			x += w + horizontalSpace;
			lineHeight = Math.max(lineHeight, h);
		}
	}
}
