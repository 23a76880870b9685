// Stand-in for the sickmartian calendar view library (com.sickmartian.calendarview, not served):
// the day type and the selection listener that MonthView reports through.
package com.sickmartian.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public abstract class CalendarView extends ViewGroup {

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // A day: its day of the month, its month (1 to 12) and its year.
    public static class DayMetadata {
        private final int year;
        private final int month;
        private final int day;

        public DayMetadata(int year, int month, int day) {
            this.year = year;
            this.month = month;
            this.day = day;
        }

        public int getDay() {
            return day;
        }

        public int getMonth() {
            return month;
        }

        public int getYear() {
            return year;
        }
    }

    public interface DaySelectionListener {
        void onTapEnded(CalendarView calView, DayMetadata day);

        void onLongClick(CalendarView calView, DayMetadata day);
    }
}
