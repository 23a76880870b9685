/*
 * Shows a per-session fee and profit report for a date range that the user picks. Both range ends
 * are Calendar fields, defaulting to 30 days ago and now. The date pickers change them in place
 * and refresh their labels. The run button calls generateReport, which walks the range one day at
 * a time and queries the events on each day. For every event it computes the rate minus that
 * event's release amounts. It then fills four parallel lists, which ReportAdapter shows row by
 * row, and writes the totals into the footer.
 */
package com.pa.modelreleaseapp;

import android.app.DatePickerDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.pa.modelreleaseapp.helpers.AppUtils;
import com.pa.modelreleaseapp.helpers.ReleaseDatabaseHelper;

import java.util.ArrayList;
import java.util.Calendar;

public class SessionsReportsActivity extends AppCompatActivity {

    private ListView detailsList;
    /**
     * fromDate and toDate are read by generateReport and changed in place by showDatePicker, so a
     * new pick takes effect only on the next report run.
     */
    private Calendar fromDate;
    private Calendar toDate;
    private TextView fromText;
    private TextView toText;
    private View footer;
    private TextView totalFee;
    private TextView totalProfit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.applyTheme(this);
        super.setContentView(R.layout.activity_sessions_report);
        detailsList = (ListView)findViewById(R.id.sessions_details_list);
        View fromContainer = findViewById(R.id.from_container);
        fromText = (TextView)findViewById(R.id.from_text);
        View toContainer = findViewById(R.id.to_container);
        toText = (TextView)findViewById(R.id.to_text);
        totalFee = (TextView) findViewById(R.id.total_fee);
        totalProfit = (TextView) findViewById(R.id.total_profit);
        footer = findViewById(R.id.footer);

        fromDate = Calendar.getInstance();
        // The default range starts 30 days before the current moment and ends at the current
        // moment.
        fromDate.add(Calendar.DATE, -30);

        toDate = Calendar.getInstance();
        updateDateLabels();

        fromContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(fromDate);
            }
        });
        toContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(toDate);
            }
        });
        findViewById(R.id.run_report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                generateReport();
            }
        });
        findViewById(R.id.exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // SplashActivity.themeColors must already be set before this activity starts, or this line
        // fails.
        findViewById(R.id.container).setBackgroundColor(SplashActivity.themeColors.backgroundColor);
    }

    /**
     * Rebuilds every list and both totals from the database on each call, so a run never adds to
     * the results of an earlier one.
     */
    private void generateReport() {
        // Copies only the year, month and day from fromDate and zeroes the time, so that comparing
        // with toDate in the loop works on whole days.
        Calendar day = Calendar.getInstance();
        day.set(Calendar.YEAR, fromDate.get(Calendar.YEAR));
        day.set(Calendar.MONTH, fromDate.get(Calendar.MONTH));
        day.set(Calendar.DATE, fromDate.get(Calendar.DATE));
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);

        ArrayList<String> eventDates = new ArrayList<String>();
        ArrayList<String> eventNames = new ArrayList<String>();
        ArrayList<String> eventFees = new ArrayList<String>();
        ArrayList<String> eventProfits = new ArrayList<String>();

        Cursor events;

        ReleaseDatabaseHelper db = new ReleaseDatabaseHelper(this);

        double totalFees = 0;
        double totalProfits = 0;

        // Runs at least once, so the from-date is always queried even when it falls after the
        // to-date. The day takes its date from fromDate and starts at midnight.
        do {
            // Calendar.MONTH counts from zero, so one is added before the month is passed on.
            events = db.getEventsOnDate(day.get(Calendar.DATE), day.get(Calendar.MONTH) + 1, day.get(Calendar.YEAR));
            while (events.moveToNext()) {
                // column 10: rate, column 0: id, column 2: name
                String rate = events.getString(10);
                // An event whose rate is null or shorter than two characters gets no row and adds
                // nothing to either total.
                if (rate == null || rate.length() < 2) continue;

                int eventId = events.getInt(0);
                eventDates.add(AppUtils.formatLongDate(this, day));
                eventFees.add(rate);
                // A rate that is not a number makes parseDouble throw, which ends the report run.
                totalFees += Double.parseDouble(rate);

                eventNames.add(events.getString(2));

                // For example, a rate of "150.00" with releases of "20.00" and "30.00" gives a
                // profit of 100.0.
                double adjustedRate = Double.parseDouble(rate);

                Cursor releases = db.getReleasesByEvent(eventId);
                while (releases.moveToNext()) {
                    // column 37: amount deducted from the event's rate
                    String releaseAmount = releases.getString(37);
                    if (releaseAmount == null || releaseAmount.length() < 2) continue;
                    else adjustedRate -= Double.parseDouble(releaseAmount);
                }
                // Each releases cursor is closed inside its own event's iteration, before the next
                // event is read.
                releases.close();

                eventProfits.add(String.valueOf(adjustedRate));
                totalProfits += adjustedRate;
            }
            events.close();
            // For example, with a from-day of 1 and a to-date of day 3 at 14:00, days 1, 2 and 3
            // are queried. After day 3 the day becomes day 4 at 00:00, which is after toDate, so
            // the loop stops. Because toDate keeps its time of day and the check is strict,
            // toDate's own day is always included.
            day.add(Calendar.DATE, 1);
        } while (!day.after(toDate));
        db.close();

        Log.e("fees size", eventFees.size()+"");

        // Setting a new adapter replaces the rows from any earlier run. The footer stays hidden
        // until the first run.
        detailsList.setAdapter(new ReportAdapter(eventNames, eventFees, eventProfits, eventDates));
        footer.setVisibility(View.VISIBLE);
        totalFee.setText(String.valueOf(totalFees));
        totalProfit.setText(String.valueOf(totalProfits));
    }

    /**
     * The dialog and Calendar both count months from zero, so the picked values are stored as they
     * are. The Calendar's time of day is left unchanged.
     */
    void showDatePicker(final Calendar date) {
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                date.set(Calendar.YEAR, year);
                date.set(Calendar.MONTH, monthOfYear);
                date.set(Calendar.DATE, dayOfMonth);
                updateDateLabels();
            }
        }, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DATE)).show();
    }

    void updateDateLabels() {
        fromText.setText(AppUtils.formatLongDate(this, fromDate));
        toText.setText(AppUtils.formatLongDate(this, toDate));
    }

    /**
     * Shows the four lists side by side at the same index. They stay the same length because
     * generateReport adds one entry to each of them for every event it keeps, so getCount can go
     * by names alone.
     */
    private class ReportAdapter extends BaseAdapter {

        private ArrayList<String> names;

        private ArrayList<String> fees;
        private ArrayList<String> profits;
        private ArrayList<String> dates;

        @Override
        public int getCount() {
            return names.size();
        }

        ReportAdapter(ArrayList<String> names, ArrayList<String> fees, ArrayList<String> profits, ArrayList<String> dates) {
            this.names = names;
            this.dates = dates;
            this.profits = profits;
            this.fees = fees;
        }

        @Override
        public Object getItem(int position) {
            return getName(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public String getName(int position) {
            return String.valueOf(names.get(position));
        }

        /**
         * Inflates a row only when no recycled view is given. The holder stored in the view's tag
         * saves four findViewById lookups on every reuse.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder viewHolder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.sessions_report_list_item, parent, false);
                viewHolder = new ItemViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ItemViewHolder) convertView.getTag();
            }

            viewHolder.dateView.setText(dates.get(position));
            viewHolder.nameView.setText(names.get(position));
            viewHolder.feeView.setText(fees.get(position));
            viewHolder.profitView.setText(profits.get(position));

            return convertView;
        }
    }

    static class ItemViewHolder {
        TextView nameView;
        TextView dateView;
        TextView feeView;
        TextView profitView;

        ItemViewHolder(View v) {
            nameView = (TextView) v.findViewById(R.id.name);
            profitView = (TextView) v.findViewById(R.id.profit);
            feeView = (TextView) v.findViewById(R.id.fee);
            dateView = (TextView) v.findViewById(R.id.date);
        }
    }
}
