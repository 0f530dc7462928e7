/*
 * Shows one month as a grid: the constructor parses a year-month string, inflates the calendar
 * layout into this LinearLayout, gives the layout's GridView a CalendarAdapter built for that
 * month and writes the month's name into the title.
 */
package com.fendarex.education.workbook.demo.util;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendarex.education.workbook.demo.main.R;

import java.util.Calendar;

public class CalendarView extends LinearLayout {

    public CalendarView(Context context,String date) {
        super(context);
        initialize(context,date);
    }

    public CalendarView(Context context, AttributeSet attrs,String date) {
        super(context, attrs);
        initialize(context, date);
    }

    private void initialize(Context context,  String date)
    {
        Calendar month = Calendar.getInstance();
        // The first four characters are the year and the rest a 1-based month, so one is
        // subtracted for Calendar's 0-based months; the day is pinned to 1. Non-digits or a string
        // shorter than four characters throw.
        month.set(Integer.parseInt(date.substring(0, 4)), Integer.parseInt(date
                .substring(4)) - 1, 1);
        CalendarAdapter adapter = new CalendarAdapter(context, month);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true the layout's children are added to this view and this view is
        // returned, so the lookups below find them.
        View v = inflater.inflate(R.layout.calendar, this, true);

        GridView gridview = (GridView) v.findViewById(R.id.gridview);
        gridview.setAdapter(adapter);

        TextView title = (TextView) v.findViewById(R.id.title);
        title.setText(DateFormat
                .format("MMMM", month));
    }

}
