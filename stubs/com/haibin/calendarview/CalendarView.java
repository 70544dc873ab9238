/*
 * Stand-in for the haibin CalendarView (com.haibin.calendarview), which no registry serves: a
 * month grid that opens on the current month, moves a month back or forward, marks today and
 * fills the days given as marked ("scheme") days. A sideways swipe changes the month when month
 * scrolling is on.
 */
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.text.DateFormatSymbols;
import java.util.Collections;
import java.util.Map;

/**
 * Draws a Sunday-first, six-row month grid under weekday names, rings today, fills marked days,
 * and changes month on sideways flings. The library's CalendarView is a layout holding paged month
 * views with selection listeners; this stub is one plain view with no day selection.
 */
public class CalendarView extends View {

    private static final int ROWS = 6;
    private static final int COLUMNS = 7;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint weekPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint schemePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint todayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String[] weekDays;
    private final GestureDetector gestures;

    private final int curYear;
    private final int curMonth;
    private final int curDay;
    /** The month shown, as year * 12 + (month - 1). */
    private int shownMonth;
    private boolean monthViewScrollable = true;
    private Map<String, Calendar> schemeDates = Collections.emptyMap();

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        java.util.Calendar today = java.util.Calendar.getInstance();
        curYear = today.get(java.util.Calendar.YEAR);
        curMonth = today.get(java.util.Calendar.MONTH) + 1;
        curDay = today.get(java.util.Calendar.DAY_OF_MONTH);
        shownMonth = curYear * 12 + curMonth - 1;

        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                context.getResources().getDisplayMetrics());
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.DKGRAY);
        weekPaint.set(textPaint);
        weekPaint.setColor(Color.GRAY);
        schemePaint.setColor(0xFF4A90E2);
        todayPaint.setColor(0xFF4A90E2);
        todayPaint.setStyle(Paint.Style.STROKE);
        todayPaint.setStrokeWidth(textSize / 8f);
        String[] shortWeekdays = DateFormatSymbols.getInstance().getShortWeekdays();
        weekDays = new String[COLUMNS];
        for (int i = 0; i < COLUMNS; i++) {
            // The week always starts on Sunday here, while the library can be set to start it on
            // Monday or Saturday.
            weekDays[i] = shortWeekdays[java.util.Calendar.SUNDAY + i];
        }
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return monthViewScrollable;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (Math.abs(velocityX) <= Math.abs(velocityY)) {
                    return false;
                }
                if (velocityX < 0) {
                    scrollToNext();
                } else {
                    scrollToPre();
                }
                return true;
            }
        });
    }

    public int getCurYear() {
        return curYear;
    }

    /** Today's month, 1 to 12. */
    public int getCurMonth() {
        return curMonth;
    }

    public int getCurDay() {
        return curDay;
    }

    /** Whether a sideways swipe changes the month. */
    public void setMonthViewScrollable(boolean monthViewScrollable) {
        this.monthViewScrollable = monthViewScrollable;
    }

    /** Days to mark, keyed by {@link Calendar#toString()}. */
    public void setSchemeDate(Map<String, Calendar> schemeDates) {
        this.schemeDates = schemeDates;
        invalidate();
    }

    public void scrollToNext() {
        // The month changes with no limit here, while the library keeps to a set range of months.
        shownMonth++;
        invalidate();
    }

    public void scrollToPre() {
        shownMonth--;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return monthViewScrollable && gestures.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int cell = width / COLUMNS;
        setMeasuredDimension(width, resolveSize(cell * (ROWS + 1), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellWidth = getWidth() / (float) COLUMNS;
        float cellHeight = getHeight() / (float) (ROWS + 1);
        float textShift = -(textPaint.ascent() + textPaint.descent()) / 2f;
        for (int i = 0; i < COLUMNS; i++) {
            canvas.drawText(weekDays[i], cellWidth * (i + 0.5f), cellHeight / 2f + textShift, weekPaint);
        }

        int year = Math.floorDiv(shownMonth, 12);
        int month = Math.floorMod(shownMonth, 12) + 1;
        java.util.Calendar first = java.util.Calendar.getInstance();
        first.clear();
        first.set(year, month - 1, 1);
        int leading = first.get(java.util.Calendar.DAY_OF_WEEK) - java.util.Calendar.SUNDAY;
        int days = first.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);

        Calendar key = new Calendar();
        key.setYear(year);
        key.setMonth(month);
        float radius = Math.min(cellWidth, cellHeight) * 0.4f;
        for (int day = 1; day <= days; day++) {
            int index = leading + day - 1;
            float cx = cellWidth * (index % COLUMNS + 0.5f);
            float cy = cellHeight * (index / COLUMNS + 1.5f);
            key.setDay(day);
            boolean marked = schemeDates != null && schemeDates.containsKey(key.toString());
            if (marked) {
                // Every marked day gets one fixed colour here, while the library's Calendar
                // carries its own scheme colour and text, which this stub's Calendar lacks.
                canvas.drawCircle(cx, cy, radius, schemePaint);
            }
            if (year == curYear && month == curMonth && day == curDay) {
                canvas.drawCircle(cx, cy, radius, todayPaint);
            }
            textPaint.setColor(marked ? Color.WHITE : Color.DKGRAY);
            canvas.drawText(String.valueOf(day), cx, cy + textShift, textPaint);
        }
    }
}
