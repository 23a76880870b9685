// Stand-in for the sickmartian calendar view library's MonthView (not served): a month of day
// cells in weeks of seven, today ringed, the selected day filled, the views added to a day shown
// as markers along the bottom of its cell; a tap selects the day under it.
package com.sickmartian.calendarview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Draws one month as a fixed grid of six rows by seven columns, with a grey line between cells.
 * setDate clears the selection, the current day and all added views, then builds one list of views
 * per day, indexed by day number, with index 0 left unused. firstCell places day 1 relative to
 * firstDayOfWeek, and onLayout, onDraw and dayAt all use the same cell arithmetic, so a change to
 * one must be matched in the others. Views added to a day are laid out as small squares side by
 * side along the bottom of its cell. Accepting ACTION_DOWN lets the ACTION_UP arrive, and a
 * release inside a day cell selects that day, redraws and calls onTapEnded; onLongClick is never
 * called here.
 */
public class MonthView extends CalendarView {

    private static final int ROWS = 6;

    private int year;
    private int month;
    private int firstDayOfWeek = Calendar.SUNDAY;
    private int currentDay = -1;
    private int selectedDay = -1;
    private DaySelectionListener listener;
    private final List<List<View>> dayViews = new ArrayList<>();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final Paint currentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint();

    public MonthView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        float density = getResources().getDisplayMetrics().density;
        textPaint.setTextSize(14 * density);
        // Day numbers in the theme's text colour, so they read on light and dark themes.
        TypedArray text = context.obtainStyledAttributes(new int[]{android.R.attr.textColorPrimary});
        textPaint.setColor(text.getColor(0, Color.DKGRAY));
        text.recycle();
        linePaint.setColor(Color.LTGRAY);
        currentPaint.setStyle(Paint.Style.STROKE);
        currentPaint.setStrokeWidth(2 * density);
        currentPaint.setColor(Color.rgb(0xFF, 0x96, 0x00));
        selectedPaint.setColor(Color.rgb(0xFF, 0xE0, 0xB2));
        Calendar today = Calendar.getInstance();
        setDate(today.get(Calendar.MONTH) + 1, today.get(Calendar.YEAR));
    }

    // Shows the month (1 to 12) of the year, with no day selected and no views added.
    public void setDate(int month, int year) {
        this.month = month;
        this.year = year;
        selectedDay = -1;
        currentDay = -1;
        removeAllViews();
        dayViews.clear();
        for (int i = 0; i <= daysInMonth(); i++) {
            dayViews.add(new ArrayList<View>());
        }
        invalidate();
    }

    // A shift of 0 starts the weeks on Sunday, 6 on Monday.
    public void setFirstDayOfTheWeek(int shift) {
        firstDayOfWeek = (7 - shift) % 7 + Calendar.SUNDAY;
        requestLayout();
        invalidate();
    }

    public void setCurrentDay(Calendar day) {
        currentDay = isShown(day) ? day.get(Calendar.DAY_OF_MONTH) : -1;
        invalidate();
    }

    public void setSelectedDay(Calendar day) {
        selectedDay = isShown(day) ? day.get(Calendar.DAY_OF_MONTH) : -1;
        invalidate();
    }

    public void setSelectedDay(DayMetadata day) {
        selectedDay = day.getMonth() == month && day.getYear() == year ? day.getDay() : -1;
        invalidate();
    }

    public void setSelectedDay(int day) {
        selectedDay = day >= 1 && day <= daysInMonth() ? day : -1;
        invalidate();
    }

    // The selected day; its getDay() is -1 when none is selected.
    public DayMetadata getSelectedDay() {
        return new DayMetadata(year, month, selectedDay);
    }

    public void setDaySelectedListener(DaySelectionListener listener) {
        this.listener = listener;
    }

    public void addViewToDayInCurrentMonth(int day, View view) {
        if (day < 1 || day > daysInMonth()) {
            return;
        }
        if (view.getBackground() == null) {
            view.setBackgroundColor(currentPaint.getColor());
        }
        dayViews.get(day).add(view);
        addView(view);
    }

    public boolean onSingleTapUp(MotionEvent event) {
        int day = dayAt(event.getX(), event.getY());
        if (day < 1) {
            return false;
        }
        selectedDay = day;
        invalidate();
        if (listener != null) {
            listener.onTapEnded(this, getSelectedDay());
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            return onSingleTapUp(event);
        }
        return event.getActionMasked() == MotionEvent.ACTION_DOWN;
    }

    private boolean isShown(Calendar day) {
        return day.get(Calendar.YEAR) == year && day.get(Calendar.MONTH) + 1 == month;
    }

    private int daysInMonth() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    // The cell of the first day of the month, counted from the first cell of the first week.
    private int firstCell() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        return (calendar.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + 7) % 7;
    }

    private int dayAt(float x, float y) {
        if (getWidth() == 0 || getHeight() == 0) {
            return -1;
        }
        int column = (int) (x / (getWidth() / 7f));
        int row = (int) (y / (getHeight() / (float) ROWS));
        int day = row * 7 + column - firstCell() + 1;
        return column >= 0 && column < 7 && day >= 1 && day <= daysInMonth() ? day : -1;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        float cellWidth = (r - l) / 7f;
        float cellHeight = (b - t) / (float) ROWS;
        int marker = (int) Math.max(4, cellHeight / 8);
        for (int day = 1; day < dayViews.size(); day++) {
            int cell = firstCell() + day - 1;
            int left = (int) ((cell % 7) * cellWidth) + marker;
            int top = (int) ((cell / 7 + 1) * cellHeight) - 2 * marker;
            for (View view : dayViews.get(day)) {
                view.measure(MeasureSpec.makeMeasureSpec(marker, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(marker, MeasureSpec.EXACTLY));
                view.layout(left, top, left + marker, top + marker);
                left += marker + marker / 2;
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cellWidth = getWidth() / 7f;
        float cellHeight = getHeight() / (float) ROWS;
        for (int day = 1; day <= daysInMonth(); day++) {
            int cell = firstCell() + day - 1;
            float left = (cell % 7) * cellWidth;
            float top = (cell / 7) * cellHeight;
            if (day == selectedDay) {
                canvas.drawRect(left, top, left + cellWidth, top + cellHeight, selectedPaint);
            }
            if (day == currentDay) {
                canvas.drawRect(left + 2, top + 2, left + cellWidth - 2, top + cellHeight - 2, currentPaint);
            }
            canvas.drawText(String.valueOf(day), left + cellWidth / 8, top + textPaint.getTextSize() * 1.2f, textPaint);
        }
        for (int row = 1; row < ROWS; row++) {
            canvas.drawLine(0, row * cellHeight, getWidth(), row * cellHeight, linePaint);
        }
        for (int column = 1; column < 7; column++) {
            canvas.drawLine(column * cellWidth, 0, column * cellWidth, getHeight(), linePaint);
        }
    }
}
