/*
 * Builds the whole grid once, in the constructor, as one array of strings: weekday names first,
 * then empty strings, then day numbers. getCount, getItem and getView then serve that array to an
 * AdapterView. getView inflates a calendar_item view, or reuses one, and sets its text and
 * typeface for the position. The month never changes after construction, so showing another month
 * needs a new adapter.
 */
package com.fendarex.education.workbook.demo.util;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fendarex.education.workbook.demo.main.R;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

/**
 * Cells of a one-month grid of seven columns, Sunday first: the weekday names, blanks up to the
 * weekday of the first, then the days 1 to the last day of the month.
 */
public class CalendarAdapter extends BaseAdapter {

    private Context context;
    private String[] items;
    /**
     * Always 7; positions below it are the weekday header and are drawn bold.
     */
    private int headerCount;

    public CalendarAdapter(Context context, Calendar month) {
        this.context = context;
        // getShortWeekdays is indexed by the Calendar constants SUNDAY (1) to SATURDAY (7), and
        // index 0 is empty, hence SUNDAY + i below; Locale.US keeps the names English whatever the
        // device locale.
        String[] weekdays = new DateFormatSymbols(Locale.US).getShortWeekdays();
        // Cloned so that moving to the first of the month leaves the caller's calendar untouched.
        Calendar first = (Calendar) month.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // Cells before day 1: a month starting on Wednesday gives DAY_OF_WEEK 4, minus SUNDAY (1),
        // so 3 blanks.
        int blanks = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int days = first.getActualMaximum(Calendar.DAY_OF_MONTH);
        headerCount = 7;
        // For that month with 31 days there are 7 + 3 + 31 = 41 cells, so the last row of the grid
        // may be short.
        items = new String[headerCount + blanks + days];
        for (int i = 0; i < headerCount; i++) {
            items[i] = weekdays[Calendar.SUNDAY + i];
        }
        for (int i = 0; i < blanks; i++) {
            items[headerCount + i] = "";
        }
        for (int d = 1; d <= days; d++) {
            // Day d lands at 7 + blanks + d - 1, so day 1 sits at index 10 when there are 3
            // blanks.
            items[headerCount + blanks + d - 1] = Integer.toString(d);
        }
    }

    public int getCount() {
        return items.length;
    }

    public Object getItem(int position) {
        return items[position];
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = LayoutInflater.from(context).inflate(R.layout.calendar_item, parent, false);
        }
        TextView date = (TextView) v.findViewById(R.id.date);
        date.setText(items[position]);
        // Set for every position, not only the headers, because a recycled view keeps the typeface
        // of its previous position.
        date.setTypeface(null, position < headerCount ? Typeface.BOLD : Typeface.NORMAL);
        return v;
    }
}
