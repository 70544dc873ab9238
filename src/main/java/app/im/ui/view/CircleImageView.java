/*
 * Draws the image as a circle, with an optional ring border, by filling a circle with a
 * BitmapShader made from the current bitmap. Each image setter, size change and border-width
 * change stores a bitmap and calls setupShader. setupShader works out both radii and a center-crop
 * shader matrix from the view size, then invalidates; onDraw only draws circles from those cached
 * values. The ready flag keeps setupShader from running before the attribute constructor has read
 * the border settings: such a call sets pendingSetup, and the three-argument constructor replays
 * it afterward. The scale type is fixed to CENTER_CROP.
 */
package app.im.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import codec.AttrAndStyleableIds;

public class CircleImageView extends ImageView {
	/**
	 * The only scale type: getScaleType always reports it and setScaleType rejects every other
	 * value.
	 */
	private static final ImageView.ScaleType SCALE_TYPE = ImageView.ScaleType.CENTER_CROP;
	private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;

	private Bitmap sourceBitmap;
	private BitmapShader shader;

	private final RectF imageRect = new RectF();
	private final RectF viewRect = new RectF();
	private final Matrix shaderMatrix = new Matrix();
	private final Paint imagePaint = new Paint();
	private final Paint borderPaint = new Paint();
	private int borderColor = Color.BLACK;
	private int borderWidth = 0;

	private int bitmapWidth;
	private int bitmapHeight;

	private boolean borderVisible = true;
	/**
	 * Radius of the stroke's center line, which differs from circleRadius so that the ring sits
	 * outside the image.
	 */
	private float borderRadius;
	private float circleRadius;
	private boolean ready;
	/**
	 * Records a setupShader call made while ready was false, so the three-argument constructor can
	 * run the setup once afterward.
	 */
	private boolean pendingSetup;

	public CircleImageView(Context context) {
		super(context);
		this.ready = true;
	}

	/**
	 * A BitmapDrawable gives back its own bitmap. A ColorDrawable, or a drawable without an
	 * intrinsic size, is rendered into 1x1, and the CLAMP shader spreads that pixel over the whole
	 * circle. Other drawables are drawn at their intrinsic size. On OutOfMemoryError this returns
	 * null and no new shader is built.
	 */
	private Bitmap toBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		try {
			Bitmap bitmap;
			if (drawable instanceof ColorDrawable || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
				bitmap = Bitmap.createBitmap(1, 1, CircleImageView.BITMAP_CONFIG);
			} else {
				bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), CircleImageView.BITMAP_CONFIG);
			}
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
			return bitmap;
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	private void setupShader() {
		if (!this.ready) {
			this.pendingSetup = true;
		} else {
			// With no bitmap or a recycled one, the previous shader, radii and matrix stay in
			// place.
			if (this.sourceBitmap == null) {
				return;
			}
			if (this.sourceBitmap.isRecycled()) {
				return;
			}
			try {
				this.shader = new BitmapShader(this.sourceBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
				this.imagePaint.setAntiAlias(true);
				this.imagePaint.setShader(this.shader);
				this.borderPaint.setStyle(Paint.Style.STROKE);
				this.borderPaint.setAntiAlias(true);
				this.borderPaint.setColor(this.borderColor);
				this.borderPaint.setStrokeWidth((float) this.borderWidth);
				this.bitmapHeight = this.sourceBitmap.getHeight();
				this.bitmapWidth = this.sourceBitmap.getWidth();
				// getWidth and getHeight are zero before layout, so the radii come out zero or
				// negative until onSizeChanged runs this again.
				this.viewRect.set(0.0F, 0.0F, (float) this.getWidth(), (float) this.getHeight());
				// The stroke is centered on its path, so subtracting half the width keeps its
				// outer edge on the view bounds. For a 100x80 view with border 4: min(76/2, 96/2)
				// = 38, and the stroke covers radii 36 to 40.
				this.borderRadius = Math.min((this.viewRect.height() - (float) this.borderWidth) / 2.0F, (this.viewRect.width() - (float) this.borderWidth) / 2.0F);
				this.imageRect.set((float) this.borderWidth, (float) this.borderWidth, this.viewRect.width() - (float) this.borderWidth, this.viewRect.height() - (float) this.borderWidth);
				// The image circle is inset by the full border width. In the same 100x80, border 4
				// case, imageRect is 92x72 and circleRadius is 36, which meets the inner edge of
				// the ring.
				this.circleRadius = Math.min(this.imageRect.height() / 2.0F, this.imageRect.width() / 2.0F);
				this.updateShaderMatrix();
				this.invalidate();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	private void updateShaderMatrix() {
		float scale;
		float dx;
		float dy;
		this.shaderMatrix.set(null);
		// Compares aspect ratios by cross-multiplying instead of dividing. A relatively wider
		// bitmap is scaled to the rect's height and centered horizontally. Example: a 200x100
		// bitmap in 92x72 gives 14400 > 9200, so scale = 0.72, the scaled width is 144, and dx =
		// (92 - 144) / 2 = -26.
		if ((float) this.bitmapWidth * this.imageRect.height() > this.imageRect.width() * (float) this.bitmapHeight) {
			scale = this.imageRect.height() / (float) this.bitmapHeight;
			dx = (this.imageRect.width() - (float) this.bitmapWidth * scale) * 0.5F;
			dy = 0.0F;
		} else {
			scale = this.imageRect.width() / (float) this.bitmapWidth;
			dx = 0.0F;
			dy = (this.imageRect.height() - (float) this.bitmapHeight * scale) * 0.5F;
		}

		this.shaderMatrix.setScale(scale, scale);
		// Adding 0.5 and casting to int truncates toward zero, so -26 becomes -25. Adding
		// borderWidth moves the image origin inside the border.
		this.shaderMatrix.postTranslate((float) ((int) (dx + 0.5F) + this.borderWidth), (float) ((int) (dy + 0.5F) + this.borderWidth));
		this.shader.setLocalMatrix(this.shaderMatrix);
	}

	public int getBorderColor() {
		return this.borderColor;
	}

	public int getBorderWidth() {
		return this.borderWidth;
	}

	public ImageView.ScaleType getScaleType() {
		return SCALE_TYPE;
	}

	protected void onDraw(Canvas canvas) {
		if (this.getDrawable() == null) {
			return;
		}
		// The center uses integer halves of the view size, so in odd-sized views it sits half a
		// pixel left of or above the true center.
		canvas.drawCircle((float) (this.getWidth() / 2), (float) (this.getHeight() / 2), this.circleRadius, this.imagePaint);
		// The ring is drawn only when border_exist allows it and the width is positive.
		if (this.borderVisible && this.borderWidth > 0) {
			canvas.drawCircle((float) (this.getWidth() / 2), (float) (this.getHeight() / 2), this.borderRadius, this.borderPaint);
		}

	}

	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		this.setupShader();
	}

	public void setBorderColor(int borderColor) {
		// A color change needs no shader rebuild, only a repaint.
		if (borderColor == this.borderColor) {
			return;
		}
		this.borderColor = borderColor;
		this.borderPaint.setColor(borderColor);
		this.invalidate();
	}

	public void setBorderWidth(int borderWidth) {
		// Both radii and the matrix offsets depend on the width, so a change reruns the full
		// setup.
		if (borderWidth == this.borderWidth) {
			return;
		}
		this.borderWidth = borderWidth;
		this.setupShader();
	}

	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		this.sourceBitmap = bm;
		this.setupShader();
	}

	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// Drawables other than BitmapDrawable are rendered into a new bitmap. A null drawable
		// leaves sourceBitmap null, so setupShader does nothing.
		this.sourceBitmap = toBitmap(drawable);
		this.setupShader();
	}

	public void setImageResource(int resId) {
		super.setImageResource(resId);
		// Reads back the drawable that the superclass resolved from the resource or URI.
		this.sourceBitmap = toBitmap(this.getDrawable());
		this.setupShader();
	}

	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
		this.sourceBitmap = toBitmap(this.getDrawable());
		this.setupShader();
	}

	public void setScaleType(ImageView.ScaleType scaleType) {
		if (scaleType != SCALE_TYPE) {
			throw new IllegalArgumentException(String.format("ScaleType %s not supported.", scaleType));
		}
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Calls the superclass directly because the override here only validates and never applies
		// the value.
		super.setScaleType(SCALE_TYPE);
		TypedArray a = context.obtainStyledAttributes(attrs, AttrAndStyleableIds.CircleImageView, defStyle, 0);
		this.borderWidth = a.getDimensionPixelSize(AttrAndStyleableIds.CircleImageView_border_width, 0);
		this.borderColor = a.getColor(AttrAndStyleableIds.CircleImageView_border_color, Color.BLACK);
		// border_exist defaults to true, so a border is shown whenever border_width is positive.
		this.borderVisible = a.getBoolean(AttrAndStyleableIds.CircleImageView_border_exist, true);
		a.recycle();
		this.ready = true;
		// Runs a setup that was deferred while the superclass constructor ran, for example when it
		// set an image from layout attributes.
		if (this.pendingSetup) {
			this.setupShader();
			this.pendingSetup = false;
		}

	}
}
