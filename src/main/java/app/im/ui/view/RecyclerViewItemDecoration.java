package app.im.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a divider line under each item of a vertical list. The line has a color resource, a
 * height in pixels and left/right margins; Builder (or Builder2) makes the settings.
 */
public class RecyclerViewItemDecoration extends RecyclerView.ItemDecoration {
    private static final int DEFAULT_COLOR = 0xFFEEEEEE;

    private final Paint paint = new Paint();
    private final int height;
    /** Left margin of the line in pixels; may be changed before the list is drawn. */
    public int marginLeft;
    private final int marginRight;
    /** When true, no line is drawn after the last item, only between items. */
    private boolean interHorizontalInside;

    /**
     * A one-pixel line of the given color resource across the full width.
     */
    public RecyclerViewItemDecoration(Context context, int colorRes) {
        this(context, colorRes, 1);
    }

    public RecyclerViewItemDecoration(Context context, int colorRes, int heightPx) {
        this(context, new Param(colorRes, heightPx, 0, 0));
    }

    public RecyclerViewItemDecoration(Context context, Param param) {
        paint.setColor(param.colorRes != 0 ? ContextCompat.getColor(context, param.colorRes) : DEFAULT_COLOR);
        paint.setStyle(Paint.Style.FILL);
        height = param.height;
        marginLeft = param.marginLeft;
        marginRight = param.marginRight;
    }

    public boolean isInterHorizontalInside() {
        return interHorizontalInside;
    }

    public void setInterHorizontalInside(boolean interHorizontalInside) {
        this.interHorizontalInside = interHorizontalInside;
    }

    private boolean hasLine(View child, RecyclerView parent, RecyclerView.State state) {
        if (!interHorizontalInside) {
            return true;
        }
        int position = parent.getChildAdapterPosition(child);
        return position != RecyclerView.NO_POSITION && position < state.getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, hasLine(view, parent, state) ? height : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft() + marginLeft;
        int right = parent.getWidth() - parent.getPaddingRight() - marginRight;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!hasLine(child, parent, state)) {
                continue;
            }
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            int top = child.getBottom() + lp.bottomMargin + Math.round(child.getTranslationY());
            c.drawRect(left, top, right, top + height, paint);
        }
    }

    /**
     * The settings of one decoration, made by a Builder.
     */
    public static class Param {
        final int colorRes;
        final int height;
        final int marginLeft;
        final int marginRight;

        Param(int colorRes, int height, int marginLeft, int marginRight) {
            this.colorRes = colorRes;
            this.height = height;
            this.marginLeft = marginLeft;
            this.marginRight = marginRight;
        }
    }

    public static class Builder {
        int colorRes;
        int height = 1;
        int marginLeft;
        int marginRight;

        public static Builder newBuilder() {
            return new Builder();
        }

        /**
         * A one-pixel line of the default color, without margins.
         */
        public static Builder defaultZeroMarginBuilder() {
            return new Builder();
        }

        /** @param colorRes a color resource id */
        public Builder setColor(int colorRes) {
            this.colorRes = colorRes;
            return this;
        }

        /** @param height in pixels */
        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        /** @param marginLeft in pixels */
        public Builder setMarginLeft(int marginLeft) {
            this.marginLeft = marginLeft;
            return this;
        }

        /** @param marginRight in pixels */
        public Builder setMarginRight(int marginRight) {
            this.marginRight = marginRight;
            return this;
        }

        public Param build() {
            return new Param(colorRes, height, marginLeft, marginRight);
        }
    }

    /**
     * The same builder; defaultBuilder also indents the line 16dp on both sides.
     */
    public static class Builder2 extends Builder {

        public static Builder2 newBuilder() {
            return new Builder2();
        }

        public static Builder2 defaultZeroMarginBuilder() {
            return new Builder2();
        }

        public static Builder2 defaultBuilder(Context context) {
            Builder2 builder = new Builder2();
            int margin = Math.round(16 * context.getResources().getDisplayMetrics().density);
            builder.setMarginLeft(margin).setMarginRight(margin);
            return builder;
        }
    }
}
