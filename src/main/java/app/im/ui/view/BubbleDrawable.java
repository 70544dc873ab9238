/*
 * Draws a speech-bubble shape: a rectangle with rounded corners and a triangular arrow on one
 * side, filled with a single color. The constructors set the fill color, the side the arrow is on,
 * where along that side it sits, and its size. The int-color constructor also adds a shadow paint
 * that is drawn under a white fill. draw rebuilds one reused Path on every call: it first works
 * out the arrow's offset and shrinks the body by the arrow's height, then traces the outline for
 * the chosen side.
 */
package app.im.ui.view;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

public class BubbleDrawable extends Drawable {

    /**
     * Sides and positions are plain ints compared with ==; any arrowDirection other than top,
     * bottom or left is drawn as right, and any arrowPosition other than start or end is centered.
     */
    public static int ARROW_TOP = 0;
    public static int ARROW_BOTTOM = 1;
    public static int ARROW_LEFT = 2;
    public static int ARROW_RIGHT = 3;
    public static int POSITION_START = 4;
    public static int POSITION_END = 5;
    public static int POSITION_CENTER = 6;

    int arrowDirection = ARROW_RIGHT;
    int arrowPosition = POSITION_CENTER;
    /**
     * Used only to keep a start or end arrow this far from the corner; the drawn corners use a 4
     * dp radius computed in draw.
     */
    int cornerRadius = 20;
    /**
     * arrowWidth is measured along the edge the arrow sits on; arrowHeight is how far its tip
     * sticks out from that edge.
     */
    int arrowWidth = 30;
    int arrowHeight = 20;
    /**
     * Non-zero only with the shadow constructor, and read only by the ARROW_TOP outline, which it
     * pulls inward to leave room for the shadow.
     */
    int shadowOffset = 0;

    private Paint shadowPaint;
    private Paint fillPaint;
    private Path path;

    public BubbleDrawable() {
        fillPaint = new Paint();
        // Default bubble: light fill, no shadow paint, arrow on the right, centered.
        fillPaint.setColor(Color.parseColor("#D6F1FF"));
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        path = new Path();
    }

    public BubbleDrawable(String color, int arrowDirection, int arrowPosition, int cornerRadius, int arrowHeight, int arrowWidth) {
        fillPaint = new Paint();
        // Color.parseColor accepts strings such as "#RRGGBB" and throws IllegalArgumentException
        // for text it cannot parse.
        fillPaint.setColor(Color.parseColor(color));
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        path = new Path();
        this.arrowDirection = arrowDirection;
        this.arrowPosition = arrowPosition;
        this.cornerRadius = cornerRadius;
        this.arrowWidth = arrowWidth;
        this.arrowHeight = arrowHeight;
    }

    public BubbleDrawable(int color, int arrowDirection, int arrowPosition, int cornerRadius, int arrowHeight, int arrowWidth) {
        shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint = new Paint();
        // Here the color argument tints only the shadow: the body fill is always white, and the
        // shadow layer has a 10 px blur offset 5 px right and down.
        fillPaint.setColor(Color.WHITE);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        shadowPaint.setColor(color);
        shadowPaint.setShadowLayer(10, 5, 5, color);
        path = new Path();
        this.arrowDirection = arrowDirection;
        this.arrowPosition = arrowPosition;
        this.cornerRadius = cornerRadius;
        this.arrowWidth = arrowWidth;
        this.arrowHeight = arrowHeight;
        shadowOffset = 4;
    }

    @Override
    public void draw(Canvas canvas) {
        int arrowWidth = this.arrowWidth;
        int arrowHeight = this.arrowHeight;
        int width = getBounds().width();
        int height = getBounds().height();
        // The corner radius follows screen density: at a density of 2, radius is 8 px.
        float density = Resources.getSystem().getDisplayMetrics().density;
        float radius = 4 * density;
        // offset of the arrow along the edge it sits on
        float startPos;
        // The arrow's height is taken off the body along the arrow's axis, so body and arrow
        // together fill the bounds; for a centered top arrow with width 200 and arrowWidth 30,
        // startPos is 85, the arrow spans 85 to 115 and its tip is at 100.
        if (arrowDirection == ARROW_TOP) {
            height = height - arrowHeight;
            if (arrowPosition == POSITION_START) {
                startPos = cornerRadius;
            } else if (arrowPosition == POSITION_END) {
                // With width 200, cornerRadius 20 and arrowWidth 30, an end arrow starts at 150
                // and ends 20 from the right edge.
                startPos = width - cornerRadius - arrowWidth;
            } else {
                startPos = (width - arrowWidth) / 2f;
            }
        } else if (arrowDirection == ARROW_BOTTOM) {
            height = height - arrowHeight;
            if (arrowPosition == POSITION_START) {
                startPos = cornerRadius;
            } else if (arrowPosition == POSITION_END) {
                startPos = width - cornerRadius - arrowWidth;
            } else {
                startPos = (width - arrowWidth) / 2f;
            }
        } else if (arrowDirection == ARROW_LEFT) {
            // Left and right arrows are placed along the height instead, so startPos is measured
            // from the top.
            width = width - arrowHeight;
            if (arrowPosition == POSITION_START) {
                startPos = cornerRadius;
            } else if (arrowPosition == POSITION_END) {
                startPos = height - cornerRadius - arrowWidth;
            } else {
                startPos = (height - arrowWidth) / 2f;
            }
        } else {
            width = width - arrowHeight;
            if (arrowPosition == POSITION_START) {
                startPos = cornerRadius;
            } else if (arrowPosition == POSITION_END) {
                startPos = height - cornerRadius - arrowWidth;
            } else {
                startPos = (height - arrowWidth) / 2f;
            }
        }
        // rounded rectangle with the arrow on the chosen side
        path.reset();
        // Coordinates start at 0,0 rather than at getBounds().left and top, so the shape lines up
        // with the bounds only when they begin at the origin.
        if (arrowDirection == ARROW_TOP) {
            // Top arrow: the body starts at y = arrowHeight and the tip rises to y = shadowOffset;
            // arrowWidth / 2 is integer division, so an odd width puts the tip half a pixel toward
            // the start.
            path.moveTo(radius + shadowOffset, arrowHeight);
            path.lineTo(startPos + shadowOffset, arrowHeight);
            path.lineTo(startPos + arrowWidth / 2, shadowOffset);
            path.lineTo(startPos + arrowWidth - shadowOffset, arrowHeight);
            path.lineTo(width - radius - shadowOffset, arrowHeight);
            path.arcTo(new RectF(width - 2 * radius - shadowOffset, arrowHeight + shadowOffset, width - shadowOffset, arrowHeight + 2 * radius + shadowOffset), -90, 90);
            path.lineTo(width - shadowOffset, height - radius + arrowHeight - shadowOffset);
            path.arcTo(new RectF(width - 2 * radius - shadowOffset, arrowHeight + height - 2 * radius - shadowOffset, width - shadowOffset, arrowHeight + height - shadowOffset), 0, 90);
            path.lineTo(radius + shadowOffset, arrowHeight + height - shadowOffset);
            path.arcTo(new RectF(shadowOffset, height + arrowHeight - 2 * radius - shadowOffset, 2 * radius + shadowOffset, height + arrowHeight - shadowOffset), 90, 90);
            path.lineTo(shadowOffset, radius + arrowHeight + shadowOffset);
            path.arcTo(new RectF(shadowOffset, arrowHeight + shadowOffset, 2 * radius + shadowOffset, arrowHeight + 2 * radius + shadowOffset), 180, 90);
        } else if (arrowDirection == ARROW_BOTTOM) {
            // Bottom arrow: the body runs from y = 0 to height, and the tip is at height +
            // arrowHeight, the full bounds height.
            path.moveTo(radius, 0);
            path.lineTo(width - radius, 0);
            path.arcTo(new RectF(width - 2 * radius, 0, width, 2 * radius), -90, 90);
            path.lineTo(width, height - radius);
            path.arcTo(new RectF(width - 2 * radius, height - 2 * radius, width, height), 0, 90);
            path.lineTo(arrowWidth + startPos, height);
            path.lineTo(startPos + arrowWidth / 2, height + arrowHeight);
            path.lineTo(startPos, height);
            path.lineTo(radius, height);
            path.arcTo(new RectF(0, height - 2 * radius, 2 * radius, height), 90, 90);
            path.lineTo(0, radius);
            path.arcTo(new RectF(0, 0, 2 * radius, 2 * radius), 180, 90);
        } else if (arrowDirection == ARROW_LEFT) {
            // Left arrow: the body is shifted right by arrowHeight, which leaves the strip from x
            // = 0 for the tip.
            path.moveTo(arrowHeight, radius);
            path.lineTo(arrowHeight, startPos);
            path.lineTo(0, startPos + arrowWidth / 2);
            path.lineTo(arrowHeight, startPos + arrowWidth);
            path.lineTo(arrowHeight, height - radius);
            path.arcTo(new RectF(arrowHeight, height - 2 * radius, arrowHeight + 2 * radius, height), 90, 90);
            path.lineTo(width - radius + arrowHeight, height);
            path.arcTo(new RectF(width - 2 * radius + arrowHeight, height - 2 * radius, width + arrowHeight, height), 0, 90);
            path.lineTo(width + arrowHeight, radius);
            path.arcTo(new RectF(width - 2 * radius + arrowHeight, 0, width + arrowHeight, 2 * radius), -90, 90);
            path.lineTo(radius + arrowHeight, 0);
            path.arcTo(new RectF(arrowHeight, 0, arrowHeight + 2 * radius, 2 * radius), 180, 90);
        } else {
            // Right arrow, also the fallback: the body spans x = 0 to width, and the tip reaches
            // width + arrowHeight, the right edge of the bounds.
            path.moveTo(radius, 0);
            path.lineTo(width - radius, 0);
            path.arcTo(new RectF(width - 2 * radius, 0, width, 2 * radius), -90, 90);
            path.lineTo(width, radius);
            path.lineTo(width, startPos);
            path.lineTo(width + arrowHeight, startPos + arrowWidth / 2);
            path.lineTo(width, startPos + arrowWidth);
            path.lineTo(width, height - radius);
            path.arcTo(new RectF(width - 2 * radius, height - 2 * radius, width, height), 0, 90);
            path.lineTo(radius, height);
            path.arcTo(new RectF(0, height - 2 * radius, 2 * radius, height), 90, 90);
            path.lineTo(0, radius);
            path.arcTo(new RectF(0, 0, 2 * radius, 2 * radius), 180, 90);
        }
        path.close();

        // The shadow copy is drawn first and the fill on top of it, so only the blurred, offset
        // part of the shadow shows past the fill's edge.
        if (shadowPaint != null) {
            canvas.drawPath(path, shadowPaint);
        }
        canvas.drawPath(path, fillPaint);
    }

    @Override
    public void setAlpha(int i) {

    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the area around the corners and the arrow is left
        // undrawn.
        return PixelFormat.TRANSLUCENT;
    }
}
