/*
 * Draws a progress button on top of a TextView. The setters only store state, progress and text
 * and then call invalidate, and onDraw repaints from those fields alone. In the normal state it
 * paints one filled rounded rectangle with the text. In the downloading state it paints the second
 * color and then clips the main color up to the progress fraction. After that it strokes a border
 * and draws the text twice under complementary clips, so the text changes color where the fill
 * passes beneath it. Colors, border width and radius are read once from styled attributes in the
 * constructor.
 */
package ak.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

import codec.AttrAndStyleableIds;

/**
 * 下载按钮: in the normal state (0) a filled rounded button with its current text; in the
 * downloading state (1) the button fills from the left as the progress grows and shows the text
 * with the percentage.
 */
public class AKDownloadButton extends TextView {
    public static final int STATE_NORMAL = 0;
    public static final int STATE_DOWNLOADING = 1;

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int backgroundColor;
    private int backgroundSecondColor;
    private int textColor;
    private int textCoverColor;
    private float borderWidth;
    private float radius;
    private int state = STATE_NORMAL;
    private float progress;
    private CharSequence currentText = "";

    public AKDownloadButton(Context context) {
        this(context, null);
    }

    public AKDownloadButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * textColor defaults to backgroundColor, so the text on the unfilled part matches the fill and
     * border. The border width (1dp) and radius (4dp) defaults are scaled by density. The
     * TypedArray must be recycled only after every read.
     */
    public AKDownloadButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, AttrAndStyleableIds.AKDownloadButton, defStyleAttr, 0);
        backgroundColor = a.getColor(AttrAndStyleableIds.AKDownloadButton_progress_btn_background_color, Color.parseColor("#3385FF"));
        backgroundSecondColor = a.getColor(AttrAndStyleableIds.AKDownloadButton_progress_btn_background_second_color, Color.parseColor("#E8E8E8"));
        textColor = a.getColor(AttrAndStyleableIds.AKDownloadButton_progress_btn_text_color, backgroundColor);
        textCoverColor = a.getColor(AttrAndStyleableIds.AKDownloadButton_progress_btn_text_cover_color, Color.WHITE);
        borderWidth = a.getDimension(AttrAndStyleableIds.AKDownloadButton_progress_btn_border_width, 1 * density);
        radius = a.getDimension(AttrAndStyleableIds.AKDownloadButton_progress_btn_radius, 4 * density);
        a.recycle();
        // onDraw copies the TextView text size again, so a later setTextSize on the view still
        // takes effect.
        textPaint.setTextSize(getTextSize());
        textPaint.setTextAlign(Paint.Align.CENTER);
        // currentText starts as the text given in layout, so a button never set by code still
        // draws its label.
        if (getText() != null) {
            currentText = getText();
        }
    }

    /**
     * @param state STATE_NORMAL or STATE_DOWNLOADING
     */
    public void setState(int state) {
        // Setting the same state again does not trigger a redraw.
        if (this.state != state) {
            this.state = state;
            invalidate();
        }
    }

    public void setCurrentText(CharSequence text) {
        // Null becomes empty text, so the toString call in onDraw always has a value to work on.
        currentText = text == null ? "" : text;
        invalidate();
    }

    /**
     * Shows text followed by the progress in percent, 0 to 100.
     */
    public void setProgressText(String text, float progress) {
        // The clamped value is the one stored, so the fill never passes the bounds: 130 becomes
        // 100 and -5 becomes 0. The int cast truncates, so text "Downloading " with progress 42.7
        // shows "Downloading 42%".
        this.progress = Math.max(0, Math.min(100, progress));
        currentText = (text == null ? "" : text) + (int) this.progress + "%";
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is centred on the path, so insetting the rectangle by half the border keeps
        // the whole border inside the view.
        float half = borderWidth / 2;
        bounds.set(half, half, getWidth() - half, getHeight() - half);
        textPaint.setTextSize(getTextSize());
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Ascent is negative and descent positive, so subtracting their mean puts the glyphs'
        // middle at the view's middle. For example, height 100, ascent -30 and descent 8 give a
        // baseline of 50 + 11 = 61.
        float baseline = getHeight() / 2f - (fm.ascent + fm.descent) / 2;
        String text = currentText.toString();

        // The normal state ignores progress and draws the cover color on a full fill.
        if (state == STATE_NORMAL) {
            backgroundPaint.setStyle(Paint.Style.FILL);
            backgroundPaint.setColor(backgroundColor);
            canvas.drawRoundRect(bounds, radius, radius, backgroundPaint);
            textPaint.setColor(textCoverColor);
            canvas.drawText(text, getWidth() / 2f, baseline, textPaint);
            return;
        }

        // This is the x where the fill ends. For a 200px view with a 1px border, left is 0.5 and
        // width is 199, so progress 25 gives 0.5 + 49.75 = 50.25.
        float filled = bounds.left + bounds.width() * progress / 100f;
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(backgroundSecondColor);
        canvas.drawRoundRect(bounds, radius, radius, backgroundPaint);
        // save and restore keep the clip from also cutting the border stroke drawn next.
        canvas.save();
        canvas.clipRect(bounds.left, bounds.top, filled, bounds.bottom);
        backgroundPaint.setColor(backgroundColor);
        canvas.drawRoundRect(bounds, radius, radius, backgroundPaint);
        canvas.restore();
        // The border is drawn last, in the main color, over both the filled and unfilled parts.
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(borderWidth);
        backgroundPaint.setColor(backgroundColor);
        canvas.drawRoundRect(bounds, radius, radius, backgroundPaint);

        // The text takes the cover color over the filled part and its own color elsewhere.
        canvas.save();
        // This clip covers the unfilled right side, where the text takes textColor.
        canvas.clipRect(filled, 0, getWidth(), getHeight());
        textPaint.setColor(textColor);
        canvas.drawText(text, getWidth() / 2f, baseline, textPaint);
        canvas.restore();
        canvas.save();
        // This clip covers the filled left side, where the text takes the cover color, so the
        // color change lines up with the fill edge.
        canvas.clipRect(0, 0, filled, getHeight());
        textPaint.setColor(textCoverColor);
        canvas.drawText(text, getWidth() / 2f, baseline, textPaint);
        canvas.restore();
    }
}
