/*
 * Each setter that changes the text, its size or its alignment rebuilds a StaticLayout as wide as
 * the text, and the layout's width and height are the drawable's intrinsic size. draw translates
 * the canvas so that layout sits inside the bounds. Colour, alpha and colour filter only change
 * the shared paint and redraw, since they leave the size as it is.
 */
package app.im.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;

/**
 * A drawable that draws a piece of text on one line, for text shown as an image (a mention chip
 * in the input, for example). Its intrinsic size is the size of the text.
 */
public class TextDrawable extends Drawable {
	private final Context context;
	private final TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
	/**
	 * Never null: setText turns null into an empty string.
	 */
	private CharSequence text = "";
	private Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
	private StaticLayout layout;

	public TextDrawable(Context context) {
		this.context = context;
		paint.setColor(Color.BLACK);
		// Also builds the first layout, so the layout exists once the constructor returns.
		setTextSize(15);
	}

	public void setText(CharSequence text) {
		this.text = text == null ? "" : text;
		rebuild();
	}

	/** @param size the text size in dp */
	public void setTextSize(float size) {
		// The size is converted from dp to pixels: 15 dp at density 2 becomes 30 px.
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size,
				context.getResources().getDisplayMetrics()));
		rebuild();
	}

	public void setTextColor(int color) {
		// No rebuild is needed, since the layout draws with this same paint and the size does not
		// change.
		paint.setColor(color);
		invalidateSelf();
	}

	public void setTextAlign(Layout.Alignment alignment) {
		this.alignment = alignment;
		rebuild();
	}

	private void rebuild() {
		// The text's own width, rounded up, so it fits on one line; empty text measures 0 and the
		// layout gets width 1.
		int width = (int) Math.ceil(Layout.getDesiredWidth(text, paint));
		layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, Math.max(width, 1))
				.setAlignment(alignment)
				.setIncludePad(false)
				.build();
		invalidateSelf();
	}

	@Override
	public int getIntrinsicWidth() {
		return layout == null ? 0 : layout.getWidth();
	}

	@Override
	public int getIntrinsicHeight() {
		return layout == null ? 0 : layout.getHeight();
	}

	@Override
	public int getMinimumWidth() {
		return getIntrinsicWidth();
	}

	@Override
	public void draw(Canvas canvas) {
		if (layout == null) {
			return;
		}
		Rect b = getBounds();
		canvas.save();
		// Centred in the bounds horizontally by the alignment and vertically always.
		float dx = b.left;
		if (alignment == Layout.Alignment.ALIGN_CENTER) {
			// Example: bounds 100 wide and layout 60 wide move the text 20 right; ALIGN_OPPOSITE
			// moves it 40.
			dx += (b.width() - layout.getWidth()) / 2f;
		} else if (alignment == Layout.Alignment.ALIGN_OPPOSITE) {
			dx += b.width() - layout.getWidth();
		}
		// Bounds 50 high and a layout 20 high move the text 15 down.
		canvas.translate(dx, b.top + (b.height() - layout.getHeight()) / 2f);
		layout.draw(canvas);
		canvas.restore();
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		// Translucent, because the text covers only part of the bounds.
		return PixelFormat.TRANSLUCENT;
	}
}
